/*
 * Plays levels to their end at double speed and in real time, waiting until the game starts
 * ResultActivity. It then builds that screen from the game's intent and clicks its buttons. The
 * game is paused while the result screen covers it and resumed after the choice, as on a device.
 * The checks cover the stars, progress and diamonds stored in preferences and the activity that
 * opens next.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.solrelin.entertainment.towerchickslite.activity.ResultActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TempActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TowerLevelActivity;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Levels played to their end, and the result screen's way back into the game. */
public class LevelEndTest extends PlayingTest {

	/**
	 * Opens a level and plays it at double speed with no towers until the game opens the result
	 * screen, then covers the game with it.
	 */
	private Intent playToTheEnd(int level) throws Exception {
		play = Play.level(level);
		play.game.findViewById(R.id.bt_speed).performClick();
		// Without towers the end comes only after every wave has run, so up to 120 s of real time
		// is allowed.
		Intent result = Device.nextStarted(play.game, 120000);
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		play.controller.pause();
		return result;
	}

	/** Presses one of the result screen's buttons; the game comes back to the front. */
	private void choose(Intent result, int button) {
		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
		screen.findViewById(button).performClick();
		// Each of the buttons finishes the result screen.
		assertTrue(screen.isFinishing());
		play.controller.resume();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(TowerChicksApp.PREFER_FILE, Context.MODE_PRIVATE);
	}

	@Test
	public void clearingTheLastWaveWinsAndNextOpensTheNextLevel() throws Exception {
		Intent result = playToTheEnd(1);
		assertTrue(result.getBooleanExtra("result", false));
		// Ten monsters got through: 10 hp left is two stars.
		assertEquals("10/20", play.text(R.id.tv_hp));
		assertEquals("2/2", play.text(R.id.tv_bo));
		assertEquals(2, result.getIntExtra("dedaostar", 0));
		assertEquals(2, prefs().getInt("sence1level1", 0));
		// The first win moves the progress from the default 10 to 11, and the diamonds go from 4
		// to 4 + 2 = 6.
		assertEquals(11, prefs().getInt("level", 10));
		assertEquals(6, prefs().getInt("diamond", 0));

		choose(result, R.id.bt_nextlevel);
		// Next goes through TempActivity, which starts the game at level 1-02 and finishes itself.
		Intent next = Device.nextStarted(play.game, 3000);
		play.closeFinished();
		assertEquals(TempActivity.class.getName(), next.getComponent().getClassName());
		TempActivity temp = Robolectric.buildActivity(TempActivity.class, next).setup().get();
		Intent game = Device.nextStarted(temp, 1000);
		assertEquals(TowerChicksActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(temp.isFinishing());
		play = new Play(game);
		assertEquals("1-02", play.text(R.id.tv_level));
	}

	@Test
	public void losingAllHpLosesAndReplayRestartsTheLevel() throws Exception {
		// 1-3 has 25 monsters for 20 hp: with no towers the last hp goes in wave 3 of 3.
		Intent result = playToTheEnd(3);
		assertFalse(result.getBooleanExtra("result", true));
		assertEquals("0/20", play.text(R.id.tv_hp));
		assertEquals("3/3", play.text(R.id.tv_bo));
		assertTrue(play.canvas().diGuaiSprites.size() + play.canvas().kongGuaiSprites.size() > 0);
		// A loss leaves the progress at 10. No second result screen follows within 3 s, even
		// though monsters are still on the map.
		assertEquals(10, prefs().getInt("level", 10));
		assertNull("one result screen only", Device.nextStarted(play.game, 3000));

		choose(result, R.id.bt_replay);
		assertTrue(Device.idleUntil(() -> play.game.iGameState == Constant.STATE_GAME_RUN, 20000));
		assertEquals("20/20", play.text(R.id.tv_hp));
		// Replay restores the full hp, level 3's starting 80 money and the wave count, keeps the
		// tower bitmaps loaded, and sends the first wave again.
		assertEquals("80", play.text(R.id.tv_money));
		assertEquals("0/3", play.text(R.id.tv_bo));
		assertEquals(0, play.canvas().diGuaiSprites.size());
		assertTrue(play.game.towerMap.size() > 0);
		assertTrue(Device.idleUntil(() -> "1/3".equals(play.text(R.id.tv_bo)), 20000));
	}

	@Test
	public void backLeavesForTheLevelListAndNextAfterTheLastLevelOffersTheFullVersion() throws Exception {
		play = Play.level(5);
		play.controller.pause();
		// A won result intent is made by hand, so level 5 need not be played through.
		Intent won = new Intent(play.game, ResultActivity.class).putExtra("result", true).putExtra("dedaostar", 3);
		choose(won, R.id.bt_back);
		Intent next = Device.nextStarted(play.game, 3000);
		assertEquals(TowerLevelActivity.class.getName(), next.getComponent().getClassName());
		play.closeFinished();

		play = Play.level(5);
		play.controller.pause();
		choose(won, R.id.bt_nextlevel);
		next = Device.nextStarted(play.game, 3000);
		assertEquals(TowerLevelActivity.class.getName(), next.getComponent().getClassName());
		// From level 5, next also opens the level list, with the extra "more" set to "dialog".
		assertEquals("dialog", next.getStringExtra("more"));
	}
}
