/*
 * Shows the contacts screen as an expandable list built from three fixed entries (create team,
 * groups, friend list) plus friend and company lists supplied by a ContactPresenter. lazyLoad sets
 * up the search header and delete popup, then creates the presenter and asks it to load.
 * showFriends and showCompanies build the adapter on whichever call comes first and update it
 * afterwards. A local broadcast receiver, registered in initListeners and removed in onDestroy,
 * forwards friend, company and delete responses to the presenter and starts pull-to-refresh.
 * Clicks are told apart by the icon resource id each TeamSettings keeps in its size index.
 */
package com.selrilia.dabao.app.main.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment2;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.contact.adapter.ContactsAdapter;
import com.selrilia.dabao.app.main.contact.team.create.team.CreateTeamActivity;
import com.selrilia.dabao.app.main.contact.team.manager.TeamManagerActivity;
import com.selrilia.dabao.app.main.contact.team.model.TeamSettings;
import com.selrilia.dabao.app.main.contact.view.NewExpandListView;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.app.main.message.friend.group.GroupActivity;
import com.selrilia.dabao.app.main.message.search.SearchActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.view.ChatMorePopupWindow;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.view.refresh.SwipeRefreshAndLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联系人列表界面
 */
public class ContactsFragment extends BaseFragment2 implements View.OnClickListener, ContactView {

    /**
     * Created in lazyLoad, so it is null before then; the receiver and onDestroy check for that.
     */
    private ContactPresenter presenter;

    private TextView titleTextView, addTextView;

    private NewExpandListView expandListView;

    private SwipeRefreshAndLoadLayout refreshLayout;

    private ContactsAdapter contactsAdapter;

    private View searchHeaderView;

    private TextView searchTextView;

    /**
     * The three fixed entries built once by initTopItems. Their size index holds an icon resource
     * id that the click listeners compare against.
     */
    private List<TeamSettings> topItems;

    /**
     * Created in lazyLoad with deleteFriendListener attached.
     */
    private ChatMorePopupWindow<DBFriend> friendPopup;

