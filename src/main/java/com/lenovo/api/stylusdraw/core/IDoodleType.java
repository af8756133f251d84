/*
 * Contract that sets the input type as a DoodlePaint.InputType and reads it back as an iink
 * PointerTool.
 */
package com.lenovo.api.stylusdraw.core;

import com.lenovo.api.stylusdraw.DoodlePaint;
import com.evtatec.iink.PointerTool;

public interface IDoodleType {
    public void setDoodleType(DoodlePaint.InputType type);
    public PointerTool getDoodleType();
}
