/*
 * Plain holder of four values: a name, an int image value, a package string and a click source
 * string. The constructor sets all of them, and each has a setter that replaces it without checks.
 */
package com.nhn.android.view;

public class GridInfo {
	private String name;
	private int resImage;
	private String appPackage;
	private String nclickSrc;
	
	/**
	 * Stores the arguments as given, so null strings reach the getters unchanged.
	 */
	public GridInfo(String name, int resImage, String appPackage, String nclickSrc) {
		super();
		this.name = name;
		this.resImage = resImage;
		this.appPackage = appPackage;
		this.nclickSrc = nclickSrc;
	}
	public String getAppPackage() {
		return appPackage;
	}
	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}
	public int getResImage() {
		return resImage;
	}
	public void setResImage(int resImage) {
		this.resImage = resImage;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNclickSrc() {
		return nclickSrc;
	}
	public void setNclickSrc(String nclickSrc) {
		this.nclickSrc = nclickSrc;
	}
	
}