    /**
     * Pull-to-refresh, including autoRefresh from the receiver and onHiddenChanged, is handed to
     * the presenter, which exists only after lazyLoad.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.onRefresh();
        }
    };

    /**
     * Every entry except a company (team icon) toggles its expansion without animation. The icon
     * then picks the action: the add icon opens team creation, the group icon opens groups, and
     * the team icon opens team management for that company when the adapter returns one. Returning
     * true consumes the click, so the list does not also toggle the group itself.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            TeamSettings teamSettings = contactsAdapter.getGroupItem(groupPosition);
            if(teamSettings.getSizeIndex() != R.mipmap.contact_team_icon) {
                if(parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
            }

            if(null != contactsAdapter && teamSettings.getSizeIndex() == R.mipmap.contact_add_icon) {
                CreateTeamActivity.start(getContext());
            } else if(null != contactsAdapter && teamSettings.getSizeIndex() == R.mipmap.contact_group_icon) {
                GroupActivity.start(getContext());
            } else if(teamSettings.getSizeIndex() == R.mipmap.contact_team_icon) {
                if(contactsAdapter.getCompany(groupPosition) != null) {
                    TeamManagerActivity.start(getContext(), (int) contactsAdapter.getCompany(groupPosition).getCompanyId());
                }
            }
            return true;
        }
    };

    /**
     * Only children of the friend-list entry open friend detail, passing the friend's uid as an
     * int and its remark.
     */
    private ContactsAdapter.OnChildClickListener childClickListener = new ContactsAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(View v, int groupPosition, int childPosition) {
            TeamSettings teamSettings = contactsAdapter.getGroupItem(groupPosition);
            if(null != contactsAdapter && teamSettings.getSizeIndex() == R.mipmap.contact_friend_icon) {
                DBFriend friend = (DBFriend) contactsAdapter.getChild(groupPosition, childPosition);
                if(friend != null) {
                    FriendDetailActivity.start(ContactsFragment.this.getActivity(), (int) friend.getUid(), friend.getRemark());
                }
            }
        }
    };

    /**
     * A long click on a friend shows the delete popup; other long clicks are left unconsumed.
     */
    private ContactsAdapter.OnChildLongClickListener childLongClickListener = new ContactsAdapter.OnChildLongClickListener() {
        // Returning true consumes the click; returning false leaves it to the list.
        @Override
        public boolean onChildLongClick(View v, int groupPosition, int childPosition) {
            TeamSettings teamSettings = contactsAdapter.getGroupItem(groupPosition);
            if(teamSettings != null && teamSettings.getSizeIndex() == R.mipmap.contact_friend_icon) {
                DBFriend friend = (DBFriend) contactsAdapter.getChild(groupPosition, childPosition);
                if(friend != null) {
                    friendPopup.showAtAnchor(expandListView, v, childPosition, friend);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Runs when the popup's delete action fires. It asks for confirmation with the friend's remark
     * placed in the message; confirm shows loading and asks the presenter to delete the friend,
     * and cancel does nothing.
     */
    private ChatMorePopupWindow.ActionListener<DBFriend> deleteFriendListener = new ChatMorePopupWindow.ActionListener<DBFriend>() {
        @Override
        public void onDeleted(long callId, int actionId, final DBFriend item) {
            if(item != null) {
                String title = item.getRemark();
                CustomDialogFragment.newInstance(String.format(Locale.getDefault(), getString(R.string.qh_delete_friend_tip1), title), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View v) {
                        showLoading();
                        presenter.deleteFriend(item);
                    }

                    @Override
                    public void onCancel(View v) {

                    }
                }).show(getChildFragmentManager());
            }
        }
    };


    /**
     * Ignores every broadcast until the presenter exists. The action "9" must carry a JniResponse
     * under "response", whose result and seq go to onDeleteFriendResponse. Company responses are
     * passed on only while the page is shown, and a company-removal notice shows a message and
     * then reloads companies.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                String action = intent.getAction();
                JniResponse jniResponse = intent.getParcelableExtra("response");
                if ("com.selrilia.dabao.friend.update".equals(action)) {//好友更新
                    // Friend updates refresh only while the page is showing and refreshLayout.isRefreshing()
                    // is false.
                    if(refreshLayout != null && isPageShown()) {
                        if(!refreshLayout.isRefreshing()) {
                            refreshLayout.autoRefresh(false);
                        }
                    }
                } else if ("com.selrilia.dao.user.info.update".equals(action)) {//个人资料更新
                    presenter.loadFriends();
                } else if (("com.selrilia.dabao.get.friend.response").equals(action)) {//响应好友查询请求
                    // Missing extras arrive as result -1 and seq -1.
                    int result = intent.getIntExtra("result", -1);
                    long seq = intent.getLongExtra("seq", -1L);
                    if (presenter != null) {
                        presenter.onGetFriendsResponse(result,seq);
                    }
                } else if(String.valueOf(9).equals(action) && jniResponse != null) {
                    presenter.onDeleteFriendResponse(jniResponse.getResult(),jniResponse.getSeq());
                } else if("com.selrilia.dabao.get.company".equals(action)) {
                    // The company_id extra defaults to -1 when absent, so a broadcast without it
                    // also triggers a reload; only non-negative ids are skipped.
                    int cid = intent.getIntExtra("company_id", -1);
                    if(cid < 0) {
                        presenter.loadCompanies();
                    }
                } else if("com.selrilia.dabao.get.company.response".equals(action)) {
                    int result = intent.getIntExtra("result", -1);
                    long seq = intent.getLongExtra("seq", -1L);
                    if(isPageShown()) {
                        presenter.onGetCompanyInfoResponse(result, seq);
                    }
                } else if("com.selrilia.dabao.company.delete.note".equals(action)) {
                    showErrorResId(R.string.have_removed_from_company);
                    presenter.loadCompanies();
                }
            }
        }
    };


    /**
     * Only inflates and looks up views. The search header is inflated with no parent, so it has no
     * layout params until lazyLoad sets them.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_contants, container, false);
        titleTextView = (TextView) view.findViewById(R.id.header_title_tv);
        addTextView = (TextView) view.findViewById(R.id.contact_add_tv);
        expandListView = (NewExpandListView) view.findViewById(R.id.list_view);
        refreshLayout = (SwipeRefreshAndLoadLayout) view.findViewById(R.id.contants_refresh_layout);
        searchHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_search, null);
        searchTextView = (TextView) searchHeaderView.findViewById(R.id.item_search_tv);
        return view;
    }

    /**
     * Builds the list only once, in the order create team, groups, friend list, pairing each label
     * with the icon id the listeners test.
     */
    private void initTopItems() {
        if (topItems == null) {
            topItems = new ArrayList<>();
            TeamSettings teamSettings = new TeamSettings();
            teamSettings.setIndustry(getString(R.string.team_create));
            teamSettings.setSizeIndex(R.mipmap.contact_add_icon);
            topItems.add(teamSettings);

            TeamSettings groupItem = new TeamSettings();
            groupItem.setIndustry(getString(R.string.contant_group));
            groupItem.setSizeIndex(R.mipmap.contact_group_icon);
            topItems.add(groupItem);

            TeamSettings friendListItem = new TeamSettings();
            friendListItem.setIndustry(getString(R.string.contant_friend_list));
            friendListItem.setSizeIndex(R.mipmap.contact_friend_icon);
            topItems.add(friendListItem);
        }
    }
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * The first of showFriends or showCompanies creates the adapter, attaches the child listeners
     * and sets it on the list. Later friend lists go through setFooterChildren, and a null list is
     * logged as 0.
     */
    @Override
    public void showFriends(List<DBFriend> items) {
        Logger.info("YHW", "friend:" + (items == null ? 0 : items.size()));
        if (this.topItems == null) {
            initTopItems();
        }

        if (this.contactsAdapter == null) {
            this.contactsAdapter = new ContactsAdapter<>(getContext());
            this.contactsAdapter.setGroups(topItems, items);

            this.contactsAdapter.setOnChildLongClickListener(childLongClickListener);
            this.contactsAdapter.setOnChildClickListener(childClickListener);

            expandListView.setAdapter(this.contactsAdapter);
        } else {
            this.contactsAdapter.setFooterChildren(items);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    /**
     * Also ends pull-to-refresh so a failed load doesn't leave the spinner running.
     */
    @Override
    public void showError(String error) {
        super.showError(error);
        refreshLayout.finishRefresh();
    }

    /**
     * Mirrors showFriends. Once the adapter exists, companies go through setCompanies with null as
     * the second argument.
     */
    @Override
    public void showCompanies(List<DBCompany> companies) {
        if(topItems == null) {
            initTopItems();
        }

        if(contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter<>(getContext());
            contactsAdapter.setGroups(topItems, companies);

            contactsAdapter.setOnChildLongClickListener(childLongClickListener);
            contactsAdapter.setOnChildClickListener(childClickListener);

            expandListView.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.setCompanies(companies, null);
        }
    }


    /**
     * The add button gets a click listener but is hidden, so team creation is reached through the
     * create-team entry instead.
     */
    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(refreshListener);

        addTextView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);

        expandListView.setOnGroupClickListener(groupClickListener);

        addTextView.setVisibility(View.GONE);
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent within this app's process
     * reach updateReceiver.
     */
    @Override
    protected void initListeners() {
        //接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.get.friend.response");
        filter.addAction("com.selrilia.dabao.friend.update");
        filter.addAction("com.selrilia.dao.user.info.update");
        filter.addAction("com.selrilia.dabao.get.company.response");
        filter.addAction("com.selrilia.dabao.get.company");
        filter.addAction("com.selrilia.dabao.company.delete.note");
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
    }

    /**
     * Turns load-more off and sizes the search header. The header is added before any adapter is
     * set, which older ListView versions require. The presenter is created and loadData called
     * only after the header and popup are ready.
     */
    @Override
    protected void lazyLoad() {
        titleTextView.setText(getString(R.string.contacts));

        refreshLayout.setEnableToLoad(false);

        AbsListView.LayoutParams searchLayoutParams = (AbsListView.LayoutParams)searchHeaderView.getLayoutParams();
        int searchHeight = (int)getContext().getResources().getDimension(R.dimen.button_height);
        // Null is expected here because createView inflated the header without a parent; the
        // params become full width by the button_height dimension.
        if(searchLayoutParams == null) {
            searchLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, searchHeight);
        } else {
            searchLayoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            searchLayoutParams.height = searchHeight;
        }

        searchHeaderView.setLayoutParams(searchLayoutParams);

        expandListView.addHeaderView(searchHeaderView);

        expandListView.setGroupIndicator(null);

        friendPopup = new ChatMorePopupWindow<DBFriend>(getActivity());
        friendPopup.setListener(deleteFriendListener);

        presenter = new ContactPresenter(getContext(), this);
        presenter.loadData();
    }


    @Override
    public void onClick(View v) {
        // Only the add button and the search item are routed here; other ids fall through the
        // switch.
        switch (v.getId()) {
            case R.id.contact_add_tv:
                CreateTeamActivity.start(getActivity());
                break;
            case R.id.item_search_tv:
                SearchActivity.startByCompanyDept(getContext(), 0L, 0L, 4);
                break;
        }
    }

    /**
     * The presenter is released before the receiver is unregistered. Unregistering runs even if
     * lazyLoad never created a presenter.
     */
    @Override
    public void onDestroy() {
        if(presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.error(null, hidden?"不可见":"可见");

        // Becoming visible starts an auto refresh unless refreshLayout.isRefreshing() is true. Hiding only
        // requests a garbage collection.
        if(!hidden) {
            if(refreshLayout != null) {
                if(!refreshLayout.isRefreshing()) {
                    refreshLayout.autoRefresh(false);
                }
            }
        } else {
            System.gc();
        }
    }

    /**
     * Also ends pull-to-refresh so the spinner stops together with the loading indicator.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        refreshLayout.finishRefresh();
    }
}
