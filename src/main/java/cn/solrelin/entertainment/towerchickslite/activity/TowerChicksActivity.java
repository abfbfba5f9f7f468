/*
 * Runs one level of a tower-defence game. It reads the scene and level from the launching intent,
 * loads the map and level data, and decodes bitmaps on a LoadBitmapThread; when loading reports
 * 100 it hands drawing and touch to a ChicksCanvas. Game events reach the screen as myHandler
 * messages: progress, HP, wave, money, edge warnings, stars and navigation steps. The loader
 * thread posts progress there rather than touching views. iGameState moves among loading, run,
 * pause, stop and recycle, and is mirrored to Constant.GAME_STATE across onPause and onResume.
 * Winning, losing, exiting or moving on recycles the bitmaps before another screen is started.
 */
package cn.solrelin.entertainment.towerchickslite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.towerchickslite.R;
import cn.solrelin.entertainment.towerchickslite.TowerChicksApp;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.domain.CurrentLevelData;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implements OnGestureListener so that gestureScanner can be built on this activity. Its callbacks
 * only return true or do nothing; the real touch handling is in ChicksCanvas.doOnTouch and in the
 * double-tap listener.
 */
public class TowerChicksActivity extends Activity implements GestureDetector.OnGestureListener {
	
	/**
	 * The application object, used for the saved music flag and the saved diamond count.
	 */
	private TowerChicksApp app;
	
	/**
	 * Scene tiles (15 frames with prefix sence_1_) and barrier frames (7), decoded once in
	 * initBitmap and recycled in recycleAll.
	 */
	public Bitmap[] bmpStatics_s1,bmpBarrier;
	/**
	 * Level grid from MapData.getLevelMapData, replaced on each initLevel.
	 */
	public int[][] map;
	/**
	 * One slot per tower button (0 dao, 1 jian, 2 dian, 3 du); 1 means the current money covers
	 * that tower, as set by judgemoney.
	 */
	public int[] iCanClickTower;
	/**
	 * Two diamond-item flags set by judgeDiamond: slot 1 needs at least one diamond, slot 0 needs
	 * at least three.
	 */
	public int[] iCanClickDiamond;
	public Bitmap bmpArrow;
	public Bitmap bmpSwirl;
	private Button btnOption,btnSpeed;
	
	/**
	 * Monster frame arrays are filled by decodeGuaiBmp per monster type id and freed by
	 * recycleGuaiBmp or recycleAll; the remaining arrays are effect frames from initBitmap.
	 */
	public Bitmap[] niguai,xiong,zhu,xing,ma,eyu,shu,bianfu,longs,ying,bmpJianBao,bmpDianji,bmpDuqi,bmpMonsterDead,bmpDuBall;
	public Bitmap[] bmpThunder,bmpFaZhen2,bmpFaZhen3,bmpBottomBar;
	public Bitmap bmpBgHP1,bmpBgHP2,bmpBtnSell,bmpBtnUpGrade,bmpDiamond;
	private AnimationDrawable adWarnL,adWarnT,adWarnR,adWarnB,adBo,adHp;
	private TextView tvLevel,tvBo,tvMoney,tvHp,tvSpeed;
	private ImageView ivProgress,ivWarningLeft,ivWarningTop,
					  ivWarningRight,ivWarningBottom,ivAmBo,ivAmHp,ivBottomBar;
	private ImageView ivTowerDao,ivTowerJian,ivTowerDian,ivTowerDu;
	private TextView tvTowerDiamoned,tvDiamondNumSum;
	/**
	 * Diamond total shown in tvDiamondNumSum and written back to the app on every change.
	 */
	private int iDiamondNumSum;
	/**
	 * Current money; after initLevel only setMoney changes it, and MSG_JUDGE_MONEY refreshes the
	 * text and the tower buttons.
	 */
	public int iMoney;
	/**
	 * Speed factor, 1 or 2, toggled by the speed button and reset to 1 in onCreate and replay.
	 */
	public int iDoubleSpeed;
	/**
	 * One of Constant's STATE_* values; the back key, onPause, option, onResume and
	 * onWindowFocusChanged all branch on it.
	 */
	public int iGameState;
	private ChicksCanvas chicksCanvas;
	private int iLevel,iSence;
	private int iBo,iBoMax,iHp;
	private RelativeLayout rlMain,rlProgress,rlDownLayout;
	private SoundManager mSoundMgr;
	private GestureDetector gestureScanner; // 在触屏事件中使用
	/**
	 * bHasFoucs holds the last window focus, so the progress handler can choose between running
	 * and pausing when loading ends. btnClickable stays false until the first load finishes and
	 * gates option and the speed button.
	 */
	private boolean bHasFoucs,btnClickable;
	public CurrentLevelData levelData;
	private MyClickListener mClick;
	private Button btnDownSound,btnDownBack2Sence,btnDownReplay;
	private Dialog dialog;

	/**
	 * Filled by MapData.getCurrentLevelData with the monster styles of the level.
	 */
	private ArrayList<Integer> mosterStyles;
	
	/**
	 * Loaded from assets in each initView; being static, it stays reachable without an instance.
	 */
	public static Typeface tf;
	
	/**
	 * Bitmap caches keyed by drawable name: towerMap holds tower frames named t plus six digits,
	 * and otherMap holds effect frames named prefix plus index. If the VM clears a soft reference,
	 * getBmp or getOtherBmp decodes that entry again.
	 */
	public HashMap<String, SoftReference<Bitmap>> towerMap,otherMap;
	
	/**
	 * Handler codes private to this screen. The MSG_INTENTTO_* values are never posted on their
	 * own; they travel in arg1 of MSG_RECYLE_DELAY and choose where to go after recycling.
	 */
	private final int MSG_RECYLE_DELAY=3001,MSG_INTENTTO_SENCE=3002,MSG_INTENTTO_LEVEL=3003,MSG_INTENTTO_SELF=3004,MSG_CLEAN_MAP=3005,MSG_DELAY_TIME=3006;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (TowerChicksApp) getApplicationContext();
		
		// Constant's globals are static and outlive the activity, so they are reset here. MENU_FX
		// and MENU_FY are set 260 and 20 density-scaled units short of the screen width and
		// height; for example, density 2 on a 1280-wide screen gives MENU_FX 760.
		Constant.SHOW_UPDATA_FLAG = false;
		Constant.MENU_FX=Constant.SCREEN_WIDTH-260*Constant.DENSITY_DEFAULT;
		Constant.MENU_FY=Constant.SCREEN_HEIGHT-20*Constant.DENSITY_DEFAULT;
		iDoubleSpeed=1;
		
		setContentView(R.layout.main);
				
		// This activity is the gesture listener; double taps go to myDoubleTab.
		gestureScanner = new GestureDetector(this);
		gestureScanner.setOnDoubleTapListener(new myDoubleTab());
		
		// initView must run before initLevel, because initLevel writes to the views that initView
		// looks up.
		initView();
		
		initLevel();
		
		// Loading is set before the thread starts, so back presses are ignored and focus changes
		// start no music until progress reaches 100.
		iGameState = Constant.STATE_GAME_LOADING;
		// Flag 0 selects initBitmap, whose final progress(100,0) makes the handler create the
		// ChicksCanvas.
		new LoadBitmapThread(0).start();
		
