/*
 * Moves one flying monster in a straight line from a random map-edge entry to the nearest exit
 * point on the opposite edge. It draws the monster in two rotated halves with an HP bar above. The
 * constructor decodes the entry, chooses the exit, and precomputes the per-frame steps, direction
 * signs, heading and run length. onDraw then moves and animates the monster on each running frame,
 * applies the delayed damage queued by beAttacted, and flags it as over once it has travelled past
 * the run length. The monster is removed from the canvas list when it dies or on the draw after it
 * finishes.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.thread.CanvasThread;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import java.util.ArrayList;
import java.util.Random;

/** 空怪 */
public class KongGuaiSprite {
	
	private TowerChicksActivity mAct;
	private ChicksCanvas chicksCanvas;
	private float moveSpead;//每格的时间，单位：秒
	private boolean bAttacted;//是否被攻击
	/**
	 * Frames left before the queued damage iDemage is applied.
	 */
	private int iAttactDelay;
	private int iDemage;
	public int iGuaiStyle;
	private int hp;
	private Matrix matrix;
	private int iBmpIndex;
	
	private int animTick;
	private int[] singleTarget;//片段的终点
	private int[] source;//源点
	private ArrayList<int[]> target;
	
	private float fRunX;//行走时的初始x
	private float fRunY;//行走时的初始y
	public float fX;//实际x坐标，左上角
	public float fY;//实际y坐标
	private float fCy;//y方向每次增加的量
	private float fCx;//x方向每次增加的量
	private float fRunEnd;
	private int markY;//+1下，-1上
	private int markX;//+1右，-1左
	private boolean isOver;//当怪走完全程
	private float fDegree;//怪物应该转向的角度
	public boolean bDianji;//是否处于点击状态
	private int idj;
	private int idianjiIndex;
	/**
	 * The first half holds upper-body frames and the second half the matching lower-body frames;
	 * iBmpIndex runs over the first half.
	 */
	public Bitmap[] tempBmp;
	
	public KongGuaiSprite(Context context,int iGuaiStyle,ArrayList<Integer> iEntry,ChicksCanvas chicksCanvas){
		hp = Constant.hp[iGuaiStyle];
		moveSpead = Constant.moveSpeed[iGuaiStyle];
		fX = 0;fY = 0;
		mAct = (TowerChicksActivity)context;
		this.chicksCanvas = chicksCanvas;
		this.iGuaiStyle = iGuaiStyle;
		matrix = new Matrix();
		iBmpIndex = 0;
		animTick = 0;
		singleTarget = new int[2];
		
		Random random = new Random();
		source = new int[2];
		// 行和列取自同一个入口
		int entry = iEntry.get(random.nextInt(iEntry.size()));
		// Entry codes pack row*16 + column, so 37 gives row 2, column 5.
		source[0] = entry / 16;
		source[1] = entry % 16;
		
		target = new ArrayList<int[]>();
		// Keeps only points on the edge opposite the entry: row 0 pairs with row 10, and column 0
		// with column 15.
		for (int[] t : MapData.sourceAndTarget) {
			if (source[0] == 0 && t[0] == 10) {
				target.add(t);
			}
			if (source[0] == 10 && t[0] == 0) {
				target.add(t);
			}
			if (source[1] == 0 && t[1] == 15) {
				target.add(t);
			}
			if (source[1] == 15 && t[1] == 0) {
				target.add(t);
			}
		}
		
		countTarget();
		
		switch(iGuaiStyle){
		case 7:
			tempBmp = mAct.bianfu;
			break;
		case 8:
			tempBmp = mAct.longs;
			break;
		case 9:
			tempBmp = mAct.ying;
			break;
		default:
			break;
		}
		// Starts one bitmap size beyond the entry cell along the entry edge, centered on that cell
		// in the other direction.
		if (source[1] == 0) {
			fX = source[1]*Constant.SPAN - tempBmp[0].getWidth();
			fY = source[0]*Constant.SPAN + Constant.SPAN/2 - tempBmp[0].getHeight()/2;
		}else if (source[1] == 15) {
			fX = source[1]*Constant.SPAN + tempBmp[0].getWidth();
			fY = source[0]*Constant.SPAN + Constant.SPAN/2 - tempBmp[0].getHeight()/2;
		}else if (source[0] == 0) {
			fX = source[1]*Constant.SPAN + Constant.SPAN/2 - tempBmp[0].getWidth()/2;
			fY = source[0]*Constant.SPAN - tempBmp[0].getHeight();
		}else if (source[0] == 10) {
			fX = source[1]*Constant.SPAN + Constant.SPAN/2 - tempBmp[0].getWidth()/2;
			fY = source[0]*Constant.SPAN + tempBmp[0].getHeight();
		}
		
		fRunX = fX;
		fRunY = fY;
		
		if (source[1] - singleTarget[1] == 0) {
			// Pixels per frame so that one tile takes moveSpead seconds. With SPAN 40, a 50 ms
			// refresh and 1 s per tile, 40*50/1000 = 2.
			fCy = Constant.SPAN*CanvasThread.REFLASH_DELAY/(moveSpead*1000);
			fCx = 0;
		}else if(source[0] - singleTarget[0] == 0) {
			fCx = Constant.SPAN*CanvasThread.REFLASH_DELAY/(moveSpead*1000);
			fCy = 0;
		}else if(source[0] == 0 || source[0] == 10){
			fCy = Constant.SPAN*CanvasThread.REFLASH_DELAY/(moveSpead*1000);
			fCx = Constant.SPAN*Math.abs(source[1] - singleTarget[1])*CanvasThread.REFLASH_DELAY/(moveSpead*1000)
					/Math.abs(source[0] - singleTarget[0]);
		}else if (source[1] == 0 || source[1] == 15) {
			fCx = Constant.SPAN*CanvasThread.REFLASH_DELAY/(moveSpead*1000);
			fCy = Constant.SPAN*Math.abs(source[0] - singleTarget[0])*CanvasThread.REFLASH_DELAY/(moveSpead*1000)
					/Math.abs(source[1] - singleTarget[1]);
		}
		
		// Largest displacement before the run counts as finished: the grid length along the travel
		// axis plus one bitmap size.
		if (source[0] == 0 || source[0] == 10) {
			fRunEnd = Constant.SPAN*12 + tempBmp[0].getHeight() ;
		}else if (source[1] == 0 || source[1] == 15) {
			fRunEnd = Constant.SPAN*16 + tempBmp[0].getWidth() ;
		}
		
		// markX and markY give the sign of each step; a 0 keeps that axis fixed.
		if (source[0] < singleTarget[0]) {
			markY = 1;
		}else if (source[0] > singleTarget[0]) {
			markY = -1;
		}else if (source[0] == singleTarget[0]) {
			markY = 0;
		}
		if (source[1] < singleTarget[1]) {
			markX = 1;
		}else if (source[1] > singleTarget[1]) {
			markX = -1;
		}else if (source[1] == singleTarget[1]) {
			markX = 0;
		}
		isOver = false;	
		// atan2 takes the column change first. A path straight down, (0, +10), gives 0, so fDegree
		// = 180.
		fDegree = 180 - toDregrees(singleTarget[1]-source[1], singleTarget[0]-source[0]);
		bDianji = false;//是否处于点击状态
		idj = 0;
		idianjiIndex = 0;
	}
	
