/*
 * Writes each message to logcat and, while writeToFile is true, also appends it with a timestamp
 * to running_log.txt under the app's external podcasts directory. Each public level method reads
 * the calling file's name from a stack trace and passes it to writeLog. writeLog rotates the files
 * before appending once the last measured size exceeds 1 MiB. All logging methods are static
 * synchronized, so callerFileName, logFileLength and the shared date formats are used by one
 * thread at a time through them.
 */
package com.selrilia.dabao.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selrilia.dabao.QHApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static boolean verbose = false;
    /**
     * Holds the size of running_log.txt as read before the most recent append, so rotation reacts
     * to the size seen on the previous write.
     */
    public static long logFileLength = 0;
    public static boolean writeToFile = true;
    private static String callerFileName;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static File getExternalDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
    }

    public synchronized static void rotateLogFiles() {
        // The threshold is 1024 * 1024 = 1048576 bytes. Files shift from the highest number down
        // (4 to 5, ..., 0 to 1), so no file is renamed onto one that has not yet moved. The
        // current log then moves to running_log1.txt, so the next append starts a new file.
        if (logFileLength > 1024 * 1024) {
            //rotate
            File file;
            for (int i = 5; i > 0; i--) {
                file = new File(getExternalDir(QHApplication.getInstance()) + "/log/", "running_log" + (i - 1) + ".txt");
                if (file.exists()) {
                    file.renameTo(new File(getExternalDir(QHApplication.getInstance()) + "/log/", "running_log" + i + ".txt"));
                }
            }
            file = new File(getExternalDir(QHApplication.getInstance()) + "/log/", "running_log.txt");
            if (file.exists()) {
                file.renameTo(new File(getExternalDir(QHApplication.getInstance()) + "/log/", "running_log1" + ".txt"));
            }
        }
    }

    public synchronized static void info(String tag, String str) {
        try {
            // Frame 0 is this method and frame 1 is its caller, so the recorded file name is the
            // caller's. A missing name becomes "".
            callerFileName = new Throwable().getStackTrace()[1].getFileName();
            if (callerFileName == null) {
                callerFileName = "";
            }
        } catch (Exception ignore) {
        }
        Log.i("hecp", callerFileName.replace(".java", "") + " -> " + str);
        writeLog("hecp", str, callerFileName);
    }

    private synchronized static void writeLog(String tag, String str, String className) {
        if (writeToFile) {
            Date date = new Date();
            String title = dateFormat.format(date);
            String t = timeFormat.format(date);
            String content = t + "    " + className + " " + tag + "    " + str;
            File file = new File(getExternalDir(QHApplication.getInstance()) + "/log");
            if (!file.exists()) {
                file.mkdirs();
            }

            rotateLogFiles();
            file = new File(getExternalDir(QHApplication.getInstance()) + "/log/", "running_log.txt");
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                // The length is read before writing, so it does not include the line about to be
                // appended.
                logFileLength = file.length();
                fw = new FileWriter(file, true);
                bw = new BufferedWriter(fw);
                bw.write(content);
                bw.newLine();
                bw.close();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On failure only fw is closed here. The error is printed and not rethrown, so
                // callers never receive an IOException from logging.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    public synchronized static void warn(String tag, Throwable e) {
        try {
            callerFileName = new Throwable().getStackTrace()[1].getFileName();
            if (callerFileName == null) {
                callerFileName = "";
            }
        } catch (Exception ignore) {
        }

        Log.i("hecp", callerFileName.replace(".java", "") + " -> ");
        Log.w("hecp", e);
        // Only the exception's message goes to the file (the text "null" when there is none),
        // while logcat gets the full stack trace through Log.w.
        writeLog("hecp", e.getMessage(), callerFileName);
    }

    public synchronized static void error(String tag, String str) {
        try {
            callerFileName = new Throwable().getStackTrace()[1].getFileName();
            if (callerFileName == null) {
                callerFileName = "";
            }
        } catch (Exception ignore) {
        }
        Log.e("hecp", callerFileName.replace(".java", "") + " -> " + str);
        writeLog("hecp", str, callerFileName);
    }

    public synchronized static void debug(String tag, String str) {
        try {
            callerFileName = new Throwable().getStackTrace()[1].getFileName();
            if (callerFileName == null) {
                callerFileName = "";
            }
        } catch (Exception ignore) {
        }
        Log.d("hecp", callerFileName.replace(".java", "") + " -> " + str);
        writeLog("hecp", str, callerFileName);
    }

}