		mSoundMgr = SoundManager.getInstance();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void initView(){
		
		Intent intent = getIntent();
		// Scene and level default to 1 when the intent carries no extras.
		iSence = intent.getIntExtra("sence", 1);
		iLevel = intent.getIntExtra("level", 1);
		
		rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
		ivProgress = (ImageView) findViewById(R.id.iv_progress);
		TextView tvLoading = (TextView) findViewById(R.id.tv_loading);
		rlDownLayout = (RelativeLayout) findViewById(R.id.rl_pause);
		btnDownSound = (Button) findViewById(R.id.btn_down_music);
		if(app.getMusicFlag()){
			btnDownSound.setBackgroundResource(R.drawable.btn_sound_on);
		}else{
			btnDownSound.setBackgroundResource(R.drawable.btn_sound_off);
		}
		btnDownBack2Sence = (Button) findViewById(R.id.btn_down_back);
		btnDownReplay = (Button) findViewById(R.id.btn_down_replay);
		
		ivWarningLeft = (ImageView) findViewById(R.id.iv_warning_left);
		ivWarningTop = (ImageView) findViewById(R.id.iv_warning_top);
		ivWarningRight = (ImageView) findViewById(R.id.iv_warning_right);
		ivWarningBottom = (ImageView) findViewById(R.id.iv_warning_bottom);
		// Each edge warning view gets an animation_warning background; setOneShot(false) makes it
		// loop until MSG_ANIMATION_WARINGDIS stops it.
		ivWarningLeft.setBackgroundResource(R.drawable.animation_warning);
		ivWarningTop.setBackgroundResource(R.drawable.animation_warning);
		ivWarningRight.setBackgroundResource(R.drawable.animation_warning);
		ivWarningBottom.setBackgroundResource(R.drawable.animation_warning);
		adWarnL = (AnimationDrawable) ivWarningLeft.getBackground();
		adWarnT = (AnimationDrawable) ivWarningTop.getBackground();
		adWarnR = (AnimationDrawable) ivWarningRight.getBackground();
		adWarnB = (AnimationDrawable) ivWarningBottom.getBackground();
		adWarnL.setOneShot(false); 
		adWarnT.setOneShot(false); 
		adWarnR.setOneShot(false); 
		adWarnB.setOneShot(false); 
		
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvBo = (TextView) findViewById(R.id.tv_bo);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvHp = (TextView) findViewById(R.id.tv_hp);
		
		ivAmBo = (ImageView) findViewById(R.id.iv_am_bo);
		ivAmHp = (ImageView) findViewById(R.id.iv_am_hp);
		// The wave and HP badges play once per change and are restarted by setBo and setiHp.
		ivAmBo.setBackgroundResource(R.drawable.animation_bo);
		adBo = (AnimationDrawable) ivAmBo.getBackground();
		adBo.setOneShot(true); 
		ivAmHp.setBackgroundResource(R.drawable.animation_hp);
		adHp = (AnimationDrawable) ivAmHp.getBackground();
		adHp.setOneShot(true); 

		tf = Typeface.createFromAsset(getAssets(), "fonts/Regular.ttf"); 
		tvLoading.setTypeface(tf);
		tvLevel.setTypeface(tf);
		tvBo.setTypeface(tf);
		tvMoney.setTypeface(tf);
		tvHp.setTypeface(tf);

		tvLevel.setTextScaleX(1.0f);
		tvBo.setTextScaleX(1.0f);
		tvMoney.setTextScaleX(1.0f);
		tvHp.setTextScaleX(1.0f);

		tvLevel.setTextColor(Color.rgb(255, 236, 77));
		tvBo.setTextColor(Color.rgb(255, 236, 77));
		tvMoney.setTextColor(Color.rgb(255, 236, 77));
		tvHp.setTextColor(Color.rgb(255, 236, 77));
		tvLevel.setTextColor(Color.rgb(255, 236, 77));

		btnSpeed =  (Button) findViewById(R.id.bt_speed);		
		btnOption = (Button) findViewById(R.id.bt_option);
		// setOnClickListener below makes these buttons clickable again, so btnClickable is the
		// flag that option and the speed case actually test.
		btnSpeed.setClickable(false);
		btnOption.setClickable(false);
		btnClickable = false;
		
		tvSpeed = (TextView) findViewById(R.id.tv_speed);
		tvSpeed.setTypeface(tf);
		tvSpeed.setTextColor(Color.rgb(255, 236, 77));
		
		ivBottomBar = (ImageView) findViewById(R.id.iv_bottom_bar);
		
		ivTowerDao = (ImageView) findViewById(R.id.iv_tower_dao);
		ivTowerJian =  (ImageView) findViewById(R.id.iv_tower_jian);
		ivTowerDian = (ImageView) findViewById(R.id.iv_tower_dian);
		ivTowerDu = (ImageView) findViewById(R.id.iv_tower_du);
		
		tvTowerDiamoned = (TextView) findViewById(R.id.tv_tower_diamonded);
		tvDiamondNumSum = (TextView) findViewById(R.id.tv_diamond_sum);
		// The diamond total comes from the app, so it carries over between levels.
		iDiamondNumSum = app.getDiamondNum();
		tvDiamondNumSum.setText(String.valueOf(iDiamondNumSum));
		tvTowerDiamoned.setBackgroundResource(R.drawable.stab);
		
		mClick = new MyClickListener();
		
		btnOption.setOnClickListener(mClick);
		btnSpeed.setOnClickListener(mClick);
		btnDownSound.setOnClickListener(mClick);
		btnDownBack2Sence.setOnClickListener(mClick);
		btnDownReplay.setOnClickListener(mClick);
		
		rlMain = (RelativeLayout) findViewById(R.id.rl_main);
		
		// The canvas offset globals start at zero for each new level.
		Constant.CANVAS_FMOVEDX = 0; Constant.CANVAS_FMOVEDY = 0;

		// Fresh, empty caches; decodeTowerBmp and decodeOtherBmp fill them on the loader thread.
		towerMap = new HashMap<String,SoftReference<Bitmap>>();
		otherMap = new HashMap<String,SoftReference<Bitmap>>();
	
	}
	
	/**
	 * Resets the level's HUD and data from MapData: 20 HP, the starting money, and a wave counter
	 * at 0 over the size of the wave list. It marks all four tower slots clickable and recomputes
	 * the diamond flags. Called from onCreate and again by replay.
	 */
	private void initLevel(){
		
		ivBottomBar.setBackgroundResource(R.drawable.sence_bar_0);
		tvSpeed.setText("");
		
		// The level label is scene, a dash, then the level padded to two digits; scene 2 level 3
		// shows 2-03.
		tvLevel.setText(iSence+"-"+String.format("%02d", iLevel));

		iHp = 20;
		tvHp.setText(iHp+"/20");

		// The map and level data are reread every time, so a replay starts from the stored level
		// layout.
		map = MapData.getLevelMapData(getApplicationContext(), iSence, iLevel);
		mosterStyles = new ArrayList<Integer>();
		levelData = MapData.getCurrentLevelData(getApplicationContext(), mosterStyles, iSence, iLevel);
		
		iMoney= levelData.getiOriMoney();
		tvMoney.setText(String.valueOf(iMoney));
		
		iBo = 0;
		// iBoMax is the number of entries in the wave list; setBo shows progress against it.
		iBoMax = levelData.getGuaiDataList().size();
		tvBo.setText(iBo+"/"+levelData.getGuaiDataList().size());
		
		iCanClickTower = new int[4];
		for (int i = 0; i < iCanClickTower.length; i++) {
			// All slots start clickable here; they change only when judgemoney runs.
			iCanClickTower[i] = 1;
		}
		iCanClickDiamond = new int[2];
		judgeDiamond();
		
	}	

