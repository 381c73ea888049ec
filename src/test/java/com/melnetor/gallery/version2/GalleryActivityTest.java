/*
 * Runs GalleryActivity against the MediaFixture store, mostly by the route a caller takes: a
 * GalleryRequest is started for result from a bare host activity, and the Intent it starts is
 * captured and launched. Tests read the grid back as text through grid and find a medium's cell
 * through the PhotoInfo tagged on its photo view. They then check titles, visibility, store rows
 * and the result handed back. settle follows each step that posts main-thread work, and
 * awaitDeleted follows each confirmed delete, since deletes run on worker threads.
 */
package com.melnetor.gallery.version2;

import static com.melnetor.gallery.MediaFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.gallery.R;
import com.melnetor.gallery.GalleryRequest;
import com.melnetor.gallery.IntentFactory;
import com.melnetor.gallery.MediaFixture;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.holder.PhotoViewHolder;
import com.melnetor.gallery.widget.FixFullScreenVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private MediaFixture media;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        media = MediaFixture.install();
        // A plain activity that starts the gallery for result, so the started Intent can be taken
        // from its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The album control's route: GalleryRequest from the caller, then the started Intent runs. */
    private GalleryActivity open(IntentFactory<PhotoInfo> next) {
        // setCallback takes a factory from the picked PhotoInfo to the next screen's Intent; null
        // passes none.
        GalleryRequest.newBuilder(17).showCamera().setCallback(next).startForResult(host, 7, GalleryActivity.class);
        return launch(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    private GalleryActivity launch(Intent intent) {
        // setup runs create, start and resume; settle then lets the grid load and lay out.
        ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        settle();
        return c.get();
    }

    private static GalleryLayoutEx layout(Activity a) {
        return (GalleryLayoutEx) ((ViewGroup) a.findViewById(R.id.fm_gallerylayout)).getChildAt(0);
    }

    /** What the grid shows: date texts, "camera", or the photo's file name. */
    private static List<String> grid(Activity a) {
        // Only attached children are read, so cells scrolled out of view would be missing; the
        // fixture's few media fit.
        RecyclerView grid = layout(a).gridView;
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell instanceof TextView) {
                cells.add(((TextView) cell).getText().toString());
            } else if (cell.getId() == R.id.rl_layout_go_to_camera) {
                cells.add("camera");
            } else {
                PhotoInfo p = (PhotoInfo) cell.findViewById(R.id.photoview).getTag(R.id.data);
                // Keeps the text after the last slash, so ".../Camera/cam2.jpg" becomes
                // "cam2.jpg".
                cells.add(p.path.substring(p.path.lastIndexOf('/') + 1));
            }
        }
        return cells;
    }

    private static View cell(Activity a, String name, int id) {
        RecyclerView grid = layout(a).gridView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Date headers and the camera cell have no photo view and are skipped; a medium is
            // matched by the end of its path.
            View v = grid.getChildAt(i).findViewById(R.id.photoview);
            if (v != null && ((PhotoInfo) v.getTag(R.id.data)).path.endsWith(name)) {
                return grid.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
    }

    /**
     * Newest first, with a date header before each day's cells; the camera cell sits right after
     * the first header because the request calls showCamera.
     */
    @Test
    public void albumControlShowsAllPhotosNewestFirstWithDatesAndCamera() {
        GalleryActivity gallery = open(null);

        assertEquals("All photos", title(gallery));
        assertEquals(List.of("May 3, 2020", "camera", "shot.jpg", "May 2, 2020", "clip.mp4",
                "May 1, 2020", "cam2.jpg", "cam1.jpg"), grid(gallery));
    }

    @Test
    public void videosOnlyOpenOnTheAllBucketWithTheVideos() {
        // The 0x10 request lists only the clip, still under the all-photos title.
        GalleryRequest.newBuilder(0x10).showCamera().startForResult(host, 7, GalleryActivity.class);
        GalleryActivity gallery = launch(shadowOf(host).getNextStartedActivityForResult().intent);

        assertEquals("All photos", title(gallery));
        assertEquals(List.of("May 2, 2020", "camera", "clip.mp4"), grid(gallery));
    }

    @Test
    public void bucketListSwitchesTheFolder() {
        GalleryActivity gallery = open(null);

        gallery.findViewById(R.id.top_other_bucket).performClick();
        settle();
        assertEquals("Select folder", title(gallery));
        RecyclerView folders = layout(gallery).listView;
        assertEquals(View.VISIBLE, folders.getVisibility());
        View screenshots = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if ("Screenshots".equals(((TextView) row.findViewById(R.id.tv_bucket_name)).getText().toString())) {
                screenshots = row;
            }
        }
        // The adapter holds three rows although the store has only two bucket ids.
        assertEquals(3, folders.getAdapter().getItemCount());
        screenshots.performClick();
        settle();

        assertEquals("Screenshots", title(gallery));
        // Choosing a folder hides the folder list again and shows only that bucket's media.
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals(List.of("May 3, 2020", "camera", "shot.jpg"), grid(gallery));
    }

    @Test
    public void browseIconBrowsesPagesOnAndPlaysTheVideo() throws Exception {
        GalleryActivity gallery = open(null);

        cell(gallery, "shot.jpg", R.id.iv_browse).performClick();
        settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.viewpage_li).getVisibility());
        ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(R.id.fm_touchviewpager_parent)).getChildAt(0);
        // The browser pages through all four media, starting at shot, the newest, as page 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/4", title(gallery));

        pager.setCurrentItem(1, false);
        settle();
        assertEquals("2/4", title(gallery));
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are found by their tag, not by child index, because ViewPager children do not
            // follow page order.
            page = media.clip.getPath().equals(pager.getChildAt(i).getTag(R.id.tag_position)) ? pager.getChildAt(i) : page;
        }
        FixFullScreenVideoView video = page.findViewById(R.id.vv_show);
        assertEquals(media.clip.getPath(), shadowOf(video).getVideoPath());
        // A prepared MediaPlayer with a 65000 ms duration is handed to the video view's prepared
        // listener, as happens once a real video loads.
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.clip.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        player.setDataSource(media.clip.getPath());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        settle();

        page.findViewById(R.id.iv_control).performClick();
        assertTrue(player.isPlaying());
        // Starting playback is expected to hide the still first frame shown over the video.
        assertEquals(View.GONE, page.findViewById(R.id.iv_frame).getVisibility());
    }

    @Test
    public void deleteInTheBrowserRemovesThePhotoAfterConfirming() throws Exception {
        GalleryActivity gallery = open(null);
        cell(gallery, "shot.jpg", R.id.iv_browse).performClick();
        settle();

        gallery.findViewById(R.id.ibtn_delete).performClick();
        confirmDialog();
        media.awaitDeleted(media.shot);

        assertFalse(media.shot.exists());
        assertEquals(0, media.rowsOf(media.shot));
        ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(R.id.fm_touchviewpager_parent)).getChildAt(0);
        // The pager drops from four pages to three, and the other files are left untouched.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(media.cam1.exists());
    }

    @Test
    public void longPressSelectsSeveralAndDeleteRemovesThem() throws Exception {
        GalleryActivity gallery = open(null);
        GalleryLayoutEx layout = layout(gallery);

        // A long press starts selection with cam1; a plain tap while selecting adds cam2 instead
        // of opening it.
        cell(gallery, "cam1.jpg", R.id.photoview).performLongClick();
        settle();
        cell(gallery, "cam2.jpg", R.id.photoview).performClick();
        settle();
        assertEquals(View.VISIBLE, layout.deleteButton.getVisibility());
        layout.deleteButton.performClick();
        confirmDialog();
        media.awaitDeleted(media.cam1, media.cam2);

        assertFalse(media.cam1.exists() || media.cam2.exists());
        assertEquals(0, media.rowsOf(media.cam1, media.cam2));
        // Both first-day cells and their date header are gone, and the delete button hides once
        // nothing is selected.
        assertEquals(List.of("May 3, 2020", "camera", "shot.jpg", "May 2, 2020", "clip.mp4"), grid(gallery));
        assertEquals(View.GONE, layout.deleteButton.getVisibility());
    }

    @Test
    public void pickedPhotoGoesToTheNextScreenAndItsResultBackToTheCaller() {
        GalleryActivity gallery = open(photo -> new Intent("next.screen").putExtra("path", photo.path));

        cell(gallery, "cam2.jpg", R.id.photoview).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(media.cam2.getPath(), next.getStringExtra("path"));

        Intent edited = new Intent().putExtra("saved", "edited.jpg");
        // The next screen's result is passed straight back as the gallery's own result before it
        // finishes.
        shadowOf(gallery).receiveResult(next, Activity.RESULT_OK, edited);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals("edited.jpg", shadowOf(gallery).getResultIntent().getStringExtra("saved"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pickActionReturnsThePickedPhotosUri() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // ACTION_PICK for images resolves to GalleryActivity through the manifest.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        assertEquals(GalleryActivity.class.getName(), target.activityInfo.name);
        GalleryActivity gallery = launch(pick.setComponent(new ComponentName(host, GalleryActivity.class)));

        // A pick lists only images, with no camera cell.
        assertEquals(List.of("May 3, 2020", "shot.jpg", "May 1, 2020", "cam2.jpg", "cam1.jpg"), grid(gallery));
        cell(gallery, "cam1.jpg", R.id.photoview).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The picked photo comes back as an images content Uri ending in its row id, 1 for cam1.
        assertEquals(Uri.parse("content://media/external/images/media/1"), shadowOf(gallery).getResultIntent().getData());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void withoutStorageTheGalleryAsksAndLoadsOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryRequest.newBuilder(17).startForResult(host, 7, GalleryActivity.class);
        ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        settle();
        GalleryActivity gallery = c.get();
        // Without write storage the gallery asks with request code 10 and shows nothing until the
        // answer comes.
        assertEquals(10, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertTrue(grid(gallery).isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing before the result and resuming after follow the lifecycle around a permission
        // dialog, so the load that follows the grant runs.
        c.pause();
        gallery.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        c.resume();
        settle();

        // No camera cell appears because this request does not call showCamera.
        assertEquals(List.of("May 3, 2020", "shot.jpg", "May 2, 2020", "clip.mp4", "May 1, 2020", "cam2.jpg", "cam1.jpg"), grid(gallery));
    }

    @Test
    public void deniedStorageSendsToTheAppSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = open(null);

        gallery.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Allow storage in the app settings to show your photos.",
                ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        confirmDialog();

        // Confirming the dialog opens this app's details screen in the system settings.
        Intent settings = shadowOf(gallery).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cydelor.justshot", settings.getData().toString());
    }

    @Test
    public void videoWithoutAFrameIsNotOpened() {
        // Clearing the registered frames leaves the clip without a first frame.
        ShadowMediaMetadataRetriever.reset();
        GalleryActivity gallery = open(null);

        cell(gallery, "clip.mp4", R.id.iv_browse).performClick();
        assertEquals("This video cannot be opened", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, gallery.findViewById(R.id.viewpage_li).getVisibility());
    }

    @Test
    public void emptyStoreShowsTheEmptyView() {
        for (java.io.File f : new java.io.File[]{media.cam1, media.cam2, media.shot, media.clip}) {
            // Rows are dropped through the provider itself, while the files stay on disk, so the
            // gallery sees an empty store.
            media.delete(Uri.parse(f.getName().endsWith("mp4") ? "content://media/external/video/media"
                    : "content://media/external/images/media"), null, new String[]{f.getPath()});
        }
        GalleryRequest.newBuilder(17).startForResult(host, 7, GalleryActivity.class);
        GalleryActivity gallery = launch(shadowOf(host).getNextStartedActivityForResult().intent);

        ArrayList<View> empty = new ArrayList<>();
        gallery.getWindow().getDecorView().findViewsWithText(empty, "No photos yet", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, empty.get(0).getVisibility());
        assertTrue(grid(gallery).isEmpty());
    }

    @Test
    public void aSectionMakesTheCellOfItsViewType() {
        GalleryRequest.newBuilder(17).startForResult(host, 7, GalleryActivity.class);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // The pending request is found by the id carried in the intent's "uniquekey" extra, and
        // the section is added before the activity launches.
        GalleryRequest.getPending(intent.getLongExtra("uniquekey", 0)).sections.add(new BrowseItemFactory() {
            public int getItemCount() {
                return 1;
            }

            public int getViewType() {
                return 0x100;
            }

            public PhotoViewHolder createItemView(Activity activity, ViewGroup parent, int viewType) {
                TextView text = new TextView(activity);
                text.setText("section");
                return new PhotoViewHolder(text, activity) {
                    public void bind(PhotoInfo data, int position) {
                    }
                };
            }

            public PhotoInfo getPhoto() {
                return new PhotoInfo() {
                    // The PhotoInfo reports the same type 0x100 as the factory's view type, so its
                    // cell is built by this factory.
                    public int getType() {
                        return 0x100;
                    }
                };
            }
        });
        List<String> cells = grid(launch(intent));

        assertEquals("section", cells.get(cells.size() - 1));
    }

    @Test
    public void aVideoOfWholeMinutesShowsItsLength() {
        List<ContentValues> videos = ReflectionHelpers.getField(media, "videos");
        // The row is changed before the gallery opens, so the grid reads 120000 ms and shows it as
        // minutes and seconds.
        videos.get(0).put("duration", 120000L);
        GalleryActivity gallery = open(null);

        assertEquals("02:00", ((TextView) cell(gallery, "clip.mp4", R.id.tv_duration)).getText().toString());
    }

    @Test
    public void aCameraShotWithoutResultDataGoesToTheNextScreen() {
        GalleryActivity gallery = open(photo -> new Intent("next.screen").putExtra("path", photo.path));

        layout(gallery).gridView.findViewById(R.id.rl_layout_go_to_camera).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // A camera result with no data still counts as a shot.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);

        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The next screen is expected to get the path of the file the camera was told to write
        // through EXTRA_OUTPUT.
        assertEquals(shot.getPath(), shadowOf(gallery).getNextStartedActivityForResult().intent.getStringExtra("path"));
    }
}
