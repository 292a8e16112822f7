package com.umeng.message;

import android.content.Context;

/** Stand-in for the Umeng push SDK: no push service is reached, the agent only exists. */
public class PushAgent {

	private static PushAgent instance;
	private boolean debugMode;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void onAppStart() {
	}
}
