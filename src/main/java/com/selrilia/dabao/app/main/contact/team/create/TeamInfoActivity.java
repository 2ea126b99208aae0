/*
 * Screen shown after a team is created, offering to add departments or members to the new company.
 * start() puts the company id into the "company_id" extra, and initData reads it back into
 * companyId, using -1 when it is missing. initVariables sets the layout and binds the views, so
 * the base class must call it before initData, which writes to the bound title view. Clicks on the
 * back icon and both buttons all arrive in onViewClicked, which is matched with ButterKnife.unbind
 * in onDestroy.
 */
package com.selrilia.dabao.app.main.contact.team.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.team.create.department.AddDeptActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;

/**
 * 创建完成设置
 */

public class TeamInfoActivity extends BaseActivity {

    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;

    @Bind(R.id.iv_team_success_logo)
    ImageView mIvTeamSuccessLogo;
    @Bind(R.id.btn_team_add_dept)
    Button mBtnTeamAddDept;
    @Bind(R.id.btn_team_add_member)
    Button mBtnTeamAddMember;

    /**
     * 公司Id
     */
    private int companyId = -1;
    /**
     * The extra key must match the one read in initData, or the screen falls back to -1.
     */
    public static void start(Context context, int companyId) {
        Intent starter = new Intent(context, TeamInfoActivity.class);
        starter.putExtra("company_id", companyId);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mHeaderTitleTv.setText(getString(R.string.team_create_success_title));
        mHeaderTitleTv.setVisibility(View.VISIBLE);

        if (getIntent() != null) {
            // A launch without the extra leaves companyId at -1, which disables the add-member
            // button below.
            companyId = getIntent().getIntExtra("company_id", -1);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_team_info);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields so the destroyed activity no longer holds its views.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.header_back_iv, R.id.btn_team_add_member, R.id.btn_team_add_dept})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.btn_team_add_member:
                // A negative id (the -1 default) makes this tap do nothing; the screen stays open.
                if(companyId >= 0) {
                    AddMemberListActivity.startForDept(this, companyId, 0, false, 3);
                }
                break;
            case R.id.btn_team_add_dept:
                // Unlike add-member, this branch passes companyId without checking it and closes
                // this screen, so back from the department screen does not return here.
                AddDeptActivity.startForCompany(this, companyId);
                finish();
                break;
        }
    }
}
