package com.melnetor.gallery.event;

/**
 * Whether the grid has nothing to show; read as isEmpty by one screen and as empty by the other.
 */
public class EmptyStateEvent {
    public final boolean isEmpty;
    public final boolean empty;

    public EmptyStateEvent(boolean empty) {
        this.isEmpty = empty;
        this.empty = empty;
    }
}
