/*
 * Shows one page of named positions in a grid and, after the user confirms a prompt, asks the
 * presenter to switch to the clicked one. setPageRange fixes the slice before loading; lazyLoad
 * then builds the list, the adapter and a FootPagePresenter, whose load fills the shared footPages
 * list through setFootPages and refreshes the grid. Replies arrive as local broadcasts with action
 * "26" and are passed to the presenter only while this fragment is visible to the user.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.footpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FootPageBean;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.PromptDialog;

import java.util.ArrayList;

public class FootPageFragment extends BaseFragment implements AdapterView.OnItemClickListener, FootPageView {
    /**
     * First position of the slice of all positions this page shows; the presenter reads it through
     * getStartIndex.
     */
    private int startIndex;
    private int count;
    /**
     * Kept in step by setUserVisibleHint; while false, incoming replies are dropped, so a page
     * that is not visible does not react to a reply.
     */
    private boolean userVisible = true;

    private GridView gridView;
    private ArrayList<FootPageBean> footPages;
    private FootPageAdapter adapter;
    private ProgressBar progressBar;

    private FootPagePresenter presenter;
    private FragmentCallBack callBack;
    private PromptDialog tipDialog;
    // Position of the most recently clicked item, read when the dialog is confirmed
    private int clickedPosition;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_foot_page, container, false);
        gridView = view.findViewById(R.id.foot_gridview);
        progressBar = view.findViewById(R.id.progressbar);
        return view;
    }

    /**
     * Must be called before lazyLoad runs, because the presenter reads these values when it builds
     * the page; for example, startIndex 6 with count 6 asks for positions 6 to 11.
     */
    public void setPageRange(final int startIndex, final int count) {
        this.startIndex = startIndex;
        this.count = count;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Clears and refills the list in place instead of replacing it, because the adapter holds this
     * same list; a null argument keeps the current items. footPages exists only after lazyLoad.
     */
    @Override
    public void setFootPages(ArrayList<FootPageBean> footPages) {
        if (footPages != null) {
            this.footPages.clear();
            this.footPages.addAll(footPages);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    protected void initViews() {
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The action string must match the one checked in responseReceiver.
        IntentFilter filter = new IntentFilter(String.valueOf(26));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(responseReceiver, filter);
    }

    @Override
    public void deliver(final String message) {
        super.showMessage(message);
    }


    /**
     * Creates the list before the adapter so both share it, then starts the presenter, which loads
     * the page off the main thread.
     */
    @Override
    protected void lazyLoad() {
        footPages = new ArrayList<>();
        adapter = new FootPageAdapter(footPages, getContext());
        gridView.setAdapter(adapter);
        presenter = new FootPagePresenter(getActivity(), this);
        presenter.start();
    }


    @Override
    public FragmentCallBack getCallBack() {
        return callBack;
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initListeners, so replies stop reaching this
        // fragment's presenter once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(responseReceiver);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // presenter stays null until lazyLoad runs, so replies that arrive earlier are
            // ignored.
            if (jniResponse != null && presenter != null && userVisible) {
                if (String.valueOf(26).equals(intent.getAction())) {
                    presenter.onResponse(jniResponse);
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Logger.error(null, "position=" + position);
        clickedPosition = position;
        // The dialog is built once and reused; its confirm handler reads clickedPosition when
        // pressed instead of capturing position, so it acts on the latest click.
        if (tipDialog == null) {
            tipDialog = new PromptDialog(getContext());
            tipDialog.setMessage(getContext().getString(R.string.dabaoqiantai_control_tip));
            tipDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    presenter.switchFootPage(footPages.get(clickedPosition));
                }
            });
            tipDialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            // With both cancel paths turned off, the user must close the dialog with one of its
            // two buttons.
            tipDialog.setCancelable(false);
            tipDialog.setCanceledOnTouchOutside(false);
        }
        tipDialog.show();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }
}
