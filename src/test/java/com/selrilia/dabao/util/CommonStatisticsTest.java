/*
 * Checks the statistics path end to end. Rows recorded through DataStatisticsUtil are written to
 * ErrorRecordDao and FunctionDBManager once the only screen pauses and stops. uploadLogsAsync then
 * posts them to StatisticsServer as JSON uploads told apart by a type field, after which the
 * uploaded error rows are removed. A second test uploads app info directly and reads it back as
 * type 2.
 */
package com.selrilia.dabao.util;

import android.app.Application;

import com.selrilia.dabao.app.common.file.FileSystemActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.manager.database.ErrorRecordDao;
import com.selrilia.dabao.manager.database.FunctionDBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Statistics rows recorded by the app go to the database when the last
 * screen stops and are uploaded to the statistics server (its stand-in, found through the server
 * info the NetApi stand-in reports).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonStatisticsTest {

    /**
     * Scans every upload and keeps the last one with a matching type, or null if none has arrived
     * yet; the wait conditions poll this until it is non-null.
     */
    private static JSONObject upload(int type) {
        JSONObject found = null;
        for (JSONObject upload : StatisticsServer.get().uploads()) {
            if (upload.optInt("type") == type) found = upload;
        }
        return found;
    }

    @Test
    public void recordedRowsReachTheStatisticsServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The uid is set before recording, and the error upload is later checked for this same
        // 4321.
        Constant.UID = 4321;
        // A started screen is needed so that stopping it below causes the recorded rows to be
        // written.
        ActivityController<FileSystemActivity> screen = Robolectric.buildActivity(FileSystemActivity.class).setup();

        DataStatisticsUtil.recordFunction(1, DACode.FUNCTION_DENGLUYEMIAN_DENGLU, app);
        DataStatisticsUtil.recordError(6, "cmd:3 error:201006");
        DataStatisticsUtil.recordError(6, "cmd:9 error:201001");
        screen.pause().stop();
        // The write is asynchronous, so the test polls until both tables hold their rows: two
        // errors and one function record.
        MainTestSupport.waitFor("rows stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ErrorRecordDao.getInstance(app).getErrorCount() == 2 && FunctionDBManager.getInstance(app).getCount() == 1;
            }
        });

        DataStatisticsUtil.uploadLogsAsync(app);
        MainTestSupport.waitFor("uploads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload(3) != null && upload(1) != null;
            }
        });

        // Type 3 carries the error rows in the order they were recorded, and type 1 carries the
        // function rows with page and oper fields.
        JSONObject errors = upload(3);
        assertEquals(4321, errors.getInt("uid"));
        JSONArray rows = errors.getJSONArray("data");
        assertEquals(2, rows.length());
        assertEquals("cmd:3 error:201006", rows.getJSONObject(0).getString("msg"));
        JSONObject function = upload(1).getJSONArray("data").getJSONObject(0);
        assertEquals(1, function.getInt("page"));
        assertEquals(DACode.FUNCTION_DENGLUYEMIAN_DENGLU, function.getInt("oper"));
        // Removal follows the upload asynchronously, so it is polled rather than checked at once.
        MainTestSupport.waitFor("rows removed after upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ErrorRecordDao.getInstance(app).getErrorCount() == 0;
            }
        });
    }

    @Test
    public void appInfoIsUploadedWithType2() throws Exception {
        Constant.UID = 4322;
        DabaoHelper.uploadAppInfo(RuntimeEnvironment.getApplication());
        MainTestSupport.waitFor("app info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload(2) != null;
            }
        });
        JSONObject info = upload(2).getJSONArray("data").getJSONObject(0);
        assertNotNull(info.optString("qlinkv", null));
        // The system field comes from the running platform release, so the expected value is built
        // the same way instead of being written out.
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, info.getString("system"));
    }
}
