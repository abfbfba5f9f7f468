/*
 * Shows a tower being dragged into place, snapped to a map cell over a backdrop whose variant
 * marks the cell as allowed or refused. setFlagAndPosition records the touch, picks offsets for
 * the style and resets the check counter. doDraw then, once per frame, snaps the point, judges the
 * cell and draws both images. Judging weighs a bottom screen margin and the cell's map value. On
 * some frames it also runs a path search on a copy of the map, which must still connect every edge
 * entry and every ground monster.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.FBSGame;
import cn.solrelin.entertainment.towerchickslite.utils.WidthAndHeight;

import java.util.ArrayList;

public class TempTowerSprite {
	private TowerChicksActivity mAct;
	private Bitmap tempBmp;

	private float fX;
	private float fY;

	private float fClickedfx;
	private float fClickedfy;
	private int w;
	private int h;
	private int tempw;
	private int temph;

	private float fRelatx;
	private float fRelaty;
	private float fLimitRelatx;
	private float fLimitRelaty;
	private int iTowerStyle;
	private ChicksCanvas chicksCanvas;
	private boolean bShowFlag;
	private int iBmpLimitIndex;
	private float fScreenYS;
	private float fScreenYT;
	private int[][] tempMap;
	WidthAndHeight widthAndHeight = new WidthAndHeight();
	FBSGame fbsGame;
	int checkTick;

	public TempTowerSprite(Context context, ChicksCanvas chicksCanvas) {
		this.mAct = (TowerChicksActivity) context;
		this.chicksCanvas = chicksCanvas;
		bShowFlag = false;
		tempMap = new int[mAct.map.length][mAct.map[0].length];
		w = 0;
		h = 0;
	}

	public void setFlagAndPosition(float fClickedfx, float fClickedfy,
			int iTowerStyle) {
		// The raw screen Y is kept unscaled so doDraw can compare it with the screen height.
		this.fScreenYS = fClickedfy;
		this.fClickedfx = fClickedfx / chicksCanvas.fScale
				- Constant.CANVAS_FMOVEDX;
		this.fClickedfy = fClickedfy / chicksCanvas.fScale
				- Constant.CANVAS_FMOVEDY;
		this.iTowerStyle = iTowerStyle;
		// Each new touch starts out marked as allowed until doDraw judges it.
		setLimit(true);
		switch (iTowerStyle) {
		case 0:
			fLimitRelatx = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 0).getWidth() / 2;
			fLimitRelaty = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 0).getHeight() / 2;
			fRelatx = Constant.SPAN / 2 - widthAndHeight.fDaoW / 2.0f;
			// Subtracting 9 density units (23 for style 2) raises the tower picture above the cell
			// centre.
			fRelaty = Constant.SPAN / 2 - widthAndHeight.fDaoH / 2.0f
					- Constant.DENSITY_DEFAULT * 9;

			break;
		case 1:
			fLimitRelatx = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 2).getWidth() / 2;
			fLimitRelaty = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 2).getHeight() / 2;
			fRelatx = Constant.SPAN / 2 - widthAndHeight.fJianW / 2.0f;
			fRelaty = Constant.SPAN / 2 - widthAndHeight.fJianH / 2.0f
					- Constant.DENSITY_DEFAULT * 9;

			break;
		case 2:
			fLimitRelatx = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 2).getWidth() / 2;
			fLimitRelaty = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 2).getHeight() / 2;
			fRelatx = Constant.SPAN / 2 - widthAndHeight.fDianW / 2.0f;
			fRelaty = Constant.SPAN / 2 - widthAndHeight.fDianH / 2.0f - 23
					* Constant.DENSITY_DEFAULT;

			break;
		case 3:
			fLimitRelatx = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 0).getWidth() / 2;
			fLimitRelaty = Constant.SPAN / 2
					- mAct.getOtherBmp("bgmove_", 0).getHeight() / 2;
			fRelatx = Constant.SPAN / 2 - widthAndHeight.fDuW / 2.0f;
			fRelaty = Constant.SPAN / 2 - widthAndHeight.fDuH / 2.0f
					- Constant.DENSITY_DEFAULT * 9;

			break;
		}
		checkTick = 0;
		bShowFlag = true;
	}

	public void disShowSprite() {
		fX = -1000;
		fY = -1000;

		bShowFlag = false;
	}

	public void doDraw(Canvas canvas) {

		if (bShowFlag) {

			fX = fClickedfx + Constant.TEMPTOWER_FMOVEX / chicksCanvas.fScale;
			fY = fClickedfy + Constant.TEMPTOWER_FMOVEY / chicksCanvas.fScale;
			fScreenYT = this.fScreenYS + Constant.TEMPTOWER_FMOVEY;
			tempw = (int) (fX / Constant.SPAN);
			temph = (int) (fY / Constant.SPAN);
			if (tempw != w || temph != h) {
				w = tempw;
				h = temph;
			}

			fX = w * Constant.SPAN + fRelatx;
			fY = h * Constant.SPAN + fRelaty;

			// The cell is refused if the finger is within 30 density units of the screen bottom,
			// lies outside columns 0 to 15 or rows 0 to 10, or has a non-zero map value.
			if (fScreenYT > Constant.SCREEN_HEIGHT - 30
					* Constant.DENSITY_DEFAULT) {
				setLimit(false);
			} else if (w <= 15 && w >= 0 && h <= 10
					&& h >= 0) {

				if (mAct.map[h][w] != 0) {
					setLimit(false);
				} else {
					// The costly path check runs only on every fifth frame spent over an empty
					// cell. In between, the backdrop keeps its last verdict.
					checkTick++;
					if (checkTick == 5) {
						checkTick = 0;
						if (canPutTower(h, w)) {
							setLimit(true);
						} else {
							setLimit(false);
						}
					}
				}
			} else {
				setLimit(false);
			}

			canvas.drawBitmap(
					mAct.getOtherBmp("bgmove_", iBmpLimitIndex), w
							* Constant.SPAN + fLimitRelatx, h * Constant.SPAN
							+ fLimitRelaty, null);

			tempBmp = mAct.getBmp(iTowerStyle, 0, 1, 1, 0);
			canvas.drawBitmap(tempBmp, fX, fY, null);
		}
	}

	/**
	 * Tests a tower at row h, column w on a copy of the map marked 200 there, leaving the live map
	 * untouched. The cell is rejected when BFSAStar returns 0 for any tested pairing. Tested
	 * pairings are a row-0 entry with a row-10 entry, or a column-0 entry with a column-15 entry,
	 * from MapData.sourceAndTarget, plus each ground monster's route.
	 */
	private boolean canPutTower(int h, int w) {
		for (int i = 0; i < Constant.ROW; i++) {
			for (int j = 0; j < Constant.COL; j++) {
				tempMap[i][j] = mAct.map[i][j];
			}
		}
		tempMap[h][w] = 200;

		FBSGame fbsGame = new FBSGame(mAct, tempMap, null);

		int[] source = new int[2];
		ArrayList<int[]> target = new ArrayList<int[]>();
		for (int[] fromdot : MapData.sourceAndTarget) {
			for (int[] todot : MapData.sourceAndTarget) {
				if (fromdot[0] == 0 && todot[0] == 10) {
					source[0] = fromdot[0];
					source[1] = fromdot[1];
					// Empties the list so each search has exactly one target.
					target.removeAll(target);
					target.add(todot);
					if (fbsGame.BFSAStar(source, target) == 0) {
						return false;
					}
				} else if (fromdot[1] == 0 && todot[1] == 15) {
					source[0] = fromdot[0];
					source[1] = fromdot[1];
					target.removeAll(target);
					target.add(todot);
					if (fbsGame.BFSAStar(source, target) == 0) {
						return false;
					}
				}
			}
		}

		
		for (DiGuaiSprite diGuaiSprite : chicksCanvas.diGuaiSprites) {
			source[0] = diGuaiSprite.source[0];
			source[1] = diGuaiSprite.source[1];
			FBSGame spriteGame = new FBSGame(mAct, tempMap, null);
			if(spriteGame.BFSAStar(source, diGuaiSprite.target)==0){
				return false;
			}
		}

		return true;
	}

	/**
	 * Picks the backdrop index: styles 0 and 3 use 0 for allowed and 1 for refused, and styles 1
	 * and 2 use 2 and 3.
	 */
	private void setLimit(boolean bLimit) {
		if (bLimit) {

			switch (iTowerStyle) {
			case 0:
			case 3:
				iBmpLimitIndex = 0;
				break;
			case 1:
			case 2:
				iBmpLimitIndex = 2;
				break;

			}
		} else {
			switch (iTowerStyle) {
			case 0:
			case 3:
				iBmpLimitIndex = 1;
				break;
			case 1:
			case 2:
				iBmpLimitIndex = 3;
				break;

			}
		}
	}
}
