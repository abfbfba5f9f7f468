/*
 * Plays real levels of TowerChicksActivity under Robolectric while the game thread runs, waiting
 * in real time through Device.idleUntil. It covers loading, waves, building and selling towers,
 * diamond items, speed, the pause panel, leaving during a load, the back key, and pan and zoom.
 * Assertions read the top-bar labels through play.text, the public fields of the activity and the
 * canvas, and static fields of Constant such as the scroll offsets.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.activity.MyRewardActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TowerLevelActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.sprite.DiGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.KongGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.SoftReference;

public class GameTest extends PlayingTest {

	@Test
	public void levelLoadsItsBitmapsAndShowsTheTopBar() throws Exception {
		play = Play.level(1);
		// The hidden progress panel shows that loading has finished.
		assertEquals(View.GONE, play.game.findViewById(R.id.rl_progress).getVisibility());
		ChicksCanvas canvas = play.canvas();
		assertNotNull(canvas);
		// The canvas starts its game thread asynchronously, so the test waits up to 5 s of real
		// time for it to be alive.
		assertTrue(Device.idleUntil(() -> canvas.mThread != null && canvas.mThread.isAlive(), 5000));
		assertEquals("1-01", play.text(R.id.tv_level));
		// Level 1 starts with 20 hp, 60 money and 2 waves, and shows 4 diamonds.
		assertEquals("20/20", play.text(R.id.tv_hp));
		assertEquals("60", play.text(R.id.tv_money));
		assertEquals("0/2", play.text(R.id.tv_bo));
		assertEquals("4", play.text(R.id.tv_diamond_sum));
		for (Bitmap[] arr : new Bitmap[][] {play.game.bmpStatics_s1, play.game.bmpBarrier, play.game.bmpJianBao,
				play.game.bmpDianji, play.game.bmpDuqi, play.game.bmpThunder, play.game.bmpMonsterDead,
				play.game.bmpDuBall, play.game.bmpFaZhen2, play.game.bmpFaZhen3, play.game.bmpBottomBar}) {
			for (Bitmap b : arr) {
				assertNotNull(b);
			}
		}
		for (Bitmap b : new Bitmap[] {play.game.bmpBgHP1, play.game.bmpBgHP2, play.game.bmpArrow, play.game.bmpBtnSell,
				play.game.bmpBtnUpGrade, play.game.bmpDiamond}) {
			assertNotNull(b);
		}
		// The tower and other bitmaps are held through SoftReferences, and each one must still be
		// held right after the load.
		for (SoftReference<Bitmap> ref : play.game.towerMap.values()) {
			assertNotNull(ref.get());
		}
		assertEquals(348, play.game.towerMap.size());
		for (SoftReference<Bitmap> ref : play.game.otherMap.values()) {
			assertNotNull(ref.get());
		}
	}

	@Test
	public void wavesWarnThenGroundAndAirMonstersCrossAndCostHp() throws Exception {
		play = Play.level(3);
		// Double speed shortens the real-time waits below.
		play.game.findViewById(R.id.bt_speed).performClick();
		// The map scrolled right hides the entry's arrow: the left edge warns instead.
		play.drag(400, 150, 0, 150);
		// Dragging 400 px to the left leaves the horizontal offset below -86.
		assertTrue(Constant.CANVAS_FMOVEDX < -86);
		View left = play.game.findViewById(R.id.iv_warning_left);
		assertTrue(Device.idleUntil(() -> left.getVisibility() == View.VISIBLE, 10000));
		// The wave counter reaching 1/3 marks the first wave as started.
		assertTrue(Device.idleUntil(() -> "1/3".equals(play.text(R.id.tv_bo)), 20000));
		ChicksCanvas canvas = play.canvas();
		assertTrue(Device.idleUntil(() -> canvas.diGuaiSprites.size() > 0 && canvas.kongGuaiSprites.size() > 0, 20000));
		DiGuaiSprite ground = canvas.diGuaiSprites.get(0);
		KongGuaiSprite air = canvas.kongGuaiSprites.get(0);
		float airX = air.fX;
		// Waits until the ground sprite's source[1] reaches 3 and the air sprite has moved more
		// than two cells (2 * SPAN) to the right of its starting x. After that, source[0] is still
		// 5.
		assertTrue(Device.idleUntil(() -> ground.source[1] >= 3 && air.fX > airX + 2 * Constant.SPAN, 20000));
		assertEquals(5, ground.source[0]);
		// The hp dropping means a monster reached the end, and by then the left warning has been
		// hidden again.
		assertTrue(Device.idleUntil(() -> !"20/20".equals(play.text(R.id.tv_hp)), 40000));
		assertEquals(View.GONE, left.getVisibility());
	}

	@Test
	public void towersAreBuiltOnFreeCellsForMoneyAndKillForMoney() throws Exception {
		play = Play.level(1);
		ChicksCanvas canvas = play.canvas();
		// A type-3 tower costs 40, taking the money from 60 to 20, and its cell reads 203. With 20
		// left, the fourth button and the dian drawable are disabled.
		play.place(3, 4, 6);
		assertEquals(1, canvas.towerSprites.size());
		assertEquals("20", play.text(R.id.tv_money));
		assertEquals(203, play.game.map[4][6]);
		assertEquals(R.drawable.btn_jian, shadowOf(play.game.findViewById(R.id.iv_tower_jian).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_dian_dis, shadowOf(play.game.findViewById(R.id.iv_tower_dian).getBackground()).getCreatedFromResId());
		assertEquals(0, play.game.iCanClickTower[3]);

		// None of these four placements builds anything: the tower count and the money stay the
		// same. The cell at row 4, column 6 already holds the first tower.
		play.place(3, 4, 5);
		play.place(0, 1, 7);
		play.place(0, 4, 6);
		play.place(0, 3, 3);
		assertEquals(1, canvas.towerSprites.size());
		assertEquals("20", play.text(R.id.tv_money));
		assertEquals(0, play.game.map[1][7]);

		// A type-1 tower costs the remaining 20, leaving 0, which disables the dao button.
		play.place(1, 5, 8);
		assertEquals(2, canvas.towerSprites.size());
		assertEquals("0", play.text(R.id.tv_money));
		assertEquals(R.drawable.btn_dao_dis, shadowOf(play.game.findViewById(R.id.iv_tower_dao).getBackground()).getCreatedFromResId());

		play.game.findViewById(R.id.bt_speed).performClick();
		// At double speed the existing towers kill monsters, and each kill pays money, within 60 s
		// of real time.
		assertTrue(Device.idleUntil(() -> Integer.parseInt(play.text(R.id.tv_money)) > 0, 60000));
	}

	@Test
	public void towerMenuUpgradesSellsAndCloses() throws Exception {
		play = Play.level(1);
		ChicksCanvas canvas = play.canvas();
		// A type-0 tower costs 10, taking the money from 60 to 50.
		play.place(0, 4, 6);
		assertEquals("50", play.text(R.id.tv_money));
		// Tapping a tower opens its menu sprite, with the limit display on.
		play.tap(Play.cellX(6), Play.cellY(4));
		assertEquals(1, canvas.updataSprites.size());
		assertTrue(canvas.updataSprites.get(0).bLimitShowFlag);
		// The upgrade box is right of the tower: 15 for the first level, 20 for the second.
		play.tap(Play.cellX(7) + Constant.SPAN / 2f, Play.cellY(4) - Constant.SPAN / 2f);
		// Trace: 50 - 15 = 35 after the first upgrade, then 35 - 20 = 15 after the second.
		assertEquals(1, canvas.updataSprites.get(0).iLevel);
		assertEquals("35", play.text(R.id.tv_money));
		play.tap(Play.cellX(7) + Constant.SPAN / 2f, Play.cellY(4) - Constant.SPAN / 2f);
		assertEquals(2, canvas.updataSprites.get(0).iLevel);
		assertEquals("15", play.text(R.id.tv_money));
		// Tapping elsewhere closes the menu.
		play.tap(Play.cellX(10), Play.cellY(2));
		assertEquals(0, canvas.updataSprites.size());
		assertEquals(1, canvas.towerSprites.size());
		assertFalse(Constant.SHOW_UPDATA_FLAG);

		play.place(0, 2, 5);
		// Another type-0 tower leaves 15 - 10 = 5. That is less than the 15 the upgrade needs, so
		// the upgrade tap changes nothing.
		assertEquals("5", play.text(R.id.tv_money));
		play.tap(Play.cellX(5), Play.cellY(2));
		play.tap(Play.cellX(6) + Constant.SPAN / 2f, Play.cellY(2) - Constant.SPAN / 2f);
		assertEquals("5", play.text(R.id.tv_money));
		assertEquals(0, canvas.updataSprites.get(0).iLevel);
		// The sell box is left of the tower: half the tower's price back.
		play.tap(Play.cellX(4), Play.cellY(2) - Constant.SPAN / 2f);
		// Trace: half of the tower's 10 is 5, and 5 + 5 = 10. Selling also frees the tower's cell.
		assertEquals("10", play.text(R.id.tv_money));
		assertEquals(0, canvas.updataSprites.size());
		assertEquals(1, canvas.towerSprites.size());
		assertEquals(0, play.game.map[2][5]);
	}

	@Test
	public void diamondItemsCostDiamondsAndTooFewOfferFreeOnes() throws Exception {
		play = Play.level(1);
		ChicksCanvas canvas = play.canvas();
		// Stabs on the path hurt the monsters that walk over them.
		for (int row = 3; row <= 5; row++) {
			// Stabs go on path cells, each marked 300, and each costs one diamond, so 4 becomes 1.
			play.place(-1, row, 7);
			assertEquals(300, play.game.map[row][7]);
		}
		assertEquals(3, canvas.stabSprites.size());
		assertEquals("1", play.text(R.id.tv_diamond_sum));
		// A bomb needs more diamonds than the 1 left. Instead of building, the game pauses and
		// shows the offer of free diamonds.
		play.place(-2, 6, 9);
		assertEquals(0, canvas.bombSprites.size());
		assertEquals(Constant.STATE_GAME_PAUSE, play.game.iGameState);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(play.game.getString(R.string.freegetdiamond), ((TextView) offer.findViewById(R.id.tv_exit)).getText().toString());
		// Accepting starts MyRewardActivity and closes the dialog. The option button then resumes
		// the game.
		offer.findViewById(R.id.btn_right).performClick();
		assertEquals(MyRewardActivity.class.getName(), shadowOf(play.game).getNextStartedActivity().getComponent().getClassName());
		assertFalse(offer.isShowing());
		play.game.findViewById(R.id.bt_option).performClick();
		assertEquals(Constant.STATE_GAME_RUN, play.game.iGameState);

		// Only the stabs are fighting, so this waits up to 60 s for kills to lift the money above
		// 60.
		assertTrue(Device.idleUntil(() -> Integer.parseInt(play.text(R.id.tv_money)) > 60, 60000));
		// A stab sells for 50.
		int money = Integer.parseInt(play.text(R.id.tv_money));
		play.tap(Play.cellX(7), Play.cellY(3));
		assertEquals(1, canvas.stabUpdataSprites.size());
		play.tap(Play.cellX(6), Play.cellY(3) - Constant.SPAN / 2f);
		// At least 50 comes back, because kills during the tap can add more.
		assertTrue(Integer.parseInt(play.text(R.id.tv_money)) >= money + 50);
		assertEquals(0, canvas.stabUpdataSprites.size());
		assertTrue(play.game.map[3][7] <= 0);

		TowerChicksApp app = (TowerChicksApp) play.game.getApplication();
		// With 3 diamonds set and the level replayed from the pause panel, a bomb takes all 3,
		// leaving 0 both on the label and in the app.
		app.setDiamondNum(3);
		play.game.findViewById(R.id.bt_option).performClick();
		play.game.findViewById(R.id.btn_down_replay).performClick();
		play.place(-2, 6, 9);
		assertEquals(1, canvas.bombSprites.size());
		assertEquals("0", play.text(R.id.tv_diamond_sum));
		assertEquals(0, app.getDiamondNum());
	}

	@Test
	public void speedButtonDoublesAndBack() throws Exception {
		play = Play.level(1);
		play.game.findViewById(R.id.bt_speed).performClick();
		// The button switches between 1 and 2, and the label reads X2 or nothing.
		assertEquals(2, play.game.iDoubleSpeed);
		assertEquals("X2", play.text(R.id.tv_speed));
		play.game.findViewById(R.id.bt_speed).performClick();
		assertEquals(1, play.game.iDoubleSpeed);
		assertEquals("", play.text(R.id.tv_speed));
	}

	@Test
	public void optionPausesWithThePanelAndResumes() throws Exception {
		play = Play.level(1);
		View panel = play.game.findViewById(R.id.rl_pause);
		play.game.findViewById(R.id.bt_option).performClick();
		assertEquals(Constant.STATE_GAME_PAUSE, play.game.iGameState);
		assertEquals(View.VISIBLE, panel.getVisibility());
		TowerChicksApp app = (TowerChicksApp) play.game.getApplication();
		// The music button flips the app's flag and swaps its drawable between off and on.
		play.game.findViewById(R.id.btn_down_music).performClick();
		assertFalse(app.getMusicFlag());
		assertEquals(R.drawable.btn_sound_off, shadowOf(play.game.findViewById(R.id.btn_down_music).getBackground()).getCreatedFromResId());
		play.game.findViewById(R.id.btn_down_music).performClick();
		assertTrue(app.getMusicFlag());
		play.game.findViewById(R.id.bt_option).performClick();
		assertEquals(Constant.STATE_GAME_RUN, play.game.iGameState);
		// The panel hides asynchronously after the resume, so the test waits for it.
		assertTrue(Device.idleUntil(() -> panel.getVisibility() == View.GONE, 3000));

		play.place(0, 4, 6);
		play.game.findViewById(R.id.bt_option).performClick();
		// Replay restores the starting 60 money and removes the tower, both from the sprites and
		// from the map.
		play.game.findViewById(R.id.btn_down_replay).performClick();
		assertEquals(Constant.STATE_GAME_RUN, play.game.iGameState);
		assertEquals("60", play.text(R.id.tv_money));
		assertEquals(0, play.canvas().towerSprites.size());
		assertEquals(0, play.game.map[4][6]);

		play.game.findViewById(R.id.bt_option).performClick();
		play.game.findViewById(R.id.btn_down_back).performClick();
		assertTrue(Device.idleUntil(() -> play.game.isFinishing(), 3000));
		Intent intent = shadowOf(play.game).getNextStartedActivity();
		assertEquals(TowerLevelActivity.class.getName(), intent.getComponent().getClassName());
		// Back from the pause panel finishes the game and opens the level list with CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void leavingWhileTheLevelLoadsComesBackToThePausePanel() throws Exception {
		// A level played and left before, so the shared state reads loading.
		Play before = Play.level(1);
		// Clearing the thread flag before destroying lets the old game thread end, and the new
		// activity reuses the same intent.
		before.canvas().mThread.bThreadFlag = false;
		before.controller.pause().stop().destroy();
		play = new Play(Robolectric.buildActivity(TowerChicksActivity.class, before.game.getIntent()).setup());
		// The player leaves before the level has loaded, and comes back once it has.
		play.controller.pause().stop();
		View progress = play.game.findViewById(R.id.rl_progress);
		assertTrue(Device.idleUntil(() -> progress.getVisibility() == View.GONE, 60000));
		// Returning after the load ends on the pause panel rather than in play, and the option
		// button resumes the game.
		play.controller.restart().resume().windowFocusChanged(true);
		assertEquals(View.VISIBLE, play.game.findViewById(R.id.rl_pause).getVisibility());
		play.game.findViewById(R.id.bt_option).performClick();
		assertEquals(Constant.STATE_GAME_RUN, play.game.iGameState);
	}

	@Test
	public void backKeyPausesAndAsksToLeave() throws Exception {
		play = Play.level(1);
		// Back pauses the game and asks to leave. The wrong button resumes play; the right button
		// finishes the game and opens the level list for scene 1.
		Device.pressBack(play.game);
		assertEquals(Constant.STATE_GAME_PAUSE, play.game.iGameState);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(play.game.getString(R.string.doexit), ((TextView) ask.findViewById(R.id.tv_exit)).getText().toString());
		ask.findViewById(R.id.btn_wrong).performClick();
		assertFalse(ask.isShowing());
		assertEquals(Constant.STATE_GAME_RUN, play.game.iGameState);

		Device.pressBack(play.game);
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_right).performClick();
		assertTrue(Device.idleUntil(() -> play.game.isFinishing(), 3000));
		Intent intent = shadowOf(play.game).getNextStartedActivity();
		assertEquals(TowerLevelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("sence", 0));
	}

	@Test
	public void mapPansAndZoomsWithinItsBoundsAndDoubleTapResets() throws Exception {
		play = Play.level(1);
		ChicksCanvas canvas = play.canvas();
		// A drag of (-50, -30) moves the offsets by exactly that amount.
		play.drag(300, 200, 250, 170);
		assertEquals(-50, Constant.CANVAS_FMOVEDX, 0.01);
		assertEquals(-30, Constant.CANVAS_FMOVEDY, 0.01);
		play.drag(400, 250, -600, -600);
		// Offsets are clamped to the screen size minus the map's 683 x 512, scaled by
		// DENSITY_DEFAULT, and at most 0.
		assertEquals(Constant.SCREEN_WIDTH - 683 * Constant.DENSITY_DEFAULT, Constant.CANVAS_FMOVEDX, 0.01);
		assertEquals(Constant.SCREEN_HEIGHT - 512 * Constant.DENSITY_DEFAULT, Constant.CANVAS_FMOVEDY, 0.01);
		play.drag(0, 0, 900, 900);
		assertEquals(0, Constant.CANVAS_FMOVEDX, 0.01);
		assertEquals(0, Constant.CANVAS_FMOVEDY, 0.01);

		// The first pinch ends at CANVAS_SCALEMIN and the second at 1, so the scale stays in that
		// range. The third lands between them.
		play.pinch(100, 300, 200, 200);
		assertEquals(Constant.CANVAS_SCALEMIN, canvas.fScale, 0.01);
		play.pinch(150, 250, 10, 440);
		assertEquals(1f, canvas.fScale, 0.01);
		play.pinch(100, 300, 120, 280);
		assertTrue(canvas.fScale < 1f && canvas.fScale > Constant.CANVAS_SCALEMIN);
		play.tap(200, 150);
		// A condition that is never true simply lets 100 ms of real time pass, moving the looper
		// clock forward, so the two taps count as a double tap and reset the scale to 1.
		Device.idleUntil(() -> false, 100);
		play.tap(200, 150);
		assertEquals(1f, canvas.fScale, 0.001);
	}
}
