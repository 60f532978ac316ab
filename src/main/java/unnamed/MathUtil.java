package unnamed;

import java.util.Random;

/** Random and arithmetic helpers; every random range includes both of its bounds. */
public final class MathUtil
{
  private static final Random random = new Random();

  // A number from lo to hi, both included
  public static int randomInt(int lo, int hi)
  {
    return lo + Math.abs(random.nextInt() % (hi - lo + 1));
  }

  public static int maxOf(int a, int b)
  {
    return a > b ? a : b;
  }

  public static int minOf(int a, int b)
  {
    return a < b ? a : b;
  }
}
