/*
 * Checked exception that carries only a message string.
 */
package com.naver.speech.main;

public class SpeechRecognizerException extends Exception {
    public SpeechRecognizerException(String message) {
        super(message);
    }
}
