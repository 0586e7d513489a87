package com.nhn.android.view;

/**
 * Prepare callback taking a SimpleList, shaped like RelativeView.RelativeViewListener.
 */
public interface PreDrawableImp {
	/**
	 * 가상 이미지 뷰 준비
	 * @param relLay
	 */
	public void prepare(SimpleList relLay);
	
}
