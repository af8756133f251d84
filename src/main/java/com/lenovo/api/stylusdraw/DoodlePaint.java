/*
 * Groups the enums for menu actions, input tools, recognition results, lasso stages, input models
 * and paint styles used across the drawing code.
 */
package com.lenovo.api.stylusdraw;

/**
 * 画笔相关枚举
 */
public class DoodlePaint {

	public enum MenuAction {
		COPY, PASTE, DELETE
	}

	public enum InputType {
		PEN, HIGHLIGHTER, ERASER, LASSO
	}

	public enum RecognitionResult {
		ERROR, SUCCESS
	}

	public enum LassoState {
		START, DISTINGUISH, COMPLETE
	}


	public enum InputModel {
		TEXT, DOODLE, LASSO
	}

	public enum PaintType {
		STANDARD, WATERCOLOR,
	}

}
