/*
 * Shows the end-of-level dialog for a win or a loss. The outcome, star count and last-level flag
 * are read from the Intent extras. When the window gains focus, the three star images animate in.
 * On a win, each star's animation listener decides whether that star lights up; the star whose
 * index matches the count also shows the diamond count. Back and search keys are swallowed, so the
 * dialog only closes through a button. Each button writes a choice into the static
 * Constant.GAME_STATE before finishing, and the caller reads it when this activity closes.
 */
package cn.solrelin.entertainment.towerchickslite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.R;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

public class ResultActivity extends Activity {

	/**
	 * True for a win; it chooses both the setup in onCreate and the animation in
	 * onWindowFocusChanged.
	 */
	private boolean bResult;
	/**
	 * Stars earned, from 1 by default; only the win path sets it, so it stays 0 on a loss.
	 */
	private int dedaostar;
	private ImageView ivStar0, ivStar1, ivStar2;
	private SoundManager mSoundMgr;
	private TextView tvDiamondNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_dialog);
		tvDiamondNum = (TextView)findViewById(R.id.tv_diamondnum);
		tvDiamondNum.setTextColor(Color.rgb(0xff, 0xec, 0x4d));
		// Uses the typeface held in a static field of TowerChicksActivity, which must already be
		// set when this screen opens.
		tvDiamondNum.setTypeface(TowerChicksActivity.tf);
		mSoundMgr = SoundManager.getInstance();
		Intent intent = getIntent();
		// A missing extra counts as a loss.
		bResult = intent.getBooleanExtra("result", false);

		if (bResult) {//success
			dedaostar = intent.getIntExtra("dedaostar", 1);
			Button btnBack = (Button) findViewById(R.id.bt_back);
			Button btnReplay = (Button) findViewById(R.id.bt_replay);
			Button btnNextLevel = (Button) findViewById(R.id.bt_nextlevel);
			ivStar0 = (ImageView) findViewById(R.id.iv_endstar_0);
			ivStar1 = (ImageView) findViewById(R.id.iv_endstar_1);
			ivStar2 = (ImageView) findViewById(R.id.iv_endstar_2);
			ImageView ivEnd = (ImageView) findViewById(R.id.iv_end);
			ivEnd.setBackgroundResource(R.drawable.success);
			MyClickListener mClick = new MyClickListener();
			btnBack.setOnClickListener(mClick);
			btnReplay.setOnClickListener(mClick);
			// whether the level is last
			boolean bLevelLast = intent.getBooleanExtra("lastsence", false);			
			if(bLevelLast){
				btnNextLevel.setVisibility(View.GONE);
			}else{
				btnNextLevel.setOnClickListener(mClick);
			}			
			mSoundMgr.playGameSound(SoundManager.SND_SUCCESS);
		} else {//fail
			ivStar0 = (ImageView) findViewById(R.id.iv_endstar_0);
			ivStar1 = (ImageView) findViewById(R.id.iv_endstar_1);
			ivStar2 = (ImageView) findViewById(R.id.iv_endstar_2);
			ImageView ivEnd = (ImageView) findViewById(R.id.iv_end);
			ivEnd.setBackgroundResource(R.drawable.failed);
			Button btnBack = (Button) findViewById(R.id.bt_back);
			Button btnReplay = (Button) findViewById(R.id.bt_replay);
			Button btnNextLevel = (Button) findViewById(R.id.bt_nextlevel);
			// A loss can only replay or go back.
			btnNextLevel.setVisibility(View.GONE);
			MyClickListener mClick = new MyClickListener();
			btnBack.setOnClickListener(mClick);
			btnReplay.setOnClickListener(mClick);
			mSoundMgr.playGameSound(SoundManager.SND_FAILD);
		}
	}
	
	/**
	 * Shows the count as, for example, "x2", and spins the text two full turns about its center in
	 * one second; fillAfter keeps it at the end pose.
	 */
	private void setDiamondText(int dedaostar){
		
		tvDiamondNum.setText(String.format("x%d", dedaostar));
		RotateAnimation ra = new RotateAnimation(0, 720,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setFillAfter(true);
		tvDiamondNum.startAnimation(ra);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes these keys, so GAME_STATE is always set by one of the buttons
		// when this screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so the stars animate again if the dialog regains focus.
		if (hasFocus) {
			if (bResult) {
				// Grows the star from nothing to full size around its center with a bounce.
				ScaleAnimation sa0 = new ScaleAnimation(0,1,0,1,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	            sa0.setDuration(1000);
	            sa0.setFillEnabled(true);
	            sa0.setFillAfter(true);
	            sa0.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
	            sa0.setStartOffset(0);
	            // The listener acts only when the growth ends, deciding then whether this star
	            // lights.
	            sa0.setAnimationListener(new taAnimationLis(ivStar0, dedaostar));
				ivStar0.startAnimation(sa0);
				
				ScaleAnimation sa1 = new ScaleAnimation(0,1,0,1,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	            sa1.setDuration(1000);
	            sa1.setFillAfter(true);
	            sa1.setFillEnabled(true);
	            sa1.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
	            sa1.setAnimationListener(new taAnimationLis(ivStar1,dedaostar));
	            // Start offsets of 0, 200 and 400 ms make the stars appear one after another.
	            sa1.setStartOffset(200);
				ivStar1.startAnimation(sa1);
				
				ScaleAnimation sa2 = new ScaleAnimation(0,1,0,1,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	            sa2.setDuration(1000);
	            sa2.setFillAfter(true);
	            sa2.setFillEnabled(true);
	            sa2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
	            sa2.setAnimationListener(new taAnimationLis(ivStar2, dedaostar));
	            sa2.setStartOffset(400);
				ivStar2.startAnimation(sa2);
				
            } else {
				// On a loss each star drops from two of its own heights above into place; no
				// listener is attached, so none light up.
				TranslateAnimation ta0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0f);
	            ta0.setDuration(1000);
	            ta0.setFillAfter(true);
	            ta0.setFillEnabled(true);
	            ta0.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
	            ivStar0.startAnimation(ta0);
	            
	            TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0f);
	            ta1.setDuration(1000);
	            ta1.setFillAfter(true);
	            ta1.setFillEnabled(true);
	            ta1.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
	            ivStar1.startAnimation(ta1);
	            
	            TranslateAnimation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0f);
	            ta2.setDuration(1000);
	            ta2.setFillAfter(true);
	            ta2.setFillEnabled(true);
	            ta2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
	            ivStar2.startAnimation(ta2);         
			}
			
			// The stars are made visible after the animations start, so the first frame is drawn
			// at the animation's start pose.
			ivStar0.setVisibility(View.VISIBLE);
			ivStar1.setVisibility(View.VISIBLE);
			ivStar2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each button stores its choice (a STATE_BTNCLICK_ value) before finishing.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The click sound plays for every button before the switch.
			mSoundMgr.playGameSound(SoundManager.SND_BTN_CLICK);
			switch (v.getId()) {
			case R.id.bt_replay:
				// GAME_STATE is shared static state; setting it before finish lets the previous
				// screen read the choice when it resumes.
				Constant.GAME_STATE = Constant.STATE_BTNCLICK_REPLAY;
				finish();
				break;
			case R.id.bt_back:
				Constant.GAME_STATE = Constant.STATE_BTNCLICK_BACKTOSENCE;
				finish();
				break;
			case R.id.bt_nextlevel:
				Constant.GAME_STATE = Constant.STATE_BTNCLICK_NEXTLEVEL;
				finish();
				break;
			}
		}
	}

	/**
	 * Listener for one star's grow animation; star index i (0 to 2) lights when the star count is
	 * at least i + 1. With a count of 2, for example, stars 0 and 1 light, star 2 stays plain, and
	 * "x2" appears when star 1 finishes.
	 */
	class taAnimationLis implements Animation.AnimationListener {

		View view;
		int dedaostar;
		int starID;
		private AnimationDrawable ad;
		
		public taAnimationLis(View v,int dedaostar) {
			view = v;
			this.dedaostar = dedaostar;
			// The view's id is kept to tell the three stars apart in onAnimationEnd.
			this.starID = v.getId();
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
            // Any id other than the first two falls to the third-star branch.
            if(starID == R.id.iv_endstar_0){
            	if(dedaostar >= 1){
            		view.setBackgroundResource(R.drawable.animation_star);
            		ad = (AnimationDrawable)view.getBackground();
            		// One-shot plays the star sparkle once and stops on its last frame.
            		ad.setOneShot(true);
            		ad.start();
            		mSoundMgr.playGameSound(SoundManager.SND_STAR);
            		//display the diamond
            		if(dedaostar == 1){//display only once
                		// Only the star whose index matches the count shows the text, so it is set
                		// once per run; a count of 0 lights nothing and shows no text.
                		setDiamondText(dedaostar);
                	}
            	}            	
            }else if(starID == R.id.iv_endstar_1){
            	if(dedaostar >= 2){
            		view.setBackgroundResource(R.drawable.animation_star);
            		ad = (AnimationDrawable)view.getBackground();
            		ad.setOneShot(true);
            		ad.start();
            		mSoundMgr.playGameSound(SoundManager.SND_STAR);
            		//display the diamond
                	if(dedaostar == 2){//display only once
                		setDiamondText(dedaostar);
                	}
                }
            }else{
            	// The third star lights at three or more stars. Above 3 all stars light but no
            	// count is shown.
            	if(dedaostar >= 3){
            		view.setBackgroundResource(R.drawable.animation_star);
            		ad = (AnimationDrawable)view.getBackground();
            		ad.setOneShot(true);
            		ad.start();
            		mSoundMgr.playGameSound(SoundManager.SND_STAR);
            		//display the diamond
                	if(dedaostar == 3){//display only once
                		setDiamondText(dedaostar);
                	}
                }
            }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
			
		}

	}
}
