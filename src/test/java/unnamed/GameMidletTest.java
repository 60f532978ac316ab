package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Starts game.GameMidlet in MicroEmulator's headless device and plays it with the phone's keys
// from the splash to the title page. MicroEmulator loads the MIDlet's classes itself (as on the
// phone, resources then load through any class), so the game's objects are read by reflection.
public class GameMidletTest
{
  private static final int LEFT_SOFT = -6;
  private static final int KEY_0 = 48;

  @Test
  public void playsFromTheSplashToTheTitlePage() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    // The sound question follows the splash picture; the left soft key answers yes.
    Object ui = GameJobsTest.startMidlet("memory", LEFT_SOFT, null);
    assertTrue(ui.getClass().getClassLoader().loadClass("unnamed.SplashCanvas").getField("soundEnabled").getBoolean(null));

    waitForTopPage(ui, "/uidata/xuannvren.uid");
    // The left soft key picks the heroine and the intro pictures replace the page; the 0 key
    // skips them, then opens the title menu.
    GameJobsTest.press(ui, LEFT_SOFT, () -> GameJobsTest.topPage(ui).equals(""), 500, 20000);
    GameJobsTest.press(ui, KEY_0, () -> GameJobsTest.topPage(ui).equals("/uidata/fengmian.uid"), 500, 20000);
    // The title menu is the fengmian page with newload loaded behind it.
    assertEquals("/uidata/newload.uid", ((String[]) GameJobsTest.field(ui, "pageStack"))[1]);
  }

  private static void waitForTopPage(Object ui, String page) throws Exception
  {
    long end = System.currentTimeMillis() + 30000;
    while(!GameJobsTest.topPage(ui).equals(page) && System.currentTimeMillis() < end)
      Thread.sleep(100);
    assertEquals(page, GameJobsTest.topPage(ui));
  }
}
