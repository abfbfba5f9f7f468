/*
 * Holds fixed width and height sizes for four sprite kinds as public fields, each a base number
 * multiplied by Constant.DENSITY_DEFAULT, so a factor of 1.5 makes fDaoW 210.
 */
package cn.solrelin.entertainment.towerchickslite.utils;

public class WidthAndHeight {
	public float fDaoW = Constant.DENSITY_DEFAULT * 140;
	public float fDaoH = Constant.DENSITY_DEFAULT * 140;
	public float fJianW = Constant.DENSITY_DEFAULT * 66.666666666f;
	public float fJianH =Constant.DENSITY_DEFAULT * 66.666666666f;
	public float fDianW = Constant.DENSITY_DEFAULT * 53.333333334f;
	public float fDianH =Constant.DENSITY_DEFAULT * 93.333333332f;
	public float fDuW =Constant.DENSITY_DEFAULT * 73.333333334f;
	public float fDuH = Constant.DENSITY_DEFAULT * 73.333333334f;
}
