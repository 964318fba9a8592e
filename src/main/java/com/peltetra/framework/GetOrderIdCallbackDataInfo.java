package com.peltetra.framework;

/**
 * The order server's answer to an order request.
 */
public class GetOrderIdCallbackDataInfo {
	/**
	 * Non-empty whenever built by handlerGetOrderIdDataFromServer.
	 */
	public String orderId;
}
