/*
 * Sets up and tears down push messaging and detects the device's ROM family. initPush always
 * starts JPush, then registers with at most one vendor push service, chosen by isHuaweiRom,
 * isFlymeRom and isMiuiRom in that order. The ROM checks read build.prop through BuildPropReader
 * and fall back to system properties read by reflection when the file cannot be opened. saveToken
 * stores a push token, broadcasts it and sends it to the server when logged in; getDeviceUniqueId
 * builds a device id, with a stored random UUID as fallback.
 */
package com.selrilia.dabao.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.pushagent.api.PushManager;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class PushHelper {

    /**
     * 反射
     */
    private static String getSystemProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) (get.invoke(clazz, property, defaultValue));
        } catch (Exception e) {
            // fall back to the default value
        }
        return value;
    }

    // Push

    public static void initPush(Context context) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context.getApplicationContext());

        String registrationId;
        registrationId = JPushInterface.getRegistrationID(context.getApplicationContext());
        // The registration id may not be ready right after init, so it is logged only when
        // present.
        if(!registrationId.isEmpty()) {
            Log.i("PhonePush", "JPushInterface: RegistrationID:" + registrationId);
        }

        // Only the first matching ROM check registers, and each check reopens build.prop.
        if (PushHelper.isHuaweiRom()) {
            PushManager.requestToken(context);
            PushManager.requestPushState(context);
            PushManager.enableReceiveNormalMsg(context, true);
            PushManager.enableReceiveNotifyMsg(context, true);

            Log.i("PhonePush", "onInitPush: is huawei rom");
        } else if (PushHelper.isFlymeRom()) {
            // Registering only when no push id exists yet avoids registering again on every start.
            if (com.meizu.cloud.pushsdk.PushManager.getPushId(context) == null) {
                com.meizu.cloud.pushsdk.PushManager.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            }
            Log.i("PhonePush", "onInitPush: is flyme rom token:" + com.meizu.cloud.pushsdk.PushManager.getPushId(context));
        } else if (PushHelper.isMiuiRom()) {
            com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            String regId = com.xiaomi.mipush.sdk.MiPushClient.getRegId(context);

            // Only this branch stores a token in initPush, with type 3.
            saveToken(context, 3, regId);

            Log.i("PhonePush", "onInitPush: is miui rom token:" + regId);
        }
    }

    public static void saveToken(Context context, int type, String token) {
        // Empty tokens and the literal string "null" are ignored, so nothing is stored, broadcast
        // or sent.
        if(!TextUtils.isEmpty(token) && !"null".equals(token)){
            PreferenceHelper helper = PreferenceHelper.getInstance();
            helper.initEditor(context);

            helper.putString("push_token", token);
            helper.commit();

            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("type", type);
            intent.putExtra("token", token);
            context.sendBroadcast(intent);

            Log.i("PhonePush", "onSaveAPNToken: token:" + token + " Constant.LOGIN_STATE:" + Constant.LOGIN_STATE);

            //如果已经登录上了，重新设置一下
            if (Constant.LOGIN_STATE == 2) {
                // setAPNS runs on the calling thread; a non-zero result is passed to
                // BroadcastManager, and zero sends nothing.
                int ret = NetApi.getInstance().setAPNS(token, CharUtils.getDeviceId());
                if (ret != 0) {
                    BroadcastManager.sendUpdateApnsResult(context, ret);
                }
            }
        }
    }


    /**
     * True when the EMUI version property exists or the manufacturer is "huawei"; if build.prop
     * cannot be opened, the reflection check decides.
     */
    public static boolean isHuaweiRom() {
        BuildPropReader reader = null;
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            reader = BuildPropReader.open();
            boolean result = reader.getProperty("ro.build.version.emui", null) != null ||
                "huawei".equals(manufacturer);
            return result;
        } catch (IOException e) {
            boolean emuiByReflection = isEmuiByReflection();
            return emuiByReflection;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }


    /**
     * Uses the same checks in the same order as initPush, so the service switched off is the one
     * switched on; JPush is left running.
     */
    public static void unregisterPush(Context context) {
        if (PushHelper.isHuaweiRom()) {
            Log.i("Push", "onInitPush: is huawei rom");
            PushManager.enableReceiveNormalMsg(context, false);
            PushManager.enableReceiveNotifyMsg(context, false);
        } else if (PushHelper.isFlymeRom()) {
            Log.i("Push", "onInitPush: is flyme rom");
            com.meizu.cloud.pushsdk.PushManager.unRegister(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        } else if (PushHelper.isMiuiRom()) {
            Log.i("Push", "onInitPush: is miui rom");
            com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(context);
        }
    }

    @SuppressLint("PrivateApi")
    public static boolean isEmuiByReflection() {
        String emui = "";
        try {
            Class<?> proClz = Class.forName("android.os.SystemProperties");
            Method method = proClz.getDeclaredMethod("get", String.class);
            emui = (String) method.invoke(proClz, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // emui starts as "" and stays so if reflection fails, which makes this check return false.
        if (emui != null && emui.toLowerCase().contains("emotionui")) {
            return true;
        }
        return false;
    }

    public static String getBuildDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Unique ID
     */
    public static String getDeviceUniqueId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return getOrCreateClientUid(context);
            }
            String imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceIdBuilder.append(imei);
                return deviceIdBuilder.toString();
            }
            String sn = telephonyManager.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceIdBuilder.append(sn);
                return deviceIdBuilder.toString();
            }
            String uuid = getOrCreateClientUid(context);
            if (!TextUtils.isEmpty(uuid)) {
                deviceIdBuilder.append(uuid);
                return deviceIdBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String uuid = getOrCreateClientUid(context);
            if (!TextUtils.isEmpty(uuid)) {
                deviceIdBuilder.append(uuid);
                return deviceIdBuilder.toString();
            }
        }
        return deviceIdBuilder.toString();
    }

    public static String getMiuiVersionName() {
        return getSystemProperty("ro.miui.ui.version.name", "");
    }

    /**
     * The UUID is generated once and committed under "client_uid", so later calls return the same
     * value while that preference is kept.
     */
    public static String getOrCreateClientUid(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance();
        helper.initEditor(context);

        String uuid = helper.getString("client_uid", "");
        Log.i("UUID", uuid);
        if (TextUtils.isEmpty(uuid)) {
            UUID suuid = UUID.randomUUID();
            uuid = suuid.toString();
            helper.putString("client_uid", uuid);
            helper.commit();
            Log.i("UUID", uuid);
        }

        return uuid;
    }

    /**
     * True when any of three MIUI properties exists or the manufacturer is "xiaomi"; without
     * build.prop, a non-empty MIUI version name read by reflection decides.
     */
    public static boolean isMiuiRom() {
        BuildPropReader reader = null;

        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            reader = BuildPropReader.open();
            boolean result = reader.getProperty("ro.miui.ui.version.code", null) != null ||
                reader.getProperty("ro.miui.ui.version.name", null) != null ||
                reader.getProperty("ro.miui.internal.storage", null) != null ||
                "xiaomi".equals(manufacturer);
            return result;
        } catch (IOException e) {
            return !TextUtils.isEmpty(getMiuiVersionName());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static boolean isFlymeRom() {
        BuildPropReader reader = null;
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            reader = BuildPropReader.open();
            // Unlike the other two checks this catches every Exception, and its fallback uses
            // contains where the main path uses startsWith.
            boolean result = "meizu".equals(manufacturer) ||
                reader.getProperty("ro.build.display.id", "").toLowerCase().startsWith("flyme");
            return result;
        } catch (Exception e) {
            return getBuildDisplayId().toLowerCase().contains("flyme");
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
