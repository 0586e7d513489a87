/*
 * Runs SpeexDecoder playback of one URL on a background thread and can report completion to a
 * Handler. startPlay starts a new thread running decodeurl; stopPlay interrupts that thread, which
 * the decoder polls, and marks the run as stopped.
 */
package com.nhn.speex;

import android.os.Handler;

public class SpeexPlayer {
	private Handler handler;
	RecordPlayThread rpt;
	Thread th;
	private String spxUrl;
	public String getSpxUrl() {
		return spxUrl;
	}
	public void setSpxUrl(String spxUrl) {
		this.spxUrl = spxUrl;
	}

	private SpeexDecoder speexdec = null;
	boolean isPlay = true;

	public SpeexPlayer(String urlStr) {
		try {
			speexdec = new SpeexDecoder(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	class RecordPlayThread extends Thread {
		private Boolean isNotStopped = true;

		public void run() {

			try {
				if (speexdec != null)
					speexdec.decodeurl();
			} catch (Exception t) {
				t.printStackTrace();
			}
			if (handler != null) {
				// Message 1 is sent only when playback ended without stopPlay, so a user stop
				// sends no completion message.
				if (isNotStopped) {
					handler.sendEmptyMessage(1);
				}
			}

		}

		public void stopPlay() {
			isNotStopped = false;
		}
	};

	public void startPlay() {
		rpt = new RecordPlayThread();
		th = new Thread(rpt);
		th.start();
	}

	public void stopPlay() {
		if (th != null) {
			th.interrupt();
			rpt.stopPlay();
		}
	}

}
