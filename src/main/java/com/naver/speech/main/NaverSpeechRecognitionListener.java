package com.naver.speech.main;

/**
 * Receives the recognition progress from {@link SpeechRecognizer}, on the thread that posted the
 * event (audio or network thread).
 */
public interface NaverSpeechRecognitionListener {
    public void onReady();

    public void onPartitialResult(String result);

    public void onEndPointDetected();

    public void onRecord(short[] speech);

    public void onResult(SpeechRecognizerResult result);

    public void onError(int errorCode);

    public void onInactive();
}
