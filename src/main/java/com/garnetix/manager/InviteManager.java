/*
 * Contract for sending an invite through a named platform, checking whether a platform is enabled
 * and listing the enabled names. InviteRequest is a mutable holder for the caption, message,
 * target link, share mode and extra parameters passed to requestInvite.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.InviteHandler;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>邀请</p>
 *
 */
public interface InviteManager extends NotProguard {

	void requestInvite(Activity activity, String platformName, InviteRequest request, InviteHandler handler);
	boolean isPlatformEnabled(String platformName);
	public List<String> getEnabledPlatformNames();

	class InviteRequest implements NotProguard {
		/**
		 * Values for shareMode. An unset shareMode is 0, which is NORMAL.
		 */
		public static final int NORMAL = 0;
		public static final int INVITE_FRIEND = 1;

		private int shareMode;
		private String targetLink;
		/**
		 * Starts as an empty map. setExtraParams replaces it outright, so passing null makes
		 * getExtraParams return null.
		 */
		private Map<String, String> extraParams = new HashMap<String, String>();
		private String caption;
		private String message;
		public void setShareMode(int shareMode) {
			this.shareMode = shareMode;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public void setExtraParams(Map<String, String> extraParams) {
			this.extraParams = extraParams;
		}
		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}



		public String getCaption() {
			return caption;
		}
		public Map<String, String> getExtraParams() {
			return extraParams;
		}

		public String getMessage() {
			return message;
		}
		public int getShareMode() {
			return shareMode;
		}
		public String getTargetLink() {
			return targetLink;
		}

		/**
		 * Holds one InviteRequest in a static field that is null until assigned and shared by
		 * every caller.
		 */
		public static class InviteRequestHolder {
			public static InviteRequest instance;
		}
	}
}