	/** 由两点算角度*/
	private float toDregrees(float x,float y){	
		return (float) Math.toDegrees(Math.atan2(x, y));//输入x，y值 return 角度数
	}
	
	public void onDraw(Canvas canvas){
		if (!isOver) {
		// While paused the monster is drawn in place and does not move, animate or take damage.
		if (mAct.iGameState == Constant.STATE_GAME_PAUSE) {
			// Rotation is about the bitmap center. The lower half is drawn 30 units left and 40
			// down, then the matrix shifts back for the upper half.
			matrix.setRotate(fDegree,tempBmp[0].getWidth()/2, tempBmp[0].getHeight()/2);
			matrix.postTranslate(fX - 30*Constant.DENSITY_DEFAULT, fY +40*Constant.DENSITY_DEFAULT);
			canvas.drawBitmap(tempBmp[iBmpIndex + tempBmp.length/2], matrix, null);
			matrix.postTranslate(30*Constant.DENSITY_DEFAULT, -40*Constant.DENSITY_DEFAULT);
			canvas.drawBitmap(tempBmp[iBmpIndex], matrix, null);
			if (bDianji) {//点击
				canvas.drawBitmap(mAct.bmpDianji[idianjiIndex%5], 
						fX + tempBmp[0].getWidth()/2 - mAct.bmpDianji[0].getWidth()/2, 
						fY + tempBmp[0].getHeight()/2 - mAct.bmpDianji[0].getHeight()/2, 
						null);
				
			}
			matrix.setTranslate(fX + 20*Constant.DENSITY_DEFAULT, fY);//自校正位置
			canvas.drawBitmap(mAct.bmpBgHP1, matrix, null);//HP框
			// preScale scales before the translation, so the bar shrinks toward its left end: 30
			// of 120 HP draws it a quarter wide.
			matrix.preScale((float)hp/Constant.hp[iGuaiStyle], 1);
			canvas.drawBitmap(mAct.bmpBgHP2, matrix, null);//血
		}else if (mAct.iGameState == Constant.STATE_GAME_RUN) {
			if (mAct.iDoubleSpeed == 1) {
				fX += markX*fCx;fY+=markY*fCy;
			}else {
				// Double speed moves two steps per frame.
				fX += markX*fCx*2;fY+=markY*fCy*2;
			}
			matrix.setRotate(fDegree,tempBmp[0].getWidth()/2, tempBmp[0].getHeight()/2);
			matrix.postTranslate(fX-30*Constant.DENSITY_DEFAULT, fY +40*Constant.DENSITY_DEFAULT);
			//先画身体下半部
			canvas.drawBitmap(tempBmp[iBmpIndex + tempBmp.length/2], matrix, null);
			matrix.postTranslate(30*Constant.DENSITY_DEFAULT, -40*Constant.DENSITY_DEFAULT);
			//再画身体上半部
			canvas.drawBitmap(tempBmp[iBmpIndex], matrix, null);
			if (mAct.iDoubleSpeed == 1) {
				animTick++;
				if (animTick == 2) {
					animTick = 0;
					iBmpIndex ++;
					if (iBmpIndex == tempBmp.length/2) {
						iBmpIndex = 0;
					}
				}
			}else {
				iBmpIndex++;
				if (iBmpIndex == tempBmp.length/2) {
					iBmpIndex = 0;
				}
			}			
			
			// Either axis can end the run, so a diagonal path ends when its longer axis passes
			// fRunEnd.
			if ((Math.abs(fX-fRunX) > fRunEnd) || (Math.abs(fY-fRunY) > fRunEnd)) {
				// Setting isOver means MSG_SET_HP is sent only once. The next draw removes the monster.
				isOver = true;
				mAct.myHandler.sendEmptyMessage(Constant.MSG_SET_HP);
			}
			
			// Damage lands only when the countdown reaches zero, and the countdown runs only while
			// the game is running.
			if (bAttacted) {
				iAttactDelay--;
				if (iAttactDelay == 0) {
					hp-=iDemage;
					if (hp <= 0) {
						chicksCanvas.kongGuaiSprites.remove(this);
						chicksCanvas.canShowNextBo();
						chicksCanvas.deadSprites.add(new DeadSprite(mAct,chicksCanvas,
								fX + tempBmp[0].getWidth()/2 - mAct.bmpMonsterDead[0].getWidth()/2, 
								fY + tempBmp[0].getHeight()/2 - mAct.bmpMonsterDead[0].getHeight()/2,
								iGuaiStyle));
						mAct.setMoney(iGuaiStyle + 100, 2);
					}
					bAttacted = false;
				}
			}
			
			drawDianji(canvas);
			
			matrix.setTranslate(fX + 20*Constant.DENSITY_DEFAULT, fY);//自校正位置
			canvas.drawBitmap(mAct.bmpBgHP1, matrix, null);//HP框
			matrix.preScale((float)hp/Constant.hp[iGuaiStyle], 1);
			canvas.drawBitmap(mAct.bmpBgHP2, matrix, null);//血
		}
			
		}else {
			chicksCanvas.kongGuaiSprites.remove(this);
			chicksCanvas.canShowNextBo();
		}
	}	

