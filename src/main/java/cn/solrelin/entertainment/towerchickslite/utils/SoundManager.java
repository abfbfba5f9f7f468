/*
 * Plays the game's audio through one shared instance: a SoundPool holds short effects and five
 * looping MediaPlayers hold background tracks. loadResouse must run before anything is played; it
 * loads the effects only once but rebuilds the background players on every call. playBgSound also
 * stores the application object whose music flag gates both background and effect playback, so
 * playGameSound relies on playBgSound having run first. stopAllSound releases everything and drops
 * the shared instance, so the next getInstance starts from scratch.
 */
package cn.solrelin.entertainment.towerchickslite.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.solrelin.entertainment.towerchickslite.R;
import cn.solrelin.entertainment.towerchickslite.TowerChicksApp;

public class SoundManager {

	public static final int SND_SENCE_1_BG = 1;//第一张背景音乐
	public static final int SND_SENCE_2_BG = 2;//第二张背景音乐
	public static final int SND_SENCE_3_BG = 3;//第三张背景音乐
	public static final int SND_DEAD = 4;//士兵死亡
	public static final int SND_SENCE_CHANGE = 5;//切场景
	public static final int SND_PUTCHICKS = 6;//放置鸡群
	public static final int SND_STAR = 7;//星级
	public static final int SND_BTN_CLICK = 8;//按钮点击
	public static final int SND_SUCCESS = 9;//胜利
	public static final int SND_FAILD = 10;//失败
	public static final int SND_NEXTBO = 11;//下一波
	public static final int SND_LOSEHP = 12;//失血
	public static final int SND_BOMB = 13;//轰炸机
	public static final int SND_GET_DIAMOND = 14;//获得钻石
	public static final int SND_MAIN=20;//开始
	public static final int SND_SENCE=21;//场景
	public int iStreamID;//控制音效暂停,线程音效播放完停止循环,没用到!!!
	/**
	 * Effect resources in load order; each entry's position is the index playGameSound expects, so
	 * the effect constants 4 to 14 land on the matching file, e.g. SND_DEAD 4 picks dead_music.
	 */
	private int[] SOUND_RESOURSE_IDS = {
			R.raw.dao3_music,
			R.raw.jian_music,
			R.raw.dian_music,
			R.raw.du_music,
			R.raw.dead_music,
			R.raw.sence_change_music,
			R.raw.putchick_music,
			R.raw.star_music,		
			R.raw.btn_click_music,
			R.raw.success_music,
			R.raw.faild_music,
			R.raw.next_bo,
			R.raw.lose_hp,
			R.raw.bomb,
			R.raw.get_diamond_music
	};
	private MediaPlayer[] mpBg;
	/**
	 * SoundPool sample IDs, parallel to SOUND_RESOURSE_IDS.
	 */
	private int[] arrSound;
	private static SoundManager instance = null;
	private SoundPool sp;
	private TowerChicksApp app;
	
	/**
	 * Lazy singleton with no locking; stopAllSound clears it.
	 */
	public static SoundManager getInstance(){
		if(instance==null){
			instance = new SoundManager();
		}
		return instance;
	}
	
	public void loadResouse(Context context){
		//载入背景音乐资源
		mpBg = new MediaPlayer[5];
		if (sp==null) {
			// Up to 12 effects can sound at once on the music stream; the pool and its samples are
			// built only when none exists, so repeat calls keep them.
			sp = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);
			arrSound = new int[SOUND_RESOURSE_IDS.length];
			int i =0;
			for (int ids : SOUND_RESOURSE_IDS) {
				arrSound[i] = sp.load(context,ids, 1);
				i++;
			}
		}
		loadBgSound(context);
	}
	//载入背景音效
	public void loadBgSound(Context context){
		// Slots are the bgSndIndex values callers pass: 0 main, 1 to 3 the three scene tracks, 4
		// the general scene track.
		mpBg[0] = MediaPlayer.create(context, R.raw.main_music);
		mpBg[1] = MediaPlayer.create(context, R.raw.sence_1_bgmusic);
		mpBg[2] = MediaPlayer.create(context, R.raw.sence_2_bgmusic);
		mpBg[3] = MediaPlayer.create(context, R.raw.sence_3_bgmusic);	
		mpBg[4] = MediaPlayer.create(context, R.raw.sence_music);
		
		// MediaPlayer.create returns null when a track cannot be prepared, so only created players
		// are set to loop.
		for (int i = 0; i < mpBg.length; i++)
		{
			if(null != mpBg[i]){
				mpBg[i].setLooping(true);				
			}

		}
	}
	//启动背景音效
	public void playBgSound(Context context, int bgSndIndex){
		// This is the only place app is assigned, and playGameSound reads it, so a background
		// track must be requested before any effect is played.
		app = (TowerChicksApp) context.getApplicationContext();
		//音效启动控制
		if(app.getMusicFlag()&&mpBg!=null&&mpBg[bgSndIndex]!=null&&!mpBg[bgSndIndex].isPlaying()){
			// Skipped when music is off or the track is already playing; a paused track resumes
			// from where pauseBgSound left it.
			mpBg[bgSndIndex].start();	
		}
	}
	//暂停背景音效
	public void pauseBgSound(int bgSndIndex){
		if(mpBg!=null&&mpBg[bgSndIndex]!=null&&mpBg[bgSndIndex].isPlaying()){			
				mpBg[bgSndIndex].pause();	
		}
	}
	
	//播放音效
	public int playGameSound(int sound){
		int id = -1;
		if(app.getMusicFlag()==true&&sp!=null){
			try {
				Thread.sleep(1);
				// Returns SoundPool's stream ID, which is 0 if playback failed, or -1 when music
				// is off; full volume on both channels, no loop, normal rate.
				id =sp.play(arrSound[sound], 1f,1f , 0, 0,1f);//音效控制,循环播放次数 | 0不循环 -1循环
				 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	//关闭所有音效
	public void stopAllSound(){
		if(sp!=null){
			sp.release();
			sp = null;
		}
		
		// mpBg is non-null only after loadResouse, which must have run before this.
		for (int i = 0; i < mpBg.length; i++)
		{
			if(null != mpBg[i]){
				mpBg[i].release();
				mpBg[i] =null;
			}

		}
		
		// The next getInstance builds a fresh manager that needs loadResouse again.
		instance = null;
	}

	
	
}
