package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.sprite.DiGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.DuBaoSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.KongGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.WarnSprite;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/** The rules of monsters, towers and shots, on level 1 with the test drawing each frame. */
public class SpriteRulesTest extends PlayingTest {

	private ChicksCanvas canvas;
	private Canvas frame;

	/** Level 1 once its first wave is loaded, with the drawing thread stopped. */
	private void levelOneFrameByFrame() throws Exception {
		play = Play.level(1);
		canvas = play.canvas();
		assertTrue(Device.idleUntil(() -> play.game.niguai != null && canvas.mThread != null, 5000));
		canvas.mThread.bThreadFlag = false;
		canvas.mThread.join();
		frame = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	}

	private void draw(int frames) throws InterruptedException {
		for (int i = 0; i < frames; i++) {
			canvas.doDraw(frame);
		}
		Device.idleUntil(() -> true, 0);
	}

	private static ArrayList<Integer> entry(int row, int col) {
		return new ArrayList<Integer>(Arrays.asList(row * 16 + col));
	}

	private static boolean drawnAt(Bitmap bmp, float x, float y) {
		return Color.alpha(bmp.getPixel((int) x, (int) y)) > 0;
	}

	@Test
	public void flyersFromTheBottomRowFlyUpAcrossTheMap() throws Exception {
		levelOneFrameByFrame();
		play.game.decodeGuaiBmp(new LinkedList<Integer>(Arrays.asList(8)));
		// Level 1's only top-row cell is its entry at column 7: one flyer heads straight up to
		// it, the other on a diagonal.
		KongGuaiSprite straight = new KongGuaiSprite(play.game, 7, entry(10, 7), canvas);
		KongGuaiSprite diagonal = new KongGuaiSprite(play.game, 7, entry(10, 5), canvas);
		float straightY = straight.fY, diagonalX = diagonal.fX, diagonalY = diagonal.fY;
		canvas.kongGuaiSprites.addAll(Arrays.asList(straight, diagonal));
		draw(20);
		assertTrue(canvas.kongGuaiSprites.containsAll(Arrays.asList(straight, diagonal)));
		assertTrue(straight.fY < straightY - Constant.SPAN / 2f);
		assertTrue(diagonal.fY < diagonalY - Constant.SPAN / 2f && diagonal.fX > diagonalX);
		assertEquals("20/20", play.text(R.id.tv_hp));
	}

	@Test
	public void everyOpenCellBesideAnEntryGetsAnArrow() throws Exception {
		levelOneFrameByFrame();
		// A map whose top entry has open cells on both sides as well as below.
		play.game.map[0][6] = 0;
		play.game.map[0][8] = 0;
		WarnSprite warn = new WarnSprite(play.game, canvas);
		warn.setEntrys(entry(0, 7));
		Bitmap bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		warn.onDraw(new Canvas(bmp));
		// A top-row arrow points down, centred 10 density units above its cell's centre.
		for (int[] cell : new int[][] {{1, 7}, {0, 6}, {0, 8}}) {
			assertTrue(drawnAt(bmp, Play.cellX(cell[1]), Play.cellY(cell[0]) - 10 * Constant.DENSITY_DEFAULT));
		}
	}

	@Test
	public void aMonsterThatDropsNoDiamondLeavesNothingBehind() throws Exception {
		levelOneFrameByFrame();
		DiGuaiSprite monster = new DiGuaiSprite(play.game, 0, entry(0, 7), canvas, 1);
		canvas.diGuaiSprites.add(monster);
		monster.doAfterDead();
		assertEquals(1, canvas.deadSprites.size());
		draw(play.game.bmpMonsterDead.length + 1);
		assertEquals(0, canvas.deadSprites.size());
	}

	@Test
	public void anUpgradingTowerHitsTheMonsterInRangeOnce() throws Exception {
		levelOneFrameByFrame();
		// A thunder tower beside the path, two rows below the entry.
		play.place(2, 2, 6);
		canvas.diGuaiSprites.add(new DiGuaiSprite(play.game, 0, entry(0, 7), canvas, 1));
		for (int i = 0; i < 40 && canvas.thunderSprites.isEmpty(); i++) {
			draw(1);
		}
		assertEquals(1, canvas.thunderSprites.size());
		play.game.iMoney = 100;
		play.tap(Play.cellX(6), Play.cellY(2));
		play.tap(Play.cellX(7) + Constant.SPAN / 2f, Play.cellY(2) - Constant.SPAN / 2f);
		assertEquals(1, canvas.updataSprites.get(0).iLevel);
		canvas.thunderSprites.clear();
		// Six frames of the upgrade, with the monster in range all along, then one attack.
		draw(7);
		assertEquals(1, canvas.thunderSprites.size());
	}

	@Test
	public void aPoisonShotAtDoubleSpeedLandsOnItsTarget() throws Exception {
		levelOneFrameByFrame();
		play.game.findViewById(R.id.bt_speed).performClick();
		DuBaoSprite shot = new DuBaoSprite(play.game, canvas, new float[] {20, 100}, new float[] {300, 100}, 0);
		Bitmap bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas onBmp = new Canvas(bmp);
		for (int i = 0; i < 3; i++) {
			shot.onDraw(onBmp);
		}
		bmp.eraseColor(Color.TRANSPARENT);
		shot.onDraw(onBmp);
		// The burst is centred where the ball's centre came down.
		Bitmap ball = play.game.bmpDuBall[0];
		assertTrue(drawnAt(bmp, 300 + ball.getWidth() / 2f, 100 + ball.getHeight() / 2f));
		assertFalse(drawnAt(bmp, 160 + ball.getWidth() / 2f, 100 + ball.getHeight() / 2f));
	}
}
