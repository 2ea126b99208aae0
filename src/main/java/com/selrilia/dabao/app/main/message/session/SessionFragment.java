/*
 * Shows the chat session list with a search entry on top and keeps it current from local
 * broadcasts. SessionPresenter produces the list and the replies; this fragment draws them through
 * SessionAdapter, sends row taps to the matching room activity and long presses to
 * MorePopupWindow, whose actions come back through popupListener. Chat, notice, send and login
 * broadcasts each end in presenter.refresh, while the two nearby command replies go to their own
 * presenter handlers. The presenter and popups exist only after lazyLoad, so the receiver,
 * onResume, onHiddenChanged and onDestroy check the presenter for null.
 */
package com.selrilia.dabao.app.main.message.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.app.main.MainPresenter;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.dabao.app.main.message.search.SearchActivity;
import com.selrilia.dabao.app.main.message.session.near.NearActivity;
import com.selrilia.dabao.app.main.message.session.notice.NoticeActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.view.MessageMorePopupWindow;
import com.selrilia.dabao.manager.view.more.MorePopupWindow;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.NineImageView;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表 (tab 0 of MainActivity). Rows open their room the way the chat notifications do; a long
 * press deletes a session, or mutes / unmutes the nearby one; the header "+" opens
 * MessageMorePopupWindow; the unread total goes to MainActivity's badge.
 */
public class SessionFragment extends BaseFragment implements SessionView, View.OnClickListener {
    /**
     * Replies to SessionManager.enableNearby and getNearbyStatus.
     */
    public static final int CMD_ENABLE_NEARBY = 120;
    /**
     * The broadcast actions are these numbers as decimal strings, "120" and "121", which is how
     * the filter and the receiver match them.
     */
    public static final int CMD_QUERY_NEARBY_STATUS = 121;

    private RecyclerView recyclerView;
    private ImageView headerAddIv;
    private SessionAdapter adapter;
    private SessionPresenter presenter;
    private MorePopupWindow<DBSession> popupMenu;
    private MessageMorePopupWindow morePopup;

