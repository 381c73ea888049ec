/*
 * Robolectric tests of the GalleryMultiActivity pick screen, checking its selection limits, count
 * label, bottom strip, confirm button and the intent it starts. Each test installs media through
 * MediaFixture, opens the screen with open(), then clicks grid cells found by photo(). open()
 * starts the screen through GalleryRequest and edits the pending config before the activity is
 * built from the same intent, so the activity reads the edited limits when it is created. settle()
 * runs after setup and after clicks, before results that come later are checked.
 */
package com.melnetor.gallery.version2;

import static com.melnetor.gallery.MediaFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.gallery.R;
import com.melnetor.gallery.GalleryRequest;
import com.melnetor.gallery.IntentFactory;
import com.melnetor.gallery.MediaFixture;
import com.melnetor.gallery.data.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryMultiActivityTest {

    /**
     * Searches only the cells the grid currently has as children, matching the end of the path in
     * each cell's PhotoInfo tag. A name that is not shown fails the test through AssertionError.
     */
    private static View photo(Activity a, String name) {
        GalleryLayoutEx layout = (GalleryLayoutEx) ((ViewGroup) a.findViewById(R.id.fm_gallerylayout)).getChildAt(0);
        for (int i = 0; i < layout.gridView.getChildCount(); i++) {
            View v = layout.gridView.getChildAt(i).findViewById(R.id.photoview);
            if (v != null && ((PhotoInfo) v.getTag(R.id.data)).path.endsWith(name)) {
                return v;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Starts the screen through GalleryRequest, with the pending config's limits set. */
    private static GalleryMultiActivity open(int maxSelect, int exactCount) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns the confirmed PhotoInfo list into an intent carrying their paths in order, which
        // lets the first test read what was confirmed.
        IntentFactory<List<PhotoInfo>> next = selected -> {
            ArrayList<String> paths = new ArrayList<>();
            for (PhotoInfo p : selected) {
                paths.add(p.path);
            }
            return new Intent("next.screen").putStringArrayListExtra("paths", paths);
        };
        GalleryRequest.newBuilder(1).setCallback((IntentFactory) next).startForResult(host, 8, GalleryMultiActivity.class);
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        // Both edits go to the config the started intent's "uniquekey" names. exactCount is stored
        // in columnCount as given.
        GalleryRequest.getPending(start.getLongExtra("uniquekey", 0)).maxSelectCount = maxSelect;
        GalleryRequest.getPending(start.getLongExtra("uniquekey", 0)).columnCount = exactCount;
        GalleryMultiActivity multi = Robolectric.buildActivity(GalleryMultiActivity.class, start).setup().get();
        settle();
        return multi;
    }

    @Test
    public void selectsUpToTheLimitRemovesFromTheStripAndConfirms() throws Exception {
        MediaFixture media = MediaFixture.install();
        // With a limit of 2 and an exactCount of 0, the label reads "Select 1 to 2 photos" and
        // confirm starts disabled.
        GalleryMultiActivity multi = open(2, 0);
        TextView count = multi.findViewById(R.id.tv_select_num);
        View confirm = multi.findViewById(R.id.two_btn_right);
        assertEquals("Select 1 to 2 photos", ((TextView) multi.findViewById(R.id.two_btn_left)).getText().toString());
        assertFalse(confirm.isEnabled());

        photo(multi, "shot.jpg").performClick();
        photo(multi, "cam2.jpg").performClick();
        // This is the third pick against a limit of 2, so it raises the toast and the count stays
        // at 2.
        photo(multi, "cam1.jpg").performClick();
        settle();
        assertEquals("You can select up to 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("2", count.getText().toString());
        // The strip is taken as the first child of the first child of layout_multiphotolayout, and
        // it holds one view per selected photo.
        RecyclerView strip = (RecyclerView) ((ViewGroup) ((ViewGroup) multi.findViewById(R.id.layout_multiphotolayout)).getChildAt(0)).getChildAt(0);
        assertEquals(2, strip.getChildCount());

        // Clicking the first strip item removes shot.jpg, the first photo picked. That leaves
        // cam2.jpg, and one pick meets the minimum of 1, so confirm is enabled.
        strip.getChildAt(0).performClick();
        settle();
        assertEquals(1, strip.getChildCount());
        assertEquals("1", count.getText().toString());
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        Intent picked = shadowOf(multi).getNextStartedActivityForResult().intent;
        assertEquals(List.of(media.cam2.getPath()), picked.getStringArrayListExtra("paths"));
    }

    @Test
    public void anExactCountEnablesConfirmOnlyWhenReached() throws Exception {
        MediaFixture.install();
        // Integer.MAX_VALUE removes the upper limit, so only the exact count of 2 decides: one
        // pick leaves confirm disabled and two enable it.
        GalleryMultiActivity multi = open(Integer.MAX_VALUE, 2);
        View confirm = multi.findViewById(R.id.two_btn_right);
        assertEquals("Select 2 photos", ((TextView) multi.findViewById(R.id.two_btn_left)).getText().toString());

        photo(multi, "shot.jpg").performClick();
        assertFalse(confirm.isEnabled());
        photo(multi, "cam1.jpg").performClick();
        assertTrue(confirm.isEnabled());
    }
}
