/*
 * Shows a visitor's details from a reception invitation in editable fields and saves them as a
 * contact. initData looks up the chat by id through BusinessCardPresenter, reads the detect log
 * id, the face id and the sender's account, and prefills the name from the chat's JSON
 * "custom_name". It then loads the avatar and asks the presenter for the face record. The
 * presenter reaches back through the ReceptionVisitorView methods: fillAllFields fills the form
 * and ends the loading state, and showInfoError offers a retry. The save button validates the name
 * and email before calling saveCardContact. The scan and photo buttons go through the presenter,
 * and onActivityResult forwards camera, pick and crop results to it.
 */
package com.selrilia.dabao.app.main.life.reception.visitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.view.BanEmojiEditText2;
import com.veldevel.lib.util.InputValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到访客邀约，查看访客信息
 *
 */
public class ReceptionVisitorActivity extends BaseActivity implements
        View.OnClickListener, ReceptionVisitorView {

    private ImageView avatarImage;
    private BanEmojiEditText2 nameEdit;
    private BanEmojiEditText2 phoneEdit;
    private BanEmojiEditText2 corpEdit;
    private BanEmojiEditText2 positionEdit;
    private BanEmojiEditText2 emailEdit;
    private BanEmojiEditText2 labelEdit;
    private TextView nameTitle;
    private TextView labelTitle;
    private Button scanButton;
    private TextView rightButton;

    private int detectLogId; //人脸识别的log Id
    private int faceId; //人脸库中的id
    private ReceptionChat chat;
    /**
     * Account of the chat's sender from the user-info store; stays null when there is no chat or
     * no stored user.
     */
    private String account;
    private BusinessCardPresenter presenter;

    public static void start(Context context, long fileId, long chatId) {
        // A missing extra reads back as -1 in initData: a fileId of -1 skips the avatar, and a
        // chatId of -1 is still passed to findChat.
        Intent intent = new Intent(context, ReceptionVisitorActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public ReceptionChat getChat() {
        return chat;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setHeaderTitleRes(R.string.reception_visitor_title);

        nameTitle.setText(Html.fromHtml(getString(R.string.reception_visitor_name)));
        labelTitle.setText(Html.fromHtml(getString(R.string.reception_visitor_label)));

        Intent intent = getIntent();
        long fileId = intent.getLongExtra("file_id", -1L);
        long chatId = intent.getLongExtra("chatId", -1L);

        presenter = new BusinessCardPresenter(this, this);
        // May return null, in which case the face id stays at its default of 0 and no name is
        // prefilled.
        chat = presenter.findChat(chatId);
        //加载名片的图片以及信息
        if (chat != null) {
            detectLogId = chat.getDetectLogId();
            faceId = chat.getFaceId();
            DBUserInfo userInfo = UserInfoDBManager.getInstance().findUserInfoById(chat.getFromId());
            if (userInfo != null) {
                account = userInfo.getAccount();
            }
            String baseInfo = chat.getData();
            // Invalid JSON only logs a stack trace; a missing custom_name gives "" from optString,
            // which fillFields still writes because it is not null.
            try {
                fillFields(new JSONObject(baseInfo).optString("custom_name"), null, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (fileId != -1) {
            ImageLoader.loadFileById(this, fileId, R.mipmap.reception_chat_default, FileInfo.FILE_TYPE_CHAT, avatarImage);
        }

        // Company and position are limited to 40 width units and email to 64; the name, phone and
        // label fields get no filter here.
        corpEdit.setFilters(new InputFilter[]{nameFilter});
        positionEdit.setFilters(new InputFilter[]{nameFilter});
        emailEdit.setFilters(new InputFilter[]{labelFilter});

        // Runs even without a chat, in which case the query uses face id 0.
        presenter.queryFaceInfo(faceId);
    }

    /**
     * Only non-null arguments overwrite a field, so partial data leaves the other fields
     * unchanged.
     */
    @Override
    public void fillFields(String name, String phone, String company, String email) {
        if (name != null) {
            nameEdit.setText(name);
        }
        if (phone != null) {
            phoneEdit.setText(phone);
        }
        if (company != null) {
            corpEdit.setText(company);
        }
        if (email != null) {
            emailEdit.setText(email);
        }
    }

    @Override
    public void fillAllFields(String name, String phone, String company, String position, String email) {
        // Unlike fillFields, null arguments here clear their field. It ends with hideLoadingIndicator,
        // which hides the loading state.
        nameEdit.setText(name);
        phoneEdit.setText(phone);
        corpEdit.setText(company);
        positionEdit.setText(position);
        emailEdit.setText(email);

        hideLoadingIndicator();
    }

    /**
     * Counts ASCII characters (below 128) as 1 unit and all others as 2, with a cap of 40. The
     * count covers the whole of dest, including any span being replaced, and source from index 0.
     * Example: dest has 38 ASCII characters and source is two Chinese characters; the first brings
     * the count to 40, the second to 42, so one character is cut and only the first is inserted.
     */
    private InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            int dindex = 0;
            int count = 0;

            while (count <= 40 && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // When the existing text alone is over 40 units, the returned replacement is dest up
            // to, but not including, the character that crossed the limit.
            if (count > 40) {
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;
            while (count <= 40 && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // The loop stops right after the first character that crosses the limit, so removing
            // only that character brings the count back to 40 or below.
            if (count > 40) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }

    };

    /**
     * Same unit counting as nameFilter with a cap of 64, and exactly 64 is accepted. Example: with
     * 60 units in dest, inserting "ab" plus one Chinese character reaches 61, 62 and then 64, so
     * all three characters are kept.
     */
    private InputFilter labelFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            int dindex = 0;
            int count = 0;

            while (count <= 64 && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // Existing text over 64 units yields dest up to the character that crossed the limit,
            // as in nameFilter.
            if (count > 64) {
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;
            while (count <= 64 && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            if (count > 64) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }

    };

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void hideLoadingIndicator() {
        hideLoadingDialog();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    /**
     * Lets the presenter end the page, for example after a save.
     */
    @Override
    public void closePage() {
        finish();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_reception_visitor);
        avatarImage = (ImageView) findViewById(R.id.reception_visit_iv);
        nameEdit = (BanEmojiEditText2) findViewById(R.id.reception_visit_name_tv);
        phoneEdit = (BanEmojiEditText2) findViewById(R.id.reception_visit_phone_tv);
        corpEdit = (BanEmojiEditText2) findViewById(R.id.reception_visit_corporation_tv);
        positionEdit = (BanEmojiEditText2) findViewById(R.id.reception_visit_position_tv);
        emailEdit = (BanEmojiEditText2) findViewById(R.id.reception_visit_email_tv);
        labelEdit = (BanEmojiEditText2) findViewById(R.id.reception_visit_label_tv);
        scanButton = (Button) findViewById(R.id.btn_scan_reception);
        rightButton = (TextView) findViewById(R.id.right_imbt);
        nameTitle = (TextView) findViewById(R.id.reception_name_title);
        labelTitle = (TextView) findViewById(R.id.reception_label_title);
    }

    @Override
    protected void initViews() {
        rightButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void showInfoError() {
        // Confirm repeats the face query with the same faceId, and cancel does nothing, so the
        // form stays as it is.
        CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(
                getString(R.string.reception_visitor_info_get_error), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View confirmView) {
                        presenter.queryFaceInfo(faceId);
                    }

                    @Override
                    public void onCancel(View canceledView) {

                    }
                });
        dialogFragment.show(getSupportFragmentManager());
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // Only action 26 is registered, and responseReceiver reads a JniResponse extra named
        // "response" from it.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action) && response != null) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9050 with RESULT_OK starts the crop; 303 is forwarded whatever the result code, so the
        // presenter sees cancellations too; 306 with RESULT_OK delivers the cropped image.
        if ((requestCode == 9050) && (resultCode == Activity.RESULT_OK)) {
            presenter.startCrop(data);
        } else if (requestCode == 303) {
            presenter.onCameraResult(resultCode, data);
        } else if ((requestCode == 306) && (resultCode == Activity.RESULT_OK)) {
            presenter.onCropResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imbt:
                // Checks run in order: an empty name, then a non-Chinese name, then a non-empty
                // email with a bad format; each shows its message and stops the save, so an empty
                // email is allowed.
                if (nameEdit.getText().toString().trim().length() == 0) {
                    showMessage("姓名不能为空");
                    break;
                }
                if (!InputValidator.isChineseName(nameEdit.getText().toString().trim())) {
                    showMessage("请输入中文姓名");
                    break;
                }
                if ((emailEdit.getText().toString().trim().length() != 0) && (!InputValidator.isEmail(emailEdit.getText().toString().trim()))) {
                    showMessage("请输入正确的邮箱格式");
                    break;
                }
                // The untrimmed field texts are sent even though the checks used trimmed copies;
                // position and label are not part of the save.
                showLoadingDialog();
                presenter.saveCardContact(faceId, detectLogId, nameEdit.getText().toString(), phoneEdit.getText().toString(),
                        corpEdit.getText().toString(), emailEdit.getText().toString());
                break;
            // The scan button and take_photo both open the camera; cancel, take_photo and
            // open_album share this handler with the page's own buttons.
            case R.id.btn_scan_reception:
                presenter.openCamera();
                break;
            case R.id.cancel:
                presenter.dismissDialog();
                break;
            case R.id.take_photo:
                presenter.openCamera();
                break;
            case R.id.open_album:
                presenter.openGallery();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, pairing with the registration in
        // initListeners.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }
}
