package unnamed;

import java.util.Vector;

/**
 * One side's mahjong hand. Slots from meldCount * 3 to 12 hold the concealed tiles in order and
 * slot 13 the drawn tile (999 = empty); the slots below meldCount * 3 belong to the melds. A meld
 * is {tile, tile, tile, fourth tile, kind}, kind 1 chow, 2 pung, 3 kong, 4 concealed kong.
 */
public class PlayerBoard
{
  public TileWall wall;
  public int characterId;
  public int energy;
  public int score;
  public boolean dealer;
  public boolean openingSkill;
  public boolean firstDrawWin;
  public boolean firstDiscardWin;
  public boolean effectActive;
  public int effectTurns;
  public int claimMode;
  public int[] hand = new int[14];
  public int[][] melds = new int[4][5];
  public int meldCount;
  public int[] discards = new int[64];
  public int discardCount;
  // Concealed tiles of each kind, the drawn one included
  public int[] tileCounts = new int[34];
  // Offered actions in menu order: chow, pung, kong, ready hand, win
  public boolean[] actions = new boolean[5];
  // Chows that take the offered tile as the top, middle or bottom tile
  public boolean[] chiOptions = new boolean[3];
  // Slots of the tiles two below, one below, one above and two above the offered tile, or -1
  public int[] chiPositions = new int[4];
  // For each slot, the tiles the hand waits on once that slot is discarded
  public Vector[] readyWaits = new Vector[14];
  public final Slot drawSlot = new Slot();
  private int[] bestCodes;
  private int bestPoints;

  /** The tile shown as the winning one. */
  public static final class Slot
  {
    public int tile;
  }

  public PlayerBoard()
  {
    for(int i = 0; i < readyWaits.length; i++)
      readyWaits[i] = new Vector();
    reset();
  }

  public void reset()
  {
    for(int i = 0; i < hand.length; i++)
      hand[i] = 999;
    for(int i = 0; i < melds.length; i++)
      for(int j = 0; j < melds[i].length; j++)
        melds[i][j] = 0;
    for(int i = 0; i < tileCounts.length; i++)
      tileCounts[i] = 0;
    for(int i = 0; i < readyWaits.length; i++)
      readyWaits[i].removeAllElements();
    for(int i = 0; i < actions.length; i++)
      actions[i] = false;
    meldCount = 0;
    discardCount = 0;
    score = 0;
    claimMode = 0;
    openingSkill = false;
    firstDrawWin = false;
    firstDiscardWin = false;
    effectActive = false;
    effectTurns = 0;
    drawSlot.tile = 999;
  }

  public void release()
  {
    wall = null;
  }

  public void setMode(byte mode)
  {
    claimMode = mode;
  }

  // 13 tiles from the wall, 14 for the dealer
  public void dealHand()
  {
    int[] tiles = new int[dealer ? 14 : 13];
    for(int i = 0; i < tiles.length; i++)
    {
      tiles[i] = wall.tiles[BattleView.wallIndex++];
      wall.counts[tiles[i]]++;
    }
    rebuild(tiles);
  }

  // Sorts the concealed tiles; the drawn tile stays in slot 13
  public void arrangeHand()
  {
    for(int i = meldCount * 3 + 1; i < 13; i++)
      for(int j = i; j > meldCount * 3 && hand[j - 1] > hand[j]; j--)
      {
        int t = hand[j];
        hand[j] = hand[j - 1];
        hand[j - 1] = t;
      }
  }

  public void drawTile()
  {
    hand[13] = wall.tiles[BattleView.wallIndex++];
    wall.counts[hand[13]]++;
    tileCounts[hand[13]]++;
  }

  public void discard(int slot)
  {
    discards[discardCount++] = hand[slot];
    hand[slot] = 999;
    rebuild(concealed());
  }

  // choice 0 melds the two tiles below the offered one, 1 one below and one above, 2 the two above
  public void chi(int tile, int choice)
  {
    int low = tile - 2 + choice;
    int[] meld = melds[meldCount];
    for(int i = 0; i < 3; i++)
    {
      meld[i] = low + i;
      if(low + i != tile)
        take(low + i);
    }
    meld[4] = 1;
    meldCount++;
    rebuild(concealed());
  }

