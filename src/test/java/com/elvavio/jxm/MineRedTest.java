/*
 * Checks the red-packet screens and the invite screen against the in-process lending server. Each
 * test writes users, packets, batches or orders straight into the server's Store, opens the
 * screen, and waits with TestServer.waitFor until the asynchronous loads have filled the views.
 * Helpers from MineTest do the login, the data setup, row inflation and share-sheet taps. The
 * local helpers add sent batches and invitees, simulate a pull-up gesture and check WebViewAty
 * intents. Each setup empties the recorded WeChat requests so share lookups see only this test's
 * messages.
 */
package com.elvavio.jxm;

import static com.elvavio.jxm.MineTest.login;
import static com.elvavio.jxm.MineTest.order;
import static com.elvavio.jxm.MineTest.packet;
import static com.elvavio.jxm.MineTest.row;
import static com.elvavio.jxm.MineTest.share;
import static com.elvavio.jxm.MineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.elvavio.jxm.adapter.RedActivityAdapter;
import com.elvavio.jxm.aty.WebViewAty;
import com.elvavio.jxm.aty.invest.RedAty;
import com.elvavio.jxm.aty.setting.MyInviteAty;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Calendar;

import lendingserver.LendingServer;
import lendingserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The red packets (RedAty, and the pager of AcceptFragment/SendFragment), invitations. */
@RunWith(RobolectricTestRunner.class)
public class MineRedTest {
	/**
	 * The server's store; tests seed it directly instead of going through the app.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestServer.get().store;
		WXAPIFactory.SENT.clear();
	}

	@Test
	public void redPacketsListBothKindsPageOnPullUpAndShareASentBatch() throws Exception {
		Store.User user = login();
		// Seven packets worth 1 to 7, only the seventh with status "02", and seven batches of
		// five, the seventh with none left; each list first shows five rows.
		for (int i = 1; i <= 7; i++) {
			packet(user, String.valueOf(i), i == 7 ? "02" : "01");
			batch(user, i == 7 ? 0 : 3);
		}
		RedAty red = Robolectric.buildActivity(RedAty.class).setup().get();
		final ListView accept = (ListView) red.findViewById(R.id.red_list_accept);
		final ListView send = (ListView) red.findViewById(R.id.red_list_send);
		TestServer.waitFor(() -> accept.getCount() == 5 && send.getCount() == 5);
		// 21.00 is 1+2+…+6, the "01" packets; 7.00 below is the lone "02" packet, which row 0
		// holds.
		assertEquals("21.00", text(red, R.id.red_tv_do));
		assertEquals("7.00", text(red, R.id.red_tv_did));
		assertEquals("7元", text(row(accept, 0), R.id.accept_item_tv_money));
		assertEquals("已使用", text(row(accept, 0), R.id.accept_item_tv_state));

		red.findViewById(R.id.red_bag_tv_right).performClick();
		assertEquals(View.VISIBLE, red.findViewById(R.id.red_bag_sv_send).getVisibility());
		assertEquals(View.GONE, red.findViewById(R.id.red_bag_sv_accept).getVisibility());
		// Only the visible sent list should grow from this pull-up, from five rows to seven.
		pullUp(red, R.id.red_bag_sv_send);
		TestServer.waitFor(() -> send.getCount() == 7);
		// More received packets leave the sent list as it is; past the last page nothing changes.
		red.findViewById(R.id.red_bag_tv_left).performClick();
		pullUp(red, R.id.red_bag_sv_accept);
		TestServer.waitFor(() -> accept.getCount() == 7);
		// A second pull-up once all seven are shown; settle lets any load it started finish before
		// the counts are compared.
		pullUp(red, R.id.red_bag_sv_accept);
		TestServer.settle();
		assertEquals(7, accept.getCount());
		assertEquals(7, send.getCount());
		assertEquals(View.GONE, red.findViewById(R.id.accept_tv_empty).getVisibility());

		// The newest batch is all given out: no share sheet. The next one shares at a tap.
		Store.RedBatch batch = user.batches.get(5);
		send.performItemClick(row(send, 0), 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
		Runnable tap = () -> send.performItemClick(row(send, 1), 1, 1);
		SendMessageToWX.Req req = share(tap, R.id.pop_share_btn_wx);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(batch.shareUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(tap, R.id.pop_share_btn_wxCode).scene);
		MineTest.assertQRCode(tap, red, "SendFragment", batch.shareUrl);
	}

	@Test
	public void emptyRedPacketListsShowTheirEmptyLabels() throws Exception {
		login();
		RedAty red = Robolectric.buildActivity(RedAty.class).setup().get();
		// Both empty labels must show; waiting on only one could assert before the other list has
		// loaded.
		TestServer.waitFor(() -> red.findViewById(R.id.accept_tv_empty).getVisibility() == View.VISIBLE
				&& red.findViewById(R.id.send_tv_empty).getVisibility() == View.VISIBLE);
		assertEquals("0.00", text(red, R.id.red_tv_do));
	}

	@Test
	public void thePagerShowsReceivedAndSentPacketsAndSharesASentBatch() throws Exception {
		Store.User user = login();
		packet(user, "8", "01");
		packet(user, "5", "01");
		// Surplus 2 of totalCount 5, which the row's progress text shows as "2/5".
		Store.RedBatch batch = batch(user, 2);
		// A bare FragmentActivity hosts the pager so RedActivityAdapter's two fragments are tested
		// outside RedAty.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		RedActivityAdapter adapter = new RedActivityAdapter(host.getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Runs pending main-looper work, including the pager's fragment transactions, before the
		// page views are looked up.
		MineTest.idle();
		assertEquals("我收到的", adapter.getPageTitle(0));
		assertEquals("我发出的", adapter.getPageTitle(1));
		final View received = adapter.getItem(0).getView();
		final ListView accept = (ListView) received.findViewById(R.id.red_list_accept);
		final ListView send = (ListView) adapter.getItem(1).getView().findViewById(R.id.red_list_send);
		TestServer.waitFor(() -> accept.getCount() == 2 && send.getCount() == 1);
		// 13.00 is the sum of the two "01" packets, 8 and 5.
		assertEquals("13.00", text(received, R.id.red_tv_do));
		assertEquals("2/5", text(row(send, 0), R.id.send_item_pro));

		pager.setCurrentItem(1);
		MineTest.assertQRCode(() -> send.performItemClick(row(send, 0), 0, 0), host, "SendFragment", batch.shareUrl);
	}

	@Test
	public void myInviteListsRole01InviteesOpensRankingAndRulesAndShares() throws Exception {
		Store.User user = login();
		// The first invitee gets an order and the second none, so their status cells differ.
		Store.User investor = invitee(user);
		order(investor, "P1002", 20000, "04");
		invitee(user);
		MyInviteAty invite = Robolectric.buildActivity(MyInviteAty.class).setup().get();
		TestServer.waitFor(() -> invite.findViewById(R.id.myInvite_ll_inv).getVisibility() == View.VISIBLE);
		assertEquals("2", text(invite, R.id.myInv_tv_num));
		// One 20000 order by an invitee yields 100.00 here, the same rebate MineTest expects on
		// the 我的 tab.
		assertEquals("100.00", text(invite, R.id.myInv_tv_amount));
		ListView list = (ListView) invite.findViewById(R.id.myInvite_lv_inv);
		assertEquals(2, list.getCount());
		// Row 0 is the invitee with the order; Store.maskPhone gives the same masked phone the
		// screen shows.
		assertEquals(Store.maskPhone(investor.phone), text(row(list, 0), R.id.inv_tv_userId));
		assertEquals("已出借", text(row(list, 0), R.id.inv_tv_status));
		assertEquals("未出借", text(row(list, 1), R.id.inv_tv_status));

		assertWeb(invite, R.id.myInvite_btn_detail, "乐享星", "http://m.invite-app.example/activity/ranking/ranking.html");
		assertWeb(invite, R.id.myInv_btn_role, "邀请规则", "http://m.invite-app.example/index.html#contract_one");

		String url = "http://m.finance.example/index.html#index?invitecode=" + user.inviteCode;
		Runnable share = () -> invite.findViewById(R.id.actionbar_layout_btn_right).performClick();
		assertEquals(url, ((WXWebpageObject) share(share, R.id.pop_share_btn_wx).message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(share, R.id.pop_share_btn_wxCode).scene);
		MineTest.assertQRCode(share, invite, "MyInvest", url);
	}

	@Test
	public void otherRolesSeeTheirBonusesAndCodeAndAnEmptyListHides() throws Exception {
		Store.User user = login();
		// Role "03" makes MyInviteAty show the myInvite_ll_invitee layout instead of the
		// myInvite_ll_inv one the previous test waits for.
		user.role = "03";
		Store.User friend = invitee(user);
		friend.realName = "张三";
		// Paid one hour after the start of the day before, so it falls on yesterday; the 2000
		// order below is paid now.
		order(friend, "P1002", 1000, "04").payTime = Store.dayStart(store.now(), -1) + 3600 * Store.SECOND;
		order(friend, "P1002", 2000, "04");
		MyInviteAty invite = Robolectric.buildActivity(MyInviteAty.class).setup().get();
		TestServer.waitFor(() -> invite.findViewById(R.id.myInvite_ll_invitee).getVisibility() == View.VISIBLE);
		// The bonuses come to 5.00 for the 1000 order and 10.00 for the 2000 one: 5.00 yesterday,
		// 15.00 in all.
		assertEquals("5.00", text(invite, R.id.myInvite_tv_yesterday));
		Calendar yesterday = Calendar.getInstance();
		int month = yesterday.get(Calendar.MONTH);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday's 5.00 counts toward this month only if yesterday is in it; on the first of a
		// month the figure is just today's 10.00.
		assertEquals(yesterday.get(Calendar.MONTH) == month ? "15.00" : "10.00", text(invite, R.id.myInvite_tv_month));
		assertEquals("￥15.00", text(invite, R.id.myInvite_tv_amount));
		assertEquals("我的邀请码：" + user.inviteCode, text(invite, R.id.myInvite_tv_inviteCode));
		ListView list = (ListView) invite.findViewById(R.id.myInvite_lv_invitee);
		assertEquals("张**", text(row(list, 0), R.id.invitee_tv_name));
		assertWeb(invite, R.id.myInvite_btn_role, "邀请规则", "http://m.invite-app.example/index.html#contract_two");

		// A second login creates a fresh user with no invitees, and the screens now act for that
		// user.
		login();
		MyInviteAty empty = Robolectric.buildActivity(MyInviteAty.class).setup().get();
		TestServer.waitFor(() -> empty.findViewById(R.id.myInvite_ll_inv).getVisibility() == View.VISIBLE);
		assertEquals("0", text(empty, R.id.myInv_tv_num));
		assertEquals(View.GONE, empty.findViewById(R.id.myInvite_ll_inv_list).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private Store.RedBatch batch(Store.User user, int surplus) {
		// A batch of five with the given surplus, expiring in 30 days; the share link is the
		// server's api URL with LendingServer.PREFIX turned into "/", plus red.html and the batch
		// id, which share checks compare against.
		Store.RedBatch b = new Store.RedBatch(store.newId("R"), user.phone);
		b.totalCount = 5;
		b.surplusCount = surplus;
		b.expiringTime = store.now() + 30 * Store.DAY;
		b.shareUrl = TestServer.get().api().replace(LendingServer.PREFIX, "/") + "red.html?cid=" + b.cid;
		user.batches.add(b);
		return b;
	}

	private Store.User invitee(Store.User inviter) {
		// The invitedBy link to the inviter is what the invite screens count.
		Store.User u = store.addUser(MineTest.phone(), "mine123");
		u.invitedBy = inviter.phone;
		return u;
	}

	private static void assertWeb(MyInviteAty from, int button, String title, String url) {
		from.findViewById(button).performClick();
		// Consumes the next started intent, so each button's check sees only its own launch.
		Intent web = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewAty.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		assertEquals(url, web.getStringExtra("url"));
	}

	/**
	 * Drags the scroll view's content up past its end and lets go: the pull-up that loads more.
	 * The first moves find the edges (a short list touches both), the next one pulls.
	 */
	private static void pullUp(RedAty red, int scrollView) {
		ScrollView view = (ScrollView) red.findViewById(scrollView);
		// Scrolls to the bottom first; ScrollView clamps Integer.MAX_VALUE to the furthest
		// position.
		view.scrollTo(0, Integer.MAX_VALUE);
		long t = SystemClock.uptimeMillis();
		int move = MotionEvent.ACTION_MOVE;
		int[] actions = {MotionEvent.ACTION_DOWN, move, move, move, MotionEvent.ACTION_UP};
		// All events share one timestamp; y stays at 1000 for the down and two moves, then drops
		// to 0, a 1000-pixel upward drag that the up ends.
		int[] ys = {1000, 1000, 1000, 0, 0};
		for (int i = 0; i < actions.length; i++) {
			// Calls the listener directly instead of dispatching, so the events reach the app's
			// pull logic without the ScrollView's own touch handling.
			shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		}
	}
}
