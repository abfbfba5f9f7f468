/*
 * Finds whether a route exists between a start cell and any of several target cells on the grid,
 * and which cells it uses. BFSAStar runs a best-first search whose open list is kept sorted by
 * squared distance to the nearest target. It records each cell's parent as the cell is expanded,
 * and on success it can rebuild the route into the caller's list. Both return branches call
 * clearState first, so one instance can run many searches on the same map.
 */
package cn.solrelin.entertainment.towerchickslite.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Description: BFS广度遍历
 * 寻找场景中鸡和老鼠的路径
 */
public class FBSGame
{

	//链表用于存放树的节点AStartNode。  
	private LinkedList<AStartNode> myAstarList;
	//用于存放当前遍历点使用map
	private HashMap<String, int[][]> parentMap;
	//用于标识场景中某个位置是否已经被遍历
	private int[][] visited;
	//上下左右位置
	private int[][] sequence = new int[][] { { 0, 1 }, { 0, -1 }, { -1, 0 }, { 1, 0 } };
	/**
	 * Only read here: cells holding 0, 2, 3, 4, 300 or any negative value are walkable, and all
	 * others block.
	 */
	private int[][] map;
	private LinkedList<int[]> path;
	/**
	 * Holds the reached target, then is walked back through the parents while the route is
	 * rebuilt.
	 */
	private int[] iTarget;

	/**
	 * visited is always ROW by COL, so map must be at least that large. A non-null path is emptied
	 * here and filled by BFSAStar.
	 */
	public FBSGame(Context context, int[][] map, LinkedList<int[]> path)
	{
		visited = new int[Constant.ROW][Constant.COL];
		this.map = map;
		iTarget = new int[2];
		parentMap = new HashMap<String, int[][]>();
		myAstarList = new LinkedList<AStartNode>();
		this.path = path;
		if (path != null)
		{
			path.clear();
		}
	}

