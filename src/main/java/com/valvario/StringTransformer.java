/*
 * Abstract strategy that turns one string into another; subclasses supply transform.
 */
package com.valvario;

public abstract class StringTransformer {
    public abstract String transform(String str);
}
