/*
 * Backs the robot SMS list screen by reading entries from RobotSmsDao and driving a bottom action
 * dialog and a delete confirmation. loadSmsList queries the DAO off the main thread and hands the
 * result to the view on the main thread. showEditDialog records the tapped row in selectedPosition
 * and selectedSms, and the listeners of the lazily built dialogs read those fields when pressed,
 * so both dialogs act on the most recent tap. Deleting removes the database row first and then
 * tells the view to drop the list entry.
 */
package com.selrilia.dabao.app.main.robot.newrobot.robotsms;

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

import io.reactivex.functions.Function;

import java.util.ArrayList;

public class RobotSmsPresenter extends BasePresenter {
    private int screenWidth;
    private Dialog editDialog;
    private PromptDialog deleteDialog;
    private RobotSmsDao smsManager;
    private RobotSmsView view;
    /**
     * Set by showEditDialog and read by the edit and delete listeners; null until the first row is
     * tapped.
     */
    private RobotSmsBean selectedSms;
    private int selectedPosition;

    public RobotSmsPresenter(Context context, RobotSmsView view) {
        super(context);
        this.view = view;
        smsManager = RobotSmsDao.getInstance(this.context);
        // Read once here and used as the action dialog's width.
        screenWidth = ScreenUtils.getScreenWidth();
    }

    public void start() {
        loadSmsList();
    }

    private void loadSmsList() {
        // Flowable.just(1) only triggers the chain; the map step runs the DAO query on a new
        // thread, and observeOn moves delivery to the main thread where the view touches its list
        // and adapter. The subscription is kept in the inherited disposables container.
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, ArrayList<RobotSmsBean>>() {
            @Override
            public ArrayList<RobotSmsBean> apply(Integer integer) throws Exception {
                return smsManager.getAllRobotSms();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<RobotSmsBean>>() {
                    @Override
                    public void accept(ArrayList<RobotSmsBean> sms) throws Exception {
                        view.showSmsList(sms);
                    }
                }));
    }

    public void showEditDialog(int position, RobotSmsBean sms) {
        selectedPosition = position;
        selectedSms = sms;
        // The dialog and its listeners are built once and reused; the listeners read the fields,
        // not the parameters, so later taps are not tied to the first row.
        if (editDialog == null) {
            editDialog = new Dialog(context, R.style.alertView);
            editDialog.setContentView(R.layout.dialog_editphoto);
            editDialog.setCancelable(true);
            editDialog.setCanceledOnTouchOutside(true);
            Window window = editDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full screen width and is anchored to the bottom.
            lp.width = screenWidth;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim);
            window.setAttributes(lp);
            // Reuses the photo-choice dialog layout, relabelling its two action buttons as edit
            // and delete.
            View root = editDialog.findViewById(R.id.edit_photo_dialog);
            TextView btnEdit = root.findViewById(R.id.take_photo);
            btnEdit.setText(context.getString(R.string.btn_edit));
            TextView btnDel = root.findViewById(R.id.open_album);
            btnDel.setText(context.getString(R.string.delete));
            TextView btnCancel = root.findViewById(R.id.cancel);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editDialog.dismiss();
                    // Requires context to be an Activity, because start casts it to launch for a
                    // result; the result comes back to RobotSmsActivity.onActivityResult.
                    SmsEditActivity.start(context, selectedSms);
                }
            });
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editDialog.dismiss();
                    showDeleteDialog();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editDialog.dismiss();
                }
            });
        }
        editDialog.show();
    }

    private void showDeleteDialog() {
        // Built once like the edit dialog; only the right button is given a listener here.
        if (deleteDialog == null) {
            deleteDialog = new PromptDialog(context);
            deleteDialog.setMessage(context.getString(R.string.delete_phrase));
            deleteDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                    if (selectedSms != null) {
                        // The row is deleted by id on the calling thread, then the view drops the
                        // list entry at the stored position.
                        smsManager.deleteRobotSms(selectedSms.getId());
                        RobotSmsPresenter.this.view.removeSms(selectedPosition);
                    }
                }
            });
        }
        deleteDialog.show();
    }
}
