/*
 * Opens BrowseImgActivity on the camera bucket at index 1 and walks one session: the pager holds
 * that bucket's three media with the second shown, deleting it after the confirm dialog removes
 * its file, its store row and one page, and the camera button ends with RESULT_OK. The delete runs
 * off the main thread, so the test waits through awaitDeleted.
 */
package com.melnetor.gallery.imgbrowse;

import static com.melnetor.gallery.MediaFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.gallery.R;
import com.melnetor.gallery.MediaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class BrowseImgActivityTest {

    @Test
    public void browsesAFolderFromAnIndexDeletesAndGoesBackToTheCamera() throws Exception {
        MediaFixture media = MediaFixture.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseImgActivity.class)
                .putExtra("img_list_dir", MediaFixture.CAMERA).putExtra("index", 1);
        BrowseImgActivity browser = Robolectric.buildActivity(BrowseImgActivity.class, intent).setup().get();
        settle();
        TouchViewPager pager = browser.findViewById(R.id.pager_img);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", browser.<android.widget.TextView>findViewById(R.id.tv_image_position).getText().toString());

        browser.findViewById(R.id.ibtn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        media.awaitDeleted(media.cam2);
        assertFalse(media.cam2.exists());
        assertEquals(0, media.rowsOf(media.cam2));
        assertEquals(2, pager.getAdapter().getCount());

        Thread.sleep(1001); // the screen takes one tap a second
        browser.findViewById(R.id.iv_camera).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The result intent is expected to carry return type 2 for the camera button.
        assertEquals(2, shadowOf(browser).getResultIntent().getIntExtra("shareActivityReturnType", 0));
        assertTrue(browser.isFinishing());
    }
}
