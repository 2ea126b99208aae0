/*
 * Reads the message to edit from the launching intent and saves the form either as a new row or as
 * an update through RobotSmsDao. Blank title or content stops the save with a message; a failed
 * write reports failure and keeps the screen open, while success returns the saved bean and an
 * isAdd flag as an OK result and finishes the activity.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.robotsms.editsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.manager.database.RobotSmsDao;

public class SmsEditPresenter extends BasePresenter {

    private SmsEditView view;
    private RobotSmsDao smsManager;

    public SmsEditPresenter(Context context,SmsEditView smsEditView) {
        super(context);
        this.view = smsEditView;
        smsManager = RobotSmsDao.getInstance(this.context);
    }

    public void loadSmsFromIntent(Intent data) {
        Bundle bundle = data.getExtras();
        // Without extras or a smsbean entry the view's message stays null, which the activity
        // treats as add mode.
        if(bundle != null) {
            Parcelable parcelable = bundle.getParcelable("smsbean");
            if(parcelable != null) {
                view.setSms((RobotSmsBean) parcelable);
            }
        }
    }

    public void saveSms(boolean isAdd,EditText titleEdit,EditText contentEdit) {
        // 1 means success; either write failure sets it to 0.
        int result = 1;
        if(titleEdit.getText() == null
                    || TextUtils.isEmpty(titleEdit.getText().toString())
                    || TextUtils.isEmpty(titleEdit.getText().toString().replace(" ",""))) {
            view.deliver(context.getString(R.string.title_is_null));
            return;
        }
        if(contentEdit.getText() == null
                    || TextUtils.isEmpty(contentEdit.getText().toString())
                    || TextUtils.isEmpty(contentEdit.getText().toString().replace(" ",""))) {
            view.deliver(context.getString(R.string.content_is_null));
            return;
        }
        RobotSmsBean robotSmsBean;
        if(isAdd) {
            robotSmsBean = new RobotSmsBean();
        } else {
            robotSmsBean = view.getSms();
        }
        if(isAdd) {
            // New rows get dataId 1 and take the id the DAO returns from insert; an id of -1 is
            // treated as failure.
            robotSmsBean.setDataId(1);
            robotSmsBean.setTitle(titleEdit.getText().toString());
            robotSmsBean.setContent(contentEdit.getText().toString());
            robotSmsBean.setId(smsManager.insertRobotSms(robotSmsBean));
            if(robotSmsBean.getId() == -1) {
                result = 0;
            }
        } else {
            // In edit mode the view's own bean is changed in place and then updated; an update
            // count of 0 or less is failure.
            robotSmsBean.setTitle(titleEdit.getText().toString());
            robotSmsBean.setContent(contentEdit.getText().toString());
            if(smsManager.updateRobotSms(robotSmsBean) <= 0) {
                result = 0;
            }
        }
        if(result == 0) {
            view.deliver(context.getString(isAdd?R.string.add:R.string.btn_edit) +
                    context.getString(R.string.string_fail));
        } else {
            // The extras match what RobotSmsActivity reads for request 1001; the context is cast
            // to Activity to set the result and finish, so it must be one.
            Intent intent = new Intent();
            intent.putExtra("isAdd", isAdd);
            Bundle bundle = new Bundle();
            bundle.putParcelable("smsbean", robotSmsBean);
            intent.putExtras(bundle);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }
}
