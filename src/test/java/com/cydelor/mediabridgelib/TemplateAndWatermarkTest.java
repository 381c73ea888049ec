/*
 * Checks two parts of the media bridge library: a filter template that loads its names, shaders
 * and parameters from a folder of files, and the watermark placement maths for filtered pictures
 * and collages. Template files go into a JUnit temporary folder that is removed after each test.
 */
package com.cydelor.mediabridgelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.template.GlBaseTempLate;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TemplateAndWatermarkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void templateReadsItsNamesShadersAndParamsFromItsFolder() throws Exception {
        // The folder holds the name table, the fragment shader and the parameter list; no vertex
        // shader file is written, yet the template still returns one containing gl_Position =
        // aPosition.
        File dir = tmp.newFolder("purity");
        write(dir, "string.json", "{\"default\":\"Purity\",\"zh_CN\":\"纯净\"}");
        write(dir, "fragment.fs", "void main(){}");
        write(dir, "params.json", "[{\"name\":\"strength\"}]");
        GlBaseTempLate template = new GlBaseTempLate(app, dir.getAbsolutePath());
        assertEquals("Purity", template.getEnglishName());
        assertEquals("纯净", template.getName(Locale.CHINA));
        assertEquals("void main(){}", template.getFragmentShader());
        assertTrue(template.getVertextShader().contains("gl_Position = aPosition"));
        assertEquals(1, template.getParamsCount());
        assertEquals("strength", template.getParam(0).getString("name"));
    }

    @Test
    public void watermarkSitsAtTheImageBottomLeftScaledToTheImage() {
        // icon_ok is 24x24 at mdpi.
        Watermark mark = new Watermark.Builder(com.cydelor.justshot.R.drawable.icon_ok, 0).left(3).bottom(3).scale(30).build();
        int size = mark.getWidth(app.getResources());
        Rect image = new Rect(0, 0, 1080, 1920);
        Rect r = WatermarkUtil.getFilterWatermarkPosition(app.getResources(), mark, image, image);
        // The watermark height is twice the image width plus its height, over the scale: (2160 +
        // 1920) / 30 = 136 for this 1080x1920 picture.
        int h = (1080 * 2 + 1920) / 30;
        // The margin of 3 is scaled by the watermark height over the drawable's own width; with a
        // width of 24 that gives 3 * 136 / 24 = 17.
        int margin = (int) (3 * (h * 1.0f / size));
        assertEquals(new Rect(margin, 1920 - h - margin, margin + h, 1920 - margin), r);
        RectF collage = WatermarkUtil.getCollageWatermarkPosition(1000, 1000, mark, app.getResources());
        // On a 1000x1000 collage the mark is 100 square and sits 10 from the left and from the
        // bottom.
        assertEquals(new RectF(10, 890, 110, 990), collage);
    }
}
