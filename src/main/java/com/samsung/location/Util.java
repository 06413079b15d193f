/*
 * Static validation helpers: checkRange throws IllegalArgumentException for values outside [min,
 * max] or NaN, while both checkForPermission overloads return without doing anything.
 */
package com.samsung.location;

public class Util {

	public static void checkRange(double value, double min, double max,
	                              String msg) {
		// NaN makes both comparisons false, so it reaches the second branch and reports "NaN".
		if (value < min || value > max) {
			throw new IllegalArgumentException(msg + value);
		} else if (Double.isNaN(value)) {
			throw new IllegalArgumentException(msg + "NaN");
		}
	}

	public static void checkForPermission(int resource, boolean use) {
		return;
	}

	public static void checkForPermission(int resource) {
		checkForPermission(resource, true);
	}
}
