package com.cydelor.appprefs;

/**
 * The device's model under the name the camera view uses.
 */
public class DeviceUtil extends com.cydelor.advanceditor.editbase.util.DeviceUtil {
}
