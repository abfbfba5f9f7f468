/*
 * Runs the drawing loop on its own thread. Each pass locks the surface canvas, has ChicksCanvas
 * draw into it, posts it, and pads the pass out to REFLASH_DELAY milliseconds.
 */
package cn.solrelin.entertainment.towerchickslite.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;

public class CanvasThread extends Thread
{
	//刷新间隔  
	public static int REFLASH_DELAY = 50;
	//绘图表面持有者  
	private SurfaceHolder mHolder;
	private ChicksCanvas chicksCanvas;
	/**
	 * Volatile, so a false written from another thread ends the loop after the current pass.
	 */
	public volatile boolean bThreadFlag;

	public CanvasThread(SurfaceHolder holder, ChicksCanvas canvas)
	{
		
		this.mHolder = holder;
		this.chicksCanvas = canvas;
		bThreadFlag = true;

	}

	@Override
	public void run()
	{

		Canvas canvas = null;
		while (bThreadFlag)
		{
			try
			{
				//得到画布对象（软件绘图方式）
				canvas = mHolder.lockCanvas(null);
				long lBeforeDraw = System.currentTimeMillis();
				//绘制游戏界面  
				chicksCanvas.doDraw(canvas);
				long lAfterDraw = System.currentTimeMillis();

				// Only drawing time is measured: a draw taking 18 ms is followed by a 32 ms sleep,
				// while one taking 50 ms or more gets no sleep.
				int iDuration = (int) (lAfterDraw - lBeforeDraw);
				//保证每帧的时间始终都是一样的  
				if (iDuration < REFLASH_DELAY)
				{
					Thread.sleep(REFLASH_DELAY - iDuration);
				}
			}
			catch (Exception e)
			{
				// An exception skips the sleep for that pass, but the loop keeps running and the
				// finally block still posts a locked canvas.
				e.printStackTrace();
			}
			finally
			{
				if (canvas != null)
				{
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
		super.run();
	}
}
