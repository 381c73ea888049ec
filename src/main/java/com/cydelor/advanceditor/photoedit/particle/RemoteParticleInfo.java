/*
 * Wraps a particle effect with the shop's ResourceInfo. Each tag check returns false while no
 * ResourceInfo is set and otherwise asks the resource.
 */
package com.cydelor.advanceditor.photoedit.particle;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

/**
 * A particle effect offered by the shop and not yet downloaded; its tags come from the resource.
 */
public class RemoteParticleInfo extends ParticleImageEditInfo {

    private ResourceInfo resourceInfo;

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public boolean isPaid() {
        // Because of the null check, an effect without resource data reads as not paid, not locked
        // and untagged.
        return resourceInfo != null && resourceInfo.isResourceConsumption();
    }

    public boolean isLocked() {
        return resourceInfo != null && resourceInfo.isResourceLocked();
    }

    public boolean isHot() {
        return resourceInfo != null && resourceInfo.isHotTag();
    }

    public boolean isNew() {
        return resourceInfo != null && resourceInfo.isNewTag();
    }
}
