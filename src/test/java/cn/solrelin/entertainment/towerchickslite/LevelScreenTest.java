/*
 * Drives the level-selection screen under Robolectric and checks it against stored preferences:
 * which level buttons are open or locked, the diamond count, the star images and where clicks
 * lead. Each test builds the screen through open, and stores progress with store before opening
 * when it needs any. Drawables are read back through the shadow's source resource id. Clicks on
 * open levels are expected to start the game screen and finish this one, while locked levels start
 * nothing.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.activity.TowerLevelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

	/**
	 * Index i holds level i+1's button; STARS holds that level's star image at the same index, so
	 * one loop can walk both arrays.
	 */
	private static final int[] BUTTONS = {R.id.bt_level1, R.id.bt_level2, R.id.bt_level3, R.id.bt_level4, R.id.bt_level5};
	private static final int[] STARS = {R.id.iv_level1, R.id.iv_level2, R.id.iv_level3, R.id.iv_level4, R.id.iv_level5};

	@Before
	public void setUp() throws Exception {
		Device.freshProcess();
		Device.titleScreenShown();
	}

	/**
	 * A null intent opens the screen as the title screen would; setup runs create through resume,
	 * so the views are ready to click.
	 */
	private TowerLevelActivity open(Intent intent) {
		return Robolectric.buildActivity(TowerLevelActivity.class, intent).setup().get();
	}

	/**
	 * commit writes synchronously, unlike apply, so the value is stored before the activity reads
	 * it on create.
	 */
	private static void store(String key, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(TowerChicksApp.PREFER_FILE, Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	/**
	 * Backgrounds are compared by the drawable resource they were inflated from, because drawable
	 * instances cannot be compared directly.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void freshInstallOpensOnlyLevelOne() {
		// With nothing stored, the screen shows four diamonds and only the first level is open.
		TowerLevelActivity activity = open(null);
		assertEquals("x4", ((TextView) activity.findViewById(R.id.tv_diamondnum)).getText().toString());
		assertEquals(R.drawable.btn_level1_item, background(activity.findViewById(R.id.bt_level1)));
		for (int i = 1; i < 5; i++) {
			assertEquals(R.drawable.level_1_item_lock, background(activity.findViewById(BUTTONS[i])));
			// Clicking a locked button must neither start an activity nor finish the screen, which
			// the two assertions after the loop check.
			activity.findViewById(BUTTONS[i]).performClick();
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.bt_level1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TowerChicksActivity.class.getName(), intent.getComponent().getClassName());
		// The game screen receives both a level and a "sence" extra, here level 1 of scene 1.
		assertEquals(1, intent.getIntExtra("level", 0));
		assertEquals(1, intent.getIntExtra("sence", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storedProgressAndStarsAreShown() {
		// A stored "level" of 13 is expected to open buttons one to four and keep button five
		// locked. Each star image comes from its sence1levelN key, and levels with no key show
		// star0.
		store("level", 13);
		store("diamond", 9);
		store("sence1level1", 3);
		store("sence1level2", 1);
		store("sence1level3", 2);
		TowerLevelActivity activity = open(null);
		assertEquals("x9", ((TextView) activity.findViewById(R.id.tv_diamondnum)).getText().toString());
		for (int i = 0; i < 4; i++) {
			assertEquals(R.drawable.btn_level1_item, background(activity.findViewById(BUTTONS[i])));
		}
		assertEquals(R.drawable.level_1_item_lock, background(activity.findViewById(R.id.bt_level5)));
		int[] expected = {R.drawable.star3, R.drawable.star1, R.drawable.star2, R.drawable.star0, R.drawable.star0};
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], background(activity.findViewById(STARS[i])));
		}
		activity.findViewById(R.id.bt_level4).performClick();
		assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("level", 0));
	}

	@Test
	public void moreShowsTheFullVersionDialog() {
		TowerLevelActivity activity = open(null);
		// bt_level6 opens the full-version dialog. The dialog ignores Back and closes only from
		// its own buttons.
		activity.findViewById(R.id.bt_level6).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.allversion), ((TextView) dialog.findViewById(R.id.tv_exit)).getText().toString());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_wrong).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.bt_level6).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// The right-hand button opens the full-version address with ACTION_VIEW and also closes
		// the dialog.
		dialog.findViewById(R.id.btn_right).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.url_allversion), intent.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreExtraOpensWithTheDialogAndBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TowerLevelActivity.class);
		// A "more" extra of "dialog" makes the screen open with the dialog already showing; once
		// the dialog is dismissed, Back finishes the screen.
		intent.putExtra("more", "dialog");
		TowerLevelActivity activity = open(intent);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		Device.pressBack(activity);
		assertTrue(activity.isFinishing());
	}
}
