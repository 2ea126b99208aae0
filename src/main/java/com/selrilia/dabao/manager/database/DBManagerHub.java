/*
 * Provides one lazily created hub that holds the shared QLinkDbHelper and DBManager, both obtained
 * with the same context.
 */
package com.selrilia.dabao.manager.database;

import android.content.Context;

public class DBManagerHub {

    private static volatile DBManagerHub instance;

    private QLinkDbHelper dbHelper;
    private DBManager dbManager;

    private DBManagerHub(Context context){
        dbHelper = QLinkDbHelper.getInstance(context);
        dbManager = DBManager.getInstance(context);
    }

    public static DBManagerHub getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManagerHub.class) {
                if (instance == null) {
                    // Only the first caller's context counts; it is reduced to the application
                    // context before being handed to both singletons.
                    instance = new DBManagerHub(context == null ? null : context.getApplicationContext());
                }
            }
        }

        return instance;
    }

}
