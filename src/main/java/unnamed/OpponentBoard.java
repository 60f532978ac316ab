package unnamed;

/**
 * The computer's hand. It draws, claims and discards by its strategy: 0 claims pungs and kongs,
 * 1 and 2 chows as well, 3 claims no melds and discards safe tiles. A claim is made on one call
 * of tryClaim; the next call reports it done (claimMode 1) until the claimer discards.
 */
public class OpponentBoard extends PlayerBoard
{
  public int strategy;
  public int skillCharges;
  public boolean skillReady;
  public boolean skillUsed;
  // Only the dealer's dealt hand can win before a discard
  public boolean canSelfDraw;
  public int[] winCodes = new int[0];
  public PlayerBoard rival;
  private boolean claimed;

  public void resetAi()
  {
    skillCharges = 3;
    skillReady = false;
    skillUsed = false;
    claimMode = 0;
    canSelfDraw = false;
    claimed = false;
    winCodes = new int[0];
  }

  public void sortTiles()
  {
    arrangeHand();
  }

  public void evaluateHand()
  {
    canSelfDraw = dealer && discardCount == 0;
  }

  // A side that has just claimed a discard takes no tile from the wall
  public void drawNext()
  {
    canSelfDraw = false;
    if(!claimed)
      drawTile();
  }

  /**
   * Answers the rival's discard (tile), or with tile -1 its own tiles: a win first (BattleView.state
   * 6; on the dealt hand only resultKind 4, which BattleView scores itself), then the melds its
   * strategy claims. A win on a discard needs minScore points; chowFlag 1 or a rival's kong
   * (rivalKongs) lets every strategy but 3 claim chows.
   */
  public boolean tryClaim(int tile, int minScore, int chowFlag, int kongCount, int rivalKongs)
  {
    if(claimed)
    {
      claimMode = 1;
      return true;
    }
    if(tile != -1)
    {
      if(checkActions(tile, false) && actions[4])
      {
        int[] codes = winPatterns(tile);
        if(score >= minScore)
        {
          winCodes = codes;
          BattleView.state = 6;
          return true;
        }
      }
      boolean chows = strategy == 1 || strategy == 2 || strategy != 3 && (chowFlag == 1 || rivalKongs > 0);
      if(strategy != 3 && actions[2])
        kong(tile, kongCount);
      else if(strategy != 3 && actions[1])
        pung(tile);
      else if(chows && actions[0])
        chi(tile, chiOptions[1] ? 1 : chiOptions[0] ? 0 : 2);
      else
        return false;
      claimed = true;
      return true;
    }
    if(!checkActions(-1, false))
      return false;
    if(actions[4])
    {
      if(canSelfDraw)
      {
        BattleView.resultKind = 4;
        return true;
      }
      int[] codes = winPatterns(-1);
      winCodes = new int[codes.length + 1];
      System.arraycopy(codes, 0, winCodes, 0, codes.length);
      winCodes[codes.length] = 83;
      score++;
      BattleView.state = 6;
      return true;
    }
    if(!actions[2])
      return false;
    kong(-1, kongCount);
    claimed = true;
    return true;
  }

  /**
   * Discards the tile that helps the hand least. Strategy 3, and every strategy but 2 once the
   * rival has declared a ready hand, prefers a tile the rival has discarded.
   */
  public void autoDiscard(int minScore, boolean rivalReady, int pendingDraws)
  {
    boolean safeFirst = strategy == 3 || rivalReady && strategy != 2;
    int best = -1;
    int bestValue = 0;
    for(int s = meldCount * 3; s < 14; s++)
    {
      if(hand[s] == 999)
        continue;
      int value = keepValue(hand[s]);
      if(safeFirst && !isSafe(hand[s]))
        value += 100;
      if(best == -1 || value < bestValue)
      {
        best = s;
        bestValue = value;
      }
    }
    discard(best);
    claimed = false;
    claimMode = 0;
    canSelfDraw = false;
  }

  // How much a tile joins the others: copies, then suit neighbours
  private int keepValue(int t)
  {
    int value = 4 * (tileCounts[t] - 1);
    if(t < 27)
    {
      for(int d = -2; d <= 2; d++)
        if(d != 0 && t + d >= 0 && (t + d) / 9 == t / 9)
          value += tileCounts[t + d] * (d == -1 || d == 1 ? 2 : 1);
      if(t % 9 != 0 && t % 9 != 8)
        value++;
    }
    return value;
  }

  private boolean isSafe(int t)
  {
    for(int i = 0; rival != null && i < rival.discardCount; i++)
      if(rival.discards[i] == t)
        return true;
    return false;
  }
}
