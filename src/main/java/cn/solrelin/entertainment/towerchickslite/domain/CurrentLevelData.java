/*
 * Holds one level's starting money and an ordered list of GuaiData entries, which addGuaiData
 * appends in call order and the getter returns as the live list.
 */
package cn.solrelin.entertainment.towerchickslite.domain;

import java.util.LinkedList;

public class CurrentLevelData {
	
	private int iOriMoney;
	private LinkedList<GuaiData> guaiDataList;

	public CurrentLevelData() {
		this.guaiDataList = new LinkedList<GuaiData>();
	}
	
	public void addGuaiData(GuaiData guaiData){
		guaiDataList.add(guaiData);
	}

	public int getiOriMoney() {
		return iOriMoney;
	}

	public void setiOriMoney(int iOriMoney) {
		this.iOriMoney = iOriMoney;
	}

	public LinkedList<GuaiData> getGuaiDataList() {
		return guaiDataList;
	}

}
