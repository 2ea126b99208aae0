// Stand-in for the Xiaomi MiPush SDK's log sink set-up (the vendor SDK is not served by Maven Central).
// Keeps the logger the app hands over; the push stand-in writes its own log lines through log().
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
