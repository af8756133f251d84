/*
 * Pluggable operator that evaluates or matches two operand values for an operator node.
 */
package com.valvario;

public interface OperatorHandler<T> {
	T evaluate(ExprNode pOperator, T v1, T v2) throws ExpressionException; 
	boolean matches(ExprNode pOperator, T v1, T v2) throws ExpressionException; 
}
