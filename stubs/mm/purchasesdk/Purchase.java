// Stand-in for the outside carrier billing SDK (not part of this project). It sends nothing, opens
// no network connection and never blocks: every order answers "not paid" at once, unless a test
// has called setTestPaid(true).
package mm.purchasesdk;

import android.content.Context;

public final class Purchase {

	private static Purchase instance;
	private static boolean testPaid = false;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/**
	 * Test switch: makes every later order answer "paid" (true) or "not paid" (false).
	 */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * The stand-in needs no app credentials; they are ignored.
	 */
	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, PurchaseListener listener) {
		listener.onInitResult(true);
	}

	public void order(Context context, String paycode, int quantity, boolean confirm,
			PurchaseListener listener) {
		listener.onOrderResult(paycode, testPaid);
	}
}
