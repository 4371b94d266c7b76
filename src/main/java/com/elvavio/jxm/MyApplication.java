package com.elvavio.jxm;

import android.app.Activity;
import android.app.Application;

import com.elvavio.jxm.model.LocalUserInfo;
import com.elvavio.jxm.utils.Constant;
import com.elvavio.jxm.utils.ImageUtil;
import com.elvavio.jxm.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: holds the logged-in user and the stack of open screens (every BaseAty).
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate runs; everything that reaches the context through getInstances() must
	 * run after that.
	 */
	private static MyApplication instance;

	/**
	 * The current user. Never null: a blank LocalUserInfo stands for "nobody logged in". It is set
	 * here already because Constant.inviteUrl() may read it before onCreate has run.
	 */
	public static LocalUserInfo userInfo = new LocalUserInfo();

	/**
	 * Guarded by this: add, remove and copyOfStack are synchronized, and no code walks the list
	 * itself.
	 */
	private final List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		// Set first: HttpUtil, ToastUtil and SharedPreferencesUtil all reach the context through it.
		instance = this;
		super.onCreate();
		ImageUtil.initImageLoader(this);
		// Restores the user stored by LoginAty; a fresh install gets a blank one.
		userInfo = SharedPreferencesUtil.get(Constant.SP_KEY_LOCAL_USER_INFO, new LocalUserInfo());
	}

	/**
	 * Returns null before MyApplication.onCreate has run.
	 */
	public static MyApplication getInstances() {
		return instance;
	}

	/** Called by BaseAty.onCreate. */
	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Called by BaseAty.onDestroy. */
	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes the open screens whose class is named name, either the simple name ("InvestAty") or
	 * the full one ("com.elvavio.jxm.aty.productlist.InvestAty"). Does nothing when none matches.
	 */
	public void finishActivity(String name) {
		// Walks a snapshot, and every screen that matches is finished, not only the first.
		for (Activity activity : copyOfStack()) {
			if (activity.getClass().getSimpleName().equals(name)
					|| activity.getClass().getName().equals(name)) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every open screen and ends the session: every caller is a logout or an expired
	 * session, after which StartAty must lead to LoginAty. The last phone stays for LoginAty's
	 * prefill.
	 */
	public void finishAllActivity() {
		// A copy, because each screen removes itself later in onDestroy.
		for (Activity activity : copyOfStack()) {
			activity.finish();
		}
		// Only the login flag is reset here; the stored user info key stays as it was.
		SharedPreferencesUtil.set(Constant.SP_KEY_LOGIN_STATE, false);
		LocalUserInfo blank = new LocalUserInfo();
		// The first phone is the one field carried over; every other field of the user is dropped.
		blank.setFirstPhone(userInfo.getFirstPhone());
		userInfo = blank;
	}

	/**
	 * A snapshot taken under the lock, so a loop over it never meets a concurrent add or remove.
	 */
	private synchronized List<Activity> copyOfStack() {
		return new ArrayList<Activity>(activityList);
	}
}
