package com.melnetor.gallery.event;

/**
 * Posted when the camera cell of the grid is tapped.
 */
public class CameraClickEvent {
}
