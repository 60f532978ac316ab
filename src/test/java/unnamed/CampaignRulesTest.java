package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
