/*
 * Shows the user's profile screen and hands every action to a MyInfoPresenter, serving as that
 * presenter's MyInfoView. Views are looked up in initVariables and wired to this activity's click
 * handler in initViews. initListeners registers a local receiver for actions "39" and "40", and
 * initData builds the presenter and passes it the launch intent. Activity results, permission
 * results and broadcasts are routed to presenter methods. The user info and avatar bitmap live
 * here for the presenter to read and replace. onDestroy releases the bitmap, the receiver, queued
 * handler work and the image cache.
 */
package com.selrilia.dabao.app.main.me.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.view.CircleImageView;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener, MyInfoView{


    private MyInfoPresenter presenter;

    private RelativeLayout editPhotoLayout;//编辑照片
    private RelativeLayout editAliasLayout;//编辑昵称
    private RelativeLayout editPwdLayout;//编辑密码
    private RelativeLayout lookQrLayout;//查看二维码
    private RelativeLayout telLayout;

    private CircleImageView photoView;//头像
    private TextView myInfoIdText;//id
    private TextView aliasText;//昵称
    private TextView telText;//绑定
    private Button submitButton;

    private DBUserInfo userInfo;
    private Bitmap avatar;

    /**
     * Static, so one handler is shared by every instance. It has no handleMessage override, so
     * only posted Runnables do anything. onDestroy clears everything queued on it.
     */
    public static final MyInfoHandler handler = new MyInfoHandler();
    private static class MyInfoHandler extends Handler {}

    @Override
    public DBUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This activity fills both constructor arguments. init then reads the launch intent, so
        // the presenter exists before any click or result can reach it.
        presenter = new MyInfoPresenter(this, this);
        presenter.init(getIntent());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is tested first, with no request code. A result of 101 therefore always
        // goes to alias handling: a request 303 answered with 101 reaches onAliasChanged, not
        // onPhotoResult.
        if (resultCode == 101) {

            presenter.onAliasChanged(data);
        } else if (resultCode == RESULT_OK && requestCode == 9050) {

            presenter.onPhotoPicked(data);
        } else if (requestCode == 303) {
            presenter.onPhotoResult(resultCode, data);
        } else if (requestCode == 306 && resultCode == RESULT_OK) {
            presenter.uploadCroppedPhoto(data);
        }
    }

    @Override
    public void setUserInfo(DBUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public CircleImageView getPhotoView() {
        return photoView;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setTelBound(boolean isBinded) {
        // When isBinded is true this reads userInfo.getTel(), so setUserInfo must already hold a
        // non-null user. Bound numbers show in the normal text colour; the unbound label shows in
        // red.
        telText.setText(isBinded ? userInfo.getTel() : getString(R.string.not_bind));
        telText.setTextColor(getResources().getColor(isBinded ? R.color.color_333333 : R.color.red));
    }

    @Override
    public TextView getMyInfoIdView() {
        return myInfoIdText;
    }

    @Override
    public TextView getAliasView() {
        return aliasText;
    }

    @Override
    public void deliver(String response) {
        // Responses meant for the user are shown through BaseActivity's message display.
        super.showMessage(response);
    }

    @Override
    public Bitmap getAvatar() {
        return avatar;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * These overrides only forward to BaseActivity so the presenter can reach them through
     * MyInfoView.
     */
    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    protected void initVariables() {
        // The content view must be set first, or every findViewById below returns null.
        this.setContentView(R.layout.activity_myinfo);
        editPhotoLayout = (RelativeLayout) findViewById(R.id.edit_photo_layout);
        editAliasLayout = (RelativeLayout) findViewById(R.id.edit_alias_layout);
        editPwdLayout = (RelativeLayout) findViewById(R.id.edit_pwd_layout);
        lookQrLayout = (RelativeLayout) findViewById(R.id.look_erweima_layout);
        photoView = (CircleImageView) findViewById(R.id.photo_id);
        myInfoIdText = (TextView) findViewById(R.id.myinfo_id_text);
        aliasText = (TextView) findViewById(R.id.user_alias);
        telText = (TextView) findViewById(R.id.user_tel);
        submitButton = (Button) findViewById(R.id.submit_btn);
        telLayout = (RelativeLayout) findViewById(R.id.edit_tel_layout);
    }

    @Override
    protected void initViews() {
        editPhotoLayout.setOnClickListener(this);
        editAliasLayout.setOnClickListener(this);
        editPwdLayout.setOnClickListener(this);
        lookQrLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        telLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        // The actions are the numbers 39 and 40 as strings. onReceive compares against the same
        // String.valueOf form.
        intentFilter.addAction(String.valueOf(39));
        intentFilter.addAction(String.valueOf(40));
        // LocalBroadcastManager delivers only broadcasts sent within this app process. The
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    @Override
    public TextView getHeaderTitleView() {
        return super.getHeaderTitleView();
    }

    @Override
    public void onClick(View v) {
        // header_back_iv, cancel, take_photo and open_album are not wired in initViews. They reach
        // here only through other views given this listener, for example via getClickListener.
        switch (v.getId()) {
            case R.id.submit_btn:
                presenter.logoutAccount();
                break;
            case R.id.photo_id:
                presenter.openAvatarDetail();
                break;
            case R.id.header_back_iv:
                presenter.finishActivity(this);
                break;
            case R.id.edit_photo_layout:
                // Four menu items record a usage statistic before acting. Photo, submit and phone
                // clicks record none.
                DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_XIUGAITOUXIANG, this);
                presenter.showEditPhotoDialog();
                break;
            case R.id.edit_alias_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_XIUGAIZUOCHENG, this);
                presenter.openChangeAlias();
                break;
            case R.id.edit_tel_layout:
                // Passes whether a non-empty phone number is already stored. A null userInfo
                // counts as unbound.
                presenter.startBind(userInfo != null && !TextUtils.isEmpty(userInfo.getTel()));
                break;
            case R.id.look_erweima_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_ERWEIMA, this);
                presenter.showQrCode();
                break;
            case R.id.edit_pwd_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_XIUGAIMIMA, this);
                presenter.openChangePwd();
                break;
            case R.id.cancel:
                presenter.dismissEditPhotoDialog();
                break;
            case R.id.take_photo:
                presenter.takePhoto();
                break;
            case R.id.open_album:
                presenter.openAlbum();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (avatar != null) {
            // recycle frees the pixel memory. Nulling the field keeps later code from drawing a
            // recycled bitmap.
            avatar.recycle();
            avatar = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        handler.removeCallbacksAndMessages(null);
        // Clears the image cache entries keyed by this class's name.
        DabaoHelper.clearImageCache(MyInfoActivity.class.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results go to the presenter; the permission names are
        // dropped.
        presenter.onRequestPermissionsResult(requestCode, grantResults);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is a Parcelable under the key "response". Broadcasts without it are
            // ignored for both actions.
            JniResponse response = intent.getParcelableExtra("response");
            if (response != null) {

                if (String.valueOf(39).equals(intent.getAction())) {
                    Logger.error(null, "收到 cmd=39的广播");
                    presenter.onUploadFileResponse(response);
                } else if (String.valueOf(40).equals(intent.getAction())) {
                    presenter.onAvatarUploaded(response);
                }
            }
        }
    };

}
