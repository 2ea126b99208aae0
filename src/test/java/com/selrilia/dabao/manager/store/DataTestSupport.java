package com.selrilia.dabao.manager.store;

import com.selrilia.dabao.entity.Constant;

import java.lang.reflect.Field;

/**
 * The stores are process singletons that take QHApplication's DaoSession once. Robolectric gives
 * every test a new application (and a new dabao.db) in the same class loader, so the Data tests drop
 * the store singletons before and after each test, as a new process would.
 */
public final class DataTestSupport {

    private static final Class<?>[] STORES = {
            ChatDBManager.class, CompanyStore.class, FriendDataManager.class, GroupChatDataManager.class,
            NoticeDataManager.class, SessionDBManager.class, UserInfoDBManager.class};

    private DataTestSupport() {
    }

    public static void resetStores(long uid) throws Exception {
        for (Class<?> store : STORES) {
            Field field = store.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Constant.UID = uid;
    }
}