	/**
	 * 如果能够到达返回1否则返回0
	 */
	public int BFSAStar(int[] source, ArrayList<int[]> target)
	{
		//标识,当在周围点遍历到目标点之后则为false
		boolean flag = true;
		//设置起点  
		AStartNode aStartNode = new AStartNode();
		// The start is its own parent, so the depth written for it is 0 + 1 = 1.
		aStartNode.parent[0] = source[0];
		aStartNode.parent[1] = source[1];
		aStartNode.position[0] = source[0];
		aStartNode.position[1] = source[1];
		//计算出起点与离它最近的目标点的权重  
		aStartNode.weight = countWight(aStartNode.position, target);
		//向链表加入该点  
		myAstarList.addFirst(aStartNode);
		//大循环  
		while (flag)
		{
			//将第一个点取出并去除
			AStartNode aStartNode1 = myAstarList.poll();
			if (aStartNode1 == null)
			{
				break;
			}
			//获取当前点坐标  
			int[] tempTarget = aStartNode1.position;
			// A cell can sit in the list several times; only its first removal expands it, and
			// later copies are skipped.
			if (visited[tempTarget[0]][tempTarget[1]] == 0)
			{
				//标识该点已经访问
				visited[tempTarget[0]][tempTarget[1]] = visited[aStartNode1.parent[0]][aStartNode1.parent[1]] + 1;
				//建立该点与其父节点的键值关系  
				parentMap.put(aStartNode1.position[0] + "," + aStartNode1.position[1], new int[][]{aStartNode1.parent,
						aStartNode1.position});
				//判断是否到达老鼠或者鸡位置  
				for (int[] it : target)
				{
					// A target is only recognised when it is removed from the list, so it must be
					// walkable or be the start itself.
					if (tempTarget[0] == it[0] && tempTarget[1] == it[1])
					{
						iTarget[0] = it[0];
						iTarget[1] = it[1];
						flag = false;
						break;
					}
				}
				if (!flag)
				{
					break;
				}
				else
				{
					//遍历上下左右四个点  
					int currRow = tempTarget[0];
					int currCol = tempTarget[1];

					for (int[] step : sequence)
					{
						int nextOrg = step[1];
						int nextDes = step[0];
						if (currRow + nextOrg >= 0 && currRow + nextOrg < Constant.ROW && currCol + nextDes >= 0
								&& currCol + nextDes < Constant.COL)
						{
							//判断该点是否为可遍历点  
							if (map[currRow + nextOrg][currCol + nextDes] == 0 || map[currRow + nextOrg][currCol + nextDes] == 2
									|| map[currRow + nextOrg][currCol + nextDes] == 3 || map[currRow + nextOrg][currCol + nextDes] == 4||map[currRow + nextOrg][currCol + nextDes] ==300 
									|| map[currRow + nextOrg][currCol + nextDes] <0)
							{
								//如果可以遍历则新建一个AStartNode节点存放信息  
								AStartNode aStartNode2 = new AStartNode();
								aStartNode2.parent[0] = tempTarget[0];
								aStartNode2.parent[1] = tempTarget[1];
								aStartNode2.position[0] = currRow + nextOrg;
								aStartNode2.position[1] = currCol + nextDes;
								//更新权重  
								aStartNode2.weight = countWight(aStartNode2.position, target);
								int i;
								// The new node goes in front of the first node with a strictly
								// larger weight, so equal weights stay first in, first out; with
								// weights 4, 9, 9 a new 9 lands after both 9s.
								for (i = 0; i < myAstarList.size(); i++)
								{
									//插入到链表中  
									if (myAstarList.get(i).weight > aStartNode2.weight)
									{
										myAstarList.add(i, aStartNode2);
										break;
									}
								}
								if (i == myAstarList.size())
								{
									//遍历完中间节点还没有遍历到该点，则表明该点为链表尾部节点，直接将其插入尾部  
									myAstarList.addLast(aStartNode2);
								}
							}
						}
					}
				}
			}
		}
		// Leaving the loop with flag still true means the list emptied without reaching a target,
		// which also happens when target is empty.
		if (flag)
		{
			//遍历完之后flag还为true则表明出现既不是目标点，也没有可遍历点了  
			//即该点为孤立点  
			clearState();
			//标识无法到达  
			return 0;
		}
		else
		{
			if (path != null)
			{
				// A reused object starts the new route from an empty list.
				path.clear();
				int[][] tempPath;
				do
				{
					// Each step adds the current cell and moves to its parent; the loop ends after
					// adding the start, so after the reversal the list runs from start to target,
					// both included.
					tempPath = parentMap.get(iTarget[0] + "," + iTarget[1]);
					path.add(tempPath[1]);
					iTarget = tempPath[0];
					//判断终止条件是否达到 
				}
				while (!(tempPath[1][0] == source[0] && tempPath[1][1] == source[1]));
				//翻转  
				Collections.reverse(path);
			}
			clearState();
			return 1;
		}
	}

	private float countWight(int[] t, ArrayList<int[]> target)
	{
		//获取多个目标点中，与该点距离平方的最小值  
		int minWeight = 1000;
		for (int[] it : target)
		{
			// Squared distance needs no square root; on the 11 by 16 grid it is at most 10*10 +
			// 15*15 = 325, below the 1000 starting value. For cell (2, 3) with targets (10, 3) and
			// (2, 15) it gives min(64, 144) = 64.
			int temp = (it[0] - t[0]) * (it[0] - t[0]) + (it[1] - t[1]) * (it[1] - t[1]);
			if (temp < minWeight)
			{
				minWeight = temp;
			}
		}
		return minWeight;
	}

	/**
	 * Resets parents, depths and the open list, but leaves the rebuilt path untouched.
	 */
	public void clearState()
	{
		//清空各项数值  
		parentMap.clear();
		for (int i = 0; i < visited.length; i++)
		{
			for (int j = 0; j < visited[0].length; j++)
			{
				visited[i][j] = 0;
			}
		}
		myAstarList.clear();
	}

}
