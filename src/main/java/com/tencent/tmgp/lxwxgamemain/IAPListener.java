/*
 * Billing callback that reports each order's result to GameMain and then posts a text message
 * through IAPHandler, so the player sees the outcome on the main thread. A failed init only posts
 * a message and touches no order state.
 */
package com.tencent.tmgp.lxwxgamemain;

import mm.purchasesdk.PurchaseListener;

/**
 * Turns the billing results into GameMain.sendOK (paid) or GameMain.sendERR (anything else). Every
 * order result answers one of them, so the pending order always ends.
 */
public class IAPListener implements PurchaseListener {
	private IAPHandler iapHandler;

	public IAPListener(GameMain context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitResult(boolean ok) {
		// A failed init is only shown; a later order still gets its own answer.
		if (!ok) {
			show("计费初始化失败");
		}
	}

	@Override
	public void onOrderResult(String paycode, boolean paid) {
		// sendOK or sendERR runs before the message is posted, so the game's order state is
		// settled before the player sees any text.
		if (paid) {
			GameMain.sendOK();
			show("购买成功");
		} else {
			GameMain.sendERR();
			show("购买失败");
		}
	}

	private void show(String text) {
		// obtainMessage puts the text in obj under SHOW_TEXT, which is the only code
		// IAPHandler.handleMessage acts on.
		iapHandler.obtainMessage(IAPHandler.SHOW_TEXT, text).sendToTarget();
	}
}
