/*
 * Copies every app database file to a "mydbs" folder on external storage, then asks the media
 * scanner to index each copy. The copying runs inside an RxJava map on a new thread. The resulting
 * path array is delivered on the Android main thread, which sends one scan broadcast per file.
 * Nothing happens unless external storage is mounted.
 */
package com.selrilia.dabao.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库导出
 */

public final class DatabaseExporter {

    public static void exportDatabases(final Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();
            // The emitted value only triggers one run of the map; the copy work does not depend on
            // it.
            mCompositeDisposable.add(io.reactivex.Flowable.just(1).map(new io.reactivex.functions.Function<Integer, String[]>() {
                @Override
                public String[] apply(Integer integer) throws Exception {
                    String[] databases = context.getApplicationContext().databaseList();
                    // Both arrays are sized to databaseList(), so each database gets one slot.
                    // With no databases both arrays are empty and nothing is copied or scanned.
                    File[] files = new File[databases.length];
                    String[] filePaths = new String[databases.length];
                    int length = 0;
                    for (String db : databases) {
                        Logger.error(null, "db=" + db);
                        File databasePath = context.getApplicationContext().getDatabasePath(db);
                        files[length] = databasePath;
                        length++;
                    }
                    // The directory is created before copying because FileOutputStream cannot
                    // create missing parent folders.
                    String filePath = Environment.getExternalStorageDirectory() + "/mydbs/";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    for (int i = 0; i < files.length; i++) {
                        // Each copy keeps the database's file name, so running the export again
                        // overwrites earlier copies that have the same name.
                        copyFile(files[i].getPath(), filePath + files[i].getName());
                        filePaths[i] = filePath + files[i].getName();
                    }
                    return filePaths;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String[]>() {
                public void scanFiles(String[] filePaths) throws Exception {
                    for (String filePath : filePaths) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(new File(filePath)));
                        // 通过Intent发送广播
                        context.sendBroadcast(scanIntent);
                    }
                }

                @Override
                public void accept(String[] o) throws Exception {
                    // The upstream function returns String[].
                    scanFiles(o);
                }
            }));
        }
    }

    private static int copyFile(String fromFile, String toFile) {
        int byteRead;// 读取的字节数

        try (InputStream in = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFile)) {
            byte[] buffer = new byte[1024];

            // read() returns -1 at end of stream, which ends the loop. Each pass writes only the
            // bytes actually read into the 1024-byte buffer.
            while ((byteRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteRead);// 文件写入
            }
        } catch (Exception e) {
            // Any failure to open, read or write returns -1 instead of throwing.
            // Try-with-resources closes both streams either way.
            return -1;
        }
        return 0;
    }
}
