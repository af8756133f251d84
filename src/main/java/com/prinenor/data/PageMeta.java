package com.prinenor.data;

/**
 * What a pen file says about its page beside the strokes; PageData keeps only the strokes.
 */
public class PageMeta {
}
