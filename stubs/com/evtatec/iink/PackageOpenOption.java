// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink;

/** The order is the one NativeFunctions.openPackage reads from the ordinal. */
public enum PackageOpenOption
{
  EXISTING, CREATE, CREATE_NEW, TRUNCATE_EXISTING
}