	/**
	 * Queues a hit instead of applying it at once. Damage comes from the level/style table, and
	 * the delay in frames is halved at double speed so it lasts the same time. A second call
	 * before the countdown ends replaces the pending damage and restarts the countdown.
	 */
	public void beAttacted(int iLevel,int iStyle){//根据不同的炮是延迟不同
		bAttacted = true;
		iDemage = Constant.iDamage[iLevel][iStyle];
		switch (iStyle) {
			case 0:
			case 1:
			case 2:
				if (mAct.iDoubleSpeed == 1) {
					iAttactDelay = 4;
				}else{
					iAttactDelay = 2;
				}
				break;
			case 3:
				if (mAct.iDoubleSpeed == 1) {
					iAttactDelay = 6;
				}else{
					iAttactDelay = 3;
				}
				break;
		}		
	}
	
	/** 确定小目标 */
	private void countTarget(){
		// Only candidates with a squared distance below 1000 can win; if target is empty,
		// singleTarget stays at its zero default.
		int l = 1000;
		int temp;
		for (int[] it : target) {
			temp = (source[0]-it[0])*(source[0]-it[0]) + (source[1]-it[1])*(source[1]-it[1]);
			if (l > temp) {
				l = temp;
				singleTarget[0] = it[0];
				singleTarget[1] = it[1];
			}
		}
	}

	private void drawDianji(Canvas canvas){
		if (bDianji) {
			// idj counts elapsed milliseconds, so the click effect shows for two seconds while
			// cycling through five frames.
			idj+=CanvasThread.REFLASH_DELAY*mAct.iDoubleSpeed;
			idianjiIndex++;
			if (idj >= 2*1000) {
				idj = 0;
				idianjiIndex = 0;
				bDianji = false;
			}
			canvas.drawBitmap(mAct.bmpDianji[idianjiIndex%5], 
					fX + tempBmp[0].getWidth()/2 - mAct.bmpDianji[0].getWidth()/2, 
					fY + tempBmp[0].getHeight()/2 - mAct.bmpDianji[0].getHeight()/2, 
					null);
		}
	}
}
