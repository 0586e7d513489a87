/*
 * Serializable holder for one number entry: num_Str, mExamId, pinyin, mLan, fLan, path and pron,
 * all Strings.
 */
package com.nhn.android.db.obj;

import java.io.Serializable;

public class Num implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String num_Str;
	private String mExamId;
	private String pinyin;
	private String mLan;
	private String fLan;
	private String path;
	private String pron;
	public String getNum_Str() {
		return num_Str;
	}
	public void setNum_Str(String num_Str) {
		this.num_Str = num_Str;
	}
	public String getmExamId() {
		return mExamId;
	}
	public void setmExamId(String mExamId) {
		this.mExamId = mExamId;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getmLan() {
		return mLan;
	}
	public void setmLan(String mLan) {
		this.mLan = mLan;
	}
	public String getfLan() {
		return fLan;
	}
	public void setfLan(String fLan) {
		this.fLan = fLan;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPron() {
		return pron;
	}
	public void setPron(String pron) {
		this.pron = pron;
	}
	/**
	 * Sets only mLan, fLan, path and pron; num_Str, mExamId and pinyin stay null until their
	 * setters run.
	 */
	public Num(String mLan, String fLan, String path, String pron)
	{
		this.mLan = mLan;
		this.fLan = fLan;
		this.path = path;
		this.pron = pron;
	}
	
	/**
	 * Leaves every field null; declaring the four-argument constructor removes Java's implicit
	 * no-argument one, so this is what makes new Num() compile.
	 */
	public Num()
	{
		
	}
	
}
