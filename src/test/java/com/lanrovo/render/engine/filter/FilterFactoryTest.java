/*
 * Checks FilterFactory's catalogue built from the asset filters: list order, names, categories and
 * shader text. It also checks how favourites and category order saved to the "FilterFactory"
 * shared preferences come back after a simulated restart. restart clears the factory's static
 * state by reflection and calls init again, so each test starts from the assets plus whatever the
 * preferences hold.
 */
package com.lanrovo.render.engine.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter catalogue over the filters shipped in the assets: origin/origin,
 * default/{Girly,purity} and particle/star.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process: the catalogue's static state is gone, the saved preferences stay. */
    private void restart() throws Exception {
        for (Field field : FilterFactory.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Final and array fields keep their values; the rest are reset, booleans to false and
            // other fields to null, so this relies on such fields being booleans or references,
            // since field.set would throw for null on another primitive.
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isArray()) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
        // Rebuilds the catalogue from the assets and the saved preferences.
        FilterFactory.init(context);
    }

    private static List<String> paths(List<Filter> filters) {
        List<String> paths = new ArrayList<>();
        for (Filter filter : filters) {
            paths.add(filter.getPath());
        }
        return paths;
    }

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @Test
    public void loadsCategoriesAndFiltersFromTheAssets() {
        List<Filter> filters = FilterFactory.getFilters();

        // Particle filters go right after purity.
        assertEquals("[filters/origin/origin, filters/default/Girly, filters/default/purity, filters/particle/star]",
                paths(filters).toString());
        assertEquals("Purity", filters.get(2).getName());
        // The default category holds Girly and purity.
        assertEquals(2, FilterFactory.getCategory("filters/default").getFilters().size());
        // An unlisted category path still yields a category, whose filter list is null.
        assertNull(FilterFactory.getCategory("filters/sun").getFilters());
        // The fifth line of Girly's fragment shader opens its main function.
        assertEquals("void main() {", filters.get(1).getFragmentShader().split("\n")[4]);
    }

    @Test
    public void keepsFavouritesAndCategoryOrderAcrossARestart() throws Exception {
        List<Filter> filters = FilterFactory.getFilters();
        List<FilterCategory> categories = FilterFactory.refreshCategories();
        // Moves the default category to the front, so its filters lead the list after the restart
        // and origin ends up last.
        categories.add(0, categories.remove(categories.indexOf(FilterFactory.getCategory("filters/default"))));
        FilterFactory.getFavoriteFilters().add(filters.get(2));
        // This favourite's path is not among the asset filters.
        FilterFactory.getFavoriteFilters().add(new Filter(context, "filters/default/gone"));
        // Writes the favourites and the category order to the preferences that restart reads back.
        FilterFactory.saveState();

        restart();

        assertEquals("[filters/default/Girly, filters/default/purity, filters/particle/star, filters/origin/origin]",
                paths(FilterFactory.getFilters()).toString());
        // A favourite whose filter is no longer listed is dropped.
        assertEquals("[filters/default/purity]", paths(FilterFactory.getFavoriteFilters()).toString());
    }

    @Test
    public void movesCategoriesSavedUnderTheOldKeyToTheNewOne() throws Exception {
        // The category count and entries are written under the old key before the catalogue loads.
        context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE).edit()
                .putInt("category_list", 2)
                .putString("category_list0", "filters/particle")
                .putString("category_list1", "filters/default")
                .commit();

        restart();

        // getInt falls back to 0, so the old count reads as 0 once init has removed or cleared it.
        assertEquals(0, context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE).getInt("category_list", 0));
        // The count of 2 now sits under the new key.
        assertEquals(2, context.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE).getInt("category_list_20180424", 0));
    }
}
