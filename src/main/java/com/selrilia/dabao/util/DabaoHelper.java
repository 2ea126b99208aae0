/*
 * Static helpers for a chat client: they resolve friends and user profiles from the local stores,
 * build display names and avatars, show prompt and update dialogs, log the user out, and run the
 * daily update check. The current account is shared through Constant.UID and PreferenceHelper keys
 * such as "uid", "account" and "update_check_time". The update path runs checkUpdate, then
 * fetchUpdateInfo on a background thread, then handleUpdateInfo on the main thread, which may hand
 * off to BroadcastManager.showUpdate. showUpdateDialog also reports app and OS info through
 * uploadAppInfo each time it is shown.
 */
package com.selrilia.dabao.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.bind.BindPhoneActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.life.util.RemoteJsonLoader;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.RemindDialogClickSureListener;
import com.selrilia.dabao.entity.UpdateInfoBean;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.view.NineImageView;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.PinyinUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.NetApi;

import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every member is a static method that reads shared state from Constant, the
 * preference store or the data managers.
 */
public final class DabaoHelper {

    /**
     * Returns the cached Constant.UID when it is positive; otherwise it falls back to the "uid"
     * preference. A result of 0 means no uid was stored, which is also what logout writes.
     */
    public static long loadUid(Context context) {
        if (Constant.UID > 0) {
            return Constant.UID;
        } else {
            // The preference store must be initialised with a context before getLong can read from
            // it.
            PreferenceHelper.getInstance().initPrefs(context);
            return PreferenceHelper.getInstance().getLong("uid", 0);
        }
    }

    /**
     * Builds a DBFriend for a chat peer by room type: single rooms look in the company member
     * store when companyId > 0, otherwise in the friend list; nearby rooms only use the user-info
     * table. Other room types return null, as does any DaoException. The result is never null for
     * the two handled types, because a bare DBFriend carrying only the uid and remark is created
     * when no stored friend exists.
     */
    public static DBFriend findFriend(long uid, int roomType, long companyId) {
        DBFriend f = null;
        String remark = null;
        DBUserInfo info = null;
        try {
            switch (roomType) {
                case DBSession.ROOM_TYPE_SINGLE:
                    DBFriend friend = null;
                    // In a company chat the member's name becomes the remark, but f stays null, so
                    // a fresh DBFriend is built below with that remark rather than reusing a
                    // stored friend.
                    if (companyId > 0) {
                        DBMember m = CompanyStore.getInstance().findMemberByUid((int) companyId, (int) uid);
                        if (m != null) {
                            remark = m.getName();
                            info = m.getDbUserInfo();
                        }
                    } else {
                        friend = FriendDataManager.getInstance().getFriendByUid(uid);
                        if (friend != null) {
                            info = friend.getUserInfo();
                        }
                    }
                    f = friend;
                    break;
                case DBSession.ROOM_TYPE_NEAR:
                    info = UserInfoDBManager.getInstance().findUserInfoById(uid);
                    break;
                default:
                    return null;
            }
            // When neither the member nor the friend carried profile data, the user-info table is
            // tried as a last source.
            if (info == null) {
                info = UserInfoDBManager.getInstance().findUserInfoById(uid);
            }
            if (f == null) {
                f = new DBFriend();
                f.setUid(uid);
                f.setRemark(remark);
            }
            if (info != null) {
                f.setUserInfo(info);
            }
        } catch (DaoException e) {
            e.printStackTrace();
            return null;
        }
        return f;
    }

