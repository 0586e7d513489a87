package com.naver.speech.feature;

import com.naver.speech.main.FeatureExtractor;

/**
 * End-point detection on the Epd features: a frame is speech when it is voiced (uv_flag) and its
 * log energy (epd_eng, 16 units per octave) reaches SPEECH_ENG; the end point is the END_FRAMES-th
 * non-speech frame in a row after speech has been heard.
 */
public class EpdFeatureExtractor implements FeatureExtractor {

	private static final String VERSION = "EPD-1.0";
	private static final int SPEECH_ENG = 288;	// 2^18
	private static final int END_FRAMES = 40;	// 0.8 s

	private Epd epd;
	private short[] dec_pcm = new short[Epd.FRAME_WIDTH_EPD];
	private boolean speech;
	private int silence;

	public EpdFeatureExtractor() {
		reset();
	}

	public String getVersion() {
		return VERSION;
	}

	public void reset() {
		epd = new Epd();
		speech = false;
		silence = 0;
	}

	public boolean extract(short[] frame) {
		epd.ns_epd_feat_resample(frame, dec_pcm);
		epd.ns_epd_feat(dec_pcm);
		if (epd.uv_flag == 1 && epd.epd_eng >= SPEECH_ENG) {
			speech = true;
			silence = 0;
			return false;
		}
		return speech && ++silence == END_FRAMES;
	}
}
