/*
 * Lists Num rows, each with main-language text, foreign text, pronunciation, optional pinyin, a
 * fifth view hidden on the last row, and a play button. Playback runs through the shared
 * MediaManager: a tap stops whatever is playing, resets the previous row's button, queues this
 * row's audio path and plays it once. The button shows the playing icon until the completion
 * callback restores the normal one. before_cb carries the last played button across rows.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.db.obj.Num;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.OnPlayCompletion;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.List;

public class WeekAdapter extends BaseAdapter {

	private List<Num> nums;
	private Context cont;
	private MediaManager manager;
	private MediaPlayer player;
	/**
	 * Play button of the row last started, so the next tap can reset its icon.
	 */
	private ImageView before_cb;

	public WeekAdapter(Context context, List<Num> ns) {
		this.nums = ns;
		this.cont = context;
		manager = MediaManager.getInstance(context);
		player = MediaManager.myPlayer;
	}

	@Override
	public int getCount() {
		return nums.size();
	}

	@Override
	public Object getItem(int position) {
		return nums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Item {
		TextView one;
		TextView two;
		TextView three;
		TextView four;
		TextView five;
		ImageView cb;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(cont).inflate(R.layout.datashow_two_item, null);
			Item item = new Item();
			item.one = (TextView) view.findViewById(R.id.dsti_tv_one);
			item.two = (TextView) view.findViewById(R.id.dsti_tv_two);
			item.three = (TextView) view.findViewById(R.id.dsti_tv_three);
			item.four = (TextView) view.findViewById(R.id.dsti_tv_four);
			item.five = (TextView) view.findViewById(R.id.dsti_tv_five);
			item.cb = (ImageView) view.findViewById(R.id.dsti_iv_play);
			view.setTag(item);
		}
		final Item item = (Item) view.getTag();
		item.one.setTypeface(NationalFlag.getFont(cont));

		// The flag value picks a bold font for 1 and fake bold for 2 and 3, and leaves other
		// values unchanged.
		int flag = NationalFlag.showNationalFlag();
		switch (flag) {
		case 1:
			item.two.setTypeface(NationalFlag.getFontBold(cont));
			break;
		case 2:
		case 3:
			TextPaint tp = item.two.getPaint();
			tp.setFakeBoldText(true);
			break;
		default:
			break;
		}

		item.three.setTypeface(NationalFlag.getFont(cont));

		if (position == nums.size() - 1) {
			item.five.setVisibility(View.GONE);
		} else {
			item.five.setVisibility(View.VISIBLE);
		}
		// A path of "0" means the row has no audio, so the button shows the sound-off image and is
		// disabled. Both branches set the image and the enabled state, so a recycled row keeps
		// neither from its earlier use.
		if ("0".equals(nums.get(position).getPath())) {
			item.cb.setImageResource(R.drawable.btn_sound_off);
			item.cb.setEnabled(false);
		} else {
			item.cb.setEnabled(true);
			item.cb.setImageResource(R.drawable.btn_play_sound_one);

		}
		item.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (before_cb != null) {
					if (MediaManager.myPlayer.isPlaying()) {
						MediaManager.stopPlay();
						before_cb.setImageResource(R.drawable.btn_play_sound_one);
					}
				}
				// Nothing plays unless Util.checkSDCard returns true. The queue is cleared first
				// so only this row's file plays, without looping, and the language code from
				// DbManager.checkShortLan goes to playSound.
				boolean sdState = Util.checkSDCard(cont, 0);
				if (sdState) {
					manager.removeList();
					manager.addFile(nums.get(position).getPath());
					String coutryFlag = "";
					coutryFlag = DbManager.checkShortLan(coutryFlag);
					manager.setLoop(false);
					item.cb.setImageResource(R.drawable.btn_play_sound_two);
					manager.setPlayCompletion(new OnPlayCompletion() {
						@Override
						public void finish(boolean exist) {
							item.cb.setImageResource(R.drawable.btn_play_sound_one);
						}
					});
					manager.playSound(coutryFlag, false, cont);

					before_cb = item.cb;
				}
			}
		});
		item.one.setText(nums.get(position).getmLan());
		String text = nums.get(position).getfLan();
		// Foreign text goes through JpReplace only when the flag is 2 and getJPOff is false; every
		// row's text then passes through getJpWord.
		if (NationalFlag.getJPOff() == false) {
			if (NationalFlag.showNationalFlag() == 2) {
				text = StringUtil.JpReplace(text);
			}
		}
		item.two.setText(StringUtil.getJpWord(cont, text));
		item.three.setText(nums.get(position).getPron());

		String pinyin = nums.get(position).getPinyin();
		// The fourth line is shown only for non-empty pinyin with pinyin enabled; a recycled row
		// hides it first.
		item.four.setVisibility(View.GONE);
		if (pinyin != null && !"".equals(pinyin)) {
			if (NationalFlag.getPingYinOff()) {
				item.four.setVisibility(View.VISIBLE);
				item.four.setText(pinyin.trim());
			}
		}
		return view;
	}

}
