package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

public class SoundManagerTest
{
  @Test
  public void volumeCyclesThroughMuteBothWays()
  {
    SoundManager.volume = 5;
    SoundManager.volumeUp();
    assertEquals(0, SoundManager.volume);
    SoundManager.volumeDown();
    assertEquals(5, SoundManager.volume);
  }

  @Test
  public void musicResourceHoldsPlayableEntriesUpToTheLast() throws Exception
  {
    // The game's classes are loaded as MicroEmulator loads a MIDlet's, so that its
    // getResourceAsStream finds the resource. With no effect slots every entry is kept raw, so
    // playing entry 29 needs the whole file read.
    MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());
    loader.addURL(SoundManager.class.getProtectionDomain().getCodeSource().getLocation());
    loader.disableClassPreporcessing(Injected.class);
    loader.addClassURL(Injected.class.getName());
    MIDletResourceLoader.classLoader = loader;
    Class sound = loader.loadClass(SoundManager.class.getName());
    String[] types = new String[30];
    for(int n = 0; n < types.length; n++)
      types[n] = (n >= 23 && n <= 26) || n >= 28 ? "audio/midi" : "audio/amr";
    sound.getConstructor(int.class, String.class, String[].class, int.class).newInstance(0, "music", types, 3);
    sound.getMethod("playSound", int.class).invoke(null, 29);
    assertEquals(29, sound.getField("musicIndex").get(null));
    sound.getMethod("stopAll").invoke(null);
  }
}
