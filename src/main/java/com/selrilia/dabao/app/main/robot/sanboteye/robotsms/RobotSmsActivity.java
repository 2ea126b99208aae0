/*
 * Shows the robot's saved SMS messages in a list and keeps that list in step with changes made
 * from it. RobotSmsPresenter loads the messages off the main thread and hands them to showSmsList.
 * Tapping a row asks the presenter for the edit and delete options, and a confirmed delete comes
 * back through onSmsDeleted. The edit button opens the editor, whose result returns through
 * onActivityResult, where a new message is appended or an existing one is patched in place, so the
 * list is not reloaded after the first load.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.robotsms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice.PhraseAdapter;
import com.selrilia.dabao.entity.RobotSmsBean;

import java.util.ArrayList;

public class RobotSmsActivity extends BaseActivity implements PhraseAdapter.PhraseActionListener,RobotSmsView
        ,View.OnClickListener{

    private Button editButton;
    private RecyclerView recyclerView;
    /**
     * Declared as Object for the adapter, but every element put here is a RobotSmsBean, which the
     * casts in onActivityResult and onPhraseClick rely on.
     */
    private ArrayList<Object> smsList;
    private PhraseAdapter smsAdapter;
    private RobotSmsPresenter smsPresenter;

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_robotsmsedit);
        recyclerView = (RecyclerView)findViewById(R.id.quick_phrases_recycler);
        editButton = (Button)findViewById(R.id.editbtn);
    }

    @Override
    protected void initViews() {
        editButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getString(R.string.robot_sms));
        // The list and adapter must exist before the presenter starts, since the loaded messages
        // are copied into this same list.
        smsList = new ArrayList<>();
        smsAdapter = new PhraseAdapter(smsList,this);
        smsAdapter.setListener(this);
        smsAdapter.setMaxLayout(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(smsAdapter);
        smsPresenter = new RobotSmsPresenter(this,this);
        smsPresenter.start();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void deliver(String s) {
        super.showMessage(s);
    }

    @Override
    public void showSmsList(ArrayList<RobotSmsBean> smsBeanArrayList) {
        // A null list from the presenter is ignored and leaves the current rows untouched;
        // otherwise the contents are replaced wholesale.
        if(smsBeanArrayList != null) {
            smsList.clear();
            smsList.addAll(smsBeanArrayList);
            smsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSmsDeleted(int position) {
        smsList.remove(position);
        smsAdapter.notifyItemRemoved(position);
        // When the removed row was the last one, the new last row is rebound so it is redrawn at
        // the end of the list; for example, removing position 2 of 3 leaves size 2, so row 1 is
        // refreshed.
        if(position == smsList.size() && smsList.size() > 0) {
            smsAdapter.notifyItemChanged(smsList.size()-1);
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // result of the SMS editor
                case 1001:
                    boolean isAdd = data.getBooleanExtra("isAdd",false);
                    Bundle bundle = data.getExtras();
                    RobotSmsBean sms = null;
                    if(bundle != null) {
                        sms = bundle.getParcelable("smsbean");
                    }
                    if(sms != null) {
                        if(isAdd){
                            smsList.add(sms);
                            smsAdapter.notifyItemInserted(smsList.size()-1);
                            // The row that used to be last is rebound, since it is no longer at
                            // the end.
                            if (smsList.size() > 1) {
                                smsAdapter.notifyItemChanged(smsList.size() - 2);
                            }
                        } else {
                            // Edits are matched by id and copied into the existing bean rather
                            // than replacing it; position counts rows up to the match.
                            int position = 0;
                            for(Object o : smsList) {
                                if(((RobotSmsBean)o).getId() == sms.getId()) {
                                    ((RobotSmsBean) o).setTitle(sms.getTitle());
                                    ((RobotSmsBean) o).setContent(sms.getContent());
                                    break;
                                }
                                position++;
                            }
                            smsAdapter.notifyItemChanged(position);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.editbtn:
                // Passes null rather than a selected message.
                SmsEditActivity.start(this,null);
                break;
        }
    }

    @Override
    public void onPhraseClick(int position) {
        smsPresenter.showOptions(position, (RobotSmsBean)smsList.get(position));
    }

    @Override
    public void onPhraseLongClick(int position) {

    }

    @Override
    public void onEditClick() {

    }

}
