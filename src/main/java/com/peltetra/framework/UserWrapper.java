package com.peltetra.framework;

import com.peltetra.framework.controller.impl.RSDKPlatform;

/**
 * Where the user plugins report: each action result goes on to RSDKPlatform.
 */
public class UserWrapper {
	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		RSDKPlatform.getInstance().onUserResult(code, msg);
	}
}
