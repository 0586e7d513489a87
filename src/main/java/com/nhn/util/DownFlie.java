package com.nhn.util;

/**
 * One queued audio (or database) download job: the level to fetch, the level installed when it
 * was queued, update or first install, and its progress.
 */
public class DownFlie {
	private int new_lv;
	private int start_lv;
	/** true = update, false = first install */
	private boolean type;
	private boolean download;
	private boolean install;
	private int totleSize;
	private int curProgress;

	public int getNew_lv() {
		return new_lv;
	}

	public void setNew_lv(int new_lv) {
		this.new_lv = new_lv;
	}

	public int getStart_lv() {
		return start_lv;
	}

	public void setStart_lv(int start_lv) {
		this.start_lv = start_lv;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setTotleSize(int totleSize) {
		this.totleSize = totleSize;
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}
}
