/*
 * Gson model reading only a JIIX node's type, bounding box and label; other keys are ignored.
 */
package com.lenovo.api.stylusdraw.data;

import com.google.gson.annotations.SerializedName;

public class JiixRawContentString{
    @SerializedName("type")
    public String type;
    @SerializedName("bounding-box")
    public JiixBoxDef.BoundingBox boundingBox;
    @SerializedName("label")
    public String label;
}
