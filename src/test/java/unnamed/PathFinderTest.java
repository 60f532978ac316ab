/*
 * Tests PathFinder's lookup, movement and camera helpers on hand-built arrays. Unit rows are 32
 * ints: columns 18 and 19 are the grid cell, 12 and 13 the pixel position moveCamera centres on,
 * and 16 the direction that chooseMove may rewrite. The units() helper gives each test fresh rows,
 * so a test's changes never reach another test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PathFinderTest
{
  /**
   * Three units on row 10 at x 10, 11 and 12, so unit 1 sits at (11, 10).
   */
  private static int[][] units()
  {
    int[][] units = new int[3][32];
    for(int n = 0; n < 3; n++)
    {
      units[n][18] = 10 + n;
      units[n][19] = 10;
    }
    return units;
  }

  @Test
  public void findUnitAtFindsAUnitThenACityFootprint()
  {
    int[][] cities = {{5, 5, 0, 0, 0, 4}};
    byte[] onUnit = new PathFinder(null).findUnitAt(new byte[]{11, 10}, units(), cities);
    assertEquals(1, onUnit[0]);
    assertEquals(1, onUnit[1]);
    // A level-4 city reaches one cell up from its anchor, and nothing lies outside it.
    byte[] onCity = new PathFinder(null).findUnitAt(new byte[]{6, 4}, units(), cities);
    assertEquals(0, onCity[2]);
    // (7, 5) is neither a unit's cell nor inside the city's footprint, so both the unit and city
    // slots come back -1.
    byte[] off = new PathFinder(null).findUnitAt(new byte[]{7, 5}, units(), cities);
    assertEquals(-1, off[1]);
    assertEquals(-1, off[2]);
  }

  @Test
  public void chooseMoveOffersOpenCellsAndTurnsIntoTheOnlyOne()
  {
    // A single 5 by 5 layer; width and height are columns 2 and 3, and every map cell starts at
    // -1, which is not walkable.
    byte[][] tables = {{0, 0, 5, 5}};
    short[] map = new short[25];
    for(int n = 0; n < map.length; n++)
      map[n] = -1;
    int[][] units = new int[1][32];
    units[0][18] = 2;
    units[0][19] = 2;
    units[0][16] = 1;
    // Opening only (3, 2), to the right of the unit at (2, 2), leaves one way out: dirs[4] counts
    // one option, dirs[3] holds direction 4, and the unit is turned to face it.
    map[2 * 5 + 3] = 1;
    byte[] dirs = PathFinder.chooseMove(units, (byte)0, map, tables);
    assertEquals(1, dirs[4]);
    assertEquals(4, dirs[3]);
    assertEquals(4, units[0][16]);
    // Also opening (2, 1) above gives two options, and with a choice the unit keeps direction 1.
    map[1 * 5 + 2] = 1;
    units[0][16] = 1;
    dirs = PathFinder.chooseMove(units, (byte)0, map, tables);
    assertEquals(2, dirs[4]);
    assertEquals(1, units[0][16]);
  }

  @Test
  public void moveCameraCentresOnTheUnitWithinTheMap()
  {
    int[][] units = new int[1][32];
    // At pixel (200, 20) the 240 by 280 view centres at 200 - 120 = 80, while 20 - 140 is negative
    // and clamps to 0.
    units[0][12] = 200;
    units[0][13] = 20;
    short[][] bounds = new short[1][14];
    PathFinder.moveCamera(0, units, (byte)36, (byte)36, bounds, 240, 280, new byte[]{10, 10}, (byte)0, null);
    assertEquals(80, bounds[0][0]);
    assertEquals(0, bounds[0][1]);
    assertEquals(2, bounds[0][4]);
    // Centring at 400 would give 280, past the map's 10 * 36 = 360 pixels, so x clamps to 360 -
    // 240 = 120.
    units[0][12] = 400;
    PathFinder.moveCamera(0, units, (byte)36, (byte)36, bounds, 240, 280, new byte[]{10, 10}, (byte)0, null);
    assertEquals(120, bounds[0][0]);
  }

  @Test
  public void pickRandomNeighborSkipsTheUnitItselfAndUnitsOutside()
  {
    // Columns 4 to 7 bound the cells from (10, 10) to (11, 10); unit 0 is the caller, so only unit
    // 1 qualifies, and narrowing the box to x 10 leaves none.
    short[][] regions = {{0, 0, 0, 0, 10, 10, 11, 10}};
    assertEquals(1, PathFinder.pickRandomNeighbor(regions, units(), (byte)0, (byte)0));
    regions[0][6] = 10;
    assertEquals(-1, PathFinder.pickRandomNeighbor(regions, units(), (byte)0, (byte)0));
  }

  // A computer lord's city tactics target a city inside the view that another lord holds
  @Test
  public void pickRandomCityTakesOnlyACityAnotherLordHolds()
  {
    // Column 0 is the city's x and column 6 its holder: city 1 is lord 2's own, city 3 at x 9 lies
    // past column 6's bound of 6, and city 0 with holder 0 is never taken, so only city 2
    // qualifies.
    short[][] regions = {{0, 0, 0, 0, 0, 0, 6, 8}};
    int[][] cities = new int[4][12];
    for(int n = 0; n < cities.length; n++)
    {
      cities[n][0] = n;
      cities[n][1] = 2;
    }
    cities[1][6] = 2;
    cities[2][6] = 3;
    cities[3][0] = 9;
    cities[3][6] = 3;
    assertEquals(2, PathFinder.pickRandomCity(regions, cities, (byte)2, (byte)0));
    cities[2][6] = 2;
    assertEquals(-1, PathFinder.pickRandomCity(regions, cities, (byte)2, (byte)0));
  }
}
