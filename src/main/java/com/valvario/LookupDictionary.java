/*
 * Marker interface that adds nothing to Dictionary; TrieDictionary implements it.
 */
package com.valvario;

public interface LookupDictionary extends Dictionary {
}
