/*
 * Static entry point that binds the SDK to the GarnetixApplication reached through an Activity and
 * initialises EngineController from a GarnetixRunConfig. It then creates one platform object:
 * either a proxy subclass named by the extraSDK setting, or this class itself. The constructor
 * builds its managers through EngineController, so EngineController.init must run before any
 * platform is constructed. On the default path, init then runs the optional version check, which
 * reports a result code to the PlatformInitCompleteCallback. Instance methods forward Activity
 * lifecycle calls as events through EngineController's event manager and expose the managers.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.manager.impl.AdditionalManagerImpl;
import com.garnetix.engine.manager.impl.GarnetixPaymentManagerImpl;
import com.garnetix.engine.manager.impl.ToolBarManagerImpl;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;
import com.garnetix.network.CheckUpdateRequest;
import com.garnetix.service.DownloadService;
import com.garnetix.utils.Logger;
import com.garnetix.utils.NotProguard;

import org.json.JSONObject;

/**
 * 入口类。提供：初始化；Activity回调事件分发；InAppPurchase；基础Track功能；Share功能；具体功能合集从EngineController获取；
 * 
 */
public class GarnetixPlatform implements NotProguard{
	/**
	 * Set by getApplication from the Activity's Application; the static init paths dereference it,
	 * so it must be set before a platform can be stored.
	 */
	private static GarnetixApplication garnetixApplication;

	protected PlatformInitCompleteCallback callback;

	protected UserManager userManager;
	protected AdditionalManager additionalManager;
	protected PaymentManager paymentManager;
	protected ToolBarManager toolbarManager;

	protected GarnetixPlatform(GarnetixRunConfig runConfig,
			PlatformInitCompleteCallback callback) {
		this.callback = callback;
		createManager();
	}

	/**
	 * 获得SDK Platform入口类的实例。
	 */
	@Deprecated
	public static GarnetixPlatform getInstance() {
		if (garnetixApplication == null || garnetixApplication.getGarnetixPlatformInstance() == null)
			throw new RuntimeException("GarnetixPlatform has not init.");
		else
			return garnetixApplication.getGarnetixPlatformInstance();
	}
	
	/**
	 * Finds the application if it is not yet known, and runs init with a callback that ignores the
	 * result if no platform is stored yet. It returns the stored platform, or null when the
	 * context is null or no GarnetixApplication was found; an enabled version check may still be
	 * running when it returns.
	 */
	public static GarnetixPlatform getInstance(Context mContext) {
		if (mContext != null) {
			if (garnetixApplication == null) {
				getApplication(mContext);
			}
			if (garnetixApplication != null && garnetixApplication.getGarnetixPlatformInstance() == null) {
				init(mContext, new PlatformInitCompleteCallback() {
					@Override
					public void onPlatformInitComplete(int resultCode) {
					}
				});
			}
		}
		if (garnetixApplication != null) {
			return garnetixApplication.getGarnetixPlatformInstance();
		} else {
			return null;
		}
	}

