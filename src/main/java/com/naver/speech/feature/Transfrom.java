package com.naver.speech.feature;

/**
 * Forward transform of real data, in place and 1-based.
 */
class Transfrom {

	/**
	 * Transforms the n real samples in data[1..n] (n even) into their spectrum, unnormalised:
	 * data[1] = bin 0 (DC), data[2] = bin n/2 (Nyquist), and data[2k+1], data[2k+2] = real and
	 * imaginary part of bin k for k = 1..n/2-1. data[0] is not touched.
	 */
	static void realft(long[] data, int n) {
		double[] x = new double[n];
		double[] cos = new double[n];
		double[] sin = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = data[i + 1];
			cos[i] = Math.cos(2 * Math.PI * i / n);
			sin[i] = Math.sin(2 * Math.PI * i / n);
		}
		for (int k = 0; k <= n / 2; k++) {
			double re = 0, im = 0;
			for (int j = 0; j < n; j++) {
				int t = (j * k) % n;
				re += x[j] * cos[t];
				im += x[j] * sin[t];
			}
			if (k == 0) {
				data[1] = Math.round(re);
			} else if (k == n / 2) {
				data[2] = Math.round(re);
			} else {
				data[2 * k + 1] = Math.round(re);
				data[2 * k + 2] = Math.round(im);
			}
		}
	}
}
