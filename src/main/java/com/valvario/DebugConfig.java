package com.valvario;

/**
 * Switch for the parsers' verbose output; off in a release.
 */
public class DebugConfig {
    public static boolean verbose = false;
}
