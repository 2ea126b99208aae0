package com.selrilia.dabao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Application the manifest names is QHApplication; its start loads the stored user
 * into Constant, opens the greenDAO session on dabao.db and starts QHService.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellProcessStartTest {

    @Test
    public void processStartSetsUpConstantsDatabaseAndService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QHApplication);
        assertEquals(app, QHApplication.getInstance());

        // nothing stored: no user
        assertEquals(-1L, Constant.UID);
        assertEquals("", Constant.ACCOUNT);
        assertEquals(0, Constant.LOGIN_STATE);

        assertNotNull(QHApplication.getDaoSession());
        assertTrue(app.getDatabasePath("dabao.db").exists());

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(QHService.class.getName(), service.getComponent().getClassName());

        // a stored user is what the start loads
        app.getSharedPreferences("dabao", Context.MODE_PRIVATE).edit()
                .putLong("uid", 10001L).putString("account", "13800138000").commit();
        ((QHApplication) app).loadUserConstants();
        assertEquals(10001L, Constant.UID);
        assertEquals("13800138000", Constant.ACCOUNT);
    }
}
