/*
 * Drives the robot-eye screen. It turns user actions into setting commands, which NetApi sends on
 * a new thread, then reads the device replies in onResponse and updates the view. Volume is a
 * two-step exchange. adjustVolume stores the direction in volumeUp and sends a query, and the
 * query reply goes to handleVolumeQuery. That method calls setVolume to send the stepped value,
 * and the set reply shows the add or reduce message. Light replies update the light icons, while
 * the record, photo and part-selection methods act directly on the view's video state and fragment
 * array.
 */
package com.selrilia.dabao.app.main.robot.sanboteye;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VeldevelEyePresenter extends BasePresenter implements PermissionUtil.PermissionCallback {
  /**
   * Supplies the device callback, video state, circle menu and fragments; every method here reads
   * them through this view each time it needs them.
   */
  private VeldevelEyeView view;
  /**
   * Set by adjustVolume and read later, when the query and set responses arrive, so it
   * decides the step direction and the message shown.
   */
  private boolean volumeUp = false;

  public VeldevelEyePresenter(VeldevelEyeView view, Context context) {
    super(context);
    this.view = view;
  }

  /**
   * Shows the success message only when the reply JSON has result equal to 1. A missing result
   * reads as 0 and shows nothing, and unparsable params are only printed.
   */
  private void showCmdSuccess(SettingParams setting) {
    try {
      JSONObject jsonObject = new JSONObject(setting.getParams());
      int result = jsonObject.optInt("result");
      if (result == 1) {
        view.deliver(context.getString(R.string.cmd_send_success));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Hides the old fragment and shows the new one in a single transaction, adding the new one to
   * menu_fragment_layout the first time it is shown. An oldIndex of -1 means nothing is hidden, so
   * switching from -1 to 0 only adds and shows fragment 0, and a later switch from 0 to 1 hides 0
   * and adds 1. The context must be a FragmentActivity for the cast to succeed.
   */
  private void switchFragment(int oldIndex, int index) {
    view.highlightPartImage(index);
    Fragment[] fragments = view.getRobotCmdFragments();
    FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
    if (!fragments[index].isAdded()) {
      if (oldIndex != -1) {
        transaction.hide(fragments[oldIndex]);
      }
      transaction.add(R.id.menu_fragment_layout, fragments[index]).show(fragments[index]);
    } else {
      if (oldIndex != -1) {
        transaction.hide(fragments[oldIndex]);
      }
      transaction.show(fragments[index]);
    }
    transaction.commit();
  }

  public void onPageSelected(final int position) {
  }

  /**
   * Stays silent when settings or params is null, and when result is 1 or missing. Otherwise a
   * negative error_code takes precedence over result: {"result":0,"error_code":-3} shows the
   * message for -3, while {"result":2,"error_code":5} shows the message for 2.
   */
  private void showCmdError(SettingParams settings) {
    if (settings != null && settings.getParams() != null) {
      try {
        JSONObject jsonObject = new JSONObject(settings.getParams());
        int error_code = jsonObject.optInt("error_code", 0);//error_code 不存在时默认为0
        int error = jsonObject.optInt("result", 1); //默认是true
        if (error != 1) {
          if (error_code < 0) {
            error = error_code;
          }
          view.deliver(ErrorMessages.getErrorMessage(context, error));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  // 2097156：开灯，其他：关灯
  private void updateLight(int mode) {
    // The same test on mode drives the view flag, circle menu item 2, the landscape light button
    // and the message, so all four always agree.
    view.setLightOn(mode == 2097156);
    view.getCircleMenu().setItemImage(mode == 2097156 ? R.mipmap.eye_menu_light1 : R.mipmap.eye_menu_light, 2); //更改灯光
    view.getVideoState().getLandLightBtn().setImageResource(mode == 2097156 ? R.mipmap.land_light_on : R.mipmap.land_light_off);
    view.deliver(mode == 2097156 ? context.getString(R.string.light_is_up) : context.getString(R.string.light_is_off));
  }

  /**
   * 处理音量查询返回
   */
  private void handleVolumeQuery(SettingParams settings) {
    // A missing volume reads as 0, but a missing max_volume throws and is caught below, so no set
    // command is sent. The limit checks use the direction stored by adjustVolume: at max while
    // going up, or at 0 while going down, only a message is shown.
    try {
      JSONObject jsonObject = new JSONObject(settings.getParams());
      int volume = jsonObject.optInt("volume");
      int max_volume = jsonObject.getInt("max_volume");
      if (volume == max_volume && volumeUp) {
        view.deliver(context.getString(R.string.volumn_is_max));
      } else if (volume == 0 && !volumeUp) {
        view.deliver(context.getString(R.string.volumn_is_min));
      } else {
        setVolume(volume, max_volume);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置音量
   *
   * @param oldVolume     oldVolume
   * @param max_volume    max_volume
   */
  public void setVolume(final int oldVolume, final int max_volume) {
    // Checked on the calling thread; the map step below reads the callback again later on the
    // worker thread.
    if (view.getCallBack() == null || view.getCallBack().getDeviceInfo() == null) {
      Logger.error(null, "未获取到当前设备!! " + ("device=" + (view.getCallBack() == null ? "callback null" : "device null")));
      return;
    }
    disposables.add(Flowable.just(1)
        .map(new Function<Integer, Integer>() {
          @Override
          public Integer apply(Integer integer) throws Exception {
            // Steps one unit in the stored direction, clamped to 0..max_volume. For oldVolume 5
            // and max_volume 10, up gives 6 and down gives 4, while oldVolume 10 going up stays
            // 10.
            int volume = oldVolume;
            if (volumeUp) {
              if (volume < max_volume) {
                volume = oldVolume + 1;
              }
            } else {
              if (volume > 0) {
                volume = oldVolume - 1;
              }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("volume", volume);
            JSONObject jsonObject = new JSONObject(map);
            Settings settings = new Settings();
            settings.setCompanyId(view.getCallBack().getCompanyId());
            settings.setCompanyMode(DabaoHelper.getCompanyMode());
            settings.setParams(jsonObject.toString());
            settings.setType(1050642);
            settings.setUid(view.getCallBack().getDeviceInfo().getId());
            // Runs on a new thread because of subscribeOn. The returned code is handled on the
            // main thread, where any value other than 0 shows the failure message.
            return NetApi.getInstance().onSendSettingCMD(settings, CharUtils.nextSeq());
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
          @Override
          public void accept(Integer code) throws Exception {
            if (code != 0) {
              view.deliver(context.getString(R.string.volumn_operate_failed) + "：" + ErrorMessages.getErrorMessage(context, code));
            }
          }
        }));
  }

  @Override
  public void onPermissionResult(int requestCode, boolean isAllowed) {
    if (requestCode == 1005) {
      if (isAllowed) {
        takePhoto();
      } else {
        view.deliver(context.getString(R.string.permission_is_deny));
      }
    } else if (requestCode == 1006) {
      if (isAllowed) {
        toggleRecord();
      } else {
        view.deliver(context.getString(R.string.permission_is_deny));
      }
    }
  }

  public void onResponse(JniResponse response) {
    // A nonzero result is shown as an error and nothing else runs; only SettingParams payloads are
    // handled further.
    if (response.getResult() != 0) {
      view.deliver(ErrorMessages.getErrorMessage(context, response.getResult()));
    } else {
      if (response.getObj() != null) {
        if (response.getObj() instanceof SettingParams) {
          SettingParams settings = (SettingParams) response.getObj();
          // Runs for every setting reply before the type dispatch, so a reply can show an error
          // message and still reach the handlers below.
          showCmdError(settings);
          // 1050640/1050641：音量获取，2097156/2097157：灯光，1050642：音量设置
          if (settings.getType() == 1050640 || settings.getType() == 1050641) {
            Logger.error(null, "音量获取：jniresponse=" + response.toString());
            // Both query types go to the same handler, which may send the follow-up set command.
            handleVolumeQuery(settings);
          } else if (settings.getType() == 2097156 || settings.getType() == 2097157) {
            Logger.error(null, "调节灯光：jniresponse=" + response.toString());
            updateLight(settings.getType());
          } else {
            if (settings.getType() == 1050642) {
              Logger.error(null, "音量设置：jniresponse=" + response.toString());
              // Reports the direction stored by the last adjustVolume call, not a value read from
              // the reply.
              view.deliver(context.getString(volumeUp ? R.string.volumn_add : R.string.volumn_reduce));
            }
            // Only a reply carrying sequence number 12289 gets the generic success message.
            if (12289L == response.getSeq()) {
              showCmdSuccess(settings);
            }
          }
        }
      }
    }
  }

  /**
   * 设置音量
   *
   * @param isUp true 上加
   */
  public void adjustVolume(final boolean isUp) {
    // Set before anything is sent, because both the query reply and the later set reply read this
    // field. A second call before those replies arrive changes the direction they see.
    volumeUp = isUp;
    if (view.getCallBack() == null || view.getCallBack().getDeviceInfo() == null) {
      Logger.error(null, "未获取到当前设备!! " + ("device=" + (view.getCallBack() == null ? "callback null" : "device null")));
      return;
    }
    disposables.add(Flowable.just(1)
        .map(new Function<Integer, Integer>() {
          @Override
          public Integer apply(Integer integer) throws Exception {
            Settings settings = new Settings();
            settings.setCompanyId(view.getCallBack().getCompanyId());
            settings.setCompanyMode(DabaoHelper.getCompanyMode());
            settings.setUid(view.getCallBack().getDeviceInfo().getId());
            Map<String, Object> map = new HashMap<>();
            // An empty map yields the params string {}, so the query carries no values.
            JSONObject jsonObject = new JSONObject(map);
            settings.setParams(jsonObject.toString());
            // Type 1050640 is the query whose reply onResponse routes to handleVolumeQuery.
            settings.setType(1050640);
            Log.i("BasePresenter", "setting:" + settings.toString());
            return NetApi.getInstance().onSendSettingCMD(settings, CharUtils.nextSeq());
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
          @Override
          public void accept(Integer code) throws Exception {
            Logger.error(null, "integer=" + code);
            if (code != 0) {
              view.deliver(context.getString(R.string.get_video_volumn_error) + "：" + ErrorMessages.getErrorMessage(context, code));
            }
          }
        }));
  }

  public void selectPart(int position) {
    // Selecting the current position does nothing, so the fragment transaction runs only on a real
    // change. The old index is read before it is overwritten.
    if (view.getCurrentIndex() != position) {
      int oldIndex = view.getCurrentIndex();
      view.setCurrentIndex(position);
      switchFragment(oldIndex, position);
    }
  }

  public void setLight(final boolean isOn) {
    if (view.getCallBack() == null || view.getCallBack().getDeviceInfo() == null) {
      Logger.error(null, "未获取到当前设备!! " + ("device=" + (view.getCallBack() == null ? "callback null" : "device null")));
      return;
    }
    disposables.add(Flowable.just(1)
        .map(new Function<Integer, Integer>() {
          @Override
          public Integer apply(Integer integer) throws Exception {
            Settings settings = new Settings();
            settings.setCompanyId(view.getCallBack().getCompanyId());
            settings.setCompanyMode(DabaoHelper.getCompanyMode());
            settings.setUid(view.getCallBack().getDeviceInfo().getId());
            // Sends 2097156 when isOn is false and 2097157 when it is true; updateLight later sets
            // the icons from the type in the reply.
            settings.setType(!isOn ? 2097156 : 2097157);
            settings.setParams("{}");
            return NetApi.getInstance().onSendSettingCMD(settings, CharUtils.nextSeq());
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
          @Override
          public void accept(Integer code) throws Exception {
            if (code != 0) {
              view.deliver(context.getString(R.string.light_operate_failed) + "：" + ErrorMessages.getErrorMessage(context, code));
            }
          }
        }));
  }

  public void toggleRecord() {
    // A running recording is stopped and nothing more happens. Only when nothing was recording
    // does the method try to start a recording.
    if (!stopVideoRecording()) {
      if (view.getVideoState().isVideoPlaying()) {
        // Starting a recording needs playing video and enough free storage; if either is missing,
        // a message is shown and nothing starts.
        if (!CharUtils.hasEnoughStorage()) {
          view.deliver(context.getString(R.string.no_enough_storage));
          return;
        }
        view.getVideoState().doRecordVideo();
        DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_LUXIANG, context);
        // Icons are chosen from isRecordingVideo after doRecordVideo, so they reflect the state
        // the video layer actually reached; menu item 4 is the record item.
        view.getCircleMenu().setItemImage(view.getVideoState().isRecordingVideo() ? R.mipmap.eye_menu_record1 : R.mipmap.eye_menu_record
            , 4);
        view.getVideoState().getLandRecordBtn().setImageResource(view.getVideoState().isRecordingVideo() ? R.mipmap.land_record_focus
            : R.mipmap.land_record); //更改录制按钮状态
      } else {
        view.deliver(context.getString(R.string.please_start_video_first));
      }
    }
  }

  /**
   * Returns true only when a recording was running and has been stopped, which lets toggleRecord
   * tell a stop from a start.
   */
  public boolean stopVideoRecording() {
    if (view.getVideoState().isRecordingVideo()) {
      Logger.error(null, "停掉视频录制");
      view.getVideoState().stopRecordVideo();
      view.getCircleMenu().setItemImage(view.getVideoState().isRecordingVideo() ? R.mipmap.eye_menu_record1 : R.mipmap.eye_menu_record
          , 4);//更改
      view.getVideoState().getLandRecordBtn().setImageResource(view.getVideoState().isRecordingVideo() ? R.mipmap.land_record_focus
          : R.mipmap.land_record); //更改录制按钮状态
      return true;
    } else {
      return false;
    }
  }

  public void takePhoto() {
    // A photo needs playing video; the usage event is recorded before the capture.
    if (view.getVideoState().isVideoPlaying()) {
      DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_ZHUAPAI, context);
      view.getVideoState().doRecordImage();
    } else {
      view.deliver(context.getString(R.string.please_start_video_first));
    }
  }
}
