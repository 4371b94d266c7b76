/*
 * Stand-in for the outside SDK (messaging-app sharing), written from the app's calls
 * (utils/ShareWX.java).
 * It has only the members the app uses. Nothing is sent to another app and nothing is installed.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * The thumbnail may be null (it is loaded in the background); nothing is sent, so it is not kept.
	 */
	public void setThumbImage(Bitmap bitmap) {
	}
}
