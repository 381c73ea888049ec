package com.cydelor.advanceditor.editbase.util;

/**
 * The editor's name for the app's ToastUtil.
 */
public class ToastUtil extends com.cydelor.common.utils.ToastUtil {
}
