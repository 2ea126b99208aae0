/*
 * Keeps one process-wide DBManager that holds the shared QLinkDbHelper, created by double-checked
 * locking on a volatile field.
 */
package com.selrilia.dabao.manager.database;

import android.content.Context;

public class DBManager {

    private static volatile DBManager instance;

    private QLinkDbHelper dbHelper;

    private DBManager(Context context) {
        dbHelper = QLinkDbHelper.getInstance(context);
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    // Only the first call's context is used, reduced to its application context;
                    // later arguments are ignored.
                    instance = new DBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
