package com.cydelor.common.utils;

/**
 * The debug switch under the name the sticker SDK uses.
 */
public class DebugUtils extends DebugUtil {
}
