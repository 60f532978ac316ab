/*
 * Tests SoundManager's volume stepping, and playing the last entry of the "music" resource on a
 * copy of the class loaded through the MIDlet loader, so that its resource lookups succeed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SoundManagerTest
{
  @Test
  public void volumeCyclesThroughMuteBothWays()
  {
    // From 5, one step up wraps to 0, which is mute, and one step down from 0 goes back to 5.
    SoundManager.volume = 5;
    SoundManager.volumeUp();
    assertEquals(0, SoundManager.volume);
    SoundManager.volumeDown();
    assertEquals(5, SoundManager.volume);
  }

  @Test
  public void musicResourceHoldsPlayableEntriesUpToTheLast() throws Exception
  {
    // With no effect slots every entry is kept raw, so playing entry 29 needs the whole file read.
    Class sound = SpriteTest.midletClass(SoundManager.class.getName());
    // Entries 23 to 26 and from 28 onward are typed MIDI, and the rest AMR.
    String[] types = new String[30];
    for(int n = 0; n < types.length; n++)
      types[n] = (n >= 23 && n <= 26) || n >= 28 ? "audio/midi" : "audio/amr";
    sound.getConstructor(int.class, String.class, String[].class, int.class).newInstance(0, "music", types, 3);
    sound.getMethod("playSound", int.class).invoke(null, 29);
    // The MIDlet-loaded class has its own statics, apart from this test's SoundManager, so its
    // field is read by reflection.
    assertEquals(29, sound.getField("musicIndex").get(null));
    sound.getMethod("stopAll").invoke(null);
  }
}
