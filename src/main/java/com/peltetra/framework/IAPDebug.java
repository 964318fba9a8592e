/*
 * Simulates an in-app purchase for testing. payForProduct checks on the main thread that
 * DebugWrapper is initialised, the network is reachable and a user is logged in, logging in first
 * if needed. getPayOrderId then validates and normalises the product data and requests an order id
 * from the server. On success, payInSDK adds the notify URL and app key, stores the data in the
 * static mProductInfo and starts the "pay" activity through DebugWrapper. pay(Context) shows a
 * dialog built from that data with confirm and cancel buttons. Results reach
 * IAPWrapper.onPayResult as 0 success, 1 failure, 2 cancel, 3 no network and 4 missing parameters.
 */
package com.peltetra.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrano.utils.PTLog;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.java.RSDKIAP;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPDebug implements InterfaceIAP {
	private final static String LOG_TAG = "IAPDebug";
	private Context mContext;
	private String mOrderId;
	private LinearLayout dialogLayout = null;
	private Dialog dialog;
	/**
	 * Static, so the instance whose pay shows the dialog can differ from the one that fetched the
	 * order. It holds the most recent order's data and stays null until payInSDK's runnable has
	 * run.
	 */
	private static Hashtable<String, String> mProductInfo = null;
	private InterfaceIAP mAdapter;

	/**
	 * Returns a new instance on each call, built without a context. Its pay still reaches the
	 * stored product data because mProductInfo is static.
	 */
	public static IAPDebug getInstance() {
		return new IAPDebug();
	}

	public IAPDebug() {
		mAdapter = this;
	}
	public IAPDebug(Context context) {
		mContext = context;
		mAdapter = this;
	}
	/**
	 * Writes the normalised price and count, EXT and later Order_Id back into curCPInfo, so the
	 * caller's table is changed in place.
	 */
	private void getPayOrderId(final Hashtable<String, String> curCPInfo) {
		//必须的支付参数
		String app_product_id = curCPInfo.get("Product_Id");
		String app_product_name = curCPInfo.get("Product_Name");
		String app_price = curCPInfo.get("Product_Price");
		String count = curCPInfo.get("Product_Count");
		String app_role_id = curCPInfo.get("Role_Id");
		String app_role_name = curCPInfo.get("Role_Name");
		String app_server_id = curCPInfo.get("Server_Id");
		String product_type = curCPInfo.get("Product_Type");
		String coin_num = curCPInfo.get("Coin_Num");
		String ext = curCPInfo.get("EXT");
		// Product_Type, Coin_Num and EXT may be absent. Only EXT is then replaced with an empty
		// string.
		if (app_product_id == null || app_product_name == null || app_price == null || count == null
				|| app_role_id == null || app_role_name == null || app_server_id == null) {
			LogD("something is null");
			payResult(4, "something is null");
			return;
		}
		if (ext == null) {
			ext = "";
		}
/*****************数量最少为1，单价最低为0.01元**********************/
		int c = Integer.parseInt(count);
		if (c < 1) {
			c = 1;
		}
		float money ;
		money = Float.parseFloat(app_price);
		if(money < 0.01f) {
			money = 0.01f;
		}
		money = money * c;
		// The float total is rounded to two decimals for display, so 0.1f times 3 prints as
		// "0.30".
		DecimalFormat df = new DecimalFormat("0.00");
		String app_price1 = df.format(money);
		count = String.valueOf(c);
		curCPInfo.put("Product_Price",app_price1);
		curCPInfo.put("Product_Count",count);
/******************************************************************/
		curCPInfo.put("EXT",ext);
		// The price sent is the formatted total, not the unit price.
		Hashtable<String, String> orderInfo = IAPWrapper.formatPayRequestData(app_price1,
				app_role_id,app_server_id,DebugWrapper.getInstance().getUserID(),app_product_id,app_product_name,coin_num,product_type,count,ext
		);
		orderInfo.put("r_order_url", Wrapper.getSDKParm_r_order_url(DebugWrapper.getInstance().getSDKServerName()));// orderUrl
		LogD("orderInfo:" + orderInfo.toString());
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String msg) {
				LogD("getPayOrderId onResponse:" + msg);
				GetOrderIdCallbackDataInfo dataInfo = IAPWrapper.handlerGetOrderIdDataFromServer(msg);
				// A null result means the reply held no usable order, and the purchase ends with
				// code 1.
				if (dataInfo != null) {
					mOrderId = dataInfo.orderId;
					curCPInfo.put("Order_Id", mOrderId);
					payInSDK(curCPInfo);
				} else {
					payResult(1, "status error");
				}

			}

			@Override
			public void onError() {
				payResult(1, "getPayOrderId onError");
				RSDKIAP.getInstance().resetPayState();//支付没有获取有效订单号成功时，去掉支付标记
			}
		});
	}

	/**
	 * If reading the notify URL or developer info throws, the flow ends with code 1. mProductInfo
	 * is set in the same main-thread runnable just before the activity starts.
	 */
	private void payInSDK(final Hashtable<String, String> curCPInfo) {
		try {
			curCPInfo.put("server_url",
					Wrapper.getSDKParm_r_nofify_url(DebugWrapper.getInstance().getSDKServerName()));// server_url
			curCPInfo.put("rsdkAppKey", Wrapper.getDeveloperInfo().get("uApiKey"));//游戏 key
			LogD("pay params:");
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mProductInfo = curCPInfo;
					DebugWrapper.getInstance().startActivity("pay");
				}
			});
		} catch (Exception e) {
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}

	/**
	 * Must only be called after payInSDK has stored product data, because show reads fields from
	 * mProductInfo right away.
	 */
	public void pay(Context activity) {
		show(mProductInfo, activity);
	}
	private void show(final Hashtable<String, String> curCPInfo, final Context activity) {
		LogD("productInfo"+curCPInfo);
		TextView tvProduct_Name = new TextView(activity);
		tvProduct_Name.setText("\u5546\u54c1\u540d\u79f0\uff1a" + curCPInfo.get("Product_Name"));

		TextView tvProduct_Id = new TextView(activity);
		tvProduct_Id.setText("\u5546\u54c1Id\uff1a" + curCPInfo.get("Product_Id"));

		TextView tvProduct_Price = new TextView(activity);
		tvProduct_Price.setText("\u5546\u54c1\u4ef7\u683c\uff1a" + curCPInfo.get("Product_Price"));

		TextView tvTips = new TextView(activity);
		tvTips.setText("\u6b64\u4e3a\u6a21\u62dfSDK\u652f\u4ed8\u529f\u80fd\uff0c\u53ea\u7528\u4e8e\u6d4b\u8bd5\uff0c\u65e0\u9700\u652f\u4ed8\u771f\u94b1");
		tvTips.getPaint().setFakeBoldText(true);

		dialogLayout = new LinearLayout(activity);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams tvPms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvPms.setMargins(30, 30, 30, 0);
		dialogLayout.addView(tvProduct_Name, tvPms);
		dialogLayout.addView(tvProduct_Id, tvPms);
		dialogLayout.addView(tvProduct_Price, tvPms);
		dialogLayout.addView(tvTips, tvPms);


		dialog = new AlertDialog.Builder(activity).create();
		// Not cancelable, so the dialog closes only through its two buttons, and each of them
		// reports a result.
		dialog.setCancelable(false);
		((AlertDialog) dialog).setView(dialogLayout);
		dialog.setTitle("\u652f\u4ed8");
		((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, "\u786e\u8ba4\u652f\u4ed8", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IAPWrapper.sendPaymentToServer(activity, curCPInfo, false, new SdkHttpListener() {

					@Override
					public void onResponse(String msg) {
						LogD("\u652f\u4ed8\u670d\u52a1\u5668\u8fd4\u56de\uff1a" + msg);
						try {
							final JSONObject jsonObject = new JSONObject(msg);
							// Only the status "success" counts as success. Any other status opens
							// an error dialog that reports code 1 when its button is pressed.
							if ("success".equals(jsonObject.optString("status"))) {//success
								IAPWrapper.onPayResult(mAdapter, 0, "\u652f\u4ed8\u6210\u529f");
							} else {
								PluginWrapper.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder msgBuilder = null;
										JSONArray reasons = jsonObject.optJSONArray("msg");
										String info = "";
										// isError equal to "false" selects the shorter heading.
										// Any other value, including a missing key that optString
										// turns into "", adds the longer text.
										if (jsonObject.optString("isError").equals("false")) {
											info += "" + "\u8bf7\u68c0\u67e5\u4ee5\u4e0b\u5bfc\u81f4\u53d1\u8d27\u5931\u8d25\u7684\u60c5\u51b5\uff1a\n";
										} else {
											info += "" + "\u5931\u8d25\u539f\u56e0\uff1a\u6e38\u620f\u670d\u52a1\u7aef\u53d1\u8d27\u5931\u8d25\uff0c\u8bf7\u6e38\u620f\u5f00\u53d1\u4eba\u5458\u67e5\u770b\u670d\u52a1\u7aef\u65e5\u5fd7\u62a5\u9519\u4fe1\u606f\u3002\n\n" + "\u8bf7\u68c0\u67e5\u4ee5\u4e0b\u5bfc\u81f4\u53d1\u8d27\u5931\u8d25\u7684\u60c5\u51b5\uff1a\n";
										}
										// A missing or non-array "msg" adds no lines.
										for (int i = 0; reasons != null && i < reasons.length(); i++) {
											try {
												info += reasons.getString(i) + "\n";
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										msgBuilder = new AlertDialog.Builder(activity);
										msgBuilder.setTitle("\u53d1\u8d27\u5931\u8d25").setMessage(info).setCancelable(false)
												.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														IAPWrapper.onPayResult(mAdapter, 1, "\u652f\u4ed8\u5931\u8d25");

													}
												});
										msgBuilder.create().show();
									}
								});
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is reported as failure.
							e.printStackTrace();
							IAPWrapper.onPayResult(mAdapter, 1, "\u652f\u4ed8\u5931\u8d25");
						}
					}

					@Override
					public void onError() {
						IAPWrapper.onPayResult(mAdapter, 1, "\u652f\u4ed8\u5931\u8d25");
					}
				});
				DebugWrapper.getInstance().setResut(activity);
			}
		});
		((AlertDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, "\u53d6\u6d88\u652f\u4ed8", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IAPWrapper.onPayResult(mAdapter, 2, "\u652f\u4ed8\u53d6\u6d88");
				DebugWrapper.getInstance().setResut(activity);
			}
		});
		dialog.show();
	}
	
	protected void LogD(String msg) {
		// Debug messages are dropped unless Wrapper.isDebugMode() is true, while LogE always logs.
		if(Wrapper.isDebugMode()){
			try{
				PTLog.t(LOG_TAG).d(msg);
			}catch(Exception e){
				LogE("LogD error",e);
			}
			
		}
	}

	protected void LogE(String msg, Exception e) {
		if(e == null){
			PTLog.t(LOG_TAG).e(msg);
		}else{
			PTLog.t(LOG_TAG).e(msg, e);
		}
	}


	/**
	 * Forwards key and msg to IAPWrapper.onCustomFunctionResult from a runnable handed to
	 * PluginWrapper.postOnMainThread.
	 */
	public void customFunctionResult(final String key, final String msg) {
		LogD("customFunctionResult( " + key + ", " + msg + ") invoked!");
		PluginWrapper.postOnMainThread(new Runnable() {  
			@Override  
			public void run() {  
				IAPWrapper.onCustomFunctionResult(mAdapter, key, msg);
			}  
		});  
		 
	}

	/**
	 * Used here for codes 1, 3 and 4. The dialog paths call IAPWrapper.onPayResult directly
	 * instead.
	 */
	public void payResult(final int code, final String msg) {

		LogD("payResult( " + code + ", " + msg + ") invoked!");
		
		PluginWrapper.postOnMainThread(new Runnable() {  
			@Override  
			public void run() {  
				IAPWrapper.onPayResult(mAdapter, code, msg);
			}  
		});  
		

	}

	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return DebugWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return DebugWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return DebugWrapper.getInstance().getPluginVersion();
	}

	/**
	 * 返回从服务器获取到的订单号
	 * 
	 * @return 订单号，尚未获取时为 null
	 */
	@Override
	public String getOrderId() {
		return mOrderId;
	}
	public void testCustomFunction(String msg) {
		// The result key is the plugin id with "testCustomFunction" appended, and msg gets a fixed
		// suffix.
		customFunctionResult(getPluginId()+"testCustomFunction",msg + "nima");
	}

	@Override
	public void payForProduct(final Hashtable<String, String> cpInfo) {
		LogD("payForProduct(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// The checks run in order (init, then network, then login), and the first failing
            	// one ends the purchase.
            	if (!DebugWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }
            	if (!DebugWrapper.getInstance().networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                }
            	if (DebugWrapper.getInstance().isLogined()) {
            		getPayOrderId(cpInfo);
            	}else{
            		// When login fails, its message is included in the code 1 result and no order
            		// is requested.
            		DebugWrapper.getInstance().userLogin(new ILoginCallback() {
						
						@Override
						public void onSuccessed(int code, String msg) {
							getPayOrderId(cpInfo);
						}
						
						@Override
						public void onFailed(int code, String msg) {
							payResult(1, "login fail,msg:"+msg);
						}
					});
            	}
            }
        });
	}

}
