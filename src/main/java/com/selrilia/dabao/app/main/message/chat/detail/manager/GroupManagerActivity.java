/*
 * Shows the group-management screen for the group id given to start, with one row that opens the
 * member picker in transfer mode. The picker is started for a result, and when it returns
 * RESULT_OK this screen also closes.
 */
package com.selrilia.dabao.app.main.message.chat.detail.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout changePermissionLayout;// 转让管理员
    private long groupId;// 群组Id

    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, GroupManagerActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_group_manage);
        // Defaults to 0 when the extra is missing.
        groupId = getIntent().getLongExtra("group_id", 0);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_group_manager);
        changePermissionLayout = (RelativeLayout) findViewById(R.id.group_manager_change_permission_layout);
    }

    @Override
    protected void initViews() {
        changePermissionLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the one onClick passes to GroupMemberActivity.start, is handled;
        // other codes are ignored.
        switch (requestCode) {
            case 1:// 转让管理员成功
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_manager_change_permission_layout:// 转让所有者
                // Type 1 opens the member list in transfer mode, and the last argument is the
                // request code that onActivityResult checks.
                GroupMemberActivity.start(this, groupId, 1, 1);
                break;
        }
    }
}
