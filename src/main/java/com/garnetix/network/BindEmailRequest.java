/*
 * Binds an email to an account and, on success, reports the email the caller passed in; on failure
 * it reports the code and its message.
 */
package com.garnetix.network;

import com.garnetix.utils.Md5Util;

public abstract class BindEmailRequest extends GarnetixRequest {
	
	public BindEmailRequest(String userName, String passWord,String bindEmail, String type ,String userId, String token) {
		
		String apiDomainUrl = NetworkUtil.getApiUrl("user");
		setRequestAddress(apiDomainUrl+"/api/usercenter/bind_email");//设置请求方式地点
		// With no type, the account is identified by username and the MD5 of the password; with a
		// type, it is identified by user id, login token and that type.
		if(type == null) {
			addParam("username", userName);
			addParam("password", Md5Util.md5(passWord));
			addParam("email", bindEmail);
		} else {
			addParam("email", bindEmail);
			addParam("user_id",userId);
			addParam("login_token",token);
			addParam("type", type);
		}
	
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if(code == NetworkCode.NO_ERROR) {
					BindEmailRequest.this.onSuccess(bindEmail);
				} else {
					BindEmailRequest.this.onFailure(code,NetworkUtil.getErrorMessage(code));
				}
			}
		});
	}

	protected abstract void onSuccess(String email);
	
	protected abstract void onFailure(int errorCode, String errorMessage);
}
