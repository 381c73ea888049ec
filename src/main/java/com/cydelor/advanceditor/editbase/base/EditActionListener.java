package com.cydelor.advanceditor.editbase.base;

/**
 * The host of an editor view: a confirm carries a tool's dispatch id (0 when a tool is done), a
 * cancel leaves the view.
 */
public interface EditActionListener {

    void onConfirm(int mode);

    void onCancel(int what);
}
