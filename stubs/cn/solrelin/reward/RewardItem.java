/*
 * Stand-in for the maker's ad-reward offer wall: one delivered reward, a type and a count.
 */
package cn.solrelin.reward;

public class RewardItem {

	private final int type;
	private final int count;

	public RewardItem(int type, int count) {
		this.type = type;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}
}
