/*
 * Parses level definitions stored as string resources named "level_<scene>_<level>". The text
 * before the first "+" is the map grid: 176 comma-separated cells, decoded by getLevelMapData into
 * an 11×16 matrix. getCurrentLevelData reads the remainder, which holds the starting money and
 * then "+"-separated wave groups. Each wave group becomes a GuaiData filled with Guai entries.
 * Both methods look up the same resource on their own, so they can be called in either order.
 */
package cn.solrelin.entertainment.towerchickslite.data;

import android.content.Context;
import android.content.res.Resources;

import cn.solrelin.entertainment.towerchickslite.domain.CurrentLevelData;
import cn.solrelin.entertainment.towerchickslite.domain.Guai;
import cn.solrelin.entertainment.towerchickslite.domain.GuaiData;

import java.util.ArrayList;

/**
 * @description 地图上可摆放区域矩阵
 * 
 */

public class MapData {
	public static ArrayList<int[]> sourceAndTarget = new ArrayList<int[]>();
	
	/**
	 * @param context
	 * @param sence
	 *            场景数
	 * @param level
	 *            关卡数
	 * @return 第level关的矩阵
	 */
	public static int[][] getLevelMapData(Context context, int sence, int level) {
		Resources res = context.getResources();
		// For example, scene 1 and level 3 give "level_1_3".
		String sID = String.format("%s%d", "level_" + sence + "_", level);
		int iRes = res.getIdentifier(sID, "string", context.getPackageName());
		String data = context.getResources().getString(iRes);
		// Only the text before the first "+" belongs to the grid, and it must hold at least 176
		// comma-separated tokens.
		String[] smd = data.substring(0, data.indexOf("+")).split(",");
		int[][] ismd = new int[11][16];
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 16; j++) {
				// Cell (i, j) is token i * 16 + j, so row 2, column 5 is token 37. Letters a to t
				// decode to 100 to 119, and any other token must parse as an integer.
				if (smd[i * 16 + j].equals("a")) {
					ismd[i][j] = 100;
				}else if (smd[i * 16 + j].equals("b")) {
					ismd[i][j] = 101;
				}else if (smd[i * 16 + j].equals("c")) {
					ismd[i][j] = 102;
				}else if (smd[i * 16 + j].equals("d")) {
					ismd[i][j] = 103;
				}else if (smd[i * 16 + j].equals("e")) {
					ismd[i][j] = 104;
				}else if (smd[i * 16 + j].equals("f")) {
					ismd[i][j] = 105;
				}else if (smd[i * 16 + j].equals("g")) {
					ismd[i][j] = 106;
				}else if (smd[i * 16 + j].equals("h")) {
					ismd[i][j] = 107;
				}else if (smd[i * 16 + j].equals("i")) {
					ismd[i][j] = 108;
				}else if (smd[i * 16 + j].equals("j")) {
					ismd[i][j] = 109;
				}else if (smd[i * 16 + j].equals("k")) {
					ismd[i][j] = 110;
				}else if (smd[i * 16 + j].equals("l")) {
					ismd[i][j] = 111;
				}else if (smd[i * 16 + j].equals("m")) {
					ismd[i][j] = 112;
				}else if (smd[i * 16 + j].equals("n")) {
					ismd[i][j] = 113;
				}else if (smd[i * 16 + j].equals("o")) {
					ismd[i][j] = 114;
				}else if (smd[i * 16 + j].equals("p")) {
					ismd[i][j] = 115;
				}else if (smd[i * 16 + j].equals("q")) {
					ismd[i][j] = 116;
				}else if (smd[i * 16 + j].equals("r")) {
					ismd[i][j] = 117;
				}else if (smd[i * 16 + j].equals("s")) {
					ismd[i][j] = 118;
				}else if (smd[i * 16 + j].equals("t")) {
					ismd[i][j] = 119;
				}else {
					ismd[i][j] = Integer.valueOf(smd[i * 16 + j]);
				}
			}
		}		
		return ismd;
	}
	
	// 第level关的关卡数据
	public static CurrentLevelData getCurrentLevelData(Context context, ArrayList<Integer> styles, int sence, int level) {
		Resources res = context.getResources();
		String sID = String.format("%s%d", "level_" + sence + "_", level);
		int iRes = res.getIdentifier(sID, "string", context.getPackageName());
		String data = context.getResources().getString(iRes);
		CurrentLevelData levelData = new CurrentLevelData();
		// What remains has the form "<money>+<group>+<group>...".
		String sLevelData = data.substring(data.indexOf("+") + 1, data.length());
		String sGuaiData = sLevelData.substring(sLevelData.indexOf("+") + 1);
		// The starting money is the text between the first and second "+".
		levelData.setiOriMoney(Integer.valueOf(sLevelData.substring(0,sLevelData.indexOf("+"))));
		// Each group reads "entries-value-style,count-style,count...". For example, "1,2-0.5-3,10"
		// gives entries 1 and 2, value 0.5 and one Guai of style 3 with count 10.
		String[] sGData = sGuaiData.split("\\+");
		GuaiData guaiData;
		Guai guai;
		String[] sEntry;
		String[] ssg;
		String[] ssgg;
		for (int i = 0; i < sGData.length; i ++) {
			ssg = sGData[i].split("-");
			// The second "-" field is parsed as a float for the GuaiData constructor.
			guaiData = new GuaiData(Float.valueOf(ssg[1]));
			sEntry = ssg[0].split(",");
			for (int j = 0; j < sEntry.length; j++) {
				guaiData.addiEntrys(Integer.valueOf(sEntry[j]));
			}
			for (int j = 2; j < ssg.length; j++) {
				ssgg = ssg[j].split(",");
				guai = new Guai();
				guai.iGuaiStyle = Integer.valueOf(ssgg[0]);
				guai.iGuaiCount = Integer.valueOf(ssgg[1]);
				guaiData.addGuai(guai);
				// Adds each style to the caller's list only once, so the list ends up as the
				// distinct enemy styles of the level.
				if (!styles.contains(guai.iGuaiStyle)) {
					styles.add(guai.iGuaiStyle);
				}
			}
			levelData.addGuaiData(guaiData);
		}
		return levelData;
	}
}
