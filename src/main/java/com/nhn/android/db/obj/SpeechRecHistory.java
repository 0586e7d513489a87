/*
 * Mostly write-only bean: every field has a setter, but only isExactMatching and examIds have
 * getters, so the other fields are stored and never read back through this class.
 */
package com.nhn.android.db.obj;

/**
 * One tbl_speech_rec_history row. examIds lists the matched sentences as "id,sex;id,sex;" and
 * isExactMatching is 1 for an exact match.
 */
public class SpeechRecHistory
{
	private int id;
	private String keyword;
	private String showword;
	private String lang;
	private int isExactMatching;
	/**
	 * Stored as the raw string; nothing here splits it into ids.
	 */
	private String examIds;
	private String data;

	public void setId(int id) {
		this.id = id;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setShowword(String showword) {
		this.showword = showword;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public int getIsExactMatching() {
		return isExactMatching;
	}
	public void setIsExactMatching(int isExactMatching) {
		this.isExactMatching = isExactMatching;
	}
	public String getExamIds() {
		return examIds;
	}
	public void setExamIds(String examIds) {
		this.examIds = examIds;
	}
	public void setData(String data) {
		this.data = data;
	}
}
