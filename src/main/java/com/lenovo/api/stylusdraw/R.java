package com.lenovo.api.stylusdraw;

public final class R {
	private R() {}

	public static final class array {
		private array() {}

		public static final int penSoundVolume = 0x7f03000c;

		public static final int projectName = 0x7f03000f;
	}

	public static final class attr {
		private attr() {}

		public static final int layerType = 0x7f040262;
	}

	public static final class color {
		private color() {}

		public static final int control_gray = 0x7f0600d2;

		public static final int control_white_transparent = 0x7f0600d3;

		public static final int line_blue = 0x7f060188;

		public static final int word_gray = 0x7f0604fe;
	}

	public static final class dimen {
		private dimen() {}

		public static final int horizontal_margin = 0x7f07032c;

		public static final int smart_guide_horizontal_padding = 0x7f0705d6;

		public static final int smart_guide_text_size = 0x7f0705d7;

		public static final int smart_guide_vertical_padding = 0x7f0705d8;

		public static final int vertical_margin = 0x7f070656;
	}

	public static final class drawable {
		private drawable() {}

		public static final int brush_mark_58 = 0x7f0800c3;

		public static final int brush_mark_gl_mi_58_rc4 = 0x7f0800c4;

		public static final int division_line_layer_list = 0x7f08018e;

		public static final int ic_dotted_line = 0x7f0801f1;

		public static final int ic_mobile_scale = 0x7f080218;

		public static final int pull_up_icon = 0x7f080346;

		public static final int slide_bottom_icon = 0x7f080386;
	}

	public static final class id {
		private id() {}

		public static final int CAPTURE = 0x7f090003;

		public static final int MODEL = 0x7f090008;

		public static final int bottomLimitView = 0x7f0900a0;

		public static final int doodleCl = 0x7f090114;

		public static final int doodleInputView = 0x7f090115;

		public static final int editor_view = 0x7f090139;

		public static final int stroke_view = 0x7f09033a;

		public static final int topLimitView = 0x7f090386;
	}

	public static final class layout {
		private layout() {}

		public static final int doodle_input_view = 0x7f0c0062;

		public static final int drag_scale_view = 0x7f0c0064;
	}

	public static final class raw {
		private raw() {}

		public static final int pen_mono = 0x7f0f0000;

		public static final int pen_sound = 0x7f0f0001;

		public static final int theme = 0x7f0f0002;
	}

	public static final class string {
		private string() {}

		public static final int more_view_string = 0x7f1003e1;

		public static final int style_view_string_h1 = 0x7f100472;

		public static final int style_view_string_h2 = 0x7f100473;

		public static final int style_view_string_h3 = 0x7f100474;

		public static final int style_view_string_normal = 0x7f100475;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] LayerView = {
			0x7f040262
		};

		public static final int LayerView_layerType = 0;
	}
}
