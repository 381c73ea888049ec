/*
 * Stand-in for bzmedia's particle description, parsed from a particle's config.json (native
 * particle engine). The native engine reads it; Java reads only its emitters.
 */
package com.cydelor.bzmedia.bean;

import java.util.List;

public class ParticleBean {
    private List<ParticleAttribute> particleAttribute;

    public List<ParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }
}
