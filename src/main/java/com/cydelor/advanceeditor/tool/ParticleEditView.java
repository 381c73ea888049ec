package com.cydelor.advanceeditor.tool;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.base.OnItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.photoedit.particle.ParticleAdapter;
import com.cydelor.advanceditor.photoedit.particle.ParticleLoader;
import com.cydelor.advanceeditor.R;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.particlelib.util.ParticleEngineManager;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.renderer.TextureRenderer;

import java.util.List;

/**
 * Particle tool (dispatch id 23): the downloaded and built-in effects, then the shop's; it opens on
 * the effect of the selected tile. A chosen effect starts a particle engine on its description,
 * which draws over the photo, and its name shows on the photo; OK commits the photo as the particle
 * engine drew it.
 */
public class ParticleEditView extends ToolEditorView implements OnItemClickListener {

    private final ParticleAdapter adapter;
    private volatile long particle = 0;
    /** The particle engine shown; it is released when another is shown and when the tool closes. */
    private final ParticleEngineManager engines = new ParticleEngineManager();

    public ParticleEditView(Context context, EditParams params) {
        super(context, params, 23, R.layout.editor_tool_list);
        showRendered();
        renderSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        List<ParticleImageEditInfo> particles = ParticleLoader.loadParticleInfos(context);
        adapter = new ParticleAdapter(context, particles);
        adapter.setActivity(activity);
        adapter.setDownloader(this);
        adapter.setItemClickListener(this);
        setUpList(adapter);
        if (adapter.getSelectedPos() < particles.size()) {
            onItemClick(null, adapter.getSelectedPos(), particles.get(adapter.getSelectedPos()));
        }
        loadResources(17);
    }

    /** The photo with the chosen effect's particles drawn over it. */
    @Override
    protected RenderEngine createRenderEngine() {
        return new RenderEngine(getContext(), null, false) {
            private final FBO fbo = new FBO();
            private final TextureRenderer photo = new TextureRenderer();
            private long started = 0;

            {
                fbo.initFBO();
            }

            @Override
            public Texture renderFrame(boolean isRTFrame) {
                Texture source = super.renderFrame(isRTFrame);
                if (source == null) {
                    return null;
                }
                if (started != particle) {
                    started = particle;
                    engines.releaseParticleFragment();
                    engines.addParticleFragment(started);
                    BZParticleUtil.particlesOnSurfaceCreated(started);
                }
                fbo.setTexSize(source.getWidth(), source.getHeight());
                fbo.bindFrameBuffer();
                photo.setTexture(source);
                photo.draw();
                BZParticleUtil.particlesOnDrawFrame(started, 0L);
                fbo.unbindFrameBuffer();
                outputTexture = fbo.getTexture();
                return outputTexture;
            }
        };
    }

    /** The render surface, a child, has stopped its GL thread by now. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        engines.releaseParticleFragment();
    }

    @Override
    public boolean isEdited() {
        return particle != 0;
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        ParticleImageEditInfo info = (ParticleImageEditInfo) data;
        long handle = BZParticleUtil.initParticleEngine(info.getParticleBean(), false);
        if (handle != 0) {
            particle = handle;
            barText.setText(info.getName());
            setBarVisible(true);
        }
    }

    @Override
    protected void onResources(List<ResourceInfo> resources) {
        adapter.addRecommended(resources, 17);
    }
}
