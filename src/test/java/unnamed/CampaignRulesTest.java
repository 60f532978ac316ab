package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The campaign's rules, each called on the game's own state: a new campaign is played by keys to
// the map in MicroEmulator's headless device, then its frame thread is stopped, so each case sets
// the state it needs and calls UiManager's code with nothing else running.
public class CampaignRulesTest
{
  private static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;
  static Object ui;

  @BeforeClass
  public static void campaignOnTheMap() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    ui = GameJobsTest.startMidlet("memory", RIGHT_SOFT, null);
    step(LEFT_SOFT, "");
    step(KEY_0, "/uidata/fengmian.uid");
    GameJobsTest.press(ui, DOWN, () -> ((Byte) field(GameJobsTest.topForm(ui), "selected")).intValue() == 1, 4000, 30000);
    step(FIRE, "/uidata/newload.uid");
    step(FIRE, "/uidata/zhuxuanren.uid");
    step(FIRE, "/uidata/miaoshu.uid");
    step(FIRE, "/uidata/ditucaozuo.uid");
    Object canvas = field(ui, "app");
    canvas.getClass().getField("stopped").setBoolean(canvas, true);
    Thread.sleep(1000);
  }

  @AfterClass
  public static void stop()
  {
    org.microemu.MIDletBridge.getMicroEmulator().notifyDestroyed(org.microemu.MIDletBridge.getMIDletContext());
  }

  // The tournament: a seat's win raises the counter of a seat on the other side that is filled
  @Test
  public void aWinRaisesAFilledSeatOnTheOtherSide() throws Exception
  {
    short[][] seats = (short[][]) field(ui, "actionTable");
    seats[0] = new short[] {-1, 4, 5, 6};
    seats[2] = new short[4];
    call("adjustHandCounts", 2, (byte) 0);
    assertArrayEquals(new short[] {0, 1, 0, 0}, seats[2]);
    seats[0] = new short[] {3, -1, 5, 6};
    seats[2] = new short[4];
    call("adjustHandCounts", 3, (byte) 0);
    assertArrayEquals(new short[] {1, 0, 0, 0}, seats[2]);
  }

  // A roaming side leaving row 4 moves row 5's side down with its spawn record and its fork grid
  @Test
  public void aRoamingSideMovedIntoRow4TakesItsSpawnRecordAndGrid() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats");
    byte[][] grids = (byte[][]) field(ui, "discardGrid");
    byte[] spawns = (byte[]) field(ui, "randomRolls");
    for(int row = 3; row <= 5; row++)
      units[row][24] = row + 3;
    System.arraycopy(new byte[] {6, 0, 7, 1, 8, 2}, 0, spawns, 0, 6);
    byte[] grid = grids[5];
    call("removeUnit", (byte) 7);
    assertEquals(8, units[4][24]);
    assertEquals(0, units[5][24]);
    assertArrayEquals(new byte[] {6, 0, 8, 2, -1, -1}, spawns);
    assertSame(grid, grids[4]);
    assertNotSame(grid, grids[5]);
  }

  // Empties a UnitLookup list and appends the ids
  private static void list(Object list, int... ids) throws Exception
  {
    GameJobsTest.entries(list).clear();
    GameJobsTest.set(list, "size", 0);
    for(int id : ids)
      GameJobsTest.add(list, id);
  }

  private static void step(int key, String page) throws Exception
  {
    GameJobsTest.press(ui, key, () -> GameJobsTest.topPage(ui).equals(page), 4000, 30000);
  }

  // Calls UiManager's method of that name and number of arguments
  static Object call(String name, Object... args) throws Exception
  {
    for(Method method : ui.getClass().getDeclaredMethods())
      if(method.getName().equals(name) && method.getParameterTypes().length == args.length)
      {
        method.setAccessible(true);
        return method.invoke(ui, args);
      }
    assertTrue("no method " + name, false);
    return null;
  }

  static Object field(Object owner, String name) throws Exception
  {
    return GameJobsTest.field(owner, name);
  }
}
