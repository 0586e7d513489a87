package com.naver.speech.main;

/**
 * @deprecated use {@link NaverSpeechRecognitionListener}
 */
@Deprecated
public interface SpeechRecognizerCallback extends NaverSpeechRecognitionListener {
}
