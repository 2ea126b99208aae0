/*
 * Turns sticker messages into FaceChat objects: incoming JSON and outgoing "theme|index|desc"
 * strings both end up as theme, index, description and a resource id from FaceManager, with
 * outgoing data rewritten as JSON.
 */
package com.selrilia.dabao.manager.net.chat;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.chat.FaceChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.util.FaceManager;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情消息数据封装
 */
public class FaceChatFactory extends AbstractChatFactory<FaceChat>{

    protected FaceChatFactory(DBChat dbChat, boolean isIncoming) {
        super(dbChat, isIncoming);
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // Unlike the other parsers there is no empty check here; empty or malformed data throws
        // JSONException, which is logged, leaving the chat unset.
        try {
            JSONObject jObj = new JSONObject(data);
            String theme = jObj.optString("theme");
            int index = jObj.optInt("index");
            String desc = jObj.optString("desc");
            int resId = FaceManager.getInstance(QHApplication.getInstance()).getThemeResId(theme, index);
            chat.setText(desc);
            // The displayed text comes from FaceManager for the theme and index, while text holds
            // the sender's description.
            chat.setShowText(FaceManager.getInstance(QHApplication.getInstance()).getFaceText(theme, index));
            chat.setResId(resId);
            chat.setTheme(theme);
            chat.setIndex(index);
        } catch (JSONException e) {
            Logger.logInfo("FaceChatFactory", "data=" + data);
            e.printStackTrace();
        }
    }

    /**
     * 构建表情数据
     */
    @Override
    protected void buildData(String data) {
        // The pipe is escaped because split takes a regex. Example: "t|3|smile" gives theme "t",
        // index 3, desc "smile". Fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] params = data.split("\\|");
        String theme = params[0];
        int index = AccountTypeUtils.parseInt(params[1]);
        String desc = params[2];
        this.chat.setIndex(index);
        this.chat.setTheme(theme);
        this.chat.setText(desc);
        this.chat.setResId(FaceManager.getInstance(QHApplication.getInstance()).getThemeResId(theme, index));
        try {
            // Replaces the chat's data with JSON of the same three fields, so the sent payload has
            // the incoming format.
            JSONObject jObj = new JSONObject();
            jObj.put("theme", this.chat.getTheme());
            jObj.put("index", this.chat.getIndex());
            jObj.put("desc", this.chat.getText());
            this.chat.setData(jObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
