package unnamed;

/**
 * The hand codes of a won mahjong hand (BattleView.displayTiles, GameStrings.handNames) with their
 * points: each row is {code, points}. Codes 0-80, in order: 0 big four winds, 1 big three dragons,
 * 2 all green, 3 nine gates, 4 four kongs, 5 seven shifted pairs, 6 thirteen orphans, 7 all
 * terminals, 8 little four winds, 9 little three dragons, 10 all honours, 11 four concealed pungs,
 * 12 pure terminal chows, 13 quadruple chow, 14 four pure shifted pungs, 15 four pure shifted
 * chows, 16 three kongs, 17 all terminals and honours, 18 seven pairs, 19 greater honours and
 * knitted tiles, 20 all even pungs, 21 full flush, 22 pure triple chow, 23 pure shifted pungs,
 * 24 upper tiles, 25 middle tiles, 26 lower tiles, 27 pure straight, 28 three-suited terminal
 * chows, 29 pure shifted chows, 30 all fives, 31 triple pung, 32 three concealed pungs,
 * 33 lesser honours and knitted tiles, 34 knitted straight, 35 upper four, 36 lower four, 37 big
 * three winds, 38 mixed straight, 39 reversible tiles, 40 mixed triple chow, 41 mixed shifted
 * pungs, 42 chicken hand, 43 last tile draw, 44 last tile claim, 45 out with replacement tile,
 * 46 robbing the kong, 47 all pungs, 48 half flush, 49 mixed shifted chows, 50 all types,
 * 51 melded hand, 52 two concealed kongs, 53 two dragon pungs, 54 outside hand, 55 fully
 * concealed, 56 two melded kongs, 57 last tile, 58 dragon pung, 59 prevalent wind, 60 seat wind,
 * 61 concealed hand, 62 all chows, 63 tile hog, 64 double pung, 65 two concealed pungs,
 * 66 concealed kong, 67 all simples, 68 pure double chow, 69 mixed double chow, 70 short
 * straight, 71 two terminal chows, 72 pung of terminals or winds, 73 melded kong, 74 one voided
 * suit, 75 no honours, 76 edge wait, 77 closed wait, 78 single wait, 79 self-drawn, 80 flower
 * tiles. BattleView adds 81 first-draw win, 82 first-discard win, 83 self-drawn and 84 the skill
 * win.
 */
public final class HandTable
{
  public static final short[][] scores = {
    {0, 88}, {1, 88}, {2, 88}, {3, 88}, {4, 88}, {5, 88}, {6, 88},
    {7, 64}, {8, 64}, {9, 64}, {10, 64}, {11, 64}, {12, 64},
    {13, 48}, {14, 48},
    {15, 32}, {16, 32}, {17, 32},
    {18, 24}, {19, 24}, {20, 24}, {21, 24}, {22, 24}, {23, 24}, {24, 24}, {25, 24}, {26, 24},
    {27, 16}, {28, 16}, {29, 16}, {30, 16}, {31, 16}, {32, 16},
    {33, 12}, {34, 12}, {35, 12}, {36, 12}, {37, 12},
    {38, 8}, {39, 8}, {40, 8}, {41, 8}, {42, 8}, {43, 8}, {44, 8}, {45, 8}, {46, 8},
    {47, 6}, {48, 6}, {49, 6}, {50, 6}, {51, 6}, {52, 6}, {53, 6},
    {54, 4}, {55, 4}, {56, 4}, {57, 4},
    {58, 2}, {59, 2}, {60, 2}, {61, 2}, {62, 2}, {63, 2}, {64, 2}, {65, 2}, {66, 2}, {67, 2},
    {68, 1}, {69, 1}, {70, 1}, {71, 1}, {72, 1}, {73, 1}, {74, 1}, {75, 1}, {76, 1}, {77, 1}, {78, 1}, {79, 1},
    {80, 1},
    {81, 88}, {82, 88}, {83, 1}, {84, 8}};
}
