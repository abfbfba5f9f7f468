/*
 * Animates a lightning bolt from a tower to one ground or air monster over seven frames, driven by
 * repeated onDraw calls. Each frame re-reads the target's centre, so the bolt follows a moving
 * target, and stretches and turns one bmpThunder frame to span the gap. After the last frame it
 * sets the target's bDianji flag. On the next call it removes itself from
 * chicksCanvas.thunderSprites.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

public class ThunderSprite {
	private TowerChicksActivity mAct;
	private float[] origin;
	private float[] finish;

	private float fX;
	private float fY;
	private float fDegree;
	private float fScale;
	private Matrix matrix;
	private int i;
	private final int RUN_STEP = 7;
	private boolean bRunFlag;
	private int iDriction;

	private TowerSprite towerSprite;
	private DiGuaiSprite diGuaiSprite;
	private KongGuaiSprite kongGuaiSprite;
	private ChicksCanvas chicksCanvas;

	public ThunderSprite(Context context, ChicksCanvas chicksCanvas,
			TowerSprite towerSprite, float[] origin,
			DiGuaiSprite diGuaiSprite, KongGuaiSprite kongGuaiSprite) {
		this.mAct = (TowerChicksActivity) context;
		this.chicksCanvas = chicksCanvas;
		this.origin = new float[2];
		this.finish = new float[2];
		this.diGuaiSprite = diGuaiSprite;
		this.kongGuaiSprite = kongGuaiSprite;
		this.towerSprite = towerSprite;
		for (int i = 0; i < this.origin.length; i++) {
			this.origin[i] = origin[i];
		}
		// The bolt's top centre starts at the origin's X, one span above its Y and 3 density units
		// lower.
		fX = origin[0] - mAct.bmpThunder[0].getWidth() / 2;
		fY = origin[1] - Constant.SPAN + 3 * Constant.DENSITY_DEFAULT;
		i = 0;
		bRunFlag = true;
		matrix = new Matrix();
		this.iDriction = 1;
	}

	private void setFinishPos() {
		if (diGuaiSprite != null) {
			finish[0] = diGuaiSprite.fPicCenterX;
			finish[1] = diGuaiSprite.fPicCenterY;
		} else if (kongGuaiSprite != null) {
			finish[0] = kongGuaiSprite.fX + kongGuaiSprite.tempBmp[0].getWidth() / 2;
			finish[1] = kongGuaiSprite.fY + kongGuaiSprite.tempBmp[0].getHeight() / 2;
		}

		// 闪电起点的水平偏移方向
		if (towerSprite.iDirection == TowerSprite.DIRECTION_DOWN
				|| towerSprite.iDirection == TowerSprite.DIRECTION_LEFT) {
			this.iDriction = 1;
		} else {
			this.iDriction = -1;
		}
	}

	// 弧度转度
	private float toDregrees(float vx, float vy) {
		// atan2 takes vx first, so the angle is measured from straight down. For example, a target
		// directly to the right gives 90, which is negated to -90 and turns the downward image to
		// point right.
		return (float) Math.toDegrees(Math.atan2(vx, vy));
	}

	// 缩放系数
	private float scalePic(float[] finishPos) {
		float width = (float) Math.sqrt((finish[0] - origin[0])
				* (finish[0] - origin[0]) + (finish[1] - fY)
				* (finish[1] - fY));
		// The bolt image's height is its length, so the ratio of distance to height stretches it
		// to reach the target.
		return width / mAct.bmpThunder[0].getHeight();
	}

	public void onDraw(Canvas canvas) {
		if (bRunFlag) {
			if (i < RUN_STEP) {
				setFinishPos();
				fDegree = -toDregrees(finish[0] - origin[0], finish[1] - fY);// 注意 顺时针是正数
				// 计算缩放系数
				fScale = scalePic(finish);
				// Scale and rotation both pivot at the image's top centre, so that point stays
				// fixed until the translate moves it.
				matrix.setScale(fScale, fScale,
						mAct.bmpThunder[0].getWidth() / 2, 0);
				matrix.postRotate(fDegree,
						mAct.bmpThunder[0].getWidth() / 2, 0);
				// The start is shifted 0.3 cell right for a tower facing down or left, and left
				// otherwise.
				matrix.postTranslate(fX + iDriction * 0.3f
						* Constant.SPAN, fY);
				// Frames 0 to 6 draw bmpThunder[0] to [6]; the call with i at 7 marks the target
				// instead.
				canvas.drawBitmap(mAct.bmpThunder[i], matrix, null);
			} else {
				
				if(diGuaiSprite != null){
					diGuaiSprite.bDianji = true;
				}else if(kongGuaiSprite != null){
					kongGuaiSprite.bDianji = true;
				}
				bRunFlag = false;
			}
			i++;
		} else {

			chicksCanvas.thunderSprites.remove(this);
			
		}
	}
}
