/*
 * Shows the level-select screen for one scene and launches the chosen level. onCreate reads the
 * scene number, then initView binds the six buttons and star images and gives all of them one
 * shared click listener. After that, initUI styles the labels, shows the diamond count and
 * per-level stars from shared preferences, and locks or unlocks buttons. A click on an unlocked
 * button among the first five starts TowerChicksActivity with the level and scene, then finishes
 * this screen. The sixth button, or a "more" extra of "dialog", opens a dialog that can send the
 * user to a web page. Background sound follows window focus.
 */
package cn.solrelin.entertainment.towerchickslite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.R;
import cn.solrelin.entertainment.towerchickslite.TowerChicksApp;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

public class TowerLevelActivity extends Activity {

	private Button[] btLevel;
	private ImageView[] ivLevel;
	private TextView[] tvLevel;
	private TextView[] tvLevelBian;
	private int iSence;
	private Dialog dialog;
	private boolean bCanClick;
	private TextView tvDiamondNum;
	private LinearLayout llLevel;
	private SoundManager mSoundMgr;
	private ImageView ivLevelBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levels);
		// Defaults to scene 1, which is also the only scene whose buttons initUI locks and
		// unlocks.
		iSence = getIntent().getIntExtra("sence", 1);
		mSoundMgr = SoundManager.getInstance();
		// initView must run first, because initUI dereferences btLevel, ivLevel, llLevel and
		// ivLevelBar.
		initView();
		initUI();
		// 当次进入为显示关数已经超出所有版本通知时
		if ("dialog".equals(getIntent().getStringExtra("more"))) {
			if (dialog == null || !dialog.isShowing()) {
				showDialog();
			}
		}
	}
	
	
	private void initUI (){
		int[] iResID = new int[]{R.id.tv_level1, R.id.tv_level2, R.id.tv_level3,
				R.id.tv_level4, R.id.tv_level5, R.id.tv_level6};
		int[] iResID2 = new int[]{R.id.tv_level_bian_1, R.id.tv_level_bian_2, R.id.tv_level_bian_3,
				R.id.tv_level_bian_4, R.id.tv_level_bian_5, R.id.tv_level_bian_6};
		tvDiamondNum = (TextView) findViewById(R.id.tv_diamondnum);
		tvLevel = new TextView[6];
		tvLevelBian = new TextView[6];
		Typeface ImpactTf = Typeface.createFromAsset(this.getAssets(),"fonts/Impact.ttf");
		// Covers indices 0 to 4 only; the sixth label shows " more " instead of a number and is
		// set up after the loop.
		for (int i = 0; i < tvLevel.length -1; i++) {
			tvLevel[i] = (TextView) findViewById(iResID[i]);
			tvLevelBian[i] = (TextView) findViewById(iResID2[i]);
			tvLevel[i].setTextColor(Color.rgb(242, 243, 223));
			tvLevelBian[i].setTextColor(Color.rgb(78, 46, 8));
			tvLevel[i].setText(" " + String.valueOf(i + 1) + " ");
			tvLevelBian[i].setText(" " + String.valueOf(i + 1) + " ");
			tvLevel[i].setTypeface(ImpactTf);
			tvLevelBian[i].setTypeface(ImpactTf);
			// Each tvLevelBian is drawn as a dark brown outline stroke, scaled by
			// Constant.DENSITY_DEFAULT, while tvLevel keeps the light fill colour.
			tvLevelBian[i].getPaint().setStyle(Paint.Style.STROKE);
			tvLevelBian[i].getPaint().setStrokeWidth(3 * Constant.DENSITY_DEFAULT);
		}
		tvLevel[5] = (TextView) findViewById(iResID[5]);
		tvLevelBian[5] = (TextView) findViewById(iResID2[5]);
		tvLevel[5].setTextColor(Color.rgb(242, 243, 223));
		tvLevelBian[5].setTextColor(Color.rgb(78, 46, 8));
		tvLevel[5].setText(" more ");
		tvLevelBian[5].setText(" more ");
		tvLevel[5].setTypeface(ImpactTf);
		tvLevelBian[5].setTypeface(ImpactTf);
		tvLevelBian[5].getPaint().setStyle(Paint.Style.STROKE);
		tvLevelBian[5].getPaint().setStrokeWidth(3 * Constant.DENSITY_DEFAULT);
		// The sixth button is always unlocked with tag true, so a click on it reaches the dialog
		// branch in onClick.
		btLevel[5].setBackgroundResource(R.drawable.btn_level1_item);
		btLevel[5].setTag(true);
		tvLevel[5].setVisibility(View.VISIBLE);
		tvLevelBian[5].setVisibility(View.VISIBLE);
		
		SharedPreferences pref = this.getApplicationContext().getSharedPreferences(TowerChicksApp.PREFER_FILE, MODE_PRIVATE);
		// Shows 4 when no diamond count has been stored.
		tvDiamondNum.setText(String.format("x%d", pref.getInt(TowerChicksApp.DIAMOND, 4)));
		tvDiamondNum.setTextColor(Color.rgb(255, 236, 77));
		tvDiamondNum.setTypeface(ImpactTf);
		for (int i = 0; i < btLevel.length -1; i++) {
			// The key joins SENCE, the scene, LEVEL and the 1-based level, so scene 1 level 3
			// reads SENCE+"1"+LEVEL+"3". A value outside 0 to 3 leaves the layout's image
			// unchanged.
			int star = pref.getInt(TowerChicksApp.SENCE + iSence + TowerChicksApp.LEVEL + (i + 1), 0);
			if (star == 0) {
				ivLevel[i].setBackgroundResource(R.drawable.star0);
			}else if (star == 1) {
				ivLevel[i].setBackgroundResource(R.drawable.star1);				
			}else if (star == 2) {
				ivLevel[i].setBackgroundResource(R.drawable.star2);				
			}else if (star == 3) {
				ivLevel[i].setBackgroundResource(R.drawable.star3);				
			}
		}
		// Only level % 10 is used. The default of 10 gives l = 0, so only level 1 is open, and a
		// stored 13 gives l = 3, which opens levels 1 to 4.
		int level = pref.getInt(TowerChicksApp.LEVEL, 10);
		// For any other scene, the background, the bar and the first five buttons keep whatever
		// the layout gives them.
		switch (iSence) {
		case 1:
			llLevel.setBackgroundResource(R.drawable.level_1_bg);
			ivLevelBar.setBackgroundResource(R.drawable.sence_bar_0);
			int l = level % 10;
			for (int i = 0; i < btLevel.length - 1; i++) {
				if (i <= l) {
					btLevel[i].setBackgroundResource(R.drawable.btn_level1_item);					
					// The tag holds the Boolean unlock flag that onClick casts back to decide
					// whether the press counts.
					btLevel[i].setTag(true);
					tvLevel[i].setText(" " + String.valueOf(i + 1) + " ");
					tvLevelBian[i].setText(" " + String.valueOf(i + 1) + " ");
					tvLevel[i].setVisibility(View.VISIBLE);
					tvLevelBian[i].setVisibility(View.VISIBLE);
				}else {
					// 不能点击且不显示文字
					btLevel[i].setBackgroundResource(R.drawable.level_1_item_lock);
					btLevel[i].setTag(false);					
					tvLevel[i].setVisibility(View.INVISIBLE);
					tvLevelBian[i].setVisibility(View.INVISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}
	
		
	private void initView() {
		llLevel = (LinearLayout) findViewById(R.id.ll_level);
		ivLevelBar = (ImageView) findViewById(R.id.iv_level_bar);
		btLevel = new Button[6];
		btLevel[0] = (Button) findViewById(R.id.bt_level1);
		btLevel[1] = (Button) findViewById(R.id.bt_level2);
		btLevel[2] = (Button) findViewById(R.id.bt_level3);
		btLevel[3] = (Button) findViewById(R.id.bt_level4);
		btLevel[4] = (Button) findViewById(R.id.bt_level5);
		btLevel[5] = (Button) findViewById(R.id.bt_level6);
		ivLevel = new ImageView[6];
		ivLevel[0] = (ImageView) findViewById(R.id.iv_level1);
		ivLevel[1] = (ImageView) findViewById(R.id.iv_level2);
		ivLevel[2] = (ImageView) findViewById(R.id.iv_level3);
		ivLevel[3] = (ImageView) findViewById(R.id.iv_level4);
		ivLevel[4] = (ImageView) findViewById(R.id.iv_level5);
		ivLevel[5] = (ImageView) findViewById(R.id.iv_level6);
		mClickListener mClick = new mClickListener();
		for (int i = 0; i < btLevel.length; i++) {
			btLevel[i].setOnClickListener(mClick);
		}
		// Starts true and is cleared after a level launch, so a second tap before finish() cannot
		// start a second game.
		bCanClick = true;
	}


	/**
	 * One listener serves both the level buttons and the dialog's two buttons, and tells them
	 * apart only by view id.
	 */
	class mClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The dialog's confirm button opens the full-version URL from resources with
			// ACTION_VIEW, then closes the dialog.
			if (id == R.id.btn_right) {
				// 打开完整版页面
				Intent intent2 = new Intent(Intent.ACTION_VIEW);  
		        Uri data = Uri.parse(getString(R.string.url_allversion));  
		        intent2.setData(data);  
		        startActivity(intent2);
		        if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();					
		        }
			}else if (id == R.id.btn_wrong) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();					
				}
			}else {
				if (bCanClick) {
					Intent intent = new Intent(TowerLevelActivity.this, TowerChicksActivity.class);
					// Reads back the tag that initUI set; locked buttons fall through and do
					// nothing.
					boolean enable = (Boolean) v.getTag();
					if (enable) {
						if (id == R.id.bt_level6) {
							// 显示更多精彩，看完整版提示界面
							showDialog();
						}else {
							// The click sound plays before the game activity starts.
							mSoundMgr.playGameSound(SoundManager.SND_BTN_CLICK);
							switch (id) {
							case R.id.bt_level1:
								intent.putExtra("level", 1);
								intent.putExtra("sence", iSence);
								startActivity(intent);
								finish();
								break;
							case R.id.bt_level2:
								intent.putExtra("level", 2);
								intent.putExtra("sence", iSence);
								startActivity(intent);
								finish();
								break;
							case R.id.bt_level3:
								intent.putExtra("level", 3);
								intent.putExtra("sence", iSence);
								startActivity(intent);
								finish();
								break;
							case R.id.bt_level4:
								intent.putExtra("level", 4);
								intent.putExtra("sence", iSence);
								startActivity(intent);
								finish();
								break;
							case R.id.bt_level5:
								intent.putExtra("level", 5);
								intent.putExtra("sence", iSence);
								startActivity(intent);
								finish();
								break;
							}
							// Only a real level launch clears bCanClick; the sixth button leaves
							// it set, so the dialog can be opened again.
							bCanClick = false;
						}
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		// Back closes this screen directly rather than passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bHandled = true;
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Resumes the scene's background music on gaining focus and pauses it on losing focus,
		// which includes the time a dialog holds focus.
		if (hasFocus) {
			mSoundMgr.playBgSound(this, iSence);
		} else {
			mSoundMgr.pauseBgSound(iSence);			
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showDialog() {
		// Each call builds a new Dialog and replaces the field, which is the one onClick
		// dismisses.
		dialog = new Dialog(TowerLevelActivity.this, R.style.dialog);
		dialog.setContentView(R.layout.exit_dialog);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming Back means only the two dialog buttons can close it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		TextView content = (TextView) dialog.findViewById(R.id.tv_exit);
		TextView contentBian = (TextView) dialog.findViewById(R.id.tv_exit_bian);
		contentBian.getPaint().setStyle(Paint.Style.STROKE);
		contentBian.getPaint().setStrokeWidth(4 * Constant.DENSITY_DEFAULT);		
		content.setText(R.string.allversion);
		contentBian.setText(R.string.allversion);
		content.setTextSize(16);
		contentBian.setTextSize(16);
		Button btnRight = (Button) dialog.findViewById(R.id.btn_right);
		Button btnWrong = (Button) dialog.findViewById(R.id.btn_wrong);
		mClickListener mClick = new mClickListener();
		btnRight.setOnClickListener(mClick);
		btnWrong.setOnClickListener(mClick);
		if (!dialog.isShowing()) {
			dialog.show();			
		}
	}
}
