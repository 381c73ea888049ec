package com.lanrovo.render.engine.manager;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.program.RotatableFilterProgram;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.stickersdk.filter.BlingFilterProgram;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the GL program of a filter by its folder: the bling filters run the native bling
 * program (their English name gives its type), multi-exposure overlays turn with the device, and
 * every other filter runs its own shaders.
 */
public class FilterProgramFactory {
    public static final List<String> blingFilterList = Arrays.asList("Origin", "Multi", "Gold");

    public static FilterDrawer createFilterProgram(Filter filter) {
        String path = filter.getPath() == null ? "" : filter.getPath();
        if (path.startsWith("filters/bling/")) {
            return new BlingFilterProgram(filter);
        }
        if (path.startsWith("filters/multi_expo/")) {
            return new RotatableFilterProgram(filter);
        }
        return new FilterDrawer(filter);
    }
}
