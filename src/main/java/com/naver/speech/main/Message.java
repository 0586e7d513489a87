package com.naver.speech.main;

/**
 * Event passed to {@link SpeechRecognizer#handleEvent(Message)}: an EVENT_ type and its data.
 */
public class Message {
    private int type;
    private Object data;

    private Message(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static Message obtain(int type, Object data) {
        return new Message(type, data);
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
