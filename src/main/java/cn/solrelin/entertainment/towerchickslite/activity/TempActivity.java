/*
 * Acts as a relay: each time it resumes, it posts a message to itself. The handler then opens
 * TowerChicksActivity with the same sence and level extras, defaulting each to 1, and finishes
 * this activity.
 */
package cn.solrelin.entertainment.towerchickslite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class TempActivity extends Activity {
	
	private final int MSG_GOTO_GAME = 5000;
	
	/**
	 * The handler is bound to the main thread, so it starts the activity on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Intent intent = getIntent();
			int iSence = intent.getIntExtra("sence", 1);
			int iLevle = intent.getIntExtra("level", 1);
			Intent intent1 = new Intent(TempActivity.this,TowerChicksActivity.class);
			intent1.putExtra("sence", iSence);
			intent1.putExtra("level", iLevle);
			startActivity(intent1);
			// Finishing removes this relay, so back from the game does not land here.
			finish();
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Posting instead of starting directly delays the launch until after onResume has
		// returned.
		mHandler.sendEmptyMessage(MSG_GOTO_GAME);
	}



}
