package com.elvavio.jxm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The content column of a pull-to-refresh ScrollView. PullDownUtil adds its header and footer
 * to it; it needs nothing beyond a plain LinearLayout.
 */
public class MyLL extends LinearLayout {

	/**
	 * Built only from layout XML; there is no code-only constructor.
	 */
	public MyLL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
