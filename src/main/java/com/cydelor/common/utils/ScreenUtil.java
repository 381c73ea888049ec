package com.cydelor.common.utils;

/**
 * The editor's name for DensityUtil's screen sizes.
 */
public class ScreenUtil extends DensityUtil {
}
