package com.cydelor.common.utils;

/**
 * The debug assertion under the name the face-warp engine uses.
 */
public class AssertUtil extends DebugUtil {
}
