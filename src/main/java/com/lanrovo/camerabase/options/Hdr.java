package com.lanrovo.camerabase.options;

/**
 * Only named by the controllers' setters; no value of it is used yet.
 */
public enum Hdr {
}
