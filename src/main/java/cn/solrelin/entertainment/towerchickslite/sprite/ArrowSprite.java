/*
 * Animates one arrow flying from origin to finish, then plays a hit effect at the finish point.
 * The owner calls onDraw once per frame. Each call advances the counter i, which first moves the
 * arrow bitmap, then steps through the activity's bmpJianBao frames, then clears runFlag. The call
 * after that removes the sprite from chicksCanvas.arrowSprites.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;

public class ArrowSprite {

	private TowerChicksActivity mAct;			// 游戏Activity
	private ChicksCanvas chicksCanvas;	//引用ChicksCanvas
	private float origin[];		//箭的起点坐标
	private float finish[];		//箭的终点坐标
	
	private float fX;			//箭的中心横坐标
	private float fY;			//箭的中心纵坐标
	private float fcx;			//箭每走一步中心横坐标的增量
	private float fcy;			//箭每走一步中心纵坐标的增量
	private final int RUN_STEP = 2;
	private Matrix matrix;
	private float fDegree;		//箭的旋转角度
	private boolean runFlag;
	private int i;
	private int iBaoBmpIndex;
	private int iBaoBmpNum;
	
	public ArrowSprite(Context context,ChicksCanvas canvas,float origin[],float finish[]) {
		mAct = (TowerChicksActivity)context;
		chicksCanvas = canvas;
		// Copies the two coordinates, so later changes to the caller's arrays do not move the
		// arrow.
		this.origin = new float[2];
		this.finish = new float[2];
		for (int i = 0;i < this.finish.length;i++){
			this.finish[i] = finish[i]; 
		}		
		for (int i = 0;i < this.origin.length;i++){
			this.origin[i] = origin[i];
		}		
		fX = this.origin[0];
		fY = this.origin[1];
		//根据起点坐标和终点坐标，算出本箭的X轴和Y轴方向的速度分量
		fcx = (this.finish[0] - fX) / RUN_STEP;  //X轴方向的速度分量
		fcy = (this.finish[1] - fY) / RUN_STEP; //Y轴方向的速度分量
		matrix = new Matrix();		
		// atan2 takes dx first, so it gives the angle from the Y axis. After 180 minus it, a
		// finish straight above the origin gives 0 and one straight below gives 180.
		fDegree = 180 -  toDregrees((this.finish[0] - origin[0]),(this.finish[1] - origin[1]));		
		runFlag = true;
		i = 0;
		iBaoBmpIndex = 0;
		iBaoBmpNum = mAct.bmpJianBao.length;
	}
	/***************************************************************************
	 * 根据箭的起点坐标与终点坐标，算出它的旋转角度
	 * @return 箭的旋转角度
	 **************************************************************************/
	private float toDregrees(float x,float y)
	{
		float a = (float)Math.atan2(x, y);		//a为Y轴与箭所成的夹角
		return (float)Math.toDegrees(a);
	}
	
	/***************************************************************************
	 * 这是在画布的刷新中调用的，用于画箭，刷新箭
	 * @param canvas
	 **************************************************************************/
	public void onDraw(Canvas canvas){
		if (runFlag){
			//如果在飞行
			//这里的难点在于，箭的图片是用的同一张，中心点是固定的
			//而要画的每一次的图片位置是不同的
			i++;		
			// With RUN_STEP at 2 only i = 1 passes, so the arrow is drawn once, at the midpoint
			// between origin and finish.
			if (i < RUN_STEP){
				fX += fcx; //箭的中心横坐标
				fY +=fcy;  //箭的中心纵坐标
				// Rotates about the bitmap centre, then translates so that the centre lands on
				// (fX, fY).
				matrix.setRotate(fDegree, mAct.bmpArrow.getWidth()/2, mAct.bmpArrow.getHeight()/2);
				matrix.postTranslate(fX - mAct.bmpArrow.getWidth()/2, fY - mAct.bmpArrow.getHeight()/2);
				canvas.drawBitmap(mAct.bmpArrow, matrix, null);
			}else if(i < RUN_STEP + 2 * iBaoBmpNum){
				// Each hit frame is shown for two calls. With three frames, i = 2..7 gives indexes
				// 0,0,1,1,2,2, and i = 8 ends the run.
				iBaoBmpIndex = (i - RUN_STEP) / 2;
				canvas.drawBitmap(mAct.bmpJianBao[iBaoBmpIndex], 
						finish[0] - mAct.bmpJianBao[0].getWidth() / 2,
						finish[1] - mAct.bmpJianBao[0].getHeight() / 2,
						null);				
			}else{
				runFlag = false;
			}
		}else{
			chicksCanvas.arrowSprites.remove(this);
		}
	}
}
