package com.calrorix.android.contacts.common.url;

/**
 * Gives the user's place for the jump links' place parameters.
 */
public interface ILocationParamCallback {
    interface ILocationParamBaseCallback {
        LocationInfo getLocationInfo();
    }
}
