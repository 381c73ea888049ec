/*
 * Stand-in for the tracking modes of the native ULS face tracker (not rebuilt).
 */
package com.uls.multifacetrackerlib;

public enum UlsTrackerMode {
    TRACK_COMBINED
}
