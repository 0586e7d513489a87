package com.nhn.android.view;

import android.content.Context;
import android.widget.LinearLayout;

public class EmptyLay extends LinearLayout{
	public EmptyLay(Context context) {
		super(context);
	}
	
	public static EmptyLay getInstence(Context context)
	{
		// Every call builds a new weight-1 layout, held by no field so that its activity can go.
		EmptyLay emptyLay = new EmptyLay(context);
		emptyLay.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
		return emptyLay;
	}
}
