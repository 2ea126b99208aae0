/*
 * Turns JSON from a server or from a string into lists of string-to-string maps for the screens
 * that call it. fetchUrlJson issues a blocking GET, reads the body with readAllBytes and, for the
 * updateVersion source, maps each recordList entry. parseJsonList takes an already fetched body
 * and picks the keys to copy by its source tag. Every value is stored as a String, and missing
 * JSON keys become defaults from org.json's opt methods rather than errors.
 */
package com.selrilia.dabao.app.main.life.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteJsonLoader {

    /**
     * This makes a blocking network call, so it must not run on the Android main thread. A failure
     * is logged and thrown on to the caller. A non-200 status returns an empty list.
     */
    public static List<Map<String, String>> fetchUrlJson(String path, String source) throws Exception {
        String fetchResult = "";
        List<Map<String, String>> result = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            //设置连接超时为5秒
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // getResponseCode sends the request and blocks until the status arrives.
            if (conn.getResponseCode() == 200) {
                //得到输入流
                InputStream mInputStream = conn.getInputStream();
                byte[] data;
                // The finally closes the stream even when reading fails part way.
                try {
                    data = readAllBytes(mInputStream);
                } finally {
                    mInputStream.close();
                }
                //获得server返回的字符串
                fetchResult = new String(data);
                // A body that is not a JSON object throws JSONException, which the catch below
                // logs and rethrows.
                final JSONObject jsonObject = new JSONObject(fetchResult);

                // Only the updateVersion source is mapped; any other source returns an empty list
                // even on a 200 response.
                if ("updateVersion".equals(source)) {
                    JSONArray mArray = jsonObject.getJSONArray("recordList");
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject jsonubject = mArray.getJSONObject(i);
                        Map<String, String> record = new HashMap<>();
                        // A missing result becomes "0" and missing string fields become empty
                        // strings, since the opt methods supply defaults instead of throwing.
                        record.put("result", String.valueOf(jsonubject.optInt("result", 0)));
                        record.put("apk", jsonubject.optString("apk"));
                        record.put("describ", jsonubject.optString("describ"));
                        record.put("system", jsonubject.optString("system"));
                        record.put("version", jsonubject.optString("version"));
                        result.add(record);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, network or parsing, is logged and rethrown, while the finally still
            // disconnects the connection.
            e.printStackTrace();
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Never throws JSONException: bad JSON, or a missing or non-array primaryJsonArrayName, yields
     * an empty list, and an error part way keeps the maps already added. source must not be null
     * once the array has elements, and an unknown source yields an empty list.
     */
    public static List<Map<String, String>> parseJsonList(String fetchResult, String primaryJsonArrayName, String source) {
        List<Map<String, String>> result = new ArrayList<>();
        JSONObject resultJson;
        JSONArray mArray = null;

        try {
            resultJson = new JSONObject(fetchResult);
            mArray = resultJson.getJSONArray(primaryJsonArrayName);
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject jsonubject = mArray.getJSONObject(i);
                Map<String, String> data = new HashMap<>();
                // The checks are separate ifs, not an else chain, but source equals at most one
                // tag, so each element adds at most one map.
                if (source.equals("fromPermissionManageIndex")) {
                    data.put("identify", jsonubject.optString("id"));
                    data.put("status", String.valueOf(jsonubject.optInt("status")));
                    data.put("name", jsonubject.optString("name"));
                    data.put("package", jsonubject.optString("package"));
                    // The element's own id is kept as identify, and id is replaced by 1000 plus
                    // the position, so the third element gets 1002.
                    data.put("id", String.valueOf(i + 1000));
                    result.add(data);
                }

                if (source.equals("fromGroupPermission")) {
                    data.put("name", jsonubject.optString("name"));
                    data.put("package", jsonubject.optString("package"));
                    result.add(data);
                }

                if (source.equals("fromEditPermission")) {
                    data.put("name", jsonubject.optString("name"));
                    data.put("package", jsonubject.optString("package"));
                    result.add(data);
                }

                if (source.equals("fromHornIndex")) {
                    data.put("id", String.valueOf(jsonubject.optInt("id")));
                    data.put("name", jsonubject.optString("name"));
                    data.put("type", String.valueOf(jsonubject.optInt("type")));
                    data.put("mode", String.valueOf(jsonubject.optInt("mode")));
                    // state does not come from JSON; every entry starts at 0.
                    data.put("state", "0");
                    result.add(data);
                }

                if (source.equals("fromCreateNewHorn")) {
                    data.put("id", String.valueOf(jsonubject.optInt("id")));
                    data.put("name", jsonubject.optString("name"));
                    data.put("path", jsonubject.optString("path"));
                    result.add(data);
                }

                if (source.equals("fromHornDetail")) {
                    data.put("id", String.valueOf(jsonubject.optInt("id")));
                    data.put("name", jsonubject.optString("name"));
                    data.put("content", jsonubject.optString("content"));
                    data.put("type", String.valueOf(jsonubject.optInt("type")));
                    data.put("mode", String.valueOf(jsonubject.optInt("mode")));
                    result.add(data);
                }

                if (source.equals("fromCreateNewHornFile")) {
                    data.put("id", String.valueOf(jsonubject.optInt("id")));
                    data.put("name", jsonubject.optString("name"));
                    data.put("path", jsonubject.optString("path"));
                    data.put("type", jsonubject.optInt("type") + "");
                    result.add(data);
                }

                if (source.equals("getThirdPartAppDatas")) {
                    data.put("appPackage", String.valueOf(jsonubject.optString("package")));
                    data.put("appImgUrl", jsonubject.optString("icon"));
                    // Names are percent-decoded. A malformed escape throws an unchecked exception
                    // from UrlDecoder that the JSONException catch does not stop, so it reaches
                    // the caller.
                    data.put("appName", UrlDecoder.decode(jsonubject.optString("name")));
                    result.add(data);
                }

                if (source.equals("getCurrentOpenApps")) {
                    data.put("appPackage", String.valueOf(jsonubject.optString("package")));
                    Log.i("1028", "androidUitl->" + jsonubject.optString("package"));
                    result.add(data);
                }

                if (source.equals("getBasicApps")) {
                    data.put("package", String.valueOf(jsonubject.optString("package")));
                    data.put("name", String.valueOf(jsonubject.optString("name")));
                    result.add(data);
                }

                if (source.equals("getThirdPartAppList")) {
                    data.put("package", String.valueOf(jsonubject.optString("package")));
                    data.put("appImgUrl", jsonubject.optString("icon"));
                    data.put("appName", UrlDecoder.decode(jsonubject.optString("name")));
                    result.add(data);
                }

                if (source.equals("getAttendanceList")) {
                    data.put("name", String.valueOf(jsonubject.optString("name")));
                    data.put("time", String.valueOf(jsonubject.optLong("time")));
                    data.put("status", String.valueOf(jsonubject.optInt("status")));
                    result.add(data);
                }

                if (source.equals("getVisitorsList")) {
                    data.put("custom_name", String.valueOf(jsonubject.optString("custom_name")));
                    data.put("employee_name", String.valueOf(jsonubject.optString("employee_name")));
                    data.put("time", String.valueOf(jsonubject.optLong("time")));
                    data.put("status", String.valueOf(jsonubject.optInt("status")));
                    result.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads until end of stream in chunks of at most 1024 bytes, so a 2500-byte body needs at
     * least three reads. It closes the input stream itself, so callers must not use it afterwards.
     */
    public static byte[] readAllBytes(InputStream inputStream)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
        // contents.
        outStream.close();
        inputStream.close();

        return outStream.toByteArray();
    }

}
