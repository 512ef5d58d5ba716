/*
 * Robolectric tests of the launch path. The splash screen routes a first run to the guide. Once
 * the guide flag is stored it routes to login, and once signed in it routes to the main tabs.
 * Further tests cover relaunching a recorded screen, the guide's self-turning pages and last-page
 * button, and login: success, a slow answer, a wrong password, Back while the request is pending,
 * and auto-login through a new intent. Each test arranges state with preferences, signIn, Account
 * and the server object, then checks which activity class a screen reports through started().
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsanex.xpj.activities.AutoAty;
import com.galsanex.xpj.activities.LoginAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.SplashAty;
import com.galsanex.xpj.messagecenter.MessageCenterAty;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.PreferencesUtils;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1 start and routing, J2 the first-run guide, J3 login. */
public class StartTest extends AppTest {

	@Test
	public void J1_splashRoutesFirstRunToGuideThenLoginThenMain() {
		// The app's final URL must begin with the server object's base URL, or every later request
		// in these tests would go somewhere else.
		assertTrue(ApiHelper.URL_FINAL.startsWith(server.baseUrl()));
		Activity splash = open(SplashAty.class);
		// Lets the splash screen's delayed routing run before started() is read.
		idle(1000);
		assertEquals(AutoAty.class, started(splash));
		assertTrue(splash.isFinishing());

		// This is the same flag that J2 shows the guide storing when it finishes, so the second
		// launch skips the guide and goes to login.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isHelpRunned", true);
		splash = open(SplashAty.class);
		idle(1000);
		assertEquals(LoginAty.class, started(splash));

		// The flag is still set, so being online is the only change before the third launch, which
		// must then reach the main tabs.
		signIn(SALESMAN);
		splash = open(SplashAty.class);
		idle(1000);
		assertEquals(MainTabAty.class, started(splash));
	}

	@Test
	public void J1_launchAndExitOpensRecordedScreenForOnlineUser() {
		signIn(SALESMAN);
		// The recorded class is what findAndLaunchActivityAndExit must start, while the splash
		// screen it is given finishes.
		XPJActivityManager.getInstance().setCurrentActivity(MessageCenterAty.class);
		Activity splash = open(SplashAty.class);
		XPJActivityManager.getInstance().findAndLaunchActivityAndExit(splash);
		assertEquals(MessageCenterAty.class, started(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void J2_guideButtonOnLastPageOpensLoginForGood() {
		Activity guide = open(AutoAty.class);
		ViewPager pager = guide.findViewById(R.id.poster_pager);
		// The page that is current before any touch; the later checks are relative to it, so they
		// hold whatever page the guide opens on.
		int first = pager.getCurrentItem();
		// a touch lets the guide turn its pages by itself every 3 s
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
		// One 3 s turn plus 100 ms of margin, so exactly one page advance is expected.
		idle(3100);
		assertEquals(first + 1, pager.getCurrentItem());
		// Jumps two pages past the first without animation, so a 100 ms idle is enough to lay the
		// page out.
		pager.setCurrentItem(first + 2, false);
		idle(100);
		// Every page view is expected to hold a splash_btn, since findViewById must not return
		// null here. Only the button that is on screen is clicked, so buttons on off-screen pages
		// are never pressed.
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View button = pager.getChildAt(i).findViewById(R.id.splash_btn);
			if (button.isShown()) {
				button.performClick();
			}
		}
		assertEquals(LoginAty.class, started(guide));
		// The guide stores the flag itself, which is what lets the splash screen skip it on later
		// launches.
		assertTrue(PreferencesUtils.getBoolean(guide, "isHelpRunned", false));
	}

	@Test
	public void J3_loginWithSeededAccountOpensMainScreen() {
		Activity login = open(LoginAty.class);
		type(login, R.id.login_account, SALESMAN);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_login);
		// The login answer comes back asynchronously, so the test polls until some activity has
		// been started.
		waitFor(() -> started(login) != null);
		assertEquals(MainTabAty.class, started(login));
	}

	@Test
	public void J3_loginWaitsForASlowServer() throws Exception {
		Activity login = open(LoginAty.class);
		type(login, R.id.login_account, SALESMAN);
		type(login, R.id.login_password, PASSWORD);
		// The latch makes sure the thread holds the server's lock before the click. Without it the
		// request could be answered before the hold begins.
		CountDownLatch held = new CountDownLatch(1);
		Thread slow = new Thread(() -> {
			// the stand-in answers nothing for 12 s, past Volley's own 7.5 s, within the app's 25 s timeout
			synchronized (server) {
				held.countDown();
				try {
					Thread.sleep(12000);
				} catch (InterruptedException e) {
				}
			}
		});
		slow.start();
		held.await();
		click(login, R.id.login_login);
		// Waiting for the thread means the full 12 s hold has passed; login must still end on the
		// main tabs afterwards.
		slow.join();
		waitFor(() -> started(login) != null);
		assertEquals(MainTabAty.class, started(login));
	}

	@Test
	public void J3_wrongPasswordShowsHint() {
		Activity login = open(LoginAty.class);
		type(login, R.id.login_account, SALESMAN);
		type(login, R.id.login_password, "wrong99");
		click(login, R.id.login_login);
		waitFor(() -> login.findViewById(R.id.login_hint_layout).getVisibility() == android.view.View.VISIBLE);
		// The hint layout becomes visible and shows this exact text when the password is rejected.
		assertEquals("请输入正确的手机号或密码", text(login, R.id.login_hint_show));
	}

	@Test
	public void J3_backWhileLoginIsPendingOpensNothingLater() {
		Activity login = open(LoginAty.class);
		type(login, R.id.login_account, SALESMAN);
		type(login, R.id.login_password, PASSWORD);
		// no looper turn between the tap and Back, so even a fast answer comes after Back
		login.findViewById(R.id.login_login).performClick();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The account going online proves the request did complete after Back. The 600 ms idle
		// then gives any late navigation or dialog time to appear, and the two null checks require
		// that none did.
		waitFor(() -> Account.getInstance().isOnline());
		idle(600);
		assertNull(started(login));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void J3_newIntentAskingAutoLoginSignsInWithStoredAccount() {
		// Signing in and then logging out leaves the account's stored data in place, which the
		// autoLogin intent relies on.
		signIn(SALESMAN);
		Account.getInstance().logout();
		ActivityController<LoginAty> login = Robolectric.buildActivity(LoginAty.class).setup();
		// Pausing, delivering the new intent and resuming puts the autoLogin extra through the
		// new-intent path of an already created LoginAty, not through a fresh launch.
		login.pause().newIntent(new Intent(login.get(), LoginAty.class).putExtra("autoLogin", true)).resume();
		waitFor(() -> started(login.get()) != null);
		assertEquals(MainTabAty.class, started(login.get()));
	}
}
