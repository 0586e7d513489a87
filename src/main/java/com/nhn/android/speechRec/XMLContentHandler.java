package com.nhn.android.speechRec;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

/**
 * SAX handler for the voice search answer:
 *
 * <pre>
 * &lt;result&gt;
 *   &lt;query&gt;shown query&lt;/query&gt;
 *   &lt;realquery&gt;searched query&lt;/realquery&gt;
 *   &lt;exact&gt;true|false&lt;/exact&gt;
 *   &lt;tts&gt;URL of the Ogg Speex reading (element left out when there is none)&lt;/tts&gt;
 *   &lt;lang&gt;language code, e.g. en&lt;/lang&gt;
 *   &lt;items&gt;&lt;item id="exam id" sex="m|f"/&gt;...&lt;/items&gt;
 * &lt;/result&gt;
 * </pre>
 */
public class XMLContentHandler extends DefaultHandler {
	private SpeechRecResultObj srrObj;
	private StringBuilder text = new StringBuilder();

	public SpeechRecResultObj getSrrObj() {
		return srrObj;
	}

	public void startDocument() {
		srrObj = new SpeechRecResultObj();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("item".equals(qName)) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("id", attributes.getValue("id"));
			item.put("sex", attributes.getValue("sex"));
			srrObj.getIdList().add(item);
		}
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String value = text.toString();
		if ("query".equals(qName)) {
			srrObj.setQueryWord(value);
		} else if ("realquery".equals(qName)) {
			srrObj.setRealqueryWord(value);
		} else if ("exact".equals(qName)) {
			srrObj.setIsExact(Boolean.valueOf(value));
		} else if ("tts".equals(qName)) {
			srrObj.setTtsUrl(value);
		} else if ("lang".equals(qName)) {
			srrObj.setLangType(value);
		}
	}
}
