package com.peltetra.framework;

import java.util.Hashtable;

/**
 * A payment plugin; results go to IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {
	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	/**
	 * Starts a payment. The outcome arrives later through IAPWrapper.onPayResult, not as a return
	 * value.
	 */
	void payForProduct(Hashtable<String, String> productInfo);

	void setDebugMode(boolean debug);

	String getOrderId();
}
