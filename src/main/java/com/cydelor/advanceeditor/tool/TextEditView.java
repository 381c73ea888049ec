/*
 * Drives a FontEditEngine from three controls: the text input, the font list and the row of colour
 * swatches, each of which updates the engine and redraws. Each text edit pushes the text and the
 * selected typeface together, while a font pick changes only the typeface. Shop font offers of
 * category 12 arrive later through onResources and are appended to the same adapter.
 */
package com.cydelor.advanceeditor.tool;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.photoedit.font.FontAdapter;
import com.cydelor.advanceditor.photoedit.font.engine.FontEditEngine;
import com.cydelor.advanceeditor.R;

import java.util.List;

/**
 * Text tool (dispatch id 21): the typed text is drawn over the photo in the chosen font (built-in,
 * downloaded or from the shop) and colour; OK draws it into the photo.
 */
public class TextEditView extends ToolEditorView implements FontAdapter.SelectListener {

    private final FontAdapter fontAdapter;

    public TextEditView(Context context, EditParams params) {
        super(context, params, 21, R.layout.editor_tool_text);
        fontAdapter = new FontAdapter(context, this);
        fontAdapter.setActivity(activity);
        fontAdapter.setResourceCallback(this);
        setUpList(fontAdapter);
        ((EditText) findViewById(R.id.text_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                font().setFontText(s.toString());
                // The typeface is reapplied with each text change, so text typed before any font
                // pick still uses the adapter's selected typeface.
                font().setTypeface(fontAdapter.getSelectedTypeface());
                invalidateDisplay();
            }
        });
        ViewGroup colors = (ViewGroup) findViewById(R.id.text_colors);
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour comes from the swatch's background, so every child of text_colors
                    // needs a ColorDrawable background, or the tap throws ClassCastException.
                    font().setFontColor(((ColorDrawable) v.getBackground()).getColor());
                    invalidateDisplay();
                }
            });
        }
        // Category 12 matches the one onResources passes to the adapter.
        loadResources(12);
    }

    @Override
    protected EditEngine createEngine(EditParams params) {
        return new FontEditEngine(EditConfig.getInstance().context, params);
    }

    private FontEditEngine font() {
        // The cast holds because createEngine returns a FontEditEngine.
        return (FontEditEngine) engine;
    }

    @Override
    public void onFontSelected(int index) {
        font().setTypeface(fontAdapter.getSelectedTypeface());
        invalidateDisplay();
    }

    @Override
    protected void onResources(List<ResourceInfo> resources) {
        // Runs on the UI thread once the background lookup of offers that are not installed has
        // finished.
        fontAdapter.addResourceInfos(resources, 12);
    }
}
