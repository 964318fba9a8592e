package com.peltetra.framework.java;

import com.peltetra.framework.InterfaceIAP;

import java.util.Hashtable;

/**
 * Hands a purchase to the IAP plugin and keeps the pay flag (支付标记): one purchase at a time.
 */
public class RSDKIAP {
	private static RSDKIAP mInstance = null;
	private boolean mPaying = false;

	public static synchronized RSDKIAP getInstance() {
		if (mInstance == null) {
			mInstance = new RSDKIAP();
		}
		return mInstance;
	}

	/**
	 * @return false when a purchase is still in progress; nothing is handed on then
	 */
	public boolean payForProduct(InterfaceIAP iap, Hashtable<String, String> productInfo) {
		// Check and set happen under the lock, but the plugin call is made outside it, so a slow
		// plugin cannot hold up resetPayState.
		synchronized (this) {
			if (mPaying) {
				return false;
			}
			mPaying = true;
		}
		iap.payForProduct(productInfo);
		return true;
	}

	/**
	 * Called for every pay result code from 0 to 4, whether or not a pay listener is set.
	 */
	public synchronized void resetPayState() {
		mPaying = false;
	}
}
