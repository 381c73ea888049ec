package com.cydelor.common.utils;

/**
 * The logcat facade under the name the render components use.
 */
public class LogUtil extends Logger {
}
