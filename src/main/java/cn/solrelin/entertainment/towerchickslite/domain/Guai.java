/*
 * Plain holder for a Guai style number and a count, both public fields.
 */
package cn.solrelin.entertainment.towerchickslite.domain;

public class Guai {

	public int iGuaiStyle;
	public int iGuaiCount;
	
	public Guai() {
		super();
	}
	
}
