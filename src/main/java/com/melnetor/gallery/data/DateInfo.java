/*
 * Date header item for the gallery list; it asks for 3 grid cells where ordinary photos ask for 1.
 */
package com.melnetor.gallery.data;

/**
 * Class provides date information.
 */
public class DateInfo extends PhotoInfo {

    public DateInfo(long dateTime) {
        dateTaken = dateTime;
        // With an empty path, equals matches a date header only to that same instance.
        path = "";
    }

    public DateInfo setDateText(String time) {
        dateText = time;
        return this;
    }

    @Override
    public int getType() {
        return MediaTypeUtils.DATE;
    }

    @Override
    public int getSpanSize() {
        return 3;
    }
}
