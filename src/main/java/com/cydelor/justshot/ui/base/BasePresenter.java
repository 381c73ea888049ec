package com.cydelor.justshot.ui.base;

import android.os.Bundle;

/**
 * A screen's presenter: the screen hands on its lifecycle, and each step does nothing until a
 * presenter overrides it. saveState/restoreState are the same steps as
 * onSaveInstanceState/onRestoreInstanceState under the camera's names.
 */
public class BasePresenter {
    public void onCreate() {
    }

    public void onAttach() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle inState) {
    }

    public void saveState(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void restoreState(Bundle inState) {
        onRestoreInstanceState(inState);
    }
}
