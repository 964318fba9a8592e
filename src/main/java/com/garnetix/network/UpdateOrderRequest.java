/*
 * Builds a pay-service update_order request for one order and reports the outcome through two
 * abstract callbacks that subclasses implement. The constructor adds these parameters in order:
 * the order id, the status as decimal text, any extra parameters, the SDK version, the active user
 * id, the app id and the channel id. It then installs a response handler. A result code of 0 goes
 * to onUpdateOrderSuccess with the result data, and any other code goes to onUpdateOrderFailed
 * with that code and the message NetworkUtil gives for it.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONObject;

public abstract class UpdateOrderRequest extends GarnetixRequest{

	/**
	 * Status values for the constructor, which sends the value as text, so SUCCESS goes out as
	 * "3".
	 */
	public static final int FAILED=1;
	public static final int CANCEL=2;
	public static final int SUCCESS=3;
	public UpdateOrderRequest(String orderNO,int status)
	{
		// With no extras, only the fixed parameters are sent.
		this(orderNO,status,null);
	}
	public UpdateOrderRequest(String orderNO,int status,Map<String,String> ext_params)
	{
		super();
		setRequestAddress(NetworkUtil.getApiUrl("pay")+"/api/pay/update_order");
		
		logUtil.write("UpdateOrderRequest-----"+getRequestAddress());
		addParam("garnetix_order_id", orderNO);
		addParam("status", status+"");
		// A null map is allowed and simply adds nothing.
		if(ext_params != null){
			for(Map.Entry<String, String> enEntry:ext_params.entrySet()){
				addParam(enEntry.getKey(), enEntry.getValue());
			}
		}
		// This request shows no progress dialog while it runs.
		this.showProgressDialog = false;
		logUtil.write("UpdateOrderRequest---active user--" + EngineController.getInstance() + "---" + EngineController.getInstance().getUserManager() + "---" + EngineController.getInstance().getUserManager().getActiveUser());
		User user = EngineController.getInstance().getUserManager().getActiveUser();
		addParam("sdk_version", EngineController.sdkVersion);
		// With no active user the request still goes out, carrying user_id "-1".
		addParam("user_id", user == null ? "-1" : user.getUserId());
		addParam("app_id", EngineController.getInstance().getAppId());
		addParam("channel_id", EngineController.getInstance().getChannelId());
		logUtil.write("UpdateOrderRequest----" + "sdk_version" + " some-" + (user == null ? "-1" : user.getUserId()) + "--------");
		loadingString=GarnetixString.network_loading_pay;
		
		setResponse(new Response()
		{

			@Override
			public void onResponse(Result result)
			{
                int code=result.getCode();
                // Only 0 counts as success; a code of 5, for example, reaches onUpdateOrderFailed
                // as 5 with NetworkUtil.getErrorMessage(5) as its text.
                if(code==0)
                {
                	UpdateOrderRequest.this.logUtil.write("UpdateOrderRequest--class---update order  sucess");
                	UpdateOrderRequest.this.onUpdateOrderSuccess(result.getData());
                }
                else
                {
                	UpdateOrderRequest.this.logUtil.write("UpdateOrderRequest--class---update order  error"+result.getCode());
                	UpdateOrderRequest.this.onUpdateOrderFailed(code,NetworkUtil.getErrorMessage(code));
                }
				
			}
			
		});

	}

	protected abstract void onUpdateOrderSuccess(JSONObject data);

	protected abstract void onUpdateOrderFailed(int errorCode,String errorMsg);
	
}