  public void pung(int tile)
  {
    take(tile);
    take(tile);
    int[] meld = melds[meldCount++];
    meld[0] = meld[1] = meld[2] = tile;
    meld[4] = 2;
    rebuild(concealed());
  }

  /**
   * Kongs the offered tile, or with tile -1 four concealed tiles or a pung and its fourth tile,
   * then draws the replacement tile. Returns kongCount + 1, the number of kongs so far.
   */
  public int kong(int tile, int kongCount)
  {
    int kind = tile != -1 ? tile : kongKind();
    int added = -1;
    for(int i = 0; i < meldCount; i++)
      if(tile == -1 && melds[i][4] == 2 && melds[i][0] == kind && tileCounts[kind] < 4)
        added = i;
    if(added != -1)
    {
      take(kind);
      melds[added][3] = kind;
      melds[added][4] = 3;
    } else
    {
      for(int i = tile != -1 ? 1 : 0; i < 4; i++)
        take(kind);
      int[] meld = melds[meldCount++];
      meld[0] = meld[1] = meld[2] = meld[3] = kind;
      meld[4] = tile != -1 ? 3 : 4;
    }
    rebuild(concealed());
    drawTile();
    return kongCount + 1;
  }

  public void findChiOptions(int tile)
  {
    for(int i = 0; i < 4; i++)
    {
      int t = tile + (i < 2 ? i - 2 : i - 1);
      chiPositions[i] = -1;
      if(tile < 27 && t >= 0 && t / 9 == tile / 9)
        for(int s = 13; s >= meldCount * 3; s--)
          if(hand[s] == t)
            chiPositions[i] = s;
    }
    for(int i = 0; i < 3; i++)
      chiOptions[i] = chiPositions[i] != -1 && chiPositions[i + 1] != -1;
  }

  /**
   * Sets actions for an offered discard (tile) or, with tile -1, for the hand's own 14 tiles; a
   * tile below -1 offers nothing. After a ready hand is declared (readyDeclared) only the win is
   * offered. Returns whether any action is open.
   */
  public boolean checkActions(int tile, boolean readyDeclared)
  {
    for(int i = 0; i < actions.length; i++)
      actions[i] = false;
    for(int i = 0; i < chiOptions.length; i++)
      chiOptions[i] = false;
    for(int i = 0; i < readyWaits.length; i++)
      readyWaits[i].removeAllElements();
    if(tile >= 0)
    {
      if(!readyDeclared)
      {
        findChiOptions(tile);
        actions[0] = chiOptions[0] || chiOptions[1] || chiOptions[2];
        actions[1] = tileCounts[tile] >= 2;
        actions[2] = tileCounts[tile] >= 3;
      }
      tileCounts[tile]++;
      actions[4] = isWin();
      tileCounts[tile]--;
      if(actions[4] && discardCount == 0 && meldCount == 0 && !dealer)
        firstDiscardWin = true;
    } else if(tile == -1 && hand[13] != 999)
    {
      actions[4] = isWin();
      if(!readyDeclared)
      {
        actions[2] = kongKind() != -1;
        for(int s = meldCount * 3; s < 14; s++)
        {
          tileCounts[hand[s]]--;
          for(int k = 0; k < 34; k++)
          {
            tileCounts[k]++;
            if(tileCounts[k] <= 4 && isWin() && !readyWaits[s].contains(new Integer(k)))
              readyWaits[s].addElement(new Integer(k));
            tileCounts[k]--;
          }
          tileCounts[hand[s]]++;
          actions[3] |= readyWaits[s].size() > 0;
        }
      }
    }
    return actions[0] || actions[1] || actions[2] || actions[3] || actions[4];
  }

