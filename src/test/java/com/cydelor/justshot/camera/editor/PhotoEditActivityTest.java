/*
 * Exercises PhotoEditActivity on a 60x80 JPEG from the cache folder, passed in the filePath extra
 * as the gallery does. start builds the activity and takes its RenderSurface, then uses GlThread
 * to create and draw the surface. Sticker, filter and beauty choices can then be read back from
 * the surface and its main engine. save() clears the tap guard, taps save, runs the GL thread's
 * queued work and drains the main looper, and nextStarted() then polls for the intent the save's
 * worker thread leads to. Other tests cover the unlock and share dialogs, the storage permission,
 * back presses and a save that fails.
 */
package com.cydelor.justshot.camera.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.common.storage.StorageConfig;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.R;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.justshot.share.ShareDialog;
import com.cydelor.justshot.share.SharePreviewActivity;
import com.cydelor.justshot.view.UnlockDialog;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.response.Sticker;
import com.lanrovo.render.engine.view.GlThread;
import com.lanrovo.render.engine.view.RenderSurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The album photo editor on a picked photo, as the gallery opens it. Robolectric has no EGL, so
 * the test plays the GL thread's part through GlThread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {
    /**
     * Both fields are set by start(), which every test calls first.
     */
    private PhotoEditActivity activity;
    private RenderSurface surface;

    @Before
    public void setUp() throws Exception {
        // Clears statuses and unlocked stickers the singleton would otherwise keep from earlier
        // tests.
        StickerManager.getInstance().reset();
    }

    private void start(boolean storageGranted) throws Exception {
        if (storageGranted) {
            // Without this grant, save asks for storage first;
            // saveAsksForStorageAndSavesOnceGranted starts without it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 60x80 image. The engine width and the saved file's bounds are checked
            // against these numbers.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("filePath", photo.getPath());
        activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        surface = activity.getFaceMainMenu().getRenderSurface();
        // The surface is created on the GL thread and drawn once, and only then is the main looper
        // idled to handle what the renderer posted.
        GlThread.run(surface, () -> surface.onSurfaceCreated(GlThread.GL, null));
        GlThread.draw(surface);
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A tap on save, after the double-tap guard, and the capture it runs on the GL thread. */
    private void save() throws Exception {
        // One second of fake time clears the double-tap guard left by start or by the previous
        // save.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.iv_save);
        shadowOf(getMainLooper()).idle();
        // Runs the GL thread's queued work, which includes the capture the tap asked for. The idle
        // that follows handles what the capture posts back.
        GlThread.run(surface, () -> { });
        shadowOf(getMainLooper()).idle();
    }

    /** The next screen, waiting for the save's worker thread. */
    private Intent nextStarted() throws Exception {
        // Up to 500 polls 10 ms apart, about five seconds of real time. Idling the looper in each
        // round delivers results from the worker thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        // Null means no screen was started, which the tests assert when a save has to stop short.
        return null;
    }

    private void chooseFilter(String path) {
        // Opens the filter panel first so the list has children to search.
        click(R.id.tab_filter);
        ViewGroup list = activity.findViewById(R.id.filter_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by Filter equality on the tag, so a new Filter with the same path finds the
            // cell. Every matching child is clicked.
            if (list.getChildAt(i).getTag().equals(new Filter(activity, path))) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /** A sticker from the server, unpacked in the download folder. */
    private static Sticker downloadedSticker(int id) throws Exception {
        File scene = new File(AppConfig.defaultPackageTag + "/" + id + "/Scene");
        // A Config file under defaultPackageTag/id/Scene, the same layout the camera tests use, so
        // the chosen sticker can be drawn without a download.
        scene.mkdirs();
        try (FileWriter out = new FileWriter(new File(scene, "Config"))) {
            out.write("{\"type\": \"normal\"}");
        }
        // Only the id matters to these tests; the other fields stay empty.
        return new Sticker(id, "", "", 0);
    }

    private StickerMenu stickerMenu() {
        return activity.findViewById(R.id.sticker_menu);
    }

    @Test
    public void opensOnThePickedPhotoWithStickerFilterAndBeautyControls() throws Exception {
        start(true);
        assertEquals(View.VISIBLE, stickerMenu().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_filter).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_beauty).getVisibility());
        // The engine takes the photo's own width of 60 pixels, not the view's.
        assertEquals(60, surface.getMainEngine().getWidth());
        click(R.id.tab_filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_panel).getVisibility());
        // Opening the filter panel hides the sticker menu.
        assertEquals(View.GONE, stickerMenu().getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.filter_list)).getChildCount() >= 3);
    }

    @Test
    public void stickerFilterAndBeautyReachTheRenderer() throws Exception {
        start(true);
        stickerMenu().onStickerSelect(downloadedSticker(102), 1);
        // The selection reaches the surface at once, as the package folder path.
        assertEquals(AppConfig.defaultPackageTag + "/102", surface.getCurrStickerRs());

        chooseFilter("filters/default/purity");
        // The chosen filter is read back from the engine only after the next GL draw.
        GlThread.draw(surface);
        assertEquals(new Filter(activity, "filters/default/purity"), surface.getMainEngine().getFilter());
        assertTrue(activity.findViewById(R.id.filter_list).findViewWithTag(new Filter(activity, "filters/default/purity")).isSelected());

        click(R.id.tab_beauty);
        ((SeekBar) activity.findViewById(R.id.beauty_seekbar)).setProgress(60);
        // Progress 60 on the seek bar reaches the surface as 0.6.
        assertEquals(0.6f, surface.getCPUBeauty(), 1e-4);
    }

    @Test
    public void saveTakesOneTapWithNothingChosenAndTwoWithASticker() throws Exception {
        start(true);
        chooseFilter("filters/origin/origin");
        // With only the origin filter chosen, a single save goes straight to the share preview.
        save();
        Intent preview = nextStarted();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(preview.getStringExtra("filePath"), bounds);
        // The saved file keeps the picked photo's 60x80 size.
        assertEquals(60, bounds.outWidth);
        assertEquals(80, bounds.outHeight);
        // The toast has a custom view, so its text is read from the message view.
        assertEquals("Saved", ShadowToast.getLatestToast().getView().<TextView>findViewById(R.id.message).getText().toString());

        stickerMenu().onStickerSelect(downloadedSticker(102), 1);
        // With a sticker chosen, the first save starts no screen and hides face_sub_menu. Only the
        // second tap leads on to the preview.
        save();
        assertNull(nextStarted());
        assertEquals(View.GONE, activity.findViewById(R.id.face_sub_menu).getVisibility());
        save();
        assertEquals(SharePreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }


    private static void addShareApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Registered for ACTION_SEND with text/plain, so the share dialog finds the app among
        // those that take plain-text sends.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static void layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        // 2000 pixels wide and at most 800 high, so every cell in the share row gets a size before
        // it is clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 2000, root.getMeasuredHeight());
    }

    /** The share target's cell in the dialog's row, by its label. */
    private static View target(Dialog dialog, String label) {
        ViewGroup row = dialog.findViewById(R.id.share_view);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((TextView) row.getChildAt(i)).getText().toString().equals(label)) {
                return row.getChildAt(i);
            }
        }
        // Fails with the label, so a missing target is named in the report.
        throw new AssertionError(label);
    }

    @Test
    public void lockedStickerBlocksSaveUntilSharedToAnApp() throws Exception {
        addShareApp("com.whatsapp", "WhatsApp");
        start(true);
        Sticker locked = downloadedSticker(101);
        // Lock type 1 makes save show UnlockDialog instead of going on, and face_sub_menu stays
        // open.
        locked.setLock_type(1);
        stickerMenu().onStickerSelect(locked, 1);
        save();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnlockDialog);
        assertFalse(activity.findViewById(R.id.face_sub_menu).getVisibility() == View.GONE);

        // The unlock button leads on to the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlock).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        layout(share);
        target(share, "WhatsApp").performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
        // Right after the share, 101 is not yet in unlockedStickers, but the next save still goes
        // on and hides face_sub_menu.
        assertFalse(StickerManager.getInstance().unlockedStickers.contains("101"));

        save();
        assertEquals(View.GONE, activity.findViewById(R.id.face_sub_menu).getVisibility());
    }

    @Test
    public void shareDialogOpensAnInstalledAppSaysWhenMissingAndListsMore() throws Exception {
        addShareApp("com.twitter.android", "Twitter");
        addShareApp("org.example.chat", "Chat");
        start(true);
        List<String> shared = new ArrayList<>();
        // The callback records each share as path:app, and the path it receives is the "101"
        // passed in here.
        ShareDialog dialog = new ShareDialog(activity, "101", (path, app) -> shared.add(path + ":" + app));
        dialog.show();
        layout(dialog);

        // Instagram is listed even though it is not installed; tapping it shows a toast and starts
        // nothing.
        target(dialog, "Instagram").performClick();
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        target(dialog, "Twitter").performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

        // More opens the bottom row with the two apps registered above, and choosing one of them
        // closes the row again.
        target(dialog, "More").performClick();
        ViewGroup apps = dialog.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(2, apps.getChildCount());
        apps.getChildAt(1).performClick();
        assertEquals("org.example.chat", shadowOf(activity).getNextStartedActivity().getPackage());
        // The fixed Twitter cell reports TWITTER to the callback, while an app from the More row
        // reports its label.
        assertEquals("[101:TWITTER, 101:Chat]", shared.toString());
        assertEquals(View.GONE, apps.getVisibility());
    }

    @Test
    public void saveAsksForStorageAndSavesOnceGranted() throws Exception {
        start(false);
        chooseFilter("filters/origin/origin");
        save();
        // Without the grant, save requests the storage permission instead of saving.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric does not answer the request itself, so the test delivers the grant by hand
        // after the guard's second has passed. The save then finishes.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SharePreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backClosesTheOpenPanelThenLeaves() throws Exception {
        start(true);
        activity.onBackPressed();
        assertEquals(View.GONE, stickerMenu().getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatFailedIsRetriedOnTheNextTap() throws Exception {
        start(true);
        chooseFilter("filters/origin/origin");
        // savePath is static, so the test keeps it here and restores it in finally for the tests
        // that follow.
        String folder = StorageConfig.savePath;
        // A file where the camera folder should be: nothing can be written there.
        File blocked = new File(activity.getCacheDir(), "blocked");
        blocked.createNewFile();
        // Swapped only after start, so the change affects nothing but the save.
        StorageConfig.savePath = blocked.getPath();
        try {
            save();
            // Polls up to 500 times, 10 ms apart, for the failure toast while the worker thread
            // tries to write.
            for (int i = 0; i < 500 && !"Could not save the file".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
        } finally {
            StorageConfig.savePath = folder;
        }
        assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
        // A failed save must not open the preview.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the path restored, the next tap saves, which shows the failed attempt left nothing
        // that blocks a retry.
        save();
        assertEquals(SharePreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
