/*
 * Message tab that shows two pages, sessions and contacts, in a ViewPager tied to a TabLayout. The
 * pages, adapter and popup are built only in lazyLoad. A local broadcast receiver, registered in
 * initListeners and unregistered in onDestroy, rewrites the header title from the login result.
 * The header add button opens the popup below the header.
 */
package com.selrilia.dabao.app.main.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.app.main.message.friend.FriendFragment;
import com.selrilia.dabao.app.main.message.session.SessionFragment;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.view.MessageMorePopupWindow;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.view.TabView;

import java.util.Locale;

public class MessageFragment extends BaseFragment implements View.OnClickListener, TabView.TabCallback {
    private TabLayout messageTabLayout;
    private ViewPager messageViewPager;

    /**
     * Filled in lazyLoad; the adapter reads this array by page index, so its order must match
     * titleResIds.
     */
    private Fragment[] fragments = new Fragment[2];
    /**
     * Tab titles by page index: sessions first, contacts second.
     */
    private int[] titleResIds = new int[]{
            R.string.qh_message,
            R.string.qh_contacts
    };

    private MessageMorePopupWindow popupManager;
    private ImageView headerAddIv;

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup container) {
        View view = layoutInflater.inflate(R.layout.fragment_message, container, false);
        headerAddIv = (ImageView) view.findViewById(R.id.header_add_iv);
        messageTabLayout = (TabLayout) view.findViewById(R.id.message_tab);
        messageViewPager = (ViewPager) view.findViewById(R.id.message_vp);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        headerAddIv.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.login.response");
        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager in this app reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver, filter);
    }

    @Override
    protected void lazyLoad() {
        setHeaderTitle(String.format(Locale.getDefault(), "%s", getString(R.string.qh_main_tab_chats)));
        fragments[0] = new SessionFragment();
        fragments[1] = new FriendFragment();
        // The child fragment manager is used because the pages are nested inside this fragment.
        messageViewPager.setAdapter(new MessagePagerAdapter(getChildFragmentManager()));
        messageTabLayout.setupWithViewPager(messageViewPager);

        // The popup exists only after lazyLoad, which is why onDestroy checks it for null.
        popupManager = new MessageMorePopupWindow(getActivity());
        new MessageSessionPresenter(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_add_iv:
                // The offset is the header height plus the status bar height, so the popup opens
                // just below the header.
                popupManager.showAtAnchor(rootView, headerLayout.getHeight() + ScreenUtils.getStatusBarHeight(getContext()));
                break;
            default:
                break;
        }

    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.login.response".equals(action)) {
                // A missing result extra reads as -1 and is treated as a failure; any nonzero code
                // appends its ErrorMessages text, giving "title(message)", while 0 restores the
                // plain title.
                int result = intent.getIntExtra("result", -1);
                if (result != 0) {
                    setHeaderTitle(String.format(Locale.getDefault(), "%s(%s)", getString(R.string.qh_main_tab_chats),
                            ErrorMessages.getErrorMessage(getContext(), result)));
                } else {
                    setHeaderTitle(String.format(Locale.getDefault(), "%s", getString(R.string.qh_main_tab_chats)));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (popupManager != null) {
            popupManager.dismiss();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            System.gc();
        }
    }

    private class MessagePagerAdapter extends FragmentPagerAdapter {
        private MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in lazyLoad; the adapter never creates fragments itself.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);
        }
    }
}
