/*
 * Shows the home screen, where three buttons open the level list, a market link and the reward
 * screen. A worker thread loads the sounds and starts background music while a loading image is
 * shown. It keeps that image up for at least two seconds, then messages the handler to hide it.
 * Window focus starts or pauses both the music and the looping diamond-button animation.
 * SoundManager is a shared singleton, so the background thread and the UI calls use the same
 * instance.
 */
package cn.solrelin.entertainment.towerchickslite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.entertainment.towerchickslite.R;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

public class MainActivity extends Activity {
	
	private SoundManager mSoundMgr;	
	private final int MSG_GAME_START = 1000;
	/**
	 * The handler is created with the activity on the main thread, so the worker thread hides the
	 * view through it instead of touching the view directly; the message code is not checked.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ivLoading.setVisibility(View.GONE);
		}
	};
	private AnimationDrawable ad;	
	private ImageView ivLoading;

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// start the game
			case R.id.bt_main:
				mSoundMgr.playGameSound(SoundManager.SND_BTN_CLICK);
				Intent intent2 = new Intent(MainActivity.this,
						TowerLevelActivity.class);
				startActivity(intent2);
				break;
			// display the more ads
			case R.id.bt_more:
				mSoundMgr.playGameSound(SoundManager.SND_BTN_CLICK);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The target address comes from a string resource and is opened by whatever app
				// handles ACTION_VIEW for it.
				Uri data = Uri.parse(getString(R.string.url_market));
				intent.setData(data);
				startActivity(intent);
				break;
			case  R.id.btn_get_diamond:
				mSoundMgr.playGameSound(SoundManager.SND_BTN_CLICK);
				Intent intent3 = new Intent(MainActivity.this,MyRewardActivity.class);
				startActivity(intent3);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		Button btnMain = (Button) findViewById(R.id.bt_main);
		Button btnMore = (Button) findViewById(R.id.bt_more);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
		Button btnGetDiamond = (Button)findViewById(R.id.btn_get_diamond);
		// The background is set to an animation resource so that getBackground can be cast to
		// AnimationDrawable below.
		btnGetDiamond.setBackgroundResource(R.drawable.animation_diamond);
		ad = (AnimationDrawable) btnGetDiamond.getBackground();
		// The animation loops; it is started and stopped in onWindowFocusChanged.
		ad.setOneShot(false);
		btnGetDiamond.setOnClickListener(mClick);
		btnMain.setOnClickListener(mClick);
		btnMore.setOnClickListener(mClick);
		mSoundMgr = SoundManager.getInstance();

		Thread mThread = new Thread() {

			@Override
			public void run() {
				long lBeforeDraw = System.currentTimeMillis();
				mSoundMgr.loadResouse(MainActivity.this);
				mSoundMgr.playBgSound(MainActivity.this,
						0);
				long lAfterDraw = System.currentTimeMillis();
				// Enforces a minimum splash time: if loading took 500 ms, the thread sleeps 1500
				// ms more, and if it took 2000 ms or longer it does not sleep.
				int iDuration = (int) (lAfterDraw - lBeforeDraw);
				if (iDuration < 2000) {
					try {
						sleep(2000 - iDuration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(MSG_GAME_START);
			}

		};
		mThread.start();

		CheckVersion cv = new CheckVersion(this);
		cv.Check();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		   

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sounds are stopped before the default back handling closes the activity.
			mSoundMgr.stopAllSound();
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Focus returns after another activity or dialog closes, so music and the animation
			// resume here, not in onResume.
			mSoundMgr.playBgSound(MainActivity.this,0);
			ad.start();
		}else{
			// Focus is lost when another activity, such as the level list, comes to the front.
			mSoundMgr.pauseBgSound(0);
			ad.stop();
		}
	}
}
