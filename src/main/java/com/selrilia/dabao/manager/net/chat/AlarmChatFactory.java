/*
 * Reads alarm fields from an incoming message's JSON into an AlarmChat; outgoing chats keep their
 * data as given and send it unchanged.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.entity.chat.AlarmChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.veldevel.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警消息数据封装
 */
public class AlarmChatFactory extends AbstractChatFactory<AlarmChat> {

    protected AlarmChatFactory(DBChat dbChat, boolean isIncoming) {
        super(dbChat, isIncoming);
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // Missing keys become 0 through optInt and optLong defaults; malformed JSON is logged and
        // leaves the fields unset.
        if (chat == null || TextUtils.isEmpty(data)) return;
        try {
            JSONObject jObj = new JSONObject(data);
            int alarmType = jObj.optInt("type");
            int channel = jObj.optInt("channel");
            int opt = jObj.optInt("opt");
            long time = jObj.optLong("time");
            chat.setAlarmType(alarmType);
            chat.setChannel(channel);
            chat.setOpt(opt);
            chat.setAlarmTime(time);
        } catch (JSONException e) {
            Logger.logInfo("AlarmChatFactory", "data=" + data);
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {

    }

}
