package com.lenovo.lasf;

/**
 * A client's callback for the LASF server's results: LasfManager hands it to the server as an
 * ILasfListener.
 */
public abstract class LasfListener extends ILasfListener.Stub {
}
