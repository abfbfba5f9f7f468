/*
 * Checks the game's rule methods and messages on a level paused right after opening, plus
 * FBSGame's path search on a hand-made grid. Messages are sent through the activity's own handler,
 * and the main looper is idled once so that the handler has run before anything is asserted.
 * Persisted figures are read back from the app's shared preferences file.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.FBSGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/** The rules under the play: money, diamonds, stars, progress and paths. */
public class GameRulesTest extends PlayingTest {

	/** A level opened and paused, so no monster changes the figures. */
	private TowerChicksActivity pausedLevel(int level) throws Exception {
		play = Play.level(level);
		play.game.option();
		return play.game;
	}

	private static void send(TowerChicksActivity game, int what, int arg1) throws InterruptedException {
		Message msg = game.myHandler.obtainMessage(what, arg1, 0);
		game.myHandler.sendMessage(msg);
		// A condition that is already true with a zero timeout idles the looper once, for the time
		// elapsed, and returns. This delivers the message just sent.
		Device.idleUntil(() -> true, 0);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(TowerChicksApp.PREFER_FILE, Context.MODE_PRIVATE);
	}

	@Test
	public void moneyTableAndItsThreeModes() throws Exception {
		TowerChicksActivity game = pausedLevel(1);
		assertEquals(50, game.setMoney(1, 1));
		assertEquals(0, game.setMoney(12, 1));
		// Once the money has run out, mode 1 returns -1 and leaves iMoney at 0.
		assertEquals(-1, game.setMoney(1, 1));
		assertEquals(0, game.iMoney);
		assertEquals(10, game.setMoney(22, 0));
		assertEquals(3, game.setMoney(5, 0));
		assertEquals(103, game.setMoney(110, 2));
		assertEquals(113, game.setMoney(104, 2));
		assertEquals(113, game.setMoney(50, 2));
		assertEquals(113, game.setMoney(1, 3));
		// The money label is updated through the looper, so it shows 113 only after this idle.
		Device.idleUntil(() -> true, 0);
		assertEquals("113", play.text(R.id.tv_money));
	}

