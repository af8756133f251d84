/*
 * Pairs a regular expression with a name, as the base for Rule and TitledRule.
 */
package com.valvario;

import java.io.Serializable;
import java.util.regex.Pattern;

public class NamedRegex implements Serializable {
    private static final long serialVersionUID = -5809782578272943998L;
    protected String regex;
    protected String name;

    public NamedRegex(String regex, String name) {
        this.regex = regex;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getRegex() {
        return regex;
    }

    /**
     * Delegates to RuleRegistry.compile instead of Pattern.compile, so rules compile the same way
     * the router compiles dispatcher rules.
     */
    public Pattern compilePattern() {
        return RuleRegistry.compile(regex);
    }

}