    /**
     * Converts a network BaseInfo into a DBFriend with a nested DBUserInfo, owned by the current
     * Constant.UID. The remark is the alias, and the index letter comes from the alias's pinyin.
     */
    public static DBFriend toFriend(BaseInfo info) {
        if (info == null) {
            return null;
        }
        DBFriend f = new DBFriend();
        DBUserInfo dbUserInfo = new DBUserInfo();
        dbUserInfo.setId((long) info.getUid());
        dbUserInfo.setAccount(info.getAccount());
        dbUserInfo.setTel(info.getTel());
        dbUserInfo.setSex(info.getSex());
        dbUserInfo.setBirthday(info.getBirthday());
        dbUserInfo.setHeight(info.getHeight());
        dbUserInfo.setWeight(info.getWeight());
        dbUserInfo.setAlias(info.getAlias());
        dbUserInfo.setEmail(info.getMail());
        // The logo URL field is parsed into a numeric avatar id, the same id that loadUserAvatar
        // later loads by.
        dbUserInfo.setAvatarId(AccountTypeUtils.parseLong(info.getLogoUrl()));
        dbUserInfo.setType(info.getType());
        dbUserInfo.setAccountType(info.getAccountType());
        dbUserInfo.setPermission(info.getPermission());
        f.setUid(info.getUid());
        f.setRemark(info.getAlias());
        f.setOwnerId(Constant.UID);
        String py = PinyinUtils.toPinyin(info.getAlias());
        f.setPinyin(py);
        // The letter falls back to "#" when the alias is empty or starts with a special character,
        // even if pinyin was produced. For example, pinyin "zhang" from a normal alias yields "Z",
        // while a non-letter first pinyin character also gives "#".
        boolean isDigitOrSymbol = info == null || TextUtils.isEmpty(info.getAlias()) || CharUtils.isSpecialChar(info.getAlias().charAt(0));
        if (TextUtils.isEmpty(py) || py.length() <= 0 || isDigitOrSymbol) {
            f.setLetter("#");
        } else {
            String letter = py.substring(0, 1).toUpperCase();
            f.setLetter(InputValidator.isNotLetter(letter) ? "#" : letter);
        }
        f.setUserInfo(dbUserInfo);
        return f;
    }

    /**
     * Only id -3 is recognised; it gets the fixed account "dabao" and a localised alias. Any other
     * id returns null, so callers must handle that.
     */
    public static DBUserInfo buildRobotUserInfo(long id) {
        if (id == -3L) {
            DBUserInfo zhiyin = new DBUserInfo();
            zhiyin.setId(-3L);
            zhiyin.setAccount("dabao");
            zhiyin.setAlias(QHApplication.getInstance().getResources().getString(R.string.qh_zhiyin));
            return zhiyin;
        }
        return null;
    }

    /**
     * Copies a member's profile into the given user and returns that same object, with the alias
     * taken from the member's name rather than the nested profile. If either argument is null, a
     * new empty DBUserInfo is returned and the passed user is left untouched.
     */
    public static DBUserInfo fillUserInfo(DBMember sm, DBUserInfo user) {
        if (sm != null && user != null) {
            user.setId(sm.getUid());
            user.setPermission(sm.getPermission());
            DBUserInfo tmp = sm.getDbUserInfo();
            // Without a nested profile only the id and permission are copied.
            if (tmp != null) {
                user.setAccount(tmp.getAccount());
                user.setTel(tmp.getTel());
                user.setAlias(sm.getName());
                user.setSex(tmp.getSex());
                user.setBirthday(tmp.getBirthday());
                user.setHeight(tmp.getHeight());
                user.setWeight(tmp.getWeight());
                user.setEmail(tmp.getEmail());
                user.setAvatarId(tmp.getAvatarId());
                user.setType(tmp.getType());
                user.setAccountType(tmp.getAccountType());
                user.setTel(tmp.getTel());
            }
            return user;
        }
        return new DBUserInfo();
    }

