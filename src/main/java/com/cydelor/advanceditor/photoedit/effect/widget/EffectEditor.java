package com.cydelor.advanceditor.photoedit.effect.widget;

import android.content.Context;

/**
 * The text widget's name for the layer editor (effect.layer.EffectEditor).
 */
public class EffectEditor extends com.cydelor.advanceditor.photoedit.effect.layer.EffectEditor {

    public EffectEditor(Context context) {
        super(context);
    }
}
