/*
 * Drives ShopResourceManager.download through a successful stamp pack, a cancel, a package the
 * server cannot deliver, a category with no task, an offline attempt and a repeated filter
 * download, and records each outcome in a DownloadCallback. setUp hands the application context to
 * EditConfig and ShopResourceHelper and starts ShopServer before it builds the manager. Each test
 * then takes its package from ShopResourceRepository or from hand-written ResourceInfo JSON. The
 * assertions expect getDownloadState to be 1 right after download starts, 2 after success and 0
 * after a failed or offline attempt. Asynchronous results are awaited with Recorder.await, which
 * runs the main looper while it polls.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.advanceditor.shop.ShopResourceRepository;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.stamp.StampResource;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.server.ShopServer;
import com.google.gson.Gson;
import com.lanrovo.render.engine.filter.FilterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopResourceManagerTest {
    private Context context;
    private ShopResourceManager manager;
    /**
     * JUnit 4 creates a new test instance for each test method, so every test starts with an empty
     * Recorder.
     */
    private final Recorder callback = new Recorder();

    /**
     * Records every callback, so a test can check afterwards whether progress arrived and how the
     * download ended.
     */
    static class Recorder implements DownloadCallback {
        final List<Integer> progress = new ArrayList<>();
        boolean succeeded;
        String failure;

        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }

        /**
         * Polls every 20 ms for up to 10 seconds and ends as soon as either onSuccess or onFailure
         * has fired. Past the deadline the assertTrue fails the test with "timed out".
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!succeeded && failure == null) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                // Runs the tasks posted to Robolectric's main looper, since callbacks posted there
                // are only delivered when the looper is idled.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // EditConfig must hold the context before ShopResourceHelper.init and before the manager
        // is created, because this setup runs them in that order.
        EditConfig.getInstance().context = context;
        ShopResourceHelper.init(context);
        ShopServer.start(new File("stubs/shopserver"));
        manager = new ShopResourceManager(context);
    }

    /**
     * Converts the first resource the repository lists for the category. An empty list makes
     * get(0) throw, which fails the test.
     */
    private ShopResourcePackageV2 offer(int category) throws Exception {
        return ShopResourceHelper.toShopPackage(ShopResourceRepository.getInstance().getResources(category).get(0));
    }

    @Test
    public void stampPackDownloadsWithProgressAndIsInstalled() throws Exception {
        ShopResourcePackageV2 pack = offer(7);
        manager.download(pack, true, callback);
        // Read before await, so it checks the state while the download is still under way.
        assertEquals(1, manager.getDownloadState(context, pack));
        callback.await();
        assertTrue(callback.succeeded);
        assertFalse(callback.progress.isEmpty());
        assertEquals(2, manager.getDownloadState(context, pack));
        assertTrue(StampResource.getStamps().contains(ResourcePaths.candySelfieDir + "stamp_flowers/001/stamp.png"));
    }

    @Test
    public void cancelledDownloadFailsAndIsNoLongerInFlight() throws Exception {
        ShopResourcePackageV2 pack = offer(17);
        manager.download(pack, true, callback);
        // Cancels straight after starting, so the test expects the "cancelled" failure rather than
        // success.
        manager.cancelDownload(pack);
        callback.await();
        assertEquals("cancelled", callback.failure);
        assertFalse(callback.succeeded);
        // Only requires that the package is no longer in flight; either 0 or 2 would pass.
        assertFalse(manager.getDownloadState(context, pack) == 1);
    }

    @Test
    public void missingPackageFailsAndLeavesNoFile() throws Exception {
        // A package URL on the repository's base URL that the test expects to fail with "download
        // failed" and to leave no rain.zip behind.
        ResourceInfo info = new Gson().fromJson("{\"id\":1799,\"category\":17,\"eventname\":\"rain\",\"packageurl\":\""
                + ShopResourceRepository.getBaseUrl() + "editor/packages/rain.zip\"}", ResourceInfo.class);
        ShopResourcePackageV2 pack = ShopResourceHelper.toShopPackage(info);
        manager.download(pack, true, callback);
        callback.await();
        assertEquals("download failed", callback.failure);
        assertFalse(new File(ResourcePaths.particleDir, "rain.zip").exists());
        assertEquals(0, manager.getDownloadState(context, pack));
    }

    @Test
    public void packageOfACategoryWithoutATaskFailsAndIsNoLongerInFlight() throws Exception {
        // No packageurl is given. The test only checks that the attempt does not succeed and does
        // not stay in flight.
        ResourceInfo info = new Gson().fromJson("{\"id\":2501,\"category\":25,\"eventname\":\"reshape\"}", ResourceInfo.class);
        ShopResourcePackageV2 pack = ShopResourceHelper.toShopPackage(info);
        manager.download(pack, true, callback);
        callback.await();
        assertFalse(callback.succeeded);
        assertFalse(manager.getDownloadState(context, pack) == 1);
    }

    @Test
    public void offlineDownloadFailsAtOnce() throws Exception {
        ShopResourcePackageV2 pack = offer(12);
        // Clearing the active network before download makes the failure synchronous, so this test
        // does not call await.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.download(pack, true, callback);
        assertEquals("net error", callback.failure);
        assertEquals(0, manager.getDownloadState(context, pack));
    }

    @Test
    public void filterPackDownloadedAgainIsListedOnce() throws Exception {
        ShopResourcePackageV2 pack = offer(4);
        manager.download(pack, true, callback);
        callback.await();
        Recorder again = new Recorder();
        // A second Recorder is used because the first one's succeeded flag would end the new await
        // at once.
        manager.download(pack, true, again);
        again.await();
        assertTrue(again.succeeded);
        List<Filter> filters = FilterFactory.getFilters();
        // A HashSet drops any filter that equals another under Filter's equals, so equal sizes
        // mean the second download did not add duplicates.
        assertEquals(filters.size(), new HashSet<>(filters).size());
    }
}
