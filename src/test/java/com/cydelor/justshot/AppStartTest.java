/*
 * Checks what JustShotApplication does at start-up and when the last activity is gone. Robolectric
 * builds the manifest's application class, which must hand itself to AppConfig, have the filter
 * catalogue ready, and turn quick save off once the only activity is destroyed.
 */
package com.cydelor.justshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.common.ContextHolder;
import com.lanrovo.render.engine.filter.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startGivesAppConfigItsContextAndSettingsReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JustShotApplication);
        assertSame(app, AppConfig.getInstance().context);
        // Integers saved under a key read back through the same AppConfig.
        AppConfig.getInstance().saveInt(app, "camera_ratio", 3);
        assertEquals(3, AppConfig.getInstance().loadInt(app, "camera_ratio", 0));
        // checkAndUpdateVersion returns true the first time a key is checked and false after that,
        // since the first call records it.
        assertTrue(AppConfig.getInstance().checkAndUpdateVersion("guide"));
        assertFalse(AppConfig.getInstance().checkAndUpdateVersion("guide"));
        // The filter catalogue is ready before any screen opens.
        assertFalse(FilterFactory.getFilters().isEmpty());
    }

    @Test
    public void lastActivityGoneTurnsQuickSaveOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppStorageUtils.setQuickSaveEnabled(app, true);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // ContextHolder holds the application, not the activity just created.
        assertSame(app, ContextHolder.getContext());
        // Full teardown of the only activity turns quick save off.
        c.pause().stop().destroy();
        assertFalse(AppStorageUtils.isQuickSaveEnabled(app));
    }
}
