package cn.solrelin.entertainment.towerchickslite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tests that play a level. The game draws in native graphics, as on a device; the legacy stand-in
 * cannot draw off-screen. The title screen has run before, and the game loop stops after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PlayingTest {

	protected Play play;

	@Before
	public void openTheApp() throws Exception {
		Device.freshProcess();
		Device.titleScreenShown();
	}

	@After
	public void stopTheGameLoop() {
		if (play != null && play.canvas() != null && play.canvas().mThread != null) {
			play.canvas().mThread.bThreadFlag = false;
		}
	}
}
