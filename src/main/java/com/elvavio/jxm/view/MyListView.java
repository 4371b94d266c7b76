package com.elvavio.jxm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, so that every row shows when it sits inside a
 * ScrollView (the ScrollView does the scrolling, the list never scrolls itself).
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec can carry, as AT_MOST: the list takes the height of
		// all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The shift by 2 keeps the size within the 30 bits a MeasureSpec has beside its mode bits;
		// the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
