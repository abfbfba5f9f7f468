/*
 * Represents one tower on the board: it sits on grid cell (w, h), draws itself each frame through
 * onDraw, and while the game runs it moves through three states. WAIT rescans for monsters every
 * frame. ACCACK plays the attack frames and hits its targets on frame 0. ACCACK_DELAY waits a
 * cooldown, whose length depends on style and speed, and then rescans. isGuaiNear reads
 * ChicksCanvas's ground and air monster lists and fills two private target lists; attackMonsters
 * uses those lists, turns the tower, spawns projectile sprites into ChicksCanvas's lists and then
 * empties them. The four styles (0 to 3) differ in range, in how targets are chosen, in
 * projectiles and in drawing, and upGrade raises the level to at most 2, changes the prices and
 * starts an upgrade animation that resets the state to WAIT.
 */
package cn.solrelin.entertainment.towerchickslite.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.solrelin.entertainment.towerchickslite.activity.TowerChicksActivity;
import cn.solrelin.entertainment.towerchickslite.canvas.ChicksCanvas;
import cn.solrelin.entertainment.towerchickslite.utils.Constant;
import cn.solrelin.entertainment.towerchickslite.utils.SoundManager;
import cn.solrelin.entertainment.towerchickslite.utils.WidthAndHeight;

import java.util.ArrayList;
import java.util.Iterator;

public class TowerSprite {
	
	/**
	 * Frame chosen by the last draw call; each painter overwrites it just before drawing, so it
	 * carries nothing from one frame to the next.
	 */
	private Bitmap tempBmp;
	/**
	 * Countdown through the upgrade images; upGrade sets it to 5 and drawUpgradeAnimation lowers
	 * it once per running frame until it reaches -1.
	 */
	private int iUpGrade;

	
	
	/**
	 * Facing codes. changeDriction gives style 0 all eight, and gives styles 1 to 3 only the four
	 * axis values.
	 */
	static final int DIRECTION_UP = 4000;//上
	static final int DIRECTION_DOWN = 4001;//下
	static final int DIRECTION_LEFT = 4002;//左
	static final int DIRECTION_RIGHT = 4003;//右
	static final int DIRECTION_LEFT_UP = 4004;//左上
	static final int DIRECTION_RIGHT_UP = 4005;//右上
	static final int DIRECTION_LEFT_DOWN = 4006;//左下
	static final int DIRECTION_RIGHT_DOWN = 4007;//右下
	
	/**
	 * Cycle states: WAIT rescans every running frame, ACCACK plays attack frames and deals damage
	 * on frame 0, ACCACK_DELAY waits out a cooldown before rescanning.
	 */
	private final int STATE_SPRITE_ACCACK = 5000;//攻击状态
	private final int STATE_SPRITE_WAIT = 5001;//等待状态
	private final int STATE_SPRITE_ACCACK_DELAY = 5002;//延迟攻击状态
	
	private TowerChicksActivity mAct;
	public int iTowerStyle;
	/**
	 * Starts at WAIT; only onDraw, isGuaiNear and drawUpgradeAnimation change it.
	 */
	private int iSpriteState;
	private ChicksCanvas chicksCanvas;
	private SoundManager mSoundMgr;
	
	/**
	 * Grid cell of the tower. Range tests, arrow and thunder origins and overlay placement use the
	 * cell centre, w·SPAN + SPAN/2 and h·SPAN + SPAN/2.
	 */
	public int w;//防御塔所在格子的列
	public int h;//防御塔所在格子的行
	/**
	 * Runs from 0 to 2 and stops there because of the guard in upGrade; it selects the frame set
	 * and the formation image.
	 */
	public int iLevel;//防御塔的等级
	
	private int zhenFaTick;//计数 阵法
	/**
	 * Cooldown counter for ACCACK_DELAY. It is zeroed when a rescan fires and then incremented in
	 * the same frame, so every cooldown after the first starts from 1.
	 */
	private int attackTick;//攻击计数
	
	/**
	 * Filled by isGuaiNear and consumed and emptied by attackMonsters, each pass starting from an
	 * empty list.
	 */
	private ArrayList<DiGuaiSprite> canAttackDiGuais;//可攻击地怪的集合
	private ArrayList<KongGuaiSprite> canAttackKongGuais;//可被攻击的空怪的集合
	
	
	/**
	 * Top-left of the range overlay bitmap, placed so that the bitmap is centred on the cell.
	 */
	private float fRelatx;//相对坐标x轴
	private float fRelaty;//相对坐标y轴
	
	
	public int iDirection;//方向
	/**
	 * Attack frame index. It advances only in the ACCACK state and is reset to 0 when the attack
	 * ends or an upgrade animation runs.
	 */
	private int iBmpIndex;//图片索引
	/**
	 * Idle frame index, always 0 to 3, passed to the wait painters.
	 */
	private int iBmpIndex2;//辅助图片索引
	
	/**
	 * Formation frame, cycling 0 to 4.
	 */
	private int iFaZhengNum;//阵法图片数字
	/**
	 * Counts frames toward the next idle frame. It wraps at 4 in WAIT and ACCACK_DELAY and is
	 * zeroed when the upgrade animation ends.
	 */
	private int animTick;//帧动计数
	
	/**
	 * Shared by all painters; each one resets it with setTranslate or setScale before drawing, so
	 * no transform carries over between frames.
	 */
	private Matrix bmpMatrix;
	/**
	 * Top-left of the formation image, centred on the cell and raised by 2·DENSITY_DEFAULT; the
	 * upgrade images are also placed relative to this point.
	 */
	private float iFzhenx;//阵法x坐标
	private float iFzheny;//阵法y坐标
		
	/**
	 * Public; when true, drawAttackLimit draws the range overlay, the sell and upgrade buttons and
	 * their prices.
	 */
	public boolean bLimitShowFlag;//攻击范围显示标识
	/**
	 * Set by upGrade and cleared by drawUpgradeAnimation once iUpGrade drops below 0.
	 */
	private boolean bUpGradingFlag;//升级标识
	
	
	private Paint paint;//画笔
	private Paint paint2;//画笔
	private Paint paint3;//画笔
	
	/**
	 * Size of this style's tower image, taken from WidthAndHeight; it is used to centre the image
	 * and to place the mirrored frames.
	 */
	private float tempBmpW;//图片的宽
	private float tempBmpH;//图片的高
	//塔图片的坐标
	private float fX;
	private float fY;
	
