package com.valvario;

/**
 * Switches for the SDK's debug output and timing; off in a release.
 */
public class DebugFlags {
    public static boolean enabled = false;
    public static boolean DEBUG = false;
}
