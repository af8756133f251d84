package com.valvario;

/**
 * One token of an expression, and in postfix order one step of its calculation: a value, a
 * variable, a function call, an operator, a parenthesis or a comma.
 */
public class ExprNode {
    public enum Type { VALUE, VARIABLE, FUNCTION, OPERATOR, LEFT_PAREN, RIGHT_PAREN, COMMA }

    private final Type type;
    private final String text;
    private final Object value;
    /** The operands of an operator (1 or 2), the arguments of a function. */
    int arity;
    /** A left parenthesis that opens a function's arguments. */
    boolean call;

    ExprNode(Type type, String text, Object value, int arity) {
        this.type = type;
        this.text = text;
        this.value = value;
        this.arity = arity;
    }

    public Type getType() {
        return type;
    }

    /** The operator's symbol, the variable's or function's name, the value as written. */
    public String getText() {
        return text;
    }

    public int getArity() {
        return arity;
    }

    Object getValue() {
        return value;
    }
}
