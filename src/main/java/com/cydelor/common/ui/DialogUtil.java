package com.cydelor.common.ui;

/**
 * The same dialog builder under its other package name.
 */
public class DialogUtil extends com.cydelor.common.dialog.DialogUtil {
}
