/*
 * Stand-in for the outside SDK (messaging-app sharing), written from the app's calls
 * (utils/ShareWX.java).
 * It has only the members the app uses. Nothing is sent to another app and nothing is installed.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** Scene: a chat. */
		public static final int WXSceneSession = 0;
		/** Scene: the moments timeline. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