  /**
   * The hand codes of the won hand (HandTable) with tile as the claimed tile, or -1 when the
   * hand won on its own draw; score becomes their points.
   */
  public int[] winPatterns(int tile)
  {
    drawSlot.tile = tile != -1 ? tile : hand[13];
    if(tile != -1)
      tileCounts[tile]++;
    bestCodes = new int[0];
    bestPoints = -1;
    if(meldCount == 0 && orphans())
      keep(new int[] {6});
    else
    {
      if(meldCount == 0 && pairs())
        sevenPairs();
      for(int pair = 0; pair < 34; pair++)
        if(tileCounts[pair] >= 2)
        {
          tileCounts[pair] -= 2;
          split(0, new int[4], 0, pair, tile);
          tileCounts[pair] += 2;
        }
    }
    if(tile != -1)
      tileCounts[tile]--;
    score = bestPoints < 0 ? 0 : bestPoints;
    return bestCodes;
  }

  // Whether the concealed tiles make a winning hand with the melds
  boolean isWin()
  {
    if(meldCount == 0 && (orphans() || pairs()))
      return true;
    for(int pair = 0; pair < 34; pair++)
      if(tileCounts[pair] >= 2)
      {
        tileCounts[pair] -= 2;
        boolean sets = sets(0);
        tileCounts[pair] += 2;
        if(sets)
          return true;
      }
    return false;
  }

  // A kind that can be konged from the hand, or -1
  int kongKind()
  {
    for(int k = 0; k < 34; k++)
      if(tileCounts[k] == 4)
        return k;
    for(int i = 0; i < meldCount; i++)
      if(melds[i][4] == 2 && tileCounts[melds[i][0]] > 0)
        return melds[i][0];
    return -1;
  }

  // Removes one concealed tile of the kind
  private void take(int kind)
  {
    for(int s = 13; s >= 0; s--)
      if(hand[s] == kind)
      {
        hand[s] = 999;
        return;
      }
  }

  // The concealed tiles still in the hand (rebuild leaves the meld slots empty)
  private int[] concealed()
  {
    int n = 0;
    int[] tiles = new int[14];
    for(int s = 0; s < 14; s++)
      if(hand[s] != 999)
        tiles[n++] = hand[s];
    int[] result = new int[n];
    System.arraycopy(tiles, 0, result, 0, n);
    return result;
  }

  // Lays the concealed tiles out sorted from slot meldCount * 3; a tile beyond slot 12 goes to 13
  private void rebuild(int[] tiles)
  {
    for(int i = 1; i < tiles.length; i++)
      for(int j = i; j > 0 && tiles[j - 1] > tiles[j]; j--)
      {
        int t = tiles[j];
        tiles[j] = tiles[j - 1];
        tiles[j - 1] = t;
      }
    for(int s = 0; s < 14; s++)
      hand[s] = 999;
    for(int i = 0; i < tileCounts.length; i++)
      tileCounts[i] = 0;
    for(int i = 0; i < tiles.length; i++)
    {
      hand[i < 13 - meldCount * 3 ? meldCount * 3 + i : 13] = tiles[i];
      tileCounts[tiles[i]]++;
    }
  }

  private boolean orphans()
  {
    int pairs = 0;
    for(int k = 0; k < 34; k++)
    {
      boolean orphan = k >= 27 || k % 9 == 0 || k % 9 == 8;
      if(orphan && tileCounts[k] == 0 || !orphan && tileCounts[k] > 0 || tileCounts[k] > 2)
        return false;
      if(tileCounts[k] == 2)
        pairs++;
    }
    return pairs == 1;
  }

  private boolean pairs()
  {
    int pairs = 0;
    for(int k = 0; k < 34; k++)
    {
      if(tileCounts[k] % 2 != 0)
        return false;
      pairs += tileCounts[k] / 2;
    }
    return pairs == 7;
  }

