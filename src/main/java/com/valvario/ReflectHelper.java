package com.valvario;

import java.lang.reflect.Method;

/**
 * Calls a method by name on an object or a class and holds what it returned.
 */
public class ReflectHelper {
    private final Object target;
    private final Class<?> type;

    private ReflectHelper(Object target, Class<?> type) {
        this.target = target;
        this.type = type;
    }

    public static ReflectHelper of(Object target) {
        return new ReflectHelper(target, target.getClass());
    }

    public static ReflectHelper forName(String className) throws ClassNotFoundException {
        return new ReflectHelper(null, Class.forName(className));
    }

    public ReflectHelper call(String name) {
        return invoke(name, new Object[0]);
    }

    /**
     * Calls the public method of that name and argument count; its result is the new target. A
     * missing or failing method throws IllegalStateException.
     */
    public ReflectHelper invoke(String name, Object[] args) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    Object result = m.invoke(target, args);
                    return new ReflectHelper(result, result == null ? Object.class : result.getClass());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }

    public Object get() {
        return target;
    }
}
