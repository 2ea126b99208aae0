/*
 * Static HTTP helpers that upload a file as a multipart form or as a PUT body, download a URL to a
 * file through HttpURLConnection or a shared OkHttpClient, and read a URL into a string. Both
 * download methods report to one static listener, set by setListener and cleared by clearListener.
 * They call onStart, then onProgress for each chunk, then onSuccess or onFailure. Each read copies
 * the listener into a local before calling it, so a concurrent clear cannot leave the call on
 * null. Failures are printed with printStackTrace and reach callers as null or false, not as
 * exceptions.
 */
package com.selrilia.dabao.util;

import android.text.TextUtils;

import com.selrilia.dabao.app.common.file.callback.FileOperationCallback;
import com.selrilia.dabao.app.common.file.callback.FileOperationListener;
import com.selrilia.dabao.app.common.file.callback.MainThreadFileCallback;
import com.veldevel.lib.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP操作类
 */
public class HttpUtil {


    /**
     * Volatile so that a listener set or cleared on one thread is seen by a download running on
     * another; null means no progress is reported.
     */
    private static volatile FileOperationCallback listener;

    /**
     * One client instance is reused by every downloadFileWithClient call.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    public static void clearListener() {
        listener = null;
    }

    public static void setListener(FileOperationListener operator) {
        // The listener is stored wrapped in a MainThreadFileCallback, so the download methods call
        // the wrapper rather than the given FileOperationListener directly.
        listener = new MainThreadFileCallback(operator);
    }

    /**
     * 上传文件时使用，以Form（表单键值对）形式上传文件
     */
    public static String uploadMultipartFile(String urlPath, String filePath) {
        // The random UUID is the multipart boundary; the same value must appear in the
        // Content-Type header and around the file part below, so both take it from this one
        // variable.
        String boundary = UUID.randomUUID().toString();
        try {

            File uploadFile = new File(filePath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlPath).openConnection();
            // Connect and read timeouts are 30 * 1000 = 30 000 ms each.
            httpURLConnection.setConnectTimeout(30 * 1000);
            httpURLConnection.setReadTimeout(30 * 1000);
            //允许输入
            httpURLConnection.setDoInput(true);
            //允许输出
            httpURLConnection.setDoOutput(true);
            //不允许使用缓存
            httpURLConnection.setUseCaches(false);
            //请求方式
            httpURLConnection.setRequestMethod("POST");
            //设置接收类型为utf-8
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            httpURLConnection.setRequestProperty("connection", "keep-alive");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            if (uploadFile != null) {
                InputStream inputStream = new FileInputStream(uploadFile);
                try {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

                StringBuffer sb0 = new StringBuffer();
                // Part header: the boundary line, a form field named upfile carrying the file
                // name, and a fixed image/jpeg type whatever the file holds, then the blank line
                // that separates the headers from the raw bytes.
                sb0.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + uploadFile.getName() + "\"\r\n")
                        .append("Content-Type:image/jpeg").append("\r\n").append("\r\n");
                dataOutputStream.write(sb0.toString().getBytes());
                byte[] bytes = new byte[1024];
                int temp = 0;
                while ((temp = inputStream.read(bytes)) != -1) {
                    dataOutputStream.write(bytes, 0, temp);
                }
                inputStream.close();

                // The CRLF ends the file data, and the boundary with a trailing double dash closes
                // the multipart body; without it the server cannot tell where the form ends.
                dataOutputStream.write("\r\n".getBytes());
                dataOutputStream.write(("--" + boundary + "--\r\n").getBytes());

                dataOutputStream.flush();


                // Asking for the response code sends the request and waits for the reply.
                Logger.logDebug("upfile", "response code:" + httpURLConnection.getResponseCode());


                // Only HTTP 200 yields a result; any other code falls through to the final return
                // null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {

                        // readLine drops line terminators, so each line is re-joined with a
                        // newline; a non-empty result therefore always ends in one.
                        sb.append(line).append("\n");
                    }
                    bufferedReader.close();
                    Logger.logInfo("upfile", sb.toString());
                    return sb.toString();
                }
                } finally {
                    inputStream.close();
                    httpURLConnection.disconnect();
                }

            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on a non-200 reply or on any IOException, including a file that cannot be
        // opened.
        return null;
    }

    /**
     * 下载文件
     */
    public static boolean downloadFile(String urlStr, String path) {
        Logger.logInfo("HttpUtil", "downLoadFileByHttp, url=" + urlStr + ",path=" + path);

        // onStart fires before the arguments are checked, so an empty URL or path produces onStart
        // followed at once by onFailure.
        FileOperationCallback callback = listener;
        if (callback != null) {
            callback.onStart(path);
        }
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(path)) {

            callback = listener;
            if (callback != null) {
                callback.onFailure(path);
            }
            return false;
        }

        HttpURLConnection httpConn = null;
        InputStream input = null;
        RandomAccessFile randAccessFile = null;
        try {
            File file = new File(path);
            // Missing parent directories are created first, because the file cannot be created or
            // opened for writing without them.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }

            URL fileUrl = new URL(urlStr);
            httpConn = (HttpURLConnection) fileUrl.openConnection();
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            input = httpConn.getInputStream();
            BufferedInputStream biStream = new BufferedInputStream(input);

            // "rw" creates the file if needed; setLength(0) drops any old content before writing.
            randAccessFile = new RandomAccessFile(path,
                    "rw");
            randAccessFile.setLength(0);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = biStream.read(buffer)) != -1) {
                randAccessFile.write(buffer, 0, count);
                callback = listener;
                if (callback != null) {
                    // Progress here is the byte count written so far, taken from the file length,
                    // not a percentage as in downloadFileWithClient.
                    callback.onProgress(path, randAccessFile.length());
                }
            }

            //close stream
            biStream.close();

            randAccessFile.close();
            input.close();

            callback = listener;
            if (callback != null) {
                callback.onSuccess(path);
            }
            return true;
        } catch (IOException e) {
            callback = listener;
            if (callback != null) {
                callback.onFailure(path);
            }
            e.printStackTrace();
            File we = new File(path);
            // deleteOnExit only schedules removal for when the JVM exits, so the partial file
            // stays on disk until then.
            we.deleteOnExit();
        } finally {
            // These closes repeat the ones in the try block so the stream, file and connection are
            // also released when an exception skipped them.
            closeQuietly(input);
            closeQuietly(randAccessFile);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return false;
    }

    /**
     * Closes a possibly null resource and ignores any IOException, so it can run in finally blocks
     * without masking the original outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 下载文件
     */
    public static boolean downloadFileWithClient(String urlStr, String path) {
        Logger.logInfo("HttpUtil", "downLoadFileByHttp, url=" + urlStr + ",path=" + path);

        FileOperationCallback callback = listener;
        if (callback != null) {
            callback.onStart(path);
        }
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(path)) {

            callback = listener;
            if (callback != null) {
                callback.onFailure(path);
            }
            return false;
        }


        Request request = new Request.Builder().url(urlStr).build();

        Response response = null;

        FileOutputStream fos = null;
        InputStream in = null;
        byte[] buff = new byte[2048];
        // Data goes to path plus .temp and replaces path only after the whole body is read, so a
        // failed download never leaves a partial file under the final name.
        String temp = String.format("%s.temp", path);
        try {
            response = httpClient.newCall(request).execute();

            // Only status 200 counts as success; any other code closes the response and reports
            // failure.
            if (response != null && response.code() == 200) {

                File file = new File(temp);
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }

                InputStream imIsStream = response.body().byteStream();
                in = imIsStream;
                long totalSize = response.body().contentLength();
                long readSize = 0l;
                fos = new FileOutputStream(file);
                int len = 0;
                while ((len = imIsStream.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                    readSize += len;
                    // Percentage is bytes read over the declared length; for example, 512 of 2048
                    // bytes gives 1.0f * 512 / 2048 * 100 = 25.
                    int progress = (int) (1.0f * readSize / totalSize * 100);
                    callback = listener;
                    if (callback != null) {
                        callback.onProgress(path, progress);
                    }

                }


                fos.flush();

                // The rename runs after the flush so that the final file holds every byte written.
                HttpUtil.renameFile(temp, path);
                callback = listener;
                if (callback != null) {
                    callback.onSuccess(path);
                }

                return true;
            } else {
                if (response != null) {
                    response.close();
                }
                callback = listener;
                if (callback != null) {
                    callback.onFailure(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback = listener;
            if (callback != null) {
                callback.onFailure(path);
            }
            File we = new File(temp);
            we.deleteOnExit();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    /**
     * Renames only when the source exists; the boolean from renameTo is not passed back to the
     * caller.
     */
    public static void renameFile(String oldFile, String newFile) {
        File temp = new File(oldFile);
        if (temp.exists()) {
            temp.renameTo(new File(newFile));
        }
    }

    /**
     * 联网获取HTML信息
     *
     * @param url 地址
     */
    public static String readUrlToString(String url) {

        HttpURLConnection conn = null;
        InputStream inStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            URL mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inStream = conn.getInputStream();

            // The whole body is buffered in memory before its size is checked.
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                // 往内存中写入
                byteArrayOutputStream.write(buffer, 0, len);
            }
            // 限制大小
            if (byteArrayOutputStream.size() <= 1048576) {
                Logger.logInfo("HttpUtil", "size=" + byteArrayOutputStream.size());
                // Bodies up to 1048576 bytes are decoded as UTF-8; a body of 1048577 bytes skips
                // this branch and the method returns null.
                return new String(byteArrayOutputStream.toByteArray(), "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.reset();
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean uploadFileByPut(String urlstr, String path) {
        // An empty URL or path returns false before anything is opened.
        if (TextUtils.isEmpty(urlstr) || TextUtils.isEmpty(path)) {
            return false;
        }
        URL url;
        HttpURLConnection httpConnection = null;
        RandomAccessFile accessFile = null;
        try {
            // "r" opens the file read-only, so a wrong path fails here instead of sending an
            // empty body.
            accessFile = new RandomAccessFile(path, "r");
            url = new URL(urlstr);
            httpConnection = (HttpURLConnection) url.openConnection();
            byte[] lbyteBuffer = new byte[1024];
            // Connect timeout is 10 * 60 * 1000 = 600 000 ms, ten minutes.
            httpConnection.setConnectTimeout(10 * 60 * 1000);
            // A chunk length of 0 selects the default chunk size, so the body is streamed in
            // chunks instead of being buffered to compute a Content-Length.
            httpConnection.setChunkedStreamingMode(0);
            httpConnection.setRequestMethod("PUT");
            httpConnection.setDoOutput(true);
            // The Content-Type header is sent with an empty value.
            httpConnection.setRequestProperty("Content-Type", "");

            //writing file to output stream
            OutputStream fileOutputStream = httpConnection.getOutputStream();
            int temp;
            while ((temp = accessFile.read(lbyteBuffer)) > 0) {
                fileOutputStream.write(lbyteBuffer, 0, temp);
            }
            fileOutputStream.flush();
            fileOutputStream.close();

            // Only 200 counts as success; other success codes such as 201 or 204 still return
            // false.
            if (httpConnection.getResponseCode() == 200) {
                return true;
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
