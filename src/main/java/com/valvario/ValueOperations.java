package com.valvario;

/**
 * Operations on expression values.
 * @param <T> the value type
 */
public interface ValueOperations<T> {
	/**
	 * Binary operations take the right-hand operand; the implementing instance is the left-hand
	 * one.
	 */
	T getValue();
	T add(T v2);
	T getZero();
	T subtract(T v2);
	T multiply(T v2);
	T divide(T v2);
	T modulo(T v2);
	boolean equalsValue(T v2);
	boolean notEquals(T value);
	boolean lessThan(T value);
	boolean greaterThan(T value);
	boolean lessOrEqual(T value);
	boolean greaterOrEqual(T value);
	boolean isTrue(T value);
	T power(T v2);
	T negate(T value);
}
