/*
 * Checks small views and helpers one by one: a centered custom toast, clipboard copy with its
 * confirmation toast, a status bar spacer, a square frame, grid lines, the language list adapter
 * and the share row spacing. Each test measures, lays out or draws its view directly rather than
 * through a screen, with native graphics so drawn pixels can be read back.
 */
package com.cydelor.justshot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.language.LanguageAdapter;
import com.cydelor.justshot.manager.CopyPasteManager;
import com.cydelor.justshot.share.ShareItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void toastShowsCenteredMessage() {
        // The message is read through the custom layout's message view, not from the toast's plain
        // text.
        ToastManager.getInstance().show(app, "Saved", Toast.LENGTH_SHORT).hookToastHandler();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals("Saved", ((TextView) toast.getView().findViewById(com.cydelor.justshot.R.id.message)).getText().toString());
    }

    @Test
    public void copyPutsTextOnClipboardAndSaysCopied() {
        CopyPasteManager.getInstance().copyText(app, "#justshot");
        // Idling runs anything the copy posted to the main looper before the clipboard and toast
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#justshot", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusBarSpacerTakesTheStatusHeightOnlyWhenEnabled() {
        AppConfig config = AppConfig.getInstance();
        // A spacer built with the notch flag on measures to the stored 48 px, and one built with
        // it off measures to 0.
        config.setStatusBarHeight(48);
        config.setNotchScreen(true);
        CompatStatusBarView bar = new CompatStatusBarView(app);
        // A height spec of 0 is UNSPECIFIED with no size, so the measured height comes from the
        // view alone.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        assertEquals(48, bar.getMeasuredHeight());
        config.setNotchScreen(false);
        CompatStatusBarView none = new CompatStatusBarView(app);
        none.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        assertEquals(0, none.getMeasuredHeight());
    }

    @Test
    public void squareLayoutTakesTheSmallerGivenSideOrTheOnlyOne() {
        SquareFrameLayout square = new SquareFrameLayout(app);
        // With at most 300 wide and 200 high, both sides become the smaller 200; with exactly 300
        // wide and the height left open, the height copies the width.
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(200, square.getMeasuredWidth());
        assertEquals(200, square.getMeasuredHeight());
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, square.getMeasuredHeight());
    }

    @Test
    public void gridDrawsTwoInnerLinesPerAxisInsideItsBounds() {
        GridLine grid = new GridLine(app);
        grid.layout(0, 0, 90, 90);
        // On a 90 px square the two inner lines fall at 30 and 60 on each axis.
        grid.setDrawBounds(new RectF(0, 0, 90, 90));
        Bitmap b = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(b));
        // Point (30, 10) lies on the vertical line at x 30 and must be white with some alpha, (10,
        // 60) lies on the horizontal line at y 60, and (10, 10) is off both lines and stays fully
        // transparent.
        assertEquals(0xFFFFFF, b.getPixel(30, 10) & 0xFFFFFF);
        assertTrue(Color.alpha(b.getPixel(30, 10)) > 0);
        assertTrue(Color.alpha(b.getPixel(10, 60)) > 0);
        assertEquals(0, b.getPixel(10, 10));
    }

    @Test
    public void languageListChecksTheTappedRowAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is given 0 as its last argument, and row 0 is the one that shows a check
        // mark.
        LanguageAdapter adapter = new LanguageAdapter(activity, Arrays.asList("English", "Deutsch"), 0);
        final int[] picked = {-1};
        adapter.setOnLanguageSelectListener(position -> picked[0] = position);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(com.cydelor.justshot.R.id.cb_language)).getDrawable());
        list.getChildAt(1).performClick();
        // Measuring and laying out again lets the list rebind its rows after the click changed the
        // selection.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, picked[0]);
        // Row 0 loses its mark once row 1 is tapped.
        assertNull(((ImageView) list.getChildAt(0).findViewById(com.cydelor.justshot.R.id.cb_language)).getDrawable());
        assertEquals("Deutsch", ((TextView) list.getChildAt(1).findViewById(com.cydelor.justshot.R.id.tv_language)).getText().toString());
    }

    @Test
    public void shareRowGapsFirstItemBothSidesOthersOnTheRight() {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        // An adapter of two empty frames gives the decoration a first and a second child to judge.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p, int t) {
                return new RecyclerView.ViewHolder(new FrameLayout(p.getContext())) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            public int getItemCount() { return 2; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        ShareItemDecoration decoration = new ShareItemDecoration(app);
        // 16 dp converted to pixels and rounded to the nearest whole number, which is 16 at
        // density 1.
        int gap = (int) (16 * app.getResources().getDisplayMetrics().density + 0.5f);
        Rect first = new Rect();
        decoration.getItemOffsets(first, list.getChildAt(0), list, new RecyclerView.State());
        // The first child gets the gap on both sides, the second only on its right.
        assertEquals(new Rect(gap, 0, gap, 0), first);
        Rect second = new Rect();
        decoration.getItemOffsets(second, list.getChildAt(1), list, new RecyclerView.State());
        assertEquals(new Rect(0, 0, gap, 0), second);
    }
}
