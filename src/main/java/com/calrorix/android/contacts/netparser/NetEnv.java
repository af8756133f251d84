package com.calrorix.android.contacts.netparser;

/**
 * Switches of the number lookup part; debug output is off in a release.
 */
public class NetEnv {
    public static boolean DEBUG = false;
}
