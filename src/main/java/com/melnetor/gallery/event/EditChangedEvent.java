package com.melnetor.gallery.event;

/**
 * Posted when the grid's edit selection changes: whether the grid is back in single style, and
 * whether the selection is empty. Both screens hand the pair on to
 * GalleryLayoutEx.setDeleteButtonState in this order, one by getEditState/getSelectedCount, the
 * other by isEditing/isSingle.
 */
public class EditChangedEvent {
    private final boolean single;
    private final boolean selectionEmpty;

    public EditChangedEvent(boolean single, boolean selectionEmpty) {
        this.single = single;
        this.selectionEmpty = selectionEmpty;
    }

    public boolean getEditState() {
        return single;
    }

    public boolean getSelectedCount() {
        return selectionEmpty;
    }

    public boolean isEditing() {
        return getEditState();
    }

    public boolean isSingle() {
        return getSelectedCount();
    }
}
