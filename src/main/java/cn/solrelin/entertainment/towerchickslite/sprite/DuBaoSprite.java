/*
 * Animates a poison shell that flies in an arc from origin to finish, then plays an explosion
 * there and slows nearby ground monsters. The flight takes RUN_STEP steps in x, while y rises for
 * two steps and falls for four, or the reverse, so the net y change equals the target's. When the
 * flight ends, slowDown runs once and the sprite switches to explosion frames. After those frames
 * it removes itself from the canvas list on the following draw.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Canvas;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

/** 毒爆 */
public class DuBaoSprite {

	private TowerChicksActivity mAct;
	private ChicksCanvas chicksCanvas;
	private float[] origin;//起点
	private float[] finish;//终点
	private int iLevel;//毒炮等级
	private boolean runFlag;
	private int iDuBallBmpIndex;
	private final int RUN_STEP = 6;	// 运动步长
	private int i;
	private float fcx;//x运动步长
	private float fcy;//y运动步长
	private float fX;//当前x
	private float fY;//当前y
	private boolean bShowBall;
	private float width;
	private float height;
	
	public DuBaoSprite(Context context,ChicksCanvas chicksCanvas,float[] ori,float[] fin,int iTLevel){
		mAct = (TowerChicksActivity)context;
		this.chicksCanvas = chicksCanvas;
		// Copies the first two values of each array, so later changes to ori or fin do not move
		// the shell.
		origin = new float[2];
		finish = new float[2];
		for (int i = 0; i < finish.length; i++) {
			finish[i] = fin[i];
		}
		for (int i = 0; i < origin.length; i++) {
			origin[i] = ori[i];
		}
		iLevel = iTLevel;
		runFlag = true;
		i = 0;
		fcx = (finish[0]-origin[0])/RUN_STEP;
		// The y step is half the total y change. For a downward shot, two up steps and four down
		// steps give -2fcy + 4fcy, which equals the change.
		fcy = (finish[1]-origin[1])/(float)(RUN_STEP*1.0/3.0);
		fX = origin[0];
		fY = origin[1];
		bShowBall = true;
		width = mAct.getOtherBmp("du_baodian_", 0).getWidth();
		height = mAct.getOtherBmp("du_baodian_", 0).getHeight();
	}
	
	public void onDraw(Canvas canvas){
		if (runFlag) {
			if (bShowBall) {
				// At speed 2 i steps by 2, so each of the three frames moves two steps.
				fX += fcx * mAct.iDoubleSpeed;
				if (finish[1] > origin[1]) {
					if (i == 0 || i == 1) {
						fY -= fcy * mAct.iDoubleSpeed;
					}else {
						fY += fcy * mAct.iDoubleSpeed;
					}
				}else {
					if (i == 4 || i == 5) {
						fY -= fcy * mAct.iDoubleSpeed;
					}else {
						fY += fcy * mAct.iDoubleSpeed;
					}
				}
				
				canvas.drawBitmap(mAct.bmpDuBall[iDuBallBmpIndex], fX, fY, null);
				iDuBallBmpIndex++;
				if (iDuBallBmpIndex == mAct.bmpDuBall.length) {
					iDuBallBmpIndex = 0;
				}
				if (mAct.iDoubleSpeed == 1) {
					i++;
				}else if (mAct.iDoubleSpeed == 2) {
					i+=2;
				}
				if (i >= RUN_STEP) {
					//重要
					slowDown();
					i=0;
					bShowBall = false;
					// Shifts the position so the explosion bitmap's center sits where the ball's
					// center was.
					fX = fX+mAct.bmpDuBall[0].getWidth()/2-width/2;
					fY = fY+mAct.bmpDuBall[0].getHeight()/2-height/2;
				}
			}else {
				canvas.drawBitmap(mAct.getOtherBmp("du_baodian_", i), fX, fY, null);
				// i grows by 2 per draw at normal speed and 3 at double speed. So frames 0, 2,
				// ..., 10 or frames 0, 3, 6, 9 show before i reaches 12.
				i++;
				if (mAct.iDoubleSpeed == 1) {
					i++;
				}else if (mAct.iDoubleSpeed == 2) {
					i+=2;
				}
				if (i >= 12) {
					runFlag = false;
				}
			}
		}else {
			chicksCanvas.dubaoSprites.remove(this);
		}
	}
	
	/*
	 * 检测并地狗减速
	 */
	private void slowDown(){
		float[] guaiPos = new float[2];
		for (DiGuaiSprite sprite : chicksCanvas.diGuaiSprites) {
			guaiPos[0] = sprite.fPicCenterX;//取地狗中点
			guaiPos[1] = sprite.fPicCenterY;
			// Distance is measured from the aim point finish, not from where the ball was drawn,
			// with a radius of 1.5 tiles.
			if (Math.sqrt((finish[0]-guaiPos[0])*(finish[0]-guaiPos[0])+(finish[1]-guaiPos[1])*(finish[1]-guaiPos[1]))<=1.5*Constant.SPAN) {
				sprite.slowDown(iLevel);
			}
		}
	}
}
