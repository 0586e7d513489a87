/*
 * Plain data holder for one category record: its id, parentId, type and order, ko and jp strings,
 * an img value, a hasSmallType flag and one countSentence String per two-letter suffix. Each
 * accessor only reads or writes its own field, with no parsing, checks or derived values, so
 * whatever callers store, including null, comes back unchanged. Every String field starts as null
 * and hasSmallType starts false.
 */
package com.nhn.android.db.obj;

public class Category
{
	private  String img;
	private  String id;
	private  String type;
	/**
	 * order is a String, so comparing two values as text puts "10" before "9"; it has to be
	 * converted to a number before any numeric ordering.
	 */
	private  String order;
	private  String parentId;
	private  String ko;
	private  String jp;
	/**
	 * A primitive boolean, so unlike the String fields it is never null and reads false until
	 * setHasSmallType is called.
	 */
	private  boolean hasSmallType;
	/**
	 * countSentence values are kept as text; a caller that needs a number must parse it and handle
	 * null, since any suffix never set stays null.
	 */
	private  String countSentence_ae;
	private  String countSentence_cn;
	private  String countSentence_de;
	private  String countSentence_en;
	private  String countSentence_es;
	private  String countSentence_fr;
	private  String countSentence_id;
	private  String countSentence_it;
	private  String countSentence_jp;
	private  String countSentence_mn;
	private  String countSentence_pt;
	private  String countSentence_ru;
	private  String countSentence_th;
	private  String countSentence_tr;
	private  String countSentence_vn;
	
	
	
	/**
	 * Adding a suffix means a new field plus its getter and setter; nothing else in the class
	 * lists the suffixes, and countSentence_ae's pair sits at the end.
	 */
	public String getCountSentence_pt() {
		return countSentence_pt;
	}

	public void setCountSentence_pt(String countSentence_pt) {
		this.countSentence_pt = countSentence_pt;
	}

	public String getCountSentence_tr() {
		return countSentence_tr;
	}

	public void setCountSentence_tr(String countSentence_tr) {
		this.countSentence_tr = countSentence_tr;
	}

	public String getCountSentence_th() {
		return countSentence_th;
	}

	public void setCountSentence_th(String countSentence_th) {
		this.countSentence_th = countSentence_th;
	}

	public String getCountSentence_cn() {
		return countSentence_cn;
	}

	public void setCountSentence_cn(String countSentence_cn) {
		this.countSentence_cn = countSentence_cn;
	}

	public String getCountSentence_de() {
		return countSentence_de;
	}

	public void setCountSentence_de(String countSentence_de) {
		this.countSentence_de = countSentence_de;
	}

	public String getCountSentence_en() {
		return countSentence_en;
	}

	public void setCountSentence_en(String countSentence_en) {
		this.countSentence_en = countSentence_en;
	}

	public String getCountSentence_es() {
		return countSentence_es;
	}

	public void setCountSentence_es(String countSentence_es) {
		this.countSentence_es = countSentence_es;
	}

	public String getCountSentence_fr() {
		return countSentence_fr;
	}

	public void setCountSentence_fr(String countSentence_fr) {
		this.countSentence_fr = countSentence_fr;
	}

	public String getCountSentence_id() {
		return countSentence_id;
	}

	public void setCountSentence_id(String countSentence_id) {
		this.countSentence_id = countSentence_id;
	}

	public String getCountSentence_it() {
		return countSentence_it;
	}

	public void setCountSentence_it(String countSentence_it) {
		this.countSentence_it = countSentence_it;
	}

	public String getCountSentence_jp() {
		return countSentence_jp;
	}

	public void setCountSentence_jp(String countSentence_jp) {
		this.countSentence_jp = countSentence_jp;
	}

	public String getCountSentence_mn() {
		return countSentence_mn;
	}

	public void setCountSentence_mn(String countSentence_mn) {
		this.countSentence_mn = countSentence_mn;
	}

	public String getCountSentence_ru() {
		return countSentence_ru;
	}

	public void setCountSentence_ru(String countSentence_ru) {
		this.countSentence_ru = countSentence_ru;
	}

	public String getCountSentence_vn() {
		return countSentence_vn;
	}

	public void setCountSentence_vn(String countSentence_vn) {
		this.countSentence_vn = countSentence_vn;
	}

	/**
	 * Named isHasSmallType because a JavaBeans boolean getter takes the is prefix plus the
	 * property name hasSmallType.
	 */
	public boolean isHasSmallType()
	{
		return hasSmallType;
	}

	public void setHasSmallType(boolean hasSmallType)
	{
		this.hasSmallType = hasSmallType;
	}

	public  String getImg()
	{
		return img;
	}

	public  void setImg(String img)
	{
		this.img = img;
	}

	public  String getId()
	{
		return id;
	}

	public  void setId(String id)
	{
		this.id = id;
	}

	public  String getType()
	{
		return type;
	}

	public  void setType(String type)
	{
		this.type = type;
	}

	public  String getOrder()
	{
		return order;
	}

	public  void setOrder(String order)
	{
		this.order = order;
	}

	public  String getParentId()
	{
		return parentId;
	}

	public  void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public  String getKo()
	{
		return ko;
	}

	public  void setKo(String ko)
	{
		this.ko = ko;
	}

	public  String getJp()
	{
		return jp;
	}

	public  void setJp(String jp)
	{
		this.jp = jp;
	}

	public  String getCountSentence_ae()
	{
		return countSentence_ae;
	}

	public  void setCountSentence_ae(String countSentence_ae)
	{
		this.countSentence_ae = countSentence_ae;
	}
	
}
