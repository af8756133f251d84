package com.calrorix.sdk.yellow.entry;

/**
 * An answer of the yellow pages.
 */
public abstract class BaseItem {
}
