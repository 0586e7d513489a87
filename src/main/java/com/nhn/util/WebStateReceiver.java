/*
 * Follows connectivity broadcasts to keep Global.WIFI_CONNECTED current and to start or pause the
 * audio download service's thread through setThreadRun, so that thread runs only on Wi-Fi or
 * WiMAX.
 */
package com.nhn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.android.Global;

public class WebStateReceiver extends BroadcastReceiver {
	private Context context;
	
	public WebStateReceiver() {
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
		ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.context = context;
		NetworkInfo eNetRead = manager.getActiveNetworkInfo();
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX); //와이브로는 TypeWimax 로 판별.
		
		if(eNetRead!=null && eNetRead.isConnected())
		{
			if (eNetRead.isConnected()) {
				// WiMAX is read from its own network info, so a connected WiMAX link counts as
				// Wi-Fi even when another network is active.
				if(eNetRead.getTypeName().contains("WIFI") || ( wifiInfo != null && wifiInfo.isConnected() ) ){
					Global.WIFI_CONNECTED=true;
					
					// The thread is toggled only when the static service instance exists.
					if(DownLoadAudioService.downLoadAudioService!=null)
						DownLoadAudioService.downLoadAudioService.setThreadRun(true);
				}
				else{
					Global.WIFI_CONNECTED=false;
					
					if(DownLoadAudioService.downLoadAudioService!=null)
						DownLoadAudioService.downLoadAudioService.setThreadRun(false);
				}
			}
		}
		else
		{
			// Having no active connection clears the flag and pauses the download thread, the same
			// as a mobile connection.
			Global.WIFI_CONNECTED=false;
			
			if(DownLoadAudioService.downLoadAudioService!=null)
				DownLoadAudioService.downLoadAudioService.setThreadRun(false);
		}
	}

}
