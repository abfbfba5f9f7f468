/*
 * Moves one enemy sprite along a grid path, draws it each frame, and applies damage, slowing and
 * death. The constructor picks a random entry cell and the cells on the opposite edge as targets,
 * then has FBSGame fill the shared path list. onDraw is called once per frame and runs a
 * three-state machine: START walks in from one cell outside the path, RUN steps from path cell to
 * path cell, and END walks one more cell and then ends the sprite. Along the way the sprite
 * decrements the shared map cell it is heading into and increments it again on arrival or death,
 * all under a lock on map.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.thread.CanvasThread;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.FBSGame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class DiGuaiSprite {
	// 下面是大怪移动时的路径变量
	private int iCFX; // 移动方向
	private int iCFY;
	private int iTempCFX;
	private int iTempCFY;
	public int iGuaiStyle; // 该地鼠的样式
	public float fX; // 左上角x
	public float fY; // 左上角y
	public float fPicCenterX; // 图片中心x
	public float fPicCenterY; // 图片中心y
	/**
	 * fxRelate and fyRelate offset the bitmap from a cell's top-left corner: centred across the
	 * cell, with the bitmap's bottom 8 density units above the cell's lower edge.
	 */
	private float fxRelate; // 相对X（和方格）
	private float fyRelate; // 相对Y（和方格）
	private float tempx; // 参考点x（移动的起点格）
	private float tempy; // 参考点y
	/**
	 * Both tempS and tempT hold {row, column}, so index 0 maps to Y and index 1 maps to X.
	 */
	private int[] tempS; // 上一个坐标
	private int[] tempT; // 下一个坐标
	public int[] source; // 大怪的起点
	public ArrayList<int[]> target; // 大怪的终点
	private boolean isOver; // 该怪是否已走完全程

	/**
	 * The order matters here: tempBmp and the path must exist before changeDriction reads frame
	 * sizes and the first two path cells. An iGuaiStyle outside 0..6 leaves tempBmp unset.
	 */
	public DiGuaiSprite(TowerChicksActivity mAct, int iGuaiStyle, ArrayList<Integer> iEntry, ChicksCanvas canvas, int iSence) {
		chicksCanvas = canvas;
		this.mAct = mAct;
		this.iGuaiStyle = iGuaiStyle;
		switch (iGuaiStyle) {
		case 0:
			tempBmp = mAct.niguai;
			break;
		case 1:
			tempBmp = mAct.xiong;
			break;
		case 2:
			tempBmp = mAct.zhu;
			break;
		case 3:
			tempBmp = mAct.xing;
			break;
		case 4:
			tempBmp = mAct.eyu;
			break;
		case 5:
			tempBmp = mAct.ma;
			break;
		case 6:
			tempBmp = mAct.shu;
			break;
		}
		hp = Constant.hp[iGuaiStyle];
		moveSpead = Constant.moveSpeed[iGuaiStyle]; // 该怪移动的速度，单位是秒
		getOutIn(iEntry);
		path = new LinkedList<int[]>();
		map = mAct.map;
		fbsGame = new FBSGame(mAct, map, path);

		// The path must hold at least two cells, because path.get(1) is read below.
		fbsGame.BFSAStar(source, target);

		// 将位置设置为屏幕外
		fPicCenterX = 10000;
		fPicCenterY = 10000;
		isOver = false;
		walkTick = 0;
		bReachNextCell = false;
		iPathIndex = 0;
		iduqiIndex = 0;
		idianjiIndex = 0;
		fSlowDown = 1;
		bPutTowerFlag = false;
		isd = 0;
		idj = 0;
		matrix = new Matrix();
		bAttacted = false;
		bSlowDown = false;
		bDianji = false;
		// Pixels moved per frame, chosen so that one cell takes moveSpead seconds; for example,
		// SPAN 48, a 50 ms delay and 2 s per cell give 48*50/2000 = 1.2 px.
		fMoved = Constant.SPAN * CanvasThread.REFLASH_DELAY / (1000 * moveSpead);
		paint = new Paint();
		paint.setAlpha(50);
		iSpriteState = STATE_SPRITE_START;
		tempS = path.get(0);
		tempT = path.get(1); // 一开始下一个要走的cell就是第二个位置
		changeDriction(); // fX,fY,iCFX,iCFY,fxRelate,fyRelate
		// changeDriction placed the sprite on tempS, because the direction went from (0,0) to
		// non-zero. Stepping back one cell makes START walk in from outside the path.
		fX -= iCFX * Constant.SPAN;
		fY -= iCFY * Constant.SPAN; // 这2句让起点向后退一格
		// The reference point moves back one cell as well, so START ends exactly when the sprite
		// has covered one SPAN and stands on path[0].
		tempx = tempS[1] * Constant.SPAN - iCFX * Constant.SPAN; // tempS的X
		tempy = tempS[0] * Constant.SPAN - iCFY * Constant.SPAN;

		// paintXX请在构造函数中new出来
		paintFire = new Paint();
		// setRotate(0, 115) rotates colours about the red axis by 115 degrees; drawDiguai uses
		// this paint for frames in which bFire is set.
		ColorMatrix cm1 = new ColorMatrix();
		cm1.reset();
		cm1.setRotate(0, 115); // 色相调整
		ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(cm1);
		paintFire.setColorFilter(filter1);
	}

	/**
	 * Once isOver is set, the next call removes the sprite from diGuaiSprites and nothing more is
	 * drawn.
	 */
	public void onDraw(Canvas canvas) {
		if(isOver){
			chicksCanvas.diGuaiSprites.remove(this);
			chicksCanvas.canShowNextBo();
			return;
		}
		// While paused, only the overlays are drawn. Their timers and frame indices stay frozen
		// because drawDuqi and drawDianji are not called.
		if (mAct.iGameState == Constant.STATE_GAME_PAUSE) {
			// 只绘制，不移动也不推进动画
			drawDiguai(canvas);
			if (bSlowDown) {
				canvas.drawBitmap(mAct.bmpDuqi[iduqiIndex % 7], fX - fxRelate + Constant.SPAN / 2 - mAct.bmpDuqi[0].getWidth() / 2, fY - fyRelate / 2 + Constant.SPAN / 2
						- mAct.bmpDuqi[0].getHeight() / 2, null);
			}
			if (bDianji) {
				canvas.drawBitmap(mAct.bmpDianji[idianjiIndex % 5], fX - fxRelate + Constant.SPAN / 2 - mAct.bmpDianji[0].getWidth() / 2, fY - fyRelate / 2 + Constant.SPAN / 2
						- mAct.bmpDianji[0].getHeight() / 2, null);
			}
			drawHp(canvas);
		} else if (mAct.iGameState == Constant.STATE_GAME_RUN) {
			if (iSpriteState == STATE_SPRITE_START) {
				// START only walks onto the first path cell; it claims the cell ahead when it ends
				// and never touches the path index.
				fPicCenterX = fX + tempBmp[iBmpStart].getWidth() / 2;
				fPicCenterY = fY + tempBmp[iBmpStart].getHeight() / 2;
				// 攻击效果
				if (bAttacted) {
					doAfterAttacted();
				}

				drawDiguai(canvas);
				changePicIndex();
				drawDuqi(canvas);
				drawDianji(canvas);
				drawHp(canvas);

				// When iDoubleSpeed is not 1, each frame moves twice as far, and the damage delays
				// in beAttacted are halved to match.
				if(mAct.iDoubleSpeed==1){
					fX += iCFX * fMoved * fSlowDown;
					fY += iCFY * fMoved * fSlowDown;
				}else{
					fX += iCFX * fMoved * fSlowDown * 2;
					fY += iCFY * fMoved * fSlowDown * 2;
				}
				
				// The distance is measured from the cell-aligned position (fX minus fxRelate) to
				// the reference point, so the in-cell centring offset cancels out.
				if (Math.abs(fX - fxRelate - tempx) >= Constant.SPAN || Math.abs(fY - fyRelate - tempy) >= Constant.SPAN) {
					bReachNextCell = true;
					iSpriteState = STATE_SPRITE_RUN;
					// Claims the cell ahead, which the first cell boundary in RUN releases and claims
					// again.
					changeMap(true);
				}
			} else if (iSpriteState == STATE_SPRITE_RUN) {
				if (bReachNextCell) {
					// If a tower was placed, the path is searched again from source, which
					// isReachNextCell has already moved to the cell just reached; reMap then
					// resets iPathIndex, so the new path[0] is that cell.
					synchronized (this) {
						if (bPutTowerFlag) {
							reMap();
							bPutTowerFlag = false;
						}
						// The order is: release the cell just reached, advance tempS/tempT, then
						// claim the new cell ahead. The sprite therefore always holds one claim,
						// on the cell it is walking into.
						changeMap(false);
						tempS = path.get(iPathIndex);
						tempT = path.get(iPathIndex + 1); // ------一定要这样写，注意path.get(iPathIndex)
						changeMap(true);
					}

					tempx = tempS[1] * Constant.SPAN; // tempS的X
					tempy = tempS[0] * Constant.SPAN;
					changeDriction(); // 每移动1步，改变一下方向和方格中坐标
					bReachNextCell = false;
				}
				fPicCenterX = fX + tempBmp[iBmpStart].getWidth() / 2;
				fPicCenterY = fY + tempBmp[iBmpStart].getHeight() / 2;
				// 攻击效果
				if (bAttacted) {
					doAfterAttacted();
				}

				drawDiguai(canvas);
				changePicIndex();
				drawDuqi(canvas);
				drawDianji(canvas);
				drawHp(canvas);
				if(mAct.iDoubleSpeed==1){
					fX += iCFX * fMoved * fSlowDown;
					fY += iCFY * fMoved * fSlowDown;
				}else{
					fX += iCFX * fMoved * fSlowDown * 2;
					fY += iCFY * fMoved * fSlowDown * 2;
				}
				// This sets bReachNextCell for the next frame, so the cell swap above happens one
				// frame after the boundary is crossed.
				isReachNextCell();
			} else if (iSpriteState == STATE_SPRITE_END) {
				if (bReachNextCell) {
					bReachNextCell = false;
					// The last stretch is measured from where the sprite was when it entered END,
					// less the in-cell offset that the check below takes off.
					tempx = fX - fxRelate;
					tempy = fY - fyRelate;
				}
				fPicCenterX = fX + tempBmp[iBmpStart].getWidth() / 2;
				fPicCenterY = fY + tempBmp[iBmpStart].getHeight() / 2;
				// 攻击效果
				if (bAttacted) {
					doAfterAttacted();
				}

				drawDiguai(canvas);
				changePicIndex();
				drawDuqi(canvas);
				drawDianji(canvas);
				drawHp(canvas);
				if(mAct.iDoubleSpeed==1){
					fX += iCFX * fMoved * fSlowDown;
					fY += iCFY * fMoved * fSlowDown;
				}else{
					fX += iCFX * fMoved * fSlowDown * 2;
					fY += iCFY * fMoved * fSlowDown * 2;
				}
				if (Math.abs(fX - fxRelate - tempx) >= Constant.SPAN || Math.abs(fY - fyRelate - tempy) >= Constant.SPAN) {
					// MSG_SET_HP goes out once, just before isOver hides the sprite from further
					// moves.
					mAct.myHandler.sendEmptyMessage(Constant.MSG_SET_HP);
					isOver = true;
				}
			}
		}
	}

	// 被攻击方法
	public void beAttacted(int iLevel, int iStyle) {
		// Hits that arrive before pending damage is settled add to iDemage and restart
		// iAttactDelay. For example, two style-0 hits within four frames apply their summed damage
		// four frames after the second hit.
		if (iStyle == 5) { // 小火
			bFire = true;
			if (bAttacted) {
				iDemage += 3;
			} else {
				iDemage = 3;
			}
			iAttactDelay = 1;
			bAttacted = true;
		} else {
			// For styles 4 and 5 this branch keeps whatever iAttactDelay was left over.
			if (bAttacted) {
				iDemage += Constant.iDamage[iLevel][iStyle];
			} else {
				iDemage = Constant.iDamage[iLevel][iStyle];
			}
			switch (iStyle) {
			case 0:
			case 1:
			case 2:
				if(mAct.iDoubleSpeed==1){
					iAttactDelay = 4;
				}else{
					iAttactDelay = 2;
				}
				break;
			case 3:
				if(mAct.iDoubleSpeed==1){
					iAttactDelay = 6;
				}else{
					iAttactDelay = 3;
				}
				
				break;
			case 4:
			case 5:
				break;
			}

			bAttacted = true;
		}

	}

	// 计算怪移动的方向
	private void changeDriction() {
		// The sprite snaps onto tempS only when the direction changes. On straight runs fX/fY keep
		// accumulating from the per-frame moves.
		iTempCFX = iCFX;
		iTempCFY = iCFY;
		if (tempS[0] == tempT[0]) {
			iCFY = 0;
		} else if (tempS[0] < tempT[0]) {
			iCFY = 1; // 下
		} else if (tempS[0] > tempT[0]) {
			iCFY = -1; // 上
		}
		if (tempS[1] == tempT[1]) {
			iCFX = 0;
		} else if (tempS[1] < tempT[1]) {
			iCFX = 1; // 右
		} else if (tempS[1] > tempT[1]) {
			iCFX = -1; // 左
		}
		// Each case picks the frame range that changePicIndex cycles through. Style 0 has separate
		// left and right ranges; the other styles share one side-facing range, which drawDiguai
		// mirrors for leftward moves.
		if (iTempCFX != iCFX || iTempCFY != iCFY) {
			switch (iGuaiStyle) {
			case 0:
				if (iCFX == 1) { // 右
					iBmpStart = 15;
					iBmpEnd = 19;
					iBmpCur = iBmpStart;
				} else if (iCFX == -1) { // 左
					iBmpStart = 10;
					iBmpEnd = 14;
					iBmpCur = iBmpStart;
				} else if (iCFY == -1) { // 上---开始方向
					iBmpStart = 0;
					iBmpEnd = 4;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) { // 下
					iBmpStart = 5;
					iBmpEnd = 9;
					iBmpCur = iBmpStart;
				}
				break;
			case 1:
				if (iCFY == -1) { // 上---开始方向
					iBmpStart = 0;
					iBmpEnd = 5;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) { // 下
					iBmpStart = 6;
					iBmpEnd = 11;
					iBmpCur = iBmpStart;
				} else { // 左右都是这个方向
					iBmpStart = 12;
					iBmpEnd = 17;
					iBmpCur = iBmpStart;
				}
				break;
			case 2:
				if (iCFY == -1) {// 上
					iBmpStart = 0;
					iBmpEnd = 2;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) {// 下
					iBmpStart = 3;
					iBmpEnd = 5;
					iBmpCur = iBmpStart;
				} else {// 左右PIC
					iBmpStart = 6;
					iBmpEnd = 8;
					iBmpCur = iBmpStart;
				}
				break;
			case 3:
				if (iCFY == -1) {// 上
					iBmpStart = 0;
					iBmpEnd = 5;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) {// 下
					iBmpStart = 6;
					iBmpEnd = 11;
					iBmpCur = iBmpStart;
				} else {// 左右PIC
					iBmpStart = 12;
					iBmpEnd = 17;
					iBmpCur = iBmpStart;
				}
				break;
			case 4:
				if (iCFY == -1) {// 上
					iBmpStart = 0;
					iBmpEnd = 5;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) {// 下
					iBmpStart = 6;
					iBmpEnd = 11;
					iBmpCur = iBmpStart;
				} else {// 左右PIC
					iBmpStart = 12;
					iBmpEnd = 17;
					iBmpCur = iBmpStart;
				}
				break;
			case 5:
				if (iCFY == -1) {// 上
					iBmpStart = 0;
					iBmpEnd = 7;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) {// 下
					iBmpStart = 8;
					iBmpEnd = 15;
					iBmpCur = iBmpStart;
				} else {// 左右PIC
					iBmpStart = 16;
					iBmpEnd = 23;
					iBmpCur = iBmpStart;
				}
				break;
			case 6: // 鼠
				if (iCFY == -1) {// 上
					iBmpStart = 0;
					iBmpEnd = 2;
					iBmpCur = iBmpStart;
				} else if (iCFY == 1) {// 下
					iBmpStart = 3;
					iBmpEnd = 5;
					iBmpCur = iBmpStart;
				} else {// 左右PIC
					iBmpStart = 6;
					iBmpEnd = 8;
					iBmpCur = iBmpStart;
				}
				break;
			default:break;
			}
			// These offsets use the first frame of the new range, so all frames in a range are
			// assumed to share its size.
			fyRelate = Constant.SPAN - tempBmp[iBmpStart].getHeight() - 8 * Constant.DENSITY_DEFAULT;
			fxRelate = (Constant.SPAN / 2 - tempBmp[iBmpStart].getWidth() / 2);
			fX = tempS[1] * Constant.SPAN + fxRelate;
			fY = tempS[0] * Constant.SPAN + fyRelate;
		}
	}

	// 被减速,iLevel表示减速等级
	public void slowDown(int iLevel) {
		// A second slow during an active one neither stacks nor restarts the 5000 ms timer in
		// drawDuqi.
		if (!bSlowDown) {
			bSlowDown = true;
			if (iLevel == 0) {
				fSlowDown = 0.7f;
			} else if (iLevel == 1) {
				fSlowDown = 0.5f;
			} else if (iLevel == 2) {
				fSlowDown = 0.3f;
			}
		}
	}

	// 标记有塔放入，下次进入新格时重新寻路
	public void setPutTowerflag() {
		bPutTowerFlag = true;
	}

	// 取出怪的起始点和结束点，其实就是取出目前的入口和出口
	private void getOutIn(ArrayList<Integer> iEntry) {
		// A random entry is chosen, so two sprites built from the same iEntry list can start on
		// different edges.
		Random r = new Random();
		source = new int[2];
		// Entries are packed as row*16+column; for example, 37 gives row 2, column 5.
		int entry = iEntry.get(r.nextInt(iEntry.size()));
		source[0] = entry / 16;
		source[1] = entry % 16;
		target = new ArrayList<int[]>();
		// Targets are the sourceAndTarget cells on the opposite edge: rows 0 and 10 pair up, and
		// columns 0 and 15 pair up.
		for (int[] n : MapData.sourceAndTarget) {
			if (source[0] == 0 && n[0] == 10) { // 上-->下
				target.add(n);
			}
			if (source[0] == 10 && n[0] == 0) {
				target.add(n);
			}
			if (source[1] == 0 && n[1] == 15) { // 左-->右
				target.add(n);
			}
			if (source[1] == 15 && n[1] == 0) {
				target.add(n);
			}
		}
	}

	private void reMap() {
		// Zeroing the direction forces changeDriction to treat the next step as a turn, so the
		// sprite snaps onto the new path's first cell.
		fbsGame = new FBSGame(mAct, map, path);
		fbsGame.BFSAStar(source, target);
		iCFX = 0; // 重新设0，使changeDriction正常使用
		iCFY = 0;
		iPathIndex = 0; // 从新路径的起点开始
	}

	private void drawDiguai(Canvas canvas) {
		// Style 0 has its own left-facing frames. The other styles draw the side frame mirrored
		// about its own centre after moving it to fX, fY.
		if (iCFX == -1) {
			// bFire is cleared as soon as it is drawn, so the fire tint lasts one frame per hit.
			if (iGuaiStyle == 0) { // 只有小怪是特殊处理
				if (bFire) {
					bFire = false;
					canvas.drawBitmap(tempBmp[iBmpCur], fX, fY, paintFire);
				} else {
					canvas.drawBitmap(tempBmp[iBmpCur], fX, fY, null);
				}
			} else {// 向左移动图片，转过来
				matrix.setTranslate(fX, fY);
				matrix.preScale(-1, 1, tempBmp[iBmpCur].getWidth() / 2, tempBmp[iBmpCur].getHeight() / 2);

				if (bFire) {
					bFire = false;
					canvas.drawBitmap(tempBmp[iBmpCur], matrix, paintFire);
				} else {
					canvas.drawBitmap(tempBmp[iBmpCur], matrix, null);
				}
			}
		} else {
			if (bFire) {
				bFire = false;
				canvas.drawBitmap(tempBmp[iBmpCur], fX, fY, paintFire);
			} else {
				canvas.drawBitmap(tempBmp[iBmpCur], fX, fY, null);
			}
		}
	}

	private void drawDuqi(Canvas canvas) {
		if (bSlowDown) {
			// isd counts game milliseconds, with double speed counting twice. Slowing ends after
			// 5000 of them, and iduqiIndex cycles through seven overlay frames.
			isd+=CanvasThread.REFLASH_DELAY*mAct.iDoubleSpeed;
			iduqiIndex++;
			if (isd >= 5000) {
				isd = 0;
				iduqiIndex = 0;
				bSlowDown = false;
				fSlowDown = 1;
			}
			canvas.drawBitmap(mAct.bmpDuqi[iduqiIndex % 7], fX - fxRelate + Constant.SPAN / 2 - mAct.bmpDuqi[0].getWidth() / 2, fY - fyRelate / 2 + Constant.SPAN / 2
					- mAct.bmpDuqi[0].getHeight() / 2, null);
		}
	}

	private void drawDianji(Canvas canvas) {
		if (bDianji) {
			// This is the same scheme as drawDuqi, with a 2000 ms lifetime and five frames.
			// bDianji is only cleared here.
			idj+=CanvasThread.REFLASH_DELAY*mAct.iDoubleSpeed;
			idianjiIndex++;
			if (idj >= 2000) {
				idj = 0;
				idianjiIndex = 0;
				bDianji = false;
			}
			canvas.drawBitmap(mAct.bmpDianji[idianjiIndex % 5], fX - fxRelate + Constant.SPAN / 2 - mAct.bmpDianji[0].getWidth() / 2, fY - fyRelate / 2 + Constant.SPAN / 2
					- mAct.bmpDianji[0].getHeight() / 2, null);
		}
	}

	// 绘制血量
	private void drawHp(Canvas canvas) {
		// The bar width scales by the fraction of HP left; for example, 30 of 120 HP draws the
		// foreground at a quarter width over the full background bar.
		matrix.setScale((float) hp / Constant.hp[iGuaiStyle], 1);
		matrix.postTranslate(fX, fY - 5 * Constant.DENSITY_DEFAULT);
		canvas.drawBitmap(mAct.bmpBgHP1, fX, fY - 5 * Constant.DENSITY_DEFAULT, null);
		canvas.drawBitmap(mAct.bmpBgHP2, matrix, null);
	}

	// 被攻击后结算伤害
	private void doAfterAttacted() {
		// Damage lands only when the countdown reaches exactly zero; until then bAttacted stays
		// true and later hits accumulate.
		iAttactDelay--;
		if (iAttactDelay == 0) {
			hp -= iDemage;
			if (hp <= 0) {
				doAfterDead();
			}
			bAttacted = false;
		}
	}

	// 死亡以后的操作
	public void doAfterDead() {
		// Only in RUN does the sprite hold a claim on tempT. The guard below matches
		// changeMap(false), so the claim is given back on the same terms it would have been
		// released.
		chicksCanvas.diGuaiSprites.remove(this);
		chicksCanvas.canShowNextBo();
		chicksCanvas.deadSprites.add(new DeadSprite(mAct, chicksCanvas,fX-Constant.SPAN/2, fY-Constant.SPAN/2, iGuaiStyle));
		if (iSpriteState == STATE_SPRITE_RUN){
			synchronized (map) {
				if(map[tempT[0]][tempT[1]] != 2 && map[tempT[0]][tempT[1]] !=3 && map[tempT[0]][tempT[1]] !=4 && map[tempT[0]][tempT[1]]<0 && map[tempT[0]][tempT[1]] !=300){
					map[tempT[0]][tempT[1]] = map[tempT[0]][tempT[1]]+1; 
				}
			}
		}
		mAct.setMoney(iGuaiStyle + 100, 2);
	}
	

	// 改变图片索引，速度和减不减速相关
	private void changePicIndex() {
		// Frames advance every int(2/fSlowDown) calls at normal speed. Factors 1 and 0.7 both give
		// 2, while 0.5 gives 4 and 0.3 gives 6; at double speed the numerator is 1.
		if(mAct.iDoubleSpeed == 1){
			walkTick++;
			if (walkTick >= (int) (2 / fSlowDown)) {
				walkTick = 0;
				iBmpCur++;
				if (iBmpCur > iBmpEnd) {
					iBmpCur = iBmpStart;
				}
			}
		}else{
			walkTick++;
			if (walkTick >= (int) (1 / fSlowDown)) {
				walkTick = 0;
				iBmpCur++;
				if (iBmpCur > iBmpEnd) {
					iBmpCur = iBmpStart;
				}
			}
		}		
	}

	// 进一次cell更新一次
	private void changeMap(boolean bInCell) {
		// Cells holding 2, 3, 4 or 300 are never counted. Other cells go one lower per sprite
		// heading into them, and a release only raises a cell that is negative.
		synchronized (map) {
			if (bInCell) {
				if(map[tempT[0]][tempT[1]] != 2 && map[tempT[0]][tempT[1]] !=3 && map[tempT[0]][tempT[1]] !=4 && map[tempT[0]][tempT[1]] !=300 ){
					map[tempT[0]][tempT[1]] = map[tempT[0]][tempT[1]]-1; // 怪进去的时候是负数
				}
			} else {
				if(map[tempT[0]][tempT[1]] != 2 && map[tempT[0]][tempT[1]] !=3 && map[tempT[0]][tempT[1]] !=4 && map[tempT[0]][tempT[1]]<0 && map[tempT[0]][tempT[1]] !=300  ){
					map[tempT[0]][tempT[1]] = map[tempT[0]][tempT[1]]+1;
				}
			}
			
		}
	}

	// 中心位置到达下一个，判断
	private void isReachNextCell() {
		// Reaching the next cell means having moved one SPAN from tempS along either axis.
		if (Math.abs(fX - fxRelate - tempx) >= Constant.SPAN || Math.abs(fY - fyRelate - tempy) >= Constant.SPAN) {
			bReachNextCell = true;
			iPathIndex++;
			// For a path of five cells, the index reaching 4 switches to END; before that, source
			// follows the cell just reached, so reMap searches from there.
			if (iPathIndex == path.size() - 1) {
				iSpriteState = STATE_SPRITE_END;
			} else {
				source[0] = tempT[0];
				source[1] = tempT[1];
			}
		}
	}

	
	private ChicksCanvas chicksCanvas;
	private TowerChicksActivity mAct;
	private float moveSpead; // 该怪走一格所需的时间，单位是秒
	private Bitmap[] tempBmp; // 行走的时候让该地鼠图片变为此BMP
	private int hp; // 该地鼠的HP
	private LinkedList<int[]> path; // 路径
	private float fMoved; // 每次绘制前增加的移动距离
	private float fSlowDown; // 减速倍率
	private Paint paint;
	private Paint paintFire; // 大火炮的画笔
	private FBSGame fbsGame;
	/**
	 * This is the activity's map array itself, shared with FBSGame and every sprite; every write
	 * here holds its monitor.
	 */
	private int[][] map; // 该怪获取到的地图地图
	public boolean bSlowDown;
	public boolean bDianji;

	private int iBmpStart; // 每次走动，在该bmp里循环
	private int iBmpEnd;
	private int iBmpCur;
	private boolean bReachNextCell; // 走到下一个cell了吗
	private int iSpriteState; // 精灵的状态机
	private final int STATE_SPRITE_START = 2000; // 开始绘制
	private final int STATE_SPRITE_RUN = 2001; // 走在半路上
	private final int STATE_SPRITE_END = 2003; // 走到尽头

	private int walkTick; // 走路动画的帧计数
	private int isd; // 减速延迟
	private int idj;
	private int iduqiIndex;
	private int idianjiIndex;
	private int iPathIndex; // 怪走到第几个点了
	private boolean bPutTowerFlag; // 来判断是否有塔放入

	/**
	 * This is true from a hit until doAfterAttacted applies the pending iDemage.
	 */
	private boolean bAttacted; // 能判断该怪被攻击的方法是否正在进行中
	private boolean bFire; // 大炮小火用
	private int iAttactDelay; // 伤害结算前的延迟帧数
	private int iDemage; // 待结算的伤害

	private Matrix matrix;
}
