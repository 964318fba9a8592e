/*
 * Contract for sharing content to a named platform, with results delivered through a
 * ThiredPlatFormHandler, plus checks for which platforms are enabled. ShareRequest collects the
 * content: text fields, links, a Bitmap, a share mode and string extras. These are set through
 * chained setters and read back by getters.
 */
package com.garnetix.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>分享</p>
 *
 */
public interface ShareManager extends NotProguard {
	void requestShare(Activity activity, String platformName, ShareRequest request, ThiredPlatFormHandler handler);
	boolean isPlatformEnabled(String platformName);
	List<String> getEnabledPlatformNames();

	class ShareRequest implements NotProguard {
		/**
		 * Values for shareMode. Left unset, it stays 0, which is NORMAL.
		 */
		public static final int NORMAL = 0;
		public static final int INVITE_FRIEND = 1;

		private String appName;
		private int shareMode;
		private String targetLink;
		private String message;
		private String description;
		private Map<String, String> extraParams = new HashMap<String, String>();
		private String caption;
		private String pictureLink;
		private Bitmap pictureSource;
		private String data;

		/**
		 * Each setter returns this, so a request can be built in one chain, e.g. new
		 * ShareRequest().setCaption(c).setMessage(m).
		 */
		public ShareRequest setAppName(String appName) {
			this.appName = appName;
			return this;
		}
		public ShareRequest setCaption(String caption) {
			this.caption = caption;
			return this;
		}
		public ShareRequest setMessage(String message) {
			this.message = message;
			return this;
		}
		public ShareRequest setDescription(String description) {
			this.description = description;
			return this;
		}
		public ShareRequest setTargetLink(String targetLink) {
			this.targetLink = targetLink;
			return this;
		}
		public ShareRequest setPictureLink(String pictureLink) {
			this.pictureLink = pictureLink;
			return this;
		}
		/**
		 * Adds one entry instead of replacing the map; a repeated key overwrites its earlier
		 * value.
		 */
		public ShareRequest setExtraParams(String key, String value) {
			this.extraParams.put(key, value);
			return this;
		}
		public ShareRequest setShareMode(int shareMode) {
			this.shareMode = shareMode;
			return this;
		}
		public ShareRequest setData(String data) {
			this.data = data;
			return this;
		}
		public ShareRequest setPictureSource(Bitmap pictureSource) {
			this.pictureSource = pictureSource;
			return this;
		}

		public String getAppName() {
			return appName;
		}
		public String getCaption() {
			return caption;
		}
		public String getData() {
			return data;
		}
		public String getDescription() {
			return description;
		}
		/**
		 * Returns null for a key that was never set, as HashMap.get does.
		 */
		public String getExtraParam(String key) {
			return extraParams.get(key);
		}

		public String getMessage() {
			return message;
		}
		public String getPictureLink() {
			return pictureLink;
		}
		public Bitmap getPictureSource() {
			return pictureSource;
		}
		public int getShareMode() {
			return shareMode;
		}
		public String getTargetLink() {
			return targetLink;
		}

		/**
		 * Static slot for one ShareRequest that is null until assigned and visible to all callers.
		 */
		public static class ShareRequestHolder {
			public static ShareRequest instance;
		}
	}
}
