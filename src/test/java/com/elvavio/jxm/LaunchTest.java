/*
 * Drives the app's launch under Robolectric. StartAty loads its local page, finishes after two
 * seconds of main-looper time, and starts LoginAty or MainAty depending on the login flag stored
 * through SharedPreferencesUtil. In the logged-in case the test then switches between MainAty's
 * three bottom tabs. It tracks fragments by their manager tags to see which switch replaces a
 * fragment and which only hides it.
 */
package com.elvavio.jxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.elvavio.jxm.aty.LoginAty;
import com.elvavio.jxm.aty.MainAty;
import com.elvavio.jxm.aty.StartAty;
import com.elvavio.jxm.fragment.MyInvestFragment;
import com.elvavio.jxm.fragment.ProductListFragment;
import com.elvavio.jxm.fragment.SettingFragment;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch, and MainAty's three tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		// Called only for its side effect; the returned server is not kept here.
		TestServer.get();
	}

	/**
	 * Builds and resumes StartAty, advances the paused main looper by two seconds so its delayed
	 * hand-off runs, and returns the Intent it started; isFinishing fails if that hand-off needs
	 * more than two seconds.
	 */
	private Intent launch() {
		StartAty start = Robolectric.buildActivity(StartAty.class).setup().get();
		WebView web = (WebView) start.findViewById(R.id.start_wv);
		assertEquals("file:///android_asset/index/index.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void loggedOutLaunchEndsOnLogin() {
		assertEquals(LoginAty.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void loggedInLaunchEndsOnMainWithItsTabs() throws Exception {
		// Without this flag the same launch ends on LoginAty, as the test above shows.
		SharedPreferencesUtil.set(Constant.SP_KEY_LOGIN_STATE, true);
		assertEquals(MainAty.class.getName(), launch().getComponent().getClassName());

		// The launch's Intent is only checked by class name, so MainAty is built anew here to
		// inspect its tabs.
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		assertEquals(3, main.bottomMenu.getTabWidget().getChildCount());
		final Fragment products = main.getSupportFragmentManager().findFragmentByTag("productList");
		assertTrue(products instanceof ProductListFragment);
		assertTrue(products.isVisible());

		// Tab 1 rebuilds the tabs: new fragments, shown by hide/show.
		main.bottomMenu.getTabWidget().getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment invest = main.getSupportFragmentManager().findFragmentByTag("myInvest");
		assertTrue(invest instanceof MyInvestFragment);
		assertTrue(invest.isVisible());
		// Removed rather than hidden, which is why the later switch back to tab 0 yields a
		// different instance.
		assertFalse(products.isAdded());

		// The setting tab keeps the default switching.
		main.bottomMenu.getTabWidget().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("setting") instanceof SettingFragment);
		// Unlike the product list, the invest fragment stays attached and is only hidden.
		assertTrue(invest.isHidden());

		// Back on tab 0: a fresh product list, whose EventBus registration does not clash.
		main.bottomMenu.getTabWidget().getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment again = main.getSupportFragmentManager().findFragmentByTag("productList");
		assertNotSame(products, again);
		assertTrue(again.isVisible());
	}
}
