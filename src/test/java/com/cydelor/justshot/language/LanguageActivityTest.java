/*
 * Checks that the language screen marks the stored language choice and stores the row the user
 * taps, building and showing the activity with Robolectric against the app's real storage.
 */
package com.cydelor.justshot.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.justshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void checksTheStoredLanguageAndStoresTheTappedOne() {
        // Storing index 2 before the activity is built is what lets the check marks below prove
        // the screen reads the setting when it starts.
        AppStorageUtils.setLanguageSetting(RuntimeEnvironment.getApplication(), 2);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_language);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("English", ((TextView) list.getChildAt(0).findViewById(R.id.tv_language)).getText().toString());
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.cb_language)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.cb_language)).getDrawable());

        // Child index equals adapter position here only because all six rows are laid out from the
        // top.
        list.getChildAt(3).performClick();
        assertEquals(3, AppStorageUtils.getLanguageSetting(activity));
    }
}
