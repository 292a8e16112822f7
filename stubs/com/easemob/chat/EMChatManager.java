package com.easemob.chat;

import com.easemob.EMCallBack;

/**
 * Stand-in for the Easemob chat manager. Sign-in is a plain stand-in: it answers on a worker
 * thread, as the SDK does, and succeeds for any user name and password that are given.
 * Conversations live in memory only, so loading them has nothing to read.
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
					callBack.onError(-1, "user name or password is empty");
					return;
				}
				currentUser = userName;
				callBack.onSuccess();
			}
		}).start();
	}

	/** Loads the conversations of the signed-in user; here they already sit in memory. */
	public void loadAllConversations() {
	}
}