  // Whether the counts from kind k on split into pungs and chows
  private boolean sets(int k)
  {
    while(k < 34 && tileCounts[k] == 0)
      k++;
    if(k == 34)
      return true;
    boolean found = false;
    if(tileCounts[k] >= 3)
    {
      tileCounts[k] -= 3;
      found = sets(k);
      tileCounts[k] += 3;
    }
    if(!found && k < 27 && k % 9 < 7 && tileCounts[k + 1] > 0 && tileCounts[k + 2] > 0)
    {
      tileCounts[k]--;
      tileCounts[k + 1]--;
      tileCounts[k + 2]--;
      found = sets(k);
      tileCounts[k]++;
      tileCounts[k + 1]++;
      tileCounts[k + 2]++;
    }
    return found;
  }

  // Every split of the concealed tiles into sets (pung k, chow 100 + lowest), each one scored
  private void split(int k, int[] sets, int n, int pair, int tile)
  {
    while(k < 34 && tileCounts[k] == 0)
      k++;
    if(k == 34)
    {
      if(n + meldCount == 4)
        score(sets, n, pair, tile);
      return;
    }
    if(n == 4)
      return;
    if(tileCounts[k] >= 3)
    {
      tileCounts[k] -= 3;
      sets[n] = k;
      split(k, sets, n + 1, pair, tile);
      tileCounts[k] += 3;
    }
    if(k < 27 && k % 9 < 7 && tileCounts[k + 1] > 0 && tileCounts[k + 2] > 0)
    {
      tileCounts[k]--;
      tileCounts[k + 1]--;
      tileCounts[k + 2]--;
      sets[n] = 100 + k;
      split(k, sets, n + 1, pair, tile);
      tileCounts[k]++;
      tileCounts[k + 1]++;
      tileCounts[k + 2]++;
    }
  }

  private void keep(int[] codes)
  {
    int points = 0;
    for(int i = 0; i < codes.length; i++)
      points += HandTable.scores[codes[i]][1];
    if(points > bestPoints)
    {
      bestPoints = points;
      bestCodes = codes;
    }
  }

  private void sevenPairs()
  {
    int[] codes = new int[4];
    int n = 0;
    codes[n++] = 18;
    int suits = suitsOf(tileCounts);
    n = flushCodes(codes, n, suits);
    if(suits == 8)
      codes[n++] = 10;
    if(simples(tileCounts))
      codes[n++] = 67;
    int[] result = new int[n];
    System.arraycopy(codes, 0, result, 0, n);
    keep(result);
  }

