/*
 * Collects lasso points as parallel x and y lists, which getRect later sorts in place to find the
 * selection box.
 */
package com.lenovo.api.stylusdraw.data;

import java.util.ArrayList;
import java.util.List;

public class LassoStrokes {
    public List<Float> xCoordinates;
    public List<Float> yCoordinates;

    /**
     * Both lists are created together on the first add, so they stay the same length; before that
     * they are null.
     */
    public void addStrokeXY(Float x, Float y){
        if (xCoordinates == null || yCoordinates == null){
            xCoordinates = new ArrayList<>();
            yCoordinates = new ArrayList<>();
        }

        xCoordinates.add(x);
        yCoordinates.add(y);
    }

    public void clearPoints(){
        if (xCoordinates!= null && yCoordinates != null){
            xCoordinates.clear();
            yCoordinates.clear();
        }
    }
}
