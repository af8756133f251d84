package com.prinenor.data.interfaces;

/**
 * Names match Paint.Style's constants, but this is a distinct type.
 */
public enum PaintStyle {
    /**
     * The style is: "FILL"
     */
    FILL,

    /**
     * The style is: "FILL_AND_STROKE"
     */
    FILL_AND_STROKE,

    /**
     * The style is: "STROKE"
     */
    STROKE
}
