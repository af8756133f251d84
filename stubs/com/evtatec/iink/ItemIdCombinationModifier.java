// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

/** The order is the one NativeFunctions.itemIdHelperCombine reads from the ordinal. */
public enum ItemIdCombinationModifier
{
  UNION, INTERSECT, EXCLUDE
}
