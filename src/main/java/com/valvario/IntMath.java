/*
 * Returns the largest of three boxed integers; a null argument throws NullPointerException on
 * unboxing.
 */
package com.valvario;

public class IntMath {
    public static Integer maxOfThree(Integer n1, Integer n2, Integer n3) {
        return Math.max(Math.max(n1, n2), n3);
    }
}
