/*
 * Common abstract parent for the face-driven components, adding nothing beyond
 * BaseParticleComponent.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public abstract class FaceComponent extends BaseParticleComponent {

    public FaceComponent(Context context, ComponentType type) {
        super(context, type);
    }
}
