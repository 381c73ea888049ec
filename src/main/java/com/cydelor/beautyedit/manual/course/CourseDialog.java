package com.cydelor.beautyedit.manual.course;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cydelor.beautyedit.R;

/**
 * The tutorial of a manual beauty module (14 skin, 9 eyes, 17 teeth, 25 reshape): its steps one
 * at a time. A tap shows the next step and closes the tutorial after the last; while playing, the
 * steps turn every two seconds up to the last.
 */
public class CourseDialog extends Dialog implements Runnable, View.OnClickListener {

    private static final long STEP_TIME = 2000;

    private final String[] steps;
    private final TextView stepView;
    private int step = 0;
    private boolean playing = false;

    public CourseDialog(Activity activity, int moduleId) {
        super(activity);
        steps = activity.getResources().getStringArray(stepsOf(moduleId));
        stepView = new TextView(activity);
        stepView.setPadding(48, 48, 48, 48);
        stepView.setText(steps[0]);
        stepView.setOnClickListener(this);
        setContentView(stepView);
    }

    private static int stepsOf(int moduleId) {
        switch (moduleId) {
            case 14:
                return R.array.beauty_course_skin;
            case 9:
                return R.array.beauty_course_eyes;
            case 17:
                return R.array.beauty_course_teeth;
            default:
                return R.array.beauty_course_reshape;
        }
    }

    public void onPlay(boolean autoplay) {
        playing = autoplay;
        resume();
    }

    public void pause() {
        stepView.removeCallbacks(this);
    }

    public void resume() {
        pause();
        if (playing) {
            stepView.postDelayed(this, STEP_TIME);
        }
    }

    public void release() {
        playing = false;
        pause();
        dismiss();
    }

    @Override
    public void run() {
        if (step + 1 < steps.length) {
            stepView.setText(steps[++step]);
            resume();
        }
    }

    @Override
    public void onClick(View v) {
        if (step + 1 < steps.length) {
            stepView.setText(steps[++step]);
        } else {
            release();
        }
    }
}
