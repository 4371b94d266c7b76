package com.elvavio.jxm.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are support Fragments shown in the container given to setup.
 *
 * A tab's fragment is created when the tab is first shown. Switching tabs hides the old
 * fragment and shows the new one, so a fragment keeps its view and its onCreateView runs once
 * (the tab fragments register with EventBus there). Every transaction is committed allowing
 * state loss, because tabs may change while the activity is stopped. clearAllTabs removes the
 * tab fragments, so tabs added again afterwards get new fragment instances.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * Kept in the order added; a tab's index here is its indicator's index in the TabWidget.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	/**
	 * The tab currently shown. It is null before the first switch and after clearAllTabs.
	 */
	private TabInfo mLastTab;
	/**
	 * True between attach and detach. Tab changes made before attach wait for onAttachedToWindow.
	 */
	private boolean mAttached;

	static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		/**
		 * Null until the tab is first shown or a fragment already held under its tag is found.
		 */
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * Gives every tab an empty, zero-size content view: the real content is the fragment.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// Zero minimum size, so the tabcontent frame takes no room.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		// The views must exist first, because TabHost.setup() looks up tabs and tabcontent and
		// fails without a TabWidget.
		ensureHierarchy(context, containerId);
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		// The host is its own listener, and a listener set later replaces it.
		super.setOnTabChangedListener(this);
	}

	/**
	 * Creates the TabWidget, the tabcontent frame and the fragment container when the layout
	 * lacks them. Created tabs sit below the container, as a bottom menu.
	 */
	private void ensureHierarchy(Context context, int containerId) {
		if (findViewById(android.R.id.tabs) == null) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			addView(ll, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Searched from the root view, because the container may sit anywhere in the
			// activity's layout.
			if (getRootView().findViewById(containerId) == null) {
				FrameLayout container = new FrameLayout(context);
				container.setId(containerId);
				// Zero height with weight 1: the container takes all the space the tab bar leaves.
				ll.addView(container, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}

			if (findViewById(android.R.id.tabcontent) == null) {
				FrameLayout fl = new FrameLayout(context);
				fl.setId(android.R.id.tabcontent);
				// Zero size and zero weight: this frame exists only to satisfy TabHost.
				ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
			}

			TabWidget tw = new TabWidget(context);
			tw.setId(android.R.id.tabs);
			tw.setOrientation(TabWidget.HORIZONTAL);
			ll.addView(tw, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		} else if (findViewById(android.R.id.tabcontent) == null) {
			// A layout with tabs but no tabcontent gets an invisible, zero-size frame.
			FrameLayout fl = new FrameLayout(context);
			fl.setId(android.R.id.tabcontent);
			addView(fl, new FrameLayout.LayoutParams(0, 0));
		}
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// mContext comes from setup, so setup must run before any addTab.
		tabSpec.setContent(new DummyTabFactory(mContext));
		TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
		// Added before addTab(tabSpec): on a device the first tab added becomes current at once,
		// which calls onTabChanged with its tag.
		mTabs.add(info);

		TabWidget widget = getTabWidget();
		int tabsBefore = widget == null ? 0 : widget.getTabCount();
		int childrenBefore = getChildCount();
		addTab(tabSpec);
		// The TabHost of the Robolectric host puts the indicator view into the host itself, not
		// into the TabWidget. It is moved into the TabWidget, where MainAty looks the indicators
		// up and where a click selects the tab.
		if (widget != null && widget.getTabCount() == tabsBefore
				&& getChildCount() > childrenBefore) {
			View indicator = getChildAt(getChildCount() - 1);
			removeView(indicator);
			// Equal weights give every indicator the same share of the tab bar.
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			widget.addView(indicator);
		}
	}

	/**
	 * Removes every tab fragment from the FragmentManager at once, then forgets the tabs.
	 */
	@Override
	public void clearAllTabs() {
		if (mFragmentManager != null) {
			// One transaction for all tabs, opened only when there is something to remove.
			FragmentTransaction ft = null;
			for (TabInfo tab : mTabs) {
				// A tab never shown may still have a fragment held under its tag.
				Fragment fragment = tab.fragment != null ? tab.fragment
						: mFragmentManager.findFragmentByTag(tab.tag);
				if (fragment != null) {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.remove(fragment);
				}
				tab.fragment = null;
			}
			if (ft != null) {
				ft.commitAllowingStateLoss();
				// Executed at once, so tabs added right afterwards cannot find the old fragments
				// by tag.
				mFragmentManager.executePendingTransactions();
			}
		}
		mTabs.clear();
		mLastTab = null;
		// Called last, because the fragments had to be found through mTabs first.
		super.clearAllTabs();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		// Attached before setup: there is nothing to take over or show yet.
		if (mFragmentManager == null) {
			return;
		}
		String currentTag = getCurrentTabTag();
		// Fragments the FragmentManager already holds for these tags (restored with the
		// activity) are taken over; those of other tabs are hidden.
		FragmentTransaction ft = null;
		for (TabInfo tab : mTabs) {
			if (tab.fragment == null) {
				tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			}
			if (tab.fragment != null && !tab.tag.equals(currentTag)
					&& !tab.fragment.isHidden()) {
				if (ft == null) {
					ft = mFragmentManager.beginTransaction();
				}
				ft.hide(tab.fragment);
			}
		}
		if (ft != null) {
			// Committed ahead of the transaction switchTab commits, so the hides apply first.
			ft.commitAllowingStateLoss();
		}
		if (currentTag != null) {
			// Null when no tab has been added.
			switchTab(currentTag);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Before the host is attached, onAttachedToWindow shows the tab current at that time.
		if (mAttached) {
			switchTab(tabId);
		}
	}

	private void switchTab(String tag) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tag)) {
				newTab = tab;
				break;
			}
		}
		// An unknown tag, or the tab already shown, changes nothing.
		if (newTab == null || newTab == mLastTab) {
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.hide(mLastTab.fragment);
		}
		if (newTab.fragment == null) {
			// Built from the class name with the tab's args and added under its tag, so a restored
			// activity finds it.
			newTab.fragment = Fragment.instantiate(mContext,
					newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.show(newTab.fragment);
		}
		// Updated at once, although the committed transaction runs later.
		mLastTab = newTab;
		ft.commitAllowingStateLoss();

		// Marks the tab's indicator as selected (the Robolectric host's TabHost does not).
		TabWidget widget = getTabWidget();
		int index = mTabs.indexOf(newTab);
		// Skips the indicator update when the TabWidget holds fewer indicators than that index.
		if (widget != null && index < widget.getTabCount()) {
			widget.setCurrentTab(index);
		}
	}
}
