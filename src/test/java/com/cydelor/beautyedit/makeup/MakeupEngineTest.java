/*
 * Checks that MakeupEngine.setFaceInfo changes the given face rectangle in place, widening it and
 * keeping it within the 100×80 bitmap.
 */
package com.cydelor.beautyedit.makeup;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.beautyedit.bean.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MakeupEngineTest {

    @Test
    public void narrowFaceIsWidenedAndClippedToTheImage() {
        // The shared EditConfig context is set before the engine is built.
        EditConfig.getInstance().context = RuntimeEnvironment.getApplication();
        MakeupEngine engine = new MakeupEngine(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        FaceInfo face = new FaceInfo();
        face.face = new Rect(95, 70, 99, 90);
        face.eye1 = new Rect(0, 0, 2, 2);
        face.eye2 = new Rect(20, 0, 22, 2);
        face.mouth = new Rect(10, 20, 12, 22);
        engine.setFaceInfo(face);
        // The face 95..99 by 70..90 is 4 wide: its left edge moves to 85 to make it 14 wide, the
        // right stays 99, and the bottom 90 is cut to 79 to stay inside the 80-pixel height.
        assertEquals(new Rect(85, 70, 99, 79), face.face);
        engine.release();
    }
}
