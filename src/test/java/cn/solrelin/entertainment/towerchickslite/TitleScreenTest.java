/*
 * Exercises the title screen: the loading image hiding after about two seconds, the start, more
 * and diamond buttons, the title music, and the music setting kept in preferences. startTitle
 * builds the screen, gives it focus and waits on the main looper until the loading image is gone.
 * titleMusic reads the first background player out of the SoundManager singleton by reflection, so
 * tests can ask whether music is playing. The reward test likewise reaches the reward activity's
 * private listener to deliver rewards directly.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import cn.solrelin.entertainment.towerchickslite.activity.MainActivity;
import cn.solrelin.entertainment.towerchickslite.activity.MyRewardActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TowerLevelActivity;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;
import cn.solrelin.reward.OnGetRewardListener;
import cn.solrelin.reward.RewardActivity;
import cn.solrelin.reward.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

	/**
	 * The running application, used to read the diamond count and to set the music flag.
	 */
	private TowerChicksApp app;

	@Before
	public void setUp() throws Exception {
		Device.freshProcess();
		app = (TowerChicksApp) RuntimeEnvironment.getApplication();
	}

	private MainActivity startTitle() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		MainActivity activity = controller.get();
		View loading = activity.findViewById(R.id.iv_loading);
		// Ten seconds is only an upper limit for idleUntil; the first test checks that hiding
		// takes at least two seconds of real time.
		assertTrue(Device.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
		return activity;
	}

	private static MediaPlayer titleMusic() throws Exception {
		Field f = SoundManager.class.getDeclaredField("mpBg");
		f.setAccessible(true);
		// mpBg is private, so it is read by reflection; index 0 is the player the title screen
		// starts.
		return ((MediaPlayer[]) f.get(SoundManager.getInstance()))[0];
	}

	@Test
	public void startShowsTitleAndHidesLoadingAfterTwoSeconds() throws Exception {
		long begin = System.currentTimeMillis();
		MainActivity activity = startTitle();
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		for (int id : new int[] {R.id.bt_main, R.id.bt_more, R.id.btn_get_diamond}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		AnimationDrawable diamond = (AnimationDrawable) activity.findViewById(R.id.btn_get_diamond).getBackground();
		assertTrue(diamond.isRunning());
		assertTrue(titleMusic().isPlaying());

		activity.findViewById(R.id.bt_main).performClick();
		assertEquals(TowerLevelActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreOpensTheMarket() throws Exception {
		MainActivity activity = startTitle();
		activity.findViewById(R.id.bt_more).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.url_market), intent.getDataString());
	}

	@Test
	public void diamondOpensRewardsAndOnlyDiamondRewardsCount() throws Exception {
		MainActivity activity = startTitle();
		activity.findViewById(R.id.btn_get_diamond).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyRewardActivity.class.getName(), intent.getComponent().getClassName());

		MyRewardActivity reward = Robolectric.buildActivity(MyRewardActivity.class, intent).setup().get();
		// The offer wall's delivery, as the maker's service would hand it in.
		Field f = RewardActivity.class.getDeclaredField("listener");
		f.setAccessible(true);
		OnGetRewardListener listener = (OnGetRewardListener) f.get(reward);
		// The two rewards built with 3 as their first argument are expected to count: 5 plus 2 are
		// added to the starting 4 diamonds, giving 11. The item built with 1 and 100 is ignored.
		listener.onGetReward(new ArrayList<>(Arrays.asList(new RewardItem(3, 5), new RewardItem(1, 100), new RewardItem(3, 2))));
		assertEquals(4 + 7, app.getDiamondNum());
	}

	@Test
	public void backStopsAllSoundsAndCloses() throws Exception {
		MainActivity activity = startTitle();
		SoundManager before = SoundManager.getInstance();
		MediaPlayer music = titleMusic();
		assertTrue(music.isPlaying());
		Device.pressBack(activity);
		assertTrue(activity.isFinishing());
		// Back is expected to replace the SoundManager singleton and release the old title player,
		// which the shadow then reports in the END state.
		assertNotSame(before, SoundManager.getInstance());
		assertEquals("END", shadowOf(music).getState().name());
	}

	@Test
	public void musicFlagIsKeptAndHonoured() throws Exception {
		app.setMusicFlag(false);
		// setMusicFlag writes the flag to preferences at once, so it can be read straight
		// afterwards.
		assertFalse(app.getSharedPreferences(TowerChicksApp.PREFER_FILE, Context.MODE_PRIVATE).getBoolean(TowerChicksApp.MUSIC, true));
		startTitle();
		assertFalse(titleMusic().isPlaying());
		app.setMusicFlag(true);
		// With the flag on again, playBgSound starts track 0 and pauseBgSound stops it.
		SoundManager.getInstance().playBgSound(app, 0);
		assertTrue(titleMusic().isPlaying());
		SoundManager.getInstance().pauseBgSound(0);
		assertFalse(titleMusic().isPlaying());
	}
}
