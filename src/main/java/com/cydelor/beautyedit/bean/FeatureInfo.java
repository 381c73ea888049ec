package com.cydelor.beautyedit.bean;

/**
 * One makeup feature: its mode (0..12) and intensity.
 */
public class FeatureInfo {

    public int mode;
    public int intensity;
}
