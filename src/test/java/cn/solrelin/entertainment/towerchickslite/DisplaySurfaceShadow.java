/*
 * Replaces the SurfaceView holder under Robolectric with one that draws into a single screen-sized
 * ARGB bitmap, so frames drawn on the holder's canvas can be read back later. The surfaceCreated
 * and surfaceDestroyed callbacks are wrapped around the real attach and detach methods.
 * Device.findSurface reads the bitmap through getSurfaceBitmap to lay the game's picture under
 * each window in a screenshot.
 */
package cn.solrelin.entertainment.towerchickslite;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's display for the start and the tests: a SurfaceView's holder hands out a Canvas on a
 * screen-sized Bitmap, and the callbacks come as a display sends them (created on attach,
 * destroyed on detach).
 */
@Implements(SurfaceView.class)
public class DisplaySurfaceShadow extends ShadowSurfaceView {

	@RealObject
	private SurfaceView realView;
	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		// The real attach runs first, and the callbacks come after it, so drawing begins only on
		// an attached view. @Direct calls SurfaceView's own method rather than this shadow's
		// override, which would otherwise call itself.
		reflector(SurfaceViewReflector.class, realView).onAttachedToWindow();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		// Destroyed is sent while the view is still attached, so callbacks can stop drawing before
		// the real detach runs.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
	}

	public Bitmap getSurfaceBitmap() {
		return holder.bitmap;
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onAttachedToWindow();

		@Direct
		void onDetachedFromWindow();
	}

	public static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Volatile, so a bitmap created in lockCanvas on a drawing thread is seen by the test
		 * thread reading getSurfaceBitmap.
		 */
		volatile Bitmap bitmap;

		@Override
		public Canvas lockCanvas() {
			// The size is taken from SCREEN_WIDTH and SCREEN_HEIGHT at the first lock only; later
			// locks reuse the same bitmap, so each frame draws over the previous one.
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored: the canvas covers the whole bitmap and is not
			// clipped.
			return lockCanvas();
		}
	}
}
