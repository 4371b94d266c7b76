/*
 * Checks three behaviours of the MyApplication singleton under Robolectric: closing a tracked
 * activity by class name, ending the session when all activities close, and restoring the stored
 * user on creation. The tests share the singleton and its static userInfo field, so each test sets
 * the state it reads before it acts.
 */
package com.elvavio.jxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvavio.jxm.aty.ForgetAty;
import com.elvavio.jxm.aty.LoginAty;
import com.elvavio.jxm.model.LocalUserInfo;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity stack and the session that MyApplication keeps. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void finishActivityMatchesSimpleOrFullName() {
		LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
		ForgetAty forget = Robolectric.buildActivity(ForgetAty.class).setup().get();
		// An unknown name must leave every screen open. The second call shows that the short class
		// name matches, and the last call shows that the fully qualified name matches too.
		MyApplication.getInstances().finishActivity("NoSuchAty");
		assertFalse(login.isFinishing());
		MyApplication.getInstances().finishActivity("LoginAty");
		assertTrue(login.isFinishing());
		assertFalse(forget.isFinishing());
		MyApplication.getInstances().finishActivity(ForgetAty.class.getName());
		assertTrue(forget.isFinishing());
	}

	@Test
	public void finishAllActivityEndsTheSession() {
		LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
		SharedPreferencesUtil.set(Constant.SP_KEY_LOGIN_STATE, true);
		LocalUserInfo user = new LocalUserInfo();
		user.setUserId("13800000001");
		user.setFirstPhone("13800000001");
		MyApplication.userInfo = user;

		// Ending all activities is expected to clear the user id but keep the first phone number.
		MyApplication.getInstances().finishAllActivity();

		assertTrue(login.isFinishing());
		// The read defaults to true, so this passes only if false was actually stored.
		assertFalse(SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_STATE, true));
		assertNull(MyApplication.userInfo.getUserId());
		assertEquals("13800000001", MyApplication.userInfo.getFirstPhone());
	}

	@Test
	public void userInfoIsRestoredFromPreferences() {
		LocalUserInfo user = new LocalUserInfo();
		user.setUserId("13800000002");
		user.setInviteCode("INV42");
		SharedPreferencesUtil.set(Constant.SP_KEY_LOCAL_USER_INFO, user);
		// Blanked, so the values read after onCreate can only come from the preferences written
		// above.
		MyApplication.userInfo = new LocalUserInfo();

		MyApplication.getInstances().onCreate();

		assertEquals("13800000002", MyApplication.userInfo.getUserId());
		assertEquals("INV42", MyApplication.userInfo.getInviteCode());
	}
}
