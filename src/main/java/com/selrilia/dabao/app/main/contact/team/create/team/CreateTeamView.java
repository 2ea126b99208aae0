package com.selrilia.dabao.app.main.contact.team.create.team;

import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

public interface CreateTeamView extends BaseView {

    void showLoadingDialog();

    void hideLoadingDialog();

    TextView getCreateButton();

    void showMembers(List<DBUserInfo> members);

    EditText getNameEditText();

    /**
     * Friend entries, which are checked for duplicate names before a face server is added.
     */
    SelectableContactAdapter<DBUserInfo> getFriendAdapter();

    SelectableContactAdapter<DBUserInfo> getRobotAdapter();

    SelectableContactAdapter<DBUserInfo> getAdminAdapter();

    /**
     * Used for robots added after renaming. saveUser is used for face-server entries.
     */
    void updateUser(DBUserInfo userInfo, boolean isRoomAdmin);

    void saveUser(DBUserInfo userInfo, boolean isRoomAdmin);
}
