/*
 * Handler bound to the main looper, so the billing callbacks can post from any thread and the text
 * is still shown on the UI thread. A SHOW_TEXT message hands its obj, which must be a String, to
 * GameMain.showToast; any other message code is ignored.
 */
package com.tencent.tmgp.lxwxgamemain;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the billing listener's messages to the player on the main thread.
 */
public class IAPHandler extends Handler {
	/** Message whose obj is the text to show. */
	public static final int SHOW_TEXT = 1;

	private GameMain context;

	public IAPHandler(GameMain context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == SHOW_TEXT) {
			context.showToast((String) msg.obj);
		}
	}
}
