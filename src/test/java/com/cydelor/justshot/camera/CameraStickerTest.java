/*
 * Drives the camera screen's sticker menu under Robolectric. Each test starts ShopServer on the
 * stubs/shopserver folder and resets the StickerManager singleton. It then opens CameraActivity
 * and taps tabs, cells and buttons, and checks sticker statuses, the package files under
 * AppConfig.defaultPackageTag and what the render surface draws. Downloads run off the main
 * thread, so every check that follows one goes through waitFor, which advances the main looper and
 * sleeps between polls. Scene pages are found by laying out the whole window and matching each
 * page adapter's selected position, with -1 for the MY page.
 */
package com.cydelor.justshot.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.common.storage.LocalStorage;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.R;
import com.cydelor.justshot.menu.StickerAdapter;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.justshot.menu.widget.StickerPageItemView;
import com.cydelor.justshot.view.StickerAdDialog;
import com.cydelor.shop.server.ShopServer;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.shop.server.response.StickerMessage;
import com.cydelor.stickersdk.filter.CameraControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The camera screen's sticker menu against the server replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStickerTest {
    /**
     * Set by openMenu. After a second openMenu it points at the newest activity, and every helper
     * below reads its views from it.
     */
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registers the device cameras, as StartTest also does, before any CameraActivity is
        // built.
        CameraActivityTest.addCameras();
        ShopServer.start(new File("stubs/shopserver"));
        // StickerManager is a process-wide singleton, so its statuses and usedStickers are cleared
        // here. Otherwise a download or tap from an earlier test would change the statuses and
        // positions the next test asserts on.
        StickerManager.getInstance().reset();
        StickerManager.getInstance().usedStickers.clear();
    }

    /** Opens the camera screen and its sticker menu, and waits for the scenes. */
    private void openMenu() throws Exception {
        // Builds a fresh CameraActivity on every call and replaces the field. StickerManager is
        // not reset here, so a second call sees what the first one loaded.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.btn_sticker).performClick();
        // Three tab views mean the scene list has arrived. The tests use index 0 for MY and index
        // 2 for the Cute scene.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.sticker_scene_tabs)).getChildCount() == 3);
    }

    /** The page of the scene, laid out, once it has stickers. */
    private StickerPageItemView page(int sceneId) throws Exception {
        // The pager creates its pages only during layout, and the stickers arrive asynchronously.
        // So the lookup is repeated until a non-empty page for the scene exists, then run once
        // more to return it.
        waitFor(() -> page(activity.findViewById(R.id.sticker_pager), sceneId) != null);
        return page(activity.findViewById(R.id.sticker_pager), sceneId);
    }

    private StickerPageItemView page(ViewPager pager, int sceneId) {
        View root = activity.getWindow().getDecorView();
        // Forces a 480x800 measure and layout of the whole window on every call, because ViewPager
        // and RecyclerView attach children only during layout. Without it the loop finds no pages
        // or view holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            StickerPageItemView child = (StickerPageItemView) pager.getChildAt(i);
            // A page matches when its adapter holds this scene id as its selected position and it
            // is not an empty page. If nothing matches yet it returns null, which waitFor treats
            // as not ready.
            if (((StickerAdapter) child.getAdapter()).getSelectedPosition() == sceneId && !child.isEmptyPage()) {
                return child;
            }
        }
        return null;
    }

    private static Sticker sticker(StickerPageItemView page, int position) {
        return ((StickerAdapter) page.getAdapter()).getSticker(position);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds. Each round advances fake main-looper time by 50 ms, so all rounds
        // cover 25 s of posted delays, and sleeps 10 ms of real time so download threads can
        // progress.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails the test instead of returning, so a condition that never holds shows up as timed
        // out.
        throw new AssertionError("timed out");
    }

    @Test
    public void stickerControlOpensScenesFromTheServerPagedByScene() throws Exception {
        openMenu();
        ViewGroup tabs = activity.findViewById(R.id.sticker_scene_tabs);
        assertEquals("MY", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Cute", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Position 1 of scene 150 holds sticker 101, and position 0 is the one-key cell. Before
        // any tap the sticker's status is "0".
        StickerPageItemView hot = page(150);
        assertEquals(101, sticker(hot, 1).getRes_id());
        assertEquals("0", StickerManager.getInstance().getStickerStatus(101));

        // The third tab switches the pager to scene 151, whose first cell is already a sticker.
        tabs.getChildAt(2).performClick();
        assertEquals(201, sticker(page(151), 0).getRes_id());
    }

    private static void click(StickerPageItemView page, int position) {
        // Needs a view holder, so the page must have been laid out by page() first. A position
        // that is not laid out gives null here.
        page.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static File packageOf(int id) {
        // Points to the Config file inside the package's Scene folder. The tests treat its
        // presence as the sticker being on the device.
        return new File(AppConfig.defaultPackageTag + "/" + id + "/Scene/Config");
    }

    /** A sticker package already on the device. */
    private static void install(int id) throws Exception {
        packageOf(id).getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(packageOf(id))) {
            // A minimal config with a normal type, enough for the tests that follow to treat the
            // package as ready.
            out.write("{\"type\": \"normal\"}");
        }
    }

    private static String status(int id) {
        return StickerManager.getInstance().getStickerStatus(id);
    }

    @Test
    public void tappingAStickerNotOnTheDeviceDownloadsAndUnpacksIt() throws Exception {
        openMenu();
        click(page(150), 1);
        // The status reads "1" right after the tap, and reads "2" only after the background
        // download and unpack. That is why the second check has to wait.
        assertEquals("1", status(101));
        waitFor(() -> "2".equals(status(101)));
        assertTrue(packageOf(101).isFile());
    }

    @Test
    public void tappingAReadyStickerDrawsItAndKeepsItForTheNextStart() throws Exception {
        install(101);
        openMenu();
        click(page(150), 1);
        String path = AppConfig.defaultPackageTag + "/101";
        CameraControlView cameraView = activity.findViewById(R.id.camera_view);
        // The renderer gets the package folder path, not the Config file inside it.
        assertEquals(path, cameraView.getRenderSurface().getCurrStickerRs());
        assertEquals(path, AppStorageUtils.getDefaultSticker(activity));

        // An activity built afterwards picks up the saved default sticker and draws it from the
        // start.
        CameraActivity next = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(path, ((CameraControlView) next.findViewById(R.id.camera_view)).getRenderSurface().getCurrStickerRs());
    }

    @Test
    public void withoutNetworkOrServerTheMenuSaysSoAndKeepsItsStickers() throws Exception {
        openMenu();
        assertEquals(101, sticker(page(150), 1).getRes_id());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be restored later. Setting it to null makes the app
        // see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // This open has no network, so it must show the network error toast yet still list sticker
        // 101. The sticker comes from the StickerManager state of the first open, because setUp
        // does not run in between.
        openMenu();
        assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(101, sticker(page(150), 1).getRes_id());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        String url = System.getProperty("shop.server.url");
        // Appending down/ sends the menu's load to a path the server does not serve, so it fails
        // while the network is up. The finally block restores the property because system
        // properties outlive the test.
        System.setProperty("shop.server.url", url + "down/");
        try {
            // Clears the earlier toast so the wait below passes only on a new one.
            ShadowToast.reset();
            openMenu();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
            assertEquals(101, sticker(page(150), 1).getRes_id());
        } finally {
            System.setProperty("shop.server.url", url);
        }
    }

    @Test
    public void downloadDialogShowsProgressAndTheRecommendedSticker() throws Exception {
        openMenu();
        // The recommend list lands in LocalStorage some time after the menu opens. The tap waits
        // for it so the dialog can show the recommended sticker.
        waitFor(() -> LocalStorage.from(activity).getList("ad_sticker_recommend_list", StickerMessage.class) != null);
        click(page(150), 2);
        // Tapping sticker 102 at position 2, which is not installed, opens this dialog. Its status
        // text changes to sta_downloaded once the package is unpacked.
        StickerAdDialog dialog = (StickerAdDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_sticker_recommend).getVisibility());
        TextView statusText = dialog.findViewById(R.id.tv_sticker_status);
        waitFor(() -> activity.getString(R.string.sta_downloaded).equals(statusText.getText().toString()));
        assertTrue(packageOf(102).isFile());
    }

    @Test
    public void oneKeyCellDownloadsAllStickersOfTheScene() throws Exception {
        openMenu();
        // Position 0 of a scene page is the one-key cell. It downloads every sticker of the scene,
        // here 101 and 102.
        click(page(150), 0);
        waitFor(() -> "2".equals(status(101)) && "2".equals(status(102)));
        assertTrue(packageOf(102).isFile());
    }

    @Test
    public void trashCellDeletesTheStickersChosenInTheGrid() throws Exception {
        install(101);
        openMenu();
        // Choosing the installed sticker makes it the default and puts it on the MY page at
        // position 1.
        click(page(150), 1);
        ((ViewGroup) activity.findViewById(R.id.sticker_scene_tabs)).getChildAt(0).performClick();
        StickerPageItemView my = page(-1);
        assertEquals(101, sticker(my, 1).getRes_id());
        // Position 0 of the MY page is the trash cell, which shows the grid of stickers to manage.
        click(my, 0);
        RecyclerView grid = activity.findViewById(R.id.sticker_manage_list);
        // Called only to lay out the window again, so the grid's view holders exist before its
        // first cell is tapped.
        page(activity.findViewById(R.id.sticker_pager), -1);
        // Ticks the first sticker in the grid; the delete button then removes the ticked sticker.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_icon_sticker).performClick();
        activity.findViewById(R.id.btn_sticker_delete).performClick();

        // Deleting resets the status and removes the package. It also empties the MY slot and
        // clears the default sticker, since the deleted sticker was in use.
        assertEquals("0", status(101));
        assertFalse(packageOf(101).exists());
        assertNull(sticker(page(-1), 1));
        assertEquals("", AppStorageUtils.getDefaultSticker(activity));
    }

    @Test
    public void afterARestartADownloadedStickerOnTheMyPageIsChosenOffline() throws Exception {
        install(201);
        install(101);
        openMenu();
        ViewGroup tabs = activity.findViewById(R.id.sticker_scene_tabs);
        tabs.getChildAt(2).performClick();
        click(page(151), 0);
        tabs.getChildAt(1).performClick();
        click(page(150), 1);
        // Resetting the singleton and cutting the network makes the next open behave like a fresh
        // start that cannot reach the server.
        StickerManager.getInstance().reset();
        StickerManager.getInstance().usedStickers.clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMenu();
        ((ViewGroup) activity.findViewById(R.id.sticker_scene_tabs)).getChildAt(0).performClick();
        StickerPageItemView my = page(-1);
        // The test does not fix the order of 201 and 101 on the MY page, so it taps whichever of
        // positions 1 and 2 holds 201.
        click(my, sticker(my, 1).getRes_id() == 201 ? 1 : 2);
        CameraControlView cameraView = activity.findViewById(R.id.camera_view);
        assertEquals(AppConfig.defaultPackageTag + "/201", cameraView.getRenderSurface().getCurrStickerRs());
    }

    @Test
    public void aStickerUnusedFor14DaysIsUnloaded() throws Exception {
        install(101);
        AppStorageUtils.setRemoveStickerBy14Days(RuntimeEnvironment.getApplication(), true);
        // 15L keeps the product in long arithmetic: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms,
        // one day past the 14-day limit switched on above.
        AppStorageUtils.setStickerUseTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000, 101);
        openMenu();
        // Waits for the scene page to load before polling for the unload.
        page(150);
        waitFor(() -> "0".equals(status(101)) && !packageOf(101).exists());
    }

    @Test
    public void aPackageTheServerDoesNotHaveFailsTheDownload() throws Exception {
        openMenu();
        // A sticker id whose zip the server does not have. Calling onStickerDownload on the menu
        // directly avoids needing a cell for it.
        Sticker missing = new Sticker(301, "", System.getProperty("shop.server.url") + "files/301.zip", 0);
        ((StickerAdapter.StickerClickListener) activity.findViewById(R.id.sticker_menu)).onStickerDownload(missing);
        TextView statusText = ShadowDialog.getLatestDialog().findViewById(R.id.tv_sticker_status);
        // The test waits for status "3", after which the dialog's status text must read
        // download_failed.
        waitFor(() -> "3".equals(status(301)));
        assertEquals(activity.getString(R.string.download_failed), statusText.getText().toString());
    }
}
