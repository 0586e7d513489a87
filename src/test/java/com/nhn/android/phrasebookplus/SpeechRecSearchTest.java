/*
 * Exercises voice search end to end. A shadowed AudioRecord feeds a synthetic voice, a local
 * RecognitionServer reports the phrase the test placed in its static spoken field (or refuses when
 * refuse is set), and a shadowed AudioTrack collects every sample the app plays. The server starts
 * once per JVM, and its port reaches the app through the speech.server.port system property. Each
 * setUp resets the refusal flag, the voice source and the collected samples so that tests do not
 * see each other's audio. speak sets the phrase before tapping the microphone, and rows idles
 * until the result list is filled before reading exam ids.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.speex.SpeexDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import stub.server.RecognitionServer;

/** Voice search: the microphone, the recognition stand-in, the result list, the TTS answer, the voice history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechRecSearchTest.Speaker.class)
public class SpeechRecSearchTest {
	/**
	 * The field is static so one server serves every test; it is started by the first setUp and
	 * reused afterwards.
	 */
	private static RecognitionServer server;

	/** The device's speaker: keeps the samples the app writes to an AudioTrack as short[]. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * The list is shared by the app's playback thread and the test thread, so every access
		 * locks on the list itself.
		 */
		static final List<Short> played = new ArrayList<Short>();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			synchronized (played) {
				for (int i = 0; i < size; i++)
					played.add(data[offset + i]);
			}
			return size;
		}
	}

	/** The user: 0.6 s of a voice growing louder, then silence, delivered in real time (16 kHz). */
	private static class Voice implements ShadowAudioRecord.AudioRecordSourceProvider, ShadowAudioRecord.AudioRecordSource {
		private AudioRecord record;
		private int n;

		/**
		 * Robolectric asks for a source per AudioRecord. A new recorder resets n, so every
		 * recording starts at the beginning of the voice.
		 */
		public ShadowAudioRecord.AudioRecordSource get(AudioRecord r) {
			if (r != record) {
				record = r;
				n = 0;
			}
			return this;
		}

		public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
			try {
				// Sleeping size/16 ms delivers 16 samples per millisecond, which is 16 kHz in real
				// time; a 1600-sample read takes 100 ms. An interrupt returns 0 samples.
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
				return 0;
			}
			for (int i = 0; i < size; i++, n++)
				buf[off + i] = n < 9600 ? (short) ((300 + n * 0.4) * Math.sin(2 * Math.PI * 200 * n / 16000)) : 0;
			return size;
		}
	}

	private SpeechRecSearchActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.installDatabase(1);
		Host.network(ConnectivityManager.TYPE_WIFI);
		Host.server();
		if (server == null)
			server = RecognitionServer.start(Host.CONTENT, 0);
		// The port is set in every setUp, so it is in place before any activity of the test is
		// built.
		System.setProperty("speech.server.port", String.valueOf(server.port()));
		RecognitionServer.refuse = false;
		// The microphone needs RECORD_AUDIO at runtime, so the permission is granted to the
		// application before each test.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSourceProvider(new Voice());
		synchronized (Speaker.played) {
			Speaker.played.clear();
		}
	}

	private void start() {
		activity = Robolectric.buildActivity(SpeechRecSearchActivity.class).setup().get();
		list = activity.findViewById(R.id.sm_lv_all);
	}

	private void speak(String phrase) {
		// The phrase must be set before the click, because the click starts recording and
		// recognition.
		RecognitionServer.spoken = phrase;
		activity.findViewById(R.id.iv_speaker_btn).performClick();
	}

	/** Exam ids of the result rows once the list shows them. */
	private List<String> rows() {
		// Waits up to 20 s while idling for an adapter with at least one laid-out row. Footer rows
		// are not ExamSentence items, and the list adds them after the data rows, so they are left
		// out of the count.
		assertTrue(Host.idle(() -> list.getAdapter() != null && list.getChildCount() > 0, 20000));
		List<String> ids = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++)
			ids.add(((ExamSentence) a.getItem(i)).exam.getId());
		return ids;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void spokenPhraseShowsItsSentenceOpensItAndSpeaksTheAnswer() {
		start();
		speak("감사합니다");
		// The phrase yields the single exam 2. The input label shows the phrase followed by a
		// closing quote.
		assertEquals(List.of("2"), rows());
		assertEquals("Thank you.", ((TextView) list.getChildAt(0).findViewById(R.id.sci_tv_fLan)).getText().toString());
		assertEquals("감사합니다\"", text(R.id.sr_search_main_inputvalue_tv));

		// the level bars followed the voice
		ViewGroup bars = shadowOf(Host.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.speech_rec_voice_form_ll);
		Set<Integer> levels = new HashSet<Integer>();
		// Child 0 of the bar group is skipped. More than ten distinct drawable resource ids means
		// the bars changed level many times as the voice grew louder.
		for (int i = 1; i < bars.getChildCount(); i++) {
			Drawable d = ((ImageView) bars.getChildAt(i)).getDrawable();
			if (d != null)
				levels.add(shadowOf(d).getCreatedFromResId());
		}
		assertTrue(levels.toString(), levels.size() > 10);

		// the exact single match opened its row, and the query went to the voice history
		assertTrue(Host.idle(() -> ((ViewGroup) list.getChildAt(0)).getChildCount() > 1, 5000));
		assertEquals("감사합니다", DbManager.getInstence(Host.app()).getSpechRecHistory()[0]);

		// the TTS answer (0.5 s of a tone as Ogg Speex) was decoded and played
		assertTrue(Host.idle(() -> Speaker.played.size() >= 4000, 10000));
		int crossings = 0;
		synchronized (Speaker.played) {
			// Each sample is compared with the one before it, so pairs start at sample 800 and
			// cover 3200 samples; the first 800 (0.1 s at 8 kHz) are not counted.
			for (int i = 801; i < 4000; i++)
				if ((Speaker.played.get(i - 1) < 0) != (Speaker.played.get(i) < 0))
					crossings++;
		}
		// 3200 samples at 8 kHz hold 0.4 s of the tone, two crossings a period
		assertEquals(2 * 0.4 * RecognitionServer.TONE_HZ, crossings, 20);
	}

	@Test
	public void ttsAnswerPlaysFromASlowStreamAndAnEmptyOneEndsQuietlyAfterAPause() throws Exception {
		// the answer as the recognition server writes it: 0.5 s of a tone, Ogg Speex, 8 kHz
		File spx = File.createTempFile("tts", ".spx", new File("target"));
		RecognitionServer.tone(spx);

		// the network hands the stream out five bytes a read (stub.url.slow.Handler)
		System.setProperty("java.protocol.handler.pkgs", "stub.url");
		new SpeexDecoder("slow:" + spx.getAbsolutePath()).decodeurl();
		assertEquals(4000, Speaker.played.size());

		// The second temp file is empty. The decoder starts paused, and a helper thread unpauses
		// it after 300 ms. The test expects decodeurl to return after that without adding any
		// samples, so the count stays at 4000.
		SpeexDecoder empty = new SpeexDecoder("slow:" + File.createTempFile("tts", ".spx", new File("target")).getAbsolutePath());
		empty.setPaused(true);
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			empty.setPaused(false);
		}).start();
		empty.decodeurl();
		assertEquals(4000, Speaker.played.size());
	}

	@Test
	public void voiceHistoryListsPastQueriesRerunsOneAndClears() {
		DbManager db = DbManager.getInstence(Host.app());
		// History is emptied, then two queries are stored with their result strings; the screen
		// shows both, each in quotes, plus a clear-all row, three rows in all.
		db.delSpeechRecHistory();
		db.addSpeechRecHistory("주세요", "주세요", "en", 0, "5,m;7,m;");
		db.addSpeechRecHistory("감사합니다", "감사합니다", "en", 1, "2,m;");
		start();
		ListView history = activity.findViewById(R.id.speech_rec_lv_history);
		assertTrue(Host.idle(() -> history.getChildCount() == 3, 5000));
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 3; i++)
			shown.add(((TextView) history.getChildAt(i).findViewById(R.id.sh_tv_history)).getText().toString());
		assertEquals(Set.of("\"주세요\"", "\"감사합니다\"", "검색 기록 전체 삭제"), shown);

		// This test does not fix the order of the two queries in the adapter, so the row is found
		// by item 0's value.
		int row = "주세요".equals(history.getAdapter().getItem(0)) ? 0 : 1;
		history.performItemClick(history.getChildAt(row), row, row);
		// Rerunning the stored query shows exams 5 and 7, the ids in its stored result string, and
		// puts the query back in the input label.
		assertEquals(List.of("5", "7"), rows());
		assertEquals("주세요\"", text(R.id.sr_search_main_inputvalue_tv));

		activity.findViewById(R.id.sr_search_main_back_btn).performClick();
		assertTrue(Host.idle(() -> history.getChildCount() == 3, 5000));
		// Row 2 is the clear-all row. It asks for confirmation, and after confirming the test
		// expects one entry left and the history animator back on child 0.
		history.performItemClick(history.getChildAt(2), 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(() -> true, 0);
		assertEquals(1, db.getSpechRecHistory().length);
		assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.speech_rec_history_va)).getDisplayedChild());
	}

	@Test
	public void phraseWithoutSentencesOffersTheWebDictionaries() {
		start();
		speak("비행기");
		ViewAnimator page = activity.findViewById(R.id.speech_rec_noresult_va);
		// With no sentence for the phrase, the no-result animator turns to child 1 within 20 s and
		// offers a dictionary link.
		assertTrue(Host.idle(() -> page.getDisplayedChild() == 1, 20000));
		assertEquals("\"비행기\"에 대한 음성인식 결과가 없습니다.", text(R.id.sr_snr_result_tv));
		assertEquals("영어사전", text(R.id.sr_search_no_result_web_dic_hint_tv));

		activity.findViewById(R.id.sr_search_no_result_web_dic_hint_tv).performClick();
		Intent dic = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppWebViewPage.class.getName(), dic.getComponent().getClassName());
		// The dictionary address is the fixed search prefix with the raw phrase appended; the
		// all-dictionaries link uses its own prefix the same way.
		assertEquals(Global.EN_M_DIC_SEARCH_URL + "비행기", dic.getStringExtra("url_address"));
		activity.findViewById(R.id.sr_search_no_result_web_dic_hint_all_tv).performClick();
		assertEquals(Global.All_M_DIC_SEARCH_URL + "비행기", shadowOf(activity).getNextStartedActivity().getStringExtra("url_address"));
	}

	@Test
	public void refusedRecognitionShowsTheErrorAndRetries() {
		// With refusal on, the error dialog carries its title while the recording popup stays
		// open. Confirming retries after refusal is lifted, and the retry shows exams 5 and 7.
		RecognitionServer.refuse = true;
		start();
		speak("주세요");
		assertTrue(Host.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.speech_rec_error_title), shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());

		RecognitionServer.refuse = false;
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("5", "7"), rows());
	}

	@Test
	public void languageChangedElsewhereBeforeAnySearchKeepsTheStartPage() {
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A default handler collects exceptions thrown on any thread, so a crash on a background
		// thread fails this test instead of going unseen. The finally block restores the previous
		// handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			ActivityController<SpeechRecSearchActivity> screen = Robolectric.buildActivity(SpeechRecSearchActivity.class).setup();
			screen.pause().stop();
			Host.prefs().edit().putInt("FLanguage", 2).commit(); // Japanese, picked on the settings screen
			// The language changes while the screen is stopped. After restart there must be no
			// crash within 1 s, and the main content stays on child 0, the start page.
			screen.restart().start().resume();
			Host.idle(() -> !crashes.isEmpty(), 1000);
			assertEquals(List.of(), crashes);
			assertEquals(0, ((ViewAnimator) screen.get().findViewById(R.id.speech_rec_main_content_va)).getDisplayedChild());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
