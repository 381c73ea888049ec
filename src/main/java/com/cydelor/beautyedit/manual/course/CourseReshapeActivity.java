package com.cydelor.beautyedit.manual.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The reshape tutorial screen: the course of the reshape module, played at once when the boolean
 * extra "autoplay" is set. Closing the course closes the screen.
 */
public class CourseReshapeActivity extends Activity implements DialogInterface.OnDismissListener {

    private CourseDialog course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = new CourseDialog(this, 25);
        course.setOnDismissListener(this);
        course.show();
        course.onPlay(getIntent().getBooleanExtra("autoplay", false));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        course.release();
        super.onDestroy();
    }
}