    /**
     * Delete removes the session and reloads the list; mute and unmute both go through enableNear,
     * whose reply arrives later as a CMD_ENABLE_NEARBY broadcast. Recall, relay and copy do
     * nothing on this list.
     */
    private MorePopupWindow.MoreActionListener<DBSession> popupListener = new MorePopupWindow.MoreActionListener<DBSession>() {
        @Override
        public void onDelete(int position, DBSession session) {
            presenter.removeSession(session);
            presenter.refresh();
        }

        @Override
        public void onMute(int position, DBSession session) {
            presenter.enableNear(true);
        }

        @Override
        public void onCancelMute(int position, DBSession session) {
            presenter.enableNear(false);
        }

        @Override
        public void onRecall(int position, DBSession session) {
        }

        @Override
        public void onRelay(int position, DBSession session) {
        }

        @Override
        public void onCopy(int position, DBSession session) {
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after initListeners registers the receiver but before lazyLoad
            // creates the presenter; they are dropped, and lazyLoad's own refresh loads the list
            // anyway.
            if (presenter == null) {
                return;
            }
            String action = intent.getAction();
            // The response extra is used only by the two nearby replies; such a reply without it
            // is ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(CMD_ENABLE_NEARBY).equals(action)) {
                if (response != null) {
                    presenter.onEnableNearResponse(response.getResult(), response.getObj(), response.getSeq());
                }
            } else if (String.valueOf(CMD_QUERY_NEARBY_STATUS).equals(action)) {
                if (response != null) {
                    presenter.onQueryNearByStatusResponse(response.getResult(), response.getObj(), response.getSeq());
                }
            } else {
                if ("com.selrilia.dabao.login.response".equals(action)) {
                    // A missing result extra reads as -1 and is treated like any failure: the tab
                    // title gets the error text in brackets after it, while 0 restores the plain
                    // title and asks for the nearby status.
                    int result = intent.getIntExtra("result", -1);
                    setHeaderTitle(result != 0 ? String.format(Locale.getDefault(), "%s(%s)", getString(R.string.qh_main_tab_chats),
                            ErrorMessages.getErrorMessage(getContext(), result)) : getString(R.string.qh_main_tab_chats));
                    if (result == 0) {
                        presenter.queryNearByStatus();
                    }
                }
                // Login replies and every other action in the filter end here, reloading the list.
                presenter.refresh();
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        headerAddIv = (ImageView) view.findViewById(R.id.header_add_iv);
        recyclerView = (RecyclerView) view.findViewById(R.id.session_recycler);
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.chat.update");
        filter.addAction("com.selrilia.dabao.chat.all.update");
        filter.addAction("com.selrilia.dabao.notice.update");
        filter.addAction("com.selrilia.dabao.send.message.response");
        filter.addAction("com.selrilia.dabao.chat.all.clear");
        filter.addAction("com.selrilia.dabao.login.response");
        filter.addAction(String.valueOf(CMD_ENABLE_NEARBY));
        filter.addAction(String.valueOf(CMD_QUERY_NEARBY_STATUS));
        // Removing first keeps a single registration if this runs again, since
        // LocalBroadcastManager delivers a broadcast once per registration.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    protected void lazyLoad() {
        setHeaderTitle(getString(R.string.qh_main_tab_chats));
        // Built here rather than in initViews, so the presenter and popups exist only once the tab
        // is first loaded; the refresh below is the first list load.
        popupMenu = new MorePopupWindow<>(getActivity());
        popupMenu.setActionListener(popupListener);
        morePopup = new MessageMorePopupWindow(getActivity());
        presenter = new SessionPresenter(getContext(), this);
        presenter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return to the screen; onHiddenChanged covers tab switches, which hide and
        // show the fragment without resuming it.
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_add_iv) {
            // The popup's y offset is the header height plus the status bar height, e.g. 144 + 72
            // = 216 px.
            morePopup.showAtAnchor(rootView, headerLayout.getHeight() + ScreenUtils.getStatusBarHeight(getContext()));
        }
    }

    @Override
    public void setSessions(List<Object> sessions) {
        // The first list creates the adapter; later lists replace its contents, and null leaves it
        // empty.
        if (adapter == null) {
            adapter = new SessionAdapter(sessions);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(sessions);
        }
    }

    @Override
    public void updateUnreadCount(int count) {
        // Hosts that don't implement LoginCallback get no badge update and the count is dropped.
        if (getActivity() instanceof MainPresenter.LoginCallback) {
            ((MainPresenter.LoginCallback) getActivity()).onUnreadCountChanged(count);
        }
    }

