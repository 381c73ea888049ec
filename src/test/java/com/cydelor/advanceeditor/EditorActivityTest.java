/*
 * Runs EditorActivity under Robolectric with native graphics on a 60 by 40 red PNG, and reads its
 * state mostly from the colour of the centre pixel of the drawn window. ToolHost replaces every
 * tool with a PaintTool, which can repaint the photo one colour and apply it, so undo, redo,
 * compare and back handling can be checked through red versus blue. settle runs posted work and
 * waits for zoom animations, which run on worker threads, to stop changing their matrices before
 * drawing the frame that is checked. One test drives EditorConfig's history without an activity.
 * The save tests poll the main looper until SharePreviewActivity is started or a toast appears.
 */
package com.cydelor.advanceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.util.EditUtil;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.editbase.view.ScaledDisplayView;
import com.cydelor.justshot.share.SharePreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A tool that paints the photo one colour, as the tool issues' views change it. */
    static class PaintTool extends EditorViewBase {
        /**
         * Passes the host's shared params, so edits made by this tool reach the same history the
         * activity shows.
         */
        PaintTool(EditorActivity host, int id) {
            super(host, host.params, id);
        }

        /**
         * Replaces the engine's image with a 60 by 40 bitmap of one colour, the same size as the
         * photo start writes, so the centre pixel read by draw shows this colour.
         */
        void paint(int color) {
            Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(color);
            engine.setImage(bmp);
        }

        @Override
        public boolean isEdited() {
            return true;
        }

        /**
         * Gives the tests access to applyEdit, which is expected to commit the painted image and
         * close the tool.
         */
        void apply() {
            applyEdit();
        }
    }

    /** The host with a paint tool for every dispatch id. */
    public static class ToolHost extends EditorActivity {
        /**
         * Holds the id of the last tool created, 0 until a tile is tapped.
         */
        int opened = 0;
        PaintTool tool;

        /**
         * Every tile goes through this factory, so each test can grab the PaintTool that was
         * opened.
         */
        @Override
        protected EditorViewBase createTool(int id) {
            opened = id;
            tool = new PaintTool(this, id);
            return tool;
        }
    }

    /**
     * Writes the red photo as a lossless PNG to a temporary file and passes its path in
     * EXTRA_PATH. setup() runs the activity through create, start, resume and visible, and settle
     * then lets the first frame fit the photo.
     */
    private <T extends EditorActivity> T start(Class<T> type) throws Exception {
        File photo = tmp.newFile();
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(EditorActivity.EXTRA_PATH, photo.getPath());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Lays out and draws a frame (the engines fit the photo on drawing), lets posted work and a zoom finish. */
    private static int settle(EditorActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        draw(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitStill(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        return draw(activity);
    }

    /** Waits until no display's zoom animation (a worker thread) changes its matrix any more. */
    private static void waitStill(View view) throws InterruptedException {
        if (view instanceof ScaledDisplayView) {
            // A copy is taken so the next read can be compared with a fixed snapshot.
            Matrix last = new Matrix(((ScaledDisplayView) view).getScaleMatrix());
            for (int i = 0; i < 100; i++) {
                Thread.sleep(50);
                Matrix now = new Matrix(((ScaledDisplayView) view).getScaleMatrix());
                if (now.equals(last)) {
                    break;
                }
                last = now;
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                waitStill(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Needs a laid-out decor view, since Bitmap.createBitmap rejects a width or height of 0. For
     * example, a 480 by 800 window is sampled at (240, 400).
     */
    private static int draw(EditorActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot.getPixel(root.getWidth() / 2, root.getHeight() / 2);
    }

    /**
     * Down and up at the same point 50 ms apart with the same down time. Two calls 100 ms apart
     * form the double tap the zoom test relies on.
     */
    private static void tap(View view, float x, float y, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds one two-pointer event with pointer ids 0 and 1 placed symmetrically about (cx, cy).
     * With cx 300 and spread 100 the fingers sit at x 250 and 350. Going from spread 100 to 200
     * doubles the finger distance, which the pinch test expects to become scale 2.
     */
    private static MotionEvent twoFingers(long downTime, int action, float spread, float cx, float cy) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - spread / 2;
        coords[1].x = cx + spread / 2;
        coords[0].y = coords[1].y = cy;
        // The arguments after the coordinates are meta state, button state, x and y precision 1,
        // device id, edge flags, source and flags, all zero apart from the precisions.
        return MotionEvent.obtain(downTime, downTime + 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads only the x scale, which equals the zoom while the matrix has no rotation or skew.
     */
    private static float scaleOf(ScaledDisplayView view) {
        float[] v = new float[9];
        view.getScaleMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Test
    public void showsPhotoOptionsSubmenusAndNewTags() throws Exception {
        EditorActivity a = start(EditorActivity.class);
        assertEquals(Color.RED, settle(a));
        RecyclerView options = a.findViewById(R.id.recyclerview_editmain_option);
        RecyclerView submenu = a.findViewById(R.id.recyclerview_editmain_submenu_option);
        // The photo menu is expected to open with 4 options and a submenu of 7 tiles, with bright
        // eyes flagged as new.
        assertEquals(4, options.getAdapter().getItemCount());
        assertEquals(7, submenu.getAdapter().getItemCount());
        View brightEyes = submenu.findViewById(R.id.editor_button_brighteyes);
        assertEquals(View.VISIBLE, brightEyes.findViewById(R.id.editor_image_new_icon).getVisibility());

        // Switching to the editor option swaps the submenu to 6 tiles that include text, and
        // clears new feature 1 in EditConfig.
        options.findViewById(R.id.editor_button_editor).performClick();
        settle(a);
        assertEquals(6, submenu.getAdapter().getItemCount());
        assertNotNull(submenu.findViewById(R.id.editor_button_text));
        assertFalse(EditConfig.getInstance().isNewFeature(1));
    }

    @Test
    public void brightEyesShowsNoNewTagOnceTapped() throws Exception {
        // The tap happens in one activity and the check in a second, newly started one, so the
        // tapped state must outlive the first activity.
        start(EditorActivity.class).findViewById(R.id.editor_button_brighteyes).performClick();
        RecyclerView submenu = start(EditorActivity.class).findViewById(R.id.recyclerview_editmain_submenu_option);
        assertEquals(View.GONE, submenu.findViewById(R.id.editor_button_brighteyes)
                .findViewById(R.id.editor_image_new_icon).getVisibility());
    }

    @Test
    public void tileOpensItsToolAndToolConfirmClosesIt() throws Exception {
        // The face soften tile is expected to create tool id 14 and attach it. The first back
        // press closes it because nothing is zoomed.
        ToolHost a = start(ToolHost.class);
        a.findViewById(R.id.editor_button_facesoften).performClick();
        assertEquals(14, a.opened);
        assertNotNull(a.tool.getParent());
        a.onBackPressed();
        assertNull(a.tool.getParent());
    }

    @Test
    public void undoRedoAndHoldToCompare() throws Exception {
        ToolHost a = start(ToolHost.class);
        View undo = a.findViewById(R.id.base_previous_iv);
        // With an empty history the undo button is hidden.
        assertEquals(View.GONE, undo.getVisibility());
        a.findViewById(R.id.editor_button_facesoften).performClick();
        a.tool.paint(Color.BLUE);
        // Settling draws the painted tool before it is applied.
        settle(a);
        a.tool.apply();
        assertNull(a.tool.getParent());
        assertEquals(Color.BLUE, settle(a));
        assertEquals(View.VISIBLE, undo.getVisibility());

        View compare = a.findViewById(R.id.editor_button_ba);
        View label = a.findViewById(R.id.editor_label_ba);
        // Holding the compare button shows the original red image, its label and the pressed
        // background. Releasing it brings back the edited blue image and hides only the label.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Color.RED, settle(a));
        assertTrue(compare.isShown() && label.isShown());
        assertEquals(R.drawable.adedit_but_original_pressed, shadowOf(compare.getBackground()).getCreatedFromResId());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Color.BLUE, settle(a));
        assertTrue(compare.isShown() && !label.isShown());

        // Undo returns to the red original and redo restores the blue step.
        undo.performClick();
        assertEquals(Color.RED, settle(a));
        a.findViewById(R.id.base_next_iv).performClick();
        assertEquals(Color.BLUE, settle(a));
    }

    @Test
    public void toolBackDropsWhatWasNotApplied() throws Exception {
        ToolHost a = start(ToolHost.class);
        a.findViewById(R.id.editor_button_facesoften).performClick();
        a.tool.paint(Color.BLUE);
        assertEquals(Color.BLUE, settle(a));
        // The paint was never applied, so back must restore red and leave no undo step.
        a.onBackPressed();
        assertEquals(Color.RED, settle(a));
        assertEquals(View.GONE, a.findViewById(R.id.base_previous_iv).getVisibility());
    }

    @Test
    public void anEditAfterUndoDropsTheUndoneSteps() {
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap blue = red.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap green = red.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap white = red.copy(Bitmap.Config.ARGB_8888, true);
        // The history starts at red. Setting blue and then green makes it red, blue, green at
        // green, and undo moves to blue. Setting white then discards green, so there is nothing to
        // redo. Three undos then give blue, red and null at the start, while the compare image
        // stays the original red.
        EditorConfig params = new EditorConfig(red);
        params.getResultHolder().setBitmap(blue);
        params.getResultHolder().setBitmap(green);
        assertSame(blue, params.getHistory().undo());
        params.getResultHolder().setBitmap(white);
        assertFalse(params.getHistory().canRedo());
        assertSame(blue, params.getHistory().undo());
        assertSame(red, params.getHistory().undo());
        assertNull(params.getHistory().undo());
        assertSame(red, params.getHistory().getCompareImage(true));
    }

    @Test
    public void aPathThatDoesNotDecodeClosesTheEditor() {
        // The file never exists, so decoding fails and the activity is expected to finish during
        // setup.
        Intent intent = new Intent().putExtra(EditorActivity.EXTRA_PATH, new File(tmp.getRoot(), "none.jpg").getPath());
        assertTrue(Robolectric.buildActivity(EditorActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void pinchDragDoubleTapAndBackInAToolsDisplay() throws Exception {
        ToolHost a = start(ToolHost.class);
        a.findViewById(R.id.editor_button_facesoften).performClick();
        settle(a);
        ScaledDisplayView display = a.tool.findViewById(com.cydelor.advanceditor.editbase.R.id.editor_display_view);
        float cx = display.getWidth() / 2f, cy = display.getHeight() / 2f;
        // The start time is set one second ahead, and each gesture below moves it another second,
        // so no gesture's times overlap the previous one or join it into a double tap.
        long t = SystemClock.uptimeMillis() + 1000;
        display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        // The second finger goes down as pointer index 1 with spread 100, matching the first
        // finger at cx - 50. The move to spread 200 then doubles the distance.
        display.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, cx, cy));
        display.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 200, cx, cy));
        display.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, cx, cy));
        settle(a);
        assertEquals(2f, scaleOf(display), 0.01f);

        float[] before = new float[9], after = new float[9];
        display.getScaleMatrix().getValues(before);
        // A one-finger drag of 60 px over 400 ms at scale 2 is expected to shift the x translation
        // by 60 px, within half a pixel.
        t += 1000;
        display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + 60, cy, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, cx + 60, cy, 0));
        settle(a);
        display.getScaleMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 60, after[Matrix.MTRANS_X], 0.5f);

        // A double tap at scale 2 resets to 1, and a double tap at scale 1 zooms to 3.
        t += 1000;
        tap(display, cx, cy, t);
        tap(display, cx, cy, t + 100);
        settle(a);
        assertEquals(1f, scaleOf(display), 0.01f);
        t += 1000;
        tap(display, cx, cy, t);
        tap(display, cx, cy, t + 100);
        settle(a);
        assertEquals(3f, scaleOf(display), 0.01f);

        // The first back press only resets the zoom to 1 and keeps the tool open. The second one
        // closes it.
        a.onBackPressed();
        settle(a);
        assertEquals(1f, scaleOf(display), 0.01f);
        assertNotNull(a.tool.getParent());
        a.onBackPressed();
        assertNull(a.tool.getParent());
    }

    @Test
    public void saveWritesThePhotoAndShowsIt() throws Exception {
        EditorActivity a = start(EditorActivity.class);
        a.findViewById(R.id.editor_button_save).performClick();
        Intent next = null;
        // Polls for up to about 5 seconds, idling the main looper each round, because the save
        // ends by starting SharePreviewActivity from posted work.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(SharePreviewActivity.class.getName(), next.getComponent().getClassName());
        // The saved file must have the photo's original 60 by 40 size, not the size of the screen
        // it was shown at.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(next.getStringExtra("filePath"));
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void backLeavesWithoutSaving() throws Exception {
        EditorActivity a = start(EditorActivity.class);
        // The editor's own back button must finish the activity without starting any other screen.
        a.findViewById(R.id.editor_button_back).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void saveThatCannotWriteSaysSo() throws Exception {
        // A file where the camera folder should be: nothing can be written there.
        File folder = new File(EditUtil.cameraPath);
        // renameTo returns false when the camera folder does not exist yet, and then the finally
        // block has nothing to restore beyond deleting the placeholder file.
        File kept = new File(folder.getPath() + ".kept");
        folder.renameTo(kept);
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        try {
            EditorActivity a = start(EditorActivity.class);
            a.findViewById(R.id.editor_button_save).performClick();
            // Polls for up to about 5 seconds until any toast is shown, then checks its text and
            // that no preview was started.
            for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Could not save the file", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // The placeholder file must be deleted before the kept folder can be renamed back to
            // its path.
            folder.delete();
            kept.renameTo(folder);
        }
    }
}
