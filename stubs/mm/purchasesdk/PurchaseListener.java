// Stand-in for the listener interface of the outside carrier billing SDK (not part of this project).
package mm.purchasesdk;

/**
 * Receives the results of Purchase.init and Purchase.order.
 */
public interface PurchaseListener {

	void onInitResult(boolean ok);

	void onOrderResult(String paycode, boolean paid);
}
