/*
 * Holds content URIs for messages, users and login. Its constructor warms several store singletons
 * by calling getInstance and keeps the DBManager instance as providerStore. Apart from the
 * constructor, the class declares no methods.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.net.Uri;

import com.selrilia.dabao.manager.database.DBManager;
import com.selrilia.dabao.manager.database.DBManagerHub;
import com.selrilia.dabao.manager.database.FriendDao;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.SessionDBManager;

public class ContentProviderHelper extends BaseManager {

    private static final Uri messageUri = Uri.parse("content://com.selrilia.Provider/message");
    private static final Uri userUri = Uri.parse("content://com.selrilia.Provider/user");
    private static final Uri loginUri = Uri.parse("content://com.selrilia.Provider/login");
    private Context context;
    private DBManager providerStore;

    public ContentProviderHelper(Context context) {
        super();
        this.context = context;
        // The getInstance results here are discarded, so these calls run only for their side
        // effects.
        ChatDBManager.getInstance();
        SessionDBManager.getInstance();
        FriendDao.getInstance(context);
        DBManagerHub.getInstance(context);
        providerStore = DBManager.getInstance(context);
    }

}
