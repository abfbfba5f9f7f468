package cn.solrelin.entertainment.towerchickslite.utils;

/**
 * @Description: a星算法数据节点 
 */
public class AStartNode
{
	/**
	 * 父节点 
	 */
	public int[] parent = new int[2];
	/**
	 * 位置  
	 */
	public int[] position = new int[2];
	/**
	 * 权重 
	 */
	public float weight = 0.0f;

}
