/*
 * Mutable bean for one history row, with a plain getter and setter per field and no checks; id is
 * an int and the rest are strings.
 */
package com.nhn.android.db.obj;

/**
 * One tbl_history row: history_id, keyword, lang and update_date.
 */
public class History
{
	private int id;
	private String keyword;
	private String lang;
	private String data;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
