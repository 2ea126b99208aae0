/*
 * Parses a robot reply message. The stored data is a JSON object whose "initialData" string holds
 * the reply, and that string is parsed twice. First JsonUtil turns it into a DuerMsg that is set
 * on the chat. Then it is parsed by hand to pick out "result" and its "bot_id". General and
 * weather replies set one card's image, summary, link and title, while audio news and movie
 * replies become a list of RobotReplyItems. getData returns the stored data unchanged and
 * buildData does nothing.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;
import android.util.Log;

import com.selrilia.dabao.app.main.message.chat.DuerMsg;
import com.selrilia.dabao.entity.RobotReplyItems;
import com.selrilia.dabao.entity.chat.RobotReplyChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.util.JsonUtil;
import com.veldevel.lib.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机器人回复消息类
 * <p>如下：
 * {
 * "initialData",回复内容JSON，其"result"中含"bot_id"与"views"
 * }</p>
 */
public class RobotReplyChatFactory extends AbstractChatFactory<RobotReplyChat> {

    protected RobotReplyChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // A null chat or empty data returns early.
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            Log.i("RobotReplyChatFactory", "getRobotReplyChat: " + object.toString());
            String initialData = object.optString("initialData");
            DuerMsg duerMsg = JsonUtil.getInstance().parseDuerMsg(initialData);
            // The DuerMsg is set only when JsonUtil returns one, while the hand parse below runs
            // either way. If initialData is empty or not JSON, the JSONObject constructor below
            // throws and the catch logs the whole data. Any DuerMsg has already been set by then.
            if (duerMsg != null) {
                Logger.logInfo("DuerMsg", duerMsg.toString());
                chat.setDuerMsg(duerMsg);
            }
            JSONObject object1 = new JSONObject(initialData);
            Logger.logInfo("RobotReplyChatFactory", "data=" + object1);
            String result = object1.optString("result");
            // "result" is read as a string and parsed again. An empty result leaves the reply type
            // unset.
            if (!TextUtils.isEmpty(result)) {
                JSONObject object2 = new JSONObject(result);
                String bot_id = object2.optString("bot_id");
                // For these two bot ids, every list entry of every view overwrites the same four
                // chat fields. The chat therefore ends with the last entry of the last view that
                // has a list. optString gives an empty string rather than null, so an entry
                // missing a key still overwrites that field with empty text.
                if ("aries_general".equals(bot_id) || "duer_weather".equals(bot_id)) {
                    chat.setReplytype(bot_id);
                    JSONArray views = object2.optJSONArray("views");
                    if (views != null) {
                        int length = views.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject viewsJSONObject = views.optJSONObject(i);
                            JSONArray list = viewsJSONObject.optJSONArray("list");
                            if (list != null) {
                                int lengthL = list.length();
                                for (int j = 0; j < lengthL; j++) {
                                    JSONObject listJSONObject = list.optJSONObject(j);
                                    String image = listJSONObject.optString("image");
                                    String summary = listJSONObject.optString("summary");
                                    String url = listJSONObject.optString("url");
                                    String title = listJSONObject.optString("title");
                                    if (image != null && summary != null && url != null && title != null) {
                                        chat.setImgUrl(image);
                                        chat.setText(summary);
                                        chat.setUrl(url);
                                        chat.setTitle(title);
                                    }
                                }
                            }
                        }
                    }
                } else if ("audio_news".equals(bot_id)) {
                    chat.setReplytype(bot_id);
                    JSONArray views = object2.optJSONArray("views");
                    if (views != null) {
                        // One list is shared across all views and is set on the chat again after
                        // each view's entries are added. The chat therefore ends with the entries
                        // from every view: for example, two views with 3 and 2 entries give a list
                        // of 5. If no view has a list, setList is never called.
                        ArrayList<RobotReplyItems> list = new ArrayList<>();
                        int length = views.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject viewsJSONObject = views.optJSONObject(i);
                            JSONArray arrayList = viewsJSONObject.optJSONArray("list");
                            if (arrayList != null) {
                                int lengthL = arrayList.length();
                                for (int j = 0; j < lengthL; j++) {
                                    JSONObject listJSONObject = arrayList.optJSONObject(j);
                                    String uri = listJSONObject.optString("url");
                                    String summary = listJSONObject.optString("summary");
                                    String title = listJSONObject.optString("title");
                                    RobotReplyItems robotReplyItems = new RobotReplyItems();
                                    robotReplyItems.setUrl(uri);
                                    robotReplyItems.setTitle(title);
                                    robotReplyItems.setSummary(summary);
                                    list.add(robotReplyItems);
                                }
                                chat.setList(list);
                            }
                        }
                    }
                } else if ("movie_satisfy".equals(bot_id)) {
                    chat.setReplytype(bot_id);
                    JSONArray views = object2.optJSONArray("views");
                    if (views != null) {
                        ArrayList<RobotReplyItems> list = new ArrayList<>();
                        int length = views.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject viewsJSONObject = views.optJSONObject(i);
                            JSONArray arrayList = viewsJSONObject.optJSONArray("list");
                            if (arrayList != null) {
                                int lengthL = arrayList.length();
                                for (int j = 0; j < lengthL; j++) {
                                    JSONObject listJSONObject = arrayList.optJSONObject(j);
                                    String summary = listJSONObject.optString("summary");
                                    String title = listJSONObject.optString("title");
                                    String url = listJSONObject.optString("url");
                                    String image = listJSONObject.optString("image");
                                    RobotReplyItems robotReplyItems = new RobotReplyItems();
                                    robotReplyItems.setUrl(url);
                                    robotReplyItems.setTitle(title);
                                    robotReplyItems.setSummary(summary);
                                    robotReplyItems.setImage(image);
                                    list.add(robotReplyItems);
                                }
                                chat.setList(list);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logInfo("RobotReplyChatFactory", "data=" + data);
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {

    }
}
