/*
 * Reads a third-party app message's JSON body into MpsChat fields. getData passes the stored data
 * through unchanged and buildData does nothing, so these messages are only parsed here, never
 * composed.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.entity.chat.MpsChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.veldevel.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方应用的消息格式
 * 消息数据体格式:
 * {
 * "pkg_name",包名
 * "module",路由模块名
 * "app_data":MPS消息体
 * {
 * "cover",
 * "name",
 * "digest",摘要信息
 * "effective",
 * "html",文章网页地址
 * "flag"
 * }
 * "mps_name",公众号名称
 * "company",公众号所属的公司
 * }
 */
public class MpsChatFactory extends AbstractChatFactory<MpsChat> {

    protected MpsChatFactory(DBChat chat, boolean parse) {
        super(chat, parse);
    }

    @Override
    protected String getData() {
        return chat.getData();
    }

    @Override
    protected void parseData(String data) {
        // A null chat or empty data leaves the chat untouched.
        if (chat == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            chat.setPackageName(jsonObject.optString("pkg_name"));
            chat.setModule(jsonObject.optString("module"));
            chat.setMpsName(jsonObject.optString("mps_name"));
            chat.setCompany(jsonObject.optString("company"));
            // The article details sit in the nested "app_data" object. When that object is absent,
            // only the package, module, account name and company are set, each defaulting to an
            // empty string. Invalid JSON is logged and leaves every field as it was.
            JSONObject appData = jsonObject.optJSONObject("app_data");
            if (appData != null) {
                chat.setCover(appData.optString("cover"));
                chat.setName(appData.optString("name"));
                chat.setDigest(appData.optString("digest"));
                chat.setEffective(appData.optLong("effective"));
                chat.setLink(appData.optString("html"));
                chat.setFlag(appData.optInt("flag"));
            }
        } catch (JSONException e) {
            Logger.logInfo("MpsChatFactory", "data=" + data);
            e.printStackTrace();
        }
    }

    @Override
    protected void buildData(String data) {

    }
}
