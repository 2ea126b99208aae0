/*
 * Collects error and feature-usage records and posts them as JSON to a statistics endpoint.
 * recordError and recordFunction build beans stamped with the current UID and a time in seconds,
 * then hand them to DACode. saveErrors and saveFunctions write batches to the database managers.
 * uploadLogsAsync runs uploadErrors and then uploadFunctions. Each of those checks connectivity,
 * resolves the endpoint with getUploadUrl, builds a {uid, data, type} payload and sends it through
 * postJson. After a successful upload, the stored rows are deleted and the upload time is saved in
 * preferences, which later calls read to decide whether to send again.
 */
package com.selrilia.dabao.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.app.main.life.util.DateUtil;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.ErrorBean;
import com.selrilia.dabao.entity.FunctionBean;
import com.selrilia.dabao.manager.database.ErrorRecordDao;
import com.selrilia.dabao.manager.database.FunctionDBManager;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStatisticsUtil {

    /**
     * These are set once, when the class is first loaded, from the application singleton, and
     * every static method shares them. Methods fetch a new manager only when the matching field is
     * null.
     */
    private static QHApplication application = QHApplication.getInstance();
    private static ErrorRecordDao errorManager = ErrorRecordDao.getInstance(application);
    private static FunctionDBManager functionManager = FunctionDBManager.getInstance(application);
    private static PreferenceHelper preferences = PreferenceHelper.getInstance();


    /**
     * 将单条错误日志上传到服务器
     *
     * @return -1:上传失败 200：上传成功
     */
    public static int uploadSingleError(ErrorBean errorBean, Context context) {
        // -1 is returned on each failure path: no network, an empty address, missing package info,
        // or a response that postJson does not count as success.
        int result = -1;
        boolean isNetConnected = NetworkUtil.isNetworkConnected(context);
        if (!isNetConnected)
            return result;
        String address = getUploadUrl(context);
        if (TextUtils.isEmpty(address))
            return result;

        PackageManager packageManager = context.getPackageManager();
        try {
            // Package info is needed only for versionName. If the lookup throws
            // NameNotFoundException, the catch below leaves result at -1 and nothing is sent.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            JSONArray mJsonArray = new JSONArray();
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("level", errorBean.getLevel());
            tempMap.put("msg", String.valueOf(errorBean.getMessage()));
            tempMap.put("qlinkv", String.valueOf(packageInfo.versionName));
            tempMap.put("system", "Android " + Build.VERSION.RELEASE);
            tempMap.put("time", errorBean.getTime());
            try {
                // The single error goes at index 0, so "data" is a one-element array in the same
                // shape that uploadErrors sends for many rows.
                mJsonArray.put(0, new JSONObject(tempMap));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, Object> params = new HashMap<>();
            params.put("uid", Constant.UID);
            params.put("data", mJsonArray);
            // Type 3 marks error logs, the same value uploadErrors uses; uploadFunctions sends 1.
            params.put("type", 3);
            if (!TextUtils.isEmpty(params.toString())) {
                Log.i("DataStatisticsUtil", "uploadErrorToServer: 将单条错误信息上传到服务器(针对登陆失败、注册失败等即时上传操作)-上传日志url:" + address);
                // Unlike uploadErrors, this sends at once without the count, elapsed-time or
                // day-of-week checks. It neither stores nor deletes any database rows.
                result = postJson(address, params, "utf-8");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serializes the map to a JSONObject, POSTs it, and reads the response body. It returns 200
     * only when the body parses as JSON with boolean "success" set to true. An IOException, an
     * empty body, a non-JSON body, or a missing or false "success" all give -1. The HTTP status
     * code is not read directly; HttpURLConnection reports error statuses as an IOException from
     * getInputStream.
     */
    public static int postJson(String url, Map<String, Object> map, String charset) {
        int result = -1;
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        JSONObject json = new JSONObject(map);
        // getBytes() encodes with the platform default charset. The charset argument only fills
        // the Char-Set header and does not change these bytes.
        byte[] bytes = json.toString().getBytes();
        try {
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            // A 3-second limit applies to establishing the connection and to each read.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Char-Set", charset);
            // The header must equal the exact number of bytes written below, which is why it comes
            // from the same array.
            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            out = conn.getOutputStream();
            out.write(bytes);
            in = conn.getInputStream();
            String content = readStream(in);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonResult = new JSONObject(content);
                    // optBoolean with a false default means a response without "success", or with
                    // a non-boolean value, counts as a failure.
                    if (jsonResult.optBoolean("success", false)) {
                        result = 200;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Logger.error("DataStatisticsUtil", String.format("err: %s", e.toString()));
        } finally {
            // Both streams are closed in finally, so they are released whether the exchange
            // succeeded, failed, or threw.
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("DataStatisticsUtil", "submitPostData: 上传日志/统计功能返回值:" + result);
        return result;
    }


    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. For example, a
     * 2500-byte body is read as 1024, 1024 and 452 bytes. If an IOException occurs part way, the
     * bytes gathered so far are still returned. The result is decoded with the platform default
     * charset and logged.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = new String(baos.toByteArray());
        Log.i("DataStatisticsUtil", "dealResponseResult: " + result);
        return result;
    }


    /**
     * 记录功能使用
     *
     * @param page     页面
     * @param function 功能
     */
    public static void recordFunction(int page, int function, Context context) {
        if (functionManager == null) {
            functionManager = FunctionDBManager.getInstance(context);
        }
        FunctionBean functionBean = new FunctionBean();
        functionBean.setUid((int) Constant.UID);
        // Record times are stored as int seconds.
        functionBean.setTime((int) (System.currentTimeMillis() / 1000));
        functionBean.setFunction(function);
        functionBean.setPage(page);
        // The bean is only passed to DACode here; it is not written to the database by this
        // method.
        DACode.getInstance().addData(functionBean);
    }

    /**
     * 记录错误信息（错误日志）
     *
     * @param level   错误级别
     * @param message 错误细节
     */
    public static void recordError(int level, String message) {
        if (errorManager == null) {
            errorManager = ErrorRecordDao.getInstance(application);
        }
        ErrorBean errorBean = new ErrorBean();
        errorBean.setLevel(level);
        errorBean.setUid((int) Constant.UID);
        errorBean.setMessage(message);
        // Same seconds conversion as recordFunction, so error and function times share one unit.
        errorBean.setTime((int) (System.currentTimeMillis() / 1000));
        DACode.getInstance().addData(errorBean);
    }

    /**
     * 开启新线程上传错误日志、功能使用情况
     */
    public static void uploadLogsAsync(final Context context) {
        // A new thread is started on each call. Errors are uploaded before functions, one after
        // the other on that thread, and both return codes are discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadErrors(context);
                uploadFunctions(context);
            }
        }).start();
    }

    /**
     * 保存错误
     */
    public static void saveErrors(LinkedList<ErrorBean> errorList) {
        if (errorManager == null) {
            errorManager = ErrorRecordDao.getInstance(application);
        }
        // Inserts the whole batch through the shared static DAO, fetching it first if the field is
        // null.
        errorManager.insertErrors(errorList);
    }

    /**
     * 上传错误
     */
    public static int uploadErrors(Context context) {

        int result = -1;

        boolean isNetConnected = NetworkUtil.isNetworkConnected(context);
        if (!isNetConnected)
            return result;
        String address = getUploadUrl(context);
        if (TextUtils.isEmpty(address)) {
            return result;
        }

        // This local variable shadows the static errorManager field and is fetched with the
        // caller's context.
        ErrorRecordDao errorManager = ErrorRecordDao.getInstance(context);
        if (null != errorManager) {
            List<ErrorBean> errors = errorManager.queryAllErrors();
            // With no stored errors, -1 is returned before any payload is built or any request is
            // made.
            if (errors == null || errors.size() == 0) {
                return result;
            }

            JSONArray mJsonArray = new JSONArray();
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Each stored row becomes one JSON object at index i, so the array keeps the order
                // returned by queryAllErrors.
                for (int i = 0; i < errors.size(); i++) {
                    ErrorBean errorEntity = errors.get(i);
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("level", errorEntity.getLevel());
                    tempMap.put("msg", String.valueOf(errorEntity.getMessage()));
                    tempMap.put("qlinkv", String.valueOf(packageInfo.versionName));
                    // Here "system" is the bare release string. uploadSingleError and
                    // uploadFunctions prefix it with "Android ".
                    tempMap.put("system", String.valueOf(Build.VERSION.RELEASE));
                    tempMap.put("time", errorEntity.getTime());

                    try {
                        mJsonArray.put(i, new JSONObject(tempMap));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Map<String, Object> params = new HashMap<>();
                params.put("uid", Constant.UID);
                params.put("data", mJsonArray);
                params.put("type", 3);

                Log.i("DataStatisticsUtil", "uploadErrorToServer: mJsonArray:" + mJsonArray);
                if (!TextUtils.isEmpty(params.toString())) {
                    //数据库中错误数据不少于2条，就上传。
                    boolean shouldUpload = false;
                    // The three checks below are ORed: any one of them enables the upload. For
                    // example, with one stored error, a last upload two hours ago, and
                    // getDayOfWeek returning 5, nothing is sent and -1 is returned.
                    if (errorManager.getErrorCount() >= 2) {
                        shouldUpload = true;
                    }
                    //一天就检查是否可以上传一次
                    preferences.initPrefs(application);
                    // If the key was never written, the default of 0 makes the difference equal to
                    // the current time. The first run therefore always passes the 24-hour check.
                    long lastTime = System.currentTimeMillis() - preferences.getLong("lastUploadLogTime", 0L);
                    // 1000*60*60*24 = 86,400,000 ms, which is small enough that the int
                    // multiplication does not overflow.
                    if (lastTime >= 1000 * 60 * 60 * 24) {
                        shouldUpload = true;
                    }
                    //在指定日期范围内上传错误日志
                    if (DateUtil.getDayOfWeek() >= 3 && DateUtil.getDayOfWeek() <= 4) {
                        shouldUpload = true;
                    }

                    Log.i("DataStatisticsUtil", "shouldUpload:" + shouldUpload);
                    if (shouldUpload) {
                        Log.i("DataStatisticsUtil", "uploadErrorToServer: 上传日志url:" + address);
                        result = postJson(address, params, "utf-8");
                        if (result == 200) {
                            // Rows are deleted and the timestamp is saved only after postJson
                            // reports 200. After a failure the same rows stay stored and are sent
                            // again on a later call.
                            errorManager.deleteAllErrors();
                            // initEditor must run before putLong, and commit must follow for the
                            // value to persist.
                            preferences.initEditor(application);
                            preferences.putLong("lastUploadLogTime", System.currentTimeMillis());
                            preferences.commit();
                        }
                    } else {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            result = -1;
        }
        return result;
    }


    /**
     * 保存功能使用情况
     */
    public static void saveFunctions(LinkedList<FunctionBean> functionList) {
        if (functionManager == null) {
            functionManager = FunctionDBManager.getInstance(application);
        }
        functionManager.insertAll(functionList);
    }


    /**
     * 上传功能使用情况
     */
    public static int uploadFunctions(Context context) {

        int result = -1;
        boolean isNetConnected = NetworkUtil.isNetworkConnected(context);
        if (!isNetConnected)
            return result;
        String address = getUploadUrl(context);
        if (TextUtils.isEmpty(address)) {
            return result;
        }
        if (functionManager == null) {
            functionManager = FunctionDBManager.getInstance(context);
        }
        // Reads every stored function record through the shared static manager, which is fetched
        // first if it was null.
        List<FunctionBean> functionBeans = functionManager.queryAll();

        if (functionBeans == null || functionBeans.size() == 0) {
            return result;
        }

        JSONArray mJsonArray = new JSONArray();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            for (int i = 0; i < functionBeans.size(); i++) {
                FunctionBean functionBean = functionBeans.get(i);
                Map<String, Object> tempMap = new HashMap<>();
                // Function rows use "page" and "oper" keys in place of the "level" and "msg" keys
                // of error rows. The version, system and time fields are shared.
                tempMap.put("page", functionBean.getPage());
                tempMap.put("oper", functionBean.getFunction());
                tempMap.put("qlinkv", String.valueOf(packageInfo.versionName));
                tempMap.put("system", "Android " + Build.VERSION.RELEASE);
                tempMap.put("time", functionBean.getTime());

                try {
                    mJsonArray.put(i, new JSONObject(tempMap));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("uid", Constant.UID);
            params.put("data", mJsonArray);
            params.put("type", 1);

            Log.i("DataStatisticsUtil", "uploadErrorToServer: mJsonArray:" + mJsonArray);
            if (!TextUtils.isEmpty(params.toString())) {
                //数据库中功能数据不少于2条，就上传。
                boolean shouldUpload = false;
                // Uses the same threshold of at least 2 rows as uploadErrors, counted here from
                // the function table.
                if (functionManager.getCount() >= 2) {
                    shouldUpload = true;
                }
                //一天就检查是否可以上传一次
                preferences.initPrefs(application);
                // Uses a separate "lastUploadFunTime" key, so the 24-hour windows for functions
                // and errors are tracked independently.
                long lastTime = System.currentTimeMillis() - preferences.getLong("lastUploadFunTime", 0L);
                if (lastTime >= 1000 * 60 * 60 * 24) {
                    shouldUpload = true;
                }
                //在指定日期范围内上传功能使用情况
                if (DateUtil.getDayOfWeek() >= 3 && DateUtil.getDayOfWeek() <= 4) {
                    shouldUpload = true;
                }

                Log.i("DataStatisticsUtil", "shouldUpload:" + shouldUpload);
                if (shouldUpload) {
                    Log.i("DataStatisticsUtil", "uploadFunctionEventsToServer: 上传日志url:" + address);
                    result = postJson(address, params, "UTF-8");
                    if (result == 200) {
                        // As with errors, the table is cleared and the time recorded only after a
                        // confirmed success.
                        functionManager.deleteAll();
                        preferences.initEditor(application);
                        preferences.putLong("lastUploadFunTime", System.currentTimeMillis());
                        preferences.commit();
                    }
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * Starts from a default address and replaces it with one chosen by an exact match on the app's
     * version code. If NetApi's server info has a non-empty host and a non-zero port, that info
     * overrides everything. In that case the result is the host and port followed by the same
     * /api/v1/qlink/upload path.
     */
    public static String getUploadUrl(Context context) {
        String address = "http://mps.statistics.example:85/api/v1/qlink/upload";
        try {
            int currentVersionCode = CharUtils.getVersionCode(context);
            if (currentVersionCode == 68550912) {
                address = "http://203.0.113.10:29285/api/v1/qlink/upload";
            } else if (currentVersionCode == 68616448) {
                address = "http://10.10.19.201:85/api/v1/qlink/upload";
            } else {
                address = "http://mps.statistics.example:85/api/v1/qlink/upload";
            }

            ServerInfo mServerInfo = NetApi.getInstance().getServerInfo();
            if (mServerInfo != null && (!TextUtils.isEmpty(mServerInfo.getMpsServer()) && mServerInfo.getMpsServerPort() != 0)) {
                // Locale.US makes the %d port format with ASCII digits whatever the device locale
                // is.
                address = String.format(Locale.US, "http://%s:%d", mServerInfo.getMpsServer(), mServerInfo.getMpsServerPort());
                address += "/api/v1/qlink/upload";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return address;
    }


}