    /**
     * Returns "你" for the current user; for anyone else it returns the group friend name, or the
     * stored alias when that is empty, wrapped in double quotes. Any exception from the stores
     * yields null.
     */
    public static String getDisplayName(long session, long uid) {
        String displayName = null;
        try {
            if (uid == Constant.UID) {
                displayName = "你";
            } else {
                DBFriend friend = FriendDataManager.getInstance().getFriendInGroup(session, uid);
                displayName = getFriendName(friend);
                if (TextUtils.isEmpty(displayName)) {
                    DBUserInfo dbUserInfo = UserInfoDBManager.getInstance().findUserInfoById(uid);
                    if (dbUserInfo != null) {
                        displayName = dbUserInfo.getAlias();
                    }
                }
                displayName = "\"" + displayName + "\"";
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayName = null;
        }
        return displayName;
    }

    /**
     * Builds the recall notice by filling the qh_recall_text format with the sender. That sender
     * is the localised "you" for the current user, otherwise the quoted friend name, or "Ta" when
     * no name resolves.
     */
    public static String getRecallText(DBChat chat) {
        if (chat == null) {
            return "";
        }
        String sender;
        if (chat.getFromId() == Constant.UID) {
            sender = QHApplication.getInstance().getResources().getString(R.string.qh_you);
        } else {
            sender = getFriendName(chat.getFriend());
            sender = "\"" + (TextUtils.isEmpty(sender) ? "Ta" : sender) + "\"";
        }
        String format = QHApplication.getInstance().getResources().getString(R.string.qh_recall_text);
        return String.format(Locale.getDefault(), format, sender);
    }

    /**
     * Name priority is friend remark, then remark, then the profile alias. Null pieces are
     * skipped, and the result is never null: "" when nothing is set.
     */
    public static String getFriendName(DBFriend friend) {
        if (friend == null) {
            return "";
        }
        String name = friend.getFriendRemark();
        if (TextUtils.isEmpty(name)) {
            name = friend.getRemark();
            if (TextUtils.isEmpty(name) && friend.getUserInfo() != null) {
                name = friend.getUserInfo().getAlias();
            }
        }
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Only a null info maps to ""; a null alias on a present info is returned as null.
     */
    public static String getAliasOrEmpty(DBUserInfo info) {
        return info == null ? "" : info.getAlias();
    }

    /**
     * Joins member names with "、" in reverse list order, so [A, B, C] gives "C、B、A". A null or
     * empty list returns the fixed group-chat label instead.
     */
    public static String joinFriendNames(List<DBFriend> members) {
        if (members == null || members.isEmpty()) {
            return "群聊";
        }
        StringBuilder sb = new StringBuilder();
        String fullName = "";
        for (int i = members.size() - 1; i >= 0; --i) {
            fullName = getFriendName(members.get(i));
            // The separator is added only once the builder holds text, so a leading run of empty
            // names adds no separators.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("、");
            }
            sb.append(fullName);
        }

        return sb.toString();
    }

    /**
     * Resets the in-memory session fields, stops any login in progress before signalling logout to
     * the network layer, then clears the stored uid, account and server-time preferences. After
     * that it clears the account manager and broadcasts a local close intent.
     */
    public static void logout() {
        Constant.UID = -1;
        Constant.ACCOUNT = "";
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 8;
        Constant.CHAT_KEY = "";
        NetApi.getInstance().stopLogin();
        NetApi.getInstance().onLogout();
        PreferenceHelper mPrefs = PreferenceHelper.getInstance();
        mPrefs.initEditor(QHApplication.getInstance());
        mPrefs.putLong("uid", 0L);
        mPrefs.putString("account", "");
        mPrefs.putLong("access_server_time", 0L);
        // Nothing written through the editor is persisted until commit; the clears above depend on
        // it.
        mPrefs.commit();
        AccountManager2.clearAccount(QHApplication.getInstance());
        // The broadcast is local, so only receivers registered with LocalBroadcastManager inside
        // this process receive it.
        Intent intent = new Intent("com.selrilia.video.close");
        LocalBroadcastManager.getInstance(QHApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Shows an editable prompt prefilled with the normalised name, with the cursor placed at the
     * end. On confirm, a trimmed non-empty name within the ContactHelper length limit is passed to
     * the listener and the dialog closes.
     */
    public static void showRenameDialog(Context context, String teamName, final int type,
                                        final RemindDialogClickSureListener listener) {
        PromptDialog dialog = new PromptDialog(context);
        teamName = CharUtils.normalizeName(teamName);
        dialog.getTitleView().setVisibility(View.VISIBLE);
        dialog.getTitleView().setTextSize(14);
        // Both full-width and ASCII colons are stripped from the title resource so it reads as a
        // heading.
        dialog.getTitleView().setText(context.getString(R.string.team_member_name).replace("：", "").replace(":", ""));
        dialog.getMessageView().setVisibility(View.GONE);
        dialog.getEditText().setVisibility(View.VISIBLE);
        dialog.getEditText().setHint(context.getString(R.string.team_name_desc));
        dialog.getEditText().setText(teamName);
        if (!TextUtils.isEmpty(teamName)) {
            dialog.getEditText().setSelection(teamName.length());
        } else {
            dialog.getEditText().setSelection(0);
        }
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getEditText().getText().toString().trim();
                if (listener != null) {
                    // An empty or over-long name shows a toast and returns early, keeping the
                    // dialog open for correction.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(context, context.getString(R.string.name_is_null));
                        return;
                    }

                    if (ContactHelper.isLongName(name)) {
                        // type == 1 selects the robot length message; every other type uses the
                        // server one.
                        ToastUtils.showToast(context, type == 1 ? context.getString(R.string.robot_name_length_limit) : context.getString(R.string.server_name_length_limit));
                        return;
                    } else {
                        listener.onClickSure(name);
                    }
                }
                // With a null listener no validation runs, and the dialog simply closes on any
                // non-empty input.
                if (!TextUtils.isEmpty(name)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Like showRenameDialog, but a name must pass InputValidator and have at most 4 characters. An
     * input equal to the original name closes the dialog without calling the listener.
     */
    public static void showNameInputDialog(Context context, String teamName, final RemindDialogClickSureListener listener) {
        PromptDialog dialog = new PromptDialog(context);
        // The original name is kept to detect an unchanged input
        final String content = teamName;
        teamName = CharUtils.normalizeName(teamName);
        dialog.getTitleView().setVisibility(View.VISIBLE);
        dialog.getTitleView().setTextSize(14);
        dialog.getTitleView().setText(context.getString(R.string.team_member_name));
        dialog.getMessageView().setVisibility(View.GONE);
        dialog.getEditText().setVisibility(View.VISIBLE);
        dialog.getEditText().setHint(context.getString(R.string.please_input_name_limit_four_size));
        dialog.getEditText().setText(teamName);
        if (!TextUtils.isEmpty(teamName)) {
            dialog.getEditText().setSelection(teamName.length());
        } else {
            dialog.getEditText().setSelection(0);
        }
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getEditText().getText().toString().trim();
                if (listener != null) {
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(context, context.getString(R.string.name_is_null));
                        return;
                    }
                    if (!InputValidator.isValid(name) || name.length() > 4) {
                        ToastUtils.showToast(context, context.getString(R.string.please_input_name_limit_four_size));
                        return;
                    }
                    // The comparison uses the raw teamName saved before normalisation, so a name
                    // that differs only after normalising still counts as a change.
                    if (name.equals(content)) {
                        dialog.dismiss();
                        return;
                    }
                    listener.onClickSure(name);
                }
                if (!TextUtils.isEmpty(name)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-dismissable-by-outside-touch dialog with the update log. Cancel only closes it;
     * "update now" closes it and starts the download of url via BroadcastManager using the
     * application context.
     */
    public static void showUpdateDialog(final Context context, final String url, final String version,
                                        final String messages) {
        final Dialog dialog = new Dialog(context, R.style.alertView);
        dialog.setContentView(R.layout.activity_updatedialog);
        TextView contentTxt = (TextView) dialog.findViewById(R.id.update_log);
        contentTxt.setText(messages);
        dialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.update_now_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BroadcastManager.startDownload(QHApplication.getInstance(), url);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // App info is uploaded every time this dialog is shown, independent of which button is
        // pressed.
        uploadAppInfo(context);

    }

    /**
     * Picks an avatar source in a fixed order, first match winning. A null user gets the default;
     * an account exactly 32 characters long gets a robot icon by type; accountType 1 gets the
     * file-transfer icon; ids -3, -4 and -2 get built-in icons. Anything else loads the file with
     * the user's avatar id, falling back to the default.
     */
    public static void loadUserAvatar(Object model, ImageView avatar, DBUserInfo user) {
        if (avatar == null) {
            return;
        }
        if (user == null) {
            ImageLoader.loadResource(model, R.mipmap.icon_default_avatar, avatar);
        } else if (!TextUtils.isEmpty(user.getAccount()) && user.getAccount().length() == 32) {
            ImageLoader.loadResource(model, AccountUtil.getRobotIcon(user.getType()), avatar);
        } else if (user.getAccountType() == 1) {
            ImageLoader.loadResource(model, R.mipmap.default_filetransfer, avatar);
        } else if (user.getId().intValue() == -3) {
            ImageLoader.loadResource(model, R.mipmap.icon_zhiyin, avatar);
        } else if (user.getId().intValue() == -4) {
            ImageLoader.loadResource(model, R.mipmap.icon_near, avatar);
        } else if (user.getId().intValue() == -2) {
            ImageLoader.loadResource(model, R.mipmap.icon_xiaodu, avatar);
        } else {
            ImageLoader.loadFileById(model, user.getAvatarId(), R.mipmap.icon_default_avatar, FileInfo.FILE_TYPE_ICON, avatar);
        }
    }

    /**
     * Sets the avatar and title for a session row by room type, returning silently if any view or
     * the model is null. A null session shows the unknown title and default avatar.
     */
    public static void loadSessionAvatar(Object model, NineImageView avatar, TextView titlTextView, DBSession session) {
        if (avatar == null || titlTextView == null || model == null) {
            return;
        }
        if (session == null) {
            titlTextView.setText(R.string.qh_unknown);
            avatar.setResId(model, R.mipmap.icon_default_avatar);
        } else if (session.getRoomType() == DBSession.ROOM_TYPE_XIAODU) {
            avatar.setResId(model, R.mipmap.icon_xiaodu);
            titlTextView.setText(R.string.qh_xiaodu);
        } else if (session.getRoomType() == DBSession.ROOM_TYPE_ZHIYIN) {
            avatar.setResId(model, R.mipmap.icon_zhiyin);
            titlTextView.setText(R.string.qh_zhiyin);
        } else if (session.getRoomType() == DBSession.ROOM_TYPE_SINGLE) {
            // Single chats use the same order as loadUserAvatar for robot and file-transfer
            // accounts, then load by avatar id. The title always comes from getFriendName.
            DBFriend friend = session.getFriend();
            if (friend != null) {
                DBUserInfo info = friend.getUserInfo();
                if (info == null) {
                    avatar.setResId(model, R.mipmap.icon_default_avatar);
                } else if (!TextUtils.isEmpty(info.getAccount()) && info.getAccount().length() == 32) {
                    avatar.setResId(model, AccountUtil.getRobotIcon(info.getType()));
                } else if (info.getAccountType() == 1) {
                    avatar.setResId(model, R.mipmap.default_filetransfer);
                } else {
                    avatar.setId(model, info.getAvatarId());
                }
                titlTextView.setText(getFriendName(friend));
            } else {
                avatar.setResId(model, R.mipmap.icon_default_avatar);
                titlTextView.setText(R.string.qh_unknown);
            }
        } else if (session.getRoomType() == DBSession.ROOM_TYPE_GROUP) {
            // Group sessions with a positive company id show the company icon and name. If the
            // company or group info is missing, both views are left as they were, as they are for
            // any unlisted room type.
            if (session.getCompanyId() > 0) {
                DBCompany company = session.getCompany();
                if (company != null) {
                    avatar.setResId(model, R.mipmap.icon_company_talk);
                    titlTextView.setText(company.getName());
                }
            } else {
                DBGroupChatInfo groupChatInfo = session.getGroupChatInfo();
                if (groupChatInfo != null) {
                    avatar.setList(model, groupChatInfo.getAvatar());
                    String name = groupChatInfo.getName();
                    // A blank or whitespace-only group name falls back to the generated temporary
                    // name.
                    titlTextView.setText(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim()) ? groupChatInfo.getTempName() : name);
                }
            }
        }
    }


    /**
     * Queues a system DownloadManager request that saves the file as "<app_name>.apk" in the
     * public Downloads directory. Any older file at that path is deleted first, and failures of
     * that deletion are ignored. A null or empty url does nothing.
     */
    public static void downloadApk(String url) {
        if (!TextUtils.isEmpty(url)) {
            String apkName = QHApplication.getInstance().getString(R.string.app_name);
            //创建下载任务
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //如果文件存在先删除
            try {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + apkName + ".apk";
                File file = new File(path);
                if (file != null && file.exists()) {
                    Logger.error(null, "下载文件已存在，要执行删除");
                    file.delete();
                }
            } catch (Exception ex) {
            }

            //设置下载路径
            request.setAllowedOverRoaming(true);
            // The MIME type is looked up from the URL's file extension and may be null when the
            // extension is unknown.
            String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName + ".apk");
            DownloadManager downloadManager = (DownloadManager) QHApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            //将下载请求加入下载队列
            try {
                // enqueue can throw, for example when the download service is unavailable; that
                // case only shows a short failure toast.
                downloadManager.enqueue(request);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(QHApplication.getInstance(), R.string.start_download_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds and shows a non-cancelable bind-phone prompt and returns it. context must be an
     * Activity, because it is cast for createDialog. Each info line is hidden when its string
     * resource is empty.
     */
    public static Dialog showBindDialog(final Context context) {
        final LinearLayout layout_bind = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);
        final Button btn_cancel = (Button) layout_bind.findViewById(R.id.cancel);
        final Button btn_ok = (Button) layout_bind.findViewById(R.id.ok);
        final TextView tv_info = (TextView) layout_bind.findViewById(R.id.info1);
        final TextView tv_detail = (TextView) layout_bind.findViewById(R.id.info2);
        tv_info.setText(context.getString(R.string.safe_update));
        tv_info.setVisibility(TextUtils.isEmpty(context.getString(R.string.safe_update)) ? View.GONE : View.VISIBLE);
        tv_detail.setText(context.getString(R.string.safe_detail));
        tv_detail.setVisibility(TextUtils.isEmpty(context.getString(R.string.safe_detail)) ? View.GONE : View.VISIBLE);
        final Dialog dialog = CharUtils.createDialog((Activity) context, layout_bind);

        dialog.setCancelable(false);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
            }
        });
        // The dialog is dismissed before BindPhoneActivity starts, so the prompt does not remain
        // under the new screen.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
                BindPhoneActivity.start(context);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 上传应用信息
     */
    public static void uploadAppInfo(Context context) {
        // Nothing is sent without a network connection.
        if (!NetworkUtil.isNetworkConnected(context)) { // 没网
            return;
        }
        JSONArray infoObjects = new JSONArray();
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            // Builds a single-element JSON array holding the app version name, an OS label such as
            // "Android 9", and the current epoch millis. It is posted with the current uid and
            // type 2.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            Map<String, Object> titleDatas = new HashMap<>();
            titleDatas.put("qlinkv", String.valueOf(packInfo.versionName));
            String os = "Android " + Build.VERSION.RELEASE;
            titleDatas.put("system", os);
            titleDatas.put("time", System.currentTimeMillis());
            JSONObject titleMap = new JSONObject(titleDatas);
            infoObjects.put(0, titleMap);
            final Map<String, Object> params = new HashMap<>();
            params.put("uid", Constant.UID);
            params.put("data", infoObjects);
            params.put("type", 2);
            // The post runs on a new raw thread because it blocks on network I/O. Its result and
            // errors are not observed here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataStatisticsUtil.postJson(DataStatisticsUtil.getUploadUrl(context), params, "utf-8");
                }
            }).start();

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry or a JSON error skips the upload entirely.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reserved() {

    }

    /**
     * Removes every pending ImageView whose image_cache_key tag equals cacheKey from the shared
     * loader's pending map. cacheKey must be non-null when any views are pending.
     */
    public static void clearImageCache(String cacheKey) {
        reserved();
        Map<Object, Set<ImageView>> viewMap = com.veldevel.lib.util.ImageLoader.getInstance().pendingViews;
        if (viewMap != null && viewMap.size() != 0) {
            for (Map.Entry<Object, Set<ImageView>> entry : viewMap.entrySet()) {
                Iterator<ImageView> iterator = entry.getValue().iterator();
                while (iterator.hasNext()) {
                    ImageView view = iterator.next();
                    if (view != null && cacheKey.equals(view.getTag(R.id.image_cache_key))) {
                        // Removal goes through the iterator so the set can be changed while it is
                        // being traversed. Map entries whose sets become empty are kept.
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch millis as a decimal
     * string. With a UTC zone, "1970-01-01 00:00:00" gives "0". A non-matching string throws
     * ParseException.
     */
    public static String parseDateToMillis(String dateStr) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = simpleDateFormat.parse(dateStr).getTime();
        return String.valueOf(millis);
    }

    /**
     * Always returns 1.
     */
    public static int getCompanyMode() {
        return 1;
    }

    /**
     * Runs the update check at most once per local calendar day. It compares today's numeric date
     * string with the stored "update_check_time". That key is written only in handleUpdateInfo, so
     * a failed fetch leaves it unchanged and the check repeats on the next call.
     */
    public static void checkUpdate(Context context) {
        String todayStr = DateUtils.formatDateTime(context, new Date().getTime(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
        Logger.error(null, "todayStr=" + todayStr);
        PreferenceHelper.getInstance().initPrefs(context);
        String lastTimeString = PreferenceHelper.getInstance().getString("update_check_time", "");
        if (todayStr.equals(lastTimeString)) {
            return; //更新过了
        }
        fetchUpdateInfo(context, todayStr);
    }

    /**
     * Runs on the main thread after a successful fetch. It first records today as checked, then
     * reads only the first record's version. The version is saved as "server_version_code"
     * whenever it is non-empty, whether or not it is newer.
     */
    private static void handleUpdateInfo(Context context, String todayStr, UpdateInfoBean result) {
        PreferenceHelper.getInstance().initEditor(context);
        PreferenceHelper.getInstance().putString("update_check_time", todayStr);
        PreferenceHelper.getInstance().commit();
        List<UpdateInfoBean.RecordListBean> mlist = result.getRecordList();
        String serverVersion = "";
        if (mlist != null && mlist.size() > 0) {
            serverVersion = mlist.get(0).getVersion();
            Logger.error(null, "serverVersion=" + serverVersion);
            // This version string, compared case-insensitively, is treated as if the server had
            // returned no version, so no prompt is shown and nothing is saved.
            if (serverVersion.equalsIgnoreCase("v3.2.5")) {
                serverVersion = "";
            }
        }
        if (!TextUtils.isEmpty(serverVersion)) {
            // The update prompt is shown only when CharUtils judges the server version newer than
            // the installed version name.
            if (CharUtils.isNewerVersion(serverVersion, CharUtils.getVersionName(context))) {
                BroadcastManager.showUpdate(context, serverVersion, mlist.get(0).getDescrib(), mlist.get(0).getApk());
            }
            PreferenceHelper.getInstance().initEditor(context);
            PreferenceHelper.getInstance().putString("server_version_code", serverVersion);
            PreferenceHelper.getInstance().commit();
        }
    }

    private static void fetchUpdateInfo(final Context context, final String todayStr) {
        String serverUrl = "http://update.example:22280/";
        try {
            int versionCode = CharUtils.getVersionCode(context);
            if (versionCode == 68550912) {
                serverUrl = "http://203.0.113.10:22280/";
            } else if (versionCode == 68616448) {
                serverUrl = "http://203.0.113.20/";
            }
            Logger.info("221", "fetchUpdateInfo: ip:" + serverUrl);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            // The map step performs the blocking fetch on a new thread, and the result is
            // delivered on the Android main thread. Any exception thrown inside map, including a
            // rethrown fetch error, reaches the error consumer, which only prints it.
            new CompositeDisposable()
                    .add(io.reactivex.Flowable.just(1).map(new Function<Integer, UpdateInfoBean>() {
                        @Override
                        public UpdateInfoBean apply(Integer integer) throws Exception {
                            UpdateInfoBean uib = new UpdateInfoBean();
                            // The request address comes from getUpdateServerUrl, with fixed query
                            // parameters for Android, zh and this app type.
                            String finalUrl = getUpdateServerUrl() + "Interface/qlink_update_record.php?" + "system=Android&lang=zh&type=dabao";
                            List<Map<String, String>> listRemoteData = null;
                            try {
                                listRemoteData = RemoteJsonLoader.fetchUrlJson(finalUrl, "updateVersion");
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }

                            if (listRemoteData != null && listRemoteData.size() > 0) {
                                Map<String, String> maps = listRemoteData.get(0);
                                // Only a result of 0 in the first row produces a record. Otherwise
                                // an empty bean is returned, and handleUpdateInfo then just
                                // records the check date. A missing or non-numeric result throws
                                // and goes to the error consumer instead.
                                if (Integer.parseInt(maps.get("result")) == 0) {
                                    List<UpdateInfoBean.RecordListBean> recordListBeans = new ArrayList<>();
                                    UpdateInfoBean.RecordListBean recordListBean = new UpdateInfoBean.RecordListBean();
                                    recordListBean.setApk(maps.get("apk"));
                                    recordListBean.setDescrib(maps.get("describ"));
                                    recordListBean.setSystem(maps.get("system"));
                                    recordListBean.setVersion(maps.get("version"));
                                    recordListBeans.add(recordListBean);
                                    uib.setRecordList(recordListBeans);
                                }

                            }
                            return uib;
                        }


                    })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<UpdateInfoBean>() {
                                @Override
                                public void accept(UpdateInfoBean result) throws Exception {
                                    handleUpdateInfo(context, todayStr, result);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                }
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the update base URL from the "update.host" and "update.port" system properties, using
     * the defaults in the call when they are unset. Two specific installed version codes replace
     * it with fixed addresses. A lookup failure keeps the property-based URL.
     */
    public static String getUpdateServerUrl() {
        String url;
        url = "http://" + System.getProperty("update.host", "127.0.0.1") + ":" + System.getProperty("update.port", "22280") + "/";
        try {
            int versionCode = CharUtils.getVersionCode(QHApplication.getInstance());
            if (versionCode == 68550912) {
                url = "http://203.0.113.10:22280/";
            } else if (versionCode == 68616448) {
                url = "http://203.0.113.20/";
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return url;
    }

    /**
     * Returns local midnight of today in epoch seconds, by zeroing the time fields of the current
     * Calendar. For example, a midnight of 1,700,000,000,000 ms gives 1,700,000,000.
     */
    public static long getDayStartTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // The division truncates milliseconds to whole seconds; with the millisecond field already
        // zeroed, nothing is lost.
        return startTime / 1000;

    }
}
