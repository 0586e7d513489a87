/*
 * Drives the sentence card, its enlarged text, the dialogue screen and deep links under
 * Robolectric. Each test installs a database through Host and then checks what the screens show,
 * play or store. Helpers read views from the page the ViewAnimator shows now, send single touch
 * events, swipe across the decor view, and record the strings a view draws by handing it a Canvas
 * that overrides drawText. Card results are passed back by hand: the result code and intent are
 * read from the card's shadow and delivered to the list or dialogue screen, which is paused or
 * stopped before the result and resumed after it.
 */
package com.nhn.android.phrasebookplus;

import static com.nhn.android.phrasebookplus.BrowseTest.count;
import static com.nhn.android.phrasebookplus.BrowseTest.middle;
import static com.nhn.android.phrasebookplus.BrowseTest.open;
import static com.nhn.android.phrasebookplus.BrowseTest.panel;
import static com.nhn.android.phrasebookplus.BrowseTest.played;
import static com.nhn.android.phrasebookplus.BrowseTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Host;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.view.DetailLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The sentence card (DetailShow), Enlarge, the dialogue screen and links to a sentence. */
@RunWith(RobolectricTestRunner.class)
public class DetailShowTest {

	/** A view of the card shown now (each sentence gets its own page). */
	static View shown(Activity detail, int id) {
		// The card's ids repeat on every page, so the lookup starts from the ViewAnimator's
		// current child; a search from the activity root could return a view from another page.
		return ((ViewAnimator) detail.findViewById(R.id.ser_va_all)).getCurrentView().findViewById(id);
	}

	static String line(Activity detail, int id) {
		return ((TextView) shown(detail, id)).getText().toString();
	}

