/*
 * Evaluates an expression string by tokenizing it, converting the tokens to postfix and
 * calculating them with an ExpressionParser bound to an EvalContext, then returns the result's
 * value.
 */
package com.valvario;

import java.text.ParseException;

public class ExpressionEvaluator {

	public static Object evaluate(String expression) {
		try {
			EvalContext context = new EvalContext();
			Object result = evaluate(expression, context);
			// The one-argument form never throws: a null or "" result, or any exception, becomes
			// false.
			return (result != null && !"".equals(result)) ? result : false;
		} catch (Exception e) {
		}
		return Boolean.valueOf(false);
	}

	public static Object evaluate(String expression, EvalContext context) {
		return evaluate(expression, context, null);
	}

	public static Object evaluate(String expression, EvalContext context, OperatorHandler operatorHandler) {
		if (expression == null) {
			return null;
		}
		if (context == null) {
			context = new EvalContext();
		}
		// The handler is set on the context itself, so a caller-supplied context keeps it after
		// this call.
		if (operatorHandler != null) {
			context.setOperatorHandler(operatorHandler);
		}
		ExpressionParser parser = new ExpressionParser(context);
		try {
			return parser.calculate(parser.toPostfix(parser.tokenize(expression))).getValue();
		} catch (ExpressionException e) {
			e.printStackTrace();
			throw new RuntimeException("表达式：" + '"' + expression + '"' + " 执行异常");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException("表达式：" + '"' + expression + '"' + " 执行异常");
		}
	}
}
