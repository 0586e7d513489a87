package com.naver.speech.main;

/**
 * Client-side front end that AudioManager runs on every recorded frame.
 */
public interface FeatureExtractor {
    /**
     * Version of the front end, sent to the server as the FeatVer header.
     */
    public String getVersion();

    /**
     * Starts a new recording: forgets the frames of the previous one.
     */
    public void reset();

    /**
     * Takes the next 320-sample (20 ms at 16 kHz) frame and returns true on the frame where the
     * end of speech is detected.
     */
    public boolean extract(short[] frame);
}
