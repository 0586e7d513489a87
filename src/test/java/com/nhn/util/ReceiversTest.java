/*
 * Robolectric tests of what the app does on headset, storage and screen-off broadcasts.
 * broadcast() sends an intent through the context and drains the main looper so the registered
 * receivers have run. deliver() creates each receiver the manifest declares for an intent by its
 * class name and calls onReceive directly. The tests then check the stream volume, the storage
 * flag, the process kill and whether playback is paused.
 */
package com.nhn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.DateShow;
import com.nhn.android.phrasebookplus.DetailShow;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.android.phrasebookplus.Setting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** What the app does on headset, storage and screen broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Before
	public void setUp() throws Exception {
		Host.installDatabase(1);
		Host.network(-1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void broadcast(Intent intent) {
		Host.app().sendBroadcast(intent);
		// Idling the main looper runs the receivers before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The system's delivery to the receivers the manifest declares (Robolectric's own registration
	 * of them drops their data scheme, so a file: broadcast would not reach them).
	 */
	private static void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = Host.app().getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one declared receiver must match, or the intent is not reaching the receiver
		// this test means.
		assertEquals(1, receivers.size());
		for (ResolveInfo r : receivers)
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(Host.app(), intent);
	}

	@Test
	public void pluggingAHeadsetIntoAMutedPhoneRaisesTheVolume() {
		AudioManager audio = Host.app().getSystemService(AudioManager.class);
		// Integer division: a maximum of 15 gives 7.
		int half = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		Robolectric.buildActivity(DateShow.class, new Intent().putExtra("title", "날짜 단어장")).setup();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// An unplug (state 0) leaves a muted stream muted.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// A plug (state 1) into a muted stream raises it to half the maximum.
		assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// a volume the user chose stays
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theSdCardGoingAwayClosesTheApp() throws Exception {
		Util.setSDFlag();
		// the system ends the process when the card goes; the next one starts with nothing loaded
		FrmMain.setting = FrmMain.setFLanguage = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		deliver(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard0")));
		assertFalse(Global.SDCARD_ENABLE);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("종료"));
		// Clears the recorded kills so wasKilled reflects only what Setting's onCreate does.
		ShadowProcess.clearKilledProcesses();
		// a screen coming back ends the process in its onCreate (nothing runs after that on a device)
		Setting s = Robolectric.buildActivity(Setting.class).create().get();
		assertTrue(s.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(Global.SDCARD_ENABLE);
	}

	@Test
	public void receiversThatHadNoBroadcastYetCanBeUnregistered() {
		// Unregistering receivers that never got a broadcast must not throw; the test passes when
		// no exception occurs.
		new SDCardReceiver().unregister();
		new WebStateReceiver().unregister();
	}

	@Test
	public void screenOffKeepsPausedAudioPaused() throws Exception {
		Host.installAudio("en");
		// Both flags are cleared so state left by earlier tests does not affect playback.
		Global.isLock = Global.isPlay = false;
		Robolectric.buildActivity(FrmMain.class).setup();
		// DetailShow reads its cards from Global.mDatas, with SHOW_INDEX 0 choosing the first one.
		Global.mDatas = DbManager.getInstence(Host.app()).queryFreq(101, 1, false);
		ActivityController<DetailShow> card = Robolectric.buildActivity(DetailShow.class,
				new Intent(Host.app(), DetailShow.class).putExtra("SHOW_INDEX", 0).putExtra("SHOW_FLAN", 1)).setup();
		((CheckBox) card.get().findViewById(R.id.se_cb_play)).performClick();
		assertTrue(MediaManager.myPlayer.isPlaying());
		card.pause().resume();
		// An ordinary pause and resume keeps the audio playing.
		assertTrue(MediaManager.myPlayer.isPlaying());
		card.pause();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		card.resume();
		// A screen-off between pause and resume keeps the audio stopped after resume.
		assertFalse(MediaManager.myPlayer.isPlaying());
	}
}
