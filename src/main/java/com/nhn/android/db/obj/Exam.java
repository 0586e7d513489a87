/*
 * Serializable data holder for one exam entry: its own id, category, group, favorite and three
 * catory-level ids and names, man and women variants of org text, mother text, pronunciation,
 * pinyin and audio, plus folder, favorite, data and URL-forward flags. Accessors only copy values
 * in and out, and none validates or derives anything. Being Serializable, an instance can be
 * written out and restored whole, for example as an Android Intent or Bundle extra.
 */
package com.nhn.android.db.obj;

import java.io.Serializable;

public class Exam implements Serializable
{
	/**
	 * Fixed at 1L, so Java serialization accepts streams written by older layouts of the class; a
	 * field missing from the stream reads back as its type default (null, false or 0), not as the
	 * initializers below, so havaData would be false and sex null.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String categoryId;
	private String type;
	private String groupId;
	private String manOrg;
	private String womenOrg;
	private String motherManOrg;
	private String motherWomenOrg;
	private String motherManPron;
	private String motherWomenPron;
	private String manAudio;
	private String womentAudio;
	/**
	 * reWordYN is a String, not a boolean, so its values are compared as text.
	 */
	private String reWordYN;
	private String reWordGroupId;
	private String pinyinMan;
	private String pinyinWomen;
	private boolean isFolder = false;
	private String favoriteId;
	private String largeCatoryId;
	private String inCatoryId;
	private String smallCatoryId;
	private String largeCatory;
	private String inCatory;
	private String smallCatory;
	private boolean isFavorite;
	/**
	 * Primitive long, so size reads 0 until set rather than null.
	 */
	private long size;
	/**
	 * Starts as an empty string rather than null, so a freshly built Exam can be tested with
	 * equals or length without a null check.
	 */
	private String sex="";
	private boolean havaData = true; 
	private String audio;
	private boolean isUrlForward = false;
	private String usedType;
	
	
	
	public boolean isHavaData()
	{
		return havaData;
	}

	public void setHavaData(boolean havaData)
	{
		this.havaData = havaData;
	}

	public boolean isUrlForward()
	{
		return isUrlForward;
	}

	public void setUrlForward(boolean isUrlForward)
	{
		this.isUrlForward = isUrlForward;
	}

	public String getUsedType()
	{
		return usedType;
	}

	public void setUsedType(String usedType)
	{
		this.usedType = usedType;
	}

	public String getAudio()
	{
		return audio;
	}

	public void setAudio(String audio)
	{
		this.audio = audio;
	}

	/**
	 * Despite the is prefix, isSex returns the String sex value, not a boolean, and pairs with
	 * setSex.
	 */
	public String isSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	/**
	 * The boolean accessors for isFavorite, isFolder and isUrlForward drop the field's is prefix,
	 * giving isFavorite/setFavorite, isFolder/setFolder and isUrlForward/setUrlForward.
	 */
	public boolean isFavorite()
	{
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite)
	{
		this.isFavorite = isFavorite;
	}

	public String getLargeCatory()
	{
		return largeCatory;
	}

	public String getPinyinMan()
	{
		return pinyinMan;
	}

	public void setPinyinMan(String pinyinMan)
	{
		this.pinyinMan = pinyinMan;
	}

	public String getPinyinWomen()
	{
		return pinyinWomen;
	}

	public void setPinyinWomen(String pinyinWomen)
	{
		this.pinyinWomen = pinyinWomen;
	}

	public void setLargeCatory(String largeCatory)
	{
		this.largeCatory = largeCatory;
	}

	public String getInCatory()
	{
		return inCatory;
	}

	public void setInCatory(String inCatory)
	{
		this.inCatory = inCatory;
	}

	public String getSmallCatory()
	{
		return smallCatory;
	}

	public void setSmallCatory(String smallCatory)
	{
		this.smallCatory = smallCatory;
	}

	public String getLargeCatoryId()
	{
		return largeCatoryId;
	}

	public void setLargeCatoryId(String largeCatoryId)
	{
		this.largeCatoryId = largeCatoryId;
	}

	public String getInCatoryId()
	{
		return inCatoryId;
	}

	public void setInCatoryId(String inCatoryId)
	{
		this.inCatoryId = inCatoryId;
	}

	public String getSmallCatoryId()
	{
		return smallCatoryId;
	}

	public void setSmallCatoryId(String smallCatoryId)
	{
		this.smallCatoryId = smallCatoryId;
	}

	public String getFavoriteId()
	{
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId)
	{
		this.favoriteId = favoriteId;
	}

	public boolean isFolder()
	{
		return isFolder;
	}

	public void setFolder(boolean isFolder)
	{
		this.isFolder = isFolder;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(String categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getManOrg()
	{
		return manOrg;
	}

	public void setManOrg(String manOrg)
	{
		this.manOrg = manOrg;
	}

	public String getWomenOrg()
	{
		return womenOrg;
	}

	public void setWomenOrg(String womenOrg)
	{
		this.womenOrg = womenOrg;
	}

	public String getManAudio()
	{
		return manAudio;
	}

	public void setManAudio(String manAudio)
	{
		this.manAudio = manAudio;
	}

	/**
	 * Spelled womentAudio in both field and accessors, so callers must use getWomentAudio and
	 * setWomentAudio exactly.
	 */
	public String getWomentAudio()
	{
		return womentAudio;
	}

	public void setWomentAudio(String womentAudio)
	{
		this.womentAudio = womentAudio;
	}

	public String getReWordYN()
	{
		return reWordYN;
	}

	public void setReWordYN(String reWordYN)
	{
		this.reWordYN = reWordYN;
	}

	public String getReWordGroupId()
	{
		return reWordGroupId;
	}

	public void setReWordGroupId(String reWordGroupId)
	{
		this.reWordGroupId = reWordGroupId;
	}

	public String getMotherManOrg() {
		return motherManOrg;
	}

	public void setMotherManOrg(String motherManOrg) {
		this.motherManOrg = motherManOrg;
	}

	public String getMotherWomenOrg() {
		return motherWomenOrg;
	}

	public void setMotherWomenOrg(String motherWomenOrg) {
		this.motherWomenOrg = motherWomenOrg;
	}

	public String getMotherManPron() {
		return motherManPron;
	}

	public void setMotherManPron(String motherManPron) {
		this.motherManPron = motherManPron;
	}

	public String getMotherWomenPron() {
		return motherWomenPron;
	}

	public void setMotherWomenPron(String motherWomenPron) {
		this.motherWomenPron = motherWomenPron;
	}
	
}
