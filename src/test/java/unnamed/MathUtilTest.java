package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest
{
  @Test
  public void randomIntReachesBothBoundsAndNothingOutside()
  {
    boolean low = false, high = false;
    for(int n = 0; n < 2000; n++)
    {
      int r = MathUtil.randomInt(3, 6);
      assertTrue(r >= 3 && r <= 6);
      low |= r == 3;
      high |= r == 6;
    }
    assertTrue(low && high);
    assertEquals(0, MathUtil.randomInt(0, 0));
  }
}
