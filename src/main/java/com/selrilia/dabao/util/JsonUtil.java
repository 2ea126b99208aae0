/*
 * Converts between JSON text and app objects using org.json and Gson: it reads one field from a
 * server info object, serializes any object, and parses a DuerMsg or a list of CompanyAdmin. The
 * parse methods catch their own exceptions and return null on failure.
 */
package com.selrilia.dabao.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.dabao.app.main.message.chat.DuerMsg;
import com.veldevel.net.CompanyAdmin;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldevel.lib.util.Logger;

/**
 * json序列化或反序列化
 */

public class JsonUtil {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static JsonUtil instance = null;

    public static JsonUtil getInstance() {
        if (null == instance) {
            instance = new JsonUtil();
        }
        return instance;
    }

    public static String parseP2PServerAddress(String serverInfo) {
        String p2pServerAddress = null;
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(serverInfo);
                // optString gives an empty string, not null, when the P2PSvrAddr key is missing;
                // null comes back only for empty input or text that is not a JSON object.
                p2pServerAddress = jsonObject.optString("P2PSvrAddr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return p2pServerAddress;
    }

    /**
     * 序列化
     */
    public String toJson(Object object) {
        Gson gson = new Gson();

        return gson.toJson(object);
    }

    /**
     * 反序列化
     */
    public DuerMsg parseDuerMsg(String jsonStr) {
        DuerMsg object = null;
        try {
            try {
                // The outer catch of Throwable also swallows errors that the inner Exception catch
                // lets pass, so this method returns null instead of throwing.
                Gson gson = new Gson();
                object = gson.fromJson(jsonStr, DuerMsg.class);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.logInfo("JsonUtil", "duer str 解析出错");

            }
        } catch (Throwable e) {
        }
        return object;
    }


    /**
     * 将 json 字符串转为企业用户列表对象
     */
    public ArrayList<CompanyAdmin> parseCompanyAdminList(String customerListInfo) {

        ArrayList<CompanyAdmin> smsList = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type CompanyAdmin at runtime,
            // which ArrayList.class alone would lose.
            Type type = new TypeToken<ArrayList<CompanyAdmin>>() {
            }.getType();
            smsList = gson.fromJson(customerListInfo, type);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("YHW", "company info json to int list failed...");
        }
        return smsList;
    }
}
