package com.elvavio.jxm.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A slide that shows only its image. A click calls the slide's listener, if it has one.
 */
public class DefaultSliderView extends BaseSliderView {

	private ImageView imageView;

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// Built once and reused. Each call reapplies the scale type and the image, so setter
		// changes made after the first call show.
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after the view exists still
					// applies.
					if (mOnSliderClickListener != null) {
						mOnSliderClickListener.onSliderClick(DefaultSliderView.this);
					}
				}
			});
		}
		switch (mScaleType) {
		case CenterCrop:
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case CenterInside:
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			break;
		// Fit, the default, stretches the image to fill and does not keep its aspect ratio.
		default:
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		}
		// A resource id wins over a url.
		if (mRes != 0) {
			imageView.setImageResource(mRes);
		} else if (mUrl != null && ImageLoader.getInstance().isInited()) {
			// The application initialises the shared loader; without it the slide stays blank.
			ImageLoader.getInstance().displayImage(mUrl, imageView);
		}
		return imageView;
	}
}
