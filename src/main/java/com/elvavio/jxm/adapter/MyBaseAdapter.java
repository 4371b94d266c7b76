package com.elvavio.jxm.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters. Subclass constructors set mContext and mList; the caller's list
 * instance is kept, so a caller changes it and then calls notifyDataSetChanged().
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected List mList;

	public MyBaseAdapter() {
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this needs mList set and position in range.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay stable when the list changes.
		return position;
	}
}