	/**
	 * Runs on LoadBitmapThread and decodes everything the level draws. Between groups it posts
	 * progress(n,0), so the handler widens the bar; reaching 100 creates the canvas. Tower groups
	 * use decodeTowerBmp(style, level 0 to 2, direction, state, frame count).
	 */
	private void initBitmap(){
		
		int i;
		
		// section 1
		progress(15,0);
		bmpStatics_s1 = new Bitmap[15];
		Constant.decodeArrBitmap(getApplicationContext(),bmpStatics_s1,"sence_1_");
		bmpBarrier = new Bitmap[7];
		Constant.decodeArrBitmap(getApplicationContext(),bmpBarrier,"barrier_");
		progress(30,0);
		
		// State-0 frames come first. For directions 0, 1 and 2, styles 0 to 3 get 5, 4, 7 and 3
		// frames at each of three levels; style 2 level 1 direction 0 yields keys t210000 to
		// t210006.
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,0,0,5);
		}
		progress(33,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,0,0,4);
		}
		progress(35,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,0,0,7);
		}
		progress(38,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,0,0,3);
		}
		progress(40,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,1,0,5);
		}
		progress(43,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,1,0,4);
		}
		progress(45,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,1,0,7);
		}
		progress(48,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,1,0,3);
		}
		progress(50,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,2,0,5);
		}
		progress(53,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,2,0,4);
		}
		progress(55,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,2,0,7);
		}
		progress(58,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,2,0,3);
		}
		progress(60,0);
		
		// State-1 frames follow for the same directions: 4 frames for styles 0 to 2 and 3 for
		// style 3.
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,0,1,4);
		}
		progress(63,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,0,1,4);
		}
		progress(65,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,0,1,4);
		}
		progress(68,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,0,1,3);
		}
		progress(70,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,1,1,4);
		}
		
		progress(71,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,1,1,4);
		}
		progress(72,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,1,1,4);
		}
		progress(73,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,1,1,3);
		}
		progress(75,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,2,1,4);
		}
		progress(78,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,2,1,4);
		}
		progress(80,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,2,1,4);
		}
		progress(83,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,2,1,3);
		}
		progress(85,0);
		
		// Directions 5 and 4 are decoded only for style 0.
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,5,0,5);
		}
		progress(86,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,4,0,5);
		}
		progress(88,0);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,4,1,4);
		}
		progress(90,0);
		
		
		// 各种
		decodeOtherBmp("bgmove_",4);
		progress(92,0);
		// Single bitmaps are decoded straight into fields; arrays use Constant.decodeArrBitmap
		// with a name prefix.
		bmpBgHP1 = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.img_hp_1);
		bmpBgHP2 = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.img_hp_2);
		bmpArrow = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.bullet_arrow);
		bmpJianBao = new Bitmap[3];
		Constant.decodeArrBitmap(getApplicationContext(),bmpJianBao,"jianbao_");
		bmpDianji = new Bitmap[5];
		bmpDuqi = new Bitmap[7];
		Constant.decodeArrBitmap(getApplicationContext(),bmpDianji,"dianji_");
		Constant.decodeArrBitmap(getApplicationContext(),bmpDuqi,"duqi_");
		progress(93,0);
		
		bmpThunder = new Bitmap[7];
		Constant.decodeArrBitmap(getApplicationContext(), bmpThunder, "shandian_");
		bmpMonsterDead = new Bitmap[5];
		Constant.decodeArrBitmap(getApplicationContext(), bmpMonsterDead, "monster_dead_");
		bmpDuBall = new Bitmap[4];
		Constant.decodeArrBitmap(getApplicationContext(), bmpDuBall, "bullet_du_");
		progress(94,0);
		
		bmpBtnSell = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.btn_sell);
		bmpBtnUpGrade = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.btn_upgrade);
		
		bmpFaZhen2 = new Bitmap[5];
		Constant.decodeArrBitmap(getApplicationContext(), bmpFaZhen2, "tower_fazhen_2_");
		bmpFaZhen3 = new Bitmap[5];
		Constant.decodeArrBitmap(getApplicationContext(), bmpFaZhen3, "tower_fazhen_3_");
		progress(95,0);
		
		// These prefixes go into otherMap, where getOtherBmp finds each frame as prefix plus
		// index; bomb_14, for example, is the last of the 15 bomb frames.
		decodeOtherBmp("tower_shengji_shangsheng_", 6);
		decodeOtherBmp("tower_shengji_dimian_", 6);
		progress(96,0);
		
		decodeOtherBmp("du_baodian_", 12);
		progress(97,0);
		
		decodeOtherBmp("jiantou", 3);
		bmpBottomBar = new Bitmap[3];
		Constant.decodeArrBitmap(getApplicationContext(), bmpBottomBar, "sence_bar_");
		
		decodeOtherBmp("stab_", 4);
		decodeOtherBmp("bomb_", 15);
		
		bmpDiamond = BitmapFactory.decodeResource(getResources(), R.drawable.diamond);
		
		progress(100,0);
	}

	/**
	 * Rebuilds only the tower cache for a replay after the level ends, because recycleHashMap
	 * recycles towerMap and sets it to null. Its progress(n,1) calls make the handler call replay
	 * at 100 instead of creating a new canvas.
	 */
	private void decodeTower(){
		// 初始化塔的资源
		iGameState = Constant.STATE_GAME_LOADING;
		// A new map replaces the one that recycleHashMap set to null; getBmp dereferences this
		// field directly.
		towerMap = new HashMap<String,SoftReference<Bitmap>>();
		
		int i;
		
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,0,0,5);
		}
		progress(20,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,0,0,4);
		}
		progress(35,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,0,0,7);
		}
		progress(38,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,0,0,3);
		}
		progress(40,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,1,0,5);
		}
		progress(43,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,1,0,4);
		}
		progress(45,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,1,0,7);
		}
		progress(48,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,1,0,3);
		}
		progress(50,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,2,0,5);
		}
		progress(53,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,2,0,4);
		}
		progress(55,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,2,0,7);
		}
		progress(58,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,2,0,3);
		}
		progress(60,1);
		
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,0,1,4);
		}
		progress(63,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,0,1,4);
		}
		progress(65,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,0,1,4);
		}
		progress(68,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,0,1,3);
		}
		progress(70,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,1,1,4);
		}
		progress(71,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,1,1,4);
		}
		progress(72,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,1,1,4);
		}
		progress(73,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,1,1,3);
		}
		progress(75,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,2,1,4);
		}
		progress(78,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(1,i,2,1,4);
		}
		progress(80,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(2,i,2,1,4);
		}
		progress(83,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(3,i,2,1,3);
		}
		progress(85,1);
		
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,5,0,5);
		}
		progress(86,1);
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,4,0,5);
		}
		for (i = 0; i < 3; i++) {
			decodeTowerBmp(0,i,4,1,5);
		}
		progress(100,1);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Handles MSG_SET_HP: one HP is lost, with a sound and the badge animation. At zero the level
	 * is lost: music pauses, and 50 ms later MSG_CLEAN_MAP with arg1 0 frees the tower cache and
	 * leads to a result screen showing defeat.
	 */
	private void setiHp(){
		iHp--;
		mSoundMgr.playGameSound(SoundManager.SND_LOSEHP);		
		// Calling stop before start rewinds the one-shot animation, so it replays on every hit.
		adHp.stop();
		adHp.start();
		tvHp.setText(iHp+"/20");
		if(iHp == 0){
			// STATE_GAME_RECYCLE marks the game as ended; the back key and onPause leave it alone.
			iGameState = Constant.STATE_GAME_RECYCLE;
			mSoundMgr.pauseBgSound(iSence);
			
			Message msg = myHandler.obtainMessage();
			msg.what = MSG_CLEAN_MAP; msg.arg1 = 0; msg.arg2 = 0; myHandler.sendMessageDelayed(msg, 50); 
		}
	}
	
	/**
	 * Adds num to the diamond total, shows it and saves it in the app, then updates the item
	 * flags; 2 plus 3 gives 5, which enables both items.
	 */
	private void setDiamond(int num){
		iDiamondNumSum = iDiamondNumSum + num;
		tvDiamondNumSum.setText(String.valueOf(iDiamondNumSum));
		app.setDiamondNum(iDiamondNumSum);
		judgeDiamond();
	}
	
	/**
	 * Handles MSG_SET_BO: counts the next wave and shows it as current over iBoMax.
	 */
	private void setBo(){
		iBo++;
		mSoundMgr.playGameSound(SoundManager.SND_NEXTBO);
		tvBo.setVisibility(View.VISIBLE);
		adBo.stop();
		adBo.start();
		tvBo.setText(iBo+"/"+iBoMax);
	}

	/**
	 * Turns a style code into a money change, applies it according to flag, and then asks the
	 * handler to refresh the money and tower buttons. Codes 1 to 12 subtract money and 21 to 32
	 * and 100 to 110 add it; any other code changes nothing.
	 */
	public int setMoney(int style,int flag){
		// 正表示增 负表示减
		int money = 0;
		switch (style) {
			case 1:
				money = -10;break;
			case 2:
				money = -20;break;
			case 3:
				money = -30;break;
			case 4: 
				money = -40;break;
			case 5: 
				money = -15;break;
			case 6: 
				money = -25;break;
			case 7:
				money = -35;break;
			case 8:
				money = -45;break;
			case 9:
				money = -20;break;
			case 10:
				money = -30;break;
			case 11:
				money = -40;break;
			case 12:
				money = -50;break;
			case 21:
				money = 10;break;
			case 22:
				money = 20;break;
			case 23:
				money = 30;break;
			case 24:
				money = 40;break;
			case 25:
				money = 25;break;
			case 26:
				money = 45;break;
			case 27:
				money = 65;break;
			case 28:
				money = 85;break;
			case 29:
				money = 45;break;
			case 30:
				money = 75;break;
			case 31:
				money = 105;break;
			case 32:
				money = 135;break;
			case 100:
				money = 2;break;
			case 101:
				money = 4;break;
			case 102:
				money = 6;break;
			case 103:
				money = 8;break;
			case 104:
				money = 10;break;
			case 105:
				money = 50;break;
			case 106:
				money = 2;break;
			case 107:
				money = 4;break;
			case 108:
				money = 10;break;
			case 109:
				money = 14;break;
			case 110:
				money = 100;break;
			default:
				break;
		}
		// Flag 1 must not take money below zero. With 25 money, style 3 (-30) gives -5, so -1 is
		// returned, money stays 25 and no refresh is posted.
		if(flag == 1){
			int tempMoney = iMoney + money;
			if (tempMoney < 0) return -1;
			iMoney = iMoney + money;			
		}else if(flag == 2){
			iMoney = iMoney + money;
		}else if(flag == 0){
			iMoney = iMoney + (money/2);
		}
		// The refresh is posted, so the view updates run on myHandler's thread whichever thread
		// called setMoney.
		myHandler.sendEmptyMessage(Constant.MSG_JUDGE_MONEY);
		return iMoney;
	}
	
	/**
	 * Maps the diamond total to the two item flags: below 1 both are 0, 1 or 2 enables only slot
	 * 1, and 3 or more enables both.
	 */
	private void judgeDiamond(){
		if(iDiamondNumSum < 1){
			iCanClickDiamond[0] = 0;iCanClickDiamond[1] = 0;
		}else if(iDiamondNumSum >=1 && iDiamondNumSum < 3){
			iCanClickDiamond[0] = 0;iCanClickDiamond[1] = 1;
		}else if(iDiamondNumSum >= 3){
			iCanClickDiamond[0] = 1;iCanClickDiamond[1] = 1;
		}
	}
	
	/*
	 *  根据当前的钱判断哪些塔的按钮可以点击
	 */
	private void judgemoney(int tempMoney){
		// Each tower button needs a fixed amount: dao 10, jian 20, dian 30, du 40. Each tower the
		// money cannot cover gets its _dis drawable and a 0 slot; 25 money enables only dao and
		// jian.
		if(tempMoney >= 40){
			ivTowerDao.setBackgroundResource(R.drawable.btn_dao);
			ivTowerJian.setBackgroundResource(R.drawable.btn_jian);
			ivTowerDian.setBackgroundResource(R.drawable.btn_dian);
			ivTowerDu.setBackgroundResource(R.drawable.btn_du);
			for (int i = 0; i < iCanClickTower.length; i++) {
				iCanClickTower[i] = 1;
			}
			return;
		}
		
		if(tempMoney < 40 && tempMoney >=30){
			ivTowerDao.setBackgroundResource(R.drawable.btn_dao);
			ivTowerJian.setBackgroundResource(R.drawable.btn_jian);
			ivTowerDian.setBackgroundResource(R.drawable.btn_dian);
			ivTowerDu.setBackgroundResource(R.drawable.btn_du_dis);
			iCanClickTower[0] = 1;iCanClickTower[1] = 1;iCanClickTower[2] = 1;iCanClickTower[3] = 0;
		}else if(tempMoney < 30 && tempMoney >= 20){
			ivTowerDao.setBackgroundResource(R.drawable.btn_dao);
			ivTowerJian.setBackgroundResource(R.drawable.btn_jian);
			ivTowerDian.setBackgroundResource(R.drawable.btn_dian_dis);
			ivTowerDu.setBackgroundResource(R.drawable.btn_du_dis);
			iCanClickTower[0] = 1;iCanClickTower[1] = 1;iCanClickTower[2] = 0;iCanClickTower[3] = 0;
		}else if(tempMoney < 20 && tempMoney >= 10){
			ivTowerDao.setBackgroundResource(R.drawable.btn_dao);
			ivTowerJian.setBackgroundResource(R.drawable.btn_jian_dis);
			ivTowerDian.setBackgroundResource(R.drawable.btn_dian_dis);
			ivTowerDu.setBackgroundResource(R.drawable.btn_du_dis);
			iCanClickTower[0] = 1;iCanClickTower[1] = 0;iCanClickTower[2] = 0;iCanClickTower[3] = 0;
		}else if(tempMoney < 10){
			ivTowerDao.setBackgroundResource(R.drawable.btn_dao_dis);
			ivTowerJian.setBackgroundResource(R.drawable.btn_jian_dis);
			ivTowerDian.setBackgroundResource(R.drawable.btn_dian_dis);
			ivTowerDu.setBackgroundResource(R.drawable.btn_du_dis);
			for (int i = 0; i < iCanClickTower.length; i++) {
				iCanClickTower[i] = 0;
			}
		}
	}
	
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, which is the main thread. The loader's progress messages land here.
	 */
	public Handler myHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Recycles every bitmap, then starts the screen that arg1 names and finishes this one.
			case MSG_RECYLE_DELAY:
				recycleAll();
				if(msg.arg1 == MSG_INTENTTO_LEVEL){
					
					Intent intent2 = new Intent(TowerChicksActivity.this,TowerLevelActivity.class);
					intent2.putExtra("sence", iSence);
					startActivity(intent2);
					finish();
					
				}else if(msg.arg1 == MSG_INTENTTO_SENCE){
					
					Intent intent3 = new Intent(TowerChicksActivity.this,TowerLevelActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent3);
					finish();
					
				}else if(msg.arg1 == MSG_INTENTTO_SELF){
					
					// Post-increment: iTempLevle keeps the finished level and iLevel moves on.
					// After level 5 the level list opens with a more=dialog extra. Otherwise
					// TempActivity receives iLevel++ again, so finishing level 3 passes level 4
					// and leaves iLevel at 5.
					int iTempLevle = iLevel++;
					if(iTempLevle == 5) {
						
						Intent intent2 = new Intent(TowerChicksActivity.this,TowerLevelActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("more", "dialog");
						startActivity(intent2);
						finish();

					}else{
					
						Intent intent2 = new Intent(TowerChicksActivity.this,TempActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("sence", iSence);
						intent2.putExtra("level", iLevel++);
						startActivity(intent2);
						finish();
						
					}
					
				}
				break;
			// Level end, win or loss: frees the tower cache, then after 100 ms forwards the same
			// arg1 (1 win, 0 loss) and arg2 (stars) to MSG_DELAY_TIME.
			case MSG_CLEAN_MAP:
				recycleHashMap();
				Message msg4 = myHandler.obtainMessage(); msg4.what = MSG_DELAY_TIME;
				msg4.arg1 = msg.arg1; msg4.arg2 = msg.arg2; 
				myHandler.sendMessageDelayed(msg4, 100);
				break;
			// Opens ResultActivity without finishing this one; when this screen comes back,
			// onResume acts on Constant.GAME_STATE.
			case MSG_DELAY_TIME:
				if(msg.arg1 == 0){
					Intent intent2 = new Intent(TowerChicksActivity.this,ResultActivity.class);
					intent2.putExtra("result", false);
					startActivity(intent2);
				}else{
					Intent intent = new Intent(TowerChicksActivity.this,ResultActivity.class);
					intent.putExtra("result", true);
					intent.putExtra("dedaostar", msg.arg2);
					// Scene 3 level 8 is the level that the unlock step in MSG_ACCESS_LEVEL does
					// not advance past, and it is flagged here with lastsence.
					if(iSence == 3 && iLevel == 8){
						intent.putExtra("lastsence", true);
					}
					startActivity(intent);
				}
				break;
			case Constant.MSG_SET_HP:
				setiHp();
				break;
			case Constant.MSG_SET_BO:
				setBo();
				break;
			case Constant.MSG_LOADBITMAP_PROGRESS:
				// arg2 0 comes from initBitmap: at 100 the canvas is built once and the buttons
				// are enabled. arg2 1 comes from decodeTower, which reuses the existing canvas
				// through replay.
				if(msg.arg2 == 0){
					if (msg.arg1 >= 100) {
						rlProgress.setVisibility(View.GONE);
						chicksCanvas = new ChicksCanvas(TowerChicksActivity.this,iSence,iLevel);
						rlMain.addView(chicksCanvas); 
						// Without window focus the level starts paused and silent, and paused in
						// Constant as well, so onResume opens the pause panel.
						if(bHasFoucs){
							mSoundMgr.playBgSound(getApplicationContext(), iSence);
							iGameState = Constant.STATE_GAME_RUN;
						}else{
							iGameState = Constant.GAME_STATE = Constant.STATE_GAME_PAUSE;
						}
						btnClickable = true;
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivProgress.getLayoutParams();
					// The bar width is the percentage of 368.6 density units: 50 at density 1.5
					// gives 0.5 * 368.6 * 1.5 = 276.45, which truncates to 276 px.
					params.width = (int) (((float)(msg.arg1)/100)*368.6*Constant.DENSITY_DEFAULT);
					ivProgress.setLayoutParams(params);
				}else{
					if (msg.arg1 >= 100) {
						rlProgress.setVisibility(View.GONE);
						replay();
						if(bHasFoucs){
							mSoundMgr.playBgSound(getApplicationContext(), iSence);
							iGameState = Constant.STATE_GAME_RUN;
						}else{
							iGameState = Constant.GAME_STATE = Constant.STATE_GAME_PAUSE;
						}
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivProgress.getLayoutParams();
					params.width = (int) (((float)(msg.arg1)/100)*368.6*Constant.DENSITY_DEFAULT);
					ivProgress.setLayoutParams(params); 
				}
				break;
			case Constant.MSG_JUDGE_MONEY:
				judgemoney(iMoney);
				tvMoney.setText(String.valueOf(iMoney));
				break;
			// Level won: saves the best star count, advances the unlock counter and adds the stars
			// to the diamonds. It then follows the same clean-up path as a loss, with arg1 1.
			case Constant.MSG_ACCESS_LEVEL:				
				SharedPreferences pref = getSharedPreferences(TowerChicksApp.PREFER_FILE, MODE_PRIVATE);
				int prefStar = pref.getInt(TowerChicksApp.SENCE+iSence+TowerChicksApp.LEVEL+iLevel, 0);
				int dedaostar = -1;
				// Stars come from the remaining HP: 1 to 6 gives 1, 7 to 12 gives 2, 13 to 20
				// gives 3, and any other HP leaves -1.
				if(iHp>0 && iHp<=6){
					dedaostar = 1;
				}else if(iHp > 6 && iHp <= 12){
					dedaostar = 2;
				}else if(iHp > 12 && iHp <= 20){
					dedaostar = 3;
				}
				// The stored stars for this scene and level are overwritten only by a better
				// result.
				if (dedaostar > prefStar) {
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt(TowerChicksApp.SENCE+iSence+TowerChicksApp.LEVEL+iLevel, dedaostar);
					edit.commit();
				}
				// 总数level = sence*10+level;
				int tempLevel = pref.getInt(TowerChicksApp.LEVEL, 10);
				// The LEVEL preference holds scene*10 plus levels cleared, with a default of 10.
				// It moves only when this level is the next uncleared one. Clearing 1-1 turns 10
				// into 11. Clearing 1-8 turns 17 into 18, which the units-digit check rolls over
				// to 20, so scene 2 level 1 matches next. Clearing 3-8 writes the value back
				// unchanged.
				if (tempLevel == iSence*10+iLevel-1) {
					if (!(iSence == 3&&iLevel==8)) {
						tempLevel ++;
						if((tempLevel %10 )== 8){
							tempLevel = ((tempLevel/10)+1)*10;
						}
					} 
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt(TowerChicksApp.LEVEL, tempLevel);
					editor.commit();
				}
				iGameState = Constant.STATE_GAME_RECYCLE;
				mSoundMgr.pauseBgSound(iSence);
				// The stars earned are added to the diamond total, which is saved and shown.
				setDiamond(dedaostar);
				Message msg2 = myHandler.obtainMessage(); msg2.what = MSG_CLEAN_MAP; msg2.arg1 = 1; 
				msg2.arg2 = dedaostar;
				myHandler.sendMessageDelayed(msg2, 50); 
				break;
			case Constant.MSG_ANIMATION_WARING:
				int type = msg.arg1;
				if(type == 1){
					ivWarningLeft.setVisibility(View.VISIBLE);
					adWarnL.start();
				}else if(type == 2){
					ivWarningTop.setVisibility(View.VISIBLE);
					adWarnT.start();
				}else if(type == 3){
					ivWarningRight.setVisibility(View.VISIBLE);
					adWarnR.start();
				}else if(type == 4){
					ivWarningBottom.setVisibility(View.VISIBLE);
					adWarnB.start();
				}
				Message msgl = new Message();
				msgl.what = Constant.MSG_ANIMATION_WARINGDIS;
				msgl.arg1 = type;
				// Each edge warning (1 left, 2 top, 3 right, 4 bottom) is hidden again 1950 ms
				// later by MSG_ANIMATION_WARINGDIS.
				myHandler.sendMessageDelayed(msgl, 1950);
				break;
			case Constant.MSG_ANIMATION_WARINGDIS:
				int type2 = msg.arg1;
				if(type2 == 1){
					ivWarningLeft.setVisibility(View.GONE);
					adWarnL.stop();
				}else if(type2 == 2){
					ivWarningTop.setVisibility(View.GONE);
					adWarnT.stop();
				}else if(type2 == 3){
					ivWarningRight.setVisibility(View.GONE);
					adWarnR.stop();
				}else if(type2 == 4){
					ivWarningBottom.setVisibility(View.GONE);
					adWarnB.stop();
				}
				break;
			case Constant.MSG_SET_DIAMOND:
				setDiamond(msg.arg1);
				break;
			case Constant.MSG_GET_FREEDIAMOND:
				getFreeDiamond();
				break;
			default:
				break;
			}
		}		
	};
	
	/**
	 * Called by the option button, by the back key and by the dialogs' cancel button.
	 */
	public void option() {
		if(btnClickable){
			// Works only after loading; toggles between running and paused.
			if (iGameState == Constant.STATE_GAME_RUN) {
				iGameState = Constant.STATE_GAME_PAUSE;
				runToPause();
			} else if (iGameState == Constant.STATE_GAME_PAUSE) {
				iGameState = Constant.STATE_GAME_RUN;
				pauseToRun();
			}
		}
	}
	
	/**
	 * Slides the pause panel left by its own width over 500 ms. The animation alone leaves the
	 * view in place, so amListener hides the panel and restores the option icon when the slide
	 * ends.
	 */
	private void pauseToRun(){
		
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF,-1, 
				Animation.RELATIVE_TO_SELF, 
				0, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(500);
		ta.setAnimationListener(amListener);
		rlDownLayout.startAnimation(ta); 
		
	}
	
	/**
	 * Shared by every pauseToRun slide.
	 */
	private Animation.AnimationListener amListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			rlDownLayout.setVisibility(View.GONE);
			btnOption.setBackgroundResource(R.drawable.btn_option);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	};
	
	/**
	 * Stops the canvas thread and, 50 ms later, recycles everything and returns to the level list
	 * with FLAG_ACTIVITY_CLEAR_TOP. chicksCanvas must already exist.
	 */
	private void back2Sence(){
		
		iGameState = Constant.STATE_GAME_STOP;
		chicksCanvas.mThread.bThreadFlag = false;
		Message msg = myHandler.obtainMessage(); msg.what = MSG_RECYLE_DELAY; msg.arg1 = MSG_INTENTTO_SENCE; 
		myHandler.sendMessageDelayed(msg, 50);
		
	}
	
	/**
	 * Restarts the current level on the same canvas. It resets the globals and speed, reruns
	 * initLevel and lets the canvas reset itself, then recomputes the tower buttons and restarts
	 * music. Used by the pause-panel replay button and, after a fresh tower cache, by the progress
	 * handler.
	 */
	private void replay(){
		
		Constant.SHOW_UPDATA_FLAG = false;
		Constant.CANVAS_FMOVEDX = 0; Constant.CANVAS_FMOVEDY = 0;
		iDoubleSpeed=1;

		initLevel();
		// judgemoney is called directly because initLevel leaves every tower slot at 1 whatever
		// the starting money is.
		chicksCanvas.replayInit(); judgemoney(iMoney);
		// The diamond total is reread from the app rather than kept from the run, and the item
		// buttons follow it.
		iDiamondNumSum = app.getDiamondNum(); tvDiamondNumSum.setText(String.valueOf(iDiamondNumSum)); judgeDiamond();
		mSoundMgr.playBgSound(getApplicationContext(), iSence);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Constant.GAME_STATE replaces the local state here; the result screen's choice, or the
		// pause that onPause stored, decides what resuming means.
		iGameState = Constant.GAME_STATE;
		if (iGameState == Constant.STATE_BTNCLICK_BACKTOGAME) {
			 
			iGameState = Constant.STATE_GAME_RUN;
			mSoundMgr.playBgSound(this, iSence);
			
		} else if (iGameState == Constant.STATE_BTNCLICK_BACKTOSENCE) {
			
			back2Sence();
			
		} else if (iGameState == Constant.STATE_BTNCLICK_REPLAY) {
			
			// Replay after a finished level: towerMap was recycled and set to null at level end,
			// so LoadBitmapThread(1) rebuilds it while the bar restarts from zero.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivProgress.getLayoutParams();
			params.width = 0;
			ivProgress.setLayoutParams(params);
			
			rlProgress.setVisibility(View.VISIBLE);
			new LoadBitmapThread(1).start();
			
		} else if (iGameState == Constant.STATE_BTNCLICK_NEXTLEVEL) {
			// Resetting GAME_STATE to loading below keeps a later onResume from repeating this
			// jump.
			iGameState = Constant.STATE_GAME_STOP;
			if(chicksCanvas!=null && chicksCanvas.mThread != null){
				chicksCanvas.mThread.bThreadFlag = false;
			}
			
			Message msg = myHandler.obtainMessage(); msg.what = MSG_RECYLE_DELAY; msg.arg1 = MSG_INTENTTO_SELF; 
			myHandler.sendMessageDelayed(msg, 50);
			
			Constant.GAME_STATE = Constant.STATE_GAME_LOADING;
		} else if (iGameState == Constant.STATE_GAME_PAUSE) {
			
			// iGameState already holds pause here, so runToPause only shows the panel again.
			runToPause();
			
		} else if(iGameState != Constant.STATE_GAME_LOADING){
			
			mSoundMgr.playBgSound(getApplicationContext(), iSence);
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.cancel();
			}
			dialog = null;
		}
		Constant.GAME_STATE=Constant.STATE_GAME_LOADING;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// Unless the game is ending, a running or paused game is stored as paused in both places,
		// so onResume shows the pause panel. Music pauses even during loading.
		super.onPause();
		if(iGameState != Constant.STATE_GAME_RECYCLE){
			if(iGameState !=  Constant.STATE_GAME_LOADING){
				iGameState = Constant.STATE_GAME_PAUSE;
				Constant.GAME_STATE = Constant.STATE_GAME_PAUSE;
			}
			mSoundMgr.pauseBgSound(iSence);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The progress handler reads this value when loading reaches 100.
		bHasFoucs = hasFocus;
		if (hasFocus) {
			// Music is not started while loading; the progress handler starts it once loading ends.
			if(iGameState != Constant.STATE_GAME_LOADING){
				mSoundMgr.playBgSound(getApplicationContext(), iSence);
			}
		} else {
			mSoundMgr.pauseBgSound(iSence);
		}
	}
	
	/**
	 * Looks up a tower frame by the key that decodeTowerBmp used; style 2, level 1, direction 0,
	 * state 1, frame 3 gives t210103. If the soft reference was cleared, the drawable is decoded
	 * again under a new reference. The key must already be in towerMap, and towerMap must not be
	 * null. The parameter iLevel is the tower level and shadows the field.
	 */
	public Bitmap getBmp(int iTowerStyle,int iLevel,int idirection,int state,int iBmpIndex){
		
		String sID = String.format("t%d%d%d%d%02d", iTowerStyle,iLevel,idirection,state,iBmpIndex);
		Bitmap bitmap=towerMap.get(sID).get();
		if(bitmap==null){
			Resources res = getResources();
		    int iRes = res.getIdentifier(sID, "drawable", getPackageName());
		    bitmap=BitmapFactory.decodeResource(res, iRes);
		    towerMap.remove(sID);
			towerMap.put(sID, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
	
	/**
	 * The same lookup for otherMap, with the key prefix plus index; du_baodian_ and 11 give
	 * du_baodian_11.
	 */
	public Bitmap getOtherBmp(String prefix,int iBmpIndex){
		
		String sID = String.format("%s%d", prefix,iBmpIndex);
		Bitmap bitmap=otherMap.get(sID).get();
		if(bitmap==null){
			Resources res = getResources();
		    int iRes = res.getIdentifier(sID, "drawable", getPackageName());
		    bitmap=BitmapFactory.decodeResource(res, iRes);
		    otherMap.remove(sID);
			otherMap.put(sID, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
	
	/**
	 * Decodes picNum frames, indexes 0 to picNum-1, by resource name through getIdentifier, and
	 * stores each under a soft reference, overwriting any entry with the same key.
	 */
	private void decodeTowerBmp(int style,int level,int direction,int state,int picNum){
		
		Resources res = getApplicationContext().getResources();
		for (int i = 0; i < picNum; i++) {
			String sID = String.format("t%d%d%d%d%02d", style,level,direction,state,i);
			int iRes = res.getIdentifier(sID, "drawable", getApplicationContext().getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(res, iRes);
			towerMap.put(sID, new SoftReference<Bitmap>(bitmap));
		}
		
	}
	
	/**
	 * Same as decodeTowerBmp but keyed as prefix plus an unpadded index into otherMap.
	 */
	private void decodeOtherBmp(String prefix,int picNum){
		
		Resources res = getApplicationContext().getResources();
		for (int i = 0; i < picNum; i++) {
			String sID = String.format("%s%d", prefix,i);
			int iRes = res.getIdentifier(sID, "drawable", getApplicationContext().getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(res, iRes);
			otherMap.put(sID, new SoftReference<Bitmap>(bitmap));
		}
		
	}
	
	/**
	 * Shows the pause panel, slides it in from one width to the left over 500 ms, and switches the
	 * option button to the resume icon.
	 */
	private void runToPause(){
		
		btnOption.setBackgroundResource(R.drawable.btn_resume);
		rlDownLayout.setVisibility(View.VISIBLE);
		TranslateAnimation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 
				0, Animation.RELATIVE_TO_SELF, 0);
		ta2.setDuration(500); 
		rlDownLayout.startAnimation(ta2);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = true;
		// 只有key_back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 等待加载或已结束时，回退不处理
			if (iGameState == Constant.STATE_GAME_LOADING || iGameState == Constant.STATE_GAME_RECYCLE) {

			}else if(iGameState == Constant.STATE_GAME_PAUSE || iGameState == Constant.STATE_GAME_RUN){
				if(iGameState == Constant.STATE_GAME_RUN){
					option();
				}
				
				// A new dialog is stored in the field on each press, so onDestroy and the click
				// listener can cancel it.
				dialog = new Dialog(TowerChicksActivity.this, R.style.dialog);
				dialog.setContentView(R.layout.exit_dialog);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							return true;
						}
						return false;
					}
					
				});
				
				TextView content = (TextView) dialog.findViewById(R.id.tv_exit);
				TextView contentBian = (TextView) dialog.findViewById(R.id.tv_exit_bian);
				contentBian.getPaint().setStyle(Paint.Style.STROKE);
				// The second text view draws the same string as an outline 3 density units wide.
				contentBian.getPaint().setStrokeWidth(3*Constant.DENSITY_DEFAULT);
				content.setText(R.string.doexit);
				contentBian.setText(R.string.doexit);
				
				Button btnRight = (Button) dialog.findViewById(R.id.btn_right);
				btnRight.setTag(0);
				Button btnWrong = (Button) dialog.findViewById(R.id.btn_wrong);
				
				btnRight.setOnClickListener(mClick);
				btnWrong.setOnClickListener(mClick);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}else{
				bHandled = super.onKeyDown(keyCode, event);
			}
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean bHandled = false;
		if(chicksCanvas!=null){
			chicksCanvas.doOnTouch(me);
			bHandled = gestureScanner.onTouchEvent(me);
		}
		return bHandled;
	}
	
	/**
	 * One listener serves the HUD, the pause panel and both dialogs; every click plays the button
	 * sound first.
	 */
	class MyClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			mSoundMgr.playGameSound(SoundManager.SND_BTN_CLICK);
			switch (v.getId()) {

			case R.id.btn_right:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();dialog = null;
				}
				// Tag 0 is the exit dialog: stop the canvas thread and, 50 ms later, recycle and
				// open the level list for this scene. Tag 1 is the free-diamond dialog and opens
				// MyRewardActivity.
				if((Integer) v.getTag() == 0){
					iGameState = Constant.STATE_GAME_STOP;
					chicksCanvas.mThread.bThreadFlag = false;
					Message msg = myHandler.obtainMessage(); msg.what = MSG_RECYLE_DELAY; msg.arg1 = MSG_INTENTTO_LEVEL; 
					myHandler.sendMessageDelayed(msg, 50);
				} if((Integer) v.getTag() == 1){
					Intent intent3 = new Intent(TowerChicksActivity.this, MyRewardActivity.class);
					startActivity(intent3);
				}

				
				break;
			case R.id.btn_wrong:
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel(); dialog = null;
				}
				// option toggles, so after the back key's pause this resumes play.
				option();
				break;
			case R.id.bt_speed:
				
				if(btnClickable){
					// The speed factor switches between 1 (no label) and 2 (label X2), but only
					// after loading.
					if(iDoubleSpeed==1){
						iDoubleSpeed = 2;
						tvSpeed.setText("X2");
					}else{
						iDoubleSpeed=1;
						tvSpeed.setText("");
					}
				}
				break;
			case R.id.bt_option:
				option();
				break;
			case R.id.btn_down_music:
				// The saved music flag, not the button image, decides which way to switch.
				if(app.getMusicFlag()){
					((Button)v).setBackgroundResource(R.drawable.btn_sound_off);
					app.setMusicFlag(false);
					mSoundMgr.pauseBgSound(iSence);
				}else{
					((Button)v).setBackgroundResource(R.drawable.btn_sound_on);
					app.setMusicFlag(true);
					mSoundMgr.playBgSound(getApplicationContext(), iSence);
				}
				
				break;
			case R.id.btn_down_back:
				back2Sence();
				break;
			case R.id.btn_down_replay:
				// Replay from the pause panel keeps the loaded bitmaps, so no reload happens; the
				// panel slides away and play resumes.
				replay();
				iGameState = Constant.STATE_GAME_RUN;
				pauseToRun();
				break;
			default:
				break;
			}
		}
	}
	
	// 双击
	class myDoubleTab implements GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			chicksCanvas.doDoubleTap();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Runs a loader off the main thread: flag 0 runs the full first load, and any other value runs
	 * the tower-only reload. All view work is left to progress messages.
	 */
	class LoadBitmapThread extends Thread{
		
		int flag;
		public LoadBitmapThread(int flag) {
			this.flag = flag;
		}
		
		@Override
		public void run() {
			super.run();
			if(flag == 0){
				initBitmap();
			}else{
				decodeTower();
			}
		}
		
	}
	
	/**
	 * Messages go out through sendMessage in the order they are sent, and each loader sends rising
	 * values, so the bar only grows.
	 */
	private void progress(int progress,int flag){
		// arg2 carries the loader flag so the progress handler knows whether to build a canvas or
		// replay.
		Message msg = new Message(); msg.what = Constant.MSG_LOADBITMAP_PROGRESS; msg.arg1 = progress;msg.arg2 = flag;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Marks the game as recycling, recycles every tower bitmap still held, empties the map and
	 * drops it. getBmp cannot be used again until decodeTower creates a new map.
	 */
	private void recycleHashMap(){
		
		iGameState = Constant.STATE_GAME_RECYCLE;
		
		if(towerMap!=null && towerMap.size()!=0){
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = towerMap.entrySet().iterator();
			while(iter.hasNext()){
			    Map.Entry<String,SoftReference<Bitmap>> entry = iter.next();
			    SoftReference<Bitmap> ref = entry.getValue(); 
			    if(ref.get()!=null){
			    	ref.get().recycle();
			    }
			}  
			towerMap.clear();
			towerMap = null;
		}

		// Only a hint to the VM to collect the freed memory.
		System.gc();
		
	}
	
	private void recycle(Bitmap bmp){
		if(bmp != null){
			bmp.recycle();
		}
	}
	
	/**
	 * Recycles and nulls each element, so no recycled bitmap stays in the array.
	 */
	private void recycle(Bitmap[] bmp){
		if(bmp != null){
			for (int i = 0; i < bmp.length; i++) {
				if(bmp[i] != null){
					bmp[i].recycle();
					bmp[i] = null;
				}
			}
			bmp = null;
		}
	}
	
	/**
	 * Final tear-down before leaving. It shows the waiting text, stops the canvas thread and
	 * clears MapData.sourceAndTarget. It then recycles every array and single bitmap, and finally
	 * both caches.
	 */
	private void recycleAll(){
		
		iGameState = Constant.STATE_GAME_RECYCLE;
		findViewById(R.id.tv_waiting).setVisibility(View.VISIBLE);
		if(chicksCanvas !=null && chicksCanvas.mThread !=null ){
			chicksCanvas.mThread.bThreadFlag = false;
		}
		MapData.sourceAndTarget.clear();
		recycle(niguai); recycle(xiong); recycle(zhu);
		recycle(xing); recycle(ma);  recycle(eyu);
		recycle(shu); recycle(bianfu); recycle(longs);
		recycle(ying); recycle(bmpJianBao);
		recycle(bmpBtnSell);recycle(bmpBtnUpGrade);
		recycle(bmpDianji); recycle(bmpDuqi);
		recycle(bmpBgHP1); recycle(bmpBgHP2);
		recycle(bmpArrow); 
		recycle(bmpThunder);
		recycle(bmpMonsterDead); recycle(bmpDuBall);
		recycle(bmpFaZhen2); recycle(bmpFaZhen3);
		recycle(bmpSwirl);
		recycle(bmpDiamond);
		recycle(bmpStatics_s1); recycle(bmpBarrier); 
		recycle(bmpBottomBar);
		
		// recycleHashMap skips a null towerMap, so it does nothing more after MSG_CLEAN_MAP has
		// already dropped it.
		recycleHashMap();
		
		if(otherMap!=null && otherMap.size()!=0){
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = otherMap.entrySet().iterator();
			while(iter.hasNext()){
			    Map.Entry<String,SoftReference<Bitmap>> entry = iter.next();
			    SoftReference<Bitmap> ref = entry.getValue(); 
			    if(ref.get()!=null){
			    	ref.get().recycle();
			    }
			}  
			otherMap.clear();
			otherMap = null;
		}
		
		System.gc();
		
	}
	
	/**
	 * Handles MSG_GET_FREEDIAMOND with the exit dialog's layout, outlined 4 density units wide.
	 * Tag 1 on the right button sends MyClickListener to MyRewardActivity.
	 */
	private void getFreeDiamond(){
		dialog = new Dialog(TowerChicksActivity.this,R.style.dialog);
		dialog.setContentView(R.layout.exit_dialog);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
			
		});
		TextView content = (TextView) dialog.findViewById(R.id.tv_exit);
		TextView contentBian = (TextView) dialog.findViewById(R.id.tv_exit_bian);
		contentBian.getPaint().setStyle(Paint.Style.STROKE);
		contentBian.getPaint().setStrokeWidth(4*Constant.DENSITY_DEFAULT);
		content.setText(R.string.freegetdiamond);
		contentBian.setText(R.string.freegetdiamond);
		Button btnRight = (Button) dialog.findViewById(R.id.btn_right);
		Button btnWrong = (Button) dialog.findViewById(R.id.btn_wrong);
		
		btnRight.setOnClickListener(mClick);
		btnRight.setTag(1);
		btnWrong.setOnClickListener(mClick);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Frees the frame arrays of the listed monster type ids, using the same id mapping as
	 * decodeGuaiBmp (1 niguai to 10 ying); ids outside 1 to 10 are ignored.
	 */
	public void recycleGuaiBmp(LinkedList<Integer> list){
		if(list.contains(1)){
			recycle(niguai);
		}
		if(list.contains(2)){
			recycle(xiong);
		}
		if(list.contains(3)){
			recycle(zhu);
		}
		if(list.contains(4)){
			recycle(xing);
		}
		if(list.contains(5)){
			recycle(eyu);
		}
		if(list.contains(6)){
			recycle(ma);
		}
		if(list.contains(7)){
			recycle(shu);
		}
		if(list.contains(8)){
			recycle(bianfu);
		}
		if(list.contains(9)){
			recycle(longs);
		}
		if(list.contains(10)){
			recycle(ying);
		}
	}
	
	/**
	 * Allocates and decodes frames for each listed type id, with a fixed count per type; id 6 gets
	 * 24 monster_ma_ frames, and id 5 gets 18 monster_eyu_ frames.
	 */
	public void decodeGuaiBmp(LinkedList<Integer> list){
		if(list.contains(1)){
			niguai = new Bitmap[20];
			Constant.decodeArrBitmap(getApplicationContext(),niguai,"monster_niguai_");
		}
		if(list.contains(2)){
			xiong = new Bitmap[18];
			Constant.decodeArrBitmap(getApplicationContext(),xiong,"monster_xiong_");
		}
		if(list.contains(3)){
			zhu = new Bitmap[9];
			Constant.decodeArrBitmap(getApplicationContext(),zhu,"monster_zhu_");
		}
		if(list.contains(4)){
			xing = new Bitmap[18];
			Constant.decodeArrBitmap(getApplicationContext(),xing,"monster_xing_");
		}
		if(list.contains(5)){
			eyu = new Bitmap[18];
			Constant.decodeArrBitmap(getApplicationContext(),eyu,"monster_eyu_");
		}
		if(list.contains(6)){
			ma = new Bitmap[24];
			Constant.decodeArrBitmap(getApplicationContext(),ma,"monster_ma_");
		}
		if(list.contains(7)){
			shu = new Bitmap[9];
			Constant.decodeArrBitmap(getApplicationContext(),shu,"monster_shu_");
		}
		if(list.contains(8)){
			bianfu = new Bitmap[8];
			Constant.decodeArrBitmap(getApplicationContext(),bianfu,"monster_bianfu_");
		}
		if(list.contains(9)){
			longs = new Bitmap[24];
			Constant.decodeArrBitmap(getApplicationContext(),longs,"monster_long_");
		}
		if(list.contains(10)){
			ying = new Bitmap[18];
			Constant.decodeArrBitmap(getApplicationContext(),ying,"monster_ying_");
		}
	}
	
}
