/*
 * Saves and restores game state and loads or frees menu artwork, going between in-memory stat
 * tables and named SaveStore records. The full game state goes into a flat int array,
 * choiceResults, under "SGMJ_mode_0"; the smaller progress record goes under "SGMJ_mode_1"; the
 * score table under "SGMJ_score"; and the ladder flags under "SGMJ_lader_enter". Each save method
 * and its matching load must walk the same fields in the same order, because a record carries only
 * position, not field names. Loading the full state also rebuilds derived columns, cell states and
 * cell frames from the restored values, then opens the map screens.
 */
package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Owns the stat tables (unitStats, cardStats, enemyStats, boardStats, generalStats) that the save
 * and load methods below copy column by column.
 */
public final class UiManager extends GameCanvas2 implements Drawable, Renderable {
    private int stage;
    public KeyMask controller = null;
    public GameCanvas app;
    public PathFinder pathFinder = null;
    public BattleView battle = null;
    public Sprite[] sprites = null;
    /**
     * Save flag 1 in choiceResults means a full state follows; 0 means an empty save.
     */
    private byte[] stateCodes;
    private int cursor2;
    private byte choice;
    private byte phase;
    private int[] animFrames;
    private int[][] cellStates;
    public int[][] cells;
    private int[][] unitStats;
    private byte activeIndex = 0;
    /**
     * Effect lists: saveGame stores only element [0] of each entry in the first three, and
     * loadGame appends them back one byte at a time.
     */
    private UnitLookup[] armies;
    private UnitLookup[] bagsByTeam;
    private UnitLookup[] groupC;
    /**
     * Per-unit lists for the first three units, refilled on load from the boardStats rows whose
     * owner column matches unitStats[j][24].
     */
    private UnitLookup[] bags;
    private UnitLookup[] effectSlots;
    private UnitLookup[] pendingLists;
    private byte[][] discardGrid;
    private byte bankerSeat;
    private byte activeUnit;
    private byte[] actionParams;
    private short[][] npcTable;
    private UnitLookup[] cellLists;
    private int[][] enemyStats;
    private UnitLookup candidateList;
    private UnitLookup candidateGroup;
    private UnitLookup itemList;
    private short[][] camera;
    private short[] mapState;
    private Image[] frameImages = new Image[66];
    private Image[] befortImages;
    private Image[] extraImages;
    private Image[] iconImages = new Image[8];
    private short[] mapData;
    private byte[] flags;
    private byte[] cursorCell;
    private byte[] pathResult = new byte[4];
    private byte[] extraFlags;
    private short[] candidateIds;
    private short[] equipItems;
    private byte[] bagIndices;
    private byte difficulty = 5;
    private byte chosenIndex;
    private byte dialogMode;
    private byte listIndex;
    private byte attackMode;
    private byte[] actionPlan;
    private int actionCounter;
    private int cursorY;
    public byte maxTicks = 5;
    private byte mode;
    private byte[] lastPositions;
    private boolean isFirstTurn = false;
    private byte actionType;
    private byte chosenSkill;
    private byte chosenGeneral;
    private byte[] actionQueue = new byte[10];
    private byte menuIndex = 0;
    private String currentDialog = "";
    private String[] dialogNames = new String[10];
    private int answerIndex;
    private int adjustedForce;
    private int adjustedGold;
    private int cursor1;
    private byte lastSlot;
    private int opponentSlot;
    private byte stageIndex = 0;
    private byte difficulty2 = 0;
    private byte cursor4;
    private byte totalCities;
    private byte flagX = 7;
    private byte flagY = 6;
    /**
     * Flat save buffer for "SGMJ_mode_0": [0] is the save flag, [1] the total length, then the
     * fixed sections and the variable effect lists.
     */
    private int[] choiceResults;
    /**
     * Progress record: [0] save flag, [1..6] credits and betting values, [7] the 1-based score row
     * of the current run (0 when none), [8..9] duelTemp.
     */
    private short[] choiceCodes = new short[10];
    /**
     * Four score rows of three shorts each: stage number, score, and a mark that is 1 only on the
     * current run's row.
     */
    private short[] rankings = new short[12];
    /**
     * One open flag per entry, mirrored into generalStats[i][23].
     */
    private short[] ladderData = new short[41];
    private boolean isBusy;
    private int cursor3;
    private int cursorCount;
    private boolean refreshPending;
    private int battleType;
    private boolean actionDone;
    private boolean showScore;
    private Image[] fontImages;
    private Image backImage;
    private int[][] headSlots;
    private int coinCount;
    private byte endingType;
    private Image[] menuImages;
    private Image exitLogo;
    private int column;
    private boolean fieldCaptured;
    private boolean autoCapture;
    private short[][] cardStats;
    private short[][] generalStats;
    private short[][] boardStats;
    private byte[] gateSnapshot;
    private int dealCount;
    private byte[] randomRolls;
    private byte activeSlot = -1;
    private short panelY;
    private byte monthCount;
    private byte dayCount;
    private boolean autoBattle;
    private short[][] actionTable;
    private byte cursor;
    private int[] sortBuffer;
    public boolean battleEnded;
    public byte heroineIndex;
    private int[][] portraitPos;
    private short[] scrollState = {0, 0, 0, 0, 0, 0};
    public boolean allowChi;
    public int oldX;
    public int lossCount;
    public int drawCount;
    public int height;
    public int casualties;
    public int newLevel;
    public int currentPage = 1;
    public int[] actionArgs;
    private byte[][] tileGroups = {{0, 1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 39, 40, 41, 42, 43},
            {7, 8, 9, 10, 44, 45, 46, 47, 48, 51, 49, 50, 48, 52, 63, 64, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 65},
            {24, 25, 9}, {35, 36, 37, 38}, {65}};
    // stage number for each entry index, as stored in the score table
    private int[] stageOrder = {1, 10, 19, 30, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    private int entryIndex;
    private int bet;
    private int lastBet;
    /**
     * 60 is also the value saveProgress(1) restores, as it does for maxWidthB.
     */
    private int maxBet = 60;
    private int maxWidthB = 60;
    /**
     * Reset to 100 by saveProgress(1).
     */
    private int credits;
    private int damageDealt;
    private int finished;
    private boolean confirming;
    private Image[] buttonImages;
    private int[][] layoutTable = {{0, 2, 3, 33, 68, 70, 72, 86, 0}, {0, 36, 37, 67, 68, 70, 72, 86, 0},
            {-100, -20, 200, -100, 200, 110, 40}, {-100, 260, 40, -100, 40, 130, 200}};
    private int[] tableOffsets = new int[6];
    private boolean introShown;
    private boolean openedMapDesc;
    private boolean helpOpened;
    /**
     * Kept in choiceCodes[8] and [9].
     */
    private short[] duelTemp = new short[2];
    public int hoverIndex = 0;
    public byte subState = 0;
    public static int defaultScore = 100;
    public Image[] images;
    public String[] imgNames;
    public int imgCount;
    public String[] pages;
    public int taskBar;
    public int pageIndex = 0;
    public Button[] cards;
    public int cardCount = 0;
    public Button[] buttons;
    public int buttonCount = 0;
    public String[][] textLines;
    public int screenIndex = 0;
    public int[][][] screenLayouts;
    public int[] screenStack;
    public int[][] screenParams;
    public String[] description;
    public boolean redrawNeeded = true;
    public int[] selection;
    public boolean selectionLocked;

    /**
     * menuImages[2..4] alias befortImages[3..5], so both arrays have to be dropped together before
     * those images lose their last reference.
     */
    private void releaseMenuImages() {
        befortImages = null;
        menuImages = null;
    }

    /**
     * Loads lazily: repeated calls reuse the image already held.
     */
    private void loadExitLogo() {
        if (exitLogo == null) {
            exitLogo = loadImage("/logo/exit.png");
        }
    }

    private void releaseExitLogo() {
        if (exitLogo != null) {
            exitLogo = null;
        }
    }

    /**
     * Slots 0 and 1 come from menu000 and menu001, slots 2 to 4 reuse befor images 3 to 5, and
     * slots 5 to 7 come from menu002 to menu004.
     */
    private void loadMenuImages() {
        befortImages = new Image[12];
        for (int i = 0; i < befortImages.length; i++) {
            befortImages[i] = loadImage(new StringBuffer().append("/befor_").append(i).append(".png").toString());
        }
        menuImages = new Image[8];
        for (int i = 0; i < 2; i++) {
            menuImages[i] = loadImage(new StringBuffer().append("/menu00").append(i).append(".png").toString());
        }
        menuImages[2] = befortImages[3];
        menuImages[3] = befortImages[4];
        menuImages[4] = befortImages[5];
        menuImages[5] = loadImage("/menu002.png");
        menuImages[6] = loadImage("/menu003.png");
        menuImages[7] = loadImage("/menu004.png");
    }

    /**
     * Sets each listed entry open in both generalStats and ladderData, then writes the whole
     * ladder array back in one save, so a single call stores the full set rather than just the new
     * entries.
     */
    private void unlockLadderEntries(int[] entries) {
        for (int i = 0; i < entries.length; i++) {
            generalStats[entries[i]][23] = 1;
            ladderData[entries[i]] = 1;
        }
        SaveStore.save(SaveStore.toBytes(ladderData), "SGMJ_lader_enter");
    }

    private void loadLadderEntries() {
        // generalStats needs at least as many rows as ladderData (41), because every index is
        // copied across.
        ladderData = SaveStore.toShorts(SaveStore.load("SGMJ_lader_enter"), ladderData.length);
        for (int i = 0; i < ladderData.length; i++) {
            generalStats[i][23] = ladderData[i];
        }
        // these entries are always open
        generalStats[1][23] = 1;
        generalStats[10][23] = 1;
        generalStats[19][23] = 1;
    }

    // mode 0 writes an empty save, mode 1 writes the full game state
    private void saveGame(int mode) {
        // An empty save is just the header [0, 2]: flag 0 and length 2, which loadGame reads back
        // without restoring anything.
        if (mode == 0) {
            choiceResults = new int[2];
            choiceResults[0] = 0;
            choiceResults[1] = 2;
        } else if (mode == 1) {
            int count0 = effectSlots[0].count;
            int count1 = effectSlots[1].count;
            int count2 = effectSlots[2].count;
            // Total entry count across the three effect lists, which sets the variable tail of the
            // buffer.
            int total = count0 + count1 + count2;
            int pos = 0;
            // 854 ints cover the header and every fixed-size section, one more slot holds the
            // total, and three hold the per-list lengths, so resizing any saved table changes the
            // length this line must give.
            choiceResults = new int[854 + total + 1 + 3];
            choiceResults[0] = 1;
            pos++;
            choiceResults[1] = choiceResults.length;
            pos++;
            // The 16 unitStats columns go in a fixed order that is not ascending (31 before 28, 23
            // near the end); loadGame reads them back in exactly this order.
            for (int i = 0; i < 6; i++) {
                choiceResults[pos + 0] = unitStats[i][11];
                choiceResults[pos + 1] = unitStats[i][12];
                choiceResults[pos + 2] = unitStats[i][13];
                choiceResults[pos + 3] = unitStats[i][16];
                choiceResults[pos + 4] = unitStats[i][18];
                choiceResults[pos + 5] = unitStats[i][19];
                choiceResults[pos + 6] = unitStats[i][21];
                choiceResults[pos + 7] = unitStats[i][22];
                choiceResults[pos + 8] = unitStats[i][24];
                choiceResults[pos + 9] = unitStats[i][25];
                choiceResults[pos + 10] = unitStats[i][26];
                choiceResults[pos + 11] = unitStats[i][31];
                choiceResults[pos + 12] = unitStats[i][28];
                choiceResults[pos + 13] = unitStats[i][30];
                choiceResults[pos + 14] = unitStats[i][23];
                choiceResults[pos + 15] = unitStats[i][32];
                pos += 16;
            }
            // Row 0 of cardStats is skipped here and in loadGame.
            for (int i = 1; i < cardStats.length; i++) {
                choiceResults[pos + 0] = cardStats[i][1];
                choiceResults[pos + 1] = cardStats[i][2];
                choiceResults[pos + 2] = cardStats[i][3];
                choiceResults[pos + 3] = cardStats[i][8];
                choiceResults[pos + 4] = cardStats[i][12];
                choiceResults[pos + 5] = cardStats[i][13];
                choiceResults[pos + 6] = cardStats[i][20];
                choiceResults[pos + 7] = cardStats[i][22];
                choiceResults[pos + 8] = cardStats[i][24];
                choiceResults[pos + 9] = cardStats[i][25];
                choiceResults[pos + 10] = cardStats[i][4];
                choiceResults[pos + 11] = cardStats[i][5];
                choiceResults[pos + 12] = cardStats[i][6];
                pos += 13;
            }
            for (int i = 0; i < enemyStats.length; i++) {
                choiceResults[pos + 0] = enemyStats[i][5];
                choiceResults[pos + 1] = enemyStats[i][6];
                choiceResults[pos + 2] = enemyStats[i][8];
                choiceResults[pos + 3] = enemyStats[i][9];
                choiceResults[pos + 4] = enemyStats[i][10];
                choiceResults[pos + 5] = enemyStats[i][11];
                pos += 6;
            }
            choiceResults[pos] = stageIndex;
            pos++;
            choiceResults[pos] = difficulty2;
            pos++;
            choiceResults[pos] = cursor4;
            pos++;
            choiceResults[pos] = totalCities;
            pos++;
            for (int i = 0; i < discardGrid.length; i++) {
                for (int j = 0; j < discardGrid[i].length; j++) {
                    choiceResults[pos] = discardGrid[i][j];
                    pos++;
                }
            }
            // Only the owner column [6] of each boardStats row from 1 upward is stored; loadGame
            // uses it to rebuild the bags lists.
            for (int i = 1; i < boardStats.length; i++) {
                choiceResults[pos] = boardStats[i][6];
                pos++;
            }
            for (int i = 0; i < randomRolls.length; i++) {
                choiceResults[pos] = randomRolls[i];
                pos++;
            }
            for (int i = 0; i < actionArgs.length; i++) {
                choiceResults[pos] = actionArgs[i];
                pos++;
            }
            choiceResults[pos] = panelY;
            pos++;
            choiceResults[pos] = monthCount;
            pos++;
            choiceResults[pos] = dayCount;
            pos++;
            // pos points at the total slot here; when total is 0 nothing more is written and the
            // three length slots stay zero from allocation.
            choiceResults[pos] = total;
            // each of the three lists is stored as its length followed by its entries
            if (total > 0) {
                pos++;
                choiceResults[pos] = count0;
                if (count0 > 0) {
                    for (int i = 0; i < effectSlots[0].count; i++) {
                        choiceResults[pos + i + 1] = effectSlots[0].get(i)[0];
                    }
                    pos += count0;
                }
                pos++;
                choiceResults[pos] = count1;
                if (count1 > 0) {
                    for (int i = 0; i < effectSlots[1].count; i++) {
                        choiceResults[pos + i + 1] = effectSlots[1].get(i)[0];
                    }
                    pos += count1;
                }
                pos++;
                choiceResults[pos] = count2;
                if (count2 > 0) {
                    for (int i = 0; i < effectSlots[2].count; i++) {
                        choiceResults[pos + i + 1] = effectSlots[2].get(i)[0];
                    }
                }
            }
        }
        SaveStore.save(SaveStore.toBytes(choiceResults), "SGMJ_mode_0");
    }

    private void loadGame(int mode) {
        // the header holds the save flag and the total length
        choiceResults = SaveStore.toInts(SaveStore.load("SGMJ_mode_0"), 2);
        // A stored length of 0 falls back to reading a single int; the empty save from saveGame(0)
        // stores 2, so it takes the other branch.
        if (choiceResults[1] == 0) {
            choiceResults = SaveStore.toInts(SaveStore.load("SGMJ_mode_0"), 1);
        } else {
            choiceResults = SaveStore.toInts(SaveStore.load("SGMJ_mode_0"), choiceResults[1]);
        }
        // State is restored only when loading in mode 0 and the stored flag is 1; otherwise only
        // choiceResults is replaced.
        if (mode == 0 && choiceResults[0] == 1) {
            int startIndex = 0;
            int pos = 2;
            for (int i = 0; i < 6; i++) {
                unitStats[i][11] = choiceResults[pos + 0];
                unitStats[i][12] = choiceResults[pos + 1];
                unitStats[i][13] = choiceResults[pos + 2];
                unitStats[i][16] = choiceResults[pos + 3];
                unitStats[i][18] = choiceResults[pos + 4];
                unitStats[i][19] = choiceResults[pos + 5];
                unitStats[i][21] = choiceResults[pos + 6];
                unitStats[i][22] = choiceResults[pos + 7];
                unitStats[i][24] = choiceResults[pos + 8];
                unitStats[i][25] = choiceResults[pos + 9];
                unitStats[i][26] = choiceResults[pos + 10];
                unitStats[i][31] = choiceResults[pos + 11];
                unitStats[i][28] = choiceResults[pos + 12];
                unitStats[i][30] = choiceResults[pos + 13];
                unitStats[i][23] = choiceResults[pos + 14];
                unitStats[i][32] = choiceResults[pos + 15];
                pos += 16;
            }
            for (int i = 1; i < cardStats.length; i++) {
                cardStats[i][1] = (short) choiceResults[pos + 0];
                cardStats[i][2] = (short) choiceResults[pos + 1];
                cardStats[i][3] = (short) choiceResults[pos + 2];
                cardStats[i][8] = (short) choiceResults[pos + 3];
                cardStats[i][12] = (short) choiceResults[pos + 4];
                cardStats[i][13] = (short) choiceResults[pos + 5];
                cardStats[i][20] = (short) choiceResults[pos + 6];
                cardStats[i][22] = (short) choiceResults[pos + 7];
                cardStats[i][24] = (short) choiceResults[pos + 8];
                cardStats[i][25] = (short) choiceResults[pos + 9];
                cardStats[i][4] = (short) choiceResults[pos + 10];
                cardStats[i][5] = (short) choiceResults[pos + 11];
                cardStats[i][6] = (short) choiceResults[pos + 12];
                pos += 13;
                // Only one bonus column is filled: [14] from boardStats column 1 when that is
                // nonzero, otherwise [15] from column 2; the other column keeps its earlier value.
                if (boardStats[cardStats[i][12]][1] != 0) {
                    cardStats[i][14] = boardStats[cardStats[i][12]][1];
                } else if (boardStats[cardStats[i][12]][2] != 0) {
                    cardStats[i][15] = boardStats[cardStats[i][12]][2];
                }
                // Totals add base and bonus, for example a base [1] of 50 with a board bonus of 10
                // gives [17] = 60; the short casts wrap values above 32767.
                cardStats[i][17] = (short) (cardStats[i][1] + cardStats[i][14]);
                cardStats[i][18] = (short) (cardStats[i][2] + cardStats[i][15]);
                // A card whose [12] is 0 is not linked back, so row 0 of boardStats never gets a
                // card index.
                if (cardStats[i][12] != 0) {
                    boardStats[cardStats[i][12]][5] = (short) i;
                }
            }
            for (int i = 0; i < enemyStats.length; i++) {
                enemyStats[i][5] = choiceResults[pos + 0];
                enemyStats[i][6] = choiceResults[pos + 1];
                enemyStats[i][8] = choiceResults[pos + 2];
                enemyStats[i][9] = choiceResults[pos + 3];
                enemyStats[i][10] = choiceResults[pos + 4];
                enemyStats[i][11] = choiceResults[pos + 5];
                pos += 6;
            }
            stageIndex = (byte) choiceResults[pos];
            pos++;
            difficulty2 = (byte) choiceResults[pos];
            pos++;
            cursor4 = (byte) choiceResults[pos];
            pos++;
            totalCities = (byte) choiceResults[pos];
            pos++;
            for (int i = 0; i < discardGrid.length; i++) {
                for (int j = 0; j < discardGrid[i].length; j++) {
                    discardGrid[i][j] = (byte) choiceResults[pos];
                    pos++;
                }
            }
            for (int i = 1; i < boardStats.length; i++) {
                boardStats[i][6] = (short) choiceResults[pos];
                // The owner is checked against the first three units only; matches are appended to
                // bags without clearing them first.
                for (int j = 0; j < 3; j++) {
                    if (boardStats[i][6] == unitStats[j][24]) {
                        bags[j].add((byte) boardStats[i][0]);
                    }
                }
                pos++;
            }
            for (int i = 0; i < randomRolls.length; i++) {
                randomRolls[i] = (byte) choiceResults[pos];
                pos++;
            }
            for (int i = 0; i < actionArgs.length; i++) {
                actionArgs[i] = choiceResults[pos];
                pos++;
            }
            panelY = (short) choiceResults[pos];
            pos++;
            monthCount = (byte) choiceResults[pos];
            pos++;
            dayCount = (byte) choiceResults[pos];
            pos++;
            int total = choiceResults[pos];
            int firstList = 0;
            int secondList = 0;
            // Each list is read as a length followed by that many bytes; pos is advanced before
            // each read, mirroring the layout saveGame wrote.
            if (total > 0) {
                pos++;
                int count0;
                if ((count0 = choiceResults[pos]) > 0) {
                    for (int j = 0; j < count0; j++) {
                        pos++;
                        effectSlots[0].add((byte) choiceResults[pos]);
                    }
                }
                pos++;
                int count1;
                if ((count1 = choiceResults[pos]) > 0) {
                    for (int j = 0; j < count1; j++) {
                        pos++;
                        effectSlots[1].add((byte) choiceResults[pos]);
                    }
                }
                pos++;
                int count2;
                if ((count2 = choiceResults[pos]) > 0) {
                    for (int j = 0; j < count2; j++) {
                        pos++;
                        effectSlots[2].add((byte) choiceResults[pos]);
                    }
                }
            }
            // Column [8] is recomputed from level [5] even though it was also loaded: 0 to 4 give
            // 100, 200, 400, 800 and 1000, and any other level keeps the loaded value.
            for (int i = 0; i < enemyStats.length; i++) {
                if (enemyStats[i][5] == 0) {
                    enemyStats[i][8] = 100;
                } else if (enemyStats[i][5] == 1) {
                    enemyStats[i][8] = 200;
                } else if (enemyStats[i][5] == 2) {
                    enemyStats[i][8] = 400;
                } else if (enemyStats[i][5] == 3) {
                    enemyStats[i][8] = 800;
                } else if (enemyStats[i][5] == 4) {
                    enemyStats[i][8] = 1000;
                }
            }
            // Reallocated before initCellState, so every enemy starts from a fresh 16-int row.
            cellStates = new int[enemyStats.length][16];
            for (int i = 0; i < enemyStats.length; i++) {
                initCellState(i);
            }
            for (int i = 0; i < npcTable.length; i++) {
                // Only npc rows whose [2] is 0 to 2 are refreshed; their level [5] is taken from
                // the enemy whose [4] matches the npc's [4].
                if (npcTable[i][2] >= 0 && npcTable[i][2] <= 2) {
                    for (int j = 0; j < enemyStats.length; j++) {
                        if (npcTable[i][4] == enemyStats[j][4]) {
                            npcTable[i][5] = (short) enemyStats[j][5];
                        }
                    }
                    // Frame = level * 3 plus 1 when [3] is 3, plus 2 when [3] is 2, plus 0 when
                    // [3] is 0 or 1; other [3] values leave the cell unchanged. With [0] = 2, [1]
                    // = 3, level 1 and [3] = 2, frame 5 is placed at (72, 144).
                    if (npcTable[i][3] != 0 && npcTable[i][3] != 1) {
                        if (npcTable[i][3] == 3) {
                            setCellFrame(cells[i], npcTable[i][5] * 3 + 1, npcTable[i][0] * 36, (npcTable[i][1] + 1) * 36);
                        } else if (npcTable[i][3] == 2) {
                            setCellFrame(cells[i], npcTable[i][5] * 3 + 2, npcTable[i][0] * 36, (npcTable[i][1] + 1) * 36);
                        }
                    } else {
                        setCellFrame(cells[i], npcTable[i][5] * 3, npcTable[i][0] * 36, (npcTable[i][1] + 1) * 36);
                    }
                }
            }
            loadUiData("/uidata/ditucaozuo.uid");
            loadUiData("/uidata/luguochengchi.uid");
            loadUiData("/uidata/chengneicaozuo.uid");
            loadUiData("/uidata/tanchu5jixu.uid");
            loadUiData("/uidata/tanchukuang1.uid");
            // screenIndex is reset first so the two screens opened next start from slot 0.
            screenIndex = 0;
            openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"}, new int[][]{{0, -1}, {3, 0}}, 2, null);
        }
    }

    // mode 0 stores the current progress, mode 1 resets it and clears the score marks
    private void saveProgress(int mode) {
        // Mode 0 leaves choiceCodes[7] as it is, so the current run's score row survives the save.
        if (mode == 0) {
            choiceCodes[0] = 1;
            choiceCodes[1] = (short) credits;
            choiceCodes[2] = (short) maxBet;
            choiceCodes[3] = (short) entryIndex;
            choiceCodes[4] = (short) maxWidthB;
            choiceCodes[5] = (short) bet;
            choiceCodes[6] = (short) lastBet;
            choiceCodes[8] = duelTemp[0];
            choiceCodes[9] = duelTemp[1];
        } else if (mode == 1) {
            // A fresh array zeroes every slot, including the save flag, the score row link [7] and
            // duelTemp's slots [8] and [9], though duelTemp itself is not reset.
            choiceCodes = new short[10];
            credits = 100;
            maxBet = 60;
            entryIndex = 0;
            maxWidthB = 60;
            bet = 0;
            lastBet = 0;
            loadScores();
            // Clears the current-run mark on every row (indices 2, 5, 8, 11) and keeps stages and
            // scores.
            for (int i = 2; i < rankings.length; i += 3) {
                if (rankings[i] == 1) {
                    rankings[i] = 0;
                }
            }
            SaveStore.save(SaveStore.toBytes(rankings), "SGMJ_score");
        }
        SaveStore.save(SaveStore.toBytes(choiceCodes), "SGMJ_mode_1");
    }

    // the score table holds four rows of (stage, score, current-run mark)
    private void recordScore() {
        loadScores();
        // A run already in the table overwrites its own row; the row number in choiceCodes[7] is
        // 1-based.
        if (choiceCodes[7] != 0) {
            rankings[(choiceCodes[7] - 1) * 3] = (short) stageOrder[entryIndex];
            rankings[(choiceCodes[7] - 1) * 3 + 1] = (short) lastBet;
        } else {
            // A new run replaces row 4, which after the last sort holds the lowest score, and gets
            // the current-run mark.
            rankings[9] = (short) stageOrder[entryIndex];
            rankings[10] = (short) lastBet;
            rankings[11] = 1;
        }
        sortScores(rankings);
        // Sorting moves rows, so the marked row is searched again; for example a mark ending at
        // index 5 gives 5 / 3 + 1 = row 2.
        for (int i = 2; i < rankings.length; i += 3) {
            if (rankings[i] == 1) {
                choiceCodes[7] = (short) (i / 3 + 1);
            }
        }
        SaveStore.save(SaveStore.toBytes(rankings), "SGMJ_score");
    }

    // sorts the rows by score, highest first
    private static short[] sortScores(short[] scores) {
        // Sorts in place with selection: i visits each score at indices 1, 4, 7 and 10, and every
        // later row whose score is at least as high is swapped in, so the largest remaining score
        // lands at i.
        for (int i = 1; i < scores.length - 1; i += 3) {
            for (int j = i; j < scores.length; j += 3) {
                // Using <= means an equal score also swaps, so rows with tied scores may change
                // order; j == i swaps a row with itself and changes nothing.
                if (scores[i] <= scores[j]) {
                    short tempScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tempScore;
                    // Stage and mark sit on either side of the score and move with it, keeping
                    // each row's three values together.
                    short tempStage = scores[i - 1];
                    scores[i - 1] = scores[j - 1];
                    scores[j - 1] = tempStage;
                    short tempMark = scores[i + 1];
                    scores[i + 1] = scores[j + 1];
                    scores[j + 1] = tempMark;
                }
            }
        }
        return scores;
    }

    private void loadProgress(int mode) {
        // The whole array is replaced even when nothing is applied, so choiceCodes[7] always
        // reflects the stored record.
        choiceCodes = SaveStore.toShorts(SaveStore.load("SGMJ_mode_1"), choiceCodes.length);
        // Fields are applied only in mode 0 and only if the stored flag is 1.
        if (mode == 0 && choiceCodes[0] == 1) {
            entryIndex = choiceCodes[3];
            credits = choiceCodes[1];
            maxBet = choiceCodes[2];
            maxWidthB = choiceCodes[4];
            bet = choiceCodes[5];
            lastBet = choiceCodes[6];
            duelTemp[0] = choiceCodes[8];
            duelTemp[1] = choiceCodes[9];
        }
    }

    private void loadScores() {
        // Reads exactly rankings.length (12) shorts, so the score table always keeps its four-row
        // shape.
        rankings = SaveStore.toShorts(SaveStore.load("SGMJ_score"), rankings.length);
    }
}
