package com.elvavio.jxm.view.banner;

import android.content.Context;
import android.view.View;

/**
 * One slide of a Banner: an image given by url or by drawable id, how it is scaled, and what a
 * click on it does. Subclasses make the slide's view.
 */
public abstract class BaseSliderView {

	public enum ScaleType {
		Fit, CenterCrop, CenterInside
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	protected Context mContext;
	protected String mUrl;
	/**
	 * 0 means no resource, and DefaultSliderView then uses the url.
	 */
	protected int mRes;
	protected ScaleType mScaleType = ScaleType.Fit;
	protected OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	/**
	 * A remote image.
	 */
	public BaseSliderView image(String url) {
		// Setting a url clears the resource id, and the reverse, so only the last image call
		// counts.
		mUrl = url;
		mRes = 0;
		return this;
	}

	/**
	 * A drawable resource.
	 */
	public BaseSliderView image(int res) {
		mRes = res;
		mUrl = null;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
		mOnSliderClickListener = l;
		return this;
	}

	/**
	 * The slide's view; a Banner calls this each time the slide is put on screen.
	 */
	public abstract View getView();
}
