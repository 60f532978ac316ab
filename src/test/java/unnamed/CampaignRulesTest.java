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

  // The battle's opening: units 53 and 54 skip phase -1, and the end sequence still counts from 0
  @Test
  public void aLeaderWithNoOpeningPhaseStartsTheBattleWithTheCounterAtZero() throws Exception
  {
    Object stage = field(ui, "stage");
    call("loadImages", (byte) 1);
    Object battle = ui.getClass().getClassLoader().loadClass("unnamed.BattleView").getConstructors()[0].newInstance(
        new int[] {0, 0}, false, 0, new int[] {50, 50}, (byte) 0, 0, 1, new int[] {50, 50}, new int[] {50, 50}, 0,
        field(ui, "frameImages"), ((int[][]) field(ui, "assets"))[19]);
    GameJobsTest.set(field(battle, "tileWall"), "skill", 53);
    GameJobsTest.set(battle, "turnMode", -2);
    GameJobsTest.set(ui, "battle", battle);
    GameJobsTest.set(ui, "stage", 18);
    GameJobsTest.set(ui, "cursor2", 40);
    call("tick");
    GameJobsTest.set(ui, "battle", null);
    GameJobsTest.set(ui, "stage", stage);
    call("unloadImages", (byte) 1);
    assertEquals(0, field(battle, "turnMode"));
    assertEquals(0, field(ui, "cursor2"));
  }

  // The follower list: a scrolled row shows the city of the general it names
  @Test
  public void aScrolledFollowerRowShowsItsOwnGeneralsCity() throws Exception
  {
    Object followers = ((Object[]) field(ui, "groupC"))[(Byte) field(ui, "activeIndex")];
    short[][] cards = (short[][]) field(ui, "cardStats");
    ((byte[]) field(ui, "stateCodes"))[1] = 3;
    followers.getClass().getMethod("clear").invoke(followers);
    for(int id = 0; id < 7; id++)
    {
      GameJobsTest.add(followers, id);
      cards[id][22] = (short) (id == 1 ? 3 : -1);
    }
    call("pushPage", new String[] {"/uidata/chakanwujiang.uid"}, new int[][] {{0, -1}}, 1, call("collectButtonIds"));
    GameJobsTest.set(ui, "cursor3", 1);
    call("populateScreen", "/uidata/chakanwujiang.uid");
    Object page = ((Object[]) field(ui, "buttons"))[0];
    String row = (String) field(page.getClass().getMethod("findChild", String.class).invoke(page, "button0"), "text");
    call("restore");
    assertTrue(row, row.contains(GameStrings.cityNames[3]));
  }

  // Tactic 5 on the map: the item taken leaves the other lord's bag wherever it lies there, is
  // the taker's, and the tactic ends on the tactic grid
  @Test
  public void aTakenItemLeavesTheTargetsBagBelongsToTheTakerAndEndsTheTactic() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats");
    short[][] items = (short[][]) field(ui, "boardStats");
    Object[] bags = (Object[]) field(ui, "bags"), owned = (Object[]) field(ui, "bagsByTeam");
    // The player aims at lord 1, who owns items 3 and 4, in its bag the other way round.
    units[1][18] = units[0][18] + 1;
    units[1][19] = units[0][19];
    byte[] cursor = (byte[]) field(ui, "cursorCell");
    cursor[0] = (byte) units[1][18];
    cursor[1] = (byte) units[1][19];
    items[3][5] = items[4][5] = 0;
    for(Object list : new Object[] {bags[0], owned[0], bags[1], owned[1]})
      list(list);
    list(owned[1], 3, 4);
    list(bags[1], 4, 3);
    list(((Object[]) field(ui, "effectSlots"))[0], 5);
    GameJobsTest.set(ui, "activeUnit", (byte) 0);
    GameJobsTest.set(ui, "chosenIndex", (byte) 0);
    ((byte[]) field(ui, "stateCodes"))[1] = 3;
    call("handleInput", new int[] {KeyMask.masks[5], 0}, (byte) 5);
    int taken = ((byte[]) GameJobsTest.entries(bags[0]).elementAt(0))[0];
    assertEquals(units[0][24], items[taken][6]);
    assertEquals(1, GameJobsTest.entries(bags[1]).size());
    assertEquals(7 - taken, ((byte[]) GameJobsTest.entries(bags[1]).elementAt(0))[0]);
    assertEquals(2, ((byte[]) field(ui, "stateCodes"))[1]);
  }

  // A computer lord's tactic 5: the item taken, even one a general holds, is the taker's alone
  @Test
  public void anItemTakenByAComputerLordIsItsAlone() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats");
    short[][] items = (short[][]) field(ui, "boardStats"), cards = (short[][]) field(ui, "cardStats");
    Object[] bags = (Object[]) field(ui, "bags"), owned = (Object[]) field(ui, "bagsByTeam");
    // Lord 2 takes from lord 1, whose only item, 3 (wit +5), is held by general 2.
    int card = 2;
    short[] general = cards[card];
    items[3][1] = 0;
    items[3][2] = 5;
    items[3][5] = (short) card;
    items[3][6] = 0;
    general[12] = 3;
    general[15] = 5;
    general[18] = (short) (general[2] + 5);
    list(bags[1]);
    list(owned[1], 3);
    list(bags[2]);
    list(owned[2]);
    list(((Object[]) field(ui, "effectSlots"))[2], 5);
    GameJobsTest.set(ui, "activeUnit", (byte) 2);
    GameJobsTest.set(ui, "chosenIndex", (byte) 0);
    GameJobsTest.set(ui, "pathResult", new byte[] {1, 1, -1, 0});
    call("executeAction", (byte) 5);
    assertEquals(units[2][24], items[3][6]);
    assertEquals(0, GameJobsTest.entries(owned[1]).size());
    assertEquals(general[2], general[18]);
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

  // A city a lord loses leaves its list of cities, however often it stands there
  @Test
  public void aReleasedCityLeavesEveryEntryInItsLordsList() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats"), cities = (int[][]) field(ui, "enemyStats");
    Object held = ((Object[]) field(ui, "pendingLists"))[0];
    cities[6][6] = units[0][24];
    list(((Object[]) field(ui, "cityGenerals"))[6]);
    list(held, 6, 6, 7);
    call("releaseGroup", 6, 1);
    assertEquals(1, GameJobsTest.entries(held).size());
    assertEquals(7, ((byte[]) GameJobsTest.entries(held).elementAt(0))[0]);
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
