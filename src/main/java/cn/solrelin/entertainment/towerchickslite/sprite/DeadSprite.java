/*
 * Plays a death animation at (fX, fY) and may drop a diamond. Halfway through the death frames, a
 * roll chosen by iGuaiStyle decides whether the diamond drops. If it does, each onDraw also draws
 * the diamond, which later moves in fixed steps and finally posts MSG_SET_DIAMOND to the activity
 * handler. Once bRunFlag is cleared, the next call removes the sprite from
 * chicksCanvas.deadSprites.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Message;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

import java.util.Random;

public class DeadSprite {

	private TowerChicksActivity mAct;
	private ChicksCanvas chicksCanvas;
	private float fX;
	private float fY;
	private int iBmpIndex;	//要放置的死亡图编号
	private int i;
	private final int RUN_STEP = 6;
	private boolean bRunFlag;
	private boolean bDiamondTime;
	private float fRelateX;	//钻石的横坐标	
	private float fRelateY; //钻石的纵坐标
	private float fchx; //钻石横坐标的增量
	private float fchy; //钻石纵坐标的增量
	private SoundManager mSoundMgr;
	private Random random;	//随机器
	private boolean bDeadTime;
	private Matrix matrix;
	private int iGuaiStyle;
	
	public DeadSprite(Context context,ChicksCanvas canvas,float fX,float fY,int iGuaiStyle) {
		this.mAct = (TowerChicksActivity)context;
		this.chicksCanvas = canvas;
		this.fX = fX;
		this.fY = fY;
		iBmpIndex = 0;
		i = 0;
		bRunFlag = true;
		bDiamondTime = false;
		bDeadTime = true;
		mSoundMgr = SoundManager.getInstance();
		mSoundMgr.playGameSound(SoundManager.SND_DEAD);
		random = new Random();
		matrix = new Matrix();
		this.iGuaiStyle = iGuaiStyle;
		// Centres the diamond on the first death frame. Integer division halves the size
		// differences.
		fRelateX = this.fX + (mAct.bmpMonsterDead[0].getWidth() - mAct.bmpDiamond.getWidth()) / 2;
		fRelateY = this.fY + (mAct.bmpMonsterDead[0].getHeight() - mAct.bmpDiamond.getHeight()) / 2;		
	}

	public void onDraw(Canvas canvas){
		if (bRunFlag){
			//首先画钻石
			if (bDiamondTime){	
				matrix.setTranslate(fRelateX, fRelateY);
				canvas.drawBitmap(mAct.bmpDiamond, matrix, null);
				i++;
				// The diamond stays still for ten calls, then moves one increment per call. At i =
				// 16 a MSG_SET_DIAMOND message with arg1 = 1 is sent and the sprite ends.
				if (i >= 10){
					fRelateX += fchx;
					fRelateY += fchy;
					if (i >= 10 + RUN_STEP){
						//当一切的动作完了后操作
						Message msg = mAct.myHandler.obtainMessage();
						msg.what = Constant.MSG_SET_DIAMOND;
						msg.arg1 = 1;
						mAct.myHandler.sendMessage(msg);			
						bRunFlag = false;
					}
				}
			}
			//其次画怪
			if (bDeadTime){
				// The death frame is drawn after the diamond, so it paints over it while both are
				// showing.
				canvas.drawBitmap(mAct.bmpMonsterDead[iBmpIndex], fX, fY, null);
				iBmpIndex++;
				if (iBmpIndex == mAct.bmpMonsterDead.length / 2){
					//在一半的时候，要开始产生钻石	
					if (iGuaiStyle == 3){
						randomDiamond(5);
					}else if (iGuaiStyle == 4){
						randomDiamond(10);
					}else if (iGuaiStyle == 5){
						randomDiamond(20);
					}else if (iGuaiStyle == 8){
						randomDiamond(10);
					}else if (iGuaiStyle == 9){
						randomDiamond(20);
					}
				}else if(iBmpIndex == mAct.bmpMonsterDead.length){			
					iBmpIndex = 0;
					bDeadTime = false;
					// With no diamond in flight, as for a style that does not roll, the sprite ends here.
					if (!bDiamondTime){
						bRunFlag = false;
					}
				}
			}
		}else{
			chicksCanvas.deadSprites.remove(this);
		}
	}
	
	/**
	 * On a failed roll bRunFlag is cleared, so the next onDraw removes the sprite before the
	 * second half of the death frames is drawn.
	 */
	private void randomDiamond(int iProbability){
		// nextInt(100) yields 0..99, so iProbability 10 succeeds for 10 of the 100 values.
		if (random.nextInt(100) < iProbability){			
			bDiamondTime = true;
			diamondMove();
			mSoundMgr.playGameSound(SoundManager.SND_GET_DIAMOND);
		}else{
			//如果不需要掉钻石，直接bRunFlag为false就ok
			bRunFlag = false;
		}
	}
	private void diamondMove(){	
		// Splits the trip into RUN_STEP steps. The horizontal target is half the screen width
		// divided by fScale, less CANVAS_FMOVEDX and half the scaled diamond width. The vertical
		// step is measured from fY, not fRelateY.
		fchx = (Constant.SCREEN_WIDTH / chicksCanvas.fScale / 2 - Constant.CANVAS_FMOVEDX -
				fRelateX - mAct.bmpDiamond.getWidth() / chicksCanvas.fScale / 2) / RUN_STEP;
		fchy = (-fY -  Constant.CANVAS_FMOVEDY) / RUN_STEP;
	}
}
