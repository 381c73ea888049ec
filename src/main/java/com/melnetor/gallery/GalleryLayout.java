package com.melnetor.gallery;

/**
 * Names the gallery layout in logs: GalleryLayoutEx takes this class name as its TAG.
 */
public class GalleryLayout {
}
