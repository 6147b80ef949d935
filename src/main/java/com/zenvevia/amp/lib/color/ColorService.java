/*
 * Converts colour strings to ints and hex text with static methods; getColorHex always goes
 * through getColorInt, so both default to black the same way.
 */
package com.zenvevia.amp.lib.color;

import android.graphics.Color;
import android.util.Log;

/**
 * Turns colour strings from an item's extra props ("#RRGGBB", "#AARRGGBB", the leading "#" may be
 * left out, or a colour name such as "red") into colour ints and normalised hex strings.
 * A missing or unparsable colour gives opaque black.
 */
public class ColorService {
	private static final String TAG = "ColorService";

	/* The colour used when a string is null, empty or not a colour. */
	private static final int DEFAULT_COLOR = Color.BLACK;

	/**
	 * @return the colour as an ARGB int; "#RRGGBB" is opaque. Null, empty or unparsable gives DEFAULT_COLOR.
	 */
	public static int getColorInt(String color) {
		if (color == null || color.trim().length() == 0) {
			return DEFAULT_COLOR;
		}
		String value = color.trim();
		// A bare hex string of 6 or 8 digits gets a '#', since Color.parseColor needs one:
		// "ff0000" becomes "#ff0000", parsed as 0xFFFF0000. Names such as "red" pass through
		// unchanged.
		if (!value.startsWith("#") && (value.length() == 6 || value.length() == 8) && value.matches("[0-9a-fA-F]+")) {
			value = "#" + value;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "unparsable color: " + color);
			return DEFAULT_COLOR;
		}
	}

	/**
	 * @param withAlpha true for "#AARRGGBB", false for "#RRGGBB" (the alpha is dropped)
	 * @return the colour as upper-case hex, from {@link #getColorInt(String)}
	 */
	public static String getColorHex(String color, boolean withAlpha) {
		int c = getColorInt(color);
		if (withAlpha) {
			// %X prints a negative int as unsigned, so 0xFFFF0000 gives "#FFFF0000"; the mask
			// below drops the alpha to give "#FF0000".
			return String.format("#%08X", c);
		}
		return String.format("#%06X", c & 0xFFFFFF);
	}
}
