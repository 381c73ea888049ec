/*
 * Builds the stamp tool on the StampEditEngine that createEngine returns, and wires the stamp
 * list, the Erase button and the eraser panel to it. A stamp tile adds a StampMaterial for its
 * path and redraws. The engine reports selection through onLayerSelected, and that flag decides
 * whether Erase opens the eraser. The eraser calls onHide to redraw, and back presses go to it
 * before the base view.
 */
package com.cydelor.advanceeditor.tool;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.ImageLoader;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.photoedit.effect.layer.EffectEditor;
import com.cydelor.advanceditor.photoedit.effect.layer.StampMaterial;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;
import com.cydelor.advanceditor.photoedit.stamp.eraser.StickEraserEditor;
import com.cydelor.advanceditor.stamp.StampResource;
import com.cydelor.advanceeditor.R;

import java.util.List;

/**
 * Stamp tool (dispatch id 2): a tap on a stamp of the installed packs adds it over the photo, where
 * it can be dragged; Erase opens the eraser on the selected stamp; OK draws the stamps into the
 * photo.
 */
public class StampEditView extends ToolEditorView implements EffectEditor.EffectListener, StickEraserEditor.OnHideListener {

    private final StickEraserEditor eraserEditor;
    /**
     * Mirrors the engine's last selection report; it starts false, so Erase does nothing until a
     * stamp is selected.
     */
    private boolean stampSelected = false;

    public StampEditView(Context context, EditParams params) {
        super(context, params, 2, R.layout.editor_tool_stamp);
        stamp().setLayerListener(this);
        // Relies on engine already being the StampEditEngine at this point, as stamp() casts it.
        eraserEditor = new StickEraserEditor(findViewById(R.id.eraser_panel), stamp(), this);
        findViewById(R.id.stamp_eraser).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stampSelected) {
                    eraserEditor.show();
                }
            }
        });
        final List<String> stamps = StampResource.getStamps();
        setUpList(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adedit_editor_recyclerview_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final String path = stamps.get(position);
                ImageLoader.Options options = new ImageLoader.Options();
                options.placeholder = R.drawable.adedit_editor_graffiti_loading;
                EditConfig.getInstance().loadImage(getContext(), path.startsWith("/") ? path : "file:///android_asset/" + path,
                        (ImageView) holder.itemView.findViewById(R.id.imageview), options);
                // The listener is set again on every bind, so a recycled row adds the stamp of its
                // current position.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stamp().addStamp(new StampMaterial(path));
                        invalidateDisplay();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return stamps.size();
            }
        });
    }

    @Override
    protected EditEngine createEngine(EditParams params) {
        return new StampEditEngine(EditConfig.getInstance().context, params);
    }

    private StampEditEngine stamp() {
        // The cast holds because createEngine returns a StampEditEngine.
        return (StampEditEngine) engine;
    }

    @Override
    public void onLayerSelected(boolean selected) {
        stampSelected = selected;
    }

    @Override
    public void onHide() {
        invalidateDisplay();
    }

    @Override
    public boolean onBackPressed() {
        // The eraser takes the back press first; the base handling runs only when the eraser does
        // not consume it.
        return eraserEditor.onBackPressed() || super.onBackPressed();
    }
}
