package com.nhn.android.speechRec;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Voice search answer: the recognised query (shown and searched form), whether it matched a
 * phrase exactly, the TTS URL, the language code of the phrases and their ids. Each id entry has
 * the keys "id" (exam id) and "sex" ("m" or "f").
 */
public class SpeechRecResultObj {
	private String queryWord;
	private String realqueryWord;
	private Boolean isExact = false;
	private String ttsUrl;
	private String langType;
	private ArrayList<HashMap<String, String>> idList = new ArrayList<HashMap<String, String>>();

	public String getQueryWord() {
		return queryWord;
	}

	public void setQueryWord(String queryWord) {
		this.queryWord = queryWord;
	}

	public String getRealqueryWord() {
		return realqueryWord;
	}

	public void setRealqueryWord(String realqueryWord) {
		this.realqueryWord = realqueryWord;
	}

	public Boolean getIsExact() {
		return isExact;
	}

	public void setIsExact(Boolean isExact) {
		this.isExact = isExact;
	}

	public String getTtsUrl() {
		return ttsUrl;
	}

	public void setTtsUrl(String ttsUrl) {
		this.ttsUrl = ttsUrl;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public ArrayList<HashMap<String, String>> getIdList() {
		return idList;
	}
}
