/*
 * Wraps native Speex codec calls: init loads the native library and then opens the codec at
 * compression 8, and a failure to load is only printed, not thrown.
 */
package com.nhn.speex;

class Speex {

	private static final int DEFAULT_COMPRESSION = 8;

	// Construction
	public void init() {
		load();
		open(DEFAULT_COMPRESSION);
	}

	// Library Interface

	public native int open(int compression);
	public native int getFrameSize();
	public native int decode(byte encoded[], short lin[], int size);
	public native int encode(short lin[], int offset, byte encoded[], int size);
	public native void close();

	// Load Library of Speex Codec
	private void load() {
		try {
			System.loadLibrary("speex");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
