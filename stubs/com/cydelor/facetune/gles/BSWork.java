/*
 * Stand-in for facetune's brush work kinds (part of the GL brush renderer, not rebuilt).
 */
package com.cydelor.facetune.gles;

public enum BSWork {
    Paint, Erase
}
