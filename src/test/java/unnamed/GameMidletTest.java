package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Enumeration;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// Starts game.GameMidlet in MicroEmulator's headless device and plays it with the phone's keys
// from the splash to the title page.
public class GameMidletTest
{
  private static final int LEFT_SOFT = -6;
  private static final int KEY_0 = 48;

  @Test
  public void playsFromTheSplashToTheTitlePage() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--appclassloader", "system", "game.GameMidlet"});

    waitForScreen(SplashCanvas.class);
    // The sound question follows the splash picture; the left soft key answers yes.
    Thread.sleep(2500);
    press(LEFT_SOFT);
    UiManager ui = uiManager((GameCanvas) waitForScreen(GameCanvas.class));
    assertTrue(SplashCanvas.soundEnabled);

    waitForTopPage(ui, "/uidata/xuannvren.uid");
    // The left soft key picks the heroine; the intro pictures replace the page.
    press(LEFT_SOFT);
    long end = System.currentTimeMillis() + 20000;
    while(ui.stackDepth != 0 && System.currentTimeMillis() < end)
      Thread.sleep(100);
    // The 0 key skips the intro, then opens the title menu.
    while(!topPage(ui).equals("/uidata/newload.uid") && System.currentTimeMillis() < end)
    {
      press(KEY_0);
      Thread.sleep(500);
    }
    assertEquals("/uidata/newload.uid", topPage(ui));
    assertEquals("/uidata/fengmian.uid", ui.pageStack[0]);
  }

  private static Object waitForScreen(Class type) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 30000;
    while(System.currentTimeMillis() < end)
    {
      MIDletAccess access = MIDletBridge.getMIDletAccess();
      Object current = access == null ? null : access.getDisplayAccess().getCurrent();
      if(type.isInstance(current))
        return current;
      Thread.sleep(100);
    }
    fail("no " + type.getName() + " shown");
    return null;
  }

  private static void waitForTopPage(UiManager ui, String page) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 30000;
    while(!topPage(ui).equals(page) && System.currentTimeMillis() < end)
      Thread.sleep(100);
    assertEquals(page, topPage(ui));
  }

  private static String topPage(UiManager ui)
  {
    int depth = ui.stackDepth;
    return depth == 0 ? "" : ui.pageStack[depth - 1];
  }

  // Presses and releases the device button with this key code, as a player would.
  private static void press(int keyCode)
  {
    Device device = DeviceFactory.getDevice();
    J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
    for(Enumeration e = device.getButtons().elements(); e.hasMoreElements();)
    {
      J2SEButton button = (J2SEButton) e.nextElement();
      if(button.getKeyCode() == keyCode)
      {
        input.buttonPressed(button, '\0');
        input.buttonReleased(button, '\0');
        return;
      }
    }
    fail("no button " + keyCode);
  }

  private static UiManager uiManager(GameCanvas canvas) throws Exception
  {
    Field field = GameCanvas.class.getDeclaredField("uiManager");
    field.setAccessible(true);
    return (UiManager) field.get(canvas);
  }
}
