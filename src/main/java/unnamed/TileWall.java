package unnamed;

/**
 * The wall of a mahjong hand: 136 tiles, four of each of the 34 kinds (ids 0-8, 9-17 and 18-26
 * are the three suits 1 to 9, 27-33 the winds and dragons). BattleView.wallIndex is the next
 * tile to draw; the boards draw from the front.
 */
public class TileWall
{
  public int[] tiles = new int[136];
  // How many tiles of each kind have left the wall (hands, melds and discards)
  public int[] counts = new int[34];
  // The opening skill the deal plays out (0 = none)
  public int skill;
  public boolean skillSealed;
  // Smallest score the opponent needs to claim a win on a discard
  public int minWinScore;
  // 1 lets the opponent claim chows whatever its strategy
  public int chowFlag;
  public int[] playerOpening = new int[0];
  public int[] opponentOpening = new int[0];

  public TileWall()
  {
    reset();
  }

  public void reset()
  {
    refill();
    skill = 0;
    minWinScore = 0;
    chowFlag = 0;
  }

  // All 136 tiles back in the wall, in order, and no opening tiles
  private void refill()
  {
    for(int i = 0; i < tiles.length; i++)
      tiles[i] = i % 34;
    for(int i = 0; i < counts.length; i++)
      counts[i] = 0;
    playerOpening = new int[0];
    opponentOpening = new int[0];
  }

  /**
   * Shuffles the wall. A side with the opening skill is dealt its opening tiles first: a pung of
   * one kind, two pungs for the anger skills 46 and 52, none for 53 and 54. The player's hand
   * takes tiles 0-12 (0-13 as dealer) and the opponent's the next ones.
   */
  public void deal(boolean playerDealer, boolean opponentDealer, boolean playerSkill, boolean opponentSkill)
  {
    refill();
    for(int i = tiles.length - 1; i > 0; i--)
    {
      int j = MathUtil.randomInt(0, i);
      int t = tiles[i];
      tiles[i] = tiles[j];
      tiles[j] = t;
    }
    if(playerSkill)
      playerOpening = placeOpening(0);
    else if(opponentSkill)
      opponentOpening = placeOpening(playerDealer ? 14 : 13);
  }

  // Moves the opening tiles to the wall positions from start on
  private int[] placeOpening(int start)
  {
    int pungs = skill == 46 || skill == 52 ? 2 : 1;
    if(skill == 53 || skill == 54)
      pungs = 0;
    int[] opening = new int[pungs * 3];
    int kind = MathUtil.randomInt(0, 33);
    for(int n = 0; n < opening.length; n++)
    {
      if(n == 3)
        kind = (kind + MathUtil.randomInt(1, 33)) % 34;
      opening[n] = kind;
      for(int i = 0; i < tiles.length && tiles[start + n] != kind; i++)
        if(tiles[i] == kind && (i < start || i > start + n))
        {
          tiles[i] = tiles[start + n];
          tiles[start + n] = kind;
          break;
        }
    }
    return opening;
  }
}
