/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvario;

public class EmptyPlaceholder {
    
}
