/*
 * Gson model of a JIIX export: a bounding box under the "bounding-box" key and an array of strokes
 * holding coordinate arrays. getRects reads the items and turns each stroke's extreme coordinates
 * into a box.
 */
package com.lenovo.api.stylusdraw.data;

import com.google.gson.annotations.SerializedName;
import com.evtatec.iink.graphics.Point;

import java.util.Arrays;

public class JiixBoxDef {
    @SerializedName("bounding-box")
    public BoundingBox boundingBox;
    public Stroke[] items;

    public JiixBoxDef() {
    }

    @Override
    public String toString() {
        return "JiixBoxDef{" +
                "boundingBox=" + boundingBox +
                ", items=" + Arrays.toString(items) +
                '}';
    }

    /**
     * Content-space box; getRects fills one from each stroke, and getPixelRect maps it to pixels.
     */
    public static class BoundingBox {
        @SerializedName("x")
        public float x;
        @SerializedName("y")
        public float y;
        @SerializedName("width")
        public float width;
        @SerializedName("height")
        public float height;

        public BoundingBox() {
        }

        @Override
        public String toString() {
            return "BoundingBox{" +
                    "x=" + x +
                    ", y=" + y +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    public static class Stroke {
        public String type;
        public String id;
        public String timestamp;

        // x coordinates
        public float[] X;
        // y coordinates
        public float[] Y;
        public float[] F;
        public int[] T;

        public Stroke() {
        }

        /**
         * Shifts every X entry by the point's x and every Y entry by its y, each loop running over
         * its own array's length; e.g. X {1, 2} with x 10 becomes {11, 12}. Both arrays must be
         * non-null.
         */
        public void offset(Point trackerDown) {
            for (int i = 0; i < X.length; ++i) {
                X[i] += trackerDown.x;
            }
            for (int i = 0; i < Y.length; ++i) {
                Y[i] += trackerDown.y;
            }
        }

        @Override
        public String toString() {
            return "Stroke{" +
                    "timestamp='" + timestamp + '\'' +
                    ", X=" + Arrays.toString(X) +
                    ", Y=" + Arrays.toString(Y) +
                    ", F=" + Arrays.toString(F) +
                    ", T=" + Arrays.toString(T) +
                    '}';
        }
    }
}
