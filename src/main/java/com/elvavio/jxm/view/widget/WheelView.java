package com.elvavio.jxm.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.elvavio.jxm.view.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It draws the visible items' text centred, the current item in the
 * middle and highlighted between two lines. Dragging moves the current item by one for each
 * item height dragged; every change of the current item, by a drag or by setCurrentItem, is
 * told to the changing listeners.
 */
public class WheelView extends View {

	private static final int CURRENT_COLOR = Color.rgb(0x33, 0x33, 0x33);
	private static final int OTHER_COLOR = Color.rgb(0xAA, 0xAA, 0xAA);
	private static final int LINE_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

	private WheelViewAdapter viewAdapter;
	/**
	 * An index into the adapter's items; it stays 0 when there are none.
	 */
	private int currentItem;
	/**
	 * Sets the measured height: 5 items of 40 dp make 200 dp.
	 */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 40 dp per item; at density 3 that is 120 px.
	 */
	private final int itemHeight;

	/** The distance dragged that has not yet moved the current item. */
	private float scrollingOffset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (40 * density);
	}

	/**
	 * Replaces the items. The current item is kept, or clamped to the new last item, without
	 * telling the listeners.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = getItemsCount();
		// Clamped when the new list is shorter; an empty list leaves 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// A half-finished drag offset does not belong to the new items.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Clamped to the items; the listeners are told only when the index changes.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no items no index is valid, so nothing changes.
		if (count == 0) {
			return;
		}
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			// Iterates a copy, so a listener may add listeners while it is being told.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxText = 0;
		// The width fits the widest item text, and every item is measured on each measure pass.
		for (int i = 0; i < getItemsCount(); i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null) {
				maxText = Math.max(maxText, (int) Math.ceil(textPaint.measureText(text.toString())));
			}
		}
		int width = maxText + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

		int count = getItemsCount();
		// Baseline offset that centres the text vertically on a point.
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// With ascent -30 and descent 8 this gives 11, so the middle of the text lands on y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// One more item on each side, so items sliding in during a drag are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? CURRENT_COLOR : OTHER_COLOR);
			// The leftover drag offset makes the items follow the finger between steps.
			float y = centerY + i * itemHeight + scrollingOffset;
			canvas.drawText(text.toString(), centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the parent handle touches when there are no items or the wheel is
		// disabled.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollingOffset = 0;
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops a scrolling parent from taking the drag away.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle.
			int steps = (int) (scrollingOffset / itemHeight);
			if (steps != 0) {
				// With itemHeight 120 and offset 250, steps is 2, and the item two places earlier
				// becomes current.
				int target = currentItem - steps;
				int count = getItemsCount();
				if (target < 0) {
					target = 0;
				} else if (target >= count) {
					target = count - 1;
				}
				// Only the steps taken leave the offset: 250 after two steps leaves 10. At an end,
				// the part that was not taken stays for the clamp below.
				scrollingOffset -= (currentItem - target) * itemHeight;
				setCurrentItem(target);
			}
			// At either end the items cannot move farther than half an item.
			if ((currentItem == 0 && scrollingOffset > 0)
					|| (currentItem == getItemsCount() - 1 && scrollingOffset < 0)) {
				float limit = itemHeight / 2f;
				scrollingOffset = Math.max(-limit, Math.min(limit, scrollingOffset));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag past half an item moves to that item.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (scrollingOffset > itemHeight / 2f) {
					setCurrentItem(currentItem - 1);
				} else if (scrollingOffset < -itemHeight / 2f) {
					setCurrentItem(currentItem + 1);
				}
			}
			// Whatever is left snaps back to the current item.
			scrollingOffset = 0;
			invalidate();
			return true;
		default:
			// Other actions are consumed so the gesture stays with the wheel.
			return true;
		}
	}
}
