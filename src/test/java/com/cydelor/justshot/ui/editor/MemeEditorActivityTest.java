/*
 * Drives the meme editor through Robolectric with native graphics, so saved pictures can be
 * decoded and their pixels read. Each test writes a small file into the app's files folder, opens
 * the editor with its path, then inspects the preview, video view and watermark, or adds text
 * stamps and saves. Saving does not finish on the click: the save helper taps save, polls until
 * the loading view hides, then reads the share preview Intent the editor started, whose path is
 * the saved file. The scale buttons, the stamp limit and the save-once rule are all checked
 * through these helpers.
 */
package com.cydelor.justshot.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.bzmedia.widget.BZVideo4GifView;
import com.cydelor.common.ui.editor.CtrlTransEditorView;
import com.cydelor.justshot.R;
import com.cydelor.justshot.share.SharePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeEditorActivityTest {

    /** A black picture of 40x30 (or a few bytes standing for a GIF or video) in the app's files. */
    private static File media(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only names ending in lowercase .jpg get a real picture; every other name, including
            // funny.GIF, gets 64 zero bytes.
            if (name.endsWith(".jpg")) {
                Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.BLACK);
                picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                out.write(new byte[64]);
            }
        }
        return file;
    }

    /** The editor as started by its explicit Intent with the file's path. */
    private static ActivityController<MemeEditorActivity> open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemeEditorActivity.class)
                .putExtra("filePath", file.getPath());
        ActivityController<MemeEditorActivity> controller = Robolectric.buildActivity(MemeEditorActivity.class, intent).setup().visible();
        // Draining the main looper lets work the editor posted during setup run before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Presses save and waits for the save to end; returns the saved path the share preview opens. */
    private static String save(MemeEditorActivity editor) throws InterruptedException {
        editor.findViewById(R.id.meme_save).performClick();
        // Polls for at most 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so results posted back from the save can hide the loading view.
        for (int i = 0; i < 250 && editor.findViewById(R.id.meme_loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(editor).getNextStartedActivity();
        // A failed save starts no activity, so null here means no path was saved.
        if (next == null) {
            return null;
        }
        assertEquals(SharePreviewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("filePath");
    }

    private static String latestToast() {
        // Reads the text from the toast's own layout through its view with id message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void imageShowsThroughGlideWithTheWatermarkWhenItIsOn() throws Exception {
        MemeEditorActivity editor = open(media("photo.jpg")).get();
        // The preview drawable arrives later, so this waits the same way as save until it is set.
        for (int i = 0; i < 250 && editor.getPreviewImage().getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, editor.getPreviewImage().getVisibility());
        assertNotNull(editor.getPreviewImage().getDrawable());
        assertFalse(editor.getVideoView().isPlaying());
        View watermark = editor.getWatermarkView();
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // The watermark sits 20 px above the bottom edge of the video view, allowing half a pixel
        // of rounding.
        assertEquals(editor.getVideoView().getBottom() - watermark.getHeight() - 20, watermark.getY(), 0.5f);

        // Turning the setting off is checked on an editor opened after the change, which shows no
        // watermark.
        AppStorageUtils.setWatermarkEnabled(editor, false);
        assertEquals(View.GONE, open(media("photo.jpg")).get().getWatermarkView().getVisibility());
    }

    @Test
    public void videoAndGifPlayAndFollowTheScreen() throws Exception {
        ActivityController<MemeEditorActivity> controller = open(media("clip.mp4"));
        BZVideo4GifView player = controller.get().getVideoView();
        assertEquals(View.GONE, controller.get().getPreviewImage().getVisibility());
        assertTrue(player.isPlaying());
        // Pausing and resuming the controller stands for the screen going away and coming back,
        // and playback follows it.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        MemeEditorActivity gif = open(media("funny.GIF")).get();
        assertTrue(gif.getVideoView().isPlaying());
        // A GIF goes to the video view like a clip, and the preview image stays empty.
        assertNull(gif.getPreviewImage().getDrawable());
    }

    @Test
    public void addButtonAddsTextStampsAndTurnsOffAtTheLimit() throws Exception {
        MemeEditorActivity editor = open(media("photo.jpg")).get();
        CtrlTransEditorView stamps = editor.getEditorView();
        ((EditText) editor.findViewById(R.id.meme_text)).setText("hello");
        // Each press with text entered adds one stamp, and the button stays enabled until
        // getMaxStamp stamps exist.
        for (int i = 1; i <= stamps.getMaxStamp(); i++) {
            assertTrue(editor.getAddButton().isEnabled());
            editor.getAddButton().performClick();
            assertEquals(i, stamps.getCount());
        }
        assertFalse(editor.getAddButton().isEnabled());
        assertNotNull(stamps.getTopWidget());
    }

    @Test
    public void eachScaleSavesItsOwnSizeAfterTheOther() throws Exception {
        MemeEditorActivity editor = open(media("photo.jpg")).get();
        // The saved width follows the selected scale: 40 for the 40x30 source at normal, 80 at
        // double, and 40 again once normal is picked after double.
        assertEquals(40, BitmapFactory.decodeFile(save(editor)).getWidth());
        editor.findViewById(R.id.meme_scale_double).performClick();
        assertTrue(editor.findViewById(R.id.meme_scale_double).isSelected());
        assertEquals(80, BitmapFactory.decodeFile(save(editor)).getWidth());
        editor.findViewById(R.id.meme_scale_normal).performClick();
        assertFalse(editor.findViewById(R.id.meme_scale_double).isSelected());
        assertEquals(40, BitmapFactory.decodeFile(save(editor)).getWidth());
    }

    @Test
    public void saveWritesTheStampsToANewFileOnce() throws Exception {
        File source = media("photo.jpg");
        MemeEditorActivity editor = open(source).get();
        editor.getAddButton().performClick();
        String saved = save(editor);
        assertNotEquals(source.getPath(), saved);
        assertEquals(editor.getString(R.string.string_saved_success_toast), latestToast());
        Bitmap picture = BitmapFactory.decodeFile(saved);
        assertEquals(40, picture.getWidth());
        // Scans every pixel for the largest red value; the source is all black, so anything above
        // 128 can only come from the white stamp text.
        int light = 0;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                light = Math.max(light, Color.red(picture.getPixel(x, y)));
            }
        }
        assertTrue("the stamp's white text shows on the black picture", light > 128);

        File[] before = new File(saved).getParentFile().listFiles();
        // Resetting the toasts makes the check below prove that the repeated save showed its own
        // success message.
        ShadowToast.reset();
        // With nothing changed since the last save, the same path comes back and the folder gains
        // no file.
        assertEquals(saved, save(editor));
        assertEquals(before.length, new File(saved).getParentFile().listFiles().length);
        assertEquals(editor.getString(R.string.string_saved_success_toast), latestToast());
    }

    @Test
    public void movingTheStampAfterASaveSavesAgain() throws Exception {
        MemeEditorActivity editor = open(media("photo.jpg")).get();
        editor.getAddButton().performClick();
        String first = save(editor);
        // Moving the top stamp's matrix counts as an edit, so the next save writes a new file.
        editor.getEditorView().getTopWidget().getTransformer().getMatrix().postTranslate(5, 0);
        String second = save(editor);
        assertNotEquals(first, second);
        assertTrue(new File(second).exists());
    }

    @Test
    public void anUnreadableImageShowsTheFailureAndKeepsNoPath() throws Exception {
        File source = media("photo.jpg");
        MemeEditorActivity editor = open(source).get();
        // Deleting the source after the editor opened is what makes the save fail.
        assertTrue(source.delete());
        assertNull(save(editor));
        assertEquals(View.GONE, editor.findViewById(R.id.meme_loading).getVisibility());
        assertEquals(editor.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
