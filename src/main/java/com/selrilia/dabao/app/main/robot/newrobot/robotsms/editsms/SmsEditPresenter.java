/*
 * Loads the bean passed to the edit screen and saves it through RobotSmsDao. saveSms checks the
 * title and then the content, then inserts or updates depending on isAdd. On success it returns
 * the saved bean with an isAdd flag as the activity result and finishes the screen; on failure it
 * only shows a message and leaves the screen open.
 */
package com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms;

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

    public SmsEditPresenter(Context context, SmsEditView view) {
        super(context);
        this.view = view;
        smsManager = RobotSmsDao.getInstance(this.context);
    }

    public void loadSmsFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // With no extra the view's sms stays null, which the activity treats as add mode.
            Parcelable bean = bundle.getParcelable("smsbean");
            if (bean != null)
                view.setSms((RobotSmsBean) bean);
        }
    }

    public void saveSms(boolean isAdd, EditText titleEdit, EditText contentEdit) {
        // Rejects empty titles and titles made only of spaces: "  " becomes "" after removing
        // spaces and shows title_is_null. Only the space character is removed, so other whitespace
        // passes; the content check below works the same way.
        if (titleEdit.getText() != null && TextUtils.isEmpty(titleEdit.getText().toString()) == false && TextUtils.isEmpty(titleEdit.getText().toString().replace(" ", "")) == false) {
            if (contentEdit.getText() != null && TextUtils.isEmpty(contentEdit.getText().toString()) == false && TextUtils.isEmpty(contentEdit.getText().toString().replace(" ", "")) == false) {
                RobotSmsBean sms = null;
                boolean success = true;
                if (isAdd)
                    sms = new RobotSmsBean();
                else
                    sms = view.getSms();
                if (isAdd) {
                    // New entries get dataId 1; the id returned by insertRobotSms is stored on the
                    // bean, and -1 counts as failure.
                    sms.setDataId(1);
                    sms.setTitle(titleEdit.getText().toString());
                    sms.setContent(contentEdit.getText().toString());
                    sms.setId(smsManager.insertRobotSms(sms));
                    success = sms.getId() != -1;
                } else {
                    sms.setTitle(titleEdit.getText().toString());
                    sms.setContent(contentEdit.getText().toString());
                    // An update counts as success only if it reports at least one changed row.
                    success = smsManager.updateRobotSms(sms) > 0;
                }
                if (success == false)
                    view.deliver(new StringBuilder().append(context.getString(isAdd ? R.string.add : R.string.btn_edit)).append(context.getString(R.string.string_fail)).toString());
                else {
                    Intent data = new Intent();
                    // These keys match what RobotSmsActivity.onActivityResult reads.
                    data.putExtra("isAdd", isAdd);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("smsbean", sms);
                    data.putExtras(bundle);
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                }
            } else
                view.deliver(context.getString(R.string.content_is_null));
        } else
            view.deliver(context.getString(R.string.title_is_null));
    }
}
