package com.nhn.android.db.obj;

/**
 * One tbl_character letter. A letter of "0" or "" is a blank cell. type is "0" for a single
 * table, or "1"/"2" for the two tables of jp (hiragana, katakana) and th (consonants, vowels).
 */
public class ForeignLetterBean
{
	private String lang;
	private String letter;
	private String subLetter;
	private String pronunSymbol;
	private String pronunSymbolKr;
	private String type;

	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getSubLetter() {
		return subLetter;
	}
	public void setSubLetter(String subLetter) {
		this.subLetter = subLetter;
	}
	public String getPronunSymbol() {
		return pronunSymbol;
	}
	public void setPronunSymbol(String pronunSymbol) {
		this.pronunSymbol = pronunSymbol;
	}
	public String getPronunSymbolKr() {
		return pronunSymbolKr;
	}
	public void setPronunSymbolKr(String pronunSymbolKr) {
		this.pronunSymbolKr = pronunSymbolKr;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
