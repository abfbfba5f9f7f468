/*
 * Describes one GuaiData batch: a delay value, a list of entry numbers and a list of Guai entries,
 * each filled by its add method in call order.
 */
package cn.solrelin.entertainment.towerchickslite.domain;

import java.util.ArrayList;
import java.util.LinkedList;

public class GuaiData {
	
	/*
	 * 当前入口
	 */
	private ArrayList<Integer> iEntrys;
	/*
	 * 本次出怪延迟时间
	 */
	private float fDelayTime;
	/*
	 * 本次出怪列表
	 */
	private LinkedList<Guai> guaiList;

	public GuaiData(float fDelayTime) {
		super();
		this.iEntrys = new ArrayList<Integer>();
		this.fDelayTime = fDelayTime;
		this.guaiList = new LinkedList<Guai>();
	}
	
	public void addiEntrys(Integer iEntry){
		iEntrys.add(iEntry);
	}
	
	public void addGuai(Guai guai){
		guaiList.add(guai);
	}

	public float getfDelayTime() {
		return fDelayTime;
	}

	public void setfDelayTime(float fDelayTime) {
		this.fDelayTime = fDelayTime;
	}

	public LinkedList<Guai> getGuaiList() {
		return guaiList;
	}
	
	/**
	 * Returns the field itself, so changes made by callers change this batch.
	 */
	public ArrayList<Integer> getGuaiEntry(){
		return iEntrys;
	}
	
}
