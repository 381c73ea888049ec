package com.lanrovo.camerabase.config;

/**
 * The host's name for com.lanrovo.camerabase.util.TargetWidthProvider: getInstance() returns
 * that same singleton.
 */
public class TargetWidthProvider extends com.lanrovo.camerabase.util.TargetWidthProvider {

    private TargetWidthProvider() {
    }
}
