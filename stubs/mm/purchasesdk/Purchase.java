package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the China Mobile MM purchase SDK. No MM billing can be reached here, so init and
 * every order are answered through the listener with NO_SERVICE, a code that is no success:
 * the order stays unpaid.
 */
public class Purchase {
	/** The stand-in's result code: no billing service took the request. */
	public static final String NO_SERVICE = "-1";

	private static Purchase instance = new Purchase();

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(NO_SERVICE);
	}

	public void order(Context context, String paycode, int quantity, String tradeData, boolean showDialog,
			OnPurchaseListener listener) {
		listener.onBillingFinish(NO_SERVICE, new HashMap<String, Object>());
	}
}
