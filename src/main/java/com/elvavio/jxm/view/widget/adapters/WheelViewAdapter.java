package com.elvavio.jxm.view.widget.adapters;

/**
 * The items of a WheelView.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * May return null; WheelView then skips the item when measuring and drawing.
	 */
	CharSequence getItemText(int index);
}
