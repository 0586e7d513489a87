package com.nhn.android.speechRec;

import android.os.Handler;

import com.naver.speech.feature.EpdFeatureExtractor;
import com.naver.speech.main.AudioManager;
import com.naver.speech.main.NaverSpeechRecognitionListener;
import com.naver.speech.main.NetworkManager;
import com.naver.speech.main.SpeechRecognizer;
import com.naver.speech.main.SpeechRecognizerException;
import com.naver.speech.main.SpeechRecognizerResult;

/**
 * Voice search for SpeechRecSearchActivity: Korean speech goes to the recognition server, which
 * answers with the phrase search result as XML (see XMLContentHandler) in the best result.
 * Messages to the handler: 2 = input level of a frame (Double, 20*log10 of its RMS), 5 = end of
 * speech, 3 = result XML (String), 1 = error.
 *
 * The server is the setting "speech.server.host" / "speech.server.port" (system properties).
 * The phrasebook language is sent in the header "LangType".
 */
public class SpeechRecognise implements NaverSpeechRecognitionListener {
	private Handler handler;
	private SpeechRecognizer recognizer;

	public SpeechRecognise(Handler h, String langType) {
		handler = h;
		recognizer = new SpeechRecognizer();
		recognizer.setAudioManager(new AudioManager());
		recognizer.setNetworkManger(new NetworkManager());
		recognizer.setFeatureExtractor(new EpdFeatureExtractor());
		recognizer.setSpeechRecognitionListener(this);
		recognizer.setServer(System.getProperty("speech.server.host", "127.0.0.1"),
				Integer.getInteger("speech.server.port", 8765));
		recognizer.setServiceCode(SpeechRecognizer.ServiceCode.WEBSEARCH);
		recognizer.setLanguage(SpeechRecognizer.LanguageCode.KOREAN);
		recognizer.addExtraHeader("LangType", langType);
	}

	// Calls into the recognizer hold its lock, as the audio and network threads do.
	public void recognize() {
		synchronized (recognizer) {
			try {
				recognizer.recognize();
			} catch (SpeechRecognizerException e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		synchronized (recognizer) {
			recognizer.stop();
		}
	}

	public void onReady() {
	}

	public void onPartitialResult(String result) {
	}

	public void onEndPointDetected() {
		handler.sendEmptyMessage(5);
	}

	public void onRecord(short[] speech) {
		double sum = 0;
		for (short s : speech)
			sum += s * s;
		handler.obtainMessage(2, Double.valueOf(10 * Math.log10(sum / speech.length))).sendToTarget();
	}

	public void onResult(SpeechRecognizerResult result) {
		handler.obtainMessage(3, result.getResults().get(0)).sendToTarget();
	}

	public void onError(int errorCode) {
		handler.sendEmptyMessage(1);
	}

	public void onInactive() {
	}
}
