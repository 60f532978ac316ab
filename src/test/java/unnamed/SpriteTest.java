/*
 * Loads sections of the packaged "map" resource into Sprite and feeds the road layer to
 * PathFinder, checking the grid size, road cells, movement choices, camera clamping and frame
 * bounds. The last test also reads the "npc" table through UiManager and checks that standing in
 * front of a city or a building gives the expected action. midletClass loads a game class through
 * MicroEmulator's MIDlet class loader; SoundManagerTest uses it too.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

public class SpriteTest
{
  /**
   * Builds a sprite over the "map" resource and loads the given section; section 0 serves here as
   * the ground and section 1 as the roads.
   */
  private static Sprite load(int section)
  {
    Sprite sprite = new Sprite((byte)2);
    sprite.setup(section, "map");
    return sprite;
  }

  // Loads a game class as MicroEmulator loads a MIDlet's, so that the game's
  // new Object().getClass().getResourceAsStream finds the resources.
  static Class midletClass(String name) throws Exception
  {
    MIDletClassLoader loader = new MIDletClassLoader(SpriteTest.class.getClassLoader());
    // The loader reads classes and resources from the same code location as the compiled game
    // classes.
    loader.addURL(Sprite.class.getProtectionDomain().getCodeSource().getLocation());
    loader.disableClassPreporcessing(Injected.class);
    loader.addClassURL(Injected.class.getName());
    // MIDletResourceLoader reads its loader from this static field, so the field must be set
    // before a game class looks up a resource.
    MIDletResourceLoader.classLoader = loader;
    return loader.loadClass(name);
  }

  @Test
  public void roadSectionBuildsTheGridThatUnitsWalk()
  {
    Sprite ground = load(0);
    Sprite roads = load(1);
    assertArrayEquals(new byte[]{20, 16}, ground.gridSize);
    // The cell array is the road layer's width times its height, taken from layerRects columns 2
    // and 3, which is the size loadLayer fills.
    short[] mapData = new short[roads.layerRects[0][2] * roads.layerRects[0][3]];
    PathFinder.loadLayer(mapData, roads.layerRects, roads.layerCells);
    // -1 marks a cell with no road.
    assertEquals(-1, mapData[0]);
    // (3, 2) is the road cell in front of city 0, (4, 2) plain road.
    assertEquals(1, mapData[2 * 20 + 3]);
    assertEquals(0, mapData[2 * 20 + 4]);
    int[][] units = new int[1][32];
    units[0][16] = 4;
    units[0][18] = 3;
    units[0][19] = 2;
    // A unit at (3, 2) has exactly one direction offered.
    assertEquals(1, PathFinder.chooseMove(units, (byte)0, mapData, roads.layerRects)[4]);
    // The junction at (9, 2) offers right and down.
    units[0][18] = 9;
    assertEquals(2, PathFinder.chooseMove(units, (byte)0, mapData, roads.layerRects)[4]);
    // At pixel (2000, 2000) the camera clamps to the far corner: 20 * 36 - 240 = 480 and 16 * 36 -
    // 280 = 296.
    units[0][12] = 2000;
    units[0][13] = 2000;
    short[][] camera = new short[1][14];
    PathFinder.moveCamera(0, units, (byte)36, (byte)36, camera, 240, 280, ground.gridSize, (byte)0, null);
    assertEquals(20 * 36 - 240, camera[0][0]);
    assertEquals(16 * 36 - 280, camera[0][1]);
  }

  @Test
  public void everyDrawnCellNamesARecordAndAFrame()
  {
    for(int section = 0; section < 2; section++)
    {
      Sprite sprite = load(section);
      assertEquals(2, sprite.layerCount);
      for(int layer = 0; layer < sprite.layerCount; layer++)
        for(int n = 0; n < sprite.layerCells[layer].length; n++)
          if(sprite.layerCells[layer][n] != -1)
          {
            // Tile records are four values each: the second selects an entry of spriteMap, giving
            // a base frame, and the third is added as an offset.
            int record = sprite.layerCells[layer][n] * 4;
            int frame = sprite.spriteMap[sprite.tileRecords[layer][record + 1]] + sprite.tileRecords[layer][record + 2];
            // Frames are cut from /000.png, 216 x 216.
            assertTrue(sprite.frameRects[frame][0] + sprite.frameRects[frame][2] <= 216);
            assertTrue(sprite.frameRects[frame][1] + sprite.frameRects[frame][3] <= 216);
          }
    }
  }

  @Test
  public void landingInFrontOfEachCityOrBuildingStartsItsAction() throws Exception
  {
    // loadTable is not public, so it is reached by reflection and setAccessible on the
    // MIDlet-loaded UiManager.
    Method loadTable = midletClass("unnamed.UiManager").getDeclaredMethod("loadTable", short[][].class, String.class, int.class);
    loadTable.setAccessible(true);
    short[][] npc = (short[][])loadTable.invoke(null, null, "npc", 0);
    Sprite roads = load(1);
    short[] mapData = new short[roads.layerRects[0][2] * roads.layerRects[0][3]];
    PathFinder.loadLayer(mapData, roads.layerRects, roads.layerCells);
    // Offsets indexed by npc column 3: y - 1, y + 1, x - 1 and x + 1. Each unit is placed on the
    // cell in front of an entry.
    int[][] steps = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    int[][] units = new int[1][32];
    int cities = 0;
    for(int n = 0; n < npc.length; n++)
      if(npc[n][2] <= 2 || npc[n][2] >= 7)
      {
        units[0][18] = npc[n][0] + steps[npc[n][3]][0];
        units[0][19] = npc[n][1] + steps[npc[n][3]][1];
        byte[] action = new PathFinder(null).computeAction(units, (byte)0, mapData, roads.layerRects, npc, new byte[4], (byte)1);
        // Cities give action 10 with their id; buildings of kinds 7 to 15 give 1 to 9.
        assertEquals(npc[n][2] <= 2 ? 10 : npc[n][2] - 6, action[0]);
        if(npc[n][2] <= 2)
        {
          // For a city, action[2] must equal npc column 4, the city's id.
          assertEquals(npc[n][4], action[2]);
          cities++;
        }
      }
    // Every city row but 9 and 14, which the game blanks, stands on the board.
    assertEquals(Entity.baseCityStats.length - 2, cities);
  }
}
