package com.melnetor.listener;

/**
 * Told before each preview frame is drawn.
 */
public interface PreviewListener {
    void onPreview();
}
