/*
 * Runs once at process start: it records the screen size in landscape orientation, plus scale
 * factors derived from it, into the static fields of Constant. It also reads and writes the music
 * flag and the diamond count in one private SharedPreferences file.
 */
package cn.solrelin.entertainment.towerchickslite;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import dalvik.system.VMRuntime;

public class TowerChicksApp extends Application {
	
	public static final String PREFER_FILE = "towerchicks.src";
	public static final String MUSIC = "music";
	public static final String DIAMOND = "diamond";
	public static final String LEVEL ="level";
	public static final String SENCE ="sence";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Width always takes the larger side and height the smaller, whatever the current
		// orientation; for example, a 1080x1920 portrait display gives width 1920 and height 1080.
		if(dm.heightPixels<dm.widthPixels){
			Constant.SCREEN_WIDTH = dm.widthPixels;
			Constant.SCREEN_HEIGHT = dm.heightPixels;
		}else{
			Constant.SCREEN_WIDTH = dm.heightPixels;
			Constant.SCREEN_HEIGHT = dm.widthPixels;
		}
		Constant.DENSITY_DEFAULT = dm.density;
		// Scale relative to a 320-pixel-high screen; a height of 1080 gives 3.375.
		Constant.DENSITY_LOCAL =  Constant.SCREEN_HEIGHT / 320f;	
		// Width divided by about 682.67 dp in pixels; at width 1920 and density 3 this is 1920 /
		// 2048 = 0.9375.
		Constant.CANVAS_SCALEMIN  = (float)Constant.SCREEN_WIDTH/(float)(2048.0/3.0*dm.density);
		// Converts 43 dp to whole pixels, truncating; density 3 gives 129.
		Constant.SPAN = (int)(43f * Constant.DENSITY_DEFAULT);
	}
	
	public boolean getMusicFlag() {
		
		// Music is on when nothing has been stored yet.
		return getApplicationContext().getSharedPreferences(PREFER_FILE,MODE_PRIVATE).getBoolean(MUSIC, true);
		
	}
	
	public void setMusicFlag(boolean musicFlag) {

		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(MUSIC, musicFlag);
		// commit writes synchronously on the calling thread before returning.
		edit.commit();
		
	}
	
	public int getDiamondNum(){
		// A new install starts with 4 diamonds.
		return getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE).getInt(DIAMOND, 4);
	}
	
	public void setDiamondNum(int diamondNum){
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(DIAMOND, diamondNum);
		edit.commit();
	}
}
