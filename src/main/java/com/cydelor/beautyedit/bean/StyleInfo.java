package com.cydelor.beautyedit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole makeup look: the features it sets.
 */
public class StyleInfo {

    public List<FeatureInfo> mFeaturelist = new ArrayList<>();
}
