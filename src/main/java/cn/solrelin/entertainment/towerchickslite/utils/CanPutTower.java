/*
 * Decides whether a tower may go on a cell, and places it if so. A copy of the map with that cell
 * blocked is checked with FBSGame for a route between every top-to-bottom and every left-to-right
 * pair of entry points, and from each enemy's current cell to its target. Any failed route returns
 * with nothing changed. On success it charges money, writes the tower code into the live map, adds
 * a TowerSprite and flags every enemy.
 */
package cn.solrelin.entertainment.towerchickslite.utils;

import android.content.Context;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.sprite.DiGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.TowerSprite;

import java.util.ArrayList;

public class CanPutTower
{
	private ArrayList<Integer> canPath;
	private ChicksCanvas chicksCanvas;
	private int[] isClick;

	public CanPutTower(Context context, ChicksCanvas chicksCanvas)
	{
		
		this.mAct = (TowerChicksActivity) context;
		this.chicksCanvas = chicksCanvas;
		isClick = new int[4];
		canPath = new ArrayList<Integer>();
		mSoundMgr=SoundManager.getInstance();
	}

	SoundManager mSoundMgr;
	private int res = 1;
	private TowerChicksActivity mAct;

	public void canPutTower(int h, int w, int[] click)
	{
		canPath.clear();
		for (int i = 0; i < isClick.length; i++)
		{
			// Only the first four entries of click are copied, so it must hold at least four.
			isClick[i] = click[i];
		}
		int[][] tempMap = new int[mAct.map.length][mAct.map[0].length];
		for (int i = 0; i < mAct.map.length; i++)
		{
			for (int j = 0; j < mAct.map[0].length; j++)
			{
				tempMap[i][j] = mAct.map[i][j];
			}
		}
		// 200 is not among the codes FBSGame treats as walkable, so the copy behaves as if the
		// tower were already built.
		tempMap[h][w] = 200;
		// One searcher serves every pair, which works because BFSAStar resets its state before
		// returning.
		FBSGame fbsGame = new FBSGame(mAct, tempMap, null);
		int[] source = new int[2];
		ArrayList<int[]> target = new ArrayList<int[]>();
		for (int[] sour : MapData.sourceAndTarget)
		{
			for (int[] tar : MapData.sourceAndTarget)
			{
				// Pairs are ordered, so each top-row point is tested against each bottom-row point
				// (row 10), and each left-column point against each right-column point (column
				// 15).
				if (sour[0] == 0 && tar[0] == 10)
				{
					source[0] = sour[0];
					source[1] = sour[1];
					target.removeAll(target);
					target.add(tar);
					if (fbsGame.BFSAStar(source, target) == 0)
					{
						return;
					}
				}
				else if (sour[1] == 0 && tar[1] == 15)
				{
					source[0] = sour[0];
					source[1] = sour[1];
					target.removeAll(target);
					target.add(tar);

					if (fbsGame.BFSAStar(source, target) == 0)
					{
						return;
					}
				}
			}
		}
		res = 1;
		for (DiGuaiSprite diGuaiSprite : chicksCanvas.diGuaiSprites)
		{
			// The enemy's cell and target are read while its monitor is held.
			synchronized (diGuaiSprite)
			{
				int[] source2 = new int[2];
				source2[0] = diGuaiSprite.source[0];
				source2[1] = diGuaiSprite.source[1];
				FBSGame fbsGame2 = new FBSGame(mAct, tempMap, null);
				if (fbsGame2.BFSAStar(source2, diGuaiSprite.target) == 0)
				{
					res = 0;
				}
			}
		}

		if (res == 0)
		{
			return;
		}

		mSoundMgr.playGameSound(SoundManager.SND_PUTCHICKS);
		// The first set click flag picks the tower: index k charges setMoney(k + 1, 1), writes 200
		// + k and builds tower type k, so flag 2 gives map code 202.
		if (isClick[0] == 1)
		{

			mAct.setMoney(1, 1);
			mAct.map[h][w] = 200;
			chicksCanvas.towerSprites.add(new TowerSprite(mAct, chicksCanvas, w, h, 0, chicksCanvas.iSence));
		}
		else if (isClick[1] == 1)
		{

			mAct.setMoney(2, 1);
			mAct.map[h][w] = 201;
			chicksCanvas.towerSprites.add(new TowerSprite(mAct, chicksCanvas, w, h, 1, chicksCanvas.iSence));
		}
		else if (isClick[2] == 1)
		{

			mAct.setMoney(3, 1);
			mAct.map[h][w] = 202;
			chicksCanvas.towerSprites.add(new TowerSprite(mAct, chicksCanvas, w, h, 2, chicksCanvas.iSence));
		}
		else if (isClick[3] == 1)
		{

			mAct.setMoney(4, 1);
			mAct.map[h][w] = 203;
			chicksCanvas.towerSprites.add(new TowerSprite(mAct, chicksCanvas, w, h, 3, chicksCanvas.iSence));
		}

		for (DiGuaiSprite diGuaiSprite : chicksCanvas.diGuaiSprites)
		{
			diGuaiSprite.setPutTowerflag();
		}

	}

}
