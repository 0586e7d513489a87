package com.naver.speech.feature;

/**
 * Integer logarithm for the end-point features.
 */
class MathInt {

	/**
	 * Returns round(16 * log2(x)), a Q4 base-2 logarithm (16 units per octave); 0 for x <= 0.
	 */
	static int intLog(long x) {
		if (x <= 0)
			return 0;
		return (int) Math.round(16 * Math.log(x) / Math.log(2));
	}
}
