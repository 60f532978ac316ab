package unnamed;

import java.util.Random;

/** Random and arithmetic helpers; every random range includes both of its bounds. */
public final class MathUtil
{
  private static final Random random = new Random();
  private static int[] pool = new int[0];
  private static int poolSize;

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

  // The decimal digit of value at place (1, 10, 100...), or -1 for a leading zero above the ones
  public static int digit(int value, int place)
  {
    if(place > 1 && value < place)
      return -1;
    return (value / place) % 10;
  }

  // Fill the pool of a draw without repeats with lo to hi
  public static void fillPool(int lo, int hi)
  {
    pool = new int[hi - lo + 1];
    for(poolSize = 0; poolSize < pool.length; poolSize++)
      pool[poolSize] = lo + poolSize;
  }

  // Take a value out of the pool, as if it had been drawn
  public static void removeFromPool(int value)
  {
    for(int n = 0; n < poolSize; n++)
      if(pool[n] == value)
      {
        pool[n] = pool[--poolSize];
        return;
      }
  }

  // Draw a value that has not come out since the pool was filled
  public static int drawFromPool()
  {
    int n = randomInt(0, poolSize - 1);
    int value = pool[n];
    pool[n] = pool[--poolSize];
    return value;
  }

  public static void clearPool()
  {
    poolSize = 0;
  }
}
