/*
 * Runs FileSystemActivity over a mounted external storage holding a Docs folder with a four-byte
 * report.pdf and a zero-length empty.txt. Each test opens Docs and then taps a file; clickRow
 * finds a row by its visible text and clicks the row view. Picking the non-empty file finishes
 * with RESULT_OK and its path in the "path" extra, while the empty one is refused and back returns
 * to the parent list instead of closing the screen.
 */
package com.selrilia.dabao.app.common.file;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FileSystemActivity browses the storage and returns the picked file's path.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonFileSystemTest {

    private File report;
    private File empty;

    @Before
    public void setUp() throws Exception {
        // The activity reads external storage, so it is marked mounted and the read permission
        // granted before any test builds the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // left from an earlier run.
        assertTrue(docs.mkdirs() || docs.isDirectory());
        report = new File(docs, "report.pdf");
        FileOutputStream out = new FileOutputStream(report);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        empty = new File(docs, "empty.txt");
        // Likewise createNewFile is false for an existing file and isFile accepts it; its length
        // stays zero.
        assertTrue(empty.createNewFile() || empty.isFile());
    }

    private static void clickRow(FileSystemActivity activity, String name) {
        // Idling first lets the list finish loading so the row's text can be found.
        MainTestSupport.idle();
        View view = MainTestSupport.findText(activity.findViewById(R.id.file_system_recycler), name);
        assertNotNull("row " + name, view);
        // The matched text view sits inside the row; climbing until the parent is the RecyclerView
        // reaches the row item view itself, which is what gets clicked.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling after the click lets a folder open or the screen finish before the caller checks.
        MainTestSupport.idle();
    }

    @Test
    public void pickedFileReturnsItsPath() {
        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();

        clickRow(activity, "Docs");
        clickRow(activity, "report.pdf");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(report.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void emptyFileIsRefusedAndBackGoesUp() {
        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();

        clickRow(activity, "Docs");
        clickRow(activity, "empty.txt");
        // A zero-length file does not finish the screen, so no result is returned.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        MainTestSupport.idle();
        // Back from inside Docs moves up one level: the screen stays open and the Docs row is
        // listed again.
        assertFalse(activity.isFinishing());
        assertNotNull(MainTestSupport.findText(activity.findViewById(R.id.file_system_recycler), "Docs"));
    }
}
