/*
 * Turns a stored chat row (DBChat) into the typed chat object for its message type, reading the
 * row's data string as JSON for most types. convert is the only public entry: it switches on the
 * row type and hands the row to one private create method. Each create method wraps the row in its
 * subclass, copies fields from the JSON, and on a parse error keeps whatever was set before the
 * failure. A create method returns null when the row or its data is null, or in the robot-reply
 * cases that bail out. Whenever no typed object results, convert returns the original row
 * unchanged.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.RobotReplyItems;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.chat.AlarmChat;
import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.chat.FaceChat;
import com.selrilia.dabao.entity.chat.FileChat;
import com.selrilia.dabao.entity.chat.ImageChat;
import com.selrilia.dabao.entity.chat.MpsChat;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.chat.RecordChat;
import com.selrilia.dabao.entity.chat.RobotReplyChat;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.util.FaceManager;
import com.selrilia.dabao.util.JsonUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConverter {

    /**
     * Returns null only for a null row; otherwise it returns a typed chat, or the input row itself
     * when the chosen create method gave null or the type is TYPE_FACE_MESSAGE.
     */
    public static DBChat convert(DBChat data) {
        if (data != null) {
            DBChat chat = null;

            switch (data.getType()) {
                // These five types carry plain text in data, so they all become a TextChat with
                // data as the text.
                case DBChat.TYPE_TEXT:
                case DBChat.TYPE_LIVE_VIDEO:
                case DBChat.TYPE_LIVE_AUDIO:
                case DBChat.TYPE_ALERT_MESSAGE:
                case DBChat.TYPE_SYSTEM:
                    chat = createTextChat(data);
                    break;

                // Voice, audio-file and robot auto-play rows share one layout (duration, file id,
                // size, path, md5), so they all become a RecordChat.
                case DBChat.TYPE_AUDIO:
                case DBChat.TYPE_AUDIO_FILE:
                case DBChat.TYPE_ROBOT_AUTO_PLAY:
                    chat = createRecordChat(data);
                    break;

                case DBChat.TYPE_IMAGE:
                    chat = createImageChat(data);
                    break;

                case DBChat.TYPE_FILE:
                    chat = createFileChat(data);
                    break;

                case DBChat.TYPE_SHORT_VIDEO:
                    chat = createVideoChat(data);
                    break;

                case DBChat.TYPE_ALARM_MESSAGE:
                    chat = createAlarmChat(data);
                    break;

                case DBChat.TYPE_MPS:
                    chat = createMpsChat(data);
                    if (chat != null) {
                        // MPS rows with a negative sender id are moved into the
                        // DBSession.ZHIYIN_ID room and given sender id -3, so they show up in that
                        // session.
                        if (chat.getFromId() < 0L) {
                            chat.setRoomId(DBSession.ZHIYIN_ID);
                            chat.setFromId(-3L);
                        }
                        MpsChat mpsChat = (MpsChat) chat;
                        // Lock notices from this package are not shown as MPS cards: the row is
                        // turned into a system text line instead.
                        if ("com.qihancloud.contact.mps.lock".equals(mpsChat.getPackageName())) {
                            String tip;
                            // Flag 5 gives the "robot locked" text; any other flag, including the
                            // 0 that optInt returns when flag is missing, gives "robot unlocked".
                            if (mpsChat.getFlag() == 5) {
                                tip = "机器人已上锁";
                            } else {
                                tip = "机器人已解锁";
                            }
                            // Type and data are overwritten on the MpsChat before createTextChat
                            // reads them, so the TextChat is built from the tip text and the
                            // system type.
                            chat.setType(DBChat.TYPE_SYSTEM);
                            chat.setData(tip);
                            chat = createTextChat(chat);
                        }
                    }
                    break;

                case DBChat.TYPE_DUMI:
                    chat = createDumiChat(data);
                    break;

                case DBChat.TYPE_ZHIYIN_LIST:
                case DBChat.TYPE_ZHIYIN_ITEM:
                    chat = createZhiyinChat(data);
                    break;

                case DBChat.TYPE_RECEPTION_MESSAGE:
                    chat = createReceptionChat(data);
                    break;

                case DBChat.TYPE_NEW_FACE_MESSAGE:
                    chat = createFaceChat(data);
                    break;
                case DBChat.TYPE_ROBOT_AUTO_RESPONSE:
                    chat = createRobotReplyChat(data);
                    break;
                // No branch runs here, so chat stays null and the untouched row is returned.
                case DBChat.TYPE_FACE_MESSAGE:
                    break;
                default:
                    // Unknown types fall back to text, so new server types still show their raw
                    // data.
                    chat = createTextChat(data);
                    break;
            }

            // A null result from a create method never reaches the caller; the raw row is returned
            // as a fallback.
            return chat != null ? chat : data;
        }

        return null;
    }

    private static TextChat createTextChat(DBChat data) {
        // Guards every create method in the same way: without data there is nothing to parse, and
        // null lets convert fall back to the row.
        if (data != null && data.getData() != null) {
            TextChat chat = new TextChat(data);
            chat.setText(data.getData());
            Logger.logInfo("ChatManager", "data=" + data.getData());
            return chat;
        }

        return null;
    }

    private static ImageChat createImageChat(DBChat data) {
        if (data != null && data.getData() != null) {
            ImageChat chat = new ImageChat(data);
            try {
                // Missing keys do not fail: optInt and optLong give 0 and optString gives an empty
                // string, so a partial JSON object still yields an ImageChat.
                JSONObject jsonObject = new JSONObject(data.getData());
                chat.setWidth(jsonObject.optInt("width"));
                chat.setHeight(jsonObject.optInt("height"));
                chat.setFileId(jsonObject.optLong("file_id"));
                chat.setFileSize(jsonObject.optLong("size"));
                chat.setPath(jsonObject.optString("path"));
                chat.setName(jsonObject.optString("name"));
                chat.setMd5(jsonObject.optString("md5"));
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                // Not JSON: the data is either a file id or a path
                String filePath = data.getData();
                long fileId = AccountTypeUtils.parseLong(filePath);
                // A value that parses to a positive number is stored as a server file id; anything
                // else, such as a local path, is stored as the path.
                if (fileId > 0) {
                    chat.setFileId(fileId);
                } else {
                    chat.setPath(filePath);
                }
                e.printStackTrace();
            }
            return chat;
        }

        return null;
    }

    private static RecordChat createRecordChat(DBChat data) {
        if (data != null && data.getData() != null) {
            RecordChat chat = new RecordChat(data);
            try {
                // Same layout as images minus width, height and name; duration is read with
                // optLong, so a missing key gives 0.
                JSONObject jsonObject = new JSONObject(data.getData());
                chat.setDuration(jsonObject.optLong("duration"));
                chat.setFileId(jsonObject.optLong("file_id"));
                chat.setFileSize(jsonObject.optLong("size"));
                chat.setPath(jsonObject.optString("path"));
                chat.setMd5(jsonObject.optString("md5"));
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                // Not JSON: the data is either a file id or a path
                String filePath = data.getData();
                long fileId = AccountTypeUtils.parseLong(filePath);
                // Same id-or-path rule as createImageChat: a positive parse result is a file id,
                // otherwise the string is kept as the path.
                if (fileId > 0) {
                    chat.setFileId(fileId);
                } else {
                    chat.setPath(filePath);
                }
                e.printStackTrace();
            }
            return chat;
        }

        return null;
    }

    private static FileChat createFileChat(DBChat data) {
        if (data != null && data.getData() != null) {
            FileChat chat = new FileChat(data);
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                // The file name comes from the "name" key, unlike images where "name" fills
                // setName.
                chat.setFileName(jsonObject.optString("name"));
                chat.setFileId(jsonObject.optLong("file_id"));
                chat.setFileSize(jsonObject.optLong("size"));
                chat.setPath(jsonObject.optString("path"));
                chat.setMd5(jsonObject.optString("md5"));
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                // Not JSON: the data is either a file id or a path
                String filePath = data.getData();
                long fileId = AccountTypeUtils.parseLong(filePath);
                if (fileId > 0) {
                    chat.setFileId(fileId);
                } else {
                    // For a bare path the name and size are read from the local file when it
                    // exists; when it does not, they stay unset and only the path is stored.
                    File file = new File(data.getData());
                    if (file.exists()) {
                        chat.setFileName(file.getName());
                        chat.setFileSize(file.length());
                    }
                    chat.setPath(filePath);
                }
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }

    private static VideoChat createVideoChat(DBChat data) {
        if (data != null && data.getData() != null) {
            VideoChat chat = new VideoChat(data);
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                chat.setWidth(jsonObject.optInt("width"));
                chat.setHeight(jsonObject.optInt("height"));
                chat.setFileSize(jsonObject.optLong("size"));
                // A video has two files: the thumbnail (thumb_path, file_id) and the video itself
                // (video_path, video_file_id).
                chat.setThumbPath(jsonObject.optString("thumb_path"));
                chat.setVideoPath(jsonObject.optString("video_path"));
                chat.setDuration(jsonObject.optInt("duration"));
                chat.setVideoName(jsonObject.optString("video_name"));
                // Both ids are read with optString and then parsed, so the JSON may hold them as
                // numbers or as strings.
                String thumId = jsonObject.optString("file_id");
                String videoId = jsonObject.optString("video_file_id");
                chat.setThumbId(AccountTypeUtils.parseLong(thumId));
                chat.setVideoId(AccountTypeUtils.parseLong(videoId));
                chat.setMd5(jsonObject.optString("md5"));
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }

    private static AlarmChat createAlarmChat(DBChat data) {
        if (data != null && data.getData() != null) {
            AlarmChat chat = new AlarmChat(data);
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                // The JSON key "type" holds the alarm's own type, stored apart from the chat row's
                // type.
                chat.setAlarmType(jsonObject.optInt("type"));
                chat.setChannel(jsonObject.optInt("channel"));
                chat.setOpt(jsonObject.optInt("opt"));
                chat.setAlarmTime(jsonObject.optLong("time"));
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }

    private static MpsChat createMpsChat(DBChat data) {
        if (data != null && data.getData() != null) {
            MpsChat chat = new MpsChat(data);
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                chat.setPackageName(jsonObject.optString("pkg_name"));
                chat.setModule(jsonObject.optString("module"));
                chat.setMpsName(jsonObject.optString("mps_name"));
                chat.setCompany(jsonObject.optString("company"));
                // Display fields sit in a nested app_data object; when it is missing only the
                // package, module, name and company are set.
                JSONObject appData = jsonObject.optJSONObject("app_data");
                if (appData != null) {
                    chat.setCover(appData.optString("cover"));
                    chat.setName(appData.optString("name"));
                    chat.setDigest(appData.optString("digest"));
                    chat.setEffective(appData.optLong("effective"));
                    chat.setLink(appData.optString("html"));
                    // This flag is what convert checks against 5 for lock notices.
                    chat.setFlag(appData.optInt("flag"));
                }
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }

    private static DumiChat createDumiChat(DBChat data) {
        if (data != null && data.getData() != null) {
            DumiChat chat = new DumiChat(data);
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                chat.setOrigin(jsonObject.optString("origin"));
                chat.setImageUrl(jsonObject.optString("image"));
                // The description is read from the key "describ", not "desc".
                chat.setDesc(jsonObject.optString("describ"));
                chat.setTitle(jsonObject.optString("title"));
                chat.setLink(jsonObject.optString("link"));
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }

    private static ZhiyinChat createZhiyinChat(DBChat data) {
        if (data != null && data.getData() != null) {
            ZhiyinChat chat = new ZhiyinChat(data);
            String zhiyin = data.getData();
            // Zhiyin data is mapped whole by Gson into a Zhiyin object instead of being read field
            // by field; the TypeToken supplies the target type.
            Gson gson = new Gson();
            Type type = new TypeToken<Zhiyin>() {
            }.getType();
            Zhiyin Zhiyin = gson.fromJson(zhiyin, type);
            chat.setZhiyin(Zhiyin);

            return chat;
        }
        return null;
    }

    private static ReceptionChat createReceptionChat(DBChat data) {
        if (data != null && data.getData() != null) {
            ReceptionChat chat = new ReceptionChat(data);
            Logger.logInfo("ChatManager", "data=" + data.getData());
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                // The custom_name value becomes the chat's display text.
                chat.setText(jsonObject.optString("custom_name"));
                chat.setFileId(jsonObject.optLong("file_id"));
                chat.setRecepitonId(jsonObject.optInt("id"));
                chat.setDetectLogId(jsonObject.optInt("detectlog_id"));
                chat.setFaceId(jsonObject.optInt("face_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }

    private static FaceChat createFaceChat(DBChat data) {
        if (data != null && data.getData() != null) {
            Logger.logInfo("ChatManager", "data=" + data.getData());
            FaceChat chat = new FaceChat(data);
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                String theme = jsonObject.optString("theme");
                int index = jsonObject.optInt("index");
                String desc = jsonObject.optString("desc");
                // Theme and index together select a face: FaceManager turns them into a drawable
                // resource id and a display text, while desc is kept separately as the chat text.
                int resId = FaceManager.getInstance(QHApplication.getInstance()).getThemeResId(theme, index);

                chat.setText(desc);
                chat.setShowText(FaceManager.getInstance(QHApplication.getInstance()).getFaceText(theme, index));
                chat.setResId(resId);
                chat.setTheme(theme);
                chat.setIndex(index);

            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }


    private static RobotReplyChat createRobotReplyChat(DBChat data) {
        if (data != null && data.getData() != null) {
            RobotReplyChat chat = new RobotReplyChat(data);
            try {
                // The row's data is an outer JSON object whose initialData key holds the real
                // reply as a JSON string.
                JSONObject jsonObject = new JSONObject(data.getData());
                Log.i("ChatManager", "getRobotReplyChat: " + jsonObject.toString());

                String initialData = jsonObject.optString("initialData");
                // The full reply is also parsed into a DuerMsg and attached when parsing succeeds;
                // the fields below are read again from raw JSON, independently of it.
                DuerMsg rdm = JsonUtil.getInstance().parseDuerMsg(initialData);
                if (rdm != null) {
                    Logger.logInfo("DuerMsg", rdm.toString());
                    chat.setDuerMsg(rdm);
                }

                // initialData is a string, so it is parsed a second time to reach its result key.
                JSONObject jsonobj = new JSONObject(initialData);
                Logger.logInfo("ChatManager", "data=" + jsonobj);
                String result = jsonobj.optString("result");
                // Without a result the method returns null, and convert then returns the raw row.
                if (TextUtils.isEmpty(result))
                    return null;

                // result is itself a JSON string inside initialData, so it needs one more parse.
                JSONObject object = new JSONObject(result);

                String bot_id = object.optString("bot_id");
                // General answers and weather replies are shown as a single card of image,
                // summary, url and title.
                if ("aries_general".equals(bot_id) || "duer_weather".equals(bot_id)) {
                    chat.setReplytype(bot_id);
                    JSONArray views = object.optJSONArray("views");
                    // A missing views array means there is no card to show, so null is returned
                    // and convert falls back to the row.
                    if (views == null)
                        return null;
                    for (int i = 0, m = views.length(); i < m; i++) {
                        JSONObject viewsJSONObject = views.optJSONObject(i);
                        JSONArray list = viewsJSONObject.optJSONArray("list");
                        // Views without a list array are skipped.
                        if (list == null)
                            continue;

                        for (int j = 0, n = list.length(); j < n; j++) {
                            JSONObject listItem = list.optJSONObject(j);
                            String img = listItem.optString("image");
                            String summary = listItem.optString("summary");
                            String url = listItem.optString("url");
                            String title = listItem.optString("title");
                            // optString never returns null, so this check passes for every item;
                            // each item overwrites the last, and the card ends up with the values
                            // of the final item in the final view.
                            if (img != null && summary != null && url != null && title != null) {
                                chat.setImgUrl(img);
                                chat.setText(summary);
                                chat.setUrl(url);
                                chat.setTitle(title);
                            }
                        }
                    }
                } else if ("audio_news".equals(bot_id)) {
                    chat.setReplytype(bot_id);
                    JSONArray views = object.optJSONArray("views");
                    if (views == null)
                        return null;
                    // One list is created for all views, so entries from every view end up in it
                    // in order.
                    ArrayList<RobotReplyItems> items = new ArrayList<>();
                    for (int i = 0, m = views.length(); i < m; i++) {
                        JSONObject viewsJSONObject = views.optJSONObject(i);
                        JSONArray list = viewsJSONObject.optJSONArray("list");

                        if (list == null)
                            continue;

                        for (int j = 0, n = list.length(); j < n; j++) {

                            JSONObject listItem = list.optJSONObject(j);
                            String url = listItem.optString("url");
                            String summary = listItem.optString("summary");
                            String title = listItem.optString("title");

                            RobotReplyItems item = new RobotReplyItems();
                            item.setUrl(url);
                            item.setTitle(title);
                            item.setSummary(summary);
                            items.add(item);
                        }
                        // The same list object is set after each view, so after the loop the chat
                        // holds the items from all views.
                        chat.setList(items);
                    }

                } else if ("movie_satisfy".equals(bot_id)) {
                    chat.setReplytype(bot_id);
                    JSONArray views = object.optJSONArray("views");
                    if (views == null)
                        return null;
                    ArrayList<RobotReplyItems> items = new ArrayList<>();
                    for (int i = 0, m = views.length(); i < m; i++) {
                        JSONObject viewsJSONObject = views.optJSONObject(i);
                        JSONArray list = viewsJSONObject.optJSONArray("list");

                        if (list == null)
                            continue;

                        for (int j = 0, n = list.length(); j < n; j++) {

                            JSONObject listItem = list.optJSONObject(j);
                            String summary = listItem.optString("summary");
                            String title = listItem.optString("title");
                            String url = listItem.optString("url");
                            String image = listItem.optString("image");

                            RobotReplyItems item = new RobotReplyItems();
                            item.setUrl(url);
                            item.setTitle(title);
                            item.setSummary(summary);
                            item.setImage(image);
                            items.add(item);
                        }
                        chat.setList(items);
                    }
                }
            } catch (JSONException e) {
                Logger.logInfo("ChatManager", "data=" + data.getData());
                e.printStackTrace();
            }
            return chat;
        }
        return null;
    }
}
