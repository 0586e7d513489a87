package com.nhn.util;

/**
 * The newest app version named by the server's config (versionCode, versionName). The code stays
 * 0 until it is read.
 */
public class AppVersion {
	private int versionCode;
	private String versionName;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
