package unnamed;

/** Turns the phone's key codes into bit masks: the keys pressed since the last clear, and the keys held down. */
public final class KeyMask
{
  // masks[n] is the bit of key n: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left soft key, 7 right soft key,
  // 14 the 0 key (8 to 13 have no key that the game reads)
  public static final int[] masks = new int[15];
  static
  {
    for(int n = 0; n < masks.length; n++)
      masks[n] = 1 << n;
  }

  private int pressed;
  private int held;
  private byte mode;

  // The name and the number are read by nothing in the game
  public KeyMask(String name, int number)
  {}

  // The bit of a MIDP key code: the arrows, fire and soft keys (-1 to -7), with 2, 8, 4, 6 and 5 as the arrows
  // and fire; 0 for a key the game does not read
  private static int bitOf(int keyCode)
  {
    switch(keyCode)
    {
      case -1: case '2': return masks[1];
      case -2: case '8': return masks[2];
      case -3: case '4': return masks[3];
      case -4: case '6': return masks[4];
      case -5: case '5': return masks[5];
      case -6: return masks[6];
      case -7: return masks[7];
      case '0': return masks[14];
    }
    return 0;
  }

  public void press(int keyCode)
  {
    pressed |= bitOf(keyCode);
    held |= bitOf(keyCode);
  }

  public void release(int keyCode)
  {
    held &= ~bitOf(keyCode);
  }

  public int getPressed()
  {
    return pressed;
  }

  public int getHeld()
  {
    return held;
  }

  // Forget the presses read so far; keys still down stay held until they are released
  public void clear()
  {
    pressed = 0;
  }

  // A change of mode (1 on the splash, 2 after it) drops the presses not read yet, so that they do not act
  // on the next screen
  public void setMode(byte mode)
  {
    if(mode != this.mode)
      pressed = 0;
    this.mode = mode;
  }
}