	/**
	 * 使用MovgaRunConfig初始化SDK。
	 * 
	 */
	private static void init(GarnetixRunConfig runConfig,
			PlatformInitCompleteCallback callback) {
		// Must come first: the GarnetixPlatform constructor's createManager reads managers and
		// config through EngineController.getInstance().
		EngineController.init(runConfig);
		// extraSDK comes from an unknown attribute of the XML RunConfig tag or from
		// setExtraAttribute. For example, extraSDK="Foo" loads
		// com.garnetix.engine.sdkproxy.FooPlatformProxy, while an empty value or "Garnetix" in any
		// case uses this class.
		String extraSDK = runConfig.getExtraAttribute("extraSDK");
		if (extraSDK != null && !extraSDK.trim().equals("")
				&& !extraSDK.equalsIgnoreCase("Garnetix")) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends GarnetixPlatform> proxyClass = (Class<? extends GarnetixPlatform>) Class
						.forName("com.garnetix.engine.sdkproxy." + extraSDK
								+ "PlatformProxy");
				// The proxy needs a public (GarnetixRunConfig, PlatformInitCompleteCallback)
				// constructor. Any failure here, including a billing-module error thrown from
				// createManager, is reported as INIT_FAILED instead of propagating, and this path
				// does not call checkVersion.
				GarnetixPlatform instance = proxyClass
						.getConstructor(GarnetixRunConfig.class,
								PlatformInitCompleteCallback.class)
						.newInstance(runConfig, callback);
				garnetixApplication.setGarnetixPlatformInstance(instance);
			} catch (Exception e) {
				Logger.warn("GarnetixPlatform", "Init SDK Failed : " + extraSDK);
				Logger.logException(e);
				callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			}

		} else {
			// Unlike the proxy path, an exception from the constructor propagates to the caller,
			// and the callback is invoked later from checkVersion.
			GarnetixPlatform instance = new GarnetixPlatform(runConfig, callback);
			garnetixApplication.setGarnetixPlatformInstance(instance);
			instance.checkVersion(runConfig.enableCheckVersion());
		}
	}

	/**
	 * 获取Application实例并记录当前Activity。
	 */
	public static void getApplication(Context mContext) {
		Application app = null;
		if (mContext != null) {
			try {
				// A non-Activity context throws ClassCastException here and is only logged,
				// leaving garnetixApplication unchanged.
				app = ((Activity) mContext).getApplication();
				try {
					// An Application that is not a GarnetixApplication fails this cast and keeps
					// the previous value. A null Application passes the cast but fails in
					// addActivity, leaving the field null. Each successful call registers the
					// Activity again.
					garnetixApplication = (GarnetixApplication) app;
					garnetixApplication.addActivity((Activity) mContext);
				} catch (Exception e) {
					if (garnetixApplication != null) {
						Log.e("Tag", "getApp Exception: application class: "
								+ app.getClass().getName());
					} else {
						Log.e("Tag", "getApp Exception: application object is null");
					}
				}
			} catch (Exception e) {
				Log.e("Tag", "context Exception: context converse activity error!");
			}
		}
	}

	/**
	 * 从assets下的配置文件初始化SDK，详细参见MovgaRunConfig。
	 * 
	 * @param mContext
	 *            , 原始Activity的Context。
	 */
	public static void init(Context mContext, PlatformInitCompleteCallback callback) {
		// Binds the application first, then reads GarnetixSDK.xml from assets; a missing or
		// unreadable file throws RuntimeException from initFromXML.
		getApplication(mContext);
		GarnetixRunConfig runConfig = GarnetixRunConfig.initFromXML(mContext);
		init(runConfig, callback);
	}

	public static void release() {
		EngineController.release();
	}

	public void onActivityResume() {
		// Goes through the controller stored on the application, which stays null until
		// setGarnetixControllerInstance is called, unlike the other forwarders that use
		// EngineController.getInstance().
		garnetixApplication.getGarnetixControllerInstance().onActivityResume();
	}

	public void onActivityStart() {
		EngineController.getInstance().getEventManager().dispatch(new ActivityStartEvent());
	}

	public void onActivityStop() {
		EngineController.getInstance().getEventManager().dispatch(new ActivityStopEvent());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registered event handlers see the result before the controller's own onActivityResult
		// handling.
		EngineController.getInstance().getEventManager().dispatch(
				new ActivityResultEvent(requestCode, resultCode, data));
		EngineController.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void registerEventHandler(EventHandler handler) {
		EngineController.getInstance().getEventManager().register(handler);
	}

	public void unRegisterEventHandler(EventHandler handler) {
		EngineController.getInstance().getEventManager().unregister(handler);
	}

	/**
	 * 追踪关卡事件。
	 */
	public void trackLevelFinished(Context context, String level) {
		EngineController.getInstance().trackLevelFinished(context, level);
	}

	/**
	 * 追踪完成新手引导事件。
	 */
	public void trackCompletedTutorial(Context context) {
		EngineController.getInstance().trackCompletedTutorial(context);
	}

	/**
	 * 创建用户登陆/管理类和计费类实例。
	 */
	protected void createManager() {
		userManager = EngineController.getInstance().getUserManager();
		additionalManager = new AdditionalManagerImpl();
		// billingModule selects the payment implementation by name. For example, "Foo" loads
		// com.garnetix.engine.billing.FooPaymentManagerImpl through its no-argument constructor,
		// while an empty value or "garnetix" uses GarnetixPaymentManagerImpl. A load failure
		// throws RuntimeException out of the constructor.
		String billingModule = EngineController.getInstance().getConfigAttribute("billingModule");
		if (!TextUtils.isEmpty(billingModule)
				&& !billingModule.equalsIgnoreCase("garnetix")) {
			try {
				paymentManager = (PaymentManager) Class.forName(
						"com.garnetix.engine.billing." + billingModule
								+ "PaymentManagerImpl").newInstance();
			} catch (Exception e) {
				Logger.logException(e);
				throw new RuntimeException("Cannot init BillingModule : "
						+ billingModule);
			}
		} else {
			paymentManager = new GarnetixPaymentManagerImpl();
		}
		toolbarManager = new ToolBarManagerImpl(EngineController.getInstance().getContext());
	}

	/**
	 * 检查版本
	 */
	protected void checkVersion(boolean enable) {
		if (enable) {
			// Resources are fetched on the calling thread and captured for the dialogs built later
			// on the UI thread.
			final Resources resources = EngineController.getInstance().getContext()
					.getResources();
			// connect runs on a worker thread, and each outcome reports a result code:
			// onLatestVersion calls the callback directly, while the dialogs report through
			// EngineController.endVersionCheck.
			new Thread() {
				@Override
				public void run() {
					new CheckUpdateRequest() {
						@Override
						protected void onUpdateAvailable(final JSONObject object) {
							Logger.debug("onNewVersion : " + object);
							EngineController.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Both buttons report SUCCESS through endVersionCheck. Update
									// first starts DownloadService with the update details, and
									// optString supplies an empty string for any key the response
									// lacks.
									new AlertDialog.Builder(EngineController
											.getInstance().getContext())
											.setTitle(
													resources.getString(R.string.garnetix_checkverison_check_tittle))
											.setMessage(
													resources.getString(R.string.garnetix_checkverison_check_message))
											.setPositiveButton(
													resources.getString(R.string.garnetix_checkverison_check_update),
															new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															Context context = EngineController
																	.getInstance().getContext();
															Intent intent = new Intent(
																	context,
																	DownloadService.class);
															intent.putExtra(
																	"download_url",
																	object.optString("download_url"));
															intent.putExtra(
																	"size",
																	object.optString("size"));
															intent.putExtra(
																	"version_name",
																	object.optString("version_name"));
															intent.putExtra(
																	"version_code",
																	object.optString("version_code"));
															intent.putExtra(
																	"description",
																	object.optString("description"));
															context.startService(intent);
															EngineController
																	.getInstance().endVersionCheck(callback, PlatformInitCompleteCallback.SUCCESS);
														}
													})
											.setNegativeButton(
													resources.getString(R.string.garnetix_checkverison_check_cancle),
															new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															EngineController
																	.getInstance().endVersionCheck(callback, PlatformInitCompleteCallback.SUCCESS);
														}
													}).create().show();
								}
							});
						}

						@Override
						protected void onLatestVersion() {
							Logger.info("onLastestVersion");
							if (callback != null) {
								callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
							}
						}

						@Override
						protected void onFailure(int error, String message) {
							Logger.info("onCheckVersionFailed : "+ error);
							EngineController.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									new AlertDialog.Builder(EngineController
											.getInstance().getContext())
											.setTitle(
													resources.getString(R.string.garnetix_checkverison_check_tittle))
											.setMessage(
													resources.getString(R.string.garnetix_checkverison_faile_mesage))
											.setPositiveButton(
													resources.getString(R.string.garnetix_checkverison_check_ok),
															new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															EngineController
																	.getInstance().endVersionCheck(callback, PlatformInitCompleteCallback.NETWORK_FAILED);
														}
													}).create().show();
								}
							});
						}
					}.connect();
				}
			}.start();
		} else {
			// With the check disabled, SUCCESS is still delivered on a new thread rather than the
			// caller's.
			new Thread() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
					}
				}
			}.start();
		}
	}

	/**
	 * 获取用户管理类。
	 */
	public UserManager getUserManager() {
		return userManager;
	}

	public AdditionalManager getAdditionalManager() {
		return additionalManager;
	}

	/**
	 * 获取异常管理类。
	 */
	public ExceptionManager getExceptionManager() {
		// Exception, invite, share and track managers are fetched from EngineController on every
		// call. The user, additional, payment and toolbar managers are the ones captured when this
		// platform was constructed.
		return EngineController.getInstance().getExceptionManager();
	}

	public InviteManager getInviteManager() {
		return EngineController.getInstance().getInviteManager();
	}

	/**
	 * 获取支付管理类。
	 */
	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	public ShareManager getShareManager() {
		return EngineController.getInstance().getShareManager();
	}

	/**
	 * 获得工具栏控制、管理类。
	 */
	public ToolBarManager getToolbarManager() {
		return toolbarManager;
	}

	/**
	 * 获取数据跟踪分析类。
	 */
	public TrackManager getTrackManager() {
		return EngineController.getInstance().getTrackManager();
	}

	/**
	 * 平台初始化完成的回调。
	 * 
	 * 
	 */
	public static interface PlatformInitCompleteCallback extends NotProguard {
		/**
		 * Result codes passed to onPlatformInitComplete; the paths above send SUCCESS,
		 * NETWORK_FAILED or INIT_FAILED.
		 */
		public static final int SUCCESS = 0;
		public static final int NETWORK_FAILED = -1;
		public static final int INIT_FAILED = -2;
		public static final int WRONG_CONFIG = -3;

		public void onPlatformInitComplete(int resultCode);
	}
}
