/*
 * List of the rules under one keyword, created holding its first rule and linked to its index.
 */
package com.valvario;

import java.util.ArrayList;

class RuleList extends ArrayList<Rule> {
    final RuleIndex owner;
    final Rule rule;

    RuleList(RuleIndex index, Rule first) {
        super();
        owner = index;
        rule = first;
        add(rule);
    }
}
