/*
 * Checks the level text for scene 1, levels 1 to 5, and how MapData reacts to malformed text. The
 * first test parses each level's map and wave data. For every wave entry it collects exit cells on
 * the opposite side of the map and runs FBSGame's BFSAStar from the entry to show that a route
 * exists. The second test feeds hand-built strings through levelText, a context whose resources
 * return the given text for any string id, and checks the exception each kind of damage raises.
 */
package cn.solrelin.entertainment.towerchickslite.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import cn.solrelin.entertainment.towerchickslite.domain.CurrentLevelData;
import cn.solrelin.entertainment.towerchickslite.domain.Guai;
import cn.solrelin.entertainment.towerchickslite.domain.GuaiData;
import cn.solrelin.entertainment.towerchickslite.utils.FBSGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void everyLevelParsesAndEveryEntryReachesAnExit() {
		for (int level = 1; level <= 5; level++) {
			int[][] map = MapData.getLevelMapData(app, 1, level);
			// Maps are 11 rows by 16 columns, so an entry number encodes row*16+col; for example,
			// 116 is row 7, column 4.
			assertEquals(11, map.length);
			assertEquals(16, map[0].length);
			ArrayList<Integer> styles = new ArrayList<Integer>();
			CurrentLevelData data = MapData.getCurrentLevelData(app, styles, 1, level);
			assertTrue(data.getiOriMoney() >= 40);
			assertTrue(data.getGuaiDataList().size() >= 2);
			int monsters = 0;
			for (GuaiData wave : data.getGuaiDataList()) {
				assertTrue(wave.getfDelayTime() > 0);
				for (Guai guai : wave.getGuaiList()) {
					assertTrue(guai.iGuaiStyle >= 1 && guai.iGuaiStyle <= 10);
					monsters += guai.iGuaiCount;
				}
				for (int entry : wave.getGuaiEntry()) {
					int row = entry / 16, col = entry % 16;
					assertEquals("level " + level + " entry " + entry, 2, map[row][col]);
					ArrayList<int[]> exits = new ArrayList<int[]>();
					for (int r = 0; r < 11; r++) {
						for (int c = 0; c < 16; c++) {
							// An entry on the top row must reach an exit cell (value 3 or 4) on
							// the bottom row; any other entry must reach one in the last column.
							boolean opposite = row == 0 ? r == 10 : c == 15;
							if (opposite && (map[r][c] == 3 || map[r][c] == 4)) {
								exits.add(new int[] {r, c});
							}
						}
					}
					assertTrue(exits.size() > 0);
					LinkedList<int[]> path = new LinkedList<int[]>();
					// BFSAStar is expected to return 1 when it finds a route and to fill path with
					// it; the route must be at least 11 cells long.
					assertEquals(1, new FBSGame(app, map, path).BFSAStar(new int[] {row, col}, exits));
					assertTrue(path.size() >= 11);
				}
			}
			assertTrue(monsters >= 8);
		}
		// Level 1-1 is the easy one: ground monsters of the first style only.
		ArrayList<Integer> styles = new ArrayList<Integer>();
		MapData.getCurrentLevelData(app, styles, 1, 1);
		// Level 1-1's wave data adds only style 1 to styles, while level 1-5 adds six or more
		// styles.
		assertEquals(Arrays.asList(1), styles);
		styles.clear();
		MapData.getCurrentLevelData(app, styles, 1, 5);
		assertTrue(styles.size() >= 6);
	}

	private ContextWrapper levelText(final String text) {
		final Resources base = app.getResources();
		// Only getString is overridden on a Resources built over the real assets, so other lookups
		// still work; getString with any id returns the given text.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return text;
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void badLevelTextFailsAsMapDataSays() {
		// Level 9 has no level text, so the resource lookup itself fails.
		assertThrows(Resources.NotFoundException.class, () -> MapData.getLevelMapData(app, 1, 9));
		String[] cells = new String[176];
		Arrays.fill(cells, "0");
		// Cells 17 and 18 are row 1, columns 1 and 2; the letters are expected to parse to 100 and
		// 119.
		cells[17] = "a";
		cells[18] = "t";
		int[][] map = MapData.getLevelMapData(levelText(String.join(",", cells) + "+50+7-1-1,2"), 1, 1);
		assertEquals(100, map[1][1]);
		assertEquals(119, map[1][2]);
		// Without the tail after the 176 cells, parsing runs past the end of the string.
		assertThrows(StringIndexOutOfBoundsException.class, () -> MapData.getLevelMapData(levelText(String.join(",", cells)), 1, 1));
		cells[20] = "x";
		assertThrows(NumberFormatException.class, () -> MapData.getLevelMapData(levelText(String.join(",", cells) + "+50+7-1-1,2"), 1, 1));
		// With only three cells, the map reader indexes past the parsed values.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> MapData.getLevelMapData(levelText("0,0,0+50+7-1-1,2"), 1, 1));
		assertThrows(NumberFormatException.class,
				() -> MapData.getCurrentLevelData(levelText("0+fifty+7-1-1,2"), new ArrayList<Integer>(), 1, 1));
		// A longer tail still parses, and it gives a non-zero starting money.
		assertNotEquals(0, MapData.getCurrentLevelData(levelText("0+50+7-1-1,2-8,3"), new ArrayList<Integer>(), 1, 1).getiOriMoney());
	}
}
