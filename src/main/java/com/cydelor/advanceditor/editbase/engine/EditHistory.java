package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of an edit: step 0 is the original photo, each applied edit adds one. Undo and redo
 * move through them; a new edit after an undo drops the steps that were undone.
 */
public class EditHistory {

    private final List<Bitmap> steps = new ArrayList<>();
    private int current = -1;

    /** Adds the result of an edit as the next step. */
    public synchronized void setBitmap(Bitmap bitmap) {
        while (steps.size() > current + 1) {
            steps.remove(steps.size() - 1);
        }
        steps.add(bitmap);
        current++;
    }

    public synchronized Bitmap undo() {
        return canUndo() ? steps.get(--current) : null;
    }

    public synchronized Bitmap redo() {
        return canRedo() ? steps.get(++current) : null;
    }

    public synchronized boolean canUndo() {
        return current > 0;
    }

    public synchronized boolean canRedo() {
        return current < steps.size() - 1;
    }

    public synchronized int getCurrentStep() {
        return current;
    }

    /** The original photo while comparing, else the current step. */
    public synchronized Bitmap getCompareImage(boolean isOrigin) {
        if (steps.isEmpty()) {
            return null;
        }
        return steps.get(isOrigin ? 0 : current);
    }

    public synchronized void clear() {
        steps.clear();
        current = -1;
    }
}
