package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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
    Headless.main(new String[] {"--rms", "memory", "game.GameMidlet"});

    Object splash = waitForScreen("unnamed.SplashCanvas");
    // The sound question follows the splash picture; the left soft key answers yes.
    for(long end = System.currentTimeMillis() + 30000; GameJobsTest.screen().equals("unnamed.SplashCanvas") && System.currentTimeMillis() < end; Thread.sleep(500))
      GameJobsTest.press(LEFT_SOFT);
    Object ui = GameJobsTest.field(waitForScreen("unnamed.GameCanvas"), "uiManager");
    assertTrue(splash.getClass().getField("soundEnabled").getBoolean(null));

    waitForTopPage(ui, "/uidata/xuannvren.uid");
    // The left soft key picks the heroine and the intro pictures replace the page; the 0 key
    // skips them, then opens the title menu.
    pressUntilTopPage(LEFT_SOFT, ui, "");
    pressUntilTopPage(KEY_0, ui, "/uidata/fengmian.uid");
    // The title menu is the fengmian page with newload loaded behind it.
    assertEquals("/uidata/newload.uid", ((String[]) GameJobsTest.field(ui, "pageStack"))[1]);
  }

  private static Object waitForScreen(String className) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 30000;
    while(System.currentTimeMillis() < end)
    {
      MIDletAccess access = MIDletBridge.getMIDletAccess();
      Object current = access == null ? null : access.getDisplayAccess().getCurrent();
      if(current != null && current.getClass().getName().equals(className))
        return current;
      Thread.sleep(100);
    }
    fail("no " + className + " shown");
    return null;
  }

  private static void waitForTopPage(Object ui, String page) throws Exception
  {
    long end = System.currentTimeMillis() + 30000;
    while(!GameJobsTest.topPage(ui).equals(page) && System.currentTimeMillis() < end)
      Thread.sleep(100);
    assertEquals(page, GameJobsTest.topPage(ui));
  }

  // A screen reads keys only once it is running, so the key is pressed again until the page shows.
  private static void pressUntilTopPage(int keyCode, Object ui, String page) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while(!GameJobsTest.topPage(ui).equals(page) && System.currentTimeMillis() < end)
    {
      GameJobsTest.press(keyCode);
      Thread.sleep(500);
    }
    assertEquals(page, GameJobsTest.topPage(ui));
  }
}
