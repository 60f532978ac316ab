package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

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
    // The map's page shows before stage 7's tick fills the lords' lists and moves on to stage 8
    for(long end = System.currentTimeMillis() + 30000; (Integer) field(ui, "stage") != 8; Thread.sleep(50))
      assertTrue("stage " + field(ui, "stage"), System.currentTimeMillis() < end);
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
    GameJobsTest.set(ui, "stageTicks", 40);
    call("tick");
    GameJobsTest.set(ui, "battle", null);
    GameJobsTest.set(ui, "stage", stage);
    call("unloadImages", (byte) 1);
    assertEquals(0, field(battle, "turnMode"));
    assertEquals(0, field(ui, "stageTicks"));
  }

  // The follower list: a scrolled row shows the city of the general it names
  @Test
  public void aScrolledFollowerRowShowsItsOwnGeneralsCity() throws Exception
  {
    Object followers = ((Object[]) field(ui, "idleGenerals"))[(Byte) field(ui, "activeIndex")];
    short[][] cards = (short[][]) field(ui, "cardStats");
    ((byte[]) field(ui, "stateCodes"))[1] = 3;
    list(followers, 0, 1, 2, 3, 4, 5, 6);
    for(int id = 0; id < 7; id++)
      cards[id][22] = (short) (id == 1 ? 3 : -1);
    call("pushPage", new String[] {"/uidata/chakanwujiang.uid"}, new int[][] {{0, -1}}, 1, call("collectButtonIds"));
    GameJobsTest.set(ui, "listOffset", 1);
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

  // Step 8, a computer lord's tactics: with 10000 money or more it tries no more tactics than are
  // still on sale, so the step ends with one or none left
  @Test(timeout = 10000)
  public void aRichComputerLordBuysOnlyTheTacticsStillOnSale() throws Exception
  {
    byte[] onSale = (byte[]) field(ui, "bagIndices");
    int[][] units = (int[][]) field(ui, "unitStats");
    GameJobsTest.set(ui, "activeUnit", (byte) 1);
    Arrays.fill(onSale, (byte) -1);
    onSale[3] = 5;
    units[1][21] = 10000;
    call("executeTask", (byte) 8);
    assertEquals(-1, onSale[3]);
    assertEquals(9400, units[1][21]);
    units[1][21] = 10000;
    call("executeTask", (byte) 8);
    assertEquals(10000, units[1][21]);
  }

  // A lord who cannot pay a charge and has no spare idle general loses one posted in a city: he
  // leaves the city and goes back to the candidates, as an idle general does
  @Test
  public void aBrokeLordLosesACityGeneralBackToTheCandidates() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats"), cities = (int[][]) field(ui, "enemyStats");
    short[][] cards = (short[][]) field(ui, "cardStats");
    Object candidates = field(ui, "candidateList"), city = ((Object[]) field(ui, "cityGenerals"))[2];
    list(lord("idleGenerals"), 29);
    list(lord("armies"), 29, 30);
    list(city, 30, 31);
    cards[30][22] = 2;
    ((byte[]) field(ui, "actionParams"))[2] = 1;
    cities[1][6] = units[0][24];
    cities[1][8] = 500;
    units[1][21] = 0;
    int pooled = ids(candidates).length;
    call("applyDamage", false, 100, 0, (byte) 1);
    assertArrayEquals(new int[] {29}, ids(lord("armies")));
    assertArrayEquals(new int[] {31}, ids(city));
    assertEquals(-1, cards[30][22]);
    assertEquals(pooled + 1, ids(candidates).length);
    assertEquals(30, ids(candidates)[pooled]);
  }

  // The card duel between two lords: a roll above the attacker's score and below both scores'
  // sum is the defender's win, also when the defender's score is the lower one
  @Test
  public void theDefenderWinsADuelOnARollAboveTheAttackersScore() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats"), cities = (int[][]) field(ui, "enemyStats");
    short[][] cards = (short[][]) field(ui, "cardStats");
    byte[] params = (byte[]) field(ui, "actionParams");
    params[0] = 10;
    params[2] = 1;
    cities[1][6] = units[0][24];
    cities[1][8] = 100;
    list(lord("effectSlots"));
    units[1][27] = 30;
    units[0][27] = 31;
    units[1][31] = units[0][31];
    cards[30][17] = 10;
    cards[31][17] = 5;
    cards[30][20] = 40;
    cards[31][20] = 40;
    units[1][21] = 10000;
    // Scores 40 and 30: a roll of 50 is the defender's win, and the attacker pays twice the charge
    nextRoll(0, 70, 50);
    call("attackUnit", 1, 0, (byte) 0);
    assertEquals(9800, units[1][21]);
  }

  // A computer lord's generals without an item take one each from the bag, of their stronger kind
  @Test
  public void aComputerLordsGeneralsTakeOneItemEachFromTheBag() throws Exception
  {
    short[][] cards = (short[][]) field(ui, "cardStats");
    list(lord("armies"), 30, 31);
    cards[30][12] = 0;
    cards[30][1] = 50;
    cards[30][2] = 10;
    cards[31][12] = 0;
    cards[31][1] = 10;
    cards[31][2] = 50;
    // Items 1 to 3 add 5 force, 13 to 15 add 5 wit.
    short[][] items = (short[][]) field(ui, "boardStats");
    for(int id : new int[] {1, 2, 3, 13, 14, 15})
    {
      items[id][1] = (short) (id < 13 ? 5 : 0);
      items[id][2] = (short) (id < 13 ? 0 : 5);
    }
    list(lord("bags"), 1, 2, 3, 13, 14, 15);
    call("assignPendingTargets", 1);
    assertEquals(1, cards[30][12]);
    assertEquals(55, cards[30][17]);
    assertEquals(13, cards[31][12]);
    assertEquals(55, cards[31][18]);
    assertArrayEquals(new int[] {2, 3, 14, 15}, ids(lord("bags")));
  }

  // Step 4, a computer lord's item purchase: the item joins the lord's bag and leaves the shop's
  // pool with every entry of its id
  @Test
  public void aComputerLordsBoughtItemJoinsItsBagAndLeavesThePool() throws Exception
  {
    Object pool = field(ui, "candidateGroup");
    buyer(1, 6000);
    list(pool, 1, 1, 4);
    call("executeTask", (byte) 4);
    assertEquals(5700, ((int[][]) field(ui, "unitStats"))[1][21]);
    assertArrayEquals(new int[] {1}, ids(lord("bags")));
    assertArrayEquals(new int[] {4}, ids(pool));
  }

  // Step 4: a computer lord with 6000 money buys no item dearer than a fifth of it, nor one of the
  // other kind than its generals hold
  @Test
  public void aComputerLordBuysNoItemAboveItsLimitOrOfTheOtherKind() throws Exception
  {
    buyer(5, 6000);
    ((short[]) field(ui, "equipItems"))[1] = 13;
    call("executeTask", (byte) 4);
    assertEquals(6000, ((int[][]) field(ui, "unitStats"))[1][21]);
    assertEquals(5, ((short[]) field(ui, "equipItems"))[0]);
  }

  // Step 6, a computer lord raising a general's wit: no further than its cap in column 5, and
  // nothing is paid once it is there
  @Test
  public void aComputerLordRaisesAGeneralsWitNoFurtherThanItsCap() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats");
    short[][] cards = (short[][]) field(ui, "cardStats");
    GameJobsTest.set(ui, "activeUnit", (byte) 1);
    list(lord("armies"), 30);
    cards[30][13] = 1;
    cards[30][2] = 59;
    cards[30][5] = 60;
    units[1][21] = 3000;
    nextRoll(1, 3, 3);
    call("executeTask", (byte) 6);
    assertEquals(60, cards[30][2]);
    assertEquals(2800, units[1][21]);
    call("executeTask", (byte) 6);
    assertEquals(60, cards[30][2]);
    assertEquals(2800, units[1][21]);
  }

  // Step 5, a computer lord's training: raising a general's stamina cap costs 200, and reviving a
  // fallen general (column 13 at 0) costs 600
  @Test
  public void aComputerLordPaysToRaiseAStaminaCapAndToReviveAFallenGeneral() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats");
    short[][] cards = (short[][]) field(ui, "cardStats");
    GameJobsTest.set(ui, "activeUnit", (byte) 1);
    list(lord("armies"), 30);
    cards[30][13] = 1;
    cards[30][20] = 50;
    cards[30][3] = 50;
    cards[30][6] = 100;
    units[1][21] = 1500;
    call("executeTask", (byte) 5);
    assertEquals(60, cards[30][3]);
    assertEquals(1300, units[1][21]);
    cards[30][13] = 0;
    cards[30][20] = 0;
    units[1][21] = 1500;
    call("executeTask", (byte) 5);
    assertEquals(1, cards[30][13]);
    assertEquals(60, cards[30][20]);
    assertEquals(900, units[1][21]);
  }

  // Step 10: a computer lord moving on an enemy city with no general fit to attack sends its idle
  // general with the most stamina, on a roll of 1 to 7 when the city's charge is below its money
  // and always when it is not
  @Test
  public void aComputerLordMovingOnAnEnemyCitySendsItsIdleGeneralWithTheMostStamina() throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats"), cities = (int[][]) field(ui, "enemyStats");
    short[][] cards = (short[][]) field(ui, "cardStats");
    GameJobsTest.set(ui, "activeUnit", (byte) 1);
    ((byte[]) field(ui, "actionParams"))[2] = 2;
    cities[2][6] = units[0][24];
    cities[2][5] = 0;
    cities[2][10] = 1000;
    units[1][22] = 0;
    list(lord("pendingLists"), 5);
    list(lord("idleGenerals"), 30, 31);
    cards[30][20] = 30;
    cards[31][20] = 50;
    list(((Object[]) field(ui, "cityGenerals"))[2], 32);
    for(int charge : new int[] {100, 1000})
    {
      cities[2][8] = charge;
      units[1][21] = 500;
      units[1][27] = 0;
      nextRoll(1, 10, 1);
      call("executeTask", (byte) 10);
      assertEquals(31, units[1][27]);
    }
  }

  // Lord 1 acts in step 4 with the money given; its one general holds force item 2, and the
  // shop's first slot holds the item given
  private static void buyer(int item, int money) throws Exception
  {
    GameJobsTest.set(ui, "activeUnit", (byte) 1);
    list(lord("idleGenerals"), 30);
    ((short[][]) field(ui, "cardStats"))[30][12] = 2;
    list(lord("bags"));
    short[] shop = (short[]) field(ui, "equipItems");
    Arrays.fill(shop, (short) -1);
    shop[0] = (short) item;
    ((int[][]) field(ui, "unitStats"))[1][21] = money;
  }

  // Lord 1's list of that name
  private static Object lord(String name) throws Exception
  {
    return ((Object[]) field(ui, name))[1];
  }

  // Sets a UnitLookup list to the ids given
  private static void list(Object list, int... ids) throws Exception
  {
    GameJobsTest.entries(list).clear();
    GameJobsTest.set(list, "size", 0);
    for(int id : ids)
      GameJobsTest.add(list, id);
  }

  private static int[] ids(Object list) throws Exception
  {
    java.util.Vector entries = GameJobsTest.entries(list);
    int[] ids = new int[entries.size()];
    for(int i = 0; i < ids.length; i++)
      ids[i] = ((byte[]) entries.elementAt(i))[0];
    return ids;
  }

  // Seeds the game's MathUtil (loaded by the MIDlet's class loader) so that its next
  // randomInt(low, high) gives value
  private static void nextRoll(int low, int high, int value) throws Exception
  {
    nextRoll(ui.getClass().getClassLoader().loadClass("unnamed.MathUtil"), low, high, value);
  }

  // Seeds that MathUtil class so that its next randomInt(low, high) gives value
  static void nextRoll(Class<?> mathUtil, int low, int high, int value) throws Exception
  {
    Field field = mathUtil.getDeclaredField("random");
    field.setAccessible(true);
    long seed = 0;
    while(low + Math.abs(new Random(seed).nextInt() % (high - low + 1)) != value)
      seed++;
    ((Random) field.get(null)).setSeed(seed);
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
