/*
 * Runs the department-editing screen: initVariables sets the layout and binds views, initData
 * builds an EditDeptPresenter whose constructor starts the save at once, and initListeners
 * registers a local broadcast receiver for action "127". The receiver only logs the JniResponse it
 * carries. onDestroy undoes both the view binding and the receiver registration.
 */
package com.selrilia.dabao.app.main.contact.team.create.department.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import butterknife.ButterKnife;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;

public class EditDeptActivity extends BaseActivity implements EditDeptView{
    private final String logTag = getClass().getName();

    /**
     * Intents without a "response" parcelable are dropped before the action is checked, and only
     * action "127" (the same string registered in initListeners) is logged.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if( response == null ) return;
            String action = intent.getAction();
            if( String.valueOf(127).equals(action) ){
                Log.i(logTag, "onReceive: " + response.toString());
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Constructing the presenter is enough to send the request, because its constructor calls
        // saveDepartment.
        new EditDeptPresenter(this,this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_edit_dept);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // The filter matches only action "127", so onReceive sees no other local broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(127));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Unregistering here pairs with the registration in initListeners, so the receiver does
        // not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }
}
