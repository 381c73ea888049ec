/*
 * Robolectric tests for ZipUtil.unzip, EditUtil.runWithProgress, MatrixAnimator and the
 * EnhanceValueUtil mappings. The zip tests build archives in a temporary folder and check the
 * files and progress values that come out. The dialog and animator tests wait on a latch, then
 * poll the main looper or the animator until the work has finished.
 */
package com.cydelor.advanceditor.editbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.advanceditor.editbase.util.EditUtil;
import com.cydelor.advanceditor.editbase.util.ZipUtil;
import com.cydelor.advanceditor.editbase.view.MatrixAnimator;
import com.cydelor.advanceditor.photoedit.enhance.EnhanceValueUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWritesEntriesReportsProgressAndSkipsEscapes() throws Exception {
        // The archive holds a directory entry, a file inside it, and an entry whose name climbs
        // out of the destination with "../".
        File zip = tmp.newFile("pkg.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("stamp/"));
            out.putNextEntry(new ZipEntry("stamp/config.json"));
            out.write("{\"n\":1}".getBytes(StandardCharsets.UTF_8));
            // Resolved against dest, which is tmp/out, this name would land at tmp/evil.txt; the
            // assertion below checks that it does not.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
        }
        File dest = new File(tmp.getRoot(), "out");
        List<Integer> progress = new ArrayList<>();
        // progress::add records each value the callback reports.
        assertTrue(ZipUtil.unzip(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath() + "/", progress::add));
        assertEquals("{\"n\":1}", new String(Files.readAllBytes(new File(dest, "stamp/config.json").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(progress.isEmpty());
        // A missing archive makes unzip return false, and a null progress callback does not throw.
        assertFalse(ZipUtil.unzip(RuntimeEnvironment.getApplication(), new File(tmp.getRoot(), "none.zip").getPath(), dest.getPath() + "/", null));
    }

    @Test
    public void progressDialogShowsWhileTheTaskRunsThenGoes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownLatch done = new CountDownLatch(1);
        // The handler is bound to the main looper, which the loop below idles by hand.
        EditUtil.runWithProgress(activity, done::countDown, new Handler(Looper.getMainLooper()));
        // getLatestDialog returns the most recently shown dialog, which is the progress dialog
        // here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Up to 50 polls of 20ms, about one second, idling the main looper each time so that
        // posted work can dismiss the dialog.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void matrixAnimationEndsExactlyOnTheTarget() throws Exception {
        Matrix target = new Matrix();
        Matrix to = new Matrix();
        to.setScale(2f, 3f);
        // The latch needs 21 frame callbacks from the animator before the end state is checked.
        CountDownLatch frames = new CountDownLatch(21);
        MatrixAnimator animator = new MatrixAnimator();
        animator.start(target, to, mx -> frames.countDown());
        assertTrue(frames.await(5, TimeUnit.SECONDS));
        // Up to 50 polls of 10ms give the animator time to finish its last step.
        for (int i = 0; i < 50 && animator.isRunning(); i++) {
            Thread.sleep(10);
        }
        // Matrix equality compares all nine values, so the target must end at exactly a 2 by 3
        // scale.
        assertEquals(to, target);
    }

    @Test
    public void temperatureMapsPiecewiseOntoTheKelvinRange() {
        // Inputs 0, 50 and 100 map to 40000, 6600 and 2000, so the value falls as the input rises,
        // with a different slope on each side of 50.
        assertEquals(40000f, EnhanceValueUtil.toTemperature(0), 0.01f);
        assertEquals(6600f, EnhanceValueUtil.toTemperature(50), 0.01f);
        assertEquals(2000f, EnhanceValueUtil.toTemperature(100), 0.01f);
        // A brightness input of 25 maps to zero.
        assertEquals(0f, EnhanceValueUtil.toBrightness(25), 0.0001f);
    }

    @Test
    public void unzipCreatesFoldersThatHaveNoEntryOfTheirOwn() throws Exception {
        File zip = tmp.newFile("nodirs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // There is only a file entry, with none for snow/ or snow/thumb/, so unzip must create
            // the parent folders itself.
            out.putNextEntry(new ZipEntry("snow/thumb/show.gif"));
            out.write(1);
        }
        File dest = new File(tmp.getRoot(), "out");
        assertTrue(ZipUtil.unzip(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath() + "/", null));
        assertTrue(new File(dest, "snow/thumb/show.gif").isFile());
    }
}
