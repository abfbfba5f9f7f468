/*
 * Stand-in for the maker's ad-reward offer wall. The real wall shows offers and delivers
 * rewards through the listener; this one shows that no offers can be had and delivers nothing.
 */
package cn.solrelin.reward;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RewardActivity extends Activity {

	private OnGetRewardListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("No offers");
		setContentView(text);
	}

	public void setOnGetRewardListener(OnGetRewardListener listener) {
		this.listener = listener;
	}
}
