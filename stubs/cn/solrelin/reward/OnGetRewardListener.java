/*
 * Stand-in for the maker's ad-reward offer wall: the callback that receives delivered rewards.
 */
package cn.solrelin.reward;

import java.util.ArrayList;

public interface OnGetRewardListener {

	void onGetReward(ArrayList<RewardItem> rewards);
}
