package com.lanrovo.render.engine.filter;

/**
 * Plain mutable rectangle. Nothing enforces left <= right or top <= bottom.
 */
public class FilterRect {

    /**
     * Left coordinate of the Rectangle
     */
    public int left;

    /**
     * Right coordinate of the Rectangle
     */
    public int right;

    /**
     * Top coordinate of the Rectangle
     */
    public int top;

    /**
     * Bottom coordinate of the Rectangle
     */
    public int bottom;
}
