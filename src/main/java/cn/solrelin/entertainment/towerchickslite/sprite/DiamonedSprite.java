/*
 * Draws one animated trap that fills a single map tile and damages ground monsters standing on it.
 * The constructor chooses a frame source by scene: numbered frames for scenes 1 and 3, and four
 * turned copies of a swirl bitmap for scene 2. It then centers the art in the tile and builds the
 * tile rectangle. Each onDraw draws the current frame, plus the highlighted area and a sell button
 * when bLimitShowFlag is set. While the game runs, it advances the frame and calls attack on fixed
 * frames.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

/** 钻石塔Sprite */
public class DiamonedSprite {

	private TowerChicksActivity mAct;
	private ChicksCanvas chicksCanvas;
	public int w;
	public int h;
	private int iSence;
	
	/**
	 * Number of frames in one loop: 4 for scenes 1 and 2, 8 for scene 3.
	 */
	private int iBmpLenght;
	private float fX;
	private float fY;
	private int iBmpIndex;
	private Rect rect;
	private int i;
	public boolean bLimitShowFlag;
	private Paint paint;
	private Paint paint2;//为使用判断建筑区域方法RECT画出的点
	private Matrix matrix;
	private Bitmap[] tempBmps;
	private Bitmap tempBmp;
	
	public DiamonedSprite(Context context,ChicksCanvas chicksCanvas,int w,int h,int iSence){
		mAct = (TowerChicksActivity)context;
		this.chicksCanvas = chicksCanvas;
		this.w = w;
		this.h = h;
		this.iSence = iSence;
		if (iSence == 1) {
			iBmpLenght = 4;
		}else if (iSence == 2) {
			matrix = new Matrix();
			tempBmps = new Bitmap[4];
			tempBmps[0] = mAct.bmpSwirl;
			matrix.setRotate(90);
			tempBmps[1] = Bitmap.createBitmap(mAct.bmpSwirl, 0, 0, mAct.bmpSwirl.getWidth(), mAct.bmpSwirl.getHeight(), matrix, false);
			// postRotate adds to the earlier rotation, so the three copies are turned 90, 180 and
			// 270 degrees.
			matrix.postRotate(90);
			tempBmps[2] = Bitmap.createBitmap(mAct.bmpSwirl, 0, 0, mAct.bmpSwirl.getWidth(), mAct.bmpSwirl.getHeight(), matrix, false);
			matrix.postRotate(90);
			tempBmps[3] = Bitmap.createBitmap(mAct.bmpSwirl, 0, 0, mAct.bmpSwirl.getWidth(), mAct.bmpSwirl.getHeight(), matrix, false);
			iBmpLenght = 4;
		}else if(iSence == 3){
			iBmpLenght = 8;
		}
		// Centers frame 0 in tile (w, h). With a SPAN of 40 and a 30-pixel-wide frame, w = 3 gives
		// 140 - 15 = 125.
		fX = (float) ((w + 0.5) * Constant.SPAN - getBmp(0).getWidth()/2);
		fY = (float) ((h + 0.5) * Constant.SPAN - getBmp(0).getHeight()/2);
		iBmpIndex = 0;
		rect = new Rect(Constant.SPAN * w, Constant.SPAN * h, Constant.SPAN * (w+1), Constant.SPAN * (h+1));
		i = 0;
		bLimitShowFlag = false;
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint2 = new Paint();
		paint2.setColor(Color.GREEN);
		paint2.setAlpha(30);
	}
	
	public void onDraw(Canvas canvas){
			canvas.drawBitmap(getBmp(iBmpIndex), fX, fY, null);
			if (bLimitShowFlag) {
				canvas.drawRect(rect, paint2);
			}
			if (bLimitShowFlag) {
				canvas.drawBitmap(mAct.bmpBtnSell, (w-1.1f)*Constant.SPAN, (h-0.9f)*Constant.SPAN, null);
				canvas.drawText("50", (w-0.64f)*Constant.SPAN, (h+0.32f)*Constant.SPAN, paint);			
			}
			
		if (mAct.iGameState == Constant.STATE_GAME_RUN) {	
			i++;
			// Integer division: the frame advances every second draw at normal speed and every
			// draw at double speed.
			if (i >= 2/mAct.iDoubleSpeed) {
				i = 0;
				iBmpIndex++;
				// Fires when the index reaches 2, and also 6 in the 8-frame scene, so scene 3
				// attacks twice per loop.
				if (iBmpIndex%4 == 2) {//此将攻击部分应放在第三张攻击边框图时有效
				    attack();
				}
				if (iBmpIndex >= iBmpLenght) {
					iBmpIndex = 0;
				}
			}
		}
	}
	
	/** 攻击 */
	private void attack(){
		for (DiGuaiSprite sprite : chicksCanvas.diGuaiSprites) {
			// Rect.contains includes the left and top edges but not the right and bottom, so a
			// center on a shared border belongs to only one tile.
			if (rect.contains((int)sprite.fPicCenterX, (int)sprite.fPicCenterY)) {
				sprite.beAttacted(0, 5);
			}
		}
	}
	
	private Bitmap getBmp(int i){
		if(iSence == 1){
			tempBmp = mAct.getOtherBmp("stab_", i);
		}else if(iSence == 2){
			tempBmp = tempBmps[i];
		}else if (iSence == 3) {
			tempBmp = mAct.getOtherBmp("magma_", i);
		}
		return tempBmp;
	}
}
