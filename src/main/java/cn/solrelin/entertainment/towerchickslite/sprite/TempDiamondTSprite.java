/*
 * Draws a grid-snapped preview of a trap being placed: style 0 uses a scene-dependent image, and
 * style 1 a bomb over a backdrop. setFlagAndPosition stores the touch in map coordinates and shows
 * the preview. doDraw recomputes the snapped cell from that touch each frame, and disShowSprite
 * hides the preview again.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

public class TempDiamondTSprite {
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
	private int iTowerStyle;
	private float fLimiteRelateX;
	private float fLimiteRelateY;
	private int iSence;

	private ChicksCanvas chicksCanvas;
	private boolean bShowFlag;

	public TempDiamondTSprite(Context context, ChicksCanvas chicksCanvas,
			int iSence) {
		mAct = (TowerChicksActivity) context;
		this.chicksCanvas = chicksCanvas;
		this.iSence = iSence;


		bShowFlag = false;

		w = 0;
		h = 0;
	}

	public void setFlagAndPosition(float fClickedfx, float fClickedfy,
			int iTowerStyle) {

		// Dividing by the canvas scale and subtracting the canvas offset turns a screen touch into
		// map coordinates.
		this.fClickedfx = fClickedfx / chicksCanvas.fScale
				- Constant.CANVAS_FMOVEDX;
		this.fClickedfy = fClickedfy / chicksCanvas.fScale
				- Constant.CANVAS_FMOVEDY;
		this.iTowerStyle = iTowerStyle;
		switch (iTowerStyle) {
		case 0:
			
			// getBmp must run first because it fills tempBmp, whose size the offsets below need.
			getBmp();
			fRelatx = Constant.SPAN / 2 - tempBmp.getWidth() / 2;
			fRelaty = Constant.SPAN / 2 - tempBmp.getHeight() / 2;

			break;
		case 1:
			
			tempBmp = mAct.getOtherBmp("bomb_", 0);
			fRelatx = Constant.SPAN / 2 - tempBmp.getWidth() / 2;
			// The bomb is centred across the cell and on its top edge. The backdrop offsets undo
			// this, so the backdrop's top lands at h*SPAN + SPAN/2 - backdropHeight/2, centred in
			// the cell.
			fRelaty = -tempBmp.getHeight() / 2;
			fLimiteRelateX = tempBmp.getWidth() / 2
					- mAct.getOtherBmp("bgmove_", 0).getWidth() / 2;
			fLimiteRelateY = tempBmp.getHeight() / 2
					- mAct.getOtherBmp("bgmove_", 0).getHeight() / 2
					+ Constant.SPAN / 2;
			break;
		
		}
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
			// The int cast truncates toward zero, so points just left of or above the map still
			// fall in cell 0.
			tempw = (int) (fX / Constant.SPAN);
			temph = (int) (fY / Constant.SPAN);
			
			if (tempw != w || temph != h) {
				w = tempw;
				h = temph;
			}

			fX = w * Constant.SPAN + fRelatx;
			fY = h * Constant.SPAN + fRelaty;

			if(iTowerStyle == 1){
				canvas.drawBitmap(mAct.getOtherBmp("bgmove_", 0), fX
						+ fLimiteRelateX, fY + fLimiteRelateY, null);
			}

			canvas.drawBitmap(getBmp(), fX, fY, null);

		}
	}

	private Bitmap getBmp() {
		switch (iTowerStyle) {
		case 0:
			if(iSence==1){
				tempBmp = mAct.getOtherBmp("stab_", 0);
			}else if(iSence==2){
				// Scene 2 uses a ready-made bitmap, and a scene outside 1 to 3 leaves tempBmp
				// unchanged.
				tempBmp = mAct.bmpSwirl;
			}else if(iSence==3){
				tempBmp = mAct.getOtherBmp("magma_", 0);
			}
			break;
		case 1:
			tempBmp = mAct.getOtherBmp("bomb_", 0);
			break;
	
		}
		return tempBmp;
	}
}
