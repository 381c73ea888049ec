package com.cydelor.advanceeditor.tool;

import android.content.Context;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.base.OnItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.photoedit.particle.ParticleAdapter;
import com.cydelor.advanceditor.photoedit.particle.ParticleLoader;
import com.cydelor.advanceeditor.R;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import java.util.List;

/**
 * Particle tool (dispatch id 23): the downloaded and built-in effects, then the shop's. A chosen
 * effect starts a particle engine on its description and its name shows on the photo.
 */
public class ParticleEditView extends ToolEditorView implements OnItemClickListener {

    private final ParticleAdapter adapter;

    public ParticleEditView(Context context, EditParams params) {
        super(context, params, 23, R.layout.editor_tool_list);
        adapter = new ParticleAdapter(context, ParticleLoader.loadParticleInfos(context));
        adapter.setActivity(activity);
        adapter.setDownloader(this);
        adapter.setItemClickListener(this);
        setUpList(adapter);
        loadResources(17);
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        ParticleImageEditInfo info = (ParticleImageEditInfo) data;
        if (BZParticleUtil.initParticleEngine(info.getParticleBean(), false) != 0) {
            barText.setText(info.getName());
            setBarVisible(true);
        }
    }

    @Override
    protected void onResources(List<ResourceInfo> resources) {
        adapter.addRecommended(resources, 17);
    }
}
