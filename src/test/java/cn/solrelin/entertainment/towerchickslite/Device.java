package cn.solrelin.entertainment.towerchickslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The device's part for the start and the tests: media, the display's picture, real waiting. */
public final class Device {

	private Device() {
	}

	/** The music files are one second long; the effects play through the sound pool instead. */
	private static final int SOUND_MS = 1000;

	/**
	 * Tells the media player about every raw sound, as the device's decoder would know it. At the
	 * end of the track a looping player starts over and a single one stops. The shadow's own end of
	 * track restarts a looping player and then queues its next event a second time, so each loop
	 * would double the events on the main looper until it falls behind the game.
	 */
	public static void registerSounds() throws IllegalAccessException {
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
			info.events.clear();
			info.scheduleEventAtOffset(SOUND_MS, (player, shadow) -> {
				if (player.isLooping()) {
					// The position is the start offset plus the time since start: read that time
					// with no offset, then offset it away.
					shadow.setCurrentPosition(0);
					shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
				} else {
					shadow.doStop();
					shadow.invokeCompletionListener();
				}
			});
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://cn.solrelin.entertainment.towerchickslite/" + f.getInt(null)), info);
		}
	}

	/** A new app process: the app's static state as a fresh start leaves it. */
	public static void freshProcess() throws Exception {
		Field instance = SoundManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MapData.sourceAndTarget.clear();
		Constant.GAME_STATE = 0;
		Constant.CANVAS_FMOVEDX = 0;
		Constant.CANVAS_FMOVEDY = 0;
		registerSounds();
	}

	/** What the title screen leaves behind for the screens after it: the sounds loaded. */
	public static void titleScreenShown() {
		SoundManager sounds = SoundManager.getInstance();
		sounds.loadResouse(RuntimeEnvironment.getApplication());
		sounds.playBgSound(RuntimeEnvironment.getApplication(), 0);
		sounds.pauseBgSound(0);
	}

	/** A press of the back key: down, then up. */
	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, letting real threads work meanwhile. The
	 * looper's clock keeps step with the real one, so delayed messages come when they are due.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			if (condition.getAsBoolean()) {
				return true;
			}
			if (now > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** The next activity that this one starts, waited for; null if none comes in time. */
	public static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/**
	 * The screen as the display composes it: game surfaces first, each window over them, the
	 * front one (a dialog-styled window is centred) last.
	 */
	public static File screenshot(Activity front, String name, Activity... behind) throws Exception {
		View screenView = (behind.length > 0 ? behind[0] : front).getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (Activity activity : behind) {
			drawWindow(activity, canvas);
		}
		drawWindow(front, canvas);
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void drawWindow(Activity activity, Canvas screen) {
		View decor = activity.getWindow().getDecorView();
		Bitmap surface = findSurface(decor);
		if (surface != null) {
			screen.drawBitmap(surface, 0, 0, null);
		}
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Drawable background = decor.getBackground();
		if (surface != null) {
			decor.setBackground(null);
		}
		decor.draw(new Canvas(window));
		decor.setBackground(background);
		screen.drawBitmap(window, (screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f, null);
	}

	private static Bitmap findSurface(View view) {
		if (view instanceof android.view.SurfaceView) {
			DisplaySurfaceShadow shadow = Shadow.extract(view);
			return shadow.getSurfaceBitmap();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Bitmap found = findSurface(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
