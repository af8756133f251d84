/*
 * Maps variable names to values for expression evaluation and carries the optional OperatorHandler
 * and a lenient flag, always true here; getVariable passes stored Variable objects through and
 * wraps other values, including null, with Variable.create.
 */
package com.valvario;

import java.util.HashMap;

public class EvalContext extends HashMap<String, Object> {
	private static final long serialVersionUID = -373852423907495496L;
	private OperatorHandler<?> operatorHandler = null;
	private boolean lenient = true;
	public EvalContext() {
		super();
	}
	public Variable getVariable(String key) {
		Object value = containsKey(key) ? get(key) : this.resolveMissing(key);
		if (value instanceof Variable) {
			return (Variable) value;
		}
		return Variable.create(key, value);
	}
	public OperatorHandler<?> getOperatorHandler() {
		return operatorHandler;
	}
	public void setOperatorHandler(OperatorHandler<?> operatorHandler) {
		this.operatorHandler = operatorHandler;
	}
	public boolean isLenient() {
		return this.lenient;
	}
	/**
	 * Absent keys resolve through this; returning null makes them wrap a null value unless a
	 * subclass overrides it.
	 */
	public Object resolveMissing(String key) {
		return null;
	}
}
