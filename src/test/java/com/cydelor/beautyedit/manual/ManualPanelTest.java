/*
 * Drives the manual beauty panels of EditorActivity, skin softening, bright eyes and teeth
 * whitening, over a 40×30 red JPEG opened through EXTRA_PATH. The helpers click a button or tab
 * and then drain the main looper, so each assertion sees the state after the queued UI work. The
 * brush view is the first child of the content layout, and its renderer exposes the brush type,
 * work and level that each tab sets. Confirm must add a step to the shared EditHistory and cancel
 * must not, and both remove the tab row; the last test checks that the tutorial dialog opens
 * itself only on the first use and again from its tab.
 */
package com.cydelor.beautyedit.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.engine.EditHistory;
import com.cydelor.advanceeditor.EditorActivity;
import com.cydelor.advanceeditor.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openEditor, which each test calls first.
     */
    private EditorActivity activity;

    /**
     * Writes a red 40×30 JPEG to the temporary folder and launches the editor on its path.
     */
    private void openEditor() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra(EditorActivity.EXTRA_PATH, photo.getPath());
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Runs everything queued on the paused main looper; without it, the effects of clicks and
     * posted work would not yet be visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ViewGroup tabs() {
        return activity.findViewById(R.id.ll_manualitem_layout);
    }

    /** Taps the tab at index and gives the brush the renderer then holds. */
    private EffectRender tapTab(int index) {
        tabs().getChildAt(index).performClick();
        idle();
        return brushView().getRenderer();
    }

    private GLTextureViewImpl brushView() {
        // The brush surface is taken as child 0 of the content layout, so the cast fails if
        // another view is placed before it.
        return (GLTextureViewImpl) ((ViewGroup) activity.findViewById(R.id.rl_manualcontent_layout)).getChildAt(0);
    }

    private EditHistory history() {
        // The edit history lives on the EditConfig singleton, not on the activity.
        return EditConfig.getInstance().getParams().getHistory();
    }

    private static void assertBrush(EffectRender r, BTType type, BSWork work, int level) {
        assertEquals(type, r.getBrushType());
        assertEquals(work, r.getBrushWork());
        assertEquals(level, r.getBrushLevel());
    }

    @Test
    public void skinTabsSetBrushesAndApplyAddsAStep() throws Exception {
        openEditor();
        tap(R.id.editor_button_facesoften);
        assertEquals(5, tabs().getChildCount());
        // Five skin tabs: tab 0 starts as Smooth paint at level 0, tab 2 raises the level to 1,
        // and tab 3 switches to erase with no effect type.
        assertBrush(brushView().getRenderer(), BTType.Smooth, BSWork.Paint, 0);
        assertBrush(tapTab(2), BTType.Smooth, BSWork.Paint, 1);
        assertBrush(tapTab(3), BTType.NONE, BSWork.Erase, 0);
        // With erase selected the move flag is off; going back to tab 0 turns it on again.
        assertFalse(brushView().getMoveFlag());
        tapTab(0);
        assertTrue(brushView().getMoveFlag());

        tap(R.id.beauty_manual_confirm);
        assertTrue(history().canUndo());
        // After confirm the panel is gone, so the tab row is no longer in the hierarchy.
        assertNull(activity.findViewById(R.id.ll_manualitem_layout));
    }

    @Test
    public void eyeTabsSetBrushesAndCancelLeavesThePhoto() throws Exception {
        openEditor();
        tap(R.id.editor_button_brighteyes);
        // Four eye tabs: tab 0 is Detail paint, tab 2 erases, and tab 1 returns to Detail paint.
        assertEquals(4, tabs().getChildCount());
        assertBrush(brushView().getRenderer(), BTType.Detail, BSWork.Paint, 0);
        assertBrush(tapTab(2), BTType.NONE, BSWork.Erase, 0);
        assertBrush(tapTab(1), BTType.Detail, BSWork.Paint, 0);

        tap(R.id.beauty_manual_cancel);
        // Cancel leaves nothing to undo.
        assertFalse(history().canUndo());
        assertNull(activity.findViewById(R.id.ll_manualitem_layout));
    }

    @Test
    public void teethTabsSetBrushesAndApplyAddsAStep() throws Exception {
        openEditor();
        tap(R.id.editor_button_teethwhiten);
        assertEquals(4, tabs().getChildCount());
        // Four teeth tabs: tab 0 is TeethWhite paint and tab 2 erases.
        assertBrush(brushView().getRenderer(), BTType.TeethWhite, BSWork.Paint, 0);
        assertBrush(tapTab(2), BTType.NONE, BSWork.Erase, 0);

        tap(R.id.beauty_manual_confirm);
        assertTrue(history().canUndo());
    }

    @Test
    public void tutorialOpensOnFirstUseOnlyAndFromItsTab() throws Exception {
        openEditor();
        tap(R.id.editor_button_facesoften);
        // The first opening of the skin panel shows the course dialog by itself.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CourseDialog && first.isShowing());
        first.dismiss();
        tap(R.id.beauty_manual_cancel);

        tap(R.id.editor_button_facesoften);
        // Reopening the panel shows no new dialog, so the latest one is still the first.
        assertSame(first, ShadowDialog.getLatestDialog());
        // Tab 4 of the skin panel opens a new tutorial dialog on request.
        tapTab(4);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again instanceof CourseDialog && again.isShowing());
    }
}
