package com.lenovo.api.stylusdraw.proxy;

import com.lenovo.api.stylusdraw.DoodlePaint;

/**
 * A view that takes doodle input with a chosen input type.
 */
public interface IDoodleInputType {
    void startDoodle(DoodlePaint.InputType inputType);

    void stopDoodle();
}
