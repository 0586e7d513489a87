package com.nhn.android.view;

/**
 * lisview 내의 delete를 클릭했을 때 리스너
 *
 */
public interface OnDeleteFavorite {
	/**
	 * No argument is passed, so nothing in the call identifies the row.
	 */
	public void deleteFavorite();
}
