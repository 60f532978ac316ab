/*
 * Checks that the game's static tables stay consistent with the string tables, the road map and
 * the bundled PNG images. Ids stored in stat rows must index existing name arrays, and start and
 * spawn cells must land on road cells of the map layer. Every animation frame's part rectangles
 * must fit inside the images they are cut from, whose sizes are read straight from the PNG
 * headers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

// The data tables agree with the names that show them and with the art that is cut by them.
public class EntityTest
{
  @Test
  public void everyIdInTheStatTablesHasAName()
  {
    // Row i of each table must describe the same general, so these arrays must have equal lengths.
    assertEquals(Entity.baseGeneralStats.length, GameStrings.generalNames.length);
    assertEquals(Entity.baseGeneralStats.length, GameStrings.courtesyNames.length);
    assertEquals(Entity.baseGeneralStats.length, GameStrings.generalBiographies.length);
    for (int i = 0; i < Entity.baseGeneralStats.length; i++)
    {
      short[] g = Entity.baseGeneralStats[i];
      // Column 0 holds the general's own id and must equal its row index.
      assertEquals(i, g[0]);
      // These columns hold ids into other tables; only the upper bound of each is checked.
      assertTrue(g[7] < GameStrings.skillNames.length && g[8] < GameStrings.factionNames.length
          && g[9] < GameStrings.factionNames.length && g[12] < GameStrings.weaponNames.length
          && g[21] < GameStrings.temperamentNames.length && g[22] < GameStrings.cityNames.length);
    }
    assertEquals(Entity.baseEquipmentStats.length, GameStrings.weaponNames.length);
    assertEquals(Entity.baseCityStats.length, GameStrings.cityNames.length);
    for (int i = 0; i < Entity.baseCityStats.length; i++)
      assertTrue(Entity.baseCityStats[i][1] < GameStrings.cityLevelNames.length
          && Entity.baseCityStats[i][3] < GameStrings.factionNames.length);
    for (int i = 0; i < Entity.tacticDraws.length; i++)
      assertTrue(Entity.tacticDraws[i][0] < GameStrings.tacticNames.length
          && Entity.tacticShop[i][0] < GameStrings.tacticDescriptions.length);
    // The rounds are stored flat in groups of three; only the first value of each group is a
    // general id.
    for (int i = 0; i < Entity.duelRounds.length; i += 3)
      assertTrue(Entity.duelRounds[i] < GameStrings.generalNames.length);
    for (int i = 0; i < Entity.merchantItems.length; i++)
      assertTrue(Entity.merchantItems[i] < GameStrings.weaponNames.length);
    assertEquals(GameStrings.triviaQuestions.length, Entity.answers.length);
    assertEquals(Entity.skillCosts.length, GameStrings.angerTips.length);
    assertEquals(HandTable.scores.length, GameStrings.handNames.length);
  }

  @Test
  public void startAndSpawnCellsLieOnTheRoads()
  {
    Sprite roads = new Sprite((byte)2);
    roads.setup(1, "map");
    // Layer 0's rect entries 2 and 3 give the map's width and height in cells, so the buffer holds
    // one short per cell.
    short[] mapData = new short[roads.layerRects[0][2] * roads.layerRects[0][3]];
    PathFinder.loadLayer(mapData, roads.layerRects, roads.layerCells);
    for (int i = 0; i < Entity.factionStarts.length; i++)
      assertTrue(mapData[Entity.factionStarts[i][1] * roads.layerRects[0][2] + Entity.factionStarts[i][0]] != -1);
    // Spawns are stored flat as triples that begin with x and y.
    for (int i = 0; i < Entity.wandererSpawns.length; i += 3)
      assertTrue(mapData[Entity.wandererSpawns[i + 1] * roads.layerRects[0][2] + Entity.wandererSpawns[i]] != -1);
  }

  @Test
  public void everyAnimationTheCodeSetsExistsAndFitsItsImage() throws Exception
  {
    // {rects, part lists, anims, highest animation index set, imageLookup row drawing it}
    check(Metrics.ENTITY_RECTS, Metrics.ENTITY_PARTS, Metrics.ENTITY_ANIMS, 44, new int[] {3, 8, 9, 10, 11, 12, 18});
    check(Entity.unitRects, Entity.unitParts, Entity.unitAnims, 63, new int[] {1, 4});
    check(Anchors.TURN_RECTS, Anchors.TURN_PARTS, Anchors.TURN_ANIMS, 29, new int[] {2});
    check(Metrics.PROMPT_RECTS, Metrics.PROMPT_PARTS, Metrics.PROMPT_ANIMS, 29, new int[] {16});
    check(Metrics.ENDING_RECTS, Metrics.ENDING_PARTS, Metrics.ENDING_ANIMS, 29, new int[] {14, 15});
    check(Metrics.CURSOR_RECTS, Metrics.CURSOR_PARTS, Metrics.CURSOR_ANIMS, 29, new int[] {17});
    int[] intro = size("/befor_" + Entity.introImageLookup[0][1] + ".png");
    short[] r = Anchors.INTRO_RECTS[0];
    assertTrue(Anchors.INTRO_ANIMS.length >= 30 && r[0] + r[2] <= intro[0] && r[1] + r[3] <= intro[1]);
    // The progress strip is cut into twelve cells; the battle's sheets into 9 x 4 tiles and 7 x 2 buttons.
    assertEquals(0, size(Entity.imageLookup[6][0])[0] % 12);
    int[] battle = Entity.assets[19];
    assertTrue(size(battle[0])[0] % 9 == 0 && size(battle[7])[0] % 9 == 0 && size(battle[6])[0] % 7 == 0);
    for (int i = 0; i < battle.length; i++)
      assertTrue(size(battle[i])[0] > 0);
  }

  /**
   * Each frame's entry 1 picks a part list. In each part, entry 0 picks a rectangle and entry 3
   * must index the transform table. The rectangle is then fitted against every image row given in
   * sets.
   */
  private static void check(short[][] rects, short[][][] parts, short[][][] anims, int highest, int[] sets) throws Exception
  {
    // The highest animation index the code sets must exist.
    assertTrue(anims.length > highest);
    for (int a = 0; a < anims.length; a++)
      for (int f = 0; f < anims[a].length; f++)
        for (int p = 0; p < parts[anims[a][f][1]].length; p++)
        {
          short[] part = parts[anims[a][f][1]][p];
          assertTrue(part[3] < SpriteTable.partTransforms.length);
          short[] rect = rects[part[0]];
          for (int s = 0; s < sets.length; s++)
          {
            int[] lookup = Entity.imageLookup[sets[s]];
            // A row starting with -1 cuts every rectangle from the single image lookup[1], read as
            // x, y, w, h. Otherwise rect[0] chooses the image within the row, and the coordinates
            // start at offset 1.
            int[] img = lookup[0] == -1 ? size(lookup[1]) : size(lookup[rect[0]]);
            int o = lookup[0] == -1 ? 0 : 1;
            // For example, rect {2, 10, 0, 16, 16} in a row whose entry 0 is not -1 needs 10 + 16
            // ≤ width and 0 + 16 ≤ height of image lookup[2].
            assertTrue(rect[o] + rect[o + 2] <= img[0] && rect[o + 1] + rect[o + 3] <= img[1]);
          }
        }
  }

  private static int[] size(int frameImage) throws Exception
  {
    // Ids are zero-padded in the file name: 7 reads "/007.png" and 42 reads "/042.png".
    return size("/" + (frameImage < 10 ? "00" : "0") + frameImage + ".png");
  }

  // Width and height from the PNG header.
  private static int[] size(String path) throws Exception
  {
    InputStream in = EntityTest.class.getResourceAsStream(path);
    DataInputStream data = new DataInputStream(in);
    // The 16 bytes are the 8-byte PNG signature plus the IHDR chunk's length and type. IHDR then
    // begins with width and height as big-endian ints, which readInt reads.
    data.skipBytes(16);
    int[] wh = {data.readInt(), data.readInt()};
    in.close();
    return wh;
  }
}
