/*
 * Shows warning arrows on the cells next to map entry points. setEntrys decodes each entry and
 * records its open neighbouring cells, with an edge direction, in two lists that share indexes.
 * For each recorded cell lying outside the visible canvas area it posts a handler message. onDraw
 * then draws a rotated, animated arrow on every recorded cell each frame, until its own frame
 * counter ends the run and empties the lists, so nothing is drawn before setEntrys has been
 * called.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Message;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import java.util.ArrayList;

public class WarnSprite
{
	/**
	 * Gates onDraw: set by setEntrys and cleared when the 54-frame run ends.
	 */
	private boolean bRunFlag;
	//地图数据  
	private int[][] map;
	private ArrayList<int[]> warnPosition;
	//坐标数组  
	public int[] source;
	//动画索引  
	private int iIndex;
	private Matrix matrix;
	//箭头的宽高  
	private float width, height;
	//箭头绘图始止点x,y坐标  
	private float drawX, drawY;
	//标志  
	private ArrayList<Integer> iPositionFlag;
	//动画播放帧数  
	private int frameCount;
	/**
	 * Each pair is {column delta, row delta}, so the steps are row +1, row -1, column -1 and
	 * column +1.
	 */
	private int[][] sequence = new int[][] { { 0, 1 }, { 0, -1 }, { -1, 0 }, { 1, 0 } };
	/**
	 * Collects the row of every entry passed to setEntrys and is not cleared anywhere in this
	 * class.
	 */
	public ArrayList<Integer> iarrH;
	private TowerChicksActivity mAct;

	public WarnSprite(Context context, ChicksCanvas canvas)
	{
		
		mAct = (TowerChicksActivity) context;
		bRunFlag = false;
		warnPosition = new ArrayList<int[]>();
		source = new int[2];
		iIndex = 0;
		iPositionFlag = new ArrayList<Integer>();
		iarrH = new ArrayList<Integer>();
		matrix = new Matrix();
		// The size of frame 0 is used for every frame, both to centre an arrow in its cell and as
		// the rotation pivot in onDraw.
		width = mAct.getOtherBmp("jiantou", 0).getWidth();
		height = mAct.getOtherBmp("jiantou", 0).getHeight();

	}

	public void setEntrys(ArrayList<Integer> iEntry)
	{
		bRunFlag = true;
		map = mAct.map;
		for (int i = 0; i < iEntry.size(); i++)
		{
			// Entries are packed as row * 16 + column, matching COL = 16; for example 47 gives row
			// 2, column 15, which is the right edge and so flag 3.
			source[0] = iEntry.get(i) / 16;
			source[1] = iEntry.get(i) % 16;
			iarrH.add(source[0]);
			// The edge an entry lies on picks the arrow direction: top row 2, bottom row (10) 4,
			// left column 1, right column 3. A corner cell takes the row rule. Each arrow cell of
			// the entry gets its flag, so the two lists stay paired.
			int iFlag = 0;
			if (source[0] == 0)
			{
				iFlag = 2;
			}
			else if (source[0] == 10)
			{
				iFlag = 4;
			}
			else if (source[1] == 0)
			{
				iFlag = 1;
			}
			else if (source[1] == 15)
			{
				iFlag = 3;
			}

			for (int[] step : sequence)
			{
				int nextOrg = step[1];
				int nextDes = step[0];
				if (source[0] + nextOrg >= 0 && source[0] + nextOrg < Constant.ROW && source[1] + nextDes >= 0
						&& source[1] + nextDes < Constant.COL)
				{
					// Only neighbours holding 0 or 300 get an arrow; the shared source array is
					// overwritten for each entry, so after the loop it holds the last one.
					if (map[source[0] + nextOrg][source[1] + nextDes] == 0 || map[source[0] + nextOrg][source[1] + nextDes] == 300)
					{
						warnPosition.add(new int[]{source[0] + nextOrg, source[1] + nextDes});
						iPositionFlag.add(iFlag);
					}
				}
			}
		}

		for (int i = 0; i < warnPosition.size(); i++)
		{
			if (iPositionFlag.get(i) == 1)
			{
				// A left-edge arrow cell counts as hidden when its right edge, shifted by the
				// canvas offset, is left of x = 0; e.g. column 0 with SPAN 40 and CANVAS_FMOVEDX
				// -50 gives 40 - 50 = -10. One message is posted for each hidden cell, with arg1
				// naming the side.
				if (warnPosition.get(i)[1] * Constant.SPAN + Constant.SPAN + Constant.CANVAS_FMOVEDX < 0)
				{
					Message msg = new Message();
					msg.what = Constant.MSG_ANIMATION_WARING;
					msg.arg1 = 1;
					mAct.myHandler.sendMessage(msg);

				}
			}
			else if (iPositionFlag.get(i) == 2)
			{
				if (warnPosition.get(i)[0] * Constant.SPAN + Constant.SPAN + Constant.CANVAS_FMOVEDY < 0)
				{
					Message msg = new Message();
					msg.what = Constant.MSG_ANIMATION_WARING;
					msg.arg1 = 2;
					mAct.myHandler.sendMessage(msg);
				}
			}
			else if (iPositionFlag.get(i) == 3)
			{
				// Right and bottom cells test their left or top edge instead, so they count as
				// hidden only when they start past the screen width or height.
				if (warnPosition.get(i)[1] * Constant.SPAN + Constant.CANVAS_FMOVEDX > Constant.SCREEN_WIDTH)
				{
					Message msg = new Message();
					msg.what = Constant.MSG_ANIMATION_WARING;
					msg.arg1 = 3;
					mAct.myHandler.sendMessage(msg);

				}
			}
			else if (iPositionFlag.get(i) == 4)
			{
				if (warnPosition.get(i)[0] * Constant.SPAN + Constant.CANVAS_FMOVEDY > Constant.SCREEN_HEIGHT)
				{
					Message msg = new Message();
					msg.what = Constant.MSG_ANIMATION_WARING;
					msg.arg1 = 4;
					mAct.myHandler.sendMessage(msg);
				}
			}
		}
	}

	public void onDraw(Canvas canvas)
	{
		if (!bRunFlag)
		{
			return;
		}
		for (int i = 0; i < warnPosition.size(); i++)
		{
			if (iPositionFlag.get(i) == 1)
			{
				// Each arrow is centred in its cell and pushed 10 density units outward toward its
				// edge; flag 1 draws the bitmap unrotated, and the other flags rotate it about its
				// own centre by 90, 180 or -90 degrees.
				drawY = (float) (warnPosition.get(i)[0] * Constant.SPAN + Constant.SPAN / 2.0 - height / 2.0f) ;
				drawX = (float) (warnPosition.get(i)[1] * Constant.SPAN + Constant.SPAN / 2.0 - width / 2.0f-Constant.DENSITY_DEFAULT*10) ;
				matrix.setTranslate(drawX, drawY);
			}
			else if (iPositionFlag.get(i) == 2)
			{
				drawY = (float) (warnPosition.get(i)[0] * Constant.SPAN + Constant.SPAN / 2.0 - height / 2.0f-Constant.DENSITY_DEFAULT*10) ;
				drawX = (float) (warnPosition.get(i)[1] * Constant.SPAN + Constant.SPAN / 2.0 - width / 2.0f) ;
				matrix.setTranslate(drawX, drawY);
				// preRotate applies the rotation to the bitmap before the translation, so the
				// arrow turns in place rather than around the canvas origin.
				matrix.preRotate(90, width / 2, height / 2);
			}
			else if (iPositionFlag.get(i) == 3)
			{
				drawY = (float) (warnPosition.get(i)[0] * Constant.SPAN + Constant.SPAN / 2.0 - height / 2.0f) ;
				drawX = (float) (warnPosition.get(i)[1] * Constant.SPAN + Constant.SPAN / 2.0 - width / 2.0f+Constant.DENSITY_DEFAULT*10) ;
				matrix.setTranslate(drawX, drawY);
				matrix.preRotate(180, width / 2, height / 2);
			}
			else if (iPositionFlag.get(i) == 4)
			{
				drawY = (float) (warnPosition.get(i)[0] * Constant.SPAN + Constant.SPAN / 2.0 - height / 2.0f+Constant.DENSITY_DEFAULT*10) ;
				drawX = (float) (warnPosition.get(i)[1] * Constant.SPAN + Constant.SPAN / 2.0 - width / 2.0f) ;
				matrix.setTranslate(drawX, drawY);
				matrix.preRotate(-90, width / 2, height / 2);
			}
			canvas.drawBitmap(mAct.getOtherBmp("jiantou", iIndex), matrix, null);
		}

		frameCount++;
		// Every 6 frames the bitmap index advances through 0, 1, 2; by frameCount 54 it has
		// advanced 9 times, which lands back on 0, so the next run also starts on frame 0.
		if (frameCount % 6 == 0)
		{
			iIndex++;
			if (iIndex == 3)
			{
				iIndex = 0;
			}
			if (frameCount / 6 == 9)
			{

				// Ending the run clears positions and flags together, which keeps them paired by
				// index for the next setEntrys.
				frameCount = 0;
				bRunFlag = false;
				warnPosition.clear();
				iPositionFlag.clear();
				return;
			}
		}
	}
}
