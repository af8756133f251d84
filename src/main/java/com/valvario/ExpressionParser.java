/*
 * Evaluates update-rule expressions in three passes that a caller runs in order. tokenize turns
 * the text into ExprNode tokens. toPostfix reorders them by shunting-yard and sets each function's
 * argument count. calculate runs the postfix list on an operand stack. Variables and an optional
 * operator handler come from the EvalContext given to the constructor, and functions go to
 * PlatformFunctions. Errors surface as ParseException from tokenize and as ExpressionException
 * from the later passes.
 */
package com.valvario;

import com.calrorix.android.common.update.exp.function.PlatformFunctions;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The expression language of the update rules (an item's localExp and delay exp).
 * Values: numbers (12, 1.5), strings ('22:00:00' or "a"), true, false, null.
 * Names: a name starting with '$' calls a platform function (PlatformFunctions), with or without an
 * argument list ($WIFI, $TIMEWIFI(3600000)); another name followed by '(' is a function too, any
 * other name is a variable of the EvalContext.
 * Operators, tightest first: ! and unary -; * / %; + -; < <= > >=; == !=; &&; ||.
 * A value is true unless it is null, false, "" or a number of 0 or less. + joins text when either
 * side is a string; integers stay integers (division too).
 */
public class ExpressionParser {
    /**
     * Only calculate and apply read this, for variable lookup and for the optional operator
     * handler.
     */
    private final EvalContext context;

    public ExpressionParser(EvalContext context) {
        this.context = context;
    }

    /**
     * Scans left to right and looks at the previous token to decide whether '(' opens a call and
     * whether '-' is unary. The result still holds parentheses and commas for toPostfix to
     * resolve.
     */
    public List<ExprNode> tokenize(String expression) throws ParseException {
        List<ExprNode> tokens = new ArrayList<>();
        int n = expression.length();
        int i = 0;
        while (i < n) {
            char c = expression.charAt(i);
            ExprNode prev = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(expression.charAt(i + 1)))) {
                int start = i;
                while (i < n && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) i++;
                String text = expression.substring(start, i);
                Object value;
                try {
                    if (text.contains(".")) {
                        value = Double.valueOf(text);
                    } else {
                        long l = Long.parseLong(text);
                        // A whole number becomes an Integer when it fits and a Long otherwise: 12
                        // gives Integer 12 and 3000000000 gives a Long. A value past the long
                        // range fails parsing.
                        value = l == (int) l ? (Object) (int) l : (Object) l;
                    }
                } catch (NumberFormatException e) {
                    throw new ParseException("bad number " + text, start);
                }
                tokens.add(new ExprNode(ExprNode.Type.VALUE, text, value, 0));
            } else if (c == '\'' || c == '"') {
                // A string ends at the next quote of the same kind and there are no escapes.
                // "it's" works, but a quote of its own kind can never appear inside a string.
                int end = expression.indexOf(c, i + 1);
                if (end < 0) {
                    throw new ParseException("unterminated string", i);
                }
                String text = expression.substring(i + 1, end);
                tokens.add(new ExprNode(ExprNode.Type.VALUE, text, text, 0));
                i = end + 1;
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int start = i;
                while (i < n && (Character.isLetterOrDigit(expression.charAt(i)) || "_$.".indexOf(expression.charAt(i)) >= 0)) i++;
                String name = expression.substring(start, i);
                int next = i;
                while (next < n && Character.isWhitespace(expression.charAt(next))) next++;
                if ("true".equals(name) || "false".equals(name)) {
                    tokens.add(new ExprNode(ExprNode.Type.VALUE, name, Boolean.valueOf(name), 0));
                } else if ("null".equals(name)) {
                    tokens.add(new ExprNode(ExprNode.Type.VALUE, name, null, 0));
                } else if (name.startsWith("$") || (next < n && expression.charAt(next) == '(')) {
                    tokens.add(new ExprNode(ExprNode.Type.FUNCTION, name, null, 0));
                } else {
                    tokens.add(new ExprNode(ExprNode.Type.VARIABLE, name, null, 0));
                }
            } else if (c == '(') {
                ExprNode paren = new ExprNode(ExprNode.Type.LEFT_PAREN, "(", null, 0);
                // Marks a parenthesis that follows a function name, as in f(1) but not in (1).
                // toPostfix uses this flag to count arguments.
                paren.call = prev != null && prev.getType() == ExprNode.Type.FUNCTION;
                tokens.add(paren);
                i++;
            } else if (c == ')') {
                tokens.add(new ExprNode(ExprNode.Type.RIGHT_PAREN, ")", null, 0));
                i++;
            } else if (c == ',') {
                tokens.add(new ExprNode(ExprNode.Type.COMMA, ",", null, 0));
                i++;
            } else {
                // Two-character operators are tried first, so <= is not read as < followed by =. A
                // lone '=' or '&' is rejected as unexpected.
                String two = i + 1 < n ? expression.substring(i, i + 2) : "";
                String op;
                if (two.equals("&&") || two.equals("||") || two.equals("==") || two.equals("!=")
                        || two.equals("<=") || two.equals(">=")) {
                    op = two;
                } else if ("+-*/%<>!".indexOf(c) >= 0) {
                    op = String.valueOf(c);
                } else {
                    throw new ParseException("unexpected '" + c + "'", i);
                }
                // '!' is always unary. '-' is unary at the start or after an operator, '(' or ','.
                // In 3 - -2 the second minus has arity 1, while after a value or ')' a minus means
                // subtraction.
                boolean unary = op.equals("!") || (op.equals("-") && (prev == null
                        || prev.getType() == ExprNode.Type.OPERATOR || prev.getType() == ExprNode.Type.LEFT_PAREN
                        || prev.getType() == ExprNode.Type.COMMA));
                tokens.add(new ExprNode(ExprNode.Type.OPERATOR, op, null, unary ? 1 : 2));
                i += op.length();
            }
        }
        return tokens;
    }

    /**
     * Unary operators bind tightest, at 7. The only binary operator that reaches the default is
     * ||.
     */
    private static int precedence(ExprNode op) {
        if (op.arity == 1) return 7;
        switch (op.getText()) {
            case "*": case "/": case "%": return 6;
            case "+": case "-": return 5;
            case "<": case "<=": case ">": case ">=": return 4;
            case "==": case "!=": return 3;
            case "&&": return 2;
            default: return 1;
        }
    }

    /** Shunting-yard: operators by precedence (binary ones left to right), calls with their argument counts. */
    public List<ExprNode> toPostfix(List<ExprNode> tokens) throws ExpressionException {
        List<ExprNode> out = new ArrayList<>();
        Deque<ExprNode> ops = new ArrayDeque<>();
        // Holds one counter per open call, innermost on top. Each counter is an int[] so a comma
        // can increment it in place.
        Deque<int[]> argCounts = new ArrayDeque<>();
        for (int i = 0; i < tokens.size(); i++) {
            ExprNode t = tokens.get(i);
            ExprNode next = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
            switch (t.getType()) {
                case VALUE:
                case VARIABLE:
                    out.add(t);
                    break;
                case FUNCTION:
                    // A function followed by its call parenthesis waits on the stack for its ')'.
                    // A bare $WIFI goes straight to the output with arity 0.
                    if (next != null && next.call) {
                        ops.push(t);
                    } else {
                        out.add(t);
                    }
                    break;
                case LEFT_PAREN:
                    ops.push(t);
                    if (t.call) {
                        // The count starts at 0 for f() and at 1 otherwise, and each comma adds
                        // one. For example, f(a,b,c) counts 1 + 2 = 3.
                        argCounts.push(new int[]{next != null && next.getType() == ExprNode.Type.RIGHT_PAREN ? 0 : 1});
                    }
                    break;
                case COMMA:
                    // Flushes the operators of the finished argument and then requires that the
                    // enclosing parenthesis belongs to a call.
                    popToParen(out, ops, ",");
                    if (!ops.peek().call) {
                        throw new ExpressionException("',' outside a function's arguments");
                    }
                    argCounts.peek()[0]++;
                    break;
                case RIGHT_PAREN:
                    popToParen(out, ops, ")");
                    // Once the '(' is popped, a call parenthesis always has its function directly
                    // beneath it (pushed at 982). That function is output with its final argument
                    // count.
                    if (ops.pop().call) {
                        ExprNode function = ops.pop();
                        function.arity = argCounts.pop()[0];
                        out.add(function);
                    }
                    break;
                default:
                    // Pops while the stacked operator binds tighter, or binds equally and the new
                    // one is binary. So 8-3-2 groups as (8-3)-2, while stacked unary operators
                    // wait for a following unary one, as in - -2 or !!x.
                    while (!ops.isEmpty() && ops.peek().getType() == ExprNode.Type.OPERATOR
                            && (precedence(ops.peek()) > precedence(t)
                            || (precedence(ops.peek()) == precedence(t) && t.arity == 2))) {
                        out.add(ops.pop());
                    }
                    ops.push(t);
            }
        }
        // Any '(' left here was never closed. Remaining operators are appended from the top down.
        while (!ops.isEmpty()) {
            ExprNode t = ops.pop();
            if (t.getType() == ExprNode.Type.LEFT_PAREN) {
                throw new ExpressionException("'(' not closed");
            }
            out.add(t);
        }
        return out;
    }

    /**
     * Stops at the '(' without popping it, leaving the caller to decide what to do with it.
     */
    private static void popToParen(List<ExprNode> out, Deque<ExprNode> ops, String at) throws ExpressionException {
        while (!ops.isEmpty() && ops.peek().getType() != ExprNode.Type.LEFT_PAREN) {
            out.add(ops.pop());
        }
        if (ops.isEmpty()) {
            throw new ExpressionException("'" + at + "' without '('");
        }
    }

    /**
     * Values and variables push onto the stack, and each function or operator pops its arity of
     * operands and pushes its result. Exactly one value must remain. For example, 1 + 2 * 3
     * arrives as 1 2 3 * + and leaves 7.
     */
    public Variable calculate(List<ExprNode> postfix) throws ExpressionException {
        List<Object> stack = new ArrayList<>();
        for (ExprNode t : postfix) {
            switch (t.getType()) {
                case VALUE:
                    stack.add(t.getValue());
                    break;
                case VARIABLE:
                    // A strict context rejects names it does not hold, while a lenient one passes
                    // every name to getVariable.
                    if (!context.isLenient() && !context.containsKey(t.getText())) {
                        throw new ExpressionException("unknown variable " + t.getText());
                    }
                    stack.add(context.getVariable(t.getText()).getValue());
                    break;
                case FUNCTION:
                    List<Object> args = new ArrayList<>(pop(stack, t.arity, t));
                    stack.add(PlatformFunctions.call(t.getText(), args));
                    break;
                default:
                    List<Object> operands = pop(stack, t.arity, t);
                    stack.add(apply(t, operands.get(0), t.arity == 2 ? operands.get(1) : null));
            }
        }
        // Leftover values, as from '1 2', mean an operator was missing. An empty stack means
        // nothing was given.
        if (stack.size() != 1) {
            throw new ExpressionException(stack.isEmpty() ? "empty expression" : "operator missing");
        }
        return Variable.create(null, stack.get(0));
    }

    /**
     * Removes the top count values and returns them bottom-first, so for a - b the list is [a, b].
     */
    private static List<Object> pop(List<Object> stack, int count, ExprNode t) throws ExpressionException {
        if (stack.size() < count) {
            throw new ExpressionException("operand missing for " + t.getText());
        }
        List<Object> top = new ArrayList<>(stack.subList(stack.size() - count, stack.size()));
        stack.subList(stack.size() - count, stack.size()).clear();
        return top;
    }

    @SuppressWarnings("unchecked")
    private Object apply(ExprNode op, Object v1, Object v2) throws ExpressionException {
        // A handler from the context gets first claim on any operator whose operands it matches.
        // Otherwise the built-in rules below apply.
        OperatorHandler<Object> handler = (OperatorHandler<Object>) context.getOperatorHandler();
        if (handler != null && handler.matches(op, v1, v2)) {
            return handler.evaluate(op, v1, v2);
        }
        String s = op.getText();
        if (op.arity == 1) {
            if (s.equals("!")) return !isTrue(v1);
            // Unary minus multiplies by -1, so integers stay integral: -2 gives Integer -2. A
            // non-number operand throws.
            return arithmetic("*", number(v1, s), -1);
        }
        switch (s) {
            // Both sides are already on the stack when they are combined, so a function on the
            // right has run even when the left side decides the result.
            case "&&": return isTrue(v1) && isTrue(v2);
            case "||": return isTrue(v1) || isTrue(v2);
            case "==": return same(v1, v2);
            case "!=": return !same(v1, v2);
            case "<": return compare(v1, v2, s) < 0;
            case "<=": return compare(v1, v2, s) <= 0;
            case ">": return compare(v1, v2, s) > 0;
            case ">=": return compare(v1, v2, s) >= 0;
            case "+":
                // Joins text when either side is a string: 'a' + 1 gives a1, and null + 'x' gives
                // nullx. Otherwise it falls through to numeric addition.
                if (v1 instanceof String || v2 instanceof String) return String.valueOf(v1) + v2;
                // fall through
            default:
                return arithmetic(s, number(v1, s), number(v2, s));
        }
    }

    /**
     * 0 and -1 are false and 0.5 is true. The string '0' is true because only an empty string is
     * false.
     */
    static boolean isTrue(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() > 0;
        return v != null && !"".equals(v);
    }

    private static Number number(Object v, String op) throws ExpressionException {
        if (v instanceof Number) return (Number) v;
        throw new ExpressionException("'" + op + "' needs numbers, not " + v);
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * Any non-integral operand switches to double arithmetic, where division by zero gives
     * Infinity or NaN instead of an error. Integral operands use long arithmetic with integer
     * division, so 7 / 2 gives 3.
     */
    private static Object arithmetic(String op, Number a, Number b) throws ExpressionException {
        if (!integral(a) || !integral(b)) {
            double x = a.doubleValue(), y = b.doubleValue();
            switch (op) {
                case "+": return x + y;
                case "-": return x - y;
                case "*": return x * y;
                case "/": return x / y;
                default: return x % y;
            }
        }
        long x = a.longValue(), y = b.longValue();
        if ((op.equals("/") || op.equals("%")) && y == 0) {
            throw new ExpressionException("division by zero");
        }
        long r;
        switch (op) {
            case "+": r = x + y; break;
            case "-": r = x - y; break;
            case "*": r = x * y; break;
            case "/": r = x / y; break;
            default: r = x % y;
        }
        // The result shrinks back to an Integer only when it fits and neither operand was a Long.
        // For example, 2 * 3 gives Integer 6.
        return r == (int) r && !(a instanceof Long) && !(b instanceof Long) ? (Object) (int) r : (Object) r;
    }

    /**
     * Numbers are compared by their double values, so 2 == 2.0 is true. Other values use equals,
     * and null equals only null.
     */
    private static boolean same(Object v1, Object v2) {
        if (v1 instanceof Number && v2 instanceof Number) {
            return ((Number) v1).doubleValue() == ((Number) v2).doubleValue();
        }
        return v1 == null ? v2 == null : v1.equals(v2);
    }

    /**
     * Strings compare by character codes, so '09:00:00' < '22:00:00' holds for times of the same
     * format. Mixed types throw.
     */
    private static int compare(Object v1, Object v2, String op) throws ExpressionException {
        if (v1 instanceof Number && v2 instanceof Number) {
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        }
        if (v1 instanceof String && v2 instanceof String) {
            return ((String) v1).compareTo((String) v2);
        }
        throw new ExpressionException("'" + op + "' cannot compare " + v1 + " and " + v2);
    }
}
