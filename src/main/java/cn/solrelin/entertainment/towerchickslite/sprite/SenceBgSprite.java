/*
 * Scales a background bitmap to fill the screen in landscape. The constructor swaps the display
 * sides if needed so the larger one is the width, and stores a scale matrix; getSprite builds a
 * new filtered bitmap with it on each call.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/** 背景Sprite */
public class SenceBgSprite {

	private Matrix matrix;
	private Bitmap bmp;
	int w;
	int h;
	
	public SenceBgSprite(Bitmap bmp,Activity act){
		this.bmp = bmp;
		matrix = new Matrix();
		w = bmp.getWidth();
		h = bmp.getHeight();
		int phoneWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		int phoneHeigth = act.getWindowManager().getDefaultDisplay().getHeight();
		if (phoneWidth<phoneHeigth) {//为了得到横屏状态的w，h
			int temp = phoneWidth;
			phoneWidth = phoneHeigth;
			phoneHeigth = temp;
		}
		// For example, a 480-pixel-wide bitmap on an 800-pixel-wide screen scales by 800/480 ≈
		// 1.67.
		float scaleWidth = ((float) phoneWidth / w);
		float scaleHeight = ((float) phoneHeigth / h);
		matrix.postScale(scaleWidth, scaleHeight);
	}
	
	public Bitmap getSprite(){
		return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
	}
}
