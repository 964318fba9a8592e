package com.peltetra.framework;

import com.peltetra.framework.controller.impl.RSDKPlatform;

/**
 * Where the IAP plugins report: pay and custom function results go on to RSDKPlatform.
 */
public class IAPWrapper {
	public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
		RSDKPlatform.getInstance().onPayResult(code, msg);
	}

	public static void onCustomFunctionResult(InterfaceIAP adapter, String key, String msg) {
		RSDKPlatform.getInstance().onCustomFunctionResult(key, msg);
	}
}
