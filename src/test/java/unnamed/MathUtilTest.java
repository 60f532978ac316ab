/*
 * Tests MathUtil's static helpers: that randomInt's range is inclusive at both ends, that the pool
 * hands out each remaining value once, and digit extraction by place value. The pool test clears
 * the pool when it ends.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest
{
  @Test
  public void randomIntReachesBothBoundsAndNothingOutside()
  {
    boolean low = false, high = false;
    // With 2000 draws over four values, the chance of never hitting 3 or 6 is negligible, so the
    // final bound check should not fail by luck.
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

  @Test
  public void poolDrawsEachRemainingValueOnce()
  {
    // Filling 2 to 7 and removing 4 leaves five values, so five draws empty the pool; indexes 0, 1
    // and 4 must stay unseen.
    MathUtil.fillPool(2, 7);
    MathUtil.removeFromPool(4);
    boolean[] seen = new boolean[8];
    for(int n = 0; n < 5; n++)
    {
      int v = MathUtil.drawFromPool();
      assertFalse(seen[v]);
      seen[v] = true;
    }
    assertFalse(seen[4] || seen[0] || seen[1]);
    MathUtil.clearPool();
  }

  @Test
  public void digitDropsLeadingZerosButKeepsTheOnes()
  {
    // The tens of 7 is a leading zero and gives -1, while the ones of 0 and the inner zero of 105
    // both stay 0.
    assertEquals(-1, MathUtil.digit(7, 10));
    assertEquals(0, MathUtil.digit(0, 1));
    assertEquals(0, MathUtil.digit(105, 10));
    assertEquals(1, MathUtil.digit(105, 100));
  }
}
