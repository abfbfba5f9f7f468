/*
 * Builds one decoration or obstacle image fixed to a map cell, which draw repaints each frame
 * through a prebuilt Matrix. The constructor turns row h and column w into a pixel origin. For
 * scene type 1 only, it then picks a bitmap from the activity's arrays by style, nudges the origin
 * to suit that style, and chooses a flip or turn. All placement work happens once, so draw only
 * replays the matrix.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import java.util.Random;

public class StaticSprite {
	private Bitmap bmp;
	private Matrix matrix;
	private Random random = new Random();
	public int h;

	private float fX;
	private float fY;

	public StaticSprite(TowerChicksActivity context, int h, int w, int style,
			int iSenceType) {
		fX = w * Constant.SPAN;
		fY = h * Constant.SPAN;
		this.h = h;
		// Orientation codes: 0 is a plain move, 1 flips vertically, 2 and 3 turn by 90 and -90
		// degrees, and 4 mirrors horizontally.
		int orientation = 0;
		if (iSenceType == 1) {
			// Styles 2 to 4 share one edge image turned toward the map edge its cell is on. Row 0
			// is flipped, row 10 is left as is, and columns 0 and 15 are turned. The public h is
			// then set to -1 instead of the row.
			if (style >= 2 && style <= 4) {
				if (h == 0) {
					orientation = 1;
				} else if (h == 10) {

				} else if (w == 0) {
					orientation = 2;
					fY -= Constant.SPAN / 4;
				} else if (w == 15) {
					orientation = 3;
					fY -= Constant.SPAN / 4;
				}
				bmp = context.bmpStatics_s1[1];
				this.h = -1;
			} else if (style == 109) {
				bmp = context.bmpStatics_s1[2];
				fX -= Constant.SPAN - Constant.DENSITY_DEFAULT * 10;
				fY -= Constant.SPAN * 3 / 2;
			} else if (style == 110) {
				bmp = context.bmpStatics_s1[3];
				fX -= Constant.SPAN / 2 + Constant.DENSITY_DEFAULT * 10;
				fY -= Constant.SPAN * 3 / 2;
			} else if (style == 111) {
				bmp = context.bmpStatics_s1[4];
				fX -= Constant.SPAN - Constant.DENSITY_DEFAULT * 10;
				fY -= Constant.SPAN * 3 / 2;
				this.h++;
			} else if (style == 112) {
				bmp = context.bmpStatics_s1[5];
				fX -= Constant.SPAN * 2 - Constant.DENSITY_DEFAULT * 5;
				fY -= 1.5 * Constant.SPAN;
				this.h++;
			} else if (style == 100) {
				if (w == 0) {
					bmp = context.bmpStatics_s1[6];
					// Centres the image across the cell and sets its bottom 15 density units below
					// the cell's bottom. For example, a 20-pixel-wide image in a 40-pixel cell
					// moves right by 20 - 10 = 10.
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2;
					fY += Constant.SPAN - bmp.getHeight()
							+ 15 * Constant.DENSITY_DEFAULT;
					orientation = 4;
				} else if (w == 15) {
					bmp = context.bmpStatics_s1[6];
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2;
					fY += Constant.SPAN - bmp.getHeight()
							+ 15 * Constant.DENSITY_DEFAULT;
				} else {
					// nextInt(2) + 7 gives index 7 or 8, so inner cells vary between two pictures.
					bmp = context.bmpStatics_s1[random.nextInt(2)
							+ 7];
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2;
					fY += Constant.SPAN * 3 / 2 - bmp.getHeight();
				}
			} else if (style == 101) {
				if (w == 0) {
					bmp = context.bmpStatics_s1[13];
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2;
					fY += Constant.SPAN * 2 - bmp.getHeight()
							+ 15 * Constant.DENSITY_DEFAULT;
					orientation = 4;
				} else if (w == 15) {
					bmp = context.bmpStatics_s1[13];
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2;
					fY += Constant.SPAN * 2 - bmp.getHeight()
							+ 15 * Constant.DENSITY_DEFAULT;
				}
			} else if (style == 102) {
				// Picks index 9, 10 or 11, centred on the cell's right edge with its bottom 1.5
				// spans down.
				bmp = context.bmpStatics_s1[random.nextInt(3)
						+ 9];
				fX += Constant.SPAN - bmp.getWidth() / 2;
				fY += Constant.SPAN * 3 / 2 - bmp.getHeight();
			} else if (style == 103) {
				// Barrier styles take one of three barrier images at random and keep the plain
				// cell-corner origin.
				bmp = context.bmpBarrier[random.nextInt(3)];
			} else if (style == 105) {
				bmp = context.bmpStatics_s1[12];
				fX += Constant.SPAN * 3 / 2 - bmp.getWidth() / 2;
				fY += Constant.SPAN * 3 / 2 - bmp.getHeight();
			} else if (style == 106) {
				bmp = context.bmpBarrier[random.nextInt(3)];
			} else if (style == 107) {
				bmp = context.bmpBarrier[random.nextInt(3)];
			} else if (style == 108) {
				bmp = context.bmpBarrier[random.nextInt(3)];
			} else if (style == 104) {
				if (w == 0) {
					bmp = context.bmpStatics_s1[14];
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2 - 3
							* Constant.DENSITY_DEFAULT;
					fY += Constant.SPAN * 3 - bmp.getHeight()
							+ 15 * Constant.DENSITY_DEFAULT;
				} else if (w == 15) {
					bmp = context.bmpStatics_s1[14];
					fX += Constant.SPAN / 2 - bmp.getWidth() / 2
							+ 15 * Constant.DENSITY_DEFAULT;
					fY += Constant.SPAN * 3 - bmp.getHeight()
							+ 15 * Constant.DENSITY_DEFAULT;
					orientation = 4;
				}
			}
		}
		// setTranslate places the image, and the pre operations act first in the bitmap's own
		// coordinates. Each flip or turn therefore pivots about the image centre before the image
		// moves to fX, fY.
		matrix = new Matrix();
		if (orientation == 0) {
			matrix.setTranslate(fX, fY);
		} else if (orientation == 1) {

			matrix.setTranslate(fX, fY);
			matrix.preScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
		} else if (orientation == 2) {

			matrix.setTranslate(fX, fY);
			matrix.preRotate(90, bmp.getWidth() / 2, bmp.getHeight() / 2);
		} else if (orientation == 3) {

			matrix.setTranslate(fX, fY);
			matrix.preRotate(-90, bmp.getWidth() / 2, bmp.getHeight() / 2);
		} else if (orientation == 4) {
			matrix.setTranslate(fX, fY);
			matrix.preScale(-1, 1, bmp.getWidth() / 2, bmp.getHeight() / 2);
		}
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bmp, matrix, null);
	}

}
