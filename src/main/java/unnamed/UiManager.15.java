/*
 * Turns every UI command string into changes to the game state held in this class's fields,
 * whether the string is a menu label, a soft-key name such as LSOFT or RSOFT, or a list entry
 * carrying a two-character prefix. handleCommand first matches the command text. It then picks a
 * branch from stage, screenCodes[1], actionParams[0], actionKind and the leading characters of
 * message, and ends by pushing, popping, reloading or replacing entries of the screen stack kept
 * in screens, screenPaths and screenCount. Multi-step flows span several calls: one command sets a
 * flag such as resumeAfterMessage, confirmStage, saving, pendingMove, actionPlan[1] or actionKind,
 * and a later command reads it and usually clears it. The team rows of unitStats, the city rows of
 * enemyStats, the per-general rows of cardStats and the per-team UnitLookup lists are the shared
 * state that most branches update together.
 */
package unnamed;

/**
 * Names used here without qualification and never declared in this class are inherited from
 * BaseCanvas, Metrics or Anchors. These include baseGeneralStats, baseEquipmentStats, baseFlags,
 * strategyTable, arenaRounds and answers, and helpers such as openScreens, showMessage,
 * setMessageKind, restore, reloadScreen, switchMapMode and enterStage.
 */
public final class UiManager extends BaseCanvas implements Metrics, Anchors
{
    /**
     * Current game stage. handleCommand reads it to pick a branch; the values tested are 1, -2, 3,
     * 5, 8, 18, 19 and 21. The method writes it directly only once, setting 5 when the final else
     * branch arrives in stage 3; every other change goes through enterStage.
     */
    private int stage;
    /**
     * Only the first prefix-matched list uses it: row 3 calls launcher.perform((byte) 2) before
     * emptying the stack and entering stage -4. The field starts null, so that row needs it
     * assigned beforehand.
     */
    public Launcher launcher = null;
    /**
     * Only canvas.music is read here. A null value skips SoundManager.pauseAll() before the
     * xitong.uid or shezhi.uid screens open.
     */
    public GameCanvas canvas;
    /**
     * findPath turns cursorCell plus the unit, NPC and city tables into the array stored in
     * pathResult. The field starts null, so the map-mode-7 command requires it to be set first.
     */
    public PathFinder pathFinder = null;
    /**
     * Stage-18 branches read and write its counters, surviving troop count, skill arrays, selected
     * skill and animation state. It starts null, and only the arena-finish path checks it for null
     * before calling endBattle.
     */
    public BattleView battle = null;
    /**
     * Only mapViews[0].grid is read, as the grid argument when a pending move places the active
     * unit through PathFinder.moveSprite.
     */
    public MapView[] mapViews = null;
    /**
     * Element 1 decides which part of several soft-key handlers runs. Value 13 routes to the
     * per-kind city-menu logic keyed by actionParams[0]; other values (-1, 0, 2, 3, 5 to 9) select
     * map-level handling. The method itself sets it to 13 when it opens a city menu, to 2 when
     * backing out of 3, and to 0 whenever ditucaozuo.uid is again on top.
     */
    private byte[] screenCodes;
    private int step;
    /**
     * Last result of Dice.roll(1, 6), drawn whenever map mode 10 is entered here. Each draw is
     * also copied into column 20 of the moving side's unitStats row, so the two always hold the
     * same value right after a roll.
     */
    private byte diceRoll;
    /**
     * Set to 2 only on the kind-11 path where the side at turnOrder[1] is row 0 and choiceCodes[4]
     * is not 2, alongside the switch to map mode 11.
     */
    private byte pendingMode;
    /**
     * Frame data handed to playAnimation. This method passes second argument 0, 1 or 7, always
     * with 120 and 160 as the last two arguments.
     */
    private int[] effectFrames;
    public int[][] layout;
    /**
     * Per-side table, rebuilt as int[6][33] by the three commands handled at the end of the
     * method. Column 24 holds a faction id that indexes GameStrings.factionNames and is compared
     * with city owners. Columns 18 and 19 seed the map cursor, column 20 receives each die roll,
     * and columns 21 and 22 receive a city's columns 9 and 10 when that city is absorbed. Column
     * 27 indexes GameStrings.generalNames for the chosen fighter, and column 29 holds the troops
     * committed to a fight.
     */
    private int[][] unitStats;
    /**
     * Row of unitStats, and index into the per-team lists, for the side that is acting. Fight code
     * compares it with turnOrder entries and actionTable row 0 to find out which role or slot the
     * acting side holds.
     */
    private byte activeIndex = 0;
    /**
     * One UnitLookup per team. get(i)[0] yields a general id that indexes cardStats and
     * GameStrings.generalNames. A hire appends the same id here and to idleGenerals.
     */
    private UnitLookup[] armies;
    /**
     * Per-team list that a purchase appends the bought item id to, in the same step that appends
     * it to bags.
     */
    private UnitLookup[] bagsByTeam;
    /**
     * Per-team pool of generals that sit in no city. The prefix-matched person lists move ids
     * between this pool and cityGenerals, and the fight paths take the attacker's fighter from it.
     */
    private UnitLookup[] idleGenerals;
    /**
     * Per-team bag of item ids that index boardStats. A purchase appends the item. Equipping
     * removes the chosen entry, and when the general already held an item, that item is appended
     * back.
     */
    private UnitLookup[] bags;
    /**
     * Per-team strategy ids. They are filled by the strategy purchase and by one of the two answer
     * rewards. Ids 12, 13, 16 and 18 cannot be picked from the map list, because the fight and
     * city paths spend or apply exactly those ids themselves.
     */
    private UnitLookup[] effectSlots;
    /**
     * Per-team list of city indexes. A city is appended when a first general is placed in it while
     * it is empty, and removed when its last general leaves while the team still owns it.
     */
    private UnitLookup[] ownedCities;
    /**
     * Team index used next to activeIndex for faction lookups, army lists, the moving unit's die
     * roll and placement, and item and bag updates.
     */
    private byte activeUnit;
    /**
     * Element 0 is the city-menu kind, 1 to 11, that selects the branch in every screenCodes[1] ==
     * 13 handler. Element 2 is the city index into enemyStats and cityGenerals.
     */
    private byte[] actionParams;
    /**
     * Passed through to pathFinder.findTargetAt only.
     */
    private short[][] npcTable;
    /**
     * Per-city list of stationed generals, indexed by city index. When the list for the current
     * city is empty, the command that leaves the city stops with prompt 11 as message kind 11.
     */
    private UnitLookup[] cityGenerals;
    /**
     * Per-city rows. Column 4 indexes cityNames and column 5 cityLevelNames. Column 6 holds the
     * owning faction id: 0 means none, and 4 or 5 match no unitStats row because rows 0 to 2 get 1
     * to 3 and rows 3 to 5 get 0. Column 8 is printed in several messages, and columns 9 and 10 go
     * to a team's columns 21 and 22 when the city is absorbed.
     */
    private int[][] enemyStats;
    /**
     * Generals open for hire. candidateIds stores positions into this list, and a hire removes the
     * entry and marks its row -1.
     */
    private UnitLookup candidateList;
    /**
     * Equipment entries. After a purchase, the first entry whose id equals the bought item is
     * removed, and the loop stops there.
     */
    private UnitLookup candidateGroup;
    /**
     * Like markers, only passed through to PathFinder.moveSprite when a pending move places the
     * active unit.
     */
    private short[][] terrain;
    private short[] markers;
    /**
     * Only element 4 is read: value 2 makes the kind-11 path switch to map mode 12, and any other
     * value to map mode 11.
     */
    private byte[] choiceCodes;
    /**
     * Two-byte map cell, copied from the acting row's columns 18 and 19 just before findPath
     * receives it.
     */
    private byte[] cursorCell;
    /**
     * Starts as a four-byte array and is replaced by findPath's return value. Element 2 is used as
     * the city index whenever a map-level handler opens the kind-10 city menu for a pending city.
     */
    private byte[] pathResult = new byte[4];
    /**
     * Elements 0 and 1 are the two sides of a fight. Branches compare each with activeIndex, or
     * with row 0 in a few places, to decide who acts first and which row's items or troops apply.
     */
    private byte[] turnOrder;
    /**
     * One entry per hire-list row giving a position in candidateList, or -1 once that row's
     * general has been hired; -1 rows are ignored by both the price prompt and the hire.
     */
    private short[] candidateIds;
    /**
     * Rows of item ids on the zhuangbeidian.uid list. A bought row is set to -1 and then passed to
     * removeSlot.
     */
    private short[] equipItems;
    /**
     * Strategy-list rows holding strategyTable indexes, or -1 once bought; -1 rows skip both the
     * price prompt and the purchase.
     */
    private byte[] bagIndices;
    /**
     * Position in effectSlots of the strategy picked from the map list, recorded before
     * prepareStrategy runs.
     */
    private byte strategySlot;
    /**
     * Shared selection index, usually the top screen's selected row plus scrollOffset. Its meaning
     * depends on the branch: an army position, an item id, a strategy row, a bracket choice or a
     * list row. It must therefore be set by the list command just before the command that reads
     * it.
     */
    private byte listIndex;
    /**
     * Row of the chosen item on the zhuangbeidian.uid list (or of the chosen city general), kept
     * so a purchase clears that exact row.
     */
    private byte shopSlot;
    /**
     * Sub-action inside a city menu. 2 and 1 mark the two fight commands, and 10 the troop
     * commitment that follows fight 1. 0, 8, 11 and 12 are set by the view, general-swap, and two
     * adjuster commands. 13 to 15 record which item the defending row holds, and 16 is checked
     * after applyDamage. -3, -2 and -1 record whether the city belongs to the acting faction, to
     * nobody, or to another faction.
     */
    private byte actionKind;
    /**
     * byte[3], allocated fresh when the kind-5 screens open. Element 1 is the service chosen (0, 1
     * or 2) and element 2 the army position the service applies to.
     */
    private byte[] actionPlan;
    /**
     * Reset to 0 on nearly every path that switches to map mode -3, so every action that ends on
     * that mode leaves it at 0.
     */
    private int actionCounter;
    /**
     * Sub-state of the kind-4 list. In state 0 the stage-dispatching command buys the selected
     * item. State 2 switches to 1 and opens wujiangzhuangbei.uid with tanchu5jixu.uid. In state 1
     * that command does nothing, and the soft keys return the list to 0.
     */
    private byte mode;
    /**
     * Element 0 is the unitStats row whose items deductCost and updateEffect act on. The fight
     * commands set it to the row owning the contested city; the defender path sets it to the
     * acting row.
     */
    private byte[] lastPositions;
    /**
     * Decides which battle phase follows once a pending choice is dismissed: true leads to phase
     * -5, false to phase 0 with battle.resume(). The kind-11 and arena paths set it from turnOrder
     * and arenaRounds.
     */
    private boolean isFirstTurn = false;
    /**
     * 0 after an actionKind-2 fight is confirmed and 1 after actionKind 1. Only 1 lets the
     * stage-18 early-end path settle troops and lets the RSOFT that shows prompt 19 end the
     * battle.
     */
    private byte actionType;
    /**
     * Holds a city index here, taken from actionParams[2], from a city's column 4, or from
     * ownedCities, and used to index enemyStats and cityGenerals.
     */
    private byte chosenSkill;
    /**
     * Team index copied from activeIndex before a general or city screen opens. The person-list
     * branches use it to choose the idle pool, the owned-city list and the faction that must own a
     * city for it to be released.
     */
    private byte chosenGeneral;
    /**
     * Two-step counter for the kind-11 menu. At 0, the stage-dispatching command opens the general
     * view and moves it to 1. At 1, the next such command starts the fight and returns it to 0.
     */
    private byte confirmStage = 0;
    /**
     * Text whose leading characters are compared against fixed prefixes to learn which prompt is
     * being answered. The substring calls need enough characters, for example at least five at the
     * stage-1 test, or they throw StringIndexOutOfBoundsException.
     */
    private String message = "";
    /**
     * Index into answers for the question being answered; the selected row must equal
     * answers[questionIndex] for a reward.
     */
    private int questionIndex;
    /**
     * Seeded from a city's column 10 plus the side's column 22, or from the side's column 22 alone
     * for kind 9. When fight 1's troops are committed, it becomes the acting side's column 29.
     */
    private int adjustedForce;
    /**
     * Seeded from a city's column 9 plus the side's column 21, or from column 21 alone for kind 9.
     * For example, 300 in the city and 1200 on the side give 1500.
     */
    private int adjustedGold;
    private int adjustCounter;
    /**
     * Receives the city's column 10 as the defending troop count when the city's owner is 4 or 5,
     * since no unitStats row exists for those owners.
     */
    private int garrisonTroops;
    /**
     * Slot flags filled by loadSaveSlots. Element 0 decides whether new proceeds at once (flag 0)
     * or shows prompt 15 (flag 1), and which row the slot list preselects.
     */
    private int[] storySlots;
    /**
     * Same role as storySlots for gameType 1. It starts as ten zeros and is replaced by
     * loadArenaSlots; the prefix handler checks for a zero-length array before reading element 0.
     */
    private short[] arenaSlots = new short[10];
    /**
     * When set, the kind-10 handlers put the acting side at turnOrder[1]. They look for items on
     * its own row and let it pick a fighter from the city's generals with the city's troops. The
     * stage-18 troop settlement is skipped.
     */
    private boolean isBusy;
    /**
     * Added to a screen's selected row to turn it into a list position. The final else branch sets
     * it to 1 when leaving stage 3.
     */
    private int scrollOffset;
    /**
     * Marks a city reached on the map that still needs handling. While it is set, confirmation
     * absorbs the city's columns 9 and 10, and the map-level soft keys reopen the city menu on
     * pathResult[2]; each of these paths clears it or leaves it for the menu.
     */
    private boolean actionPending;
    /**
     * 0 after row 1 of the first prefix-matched list and 1 after row 0. It chooses storySlots or
     * arenaSlots, saveMode or saveState, and which flows the soft keys and new follow.
     */
    private int gameType;
    /**
     * When set, the next continue-style soft key rolls a die for activeUnit and places it through
     * PathFinder.moveSprite unless moveBlocked is set. The flag is cleared either way.
     */
    private boolean pendingMove;
    private boolean moveBlocked;
    private int roundCount;
    /**
     * When a continue-style soft key follows either of two fixed message texts, 2 plays animation
     * 1 and 1 plays animation 0, both in stage 10.
     */
    private byte endingType;
    /**
     * Placing a general in a city sets this only while autoCapture is on. The command that leaves
     * the city then announces event 24, clears column 30 of the acting row and clears both flags.
     */
    private boolean fieldCaptured;
    private boolean autoCapture;
    /**
     * Working copy of baseGeneralStats, one row per general id. Columns 1 and 2 are raised with
     * caps in 4 and 5; column 3 is raised with cap 6, and column 20 is refilled from 3. Column 8
     * is the owner faction, and column 9 is compared with the hirer's faction to choose price 10
     * or 11. Column 12 is the equipped item, 13 a 0/1 state, 14 and 15 item bonuses, 17 = 1 + 14,
     * 18 = 2 + 15, 22 the city (-1 none) and 24 a counter.
     */
    private short[][] cardStats;
    /**
     * Second copy of baseGeneralStats. Column 23 gates whether a general can be picked from the
     * majiang list, and the gameType-1 setup writes column 20.
     */
    private short[][] generalStats;
    /**
     * Copy of baseEquipmentStats, one row per item. Column 3 is the price, columns 1 and 2 are the
     * bonuses copied into a general's 14 and 15, and column 6 is the owning faction, set to 0 when
     * the item is equipped.
     */
    private short[][] boardStats;
    /**
     * Copy of baseFlags, rebuilt together with the three stat tables on new, on both load paths
     * and on the stage-1 restart.
     */
    private byte[] gateSnapshot;
    private int waitTicks;
    /**
     * When set, a continue-style soft key on the plain map whose message matches the fixed text at
     * characters 2 to 5 returns to map mode 0 and clears it.
     */
    private boolean recruitPending;
    /**
     * Bracket table with three rows over the same slots. Row 0 holds the team index in each slot
     * (-1 when empty), row 1 the chosen general id, and row 2 how many startDuel calls that slot
     * has made (0 to 2). The bracket logic pairs slots 0 with 1 and 2 with 3.
     */
    private short[][] actionTable;
    /**
     * Number of summary pages already shown; summaryData holds six ints per page, so
     * summaryData.length / 6 is the page count and also the ceiling this value is clamped to.
     */
    private byte summaryPage;
    private int[] summaryData;
    public boolean battleEnded;
    public boolean resumeAfterMessage;
    /**
     * One-based page number of textbox0 on the help screen; it wraps back to 1 together with
     * scrollLine.
     */
    public int helpPage = 1;
    /**
     * Maps a position in the majiang list to a general id: position 0 gives id 1, position 4 gives
     * id 2, and the 40 entries cover ids 1 to 40 once each.
     */
    private int[] generalOrder = {1, 10, 19, 30, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    /**
     * Position in generalOrder, taken from scrollOffset plus the selected row, and reused when the
     * pick is confirmed by the soft key.
     */
    private int generalChoice;
    /**
     * Index of the current triple in arenaRounds. Element round * 3 is compared with 41 and 42 and
     * names the general whose column 20 is set; element round * 3 + 1 is the opponent value.
     */
    private int arenaRound;
    /**
     * Copied into duelPair[0] before each further arena round.
     */
    private int arenaPlayer;
    /**
     * Cleared by every row of the first prefix-matched list except 3 and 7. When nonzero, the
     * high-score soft key reopens the fengmian/newload pair instead of calling restore().
     */
    private int returnToTitle;
    /**
     * Set by both load paths just before stage 2 is entered; the new path leaves it unchanged.
     */
    private boolean loadRequested;
    /**
     * Set by the save command. The next continue-style soft key that finds it set reopens the
     * zhujiemian/ditucaozuo pair with cursor 0 and clears it.
     */
    private boolean saving;
    /**
     * Set together with prompt 16 when row 7 of the first prefix-matched list is chosen.
     */
    private boolean quitRequested;
    /**
     * The two sides of the next arena duel: arenaPlayer and the round's second arenaRounds value.
     */
    private short[] duelPair = new short[2];
    /**
     * Reset to 0 each time a handler calls openCityMenu, so the city menu opens on its first
     * entry.
     */
    public int cityMenuIndex = 0;
    /**
     * Screen stack: screens and screenPaths run in parallel, and screenCount is the number of live
     * entries, so the top is screenCount - 1. Many branches change screenCount directly to pop or
     * reveal already loaded screens without reopening them, which only works when the expected
     * screens are still stored at those positions.
     */
    public UiScreen[] screens;
    public int screenCount = 0;
    /**
     * Shared cursor, reset to 0 before lists are reopened so the new list starts at its first row.
     */
    public int cursor = 0;
    public String[] screenPaths;
    /**
     * Cleared whenever a result popup must stay open until a further command arrives, such as
     * after a hire failure, an equip, or a strategy purchase.
     */
    public boolean autoClose = true;

    /**
     * Dispatches a UI command (a menu entry or a soft-key label) to the matching game action.
     */
    public final void handleCommand(String command) {
        // Only the three commands tested here skip this block and reach the unitStats rebuild at
        // the end of the method. Every other command is handled inside the block, and any branch
        // that does not return leaves through the return that closes it.
        if (!command.equals("\u5218\u5907\u52a8\u4f5c") && !command.equals("\u5b59\u6743\u52a8\u4f5c")
                && !command.equals("\u66f9\u64cd\u52a8\u4f5c")) {
            // With returnToTitle nonzero, the fengmian/newload pair is reopened, passing
            // screenState(). Otherwise restore() is called to leave the current screen.
            if (command.equals("\u9ad8\u5206\u699cLSOFT")) {
                if (returnToTitle != 0) {
                    openScreens(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"}, new int[][]{{0, -1}, {2, -1}},
                            1, screenState());
                    return;
                }
                restore();
                return;
            }
            // A new game needs slot 0 of the current mode to carry flag 0. For example, gameType 0
            // with storySlots[0] == 1 leaves slotEmpty at 0, so prompt 15 is shown as message kind
            // 9 and nothing is reset. With storySlots[0] == 0 the tables are rebuilt and saved. A
            // gameType other than 0 or 1 also stops at the prompt.
            if (command.equals("new")) {
                int slotEmpty = 0;
                if (gameType == 0) {
                    if (storySlots[0] == 0) {
                        slotEmpty = 1;
                    } else if (storySlots[0] == 1) {
                        slotEmpty = 0;
                    }
                } else if (gameType == 1) {
                    if (arenaSlots[0] == 0) {
                        slotEmpty = 1;
                    } else if (arenaSlots[0] == 1) {
                        slotEmpty = 0;
                    }
                }
                if (slotEmpty == 0) {
                    showMessage(GameStrings.promptDialogues[15][0], 0);
                    setMessageKind((byte) 9);
                    return;
                }
                // Each working table is rebuilt element by element from its base table, so changes
                // made during the previous game stay in the old arrays and never reach the base
                // data. Row width comes from row 1, so each base table needs at least two rows and
                // no row wider than row 1.
                generalStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                for (int row = 0; row < baseGeneralStats.length; row++) {
                    for (int col = 0; col < baseGeneralStats[row].length; col++) {
                        generalStats[row][col] = baseGeneralStats[row][col];
                    }
                }
                cardStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                for (int row = 0; row < baseGeneralStats.length; row++) {
                    for (int col = 0; col < baseGeneralStats[row].length; col++) {
                        cardStats[row][col] = baseGeneralStats[row][col];
                    }
                }
                boardStats = new short[baseEquipmentStats.length][baseEquipmentStats[1].length];
                for (int row = 0; row < baseEquipmentStats.length; row++) {
                    for (int col = 0; col < baseEquipmentStats[row].length; col++) {
                        boardStats[row][col] = baseEquipmentStats[row][col];
                    }
                }
                gateSnapshot = new byte[baseFlags.length];
                for (int row = 0; row < baseFlags.length; row++) {
                    gateSnapshot[row] = baseFlags[row];
                }
                // gameType 0 saves through saveMode(0) and gameType 1 through saveState(1) before
                // initNewGame runs and stage 2 begins.
                if (gameType == 0) {
                    saveMode(0);
                } else if (gameType == 1) {
                    saveState(1);
                }
                initNewGame();
                enterStage((byte) 2);
            } else {
                // Unlike new, this path skips the slot check, the save and initNewGame. Besides
                // rebuilding the tables, it only sets loadRequested before entering stage 2.
                if (command.equals("load")) {
                    generalStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                    for (int row = 0; row < baseGeneralStats.length; row++) {
                        for (int col = 0; col < baseGeneralStats[row].length; col++) {
                            generalStats[row][col] = baseGeneralStats[row][col];
                        }
                    }
                    cardStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                    for (int row = 0; row < baseGeneralStats.length; row++) {
                        for (int col = 0; col < baseGeneralStats[row].length; col++) {
                            cardStats[row][col] = baseGeneralStats[row][col];
                        }
                    }
                    boardStats = new short[baseEquipmentStats.length][baseEquipmentStats[1].length];
                    for (int row = 0; row < baseEquipmentStats.length; row++) {
                        for (int col = 0; col < baseEquipmentStats[row].length; col++) {
                            boardStats[row][col] = baseEquipmentStats[row][col];
                        }
                    }
                    gateSnapshot = new byte[baseFlags.length];
                    for (int row = 0; row < baseFlags.length; row++) {
                        gateSnapshot[row] = baseFlags[row];
                    }
                    loadRequested = true;
                    enterStage((byte) 2);
                    return;
                }
                // Closing this popup pops one screen, resets cursor and confirmStage, and reopens
                // the full screen set of the city-menu kind in actionParams[0]. Kinds 3, 5 and 6
                // first aim chosenGeneral at the acting side; kind 2 does nothing further, and
                // kinds 10 and 11 fall through to the end.
                if (command.equals("\u4ecb\u7ecdLSOFT")) {
                    setActionTarget((byte) 0);
                    screenCount--;
                    cursor = 0;
                    confirmStage = 0;
                    if (actionParams[0] == 1) {
                        openScreens(new String[]{"/uidata/jiuguan.uid", "/uidata/tanchukuang1.uid", "/uidata/tanchu5jixu.uid"},
                                new int[][]{{0, -1}, {3, 4}, {3, 3}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 2) {
                        return;
                    }
                    if (actionParams[0] == 3) {
                        chosenGeneral = activeIndex;
                        openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                new int[][]{{0, -1}, {3, 4}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 4) {
                        openScreens(new String[]{"/uidata/zhuangbeidian.uid", "/uidata/tanchukuang1.uid",
                                "/uidata/tanchu5jixu.uid"}, new int[][]{{0, -1}, {3, 4}, {3, 3}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 5) {
                        chosenGeneral = activeIndex;
                        // Kind 5 gets a fresh actionPlan because its later commands write the
                        // chosen service into element 1 and the army position into element 2.
                        actionPlan = new byte[3];
                        openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/yiguancaozuo.uid",
                                "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {2, -1}, {3, 4}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 6) {
                        chosenGeneral = activeIndex;
                        openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                new int[][]{{0, -1}, {3, 4}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 7) {
                        openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/huidawenti.uid"},
                                new int[][]{{0, -1}, {2, -1}}, 2, null);
                        return;
                    }
                    if (actionParams[0] == 8) {
                        openScreens(new String[]{"/uidata/jinnang.uid", "/uidata/tanchukuang1.uid", "/uidata/tanchu5jixu.uid"},
                                new int[][]{{0, -1}, {3, 4}, {3, 3}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 9) {
                        // Kind 9 seeds the adjusters from the acting row alone, column 22 into
                        // adjustedForce and column 21 into adjustedGold, with no city
                        // contribution.
                        adjustedForce = unitStats[activeIndex][22];
                        adjustedGold = unitStats[activeIndex][21];
                        openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/tiaozheng.uid"},
                                new int[][]{{0, -1}, {2, -1}}, 2, null);
                        return;
                    }
                } else {
                    if (command.equals("\u79fb\u52a8")) {
                        // The stack collapses to its base screen before map mode 10 starts. The 1
                        // to 6 roll is stored both in diceRoll and in column 20 of the acting row;
                        // for example, a roll of 4 sets unitStats[activeIndex][20] to 4.
                        screenCount = 1;
                        switchMapMode((byte) 10);
                        diceRoll = (byte) Dice.roll(1, 6);
                        unitStats[activeIndex][20] = diceRoll;
                        return;
                    }
                    // These three commands only change the map mode (2, 5 or 6); the middle one
                    // first aims chosenGeneral at the acting side for the general screens.
                    if (command.equals("\u9526\u56ca")) {
                        switchMapMode((byte) 2);
                        return;
                    }
                    if (command.equals("\u6b66\u5c06")) {
                        chosenGeneral = activeIndex;
                        switchMapMode((byte) 5);
                        return;
                    }
                    if (command.equals("\u57ce\u6c60")) {
                        switchMapMode((byte) 6);
                        return;
                    }
                    if (command.equals("\u5730\u56fe")) {
                        // The cursor starts on the acting unit's cell from columns 18 and 19.
                        // cursorCell must be written before findPath, which receives it, and the
                        // returned array replaces pathResult.
                        cursor = 0;
                        switchMapMode((byte) 7);
                        cursorCell[0] = (byte) unitStats[activeIndex][18];
                        cursorCell[1] = (byte) unitStats[activeIndex][19];
                        pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);
                        return;
                    }
                    if (command.equals("\u7cfb\u7edf")) {
                        // Music is paused only when canvas.music exists. The xitong.uid pair then
                        // opens with screenState() so it can be backed out of.
                        if (canvas.music != null) {
                            SoundManager.pauseAll();
                        }
                        openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/xitong.uid"},
                                new int[][]{{0, -1}, {2, -1}}, 2, screenState());
                        return;
                    }
                    if (command.equals("\u5b58\u6863")) {
                        // saving is set before saveMode(1), so the next continue-style soft key
                        // reopens the map pair. Music resumes only at nonzero volume, and event 52
                        // is shown as message kind 5.
                        saving = true;
                        saveMode(1);
                        restore();
                        if (SoundManager.volume != 0) {
                            SoundManager.resumeMusic();
                        }
                        showMessage(GameStrings.eventMessages[52][0], 1);
                        setMessageKind((byte) 5);
                        return;
                    }
                    if (command.equals("\u67e5\u770b\u654c\u57ce")) {
                        openScreens(new String[]{"/uidata/chakanchengchi.uid"}, new int[][]{{0, -1}}, 1, screenState());
                        return;
                    }
                    if (command.equals("\u5355\u6311")) {
                        // This fight command marks actionKind 2 and records the acting side as
                        // turnOrder[0]. If the city owner is 4 or 5, no unitStats row can hold
                        // items, so the fighter-selection screens open at once.
                        actionKind = 2;
                        turnOrder[0] = activeIndex;
                        if (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5) {
                            openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                    new int[][]{{0, -1}, {3, 4}}, 1, screenState());
                            return;
                        }
                        // Finds the row 0 to 2 whose column 24 equals the city owner. The last
                        // match wins, and with no match lastPositions[0] keeps its earlier value.
                        for (byte faction = 0; faction < 3; faction++) {
                            if (unitStats[faction][24] == enemyStats[actionParams[2]][6]) {
                                lastPositions[0] = faction;
                            }
                        }
                        // The owner row's item 13 is tried first, and item 18 only if that fails.
                        // Item 18 applies effect 18, names both factions in the tactic message and
                        // ends the action on map mode -3. With neither item, the fighter-selection
                        // screens open.
                        if (!deductCost((byte) 13, lastPositions[0])) {
                            if (deductCost((byte) 18, lastPositions[0])) {
                                updateEffect(1, -1, 18, lastPositions[0]);
                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                        .append(GameStrings.tacticEffectMessages[18][0])
                                        .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                        .append(GameStrings.tacticEffectMessages[18][1]).toString(), 0);
                                setMessageKind((byte) 5);
                                switchMapMode((byte) -3);
                                actionCounter = 0;
                                listIndex = 0;
                                return;
                            }
                            openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                    new int[][]{{0, -1}, {3, 4}}, 1, screenState());
                            return;
                        }
                        // Item 13 applies effect 13 and then applyDamage(true, 100, -1, ...) to
                        // the acting side. actionKind is read again after that call, so the map
                        // resets here only when it is not 16 by then.
                        updateEffect(1, -1, 13, lastPositions[0]);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                .append(GameStrings.tacticEffectMessages[13][0])
                                .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                .append(GameStrings.tacticEffectMessages[13][1]).toString(), 0);
                        setMessageKind((byte) 5);
                        applyDamage(true, 100, -1, activeIndex);
                        if (actionKind != 16) {
                            switchMapMode((byte) -3);
                            actionCounter = 0;
                            listIndex = 0;
                            return;
                        }
                    } else if (command.equals("\u653b\u57ce")) {
                        // Mirrors the previous fight command with actionKind 1. It uses item 16
                        // instead of 18 as the fallback, and adds tiaozheng.uid to the
                        // fighter-selection set so troops can be committed.
                        turnOrder[0] = activeIndex;
                        actionKind = 1;
                        if (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5) {
                            openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid",
                                    "/uidata/tiaozheng.uid"}, new int[][]{{0, -1}, {3, 4}, {2, -1}}, 1, screenState());
                            return;
                        }
                        for (byte faction = 0; faction < 3; faction++) {
                            if (unitStats[faction][24] == enemyStats[actionParams[2]][6]) {
                                lastPositions[0] = faction;
                            }
                        }
                        if (!deductCost((byte) 13, lastPositions[0])) {
                            if (deductCost((byte) 16, lastPositions[0])) {
                                updateEffect(1, -1, 16, lastPositions[0]);
                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                        .append(GameStrings.tacticEffectMessages[16][0])
                                        .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                        .append(GameStrings.tacticEffectMessages[16][1]).toString(), 0);
                                setMessageKind((byte) 5);
                                switchMapMode((byte) -3);
                                actionCounter = 0;
                                listIndex = 0;
                                return;
                            }
                            openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid",
                                    "/uidata/tiaozheng.uid"}, new int[][]{{0, -1}, {3, 4}, {2, -1}}, 1, screenState());
                            return;
                        }
                        updateEffect(1, -1, 13, lastPositions[0]);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                .append(GameStrings.tacticEffectMessages[13][0])
                                .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                .append(GameStrings.tacticEffectMessages[13][1]).toString(), 0);
                        setMessageKind((byte) 5);
                        applyDamage(true, 100, -1, activeIndex);
                        if (actionKind != 16) {
                            switchMapMode((byte) -3);
                            actionCounter = 0;
                            listIndex = 0;
                            return;
                        }
                    } else if (command.equals("\u4ea4\u8fc7\u8def\u8d39")) {
                        // Applies the same applyDamage(true, 100, -1, ...) to the acting side as
                        // the item-13 outcome, then returns to map mode -3 unless actionKind is
                        // 16.
                        applyDamage(true, 100, -1, activeIndex);
                        if (actionKind != 16) {
                            switchMapMode((byte) -3);
                            actionCounter = 0;
                            listIndex = 0;
                            return;
                        }
                    } else {
                        if (command.equals("\u67e5\u770b")) {
                            // Sets chosenSkill to the city index and actionKind 0. With actionKind
                            // 0, the person list later opens a popup only for rows inside the
                            // city's list.
                            chosenSkill = actionParams[2];
                            actionKind = 0;
                            chosenGeneral = activeIndex;
                            openScreens(new String[]{"/uidata/chakanchengchi.uid", "/uidata/zhujiemian.uid",
                                    "/uidata/chakanwujiangtanchu.uid"}, new int[][]{{0, -1}, {2, -1}, {2, -1}}, 1,
                                    screenState());
                            return;
                        }
                        if (command.equals("\u66f4\u6362\u6b66\u5c06")) {
                            // chosenSkill here comes from the city's column 4 rather than
                            // actionParams[2]. actionKind 8 routes later person-list picks to the
                            // move-between-city-and-pool logic.
                            chosenSkill = (byte) enemyStats[actionParams[2]][4];
                            actionKind = 8;
                            chosenGeneral = activeIndex;
                            openScreens(new String[]{"/uidata/chakanwujiang.uid"}, new int[][]{{0, -1}}, 1, screenState());
                            return;
                        }
                        if (command.equals("\u8c03\u6574\u91d1\u94b1")) {
                            // Both adjusters and the counter are cleared first, so a value left
                            // from a previous adjustment never leaks into this one.
                            adjustedForce = 0;
                            adjustedGold = 0;
                            adjustCounter = 0;
                            actionKind = 11;
                            adjustedGold = enemyStats[actionParams[2]][9] + unitStats[activeIndex][21];
                            openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/tiaozheng.uid"},
                                    new int[][]{{0, -1}, {2, -1}}, 2, screenState());
                            return;
                        }
                        // Works like the previous adjuster, but seeds adjustedForce from the
                        // city's column 10 plus the side's column 22 and uses actionKind 12.
                        if (command.equals("\u8c03\u6574\u5175\u529b")) {
                            adjustedForce = 0;
                            adjustedGold = 0;
                            adjustCounter = 0;
                            actionKind = 12;
                            adjustedForce = enemyStats[actionParams[2]][10] + unitStats[activeIndex][22];
                            openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/tiaozheng.uid"},
                                    new int[][]{{0, -1}, {2, -1}}, 2, screenState());
                            return;
                        }
                        if (command.equals("\u81ea\u57ce\u53d6\u6d88")) {
                            // Leaving is refused with prompt 11 while the city has no stationed
                            // generals. Otherwise a capture recorded in fieldCaptured is announced
                            // first, and the map resumes in mode 0 while actionPending is set, or
                            // in mode -3 otherwise.
                            if (cityGenerals[actionParams[2]].size == 0) {
                                showMessage(GameStrings.promptDialogues[11][0], 0);
                                setMessageKind((byte) 11);
                                return;
                            }
                            if (fieldCaptured) {
                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                        .append(GameStrings.eventMessages[24][0])
                                        .append(GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]])
                                        .append(GameStrings.cityNames[enemyStats[actionParams[2]][4]])
                                        .append(GameStrings.eventMessages[24][1]).toString(), 0);
                                unitStats[activeIndex][30] = 0;
                                setMessageKind((byte) 12);
                                fieldCaptured = false;
                                autoCapture = false;
                            }
                            if (actionPending) {
                                switchMapMode((byte) 0);
                            } else {
                                switchMapMode((byte) -3);
                                actionCounter = 0;
                            }
                            cursor = 0;
                            return;
                        }
                        if (command.equals("\u5e2e\u52a9")) {
                            // listIndex takes 5, the value the first prefix-matched list also uses
                            // for bangzhu.uid; the screen is reloaded straight after opening.
                            listIndex = 5;
                            openScreens(new String[]{"/uidata/bangzhu.uid"}, new int[][]{{1, -1}}, 1, screenState());
                            reloadScreen("/uidata/bangzhu.uid");
                            return;
                        }
                        if (command.equals("\u8bbe\u7f6e")) {
                            // Music is paused only when canvas.music exists, as on the xitong.uid
                            // path.
                            if (canvas.music != null) {
                                SoundManager.pauseAll();
                            }
                            openScreens(new String[]{"/uidata/shezhi.uid"}, new int[][]{{1, -1}}, 1, screenState());
                            return;
                        }
                        if (command.equals("\u8fd4\u56de\u4e3b\u83dc\u5355")) {
                            // The battle is ended, stage 1 entered, the board reset and images
                            // reloaded before the fengmian/newload pair opens with no saved state.
                            endBattle();
                            enterStage((byte) 1);
                            resetBoard();
                            loadImages();
                            openScreens(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"},
                                    new int[][]{{0, -1}, {2, -1}}, 1, null);
                            return;
                        }
                        if (command.equals("\u8bfb\u6863")) {
                            // Repeats the table rebuild and sets loadRequested, and unlike the
                            // load command also calls resetBoard before stage 2.
                            generalStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                            for (int row = 0; row < baseGeneralStats.length; row++) {
                                for (int col = 0; col < baseGeneralStats[row].length; col++) {
                                    generalStats[row][col] = baseGeneralStats[row][col];
                                }
                            }
                            cardStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                            for (int row = 0; row < baseGeneralStats.length; row++) {
                                for (int col = 0; col < baseGeneralStats[row].length; col++) {
                                    cardStats[row][col] = baseGeneralStats[row][col];
                                }
                            }
                            boardStats = new short[baseEquipmentStats.length][baseEquipmentStats[1].length];
                            for (int row = 0; row < baseEquipmentStats.length; row++) {
                                for (int col = 0; col < baseEquipmentStats[row].length; col++) {
                                    boardStats[row][col] = baseEquipmentStats[row][col];
                                }
                            }
                            gateSnapshot = new byte[baseFlags.length];
                            for (int row = 0; row < baseFlags.length; row++) {
                                gateSnapshot[row] = baseFlags[row];
                            }
                            loadRequested = true;
                            resetBoard();
                            enterStage((byte) 2);
                            return;
                        }
                        if (command.equals("\u590d\u6d3b")) {
                            // The three service commands check column 13 of the card at army
                            // position actionPlan[2]: 0 for this one, 1 for the other two. Each
                            // shows its price and sets actionPlan[1] to the service that later
                            // charges for it: 2 costs 600, 0 costs 400 and 1 costs 200. When the
                            // state does not match, nothing happens.
                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 0) {
                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[5][0]).append(600)
                                        .append(GameStrings.promptDialogues[5][1])
                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) actionPlan[2])[0]])
                                        .append(GameStrings.promptDialogues[5][2]).toString(), 1);
                                reloadScreen("/uidata/tanchukuang1.uid");
                                actionPlan[1] = 2;
                                // screenCount++ reveals the price popup above the current list, so
                                // the popup must already sit at that stack position.
                                screenCount++;
                                return;
                            }
                        } else if (command.equals("\u56de\u590d\u4f53\u529b")) {
                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 1) {
                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[3][0]).append(400)
                                        .append(GameStrings.promptDialogues[3][1])
                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) actionPlan[2])[0]])
                                        .append(GameStrings.promptDialogues[3][2]).toString(), 1);
                                reloadScreen("/uidata/tanchukuang1.uid");
                                actionPlan[1] = 0;
                                screenCount++;
                                return;
                            }
                        } else if (command.equals("\u589e\u52a0\u4f53\u529b\u4e0a\u9650")) {
                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 1) {
                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[4][0]).append(200)
                                        .append(GameStrings.promptDialogues[4][1])
                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) actionPlan[2])[0]])
                                        .append(GameStrings.promptDialogues[4][2]).toString(), 1);
                                reloadScreen("/uidata/tanchukuang1.uid");
                                actionPlan[1] = 1;
                                screenCount++;
                                return;
                            }
                        } else {
                            if (command.equals("\u533b\u9986\u53d6\u6d88")) {
                                // Pops one screen and keeps everything else; actionPlan stays as
                                // set.
                                screenCount--;
                                return;
                            }
                            if (command.equals("\u66f4\u6362\u6b66\u5668LSOFT")) {
                                // Opens the bag with its popup, passing screenState() so it can be
                                // backed out of.
                                openScreens(new String[]{"/uidata/zhuangbeibaoguo.uid", "/uidata/tanchukuang1.uid"},
                                        new int[][]{{1, -1}, {2, -1}}, 1, screenState());
                                return;
                            }
                            if (command.equals("\u786e\u5b9a")) {
                                // This command's meaning depends first on stage (3, -2, 1, 18,
                                // 19), then on screenCodes[1], actionParams[0] and actionKind. A
                                // path that does not return falls out to the end of the method.
                                setActionTarget((byte) 0);
                                if (stage == 3) {
                                    openScreens(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}}, 1, null);
                                    return;
                                }
                                if (stage == -2) {
                                    // In stage -2 the volume is raised three steps before
                                    // restore().
                                    for (int count = 0; count < 3; count++) {
                                        SoundManager.volumeUp();
                                    }
                                    restore();
                                    return;
                                }
                                if (stage == 1) {
                                    // In stage 1, a message matching this five-character prefix
                                    // empties the stack and enters stage -5. Any other message,
                                    // such as prompt 15 after new found slot 0 taken, rebuilds the
                                    // tables and saves. Unlike new, it does not call initNewGame.
                                    if (message.substring(0, 5).equals("\u786e\u5b9a\u8981\u9000\u51fa")) {
                                        screenCount = 0;
                                        enterStage((byte) -5);
                                        return;
                                    }
                                    generalStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                                    for (int row = 0; row < baseGeneralStats.length; row++) {
                                        for (int col = 0; col < baseGeneralStats[row].length; col++) {
                                            generalStats[row][col] = baseGeneralStats[row][col];
                                        }
                                    }
                                    cardStats = new short[baseGeneralStats.length][baseGeneralStats[1].length];
                                    for (int row = 0; row < baseGeneralStats.length; row++) {
                                        for (int col = 0; col < baseGeneralStats[row].length; col++) {
                                            cardStats[row][col] = baseGeneralStats[row][col];
                                        }
                                    }
                                    boardStats = new short[baseEquipmentStats.length][baseEquipmentStats[1].length];
                                    for (int row = 0; row < baseEquipmentStats.length; row++) {
                                        for (int col = 0; col < baseEquipmentStats[row].length; col++) {
                                            boardStats[row][col] = baseEquipmentStats[row][col];
                                        }
                                    }
                                    gateSnapshot = new byte[baseFlags.length];
                                    for (int row = 0; row < baseFlags.length; row++) {
                                        gateSnapshot[row] = baseFlags[row];
                                    }
                                    if (gameType == 0) {
                                        saveMode(0);
                                    } else if (gameType == 1) {
                                        saveState(1);
                                    }
                                    enterStage((byte) 2);
                                    return;
                                }
                                if (stage == 18) {
                                    // In stage 18, a message matching this four-character prefix
                                    // ends the fight early. Only gameType 0 with actionType 1
                                    // settles anything; the card of whichever turnOrder side is
                                    // acting has its column 24 incremented.
                                    if (message.substring(0, 4).equals("\u60a8\u786e\u5b9a\u8981")) {
                                        if (gameType == 0 && actionType == 1) {
                                            battle.counter = 0;
                                            isFirstTurn = false;
                                            battle.running = false;
                                            screenCount = 0;
                                            if (gameType == 0) {
                                                if (turnOrder[0] == activeIndex) {
                                                    cardStats[unitStats[turnOrder[0]][27]][24]++;
                                                } else if (turnOrder[1] == activeIndex) {
                                                    cardStats[unitStats[turnOrder[1]][27]][24]++;
                                                }
                                                if (actionType == 1) {
                                                    screenCount = 0;
                                                    // When not busy, the attacker loses the troops it
                                                    // committed minus the survivors, and the city keeps
                                                    // the survivors. For example, column 29 at 500 with
                                                    // 320 remaining takes 180 from column 22 and sets
                                                    // the city's column 10 to 320.
                                                    if (!isBusy) {
                                                        unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29]
                                                                - battle.remainingTroops;
                                                        enemyStats[actionParams[2]][10] = battle.remainingTroops;
                                                        applyDamage(true, 200, 1, turnOrder[0]);
                                                        if (actionKind != 16) {
                                                            switchMapMode((byte) -3);
                                                        }
                                                    }
                                                    enterStage((byte) 22);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    // Phase -6 answered here passes the turn to the attacker:
                                    // phase -4, attacker active, defender inactive, skill slot 0
                                    // back to its default, and one screen left.
                                    if (BattleView.phase == -6) {
                                        BattleView.phase = -4;
                                        battle.attacker.active = true;
                                        battle.defender.active = false;
                                        battle.skills[0] = battle.defaultSkills[0];
                                        setActionTarget((byte) 0);
                                        restore();
                                        screenCount = 1;
                                        return;
                                    }
                                } else {
                                    if (stage == 19) {
                                        // Every bracket slot held by the acting side records in
                                        // row 1 the general at army position listIndex, then stage
                                        // 20 begins.
                                        for (int slot = 0; slot < actionTable[0].length; slot++) {
                                            if (actionTable[0][slot] == activeIndex) {
                                                actionTable[1][slot] = (short) armies[activeIndex].get((int) listIndex)[0];
                                            }
                                        }
                                        enterStage((byte) 20);
                                        return;
                                    }
                                    // screenCodes[1] == -1 opens the general view for the acting
                                    // side and moves to stage 19, where the next such command
                                    // records the bracket choice.
                                    if (screenCodes[1] == -1) {
                                        chosenGeneral = activeIndex;
                                        openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                                new int[][]{{0, -1}, {3, 4}}, 1, null);
                                        enterStage((byte) 19);
                                        return;
                                    }
                                    if (screenCodes[1] == 3) {
                                        // With a pending city, the side absorbs the city's columns
                                        // 9 and 10 into its columns 21 and 22. The city is then
                                        // emptied and set to owner 0 before its sprite refreshes.
                                        // For example, 200 and 800 in the city add 200 to column
                                        // 21 and 800 to column 22.
                                        if (actionPending) {
                                            unitStats[activeIndex][21] += enemyStats[actionParams[2]][9];
                                            unitStats[activeIndex][22] += enemyStats[actionParams[2]][10];
                                            enemyStats[actionParams[2]][9] = 0;
                                            enemyStats[actionParams[2]][10] = 0;
                                            enemyStats[actionParams[2]][6] = 0;
                                            setupUnitSprite((int) actionParams[2]);
                                            switchMapMode((byte) 0);
                                            actionPending = false;
                                            return;
                                        }
                                    } else if (screenCodes[1] == 13) {
                                        if (actionParams[0] == 1) {
                                            // A row already marked -1 is ignored. The price is
                                            // column 10 when the hirer's faction equals the
                                            // general's column 9, and column 11 otherwise.
                                            if (candidateIds[listIndex] != -1) {
                                                int hireFlag = 0;
                                                short cost;
                                                if (unitStats[activeUnit][24] == cardStats[candidateList.get(candidateIds[listIndex])[0]][9]) {
                                                    cost = cardStats[candidateList.get(candidateIds[listIndex])[0]][10];
                                                } else {
                                                    cost = cardStats[candidateList.get(candidateIds[listIndex])[0]][11];
                                                }
                                                // A failed spend shows event 0 on the third stack
                                                // entry, with autoClose off, and hires nothing.
                                                if (!spend(activeIndex, cost, false)) {
                                                    screenCount = 3;
                                                    showMessage(GameStrings.eventMessages[0][0], 1);
                                                    reloadScreen("/uidata/tanchu5jixu.uid");
                                                    autoClose = false;
                                                    return;
                                                }
                                                showMessage(new StringBuffer()
                                                        .append(GameStrings.generalNames[candidateList.get(candidateIds[listIndex])[0]])
                                                        .append(GameStrings.eventMessages[1][0])
                                                        .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                        .append(GameStrings.eventMessages[1][1]).toString(), 0);
                                                setMessageKind((byte) 5);
                                                showMessage(new StringBuffer()
                                                        .append(GameStrings.generalNames[candidateList.get(candidateIds[listIndex])[0]])
                                                        .append(GameStrings.eventMessages[44][0]).toString(), 0);
                                                setMessageKind((byte) 5);
                                                // The hire is recorded in four places that must
                                                // agree: the army list, the idle pool, column 8 of
                                                // the card set to the hirer's faction, and
                                                // candidateList with its row marked -1.
                                                armies[activeUnit].add(candidateList.get(candidateIds[listIndex])[0]);
                                                idleGenerals[activeUnit].add(candidateList.get(candidateIds[listIndex])[0]);
                                                cardStats[candidateList.get(candidateIds[listIndex])[0]][8] = (short) unitStats[activeUnit][24];
                                                showEventDialog(new int[]{candidateList.get(candidateIds[listIndex])[0]});
                                                candidateList.removeAt(candidateIds[listIndex]);
                                                candidateIds[listIndex] = -1;
                                                switchMapMode((byte) -3);
                                                actionCounter = 0;
                                            }
                                        } else {
                                            if (actionParams[0] == 2) {
                                                return;
                                            }
                                            if (actionParams[0] == 3) {
                                                // Kind 3 raises column 1 by a 1 to 3 roll, only for
                                                // a card whose column 13 is 1 and only after spend
                                                // 200 succeeds. The gain is trimmed so column 1
                                                // never passes column 4: with 58 and a cap of 60, a
                                                // roll of 3 becomes 2.
                                                if (cardStats[armies[activeUnit].get((int) listIndex)[0]][13] == 1
                                                        && spend(activeIndex, 200, false)) {
                                                    int gain = Dice.roll(1, 3);
                                                    if (cardStats[armies[activeUnit].get((int) listIndex)[0]][1] + gain
                                                            >= cardStats[armies[activeUnit].get((int) listIndex)[0]][4]) {
                                                        gain = cardStats[armies[activeUnit].get((int) listIndex)[0]][4]
                                                                - cardStats[armies[activeUnit].get((int) listIndex)[0]][1];
                                                    }
                                                    // At the cap the gain becomes zero, event 3 is shown
                                                    // as message kind 8, battleEnded is set, and
                                                    // spend(..., 200, true) is called.
                                                    if (cardStats[armies[activeUnit].get((int) listIndex)[0]][1]
                                                            == cardStats[armies[activeUnit].get((int) listIndex)[0]][4]) {
                                                        gain = 0;
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[3][0]).toString(), 0);
                                                        battleEnded = true;
                                                        setMessageKind((byte) 8);
                                                        spend(activeIndex, 200, true);
                                                    } else {
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[2][0])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][1])
                                                                .append(GameStrings.eventMessages[2][1])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][1] + gain)
                                                                .append(GameStrings.eventMessages[2][2]).toString(), 0);
                                                        setMessageKind((byte) 5);
                                                    }
                                                    // Column 17 moves with column 1, so it stays equal
                                                    // to column 1 plus the item bonus in column 14.
                                                    cardStats[armies[activeUnit].get((int) listIndex)[0]][1] += gain;
                                                    cardStats[armies[activeUnit].get((int) listIndex)[0]][17] += gain;
                                                    return;
                                                }
                                            } else if (actionParams[0] == 4) {
                                                // In state 0, the selected row is bought if it is
                                                // not already -1 and spend succeeds for the item's
                                                // price in column 3. An item that cannot be paid for
                                                // returns without a message.
                                                if (mode == 0) {
                                                    if (equipItems[shopSlot] != -1) {
                                                        short price = boardStats[listIndex][3];
                                                        if (spend(activeIndex, price, false)) {
                                                            // A purchase clears the row, appends the item to
                                                            // bagsByTeam and bags, and sets the item's column 6
                                                            // to the buyer's faction. The equip branch later
                                                            // relies on this item being the last bag entry.
                                                            equipItems[shopSlot] = -1;
                                                            removeSlot(equipItems, shopSlot);
                                                            bagsByTeam[activeUnit].add(listIndex);
                                                            boardStats[listIndex][6] = (short) unitStats[activeUnit][24];
                                                            bags[activeUnit].add(listIndex);
                                                            for (int slot = 0; slot < candidateGroup.size; slot++) {
                                                                if (candidateGroup.get(slot)[0] == listIndex) {
                                                                    candidateGroup.removeAt(slot);
                                                                    break;
                                                                }
                                                            }
                                                            screenCount--;
                                                            reloadScreen("/uidata/tanchukuang1.uid");
                                                            reloadScreen("/uidata/zhuangbeidian.uid");
                                                            return;
                                                        }
                                                        return;
                                                    }
                                                } else {
                                                    if (mode == 1) {
                                                        return;
                                                    }
                                                    // State 2 becomes state 1, keeps one screen and
                                                    // opens wujiangzhuangbei.uid with tanchu5jixu.uid;
                                                    // in state 1 this command returns at once.
                                                    if (mode == 2) {
                                                        mode = 1;
                                                        screenCount = 1;
                                                        openScreens(new String[]{"/uidata/wujiangzhuangbei.uid",
                                                                "/uidata/tanchu5jixu.uid"},
                                                                new int[][]{{0, -1}, {3, 3}}, 1, screenState());
                                                        return;
                                                    }
                                                }
                                            } else if (actionParams[0] == 5) {
                                                // actionPlan[1] selects the service chosen earlier.
                                                // Case 0 refills column 20 from column 3 for 400.
                                                // Case 1 raises column 3 for 200. Case 2 sets column
                                                // 13 to 1 and refills column 20 for 600. A failed
                                                // spend shows no message.
                                                switch (actionPlan[1]) {
                                                    case 0:
                                                        if (spend(activeIndex, 400, false)) {
                                                            cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][20] = cardStats[armies[activeUnit]
                                                                    .get((int) actionPlan[2])[0]][3];
                                                            showMessage(new StringBuffer()
                                                                    .append(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]])
                                                                    .append(GameStrings.eventMessages[5][0]).toString(), 1);
                                                            reloadScreen("/uidata/tanchu5jixu.uid");
                                                        }
                                                        break;
                                                    case 1:
                                                        if (spend(activeIndex, 200, false)) {
                                                            // The gain is trimmed so column 3 stays at or below
                                                            // column 6: with 95 and a cap of 100, a gain of 10
                                                            // becomes 5. At the cap the gain is 0 and event 8 is
                                                            // shown first, then the before and after message.
                                                            int gain = Dice.roll(10, 10);
                                                            short before = cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
                                                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] + gain
                                                                    > cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6]) {
                                                                gain = cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6]
                                                                        - cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
                                                            }
                                                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3]
                                                                    == cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6]) {
                                                                gain = 0;
                                                                showMessage(new StringBuffer()
                                                                        .append(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]])
                                                                        .append(GameStrings.eventMessages[8][0]).toString(), 0);
                                                                battleEnded = true;
                                                                setMessageKind((byte) 8);
                                                                spend(activeIndex, 200, true);
                                                            }
                                                            cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] += gain;
                                                            showMessage(new StringBuffer()
                                                                    .append(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]])
                                                                    .append(GameStrings.eventMessages[6][0]).append(before)
                                                                    .append(GameStrings.eventMessages[6][1])
                                                                    .append(cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3])
                                                                    .append(GameStrings.eventMessages[6][2]).toString(), 1);
                                                            reloadScreen("/uidata/tanchu5jixu.uid");
                                                        }
                                                        break;
                                                    case 2:
                                                        if (spend(activeIndex, 600, false)) {
                                                            cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] = 1;
                                                            cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][20] = cardStats[armies[activeUnit]
                                                                    .get((int) actionPlan[2])[0]][3];
                                                            showMessage(new StringBuffer()
                                                                    .append(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]])
                                                                    .append(GameStrings.eventMessages[7][0]).toString(), 1);
                                                            reloadScreen("/uidata/tanchu5jixu.uid");
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Only when no cap was hit does the result become
                                                // message kind 5. With battleEnded set, control
                                                // falls to the end of the method.
                                                if (!battleEnded) {
                                                    setMessageKind((byte) 5);
                                                    return;
                                                }
                                            } else if (actionParams[0] == 6) {
                                                // Kind 6 works like kind 3 on column 2, cap column 5
                                                // and total column 18, but the roll is not trimmed:
                                                // only column 2 already equal to column 5 turns the
                                                // gain into zero.
                                                if (cardStats[armies[activeUnit].get((int) listIndex)[0]][13] == 1
                                                        && spend(activeIndex, 200, false)) {
                                                    int gain = Dice.roll(1, 3);
                                                    if (cardStats[armies[activeUnit].get((int) listIndex)[0]][2]
                                                            == cardStats[armies[activeUnit].get((int) listIndex)[0]][5]) {
                                                        gain = 0;
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[10][0]).toString(), 0);
                                                        battleEnded = true;
                                                        setMessageKind((byte) 8);
                                                        spend(activeIndex, 200, true);
                                                    } else {
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[9][0])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][2])
                                                                .append(GameStrings.eventMessages[9][1])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][2] + gain)
                                                                .append(GameStrings.eventMessages[9][2]).toString(), 0);
                                                        setMessageKind((byte) 5);
                                                    }
                                                    // Column 18 moves with column 2, so it stays equal
                                                    // to column 2 plus the bonus in column 15.
                                                    cardStats[armies[activeUnit].get((int) listIndex)[0]][2] += gain;
                                                    cardStats[armies[activeUnit].get((int) listIndex)[0]][18] += gain;
                                                    return;
                                                }
                                            } else {
                                                if (actionParams[0] == 7) {
                                                    return;
                                                }
                                                if (actionParams[0] == 8) {
                                                    // A purchase needs a row not yet marked -1 and a
                                                    // successful spend of strategyTable[id][3]. The id
                                                    // goes into effectSlots, the row becomes -1, and the
                                                    // result popup stays open with autoClose off.
                                                    if (bagIndices[listIndex] != -1
                                                            && spend(activeIndex, strategyTable[bagIndices[listIndex]][3], false)) {
                                                        effectSlots[activeUnit].add(bagIndices[listIndex]);
                                                        screenCount++;
                                                        autoClose = false;
                                                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                .append(GameStrings.eventMessages[12][0])
                                                                .append(GameStrings.strategyNames[strategyTable[bagIndices[listIndex]][0]])
                                                                .append(GameStrings.eventMessages[12][1]).toString(), 1);
                                                        bagIndices[listIndex] = -1;
                                                        reloadScreen("/uidata/tanchu5jixu.uid");
                                                        reloadScreen("/uidata/jinnang.uid");
                                                        return;
                                                    }
                                                } else {
                                                    if (actionParams[0] == 9) {
                                                        return;
                                                    }
                                                    if (actionParams[0] == 10) {
                                                        // For a busy side, actionKind 13, 14 and 15 stand
                                                        // for items 18, 16 and 13 found on the defender by
                                                        // the continue-style soft key, and each applies the
                                                        // matching effect. Any other value not 15 enters
                                                        // stage 15.
                                                        if (isBusy) {
                                                            chosenGeneral = activeIndex;
                                                            if (actionKind == 13) {
                                                                updateEffect(1, -1, 18, activeIndex);
                                                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                        .append(GameStrings.tacticEffectMessages[18][0])
                                                                        .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                                        .append(GameStrings.tacticEffectMessages[18][1]).toString(), 0);
                                                                setMessageKind((byte) 5);
                                                                switchMapMode((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                            if (actionKind == 14) {
                                                                updateEffect(1, -1, 16, activeIndex);
                                                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                        .append(GameStrings.tacticEffectMessages[16][0])
                                                                        .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                                        .append(GameStrings.tacticEffectMessages[16][1]).toString(), 0);
                                                                setMessageKind((byte) 5);
                                                                switchMapMode((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                            if (actionKind != 15) {
                                                                enterStage((byte) 15);
                                                                return;
                                                            }
                                                            // Item 13 also applies applyDamage(true, 100, -1,
                                                            // ...) to activeUnit, as the fight commands do when
                                                            // the owner holds it.
                                                            updateEffect(1, -1, 13, activeIndex);
                                                            showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                    .append(GameStrings.tacticEffectMessages[13][0])
                                                                    .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                                    .append(GameStrings.tacticEffectMessages[13][1]).toString(), 0);
                                                            setMessageKind((byte) 5);
                                                            applyDamage(true, 100, -1, activeUnit);
                                                            if (actionKind != 16) {
                                                                switchMapMode((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                        } else {
                                                            // Not busy, with a pending city: the city is
                                                            // absorbed into the acting row as in the screenCodes
                                                            // 3 path, then the map returns to mode 0.
                                                            if (actionPending) {
                                                                unitStats[activeIndex][21] += enemyStats[actionParams[2]][9];
                                                                unitStats[activeIndex][22] += enemyStats[actionParams[2]][10];
                                                                enemyStats[actionParams[2]][9] = 0;
                                                                enemyStats[actionParams[2]][10] = 0;
                                                                cursor = 0;
                                                                enemyStats[actionParams[2]][6] = 0;
                                                                setupUnitSprite((int) actionParams[2]);
                                                                switchMapMode((byte) 0);
                                                                actionPending = false;
                                                                return;
                                                            }
                                                            // -3 and -2 mark a city of the acting faction or of
                                                            // nobody, so its stock is absorbed into the acting
                                                            // row and the action ends on map mode -3.
                                                            if (actionKind == -3 || actionKind == -2) {
                                                                unitStats[activeIndex][21] += enemyStats[actionParams[2]][9];
                                                                unitStats[activeIndex][22] += enemyStats[actionParams[2]][10];
                                                                enemyStats[actionParams[2]][9] = 0;
                                                                enemyStats[actionParams[2]][10] = 0;
                                                                enemyStats[actionParams[2]][6] = 0;
                                                                setupUnitSprite((int) actionParams[2]);
                                                                setActionTarget((byte) 0);
                                                                switchMapMode((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                            if (actionKind != 1 && actionKind != 2) {
                                                                // actionKind 3 and 13 to 16 end the action on map
                                                                // mode -3. Only 16 also applies effect 12 and prints
                                                                // the city's column 8.
                                                                if (actionKind == 3 || actionKind == 13 || actionKind == 14
                                                                        || actionKind == 15 || actionKind == 16) {
                                                                    chosenGeneral = activeIndex;
                                                                    setActionTarget((byte) 0);
                                                                    if (actionKind == 16) {
                                                                        updateEffect(1, -1, 12, activeIndex);
                                                                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                                .append(GameStrings.tacticEffectMessages[12][0])
                                                                                .append(enemyStats[actionParams[2]][8])
                                                                                .append(GameStrings.tacticEffectMessages[12][1]).toString(), 0);
                                                                        setMessageKind((byte) 5);
                                                                    }
                                                                    switchMapMode((byte) -3);
                                                                    actionCounter = 0;
                                                                    return;
                                                                }
                                                            } else {
                                                                // The fight starts with the acting side as
                                                                // turnOrder[0]. actionKind 2 sets actionType 0 and
                                                                // enters stage 15 at once. actionKind 1 becomes 10
                                                                // with actionType 1 and reveals tiaozheng.uid as the
                                                                // third stack entry, whose LSOFT then commits
                                                                // troops.
                                                                turnOrder[0] = activeIndex;
                                                                selectTarget(-1, (byte) 1);
                                                                if (actionKind == 2) {
                                                                    actionType = 0;
                                                                    enterStage((byte) 15);
                                                                    return;
                                                                }
                                                                if (actionKind == 1) {
                                                                    actionType = 1;
                                                                    actionKind = 10;
                                                                    screenCount = 3;
                                                                    autoClose = false;
                                                                    reloadScreen("/uidata/tiaozheng.uid");
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    } else if (actionParams[0] == 11) {
                                                        // The first press on kind 11 opens the general view
                                                        // and moves confirmStage to 1. The second press
                                                        // picks the opponent by which turnOrder slot holds
                                                        // the acting side, sets isFirstTurn to match, and
                                                        // starts stage 15.
                                                        if (confirmStage == 0) {
                                                            setActionTarget((byte) 0);
                                                            chosenGeneral = activeIndex;
                                                            openScreens(new String[]{"/uidata/chakanwujiang.uid",
                                                                    "/uidata/tanchukuang1.uid"},
                                                                    new int[][]{{0, -1}, {3, 4}}, 1, null);
                                                            confirmStage = 1;
                                                            return;
                                                        }
                                                        if (confirmStage == 1) {
                                                            if (turnOrder[0] == activeIndex) {
                                                                isFirstTurn = true;
                                                                selectTarget((int) turnOrder[1], (byte) 0);
                                                            } else if (turnOrder[1] == activeIndex) {
                                                                isFirstTurn = false;
                                                                selectTarget((int) turnOrder[0], (byte) 0);
                                                            }
                                                            actionType = 0;
                                                            enterStage((byte) 15);
                                                            confirmStage = 0;
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Every command except the two tested here continues in this
                                // block; those two go to the final else branch below.
                                if (!command.equals("\u53d6\u6d88") && !command.equals("\u786e\u8ba4RSOFT")) {
                                    if (command.equals("\u8c03\u6574LSOFT")) {
                                        // In kind 10 with actionKind 10, adjustedForce becomes the
                                        // acting side's column 29. The defender's troops come from
                                        // the city's column 10, into turnOrder[1]'s column 29, or
                                        // into garrisonTroops when the owner is 4 or 5.
                                        if (actionParams[0] == 10) {
                                            if (actionKind == 10) {
                                                unitStats[activeIndex][29] = adjustedForce;
                                                if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                                                    unitStats[turnOrder[1]][29] = enemyStats[actionParams[2]][10];
                                                } else {
                                                    garrisonTroops = enemyStats[actionParams[2]][10];
                                                }
                                                actionType = 1;
                                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                        .append(GameStrings.eventMessages[31][0])
                                                        .append(GameStrings.generalNames[unitStats[activeUnit][27]])
                                                        .append(GameStrings.eventMessages[31][1])
                                                        .append(unitStats[activeUnit][29]).append(GameStrings.eventMessages[31][2])
                                                        .append(GameStrings.factionNames[enemyStats[actionParams[2]][6]])
                                                        .append(GameStrings.eventMessages[31][3])
                                                        .append(GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]])
                                                        .append(GameStrings.cityNames[enemyStats[actionParams[2]][4]])
                                                        .append(GameStrings.eventMessages[31][4]).toString(), 0);
                                                // Message kind 17 with resumeAfterMessage set means
                                                // the next continue-style soft key enters stage 15
                                                // after this announcement.
                                                setMessageKind((byte) 17);
                                                resumeAfterMessage = true;
                                                return;
                                            }
                                            // After the gold or troop adjuster, the city menu is
                                            // rebuilt with actionKind taken from the owner: -3 for
                                            // the acting faction, -2 for owner 0, and -1 for any
                                            // other owner.
                                            if (actionKind == 11) {
                                                restore();
                                                if (enemyStats[actionParams[2]][6] == unitStats[activeUnit][24]) {
                                                    actionKind = -3;
                                                } else if (enemyStats[actionParams[2]][6] == 0) {
                                                    actionKind = -2;
                                                } else if (enemyStats[actionParams[2]][6] != unitStats[activeUnit][24]) {
                                                    actionKind = -1;
                                                }
                                                reloadScreen("/uidata/chengneicaozuo.uid");
                                                return;
                                            }
                                            if (actionKind == 12) {
                                                restore();
                                                if (enemyStats[actionParams[2]][6] == unitStats[activeUnit][24]) {
                                                    actionKind = -3;
                                                } else if (enemyStats[actionParams[2]][6] == 0) {
                                                    actionKind = -2;
                                                } else if (enemyStats[actionParams[2]][6] != unitStats[activeUnit][24]) {
                                                    actionKind = -1;
                                                }
                                                reloadScreen("/uidata/chengneicaozuo.uid");
                                                return;
                                            }
                                            return;
                                        }
                                        // Kind 9 pops the adjuster and ends the action on map mode
                                        // -3.
                                        if (actionParams[0] == 9) {
                                            screenCount--;
                                            switchMapMode((byte) -3);
                                            actionCounter = 0;
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u8c03\u6574RSOFT")) {
                                        return;
                                    }
                                    if (command.equals("\u6bd4\u6b66LSOFT")) {
                                        // Decides whether the acting side must wait (stage 15) or
                                        // runs its own next duel. The flag keeps whatever value
                                        // the last slot that touched it left. Progress 2 clears
                                        // it. A second slot at progress 1 sets it. An own slot at
                                        // progress 0 sets it only when its partner slot is
                                        // occupied.
                                        int fightPending = 0;
                                        byte ownSlot = -1;
                                        int finished = 0;
                                        for (byte slot = 0; slot < actionTable[0].length; slot++) {
                                            if (actionTable[0][slot] == activeIndex) {
                                                ownSlot = slot;
                                            }
                                            if (actionTable[2][slot] == 2) {
                                                fightPending = 0;
                                            } else {
                                                if (actionTable[2][slot] == 1) {
                                                    if (++finished != 2) {
                                                        if (finished == 1) {
                                                            fightPending = 0;
                                                        }
                                                        continue;
                                                    }
                                                } else {
                                                    if (actionTable[2][slot] != 0 || actionTable[0][slot] != activeIndex) {
                                                        continue;
                                                    }
                                                    // ownSlot was set earlier in this same iteration, so
                                                    // these tests look at the partner of the acting
                                                    // side's slot: 0 with 1, and 2 with 3.
                                                    if (ownSlot == 0) {
                                                        if (actionTable[0][1] == -1) {
                                                            fightPending = 0;
                                                            continue;
                                                        }
                                                        fightPending = 1;
                                                        continue;
                                                    }
                                                    if (ownSlot == 1) {
                                                        if (actionTable[0][0] == -1) {
                                                            fightPending = 0;
                                                            continue;
                                                        }
                                                        fightPending = 1;
                                                        continue;
                                                    }
                                                    if (ownSlot == 2) {
                                                        if (actionTable[0][3] == -1) {
                                                            fightPending = 0;
                                                            continue;
                                                        }
                                                        fightPending = 1;
                                                        continue;
                                                    }
                                                    if (ownSlot != 3) {
                                                        continue;
                                                    }
                                                    if (actionTable[0][2] == -1) {
                                                        fightPending = 0;
                                                        continue;
                                                    }
                                                }
                                                fightPending = 1;
                                            }
                                        }
                                        // ownSlot stays -1 when the acting side holds no slot, so
                                        // this part requires activeIndex in row 0. For example,
                                        // row 0 {0, 1, 2, -1}, all progress 0 and activeIndex 2:
                                        // partner slot 3 is empty, so nothing is pending,
                                        // startDuel(2, 0) runs and row 2 of that slot becomes 1.
                                        if (fightPending != 0) {
                                            enterStage((byte) 15);
                                            return;
                                        }
                                        if (actionTable[2][ownSlot] == 0) {
                                            startDuel(ownSlot, (byte) 0);
                                            actionTable[2][ownSlot]++;
                                            enterStage((byte) 20);
                                            return;
                                        }
                                        if (actionTable[2][ownSlot] == 1) {
                                            startDuel(ownSlot, (byte) 1);
                                            actionTable[2][ownSlot]++;
                                            enterStage((byte) 20);
                                            return;
                                        }
                                        // After two duels the slot is done: stage 22, map mode 0,
                                        // and levelUp for the general recorded in row 1.
                                        if (actionTable[2][ownSlot] == 2) {
                                            enterStage((byte) 22);
                                            switchMapMode((byte) 0);
                                            levelUp(actionTable[1][ownSlot]);
                                        }
                                        return;
                                    }
                                    if (command.equals("\u5de6\u6148LSOFT")) {
                                        // Reveals the next loaded screen and reloads
                                        // nianzhongzongjie.uid on it.
                                        screenCount++;
                                        reloadScreen("/uidata/nianzhongzongjie.uid");
                                        return;
                                    }
                                    if (command.equals("\u5e74\u7edfLSOFT")) {
                                        // Pages advance six ints at a time. The screen reloaded
                                        // depends on the page before the increment: above 2,
                                        // nianzhongzongjie.uid reloads; otherwise one screen is
                                        // popped and zuocishuohua.uid reloads. For example, 18
                                        // ints give 3 pages, and reaching page 3 enters stage 8
                                        // and opens zhujiemian.uid.
                                        if (summaryPage > 2) {
                                            summaryPage++;
                                            if (summaryPage > summaryData.length / 6) {
                                                summaryPage = (byte) (summaryData.length / 6);
                                            }
                                            if (summaryPage != summaryData.length / 6) {
                                                reloadScreen("/uidata/nianzhongzongjie.uid");
                                            }
                                        } else {
                                            summaryPage++;
                                            if (summaryPage > summaryData.length / 6) {
                                                summaryPage = (byte) (summaryData.length / 6);
                                            }
                                            if (summaryPage != summaryData.length / 6) {
                                                screenCount--;
                                                reloadScreen("/uidata/zuocishuohua.uid");
                                            }
                                        }
                                        if (summaryPage == summaryData.length / 6) {
                                            enterStage((byte) 8);
                                            openScreens(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u5973\u4ebaLSOFT")) {
                                        // The stack is emptied before animation 0 plays, stage -1
                                        // starts and sound 28 sounds.
                                        screenCount = 0;
                                        playAnimation(effectFrames, 0, 120, 160);
                                        enterStage((byte) -1);
                                        SoundManager.playSound(28);
                                        return;
                                    }
                                    if (command.equals("\u5973\u4ebaRSOFT")) {
                                        // At volume 0 this shows prompt 20 as message kind 22;
                                        // otherwise it does nothing.
                                        if (SoundManager.volume == 0) {
                                            showMessage(GameStrings.promptDialogues[20][0], 0);
                                            setMessageKind((byte) 22);
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u4f7f\u7528LSOFT")) {
                                        // Asks about the general at generalOrder[generalChoice]
                                        // with prompt 18 as message kind 1, and clears battleEnded
                                        // first.
                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[18][0])
                                                .append(GameStrings.generalNames[generalOrder[generalChoice]])
                                                .append(GameStrings.promptDialogues[18][1]).toString(), 0);
                                        setMessageKind((byte) 1);
                                        battleEnded = false;
                                        return;
                                    }
                                    if (command.equals("nextLSOFT")) {
                                        // The first value of the current arena triple decides who
                                        // acts first: 41 or 42 makes isFirstTurn false, and any
                                        // other value makes it true.
                                        if (arenaRounds[arenaRound * 3] != 41 && arenaRounds[arenaRound * 3] != 42) {
                                            isFirstTurn = true;
                                        } else {
                                            isFirstTurn = false;
                                        }
                                        enterStage((byte) 15);
                                        return;
                                    }
                                    if (command.equals("\u8be6\u7ec6\u88c5\u5907LSOFT")) {
                                        // && binds tighter than ||, so the city test covers
                                        // kind-10 city menus and screenCodes 9 or 6, and the bag
                                        // opens only for a city of the acting faction. Elsewhere
                                        // it opens only when the listed general's column 8 is that
                                        // faction.
                                        if (screenCodes[1] == 13 && actionParams[0] == 10 || screenCodes[1] == 9 || screenCodes[1] == 6) {
                                            if (enemyStats[chosenSkill][6] == unitStats[activeIndex][24]) {
                                                openScreens(new String[]{"/uidata/zhuangbeibaoguo.uid"}, new int[][]{{0, -1}}, 1,
                                                        screenState());
                                                return;
                                            }
                                            return;
                                        }
                                        if (cardStats[armies[chosenGeneral].get((int) listIndex)[0]][8] == unitStats[activeIndex][24]) {
                                            openScreens(new String[]{"/uidata/zhuangbeibaoguo.uid"}, new int[][]{{0, -1}}, 1,
                                                    screenState());
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u7ee7\u7eedLSOFT")) {
                                        // cursor returns to 0 when biwudahuijieguo.uid is on top.
                                        if (screenCount > 0 && screenPaths[screenCount - 1].equals("/uidata/biwudahuijieguo.uid")) {
                                            cursor = 0;
                                        }
                                        setActionTarget((byte) 0);
                                        // After a finished battle in stage 18, battleKind 6 goes
                                        // to loadHighScores with saveState(1), battleKind 4
                                        // advances the arena, and any other kind calls restore().
                                        // Outside stage 18, restore() runs and one more screen is
                                        // popped while more than one remain.
                                        if (battleEnded) {
                                            if (stage == 18) {
                                                if (BattleView.battleKind == 6) {
                                                    loadHighScores();
                                                    openScreens(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1,
                                                            null);
                                                    loadImages();
                                                    enterStage((byte) 1);
                                                    saveState(1);
                                                } else if (BattleView.battleKind == 4) {
                                                    // The arena ends once arenaRound passes
                                                    // (arenaRounds.length - 1) / 3. For example, 24
                                                    // values give 7, so round 8 ends it. Otherwise the
                                                    // next duel pairs arenaPlayer with the round's
                                                    // second value and saves through saveState(0).
                                                    if (arenaRound > (arenaRounds.length - 1) / 3) {
                                                        if (battle != null) {
                                                            endBattle();
                                                        }
                                                        arenaRound = 0;
                                                        cursor = 0;
                                                        battleEnded = false;
                                                        resetBoard();
                                                        loadImages();
                                                        openScreens(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}},
                                                                1, null);
                                                        enterStage((byte) 1);
                                                        saveState(1);
                                                        return;
                                                    }
                                                    duelPair[0] = (short) arenaPlayer;
                                                    duelPair[1] = arenaRounds[arenaRound * 3 + 1];
                                                    saveState(0);
                                                    openScreens(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}},
                                                            1, null);
                                                } else {
                                                    restore();
                                                }
                                            } else {
                                                restore();
                                                if (screenCount > 1) {
                                                    screenCount--;
                                                }
                                            }
                                            battleEnded = false;
                                            return;
                                        }
                                        // Set when troops were committed; this turns the present
                                        // command into entry to stage 15, and the flag is then
                                        // cleared.
                                        if (resumeAfterMessage) {
                                            enterStage((byte) 15);
                                            resumeAfterMessage = false;
                                        }
                                        // Stage 21 opens the summary pair after prepareSummary(6).
                                        // Stage 5 calls restore(). A pending save reopens the map
                                        // pair. Otherwise one screen is popped.
                                        if (stage == 21) {
                                            prepareSummary(6);
                                            openScreens(new String[]{"/uidata/zuocishuohua.uid", "/uidata/nianzhongzongjie.uid"},
                                                    new int[][]{{0, -1}, {2, -1}}, 1, screenState());
                                        } else if (stage == 5) {
                                            restore();
                                        } else if (saving) {
                                            cursor = 0;
                                            openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"},
                                                    new int[][]{{0, -1}, {3, 0}}, 2, null);
                                            saving = false;
                                        } else {
                                            screenCount--;
                                        }
                                        if (pendingMove) {
                                            // Unless moveBlocked is set, a pending move rolls 1 to
                                            // 6 into column 20 and places activeUnit through
                                            // PathFinder.moveSprite with fixed arguments. The
                                            // pending flag is cleared either way.
                                            if (!moveBlocked) {
                                                switchMapMode((byte) 10);
                                                diceRoll = (byte) Dice.roll(1, 6);
                                                unitStats[activeUnit][20] = diceRoll;
                                                PathFinder.moveSprite(activeUnit, unitStats, (byte) 36, (byte) 36, terrain, 240, 280,
                                                        mapViews[0].grid, (byte) 0, markers);
                                            }
                                            pendingMove = false;
                                        }
                                        // The length check keeps substring(2, 7) within the
                                        // message. This text with a pending city reopens the map
                                        // pair and clears actionPending.
                                        if (message.length() > 8
                                                && message.substring(2, 7).equals("\u4e3b\u516c\u5360\u9886\u4e86") && actionPending) {
                                            openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"},
                                                    new int[][]{{0, -1}, {3, 0}}, 2, null);
                                            actionPending = false;
                                        }
                                        if (stage == 18) {
                                            if (BattleView.battleKind == 6) {
                                                loadHighScores();
                                                openScreens(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1, null);
                                                loadImages();
                                                enterStage((byte) 1);
                                            } else if (BattleView.battleKind == 4) {
                                                openScreens(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}}, 1,
                                                        null);
                                            } else {
                                                restore();
                                            }
                                        } else if (screenCodes[1] == 0) {
                                            // On the plain map, a side whose column 30 is 1 ends
                                            // its action when column 11 is 2 or 3, and otherwise
                                            // rolls again and enters map mode 10.
                                            if (unitStats[activeUnit][30] == 1) {
                                                if (unitStats[activeUnit][11] == 2) {
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                } else if (unitStats[activeUnit][11] == 3) {
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                } else {
                                                    switchMapMode((byte) 10);
                                                    diceRoll = (byte) Dice.roll(1, 6);
                                                    unitStats[activeUnit][20] = diceRoll;
                                                }
                                            } else if (recruitPending && message.substring(2, 6).equals("\u4e3b\u516c\u5e10\u4e0b")) {
                                                switchMapMode((byte) 0);
                                                recruitPending = false;
                                            }
                                        } else if (screenCodes[1] == 13) {
                                            // When busy in kind 10, the defender's items are tried
                                            // in order: 13 first, then 18 for fight 2 or 16 for
                                            // fight 1. A found item is announced with prompt 14 as
                                            // message kind 4 and recorded as actionKind 15, 13 or
                                            // 14. With none, the defender picks a fighter, with
                                            // troops seeded from the city's column 10.
                                            if (actionParams[0] != 1 && actionParams[0] != 2) {
                                                if (actionParams[0] == 3) {
                                                    openScreens(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1,
                                                            null);
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] == 4) {
                                                    if (mode == 1) {
                                                        screenCount = 1;
                                                        openScreens(new String[]{"/uidata/zhuangbeidian.uid",
                                                                "/uidata/tanchukuang1.uid"},
                                                                new int[][]{{0, -1}, {3, 4}}, 1, screenState());
                                                        cursor = 0;
                                                        mode = 0;
                                                    }
                                                } else if (actionParams[0] == 5) {
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] == 6) {
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] != 7) {
                                                    if (actionParams[0] == 8) {
                                                        screenCount = 1;
                                                        reloadScreen("/uidata/jinnang.uid");
                                                    } else if (actionParams[0] != 9) {
                                                        if (actionParams[0] == 10) {
                                                            if (isBusy) {
                                                                // On this path the acting side defends, so its own
                                                                // row is the one searched for items.
                                                                lastPositions[0] = activeIndex;
                                                                if (actionKind == 2) {
                                                                    if (deductCost((byte) 13, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.strategyNames[13])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        setMessageKind((byte) 4);
                                                                        actionKind = 15;
                                                                    } else if (deductCost((byte) 18, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.strategyNames[18])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        setMessageKind((byte) 4);
                                                                        actionKind = 13;
                                                                    } else {
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                        openScreens(new String[]{"/uidata/chakanwujiang.uid",
                                                                                "/uidata/tanchukuang1.uid",
                                                                                "/uidata/tiaozheng.uid"},
                                                                                new int[][]{{0, -1}, {3, 4}, {2, -1}},
                                                                                1, screenState());
                                                                        turnOrder[1] = activeIndex;
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                    }
                                                                } else if (actionKind == 1) {
                                                                    if (deductCost((byte) 13, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.strategyNames[13])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        setMessageKind((byte) 4);
                                                                        actionKind = 15;
                                                                    } else if (deductCost((byte) 16, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.strategyNames[16])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        setMessageKind((byte) 4);
                                                                        actionKind = 14;
                                                                    } else {
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                        openScreens(new String[]{"/uidata/chakanwujiang.uid",
                                                                                "/uidata/tanchukuang1.uid",
                                                                                "/uidata/tiaozheng.uid"},
                                                                                new int[][]{{0, -1}, {3, 4}, {2, -1}},
                                                                                1, screenState());
                                                                        turnOrder[1] = activeIndex;
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                    }
                                                                }
                                                            } else if (actionKind == 10) {
                                                                // actionKind 10 reveals the next stack entry, which
                                                                // holds tiaozheng.uid when opened by the fight-1
                                                                // path.
                                                                screenCount++;
                                                            }
                                                        } else if (actionParams[0] == 11) {}
                                                    }
                                                }
                                            }
                                        } else if (screenCodes[1] != 3 && screenCodes[1] != 2) {
                                            // For screenCodes other than 2, 3, 5 and 6: with
                                            // gameType 0 one screen is kept when column 11 is 2,
                                            // and with gameType 1 restore() is called. Codes 5 and
                                            // 6 reopen the bag.
                                            if (screenCodes[1] != 5 && screenCodes[1] != 6) {
                                                if (gameType == 0) {
                                                    if (unitStats[activeIndex][11] == 2) {
                                                        screenCount = 1;
                                                    }
                                                } else if (gameType == 1) {
                                                    restore();
                                                }
                                            } else {
                                                openScreens(new String[]{"/uidata/zhuangbeibaoguo.uid"}, new int[][]{{0, -1}}, 1,
                                                        screenState());
                                            }
                                        } else if (actionPending) {
                                            // screenCodes 2 or 3 with a pending city open the
                                            // kind-10 menu on pathResult[2] with actionKind -2,
                                            // and set screenCodes[1] to 13 so later commands take
                                            // the city-menu branches.
                                            actionParams[0] = 10;
                                            actionParams[2] = pathResult[2];
                                            actionKind = -2;
                                            cityMenuIndex = 0;
                                            screenCodes[1] = 13;
                                            openCityMenu((byte) 10);
                                        } else {
                                            cursor = 0;
                                            switchMapMode((byte) 0);
                                        }
                                        // Two fixed message texts are recognised at offset 2. &&
                                        // binds before ||, so each length guard protects only its
                                        // own substring call.
                                        if (message.length() > 8
                                                && message.substring(2, 8).equals("\u4e3b\u516c\u4e00\u7edf\u5929\u4e0b")
                                                || message.length() > 7
                                                && message.substring(2, 7).equals("\u4e3b\u516c\u706d\u4ea1\u4e86")) {
                                            // endingType 2 plays animation 1 and endingType 1
                                            // plays animation 0, both in stage 10. With neither,
                                            // only the second text leads back into a city menu.
                                            if (endingType == 2) {
                                                enterStage((byte) 10);
                                                playAnimation(effectFrames, 1, 120, 160);
                                                return;
                                            }
                                            if (endingType == 1) {
                                                enterStage((byte) 10);
                                                playAnimation(effectFrames, 0, 120, 160);
                                                return;
                                            }
                                            if (message.length() > 7
                                                    && message.substring(2, 7).equals("\u4e3b\u516c\u706d\u4ea1\u4e86")) {
                                                actionParams[0] = 10;
                                                if (actionPending) {
                                                    actionParams[2] = pathResult[2];
                                                }
                                                actionKind = -2;
                                                cityMenuIndex = 0;
                                                screenCodes[1] = 13;
                                                openCityMenu((byte) 10);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    if (command.equals("\u63cf\u8ff0LSOFT")) {
                                        // With gameType 0 the map is built, stage 7 entered, five
                                        // screens released and the map pair opened. With gameType
                                        // 1, stage 5 is entered and the round's second value is
                                        // stored into column 20 of the general named by its first.
                                        if (gameType == 0) {
                                            initMap();
                                            enterStage((byte) 7);
                                            releaseScreen("/uidata/ditucaozuo.uid");
                                            releaseScreen("/uidata/luguochengchi.uid");
                                            releaseScreen("/uidata/chengneicaozuo.uid");
                                            releaseScreen("/uidata/tanchu5jixu.uid");
                                            releaseScreen("/uidata/tanchukuang1.uid");
                                            cursor = 0;
                                            openScreens(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"},
                                                    new int[][]{{0, -1}, {3, 0}}, 2, null);
                                            return;
                                        }
                                        if (gameType == 1) {
                                            enterStage((byte) 5);
                                            generalStats[arenaRounds[arenaRound * 3]][20] = arenaRounds[arenaRound * 3 + 1];
                                            openScreens(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}}, 1, null);
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("LSOFT")) {
                                        // In stage 18 this soft key calls loadHighScores for
                                        // battleKind 6, and restore() otherwise.
                                        if (stage == 18) {
                                            if (BattleView.battleKind == 6) {
                                                loadHighScores();
                                                openScreens(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1, null);
                                                loadImages();
                                                enterStage((byte) 1);
                                                return;
                                            }
                                            restore();
                                            return;
                                        }
                                        // In city menus this soft key ends the action on map mode
                                        // -3 for kinds 3, 5 and 6, returns state 1 of kind 4 to
                                        // state 0, and reloads the kind-8 list. Kind 10 repeats
                                        // the defender's fighter choice when busy.
                                        if (screenCodes[1] == 13) {
                                            if (actionParams[0] == 1) {
                                                return;
                                            }
                                            if (actionParams[0] == 2) {
                                                return;
                                            }
                                            if (actionParams[0] == 3) {
                                                openScreens(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                                switchMapMode((byte) -3);
                                                actionCounter = 0;
                                                return;
                                            }
                                            if (actionParams[0] == 4) {
                                                if (mode == 1) {
                                                    screenCount = 1;
                                                    openScreens(new String[]{"/uidata/zhuangbeidian.uid",
                                                            "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {3, 4}},
                                                            1, null);
                                                    mode = 0;
                                                    return;
                                                }
                                                return;
                                            }
                                            if (actionParams[0] == 5) {
                                                restore();
                                                switchMapMode((byte) -3);
                                                actionCounter = 0;
                                                return;
                                            }
                                            if (actionParams[0] == 6) {
                                                openScreens(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                                switchMapMode((byte) -3);
                                                actionCounter = 0;
                                                return;
                                            }
                                            if (actionParams[0] == 7) {
                                                return;
                                            }
                                            if (actionParams[0] == 8) {
                                                screenCount = 1;
                                                reloadScreen("/uidata/jinnang.uid");
                                                return;
                                            }
                                            if (actionParams[0] == 9) {
                                                return;
                                            }
                                            if (actionParams[0] == 10) {
                                                if (isBusy) {
                                                    unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                    openScreens(new String[]{"/uidata/chakanwujiang.uid",
                                                            "/uidata/tanchukuang1.uid", "/uidata/tiaozheng.uid"},
                                                            new int[][]{{0, -1}, {3, 4}, {2, -1}}, 1, screenState());
                                                    turnOrder[1] = activeIndex;
                                                    unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                    return;
                                                }
                                                if (actionKind == 10) {
                                                    screenCount++;
                                                    return;
                                                }
                                                if (actionKind == 3) {
                                                    screenCount--;
                                                    return;
                                                }
                                                return;
                                            }
                                            // Kind 11 compares turnOrder with row 0 itself, not
                                            // activeIndex, to set isFirstTurn before stage 15.
                                            if (actionParams[0] == 11) {
                                                if (turnOrder[0] == 0) {
                                                    isFirstTurn = true;
                                                    actionType = 0;
                                                    enterStage((byte) 15);
                                                    return;
                                                }
                                                if (turnOrder[1] == 0) {
                                                    isFirstTurn = false;
                                                    actionType = 0;
                                                    enterStage((byte) 15);
                                                    return;
                                                }
                                            }
                                            return;
                                        }
                                        // For screenCodes 3, a pending city opens its menu;
                                        // otherwise the map resumes in mode 0. With gameType 1,
                                        // control falls through to the restore() at the end of the
                                        // surrounding block.
                                        if (screenCodes[1] == 3) {
                                            if (actionPending) {
                                                actionParams[0] = 10;
                                                actionParams[2] = pathResult[2];
                                                openCityMenu((byte) 10);
                                                return;
                                            }
                                            switchMapMode((byte) 0);
                                            return;
                                        }
                                        if (screenCodes[1] == 5) {
                                            return;
                                        }
                                        if (screenCodes[1] == 6) {
                                            return;
                                        }
                                        if (gameType == 0) {
                                            openScreens(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                            return;
                                        }
                                        if (gameType != 1) {
                                            return;
                                        }
                                    } else {
                                        if (command.equals("\u7edf\u8ba1RSOFT")) {
                                            // Only a story-mode fight with actionType 1 and isBusy
                                            // clear can end this way. battleEnded is set so the
                                            // next continue-style soft key leaves the battle, and
                                            // prompt 19 prints the city's column 8.
                                            if (gameType == 0 && actionType == 1 && !isBusy) {
                                                battleEnded = true;
                                                setMessageKind((byte) 16);
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[19][0])
                                                        .append(enemyStats[chosenSkill][8])
                                                        .append(GameStrings.promptDialogues[19][1]).toString(), 0);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.equals("\u5e2e\u52a9\u8fd4\u56deRSOFT")
                                                || command.equals("\u8be6\u7ec6\u88c5\u5907RSOFT")) {
                                            restore();
                                            return;
                                        }
                                        if (command.equals("\u5e2e\u52a9\u8fd4\u56deLSOFT")) {
                                            if (screens[screenCount - 1].findWidget("textbox0").scrollLine == 0
                                                    && screens[screenCount - 1].findWidget("textbox0").lineCount
                                                    > ((TextBox) screens[screenCount - 1].findWidget("textbox0")).linesPerPage) {
                                                screens[screenCount - 1].findWidget("textbox0").scrollLine = (byte) (((TextBox) screens[screenCount - 1]
                                                        .findWidget("textbox0")).linesPerPage * 2 - 1);
                                                helpPage++;
                                            } else {
                                                helpPage++;
                                                screens[screenCount - 1].findWidget("textbox0").scrollLine += ((TextBox) screens[screenCount - 1]
                                                        .findWidget("textbox0")).linesPerPage;
                                            }
                                            if (screens[screenCount - 1].findWidget("textbox0").scrollLine
                                                    >= screens[screenCount - 1].findWidget("textbox0").lineCount) {
                                                screens[screenCount - 1].findWidget("textbox0").scrollLine = 0;
                                                helpPage = 1;
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.equals("\u8bbe\u7f6e\u8fd4\u56deRSOFT")) {
                                            // The selected row of the settings screen becomes the
                                            // volume level directly; in stage 8, volume 0 also
                                            // pauses all sound.
                                            SoundManager.volume = screens[screenCount - 1].selected;
                                            if (stage == 8 && SoundManager.volume == 0) {
                                                SoundManager.pauseAll();
                                            }
                                            restore();
                                            return;
                                        }
                                        if (command.equals("\u9ebb\u5c06RSOFT")) {
                                            // Reloads the arena slot data with argument 0 before
                                            // stage 3.
                                            loadArenaSlots(0);
                                            enterStage((byte) 3);
                                            return;
                                        }
                                        if (command.equals("\u4f7f\u7528RSOFT")) {
                                            // Returns to the fengmian/newload pair with row 0
                                            // preselected, after images and the board are reset.
                                            loadImages();
                                            enterStage((byte) 1);
                                            resetBoard();
                                            openScreens(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"},
                                                    new int[][]{{0, -1}, {2, -1}}, 1, null);
                                            screens[screenCount - 1].selected = 0;
                                            return;
                                        }
                                        if (command.equals("nextRSOFT")) {
                                            cursor = 0;
                                            // In stage 3 the same stage is entered again. Then
                                            // stage 5 follows unless stage is 18 by that point.
                                            if (stage == 3) {
                                                enterStage((byte) 3);
                                            }
                                            if (stage == 18) {
                                                return;
                                            }
                                            enterStage((byte) 5);
                                            return;
                                        }
                                        if (command.equals("RSOFT")) {
                                            // From stage 5 the fengmian/newload pair reopens with
                                            // the row matching the mode just left: row 1 for
                                            // gameType 0 and row 0 for gameType 1, mirroring the
                                            // rows of the first prefix-matched list.
                                            if (stage == 5) {
                                                loadImages();
                                                enterStage((byte) 1);
                                                resetBoard();
                                                openScreens(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"},
                                                        new int[][]{{0, -1}, {2, -1}}, 1, null);
                                                if (gameType == 0) {
                                                    screens[screenCount - 1].selected = 1;
                                                } else if (gameType == 1) {
                                                    screens[screenCount - 1].selected = 0;
                                                }
                                            } else if (stage == 1) {
                                                if (screenCount > 1) {
                                                    screenCount--;
                                                }
                                            } else if (stage == 18) {
                                                // At phase 2 or 3, battleKind and the stack are
                                                // cleared. At phase -4, the battle resumes at phase
                                                // 0 unless isFirstTurn is set, which moves it to
                                                // phase -5.
                                                if (BattleView.phase != 2 && BattleView.phase != 3) {
                                                    if (BattleView.phase == -4) {
                                                        if (!isFirstTurn) {
                                                            BattleView.phase = 0;
                                                            battle.resume();
                                                            screenCount = 0;
                                                        } else {
                                                            BattleView.phase = -5;
                                                            screenCount = 0;
                                                        }
                                                    }
                                                } else {
                                                    BattleView.battleKind = 0;
                                                    screenCount = 0;
                                                }
                                            } else if (screenCodes[1] == 13) {
                                                if (actionParams[0] == 1) {
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] != 2) {
                                                    if (actionParams[0] == 3) {
                                                        switchMapMode((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 4) {
                                                        // Backing out ends the action when zhuangbeidian.uid
                                                        // is on top and otherwise calls restore(); state 1
                                                        // returns to state 0.
                                                        if (screenPaths[screenCount - 1].equals("/uidata/zhuangbeidian.uid")) {
                                                            switchMapMode((byte) -3);
                                                            actionCounter = 0;
                                                        } else {
                                                            restore();
                                                        }
                                                        if (mode != 0) {
                                                            if (mode == 1) {
                                                                mode = 0;
                                                            } else if (mode == 2) {}
                                                        }
                                                    } else if (actionParams[0] == 5) {
                                                        if (screenPaths[screenCount - 1].equals("/uidata/chakanwujiang.uid")) {
                                                            switchMapMode((byte) -3);
                                                            actionCounter = 0;
                                                        } else {
                                                            screenCount--;
                                                        }
                                                    } else if (actionParams[0] == 6) {
                                                        switchMapMode((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 7) {
                                                        switchMapMode((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 8) {
                                                        switchMapMode((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 9) {
                                                        switchMapMode((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 10) {
                                                        if (isBusy) {
                                                            // When busy, restore() runs unless chakanwujiang.uid
                                                            // is on top. Otherwise, once restore() uncovers
                                                            // chengneicaozuo.uid, actionKind is reclassified by
                                                            // owner and that screen reloads so its entries match
                                                            // the city's current owner.
                                                            if (!screenPaths[screenCount - 1].equals("/uidata/chakanwujiang.uid")) {
                                                                restore();
                                                            }
                                                        } else if (!screenPaths[screenCount - 1].equals("/uidata/chengneicaozuo.uid")) {
                                                            restore();
                                                            if (screenPaths[screenCount - 1].equals("/uidata/chengneicaozuo.uid")) {
                                                                if (enemyStats[actionParams[2]][6] == unitStats[activeUnit][24]) {
                                                                    actionKind = -3;
                                                                } else if (enemyStats[actionParams[2]][6] == 0) {
                                                                    actionKind = -2;
                                                                } else if (enemyStats[actionParams[2]][6] != unitStats[activeUnit][24]) {
                                                                    actionKind = -1;
                                                                }
                                                                reloadScreen("/uidata/chengneicaozuo.uid");
                                                            }
                                                        }
                                                    } else if (actionParams[0] == 11) {}
                                                }
                                            } else if (screenCodes[1] != 5 && screenCodes[1] != 2 && screenCodes[1] != 6
                                                    && screenCodes[1] != 7) {
                                                // screenCodes 3 drops to 2 with a restore(). Codes 8
                                                // and 9 return from their view screen to map mode 7
                                                // with cursor 0, or restore a screen above it.
                                                if (screenCodes[1] == 3) {
                                                    screenCodes[1] = 2;
                                                    restore();
                                                } else if (screenCodes[1] == 3) {
                                                    screenCodes[1] = 2;
                                                } else if (screenCodes[1] == 8) {
                                                    if (screenPaths[screenCount - 1].equals("/uidata/chakanwujiang.uid")) {
                                                        switchMapMode((byte) 7);
                                                        cursor = 0;
                                                    } else {
                                                        restore();
                                                    }
                                                } else if (screenCodes[1] == 9) {
                                                    if (screenPaths[screenCount - 1].equals("/uidata/chakanchengchi.uid")) {
                                                        switchMapMode((byte) 7);
                                                        cursor = 0;
                                                    } else {
                                                        restore();
                                                    }
                                                }
                                            } else {
                                                restore();
                                            }
                                            // Whenever ditucaozuo.uid is back on top,
                                            // screenCodes[1] returns to 0 so later commands take
                                            // the plain-map branches.
                                            if (screenCount > 0 && screenPaths[screenCount - 1].equals("/uidata/ditucaozuo.uid")) {
                                                screenCodes[1] = 0;
                                                return;
                                            }
                                            return;
                                        }
                                        // Commands reaching these prefix tests must be at least
                                        // two characters long, because substring(0, 2) throws
                                        // otherwise. The row is selected plus scrollOffset: 0 sets
                                        // gameType 1, 1 sets gameType 0, 2 loads high scores, 3
                                        // calls the launcher, 4 to 6 open a single screen, and 7
                                        // shows prompt 16.
                                        if (command.substring(0, 2).equals("\u83dc\u5355")) {
                                            listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                            if (listIndex == 0) {
                                                returnToTitle = 0;
                                                screenCount++;
                                                gameType = 1;
                                                actionType = 1;
                                                loadArenaSlots(1);
                                                // The slot screen preselects row 1 only when slot 0
                                                // carries flag 1; an empty array or flag 0 selects
                                                // row 0.
                                                if (arenaSlots.length == 0) {
                                                    screens[screenCount - 1].selected = 0;
                                                    return;
                                                }
                                                if (arenaSlots[0] == 0) {
                                                    screens[screenCount - 1].selected = 0;
                                                    return;
                                                }
                                                if (arenaSlots[0] == 1) {
                                                    screens[screenCount - 1].selected = 1;
                                                    return;
                                                }
                                                return;
                                            }
                                            if (listIndex == 1) {
                                                returnToTitle = 0;
                                                screenCount++;
                                                gameType = 0;
                                                loadSaveSlots(1);
                                                if (storySlots.length == 0) {
                                                    screens[screenCount - 1].selected = 0;
                                                    return;
                                                }
                                                if (storySlots[0] == 0) {
                                                    screens[screenCount - 1].selected = 0;
                                                    return;
                                                }
                                                if (storySlots[0] == 1) {
                                                    screens[screenCount - 1].selected = 1;
                                                    return;
                                                }
                                                return;
                                            }
                                            if (listIndex == 2) {
                                                returnToTitle = 0;
                                                loadHighScores();
                                                openScreens(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1,
                                                        screenState());
                                                return;
                                            }
                                            if (listIndex == 4) {
                                                returnToTitle = 0;
                                                openScreens(new String[]{"/uidata/shezhi.uid"}, new int[][]{{0, -1}}, 1, screenState());
                                                return;
                                            }
                                            if (listIndex == 5) {
                                                returnToTitle = 0;
                                                openScreens(new String[]{"/uidata/bangzhu.uid"}, new int[][]{{0, -1}}, 1, screenState());
                                                return;
                                            }
                                            if (listIndex == 6) {
                                                returnToTitle = 0;
                                                openScreens(new String[]{"/uidata/guanyu.uid"}, new int[][]{{0, -1}}, 1, screenState());
                                                return;
                                            }
                                            if (listIndex == 3) {
                                                launcher.perform((byte) 2);
                                                screenCount = 0;
                                                enterStage((byte) -4);
                                                return;
                                            }
                                            if (listIndex == 7) {
                                                // Prompt 16 uses message kind 9 like prompt 15. The
                                                // stage-1 handler tells them apart by the message's
                                                // first five characters.
                                                listIndex = 1;
                                                quitRequested = true;
                                                showMessage(GameStrings.promptDialogues[16][0], 0);
                                                setMessageKind((byte) 9);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u9ebb\u9009")) {
                                            generalChoice = scrollOffset + screens[screenCount - 1].selected;
                                            // A general can be picked only when column 23 of
                                            // generalStats is 1. At 0, event 38 names the general
                                            // as message kind 8 instead.
                                            if (generalStats[generalOrder[generalChoice]][23] == 1) {
                                                enterStage((byte) 6);
                                                openScreens(new String[]{"/uidata/miaoshu.uid"}, new int[][]{{0, -1}}, 1, null);
                                                return;
                                            }
                                            if (generalStats[generalOrder[generalChoice]][23] == 0) {
                                                showMessage(new StringBuffer().append(GameStrings.eventMessages[38][0])
                                                        .append(GameStrings.generalNames[generalOrder[generalChoice]])
                                                        .append(GameStrings.eventMessages[38][1]).toString(), 0);
                                                setMessageKind((byte) 8);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u5e97\u88c5")) {
                                            // Rows already marked -1 are ignored. Otherwise
                                            // listIndex becomes the item id and shopSlot its row,
                                            // which the purchase and equip branches read.
                                            if (equipItems[screens[screenCount - 1].selected + scrollOffset] != -1) {
                                                listIndex = (byte) equipItems[screens[screenCount - 1].selected + scrollOffset];
                                                shopSlot = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[2][0])
                                                        .append(boardStats[listIndex][3])
                                                        .append(GameStrings.promptDialogues[2][1])
                                                        .append(GameStrings.equipmentNames[listIndex])
                                                        .append(GameStrings.promptDialogues[2][2]).toString(), 1);
                                                reloadScreen("/uidata/tanchukuang1.uid");
                                                screenCount++;
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u57ce\u4eba")) {
                                            shopSlot = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                            // Finds the army position of the selected city
                                            // general. The last match wins, and listIndex is
                                            // unchanged when none matches.
                                            for (int slot = 0; slot < armies[activeIndex].size; slot++) {
                                                if (cityGenerals[chosenSkill].get(screens[screenCount - 1].selected + scrollOffset)[0]
                                                        == armies[activeIndex].get(slot)[0]) {
                                                    listIndex = (byte) slot;
                                                }
                                            }
                                            openScreens(new String[]{"/uidata/chakanwujiangtanchu.uid"}, new int[][]{{1, -1}}, 1,
                                                    screenState());
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u9009\u4eba")) {
                                            // With a pending city, rows inside the city's list
                                            // send that general to the idle pool and set its
                                            // column 22 to -1. Rows past the city's list, offset
                                            // by its size, bring an idle general into the city,
                                            // record the city in column 22 and make the side's
                                            // faction the owner.
                                            if (screenCodes[1] == 3) {
                                                if (actionPending) {
                                                    chosenSkill = actionParams[2];
                                                    if (screens[screenCount - 1].selected + scrollOffset < cityGenerals[chosenSkill].size) {
                                                        idleGenerals[chosenGeneral].addEntry(cityGenerals[chosenSkill]
                                                                .get(screens[screenCount - 1].selected + scrollOffset));
                                                        cardStats[cityGenerals[chosenSkill].get(screens[screenCount - 1].selected + scrollOffset)[0]][22] = -1;
                                                        cityGenerals[chosenSkill].removeAt(screens[screenCount - 1].selected + scrollOffset);
                                                        // Removing the last general from a city owned by
                                                        // chosenGeneral's faction releases it: owner 0,
                                                        // sprite refresh, and removal from ownedCities.
                                                        if (cityGenerals[chosenSkill].size == 0
                                                                && enemyStats[chosenSkill][6] == unitStats[chosenGeneral][24]) {
                                                            fieldCaptured = false;
                                                            setupUnitSprite((int) chosenSkill);
                                                            enemyStats[chosenSkill][6] = 0;
                                                            for (int slot = 0; slot < ownedCities[chosenGeneral].size; slot++) {
                                                                if (ownedCities[chosenGeneral].get(slot)[0] == chosenSkill) {
                                                                    ownedCities[chosenGeneral].removeAt(slot);
                                                                }
                                                            }
                                                        }
                                                        reloadScreen("/uidata/chakanwujiang.uid");
                                                        return;
                                                    }
                                                    if (screens[screenCount - 1].selected > cityGenerals[chosenSkill].size - scrollOffset
                                                            && screens[screenCount - 1].selected
                                                            < cityGenerals[chosenSkill].size + idleGenerals[chosenGeneral].size) {
                                                        // An empty city gets its first general here, so it
                                                        // is added to ownedCities first. While autoCapture
                                                        // is set, the placement also sets fieldCaptured.
                                                        if (cityGenerals[chosenSkill].size == 0) {
                                                            ownedCities[chosenGeneral].add(chosenSkill);
                                                        }
                                                        cityGenerals[chosenSkill].addEntry(idleGenerals[chosenGeneral]
                                                                .get(screens[screenCount - 1].selected + scrollOffset - cityGenerals[chosenSkill].size));
                                                        cardStats[idleGenerals[chosenGeneral].get(screens[screenCount - 1].selected + scrollOffset
                                                                - cityGenerals[chosenSkill].size + 1)[0]][22] = (short) chosenSkill;
                                                        idleGenerals[chosenGeneral].removeAt(screens[screenCount - 1].selected + scrollOffset
                                                                - cityGenerals[chosenSkill].size + 1);
                                                        enemyStats[chosenSkill][6] = unitStats[chosenGeneral][24];
                                                        if (autoCapture) {
                                                            fieldCaptured = true;
                                                        }
                                                        setupUnitSprite((int) chosenSkill);
                                                        reloadScreen("/uidata/chakanwujiang.uid");
                                                        return;
                                                    }
                                                }
                                                return;
                                            }
                                            if (screenCodes[1] == 13) {
                                                if (actionParams[0] == 1) {
                                                    screenCount++;
                                                    return;
                                                }
                                                if (actionParams[0] == 2) {
                                                    return;
                                                }
                                                if (actionParams[0] == 3) {
                                                    // Kinds 3 and 6 store the row in listIndex and
                                                    // reveal a price popup built from prompt 1 or prompt
                                                    // 6.
                                                    listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[1][0])
                                                            .append(GameStrings.generalNames[armies[activeUnit].get((int) screens[screenCount - 1].selected)[0]])
                                                            .append(GameStrings.promptDialogues[1][1]).toString(), 1);
                                                    reloadScreen("/uidata/tanchukuang1.uid");
                                                    screenCount++;
                                                    return;
                                                }
                                                if (actionParams[0] == 4) {
                                                    // Equipping requires column 13 of the chosen
                                                    // general's card to be 1. The item id comes from
                                                    // listIndex, which the zhuangbeidian.uid row choice
                                                    // set.
                                                    if (cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][13] == 1) {
                                                        short equipId = (short) listIndex;
                                                        short oldAttack = cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][17];
                                                        short oldDefense = cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][18];
                                                        byte oldEquip = (byte) cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][12];
                                                        // With nothing equipped, the new item is the last
                                                        // bag entry, appended by the purchase, and is
                                                        // removed from the end. With an item equipped, the
                                                        // old item is appended after it, so the new item is
                                                        // removed from position size - 2.
                                                        if (cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][12] == 0) {
                                                            cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][12] = equipId;
                                                            boardStats[bags[activeUnit].get(bags[activeUnit].size - 1)[0]][6] = 0;
                                                            bags[activeUnit].removeAt(bags[activeUnit].size - 1);
                                                        } else {
                                                            boardStats[cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][12]][6] = (short) unitStats[activeUnit][24];
                                                            bags[activeUnit].add(oldEquip);
                                                            cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][12] = equipId;
                                                            boardStats[bags[activeUnit].get(bags[activeUnit].size - 1)[0]][6] = 0;
                                                            bags[activeUnit].removeAt(bags[activeUnit].size - 2);
                                                        }
                                                        // The item's columns 1 and 2 become the card's
                                                        // bonuses in 14 and 15, and 17 and 18 are recomputed
                                                        // as base plus bonus. For example, base 50 with
                                                        // bonus 8 gives 58 in column 17.
                                                        cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][14] = boardStats[equipId][1];
                                                        cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][15] = boardStats[equipId][2];
                                                        cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][17] = (short) (cardStats[armies[activeUnit]
                                                                .get(screens[screenCount - 1].selected + scrollOffset)[0]][1]
                                                                + cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][14]);
                                                        cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][18] = (short) (cardStats[armies[activeUnit]
                                                                .get(screens[screenCount - 1].selected + scrollOffset)[0]][2]
                                                                + cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][15]);
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]])
                                                                .append(GameStrings.eventMessages[4][0]).append(oldAttack)
                                                                .append(GameStrings.eventMessages[4][1])
                                                                .append(cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][17])
                                                                .append(GameStrings.eventMessages[4][2]).append(oldDefense)
                                                                .append(GameStrings.eventMessages[4][3])
                                                                .append(cardStats[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]][18])
                                                                .append(GameStrings.eventMessages[4][4]).toString(), 1);
                                                        screenCount++;
                                                        autoClose = false;
                                                        reloadScreen("/uidata/tanchu5jixu.uid");
                                                        return;
                                                    }
                                                    return;
                                                }
                                                if (actionParams[0] == 5) {
                                                    // Records the army position in actionPlan[2] for the
                                                    // service commands and for the later charge, then
                                                    // reveals yiguancaozuo.uid.
                                                    actionPlan[2] = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                    screenCount++;
                                                    reloadScreen("/uidata/yiguancaozuo.uid");
                                                    return;
                                                }
                                                if (actionParams[0] == 6) {
                                                    listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[6][0])
                                                            .append(GameStrings.generalNames[armies[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]])
                                                            .append(GameStrings.promptDialogues[6][1]).toString(), 1);
                                                    reloadScreen("/uidata/tanchukuang1.uid");
                                                    screenCount++;
                                                    return;
                                                }
                                                if (actionParams[0] == 7) {
                                                    return;
                                                }
                                                if (actionParams[0] == 8) {
                                                    listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                    screenCount++;
                                                    return;
                                                }
                                                if (actionParams[0] == 9) {
                                                    return;
                                                }
                                                if (actionParams[0] == 10) {
                                                    // When busy, the acting side picks its defender from
                                                    // the city: that general goes into column 27 and the
                                                    // city's column 10 into column 29.
                                                    if (isBusy) {
                                                        unitStats[activeIndex][27] = cityGenerals[actionParams[2]].get(screens[screenCount - 1].selected + scrollOffset)[0];
                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                        screenCount++;
                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                                .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                                .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                        reloadScreen("/uidata/tanchukuang1.uid");
                                                        return;
                                                    }
                                                    // actionKind 8 uses the same move-in and move-out
                                                    // logic as the pending-city person list above.
                                                    if (actionKind == 8) {
                                                        if (screens[screenCount - 1].selected + scrollOffset < cityGenerals[chosenSkill].size) {
                                                            idleGenerals[chosenGeneral].addEntry(cityGenerals[chosenSkill]
                                                                    .get(screens[screenCount - 1].selected + scrollOffset));
                                                            cardStats[cityGenerals[chosenSkill].get(screens[screenCount - 1].selected + scrollOffset)[0]][22] = -1;
                                                            cityGenerals[chosenSkill].removeAt(screens[screenCount - 1].selected + scrollOffset);
                                                            if (cityGenerals[chosenSkill].size == 0
                                                                    && enemyStats[chosenSkill][6] == unitStats[chosenGeneral][24]) {
                                                                fieldCaptured = false;
                                                                setupUnitSprite((int) chosenSkill);
                                                                enemyStats[chosenSkill][6] = 0;
                                                                for (int slot = 0; slot < ownedCities[chosenGeneral].size; slot++) {
                                                                    if (ownedCities[chosenGeneral].get(slot)[0] == chosenSkill) {
                                                                        ownedCities[chosenGeneral].removeAt(slot);
                                                                    }
                                                                }
                                                            }
                                                            reloadScreen("/uidata/chakanwujiang.uid");
                                                        } else if (screens[screenCount - 1].selected > cityGenerals[chosenSkill].size - scrollOffset
                                                                && screens[screenCount - 1].selected
                                                                < cityGenerals[chosenSkill].size + idleGenerals[chosenGeneral].size) {
                                                            if (cityGenerals[chosenSkill].size == 0) {
                                                                ownedCities[chosenGeneral].add(chosenSkill);
                                                            }
                                                            cityGenerals[chosenSkill].addEntry(idleGenerals[chosenGeneral]
                                                                    .get(screens[screenCount - 1].selected + scrollOffset - cityGenerals[chosenSkill].size));
                                                            cardStats[idleGenerals[chosenGeneral].get(screens[screenCount - 1].selected + scrollOffset
                                                                    - cityGenerals[chosenSkill].size + 1)[0]][22] = (short) chosenSkill;
                                                            idleGenerals[chosenGeneral].removeAt(screens[screenCount - 1].selected + scrollOffset
                                                                    - cityGenerals[chosenSkill].size + 1);
                                                            enemyStats[chosenSkill][6] = unitStats[chosenGeneral][24];
                                                            if (autoCapture) {
                                                                fieldCaptured = true;
                                                            }
                                                            setupUnitSprite((int) chosenSkill);
                                                            reloadScreen("/uidata/chakanwujiang.uid");
                                                        }
                                                    } else if (actionKind == 0) {
                                                        if (screens[screenCount - 1].selected + scrollOffset < cityGenerals[chosenSkill].size) {
                                                            openScreens(new String[]{"/uidata/chakanwujiangtanchu.uid"},
                                                                    new int[][]{{1, -1}}, 1, screenState());
                                                        }
                                                    } else if (actionKind == 2 || actionKind == 1) {
                                                        unitStats[activeIndex][27] = idleGenerals[activeIndex].get(screens[screenCount - 1].selected + scrollOffset)[0];
                                                        screenCount++;
                                                        if (actionKind == 2) {
                                                            showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                                    .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                                    .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                            reloadScreen("/uidata/tanchukuang1.uid");
                                                        } else if (actionKind == 1) {
                                                            showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                                    .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                                    .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                            reloadScreen("/uidata/tanchukuang1.uid");
                                                        }
                                                    }
                                                    // chosenGeneral points at the acting side whenever
                                                    // the city belongs to its faction.
                                                    if (enemyStats[actionParams[2]][6] == unitStats[activeIndex][24]) {
                                                        chosenGeneral = activeIndex;
                                                        return;
                                                    }
                                                    return;
                                                }
                                                if (actionParams[0] == 11) {
                                                    // Kind 11 takes its fighter from the idle pool in
                                                    // the same way and asks with prompt 12.
                                                    listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                    unitStats[activeIndex][27] = idleGenerals[activeIndex].get((int) listIndex)[0];
                                                    screenCount++;
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                            .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                            .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                    reloadScreen("/uidata/tanchukuang1.uid");
                                                    return;
                                                }
                                                return;
                                            }
                                            if (stage == 19) {
                                                // In stage 19 the pick is shown with prompt 12. The
                                                // next stage-19 branch records it into the bracket.
                                                listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) listIndex)[0]])
                                                        .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                reloadScreen("/uidata/tanchukuang1.uid");
                                                screenCount++;
                                                return;
                                            }
                                            listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                            openScreens(new String[]{"/uidata/chakanwujiangtanchu.uid"}, new int[][]{{1, -1}}, 1,
                                                    screenState());
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u5305\u88f9")) {
                                            // Any item already held goes back into the bag with
                                            // the faction as owner. The chosen bag entry is
                                            // equipped, bonuses and totals are recomputed, and
                                            // that entry leaves the bag with owner 0. An empty bag
                                            // does nothing.
                                            if (bags[activeIndex].size > 0) {
                                                short oldAttack = cardStats[armies[activeIndex].get((int) listIndex)[0]][17];
                                                short oldDefense = cardStats[armies[activeIndex].get((int) listIndex)[0]][18];
                                                if (cardStats[armies[activeIndex].get((int) listIndex)[0]][12] != 0) {
                                                    boardStats[cardStats[armies[activeIndex].get((int) listIndex)[0]][12]][6] = (short) unitStats[activeUnit][24];
                                                    bags[activeIndex].add((byte) cardStats[armies[activeIndex].get((int) listIndex)[0]][12]);
                                                }
                                                cardStats[armies[activeIndex].get((int) listIndex)[0]][12] = (short) bags[activeIndex]
                                                        .get(screens[screenCount - 1].selected + scrollOffset)[0];
                                                cardStats[armies[activeIndex].get((int) listIndex)[0]][14] = boardStats[bags[activeIndex].get(screens[screenCount - 1].selected + scrollOffset)[0]][1];
                                                cardStats[armies[activeIndex].get((int) listIndex)[0]][15] = boardStats[bags[activeIndex].get(screens[screenCount - 1].selected + scrollOffset)[0]][2];
                                                cardStats[armies[activeIndex].get((int) listIndex)[0]][17] = (short) (cardStats[armies[activeIndex].get((int) listIndex)[0]][1]
                                                        + cardStats[armies[activeIndex].get((int) listIndex)[0]][14]);
                                                cardStats[armies[activeIndex].get((int) listIndex)[0]][18] = (short) (cardStats[armies[activeIndex].get((int) listIndex)[0]][2]
                                                        + cardStats[armies[activeIndex].get((int) listIndex)[0]][15]);
                                                showMessage(new StringBuffer().append(GameStrings.generalNames[armies[activeIndex].get((int) listIndex)[0]])
                                                        .append(GameStrings.eventMessages[4][0]).append(oldAttack).append(GameStrings.eventMessages[4][1])
                                                        .append(cardStats[armies[activeIndex].get((int) listIndex)[0]][17]).append(GameStrings.eventMessages[4][2])
                                                        .append(oldDefense).append(GameStrings.eventMessages[4][3])
                                                        .append(cardStats[armies[activeIndex].get((int) listIndex)[0]][18]).append(GameStrings.eventMessages[4][4])
                                                        .toString(), 1);
                                                boardStats[bags[activeIndex].get(screens[screenCount - 1].selected + scrollOffset)[0]][6] = 0;
                                                bags[activeIndex].removeAt(screens[screenCount - 1].selected + scrollOffset);
                                                reloadScreen("/uidata/zhuangbeibaoguo.uid");
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u6b66\u5c06")) {
                                            // The price follows the hire rule: column 10 when the
                                            // general's column 9 equals the hirer's faction,
                                            // otherwise column 11. screenCount 2 reveals the
                                            // popup.
                                            if (actionParams[0] == 1 && candidateIds[screens[screenCount - 1].selected] != -1) {
                                                listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                int hireFlag = 0;
                                                short cost;
                                                if (unitStats[activeUnit][24] == cardStats[candidateList.get(candidateIds[screens[screenCount - 1].selected])[0]][9]) {
                                                    cost = cardStats[candidateList.get(candidateIds[screens[screenCount - 1].selected])[0]][10];
                                                } else {
                                                    cost = cardStats[candidateList.get(candidateIds[screens[screenCount - 1].selected])[0]][11];
                                                }
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[0][0]).append(cost)
                                                        .append(GameStrings.promptDialogues[0][1])
                                                        .append(GameStrings.generalNames[candidateList.get(candidateIds[screens[screenCount - 1].selected])[0]])
                                                        .append(GameStrings.promptDialogues[0][2]).toString(), 1);
                                                screenCount = 2;
                                                reloadScreen("/uidata/tanchukuang1.uid");
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u7b54\u6848")) {
                                            // A correct answer gives one of two rewards on a 0 or
                                            // 1 roll. One is roll(50, 100) times 10 gold added to
                                            // column 21, so a roll of 73 adds 730. The other is a
                                            // strategy from roll(4, 18), drawn again while it is
                                            // 14. Any answer ends on map mode -3.
                                            if (screens[screenCount - 1].selected == answers[questionIndex]) {
                                                int reward;
                                                if ((reward = Dice.roll(0, 1)) == 0) {
                                                    int gold = Dice.roll(50, 100) * 10;
                                                    unitStats[activeUnit][21] += gold;
                                                    showMessage(new StringBuffer().append(GameStrings.eventMessages[15][0]).append(gold)
                                                            .append(GameStrings.eventMessages[15][1]).toString(), 0);
                                                } else if (reward == 1) {
                                                    int strategyId;
                                                    for (strategyId = Dice.roll(4, 18); strategyId == 14; strategyId = Dice.roll(4, 18)) {}
                                                    effectSlots[activeUnit].add((byte) strategyId);
                                                    showMessage(new StringBuffer().append(GameStrings.eventMessages[16][0])
                                                            .append(GameStrings.strategyNames[strategyId])
                                                            .append(GameStrings.eventMessages[16][1]).toString(), 0);
                                                }
                                            } else {
                                                showMessage(GameStrings.eventMessages[17][0], 0);
                                            }
                                            setMessageKind((byte) 5);
                                            switchMapMode((byte) -3);
                                            actionCounter = 0;
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u6280\u80fd")) {
                                            // Special skills apply only with battleKind 7 and
                                            // within specialSkills; otherwise the regular slot
                                            // must exist and must not be blocked. A used skill
                                            // empties the stack and plays sound 1, while animation
                                            // 7 plays even when nothing was used.
                                            battle.selectedSkill = screens[screenCount - 1].selected;
                                            listIndex = screens[screenCount - 1].selected;
                                            if (BattleView.battleKind == 7 && battle.selectedSkill < battle.specialSkills.length) {
                                                if (!skillBlocked((byte) 0, battle.specialSkills[battle.selectedSkill])) {
                                                    useSkill((byte) 0, battle.specialSkills[battle.selectedSkill]);
                                                    battle.skillQueued = true;
                                                    screenCount = 0;
                                                    battle.animState = 2;
                                                    // animFrame is set to the attacker's rank times 3;
                                                    // rank 2 gives 6.
                                                    battle.animFrame = battle.attacker.rank * 3;
                                                    SoundManager.playSound(1);
                                                }
                                            } else if (battle.selectedSkill < battle.skills.length
                                                    && !skillBlocked((byte) 0, battle.skills[battle.selectedSkill])) {
                                                battle.chooseSkill((int) screens[screenCount - 1].selected);
                                                battle.resume();
                                                BattleView.phase = -2;
                                                screenCount = 0;
                                                useSkill((byte) 0, battle.skills[battle.selectedSkill]);
                                                SoundManager.playSound(1);
                                            }
                                            playAnimation(effectFrames, 7, 120, 160);
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u57ce\u6c60")) {
                                            // chosenSkill changes only when the row lies inside
                                            // ownedCities; otherwise chakanchengchi.uid opens on
                                            // the previous city index.
                                            if (screens[screenCount - 1].selected < ownedCities[activeIndex].size) {
                                                chosenSkill = ownedCities[activeIndex].get(screens[screenCount - 1].selected + scrollOffset)[0];
                                            }
                                            openScreens(new String[]{"/uidata/chakanchengchi.uid"}, new int[][]{{1, -1}}, 1,
                                                    screenState());
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u9526\u56ca")) {
                                            // Inside kind 8, the row must be in range and not yet
                                            // marked -1 before prompt 8 shows the price
                                            // strategyTable[id][3].
                                            if (screenCodes[1] == 13) {
                                                if (actionParams[0] == 8 && screens[screenCount - 1].selected < bagIndices.length
                                                        && bagIndices[screens[screenCount - 1].selected + scrollOffset] != -1) {
                                                    listIndex = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                    screenCount++;
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[8][0])
                                                            .append(strategyTable[bagIndices[listIndex]][3])
                                                            .append(GameStrings.promptDialogues[8][1])
                                                            .append(GameStrings.strategyNames[bagIndices[listIndex]])
                                                            .append(GameStrings.promptDialogues[8][2]).toString(), 1);
                                                    reloadScreen("/uidata/tanchukuang1.uid");
                                                    return;
                                                }
                                                return;
                                            }
                                            // Ids 13, 16 and 18 are the ones deductCost spends in
                                            // fights, and 12 is the effect applied for actionKind
                                            // 16, so none of them can be chosen here. A usable id
                                            // is stored, prepared, and map mode 3 entered.
                                            if (screens[screenCount - 1].selected + scrollOffset < effectSlots[activeIndex].size
                                                    && effectSlots[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0] != 12
                                                    && effectSlots[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0] != 13
                                                    && effectSlots[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0] != 16
                                                    && effectSlots[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0] != 18) {
                                                strategySlot = (byte) (screens[screenCount - 1].selected + scrollOffset);
                                                prepareStrategy(effectSlots[activeUnit].get(screens[screenCount - 1].selected + scrollOffset)[0]);
                                                switchMapMode((byte) 3);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u88c5\u5907")) {
                                            // Both remaining prefixes only reveal the next loaded
                                            // screen.
                                            screenCount++;
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u96c7\u4f63")) {
                                            screenCount++;
                                            return;
                                        }
                                        // Only a command ending in the tested suffix, or equal to
                                        // the tested text, gets past here. Music resumes at
                                        // nonzero volume, and the restore() at the end of the
                                        // block follows.
                                        if (!command.endsWith("\u7cfb\u7edfRSOFT") && !command.equals("\u7ee7\u7eed\u6e38\u620f")) {
                                            return;
                                        }
                                        if (SoundManager.volume != 0) {
                                            SoundManager.resumeMusic();
                                        }
                                    }
                                } else {
                                    setActionTarget((byte) 0);
                                    // A message matching this four-character prefix picks a random
                                    // rival slot. The roll repeats while it hits the acting slot
                                    // or a slot with general id 0, so another slot must hold a
                                    // nonzero id. The rival's general then gets levelUp.
                                    if (message.substring(0, 4).equals("\u4e00\u5e74\u4e00\u5ea6")) {
                                        int drawn = 0;
                                        int ownSlot = 0;
                                        for (int slot = 0; slot < actionTable[0].length; slot++) {
                                            if (actionTable[0][slot] == activeIndex) {
                                                ownSlot = slot;
                                                break;
                                            }
                                        }
                                        int rival;
                                        while ((rival = Dice.roll(0, 3)) == ownSlot || actionTable[1][rival] == 0) {}
                                        levelUp(actionTable[1][rival]);
                                        switchMapMode((byte) 0);
                                    }
                                    // Leaving stage 3 sets stage 5 directly, scrollOffset 1 and
                                    // opens majiangxuanren1.uid.
                                    if (stage == 3) {
                                        stage = 5;
                                        scrollOffset = 1;
                                        openScreens(new String[]{"/uidata/majiangxuanren1.uid"}, new int[][]{{0, -1}}, 1, null);
                                        return;
                                    }
                                    if (stage == 19) {
                                        screenCount--;
                                        return;
                                    }
                                    // Stages 1 and -2 skip this block and reach the final
                                    // restore().
                                    if (stage != 1 && stage != -2) {
                                        if (stage == 18) {
                                            // In stage 18, the early-end prompt only calls
                                            // restore(). Phase -6 moves to phase -5 or to phase 0
                                            // with battle.resume(), according to isFirstTurn.
                                            if (message.substring(0, 4).equals("\u60a8\u786e\u5b9a\u8981")) {
                                                restore();
                                                return;
                                            }
                                            if (BattleView.phase == -6) {
                                                if (isFirstTurn) {
                                                    BattleView.phase = -5;
                                                } else {
                                                    BattleView.phase = 0;
                                                    battle.resume();
                                                }
                                                restore();
                                                screenCount = 0;
                                                return;
                                            }
                                            return;
                                        }
                                        // Declining a pending city returns the map to mode 0 and
                                        // clears actionPending.
                                        if (screenCodes[1] == 3) {
                                            if (actionPending) {
                                                switchMapMode((byte) 0);
                                                actionPending = false;
                                                return;
                                            }
                                            return;
                                        }
                                        if (screenCodes[1] == 13) {
                                            if (actionParams[0] == 1) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 2) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 3) {
                                                screenCount--;
                                                return;
                                            }
                                            // Kind 4 returns the list to state 0 and reloads
                                            // zhuangbeidian.uid on the base screen; the other
                                            // simple kinds pop one screen.
                                            if (actionParams[0] == 4) {
                                                screenCount = 1;
                                                mode = 0;
                                                reloadScreen("/uidata/zhuangbeidian.uid");
                                                return;
                                            }
                                            if (actionParams[0] == 5) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 6) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 7) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 8) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 9) {
                                                screenCount--;
                                                return;
                                            }
                                            if (actionParams[0] == 10) {
                                                // actionKind 3 announces event 35 with the city's
                                                // column 8 and ends the action on map mode -3.
                                                if (actionKind == 3) {
                                                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                            .append(GameStrings.eventMessages[35][0])
                                                            .append(GameStrings.factionNames[enemyStats[actionParams[2]][6]])
                                                            .append(GameStrings.eventMessages[35][1])
                                                            .append(enemyStats[actionParams[2]][8])
                                                            .append(GameStrings.eventMessages[35][2]).toString(), 0);
                                                    setMessageKind((byte) 5);
                                                    switchMapMode((byte) -3);
                                                    actionCounter = 0;
                                                    return;
                                                }
                                                // Outside the item choices, a busy side pops one
                                                // screen and any other calls restore().
                                                if (actionKind != 15 && actionKind != 14 && actionKind != 13) {
                                                    if (isBusy) {
                                                        screenCount--;
                                                        return;
                                                    }
                                                    restore();
                                                    return;
                                                }
                                                // Declining the item restores the fight kind from
                                                // actionType (0 to 2, 1 to 1), and the defender's
                                                // fighter choice opens with troops from the city's
                                                // column 10.
                                                if (actionType == 0) {
                                                    actionKind = 2;
                                                } else if (actionType == 1) {
                                                    actionKind = 1;
                                                }
                                                unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                openScreens(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid",
                                                        "/uidata/tiaozheng.uid"}, new int[][]{{0, -1}, {3, 4}, {2, -1}},
                                                        1, screenState());
                                                turnOrder[1] = activeIndex;
                                                unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                return;
                                            }
                                            if (actionParams[0] == 11) {
                                                // At confirmStage 0, the side standing at row 0
                                                // resolves the duel as first argument. Event 34
                                                // names the other side's faction only when both are
                                                // rows 0 to 2. When row 0 is turnOrder[1], the map
                                                // mode follows choiceCodes[4].
                                                if (confirmStage == 0) {
                                                    if (turnOrder[0] == 0) {
                                                        resolveDuel(unitStats, turnOrder[0], turnOrder[1], (byte) 1);
                                                        actionCounter = 0;
                                                        if (turnOrder[0] < 3 && turnOrder[1] < 3) {
                                                            showMessage(new StringBuffer().append(GameStrings.eventMessages[34][0])
                                                                    .append(GameStrings.factionNames[unitStats[turnOrder[1]][24]])
                                                                    .append(GameStrings.eventMessages[34][1]).toString(), 0);
                                                            setMessageKind((byte) 5);
                                                        }
                                                    } else if (turnOrder[1] == 0) {
                                                        resolveDuel(unitStats, turnOrder[1], turnOrder[0], (byte) 1);
                                                        if (choiceCodes[4] == 2) {
                                                            switchMapMode((byte) 12);
                                                        } else {
                                                            switchMapMode((byte) 11);
                                                            pendingMode = 2;
                                                        }
                                                        if (turnOrder[0] < 3 && turnOrder[1] < 3) {
                                                            showMessage(new StringBuffer().append(GameStrings.eventMessages[34][0])
                                                                    .append(GameStrings.factionNames[unitStats[turnOrder[0]][24]])
                                                                    .append(GameStrings.eventMessages[34][1]).toString(), 0);
                                                            setMessageKind((byte) 5);
                                                        }
                                                    }
                                                    screenCount--;
                                                    return;
                                                }
                                                if (confirmStage == 1) {
                                                    screenCount--;
                                                    return;
                                                }
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                }
                                // Reached by stages 1 and -2 in the final else branch, by the
                                // suffix-matched commands, and by the gameType-1 fall-through of
                                // the LSOFT handler.
                                restore();
                            }
                        }
                    }
                }
            }
            return;
        }
        // The three commands rebuild unitStats from zeros, so every earlier column is lost. The
        // faction ids 1, 2 and 3 go to rows 0 to 2, with the command's own faction in row 0. For
        // example, the second tested command gives rows 0 to 2 the ids 2, 1 and 3.
        unitStats = new int[6][33];
        if (command.equals("\u5218\u5907\u52a8\u4f5c")) {
            unitStats[0][24] = 1;
            unitStats[1][24] = 2;
            unitStats[2][24] = 3;
        } else if (command.equals("\u66f9\u64cd\u52a8\u4f5c")) {
            unitStats[0][24] = 2;
            unitStats[1][24] = 1;
            unitStats[2][24] = 3;
        } else if (command.equals("\u5b59\u6743\u52a8\u4f5c")) {
            unitStats[0][24] = 3;
            unitStats[1][24] = 1;
            unitStats[2][24] = 2;
        }
        // Rows 3 to 5 get faction 0, so no city owner from 1 to 3 can match them.
        unitStats[3][24] = 0;
        unitStats[4][24] = 0;
        unitStats[5][24] = 0;
        // After the rows are set, stage 6 begins with miaoshu.uid as the only screen.
        enterStage((byte) 6);
        openScreens(new String[]{"/uidata/miaoshu.uid"}, new int[][]{{0, -1}}, 1, null);
    }
}