	/**
	 * Builds one MotionEvent with the down time and event time both set to now and no meta state.
	 * It is dispatched straight to the view so the view's own touch handling runs, then recycled
	 * to return the event to the pool.
	 */
	static void touch(View target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		target.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void detailCardSwipesSwitchesVoiceAndLanguageSavesAndEnlarges() throws Exception {
		Host.installDatabase(10); // Thai: the man's and the woman's forms differ
		Host.installAudio("th");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The card later reports "1/2", so the list it opens from holds two sentences here.
		ActivityController<FrmSmall> list = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup();
		Activity small = list.get();
		open(titles(small).get(0)).findViewById(R.id.btn_show_detail).performClick();
		BrowseTest.top(new ComponentName(small, DetailShow.class));
		// Pausing the list mirrors the card covering it; the list is resumed only after the card's
		// result has been delivered.
		list.pause();
		Activity detail = Host.next(small);
		assertEquals("1/2", ((TextView) detail.findViewById(R.id.ser_tv_title)).getText().toString());
		assertEquals("안녕하세요.", line(detail, R.id.se_tv_one));
		assertEquals("สวัสดีครับ", line(detail, R.id.se_tv_two));
		assertEquals("사왓디 크랍", line(detail, R.id.se_tv_three));

		// Tapping the woman icon switches both the Thai line and its reading to the woman's forms,
		// and the play button then plays the file with the f suffix.
		shown(detail, R.id.iv_woman).performClick();
		assertEquals("สวัสดีค่ะ", line(detail, R.id.se_tv_two));
		assertEquals("사왓디 카", line(detail, R.id.se_tv_three));
		shown(detail, R.id.se_cb_play).performClick();
		assertEquals("th_0001_f.mp3", played());

		// A drag from x 250 to x 40, 210 pixels to the left at the same height, moves the card to
		// the next sentence, so the title goes from 1/2 to 2/2.
		touch(detail.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 250, 200); // swipe to the left
		touch(detail.getWindow().getDecorView(), MotionEvent.ACTION_UP, 40, 200);
		assertEquals("2/2", ((TextView) detail.findViewById(R.id.ser_tv_title)).getText().toString());
		assertEquals("감사합니다.", line(detail, R.id.se_tv_one));
		assertEquals("ขอบคุณครับ", line(detail, R.id.se_tv_two));

		// Touching at (3, 5) lands on the first flag in the flag scroller; a down and an up at the
		// same point make a tap, not a scroll.
		View flags = detail.findViewById(R.id.ser_sv_all);
		touch(flags, MotionEvent.ACTION_DOWN, 3, 5); // the first flag: English
		touch(flags, MotionEvent.ACTION_UP, 3, 5);
		assertEquals("Thank you.", line(detail, R.id.se_tv_two));
		assertEquals("영어", line(detail, R.id.se_tv_four));
		// Starring the card writes a tbl_favorite row for exam 2, the sentence on the card since
		// the swipe.
		shown(detail, R.id.se_cb_fa).performClick();
		assertEquals(1, count("select count(*) from tbl_favorite where exam_id = 2"));

		detail.findViewById(R.id.ser_iv_enlarge).performClick();
		Activity enlarge = Host.next(detail);
		List<String> drawn = new ArrayList<String>();
		// The Canvas subclass records every drawText call with its paint size, so the test sees
		// the text without rendering pixels; the 320 by 470 bitmap only gives the canvas a target.
		enlarge.findViewById(R.id.sec_tv_cotnent).draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text + " " + paint.getTextSize());
			}
		});
		// The expected size is 50 scaled by the display density, and the product is a float, so on
		// a density of 1 the string reads "Thank you. 50.0".
		assertEquals(List.of("Thank you. " + 50 * enlarge.getResources().getDisplayMetrics().density), drawn);

		// Back on the card sets result code 3 with a SHOW extra of 1, the zero-based index of the
		// sentence the card ended on.
		detail.onBackPressed();
		assertEquals(3, shadowOf(detail).getResultCode());
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("SHOW", -1));
		// The result is delivered through the list's shadow with the list's own request code, just
		// as the list would receive it after the card closes.
		shadowOf(small).callOnActivityResult(FrmSmall.SHOWINDEXREQUEST, 3, shadowOf(detail).getResultIntent());
		assertTrue(panel(titles(small).get(1)).isShow); // the list opens the sentence the card ended on
		assertFalse(panel(titles(small).get(0)).isShow);
		// The favourite icon of row 1 is checked only after resume, since the star was set on the
		// card while the list was paused.
		list.resume();
		assertEquals(R.drawable.btn_faverite_true, shadowOf(panel(titles(small).get(1)).btn_favorite.getDrawable()).getCreatedFromResId());

		// a speaker-B line of the dialogue list opens on the woman's text, as its panel shows it
		open(titles(small).get(3)).findViewById(R.id.btn_show_detail).performClick();
		assertEquals("ยินดีที่ได้พบคุณค่ะ", line(Host.next(small), R.id.se_tv_two));
	}

	@Test
	public void markedKeyWordsAreTappableAndShowTheirKeyWord() throws Exception {
		// Database 3 holds a Chinese sentence with one marked key word and a pinyin line.
		Host.installDatabase(3);
		Activity order = Robolectric.buildActivity(FrmSmallDetail.class, middle(40, false, "주문")).setup().get();
		open(titles(order).get(0)).findViewById(R.id.btn_show_detail).performClick();
		Activity detail = Host.next(order);
		assertEquals("请给我菜单。", line(detail, R.id.se_tv_two));
		assertEquals("qǐng gěi wǒ cài dān.", line(detail, R.id.se_tv_pinyin));
		TextView foreign = (TextView) shown(detail, R.id.se_tv_two);
		Spanned text = (Spanned) foreign.getText();
		// Exactly one ClickableSpan is expected; its start and end are read back from the span to
		// check which characters it covers.
		ClickableSpan[] words = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, words.length);
		assertEquals("菜单", text.subSequence(text.getSpanStart(words[0]), text.getSpanEnd(words[0])).toString());
		words[0].onClick(foreign); // what a tap on the word does
		// The key-word window shows four lines joined by newlines, the word first and its pinyin
		// second.
		assertEquals("菜单\ncài dān\n차이 딴\n메뉴판", BrowseTest.window(TextView.class).getText().toString());
	}

	@Test
	public void dialogueShowsAllLinesHighlightsTheSentenceAndEachLinePlaysAndOpens() throws Exception {
		Host.installDatabase(3);
		Host.installAudio("cn");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The category id and sentence id are passed as strings in the extras, not as ints.
		Activity dialogue = Robolectric.buildActivity(Dialogue.class,
				new Intent(Host.app(), Dialogue.class).putExtra("SHOW_CID", "20").putExtra("EXAM_ID", "6")).setup().get();
		ViewGroup all = (ViewGroup) dialogue.findViewById(R.id.dialogue_all);
		List<String> lines = new ArrayList<String>();
		// Only the four text ids of each row are collected, in view order, so two dialogue rows
		// give eight strings.
		for (TextView t : BrowseTest.views(all, TextView.class))
			if (List.of(R.id.dialogue_tv_mLan, R.id.dialogue_tv_fLan, R.id.dialogue_tv_pinyin, R.id.dialogue_tv_pron).contains(t.getId()))
				lines.add(t.getText().toString());
		assertEquals(List.of("이 주소로 가 주세요.", "请到这个地址。", "qǐng dào zhè ge dì zhǐ.", "칭 따오 쩌 거 띠 즈.",
				"네, 알겠습니다.", "好的，我知道了。", "hǎo de, wǒ zhī dào le.", "하오 더, 워 즈 다오 러."), lines);
		// Row 0's colour serves as the normal one; row 1, sentence 6, must be drawn in a different
		// colour because it is the sentence the screen was opened on.
		int normal = ((TextView) all.getChildAt(0).findViewById(R.id.dialogue_tv_mLan)).getCurrentTextColor();
		assertTrue(normal != ((TextView) all.getChildAt(1).findViewById(R.id.dialogue_tv_mLan)).getCurrentTextColor());

		// Clicking the row opens its panel, and the test waits up to 5000 for isShow before
		// pressing the panel's play button.
		all.getChildAt(1).performClick();
		DetailLinearLayout panel = BrowseTest.views(all.getChildAt(1), DetailLinearLayout.class).get(0);
		assertTrue(Host.idle(() -> panel.isShow, 5000));
		panel.btn_play.performClick();
		assertEquals("cn_0006_f.mp3", played());
		panel.findViewById(R.id.btn_show_detail).performClick();
		Activity detail = Host.next(dialogue);
		// A card opened from the second dialogue row reads 2/2, so the card pages through the
		// dialogue's own lines.
		assertEquals("2/2", ((TextView) detail.findViewById(R.id.ser_tv_title)).getText().toString());
		assertEquals("好的，我知道了。", line(detail, R.id.se_tv_two));
	}

	/**
	 * A link opens the splash screen (storage access allowed, database installed; the device offline, so that the
	 * https usage reports are not tried); returns the home screen it hands over to.
	 */
	private static FrmMain link(String query) throws Exception {
		Host.server();
		Host.network(-1);
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("phrasebook://open?" + query)).setClass(Host.app(), FrmLogo.class);
		FrmLogo logo = Robolectric.buildActivity(FrmLogo.class, view).setup().get();
		// Waits up to 30000 for the splash to finish, then takes the activity it started; the cast
		// fails unless that is FrmMain.
		assertTrue(Host.idle(logo::isFinishing, 30000));
		return (FrmMain) Host.next(logo);
	}

	@Test
	public void linkOpensItsSentenceInItsLanguageAndVoiceAndPartialLinkSaysNoSentence() throws Exception {
		Host.installDatabase(1);
		// A link with all three parts sets FLanguage to 10 for th, and because of sex=f it opens
		// the card on the woman's form.
		FrmMain main = link("langCode=th&exampleID=1&sex=f");
		assertEquals(10, Host.prefs().getInt("FLanguage", -1));
		Activity detail = Host.next(main);
		assertEquals("안녕하세요.", line(detail, R.id.se_tv_one));
		assertEquals("สวัสดีค่ะ", line(detail, R.id.se_tv_two));
		assertEquals("태국어", line(detail, R.id.se_tv_four));

		// The database is installed again so the second link starts from the same state as the
		// first.
		Host.installDatabase(1);
		// Without sex the link is partial: the home screen starts nothing and shows the
		// no-sentence alert.
		main = link("langCode=th&exampleID=1");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(Host.app().getString(R.string.url_no_sentence), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Swipes across the card from x to x (left for the next sentence) and waits for the page to settle. */
	static void swipe(Activity detail, float from, float to) {
		// Both events use height 200, so only the x distance counts; a from greater than to swipes
		// left.
		touch(detail.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, from, 200);
		touch(detail.getWindow().getDecorView(), MotionEvent.ACTION_UP, to, 200);
		Host.idle(() -> false, 1000);
	}

	/** The lines the view draws, in order. */
	static List<String> drawn(View view) {
		List<String> drawn = new ArrayList<String>();
		// Records only the text, so a blank line shows up as an empty string in the list.
		view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		return drawn;
	}

	@Test
	public void cardKeepsEachSentencesFavouriteThroughALanguagePickAndEnlargesTheFormThereIs() throws Exception {
		Host.installDatabase(1);
		BrowseTest.sql("update tbl_en set exam_man_org = '' where exam_id = 2", false); // only the woman's form
		Activity small = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get();
		DetailLinearLayout first = open(titles(small).get(0));
		// Starring sentence 1 in the list before the card opens means the card must show it
		// checked.
		first.btn_favorite.performClick();
		first.findViewById(R.id.btn_show_detail).performClick();
		Activity detail = Host.next(small);
		assertTrue(((CheckBox) shown(detail, R.id.se_cb_fa)).isChecked());
		// The card moves to sentence 2, picks English again although English is already shown,
		// then swipes back and forth. After that, sentence 2 must still read as unstarred.
		swipe(detail, 250, 40);
		View flags = detail.findViewById(R.id.ser_sv_all);
		touch(flags, MotionEvent.ACTION_DOWN, 3, 5); // the first flag: English, the language shown
		touch(flags, MotionEvent.ACTION_UP, 3, 5);
		swipe(detail, 40, 250);
		swipe(detail, 250, 40);
		assertEquals("2/2", ((TextView) detail.findViewById(R.id.ser_tv_title)).getText().toString());
		assertFalse(((CheckBox) shown(detail, R.id.se_cb_fa)).isChecked());
		shown(detail, R.id.se_cb_fa).performClick();
		// Both rows must exist: the star set in the list for sentence 1 and the one set on the
		// card for sentence 2.
		assertEquals(1, count("select count(*) from tbl_favorite where exam_id = 1"));
		assertEquals(1, count("select count(*) from tbl_favorite where exam_id = 2"));

		detail.findViewById(R.id.ser_iv_enlarge).performClick();
		// Sentence 2 now has only the woman's form, so the enlarged view draws that form, the same
		// text as in the first test.
		assertEquals(List.of("Thank you."), drawn(Host.next(detail).findViewById(R.id.sec_tv_cotnent)));
	}

	@Test
	public void dialogueOpensTheLineTheCardReturnsTo() throws Exception {
		Host.installDatabase(1);
		ActivityController<Dialogue> screen = Robolectric.buildActivity(Dialogue.class,
				new Intent(Host.app(), Dialogue.class).putExtra("SHOW_CID", "20").putExtra("EXAM_ID", "5")).setup();
		ViewGroup all = (ViewGroup) screen.get().findViewById(R.id.dialogue_all);
		all.getChildAt(0).performClick();
		BrowseTest.views(all.getChildAt(0), DetailLinearLayout.class).get(0).findViewById(R.id.btn_show_detail).performClick();
		Intent open = shadowOf(screen.get()).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(DetailShow.class, open).setup().get();
		swipe(detail, 250, 40);
		detail.onBackPressed();
		// The dialogue goes through pause, stop and restart before it receives the result, as a
		// screen does when another covered it, and is resumed afterwards.
		screen.pause().stop().restart();
		shadowOf(screen.get()).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		screen.resume();
		Host.idle(() -> false, 500);
		assertTrue(BrowseTest.views(all.getChildAt(1), DetailLinearLayout.class).get(0).isShow);
		assertFalse(BrowseTest.views(all.getChildAt(0), DetailLinearLayout.class).get(0).isShow);
	}

	@Test
	public void enlargedTextKeepsItsBlankLines() throws Exception {
		Host.installDatabase(1);
		// An Exam built in memory carries only the man's text, two lines separated by a blank
		// line, and is passed together with language 1 and the man's form.
		Exam exam = new Exam();
		exam.setManOrg("Hello.\n\nThank you.");
		Intent i = new Intent(Host.app(), Enlarge.class).putExtra("SHOW_EXAM", exam).putExtra("SHOW_FLAN", 1)
				.putExtra("SHOW_MAN", true);
		Activity enlarge = Robolectric.buildActivity(Enlarge.class, i).setup().get();
		// The blank line survives as its own drawText call with an empty string, which gives three
		// calls for three lines.
		assertEquals(List.of("Hello.", "", "Thank you."), drawn(enlarge.findViewById(R.id.sec_tv_cotnent)));
	}
}