	/**
	 * 1 for styles 0 and 3 and 2 for styles 1 and 2. The attack radius is (iLimitNum + 0.5)·SPAN
	 * from the cell centre.
	 */
	private int iLimitNum;//攻击范围（格数）
	/**
	 * Index passed to getOtherBmp with "bgmove_" to choose the range overlay: 0 for range 1, 2 for
	 * range 2.
	 */
	private int ibmpLimitIndex;
	private int iSellMoney;//可以卖的钱数
	/**
	 * Cost shown on the upgrade button. Level 2 sets it to 99999, which keeps the button grey
	 * unless the player holds that much money.
	 */
	private int iUpdataMoney;//升级需要的钱数

	/**
	 * Places a level-0 tower of the given style on cell (w, h) in the WAIT state, facing left.
	 * context must be a TowerChicksActivity, or the cast below throws ClassCastException.
	 */
	public TowerSprite(Context context,ChicksCanvas chicksCanvas,int w, int h,
			int iTowerStyle,int iSence) {
		super();
		
		this.mAct = (TowerChicksActivity) context;
		this.chicksCanvas = chicksCanvas;
		this.mSoundMgr = SoundManager.getInstance();

		this.iTowerStyle = iTowerStyle;
		this.iSpriteState = STATE_SPRITE_WAIT;//无怪物等待状态 
		this.w = w;
		this.h = h;
		this.iLevel = 0;
		this.zhenFaTick = 0;
		this.attackTick = 0;
		
		this.canAttackDiGuais = new ArrayList<DiGuaiSprite>();
		this.canAttackKongGuais = new ArrayList<KongGuaiSprite>();
		
		// Supplies the image size for each style.
		WidthAndHeight mWidthAndHeight = new WidthAndHeight();
		// Sets size, position, range and prices for each style. For any other style value nothing
		// here is set, so sizes, range, prices and ibmpLimitIndex stay 0.
		switch (iTowerStyle) {
		case 0:
			tempBmpW = mWidthAndHeight.fDaoW;
			tempBmpH = mWidthAndHeight.fDaoH;
			
			// fX centres the image horizontally in the cell; with SPAN 40, w 3 and image width 30,
			// fX = 120 + 20 − 15 = 125. fY centres it vertically and then lifts it by
			// 9·DENSITY_DEFAULT, so the tower stands above the cell centre.
			fX = (w * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fDaoW / 2) ;
			fY = (h * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fDaoH / 2 - 9*Constant.DENSITY_DEFAULT);
			this.iLimitNum = 1;
			this.ibmpLimitIndex = 0;
			
			iSellMoney = 5;
			iUpdataMoney = 15;
						
			break;
		case 1:
			tempBmpW =  mWidthAndHeight.fJianW;
			tempBmpH =  mWidthAndHeight.fJianH;
			fX = (w * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fJianW / 2);
			fY = (h * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fJianH / 2 - 9*Constant.DENSITY_DEFAULT);
			this.iLimitNum = 2;
			this.ibmpLimitIndex = 2;
			
			iSellMoney = 10;
			iUpdataMoney = 25;
			break;
		case 2:
			tempBmpW = mWidthAndHeight.fDianW;
			tempBmpH =  mWidthAndHeight.fDianH;
			fX = (w * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fDianW / 2);
			// The style 2 image is lifted by 23·DENSITY_DEFAULT instead of 9.
			fY = (h * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fDianH / 2 - 23*Constant.DENSITY_DEFAULT);
			this.iLimitNum = 2;
			this.ibmpLimitIndex = 2;
			
			iSellMoney = 15;
			iUpdataMoney = 35;
			break;
		case 3:
			tempBmpW = mWidthAndHeight.fDuW;
			tempBmpH =  mWidthAndHeight.fDuH;
			fX = (w * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fDuW / 2);
			fY = (h * Constant.SPAN + Constant.SPAN / 2
					- mWidthAndHeight.fDuH / 2 - 9*Constant.DENSITY_DEFAULT);		
			this.iLimitNum = 1;
			this.ibmpLimitIndex = 0;
			
			iSellMoney = 20;
			iUpdataMoney = 45;
			break;
		default:
			break;
		}

		// Computed after the switch because ibmpLimitIndex must already be set to pick the overlay
		// bitmap whose size centres it.
		this.fRelatx = w * Constant.SPAN + Constant.SPAN / 2
				- mAct.getOtherBmp("bgmove_", ibmpLimitIndex).getWidth() / 2;
		this.fRelaty = h * Constant.SPAN + Constant.SPAN / 2
				- mAct.getOtherBmp("bgmove_", ibmpLimitIndex).getHeight() / 2;
		
		this.iDirection = DIRECTION_LEFT;
		this.iBmpIndex=0;
		this.iBmpIndex2=0;
		this.iFaZhengNum = 0;
		this.animTick = 0;
		this.bmpMatrix = new Matrix();
		// Frame 0 of bmpFaZhen2 gives the size used for placement; bmpFaZhen3 frames are drawn at
		// the same point.
		this.iFzhenx = w* Constant.SPAN + Constant.SPAN / 2
				- mAct.bmpFaZhen2[0].getWidth() / 2;
		this.iFzheny = h* Constant.SPAN + Constant.SPAN / 2
				- mAct.bmpFaZhen2[0].getHeight() / 2 - 2*Constant.DENSITY_DEFAULT;
		this.bLimitShowFlag = false;
		this.bUpGradingFlag = false;
		
		// Text paint for the prices and MAX. The second setColor replaces black, and the
		// activity's typeface is applied.
		paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTypeface(TowerChicksActivity.tf);
		paint.setColor(Color.rgb(76, 43, 3));
		
		// Paint with alpha 50 out of 255.
		paint2 = new Paint();
		paint2.setAlpha(50);	
		
		// Saturation 0 turns any bitmap drawn with paint3 grey; drawAttackLimit uses it for an
		// upgrade button the player cannot afford.
		paint3 = new Paint();	
        ColorMatrix cm = new ColorMatrix();  
        cm.setSaturation(0);  
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm); 
        paint3.setColorFilter(colorFilter);
	}


	/**
	 * Called once per frame. In the pause state it redraws the current frame; in the run state it
	 * also advances the counters and drives the state cycle. In any other game state nothing is
	 * drawn.
	 */
	public void onDraw(Canvas canvas) {
		if(mAct.iGameState == Constant.STATE_GAME_PAUSE)//只绘制当前帧
		{
			//阵法
			if(this.iLevel==1)
				canvas.drawBitmap(mAct.bmpFaZhen2[this.iFaZhengNum], this.iFzhenx, this.iFzheny,
						null);
			else if(this.iLevel == 2)
				canvas.drawBitmap(mAct.bmpFaZhen3[this.iFaZhengNum], this.iFzhenx, this.iFzheny,
						null);
			//攻击范围
			drawAttackLimit(canvas);
			//升级时出现的图片
			if (bUpGradingFlag) {
				// Draws the same two upgrade images as drawUpgradeAnimation, but leaves iUpGrade
				// and the state alone, so the upgrade animation holds still while paused.
				canvas.drawBitmap(mAct.getOtherBmp("tower_shengji_dimian_",
						this.iUpGrade), this.iFzhenx + 4f*Constant.DENSITY_DEFAULT, this.iFzheny
						- Constant.SPAN-2*Constant.DENSITY_DEFAULT, null);
				canvas.drawBitmap(mAct.getOtherBmp("tower_shengji_shangsheng_",
						this.iUpGrade), this.iFzhenx + 3f*Constant.DENSITY_DEFAULT, this.iFzheny
						- Constant.SPAN, null);
			}
			
			// The idle counters are not advanced here, so the idle frame stays fixed while paused.
			if(iSpriteState==STATE_SPRITE_WAIT)//等待状态
			{
				switch (iTowerStyle) 
				{				
					case 0:
						DaoWait(canvas,iBmpIndex2);
						break;		
					case 1:
						JianWait(canvas,iBmpIndex2);
						break;		
					case 2:
						DianWait(canvas,iBmpIndex2);
						break;		
					case 3:
						DuWait(canvas,iBmpIndex2);
						break;		
					
				}
			}
			else if(iSpriteState==STATE_SPRITE_ACCACK_DELAY)//延迟攻击
			{
				switch (iTowerStyle) 
				{				
					
					case 0:
						DaoWait(canvas,iBmpIndex2);
						if(animTick==5)
						{
							animTick=0;	
							isGuaiNear();
						}						
						break;		
					case 1:
						JianWait(canvas,iBmpIndex2);
						if(animTick==12)
						{
							animTick=0;	
							isGuaiNear();
						}						
						break;		
					case 2:
						DianWait(canvas,iBmpIndex2);
						if(animTick==13)
						{
							animTick=0;	
							isGuaiNear();
						}						
						break;		
					case 3:
						DuWait(canvas,iBmpIndex2);
						if(animTick==17)
						{
							animTick=0;	
							isGuaiNear();
						}						
						break;		
					
				}
			}
			else if(iSpriteState==STATE_SPRITE_ACCACK)//攻击状态
			{
				// Redraws the current attack frame without advancing it or calling attackMonsters,
				// so no damage happens while paused.
				drawAttackBmp(canvas);
			}
		}
		else if(mAct.iGameState == Constant.STATE_GAME_RUN)//推进动画与攻击
		{
			// This order sets the layering: formation, then range overlay and buttons, then
			// upgrade images, with the tower drawn on top.
			drawZhenFa(canvas);
			
			drawAttackLimit(canvas);
			drawUpgradeAnimation(canvas);
			
			if(iSpriteState==STATE_SPRITE_WAIT)//等待状态
			{
				switch (iTowerStyle) 
				{				
					case 0:
						DaoWait(canvas,iBmpIndex2);
						break;		
					case 1:
						JianWait(canvas,iBmpIndex2);
						break;		
					case 2:
						DianWait(canvas,iBmpIndex2);
						break;		
					case 3:
						DuWait(canvas,iBmpIndex2);
						break;		
					
				}	
				
				// Idle frames step once every 4 frames through 0 to 3, so a full idle loop takes
				// 16 frames.
				animTick++;
				if(animTick>=4)
				{
					animTick=0;
					iBmpIndex2++;
					if(iBmpIndex2==4)
					{
						iBmpIndex2=0;
					}
				}
				// Scans on every running frame while waiting; if it finds a target the state
				// becomes ACCACK, and the attack starts on the next frame.
				isGuaiNear();
			}
			else if(iSpriteState==STATE_SPRITE_ACCACK_DELAY)//延迟攻击
			{
				
				// Cooldown thresholds by style at iDoubleSpeed 1 are 5, 12, 13 and 17. Otherwise
				// the rescan fires when attackTick is odd, 5 mod 6, 5 mod 6 and 7 mod 8. A rescan
				// either starts another attack or returns to WAIT.
				switch (iTowerStyle) 
				{				
					
					case 0:
						DaoWait(canvas,iBmpIndex2);
						
						if(mAct.iDoubleSpeed==1)
						{
							if(attackTick==5)
							{
								attackTick=0;
								isGuaiNear();
							}
						}
						else 
						{
							// After a fire attackTick is left at 1, which is odd, so this rescan
							// happens on the first delay frame. Only the very first cooldown,
							// which starts from 0, takes two frames.
							if(attackTick%2==1)
							{
								attackTick=0;
								isGuaiNear();
							}
							
						}
						
						break;		
					case 1:
						JianWait(canvas,iBmpIndex2);
						// Worked example for style 1: a fire leaves attackTick at 1. At
						// iDoubleSpeed 1 the next rescan comes on the 12th delay frame (values 1
						// to 12); otherwise it comes on the 5th (values 1 to 5).
						if(mAct.iDoubleSpeed==1)
						{
							if(attackTick==12)
							{
								attackTick=0;
								isGuaiNear();
							}
						}
						else 
						{
							if(attackTick%6==5)
							{
								attackTick=0;
								isGuaiNear();
							}
							
						}	
								
						break;		
					case 2:
						DianWait(canvas,iBmpIndex2);
						if(mAct.iDoubleSpeed==1)
						{
							if(attackTick==13)
							{
								attackTick=0;
								isGuaiNear();
							}
						}
						else 
						{
							if(attackTick%6==5)
							{
								attackTick=0;
								isGuaiNear();
							}
							
						}
						break;		
					case 3:
						DuWait(canvas,iBmpIndex2);
						if(mAct.iDoubleSpeed==1)
						{
							if(attackTick==17)
							{
								attackTick=0;
								isGuaiNear();
							}
						}
						else 
						{
							if(attackTick%8==7)
							{
								attackTick=0;
								isGuaiNear();
							}
							
						}
						break;		
					
				}
				
				animTick++;
				// Incremented after the checks, so a rescan fired in this frame leaves the counter
				// at 1 rather than 0.
				attackTick++;
				if(animTick>=4)
				{
					animTick=0;
					iBmpIndex2++;
					if(iBmpIndex2==4)
					{
						iBmpIndex2=0;
					}
				}
			}
			else if(iSpriteState==STATE_SPRITE_ACCACK)//攻击状态
			{
								
				// Damage and sound happen only on frame 0; the later frames are animation only.
				if(iBmpIndex==0)
				{
					// Uses the lists isGuaiNear filled when it switched to ACCACK. It also turns
					// the tower toward its targets before drawAttackBmp below picks the facing
					// frame.
					attackMonsters();
					mSoundMgr.playGameSound(iTowerStyle);
				}
				
				drawAttackBmp(canvas);
								
				
				// The frame step is 1 at iDoubleSpeed 1 and 2 otherwise, which halves the length
				// of the attack animation.
				if(mAct.iDoubleSpeed==1)
				{
					iBmpIndex++;
				}
				else 
				{
					iBmpIndex+=2;
					
				}
								
				// Uses >= because with a step of 2 the index can jump past the frame count. If the
				// count were 7, a step of 2 draws indices 0, 2, 4 and 6 and ends at 8, four frames
				// instead of seven.
				if(iBmpIndex>=Constant.iTowerCount[iTowerStyle])
				{
					iBmpIndex=0;
					iSpriteState=STATE_SPRITE_ACCACK_DELAY;
				}		
			}
		}
	}
	
	/*******************************************************************
	  * 函 数 名：drawUpgradeAnimation
	  	* 功能描述：升级动画
	  *******************************************************************/
	private void drawUpgradeAnimation(Canvas canvas) {
		// upGrade sets iUpGrade to 5, so images 5 down to 0 are drawn over six running frames.
		// After image 0 the counter drops to -1 and the flag clears.
		if (bUpGradingFlag) {
			canvas.drawBitmap(mAct.getOtherBmp("tower_shengji_dimian_",
					this.iUpGrade), this.iFzhenx + 4f*Constant.DENSITY_DEFAULT, this.iFzheny
					- Constant.SPAN-2*Constant.DENSITY_DEFAULT, null);
			canvas.drawBitmap(mAct.getOtherBmp("tower_shengji_shangsheng_",
					this.iUpGrade), this.iFzhenx + 3f*Constant.DENSITY_DEFAULT, this.iFzheny
					- Constant.SPAN, null);
			this.iUpGrade--;
			if (this.iUpGrade < 0) {
				bUpGradingFlag = false;
				// Restarts the idle count after the animation finishes.
				animTick = 0;
			}
			// The state is forced back to WAIT on every frame of the upgrade animation, not only
			// on the last one. Any attack or cooldown in progress is abandoned, and the next
			// attack starts from its first frame.
			iSpriteState = STATE_SPRITE_WAIT;
			iBmpIndex = 0;
		}
	}
	
	/*******************************************************************
	  * 函 数 名：drawAttackLimit
	  	* 功能描述：画攻击范围及信息栏
	  	* 参	  数：canvas
	  *******************************************************************/
	private void drawAttackLimit(Canvas canvas) {
		// Draws the overlay, the sell button 1.1 cells left of the tower column and the upgrade
		// button one cell right of it, both 0.9 cell above the row. The prices are drawn 0.32 cell
		// below the row.
		if (bLimitShowFlag) {
			canvas.drawBitmap(mAct.getOtherBmp("bgmove_", ibmpLimitIndex),
					fRelatx, fRelaty, null);
			
			canvas.drawBitmap(mAct.bmpBtnSell, (w-1.1f)*Constant.SPAN, (h-0.9f)*Constant.SPAN, null);
			if(mAct.iMoney >= iUpdataMoney)//如果钱够升级，升级按钮正常显示
			{
				canvas.drawBitmap(mAct.bmpBtnUpGrade, (w+1f)*Constant.SPAN, (h-0.9f)*Constant.SPAN, null);	
				canvas.drawText(""+iUpdataMoney, (w+1.47f)*Constant.SPAN, (h+0.32f)*Constant.SPAN, paint);
			}
			else //如果钱不够升级，升级按钮用灰色
			{
				canvas.drawBitmap(mAct.bmpBtnUpGrade, (w+1f)*Constant.SPAN, (h-0.9f)*Constant.SPAN, paint3);		
				// Level 2 sets the cost to 99999, so a maxed tower normally lands in this grey
				// branch and shows MAX. A tower below level 2 shows its price in grey.
				if(iLevel==2)//升至最高等级
				{
					canvas.drawText("MAX", (w+1.34f)*Constant.SPAN, (h+0.32f)*Constant.SPAN, paint);
				}
				else
				{
					canvas.drawText(""+iUpdataMoney, (w+1.47f)*Constant.SPAN, (h+0.32f)*Constant.SPAN, paint);
				}
			}		
			canvas.drawText(""+iSellMoney, (w-0.64f)*Constant.SPAN, (h+0.32f)*Constant.SPAN, paint);
			
		}
	}
	
	/*******************************************************************
	  * 函 数 名：drawZhenFa
	  	* 功能描述：画防御塔阵法
	  *******************************************************************/
	private void drawZhenFa(Canvas canvas){
		// Level 0 draws no formation, but the counter below still advances.
		if(this.iLevel==1)
			canvas.drawBitmap(mAct.bmpFaZhen2[this.iFaZhengNum], this.iFzhenx, this.iFzheny,
					null);
		else if(this.iLevel == 2)
			canvas.drawBitmap(mAct.bmpFaZhen3[this.iFaZhengNum], this.iFzhenx, this.iFzheny,
					null);
		// iFaZhengNum steps every 2 calls through 0 to 4, a 10-frame loop, so both formation
		// arrays must hold at least 5 frames.
		this.zhenFaTick++;
		if (this.zhenFaTick >= 2) {
			this.zhenFaTick = 0;
			this.iFaZhengNum++;
			if (this.iFaZhengNum == 5) {
				this.iFaZhengNum = 0;
			}
		}
	}
	
	/*******************************************************************
	  * 函 数 名：isGuaiNear
	  	* 功能描述：怪物距离防御塔的实际判断
	  *******************************************************************/
	private void isGuaiNear() {
		// Styles 1 and 2 scan air monsters before ground monsters. Style 1 keeps only the first
		// air monster in range and returns without scanning the ground. Style 2 collects every air
		// monster in range and then goes on to the ground scan. Each scan starts from empty lists.
		canAttackKongGuais.clear();
		canAttackDiGuais.clear();
		if (iTowerStyle == 1
				|| iTowerStyle == 2) {
			Iterator<KongGuaiSprite> itKongguai = chicksCanvas.kongGuaiSprites.iterator();
			while(itKongguai.hasNext()) {
				KongGuaiSprite mKongGuai = itKongguai.next();
				// An air monster's centre is its position plus half the size of its first frame;
				// ground monsters supply fPicCenterX and fPicCenterY directly.
				float[] guaiPos = {mKongGuai.fX + mKongGuai.tempBmp[0].getWidth()/2
						, mKongGuai.fY + mKongGuai.tempBmp[0].getHeight()/2};
				float[] towerPos = {w * Constant.SPAN + Constant.SPAN / 2,
						h * Constant.SPAN + Constant.SPAN / 2};
				
				double distance = Math.sqrt((towerPos[0] - guaiPos[0])
						* (towerPos[0] - guaiPos[0])
						+ (towerPos[1] - guaiPos[1])
						* (towerPos[1] - guaiPos[1]));
				// The test is strictly less than (iLimitNum + 0.5)·SPAN. For a range-2 tower with
				// SPAN 40 the limit is 100, so a monster exactly 100 away is out of range.
				if (distance < (iLimitNum + 0.5) * Constant.SPAN) {
					canAttackKongGuais.add(mKongGuai);
					if (iTowerStyle != 2) {
						break;
					}
				}
			}
			// For style 2 this state is provisional; the final check after the ground scan sets it
			// again, as it does for a style 1 tower that found nothing in the air.
			if (canAttackKongGuais.size() != 0) {
				iSpriteState = STATE_SPRITE_ACCACK;
				if(iTowerStyle != 2){
					return;
				}
			} else {
				iSpriteState = STATE_SPRITE_WAIT;
			}
		}
		
		// The ground scan runs for every style except a style 1 tower that already found an air
		// target. Styles 0 and 1 keep the first ground monster in range, style 2 keeps every one,
		// and style 3 keeps the first one not already slowed.
		Iterator<DiGuaiSprite> itDiguai = chicksCanvas.diGuaiSprites.iterator();
		while (itDiguai.hasNext()) {
			DiGuaiSprite mDiGuai = itDiguai.next();
			
			float[] guaiPos = {mDiGuai.fPicCenterX,mDiGuai.fPicCenterY};
			float [] towerPos = {w * Constant.SPAN + Constant.SPAN / 2,
					h * Constant.SPAN + Constant.SPAN / 2};
			double distance = Math.sqrt((towerPos[0] - guaiPos[0])
					* (towerPos[0] - guaiPos[0])
					+ (towerPos[1] - guaiPos[1])
					* (towerPos[1] - guaiPos[1]));
			if (distance < (iLimitNum + 0.5) * Constant.SPAN) {
				// Style 3 passes over monsters already flagged bSlowDown and keeps looking further
				// down the list.
				if (iTowerStyle == 3) {
					if(mDiGuai.bSlowDown == false)//地怪自身无减速状态
					{
						canAttackDiGuais.add(mDiGuai);//可攻击地怪集合
						break;
					}
					else	
						continue;
				}else {
					canAttackDiGuais.add(mDiGuai);//可攻击地怪集合
					if (iTowerStyle == 0
							|| iTowerStyle == 1) {//这两种防御塔只攻击第1个地怪
						break;
					}
				}
			}
		}
		// Sets the final state from both lists: ACCACK if anything can be hit, WAIT otherwise.
		// This overrides the state set after the air scan.
		if (canAttackDiGuais.size() == 0 && canAttackKongGuais.size() == 0) 
			iSpriteState=STATE_SPRITE_WAIT;
		else 
			iSpriteState=STATE_SPRITE_ACCACK;
	}


	/*******************************************************************
	  * 函 数 名：attackMonsters
	  	* 功能描述：攻击怪物
	  *******************************************************************/
	private void attackMonsters() {
		// Counts style 2 hits across both passes, so the limit of 3 is shared. Two air hits leave
		// it at 2, and the ground pass then stops after one more hit.
		int iDianNum = 0;
		if(iTowerStyle == 1 || iTowerStyle == 2)
		{
			Iterator<KongGuaiSprite> itKongGuai = canAttackKongGuais.iterator();
			while (itKongGuai.hasNext()) {
				KongGuaiSprite mKongGuai = itKongGuai.next();

				float[] guaiPos = {mKongGuai.fX + mKongGuai.tempBmp[0].getWidth()/2,
						mKongGuai.fY + mKongGuai.tempBmp[0].getHeight()/2};
				float[] towerPos = {w * Constant.SPAN + Constant.SPAN / 2,
						h * Constant.SPAN + Constant.SPAN / 2};

				// The facing is updated for each target, so the tower ends up facing the last one
				// hit.
				changeDriction(towerPos, guaiPos);
				attack(towerPos, guaiPos, null, mKongGuai);

				// Each target gets beAttacted with this tower's level and style, in the same frame
				// its projectile is spawned.
				mKongGuai.beAttacted(iLevel, iTowerStyle);

				if (this.iTowerStyle == 2) {

					iDianNum++;

					if (iDianNum == 3) {
						iDianNum = 0;
						break;
					}
				} else {
					break;
				}
				
			}
			// Returns without the ground pass when style 1 hit its air target (the count stays 0)
			// or style 2 reached 3 air hits (the count was reset to 0). Style 2 with 1 or 2 air
			// hits falls through to the ground pass and keeps its count.
			if (canAttackKongGuais.size() != 0 && (iDianNum <= 0 || iDianNum >= 3)){
				// removeAll with the list itself empties it. isGuaiNear empties both lists again
				// before it fills them.
				canAttackKongGuais.removeAll(canAttackKongGuais);
				return;
			} else {
				canAttackKongGuais.removeAll(canAttackKongGuais);
			}
		}
		
		// Style 3 spawns at most one poison projectile per call; every entry in the list still
		// gets beAttacted.
		boolean bStyle3Attacked = true;
		Iterator<DiGuaiSprite> it = canAttackDiGuais.iterator();
		while (it.hasNext()) {
			DiGuaiSprite mdiGuai = it.next();

			float[] guaiPos = {mdiGuai.fPicCenterX,mdiGuai.fPicCenterY};
			float[] towerPos = {w * Constant.SPAN + Constant.SPAN / 2,
					h * Constant.SPAN + Constant.SPAN / 2};
			
			changeDriction(towerPos, guaiPos);
			if(this.iTowerStyle == 3){
				if(bStyle3Attacked){
					attack(towerPos, guaiPos, mdiGuai, null);
					bStyle3Attacked = false;
				}
			}else {
				attack(towerPos, guaiPos, mdiGuai, null);
			}
			mdiGuai.beAttacted(iLevel, iTowerStyle);

			// Style 2 stops at its third hit counted across both passes, style 3 goes through the
			// whole list, and styles 0 and 1 stop after the first.
			if (this.iTowerStyle == 2) {

				iDianNum++;

				if (iDianNum == 3) {
					break;
				}
			} else if (this.iTowerStyle == 3) {
			} else {
				break;
			}
		}

		// Empties the list; the next isGuaiNear call fills it again.
		canAttackDiGuais.removeAll(canAttackDiGuais);

	}
	
	/*******************************************************************
	  * 函 数 名：attack
	  	* 功能描述：攻击
	  	* 参	  数：float[] towerPos,float[] guaiPos,
	  		DiGuaiSprite diGuaiSprite, KongGuaiSprite kongGuaiSprite
	  *******************************************************************/
	private void attack(float[] towerPos,float[] guaiPos,
			DiGuaiSprite diGuaiSprite, KongGuaiSprite kongGuaiSprite) {
		// Adds a projectile sprite for styles 1 to 3 to one of ChicksCanvas's lists. Style 0
		// spawns nothing, so its hit is only the beAttacted call in attackMonsters.
		switch (iTowerStyle) 
		{
			case 1:
				{
					// The arrow goes from the cell centre toward where the target is in this
					// frame.
					ArrowSprite mArrowSpirte = new ArrowSprite( mAct,
							chicksCanvas, towerPos, guaiPos);
					chicksCanvas.arrowSprites.add(mArrowSpirte);	
				}				
				break;
			case 2:
				// The thunder sprite gets this tower and the target object itself, ground or air,
				// rather than a fixed position; exactly one of the two references is non-null.
				if(diGuaiSprite != null){
					ThunderSprite mThunderSpirte = new ThunderSprite(mAct,
							chicksCanvas, this, towerPos, diGuaiSprite, null);
					chicksCanvas.thunderSprites.add(mThunderSpirte);
				}else if(kongGuaiSprite != null){
					ThunderSprite mThunderSpirte = new ThunderSprite(mAct,
							chicksCanvas, this, towerPos, null, kongGuaiSprite);
					chicksCanvas.thunderSprites.add(mThunderSpirte);
				}
				break;
			case 3:
				
					//毒弹
					float[] dubAll = new float[2];
					// The projectile starts where DuWait draws the ball for the current facing: x
					// = fX + 6·SPAN/5 for UP and RIGHT, x = fX + SPAN/4 for DOWN and LEFT, y = fY
					// + SPAN/2. changeDriction runs just before this call, so the facing is the
					// one toward this target.
					if(this.iDirection == DIRECTION_UP){
						dubAll[0] = this.fX + 6*Constant.SPAN/5;
						dubAll[1] = this.fY + Constant.SPAN/2;
					}else if(this.iDirection == DIRECTION_DOWN){
						dubAll[0] = this.fX + Constant.SPAN/4;
						dubAll[1] = this.fY + Constant.SPAN/2;
					}else if(this.iDirection == DIRECTION_LEFT){
						dubAll[0] = this.fX + Constant.SPAN/4;
						dubAll[1] = this.fY + Constant.SPAN/2;
					}else if(this.iDirection == DIRECTION_RIGHT){
						dubAll[0] = this.fX + 6*Constant.SPAN/5;
						dubAll[1] = this.fY + Constant.SPAN/2;
					}
					// The tower level is handed to the projectile.
					DuBaoSprite mDuBaoSprite = new DuBaoSprite(mAct,chicksCanvas,dubAll,guaiPos,this.iLevel);
					chicksCanvas.dubaoSprites.add(mDuBaoSprite);
				
				break;
			default:
				break;
		}
	}
	
	/*******************************************************************
	  * 函 数 名：upGrade
	  	* 功能描述：升级
	  *******************************************************************/
	public void upGrade() {
		// Does nothing at level 2. Otherwise it raises the level, starts the six-frame upgrade
		// animation and sets the new sell and upgrade prices.
		if (iLevel < 2) {
			bUpGradingFlag = true;
			iLevel++;
			iUpGrade = 5;
			// Prices by style. For example, style 0 goes from sell 5 and upgrade 15 at level 0 to
			// 12 and 20 at level 1, then 22 and 99999 at level 2. No money is taken or given in
			// this method.
			switch (this.iTowerStyle)
			{
				case 0:
					if (iLevel == 1) {
						this.iSellMoney = 12;
						this.iUpdataMoney = 20;
					} else {
						this.iSellMoney = 22;
						this.iUpdataMoney = 99999;
					}
					break;
				case 1:
					if (iLevel == 1) {
						this.iSellMoney = 22;
						this.iUpdataMoney = 30;
					} else {
						this.iSellMoney = 37;
						this.iUpdataMoney = 99999;
					}
					break;
				case 2:
					if (iLevel == 1) {
						this.iSellMoney = 32;
						this.iUpdataMoney = 40;
					} else {
						this.iSellMoney = 52;
						this.iUpdataMoney = 99999;
					}
					break;
				case 3:
					if (iLevel == 1) {
						this.iSellMoney = 42;
						this.iUpdataMoney = 50;
					} else {
						this.iSellMoney = 67;
						this.iUpdataMoney = 99999;
					}
					break;
			}
			// Notifies the activity's handler with message 7002.
			mAct.myHandler.sendEmptyMessage(7002);
		}
	}

	/*******************************************************************
	  * 函 数 名：changeDriction
	  	* 功能描述：改变防御塔方向
	  	* 参	  数：float[] towerPos, float[] guaiPos
	  *******************************************************************/
	private void changeDriction(float[] towerPos, float[] guaiPos) {
		// atan2 takes the x difference first, so 0° points up the screen (y grows downward) and
		// the angle grows toward the left. A monster straight above gives 0 (UP), straight left 90
		// (LEFT), straight right −90 (RIGHT) and straight below ±180 (DOWN).
		float fAngle = (float)Math.toDegrees( Math.atan2(
						towerPos[0] - guaiPos[0],
						towerPos[1] - guaiPos[1])
				);		
		if(this.iTowerStyle == 0)//刀判断8个方向
		{
			// Style 0 uses eight 45° sectors centred on the axes and diagonals; a monster 30 px
			// left of and 30 px above the tower gives 45°, which is LEFT_UP.
			if (fAngle >= -22.5 && fAngle < 22.5) {// 1
				this.iDirection = DIRECTION_UP;
			} else if (fAngle >= 22.5 && fAngle < 67.5) {// 2
				this.iDirection = DIRECTION_LEFT_UP;
			} else if (fAngle >= 67.5 && fAngle < 112.5) {// 3
				this.iDirection = DIRECTION_LEFT;
			} else if (fAngle >= 112.5 && fAngle < 157.5) {// 4
				this.iDirection = DIRECTION_LEFT_DOWN;
			} else if ((fAngle >= -180 && fAngle < -157.5) || (fAngle >= 157.5&& fAngle <= 180)) {// 5
				this.iDirection = DIRECTION_DOWN;
			} else if (fAngle >= -67.5 && fAngle < -22.5) {// 6
				this.iDirection = DIRECTION_RIGHT_UP;
			} else if (fAngle >= -112.5 && fAngle < -67.5) {// 7
				this.iDirection = DIRECTION_RIGHT;
			} else if (fAngle >= -157.5 && fAngle < -112.5) {// 8
				this.iDirection = DIRECTION_RIGHT_DOWN;
			}
		}
		else//箭，电，毒判断4个方向
		{
			// The other styles use four 90° sectors; exactly 45 falls to LEFT and exactly −45
			// falls to UP.
			if (fAngle >= -45 && fAngle < 45) {// 1
				this.iDirection = DIRECTION_UP;
			} else if (fAngle >= 45 && fAngle < 135) {// 3
				this.iDirection = DIRECTION_LEFT;
			} else if (fAngle >= -135 && fAngle < -45) {// 7
				this.iDirection = DIRECTION_RIGHT;
			} else if ((fAngle >= -180 && fAngle < -135) || (fAngle >= 135&& fAngle <= 180)) {// 5
				this.iDirection = DIRECTION_DOWN;
			} 
		}
		
		
	}


	/*******************************************************************
	  * 函 数 名：drawAttackBmp
	  	* 功能描述：画攻击动画图片
	  *******************************************************************/
	private void drawAttackBmp(Canvas canvas)
	{
		// Picks the attack frame (fourth getBmp argument 0) by style, level, facing row and
		// iBmpIndex. Rows are 0 up, 1 down and 2 left, plus, for style 0, 4 for both upward
		// diagonals and 5 for both downward ones; right-facing frames reuse the matching
		// left-facing row, mirrored.
		switch (this.iTowerStyle) 
		{
			case 0:
				
				if (this.iDirection == DIRECTION_UP) {
					
					// A scale of 1 keeps the frame at its own size; only the translation to (fX,
					// fY) places it.
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);

				} else if (this.iDirection == DIRECTION_DOWN) {// 下
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);
					
				}else if (this.iDirection == DIRECTION_RIGHT_UP) {
					// Mirrors the frame: scaling by −1 about x = 0.5 flips it, then postTranslate
					// shifts it by fX + tempBmpW. For a frame tempBmpW wide the result spans fX +
					// 1 to fX + tempBmpW + 1, one pixel right of the unflipped box.
					bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
					bmpMatrix.postTranslate(fX + tempBmpW, fY);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 4, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);	
				}else if (this.iDirection == DIRECTION_RIGHT_DOWN) {
					bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
					bmpMatrix.postTranslate(fX + tempBmpW, fY);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 5, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);	
				}else if (this.iDirection == DIRECTION_LEFT_UP) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 4, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);	
				}else if (this.iDirection == DIRECTION_LEFT_DOWN) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 5, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);	
				}else if (this.iDirection == DIRECTION_LEFT) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);	
				}else if (this.iDirection == DIRECTION_RIGHT) {//右
					bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
					bmpMatrix.postTranslate(fX + tempBmpW, fY);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix , null);	
				} 
				
				break;
			// Styles 1 to 3 only need four facings, matching the four-sector branch of
			// changeDriction.
			case 1:
				
				if (this.iDirection == DIRECTION_UP) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);

				} else if (this.iDirection == DIRECTION_DOWN) {// 下
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);
					
				}  else if (this.iDirection == DIRECTION_LEFT) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);	
				}else if (this.iDirection == DIRECTION_RIGHT) {//右
					bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
					bmpMatrix.postTranslate(fX + tempBmpW, fY);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);	
				} 
				
				break;
			case 2:
				
				if (iDirection == DIRECTION_UP) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);

				} else if (iDirection == DIRECTION_DOWN) {// 下
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);
					
				}  else if (iDirection == DIRECTION_LEFT) {
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);	
				}else if (iDirection == DIRECTION_RIGHT) {//右
					bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
					bmpMatrix.postTranslate(fX + tempBmpW, fY);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);	
				} 
				
				break;
			case 3:
				if (iDirection == DIRECTION_UP) {//上
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);

				} else if (iDirection == DIRECTION_DOWN) {//下
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);
					
				}  else if (iDirection == DIRECTION_LEFT) {//左
					bmpMatrix.setTranslate(fX, fY);
					bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);	
				}else if (iDirection == DIRECTION_RIGHT) {//右
					bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
					bmpMatrix.postTranslate(fX + tempBmpW, fY);
					tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,
							iBmpIndex);
					canvas.drawBitmap(tempBmp, bmpMatrix, null);	
				} 
				
				break;
			
		}
	
	}
	
	/*******************************************************************
	  * 函 数 名：DaoWait
	  	* 功能描述：画等待状态动画图片
	  *******************************************************************/
	private void DaoWait(Canvas canvas,int iBmpIndex)
	{
		// Draws style 0's idle frames (fourth argument 1). The parameter iBmpIndex hides the field
		// of that name; onDraw passes iBmpIndex2, the 0 to 3 idle frame. The upward diagonals draw
		// row 4, and the downward diagonals draw row 2, the same row as LEFT.
		if(this.iDirection == DIRECTION_UP)
		{
	
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix , null);		
		}

		else if (this.iDirection == DIRECTION_LEFT_UP) {//上和左
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 4, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);		
		}else if (this.iDirection == DIRECTION_LEFT_DOWN) {//下和左
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);		
		}else if (this.iDirection == DIRECTION_RIGHT_UP) {//上和右
			bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
			bmpMatrix.postTranslate(fX + tempBmpW, fY);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 4, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);		
		}else if (this.iDirection == DIRECTION_RIGHT_DOWN) {//下和右
			bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
			bmpMatrix.postTranslate(fX + tempBmpW, fY);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);		
		}else if (this.iDirection == DIRECTION_DOWN) {
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);
			
		}  else if (this.iDirection == DIRECTION_LEFT) {
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);	
		}else if (this.iDirection == DIRECTION_RIGHT) {//右
			bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
			bmpMatrix.postTranslate(fX + tempBmpW, fY);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);	
		} 
		
	
	}
		
	/*******************************************************************
	  * 函 数 名：JianWait
	  	* 功能描述：画等待状态动画图片
	  *******************************************************************/
	private void JianWait(Canvas canvas,int iBmpIndex)
	{
		// Same four-facing layout as the attack frames, taken from the idle set; right is the left
		// row mirrored.
		if(this.iDirection == DIRECTION_UP)
		{
	
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix , null);		
		}

		else if (this.iDirection == DIRECTION_DOWN) {//下
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);
			
		}  else if (this.iDirection == DIRECTION_LEFT) {
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);	
		}else if (this.iDirection == DIRECTION_RIGHT) {//右
			bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
			bmpMatrix.postTranslate(fX + tempBmpW, fY);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);	
		}  
		
	
	}
		
	/*******************************************************************
	  * 函 数 名：DianWait
	  	* 功能描述：画等待状态动画图片
	  *******************************************************************/
	private void DianWait(Canvas canvas,int iBmpIndex)
	{
		// Same logic as JianWait; only iTowerStyle changes which frames getBmp returns.
		if(this.iDirection == DIRECTION_UP)
		{
	
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix , null);		
		}

		else if (this.iDirection == DIRECTION_DOWN) {//下
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);
			
		}  else if (this.iDirection == DIRECTION_LEFT) {
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);	
		}else if (this.iDirection == DIRECTION_RIGHT) {//右
			bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
			bmpMatrix.postTranslate(fX + tempBmpW, fY);
			tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,
					iBmpIndex);
			canvas.drawBitmap(tempBmp, bmpMatrix, null);	
		}  
		
	
	}
	
	/*******************************************************************
	  * 函 数 名：DuWait
	  	* 功能描述：画等待状态动画图片
	  *******************************************************************/
	private void DuWait(Canvas canvas,int iBmpIndex)
	{
		// Idle frame 0 comes from frame 0 of the attack set, and idle frames 1 to 3 come from
		// frames 0 to 2 of the idle set, hence iBmpIndex − 1. A ball from bmpDuBall is drawn on
		// top, at the point attack uses as the projectile origin for that facing.
		if(this.iDirection == DIRECTION_UP)
		{				
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			if(iBmpIndex == 0){
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 0,iBmpIndex);
			}else {
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 0, 1,iBmpIndex - 1);
			}
			canvas.drawBitmap(tempBmp, bmpMatrix , null);	
			// iBmpIndex % 4 keeps the ball index between 0 and 3 whatever index is passed.
			canvas.drawBitmap(mAct.bmpDuBall[iBmpIndex%4], this.fX + 6*Constant.SPAN/5, this.fY + Constant.SPAN/2, null);
		}
		else if (this.iDirection == DIRECTION_DOWN) {// 下
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			if(iBmpIndex == 0){
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 0,iBmpIndex);
			}else {
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 1, 1,iBmpIndex - 1);
			}
			canvas.drawBitmap(tempBmp, bmpMatrix , null);			
			canvas.drawBitmap(mAct.bmpDuBall[iBmpIndex%4], this.fX + Constant.SPAN/4, this.fY + Constant.SPAN/2, null);
		}else if (this.iDirection == DIRECTION_LEFT) {// 左
			bmpMatrix.setTranslate(fX, fY);
			bmpMatrix.preScale(1, 1, tempBmpW / 2, tempBmpH / 2);
			if(iBmpIndex == 0){
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,iBmpIndex);
			}else {
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,iBmpIndex - 1);
			}
			canvas.drawBitmap(tempBmp, bmpMatrix , null);
			canvas.drawBitmap(mAct.bmpDuBall[iBmpIndex%4], this.fX + Constant.SPAN/4, this.fY + Constant.SPAN/2, null);
		}else if (this.iDirection == DIRECTION_RIGHT) {// 右
			bmpMatrix.setScale(-1, 1, 0.5f, 0.5f);
			bmpMatrix.postTranslate(fX + tempBmpW, fY);
			if(iBmpIndex == 0){
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 0,iBmpIndex);
			}else {
				tempBmp = mAct.getBmp(iTowerStyle, iLevel, 2, 1,iBmpIndex - 1);
			}
			canvas.drawBitmap(tempBmp, bmpMatrix , null);
			canvas.drawBitmap(mAct.bmpDuBall[iBmpIndex%4], this.fX + 6*Constant.SPAN/5, this.fY + Constant.SPAN/2, null);
		} 

	}
}
