/*
 * Backs a two-page pager whose two fragments are created once in the constructor and returned on
 * every request, with each page's title taken from FRAGMENT_TITLE at the same index.
 */
package com.elvavio.jxm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvavio.jxm.fragment.AcceptFragment;
import com.elvavio.jxm.fragment.SendFragment;

public class RedActivityAdapter extends FragmentPagerAdapter {
	private final String[] FRAGMENT_TITLE = new String[] {"我收到的","我发出的"};
	private Fragment[] mFragments = new Fragment[2];

	public RedActivityAdapter(FragmentManager fm) {
		super(fm);
		mFragments[0] = AcceptFragment.newInstance();
		mFragments[1] = SendFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps the index within 0..1, so position 3 maps to page 1.
		return mFragments[position % FRAGMENT_TITLE.length];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return FRAGMENT_TITLE[position % FRAGMENT_TITLE.length];
	}

}