  // Scores one split: the melds plus the concealed sets and the pair
  private void score(int[] sets, int n, int pair, int tile)
  {
    int all = meldCount + n;
    int[] kind = new int[all];
    boolean[] chow = new boolean[all];
    int kongsOpen = 0;
    int kongsHidden = 0;
    int concealedPungs = 0;
    int open = 0;
    for(int i = 0; i < meldCount; i++)
    {
      kind[i] = melds[i][0];
      chow[i] = melds[i][4] == 1;
      if(melds[i][4] == 3)
        kongsOpen++;
      if(melds[i][4] == 4)
      {
        kongsHidden++;
        concealedPungs++;
      } else
        open++;
    }
    for(int i = 0; i < n; i++)
    {
      kind[meldCount + i] = sets[i] % 100;
      chow[meldCount + i] = sets[i] >= 100;
      if(sets[i] < 100 && sets[i] != tile)
        concealedPungs++;
    }
    int[] used = new int[34];
    used[pair] += 2;
    int pungs = 0;
    int dragons = 0;
    int winds = 0;
    int orphanPungs = 0;
    for(int i = 0; i < all; i++)
      if(chow[i])
      {
        used[kind[i]]++;
        used[kind[i] + 1]++;
        used[kind[i] + 2]++;
      } else
      {
        used[kind[i]] += 3;
        pungs++;
        if(kind[i] >= 31)
          dragons++;
        else if(kind[i] >= 27)
          winds++;
        else if(kind[i] % 9 == 0 || kind[i] % 9 == 8)
          orphanPungs++;
      }
    int[] codes = new int[24];
    int c = 0;
    boolean honoursOnly = suitsOf(used) == 8;
    boolean terminalsOnly = true;
    boolean orphansOnly = true;
    for(int k = 0; k < 34; k++)
      if(used[k] > 0)
      {
        boolean terminal = k < 27 && (k % 9 == 0 || k % 9 == 8);
        terminalsOnly &= terminal;
        orphansOnly &= terminal || k >= 27;
      }
    boolean pungsDone = false;
    if(winds == 4)
    {
      codes[c++] = 0;
      pungsDone = true;
    } else if(winds == 3 && pair >= 27 && pair < 31)
      codes[c++] = 8;
    if(dragons == 3)
      codes[c++] = 1;
    else if(dragons == 2 && pair >= 31)
      codes[c++] = 9;
    else if(dragons == 2)
      codes[c++] = 53;
    else if(dragons == 1)
      codes[c++] = 58;
    if(kongsOpen + kongsHidden == 4)
      codes[c++] = 4;
    else if(kongsOpen + kongsHidden == 3)
      codes[c++] = 16;
    else
    {
      if(kongsHidden == 2)
        codes[c++] = 52;
      else if(kongsHidden == 1)
        codes[c++] = 66;
      if(kongsOpen == 2)
        codes[c++] = 56;
      else if(kongsOpen == 1)
        codes[c++] = 73;
    }
    if(honoursOnly || terminalsOnly || orphansOnly)
    {
      codes[c++] = honoursOnly ? 10 : terminalsOnly ? 7 : 17;
      pungsDone = true;
      orphanPungs = 0;
    }
    if(concealedPungs == 4)
    {
      codes[c++] = 11;
      pungsDone = true;
    } else if(concealedPungs == 3)
      codes[c++] = 32;
    else if(concealedPungs == 2)
      codes[c++] = 65;
    if(pungs == 4 && !pungsDone)
      codes[c++] = 47;
    if(!honoursOnly)
      c = flushCodes(codes, c, suitsOf(used));
    for(int s = 0; s < 27; s += 9)
    {
      boolean[] starts = new boolean[3];
      for(int i = 0; i < all; i++)
        if(chow[i] && kind[i] - s >= 0 && kind[i] - s < 9 && (kind[i] - s) % 3 == 0)
          starts[(kind[i] - s) / 3] = true;
      if(starts[0] && starts[1] && starts[2])
        codes[c++] = 27;
    }
    for(int i = 0; i < all; i++)
      for(int j = i + 1; j < all; j++)
        if(chow[i] && chow[j] && kind[i] == kind[j])
        {
          codes[c++] = 68;
          i = j = all;
        }
    if(simples(used))
      codes[c++] = 67;
    if(pungs == 0 && pair < 27)
      codes[c++] = 62;
    if(open == 0 && tile != -1 && concealedPungs < 4)
      codes[c++] = 61;
    for(int i = 0; i < orphanPungs + (pungsDone ? 0 : winds); i++)
      codes[c++] = 72;
    if(c == 0)
      codes[c++] = 42;
    int[] result = new int[c];
    System.arraycopy(codes, 0, result, 0, c);
    keep(result);
  }

  // Full flush (21), half flush (48), one voided suit (74) and no honours (75)
  private static int flushCodes(int[] codes, int c, int suits)
  {
    int suitCount = (suits & 1) + (suits >> 1 & 1) + (suits >> 2 & 1);
    if(suitCount == 1 && (suits & 8) == 0)
      codes[c++] = 21;
    else if(suitCount == 1)
      codes[c++] = 48;
    else
    {
      if(suitCount == 2)
        codes[c++] = 74;
      if((suits & 8) == 0)
        codes[c++] = 75;
    }
    return c;
  }

  // Bits 1, 2, 4 for the suits present and 8 for honours
  private static int suitsOf(int[] counts)
  {
    int suits = 0;
    for(int k = 0; k < 34; k++)
      if(counts[k] > 0)
        suits |= k >= 27 ? 8 : 1 << k / 9;
    return suits;
  }

  private static boolean simples(int[] counts)
  {
    for(int k = 0; k < 34; k++)
      if(counts[k] > 0 && (k >= 27 || k % 9 == 0 || k % 9 == 8))
        return false;
    return true;
  }
}
