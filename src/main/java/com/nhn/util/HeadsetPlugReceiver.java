/*
 * On a broadcast whose state extra is 1, raises a muted music stream to half its maximum volume
 * and shows the volume UI; any other state, or a nonzero volume, is left unchanged.
 */
package com.nhn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	public HeadsetPlugReceiver() {

		super();

	}

	@Override

	public void onReceive(Context context, Intent intent) {

		AudioManager mAudioManager = (AudioManager) context

		.getSystemService(Context.AUDIO_SERVICE);



		// The half is found by integer division, so a maximum of 15 gives 7.
		if (intent.hasExtra("state")) {

			if (intent.getIntExtra("state", 0) == 1) // When headset plug in

			{

				// adjust the volume to the half

				if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)

					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,

							mAudioManager

							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);

			}

		}

	}

}
