/*
 * Runs ParticleResourceManager against the stub shop server started from stubs/shopserver and
 * records each list of names its callback reports. The bundled asset particles are reported first,
 * then that list merged with the names the server or the cached JSON adds. The second test points
 * the server URL, held in a system property, at a failing path to check that the cached list is
 * used and left unchanged.
 */
package com.cydelor.appprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.shop.cache.ShopDataCache;
import com.cydelor.shop.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParticleResourceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callback fires off the test thread while the test polls, so the list must tolerate
     * concurrent adds and reads.
     */
    private final List<List<String>> loads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShopServer.start(new File("stubs/shopserver"));
    }

    /**
     * Polls up to 500 × 10 ms, about five seconds, for count callbacks, then asserts the exact
     * count, so a missing callback fails after the wait.
     */
    private void load(int count) throws Exception {
        // Each reported list is copied so later changes to it cannot alter the recorded snapshot.
        new ParticleResourceManager().initResource(app, (list, items) -> loads.add(new ArrayList<>(items)));
        for (int i = 0; i < 500 && loads.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, loads.size());
    }

    @Test
    public void assetParticlesFirstThenServerOnesNotYetListed() throws Exception {
        load(2);
        assertEquals(Arrays.asList("stars"), loads.get(0));
        assertEquals(Arrays.asList("stars", "snow"), loads.get(1));
        // The first asset particle becomes the pre-used one.
        assertEquals("stars", AppStorageUtils.getPreUseParticle(app));
        // The server's list is kept in the shop cache as JSON, including the new "snow".
        assertTrue(ShopDataCache.getInstance().getParticleListJson().contains("\"snow\""));
    }

    @Test
    public void whenTheServerFailsTheCachedListStays() throws Exception {
        String cached = "[{\"name\": \"rain\", \"packageUrl\": \"p\"}]";
        ShopDataCache.getInstance().setParticleListJson(cached);
        String url = System.getProperty("shop.server.url");
        // Appending "down/" sends requests to a path the stub fails; the finally block restores
        // the URL so later tests reach the working server.
        System.setProperty("shop.server.url", url + "down/");
        try {
            load(1);
            // The extra wait lets any late second callback arrive, so the assertion below can show
            // none came.
            Thread.sleep(500);
        } finally {
            System.setProperty("shop.server.url", url);
        }
        // Exactly one callback: the asset "stars" plus "rain" from the cached JSON.
        assertEquals(Arrays.asList(Arrays.asList("stars", "rain")), loads);
        assertEquals(cached, ShopDataCache.getInstance().getParticleListJson());
    }
}
