/*
 * Shows the stored robot SMS entries as a list and keeps that list in step with edits. The
 * presenter loads entries from the database and pushes them in through showSmsList. Tapping a row
 * asks the presenter for an edit/delete dialog, and a confirmed delete ends in removeSms. The edit
 * button and the dialog's edit choice both open SmsEditActivity with request code 1001, and its
 * saved bean is merged into smsList in onActivityResult without reloading the database.
 */
package com.selrilia.dabao.app.main.robot.newrobot.robotsms;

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

public class RobotSmsActivity extends BaseActivity implements View.OnClickListener, RobotSmsView, PhraseAdapter.PhraseActionListener {
    private RobotSmsPresenter presenter;
    private PhraseAdapter adapter;
    /**
     * Elements are always RobotSmsBean and are cast back on use; the adapter is given this same
     * list instance, so each change here is followed by an adapter notify call.
     */
    private ArrayList<Object> smsList;
    private RecyclerView recyclerView;
    private Button editButton;

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_robotsmsedit);
        recyclerView = findViewById(R.id.quick_phrases_recycler);
        editButton = findViewById(R.id.editbtn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getString(R.string.robot_sms));
        smsList = new ArrayList<>();
        adapter = new PhraseAdapter(smsList, this);
        adapter.setListener(this);
        adapter.setMaxLayout(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Created only after the adapter is attached, because start() loads asynchronously and
        // showSmsList needs smsList and the adapter to exist already.
        presenter = new RobotSmsPresenter(this, this);
        presenter.start();
    }

    @Override
    protected void initViews() {
        editButton.setOnClickListener(this);
    }

    @Override
    public void removeSms(int position) {
        smsList.remove(position);
        adapter.notifyItemRemoved(position);
        // When the removed row was the last one, the new last row is rebound too; e.g. removing
        // position 2 from 3 items leaves size 2, so row 1 is refreshed, while an emptied list
        // needs nothing.
        if (position == smsList.size() && smsList.size() > 0)
            adapter.notifyItemChanged(smsList.size() - 1);
    }

    @Override
    public void showSmsList(ArrayList<RobotSmsBean> sms) {
        // A null result leaves the current rows untouched; otherwise the contents are replaced
        // wholesale.
        if (sms != null) {
            smsList.clear();
            smsList.addAll(sms);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deliver(String result) {
        super.showMessage(result);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code SmsEditActivity.start uses; leaving the editor with its back
        // button gives no RESULT_OK, so the list stays as it was.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            boolean isAdd = data.getBooleanExtra("isAdd", false);
            RobotSmsBean sms = null;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                sms = bundle.getParcelable("smsbean");
            }
            if (sms != null) {
                // An edit updates the matching row in place by id, copying title and content into
                // the existing bean; position counts the rows passed before the match.
                if (!isAdd) {
                    int position = 0;
                    for (Object object : smsList) {
                        if (((RobotSmsBean) object).getId() == sms.getId()) {
                            ((RobotSmsBean) object).setTitle(sms.getTitle());
                            ((RobotSmsBean) object).setContent(sms.getContent());
                            break;
                        }
                        position++;
                    }
                    adapter.notifyItemChanged(position);
                } else {
                    smsList.add(sms);
                    // After appending, the former last row (size - 2) is rebound as well, as in
                    // removeSms; with a single item there is no previous row.
                    adapter.notifyItemInserted(smsList.size() - 1);
                    if (smsList.size() > 1)
                        adapter.notifyItemChanged(smsList.size() - 2);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editbtn:
                // Passing null opens the editor in add mode.
                SmsEditActivity.start(this, null);
                break;
        }
    }

    @Override
    public void onPhraseClick(int position) {
        // The presenter keeps this position and bean for the dialog's edit and delete actions.
        presenter.showEditDialog(position, (RobotSmsBean) smsList.get(position));
    }

    @Override
    public void onPhraseLongClick(int position) {

    }

    @Override
    public void onEditClick() {

    }
}
