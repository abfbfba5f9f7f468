package cn.solrelin.entertainment.towerchickslite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (see README): launches the manifest's launcher activity,
 * lets it finish loading, writes a picture of the screen under target/ and says which screen is up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.registerSounds();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		activity.onWindowFocusChanged(true);
		View loading = activity.findViewById(R.id.iv_loading);
		Device.idleUntil(() -> loading.getVisibility() == View.GONE, 10000);
		File picture = Device.screenshot(activity, "screen-title");
		System.out.println("Screen up: " + activity.getClass().getSimpleName() + " (title screen), picture: " + picture.getPath());
	}
}
