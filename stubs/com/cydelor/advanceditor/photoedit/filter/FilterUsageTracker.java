/*
 * Stand-in for the filter list's usage analytics (an analytics facade, not rebuilt): the event
 * goes to the editor's EventTracker stand-in, which logs it; nothing is sent.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;

import com.cydelor.advanceditor.editbase.event.EventTracker;

public class FilterUsageTracker {

    public static void reportNewTagRemoved(Context context, String filterName) {
        EventTracker.onEvent(context, "filter_new_tag_removed", "filter", filterName);
    }
}
