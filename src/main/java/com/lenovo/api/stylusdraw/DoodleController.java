/*
 * Lazily created singleton that passes a doodle-mode switch on to its DisplayModeListener, if one
 * is present.
 */
package com.lenovo.api.stylusdraw;

public class DoodleController {
	private DisplayModeListener listener;

	private static DoodleController doodleController;

	/**
	 * Synchronized on the class so concurrent first calls create only one instance.
	 */
	public static synchronized DoodleController getInstance() {
		if (null == doodleController) {
			doodleController = new DoodleController();
		}
		return doodleController;
	}

	public void switchMode(boolean isDoodleMode) {
		if (listener != null) {
			listener.displayMode(isDoodleMode);
		}
	}


}
