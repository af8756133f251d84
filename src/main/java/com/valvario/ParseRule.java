/*
 * Holds one parse rule's settings as mutable bean properties: a name, a compiled pattern, an
 * UpdatePolicy, and flags and numbers for enabling, strict matching, priority, stopping or
 * skipping on match, and an offset range. The class only stores values; what each setting means is
 * decided by the code that reads it.
 */
package com.valvario;

import java.util.regex.Pattern;

public class ParseRule {

    private String name;
    private Pattern pattern;
    private UpdatePolicy extractor;
    private Boolean enabled;
    private Boolean strictMatch;
    private Integer priority;
    private Boolean stopOnMatch;
    private Integer maxOffset;
    private Integer minOffset;
    private Boolean skipOnMatch;

    /**
     * Each rule starts enabled, not strict, with no stop or skip, priority 0, both offsets -1 and
     * its own UpdatePolicy; name and pattern stay null until set. Boxed fields accept null, and
     * unboxing a null getter result throws NullPointerException.
     */
    public ParseRule() {
        strictMatch = false;
        enabled = true;
        skipOnMatch = false;
        stopOnMatch = false;
        maxOffset = -1;
        minOffset = -1;
        extractor = new UpdatePolicy();
        priority = 0;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public Boolean getStopOnMatch() {
        return stopOnMatch;
    }

    public void setStopOnMatch(Boolean stopOnMatch) {
        this.stopOnMatch = stopOnMatch;
    }

    public Boolean getStrictMatch() {
        return strictMatch;
    }

    public void setStrictMatch(Boolean strictMatch) {
        this.strictMatch = strictMatch;
    }

    public Boolean getSkipOnMatch() {
        return skipOnMatch;
    }

    public void setSkipOnMatch(Boolean skipAfter) {
        this.skipOnMatch = skipAfter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public UpdatePolicy getExtractor() {
        return extractor;
    }

    public void setExtractor(UpdatePolicy extractor) {
        this.extractor = extractor;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getMaxOffset() {
        return maxOffset;
    }

    public void setMaxOffset(Integer maxOffset) {
        this.maxOffset = maxOffset;
    }

    public Integer getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(Integer minOffset) {
        this.minOffset = minOffset;
    }

}
