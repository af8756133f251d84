/*
 * Invokes a public method, found by name and exact parameter types, on the target's runtime class.
 */
package com.syteza.sync.util;

import java.lang.reflect.Method;

public class Reflect {

    public static Object invokeMethod(Object target, String name, Class[] parmTypes, Object[] args) throws Exception {
        Method m = target.getClass().getMethod(name, parmTypes);
        return m.invoke(target, args);
    }
}
