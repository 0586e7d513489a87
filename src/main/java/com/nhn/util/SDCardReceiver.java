/*
 * Reacts to a broadcast by checking the external storage state. When storage is shared over USB or
 * unmounted, FrmMain.setFLanguage is null and the marker file from Util.setSDFlag exists, it
 * clears Global.SDCARD_ENABLE and shows a long toast.
 */
package com.nhn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.nhn.android.Global;
import com.nhn.android.phrasebookplus.FrmMain;

public class SDCardReceiver extends BroadcastReceiver {
	private Context context;
	
	public SDCardReceiver() {
	}
	
	/**
	 * Does nothing until onReceive has stored a context at least once.
	 */
	public void unregister(){
		if(context != null)
			context.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		String extStorageState=Environment.getExternalStorageState();  
	    if(Environment.MEDIA_SHARED.equals(extStorageState) || Environment.MEDIA_UNMOUNTED.equals(extStorageState))
	    {
	    	if(FrmMain.setFLanguage==null)
        	{
        	   	// getSDFlag only tests for the marker file, so the toast can appear only after
        	   	// setSDFlag and before clearSDFlag.
        	   	if(Util.getSDFlag())
	        	{
		        	Global.SDCARD_ENABLE=false; //sd카드가 비활성된것을 알려주자.
		        	Toast toast=Toast.makeText(context,"SD\uce74\ub4dc\uac00 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uac70\ub098 USB \uc678\uc7a5 \uba54\ubaa8\ub9ac\ub97c \uc0ac\uc6a9\ud558\uc5ec \uae00\ub85c\ubc8c \ud68c\ud654 \uc571\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG);
		        	toast.show();
	        	}
        	}
	    }    
	}

}
