package com.dalnelia.remi.id;

/**
 * 背景色のプリセット（設定 bg_color の 1〜33、34 はカスタム）
 */
public class BackgroundColor {
	static final int[][] RGB = {
		{0, 102, 51},    // 1 default
		{222, 184, 135}, // 2 burly wood
		{255, 166, 201}, // 3 carnation pink
		{100, 149, 237}, // 4 cornflower blue
		{184, 134, 11},  // 5 dark goldenrod
		{169, 169, 169}, // 6 dark gray
		{49, 0, 98},     // 7 dark indigo
		{85, 107, 47},   // 8 dark olive green
		{8, 37, 103},    // 9 dark sapphire
		{105, 105, 105}, // 10 dim gray
		{34, 139, 34},   // 11 forest green
		{128, 128, 128}, // 12 gray
		{240, 230, 140}, // 13 khaki
		{211, 211, 211}, // 14 light gray
		{144, 238, 144}, // 15 light green
		{135, 206, 250}, // 16 light sky blue
		{186, 85, 211},  // 17 medium orchid
		{147, 112, 219}, // 18 medium purple
		{128, 128, 0},   // 19 olive
		{107, 142, 35},  // 20 olive drab
		{255, 209, 220}, // 21 pastel pink
		{255, 218, 185}, // 22 peach puff
		{205, 133, 63},  // 23 peru
		{221, 160, 221}, // 24 plum
		{117, 70, 151},  // 25 purple rain
		{232, 204, 215}, // 26 queen pink
		{188, 143, 143}, // 27 rosy brown
		{65, 105, 225},  // 28 royal blue
		{110, 20, 45},   // 29 royal maroon
		{139, 69, 19},   // 30 saddle brown
		{244, 164, 96},  // 31 sandy brown
		{46, 139, 87},   // 32 sea green
		{123, 17, 19},   // 33 up maroon
	};

	public static int getRed(int index) {
		return RGB[index - 1][0];
	}

	public static int getGreen(int index) {
		return RGB[index - 1][1];
	}

	public static int getBlue(int index) {
		return RGB[index - 1][2];
	}
}
