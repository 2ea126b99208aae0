/*
 * Backs the settings screen: it reads and writes preferences, asks the update server for the
 * latest version, downloads the APK through DownloadManager, and logs the user out. Each
 * background job maps Flowable.just(1) on a new thread, is observed on the main thread, and is
 * added to the inherited disposables. The update path runs checkUpdateFromServer, handleUpdateInfo
 * and showUpdateDialog. It then either calls downloadApk directly or waits for the screen's
 * permission result, which reaches onPermissionResult. downloadUrl carries the link from the
 * dialog to the later download, and server_version_code carries a check's result to the next
 * checkLocalVersion.
 */
package com.selrilia.dabao.app.main.me.mysetting;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.account.bind.BindPhoneActivity;
import com.selrilia.dabao.app.common.account.bind.BoundActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.life.util.RemoteJsonLoader;
import com.selrilia.dabao.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.selrilia.dabao.entity.UpdateInfoBean;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.selrilia.dabao.util.PushHelper;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MySettingPresenter extends BasePresenter implements PermissionUtil.PermissionCallback {
	private MySettingView view;
	/**
	 * Built lazily on the first showUpdateDialog and reused afterwards, along with its button
	 * listeners.
	 */
	private Dialog updateDialog;
	private PromptDialog exitDialog;
	/**
	 * Set by showUpdateDialog and read by downloadApk, which may only run after the permission
	 * round trip finishes.
	 */
	private String downloadUrl;
	private UserInfoDBManager userInfoManager;

	public MySettingPresenter(Context context, MySettingView view) {
		super(context);
		this.view = view;
		userInfoManager = UserInfoDBManager.getInstance();
	}

	/**
	 * Stores the server version under server_version_code; checkLocalVersion reads it on the next
	 * init to set the new-version label without a network call.
	 */
	private void saveServerVersion(String serverVersion) {
		PreferenceHelper.getInstance().initEditor(context);
		PreferenceHelper.getInstance().putString("server_version_code", serverVersion);
		PreferenceHelper.getInstance().commit();
	}

	/**
	 * Only the first record is used. If its version is newer than the installed one, the label
	 * shows, should_update becomes true and the update dialog opens. Otherwise the label hides,
	 * should_update becomes false and the user is told the app is current. The version is saved
	 * and the check date recorded either way, and all fields stay empty when there is no record.
	 */
	private void handleUpdateInfo(String todayStr, UpdateInfoBean updateInfoBean) {
		final List<UpdateInfoBean.RecordListBean> recordList = updateInfoBean.getRecordList();
		String describ = "";
		String serverVersion = "";
		String downLoadLink = "";

		if (recordList != null && recordList.size() > 0) {
			serverVersion = recordList.get(0).getVersion();
			downLoadLink = recordList.get(0).getApk();
			describ = recordList.get(0).getDescrib();

			Logger.error(null, "updateInfoBean=" + updateInfoBean + "," + "updateLog=" + describ + "," + "serverVersion[0]="
					+ serverVersion + "," + "downLoadLink[0]=" + downLoadLink + ",");

			// That exact version string, compared case-insensitively, is blanked before it is
			// saved and compared, so it is handled like a missing record.
			if(serverVersion.equalsIgnoreCase("v3.2.5")){//忽略该版本号
				serverVersion = "";
			}
		}

		saveServerVersion(serverVersion);

		if (CharUtils.isNewerVersion(serverVersion, CharUtils.getVersionName(context))) {
			view.getNewVersionText().setVisibility(View.VISIBLE);
			PreferenceHelper.getInstance().initEditor(context);
			PreferenceHelper.getInstance().putBoolean("should_update", true);
			PreferenceHelper.getInstance().commit();
			showUpdateDialog(downLoadLink, serverVersion, describ);
		} else {
			view.getNewVersionText().setVisibility(View.INVISIBLE);
			PreferenceHelper.getInstance().initEditor(context);
			PreferenceHelper.getInstance().putBoolean("should_update", false);
			PreferenceHelper.getInstance().commit();

			view.deliver(context.getString(R.string.current_newest_version));//已是最新
		}

		//记录最近一次检查的日期。
		PreferenceHelper.getInstance().initEditor(context);
		PreferenceHelper.getInstance().putString("update_check_time", todayStr);
		PreferenceHelper.getInstance().commit();
	}

	/**
	 * Reads the cached version on a new thread and maps it to 1 when it is newer than the
	 * installed version, else 0; the main-thread consumer turns that into label visibility. No
	 * error consumer is given.
	 */
	private void checkLocalVersion() {
		disposables.add(Flowable.just(1)
				.map(new Function<Integer, Integer>() {
					@Override
					public Integer apply(Integer integer) throws Exception {
						PreferenceHelper.getInstance().initPrefs(context);
						String lastestVersion = PreferenceHelper.getInstance().getString("server_version_code", "");
						String current = CharUtils.getVersionName(context);
						Logger.error(null, "current =" + current + "，lastestVersion=" + lastestVersion);

						return CharUtils.isNewerVersion(lastestVersion, current) ? 1 : 0;
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<Integer>() {
					@Override
					public void accept(Integer loginResult) throws Exception {
						view.getNewVersionText().setVisibility(loginResult == 1 ? View.VISIBLE : View.INVISIBLE);
					}
				}));
	}

	private void showSettingsTitle() {
		view.getTitleText().setText(context.getString(R.string.settings));
		view.getTitleText().setVisibility(View.VISIBLE);
	}

	/**
	 * The logout request runs on a new thread, and a result of 0 is treated as success.
	 */
	private void logout() {
		disposables.add(Flowable.just(1)
				.map(new Function<Integer, Integer>() {
					@Override
					public Integer apply(Integer from) throws Exception {
						return NetApi.getInstance().onLogout();
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<Integer>() {
					@Override
					public void accept(Integer ret) throws Exception {
						if (ret == 0) {
							// On success, push is unregistered, the session is cleared and login
							// opened, and only then is the stored account cleared. A non-zero code
							// is shown with its error text, and the user stays logged in.
							PushHelper.unregisterPush(context);
							clearSessionAndGoLogin();

							AccountManager2.clearAccount(context);
						} else {
							view.deliver(context.getString(R.string.logout_failed) + "：" + ErrorMessages.getErrorMessage(context, ret));
						}
					}
				}));
	}

	/**
	 * Clears the helper's session state, opens login, then broadcasts the logout action to
	 * whatever listens for it.
	 */
	private void clearSessionAndGoLogin() {
		DabaoHelper.logout();
		LoginActivity.launch(context);
		BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.logout");
	}


	@Override
	public void onPermissionResult(int requestCode, boolean granted) {
		// Only request code 1002, the one the update dialog uses, is handled; other codes are
		// ignored.
		if(requestCode == 1002){
			if(granted){
				Logger.error(null, "开始下载");
				downloadApk();
			}else{
				view.deliver(context.getString(R.string.permission_is_deny));
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		// Hands the results to PermissionUtil with this presenter as the callback, which is how
		// onPermissionResult is reached.
		PermissionUtil.dispatchResult(this, requestCode, grantResults);
	}

	/**
	 * Remembers the link for downloadApk and shows the one shared dialog. The describ text is set
	 * again on every call because the build block only runs the first time.
	 */
	public void showUpdateDialog(String link, String version, String describ) {
		this.downloadUrl = link;

		if (updateDialog == null) {
			updateDialog = new Dialog(context, R.style.alertView);
			updateDialog.setContentView(R.layout.activity_updatedialog);

			TextView logTextView = (TextView) updateDialog.findViewById(R.id.update_log);
			logTextView.setText(describ);

			updateDialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
				}
			});

			updateDialog.findViewById(R.id.update_now_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					// When requestPermissions returns true, the download starts at once; otherwise
					// it waits for onPermissionResult with code 1002.
					if(PermissionUtil.requestPermissions(context, new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002)){
						downloadApk();
					}
				}
			});

			updateDialog.setCanceledOnTouchOutside(true);
			updateDialog.setCancelable(true);

		}
		((TextView) updateDialog.findViewById(R.id.update_log)).setText(describ);
		updateDialog.show();
	}

	/**
	 * Keeps the view's flag, the switch icon and the preference in step; the preference key
	 * includes the user id, so each account has its own setting.
	 */
	public void setVideoAutoPlay(boolean autoPlay) {
		view.setVideoAutoPlay(autoPlay);
		view.getVideoSwitchButton().setImageResource(autoPlay ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);

		PreferenceHelper.getInstance().initEditor(context);
		PreferenceHelper.getInstance().putBoolean("video_auto_play_" + DabaoHelper.loadUid(context), autoPlay);
		PreferenceHelper.getInstance().commit();
	}

	public void onBindPhoneClick(boolean hasBind) {
		if (hasBind) {
			// The caller has already checked that the phone number is non-empty, so the bound
			// screen takes it from the view's user info.
			BoundActivity.start(context, view.getUserInfo().getTel());
		} else {
			BindPhoneActivity.start(context);
		}
	}

	/**
	 * Sets the title first, then loads the stored auto-play state so the first toggle negates the
	 * right value, then checks the cached version.
	 */
	public void init() {
		showSettingsTitle();
		loadVideoAutoPlaySetting();
		checkLocalVersion();
	}

	public void loadUserInfo() {
		disposables.add(Flowable.just(1)
				.map(new Function<Integer, DBUserInfo>() {
					@Override
					public DBUserInfo apply(Integer from) throws Exception {
						// The user id is narrowed to int for the lookup; when no row matches, a
						// new DBUserInfo with id -9999 is returned so the consumer never receives
						// null.
						DBUserInfo userInfo = userInfoManager.findUserInfoById((int) DabaoHelper.loadUid(context));

						if(userInfo == null){
							userInfo = new DBUserInfo();
							userInfo.setId(-9999L);
						}
						return userInfo;
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<DBUserInfo>() {
					@Override
					public void accept(DBUserInfo loginResult) throws Exception {
						Logger.info(null, "从本地数据库中读取到的用户信息=" + loginResult.toString());
						view.setUserInfo(loginResult);
						// Bound means a non-empty phone number.
						view.showBindStatus(!TextUtils.isEmpty(loginResult.getTel()));
					}
				}));
	}


	public void showExitConfirm() {
		// Built once; its right button dismisses the dialog and starts logout.
		if (exitDialog == null) {
			exitDialog = new PromptDialog(context);
			exitDialog.setMessage(context.getString(R.string.confirm_exit));

			exitDialog.setRightButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					logout();
				}
			});
		}

		exitDialog.show();
	}

	public void loadVideoAutoPlaySetting() {
		PreferenceHelper.getInstance().initPrefs(context);
		// Defaults to true when this user has no stored value.
		boolean autoPlay = PreferenceHelper.getInstance().getBoolean("video_auto_play_" + DabaoHelper.loadUid(context), true);
		view.setVideoAutoPlay(autoPlay);
		view.getVideoSwitchButton().setImageResource(autoPlay ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
	}

	public void openAboutQlink() {
		Intent intent = new Intent(context, AboutQlinkActivity.class);
		context.startActivity(intent);
	}

	public void downloadApk() {
		final String appName = context.getString(R.string.app_name);

		// Any earlier file at the same path is deleted off the main thread, with errors ignored,
		// so the new download can use that same file name.
		disposables.add(Flowable.just(1)
				.map(new Function<Integer, Integer>() {
					@Override
					public Integer apply(Integer from) throws Exception {
						try {
							String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appName + ".apk";

							final File file = new File(path);
							if (file != null && file.exists()) {
								Logger.error(null, "下载文件已存在，要执行删除");
								file.delete();
							}
						} catch (Exception e) {
						}

						return 0;
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<Integer>() {
					@Override
					public void accept(Integer loginResult) throws Exception {
						// downloadUrl is the link last passed to showUpdateDialog. The MIME type
						// comes from the URL's file extension, and MimeTypeMap may map that to
						// null.
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
						request.setAllowedOverRoaming(true);

						//设置文件类型
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
						request.setMimeType(mimeString);


						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");

						DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

						// An enqueue failure is reported to the user instead of propagating.
						try {
							downloadManager.enqueue(request);
						} catch (Exception ex) {
							view.deliver(context.getString(R.string.start_download_fail));
						}
					}
				}));
	}

	public void checkUpdate() {
		checkUpdateFromServer();
	}

	public void checkUpdateFromServer() {
		// Today's numeric date with year; it is saved as update_check_time only after a successful
		// response.
		final String todayStr = DateUtils.formatDateTime(context, new Date().getTime(), (DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));
		Logger.error(null, "todayStr=" + todayStr);
		view.showLoadingDialog();

		try {
			disposables.add(Flowable.just(1)
					.map(new Function<Integer, UpdateInfoBean>() {
						@Override
						public UpdateInfoBean apply(Integer integer) throws Exception {
							UpdateInfoBean updateInfoBean = new UpdateInfoBean();
							String updateServerUrl = DabaoHelper.getUpdateServerUrl();
							String versionUrl = updateServerUrl + "Interface/qlink_update_record.php?system=" + "Android"
									+ "&lang=zh&type=dabao";

							List<Map<String, String>> versionList = null;
							try {
								versionList = RemoteJsonLoader.fetchUrlJson(versionUrl, "updateVersion");
							} catch (Exception e1) {
								e1.printStackTrace();
								// Rethrown so the error consumer hides the loading dialog and
								// reports a network error.
								throw e1;
							}
							// A null or empty list yields a bean with no record list, which
							// handleUpdateInfo treats as no server version.
							if (versionList != null && versionList.size() > 0) {
								Map<String, String> versionInfoJson = versionList.get(0);
								// A missing or non-numeric result makes parseInt throw, and a
								// non-zero result is thrown too; both end in the error consumer.
								int result = Integer.parseInt(versionInfoJson.get("result"));
								if (result != 0) {
									throw new Exception("result=" + result);
								} else {
									List<UpdateInfoBean.RecordListBean> recordList = new ArrayList<>();

									UpdateInfoBean.RecordListBean recordListBean = new UpdateInfoBean.RecordListBean();
									recordListBean.setApk(versionInfoJson.get("apk"));
									recordListBean.setDescrib(versionInfoJson.get("describ"));
									recordListBean.setSystem(versionInfoJson.get("system"));
									recordListBean.setVersion(versionInfoJson.get("version"));
									recordList.add(recordListBean);

									updateInfoBean.setRecordList(recordList);
								}
							}

							return updateInfoBean;
						}
					})
					.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new io.reactivex.functions.Consumer<UpdateInfoBean>() {
						@Override
						public void accept(UpdateInfoBean updateInfoBean) throws Exception {
							view.hideLoadingDialog();
							handleUpdateInfo(todayStr, updateInfoBean);
						}
					}, new io.reactivex.functions.Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							view.hideLoadingDialog();
							view.deliver(context.getString(R.string.network_error));
						}
					}));
		} catch (Exception e) {
			// Only catches failures while building the chain; errors during the request go to the
			// error consumer above.
			e.printStackTrace();
		}
	}
}
