/*
 * Shows slides in a ViewPager whose adapter reads the sliders list directly, with an indicator row
 * that holds one dot per slide. addSlider and removeAllSlider change the list, notify the adapter
 * and rebuild the dots, so the page count and the dot count always agree. The page-change listener
 * then recolours the dots on every page switch. Auto scroll is a Runnable that reposts itself on a
 * main-thread Handler, and the autoScroll flag remembers that it was requested, so attaching to a
 * window can restart it after a detach cancelled it.
 */
package com.elvavio.jxm.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: a ViewPager of slides with a row of indicator dots, one per slide, the
 * current one highlighted. Auto scroll moves to the next slide every few seconds and wraps to
 * the first; starting or stopping it is safe at any time, also with no slides.
 */
public class Banner extends RelativeLayout {

	public enum IndicatorPosition {
		Center_Bottom
	}

	/**
	 * Milliseconds between auto-scroll steps, and also the delay before the first step.
	 */
	private static final long SCROLL_INTERVAL = 4000;

	/**
	 * Read by the adapter for its count and pages, and by rebuildIndicator for the dots; only
	 * addSlider and removeAllSlider change it.
	 */
	private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final SliderAdapter adapter = new SliderAdapter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final float density;
	/**
	 * Set by startAutoScroll and cleared by stopAutoScroll; onAttachedToWindow restarts the task
	 * only while it is set.
	 */
	private boolean autoScroll;

	/**
	 * The task reposts itself on every run, even with zero or one slide, so slides added later
	 * start moving without another start call. With three slides and slide 2 showing, (2 + 1) % 3
	 * = 0 wraps back to the first.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			int count = sliders.size();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, SCROLL_INTERVAL);
		}
	};

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;

		viewPager = new ViewPager(context);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
		// Added first, so the indicator added after it is drawn over the slides.
		addView(viewPager, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		addView(indicator, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Must come after the addView above, because it casts the indicator's existing layout
		// params to RelativeLayout ones and adds rules to them.
		setIndicatorPosition(IndicatorPosition.Center_Bottom);
	}

	public void removeAllSlider() {
		sliders.clear();
		adapter.notifyDataSetChanged();
		rebuildIndicator();
	}

	public void addSlider(BaseSliderView slider) {
		sliders.add(slider);
		adapter.notifyDataSetChanged();
		rebuildIndicator();
	}

	public void setIndicatorPosition(IndicatorPosition position) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		int margin = (int) (8 * density);
		switch (position) {
		case Center_Bottom:
		default:
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.bottomMargin = margin;
			break;
		}
		indicator.setLayoutParams(lp);
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first stops repeated starts from queuing a second copy of the task, which would
		// step twice per interval.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, SCROLL_INTERVAL);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, SCROLL_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pending task would keep the banner (and its activity) alive.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	private void rebuildIndicator() {
		indicator.removeAllViews();
		int size = (int) (6 * density);
		int margin = (int) (3 * density);
		for (int i = 0; i < sliders.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			indicator.addView(dot, lp);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
			indicator.getChildAt(i).setBackground(d);
		}
	}

	private class SliderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return sliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every change rebuilds the pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A slide may hand back the same view each time, so it is detached from any earlier
			// parent first; addView rejects a child that already has one.
			View v = sliders.get(position).getView();
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
