package com.elvavio.jxm.view.widget;

/**
 * Told when a WheelView's current item changes, by a drag or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	/**
	 * Both values are item indexes, and they always differ.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
