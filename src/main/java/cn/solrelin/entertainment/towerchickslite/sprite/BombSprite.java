/*
 * Plays a bomb animation at grid cell (w, h) and calls doAfterDead on each DiGuaiSprite whose
 * centre lies in the 3×3 cells around it. onDraw draws the current frame on every call but only
 * advances the frame counter while the activity is in STATE_GAME_RUN, so a pause freezes the bomb.
 * Once the sequence is used up, the next call removes the sprite from chicksCanvas.bombSprites.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

import java.util.Iterator;

public class BombSprite {

	private TowerChicksActivity mAct;
	private ChicksCanvas chicksCanvas;
	private Bitmap tempBmp;	//临时的爆炸图片
	private float fX;	//爆炸图中心横坐标
	private float fY;	//爆炸图中心纵坐标
	private int iBmpIndex;	//要放置的爆炸图编号
	private int i;	//循环变量
	private int[] iIndexArr;//要画的图的变量
	private boolean bRunFlag;
	private Rect rect;
	private boolean bAttacted;
	private SoundManager mSoundMgr;
	
	public BombSprite(Context context,ChicksCanvas canvas,int w,int h) {
		this.mAct = (TowerChicksActivity)context;
		this.chicksCanvas = canvas;
		tempBmp = mAct.getOtherBmp("bomb_", 0);
		// Centres the image horizontally on the middle of column w and vertically on y = h * SPAN.
		fX = (float)((w + 0.5) * Constant.SPAN - tempBmp.getWidth() / 2);
		fY = (float)(h * Constant.SPAN - tempBmp.getHeight() / 2);
		iBmpIndex = 0;
		i = 0;
		// Covers cells w-1..w+1 and h-1..h+1. Rect.contains includes the left and top edges and
		// excludes the right and bottom ones.
		rect = new Rect((w - 1) * Constant.SPAN,(h - 1) * Constant.SPAN,
				(w + 2) * Constant.SPAN,(h + 2) * Constant.SPAN);
		//这里要注意，7号图到14号图，都是要画两次，才进入下一个数字
		iIndexArr = new int[]{0,1,2,3,4,5,5,5,
				6,6,6,7,7,8,8,9,9,10,10,11,11,
				12,12,13,13,14,14};
		bRunFlag = true;
		bAttacted = false;
		mSoundMgr = SoundManager.getInstance();
		mSoundMgr.playGameSound(SoundManager.SND_BOMB);
	}

	public void onDraw(Canvas canvas){
		if (bRunFlag){
			tempBmp = mAct.getOtherBmp("bomb_", iBmpIndex);
			canvas.drawBitmap(tempBmp, fX, fY, null);
			if (mAct.iGameState == Constant.STATE_GAME_RUN){	    //这个判断条件决定了爆炸效果的暂停			
				iBmpIndex = iIndexArr[i];
				// i indexes iIndexArr. With iDoubleSpeed at 2, every other entry is skipped and
				// the 27-entry sequence ends in about half the calls. The threshold 11 below is an
				// index, not a call count.
				i += mAct.iDoubleSpeed;				
				//当爆炸播放到第11帧的时候，杀死怪物
				if (!bAttacted && i >= 11){
					attack();
				}
				if (i >= iIndexArr.length){				
					iBmpIndex = 0 ; //复原图片编号
					i = 0 ;
					bRunFlag = false; //所有待画的图到位了，设置bRunFlag为false,再画下去就会出界了
				}
			}
		}else{
			chicksCanvas.bombSprites.remove(this);
		}
	}
	
	private void attack(){
		// Set first, so the attack runs only once per bomb.
		bAttacted = true;
		Iterator<DiGuaiSprite> iter = chicksCanvas.diGuaiSprites.iterator();
		while(iter.hasNext()){
			DiGuaiSprite sprite = iter.next();
			if (rect.contains((int)sprite.fPicCenterX,(int)sprite.fPicCenterY)){
				sprite.doAfterDead();
			}
		}
	}
}
