/*
 * Launches CourseReshapeActivity with the "autoplay" extra and reads the CourseDialog it shows,
 * whose content's first child is a TextView holding the current step from the
 * beauty_course_reshape array. Advancing the paused main looper's clock moves the steps on, and a
 * click on the text closes the course and finishes the activity.
 */
package com.cydelor.beautyedit.manual.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.beautyedit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CourseReshapeActivityTest {

    @Test
    public void autoplayTurnsTheStepsAndClosingTheCourseClosesTheScreen() {
        Intent intent = new Intent().putExtra("autoplay", true);
        CourseReshapeActivity activity = Robolectric.buildActivity(CourseReshapeActivity.class, intent).setup().get();
        String[] steps = activity.getResources().getStringArray(R.array.beauty_course_reshape);
        CourseDialog course = (CourseDialog) ShadowDialog.getLatestDialog();
        TextView text = (TextView) ((ViewGroup) course.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(steps[0], text.getText().toString());

        // Two seconds of looper time move from the first step to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(steps[1], text.getText().toString());
        // Ten more seconds are enough to reach the last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(steps[steps.length - 1], text.getText().toString());

        // Clicking the step text closes the course, and draining the looper lets that finish the
        // activity.
        text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
