/*
 * Checks that UnitLookup keeps single bytes and whole arrays by position, that removeAt shifts
 * later entries down, and that clear empties it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnitLookupTest
{
  @Test
  public void keepsAndRemovesEntriesByPosition()
  {
    UnitLookup list = new UnitLookup();
    list.add((byte) 7);
    list.add((byte) 9);
    byte[] moved = {4};
    // assertSame below shows the array itself is stored, not a copy.
    list.add(moved);
    list.removeAt(0);
    assertEquals(2, list.size);
    assertEquals(9, list.get(0)[0]);
    assertSame(moved, list.get(1));
    list.clear();
    assertEquals(0, list.size);
  }
}
