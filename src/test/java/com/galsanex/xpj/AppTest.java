/*
 * Base for Robolectric tests that drive the app against one StubServer. The static block starts
 * the server and puts its address in the xpj.api property before any test runs. Each new test
 * instance resets the server, and tearDownApp undoes the app's process-wide state afterwards. The
 * helpers advance the paused main looper, alternating with real sleeps where answers come from
 * network threads, and open, click and read screens as a user would.
 */
package com.galsanex.xpj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.stubserver.StubServer;
import com.galsanex.xpj.messagecenter.db.DaoUtil;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app (its Application from the manifest) runs under Robolectric and
 * talks to the stand-in server from stubs/server on loopback, reset to its seed for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Seeded accounts of the stand-in server; every password is PASSWORD. */
	protected static final String MANAGER = "13800000001";
	protected static final String SALESMAN = "13800000002";
	protected static final String SALESMAN2 = "13800000003";
	protected static final String PASSWORD = "abc123";

	/**
	 * Static, so it starts once, when the class is first initialised, and every test shares it.
	 */
	protected static final StubServer server = StubServer.start(0);

	static {
		System.setProperty("xpj.api", server.baseUrl());
	}

	{
		// JUnit builds a new instance for each test method, so this resets the server before every
		// test.
		server.reset();
	}

	@After
	public void tearDownApp() throws Exception {
		// Each push service's polling thread ends, as the service's onDestroy ends it, so none reads a later test's account.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(com.galsanex.xpj.service.XPJService.class.getName())) {
					thread.interrupt();
					thread.join(10000);
					break;
				}
			}
		}
		DaoUtil.closeDb();
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		// Cancelled requests deliver no answer, so none still on its way reaches the next test.
		for (com.android.volley.RequestQueue requests : new com.android.volley.RequestQueue[] {
				(com.android.volley.RequestQueue) queue.get(null),
				((XPjApplication) RuntimeEnvironment.getApplication()).mRequestQueue }) {
			// The predicate matches every request; stop() then ends the queue's dispatch threads.
			requests.cancelAll(request -> true);
			requests.stop();
		}
		for (Class<?> type : new Class<?>[] { Account.class, com.galsanex.xpj.service.RemoteServer.class,
				com.galsanex.xpj.service.XPJActivityManager.class, com.galsanex.xpj.tools.ToastUtil.class,
				de.greenrobot.event.EventBus.class }) {
			for (Field field : type.getDeclaredFields()) {
				// Only static fields typed as their own class are cleared; other static fields
				// keep their values.
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// A device never calls Application.onTerminate (the app calls it itself to end the
		// process), so the host does not call it after a test either.
		RuntimeEnvironment.application = null;
	}

	/** Runs the main looper, with the server's answers, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time. A condition that is already true returns at once,
		// without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Each round advances the looper 50 ms of virtual time, then sleeps 20 ms so network
			// threads can post their answers.
			idle(50);
			sleep(20);
		}
	}

	/** Lets the answers of the requests in flight arrive and be handled. */
	protected static void settle() {
		// Always 15 rounds: 750 ms of looper time and at least 450 ms of real waiting, with no
		// condition to stop early.
		for (int i = 0; i < 15; i++) {
			idle(50);
			sleep(30);
		}
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs in through the app's own Account, as LoginAty does, and waits for the answer. */
	protected static void signIn(String mobile) {
		// A one-element array lets the anonymous handler store the result. 0 means no answer yet,
		// so a message whose what is 0 would not end the wait.
		int[] answer = new int[1];
		// Bound to the main looper, so handleMessage runs during waitFor's idling.
		Account.getInstance().login(mobile, PASSWORD, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.what;
			}
		});
		waitFor(() -> answer[0] != 0);
		// Any answer other than LOGIN_SUCCESS fails the test, and the message names the mobile.
		if (answer[0] != Account.MessageType.LOGIN_SUCCESS) {
			throw new AssertionError("login of " + mobile + " failed");
		}
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity to resumed and visible; the 10 ms idle runs work it posted
		// while starting.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(10);
		return controller.get();
	}

	/** The activity the given one started last, or null. */
	protected static Class<?> started(Activity activity) {
		// peek leaves the intent queued, so a later getNextStartedActivity can still consume it.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : className(intent);
	}

	protected static Class<?> className(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity the given one started last. */
	protected static Activity follow(Activity activity) {
		// Consumes the intent, so a second call sees an earlier start, if there is one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return open(className(intent).asSubclass(Activity.class), intent);
	}

	protected static void type(Activity activity, int id, String text) {
		EditText edit = activity.findViewById(id);
		edit.requestFocus();
		edit.setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when no click listener ran; the error names the view by its
		// resource entry name.
		if (!view.performClick()) {
			throw new AssertionError("view " + activity.getResources().getResourceEntryName(id) + " took no click");
		}
		idle(10);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, whether plain or with the app's own view. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// The app's own toast view holds its text in toast_text. A toast without that view falls
		// back to the shadow's plain text.
		if (toast.getView() != null && toast.getView().findViewById(R.id.toast_text) != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether any toast so far showed the text (a screen may show another right after it). */
	protected static boolean toasted(String text) {
		// Unlike toast(), this checks every toast since the last ShadowToast.reset, not only the
		// latest.
		return ShadowToast.showedToast(text);
	}

	/** Posts a JSON body to a path of the stand-in server, as another client would, and returns its answer. */
	protected static JSONObject post(String path, JSONObject body) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/supply_chain/apis/" + path).openConnection();
			// Asking for output makes HttpURLConnection send a POST. No content type is set; only
			// the UTF-8 JSON bytes are sent.
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// An error status makes getInputStream throw, which surfaces as an AssertionError, as
			// a bad JSON body does.
			try (InputStream in = http.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses a button of the latest DialogUitl dialog ("confirm" or "cancel"). */
	protected static void answerDialog(boolean confirm) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(confirm ? R.id.btn_dialog_uitl_confirm : R.id.btn_dialog_uitl_cancel).performClick();
		idle(10);
	}
}