    @Override
    public void refreshItem(int position) {
        if (adapter != null) {
            // The position is the one stamped on the session in onBindViewHolder, so it names the
            // row as last bound.
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (morePopup != null) {
            morePopup.dismiss();
        }
        // Unregistered here so no broadcast reaches the fragment after its presenter is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Same routes as AccountManager2.showChatNotification.
     */
    private void openSession(DBSession session) {
        // Room types not listed here open nothing.
        switch (session.getRoomType()) {
            case DBSession.ROOM_TYPE_SINGLE:
            case DBSession.ROOM_TYPE_GROUP:
            case DBSession.ROOM_TYPE_XIAODU:
                NewChatActivity.start(getContext(), session.getRoomId(), session.getRoomType(), session.getCompanyId());
                break;
            case DBSession.ROOM_TYPE_NOTICE:
                NoticeActivity.start(getContext());
                break;
            case DBSession.ROOM_TYPE_ZHIYIN:
                ZhiyinActivity.start(getContext(), session.getRoomId(), session.getRoomType());
                break;
            case DBSession.ROOM_TYPE_NEAR:
                NearActivity.start(getContext(), session.getRoomId(), session.getRoomType());
                break;
        }
    }

    private class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter keeps its own copy, so later changes to a list passed to setData show only
         * after the next setData.
         */
        private List<Object> items = new ArrayList<>();

        SessionAdapter(List<Object> items) {
            setData(items);
        }

        void setData(List<Object> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is a session row and 0 anything else, which is the search entry.
            return items.get(position) instanceof DBSession ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                return new SessionHolder(inflater.inflate(R.layout.item_session, parent, false));
            }
            return new SearchHolder(inflater.inflate(R.layout.item_search, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (holder instanceof SessionHolder && item instanceof DBSession) {
                DBSession session = (DBSession) item;
                // Stamps the current position on the session so the presenter can later name this
                // row in refreshItem.
                session.setPosition(position);
                ((SessionHolder) holder).bind(session);
            }
        }
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        SearchHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity.startByType(getContext(), 1);
                }
            });
        }
    }

    private class SessionHolder extends RecyclerView.ViewHolder {
        NineImageView avatar;
        View updateDot;
        TextView nameTv;
        TextView remindTv;
        TextView contentTv;
        TextView dateTv;
        TextView countTv;
        ImageView muteIcon;
        /**
         * Set on every bind; the listeners made once in the constructor read it, so a recycled
         * holder acts on the session it shows now.
         */
        DBSession session;

        SessionHolder(View itemView) {
            super(itemView);
            avatar = (NineImageView) itemView.findViewById(R.id.item_session_iv);
            updateDot = itemView.findViewById(R.id.item_session_update);
            nameTv = (TextView) itemView.findViewById(R.id.item_session_name_tv);
            remindTv = (TextView) itemView.findViewById(R.id.item_session_remind_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_session_content_tv);
            dateTv = (TextView) itemView.findViewById(R.id.item_session_date_tv);
            countTv = (TextView) itemView.findViewById(R.id.item_session_count_tv);
            muteIcon = (ImageView) itemView.findViewById(R.id.item_session_mute_iv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSession(session);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Every row passes the base flag 4; only the nearby session adds 16 when muted
                    // or 8 when not, e.g. a muted nearby row passes 4 | 16 = 20.
                    int flags = 4;
                    if (session.getRoomId() == DBSession.NEAR_ID && session.getRoomType() == DBSession.ROOM_TYPE_NEAR) {
                        flags |= session.getIsMuteNotification() ? 16 : 8;
                    }
                    popupMenu.showAbove(rootView, view, flags, getAdapterPosition(), session);
                    return true;
                }
            });
        }

        void bind(DBSession session) {
            this.session = session;
            // The notice and nearby rows use fixed icons and titles; other rooms load avatar and
            // name through DabaoHelper.
            if (session.getRoomType() == DBSession.ROOM_TYPE_NOTICE) {
                avatar.setResId(SessionFragment.this, R.mipmap.icon_new_friend);
                nameTv.setText(R.string.qh_new_friend);
            } else if (session.getRoomType() == DBSession.ROOM_TYPE_NEAR) {
                avatar.setResId(SessionFragment.this, R.mipmap.icon_near);
                nameTv.setText(R.string.session_nearby);
            } else {
                DabaoHelper.loadSessionAvatar(SessionFragment.this, avatar, nameTv, session);
            }
            String drafts = session.getDrafts();
            // A saved draft is shown in place of the last message text.
            contentTv.setText(TextUtils.isEmpty(drafts) ? session.getDesc() : drafts);
            dateTv.setText(session.getUpdateDateText());
            remindTv.setVisibility(session.getRemind() ? View.VISIBLE : View.GONE);
            boolean mute = session.getIsMuteNotification();
            int count = session.getUnReadCount();
            muteIcon.setVisibility(mute ? View.VISIBLE : View.GONE);
            // Muted rooms show only a dot for unread messages, unmuted ones show the count, and an
            // alarm message shows the dot either way.
            updateDot.setVisibility((mute && count > 0) || session.isHasAlarmMsg() ? View.VISIBLE : View.GONE);
            countTv.setVisibility(!mute && count > 0 ? View.VISIBLE : View.GONE);
            // Counts over 99 read "...", e.g. 120, while 5 reads "5"; the text is set even when
            // the counter is hidden.
            countTv.setText(count > 99 ? "..." : String.valueOf(count));
        }
    }
}
