package com.cydelor.advanceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cydelor.advanceeditor.view.EditorViewMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsMenu() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra(EditorActivity.EXTRA_PATH, photo.getPath());
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EditorActivity a = c.get();
        RecyclerView options = a.findViewById(R.id.recyclerview_editmain_option);
        assertEquals(4, options.getAdapter().getItemCount());
        RecyclerView sub = a.findViewById(R.id.recyclerview_editmain_submenu_option);
        assertEquals(7, sub.getAdapter().getItemCount());
        assertNotNull(a.findViewById(R.id.editor_button_facesoften));
    }
}
