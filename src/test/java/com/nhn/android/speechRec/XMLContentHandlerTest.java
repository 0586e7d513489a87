/*
 * Feeds XML answers through a SAX parser with an XMLContentHandler and reads the
 * SpeechRecResultObj the handler builds, checking both a full answer and one without matches.
 */
package com.nhn.android.speechRec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/** The voice search answer as SpeechRecSearchActivity parses it. */
public class XMLContentHandlerTest {

	private SpeechRecResultObj parse(String xml) throws Exception {
		XMLContentHandler handler = new XMLContentHandler();
		// The text is turned into UTF-8 bytes so the Korean words parse intact; getSrrObj is read
		// only after parse has returned.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler.getSrrObj();
	}

	@Test
	public void answerGivesQueryFlagsTtsLanguageAndSentences() throws Exception {
		SpeechRecResultObj r = parse("<result><query>감사 &amp; 인사</query><realquery>감사</realquery><exact>true</exact>"
				+ "<tts>http://tts.example/tts/en_2.spx</tts><lang>en</lang>"
				+ "<items><item id=\"2\" sex=\"m\"/><item id=\"4\" sex=\"f\"/></items></result>");
		// The &amp; entity arrives decoded, and the query text on either side of it must join into
		// one string.
		assertEquals("감사 & 인사", r.getQueryWord());
		assertEquals("감사", r.getRealqueryWord());
		assertEquals(true, r.getIsExact());
		assertEquals("http://tts.example/tts/en_2.spx", r.getTtsUrl());
		assertEquals("en", r.getLangType());
		// Each item's attributes become one map, in document order.
		assertEquals(List.of(Map.of("id", "2", "sex", "m"), Map.of("id", "4", "sex", "f")), r.getIdList());
	}

	@Test
	public void answerWithoutMatchesIsNotExactAndHasNoTts() throws Exception {
		SpeechRecResultObj r = parse("<result><query>비행기</query><realquery>비행기</realquery><lang>en</lang><items/></result>");
		// An answer with no exact or tts element gives false and null, and an empty items element
		// gives an empty list, not null.
		assertEquals(false, r.getIsExact());
		assertNull(r.getTtsUrl());
		assertEquals(0, r.getIdList().size());
	}
}
