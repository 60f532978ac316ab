/*
 * Tests SaveStore's packing of int and short arrays into bytes, and its save and load by store
 * name, on an in-memory record store manager. Before each test, a dynamic proxy implementing
 * MicroEmulator is installed that answers getRecordStoreManager and returns null for any other
 * call. After each test, the emulator that was there before is put back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class SaveStoreTest
{
  private MicroEmulator previous;

  // MicroEmulator's record stores, kept in memory, outside the emulator window
  @Before
  public void useMemoryRecordStores()
  {
    // MIDletBridge holds the emulator statically, so it is saved here for restore to reinstall,
    // and the proxy does not stay in place for later tests.
    previous = MIDletBridge.getMicroEmulator();
    final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? stores : null));
  }

  @After
  public void restore()
  {
    MIDletBridge.setMicroEmulator(previous);
  }

  @Test
  public void saveThenLoadRoundTrips()
  {
    // Saving twice under one name replaces the first record, so the third value loads as 5; -70000
    // checks that values outside the short range survive. Asking for fewer ints truncates, and
    // asking for more pads with zeros.
    SaveStore.save(SaveStore.toBytes(new int[] {1, -70000, 3}), "SGMJ_mode_0");
    SaveStore.save(SaveStore.toBytes(new int[] {1, -70000, 5}), "SGMJ_mode_0");
    assertArrayEquals(new int[] {1, -70000}, SaveStore.toInts(SaveStore.load("SGMJ_mode_0"), 2));
    assertArrayEquals(new int[] {1, -70000, 5, 0}, SaveStore.toInts(SaveStore.load("SGMJ_mode_0"), 4));
    SaveStore.save(SaveStore.toBytes(new short[] {-2, 300}), "SGMJ_score");
    assertArrayEquals(new short[] {-2, 300}, SaveStore.toShorts(SaveStore.load("SGMJ_score"), 2));
  }

  @Test
  public void missingStoreLoadsAsZeros()
  {
    // A store never saved loads as null, which toShorts and toInts turn into all-zero arrays of
    // the requested length.
    assertNull(SaveStore.load("SGMJ_lader_enter"));
    assertArrayEquals(new short[41], SaveStore.toShorts(SaveStore.load("SGMJ_lader_enter"), 41));
    assertArrayEquals(new int[2], SaveStore.toInts(SaveStore.load("SGMJ_lader_enter"), 2));
  }
}
