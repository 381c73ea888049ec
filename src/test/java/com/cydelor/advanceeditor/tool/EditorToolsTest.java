/*
 * Runs the real editor tools on a 200 by 150 blue PNG with ShopServer started: filter, text, stamp
 * with eraser, and particle. The tests check each tool's list, its downloads into ResourcePaths
 * directories, and the history steps and photo pixels it commits. openTool taps tiles and takes
 * the opened tool from the activity's root layout. startGl calls the render surface's
 * onSurfaceCreated through GlThread.run. confirm draws the tool, taps OK and, when the tool
 * reports an edit, runs one more job on the GL thread. await polls a condition while running the
 * main looper, because downloads and list loading end in posted work.
 */
package com.cydelor.advanceeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.filter.resource.FilterConfigStore;
import com.cydelor.advanceditor.filter.resource.ResourcePaths;
import com.cydelor.advanceditor.photoedit.PhotoEditEngine;
import com.cydelor.advanceditor.photoedit.filter.FilterEditListView;
import com.cydelor.advanceditor.photoedit.filter.FilterListItemView;
import com.cydelor.advanceditor.photoedit.font.FontAdapter;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;
import com.cydelor.advanceeditor.EditorActivity;
import com.cydelor.advanceeditor.R;
import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterFactory;
import com.lanrovo.render.engine.view.GlThread;
import com.lanrovo.render.engine.view.RenderSurface;
import com.cydelor.shop.server.ShopServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EditorActivity activity;

    @Before
    public void setUp() throws Exception {
        ShopServer.start(new File("stubs/shopserver"));
        File photo = tmp.newFile("photo.png");
        Bitmap bmp = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(EditorActivity.EXTRA_PATH, photo.getPath());
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Advances Robolectric's main-looper clock by 20 ms and runs what falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds and runs the main looper between polls.
     * An exception thrown by the condition propagates and fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Taps the tiles in order, for example the editor option and then the text tile. The opened
     * tool is expected at child index 1 of the activity's root layout, and anything else there
     * fails the cast.
     */
    private EditorViewBase openTool(int... tiles) {
        for (int tile : tiles) {
            activity.findViewById(tile).performClick();
            idle();
        }
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (EditorViewBase) root.getChildAt(1);
    }

    private static RecyclerView list(View tool) {
        return tool.findViewById(R.id.tool_list);
    }

    /**
     * Every event uses the current uptime as both down time and event time, and the looper is
     * idled after each one.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** The tool's render surface, created on its GL thread as a device would (Robolectric has no EGL). */
    private static RenderSurface startGl(EditorViewBase tool) throws Exception {
        RenderSurface surface = ((ToolEditorView) tool).renderSurface;
        GlThread.run(surface, () -> surface.onSurfaceCreated(GlThread.GL, null));
        return surface;
    }

    /** OK on the drawn tool, and the read-back of an edit, which runs on the GL thread. */
    private static void confirm(EditorViewBase tool, RenderSurface surface) throws Exception {
        // The tool is drawn offscreen first so it has a drawn frame before OK is tapped.
        tool.draw(new Canvas(Bitmap.createBitmap(tool.getWidth(), tool.getHeight(), Bitmap.Config.ARGB_8888)));
        tool.findViewById(R.id.tool_confirm).performClick();
        // The extra GL-thread job runs only when the tool reports an edit, so the Origin case
        // skips it.
        if (tool.isEdited()) {
            GlThread.run(surface, () -> { });
        }
        idle();
    }

    private static int step() {
        return EditConfig.getInstance().getParams().getHistory().getCurrentStep();
    }

    private Bitmap photo() {
        return EditConfig.getInstance().getParams().getEditBitmap().getBitmap();
    }

    @Test
    public void filterChooseFavouriteAndDownload() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_filter);
        final RecyclerView rv = ((FilterEditListView) tool.findViewById(R.id.filter_list)).getmRecyclerView();
        // The list is expected to hold one item more than FilterFactory has filters, once loading
        // has finished.
        await(() -> rv.getAdapter().getItemCount() == FilterFactory.getFilters().size() + 1);
        // Adapter position 2 is Girly. The stored last-filter index of 1 shows that index is
        // counted differently from adapter position.
        FilterListItemView girly = (FilterListItemView) rv.findViewHolderForAdapterPosition(2).itemView;
        girly.performClick();
        idle();
        assertEquals("Girly", tool.barText.getText().toString());
        assertEquals(1, FilterConfigStore.getInstance(activity).getLastFilterIndex());

        // A tap near the tile's top-right corner, 2 px in from each edge, is expected to mark
        // Girly as the first favourite.
        touch(girly, MotionEvent.ACTION_DOWN, girly.getWidth() - 2, 2);
        touch(girly, MotionEvent.ACTION_UP, girly.getWidth() - 2, 2);
        assertEquals("Girly", FilterFactory.getFavoriteFilters().get(0).getName());

        // Position 0 is expected to fetch a pack from the shop, after which Warm is applied and
        // its fragment.fs exists under filterDir.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> "Warm".equals(tool.barText.getText().toString()));
        assertTrue(new File(ResourcePaths.filterDir, "retro/warm/fragment.fs").isFile());
    }

    /** Taps the named filter's tile once the list holds the shop's pack too. */
    private static void chooseFilter(EditorViewBase tool, String name) throws Exception {
        RecyclerView rv = ((FilterEditListView) tool.findViewById(R.id.filter_list)).getmRecyclerView();
        await(() -> rv.getAdapter().getItemCount() == FilterFactory.getFilters().size() + FilterFactory.getFavoriteFilters().size() + 1);
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object data = ((FilterListItemView) rv.getChildAt(i)).getItem().getData();
            if (data instanceof Filter && name.equals(((Filter) data).getName())) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void filterIsCommittedAsAStepAndUndone() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_filter);
        RenderSurface surface = startGl(tool);
        chooseFilter(tool, "Girly");
        confirm(tool, surface);
        // Applying a filter adds one step, and undo returns to step 0.
        assertEquals(1, step());
        activity.findViewById(R.id.base_previous_iv).performClick();
        idle();
        assertEquals(0, step());
    }

    @Test
    public void originAddsNoStep() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_filter);
        RenderSurface surface = startGl(tool);
        chooseFilter(tool, "Origin");
        confirm(tool, surface);
        // Confirming Origin is expected to leave the history at step 0.
        assertEquals(0, step());
    }

    @Test
    public void textIsDrawnIntoThePhotoAndUndone() throws Exception {
        final EditorViewBase tool = openTool(R.id.editor_button_editor, R.id.editor_button_text);
        ((EditText) tool.findViewById(R.id.text_input)).setText("WWWW");
        ((ViewGroup) tool.findViewById(R.id.text_colors)).getChildAt(2).performClick();
        // The font list must hold 2 entries before the second font can be tapped. That font is
        // then awaited until it is both selected and downloaded under fontDir.
        await(() -> list(tool).getAdapter().getItemCount() == 2);
        idle();
        list(tool).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> ((FontAdapter) list(tool).getAdapter()).getSelectedIndex() == 1 && new File(ResourcePaths.fontDir, "arvo_regular/typeface.ttf").isFile());
        tool.findViewById(R.id.tool_confirm).performClick();
        idle();
        // The committed text is one step. The scan below covers the middle row (y 75) across all
        // 200 columns and looks for a pixel with red above 200 and blue below 60. Such a pixel can
        // only come from the chosen colour swatch, not from the blue photo.
        assertEquals(1, EditConfig.getInstance().getParams().getHistory().getCurrentStep());
        boolean red = false;
        for (int x = 0; x < 200 && !red; x++) {
            red = Color.red(photo().getPixel(x, 75)) > 200 && Color.blue(photo().getPixel(x, 75)) < 60;
        }
        assertTrue(red);

        activity.findViewById(R.id.base_previous_iv).performClick();
        idle();
        // Undo must remove the text and bring back the plain blue centre pixel.
        assertEquals(0, EditConfig.getInstance().getParams().getHistory().getCurrentStep());
        assertEquals(Color.BLUE, photo().getPixel(100, 75));
    }

    @Test
    public void fontTappedOfflineIsDownloadedOnTheNextTap() throws Exception {
        final EditorViewBase tool = openTool(R.id.editor_button_editor, R.id.editor_button_text);
        await(() -> list(tool).getAdapter().getItemCount() == 2);
        idle();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored for the second tap.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list(tool).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Offline, the tap shows a toast instead of downloading. The same tap online then
        // downloads and selects the font.
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        list(tool).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> ((FontAdapter) list(tool).getAdapter()).getSelectedIndex() == 1 && new File(ResourcePaths.fontDir, "arvo_regular/typeface.ttf").isFile());
    }

    @Test
    public void stampIsMovedErasedAndConfirmed() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_stamp);
        list(tool).findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditEngine engine = (PhotoEditEngine) tool.getEngine();
        View display = tool.findViewById(R.id.editor_display_view);
        // Converts photo pixels to screen pixels. With the 200 px photo shown 600 px wide, scale
        // is 3, so a drag of 40 photo pixels covers 120 screen pixels.
        float scale = engine.getImageRect().width() / 200;
        float cx = engine.getImageRect().centerX(), cy = engine.getImageRect().centerY();
        // Dragging from the image centre moves the stamp from photo x 100 to x 140 on the middle
        // row.
        touch(display, MotionEvent.ACTION_DOWN, cx, cy);
        touch(display, MotionEvent.ACTION_MOVE, cx + 40 * scale, cy);
        touch(display, MotionEvent.ACTION_UP, cx + 40 * scale, cy);

        tool.findViewById(R.id.stamp_eraser).performClick();
        View panel = tool.findViewById(R.id.eraser_panel);
        ((SeekBar) panel.findViewById(R.id.sb_eraser_size)).setProgress(0);
        float sx = cx + 40 * scale;
        touch(display, MotionEvent.ACTION_DOWN, sx - 4, cy);
        for (int i = 0; i < 140; i++) {
            touch(display, MotionEvent.ACTION_MOVE, sx + (i % 2 == 0 ? 4 : -4), cy);
        }
        touch(display, MotionEvent.ACTION_UP, sx, cy);
        display.draw(new android.graphics.Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888)));
        panel.findViewById(R.id.iv_erase_confirm).performClick();
        // The panel's hide animation is advanced by hand, from time 0 to 1000 ms, so it ends and
        // sets the panel to GONE.
        panel.getAnimation().getTransformation(0, new Transformation());
        panel.getAnimation().getTransformation(1000, new Transformation());
        assertEquals(View.GONE, panel.getVisibility());

        tool.findViewById(R.id.tool_confirm).performClick();
        idle();
        assertEquals(1, EditConfig.getInstance().getParams().getHistory().getCurrentStep());
        // The erased centre at (140, 75) shows the blue photo. (135, 70) still shows stamp, and
        // (95, 70), near the stamp's old centre, is blue because the stamp moved away.
        assertEquals(Color.BLUE, photo().getPixel(140, 75));
        assertNotEquals(Color.BLUE, photo().getPixel(140 - 5, 75 - 5));
        assertEquals(Color.BLUE, photo().getPixel(100 - 5, 75 - 5));
    }

    @Test
    public void particleDownloadsAndIsChosen() throws Exception {
        final EditorViewBase tool = openTool(R.id.editor_button_editor, R.id.editor_button_particle);
        await(() -> list(tool).getAdapter().getItemCount() == 2);
        idle();
        // Tapping the second entry is expected to download snow into particleDir and select it.
        // The list stays at 2 entries, so the download adds no item.
        list(tool).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> "snow".equals(tool.barText.getText().toString()));
        assertTrue(new File(ResourcePaths.particleDir, "snow/config.json").isFile());
        assertEquals(2, list(tool).getAdapter().getItemCount());
    }

    @Test
    public void particleOpensOnItsSelectedEffectAndOkCommitsIt() throws Exception {
        final EditorViewBase tool = openTool(R.id.editor_button_editor, R.id.editor_button_particle);
        RenderSurface surface = startGl(tool);
        // The particle tool opens with stars selected and shown, so OK without any choice commits
        // one step.
        assertEquals("stars", tool.barText.getText().toString());
        assertEquals(View.VISIBLE, tool.barText.getVisibility());
        confirm(tool, surface);
        assertEquals(1, step());
    }

    @Test
    public void filterSurfaceIsHiddenWhileTheOriginalIsHeld() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_filter);
        chooseFilter(tool, "Purity");
        View surface = ((ToolEditorView) tool).renderSurface;
        assertTrue(surface.isShown());
        View compare = tool.findViewById(R.id.editor_button_ba);
        // Holding compare hides the filter's render surface and shows the label. Releasing it
        // shows the surface again.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(surface.isShown());
        assertTrue(tool.findViewById(R.id.editor_label_ba).isShown());
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(surface.isShown());
    }

    @Test
    public void eraserOpensOnTheEraseTab() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_stamp);
        list(tool).findViewHolderForAdapterPosition(0).itemView.performClick();
        tool.findViewById(R.id.stamp_eraser).performClick();
        // Opening the eraser must select the erase tab.
        assertTrue(tool.findViewById(R.id.tv_eraser).isSelected());
    }

    @Test
    public void eraserStrokeStartedRightOfTheStampDoesNotCrash() throws Exception {
        EditorViewBase tool = openTool(R.id.editor_button_stamp);
        list(tool).findViewHolderForAdapterPosition(0).itemView.performClick();
        tool.findViewById(R.id.stamp_eraser).performClick();
        StampEditEngine engine = (StampEditEngine) tool.getEngine();
        View display = tool.findViewById(R.id.editor_display_view);
        float cx = engine.getImageRect().centerX(), cy = engine.getImageRect().centerY();
        // The stroke starts at the display's right edge and moves to the image centre. The test
        // only requires that nothing throws and that the eraser stays enabled.
        touch(display, MotionEvent.ACTION_DOWN, display.getWidth() - 1, cy);
        touch(display, MotionEvent.ACTION_MOVE, cx, cy);
        touch(display, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(engine.isEraserEnabled());
    }
}
