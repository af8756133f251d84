package com.lenovo.lsf.lenovoid;

/** Stand-in for the account SDK's sign-in state (see LenovoIDApi). */
public enum LOGIN_STATUS {
    ONLINE, OFFLINE
}
