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

    TextView getTitleView();

    void showMembers(List<DBUserInfo> members);

    EditText getNameEditText();

    /**
     * Face-server entries, which are checked for duplicate names before a face server is added.
     */
    SelectableContactAdapter<DBUserInfo> getFaceServerAdapter();

    SelectableContactAdapter<DBUserInfo> getRobotAdapter();

    SelectableContactAdapter<DBUserInfo> getAdminAdapter();

    /**
     * Used for robots added after renaming. addFaceServer is used for face-server entries.
     */
    void addRobot(DBUserInfo userInfo, boolean isRoomAdmin);

    void addFaceServer(DBUserInfo userInfo, boolean isRoomAdmin);
}
