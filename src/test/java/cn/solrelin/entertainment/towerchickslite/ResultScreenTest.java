/*
 * Checks the end-of-level screen after a win or a loss: how many stars light up, the diamond text,
 * the outcome picture, which buttons show, and which choice each button leaves in
 * Constant.GAME_STATE. open builds the screen from the "result" and "dedaostar" extras and gives
 * it window focus. It then advances the main looper by two seconds so that the star animations
 * have run before anything is read.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.activity.ResultActivity;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	/**
	 * The three end stars from left to right; star i should be lit when i is below the number of
	 * stars earned.
	 */
	private static final int[] STARS = {R.id.iv_endstar_0, R.id.iv_endstar_1, R.id.iv_endstar_2};

	@Before
	public void setUp() throws Exception {
		Device.freshProcess();
		Device.titleScreenShown();
	}

	private ResultActivity open(boolean won, int stars) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		intent.putExtra("result", won);
		if (won) {
			intent.putExtra("dedaostar", stars);
		}
		// setup does not deliver window focus, so it is given separately.
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	/**
	 * A star counts as lit when its background was inflated from animation_star.
	 */
	private static boolean lit(View star) {
		return shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.animation_star;
	}

	@Test
	public void winLightsAsManyStarsAsEarned() {
		// With 2 stars, for example, stars 0 and 1 must be lit and star 2 unlit, all three must
		// stay visible, and the diamond text must read "x2".
		for (int stars = 1; stars <= 3; stars++) {
			ResultActivity activity = open(true, stars);
			for (int i = 0; i < 3; i++) {
				assertEquals(View.VISIBLE, activity.findViewById(STARS[i]).getVisibility());
				assertEquals("star " + i + " of " + stars, i < stars, lit(activity.findViewById(STARS[i])));
			}
			assertEquals("x" + stars, ((TextView) activity.findViewById(R.id.tv_diamondnum)).getText().toString());
			assertEquals(R.drawable.success, shadowOf(activity.findViewById(R.id.iv_end).getBackground()).getCreatedFromResId());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_nextlevel).getVisibility());
		}
	}

	@Test
	public void lossOffersBackAndReplayOnly() {
		ResultActivity activity = open(false, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.bt_nextlevel).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_back).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_replay).getVisibility());
		assertEquals(R.drawable.failed, shadowOf(activity.findViewById(R.id.iv_end).getBackground()).getCreatedFromResId());
		for (int star : STARS) {
			assertFalse(lit(activity.findViewById(star)));
		}
		// A loss shows an empty diamond text rather than "x0".
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_diamondnum)).getText().toString());
	}

	@Test
	public void eachButtonLeavesItsChoiceAndBackIsIgnored() {
		int[] buttons = {R.id.bt_replay, R.id.bt_back, R.id.bt_nextlevel};
		int[] states = {Constant.STATE_BTNCLICK_REPLAY, Constant.STATE_BTNCLICK_BACKTOSENCE, Constant.STATE_BTNCLICK_NEXTLEVEL};
		for (int i = 0; i < 3; i++) {
			ResultActivity activity = open(true, 2);
			// GAME_STATE is cleared before each click so the assertion sees only the state this
			// button wrote.
			Constant.GAME_STATE = 0;
			// Back must leave the screen open; only a button finishes it.
			Device.pressBack(activity);
			assertFalse(activity.isFinishing());
			activity.findViewById(buttons[i]).performClick();
			assertEquals(states[i], Constant.GAME_STATE);
			assertTrue(activity.isFinishing());
		}
	}
}
