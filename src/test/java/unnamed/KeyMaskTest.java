/*
 * Checks KeyMask's bookkeeping of phone keys. Each press sets a bit from KeyMask.masks in both the
 * pressed and the held set. clear() drops only the pressed bits, and release drops the held one.
 * setMode discards unread presses only when the mode really changes.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyMaskTest
{
  @Test
  public void pressIsSeenOnceAndHeldUntilRelease()
  {
    KeyMask keys = new KeyMask("game.key", 171);
    keys.press(-1);
    assertEquals(KeyMask.masks[1], keys.getPressed());
    assertEquals(KeyMask.masks[1], keys.getHeld());
    keys.clear();
    assertEquals(0, keys.getPressed());
    assertEquals(KeyMask.masks[1], keys.getHeld());
    keys.release(-1);
    assertEquals(0, keys.getHeld());
  }

  @Test
  public void deviceKeyCodesReachTheirBits()
  {
    // MicroEmulator's codes: arrows -1..-4, fire -5, soft keys -6/-7, digits '0'..'9'
    int[][] codeToIndex = {{-2, 2}, {-3, 3}, {-4, 4}, {-5, 5}, {-6, 6}, {-7, 7}, {'0', 14}, {'2', 1}, {'8', 2}, {'4', 3}, {'6', 4}, {'5', 5}};
    for(int[] c : codeToIndex)
    {
      KeyMask keys = new KeyMask("game.key", 171);
      keys.press(c[0]);
      assertEquals("key " + c[0], KeyMask.masks[c[1]], keys.getPressed());
    }
    KeyMask keys = new KeyMask("game.key", 171);
    keys.press('*');
    assertEquals(0, keys.getPressed());
  }

  @Test
  public void changeOfModeDropsUnreadPresses()
  {
    KeyMask keys = new KeyMask("game.key", 171);
    keys.setMode((byte) 1);
    keys.press('0');
    keys.setMode((byte) 2);
    assertEquals(0, keys.getPressed());
    keys.press('0');
    // Mode 2 is already set, so the unread 0 press survives.
    keys.setMode((byte) 2);
    assertEquals(KeyMask.masks[14], keys.getPressed());
  }
}
