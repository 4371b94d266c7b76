package com.elvavio.jxm.model;

/**
 * One slide of the product list banner: a bundled drawable and the page a tap opens.
 */
public class BannerInfo {

	private String url;
	private String title;
	private int imageId;

	/**
	 * There are no setters, so a slide is fixed once it is built.
	 */
	public BannerInfo(String url, String title, int imageId) {
		this.url = url;
		this.title = title;
		this.imageId = imageId;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	/** The drawable resource id of the slide. */
	public int getImageId() {
		return imageId;
	}
}
