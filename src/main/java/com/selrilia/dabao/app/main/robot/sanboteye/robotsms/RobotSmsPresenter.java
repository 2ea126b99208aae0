/*
 * Loads the robot's SMS messages from RobotSmsDao and runs the options and delete dialogs for a
 * tapped row. The load runs on a new thread and its result is delivered to the view on the main
 * thread. showOptions records the tapped position and message in fields, and the dialogs, built
 * once and reused, read those fields when their buttons fire, so a later edit or delete acts on
 * the most recent tap. A confirmed delete removes the row from the database first and only then
 * tells the view to drop it from the list.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.robotsms;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.manager.database.RobotSmsDao;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class RobotSmsPresenter extends BasePresenter {

    private RobotSmsView view;
    private RobotSmsDao smsManager;
    private Dialog optionsDialog;
    private PromptDialog deleteDialog;
    /**
     * Full screen width, read once at construction and used as the options dialog width.
     */
    private int dialogWidth;
    /**
     * Set by showOptions and read by the dialog listeners; together with selectedSms they hold the
     * row index and message of the latest tap.
     */
    private int selectedPosition;
    private RobotSmsBean selectedSms;

    public RobotSmsPresenter(Context context,RobotSmsView view) {
        super(context);
        this.view = view;
        smsManager = RobotSmsDao.getInstance(this.context);
        dialogWidth = ScreenUtils.getScreenWidth();
    }



    private void loadSmsList() {
        // Flowable.just(1) only triggers the chain; its value is ignored and the DAO query runs in
        // map on a new thread. The subscription is kept in disposables.
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, ArrayList<RobotSmsBean>>() {
                    @Override
                    public ArrayList<RobotSmsBean> apply(Integer integer) throws Exception {
                        return smsManager.getAllRobotSms();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<RobotSmsBean>>() {
                    @Override
                    public void accept(ArrayList<RobotSmsBean> smsBeen) throws Exception {
                        view.showSmsList(smsBeen);
                    }
                }));
    }

    private void showDeleteDialog() {
        // Created on first use only; later calls reshow the same dialog, whose listener reads
        // selectedSms and selectedPosition at click time.
        if(deleteDialog == null) {
            deleteDialog = new PromptDialog(context);
            deleteDialog.setMessage(context.getString(R.string.delete_phrase));
            deleteDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Nothing is deleted when no message was selected.
                    if(selectedSms != null) {
                        smsManager.deleteRobotSms(selectedSms.getId());
                        view.onSmsDeleted(selectedPosition);
                    }
                }
            });
        }
        deleteDialog.show();
    }

    public void showOptions(int position, RobotSmsBean bean) {
        selectedPosition = position;
        selectedSms = bean;
        // Built once; the listeners below read the fields instead of the method arguments, so
        // reusing the dialog for a new tap acts on the new row.
        if(optionsDialog == null) {
            optionsDialog= new Dialog(context, R.style.alertView);
            optionsDialog.setContentView(R.layout.dialog_editphoto);
            optionsDialog.setCancelable(true);
            optionsDialog.setCanceledOnTouchOutside(true);
            Window window = optionsDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full-width sheet anchored to the bottom of the screen.
            lp.width = dialogWidth;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim);
            window.setAttributes(lp);
            View dialogView = optionsDialog.findViewById(R.id.edit_photo_dialog);
            // The first two entries of this layout are relabelled as edit and delete.
            TextView takePhotoText = (TextView)dialogView.findViewById(R.id.take_photo);
            takePhotoText.setText(context.getString(R.string.btn_edit));
            TextView openAlbumText = (TextView)dialogView.findViewById(R.id.open_album);
            openAlbumText.setText(context.getString(R.string.delete));
            TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel);
            takePhotoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    SmsEditActivity.start(context,selectedSms);
                }
            });

            openAlbumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    showDeleteDialog();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                }
            });
        }
        optionsDialog.show();
    }

    public void start() {
        loadSmsList();
    }
}
