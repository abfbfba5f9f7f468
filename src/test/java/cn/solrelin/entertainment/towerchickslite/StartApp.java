package cn.solrelin.entertainment.towerchickslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (see README): launches the manifest's launcher activity,
 * lets it finish loading, writes a picture of the screen under target/ and says which screen is up.
 * With -Dscreen=levels, game or result it goes on as a player would: Start, level 1, and level 1
 * played at double speed to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "title");
		Device.registerSounds();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<? extends Activity> title = open(launch);
		Activity activity = title.get();
		View loading = activity.findViewById(R.id.iv_loading);
		Device.idleUntil(() -> loading.getVisibility() == View.GONE, 10000);
		if (!screen.equals("title")) {
			activity.findViewById(R.id.bt_main).performClick();
			cover(title);
			activity = open(shadowOf(activity).getNextStartedActivity()).get();
		}
		Play play = null;
		if (screen.equals("game") || screen.equals("result")) {
			activity.findViewById(R.id.bt_level1).performClick();
			play = new Play(shadowOf(activity).getNextStartedActivity());
			activity = play.game;
			Device.idleUntil(() -> false, 6000);
		}
		File picture;
		if (screen.equals("result")) {
			activity.findViewById(R.id.bt_speed).performClick();
			Activity game = activity;
			Intent result = Device.nextStarted(game, 90000);
			play.controller.windowFocusChanged(false).pause();
			activity = open(result).get();
			Device.idleUntil(() -> false, 2000);
			picture = Device.screenshot(activity, "screen-" + screen, game);
		} else {
			picture = Device.screenshot(activity, "screen-" + screen);
		}
		System.out.println("Screen up: " + activity.getClass().getSimpleName() + " (" + screen + " screen), picture: " + picture.getPath());
		if (play != null) {
			play.canvas().mThread.bThreadFlag = false;
		}
	}

	private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
	}

	/** The system's part when a screen is covered by the next: focus goes, then pause and stop. */
	private static void cover(ActivityController<? extends Activity> screen) {
		screen.windowFocusChanged(false).pause().stop();
	}
}
