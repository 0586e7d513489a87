package com.naver.speech.main;

import java.util.List;

/**
 * Recognition result: the n-best list, best first, and the server's control value (256 = keep
 * recording after the result).
 */
public class SpeechRecognizerResult {
    private List<String> results;
    private int contVoiceInputCtrl;

    public SpeechRecognizerResult(List<String> results, int contVoiceInputCtrl) {
        this.results = results;
        this.contVoiceInputCtrl = contVoiceInputCtrl;
    }

    public List<String> getResults() {
        return results;
    }

    public int getContVoiceInputCtrl() {
        return contVoiceInputCtrl;
    }
}
