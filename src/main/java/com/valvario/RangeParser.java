/*
 * Abstract base for range parsers that return bubble entities from text, with a private flag, an
 * enabled switch that defaults to true and a normalize hook that returns its input.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;

import java.util.List;

public abstract class RangeParser extends ReminderParserBase {

    private boolean flag = false;

    protected void setFlag(boolean f) {
        flag = f;
    }

    protected boolean getFlag() {
        return flag;
    }

    protected boolean enabled = true;

    protected String normalize(String text) {
        return text;
    }

    public abstract List<BubbleEntity> parseRange(String text, long nowAbsTime, long nowTime);
}
