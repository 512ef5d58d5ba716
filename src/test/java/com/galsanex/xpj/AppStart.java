/*
 * Drives the app from its launcher activity through each screen the previous one started, saving a
 * numbered PNG of each. A screen holding poster_pager is paged and its visible splash_btn clicked
 * by hand, and the run ends when a screen starts nothing.
 */
package com.galsanex.xpj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galsanex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the system would, with Robolectric as its host: the Application from the
 * manifest, then the launcher activity, following each activity that one starts. It prints each
 * screen's name and writes a PNG of it to target/screens. The guide's pages are turned and its
 * button pressed as a user would, since the guide waits for that. The app's server is the stand-in
 * from stubs/server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	/**
	 * Count of screens saved so far. show() increments it before use, so names start at 01 and
	 * sort in capture order.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("xpj.api", server.baseUrl());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = open(launch);
			while (activity != null) {
				show(activity);
				View pager = activity.findViewById(R.id.poster_pager);
				if (pager instanceof ViewPager) {
					ViewPager guide = (ViewPager) pager;
					// Two turns after the first page, so the guide yields three screenshots.
					// Passing false for smoothScroll skips the scroll animation.
					for (int page = 1; page < 3; page++) {
						guide.setCurrentItem(guide.getCurrentItem() + 1, false);
						idle(300);
						show(activity);
					}
					// A ViewPager keeps neighbouring pages as children, so several may hold
					// splash_btn; only a shown one is kept.
					View button = null;
					for (int i = 0; i < guide.getChildCount(); i++) {
						View b = guide.getChildAt(i).findViewById(R.id.splash_btn);
						if (b != null && b.isShown()) {
							button = b;
						}
					}
					button.performClick();
				}
				// Runs main-looper work due within 1.5 s, so a delayed start has happened before
				// the check.
				idle(1500);
				// getNextStartedActivity removes the intent it returns, so the same start is never
				// followed twice.
				Intent next = shadowOf(activity).getNextStartedActivity();
				activity = next == null ? null : open(next);
			}
		} finally {
			server.stop();
			// A device never calls Application.onTerminate (the app's own calls it to end the
			// process), so the host does not call it when the run ends either.
			RuntimeEnvironment.application = null;
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, so the views are laid out before show()
		// draws them.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(300);
		return activity;
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view's size follows the Config qualifiers: 360x640 dp at xhdpi, two pixels per
		// dp, gives a 720x1280 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third screen saved, of class X, becomes target/screens/03-X.png,
		// relative to the working directory.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> " + file);
	}
}
