/*
 * Shows the add-member form. initVariables sets the layout and binds the annotated fields through
 * the generated binder; initData then writes the header title and the right-hand label, so it
 * needs binding to have run first. Clicks on five views reach onViewClicked, where back and the
 * right-hand header both finish the screen. onDestroy unbinds the fields.
 */
package com.selrilia.dabao.app.main.contact.team.create.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;

public class AddMemberActivity extends BaseActivity{
    /**
     * The bound fields are package-private so the generated binder in the same package can assign
     * them directly.
     */
    @Bind(R.id.header_back)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_right)
    TextView mHeaderRightTv;
    @Bind(R.id.et_team_name)
    EditText mEtTeamName;
    @Bind(R.id.et_team_member_tel)
    EditText mEtTeamMemberTel;
    @Bind(R.id.ll_team_position)
    LinearLayout mLlTeamPosition;
    @Bind(R.id.iv_arrow3)
    ImageView mIvArrow3;
    @Bind(R.id.tv_team_position)
    TextView mTvTeamPosition;
    @Bind(R.id.rl_team_position)
    RelativeLayout mRlTeamPosition;
    @Bind(R.id.ll_dept)
    LinearLayout mLlDept;
    @Bind(R.id.iv_arrow2)
    ImageView mIvArrow2;
    @Bind(R.id.tv_dept)
    TextView mTvDept;
    @Bind(R.id.rl_dept)
    RelativeLayout mRlDept;
    @Bind(R.id.btn_team_create)
    Button mBtnTeamCreate;

    /**
     * Launches this screen from any context with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddMemberActivity.class);
        context.startActivity(intent);
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both header texts come from string resources and are set once, after the views are
        // bound.
        mHeaderTitleTv.setText(getString(R.string.team_add_member));
        mHeaderRightTv.setText(getString(R.string.complete));
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_add_member);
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
        // Unbinding after super.onDestroy nulls every bound field through the binder's unbind.
        ButterKnife.unbind(this);
    }
    @OnClick({R.id.header_back, R.id.header_right, R.id.ll_team_position, R.id.ll_dept, R.id.btn_team_create})
    public void onViewClicked(View view) {
        // Back and the right-hand header both close the screen; the position, department and
        // create ids reach a case that takes no action.
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                finish();
                break;
            case R.id.ll_team_position:
                break;
            case R.id.ll_dept:
                break;
            case R.id.btn_team_create:
                break;
        }
    }
}
