/*
 * Mutable bean with a plain getter and setter per field and no checks; fid is an int, while eid,
 * cid and data are strings.
 */
package com.nhn.android.db.obj;

/**
 * One tbl_favorite row: favorate_id, exam_id, update_date and category_id.
 */
public class Favorite
{
	private int fid;
	private String eid;
	private String data;
	private String cid;

	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
}
