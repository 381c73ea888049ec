/*
 * Stand-in for facetune's brush types (part of the GL brush renderer, not rebuilt).
 */
package com.cydelor.facetune.gles;

public enum BTType {
    Smooth, Detail, TeethWhite, NONE
}
