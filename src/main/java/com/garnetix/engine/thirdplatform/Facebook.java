/*
 * Wraps the Facebook SDK for login, account binding, link sharing, game invites, profile and
 * friend queries, token requests and app-event tracking. An action that needs a signed-in user
 * first checks the cached token. Without one, it records a state number and its pending request,
 * then opens the SDK login, and the login callback resumes the action that state names. Logins and
 * binds are confirmed with the game server before the engine is told, and failures become engine
 * events.
 */
package com.garnetix.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.garnetix.R;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.network.NetworkCode;
import com.garnetix.network.ThirdPartyLoginRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook extends BaseThirdPlatform
{
	/**
	 * Names the action the next successful sign-in resumes: 0 server login or bind, 1 share, 3
	 * invite, 4 user info, 5 friend list. State 2 marks an invite sent at once with an existing
	 * token.
	 */
	private int state = 0;
	/**
	 * Counts retries of the server login on error -28001; it starts again after a success or the
	 * final failure.
	 */
	private int failedCount = 0;
	//需要绑定Facebook
	private boolean isBind = false;
	//是否首次登陆
	private boolean first_login = false;
	private boolean canPresentShareDialogWithPhotos;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private GameRequestDialog requestDialog;
	private AccessTokenTracker accessTokenTracker;

	// state = 0 基本Facebook登陆，1 Facebook分享 ， 2 邀请好友
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The pending share, invite and query listeners are kept here so the login callback can resume
	 * them after sign-in.
	 */
	private ShareManager.ShareRequest request;
	private InviteManager.InviteRequest inviteRequest;
	private FBUserInfoListener userinfoListener;
	private FBUserFriendListListener friendListener;
	/**
	 * Token from the last successful SDK login, null until then; most actions treat null as not
	 * signed in.
	 */
	private AccessToken accessToken;
	public interface FBUserInfoListener{
		void onCompleted(JSONObject object,GraphResponse response);
	}

	public interface FBUserFriendListListener{
		void onCompleted(JSONArray object,GraphResponse response);
	}

	private ShareLinkContent content;

	// 通知facebook的分享结果
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>()
	{

		// Outcomes from both the share dialog and ShareApi land here and become USER_CANCEL,
		// FAILED or SUCCESS events, and each path hides the loading indicator.
		@Override
		public void onCancel() 
		{
			EngineController.getInstance().getEventManager().dispatch(new ThiredPlatFormEvent(ThiredPlatFormEvent.USER_CANCEL, null));
			EngineController.getInstance().hideLoading();
		}

		@Override
		public void onError(FacebookException error) 
		{
			Logger.error("FacebookShare", "FacebookShare error : " + error);
			EngineController.getInstance().getEventManager().dispatch(new ThiredPlatFormEvent(ThiredPlatFormEvent.FAILED, null));
			EngineController.getInstance().hideLoading();
		}

		@Override
		public void onSuccess(Sharer.Result result) 
		{
			EngineController.getInstance().getEventManager().dispatch(new ThiredPlatFormEvent(ThiredPlatFormEvent.SUCCESS, null));
			EngineController.getInstance().hideLoading();
		}
		
	};

	/**
	 * Order matters here: the app id is set before activateApp, and the CallbackManager exists
	 * before the login callback and the share dialog are registered on it.
	 */
	public Facebook(Map<String, String> paramMap)
	{
		super(paramMap);

		// 注册activity相关回调
		EngineController.getInstance().getEventManager().register(new EventHandler()
		{
			@Handle(ActivityResultEvent.class)
			private void onActivityResult(ActivityResultEvent e)
			{
				Logger.error("","event.getRequestCode(): "+e.getRequestCode());
				Logger.error("","event.getResultCode(): "+e.getResultCode());
				Logger.error("","event.getData(): "+e.getData());
				// Every SDK login, share and request dialog reports through this manager, so
				// without this forwarding none of their callbacks would run.
				callbackManager.onActivityResult(e.getRequestCode(), e.getResultCode(), e.getData());
			}

			@Handle(ActivityStartEvent.class)
			private void onActivityStart(ActivityStartEvent event){
			}

			@Handle(PlatformReleaseEvent.class)
			private void onActivityDestroyEvent(PlatformReleaseEvent event){
				Logger.error("Facebok","onActivityDestroyEvent ===============>>>>>"+String.valueOf(accessTokenTracker));
				if (accessTokenTracker!=null){
					accessTokenTracker.stopTracking();
				}
			}
		});

		FacebookSdk.setApplicationId(paramMap.get("appId"));
		AppEventsLogger.activateApp(EngineController.getInstance().getActivity().getApplication());

		if(Logger.enabled)
		{
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult)
					{
						accessToken = loginResult.getAccessToken();
						// A pending getAccessToken caller gets the Facebook token, with empty
						// Google and server values; that login was for the token alone.
						if(tokenListener!= null){
							tokenListener.getToken(accessToken.getToken(),"","");
							tokenListener = null;
							return;
						}

						// Resumes the action recorded by the caller that opened sign-in. For
						// example, requestShare without a token sets state 1, so success here
						// calls shareFB with the stored request.
						if (state == 0)
                        {
							// Login and bind both use state 0; isBind decides whether the server
							// result becomes loginSuccess or bindSuccess.
							requestFBLogin(accessToken.getToken(), isBind, first_login);
                        }
                        else if (state == 1)
                        {
                            shareFB(request);
                        }
                        else if (state == 1)
                        {
                            BitmapDrawable bitmap = (BitmapDrawable) EngineController.getInstance().getContext().getResources().getDrawable(R.drawable.garnetix_icon_red);  
							SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap.getBitmap()).build();
							SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
							
							// 等待分享
							EngineController.getInstance().showLoading(GarnetixString.network_loading_loading);
							
							Profile profile = Profile.getCurrentProfile();
							Logger.error("", "canPresentShareDialogWithPhotos : " + canPresentShareDialogWithPhotos);
							Logger.error("", "profile : " + profile);
							Logger.error("", "hasPublishPermission : " + accessToken.getPermissions().contains("publish_actions"));
							if (canPresentShareDialogWithPhotos)
							{
								shareDialog.show(photoContent);
							} 
							else if (profile != null && hasPublishPermission())
							{
								ShareApi.share(photoContent, shareCallback);
							}
							else
							{
								Logger.error("", "Facebook share error");
							}
							
                        }
                        else if (state == 3)
                        {
                            // State 3 is the invite that found no token; state 2 never reaches
                            // here because that invite was sent directly.
                            inviteFriend(inviteRequest);
                        }
                        else if (state == 4){
                        	getUserInfoPriv(userinfoListener);
                        }
                        else if(state == 5){
                        	getFbFrienListPriv(friendListener);
                        }
					}

					@Override
					public void onCancel()
					{
						Logger.error("Facebook onCancel", "Facebook   onCancel");
						// A cancelled sign-in reports the cancel of the action waiting on it.
						dispatchSignInFailure(4, 1, 1);

						EngineController.getInstance().hideLoading();
						// Closes the login screen, if one is open, after the cancel.
						Activity activity =  EngineController.getInstance().getLoginManager().getLoginActivity();
						if(activity != null)
						{
							activity.finish();
						}
					}

					@Override
					public void onError(FacebookException error)
					{
						Logger.error("Facebook Error", "FacebookException  Message : " + error.getMessage());
						Logger.error("Facebook Error", "FacebookException  Localized : " + error.getLocalizedMessage());
						// A failed sign-in reports the failure of the action waiting on it.
						dispatchSignInFailure(1, 2, 2);
                        EngineController.getInstance().hideLoading();
					}
				});

		initDialog();
	}
	
	/**
	 * Reports a sign-in that did not succeed to the action that was waiting on it: a share
	 * (ThiredPlatFormEvent shareCode), an invite (InviteEvent inviteCode), a bind (UserUpgradeEvent
	 * code) or a login (UserLoginEvent code). A token request waiting on it is dropped.
	 */
	private void dispatchSignInFailure(int shareCode, int inviteCode, int code)
	{
		tokenListener = null;
		// Worked example for a cancel, called with 4, 1, 1: state 1 dispatches ThiredPlatFormEvent
		// 4 and state 3 dispatches InviteEvent 1. Any other state, 4 and 5 included, gives
		// UserUpgradeEvent 1 while isBind is still set, else UserLoginEvent 1.
		if (state == 1)
		{
			EngineController.getInstance().getEventManager().dispatch(new ThiredPlatFormEvent(shareCode, null));
		}
		else if (state == 3)
		{
			EngineController.getInstance().getEventManager().dispatch(new InviteEvent(inviteCode, null));
		}
		else if (isBind)
		{
			EngineController.getInstance().getEventManager().dispatch(new UserUpgradeEvent(code, null));
		}
		else
		{
			EngineController.getInstance().getEventManager().dispatch(new UserLoginEvent(code, null));
		}
	}

	private void initDialog() 
	{
		
		// Prefers the login manager's activity and falls back to the engine activity, whichever
		// exists when the platform is built.
		Activity activity = EngineController.getInstance().getLoginManager().getActivity();
		if (activity == null) 
		{
			activity = EngineController.getInstance().getActivity();
		}
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, shareCallback);

		// Records whether ShareDialog can show ShareLinkContent; shareFB uses it to choose the
		// dialog before falling back to ShareApi.
		canPresentShareDialogWithPhotos = ShareDialog.canShow(ShareLinkContent.class);
	}

	private boolean hasPublishPermission() 
	{
	    // Reads the SDK's current token rather than the cached field, so an SDK logout makes this
	    // false.
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    return accessToken != null && 
	       accessToken.getPermissions().contains("publish_actions");
	}

	private void requestFBLogin(String accessToken, Boolean isBind, Boolean first_login)
	{
		// Sends the Facebook token to the game server, passing the null argument and isBind
		// through to ThirdPartyLoginRequest. Success carries account, password, nickname, openid,
		// unionid and a token string.
		new ThirdPartyLoginRequest("facebook", accessToken, null, isBind){
			@Override
			protected void onLoginSuccess(String account, String password,String nickname,String openid, String unionid, String tokenString)
			{
				failedCount = 0;
				if(!isBind){
					// Login and bind report to different engine methods, with the provider given
					// as lower-case facebook for login and Facebook for bind.
					EngineController.getInstance().loginSuccess(account, password,nickname, openid, unionid,"facebook",tokenString);
				}else{
					EngineController.getInstance().bindSuccess(account, password, nickname, openid, unionid, "Facebook", tokenString);
				}
				EngineController.getInstance().hideLoading();
				Activity activity = EngineController.getInstance().getLoginManager().getLoginActivity();
				if (activity != null)
				{
					activity.finish();
				}
				else
				{
					Logger.warn("Facebook", "Cannot get LoginActivity From Reference.");
				}
			}

			@Override
			protected void onLoginFailed(int errorCode, String errorMsg)
			{
				Logger.info("Facebook TPLogin Failed.");
				Activity activity = EngineController.getInstance().getLoginManager().getActivity();
				if (activity == null)
				{
					activity = EngineController.getInstance().getActivity();
				}
				EngineController.getInstance().hideLoading();
				// Worked trace with repeated TP_TOKEN_INVALID: the first three failures retry with
				// the same token, raising failedCount to 1, 2 and 3. The fourth sees 3, shows the
				// device-banned dialog, resets the count and reports. Any other error code reports
				// at once.
				if(failedCount<3&&errorCode== NetworkCode.TP_TOKEN_INVALID){
					failedCount++;
					// the retry reports its own outcome
					requestFBLogin(accessToken, isBind, first_login);
					return;
				}
				
				if(failedCount==3&&errorCode== NetworkCode.TP_TOKEN_INVALID){
					EngineController.getInstance().getLoginManager().showDeviceBannedDialog(activity);
				}
				failedCount = 0;
				
				// Failures are reported as UserLoginEvent code 2 whether the attempt was a login
				// or a bind, and the server's message is shown as a toast.
				EngineController.getInstance().getEventManager().dispatch(new UserLoginEvent(2, null));
                EngineController.getInstance().showToast(errorMsg);
				Activity loginActivity =  EngineController.getInstance().getLoginManager().getLoginActivity();
				if(loginActivity != null)
				{
					loginActivity.finish();
				}
				EngineController.getInstance().hideLoading();

			}
		}.connect();
	}

	private void openFacebookAuthorize(){
		// The SDK login needs an activity: the open login screen if any, otherwise the engine
		// context, which must then be an Activity or the cast throws ClassCastException.
		Activity activity = EngineController.getInstance().getLoginManager().getLoginActivity();
		if(activity == null){
			activity = (Activity) EngineController.getInstance().getContext();
		}
		// Only public_profile and email read permissions are requested; the result returns through
		// the registered login callback, which acts on the current state.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
	}


	@Override
    public void requestLogin(LoginCallback callBack) {
		// Facebook 立即登出并重新登陆
		isBind = false;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		EngineController.getInstance().showLoading(GarnetixString.network_loading_login);
	}
	
    @Override
    public void requestShare(ShareManager.ShareRequest share) 
    {
		// state ends at 0 when a token exists and the share runs now, or at 1 when sign-in must
		// come first and the login callback shares later.
		state = 0;
		request = share;
		// Both the cached token and the SDK's current token must exist, so a token cleared by
		// logout forces a new sign-in.
		if(accessToken==null|| AccessToken.getCurrentAccessToken()== null) {
			state = 1;
			openFacebookAuthorize();
		}
		if (state == 0) {
			shareFB(request);
		}
    }
    
    private void shareFB(ShareManager.ShareRequest request)
    {
    	ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(request.getTargetLink()))
				.build();
		
		Profile profile = Profile.getCurrentProfile();
		Logger.error("", "canPresentShareDialogWithPhotos : " + canPresentShareDialogWithPhotos);
		Logger.error("", "profile : " + profile);
		// This log line reads the cached token, so shareFB must only run once accessToken is set,
		// as both of its callers ensure.
		Logger.error("", "hasPublishPermission : " + accessToken.getPermissions().contains("publish_actions"));
		if (canPresentShareDialogWithPhotos) 
		{
			shareDialog.show(content, ShareDialog.Mode.WEB);
		} 
		else if (profile != null && hasPublishPermission()) 
		{
			ShareApi.share(content, shareCallback);
		}
		else
		{
			// When neither the dialog nor ShareApi can be used, nothing is dispatched, so share
			// listeners receive no result.
			Logger.error("", "Facebook share error");
		}
    }

    @Override
    public void requestLogout() 
    {
        // Clears the SDK's current token and profile; the cached accessToken field is left as is.
        LoginManager.getInstance().logOut();
    }

	@Override
	public void requestInvite(InviteManager.InviteRequest invite)
	{
		inviteRequest = invite;
		state  = 2;
		// Only the cached token is checked here, unlike share. With one, state 2 sends the invite
		// at once; otherwise state 3 waits for sign-in.
		if(accessToken ==null) {
			state = 3;
			openFacebookAuthorize();
		}
		if (state == 2)
		{
			inviteFriend(invite);
		}
	}

	private void inviteFriend(InviteManager.InviteRequest request){
		// A new dialog is built per invite and registered on the shared CallbackManager, so its
		// result also arrives through the forwarded activity results. Outcomes map to InviteEvent
		// 0 success, 1 cancel, 2 error.
		requestDialog = new GameRequestDialog(EngineController.getInstance().getActivity());
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				EngineController.getInstance().getEventManager().dispatch(new InviteEvent(0,null));
			}

			@Override
			public void onCancel() {
				EngineController.getInstance().getEventManager().dispatch(new InviteEvent(1,null));
			}

			@Override
			public void onError(FacebookException error) {
				EngineController.getInstance().getEventManager().dispatch(new InviteEvent(2,null));
			}
		});
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(request.getMessage())
				.setTitle(request.getCaption())
				.build();
		requestDialog.show(content);
	}

	@Override
	public void requestBind() {
		// Bind runs the same sign-in as login with isBind set, so the server step calls
		// bindSuccess; isBind stays true until requestLogin clears it.
		isBind = true;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		EngineController.getInstance().showLoading(GarnetixString.network_loading_login);
	}

	public void requestFBUserInfo(FBUserInfoListener listener){
		userinfoListener = listener;
		// Unlike the friend list, user info also treats an expired SDK token as signed out and
		// signs in again with state 4.
		if(accessToken==null|| AccessToken.getCurrentAccessToken()==null||AccessToken.getCurrentAccessToken().isExpired()){
			state = 4;
			openFacebookAuthorize();
		}else {
			getUserInfoPriv(listener);
		}
	}

	/**
	 * Set only while a getAccessToken sign-in is pending; a login success answers the listener and
	 * clears it.
	 */
	private ThirdPlatformManager.TokenListener tokenListener;
	@Override
	public void getAccessToken(ThirdPlatformManager.TokenListener listener) {
		// Only a login opened here waits for the token; its success answers the listener alone.
		if(accessToken==null|| AccessToken.getCurrentAccessToken()==null||AccessToken.getCurrentAccessToken().isExpired()){
			tokenListener = listener;
			openFacebookAuthorize();
		}else{
			// With a valid token the listener is answered at once with the cached token and empty
			// Google and server values, and no state changes.
			listener.getToken(accessToken.getToken(),"","");
		}
	}

	public void requestFBUserFriendlist(FBUserFriendListListener listener){
		friendListener = listener;
		// Only the presence of the tokens is checked here, so an expired current token still goes
		// straight to the Graph request.
		if(accessToken==null|| AccessToken.getCurrentAccessToken()==null){
			state = 5;
			openFacebookAuthorize();
		}else{
			getFbFrienListPriv(listener);
		}
	}

	private void getUserInfoPriv(final FBUserInfoListener listener){
		// Asynchronous /me Graph request with the cached token; the listener gets the raw JSON
		// object and the response, which carries any error.
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				listener.onCompleted(object, response);
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void getFbFrienListPriv(final FBUserFriendListListener listener){
		GraphRequest graphRequest = new GraphRequest();
		// Asynchronous my-friends Graph request with the same field list as user info; the
		// listener receives the JSON array and the response.
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
				listener.onCompleted(jsonArray,graphResponse);
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public void trackLevelFinished(Context context, String levelName){
		// Logs the SDK's achieved-level event with the level name under fb_level.
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle params = new Bundle();
		params.putString("fb_level",levelName);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,params);
	}

	@Override
	public void trackCompletedTutorial(Context context){
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle params = new Bundle();
		params.putInt("fb_success",1);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,params);
	}

	@Override
	public int getIconResource() 
	{
		return R.drawable.garnetix_fb_icon;
	}

	@Override
	public String getName() 
	{
		// Returns Facebook, the simple class name, which is also the name ThirdPlatformManager
		// loads this class by and matches in its lookups.
		return getClass().getSimpleName();
	}

	@Override
	public int getResourceLoginText()
	{
		return R.string.garnetix_facebooklogin_text;
	}

	/**
	 * Facebook不需要使用GooglePlus
	 *
	 * @return false
	 */
	@Override
	public boolean isSupportGoogle() {
		return false;
	}
}
