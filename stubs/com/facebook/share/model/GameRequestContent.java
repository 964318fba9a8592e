// Stand-in for the Facebook SDK's GameRequestContent: the message and title of a game request (invite).
package com.facebook.share.model;

public final class GameRequestContent {
	private final String message;
	private final String title;

	private GameRequestContent(String message, String title) {
		this.message = message;
		this.title = title;
	}

	public static class Builder {
		private String message;
		private String title;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(message, title);
		}
	}
}
