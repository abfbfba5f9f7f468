/*
 * Holds game-wide values as statics: handler message codes, game and button state codes, grid and
 * screen geometry, canvas offsets, and enemy and tower tables. It also has a helper that loads
 * numbered drawable resources into a bitmap array.
 */
package cn.solrelin.entertainment.towerchickslite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Constant
{
    //Handler消息标志
    public static final int MSG_SET_HP = 7000;
    public static final int MSG_SET_BO = 7001;
    public static final int MSG_LOADBITMAP_PROGRESS = 7004;//进度    
    public static final int MSG_JUDGE_MONEY = 7005;
    public static final int MSG_ACCESS_LEVEL = 7006;
    public static final int MSG_ANIMATION_WARING = 7007;
    public static final int MSG_ANIMATION_WARINGDIS = 7008;
    public static final int MSG_SET_DIAMOND = 7009;
    public static final int MSG_GET_FREEDIAMOND = 7010;
    //==============================
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static boolean SHOW_UPDATA_FLAG;

    /**
     * The grid size.
     */
    public static int ROW = 11, COL = 16;
    /**
     * Cell edge in pixels; a cell's pixel origin is row * SPAN or column * SPAN before the canvas
     * offset is added.
     */
    public static int SPAN;  //格子的大小    

    public static final int STATE_GAME_RUN = 8000; //游戏正常运行    
    public static final int STATE_GAME_PAUSE = 8001; //游戏暂停    
    public static final int STATE_GAME_LOADING = 8002; //游戏载入中    
    public static final int STATE_GAME_STOP = 8003; //游戏结束退出
    public static final int STATE_GAME_RECYCLE = 8004; //回收游戏资源 
    public static int GAME_STATE;

    // 9000 9001 9002是失败时出现的按钮
    public static final int STATE_BTNCLICK_REPLAY = 9000; //重玩    
    public static final int STATE_BTNCLICK_BACKTOSENCE = 9001;
    public static final int STATE_BTNCLICK_NEXTLEVEL = 9002;
    // 9003是游戏运行时暂停状态出现的按钮
    public static final int STATE_BTNCLICK_BACKTOGAME = 9003;
    //手机屏幕密度  
    public static float DENSITY_DEFAULT;
    public static float DENSITY_LOCAL;
    
    /**
     * hp and moveSpeed hold ten entries each, paired by position.
     */
    public static int[] hp = { 14, 40, 70, 140, 250, 1000, 10, 25, 40, 60 };
    public static float[] moveSpeed = { 1.0f, 1.0f, 0.8f, 0.7f, 1.0f, 2f, 0.3f, 1.0f, 2f, 2f };
    public static Integer[] iTowerCount = { 5, 4, 7, 3 };
    public static Integer[][] iDamage = { { 1, 2, 2, 1 }, { 2, 4, 4, 1 }, { 3, 6, 6, 1 } };//对地物伤害 对空物伤害 范围AOE伤害 范围AOE范围 

    //偏移量
    public static float CANVAS_FMOVEDX;
    public static float CANVAS_FMOVEDY;
    public static float TEMPTOWER_FMOVEX;
    public static float TEMPTOWER_FMOVEY;
    //每一张画布放大或缩小的多少,防止出现线  
    public static float CANVAS_SCALEMIN;
    //菜单的偏移
    public static float MENU_FX;
    public static float MENU_FY;

    public static void decodeArrBitmap(Context context, Bitmap[] arrBmp, String sPrefix)
    {
        int iCount = arrBmp.length;
        Resources res = context.getResources();
        for (int i = 0; i < iCount; i++)
        {
            // Names are the prefix followed by the index, so a three-slot array with prefix p
            // loads the drawables p0, p1 and p2 from this package.
            String sID = String.format("%s%d", sPrefix, i);
            int iRes = res.getIdentifier(sID, "drawable", context.getPackageName());
            arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
        }
    }

}
