/*
 * Drives BlurMaskView with synthetic multi-finger MotionEvents on a 400 by 400 view. Each test
 * then checks the mask that BlurShader.create returns, expecting it to be the object the view
 * moved or resized. setUp clears the shader cache first so that each test starts from a fresh
 * mask.
 */
package com.cydelor.advanceditor.photoedit.blur;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurMaskViewTest {
    private BlurMaskView view;
    private BlurShader mask;

    @Before
    public void setUp() {
        BlurShader.clearCache();
        view = new BlurMaskView(RuntimeEnvironment.getApplication());
        view.setBitmapSize(400, 400);
        view.setBlurType(1);
        view.layout(0, 0, 400, 400);
        // Called by hand because no layout pass runs in the test.
        view.onGlobalLayout();
        mask = BlurShader.create(null, 0, 0, 1);
    }

    /** One event with a finger at each given x, all at y. */
    private void touch(int action, float... xs) {
        // Pointer ids follow the argument order, so the same index is the same finger across
        // events.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Every finger is at y 200, so only sideways motion is tested. The remaining arguments are
        // zero meta state, buttons, device, edges, source and flags, with a precision of 1.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aSidewaysDragMovesTheMask() {
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 250);
        // After the finger moves 50px right of its start at 200, the centre is expected at 240.
        assertEquals(240, mask.centerX, 0.01f);
        assertEquals(200, mask.centerY, 0.01f);
    }

    @Test
    public void spreadingTwoFingersEvenlyGrowsTheMask() {
        float radius = mask.radius;
        touch(MotionEvent.ACTION_DOWN, 150);
        // The second finger joins in a move event, with no pointer-down action before it.
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        // The fingers spread from 100px apart to 200px while their midpoint stays at 200. The
        // radius is expected to grow by 80.
        assertEquals(radius + 80, mask.radius, 0.01f);
        assertEquals(200, mask.centerX, 0.01f);
    }
}
