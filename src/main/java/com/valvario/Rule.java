/*
 * A named regex with a label, a level and an enabled flag; RuleIndex.match drops matched rules
 * whose label was already seen.
 */
package com.valvario;

public class Rule extends NamedRegex {

    private String label;
    private short level;
    private boolean enabled;

    public Rule(String name, String pattern) {
        // Takes the name before the pattern, the reverse of NamedRegex's order.
        super(pattern, name);
        level = 0;
        enabled = false;
    }

    public Rule(String name, String pattern, int level, boolean enabled) {
        super(pattern, name);
        // Level is held as a short, so values outside its range wrap; for example, 40000 becomes
        // -25536.
        this.level = (short)level;
        this.enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = (short)level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
