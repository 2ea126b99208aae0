/*
 * Screen that lists team-size labels and returns the tapped one to the activity that started it.
 * BaseActivity's hooks drive it: initVariables sets the layout and binds the views, initViews
 * registers the item listener, and initData creates the presenter, which fills the list and title
 * through getListView and getTitleView. A tap reads the string at that position from the
 * presenter's adapter and returns it under the "result" extra with RESULT_OK. The back icon closes
 * the screen without setting a result.
 */
package com.selrilia.dabao.app.main.contact.team.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;

public class ChoseTeamMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener, ChoseTeamMemberView{
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.lv_team_member_count_list)
    ListView mLvTeamMemberCountList;
    private ChoseTeamMemberPresenter presenter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // loadMembers reads the bound list and title views, so ButterKnife.bind must have run
        // before this point.
        presenter = new ChoseTeamMemberPresenter(this,this);
        if (presenter != null) {
            presenter.loadMembers();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_chose_team_member);
        ButterKnife.bind(this);

    }

    @Override
    protected void initViews() {
        mLvTeamMemberCountList.setOnItemClickListener(this);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public ListView getListView() {
        return mLvTeamMemberCountList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter comes from the presenter, so the tapped position indexes the same items
        // loadMembers put on screen.
        SelectableContactAdapter adapter = presenter.getAdapter();
        // With no items there is nothing at the tapped position to read, so the tap is ignored and
        // the screen stays open.
        if (adapter.getCount() > 0){
            // The cast holds only while the adapter's items are strings.
            String value = (String) adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("result",value);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OnClick(R.id.header_back_iv)
    public void onViewClicked(View view) {
        // Only the back icon's id finishes the screen; other ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
        }
    }
    @Override
    public  TextView getTitleView(){
        return mHeaderTitleTv;
    }

}
