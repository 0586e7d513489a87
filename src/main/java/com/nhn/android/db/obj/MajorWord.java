/*
 * Data holder for one word with an examId, storing man and women variants in foreign, Kr and Jp
 * forms, pinyin, Kr and Jp pronunciations and Kr and Jp audio, plus a lang value. Every field is a
 * String that starts null, and each accessor only stores or returns its field. Unlike Exam and
 * Num, it does not implement Serializable, so it cannot be put into an Intent or Bundle as a
 * Serializable extra.
 */
package com.nhn.android.db.obj;

public class MajorWord {
	private String id;
	private String examId;
	private String wordManForeign;
	private String wordWomenForeign;
	private String wordManKr;
	private String wordWomenKr;
	private String wordManJp;
	private String wordWomenJp;
	/**
	 * Pinyin has one field per voice, with no Kr or Jp split like the word, pronunciation and
	 * audio fields.
	 */
	private String wordManPinyin;
	private String wordWomenPinyin;
	private String wordManPronKr;
	private String wordWomenPronKr;
	private String wordManPronJp;
	private String wordWomenPronJp;
	private String wordManAudioKr;
	private String wordWomenAudioKr;
	
	private String wordManAudioJp;
	/**
	 * The women Jp audio field and its accessors spell JP in capitals, unlike wordManAudioJp, so
	 * getWordWomenAudioJP and setWordWomenAudioJP must be called by that exact name.
	 */
	private String wordWomenAudioJP;
	/**
	 * Nothing in this class reads lang to pick among the Kr, Jp or foreign fields; choosing which
	 * variant to use is left to callers.
	 */
	private String lang;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getExamId() {
		return examId;
	}
	public void setExamId(String examId) {
		this.examId = examId;
	}
	public String getWordManForeign() {
		return wordManForeign;
	}
	public void setWordManForeign(String wordManForeign) {
		this.wordManForeign = wordManForeign;
	}
	public String getWordWomenForeign() {
		return wordWomenForeign;
	}
	public void setWordWomenForeign(String wordWomenForeign) {
		this.wordWomenForeign = wordWomenForeign;
	}
	public String getWordManKr() {
		return wordManKr;
	}
	public void setWordManKr(String wordManKr) {
		this.wordManKr = wordManKr;
	}
	public String getWordWomenKr() {
		return wordWomenKr;
	}
	public void setWordWomenKr(String wordWomenKr) {
		this.wordWomenKr = wordWomenKr;
	}
	public String getWordManJp() {
		return wordManJp;
	}
	public void setWordManJp(String wordManJp) {
		this.wordManJp = wordManJp;
	}
	public String getWordWomenJp() {
		return wordWomenJp;
	}
	public void setWordWomenJp(String wordWomenJp) {
		this.wordWomenJp = wordWomenJp;
	}
	public String getWordManPronKr() {
		return wordManPronKr;
	}
	public void setWordManPronKr(String wordManPronKr) {
		this.wordManPronKr = wordManPronKr;
	}
	public String getWordWomenPronKr() {
		return wordWomenPronKr;
	}
	public void setWordWomenPronKr(String wordWomenPronKr) {
		this.wordWomenPronKr = wordWomenPronKr;
	}
	public String getWordManPronJp() {
		return wordManPronJp;
	}
	public void setWordManPronJp(String wordManPronJp) {
		this.wordManPronJp = wordManPronJp;
	}
	public String getWordWomenPronJp() {
		return wordWomenPronJp;
	}
	public void setWordWomenPronJp(String wordWomenPronJp) {
		this.wordWomenPronJp = wordWomenPronJp;
	}
	public String getWordManPinyin() {
		return wordManPinyin;
	}
	public void setWordManPinyin(String wordManPinyin) {
		this.wordManPinyin = wordManPinyin;
	}
	public String getWordWomenPinyin() {
		return wordWomenPinyin;
	}
	public void setWordWomenPinyin(String wordWomenPinyin) {
		this.wordWomenPinyin = wordWomenPinyin;
	}
	public String getWordManAudioKr() {
		return wordManAudioKr;
	}
	public void setWordManAudioKr(String wordManAudioKr) {
		this.wordManAudioKr = wordManAudioKr;
	}
	public String getWordWomenAudioKr() {
		return wordWomenAudioKr;
	}
	public void setWordWomenAudioKr(String wordWomenAudioKr) {
		this.wordWomenAudioKr = wordWomenAudioKr;
	}
	public String getWordManAudioJp() {
		return wordManAudioJp;
	}
	public void setWordManAudioJp(String wordManAudioJp) {
		this.wordManAudioJp = wordManAudioJp;
	}
	public String getWordWomenAudioJP() {
		return wordWomenAudioJP;
	}
	public void setWordWomenAudioJP(String wordWomenAudioJP) {
		this.wordWomenAudioJP = wordWomenAudioJP;
	}
	
	
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
}
