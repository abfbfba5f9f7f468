/*
 * Reuses the library reward screen and listens for granted rewards. Each reward item of type 3
 * adds its count to the stored diamond total held by the application.
 */
package cn.solrelin.entertainment.towerchickslite.activity;

import android.os.Bundle;

import cn.solrelin.entertainment.towerchickslite.TowerChicksApp;
import cn.solrelin.reward.OnGetRewardListener;
import cn.solrelin.reward.RewardActivity;
import cn.solrelin.reward.RewardItem;

import java.util.ArrayList;

public class MyRewardActivity extends RewardActivity {
	
	private TowerChicksApp app;
	private OnGetRewardListener mReward = new OnGetRewardListener() {
		
		@Override
		public void onGetReward(ArrayList<RewardItem> rewards) {
			for (RewardItem item : rewards) {
				// type 3 is a diamond reward
				if (item.getType() == 3) {
					int iReward = item.getCount();
					// Each matching item does its own read and commit, so several diamond items in
					// one list add up; for example, counts 2 and 3 on a stored 4 give 9.
					app.setDiamondNum(app.getDiamondNum()+iReward);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setOnGetRewardListener(mReward);
		// The listener dereferences app, so no reward callback may arrive before this assignment
		// runs.
		app = (TowerChicksApp) getApplication();
	}
}
