package com.gartezo.xiyike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gartezo.xiyike.ui.HomeAty;
import com.gartezo.xiyike.ui.MainAty;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app's start: runs the backend stand-in and starts the launcher activity in Robolectric, as
 * Android would on a first start, then takes the guide's Start button, and prints each screen.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Started before the run so its port already answers the app's first requests; later calls
		// return this same one.
		AppTestSupport.backend();
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit status 1 on any failure, so the caller of the exec step sees it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClassName("com.gartezo.xiyike",
				HomeAty.class.getName()));
		print(screen);
		// the guide's last page holds the Start button
		((ViewPager) screen.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
		print(screen);
		screen.findViewById(R.id.welcome_btn_start).performClick();
		HomeAty home = (HomeAty) launch(shadowOf(screen).getNextStartedActivity());
		print(home);
		// Robolectric's TabHost keeps the tabs' intents; the current tab's activity is started from it
		MainAty main = (MainAty) launch(currentTab(home));
		ViewPager banners = (ViewPager) main.findViewById(R.id.main_view_pager);
		// The banners come over the network, so the adapter starts empty.
		AppTestSupport.await(() -> banners.getAdapter().getCount() > 0);
		print(main);
		System.out.println("banners: " + banners.getAdapter().getCount());
	}

	/** The intent of the home screen's current tab. */
	public static Intent currentTab(HomeAty home) {
		ShadowTabHost tabs = Shadow.extract(home.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** Starts the activity the intent names; one that hands on at once is followed to the next. */
	public static Activity launch(Intent intent) {
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		Intent next = shadowOf(activity).peekNextStartedActivity();
		// A screen that finishes at once and starts another is followed; recursion stops at one
		// that stays open or starts nothing.
		if (activity.isFinishing() && next != null) {
			return launch(shadowOf(activity).getNextStartedActivity());
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Only explicit intents work here: getComponent() is null for an implicit one.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.print(AppTestSupport.screenText(activity.getWindow().getDecorView()));
	}
}
