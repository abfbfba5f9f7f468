/*
 * Renders and drives one tower-defence level on a SurfaceView. The constructor turns the
 * activity's grid (mAct.map) into static sprites and path endpoints, and surfaceCreated starts a
 * CanvasThread on this view. doDraw paints a frame and also paces the waves: a frame-counted pause
 * loads the next GuaiData through nextBoGuaiInit, then showGuai releases monsters one at a time
 * until canShowNextBo reopens the pause. doOnTouch pans and pinch-zooms by writing the shared
 * offsets in Constant, drags tower or diamond items from the menu onto grid cells, and opens,
 * sells or upgrades placed items by moving them between towerSprites/updataSprites and
 * stabSprites/stabUpdataSprites. The sprite lists are CopyOnWriteArrayLists, whose iterators walk
 * a snapshot, so the add and remove calls made inside for-each loops here do not disturb those
 * loops.
 */
package cn.solrelin.entertainment.towerchickslite.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.data.MapData;
import cn.solrelin.entertainment.towerchickslite.domain.Guai;
import cn.solrelin.entertainment.towerchickslite.domain.GuaiData;
import cn.solrelin.entertainment.towerchickslite.sprite.ArrowSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.BombSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.DeadSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.DiGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.DiamonedSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.DuBaoSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.KongGuaiSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.StaticSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.TempDiamondTSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.TempTowerSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.ThunderSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.TowerSprite;
import cn.solrelin.entertainment.towerchickslite.sprite.WarnSprite;
import cn.solrelin.entertainment.towerchickslite.thread.CanvasThread;
import cn.solrelin.entertainment.towerchickslite.utils.CanPutTower;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChicksCanvas extends SurfaceView implements SurfaceHolder.Callback {
	private TowerChicksActivity mAct;
	private Paint paint;
	private Matrix matrix;
	private Bitmap bmpBg;
	public CanvasThread mThread;
	private LinkedList<Guai> guaiList;
	private LinkedList<Integer> guaiStyles;
	private GuaiData guaiData;

	/**
	 * Waves still to come for the level; nextBoGuaiInit polls one per pause, and replayInit
	 * reloads the list from mAct.levelData.
	 */
	private LinkedList<GuaiData> guaiDatas;
	private SurfaceHolder sh = null;
	/**
	 * Spawn interval of the current wave: its getfDelayTime() value times 1000, compared with
	 * delayCounter on each running frame.
	 */
	private float delayTime = 0;
	/**
	 * Grows by REFLASH_DELAY times the speed factor on each running frame and drops back to 0 when
	 * a monster is released.
	 */
	private int delayCounter; // 怪之间出现的延迟
	public boolean bBoDelayFlag; // 波与波之间的延迟
	private int boDelayCounter; // 波与波之间的延迟
	/**
	 * Pointer position at the last ACTION_DOWN (or the last clamp) and the view offset at that
	 * moment; a one-finger pan sets the offset to fX/fY plus the finger's travel from
	 * fDownFx/fDownFy.
	 */
	private float fDownFx, fDownFy, fX, fY;
	/**
	 * Monsters of the current wave not yet released; showGuai decrements it before testing, so it
	 * falls below 0 once the wave is spent, which canShowNextBo accepts through its <= 0 test.
	 */
	private int guaiCount;
	/**
	 * Touch mode: 0 after ACTION_UP, 1 after ACTION_DOWN, raised by each extra pointer and lowered
	 * when one lifts; 2 or more makes ACTION_MOVE pinch-zoom.
	 */
	private int mode = 0;
	/**
	 * Finger spacing at the last zoom step, used as the denominator of the next zoom ratio.
	 */
	float oldDist;
	/**
	 * View scale, kept between Constant.CANVAS_SCALEMIN and 1 by zoom; touch points are divided by
	 * it to get map coordinates.
	 */
	public float fScale;
	/**
	 * Entry cells of the current wave, refilled in nextBoGuaiInit and passed to each monster
	 * sprite and to warnSprite.
	 */
	private ArrayList<Integer> iEntrys;
	/**
	 * When true, drawCell overlays the placement grid; set while a menu item is dragged.
	 */
	public boolean bShowCell;
	public int iSence;//当前场景
	public TempTowerSprite tempTowerSprite;//临时塔对象
	public TempDiamondTSprite diamondTSprite;//临时钻对象
	public CopyOnWriteArrayList<DiGuaiSprite> diGuaiSprites;//地怪对象
	public CopyOnWriteArrayList<KongGuaiSprite> kongGuaiSprites;//空怪对象
	public CopyOnWriteArrayList<TowerSprite> towerSprites;//普通塔对象列表
	public CopyOnWriteArrayList<ArrowSprite> arrowSprites;//发射物对象列表
	public CopyOnWriteArrayList<ThunderSprite> thunderSprites;//闪电对象列表
	public CopyOnWriteArrayList<DeadSprite> deadSprites; //死亡对象列表
	public CopyOnWriteArrayList<DuBaoSprite> dubaoSprites; //毒爆对象列表
	public CopyOnWriteArrayList<TowerSprite> updataSprites; //升级对象列表
	public CopyOnWriteArrayList<DiamonedSprite> stabUpdataSprites; //刺升级对象列表
	public CopyOnWriteArrayList<DiamonedSprite> stabSprites; //刺对象列表
	public CopyOnWriteArrayList<BombSprite> bombSprites; //炸弹对象列表
	private WarnSprite warnSprite;//要放怪之前的警告对象
	private ArrayList<StaticSprite> arrStaticSprite;//静态图片对象
	public boolean isClickTowerMenu;
	public boolean isClickDiamondMenu;
	/**
	 * One flag per tower menu slot (0..3); a DOWN on slot k sets isClick[k] to 1, and the array is
	 * handed to canPutTower when the tower is dropped, then cleared.
	 */
	public int[] isClick;
	/**
	 * Set when the stab or the bomb is picked from the diamond menu; the matching drop on release
	 * places that item and resets the flag.
	 */
	private boolean isClickStab;
	private boolean isClickBomb;
	private CanPutTower canPutTower;

	/**
	 * The context must be the TowerChicksActivity, since it is cast to it and its map, bitmaps and
	 * levelData are read here. initMap and replayInit run only after every list and the matrix
	 * exist, because replayInit clears those lists and sets the matrix scale.
	 */
	public ChicksCanvas(Context context,int iSence,int iLevel) {
		super(context);
		this.iSence = iSence;
		mAct = (TowerChicksActivity) context;
		sh = getHolder();
		sh.addCallback(this);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		matrix = new Matrix();
		guaiStyles = new LinkedList<Integer>();
		iEntrys = new ArrayList<Integer>();
		tempTowerSprite = new TempTowerSprite(mAct,this);
		diamondTSprite = new TempDiamondTSprite(mAct,this,iSence);
		diGuaiSprites = new CopyOnWriteArrayList<DiGuaiSprite>();
		kongGuaiSprites = new CopyOnWriteArrayList<KongGuaiSprite>();
		towerSprites = new CopyOnWriteArrayList<TowerSprite>();
		arrowSprites = new CopyOnWriteArrayList<ArrowSprite>();
		thunderSprites = new CopyOnWriteArrayList<ThunderSprite>();
		deadSprites = new CopyOnWriteArrayList<DeadSprite>();
		dubaoSprites = new CopyOnWriteArrayList<DuBaoSprite>();
		updataSprites = new CopyOnWriteArrayList<TowerSprite>();
		stabUpdataSprites = new CopyOnWriteArrayList<DiamonedSprite>();
		stabSprites = new CopyOnWriteArrayList<DiamonedSprite>();
		bombSprites = new CopyOnWriteArrayList<BombSprite>();
		warnSprite = new WarnSprite(mAct,this);
		arrStaticSprite = new ArrayList<StaticSprite>();
		initMap(iSence);
		replayInit();
		isClickTowerMenu = false;
		isClickDiamondMenu = false;
		isClick = new int[4];
		for(int i=0; i<isClick.length; i++){
			isClick[i] = 0;
		}
		isClickStab = false;
		isClickBomb = false;
		canPutTower = new CanPutTower(mAct,this);
	}

	/**
	 * Scans mAct.map row by row and creates a StaticSprite for each drawable cell code. Codes 2, 3
	 * and 4 also have their {row, col} appended to the static MapData.sourceAndTarget in scan
	 * order, and outside scene 1 such a cell on column 0 or 15 gets an extra type-5 sprite one row
	 * lower. Code 1 cells, and in scene 3 codes 100–119 as well, are skipped on border rows 0 and
	 * 10 and border columns 0 and 15. Cells coded 0 get nothing.
	 */
	private void initMap(int iSence){
		int row = mAct.map.length;
		int col = mAct.map[0].length;
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (mAct.map[i][j] != 0) {
					if (mAct.map[i][j] == 2) {
						StaticSprite staticSprite = new StaticSprite(mAct,  i,j,2,iSence);
						arrStaticSprite.add(staticSprite);
						if (iSence != 1 && (j == 0 || j == 15)) {
							StaticSprite outinFrameSprite = new StaticSprite(mAct,i+1,j, 5,iSence);
							arrStaticSprite.add(outinFrameSprite);
						}
						int [] source ={i , j};
						MapData.sourceAndTarget.add(source);
					}else if (mAct.map[i][j] == 3) {
						StaticSprite staticSprite = new StaticSprite(mAct, i,j,3,iSence);
						arrStaticSprite.add(staticSprite);
						if (iSence != 1 && (j == 0 || j == 15)) {
							StaticSprite outinFrameSprite = new StaticSprite(mAct,i+1,j, 5,iSence);
							arrStaticSprite.add(outinFrameSprite);
						}
						int [] target ={i , j};
						MapData.sourceAndTarget.add(target);
					}else if (mAct.map[i][j] == 4) {
						StaticSprite staticSprite = new StaticSprite(mAct, i, j,4,iSence);
						arrStaticSprite.add(staticSprite);
						if (iSence != 1 && (j == 0 || j == 15)) {
							StaticSprite outinFrameSprite = new StaticSprite(mAct,i+1,j, 5,iSence);
							arrStaticSprite.add(outinFrameSprite);
						}
						int [] target ={i , j};
						MapData.sourceAndTarget.add(target);
					}else if (mAct.map[i][j] >= 100 && mAct.map[i][j] <= 119) {
						if (iSence == 3) {
							if(i !=0 && i != 10 && j !=0 && j!=15 ){
								StaticSprite staticSprite = new StaticSprite(mAct,i,j, mAct.map[i][j],iSence);
								arrStaticSprite.add(staticSprite);
							}
						}else{
							StaticSprite staticSprite = new StaticSprite(mAct,i,j, mAct.map[i][j],iSence);
							arrStaticSprite.add(staticSprite);
						}
					}else if (mAct.map[i][j] == 1) {
						if(i !=0 && i != 10 && j !=0 && j!=15 ){
							StaticSprite staticSprite = new StaticSprite(mAct,i,j, mAct.map[i][j],iSence);
							arrStaticSprite.add(staticSprite);
						}
					}
				}
			}
		}
		// The background is the first s1 static bitmap whatever the scene.
		bmpBg = mAct.bmpStatics_s1[0];
	}

	/**
	 * Releases one monster of the current wave. Styles up to 7 become ground monsters and larger
	 * styles air monsters, both built with the zero-based index style-1; e.g. style 9 makes a
	 * KongGuaiSprite with index 8. Once guaiCount is below 0 the call only keeps decrementing it,
	 * so the empty queue is never polled.
	 */
	private void showGuai() {
		guaiCount--;
		if (guaiCount >= 0) {
			int style = guaiStyles.poll();
			if (style <= 7) {
				DiGuaiSprite dgs = new DiGuaiSprite(mAct, style-1, iEntrys,this,iSence);
				diGuaiSprites .add(dgs);
			}else {
				KongGuaiSprite kgs = new KongGuaiSprite(mAct, style-1, iEntrys,this);
				kongGuaiSprites.add(kgs);
			}
		}
	}

	/**
	 * Locks the canvas once to set anti-aliasing and bitmap-filtering draw flags, posts it, then
	 * starts a new CanvasThread on this holder, so each surface creation starts a fresh thread.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		holder.unlockCanvasAndPost(canvas);
		mThread = new CanvasThread(sh,this);
		mThread.start();

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Only lowers the thread's bThreadFlag; it does not wait for the thread to end.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.bThreadFlag = false;
	}

	// 循环绘图方法
	public void doDraw(Canvas canvas) {
		// The zoom matrix is set first and the pan offset applied after it, so a screen point
		// equals fScale times (map point + offset); doOnTouch inverts exactly this.
		canvas.setMatrix(matrix);
		canvas.translate(Constant.CANVAS_FMOVEDX, Constant.CANVAS_FMOVEDY);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bmpBg, 0, 0, null);
		drawCell(canvas);
		if (mAct.iGameState == Constant.STATE_GAME_RUN) {
			if (bBoDelayFlag){
				// 每一波怪物出现前的等待阶段
				boDelayCounter++;
				// Counted in frames: frame 1 loads the next wave, frame 19 places the warning at
				// its entries, and frame 77 sends MSG_SET_BO and starts spawning. The pause length does
				// not depend on the speed factor.
				if (boDelayCounter == 1) {
					nextBoGuaiInit();
				} else if (boDelayCounter == 19) {
					warnSprite.setEntrys(iEntrys);
				} else if (boDelayCounter == 77){
					mAct.myHandler.sendEmptyMessage(Constant.MSG_SET_BO);
					boDelayCounter = 0;
					bBoDelayFlag = false;
				}	
			} else {
				// If REFLASH_DELAY * iDoubleSpeed were 50 and delayTime 1500, a monster would be
				// released every 30th frame, and doubling the speed factor halves that.
				delayCounter += CanvasThread.REFLASH_DELAY * mAct.iDoubleSpeed;
				if (delayCounter >= delayTime) {
					delayCounter = 0;
					showGuai();
				}
			}
		}
		// In STATE_GAME_STOP only the background and grid are drawn. In STATE_GAME_RECYCLE towers
		// and open upgrade menus are hidden.
		if (mAct.iGameState != Constant.STATE_GAME_STOP) {
			// Rows are drawn from -1 to 10, and each pass draws that row's statics, the wave
			// warning, ground monsters (by source row) and towers, so things on lower rows cover
			// those above them. Every stab is drawn once, in the row-0 pass.
			for (int i = -1; i < 11; i++) {
				for(StaticSprite s:arrStaticSprite){
					if(s.h == i)
						s.draw(canvas);
				}

				for (DiamonedSprite ds:stabSprites) {
					if(i == 0)
						ds.onDraw(canvas);
				}
				// The warning shows only during the pause of a running game, once for each of its
				// rows that matches this pass.
				if(warnSprite.iarrH.contains(i))
				{
					if(mAct.iGameState == Constant.STATE_GAME_RUN && bBoDelayFlag)
					{
						warnSprite.onDraw(canvas);
					}
				}
				for (DiGuaiSprite dgs : diGuaiSprites) {
					if(dgs.source[0] == i)
						dgs.onDraw(canvas);
				}

				if(mAct.iGameState != Constant.STATE_GAME_RECYCLE)
				{
					for (TowerSprite ts:towerSprites) {
						if(ts.h == i)
							ts.onDraw(canvas);
					}
				}
			}
			// Everything after the row loop is drawn over all rows in list order: poison bursts,
			// deaths, air monsters, projectiles, lightning, open menus, bombs and last the two
			// sprites that follow a dragged menu item.
			for (DuBaoSprite dbs :dubaoSprites) {
				dbs.onDraw(canvas);
			}
			for(DeadSprite ds:deadSprites)
			{
				ds.onDraw(canvas);
			}
			for (KongGuaiSprite kgs:kongGuaiSprites) {
				kgs.onDraw(canvas);
			}
			for (ArrowSprite as:arrowSprites) {
				as.onDraw(canvas);
			}
			for (ThunderSprite ts:thunderSprites) {
				ts.onDraw(canvas);
			}
			if(mAct.iGameState != Constant.STATE_GAME_RECYCLE)
			{
				for (TowerSprite us:updataSprites) {
					us.onDraw(canvas);
				}
			}
			for (DiamonedSprite dms:stabUpdataSprites) {
				dms.onDraw(canvas);
			}
			for (BombSprite bs:bombSprites) {
				bs.onDraw(canvas);
			}
			tempTowerSprite.doDraw(canvas);
			diamondTSprite.doDraw(canvas);
		}

	}

	/**
	 * Loads the next wave: each Guai appends iGuaiStyle iGuaiCount times and adds its count, then
	 * the order is shuffled. E.g. Guai(style 2, count 3) and Guai(style 9, count 2) give guaiCount
	 * 5 and a shuffled [2,2,2,9,9]. recycleGuaiBmp receives the style queue as it stands before
	 * the reload, decodeGuaiBmp the new one.
	 */
	private void nextBoGuaiInit() {
		mAct.recycleGuaiBmp(guaiStyles);
		// With no waves left, nothing is loaded and MSG_ACCESS_LEVEL is sent instead.
		if (guaiDatas.size() != 0) 
		{ 
			guaiCount = 0;
			guaiData = guaiDatas.poll();
			delayTime = 1000 * guaiData.getfDelayTime();
			guaiList = guaiData.getGuaiList();
			iEntrys.removeAll(iEntrys);
			iEntrys.addAll(guaiData.getGuaiEntry());
			for (Guai guai : guaiList) {
				for (int j = 0; j < guai.iGuaiCount; j++) {
					guaiStyles.add(guai.iGuaiStyle);
				}
				guaiCount += guai.iGuaiCount;
			}
			// Removes the head Guai from the GuaiData's own list after counting;
			// LinkedList.remove() throws on an empty list, so each wave needs at least one Guai.
			guaiList.remove();
			Collections.shuffle(guaiStyles);
			mAct.decodeGuaiBmp(guaiStyles);
		} else {
			// 没有下一个怪物
			mAct.myHandler.sendEmptyMessage(Constant.MSG_ACCESS_LEVEL);
		}
	}

	/**
	 * Resets the zoom to 1 about the origin; the pan offsets in Constant are left as they are.
	 */
	public boolean doDoubleTap() {

		matrix.setScale(1f, 1f, 0, 0);
		fScale = 1f;
		return true;
	}

	/**
	 * Multiplies the scale by the ratio and clamps it to [CANVAS_SCALEMIN, 1]; e.g. 0.8 with ratio
	 * 1.5 gives 1.2, clamped to 1.
	 */
	public void zoom(float fx) {
		fScale *= fx;
		if (fScale < Constant.CANVAS_SCALEMIN)
			fScale = Constant.CANVAS_SCALEMIN;
		if (fScale > 1f)
			fScale = 1f;

		matrix.setScale(fScale, fScale);
	}

	/**
	 * Starts the next pause only when the wave has nothing left to release and no ground or air
	 * monster is alive; at any other time it does nothing.
	 */
	public void canShowNextBo() {
		if (guaiCount <= 0 && diGuaiSprites.size() == 0 && kongGuaiSprites.size() == 0) {
			bBoDelayFlag = true;
		} 
	}

	/**
	 * Restores level-start state: bBoDelayFlag with boDelayCounter 0 makes the next running frame
	 * load the first wave from a fresh guaiDatas. arrStaticSprite is kept.
	 */
	public void replayInit() {
		boDelayCounter = 0;
		delayCounter = 0;
		bBoDelayFlag = true;
		bShowCell = false;
		fScale = 1f;
		matrix.setScale(fScale, fScale);
		delayTime = 0;
		guaiDatas = mAct.levelData.getGuaiDataList();
		diGuaiSprites.clear();
		kongGuaiSprites.clear();
		towerSprites.clear();
		arrowSprites.clear();
		thunderSprites.clear();
		deadSprites.clear();
		dubaoSprites.clear();
		updataSprites.clear();
		stabUpdataSprites.clear();
		guaiStyles.clear();
		bombSprites.clear();
		stabSprites.clear();
	}

	/**
	 * Shades cells whose code is 0 or less or above 20 as a checkerboard: alpha 50 where row +
	 * column is odd, fully transparent otherwise; e.g. cell (0,1) is shaded and (1,1) is not. Each
	 * cell is a SPAN by SPAN square in map coordinates.
	 */
	private void drawCell(Canvas canvas) {
		// 显示塔的基座网格
		if (bShowCell) {
			int row = mAct.map.length;
			int col = mAct.map[0].length;
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					if (mAct.map[i][j] <= 0 || mAct.map[i][j] > 20) {
						if (i % 2 == 1) {
							if (j % 2 == 1)
								paint.setAlpha(0);
							else
								paint.setAlpha(50);
						} else {
							if (j % 2 == 1)
								paint.setAlpha(50);
							else
								paint.setAlpha(0);
						}
						canvas.drawRect(Constant.SPAN * j, Constant.SPAN * i,
								Constant.SPAN * j + Constant.SPAN, Constant.SPAN
										* i + Constant.SPAN, paint);
					}
				}
			}
		}
	}

	/**
	 * Always returns false. DOWN picks a menu item or anchors a pan, MOVE pans, zooms or moves the
	 * dragged item, UP drops the item or handles a map tap, and pointer down/up count fingers in
	 * mode.
	 */
	public boolean doOnTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// 按下
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			mode = 1;
			// The menu strip runs from half a cell above MENU_FY to half a cell plus 15 density
			// units below it; outside it a DOWN only anchors a pan.
			if(y >= Constant.MENU_FY - Constant.SPAN/2 &&  y < Constant.MENU_FY + Constant.SPAN/2 + 15* Constant.DENSITY_DEFAULT)
			{
				// Tower slots are 62 density units wide, left to right from MENU_FX, with open
				// bounds, so a touch exactly on a boundary selects nothing. A slot whose
				// iCanClickTower entry is not 1 is ignored.
				if (x > Constant.MENU_FX && x < Constant.MENU_FX + 62*Constant.DENSITY_DEFAULT) 
				{
					if(mAct.iCanClickTower[0] == 1)
					{
						ShowCell(false);
						isClick[0] = 1;
						tempTowerSprite.setFlagAndPosition(x,y,0);
					}
				}else if (x > Constant.MENU_FX + 62*Constant.DENSITY_DEFAULT && x < Constant.MENU_FX + 124*Constant.DENSITY_DEFAULT) 
				{
					if(mAct.iCanClickTower[1] == 1)
					{
					ShowCell(false);
					isClick[1] = 1;
					tempTowerSprite.setFlagAndPosition(x,y,1);
					}
				}else if (x > Constant.MENU_FX + 124*Constant.DENSITY_DEFAULT && x < Constant.MENU_FX + 186*Constant.DENSITY_DEFAULT) 
				{
					if(mAct.iCanClickTower[2] == 1)
					{
					ShowCell(false);
					isClick[2] = 1;
					tempTowerSprite.setFlagAndPosition(x,y,2);
					}
				}else if (x > Constant.MENU_FX + 186*Constant.DENSITY_DEFAULT && x < Constant.MENU_FX + 248*Constant.DENSITY_DEFAULT) 
				{
					if(mAct.iCanClickTower[3] == 1)
					{
					ShowCell(false);
					isClick[3] = 1;
					tempTowerSprite.setFlagAndPosition(x,y,3);
					}
				}else if (x > Constant.MENU_FX - 10*Constant.DENSITY_DEFAULT - 54*Constant.DENSITY_DEFAULT && x < Constant.MENU_FX - 10*Constant.DENSITY_DEFAULT) 
				{
					if(mAct.iCanClickDiamond[1] == 1)
					{
						ShowCell(true);
						diamondTSprite.setFlagAndPosition(x,y,0);
						isClickStab = true;
					}else {
						mAct.option();
						mAct.myHandler.sendEmptyMessage(Constant.MSG_GET_FREEDIAMOND);
					}
				}else if (x > Constant.MENU_FX - 10*Constant.DENSITY_DEFAULT - 108*Constant.DENSITY_DEFAULT && x < Constant.MENU_FX - 54*Constant.DENSITY_DEFAULT - 10*Constant.DENSITY_DEFAULT) 
				{
					if(mAct.iCanClickDiamond[0] == 1)
					{
						ShowCell(true);
						isClickBomb = true;
						diamondTSprite.setFlagAndPosition(x,y,1);
					}else {
						mAct.option();
						mAct.myHandler.sendEmptyMessage(Constant.MSG_GET_FREEDIAMOND);
					}
				}
			}
			// The DOWN point and current offset become the anchor for later one-finger pans and
			// for the dragged item's displacement.
			fDownFx = x;
			fDownFy = y;
			fX = Constant.CANVAS_FMOVEDX;
			fY = Constant.CANVAS_FMOVEDY;
			// Starting a menu drag closes any open upgrade menus, moving their sprites back to the
			// normal lists.
			if(isClickTowerMenu || isClickDiamondMenu){
				for (TowerSprite ts : updataSprites) {
					ts.bLimitShowFlag = false;
					Constant.SHOW_UPDATA_FLAG = false;
					towerSprites.add(ts);
					updataSprites.remove(ts);
				}
				for (DiamonedSprite dms : stabUpdataSprites) {
					dms.bLimitShowFlag = false;
					Constant.SHOW_UPDATA_FLAG = false;
					stabSprites.add(dms);
					stabUpdataSprites.remove(dms);
				}
				return false;
			}
			// 移动
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			if (mode >= 2) {
				// Zooms by the ratio of new to previous finger spacing, only when the spacing
				// changed by more than 1 pixel; e.g. 200 to 250 zooms by 1.25.
				float fDist = spacing(event);
				if (fDist > oldDist + 1) {
					zoom(fDist/oldDist);
					oldDist = fDist;
				}
				if (fDist < oldDist - 1) {
					zoom(fDist/oldDist);
					oldDist = fDist;
				}
				// The offset is clamped so the map keeps covering the screen: at most 0 and at
				// least screen size minus the scaled map size (683 by 512 density units). E.g.
				// density 1.5, fScale 1 and an 800-pixel screen give a least X offset of 800 -
				// 1024.5 = -224.5. Moving the anchor to the clamp point lets the next drag start
				// there without a jump.
				if (Constant.CANVAS_FMOVEDX > 0) {
					Constant.CANVAS_FMOVEDX = 0;
					fDownFx = x;
					fX = Constant.CANVAS_FMOVEDX;
				}
				if (Constant.CANVAS_FMOVEDY > 0) {
					Constant.CANVAS_FMOVEDY = 0;
					fDownFy = y;
					fY = Constant.CANVAS_FMOVEDY;
				}
				if (Constant.CANVAS_FMOVEDX + 683 * Constant.DENSITY_DEFAULT*(fScale) < Constant.SCREEN_WIDTH) {
					Constant.CANVAS_FMOVEDX = Constant.SCREEN_WIDTH - 683 * Constant.DENSITY_DEFAULT
							*(fScale);
					fDownFx = x;
					fX = Constant.CANVAS_FMOVEDX;
				}
				if (Constant.CANVAS_FMOVEDY + 512 * Constant.DENSITY_DEFAULT*(fScale) < Constant.SCREEN_HEIGHT) {
					Constant.CANVAS_FMOVEDY = Constant.SCREEN_HEIGHT - 512 * Constant.DENSITY_DEFAULT
							*(fScale);
					fDownFy = y;
					fY = Constant.CANVAS_FMOVEDY;
				}
			}else{
				// One-finger pan: start offset plus finger travel, then the same clamps.
				if (!isClickTowerMenu && !isClickDiamondMenu){
					Constant.CANVAS_FMOVEDX = (x - fDownFx) + fX;
					Constant.CANVAS_FMOVEDY = (y - fDownFy) + fY;
					if (Constant.CANVAS_FMOVEDX > 0) {
						Constant.CANVAS_FMOVEDX = 0;
						fDownFx = x;
						fX = Constant.CANVAS_FMOVEDX;
					}
					if (Constant.CANVAS_FMOVEDY > 0) {
						Constant.CANVAS_FMOVEDY = 0;
						fDownFy = y;
						fY = Constant.CANVAS_FMOVEDY;
					}
					if (Constant.CANVAS_FMOVEDX + 683 * Constant.DENSITY_DEFAULT*(fScale) < Constant.SCREEN_WIDTH) {
						Constant.CANVAS_FMOVEDX = Constant.SCREEN_WIDTH - 683 * Constant.DENSITY_DEFAULT
								*(fScale);
						fDownFx = x;
						fX = Constant.CANVAS_FMOVEDX;
					}
					if (Constant.CANVAS_FMOVEDY + 512 * Constant.DENSITY_DEFAULT*(fScale) < Constant.SCREEN_HEIGHT) {
						Constant.CANVAS_FMOVEDY = Constant.SCREEN_HEIGHT - 512 * Constant.DENSITY_DEFAULT
								*(fScale);
						fDownFy = y;
						fY = Constant.CANVAS_FMOVEDY;
					}
				}else{
					// While a menu item is dragged the view stays put and only the finger's travel
					// since DOWN is published for the temporary sprites.
					Constant.TEMPTOWER_FMOVEX = x - fDownFx;
					Constant.TEMPTOWER_FMOVEY = y - fDownFy;
				}
			}
			// 抬起
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			mode = 0;
			// Map cell under the finger: undo scale and offset, divide by SPAN and truncate. E.g.
			// x 300, fScale 0.5, offset -100, SPAN 40 give (600 + 100) / 40 = 17.5, column 17,
			// which the range checks below reject. Truncation toward zero also maps points within
			// one cell left of or above the map to 0.
			int w = (int) ((x / fScale - Constant.CANVAS_FMOVEDX) / Constant.SPAN);
			int h = (int) ((y / fScale - Constant.CANVAS_FMOVEDY) / Constant.SPAN);
			if(isClickTowerMenu){
				tempTowerSprite.disShowSprite();
				isClickTowerMenu = false;
				bShowCell = false;
				Constant.TEMPTOWER_FMOVEX = 0;
				Constant.TEMPTOWER_FMOVEY = 0;
				// Releasing over the bottom 30 density units of the screen cancels the drop.
				if (y > Constant.SCREEN_HEIGHT - 30*Constant.DENSITY_DEFAULT) {
					tempTowerSprite.disShowSprite();
					clearClick();
				}else if(w <= 15 && w >= 0 && h <= 10 && h >= 0){
					int [][] map = mAct.map;
					if (map[h][w] == 0) {
						canPutTower.canPutTower(h,w,isClick);
					}
					clearClick();
				}else {
					tempTowerSprite.disShowSprite();
					clearClick();
				}
			}else if(isClickDiamondMenu){
				diamondTSprite.disShowSprite();
				isClickDiamondMenu = false;
				bShowCell = false;
				Constant.TEMPTOWER_FMOVEX = 0;
				Constant.TEMPTOWER_FMOVEY = 0;
				if (y > Constant.SCREEN_HEIGHT - 30*Constant.DENSITY_DEFAULT) {
					diamondTSprite.disShowSprite();
					isClickBomb = false;
					isClickStab = false;
				}else if(w <= 15 && w >= 0 && h <= 10 && h >= 0){
					int [][] map = mAct.map;
					// A stab needs a cell coded 0 or less and marks it 300; a bomb accepts those
					// cells and also a stab cell. Each placement sends MSG_SET_DIAMOND with arg1
					// -1 for a stab and -3 for a bomb.
					if(isClickStab && map[h][w] <=0){
						map[h][w] = 300;
						stabSprites.add(new DiamonedSprite(mAct,this,w,h,iSence));
						isClickStab = false;
						Message msg = mAct.myHandler.obtainMessage();
						msg.what = Constant.MSG_SET_DIAMOND;
						msg.arg1 = -1;
						mAct.myHandler.sendMessage(msg);
					}
					if(isClickBomb && (map[h][w] <=0 || map[h][w] == 300)){
						bombSprites.add(new BombSprite(mAct,this,w,h));
						isClickBomb = false;
						Message msg = mAct.myHandler.obtainMessage();
						msg.what = Constant.MSG_SET_DIAMOND;
						msg.arg1 = -3;
						mAct.myHandler.sendMessage(msg);
					}
				}else {
					diamondTSprite.disShowSprite();
					isClickBomb = false;
					isClickStab = false;
				}
			}else {
				// With an upgrade menu open, a tap is tested against each open menu; the return at
				// the end skips the showUpdata below.
				if(Constant.SHOW_UPDATA_FLAG)
				{
					for (DiamonedSprite dms : stabUpdataSprites) {
						float tempx = (x / fScale - Constant.CANVAS_FMOVEDX);
						float tempy = (y / fScale - Constant.CANVAS_FMOVEDY);
						// Tapping the item's own cell keeps its menu. The box from 1.1 cells left
						// to 0.2 cells right of its left edge, and 0.9 above to 0.4 below its top
						// edge, sells it; any other tap closes it and opens the menu of whatever
						// sits on the tapped cell.
						if(dms.w == w && dms.h == h)
						{
							// 点中自身，保持显示
						}else if(tempy > (dms.h - 0.9f) * Constant.SPAN && tempy < (dms.h + 0.4f) * Constant.SPAN && tempx > (dms.w - 1.1f) * Constant.SPAN && tempx < (dms.w + 0.2f) * Constant.SPAN)
						{
							stabUpdataSprites.remove(dms);
							// Under a lock on the map array, the cell goes to 0 and then drops by
							// one for each ground monster whose source is that cell.
							synchronized (mAct.map) {
							mAct.map[dms.h][dms.w] = 0;
							for (DiGuaiSprite dgs : diGuaiSprites) {
								if(dgs.source[0] == dms.h && dgs.source[1] == dms.w)
								{
									mAct.map[dms.h][dms.w]--;
								}
							}
							}
							Constant.SHOW_UPDATA_FLAG = false;
							mAct.setMoney(110, 0);
						}else {
							dms.bLimitShowFlag = false;
							Constant.SHOW_UPDATA_FLAG = false;
							stabSprites.add(dms);
							stabUpdataSprites.remove(dms);
							showUpdata(w, h);
							
						}
					}
					for (TowerSprite us : updataSprites) {
						float tempx = (x / fScale - Constant.CANVAS_FMOVEDX);
						float tempy = (y / fScale - Constant.CANVAS_FMOVEDY);
						if(us.w == w && us.h == h)
						{
							// 点中自身，保持显示
						}else if(tempy > (us.h - 0.9f) * Constant.SPAN && tempy < (us.h + 0.4f) * Constant.SPAN && tempx > (us.w - 1.1f) * Constant.SPAN && tempx < (us.w + 0.2f) * Constant.SPAN)
						{
							// Selling frees the cell and calls setPutTowerflag on every ground
							// monster. The setMoney code is 21 + 4 * level + style; e.g. level 1,
							// style 2 gives 27.
							updataSprites.remove(us);
							int[][] map = mAct.map;
							map[us.h][us.w] = 0;
							for (DiGuaiSprite dgs:diGuaiSprites) {
								dgs.setPutTowerflag();
							}
							Constant.SHOW_UPDATA_FLAG = false;
							switch(us.iLevel){
							case 0:
								if(us.iTowerStyle == 0)
									mAct.setMoney(21, 0);
								else if(us.iTowerStyle == 1)
									mAct.setMoney(22, 0);
								else if(us.iTowerStyle == 2)
									mAct.setMoney(23, 0);
								else if(us.iTowerStyle == 3)
									mAct.setMoney(24, 0);
								break;
							case 1:
								if(us.iTowerStyle == 0)
									mAct.setMoney(25, 0);
								else if(us.iTowerStyle == 1)
									mAct.setMoney(26, 0);
								else if(us.iTowerStyle == 2)
									mAct.setMoney(27, 0);
								else if(us.iTowerStyle == 3)
									mAct.setMoney(28, 0);
								break;
							case 2:
								if(us.iTowerStyle == 0)
									mAct.setMoney(29, 0);
								else if(us.iTowerStyle == 1)
									mAct.setMoney(30, 0);
								else if(us.iTowerStyle == 2)
									mAct.setMoney(31, 0);
								else if(us.iTowerStyle == 3)
									mAct.setMoney(32, 0);
								break;
							}
						}else if(tempy > (us.h - 0.9f) * Constant.SPAN && tempy < (us.h + 0.4f) * Constant.SPAN && tempx > (us.w + 1.0f) * Constant.SPAN && tempx < (us.w + 2.3f) * Constant.SPAN)
						{
							int tempMoney = 0;
							switch(us.iLevel){
							case 0:
								if(us.iTowerStyle == 0)
									tempMoney = mAct.setMoney(5, 1);
								else if(us.iTowerStyle == 1)
									tempMoney = mAct.setMoney(6, 1);
								else if(us.iTowerStyle == 2)
									tempMoney = mAct.setMoney(7, 1);
								else if(us.iTowerStyle == 3)
									tempMoney = mAct.setMoney(8, 1);
								break;
							case 1:
								if(us.iTowerStyle == 0)
									tempMoney = mAct.setMoney(9, 1);
								else if(us.iTowerStyle == 1)
									tempMoney = mAct.setMoney(10, 1);
								else if(us.iTowerStyle == 2)
									tempMoney = mAct.setMoney(11, 1);
								else if(us.iTowerStyle == 3)
									tempMoney = mAct.setMoney(12, 1);
								break;
							}
							if(tempMoney >= 0)
								us.upGrade();
						}else{
							us.bLimitShowFlag = false;
							Constant.SHOW_UPDATA_FLAG = false;
							towerSprites.add(us);
							updataSprites.remove(us);
							showUpdata(w,h);
						}
					}
					return false;
				}
				// No menu open: a tap opens the menu of the tower or stab on the tapped cell, if
				// any.
				showUpdata(w,h);
			} 
		}else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
			mode--;
		}else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
			// A second finger starts pinch-zoom with the current spacing as base, unless a tower
			// item is being dragged.
			if(!isClickTowerMenu){
				oldDist = spacing(event);
				mode++;
			}
		}
		return false;
	}
	
	/**
	 * Moves the first tower and the first stab found on cell (w, h) into the upgrade lists and
	 * raises SHOW_UPDATA_FLAG. Those lists are drawn after all rows, and open tower menus are
	 * hidden in STATE_GAME_RECYCLE. A cell with nothing placed changes nothing.
	 */
	private void showUpdata(int w,int h)
	{
		for (TowerSprite ts : towerSprites) {
			if(ts.w == w && ts.h == h){
				ts.bLimitShowFlag = true;
				Constant.SHOW_UPDATA_FLAG = true;
				updataSprites.add(ts);
				towerSprites.remove(ts);
				break;
			}
		}
		for (DiamonedSprite dms : stabSprites) {
			if(dms.w == w && dms.h == h){
				dms.bLimitShowFlag = true;
				Constant.SHOW_UPDATA_FLAG = true;
				stabUpdataSprites.add(dms);
				stabSprites.remove(dms);
				break;
			}
		}
	}

	/**
	 * Marks which kind of menu item is being dragged and turns the grid overlay on; the UP branch
	 * of doOnTouch clears both.
	 */
	private void ShowCell(boolean diamondTower) {
		if(diamondTower)
			isClickDiamondMenu = true;
		else
			isClickTowerMenu = true;
		bShowCell = true;
	}

	/**
	 * Distance between the first two pointers, so the event must carry at least two.
	 */
	private float spacing(MotionEvent event){
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * 清空所有点击状态
	 */
	public void clearClick(){
		for(int i=0; i<isClick.length;i++){
			isClick[i] = 0;
		}
	}
}
