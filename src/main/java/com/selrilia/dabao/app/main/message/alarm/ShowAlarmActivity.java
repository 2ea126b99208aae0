/*
 * Shows the picture and video files recorded for one alarm on one device, opened through start()
 * with the device name, uid, alarm type and alarm time as extras. initData reads those extras,
 * builds one video and one picture fragment and asks the presenter for the record list. Responses
 * arrive as local broadcasts, which alarmReceiver hands to the presenter. The presenter then calls
 * setFileList to give both fragments their arguments and selectTab to show one of them. Tab clicks
 * only switch to a fragment once it has arguments, so the tabs do nothing until the file info
 * response has been handled.
 */
package com.selrilia.dabao.app.main.message.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.alarm.picture.AlarmPictureFragment;
import com.selrilia.dabao.app.main.message.alarm.record.AlarmSafeRecordActivity;
import com.selrilia.dabao.app.main.message.alarm.video.AlarmVideoFragment;
import com.selrilia.dabao.entity.JniResponse;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;

public class ShowAlarmActivity extends BaseActivity implements View.OnClickListener, ShowAlarmView {
    /**
     * Alarm type, time and uid come from the launch extras and fall back to -1 when an extra is
     * missing; the presenter reads them through the view getters.
     */
    private int alarmType;
    private long alarmTime;
    private ShowAlarmPresenter presenter;

    private ImageView rightImageButton;
    private RadioButton videoTab;
    private RadioButton pictureTab;
    private RadioGroup tabGroup;
    private FrameLayout contentLayout;
    private RelativeLayout noRecordLayout;
    private TextView noRecordText;

    /**
     * Index 0 holds the video fragment and index 1 the picture fragment; selectTab indexes
     * straight into this array.
     */
    private Fragment[] fragments = new Fragment[2];
    private Fragment currentFragment;

    private int uid;

    /**
     * Writes the extras under the same keys that initData reads back, so a key renamed here must
     * also be renamed there.
     */
    public static void start(Context context, String name, int uid, int type, long alarmTime) {
        Intent intent = new Intent(context, ShowAlarmActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        intent.putExtra("alarm_time", alarmTime);
        context.startActivity(intent);
    }

    /**
     * Responses whose action matches but carry no "response" parcelable are dropped silently.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // 89: alarm record list response, 97: alarm record file info response
            if (String.valueOf(89).equals(action)) {
                if (response != null) {
                    presenter.handleRecordResponse(response.getResult(), response.getObj(), response.getSeq());
                }
            } else if (String.valueOf(97).equals(action)) {
                if (response != null) {
                    presenter.handleFileInfoResponse(response.getResult(), response.getObj(), response.getSeq());
                }
            }
        }
    };

    /**
     * Hides the visible fragment and shows the target inside one transaction, adding the target to
     * fl_content the first time it is shown; asking for the fragment already on screen, or for
     * null, commits nothing.
     */
    private void switchFragment(Fragment to) {
        if (to != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (to != currentFragment) {
                if (currentFragment != null && currentFragment.isAdded()) {
                    transaction.hide(currentFragment);
                }
                currentFragment = to;
                if (!to.isAdded()) {
                    transaction.add(R.id.fl_content, to);
                }
                transaction.show(to).commit();
            }
        }
    }

    /**
     * Only the selected state of the two buttons changes here; the content still has to be
     * switched through switchFragment.
     */
    private void setTabSelected(boolean isVideo) {
        pictureTab.setSelected(!isVideo);
        videoTab.setSelected(isVideo);
    }

    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public void selectTab(int tab) {
        hideLoadingDialog();
        switchFragment(fragments[tab]);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        uid = intent.getIntExtra("uid", -1);
        alarmType = intent.getIntExtra("type", -1);
        alarmTime = intent.getLongExtra("alarm_time", -1);
        setHeaderTitle(name);

        // The fragments are created without arguments; setFileList fills them in later, and
        // onClick checks for those arguments before it shows a tab.
        fragments[0] = new AlarmVideoFragment();
        fragments[1] = new AlarmPictureFragment();

        presenter = new ShowAlarmPresenter(this, this);
        // The dialog stays open until selectTab runs, and the no-record path never calls
        // selectTab.
        showLoadingDialog();
        presenter.requestRecords();
        setTabSelected(false);
    }

    @Override
    public void setFileList(List<AlarmFileInfo> imageFiles, List<AlarmFileInfo> videoFiles) {
        fragments[0].setArguments(AlarmVideoFragment.createArguments(getUid(), videoFiles));
        fragments[1].setArguments(AlarmPictureFragment.createArguments(getUid(), imageFiles));
    }

    @Override
    public int getType() {
        return alarmType;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public long getAlarmTime() {
        return alarmTime;
    }

    @Override
    public void showNoRecord() {
        contentLayout.setBackground(getResources().getDrawable(R.mipmap.icon_chat_default_image));
        noRecordLayout.setVisibility(View.VISIBLE);
        pictureTab.setEnabled(false);
        videoTab.setEnabled(false);
        Drawable image = getResources().getDrawable(R.mipmap.safe_picture_unfocus);
        pictureTab.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        pictureTab.setTextColor(getResources().getColor(R.color.colorTextHint));
        noRecordText.setText(Html.fromHtml(getString(R.string.alarm_check_image)));
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_safehome_record_video_image);

        rightImageButton = (ImageView) findViewById(R.id.right_imbt);
        videoTab = (RadioButton) findViewById(R.id.rb_1);
        pictureTab = (RadioButton) findViewById(R.id.rb_2);
        tabGroup = (RadioGroup) findViewById(R.id.rg);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        noRecordLayout = (RelativeLayout) findViewById(R.id.show_no_record);
        noRecordText = (TextView) findViewById(R.id.show_no_record1);
    }

    @Override
    protected void initViews() {
        rightImageButton.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        tabGroup.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(89));
        filter.addAction(String.valueOf(97));
        LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imbt: {
                AlarmSafeRecordActivity.start(this, uid);
                break;
            }
            case R.id.rb_1: {
                // The video tab is refused with a message when classification found no ".rec"
                // files, even if the video fragment already has its (empty) arguments.
                if (presenter.isVideoEmpty()) {
                    showMessage(getString(R.string.not_alarm_video));
                    break;
                }
                // A null argument bundle means setFileList has not run yet, so the click leaves
                // the tab and fragment unchanged.
                if (fragments[0] != null && fragments[0].getArguments() != null) {
                    setTabSelected(true);
                    switchFragment(fragments[0]);
                }
                break;
            }
            case R.id.rb_2: {
                if (fragments[1] != null && fragments[1].getArguments() != null) {
                    setTabSelected(false);
                    switchFragment(fragments[1]);
                }
                break;
            }
            default: break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops late responses from reaching a presenter
        // whose view is going away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
        super.onDestroy();
    }
}
