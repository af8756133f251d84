/*
 * Callback receiving whether the display should enter or leave doodle mode.
 */
package com.lenovo.api.stylusdraw;

public interface DisplayModeListener {
	void displayMode(boolean isDoodleMode);
}
