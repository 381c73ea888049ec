package com.cydelor.advanceditor.editbase.util;

import com.cydelor.mediabridgelib.util.CommonUtil;

/**
 * The editor's name for CommonUtil's network check.
 */
public class NetworkUtil extends CommonUtil {
}
