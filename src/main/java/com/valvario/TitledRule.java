/*
 * A named regex that also carries a title, a subtitle, a value and the keywords tied to it. All
 * fields are set once in the constructor and only read afterward.
 */
package com.valvario;

import java.util.List;

public class TitledRule extends NamedRegex {
    private String title;
    private String subtitle;
    private String value;
    private List<String> keywords;

    public TitledRule(String name, List<String> keywords, String pattern, String value, String title, String subtitle) {
        // The name comes first here but second in NamedRegex's constructor.
        super(pattern, name);
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getValue() {
        return value;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
