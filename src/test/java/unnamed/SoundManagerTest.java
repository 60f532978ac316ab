package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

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
}