	@Test
	public void towerButtonsFollowTheMoney() throws Exception {
		TowerChicksActivity game = pausedLevel(1);
		// The thresholds fall at 40, 30, 20 and 10 for buttons four to one. Example: 29 enables
		// only the first two buttons, giving {1, 1, 0, 0}.
		int[][] expected = {{1, 1, 1, 1}, {1, 1, 1, 0}, {1, 1, 1, 0}, {1, 1, 0, 0}, {1, 1, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {0, 0, 0, 0}};
		int[] money = {40, 39, 30, 29, 20, 19, 10, 9};
		for (int i = 0; i < money.length; i++) {
			game.iMoney = money[i];
			// Mode 2 with 0 re-evaluates the buttons against the money that was just set.
			game.setMoney(0, 2);
			Device.idleUntil(() -> true, 0);
			assertArrayEquals("money " + money[i], expected[i], game.iCanClickTower);
		}
		// After the last step, with money at 9, the dao button shows its disabled drawable.
		assertEquals(R.drawable.btn_dao_dis, shadowOf(game.findViewById(R.id.iv_tower_dao).getBackground()).getCreatedFromResId());
	}

	@Test
	public void itemButtonsFollowTheDiamonds() throws Exception {
		TowerChicksActivity game = pausedLevel(1);
		assertArrayEquals(new int[] {1, 1}, game.iCanClickDiamond);
		// The 4 starting diamonds go to 0, and then come back one at a time. At 1 diamond only the
		// second item is enabled; at 3 both are.
		send(game, Constant.MSG_SET_DIAMOND, -4);
		assertArrayEquals(new int[] {0, 0}, game.iCanClickDiamond);
		send(game, Constant.MSG_SET_DIAMOND, 1);
		assertArrayEquals(new int[] {0, 1}, game.iCanClickDiamond);
		send(game, Constant.MSG_SET_DIAMOND, 1);
		assertArrayEquals(new int[] {0, 1}, game.iCanClickDiamond);
		send(game, Constant.MSG_SET_DIAMOND, 1);
		assertArrayEquals(new int[] {1, 1}, game.iCanClickDiamond);
		assertEquals(3, prefs().getInt("diamond", 0));
	}

	@Test
	public void starsComeFromHpAndOnlyBetterOnesAreKept() throws Exception {
		TowerChicksActivity game = pausedLevel(1);
		// Each round loses more hp, so the hp left runs 13, then 12, then 6. These give 3, 2 and 1
		// stars, and the final label reads 6/20.
		int[] hpLost = {7, 1, 6};
		int[] stars = {3, 2, 1};
		int diamonds = 4;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < hpLost[i]; j++) {
				send(game, Constant.MSG_SET_HP, 0);
			}
			send(game, Constant.MSG_ACCESS_LEVEL, 0);
			assertEquals(stars[i], Device.nextStarted(game, 2000).getIntExtra("dedaostar", 0));
			// Every win adds its stars to the diamonds, starting from 4. The stored best for 1-1
			// stays 3, because worse results are not kept.
			diamonds += stars[i];
			assertEquals(diamonds, prefs().getInt("diamond", 0));
			assertEquals(3, prefs().getInt("sence1level1", 0));
		}
		assertEquals("6/20", play.text(R.id.tv_hp));
	}

	@Test
	public void progressMovesOnlyWhenTheFurthestLevelIsWon() throws Exception {
		prefs().edit().putInt("level", 11).commit();
		TowerChicksActivity game = pausedLevel(2);
		send(game, Constant.MSG_ACCESS_LEVEL, 0);
		// With 11 stored, winning level 2 moves the progress to 12.
		assertEquals(12, prefs().getInt("level", 10));
		// Won again, 1-2 is no longer the furthest level.
		send(game, Constant.MSG_ACCESS_LEVEL, 0);
		assertEquals(12, prefs().getInt("level", 10));
	}

	@Test
	public void pathsAreFoundAroundWallsAndNotThroughThem() {
		// The grid has 11 rows and 16 columns. Row 5 is a wall of 1s except column 15, so a route
		// from the top half to the bottom half must pass through the cell at row 5, column 15.
		int[][] map = new int[11][16];
		for (int c = 0; c < 15; c++) {
			map[5][c] = 1;
		}
		// The cell marked 300 must stay walkable, and the test allows it in the path. The cell
		// marked -2 is open ground.
		map[3][4] = 300;
		map[7][4] = -2;
		LinkedList<int[]> path = new LinkedList<int[]>();
		FBSGame game = new FBSGame(RuntimeEnvironment.getApplication(), map, path);
		ArrayList<int[]> target = new ArrayList<int[]>(Arrays.asList(new int[] {10, 4}));
		// A return of 1 means a route was found, and the path runs from the start cell to the
		// target.
		assertEquals(1, game.BFSAStar(new int[] {0, 4}, target));
		assertArrayEquals(new int[] {0, 4}, path.getFirst());
		assertArrayEquals(new int[] {10, 4}, path.getLast());
		int[] previous = path.getFirst();
		for (int[] cell : path) {
			assertTrue(map[cell[0]][cell[1]] <= 0 || map[cell[0]][cell[1]] == 300);
			// Consecutive cells differ by at most one step along a single axis.
			assertTrue(Math.abs(cell[0] - previous[0]) + Math.abs(cell[1] - previous[1]) <= 1);
			previous = cell;
		}
		assertArrayEquals(new int[] {5, 15}, path.stream().filter(c -> c[0] == 5).findFirst().get());

		// Setting the gap to 200 closes it, so no route exists and the search returns 0.
		map[5][15] = 200;
		assertEquals(0, game.BFSAStar(new int[] {0, 4}, target));
		assertEquals(1, game.BFSAStar(new int[] {10, 4}, target));
		// The second route found by the same search holds only its own cells.
		assertEquals(1, path.size());
	}
}
