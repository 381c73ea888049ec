/*
 * Animates a Matrix from its current values to a target matrix on a new background thread. It
 * interpolates all nine entries along an ease-out curve over STEP frames about 15 ms apart. start
 * snapshots the start values, end values and per-entry deltas, then launches run. run mutates the
 * caller's Matrix in place and calls the listener after each frame, on the worker thread. A start
 * call made while an animation is running is ignored.
 */
package com.cydelor.advanceditor.editbase.view;

import android.graphics.Matrix;

public class MatrixAnimator implements Runnable {
    public interface MatrixListener {
        public void onMatrixChanged(Matrix mx);
    }

    /**
     * Worker created anew by each accepted start call.
     */
    private Thread thread = null;
    private volatile boolean running = false;
    private Matrix target = null;
    private MatrixListener listener = null;

    private float[] deltas = new float[9];
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float[] frameValues = new float[9];

    public boolean isRunning() {
        return running;
    }

    /**
     * Animates {@code target} from its current values to the values of {@code to}.
     */
    public void start(Matrix target, Matrix to, MatrixListener listener) {
        // The new target and listener are dropped, not queued; the current animation keeps its own
        // end values.
        if (running) {
            return;
        }
        this.listener = listener;
        // Set before the thread starts so isRunning reports true as soon as start returns.
        running = true;
        this.target = target;
        target.getValues(startValues);
        to.getValues(endValues);

        for (int i = 0; i < 9; i++) {
            // Deltas are taken once here, so later changes to the target matrix are overwritten by
            // the next frame.
            deltas[i] = endValues[i] - startValues[i];
        }

        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        for (int i = 0; i < STEP; i++) {
            if (!running) {
                return;
            }

            // cubic ease-out
            double progress = 1 - Math.pow(0.05 * (STEP - i - 1), 3);

            for (int j = 0; j < 9; j++) {
                frameValues[j] = startValues[j] + (float) (deltas[j] * (progress));
            }
            // The listener receives the same Matrix instance that is being animated, not a copy.
            target.setValues(frameValues);
            if (listener != null) {
                listener.onMatrixChanged(target);
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt stops the animation at the last frame written, without applying the
                // end values or notifying again.
                return;
            }
        }

        // Writes the exact end values so float rounding in the interpolation never leaves the
        // matrix slightly off.
        target.setValues(endValues);
        if (listener != null) {
            listener.onMatrixChanged(target);
        }

        // Cleared only after the final write, so a new start cannot overlap this final frame.
        running = false;
    }

    private static final int STEP = 20;
}
