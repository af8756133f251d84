/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.valvario;

public class Placeholder {
}
