/*
 * Stand-in for the outside SDK (messaging-app sharing), written from the app's calls
 * (utils/ShareWX.java).
 * It has only the members the app uses. Nothing is sent to another app and nothing is installed.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
