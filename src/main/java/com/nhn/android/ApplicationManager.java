package com.nhn.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open activities in start order, so that they can all be finished at once.
 */
public class ApplicationManager {
	private static ApplicationManager instance;

	public List<Activity> activitylist = new LinkedList<Activity>();

	private ApplicationManager() {
	}

	public static synchronized ApplicationManager getInstance() {
		if (instance == null) {
			instance = new ApplicationManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activitylist.add(activity);
	}

	/** Finishes every listed activity and ends the process. */
	public void exit() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Finishes every listed activity; the process goes on (the newly started screen stays). */
	public void exitSdCard() {
		finishAll();
	}

	private void finishAll() {
		// a copy: activities take themselves out of the list when they are destroyed
		for (Activity activity : new ArrayList<Activity>(activitylist)) {
			activity.finish();
		}
		activitylist.clear();
	}
}
