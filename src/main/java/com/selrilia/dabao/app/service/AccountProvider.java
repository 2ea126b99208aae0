/*
 * A content provider whose operations only log a debug line and hand back empty results: delete
 * and update report zero rows, while insert, query and getType return null. Its CONTENT_URI is the
 * address SyncService passes to notifyChange on every sync run.
 */
package com.selrilia.dabao.app.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.veldevel.lib.util.Logger;

public class AccountProvider extends ContentProvider {

    /**
     * Authority and path that SyncService notifies; the methods below ignore the uri they receive,
     * so no request is matched against it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.selrilia.dabao.account/data");
    private String TAG = "AccountProvider";

    public AccountProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.logDebug(TAG, "AccountProvider->delete");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Logger.logDebug(TAG, "AccountProvider->getType");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.logDebug(TAG, "AccountProvider->insert");
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Logger.logDebug(TAG, "AccountProvider->query");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Logger.logDebug(TAG, "AccountProvider->update");
        return 0;
    }
}
