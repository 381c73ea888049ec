/*
 * Contract for the grid's display style and its edit-mode selection list; GalleryAdapter holds
 * this state, and PhotoAdapter forwards each call to its host.
 */
package com.melnetor.gallery;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.List;

public interface SelectionController {
    Style getStyle();

    boolean toggleEditMode();

    boolean isSingle();

    boolean isSelected(PhotoInfo photo);

    void select(PhotoInfo photo);

    void deselect(PhotoInfo photo);

    List<PhotoInfo> getEditList();

    boolean isLongPressEnabled();

    boolean isCheckEnabled();
}
