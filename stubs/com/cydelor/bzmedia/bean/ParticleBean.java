/*
 * Stand-in for bzmedia's particle description, parsed from a particle's config.json (native
 * particle engine). The native engine reads it; no member is read in Java.
 */
package com.cydelor.bzmedia.bean;

public class ParticleBean {
}
