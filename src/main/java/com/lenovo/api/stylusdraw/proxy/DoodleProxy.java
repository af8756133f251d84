package com.lenovo.api.stylusdraw.proxy;

/**
 * Holds the input view an editor's input type goes to.
 */
public class DoodleProxy {

    private final IDoodleInputType inputType;

    public DoodleProxy(IDoodleInputType inputType) {
        this.inputType = inputType;
    }
}
