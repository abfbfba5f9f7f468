package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A player at the game screen: opens a level as the level list does, and touches the screen. */
public class Play {

	public final ActivityController<TowerChicksActivity> controller;
	public final TowerChicksActivity game;

	public Play(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(TowerChicksActivity.class, intent).create();
		// On a device the window has focus long before the bitmaps finish loading.
		controller.get().onWindowFocusChanged(true);
		controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		game = controller.get();
		assertTrue(Device.idleUntil(() -> game.iGameState == Constant.STATE_GAME_RUN, 60000));
	}

	/** A game screen whose life the test itself drives. */
	public Play(ActivityController<TowerChicksActivity> controller) {
		this.controller = controller;
		game = controller.get();
	}

	public static Play level(int level) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TowerChicksActivity.class);
		intent.putExtra("sence", 1);
		intent.putExtra("level", level);
		return new Play(intent);
	}

	/** The system's part once the game has finished itself: pause, stop, destroy. */
	public void closeFinished() {
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
	}

	public ChicksCanvas canvas() {
		ViewGroup main = game.findViewById(R.id.rl_main);
		return (ChicksCanvas) main.getChildAt(0);
	}

	public String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** Screen x of a map column's centre, at the current pan and at zoom 1. */
	public static float cellX(int col) {
		return (col * Constant.SPAN + Constant.SPAN / 2f + Constant.CANVAS_FMOVEDX);
	}

	public static float cellY(int row) {
		return (row * Constant.SPAN + Constant.SPAN / 2f + Constant.CANVAS_FMOVEDY);
	}

	/** Screen x of a bottom-bar slot: 0-3 the towers, -1 the stab, -2 the bomb. */
	public static float slotX(int slot) {
		if (slot >= 0) {
			return Constant.MENU_FX + (slot * 62 + 31) * Constant.DENSITY_DEFAULT;
		}
		return Constant.MENU_FX - 10 * Constant.DENSITY_DEFAULT - (slot == -1 ? 27 : 81) * Constant.DENSITY_DEFAULT;
	}

	private long downTime;

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Press, move in a few steps, release: a finger dragging across the screen. */
	public void drag(float fromX, float fromY, float toX, float toY) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
			Thread.sleep(30);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		Device.idleUntil(() -> true, 0);
	}

	public void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		Device.idleUntil(() -> true, 0);
	}

	/** Two fingers on a horizontal line, moving from one spread to another. */
	public void pinch(float fromLeft, float fromRight, float toLeft, float toRight) throws InterruptedException {
		float y = 150;
		touch(MotionEvent.ACTION_DOWN, fromLeft, y);
		for (int i = 0; i <= 4; i++) {
			float left = fromLeft + (toLeft - fromLeft) * i / 4, right = fromRight + (toRight - fromRight) * i / 4;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			twoFingers(action, left, right, y);
		}
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), toLeft, toRight, y);
		touch(MotionEvent.ACTION_UP, toLeft, y);
		Device.idleUntil(() -> true, 0);
	}

	private void twoFingers(int action, float left, float right, float y) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = i == 0 ? left : right;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags from a bottom-bar slot onto a map cell. */
	public void place(int slot, int row, int col) throws InterruptedException {
		drag(slotX(slot), Constant.MENU_FY, cellX(col), cellY(row));
	}
}
