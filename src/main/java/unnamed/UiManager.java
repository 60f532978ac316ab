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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Owns the stat tables (unitStats, cardStats, enemyStats, boardStats, generalStats) that the save
 * and load methods below copy column by column.
 */
public final class UiManager extends Entity implements Metrics, Anchors, MessageSink {
	//杂项变量
	 //游戏阶段
    /**
     * Selects the tick() branch; set through enterStage and read at the top of every tick().
     *
     * Current screen id. Negative ids (-5, -4, -2, -1) are real screens too, so do not treat a
     * negative stage as "unset".
     *
     * Current game stage. handleCommand reads it to pick a branch; the values tested are 1, -2, 3,
     * 5, 8, 18, 19 and 21. The method writes it directly only once, setting 5 when the final else
     * branch arrives in stage 3; every other change goes through enterStage.
     *
     * While this equals 22, handlePageInput returns at once, so no page button receives any state
     * change and no key bits are consumed.
     *
     * Only the values 18 and 19 are tested: 18 blanks label19 on duizhanwujiang, and 19 makes
     * chakanwujiang list armies[viewedLord] with the highlight rules, ahead of every stateCodes
     * test.
     *
     * refresh never sets dirty while this is 23.
     */
    private int stage;
	 //控制器
    public KeyMask controller = null;
    /**
     * Only app.music is read here. A null value skips SoundManager.pauseAll() before the
     * xitong.uid or shezhi.uid screens open.
     *
     * Owning canvas; the zhuxuanren branch clears its bufferImage and backImage references when
     * masks[7] is pressed on that page.
     */
    public GameCanvas app;
	 //寻径者
    /**
     * findPath turns cursorCell plus the unit, NPC and city tables into the array stored in
     * pathResult. The field starts null, so the map-mode-7 command requires it to be set first.
     */
    public PathFinder pathFinder = null;
    /**
     * Stage-18 branches read and write its counters, surviving troop count, skill arrays, selected
     * skill and animation state. It starts null, and only the arena-finish path checks it for null
     * before calling clearBattle.
     *
     * Read by the xuanzejineng and tongji branches for pickedIds, selectedIds, sides, scores and
     * state, so it must be non-null whenever either screen is populated.
     */
    public BattleView battle = null;
	 //精灵数组
    /**
     * sprites[0].gridSize is passed to every camera scroll, so index 0 must be set before the first
     * tick.
     *
     * Only sprites[0] is read here; its gridSize gives the map size in cells and sets the camera
     * scroll limits.
     *
     * Only sprites[0].gridSize is read, as the map-size argument when a pending move places the active
     * unit through PathFinder.moveCamera.
     */
    public Sprite[] sprites = null;
    // Index 1 holds the current step of the turn state machine.
	 //状态码(延迟调用)
    // [0] input mode, [1] current screen state.
    /**
     * Save flag 1 in choiceResults means a full state follows; 0 means an empty save.
     *
     * Slot 0 must be 0 for queued dialogs and popups to be drained; slot 1 equal to 13 selects the
     * special attacker/defender setup in S_LOADING3.
     *
	 * Index 0 is written by setActionTarget. Index 1 holds the action code set by setAction, which
	 * updateUnit and enterStage read to decide what runs.
     *
     * Cases 4 and 6 compare index 1 with 13 to take the special damage branch that also needs
     * actionParams[0] == 10.
     *
     * Index 0 gates all stage-specific input in pollInput, which runs only when it is 0; index 1
     * selects the board overlay in drawBoard and is checked again on key release.
     *
     * Element 1 decides which part of several soft-key handlers runs. Value 13 routes to the
     * per-kind city-menu logic keyed by actionParams[0]; other values (-1, 0, 2, 3, 5 to 9) select
     * map-level handling. The method itself sets it to 13 when it opens a city menu, to 2 when
     * backing out of 3, and to 0 whenever ditucaozuo.uid is again on top.
     *
     * Only stateCodes[1] is read, as a mode switch: 13, 5, 3, 6 and 9 pick captions and list
     * sources on the general and city screens, and -2 makes zhujiemian show activeSlot instead of
     * activeUnit.
     */
    private byte[] stateCodes;
	 //光标2
    /**
     * Frame counter shared by all stages; each branch reads it before or after incrementing, so
     * the frame numbers it tests depend on that order.
     *
     * Set to 91 when a "duimaover" page is on top of pageStack and the key for bits[5] or bits[6]
     * is pressed.
     *
     * General counter handed to many draw calls; pollInput sets it to 100 on stage -1, and
     * clearBattle and handleKeyRelease zero it.
     *
     * Reset to 0 whenever masks[3] or masks[4] is handled on zhuxuanren, before that page is
     * repopulated.
     */
    private int stageTicks;
    // Last die roll (1..6).
	 //选择
    /**
     * 0 after tactic 6, and hoverState + 1 (so 1 to 6) after a confirm in tactic 4; each time it
     * is also copied into column 20 of the selected unit's row.
     *
     * Last result of MathUtil.randomInt(1, 6), drawn whenever map mode 10 is entered here. Each draw is
     * also copied into column 20 of the moving side's unitStats row, so the two always hold the
     * same value right after a roll.
     */
    private byte choice;
    // Stage index within the current action/animation sequence.
	 //阶段
    private byte phase;
	 //动画帧
    /**
     * Index 5 receives the roll in step 10 from its tenth tick on.
     *
     * Passed to setFrameRange on every handleInput call, together with the cursor's pixel
     * position.
     *
     * Passed to setFrameRange with a frame index picked by heroineIndex: indices 1 to 5 for
     * heroine 0 and 10 to 14 for heroine 1, always nine apart for the same action.
     *
     * Frame data handed to setFrameRange. This method passes second argument 0, 1 or 7, always
     * with 120 and 160 as the last two arguments.
     *
     * Passed to setFrameRange together with a frame number of 25 plus a city's level column and
     * the centre point of a label, on chakanchengchi and tanchukuangbig.
     */
    private int[] animFrames;
    /**
     * One 16-int frame-range row per enemyStats row, sized in initGame to match enemyStats.
     */
    private int[][] cellStates;
	 //地图格数
    /**
     * One 16-int frame-range row per npcTable record, filled by setFrameRange from the record's
     * kind and grid position.
     *
     * Rows are indexed like npcTable rows and passed to setFrameRange when a city's level rises.
     */
    public int[][] cells;
    // Per-unit numeric stat block.
	 //单位属性
    /**
     * Six units of 33 ints each. Rows 0-2 are team units whose column 24 selects a factionStarts row
     * and is matched against card and enemy columns. resetState marks rows 3-5 with column 11 set
     * to 3, column 24 set to 0 and column 31 set to 100.
     *
     * Rows are unit slots. Column 5 holds the current animation frame, column 27 a card id into
     * `cardStats`, column 29 a power value and column 31 a facing.
     *
     * One row per player slot, indexed 0 to 2: [21] is the balance, [22] a second resource, [23]
     * the value checked by handleResult, [24] a factionNames index, [27] a generalNames index, and
     * [11] the state, which is 3 after clearSlot.
     *
   * Per-faction rows. Column 21 is the money spent by every step, column 22 is a second stock that
   * step 9 trades against money, column 24 is the faction id used to index factionNames, column 27
   * is the card id of the chosen commander, and column 29 is the figure shown in the attack
   * message.
     *
	 * One row per unit, with units 0 to 2 on the board. Columns used here: 11 status, 12/13 pixel
	 * centre, 16 facing 1 to 4, 17 pixels per frame, 18/19 grid column/row, 20 steps left, 24
	 * compared with enemyStats column 6, 25/26 pending-stop marks, 27 head id.
     *
     * One row per unit. Columns 18 and 19 hold its cell column and row, 20 the stored choice, 21 a
     * quantity that tactics 9 and 11 move, and 24 an index into factionNames. Tactic 15 writes
     * columns 11 and 28.
     *
     * Rows are picked by turnOrder entries. Column 27 indexes cardStats and
     * GameStrings.generalNames, column 24 indexes factionNames, columns 22 and 29 feed the
     * actionType 1 subtraction, and column 31 receives the confirmed cursor frame.
     *
     * Per-side table, rebuilt as int[6][33] by the three commands handled at the end of the
     * method. Column 24 holds a faction id that indexes GameStrings.factionNames and is compared
     * with city owners. Columns 18 and 19 seed the map cursor, column 20 receives each die roll,
     * and columns 21 and 22 receive a city's columns 9 and 10 when that city is absorbed. Column
     * 27 indexes GameStrings.generalNames for the chosen fighter, and column 29 holds the troops
     * committed to a fight.
     *
     * Per-unit values indexed by activeIndex; columns 21 and 22 supply the limit handed to
     * adjustScroll on the tiaozheng page, either alone or summed when actionParams[0] is 9.
     *
     * Per-lord rows. Column 24 is compared against card and city owner columns and indexes
     * GameStrings.factionNames; columns 21 and 22 are displayed as plain numbers on several
     * screens.
     */
    private int[][] unitStats;
    // Player-controlled unit index.
	 //执行序号
    /**
     * Slot of the player whose removal ends the game through clearSlot (endingType 2) rather than
     * clearing the slot.
     *
   * Faction row compared with turnOrder and with a city's owner; when that faction is involved, a
   * battle is announced and queued instead of being resolved at once.
     *
     * Stays 0 in this code; runTurnStep compares it with activeUnit to choose between running a
     * task directly and showing its dialog.
     *
	 * The player's unit index; a unit equal to it gets the layouts in setAction and is skipped
	 * when dealHand picks ids.
     *
     * Compared with turnOrder[0] and turnOrder[1] to decide which of the two participants is the
     * acting side.
     *
     * Row of unitStats, and index into the per-team lists, for the side that is acting. Fight code
     * compares it with turnOrder entries and actionTable row 0 to find out which role or slot the
     * acting side holds.
     *
     * Row of unitStats that supplies the tiaozheng limits.
     *
     * Row index into unitStats and into the per-lord lists armies, followers, bags, effectSlots
     * and pendingLists for most screens; zhujiemian and jiuguan's cost test use activeUnit
     * instead.
     *
     * Row of unitStats for the unit whose failed payment in spend ends the battle; deductCost
     * skips this row when charging side 1.
     */
    private byte activeIndex = 0;
	 //武将军团
    /**
     * Effect lists: saveGame stores only element [0] of each entry in the first three, and
     * loadGame appends them back one byte at a time.
     *
     * Each array holds three per-team lists, indexed like the first three unitStats rows.
     *
     * An army's size adds to column 31 each turn and counts toward rankSlots scores.
     *
     * Per-slot lists of card ids; each entry's [0] indexes cardStats.
     *
   * Per-faction army lists; entry get(i)[0] is a card id into cardStats. Each recruit is added
   * here and to idleGenerals.
     *
     * One UnitLookup per team. get(i)[0] yields a general id that indexes cardStats and
     * GameStrings.generalNames. A hire appends the same id here and to idleGenerals.
     *
     * Per-lord lists whose get(i)[0] is a general id, used to index cardStats, generalNames,
     * courtesyNames, generalBiographies and the head_ portrait files.
     */
    private UnitLookup[] armies;
    /**
   * Per-faction lists that receive the equipment id bought in step 4.
     *
     * Per-unit lists whose entries carry, at element 0, an id that indexes boardStats and
     * weaponNames; tactic 5 moves a random entry from the target's list to the selected unit's
     * list.
     *
     * Per-team list that a purchase appends the bought item id to, in the same step that appends
     * it to bags.
     */
    private UnitLookup[] bagsByTeam;
    /**
     * Per-slot card lists from which applyDamage takes a card first, before falling back to
     * armies.
     *
   * Per-faction lists of card ids. Step 4 scans them for equipment needs, step 10 picks commanders
   * from them and swaps members with the target city's list.
     *
     * Per-team pool of generals that sit in no city. The prefix-matched person lists move ids
     * between this pool and cityGenerals, and the fight paths take the attacker's fighter from it.
     *
     * Per-lord lists of general ids, read with the same column layout as armies; chakanwujiang
     * shows them for stateCodes[1] of 3 and for several actionKind values.
     */
    private UnitLookup[] idleGenerals;
    /**
     * Per-unit lists for the first three units, refilled on load from the boardStats rows whose
     * owner column matches unitStats[j][24].
     *
     * Per-slot lists of bag ids that index boardStats; id 0 is never returned to candidateGroup.
     *
     * `effectSlots` holds tactic ids for each unit. `bags` and `bagsByTeam` hold item ids for each
     * unit. `discardGrid` rows receive copies of `flags`. `pendingLists` is checked for emptiness
     * for slots 0 to 2.
     *
     * Second per-unit list of the same ids; tactic 5 adds the taken entry here as well as to
     * bagsByTeam.
     *
     * Per-team bag of item ids that index boardStats. A purchase appends the item. Equipping
     * removes the chosen entry, and when the general already held an item, that item is appended
     * back.
     *
     * Per-lord lists whose get(i)[0] is an item id into boardStats and GameStrings.weaponNames; an
     * id of 0 makes zhuangbeibaoguo fall back to the card's own columns 17 and 18.
     */
    private UnitLookup[] bags;
    /**
     * Step 0 picks one random entry from the active unit's list to execute.
     *
     * Per-slot lists of effect codes; updateEffect removes entries, and random event 4 adds one.
     *
   * Per-faction lists that receive the tactic ids bought in step 8.
     *
     * Per-unit lists whose entry ids index tacticNames; tactic 7 adds two ids to the selected
     * unit, and tactic 10 moves one from the target.
     *
     * Per-team strategy ids. They are filled by the strategy purchase and by one of the two answer
     * rewards. Ids 12, 13, 16 and 18 cannot be picked from the map list, because the fight and
     * city paths spend or apply exactly those ids themselves.
     *
     * Per-lord lists whose get(i)[0] is an id into GameStrings.tacticNames and tacticDescriptions on
     * the jinnang screen.
     */
    private UnitLookup[] effectSlots;
    /**
     * Each entry's first value is an enemyStats row, and rankSlots sums columns 9 and 10 of those
     * rows.
     *
     * Per-slot lists of cell ids held by that player; clearSlot resets the owner fields of each
     * listed cell.
     *
   * Only its size is read: step 10 branches on whether the acting faction's list is empty.
     *
     * Per-team list of city indexes. A city is appended when a first general is placed in it while
     * it is empty, and removed when its last general leaves while the team still owns it.
     *
     * Per-lord lists whose get(i)[0] is a city id into cityNames, enemyStats and cityGenerals;
     * zhujiemian shows its count for factions 1 to 3.
     */
    private UnitLookup[] pendingLists;
	/**
     * Each row is replaced by a zeroed array of flags.length when removeUnit clears that unit row.
	 *
	 * Per-unit copy of flags, saved when a stop cell is reached on the last step of a move.
	 */
    private byte[][] discardGrid;
	/**
	 * Pixels walked inside the current cell; reset to 0 each time it reaches 36.
	 */
	 //移动步进
    private byte bankerSeat;
    // Current active unit index.
	 //行动单位
    /**
   * Row of the faction whose step is running; nearly every table access below is indexed by it.
     *
     * `enemyStats` rows are cities. Column 6 is the owning faction, where 0 means unowned. Column
     * 5 is matched against `growthTable`, column 4 indexes `cityNames`, and columns 9, 10 and 11
     * grow each round. `actionParams[0]` holds a task code and `actionParams[2]` a city index.
     *
     * Team index used next to activeIndex for faction lookups, army lists, the moving unit's die
     * roll and placement, and item and bag updates.
     *
     * Lord index used by zhujiemian unless stateCodes[1] is -2, and by jiuguan to pick which cost
     * column to show.
     */
    private byte activeUnit;
    // Parameter array for action handlers.
	 //行动参数
    /**
     * Index [2] is the cell being charged in applyDamage.
     *
   * Only index 2 is read here: the target city's row in enemyStats and cityGenerals.
     *
	 * Result of pathFinder.findEvent: [0] is the event code (0, 0xa, 0xb are tested) and [2]
	 * indexes enemyStats.
     *
     * Element 0 is tested against 10 and 11 to pick the damage branch. Element 2 selects the
     * enemyStats row that is used.
     *
     * Element 0 is the city-menu kind, 1 to 11, that selects the branch in every stateCodes[1] ==
     * 13 handler. Element 2 is the city index into enemyStats and cityGenerals.
     *
     * Only element 0 is read here; the value 9 takes priority over actionKind when the tiaozheng
     * adjustment is chosen.
     *
     * actionParams[0] is a sub-mode (3, 4, 5, 6, 8, 9, 10, 11 are tested) and actionParams[2] is a
     * city index into cityGenerals and enemyStats.
     */
    private byte[] actionParams;
	 //NPC表格
    /**
     * Column 4 is matched against enemyStats column 4. Column 2 must be within 0..2, and column 3
     * selects the frame offset.
     *
     * Passed through to pathFinder.findTargetAt only.
     */
    private short[][] npcTable;
    /**
     * Holds 19 lists indexed by cardStats column 22, so that column must be -1 (skipped) or 0 to
     * 18.
     *
     * Per-cell lists of the cards placed on that cell, indexed the same as enemyStats.
     *
   * Per-city lists of card ids, indexed by actionParams[2].
     *
	 * pickCard draws from rows 0, 1 and 5 only.
     *
     * Per-city list of stationed generals, indexed by city index. When the list for the current
     * city is empty, the command that leaves the city stops with prompt 11 as message kind 11.
     *
     * One UnitLookup of general ids per city, indexed by city id from selectedCity,
     * actionParams[2] or a pendingLists entry.
     */
    private UnitLookup[] cityGenerals;
	 //敌军属性
    /**
     * One 12-int row per baseCityStats entry, built from matching NPC records and baseCityStats columns.
     *
     * Column 6, read for the row at `actionParams[2]`, is tested for 4 or 5 to pick the special
     * battle setup.
     *
     * Columns 0 and 1 feed frame positions, 4 indexes cityNames, 5 is the level index, 6 is the
     * owner faction, where 0 skips the row, and 9 and 10 are summed by rankSlots.
     *
     * One row per board cell: [4] is a cityNames index, [5] a cityLevelNames index, [6] the owning
     * faction (0 when free, and 4 or 5 for cells that keep the payment in [9]), and [8] the base
     * charge.
     *
   * Per-city rows. Column 6 is the owner's faction id, with 0 meaning unowned. Column 5 is a level
   * from 0 to 4 that also indexes cityLevelNames, and column 4 indexes cityNames. Columns 8, 9 and
   * 10 feed the step 10 formulas.
     *
     * Records found by locate when it gets enemyStats. Column 4 indexes cityNames, column 6 holds
     * an owner faction (tactics 8, 11 and 17 skip 0), and columns 9 and 10 are values the tactics
     * cut by a percentage.
     *
     * Column 6 equal to 4 or 5 sends the cursor frame to faction4Energy or faction5Energy instead of
     * unitStats. Column 10 is overwritten in the actionType 1 branches, and columns 5 and 4 index
     * city level and city names in messages.
     *
     * Per-city rows. Column 4 indexes cityNames and column 5 cityLevelNames. Column 6 holds the
     * owning faction id: 0 means none, and 4 or 5 match no unitStats row because rows 0 to 2 get 1
     * to 3 and rows 3 to 5 get 0. Column 8 is printed in several messages, and columns 9 and 10 go
     * to a team's columns 21 and 22 when the city is absorbed.
     *
     * Per-city rows despite the name: column 5 indexes cityLevelNames and offsets the animation
     * frame, column 6 is compared with a lord's faction, column 4 indexes cityNames, and columns 8
     * to 11 are shown as numbers.
     */
    private int[][] enemyStats;
    /**
     * Pool that receives cards freed by clearSlot and applyDamage.
     *
   * Pool of recruitable generals; get(candidateIds[i])[0] gives the card id.
     *
     * Generals open for hire. candidateIds stores positions into this list, and a hire removes the
     * entry and marks its row -1.
     *
     * Source list for jiuguan; candidateIds holds positions into it rather than general ids.
     */
    private UnitLookup candidateList;
    /**
     * Pool that receives bag ids freed by clearSlot.
     *
   * Equipment pool whose entries are removed when step 4 buys an item.
     *
     * Equipment entries. After a purchase, the first entry whose id equals the bought item is
     * removed, and the loop stops there.
     */
    private UnitLookup candidateGroup;
    /**
     * Items that random event 12 picks from; when it is empty, the event uses an amount instead.
     */
    private UnitLookup itemList;
	 //摄像机
    /**
     * Has a single row, so activeIndex, which indexes it, is only valid at 0.
     *
	 * Per-unit x,y offset subtracted from pixel positions to get screen positions.
     *
     * Row 0 holds the pixel scroll in columns 0 and 1 and the visible cell bounds in columns 4 to
     * 7, written by computeMapBounds. The cursor frame offset reads the row at activeUnit.
     *
     * camera[0][0] and camera[0][1] are the x and y scroll in pixels, changed in 36-pixel steps.
     * camera[0][4] to camera[0][7] act as the left, top, right and bottom cell limits once
     * computeMapBounds has run.
     */
    private short[][] camera;
    /**
     * Index 2 above zero keeps steps -2, -1 and 0 scrolling the camera.
     */
	 //地图状态
    private short[] mapState;
    /**
     * Shared with every BattleView created here; the height of entry 9 centres the opening frame
     * range in S_LOADING3.
     *
     * Fixed at 66 entries; every frame-based draw call receives this same array.
     */
    private Image[] frameImages = new Image[66];
    private Image[] introImages;
	 //额外图像
    private Image[] loadingImages;
    private Image[] iconImages = new Image[8];
	 //地图数据
    private short[] mapData;
	 //状态标志
	/**
     * Step 12 scans the first four entries for nonzero candidates. Its length also sizes
     * discardGrid rows.
	 *
	 * Result of PathFinder.checkCell; [4] == 2 marks a cell where movement must stop.
	 */
    private byte[] flags;
	 //光标格子
    /**
     * Element 0 is the cell column and element 1 the row. Each arrow step changes one by one and
     * clamps it to camera[0][4..7].
     *
     * Map cursor, where [0] is the column and [1] is the row.
     *
     * Two-byte map cell, copied from the acting row's columns 18 and 19 just before findPath
     * receives it.
     */
    private byte[] cursorCell;
    /**
     * Index 1 receives a unit target and index 2 an enemyStats row target in step 0.
     *
     * As handleInput reads it: element 0 is 1 on a hit, element 1 a unit index, element 2 an enemy
     * record index, and -1 means none.
     *
     * Filled by lookup: [0] == 1 marks a hit, and [1], [2] and [3] are indices, or -1 when nothing
     * of that kind is at the cell.
     *
     * Four-byte result buffer handed to the cursor and label drawing in drawBoard.
     *
     * Starts as a four-byte array and is replaced by findPath's return value. Element 2 is used as
     * the city index whenever a map-level handler opens the kind-10 city menu for a pending city.
     */
    private byte[] pathResult = new byte[4];
    private byte[] extraFlags;
    /**
   * Recruit offers as keys into candidateList; -1 marks an empty slot or one already taken.
     *
     * One entry per hire-list row giving a position in candidateList, or -1 once that row's
     * general has been hired; -1 rows are ignored by both the price prompt and the hire.
     *
     * Positions into candidateList, one per jiuguan slot; -1 marks an empty slot, which the branch
     * skips.
     */
    private short[] candidateIds;
    /**
   * Equipment ids on sale, indexing boardStats and weaponNames; -1 marks a sold slot.
     *
     * Rows of item ids on the zhuangbeidian.uid list. A bought row is set to -1 and then passed to
     * removeAt.
     *
     * Item ids offered on zhuangbeidian, -1 for a slot with nothing; its length becomes
     * cursorCount.
     */
    private short[] equipItems;
    /**
   * Tactic ids on sale, indexing tacticShop and tacticNames; -1 marks a sold slot.
     *
     * Strategy-list rows holding tacticShop indexes, or -1 once bought; -1 rows skip both the
     * price prompt and the purchase.
     *
     * Tactic ids listed on jinnang when actionParams[0] is 8, -1 for an empty row; its length
     * becomes cursorCount.
     */
    private byte[] bagIndices;
  /**
     * Multiplies and divides in adjustScroll mode 2, so it must stay nonzero.
   *
   * Scales step 9's exchange. With the default 5, selling 4000 of column 22 yields 800 money, and
   * spending 1200 money yields 6000 of column 22.
   */
    private byte difficulty = 5;
	 //选择索引
    /**
     * Index into the active unit's inventory, laid out two per row: the row is chosenIndex >> 1 and
     * the column is chosenIndex % 2.
     *
     * Position in effectSlots of the strategy picked from the map list, recorded before
     * setCursor runs.
     */
    private byte chosenIndex;
    /**
     * Used two ways: as the list position of the general shown on chakanwujiangtanchu and
     * zhuangbeibaoguo, and with the values 5 and 6 as the content switch for the two paged-text
     * screens.
     */
    private byte dialogMode;
    /**
     * Shared selection index, usually the top screen's selected row plus listOffset. Its meaning
     * depends on the branch: an army position, an item id, a strategy row, a bracket choice or a
     * list row. It must therefore be set by the list command just before the command that reads
     * it.
     *
     * Position in cityGenerals[selectedCity] of the general shown on chakanwujiangtanchu when the
     * city path is taken; it is checked against the list count before use.
     */
    private byte listIndex;
	 //攻击模式
    /**
   * Set to -3, -2 or -1 from the target city's owner at the start of step 10, then overwritten
   * with 1 (attack), 2 (attack chosen by strength) or 3 (fallback through applyDamage).
     *
	 * -1 by default; setAction sets -2 or -3 for action 13 with event 0xa.
     *
     * Set to -2 right after releaseGroup in both actionType 1 branches.
     *
     * Sub-action inside a city menu. 2 and 1 mark the two fight commands, and 10 the troop
     * commitment that follows fight 1. 0, 8, 11 and 12 are set by the view, general-swap, and two
     * adjuster commands. 13 to 15 record which item the defending row holds, and 16 is checked
     * after applyDamage. -3, -2 and -1 record whether the city belongs to the acting faction, to
     * nobody, or to another faction.
     *
     * Selects the tiaozheng adjustment when actionParams[0] is not 9: 11 uses column 21 with mode
     * 3, 12 uses column 22 with mode 4, and 10 uses column 22 with mode 1. Any other value adjusts
     * nothing, but the page is still repopulated.
     *
     * Sub-mode tested on chakanwujiang (1, 2, 3, 8, 13, 14, 15), tiaozheng (10, 11, 12) and
     * chengneicaozuo (-2, -3).
     */
    private byte actionKind;
    /**
   * Plan built by step 5: [0] is 1 once a plan exists, [1] is the kind (0, 1 or 2) and [2] is an
   * index into the acting faction's army list.
     *
     * byte[3], allocated fresh when the kind-5 screens open. Element 1 is the service chosen (0, 1
     * or 2) and element 2 the army position the service applies to.
     *
     * Only actionPlan[2] is read, as the position in armies[activeIndex] of the general shown on
     * yiguancaozuo.
     */
    private byte[] actionPlan;
    // Counter that delays start-of-turn actions.
	 //行动计数
    /**
   * Reset to 0 wherever a step ends with setAction(-3).
     *
     * Reset to 0 each time setAction((byte)-3) is issued from actionType 0.
     *
     * Reset to 0 on nearly every path that switches to map mode -3, so every action that ends on
     * that mode leaves it at 0.
     */
    private int actionCounter;
    /**
     * Number of ticks a tiaozheng step key has been held. Both directions share this counter, and
     * it resets to 0 each time it reaches maxTicks.
     */
    private int cursorY;
    /**
     * Restored to 5 on every key release.
     *
     * Hold threshold for tiaozheng repeats. It starts at 5, and handlePageInput sets it to 0 the
     * first time the threshold is reached, until the key is released. After that, cursorY (always
     * at least 1 after its increment) meets the threshold on every tick of the hold.
     */
    public byte maxTicks = 5;
	 //游戏模式
    /**
     * Sub-state of the kind-4 list. In state 0 the stage-dispatching command buys the selected
     * item. State 2 switches to 1 and opens wujiangzhuangbei.uid with tanchu5jixu.uid. In state 1
     * that command does nothing, and the soft keys return the list to 0.
     */
    private byte mode;
    /**
     * Index 0 holds the acting unit and index 1 its target unit in step 0.
     *
     * [0] is the paying slot and [1] the slot owning the charged cell, both set in applyDamage's
     * skill path.
     *
	 * Two unit indices written before action 13 starts.
     *
     * Element 0 is the unitStats row whose items hasSkillInList and updateEffect act on. The fight
     * commands set it to the row owning the contested city; the defender path sets it to the
     * acting row.
     */
    private byte[] lastPositions;
	 //首次回合
    /**
     * Decides which battle phase follows once a pending choice is dismissed: true leads to phase
     * -5, false to phase 0 with battle.resume(). The kind-11 and arena paths set it from turnOrder
     * and duelRounds.
     */
    private boolean isFirstTurn = false;
    /**
     * `showEventDialog` zeroes `adjustedForce`, `adjustedGold` and `adjustCounter` before it opens
     * a city screen.
     *
     * 0 after an actionKind-2 fight is confirmed and 1 after actionKind 1. Only 1 lets the
     * stage-18 early-end path settle troops and lets the RSOFT that shows prompt 19 end the
     * battle.
     *
     * Values 0, 1 and 2 choose the image on the tanchukuangdaitu screens and which gains or losses
     * the tongji result screen prints; 2 blanks both result lines.
     */
    private byte actionType;
    /**
     * Holds a city index here, taken from actionParams[2], from a city's column 4, or from
     * pendingLists, and used to index enemyStats and cityGenerals.
     *
     * City index used for the city detail screen, the city-garrison part of chakanwujiangtanchu
     * and the actionKind 8 listing.
     */
    private byte selectedCity;
	 //选择武将
    /**
     * Team index copied from activeIndex before a general or city screen opens. The person-list
     * branches use it to choose the idle pool, the owned-city list and the faction that must own a
     * city for it to be released.
     *
     * Lord index whose armies and followers are shown on the general lists and the general detail
     * popup.
     */
    private byte viewedLord;
    /**
     * Ten action codes; a nonzero slot asks tick() for a popup, and only the first nonzero slot is
     * handled per call.
     *
     * Ten pending action ids, where 0 marks a free slot; enqueueAction fills them in order.
     */
    private byte[] actionQueue = new byte[10];
    /**
     * Two-step counter for the kind-11 menu. At 0, the stage-dispatching command opens the general
     * view and moves it to 1. At 1, the next such command starts the fight and returns it to 0.
     */
    private byte menuIndex = 0;
    /**
     * Text whose leading characters are compared against fixed prefixes to learn which prompt is
     * being answered. The substring calls need enough characters, for example at least five at the
     * stage-1 test, or they throw StringIndexOutOfBoundsException.
     *
     * Text copied unchanged into the text box of the plain popup screens, so it must hold the
     * wanted message before one of those screens is populated.
     */
    private String currentDialog = "";
    /**
     * Pending dialog texts, scanned with the same ten-slot bound as `actionQueue`; the first
     * non-null one is consumed per call.
     *
     * Ten queued texts, where null marks a free slot; showMessage mode 0 fills them in order.
     */
    private String[] dialogNames = new String[10];
    /**
     * Row of GameStrings.triviaQuestions shown on huidawenti.
     *
     * Index into answers for the question being answered; the selected row must equal
     * answers[answerIndex] for a reward.
     */
    private int answerIndex;
	 //调整兵力
    /**
     * Seeded from a city's column 10 plus the side's column 22, or from the side's column 22 alone
     * for kind 9. When fight 1's troops are committed, it becomes the acting side's column 29.
     *
     * Shown on tiaozheng when actionParams[0] is 10 and actionKind is 10.
     */
    private int adjustedForce;
    /**
     * Seeded from a city's column 9 plus the side's column 21, or from column 21 alone for kind 9.
     * For example, 300 in the city and 1200 on the side give 1500.
     */
    private int adjustedGold;
    private int cursor1;
    /**
     * Name index shown for the owner of cells whose faction is 4 or 5.
     *
     * Card slot that selectTarget picks for an enemy of faction 4 or 5. attackUnit uses it as the
     * defender's card when such an enemy is attacked.
     *
     * A cardStats row and generalNames index, used instead of a turnOrder unit in the
     * stateCodes[1] == 13 branch of case 4.
     */
    private byte lastSlot;
	 //对手格子
    /**
     * Receives the city's column 10 as the defending troop count when the city's owner is 4 or 5,
     * since no unitStats row exists for those owners.
     */
    private int opponentSlot;
    /**
     * Per-turn gain for faction4Energy. It also stands in for army size in side 4's rankSlots record,
     * as faction5ArmySize does for side 5.
     */
    private byte faction4ArmySize = 7;
    private byte faction5ArmySize = 6;
    /**
     * Flat save buffer for "SGMJ_mode_0": [0] is the save flag, [1] the total length, then the
     * fixed sections and the variable effect lists.
     *
     * Slot flags filled by loadGame. Element 0 decides whether new proceeds at once (flag 0)
     * or shows prompt 15 (flag 1), and which row the slot list preselects.
     */
    private int[] choiceResults;
    /**
     * Progress record: [0] save flag, [1..6] credits and betting values, [7] the 1-based score row
     * of the current run (0 when none), [8..9] duelTemp.
     *
     * Only element 4 is read: value 2 makes the kind-11 path switch to map mode 12, and any other
     * value to map mode 11.
     *
     * Same role as choiceResults for battleType 1. It starts as ten zeros and is replaced by
     * loadProgress; the prefix handler checks for a zero-length array before reading element 0.
     */
    private short[] choiceCodes = new short[10];
    /**
     * Four score rows of three shorts each: stage number, score, and a mark that is 1 only on the
     * current run's row.
     *
     * Holds ranking entries in groups of three; gaofenbang reads only indices 0 to 8, and an entry
     * whose first value is 0 is skipped.
     */
    private short[] rankings = new short[12];
    /**
     * One open flag per entry, mirrored into generalStats[i][23].
     */
    private short[] ladderData = new short[41];
	 //忙碌
    /**
     * In actionType 1, picks whether the full column 29 amount or the amount minus a cursor value
     * is taken from column 22.
     *
     * When set, the kind-10 handlers put the acting side at turnOrder[1]. They look for items on
     * its own row and let it pick a fighter from the city's generals with the city's troops. The
     * stage-18 troop settlement is skipped.
     *
     * On chakanwujiang with stateCodes[1] 13 and actionParams[0] 10 or 11 it selects the read-only
     * listing branch; on tongji, when true, it keeps label33's caption from being set.
     */
    private boolean playerDefending;
	 //光标3
    /**
     * Added to a screen's selected row to turn it into a list position. The final else branch sets
     * it to 1 when leaving stage 3.
     *
     * Scroll offset of the top button list: how many items sit above the visible window; restored
     * from coords.
     *
     * Wrapping index on the majiangxuanren pages, kept in the range 0 to cursorCount - 1. Stepping
     * below 0 jumps to the last index, and stepping past the last index returns to 0.
     *
     * Scroll offset added to the visible row number i to pick a list entry, so row i shows entry i
     * + listOffset; it also offsets the selected row when details are shown, and is the carousel
     * centre on majiangxuanren.
     */
    private int listOffset;
    /**
     * Bound that listOffset wraps against on the majiangxuanren pages, and the first argument to
     * shiftCursor on the list pages.
     *
     * Total length of the list the open screen shows, set by each list branch from the list it
     * draws, so it must be refreshed whenever the screen changes lists.
     */
    private int cursorCount;
    private boolean refreshPending;
	 //战斗类型
    /**
     * 0 selects the unit-versus-unit result paths and 1 selects the scripted-event paths driven by
     * duelRounds.
     *
     * 0 after row 1 of the first prefix-matched list and 1 after row 0. It chooses choiceResults or
     * choiceCodes, saveGame or saveProgress, and which flows the soft keys and new follow.
     *
     * 0 or 1; it chooses the intro text on miaoshu, the fight image on tanchukuangdaitu and
     * whether tongji shows troop, money or remaining-count lines.
     */
    private int battleType;
    /**
     * When false, step 0 rolls for a non-zero unit whose random effect did not execute.
     *
     * When set, the next continue-style soft key rolls a die for activeUnit and places it through
     * PathFinder.moveCamera unless showScore is set. The flag is cleared either way.
     */
    private boolean actionDone;
    private boolean showScore;
	 //头像图像
    private Image[] fontImages;
	 //背景图像
    private Image backImage;
	 //头部槽
	/**
     * One row per scrolling portrait: column 0 is its x position and column 2 the index it was
     * loaded for.
	 *
	 * Per portrait: screen x, screen y, and the displayOrder index used for it.
	 */
    private int[][] headSlots;
	/**
	 * Number of portraits loaded so far, also the next displayOrder index.
	 */
	 //头像序号
    private int headIndex;
    /**
     * 0 until clearSlot sets 1 or 2.
     *
     * When a continue-style soft key follows either of two fixed message texts, 2 plays animation
     * 1 and 1 plays animation 0, both in stage 10.
     */
    private byte endingType;
    private Image[] menuImages;
    private Image exitLogo;
    private int column;
    /**
     * Placing a general in a city sets this only while autoCapture is on. The command that leaves
     * the city then announces event 24, clears column 30 of the acting row and clears both flags.
     */
    private boolean cityClaimed;
    /**
     * `activeSlot` equal to -1 means no override. When it is set, `advanceTurn` computes reach for
     * that slot instead of `activeUnit`.
     */
    private boolean autoCapture;
    /**
     * One row per card: [0] is a faction tag (1, 10 or 19), [3] the base value that [20] is reset
     * to, [22] the cell the card sits on (-1 when none), and [13] a flag set to 1 when the card is
     * freed or revived.
     *
   * Per-card rows. Columns 1/4, 2/5 and 3/6 are current value and cap pairs raised in steps 3, 6
   * and 5. Column 8 is the owning faction, column 9 the home faction, columns 10 and 11 the
   * same-faction and other-faction prices, column 12 an equipment row in boardStats, and column 13
   * a 0/1 flag. Columns 17, 18 and 20 feed the step 10 scores.
     *
     * One row per card slot. Column 20 is the value damage subtracts from and is clamped at zero,
     * columns 17 and 18 feed the two attack scores, and column 22 indexes the card's group in
     * cityGenerals or is -1.
     *
     * Rows picked by boardStats column 5. When tactic 5 takes an item, it restores column 17 from
     * column 1 or lowers column 18 by column 2, and clears columns 12, 14 or 15.
     *
     * Column 20, minus a BattleView counter, is the amount passed to damageUnit. Case 4 increments
     * columns 24 and 25, while cases 5 and 6 increment column 24 only.
     *
     * Working copy of baseGeneralStats, one row per general id. Columns 1 and 2 are raised with
     * caps in 4 and 5; column 3 is raised with cap 6, and column 20 is refilled from 3. Column 8
     * is the owner faction, and column 9 is compared with the hirer's faction to choose price 10
     * or 11. Column 12 is the equipped item, 13 a 0/1 state, 14 and 15 item bonuses, 17 = 1 + 14,
     * 18 = 2 + 15, 22 the city (-1 none) and 24 a counter.
     *
     * Per-general rows indexed by general id. Columns 17, 18 and 20 are listed, 22 is a city index
     * or negative for none, 12 is an item id, 7 a skill id, 21 a temperament id, and the pairs
     * 1/4, 2/5, 3/6 are compared for highlighting.
     */
    private short[][] cardStats;
	 //武将属性
    /**
     * Second copy of baseGeneralStats. Column 23 gates whether a general can be picked from the
     * majiang list, and the battleType-1 setup writes column 20.
     *
     * Per-general rows read with the same column meanings as cardStats (7, 17, 18, 20, 21); column
     * 23 of 0 switches a name to the alternate colour on majiangxuanren.
     */
    private short[][] generalStats;
    /**
   * Equipment rows: a nonzero column 1 marks one kind, a nonzero column 2 the other, and column 3
   * is the price.
     *
     * Indexed by item id. Column 5 links to a cardStats row (0 means none), column 6 is written
     * with faction codes, and columns 1 and 2 decide which card column tactic 5 resets.
     *
     * Copy of baseEquipmentStats, one row per item. Column 3 is the price, columns 1 and 2 are the
     * bonuses copied into a general's 14 and 15, and column 6 is the owning faction, set to 0 when
     * the item is equipped.
     *
     * Per-item rows indexed by item id: columns 1 and 2 are bonuses, and whichever is non-zero
     * decides the bonus text, while column 3 is shown as a plain number on zhuangbeidian.
     */
    private short[][] boardStats;
    /**
     * Copy of merchantItems, rebuilt together with the three stat tables on new, on both load paths
     * and on the stage-1 restart.
     */
    private byte[] gateSnapshot;
	 //提示序号
    private int tipIndex;
    /**
     * Pairs of (faction, formation index) for spawned units, with -1 marking a free pair.
     * spawnUnit fills the first free pair and removeUnit shifts pairs down.
     *
     * randomRolls[0] of -1 is the only value that lets performRandomAction accept events 12 to 14.
     */
    private byte[] randomRolls;
    /**
     * -1 when no spawned unit needs the camera. Otherwise step -3 routes to step -2 to show it.
     *
     * Starts at -1; zhujiemian uses it as a row index when stateCodes[1] is -2, so it must hold a
     * valid lord by then.
     */
    private byte activeSlot = -1;
    /**
     * `year` counts full years and stops at 999. `monthCount` runs 1 to 12, and `dayCount` runs
     * 0 to 10.
     */
    private short year;
    private byte monthCount;
    private byte dayCount;
	 //自动战斗
    /**
     * `autoBattle` is set when the month reaches 6. `resolveAction` reads `actionArgs` for special
     * factions, and `stackDepth` is set to 1 once per round.
     *
     * When true, chakanwujiang's default branch blanks label28 instead of giving it the second
     * caption.
     *
     * When set, a continue-style soft key on the plain map whose message matches the fixed text at
     * characters 2 to 5 returns to map mode 0 and clears it.
     */
    private boolean autoBattle;
	 //行动列表
    /**
	 * Row 0 is the unit in each of four seats (-1 for empty), row 1 is the id picked for that
	 * seat, and row 2 is a per-seat counter raised by adjustHandCounts.
     *
     * Row 0 holds participant ids, with -1 for an empty entry. Row 1 holds task ids for
     * levelUp, and row 2 holds a per-entry counter.
     *
     * Bracket table with three rows over the same slots. Row 0 holds the team index in each slot
     * (-1 when empty), row 1 the chosen general id, and row 2 how many adjustHandCounts calls that slot
     * has made (0 to 2). The bracket logic pairs slots 0 with 1 and 2 with 3.
     *
     * Three parallel rows read by tianxiayi: row 0 is -1 for an empty column, row 1 holds general
     * ids, and row 2 is a flag where 1 or more lists the name and 2 also fills label16 and
     * label17.
     */
    private short[][] actionTable;
    /**
     * Number of summary pages already shown; sortBuffer holds six ints per page, so
     * sortBuffer.length / 6 is the page count and also the ceiling this value is clamped to.
     *
     * Index used by zuocishuohua to pick a message and by nianzhongzongjie to pick a six-int
     * record in sortBuffer and message 65 + cursor.
     */
    private byte cursor;
    /**
     * Records of six ints, record n starting at n * 6; offset 1 is a faction id that picks a
     * portrait and factionNames entry, offsets 2 to 5 are printed as numbers.
     */
    private int[] sortBuffer;
	//战斗结束
    public boolean battleEnded;
    /**
     * Only 0 and 1 are used; stage -2 input wraps it between those two values.
     *
     * Offset added to 74 to pick the eventMessages row shown on xuannvren.
     */
    public byte heroineIndex;
    /**
     * Two entries, one per portrait, positioned from label8 and label9 when the heroine changes.
     */
    private int[][] portraitPos;
    /**
     * Slots used by scrollText: 0 is the first visible line, 1 is the pending direction (0 up, 1
     * down, -1 none), 3 is the line count, 4 is the number of visible lines and 5 is the last
     * visible line.
     *
     * Only entries 0 and 5 are written here, when a paged-text screen is populated.
     *
     * handleKeys stores the scroll direction in element 1 before calling scrollText: 0 for masks
     * 3 or 1, and 1 for masks 4 or 2.
     */
    private short[] scrollState = {0, 0, 0, 0, 0, 0};
    public boolean allowChi;
    /**
     * levelUp sets oldForce, oldWit and oldStaminaCap to card columns 1, 2 and 3 before their rise.
     * newForce, newWit and newStaminaCap hold the values after it.
     *
     * This and the next five public ints are printed unchanged on biwudahuijieguo, in order, as
     * label33 through label38; populateScreen never changes them.
     */
    public int oldForce;
    public int oldWit;
    public int oldStaminaCap;
    public int newForce;
    public int newWit;
    public int newStaminaCap;
    /**
     * One-based page number of textbox0 on the help screen; it wraps back to 1 together with
     * scrollLine.
     */
    public int currentPage = 1;
    /**
     * Allocated only by initGame(0) and stays null until then.
     *
     * Recreated with 7 slots by every spawnUnit call. Index 6 holds faction 8's starting gold.
     *
     * Holds the values that random events 12 to 14 pass out of performRandomAction alongside
     * spawnUnit.
     */
    public int[] actionArgs;
    private byte[][] tileGroups = {{0, 1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 39, 40, 41, 42, 43},
            {7, 8, 9, 10, 44, 45, 46, 47, 48, 51, 49, 50, 48, 52, 63, 64, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 65},
            {24, 25, 9}, {35, 36, 37, 38}, {65}};
    // stage number for each entry index, as stored in the score table
	// 头像编号顺序
    /**
     * Ids into `generalStats` in display order: 1, 10, 19 and 30 come first, then the rest of 2 to
     * 40 ascending. S_MENU walks it with `headIndex`, and a duel takes its own general from
     * `displayOrder[entryIndex]`.
     *
     * Maps entryIndex to a generalNames index. It is a reordering of 1 to 40 with 1, 10, 19 and 30
     * first, so entryIndex 1 gives name 10 and entryIndex 4 gives name 2.
     *
     * Forty entries holding each of 1..40 exactly once: 1, 10, 19 and 30 first, then the rest in
     * ascending order. drawResultList receives it with the stats tables.
     *
     * Maps a position in the majiang list to a general id: position 0 gives id 1, position 4 gives
     * id 2, and the 40 entries cover ids 1 to 40 once each.
     *
     * Forty general ids in carousel order, the first four being 1, 10, 19 and 30; majiangxuanren
     * wraps through it using listOffset and shiyongwujiang reads it at entryIndex.
     */
    private int[] displayOrder = {1, 10, 19, 30, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    /**
     * Position in displayOrder of the general shown on shiyongwujiang.
     */
    private int entryIndex;
    /**
     * Current duel row; `duelRounds` is read in groups of three at `duelRound * 3`: the enemy id, the
     * troop value written to that enemy, and a multiplier used when the duel is lost.
     *
     * duelRounds is read in triples starting at duelRound * 3. (duelRound - 1) * 3 is the triple before it,
     * so duelRound 2 reads entries 3 and 4.
     *
     * Index of the current triple in duelRounds. Element round * 3 is compared with 41 and 42 and
     * names the general whose column 20 is set; element round * 3 + 1 is the opponent value.
     *
     * Multiplied by 3 to index duelRounds, so entries are read with a stride of three: duelRound 2 reads
     * duelRounds[6]; tongji also reads the previous entry at (duelRound - 1) * 3.
     */
    private int duelRound;
    private int duelRoundsCleared;
    /**
     * 60 is also the value saveProgress(1) restores, as it does for opponentEnergy.
     *
     * Start at 60 and are handed to the duel BattleView as its morale pair; after each duel they
     * grow by at least 10 and are capped at 100.
     *
     * When battleType is 1, deductCost lowers playerEnergy for side 0 and opponentEnergy for side 1.
     */
    private int playerEnergy = 60;
    private int opponentEnergy = 60;
    /**
     * Reset to 100 by saveProgress(1).
     *
     * Set to 100 when the duel menu opens; rises by the damage dealt on a won round and falls by
     * the damage taken on a lost one.
     *
     * Printed on shiyongwujiang label28 and as tongji label54 when battleType is 1.
     */
    private int credits;
    /**
     * Amount printed with a plus on one side and a minus on the other in tongji when actionType is
     * 1 and battleType is 1.
     */
    private int damageDealt;
    /**
     * Becomes 1 when the current enemy's troops reach 0 or when credits reach 0; otherwise 0 after
     * each settled duel round.
     *
     * When 1, the battleType 1 paths in cases 4 and 6 end the battle with a message instead of
     * calling beginBattle.
     *
     * Tested for 0 and 1 only on tongji when battleType is 1; any other value leaves label55 as it
     * was.
     */
    private int finished;
    private boolean confirming;
    private Image[] buttonImages;
    // rows 0 and 1: frame marks for the two portrait sides; rows 2 and 3: start positions
    /**
     * Two rows of nine values and two of seven; only drawTurnScreen reads them.
     */
    private int[][] layoutTable = {{0, 2, 3, 33, 68, 70, 72, 86, 0}, {0, 36, 37, 67, 68, 70, 72, 86, 0},
            {-100, -20, 200, -100, 200, 110, 40}, {-100, 260, 40, -100, 40, 130, 200}};
    private int[] tableOffsets = new int[6];
    private boolean introShown;
    private boolean openedMapDesc;
    /**
     * When set, popup codes 9 and 16 preselect entry 1 on the top button and then clear the flag,
     * so the preselection happens once.
     *
     * Set together with prompt 16 when row 7 of the first prefix-matched list is chosen.
     */
    private boolean helpOpened;
    /**
     * Kept in choiceCodes[8] and [9].
     *
     * The two sides of the next arena duel: arenaPlayer and the round's second duelRounds value.
     */
    private short[] duelTemp = new short[2];
    /**
   * Step 10 acts on the faction's own city only while this is 0.
     *
     * Counts runTurnStep calls since it was last set to 0 and stops at 50. Task data is rolled
     * only while it is 0, so setting it back to 0 starts a new step.
     */
    public int hoverIndex = 0;
    public byte subState = 0;
    /**
     * Capacity of labels, uiNames and uiImages when they are lazily created; it is static, so
     * changing it affects every instance.
     */
    public static int defaultScore = 100;
    public Image[] uiImages;
    public String[] uiNames;
    public int uiCount;
    public String[] labels;
    public int labelCount;
    /**
     * Kind of the last openForm call: 0 or 1 load into slot 0, 2 loads into slot 1 or 2, 3 reuses
     * a prebuilt menu form, and -1 is set by clearMenu to force a cache drop.
     */
    public int buttonState = 0;
    /**
     * Button stack; `stackDepth` counts the live entries and `buttons[stackDepth - 1]` is the top
     * one, whose `selection` several stages read.
     *
     * Screen stack: screens and pageStack run in parallel, and stackDepth is the number of live
     * entries, so the top is stackDepth - 1. Many branches change stackDepth directly to pop or
     * reveal already loaded screens without reopening them, which only works when the expected
     * screens are still stored at those positions.
     *
     * Parallel to pageStack: buttons[i] is the widget for the page whose path is pageStack[i], and
     * input always goes to index stackDepth - 1. A null array or a null top entry makes
     * handlePageInput return without touching the key bits.
     *
     * Widget trees of the open screens, parallel to pageStack: buttons[k] belongs to the layout
     * whose path is pageStack[k].
     */
    public Menu[] buttons;
    /**
     * The top page is at stackDepth - 1, and pageStack and buttons are indexed by it.
     *
     * Set to 1 when tactic 4 is confirmed; nothing else shown here writes it.
     *
     * Count of pages on pageStack. The top page is pageStack[stackDepth - 1], so every top check
     * tests stackDepth > 0 first to keep the index from going to -1.
     *
     * Number of active form slots; updateButtons walks this many, and input code treats
     * buttons[stackDepth - 1] as the top form.
     *
     * Number of open pages; 0 means the stack is empty and every stackDepth - 1 index would be -1.
     * For that reason handlePageInput checks it first, and checks it again after a button press that
     * may shrink it.
     *
     * Count of entries in use; zhuangbeibaoguo reads the selection of buttons[stackDepth - 1]
     * instead of its own screen's.
     */
    public int stackDepth = 0;
    public Menu[] menuButtons;
    public int menuCount = 0;
    /**
     * This array, layouts, layoutIndex, hitBoxes and coords form a ten-deep page history indexed
     * by pageIndex - 1 for the current page.
     */
    public String[][] labelStacks;
    /**
     * Reset to 0 each time step 10 hands over to step 11.
     *
     * Shared cursor, reset to 0 before lists are reopened so the new list starts at its first row.
     */
    public int pageIndex = 0;
    public int[][][] layouts;
    public int[] layoutIndex;
    public int[][] hitBoxes;
    /**
     * Resource paths of the open pages, compared with String.equals against literal paths; the top
     * page is pageStack[stackDepth - 1].
     *
     * Layout paths of the open screens, searched by exact string match; it must be non-null
     * whenever buttons is.
     */
    public String[] pageStack;
    /**
     * Set to true by every pushPage.
     *
     * Cleared whenever a result popup must stay open until a further command arrives, such as
     * after a hire failure, an equip, or a strategy purchase.
     */
    public boolean autoClose = true;
    public int[] coords;
    /**
     * While set, the next key 48 press is consumed by handleKeyPress instead of reaching the
     * controller.
     */
    public boolean dirty;

    /**
     * menuImages[2..4] alias introImages[3..5], so both arrays have to be dropped together before
     * those images lose their last reference.
     */
    private void releaseMenuImages() {
        introImages = null;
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
        introImages = new Image[12];
        for (int i = 0; i < introImages.length; i++) {
            introImages[i] = loadImage(new StringBuffer().append("/befor_").append(i).append(".png").toString());
        }
        menuImages = new Image[8];
        for (int i = 0; i < 2; i++) {
            menuImages[i] = loadImage(new StringBuffer().append("/menu00").append(i).append(".png").toString());
        }
        menuImages[2] = introImages[3];
        menuImages[3] = introImages[4];
        menuImages[4] = introImages[5];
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
            int count0 = effectSlots[0].size;
            int count1 = effectSlots[1].size;
            int count2 = effectSlots[2].size;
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
            choiceResults[pos] = faction4Energy;
            pos++;
            choiceResults[pos] = faction5Energy;
            pos++;
            choiceResults[pos] = faction4State;
            pos++;
            choiceResults[pos] = faction5State;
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
            choiceResults[pos] = year;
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
                    for (int i = 0; i < effectSlots[0].size; i++) {
                        choiceResults[pos + i + 1] = effectSlots[0].get(i)[0];
                    }
                    pos += count0;
                }
                pos++;
                choiceResults[pos] = count1;
                if (count1 > 0) {
                    for (int i = 0; i < effectSlots[1].size; i++) {
                        choiceResults[pos + i + 1] = effectSlots[1].get(i)[0];
                    }
                    pos += count1;
                }
                pos++;
                choiceResults[pos] = count2;
                if (count2 > 0) {
                    for (int i = 0; i < effectSlots[2].size; i++) {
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
            faction4Energy = (byte) choiceResults[pos];
            pos++;
            faction5Energy = (byte) choiceResults[pos];
            pos++;
            faction4State = (byte) choiceResults[pos];
            pos++;
            faction5State = (byte) choiceResults[pos];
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
            year = (short) choiceResults[pos];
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
            // Reallocated before setupUnitSprite, so every enemy starts from a fresh 16-int row.
            cellStates = new int[enemyStats.length][16];
            for (int i = 0; i < enemyStats.length; i++) {
                setupUnitSprite(i);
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
                            setFrameRange(cells[i], npcTable[i][5] * 3 + 1, npcTable[i][0] * 36, (npcTable[i][1] + 1) * 36);
                        } else if (npcTable[i][3] == 2) {
                            setFrameRange(cells[i], npcTable[i][5] * 3 + 2, npcTable[i][0] * 36, (npcTable[i][1] + 1) * 36);
                        }
                    } else {
                        setFrameRange(cells[i], npcTable[i][5] * 3, npcTable[i][0] * 36, (npcTable[i][1] + 1) * 36);
                    }
                }
            }
            addMenuButton("/uidata/ditucaozuo.uid");
            addMenuButton("/uidata/luguochengchi.uid");
            addMenuButton("/uidata/chengneicaozuo.uid");
            addMenuButton("/uidata/tanchu5jixu.uid");
            addMenuButton("/uidata/tanchukuang1.uid");
            // pageIndex is reset first so the two screens opened next start from slot 0.
            pageIndex = 0;
            pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"}, new int[][]{{0, -1}, {3, 0}}, 2, null);
        }
    }

    // mode 0 stores the current progress, mode 1 resets it and clears the score marks
    private void saveProgress(int mode) {
        // Mode 0 leaves choiceCodes[7] as it is, so the current run's score row survives the save.
        if (mode == 0) {
            choiceCodes[0] = 1;
            choiceCodes[1] = (short) credits;
            choiceCodes[2] = (short) playerEnergy;
            choiceCodes[3] = (short) entryIndex;
            choiceCodes[4] = (short) opponentEnergy;
            choiceCodes[5] = (short) duelRound;
            choiceCodes[6] = (short) duelRoundsCleared;
            choiceCodes[8] = duelTemp[0];
            choiceCodes[9] = duelTemp[1];
        } else if (mode == 1) {
            // A fresh array zeroes every slot, including the save flag, the score row link [7] and
            // duelTemp's slots [8] and [9], though duelTemp itself is not reset.
            choiceCodes = new short[10];
            credits = 100;
            playerEnergy = 60;
            entryIndex = 0;
            opponentEnergy = 60;
            duelRound = 0;
            duelRoundsCleared = 0;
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
            rankings[(choiceCodes[7] - 1) * 3] = (short) displayOrder[entryIndex];
            rankings[(choiceCodes[7] - 1) * 3 + 1] = (short) duelRoundsCleared;
        } else {
            // A new run replaces row 4, which after the last sort holds the lowest score, and gets
            // the current-run mark.
            rankings[9] = (short) displayOrder[entryIndex];
            rankings[10] = (short) duelRoundsCleared;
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
            playerEnergy = choiceCodes[2];
            opponentEnergy = choiceCodes[4];
            duelRound = choiceCodes[5];
            duelRoundsCleared = choiceCodes[6];
            duelTemp[0] = choiceCodes[8];
            duelTemp[1] = choiceCodes[9];
        }
    }

    private void loadScores() {
        // Reads exactly rankings.length (12) shorts, so the score table always keeps its four-row
        // shape.
        rankings = SaveStore.toShorts(SaveStore.load("SGMJ_score"), rankings.length);
    }

    /*
     * Runs a 240x320 game screen and the data behind it. The constructor wires key input, the path
     * finder, loader callbacks and the first page. resetState rebuilds the per-game arrays and unit
     * defaults, and loadMapLayers loads tile images and the two map sprites. initGame then fills the
     * NPC and enemy tables and the map grid, and initGroups sorts cards into per-team lists before
     * opening the main screen. Because later steps read what earlier ones allocate, resetState must
     * run before initGroups and loadMapLayers(0) before initGame(0). drawFrame runs every frame: it
     * refreshes layout, reads input, draws the pages and adds an overlay for the top page.
     */

	 //回合序列
    /**
   * Index 0 holds the attacking faction row and index 1 the defending one; steps 10 and 11 fill
   * and read both.
     *
     * Holds the two unit indices of the current fight. Indices below 3 take the card-scoring
     * paths, while indices of 3 and above are handled by their column 24 value.
     *
     * `turnOrder[0]` and `turnOrder[1]` are the two parties of a type 11 event. `actionCounter` is
     * reset to 0 whenever the follow-up action is -3.
     *
     * Holds the two participants. An entry below 3 is a unitStats row that can receive the cursor
     * frame in column 31.
     *
     * Elements 0 and 1 are the two sides of a fight. Branches compare each with activeIndex, or
     * with row 0 in a few places, to decide who acts first and which row's items or troops apply.
     */
    private byte[] turnOrder;
    private int gold;
    
    public UiManager(GameCanvas app) {
        this.stage = -3;
        this.controller = null;
        this.pathFinder = null;
        this.battle = null;
        this.sprites = null;
        this.stateCodes = new byte[3];
        this.animFrames = new int[16];
        this.portraitPos = new int[2][16];
        this.unitStats = new int[6][33];
        this.activeIndex = 0;
        this.buttonState = 0;
        this.stackDepth = 0;
        this.app = app;
        this.camera = new short[1][14];
        this.mapState = new short[3];
        this.frameImages = new Image[66];
        this.flags = new byte[5];
        this.cursorCell = new byte[2];
        this.turnOrder = new byte[4];
        this.actionPlan = new byte[3];
        this.lastPositions = new byte[2];
        this.randomRolls = new byte[6];
        this.actionTable = new short[3][4];
        this.autoBattle = false;
        // Every roll slot starts at -1 rather than the default 0; resetState repeats this.
        for (int i = 0; i < this.randomRolls.length; ++i) {
            this.randomRolls[i] = -1;
        }
        this.controller = new KeyMask("game.key", 171);
        this.pathFinder = new PathFinder(this);
        this.candidateIds = new short[3];
        this.equipItems = new short[6];
        this.bagIndices = new byte[6];
        initData();
        Loader.setListener(this);
        // The provider reads buttonState each time an image is requested, not when it is
        // installed. On any exception it prints the trace and returns null.
        Loader.setImageProvider(new ImageProvider() {
            public final Image getImage(String imgName) {
                try {
                    return loadCachedImage(imgName, buttonState);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
        Loader.setListener(this);
        Loader.setSize(240, 320);
        this.buttons = new Menu[3];
        // Frame images must be loaded before the first page is built and the portrait positions
        // are computed from it.
        this.loadImages((byte)4);
        this.pushPage(new String[] { "/uidata/xuannvren.uid" }, new int[][] { { 0, -1 } }, 1, null);
        // pushPage pushes a page, so stackDepth is at least 1 here. Frames 16 and 19 are
        // anchored at the horizontal centre and bottom edge of label8 and label9: a label at x=40
        // with width 60 and y=100 with height 30 gives point (70, 130).
        setFrameRange(portraitPos[0], 16, buttons[stackDepth - 1].findChild("label8").x + (buttons[stackDepth - 1].findChild("label8").width >> 1), buttons[stackDepth - 1].findChild("label8").y + buttons[stackDepth - 1].findChild("label8").height);
        setFrameRange(portraitPos[1], 19, buttons[stackDepth - 1].findChild("label9").x + (buttons[stackDepth - 1].findChild("label9").width >> 1), buttons[stackDepth - 1].findChild("label9").y + buttons[stackDepth - 1].findChild("label9").height);
    }

    /**
     * One-time data of the first screens: the intro and the title draw the menu art, which every
     * later return to the title reloads through loadMenuImages.
     */
    private void initData() {
        loadMenuImages();
    }
    
    private void initGame(byte type) {
        // Only type 0 rebuilds the tables and grid; every type sets controller mode 2 and loads
        // the ladder. This branch reads sprites, so loadMapLayers(0) must have run.
        if (type == 0) {
            this.actionArgs = new int[7];
            this.actionParams = new byte[3];
            this.activeUnit = 0;
            this.camera[this.activeIndex][0] = 0;
            this.camera[this.activeIndex][1] = 0;
            this.camera[this.activeIndex][4] = 0;
            this.camera[this.activeIndex][5] = 0;
            this.camera[this.activeIndex][6] = 7;
            this.camera[this.activeIndex][7] = 9;
            this.stateCodes[0] = 0;
            this.stateCodes[1] = 0;
            this.stateCodes[2] = 0;
            this.phase = 0;
            // camera columns 6 and 7 are set to 7 and 9 first so that init sees them.
            PathFinder.moveCamera(activeIndex, this.unitStats, (byte)36, (byte)36, this.camera, 240, 280, this.sprites[0].gridSize, (byte)0, this.mapState);
            this.npcTable = this.loadTable(this.npcTable, "npc", 0);
            // Record column 2 picks the frame: kinds 3-12 use frame 12 plus the kind. Kinds 0-2
            // use three frames per column-5 value, offset 0 for column 3 equal to 0 or 1, 1 for 3
            // and 2 for 2; column 5 of 2 with column 3 of 3 gives frame 7. Position is column
            // times 36 and (row + 1) times 36, the cell's bottom edge, so grid (2,4) gives
            // (72,180).
            this.cells = new int[this.npcTable.length][16];
            for (int i = 0; i < this.npcTable.length; ++i) {
                if (this.npcTable[i][2] >= 3 && this.npcTable[i][2] <= 12) {
                    setFrameRange(this.cells[i], 12 + this.npcTable[i][2], this.npcTable[i][0] * 36, (this.npcTable[i][1] + 1) * 36);
                }
                if (this.npcTable[i][2] >= 0 && this.npcTable[i][2] <= 2) {
                    if (this.npcTable[i][3] == 0 || this.npcTable[i][3] == 1) {
                        setFrameRange(this.cells[i], this.npcTable[i][5] * 3, this.npcTable[i][0] * 36, (this.npcTable[i][1] + 1) * 36);
                    }
                    else if (this.npcTable[i][3] == 3) {
                        setFrameRange(this.cells[i], this.npcTable[i][5] * 3 + 1, this.npcTable[i][0] * 36, (this.npcTable[i][1] + 1) * 36);
                    }
                    else if (this.npcTable[i][3] == 2) {
                        setFrameRange(this.cells[i], this.npcTable[i][5] * 3 + 2, this.npcTable[i][0] * 36, (this.npcTable[i][1] + 1) * 36);
                    }
                }
            }
            this.enemyStats = new int[this.baseCityStats.length][12];
            // Copies the first eight columns of each kind 0-2 NPC record into the enemy row named
            // by its column 4. A later record with the same index overwrites an earlier one.
            for (int i = 0; i < this.npcTable.length; ++i) {
                if (this.npcTable[i][2] >= 0 && this.npcTable[i][2] <= 2) {
                    for (int j = 0; j < this.enemyStats.length; ++j) {
                        if (this.npcTable[i][4] == j) {
                            for (int k = 0; k < 8; ++k) {
                                this.enemyStats[j][k] = this.npcTable[i][k];
                            }
                        }
                    }
                }
            }
            // The baseCityStats values are written after the NPC copy, so column 5 from baseCityStats
            // replaces the copied one.
            for (int i = 0; i < this.baseCityStats.length; ++i) {
                this.enemyStats[i][5] = this.baseCityStats[i][1];
                this.enemyStats[i][11] = this.baseCityStats[i][2];
                this.enemyStats[i][6] = this.baseCityStats[i][3];
                this.enemyStats[i][9] = this.baseCityStats[i][4];
                this.enemyStats[i][10] = this.baseCityStats[i][5];
            }
            // These -100 values are set after both copies so that neither overwrites them.
            // baseCityStats must have at least 15 rows.
            this.enemyStats[9][4] = -100;
            this.enemyStats[14][4] = -100;
            this.enemyStats[9][3] = -100;
            this.enemyStats[14][3] = -100;
            // Column 8 is derived from level column 5: 0 to 4 map to 100, 200, 400, 800 and 1000,
            // for example level 3 gives 800. Any other level keeps the default 0.
            for (int i = 0; i < this.baseCityStats.length; ++i) {
                if (this.enemyStats[i][5] == 0) {
                    this.enemyStats[i][8] = 100;
                }
                else if (this.enemyStats[i][5] == 1) {
                    this.enemyStats[i][8] = 200;
                }
                else if (this.enemyStats[i][5] == 2) {
                    this.enemyStats[i][8] = 400;
                }
                else if (this.enemyStats[i][5] == 3) {
                    this.enemyStats[i][8] = 800;
                }
                else if (this.enemyStats[i][5] == 4) {
                    this.enemyStats[i][8] = 1000;
                }
            }
            this.cellStates = new int[this.enemyStats.length][16];
            for (int i = 0; i < this.enemyStats.length; ++i) {
                this.setupUnitSprite(i);
            }
            // Sized as width times height from the second sprite's first tile record, then filled
            // from its tiles and flags.
            this.mapData = new short[this.sprites[1].layerRects[0][2] * this.sprites[1].layerRects[0][3]];
            PathFinder.loadLayer(this.mapData, this.sprites[1].layerRects, this.sprites[1].layerCells);
        }
        this.controller.setMode((byte)2);
        this.loadLadderEntries();
    }
    
    private void loadImages(byte stage) {
        try {
            // Ids below 10 get two leading zeros and others one, so id 7 loads "/007.png" and id
            // 42 loads "/042.png". An IOException ends the loop and keeps the images loaded before
            // it.
            for (int i = 0; i < this.tileGroups[stage].length; ++i) {
                if (this.tileGroups[stage][i] < 10) {
                    this.frameImages[this.tileGroups[stage][i]] = Image.createImage("/00" + this.tileGroups[stage][i] + ".png");
                }
                else {
                    this.frameImages[this.tileGroups[stage][i]] = Image.createImage("/0" + this.tileGroups[stage][i] + ".png");
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            System.out.println("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25");
        }
        // Stage 0 also creates the two 240x320 off-screen images once and reuses them later; the
        // graphics for each image are taken from that image.
        if (stage == 0) {
            if (this.app.bufferImage == null) {
                try {
                    this.app.bufferImage = Image.createImage(240, 320);
                }
                catch (Exception ex) {
                    System.out.println("err " + ex + " at : paintInitRun");
                }
                this.app.bufferGraphics = this.app.bufferImage.getGraphics();
            }
            if (this.app.backImage == null) {
                this.app.backImage = Image.createImage(240, 320);
            }
            this.app.backGraphics = this.app.backImage.getGraphics();
        }
    }
    
    /**
     * Clears only the frameImages slots listed for this stage and leaves other stages' images in
     * place.
     */
    private void unloadImages(byte stage) {
        for (int i = 0; i < this.tileGroups[stage].length; ++i) {
            this.frameImages[this.tileGroups[stage][i]] = null;
        }
    }
    
    private void loadMapLayers(byte stage) {
        this.loadImages(stage);
        // Both map sprites share frames 0-2 and read sections 0 and 1 of "map".
        if (stage == 0) {
            this.sprites = new Sprite[2];
            this.sprites[0] = new Sprite((byte)2);
            this.sprites[1] = new Sprite((byte)2);
            Image[] mapImages = new Image[3];
            mapImages[0] = this.frameImages[0];
            mapImages[1] = this.frameImages[1];
            mapImages[2] = this.frameImages[2];
            this.sprites[0].setup(0, "map");
            this.sprites[0].setFrames(mapImages);
            this.sprites[1].setup(1, "map");
            this.sprites[1].setFrames(mapImages);
        }
    }
    
    private void initGroups() {
        // Board entries from row 1 onward with column 5 equal to 0 become candidates unless their
        // id already appears in gateSnapshot.
        this.candidateGroup = new UnitLookup();
        for (int i = 1; i < this.boardStats.length; ++i) {
            if (this.boardStats[i][5] == 0) {
                int already = 0;
                for (int j = 0; j < this.gateSnapshot.length; ++j) {
                    if (this.boardStats[i][0] == this.gateSnapshot[j]) {
                        already = 1;
                        break;
                    }
                }
                if (already == 0) {
                    this.candidateGroup.add((byte)this.boardStats[i][0]);
                }
            }
        }
        this.itemList = new UnitLookup();
        for (int i = 0; i < this.gateSnapshot.length; ++i) {
            this.itemList.add(this.gateSnapshot[i]);
        }
        // Each of the first three units not marked 3 in column 11 gets the leader card matching
        // column 24: 1, 10 or 19. A unit whose column 24 is not 1, 2 or 3 gets none.
        for (int i = 0; i < 3; ++i) {
            if (this.unitStats[i][11] == 3) {
                continue;
            }
            if (this.unitStats[i][24] == 1) {
                this.armies[i].add((byte)1);
                this.idleGenerals[i].add((byte)1);
            }
            else if (this.unitStats[i][24] == 2) {
                this.armies[i].add((byte)10);
                this.idleGenerals[i].add((byte)10);
            }
            else {
                if (this.unitStats[i][24] != 3) {
                    continue;
                }
                this.armies[i].add((byte)19);
                this.idleGenerals[i].add((byte)19);
            }
        }
        // Leader cards are skipped here because they were added above. Cards with column 8 equal
        // to 0 are unassigned candidates. Others join every army whose unit column 24 equals
        // column 8, and join idleGenerals only when column 22 is -1.
        this.candidateList = new UnitLookup();
        for (int i = 1; i < this.cardStats.length; ++i) {
            if (this.cardStats[i][0] == 1 || this.cardStats[i][0] == 10 || this.cardStats[i][0] == 19) {
                continue;
            }
            if (this.cardStats[i][8] == 0) {
                this.candidateList.add((byte)this.cardStats[i][0]);
            }
            else {
                for (int j = 0; j < 3; ++j) {
                    if (this.cardStats[i][8] == this.unitStats[j][24]) {
                        this.armies[j].add((byte)i);
                        if (this.cardStats[i][22] == -1) {
                            this.idleGenerals[j].add((byte)i);
                        }
                    }
                }
            }
        }
        // Each army card with a nonzero column 12 adds that value to its team's bag list, so a
        // value repeats once per card.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < this.armies[i].size; ++j) {
                if (this.cardStats[this.armies[i].get(j)[0]][12] != 0) {
                    this.bagsByTeam[i].add((byte)this.cardStats[this.armies[i].get(j)[0]][12]);
                }
            }
        }
        for (int i = 0; i < this.cardStats.length; ++i) {
            if (this.cardStats[i][22] != -1) {
                this.cityGenerals[this.cardStats[i][22]].add((byte)i);
            }
        }
        // An enemy goes to a team's pending list when its column 6 equals that unit's column 24.
        for (int i = 0; i < this.enemyStats.length; ++i) {
            for (int j = 0; j < 3; ++j) {
                if (this.enemyStats[i][6] == this.unitStats[j][24]) {
                    this.pendingLists[j].add((byte)i);
                }
            }
        }
        // Copies the active team's card ids into a plain array for unlockLadderEntries, after the time
        // images for year and monthCount are loaded.
        int[] teamIds = new int[this.armies[this.activeIndex].size];
        for (int k = 0; k < this.armies[this.activeIndex].size; ++k) {
            teamIds[k] = this.armies[this.activeIndex].get(k)[0];
        }
        this.loadTimeImages(this.year, this.monthCount);
        this.unlockLadderEntries(teamIds);
        this.populateScreen("/uidata/zhujiemian.uid");
    }
    
    public final void drawFrame() {
        if (this.app.graphics == null) {
            return;
        }
        // Layout is rebuilt and the frame ticked only while dirty is false.
        if (!this.dirty) {
            this.drawCurrentScreen();
            this.updateButtons();
            this.tick();
        }
        if (this.app.graphics == null) {
            return;
        }
        this.pollInput();
        // State 22 skips the page and overlay drawing. Column 31 of the active unit is passed to
        // drawUiScreens.
        if (this.stage != 22) {
            this.app.drawUiScreens(this.unitStats[this.activeUnit][31]);
            this.drawOverlay();
        }
        // Panel 4 is drawn last, over the pages, when the second state code is 10.
        if (this.stateCodes[1] == 10) {
            this.app.drawUnitFromSet(this.frameImages, imageLookup, 4, unitRects, unitParts, unitAnims, this.animFrames);
        }
    }
    
    // Draws the extra content of the screen on top of the page stack.
    private void drawOverlay() {
        // Only the top page of the stack is checked. The battle view is drawn only when one
        // exists, shifted down by label56's y.
        if (this.stackDepth > 0) {
            if (this.pageStack[this.stackDepth - 1].equals("/uidata/tongji.uid") && this.battle != null) {
                buttons[this.stackDepth - 1].findChild("label56");
                this.battle.paintHandTiles(this.app.graphics, 0, 0 + buttons[this.stackDepth - 1].findChild("label56").y);
            }
            else if (this.pageStack[this.stackDepth - 1].equals("/uidata/tanchukuangbig.uid") || this.pageStack[this.stackDepth - 1].equals("/uidata/chakanchengchi.uid")) {
                this.app.drawUnitFromSet(this.frameImages, imageLookup, 3, Metrics.ENTITY_RECTS, Metrics.ENTITY_PARTS, Metrics.ENTITY_ANIMS, this.animFrames);
            }
            else if (this.pageStack[this.stackDepth - 1].equals("/uidata/zhuxuanren.uid")) {
                this.app.drawUnitGroupTriple(this.frameImages, imageLookup, unitRects, unitParts, unitAnims, this.unitStats);
            }
            else if (this.pageStack[this.stackDepth - 1].equals("/uidata/xuannvren.uid")) {
                this.app.drawPortrait(this.frameImages, imageLookup, Anchors.TURN_RECTS, Anchors.TURN_PARTS, Anchors.TURN_ANIMS, this.portraitPos[0]);
                this.app.drawPortrait(this.frameImages, imageLookup, Anchors.TURN_RECTS, Anchors.TURN_PARTS, Anchors.TURN_ANIMS, this.portraitPos[1]);
            }
        }
    }
    
    private void resetState() {
        this.camera = new short[1][14];
        this.mapState = new short[3];
        this.flags = new byte[5];
        this.cursorCell = new byte[2];
        this.turnOrder = new byte[4];
        this.actionPlan = new byte[3];
        this.lastPositions = new byte[2];
        this.randomRolls = new byte[6];
        this.actionTable = new short[3][4];
        this.autoBattle = false;
        for (int i = 0; i < this.randomRolls.length; ++i) {
            this.randomRolls[i] = -1;
        }
        this.candidateIds = new short[3];
        this.equipItems = new short[6];
        this.bagIndices = new byte[6];
        // The grid has six rows, each as wide as flags (5 entries).
        this.discardGrid = new byte[6][this.flags.length];
        // Units 0-2 with a positive column 24 take five values from factionStarts row factionId - 1, so
        // column 24 of 2 reads row 1.
        for (int i = 0; i < 3; ++i) {
            final int factionId = this.unitStats[i][24];
            if (factionId > 0) {
                this.unitStats[i][18] = this.factionStarts[factionId - 1][0];
                this.unitStats[i][19] = this.factionStarts[factionId - 1][1];
                this.unitStats[i][16] = this.factionStarts[factionId - 1][2];
                this.unitStats[i][21] = this.factionStarts[factionId - 1][3];
                this.unitStats[i][22] = this.factionStarts[factionId - 1][4];
            }
        }
        // Column 18 and 19 grid positions become pixel centres of 36-pixel cells: column 2 gives 2
        // * 36 + 18 = 90.
        for (int i = 0; i < this.unitStats.length; ++i) {
            this.unitStats[i][12] = (short)(this.unitStats[i][18] * 36 + 18);
            this.unitStats[i][13] = (short)(this.unitStats[i][19] * 36 + 18);
            this.unitStats[i][14] = 24;
            this.unitStats[i][15] = 47;
            this.unitStats[i][17] = 9;
            this.unitStats[i][20] = 0;
            this.unitStats[i][25] = 0;
            this.unitStats[i][11] = 0;
        }
        // Rows 3-5 are marked with column 11 set to 3 and column 24 set to 0, after the loop above
        // reset column 11 to 0.
        for (int i = 3; i < this.unitStats.length; ++i) {
            this.unitStats[i][31] = 100;
            this.unitStats[i][11] = 3;
            this.unitStats[i][24] = 0;
        }
        // All per-team lists are recreated empty, so initGroups must follow this call to fill
        // them.
        this.armies = new UnitLookup[3];
        this.bagsByTeam = new UnitLookup[3];
        this.effectSlots = new UnitLookup[3];
        this.pendingLists = new UnitLookup[3];
        this.idleGenerals = new UnitLookup[3];
        this.bags = new UnitLookup[3];
        this.cityGenerals = new UnitLookup[19];
        for (int i = 0; i < 3; ++i) {
            this.armies[i] = new UnitLookup();
            this.bagsByTeam[i] = new UnitLookup();
            this.effectSlots[i] = new UnitLookup();
            this.idleGenerals[i] = new UnitLookup();
            this.bags[i] = new UnitLookup();
            this.pendingLists[i] = new UnitLookup();
        }
        for (int i = 0; i < this.cityGenerals.length; ++i) {
            this.cityGenerals[i] = new UnitLookup();
        }
        this.discardGrid = new byte[6][this.flags.length];
        // These values are what initGroups later passes to loadTimeImages.
        this.year = 189;
        this.monthCount = 1;
        this.dayCount = 0;
    }
    
    // Reads the records of the given section of a resource file; earlier sections are skipped.
    private static short[][] loadTable(short[][] array, final String resource, final int section) {
        // The stream starts with one header byte. Each skipped section begins with a short length,
        // so section = 2 skips two length-prefixed blocks, and a name of "npc" opens resource "/npc".
        try {
            final InputStream resourceAsStream = new Object().getClass().getResourceAsStream("/" + resource);
            final DataInputStream dis = new DataInputStream(resourceAsStream);
            dis.readByte();
            for (int k = 0; k < section; ++k) {
                dis.skip(dis.readShort());
            }
            dis.readShort();
            // A short is skipped, then a short count sizes the table. Each record becomes 8
            // shorts, and any slot not read stays 0.
            array = new short[dis.readShort()][];
            for (int l = 0; l < array.length; ++l) {
                array[l] = new short[8];
                // Each record starts with a short that is skipped, then kind, x and y bytes, then
                // another skipped short. The kind is stored in slot 2 and x and y in slots 0 and
                // 1.
                dis.readShort();
                array[l][2] = (short)dis.readByte();
                array[l][0] = (short)dis.readByte();
                array[l][1] = (short)dis.readByte();
                dis.readShort();
                // The kind decides the extra bytes. Kinds 0-2 read five bytes into slots 3, 5, 4,
                // 6 and 7. Kinds 3-6 read five bytes and discard them. Kinds 7-12 and 14-15 read
                // one byte into slot 3. Kind 13 reads two bytes into slots 3 and 4. Other kinds
                // read none.
                if (array[l][2] >= 0 && array[l][2] <= 2) {
                    array[l][3] = (short)dis.readByte();
                    array[l][5] = (short)dis.readByte();
                    array[l][4] = (short)dis.readByte();
                    array[l][6] = (short)dis.readByte();
                    array[l][7] = (short)dis.readByte();
                }
                else if (array[l][2] >= 3 && array[l][2] <= 6) {
                    for (int j = 0; j < 5; ++j) {
                        dis.readByte();
                    }
                }
                else if ((array[l][2] >= 7 && array[l][2] <= 12) || (array[l][2] >= 14 && array[l][2] <= 15)) {
                    array[l][3] = (short)dis.readByte();
                }
                else if (array[l][2] == 13) {
                    array[l][3] = (short)dis.readByte();
                    array[l][4] = (short)dis.readByte();
                }
                // Four trailing bytes close every record, whatever its kind.
                for (int j = 0; j < 4; ++j) {
                    dis.readByte();
                }
            }
            dis.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }
    

    /*
     * Advances the whole screen flow by one step per call to tick(), with `stage` choosing which timed
     * sequence runs. Each call first moves at most one pending dialog text into `currentDialog` and
     * turns at most one queued action code into a popup through pushPage. It then runs the branch for
     * the current stage. Most branches count frames in `stageTicks` and do their work at fixed frame
     * numbers before calling enterStage. The battle branches build a BattleView from the shared stat
     * tables and then drive it through the static `BattleView.phase`, `eventKind` and `resultCode`
     * values. After a duel, credits, duelRound and the two morale values are settled and feed the next
     * duel's setup.
     */


    // ===== app state codes =====
    private static final byte S_SPLASH = -3;
    private static final byte S_SPLASH2 = -2;
    private static final byte S_INIT = -1;
    private static final byte S_TITLE = 0;
    private static final byte S_GAME = 2;
    private static final byte S_BATTLE = 3;
    private static final byte S_MENU = 4;
    private static final byte S_STAGE = 5;
    private static final byte S_MENU2 = 7;
    private static final byte S_MAP = 8;
    private static final byte S_MENU6 = 9;
    private static final byte S_LOADING = 10;
    private static final byte S_LOADING0 = 11;
    private static final byte S_LOADING1 = 12;
    private static final byte S_LOADING2 = 13;
    private static final byte S_CHOOSES = 14;
    private static final byte S_LOADING3 = 15;
    private static final byte S_LOADING4 = 17;
    private static final byte S_GAUNTLET = 18;

    /**
     * S_INIT leaves for S_TITLE once `stageTicks` passes this value; counting up from 0, that happens
     * on the 54th call.
     */
    private static final int STATE_ANIMATION_LEN = 53;
    /**
     * Gains faction4ArmySize on each player turn, capped at 100. With a gain of 7 the byte never exceeds 107
     * before the cap.
     *
     * faction4Energy and faction5Energy replace the defender's column 31 in the damage formula against
     * faction 4 and faction 5 enemies. Both start at 0 here.
     */
    private byte faction4Energy = 0;
    private byte faction5Energy = 0;

    /**
     * Slots 0 and 1 track progress through the `layoutTable` marks, slots 2 and 3 hold the drawn
     * quote indices, and slots 4 and 5 are passed to BattleView in auto battles.
     *
	 * Only [4] and [5] are written here: the head ids of the two portraits in stage 15.
     *
     * Element 5 is the task run in case 6 when the active actionTable entry's counter is already
     * 1.
     *
     * Only counters[2] and counters[3] are read, as indexes into loadingQuotes, winQuotes and
     * loseQuotes.
     */
    private int[] counters = new int[6];
    /**
     * When true, S_GAME restores a saved state at frame 8 and branches on the saved choice instead
     * of taking the fresh-start path.
     *
     * Set by both load paths just before stage 2 is entered; the new path leaves it unchanged.
     */
    private boolean awaitingResult;

    /**
     * Shows the next queued dialog text and opens the popup of the next queued action. tick()
     * runs it while stateCodes[0] is 0; the battle stage runs it at once for a skill message.
     */
    private void flushMessage() {
        // take the next pending dialog text
        for (int i_0 = 0; i_0 < actionQueue.length; ++i_0) {
            if (dialogNames[i_0] != null) {
                currentDialog = dialogNames[i_0];
                dialogNames[i_0] = null;
                break;
            }
        }
        // open the popup for the next queued action
        for (int i_0 = 0; i_0 < actionQueue.length; ++i_0) {
            if (actionQueue[i_0] != 0) {
                if (actionQueue[i_0] == 1) {
                    pushPage(new String[]{"/uidata/tanchukuang1.uid"},new int[][]{{0, -1}}, 1,null);
                } else if (actionQueue[i_0] == 3) {
                    pushPage(new String[]{"/uidata/tanchukuang2.uid"}, new int[][]{{0, -1}},1,null);
                } else if (actionQueue[i_0] == 4) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {3, 4}}, 2,null);
                } else if (actionQueue[i_0] == 5) {
                    // Clearing the depth before loading means this popup does not sit on top
                    // of earlier buttons in the count.
                    stackDepth = 0;
                    pushPage(new String[]{"/uidata/zhujiemian.uid","/uidata/tanchu5jixu.uid"}, new int[][]{{0, -1}, {3, 3}},2, null);
                } else if (actionQueue[i_0] == 6) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuang2.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                } else if (actionQueue[i_0] == 7) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuangbig.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                } else if (actionQueue[i_0] == 8) {
                    pushPage(new String[]{"/uidata/tanchu5jixu.uid"},new int[][]{{0, -1}},1,collectButtonIds());
                } else if (actionQueue[i_0] == 9) {
                    pushPage(new String[]{"/uidata/tanchukuang1.uid"},new int[][]{{0, -1}},1,collectButtonIds());
                    if (helpOpened == true) {
                        // Requires a loaded button stack; with `stackDepth` at 0 this index
                        // would be -1.
                        buttons[stackDepth - 1].selected = 1;
                        helpOpened = false;
                    }
                } else if (actionQueue[i_0] == 10) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid","/uidata/tanchukuangdaitu.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                } else if (actionQueue[i_0] == 11) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {3, 4}}, 2,collectButtonIds());
                } else if (actionQueue[i_0] == 12) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuangdaitu1.uid"}, new int[][]{{0, -1}, {2, -1}},2,null);
                } else if (actionQueue[i_0] == 13) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/biwudahui1.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                } else if (actionQueue[i_0] == 14) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/biwudahui2.uid"}, new int[][]{{0, -1}, {2, -1}},2,null);
                } else if (actionQueue[i_0] == 15) {
                    pushPage(new String[]{"/uidata/tanchukuangdaitu.uid"}, new int[][]{{0, -1}}, 1,null);
                } else if (actionQueue[i_0] == 16) {
                    pushPage(new String[]{"/uidata/tanchukuang11.uid"},new int[][]{{0, -1}},1,collectButtonIds());
                    if (helpOpened == true) {
                        buttons[stackDepth - 1].selected = 1;
                        helpOpened = false;
                    }
                } else if (actionQueue[i_0] == 17) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuangdaitu2.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                } else if (actionQueue[i_0] == 18) {
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/biwudahuijieguo.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                } else if (actionQueue[i_0] == 19) {
                    stackDepth = 0;
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchu5jixu1.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                }
                else if (actionQueue[i_0] == 21) {
                    stackDepth=0;
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/chengneicaozuo.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,collectButtonIds());
                }
                else if (actionQueue[i_0] == 22) {
                    pushPage(new String[]{"/uidata/xuannvren.uid", "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,collectButtonIds());
                }
                else if (actionQueue[i_0] == 20) {
                    stackDepth = 0;
                    pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/chakanditu.uid","/uidata/tanchu5jixu.uid"}, new int[][]{{0, -1}, {2, -1},{3,3}}, 3,null);
                }
                // Every handled code except 21 calls setActionTarget(1), including codes with
                // no matching branch, which are cleared the same way.
                if (actionQueue[i_0] != 21)
                    setActionTarget((byte)1);
                // Clearing the slot lets the next call move on to the next queued code.
                actionQueue[i_0] = 0;
                break;
            }
        }
    }

    /**
     * Runs one step of the screen flow: queue draining first, then the stage branch. Stages that
     * need several calls keep their progress in `stageTicks`.
     */
    private void tick() {
        // Queued dialogs and popups are held back while `stateCodes[0]` is nonzero and are taken
        // in later calls once it returns to 0.
        if (stateCodes[0] == 0) {
            flushMessage();
        }
        // S_MAP is handled before the switch: each call updates and redraws the 240 by 280 map
        // from `camera` with the first sprite's tiles.
        if (stage == S_MAP) {
            updateTick();
            PathFinder.updateBounds(camera, 240, 280, sprites[0].gridSize);
            return;
        }
        switch (stage) {
            // Codes -5 and -4 both reload the exit logo on every call.
            case -5:
                loadExitLogo();
                return;
            case -4:
                loadExitLogo();
                return;
            case S_SPLASH:
                // The music chosen depends on app mode; the controller gets mode 1 and the next
                // call runs S_SPLASH2.
                if (app.isSoundEnabled()) {
                    app.loadMusic(3);
                } else {
                    app.loadMusic(0);
                }
                controller.setMode((byte)1);
                enterStage(S_SPLASH2);
                return;
            case S_SPLASH2:
                // Stays in S_SPLASH2, reapplying controller mode 2, until something outside tick()
                // changes the stage.
                controller.setMode((byte)2);
                return;

            case S_INIT:
                stageTicks++;
                if (stageTicks > STATE_ANIMATION_LEN) {
                    enterStage(S_TITLE);
                    return;
                }
                break;

            case S_TITLE: // holds at frame 20
                // Counts 1 to 9; on the call that reaches 10 it jumps to 20, then keeps counting
                // 21, 22 and so on with no further test here.
                stageTicks++;
                if (stageTicks == 10) {
                    stageTicks = 20;
                    return;
                }
                break;

            case 1:
                return;

            case S_GAME:
                // Frames are tested before the increment: map layers load at 3, the game
                // initialises at 5, and the decision runs once `stageTicks` becomes 8.
                if (stageTicks == 0){
                }else if(stageTicks == 3){
                    loadMapLayers((byte)battleType);
                }else if (stageTicks == 5) {
                    initGame((byte)battleType);
                }
                stageTicks++;
                if (stageTicks == 8){
                    if(awaitingResult){
                        awaitingResult=false;
                        if(battleType==1){
                            // Duel mode resumes saved slot 0: choice 0 opens the duel menu with
                            // sound 26, and choice 1 goes to S_BATTLE with the counter reset.
                            loadProgress(0);
                            if(choiceCodes[0]==0){
                                enterStage(S_MENU);
                                SoundManager.playSound(26);
                                return;
                            }
                            if(choiceCodes[0]==1){
                                enterStage(S_BATTLE);
                                stageTicks = 0;
                                return;
                            }
                            break;
                        }
                        if(battleType==0){
                            // Map mode rebuilds state, loads mode 0 and regroups before reading
                            // the saved choice: 0 enters S_STAGE, 1 the map view.
                            resetState();
                            loadGame(0);
                            initGroups();
                            if(choiceResults[0] == 0){
                                enterStage(S_STAGE);
                                return;
                            }
                            if(choiceResults[0] == 1){
                                enterStage(S_MAP);
                                return;
                            }
                        }
                        // If no saved choice matches, the stage is left as is and `stageTicks` keeps
                        // rising past 8.
                        break;
                    }
                    if(battleType==0){
                        enterStage(S_STAGE);
                        return;
                    }
                    if(battleType==1){
                        // A fresh duel run starts with 100 credits.
                        credits = 100;
                        enterStage(S_MENU);
                        SoundManager.playSound(26);
                        return;
                    }
                }
                break;

            case S_MENU: // scrolls the two portraits left
                // Both portraits move 10 pixels left per call. When one passes -130 it is placed
                // 250 pixels right of the other and given the next general's head image. For
                // example, slot 0 at -135 with slot 1 at 115 moves to 365.
                stageTicks++;
                for(int i_0 = 0;i_0<headSlots.length;i_0++){
                    headSlots[i_0][0]-=10;
                }
                if(headSlots.length>1){
                    if(headSlots[0][0]<-130){
                        // After all 40 entries of `displayOrder` are shown, the portrait arrays
                        // are dropped and S_STAGE begins.
                        if(headIndex> displayOrder.length -1){
                            enterStage(S_STAGE);
                            headSlots = null;
                            fontImages = null;
                            return;
                        }
                        headSlots[0][0]=headSlots[1][0]+250;
                        headSlots[0][2]=headIndex;
                        fontImages[0]=loadImage("/head_"+generalStats[displayOrder[headIndex]][0]+".png");
                        headIndex++;
                        // Only one slot is recycled per call; the other is checked on the next
                        // call.
                        return;
                    }
                    if(headSlots[1][0]<-130){
                        if(headIndex>displayOrder.length-1){
                            enterStage(S_STAGE);
                            headSlots = null;
                            fontImages = null;
                            return;
                        }
                        headSlots[1][0]=headSlots[0][0]+250;
                        headSlots[1][2]=headIndex;
                        fontImages[1]=loadImage("/head_"+generalStats[displayOrder[headIndex]][0]+".png");
                        headIndex++;
                        return;
                    }
                }
                break;

            case S_STAGE:
                // A 33-frame loop. At frame 0 the three units get frames 33, 37 and 41. The
                // selected unit then steps through (selection × 4) + 1, + 3, + 0 and + 2 at frames
                // 1, 9, 17 and 25; with selection 2 that gives 9, 11, 8, 10.
                if (stageTicks == 0) {
                    unitStats[0][5] = 33;
                    unitStats[1][5] = 37;
                    unitStats[2][5] = 41;
                } else if (stageTicks == 1) {
                    unitStats[buttons[stackDepth - 1].selected][5] = (buttons[stackDepth - 1].selected << 2) +1;
                } else if (stageTicks == 9) {
                    unitStats[buttons[stackDepth - 1].selected][5] = (buttons[stackDepth - 1].selected << 2) +3;
                } else if (stageTicks == 17) {
                    unitStats[buttons[stackDepth - 1].selected][5] = (buttons[stackDepth - 1].selected << 2) ;
                } else if (stageTicks == 25) {
                    unitStats[buttons[stackDepth - 1].selected][5] = (buttons[stackDepth - 1].selected << 2)+2;
                }
                stageTicks++;
                // Wrapping to 0 restores the three default frames on the next call, so the
                // animation repeats while the stage stays.
                if (stageTicks > 32) {
                    stageTicks = 0;
                    return;
                }
                break;

            case S_MENU2:
                // Regroups units in one call and then hands over to the map view.
                initGroups();
                enterStage(S_MAP);
                return;
            case S_MAP:
                return;
            case S_MENU6:
                return;

            case S_LOADING:
                stageTicks++;
                // A 31-call pause before the portrait sequence.
                if (stageTicks > 30) {
                    enterStage(S_LOADING0);
                    return;
                }
                break;

            case S_LOADING0:
            case S_LOADING1:
                // Image sets and both app buffers are dropped on every call of these stages,
                // before the portrait work.
                unloadImages((byte)0);
                if (app.bufferImage != null) {
                    app.bufferImage = null;
                }
                if (app.backImage != null) {
                    app.backImage = null;
                }
                // `column` is a sub-phase. At 0 the portrait slides in 50 pixels per call and is
                // clamped at 151; at 1 it pauses until `stageTicks` passes 10; at 2 it slides out
                // again. From 300 it goes 250, 200, 150, clamps to 151, then after the pause needs
                // 6 calls to reach -149.
                if (column == 1) {
                    stageTicks++;
                    if (stageTicks > 10) {
                        column = 2;
                        stageTicks = 0;
                    }
                } else if (column == 0) {
                    headSlots[0][0] -= 50;
                    if (headSlots[0][0] <= 150) {
                        headSlots[0][0] = 151;
                        column = 1;
                    }
                } else if (column == 2) {
                    headSlots[0][0] -= 50;
                }
                // Once off screen, the next portrait from the active army is loaded at x 300.
                // After the army's last entry, the button stack and page are reset and S_LOADING2
                // begins.
                if (headSlots[0][0] < -130) {
                    if (headIndex > armies[activeIndex].size - 1) {
                        stackDepth = 0;
                        pageIndex = 0;
                        enterStage(S_LOADING2);
                        headSlots = null;
                        fontImages = null;
                        return;
                    }
                    column = 0;
                    headSlots[0][0] = 300;
                    headSlots[0][2] = headIndex;
                    fontImages[0] = loadImage("/head_" + armies[activeIndex].get(headIndex)[0] + ".png");
                    headIndex++;
                    return;
                }
                break;

            case S_CHOOSES:
                return;

            case S_LOADING3: // sets up the battle scene
                // The battle-scene timeline: images are unloaded at frame 0, set 1 loads at 4, the
                // BattleView is built at 8 and sound 27 plays at 9.
                if (stageTicks == 0) {
                    unloadImages((byte)0);
                    // The opening frame range is centred at x 120 and 160 plus half the height of
                    // image 9.
                    setFrameRange(animFrames, 7,120,160+(frameImages[9].getHeight()>>1));
                } else if (stageTicks == 4) {
                    loadImages((byte)1);
                } else if (stageTicks == 8) {
                    if(battleType == 0){
                        int msize[] = new int[2];
                        short terrain = 0;
                        int troops[] = new int[2];
                        int powers[] = new int[2];
                        int facings[] = new int[2];
                        int attackerId = 0;int defenderId = 0;
                        // Special case, when `stateCodes[1]` is 13, action parameter 0 is 10 and
                        // the targeted enemy kind is 4 or 5. The defender is the card at
                        // `lastSlot`, its facing comes from `faction4Energy` or `faction5Energy`, and
                        // `actionType` picks whether card troop values or powers fill the start
                        // values.
                        if(stateCodes[1]==13&&actionParams[0] == 10&&((enemyStats[actionParams[2]][6]==4||enemyStats[actionParams[2]][6]==5))){
                            attackerId = unitStats[turnOrder[0]][27];defenderId = lastSlot;
                            msize[0] = cardStats[unitStats[turnOrder[0]][27]][7];
                            msize[1] = cardStats[lastSlot][7];
                            terrain = cardStats[lastSlot][21];
                            facings[0]  = unitStats[turnOrder[0]][31];
                            if(enemyStats[actionParams[2]][6]==4){
                                facings[1]  = faction4Energy;
                            }else if(enemyStats[actionParams[2]][6]==5){
                                facings[1]  = faction5Energy;
                            }
                            if(actionType == 0){
                                troops[0] = cardStats[unitStats[turnOrder[0]][27]][20];
                                troops[1] = cardStats[lastSlot][20];
                            }
                            else if(actionType == 1){
                                powers[0] = unitStats[turnOrder[0]][29];
                                powers[1] = opponentSlot;
                            }
                        }else{
                            // The own side (`activeIndex`) always fills index 0 of every pair;
                            // `isFirstTurn` records whether it attacks. If neither turn entry
                            // matches `activeIndex`, every value stays 0 and both ids are 0.
                            if(turnOrder[0] == activeIndex){// own side attacks
                                attackerId = unitStats[turnOrder[0]][27];
                                defenderId = unitStats[turnOrder[1]][27];
                                msize[0] = cardStats[unitStats[turnOrder[0]][27]][7];
                                msize[1] = cardStats[unitStats[turnOrder[1]][27]][7];
                                terrain = cardStats[unitStats[turnOrder[1]][27]][21];
                                troops[0] = cardStats[unitStats[turnOrder[0]][27]][20];
                                troops[1] = cardStats[unitStats[turnOrder[1]][27]][20];
                                facings[0] = unitStats[turnOrder[0]][31];
                                facings[1] = unitStats[turnOrder[1]][31];
                                powers[0] = unitStats[turnOrder[0]][29];
                                powers[1] = unitStats[turnOrder[1]][29];
                                isFirstTurn = true;
                            }else if(turnOrder[1] == activeIndex){// own side defends
                                attackerId = unitStats[turnOrder[1]][27];
                                defenderId = unitStats[turnOrder[0]][27];
                                msize[0] = cardStats[unitStats[turnOrder[1]][27]][7];
                                msize[1] = cardStats[unitStats[turnOrder[0]][27]][7];
                                terrain = cardStats[unitStats[turnOrder[0]][27]][21];
                                troops[0] = cardStats[unitStats[turnOrder[1]][27]][20];
                                troops[1] = cardStats[unitStats[turnOrder[0]][27]][20];
                                facings[0] = unitStats[turnOrder[1]][31];
                                facings[1] = unitStats[turnOrder[0]][31];
                                powers[0] = unitStats[turnOrder[1]][29];
                                powers[1] = unitStats[turnOrder[0]][29];
                                isFirstTurn = false;
                            }
                        }
                        // Columns 17 and 18 of each side's card form the pair handed to BattleView
                        // for that side.
                        int[] ra = {cardStats[attackerId][17], cardStats[attackerId][18]};
                        int[] rb = {cardStats[defenderId][17], cardStats[defenderId][18]};
                        // Auto battles pass `counters[4]` and `counters[5]` where the ids would go
                        // and start directly at phase 0 with the leader selected. Manual battles
                        // start at phase -6 when the own side attacks, else -5, with start values
                        // set by `actionType`.
                        if(autoBattle){
                            int first = counters[4];
                            int second  = counters[5];
                            battle = new BattleView(msize,isFirstTurn,terrain,facings,actionType,first,second,ra,rb,battleType, frameImages,assets[19]);
                            BattleView.turnMode = 0;
                            battle.advanceTurn();
                            battle.tileWall.skillSealed = true;
                        }else{
                            battle = new BattleView(msize,isFirstTurn,terrain,facings,actionType,attackerId,defenderId,ra,rb,battleType, frameImages,assets[19]);
                            battle.frameCounter = 0;
                            if (isFirstTurn) {
                                BattleView.turnMode = -6;
                            } else {
                                BattleView.turnMode = -5;
                            }
                            if(actionType==0){
                                battle.playerTroops = troops[0];
                                battle.opponentTroops = troops[1];
                            }else if(actionType == 1){
                                battle.playerTroops = powers[0];
                                battle.opponentTroops = powers[1];
                            }
                        }
                    }else if(battleType == 1){
                        int troops[] = new int[2];
                        int morale[] = new int[2];
                        int facings[] = new int[2];
                        // The duel pairs the listed general with the enemy from the current
                        // `duelRounds` row, first overwriting that enemy's column 20 troops with
                        // the table's value.
                        int ownId = displayOrder[entryIndex];
                        short enemyId = duelRounds[duelRound * 3];
                        generalStats[enemyId][20] = duelRounds[duelRound * 3 + 1];
                        troops[0] = generalStats[ownId][20];
                        troops[1] = generalStats[enemyId][20];
                        morale[0] = playerEnergy;
                        morale[1] = opponentEnergy;
                        facings[0] = generalStats[ownId][7];
                        facings[1] = generalStats[enemyId][7];
                        int[] ra = new int[2];
                        int[] rb = new int[2];
                        ra[0] = generalStats[ownId][17];
                        ra[1] = generalStats[ownId][18];
                        rb[0] = generalStats[enemyId][17];
                        rb[1] = generalStats[enemyId][18];
                        short terrain = cardStats[enemyId][21];
                        // The column 7 pair goes in the first argument, as in the map battle, and
                        // the morale pair from `playerEnergy` and `opponentEnergy` in the fourth.
                        battle = new BattleView(facings,isFirstTurn,terrain,morale,(byte)0,ownId,enemyId,ra,rb,battleType, frameImages,assets[19]);
                        battle.frameCounter = 0;
                        battle.playerTroops = troops[0];
                        battle.opponentTroops = troops[1];
                        if (isFirstTurn) {
                            BattleView.turnMode = -6;
                        } else {
                            BattleView.turnMode = -5;
                        }
                    }
                    // Two loading-quote indices are drawn from a shuffled range 0 to length - 1,
                    // then the deck is released.
                    MathUtil.fillPool((byte)0, (byte)(GameStrings.loadingQuotes.length - 1));
                    counters[2] = MathUtil.drawFromPool();
                    counters[3] = MathUtil.drawFromPool();
                    MathUtil.clearPool();
                }
                else  if (stageTicks == 9) {
                    SoundManager.playSound(27);
                }
                // Each side's counter steps when `stageTicks` equals the next mark in its row, so
                // `counters[0]` and `counters[1]` must start at 0 for the marks to line up.
                if (stageTicks == layoutTable[0][counters[0] + 1])
                {
                    counters[0]++;
                }
                if (stageTicks == layoutTable[1][counters[1] + 1])
                {
                    counters[1]++;
                }
                if (stageTicks == layoutTable[0][2])
                {
                    pushPage(new String[]{"/uidata/duima1.uid"}, new int[][]{{0, -1}}, 1,null);
                } else if (stageTicks == layoutTable[0][3])
                {
                    stackDepth = 0;
                }
                if (stageTicks == layoutTable[1][2])
                {
                    pushPage(new String[]{"/uidata/duima2.uid"}, new int[][]{{0, -1}}, 1,null);
                } else if (stageTicks == layoutTable[1][3])
                {
                    stackDepth = 0;
                }
                stageTicks++;
                // The setup ends once `stageTicks` passes 86, that is on the 87th call from 0, and
                // the battle phase starts.
                if (stageTicks > layoutTable[0][layoutTable[0].length - 2])
                {
                    enterStage(S_GAUNTLET);
                    return;
                }
                break;
            case S_LOADING4:
                // Loads image set 1 over three frames and then returns to the map view at frame 8.
                if (stageTicks == 0) {
                    unloadImages((byte)0);
                } else if (stageTicks == 3) {
                    loadImages((byte)1);
                }
                stageTicks++;
                if (stageTicks == 8) {
                    enterStage(S_MAP);
                    return;
                }
                break;
            case S_GAUNTLET: // battle phase
                if(battle==null)
                    return;
                // `speed` sets how long a wait lasts: with speed 10 the counter must reach 11
                // before the battle resumes, with sound muted only 4.
                if (SoundManager.volume == 0) {
                    battle.phaseDelay = 3;
                } else {
                    battle.phaseDelay = 10;
                }
                if(battle.sequenceState==2){
                    battle.effectTimer++;
                    if(battle.effectTimer>battle.phaseDelay){
                        battle.sequenceState=0;
                        battle.effectTimer=0;
                        // After the wait, a default command 0 is issued only if no command is
                        // pending (-1).
                        if(battle.phase==-1){
                            battle.setPhase((byte)0);
                        }
                    }
                    return;
                }
                if(battle.hasSkill){
                    BattleView.state = 8;
                    // The skill is taken from `leftChoices` at `dialogMode`; skill 50 also queues
                    // popup 8 with the attacker's name and message 29.
                    battle.applyPlayerSkill(battle.leftChoices[dialogMode]);
                    if(battle.leftChoices[dialogMode]==50){
                        showMessage(GameStrings.generalNames[battle.playerBoard.characterId]+GameStrings.eventMessages[29][0],0);
                        enqueueAction((byte)8);
                        flushMessage();
                    }
                    battle.hasSkill=false;
                }
                if(battle.opponentBoard.skillUsed){
                    // A defender hit with action code 50 shows the same message, using the
                    // defender's name.
                    if(battle.lastAction==50){
                        showMessage(GameStrings.generalNames[battle.opponentBoard.characterId]+GameStrings.eventMessages[29][0],0);
                        enqueueAction((byte)8);
                        flushMessage();
                    }
                    battle.opponentBoard.skillUsed = false;
                }
                // Phase -2 waits 41 calls. Leaders other than units 53 and 54 then get a 31-call
                // phase -1 with frame 8 and sound 22 before phase 0; units 53 and 54 go straight
                // to phase 0.
                if(BattleView.turnMode==-2){
                    stageTicks++;
                    if(stageTicks>40){
                        if(battle.tileWall.skill!=53&&battle.tileWall.skill!=54){
                            BattleView.turnMode=-1;
                            setFrameRange(animFrames,8,120,160);
                            SoundManager.playSound(22);
                            stageTicks = 0;
                            return;
                        }
                        BattleView.turnMode=0;
                        stageTicks = 0;
                        return;
                    }
                    return;
                }
                if(BattleView.turnMode==-1){
                    stageTicks++;
                    if(stageTicks>30){
                        BattleView.turnMode=0;
                        stageTicks=0;
                        return;
                    }
                    return;
                }
                // Phase -5 checks, in order, for defeat (to -3), victory (resetRound and phase 0),
                // or otherwise moves to -6 with prompt 13 in popup 1.
                if(BattleView.turnMode==-5){
                    if(battle.shouldAiCall()){
                        BattleView.turnMode=-3;
                        return;
                    }
                    if(battle.humanTurn){
                        BattleView.turnMode=0;
                        battle.advanceTurn();
                        return;
                    }
                    BattleView.turnMode=-6;
                    showMessage(GameStrings.promptDialogues[13][0],0);
                    enqueueAction((byte)1);
                    return;
                }
                if(BattleView.turnMode == -3){
                    // Defeat is applied once, then phase -2 plays frame 7 with sound 1 and the
                    // defender is marked defeated.
                    battle.aiChooseOpeningSkill();
                    BattleView.turnMode=-2;
                    setFrameRange(animFrames,7,120,160);
                    SoundManager.playSound(1);
                    battle.opponentBoard.openingSkill = true;
                    return;
                }
                if(BattleView.turnMode==0){
                    battle.tickDeal();
                    return;
                }
                if(BattleView.turnMode==1){
                    battle.tickTurn();
                    return;
                }
                // Phases other than 0 to 3 do nothing here; 2 and 3 fall through to the step logic
                // below.
                if(BattleView.turnMode!=3&&BattleView.turnMode!=2){
                    break;
                }
                // With event kind 8, skill steps run only for action codes 41 and 47.
                if(BattleView.state==8){
                    if(battle.lastAction==41||battle.lastAction==47){
                        battle.tickPending();
                    }
                }else if(BattleView.state==0){
                    battle.tickAwaiting();
                    // Result codes pick a frame range per heroine, with heroine 0 using heroine
                    // 1's index plus 9. Each code is reset to 0 after use so its frame plays once.
                    if(BattleView.resultKind==1){
                        if(heroineIndex==1){
                            setFrameRange(animFrames,2,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,11,120,160);
                        }
                        BattleView.resultKind = 0;
                    }else if(BattleView.resultKind==2){
                        if(heroineIndex==1){
                            setFrameRange(animFrames,4,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,13,120,160);
                        }
                        BattleView.resultKind = 0;
                    }else if(BattleView.resultKind==3){
                        if(heroineIndex==1){
                            setFrameRange(animFrames,3,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,12,120,160);
                        }
                        BattleView.resultKind = 0;
                    }else if(BattleView.resultKind==4){
                        // Code 4 also starts a wait and returns before the actors update on this
                        // call.
                        battle.sequenceState=2;
                        if(heroineIndex==1){
                            setFrameRange(animFrames,1,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,10,120,160);
                        }
                        BattleView.resultKind = 0;
                        return;
                    }else if(BattleView.resultKind==5){
                        setFrameRange(animFrames,0,120,160);
                        SoundManager.playSound(0);
                        BattleView.resultKind = 0;
                    }
                    battle.tickStart();
                    if(battle.autoDiscarded){
                        SoundManager.playSound(0);
                        BattleView.resultKind = 0;
                        battle.autoDiscarded = false;
                    }
                    // Overlay mode 1 and result code 6 both start a wait with frame 9, drawn at y
                    // 320 and y 160 respectively.
                    if(battle.endFlag==1){
                        battle.sequenceState=2;
                        setFrameRange(animFrames,9,120,320);
                        return;
                    }
                    if(BattleView.resultKind==6){
                        battle.sequenceState=2;
                        setFrameRange(animFrames,9,120,160);
                        return;
                    }
                    if(battle.opponentBoard.skillUsed){
                        setFrameRange(animFrames,7,120,160);
                        SoundManager.playSound(1);
                    }
                }
                // End sequence, once no skill or hit is pending and the battle reports finished.
                // Quotes are drawn at frame 0, result popups open at frames 30 and 61, and the
                // duel is settled after frame 90.
                if(!battle.hasSkill&&!battle.opponentBoard.skillUsed&&battle.isAwaitingResponse()){
                    if(stageTicks==0){
                        // Event kind 5 draws both indices from one shuffle of the win quotes;
                        // otherwise one index comes from the win quotes and one from the lose
                        // quotes, each drawn on its own.
                        if(BattleView.state==5){
                            MathUtil.fillPool((byte)0, (byte)(GameStrings.winQuotes.length - 1));
                            counters[2] = MathUtil.drawFromPool();
                            counters[3] = MathUtil.drawFromPool();
                            MathUtil.clearPool();
                        }else{
                            counters[2] = MathUtil.randomInt(0, GameStrings.winQuotes.length - 1);
                            counters[3] = MathUtil.randomInt(0, GameStrings.loseQuotes.length - 1);
                        }
                    }
                    stageTicks++;
                    if(stageTicks==30){
                        // Event kind 4 shows the second popup file first and the first one second;
                        // every other kind shows them the other way round.
                        if(BattleView.state!=4){
                            pushPage(new String[]{"/uidata/duimaover1.uid"},new int[][]{{0,-1}},1,null);
                        }else{
                            pushPage(new String[]{"/uidata/duimaover2.uid"},new int[][]{{0,-1}},1,null);
                        }
                    }else if(stageTicks==61){
                        if(BattleView.state==4){
                            pushPage(new String[]{"/uidata/duimaover1.uid"},new int[][]{{0,-1}},1,null);
                        }else{
                            pushPage(new String[]{"/uidata/duimaover2.uid"},new int[][]{{0,-1}},1,null);
                        }
                    }
                    if(stageTicks>90){
                        if(battleType == 1){
                            int aIdx = 0;
                            // Duel won: `playerEnergy` grows by max(10, attacker power / 2) and
                            // `opponentEnergy` becomes the defender's maxHp plus max(10, attacker
                            // power), both capped at 100. With 60, power 30 and maxHp 50, that
                            // gives 75 and 80.
                            if(BattleView.state==4){
                                isFirstTurn = true;
                                battle.humanTurn = true;
                                opponentEnergy = battle.opponentBoard.energy;
                                int hpA = battle.playerBoard.score>>1;
                                int mpA= battle.playerBoard.score;
                                hpA = hpA<10?10:hpA;
                                mpA= mpA<10?10:mpA;
                                playerEnergy+=hpA;
                                opponentEnergy+=mpA;
                                playerEnergy = playerEnergy>100?100:playerEnergy;
                                opponentEnergy = opponentEnergy>100?100:opponentEnergy;
                                battle.playerBoard.energy = playerEnergy;
                                battle.opponentBoard.energy = opponentEnergy;
                                // Damage is the smaller of the enemy's troops and the attacker's
                                // power, moved from the enemy into credits. With 25 troops and
                                // power 30, 25 moves and the enemy reaches 0.
                                damageDealt = generalStats[duelRounds[duelRound * 3]][20]>battle.playerBoard.score?battle.playerBoard.score:(int)generalStats[duelRounds[duelRound * 3]][20];
                                generalStats[duelRounds[duelRound * 3]][20] -= damageDealt;
                                credits += damageDealt;
                                // An emptied enemy finishes the round and advances `duelRound` to the
                                // next group of three in `duelRounds`, then records the score and
                                // refreshes the roster.
                                if(generalStats[duelRounds[duelRound * 3]][20]<=0){
                                    finished = 1;
                                    duelRound++;
                                    duelRoundsCleared++;
                                    recordScore();
                                    saveProgress(0);
                                }else{
                                    finished = 0;
                                }
                                SoundManager.playSound(23);
                            }else  if(BattleView.state==6){
                                isFirstTurn = false;
                                battle.humanTurn = false;
                                opponentEnergy = battle.opponentBoard.energy;
                                int hpA = battle.opponentBoard.score;
                                int mpA= battle.opponentBoard.score>>1;
                                hpA = hpA<10?10:hpA;
                                mpA= mpA<10?10:mpA;
                                playerEnergy+=hpA;
                                opponentEnergy+=mpA;
                                playerEnergy = playerEnergy>100?100:playerEnergy;
                                opponentEnergy = opponentEnergy>100?100:opponentEnergy;
                                battle.playerBoard.energy = playerEnergy;
                                battle.opponentBoard.energy = opponentEnergy;
                                // The loss is the defender's power times the row's multiplier, but
                                // never more than the credits left. With power 12, multiplier 3
                                // and 20 credits, 20 moves back to the enemy and credits reach 0.
                                damageDealt = credits > battle.opponentBoard.score * duelRounds[duelRound * 3 + 2]?battle.opponentBoard.score * duelRounds[duelRound * 3 + 2]:credits;
                                generalStats[duelRounds[duelRound * 3]][20] += damageDealt;
                                credits -= damageDealt;
                                if(credits<=0){
                                    finished = 1;
                                }else{
                                    finished = 0;
                                }
                                saveProgress(0);
                                SoundManager.playSound(25);
                            }
                        }
                        // Both battle types end by setting layout 2 and opening the statistics
                        // popup.
                        battle.waitTimer = 2;
                        pushPage(new String[]{"/uidata/tongji.uid"},new int[][]{{0,-1}},1,null);
                    }
                }
                break;
            case 22:
                // Mirror of S_LOADING4: the scene is prepared at frame 0, set 1 unloaded at 3, set
                // 0 loaded at 5, and the map view returns at 8.
                if (stageTicks == 0) {
                    clearBattle();
                } else if (stageTicks == 3) {
                    unloadImages((byte)1);
                } else if (stageTicks == 5) {
                    loadImages((byte)0);
                }
                stageTicks++;
                if (stageTicks == 8) {
                    enterStage(S_MAP);
                    return;
                }
                break;
            case 23:
                return;
            default:
                break;
        }
    }

    /*
     * Runs a game's per-tick turn flow on a canvas and keeps the shared tables it works on. updateTick
     * calls runStateMachine, which reads stateCodes[1] as the current step and moves between steps
     * with setAction. The camera scrolls through PathFinder.moveCamera while mapState[2] is above zero, and other steps
     * wait for that to finish. Rows 0..2 of unitStats are sides with armies. Rows 3..5 are extra units
     * that spawnUnit places in the first free row and removeUnit clears, shifting later rows down.
     * rankSlots scores the remaining sides into sortBuffer, and adjustScroll moves amounts between
     * gold, force and city fields.
     */

    /**
     * Counts ticks in step -2 once scrolling stops, and is reset there. adjustScroll also reads it
     * to pick a step of 10 or 100.
     */
    private int waitCounter;
    private int adjustCounter;
	 //额外标志C
    /**
     * A value of 3 drops the side-4 record from rankSlots. faction5State does the same for side 5.
     *
     * faction4State and faction5State must both be 3, together with an already cleared slot 1 or 2, for
     * clearSlot to set endingType 1.
     */
    private byte faction4State;
	 //额外标志D
    private byte faction5State;

    private void updateTick() {
        runStateMachine();
    }

    /** Advances the turn state machine by one tick. */
    private void runStateMachine() {
        // Nothing runs, not even sprite frame updates, unless stateCodes[0] is 0.
        if (stateCodes[0] == 0) {
            switch (stateCodes[1]) {
                // Waits while actionCounter is positive. After advanceTurn, a unit spawned during
                // it (activeSlot set) is shown first in step -2; otherwise the turn goes to step
                // -1.
                case -3: {
                    if (actionCounter > 0) {
                        return;
                    }

                    actionCounter = 0;
                    advanceTurn();
                    if (activeSlot != -1) {
                        setAction((byte) -2);

                        populateScreen("/uidata/zhujiemian.uid");
                    } else {
                        setAction((byte) -1);
                    }
                    break;
                }

                case -2: {
                    // Scrolls toward the spawned unit until mapState[2] reaches 0, then holds for
                    // ten more ticks, because waitCounter passes 10 on the eleventh. It then
                    // clears activeSlot and snaps back to the active unit.
                    if (mapState[2] > 0) {
                        PathFinder.moveCamera(activeSlot, unitStats, (byte) 36,
                                (byte) 36, camera, 240, 280,
                                sprites[0].gridSize, (byte) 1, mapState);
                    } else {
                        waitCounter++;

                        if (waitCounter > 10) {
                            activeSlot = -1;
                            waitCounter = 0;

                            PathFinder.setCameraTarget(mapState, unitStats, activeUnit, (byte) 1);

                            setAction((byte) -1);

                            populateScreen("/uidata/zhujiemian.uid");
                        }
                    }
                    break;
                }

                // Start-of-turn bookkeeping, which runs only after the camera has reached the
                // active unit.
                case -1: {
                    if (mapState[2] > 0) {
                        PathFinder.moveCamera(activeUnit, unitStats, (byte) 36,
                                (byte) 36, camera, 240, 280,
                                sprites[0].gridSize, (byte) 1, mapState);
                    } else {
                        // On the player's turn each owned city is checked for an upgrade. The
                        // first upgrade returns at once, so the step stays -1 and the gains below
                        // are skipped. The next tick checks again, and the gains run only on a
                        // tick that finds no upgrade.
                        if (activeUnit == activeIndex) {
                            for (int i = 0; i < enemyStats.length; i++) {
                                if (enemyStats[i][6] != 0) {
                                    for (int j = 0; j < GameStrings.cityLevelNames.length; j++) {
                                        // A match needs the requirement row's level equal to the
                                        // city's, a level other than 4, and column 11 at or above
                                        // the threshold. For example, level 1 with column 11 at or
                                        // above levelRequirements[j][1] becomes level 2, and
                                        // column 8 becomes 400.
                                        if (enemyStats[i][5] == levelRequirements[j][0] && enemyStats[i][5] != 4 && enemyStats[i][11] >= levelRequirements[j][1]) {
                                            enemyStats[i][5] += 1;
                                            selectedCity = (byte) i;

                                            // The threshold is shown divided by 10000, and the old
                                            // and new level names come from indexes level-1 and
                                            // level.
                                            showMessage(
                                                    new StringBuffer().append(GameStrings.factionNames[enemyStats[i][6]]).append(GameStrings.eventMessages[45][0]).append(GameStrings.cityLevelNames[enemyStats[i][5] - 1]).append(GameStrings.cityNames[enemyStats[i][4]]).append(GameStrings.eventMessages[45][1]).append(levelRequirements[j][1] / 10000).append(GameStrings.eventMessages[45][2]).append(GameStrings.cityLevelNames[enemyStats[i][5]]).append(GameStrings.eventMessages[45][3]).toString(), 0);

                                            enqueueAction((byte) 7);

                                            // Column 8 follows the new level, doubling from 100 up
                                            // to 800 and then 1000 at level 4.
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

                                            // Redraws every npcTable entry in that city whose
                                            // column 2 is 0..2. The frame is level*3 plus 0 for
                                            // type 0 or 1, 1 for type 3 and 2 for type 2. For
                                            // example, level 2 with type 3 gives frame 7 at x =
                                            // column0*36 and y = (column1+1)*36.
                                            for (int k = 0; k < npcTable.length; k++) {
                                                if (enemyStats[i][4] == npcTable[k][4]
                                                        && npcTable[k][2] >= 0 && npcTable[k][2] <= 2) {
                                                    if (npcTable[k][3] == 0
                                                            || npcTable[k][3] == 1) {
                                                        setFrameRange(
                                                                cells[k],
                                                                enemyStats[i][5] * 3, enemyStats[i][0] * 36,
                                                                (enemyStats[i][1] + 1) * 36);
                                                    } else if (npcTable[k][3] == 3) {
                                                        setFrameRange(
                                                                cells[k],
                                                                enemyStats[i][5] * 3 + 1, enemyStats[i][0] * 36,
                                                                (enemyStats[i][1] + 1) * 36);
                                                    } else if (npcTable[k][3] == 2) {
                                                        setFrameRange(
                                                                cells[k],
                                                                enemyStats[i][5] * 3 + 2, enemyStats[i][0] * 36,
                                                                (enemyStats[i][1] + 1) * 36);
                                                    }
                                                }
                                            }
                                            return;
                                        }
                                    }
                                }
                                // Once the last row has been checked with no upgrade, the turn
                                // moves to step 0, except under autoBattle, where dealHand is
                                // called after the loop instead.
                                if (i == enemyStats.length - 1) {
                                    if (!autoBattle) {
                                        setAction((byte) 0);
                                    }
                                }
                            }

                            if (autoBattle) {
                                dealHand();
                            }
                        } else {
                            setAction((byte) 0);
                        }

                        // Sides 0..2 gain their army size in column 31, capped at 100. For
                        // example, 95 plus an army of 8 gives 100.
                        if (activeUnit < 3) {
                            unitStats[activeUnit][31] += armies[activeUnit].size;
                        }
                        if (unitStats[activeUnit][31] > 100) {
                            unitStats[activeUnit][31] = 100;
                        }

                        if (activeUnit == activeIndex) {
                            faction4Energy += faction4ArmySize;
                            faction5Energy += faction5ArmySize;

                            if (faction4Energy > 100) {
                                faction4Energy = 100;
                            }
                            if (faction5Energy > 100) {
                                faction5Energy = 100;
                            }
                        }

                        // Cards in the active side's army with column 13 equal to 1 regain 5 of
                        // column 20, never above column 3.
                        if (activeUnit < 3) {
                            for (int i = 0; i < armies[activeUnit].size; i++) {
                                if (cardStats[armies[activeUnit].get(i)[0]][13] == 1) {
                                    cardStats[armies[activeUnit].get(i)[0]][20] += 5;

                                    if (cardStats[armies[activeUnit].get(i)[0]][20] > cardStats[armies[activeUnit].get(i)[0]][3]) {
                                        cardStats[armies[activeUnit].get(i)[0]][20] = cardStats[armies[activeUnit].get(i)[0]][3];
                                    }
                                }
                            }
                        }

                        // On the player's turn, every card whose column 8 is 4 or 5 also regains 5
                        // of column 20, up to column 3.
                        if (activeUnit == activeIndex) {
                            for (int i = 0; i < cardStats.length; i++) {
                                if (cardStats[i][8] == 4
                                        || cardStats[i][8] == 5) {
                                    cardStats[i][20] += 5;

                                    if (cardStats[i][20] > cardStats[i][3]) {
                                        cardStats[i][20] = cardStats[i][3];
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                case 0: {
                    // A unit with status 2 loses a turn. Column 28 counts the remaining turns, and
                    // at 0 the status returns to 0 with a different message. Both paths go
                    // straight to step -3.
                    if (unitStats[activeUnit][11] == 2) {
                        unitStats[activeUnit][28]--;

                        if (unitStats[activeUnit][28] != 0) {
                            showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.eventMessages[41][0]).append(unitStats[activeUnit][28]).append(GameStrings.eventMessages[41][1]).toString(), 0);
                        } else {
                            unitStats[activeUnit][11] = 0;

                            showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.eventMessages[42][0]).toString(), 0);
                        }

                        enqueueAction((byte) 5);

                        setAction((byte) -3);
                        actionCounter = 0;
                        break;
                    }

                    // Spawned units in rows 3..5 live for column 32 turns, which spawnUnit sets to
                    // 10. At 0 the unit is removed and the turn ends; otherwise it rolls and moves
                    // to step 10.
                    if (activeUnit >= 3
                            && activeUnit < 6) {
                        unitStats[activeUnit][32]--;

                        if (unitStats[activeUnit][32] == 0) {
                            setAction((byte) -3);
                            actionCounter = 0;

                            removeUnit((byte) unitStats[activeUnit][24]);
                            return;
                        }
                        setAction((byte) 10);
                        choice = (byte) MathUtil.randomInt(1, 6);
                        unitStats[activeUnit][20] = choice;
                    } else {
                        // When column 30 is 1, column 23 counts down and handleResult takes over
                        // without a roll.
                        if (unitStats[activeUnit][30] == 1) {
                            unitStats[activeUnit][23]--;

                            handleResult(1, activeUnit, -1);
                            return;
                        }

                        // Unit 0 gets no automatic choice here, so only the camera scroll below
                        // runs and the step stays 0.
                        if (activeUnit != 0) {
                            assignPendingTargets(activeUnit);

                            if (effectSlots[activeUnit].size > 0) {
                                // Picks a uniformly random entry index from the unit's effect
                                // list. The list must be nonempty, which is checked above.
                                chosenIndex = (byte) MathUtil.randomInt(0, effectSlots[activeUnit].size - 1);

                                byte[] actionFlags = buildActionFlags(effectSlots[activeUnit].get((int) chosenIndex)[0]);

                                lastPositions[0] = activeUnit;

                                // When the built flags mark the effect as usable, the target is
                                // recorded either as a unit directly or, for a city target, as the
                                // last side among 0..2 whose faction owns that city.
                                if (actionFlags[0] == 1) {
                                    if (actionFlags[1] != -1) {
                                        lastPositions[1] = actionFlags[1];
                                        pathResult[1] = actionFlags[1];
                                    } else if (actionFlags[2] != -1) {
                                        for (byte b = 0; b < 3; b++) {
                                            if (unitStats[b][24] == enemyStats[actionFlags[2]][6]) {
                                                lastPositions[1] = b;
                                            }
                                        }

                                        pathResult[2] = actionFlags[2];
                                    }

                                    executeAction(effectSlots[activeUnit].get((int) chosenIndex)[0]);
                                    // This break skips the camera scroll at the end of the step.
                                    break;
                                }
                            }

                            if (!actionDone) {
                                setAction((byte) 10);
                                choice = (byte) MathUtil.randomInt(1, 6);
                                unitStats[activeUnit][20] = choice;
                            }
                        }
                    }

                    // Runs for unit 0, for rolls, and for units whose effect was not used.
                    PathFinder.moveCamera(activeUnit, unitStats, (byte) 36,
                            (byte) 36, camera, 240, 280,
                            sprites[0].gridSize, (byte) 0, mapState);
                    break;
                }

                case 10:
                    // phase counts ticks. The roll is shown from tick 10, and after tick 21 the
                    // step moves to 11 with phase and pageIndex reset.
                    phase++;
                    if (phase >= 10) {
                        animFrames[5] = choice;
                    }
                    if (phase > 20) {
                        setAction((byte) 11);
                        pageIndex = 0;
                        phase = 0;
                    }
                    break;

                case 11:
                    phase++;
                    // updateUnit runs every tick from the third one on. This step never changes
                    // stateCodes[1] itself, so it ends only when another call does.
                    if (phase > 2) {
                        updateUnit(unitStats, activeUnit);
                    }
                    break;

                case 12: {
                    // Unit 0 waits here with no automatic pick.
                    if (activeUnit == 0) {
                        break;
                    }

                    // Picks one of the first two nonzero values among flags[0..3] and stores it in
                    // column 16. If only one is found and pickIndex is 1, the stored value is 0.
                    byte pickIndex = (byte) MathUtil.randomInt(0, 1);
                    byte[] candidates = new byte[2];
                    byte count = 0;

                    for (int i = 0; i < 4; i++) {
                        if (flags[i] != 0) {
                            candidates[count] = flags[i];
                            count++;
                        }
                    }

                    unitStats[activeUnit][16] = candidates[pickIndex];

                    setAction((byte) 11);
                    break;
                }

                case 13: {
                    runTurnStep(actionParams[0]);
                    break;
                }
            }

            // Runs after whichever step ran, except when a step returned early.
            updateSpriteFrames(unitStats);
        }
    }

    /**
     * Sorts in place by swapping any later larger value to position i, and returns the same array.
     * For example, [2, -1, 5] becomes [5, 2, -1], so -1 fillers end up last.
     */
    private static int[] sortDescending(int[] tally) {
        for (int i = 0; i < tally.length - 1; i++) {
            for (int j = i; j < tally.length; j++) {
                if (tally[i] < tally[j]) {
                    int tmp = tally[i];

                    tally[i] = tally[j];
                    tally[j] = tmp;
                }
            }
        }

        return tally;
    }

    // Sorts records of inc ints in descending order of their first value.
    private static int[] sortGroupsDescending(int[] tally, int inc) {
        // Records are compared only by their first value and swapped whole, in place. The array
        // length should be a multiple of inc. For example, with inc 2, [3,a,7,b] becomes
        // [7,b,3,a].
        for (int i = 0; i < tally.length - 1; i += inc) {
            for (int j = i; j < tally.length; j += inc) {
                if (tally[i] < tally[j]) {
                    for (int k = 0; k < inc; k++) {
                        int tmp = tally[i + k];

                        tally[i + k] = tally[j + k];
                        tally[j + k] = tmp;
                    }
                }
            }
        }

        return tally;
    }

    /**
     * Raises a card's columns 1 and 2 by 3 and column 3 by 20 across the two steps. Columns 17 and
     * 18 rise by 3, and columns 4, 5 and 6 keep the running maxima. The public fields record the
     * before and after values. For example, column 1 at 50 gives oldForce 50 and newForce 53.
     */
    private void levelUp(int general) {
        oldForce = 0;
        oldWit = 0;
        oldStaminaCap = 0;

        newForce = 0;
        newWit = 0;
        newStaminaCap = 0;

        oldForce = cardStats[general][1];
        cardStats[general][1] += 3;

        cardStats[general][17] += 3;

        if (cardStats[general][1] > cardStats[general][4]) {
            cardStats[general][4] = cardStats[general][1];
        }

        newForce = cardStats[general][1];

        oldWit = cardStats[general][2];
        cardStats[general][2] += 3;

        cardStats[general][18] += 3;

        if (cardStats[general][2] > cardStats[general][5]) {
            cardStats[general][5] = cardStats[general][2];
        }

        newWit = cardStats[general][2];

        oldStaminaCap = cardStats[general][3];
        cardStats[general][3] += 10;

        cardStats[general][3] += 10;

        if (cardStats[general][3] > cardStats[general][6]) {
            cardStats[general][6] = cardStats[general][3];
        }

        newStaminaCap = cardStats[general][3];

        // Columns 4, 5 and 3 are capped at 999 after the maxima are updated.
        if (cardStats[general][4] > 999) {
            cardStats[general][4] = 999;
        }
        if (cardStats[general][5] > 999) {
            cardStats[general][5] = 999;
        }
        if (cardStats[general][3] > 999) {
            cardStats[general][3] = 999;
        }

        // The message names the card's faction from column 8 and its general from column 0, then
        // queues action 18.
        showMessage(new StringBuffer().append(GameStrings.factionNames[cardStats[general][8]]).append(GameStrings.eventMessages[58][0]).append(GameStrings.generalNames[cardStats[general][0]]).append(GameStrings.eventMessages[58][1]).toString(), 0);

        enqueueAction((byte) 18);
    }

    // Fills sortBuffer with one record of icon ints per remaining side and sorts it by score.
    private void rankSlots(int icon) {
        // Also resets cursor to 0 so selection starts at the top of the new ranking.
        cursor = 0;

        byte count = 0;
        int side;
        int col9Total;
        int n;
        int col10Total;

        // One record per side whose status is not 3, plus one each for sides 4 and 5 unless their
        // extra flag is 3.
        for (int i = 0; i < 3; i++) {
            if (unitStats[i][11] != 3) {
                count = (byte) (count + 1);
            }
        }

        if (faction4State != 3) {
            count = (byte) (count + 1);
        }
        if (faction5State != 3) {
            count = (byte) (count + 1);
        }

        // Each record is [score, faction, size, pending count, column 9 total, column 10 total],
        // so icon must be at least 6.
        sortBuffer = new int[count * icon];

        byte row = 0;

        for (side = 0; side < 3; side++) {
            if (unitStats[side][11] != 3) {
                col9Total = 0;
                for (n = 0; n < pendingLists[side].size; n++) {
                    col9Total += enemyStats[pendingLists[side].get(n)[0]][9];
                }

                col10Total = 0;
                for (n = 0; n < pendingLists[side].size; n++) {
                    col10Total += enemyStats[pendingLists[side].get(n)[0]][10];
                }

                col9Total += unitStats[side][21];
                col10Total += unitStats[side][22];

                // Score is (army size + pending count) * 1000 plus both totals. For example, 3
                // units, 2 pending and totals 400 and 600 give 6000.
                sortBuffer[row * icon] = armies[side].size * 1000 + pendingLists[side].size * 1000 + col9Total + col10Total;

                sortBuffer[row * icon + 1] = unitStats[side][24];
                sortBuffer[row * icon + 2] = armies[side].size;
                sortBuffer[row * icon + 3] = pendingLists[side].size;
                sortBuffer[row * icon + 4] = col9Total;
                sortBuffer[row * icon + 5] = col10Total;

                row++;
            }
        }

        // Side 4 uses faction4ArmySize as its size and owns at most cities 0 and 1 (owner column 6 equal to
        // 4).
        if (faction4State != 3) {
            int owned = 0;
            col9Total = 0;
            col10Total = 0;

            sortBuffer[row * icon] = 4;

            if (enemyStats[0][6] == 4) {
                owned++;

                col9Total = enemyStats[0][9];
                col10Total = enemyStats[0][10];
            }

            if (enemyStats[1][6] == 4) {
                owned++;

                col9Total += enemyStats[1][9];
                col10Total += enemyStats[1][10];
            }

            sortBuffer[row * icon] = faction4ArmySize * 1000 + owned * 1000 + col9Total + col10Total;

            sortBuffer[row * icon + 1] = 4;
            sortBuffer[row * icon + 2] = faction4ArmySize;
            sortBuffer[row * icon + 3] = owned;
            sortBuffer[row * icon + 4] = col9Total;
            sortBuffer[row * icon + 5] = col10Total;

            row++;
        }

        // Side 5 uses faction5ArmySize and only city 5. Its record is written last, so row is not advanced.
        if (faction5State != 3) {
            int owned = 0;
            col9Total = 0;
            col10Total = 0;

            sortBuffer[row * icon] = 5;

            if (enemyStats[5][6] == 5) {
                owned++;

                col9Total = enemyStats[5][9];
                col10Total = enemyStats[5][10];
            }

            sortBuffer[row * icon] = faction5ArmySize * 1000 + owned * 1000 + col9Total + col10Total;

            sortBuffer[row * icon + 1] = 5;
            sortBuffer[row * icon + 2] = faction5ArmySize;
            sortBuffer[row * icon + 3] = owned;
            sortBuffer[row * icon + 4] = col9Total;
            sortBuffer[row * icon + 5] = col10Total;
        }

        sortGroupsDescending(sortBuffer, icon);
    }

    private void spawnUnit(byte player) {
        actionArgs = new int[7];
        // Formation entries are triples in wandererSpawns, and the pool spans their indices
        // 0..length/3-1.
        MathUtil.fillPool((byte) 0, (byte) (wandererSpawns.length / 3 - 1));
        int[] taken = new int[randomRolls.length];

        int i;

        for (i = 0; i < taken.length; i++) {
            taken[i] = -1;
        }

        i = 0;

        int j;

        // Collects formation indices already used by spawned units, taken from the second value of
        // each occupied randomRolls pair.
        for (j = 0; j < randomRolls.length; j += 2) {
            if (randomRolls[j] != -1) {
                taken[i] = randomRolls[j + 1];
                i++;
            }
        }

        // Also marks any formation whose first two values equal a side's cell, columns 18 and 19.
        for (j = 0; j < 3; j++) {
            for (int k = 0; k < wandererSpawns.length; k += 3) {
                if (unitStats[j][18] == wandererSpawns[k]) {
                    if (unitStats[j][19] == wandererSpawns[k + 1]) {
                        taken[i] = k / 3;
                        i++;
                    }
                }
            }
        }

        // Sorted descending so the -1 fillers come last and are skipped, leaving only used indices
        // to remove from the pool.
        taken = sortDescending(taken);

        int k;

        for (k = 0; k < taken.length; k++) {
            if (taken[k] != -1) {
                MathUtil.removeFromPool(taken[k]);
            }
        }

        // The pool is cleared right after the draw whether or not a free row is found.
        int pick = MathUtil.drawFromPool();

        MathUtil.clearPool();

        // Places the unit in the first row 3..5 whose faction column 24 is 0. If none is free,
        // nothing changes beyond actionArgs.
        for (k = 3; k < 6; k++) {
            if (unitStats[k][24] == 0) {
                unitStats[k][24] = player;
                unitStats[k][11] = 0;

                unitStats[k][18] = wandererSpawns[pick * 3];
                unitStats[k][19] = wandererSpawns[pick * 3 + 1];

                // Columns 12 and 13 derive from the grid cell as cell*36+18. For example, column 2
                // gives 90.
                unitStats[k][12] = (short) (unitStats[k][18] * 36 + 18);
                unitStats[k][13] = (short) (unitStats[k][19] * 36 + 18);

                unitStats[k][16] = wandererSpawns[pick * 3 + 2];

                // Column 32 is the unit's remaining turns, counted down in step 0.
                unitStats[k][32] = 10;

                unitStats[k][17] = 9;
                unitStats[k][31] = 100;

                // Records the faction and formation in the first free randomRolls pair so later
                // spawns avoid this formation.
                for (int l = 0; l < randomRolls.length; l += 2) {
                    if (randomRolls[l] == -1) {
                        randomRolls[l] = (byte) unitStats[k][24];
                        randomRolls[l + 1] = (byte) pick;
                        break;
                    }
                }

                // Setting activeSlot makes step -3 show the new unit through step -2.
                activeSlot = (byte) k;

                // Faction 8 starts with 100 * MathUtil.randomInt(10, 30) gold in column 21, also kept in
                // actionArgs[6].
                if (player == 8) {
                    actionArgs[6] = 100 * MathUtil.randomInt(10, 30);
                    unitStats[k][21] = actionArgs[6];
                }
                return;
            }
        }
    }

    private void removeUnit(byte faction) {
        // Acts on the first row 3..5 holding the faction, then breaks. Factions 6, 7 and 8 each
        // show their own message.
        for (int i = 3; i < 6; i++) {
            if (unitStats[i][24] == faction) {
                if (faction == 6) {
                    showMessage(GameStrings.eventMessages[56][0], 0);
                } else if (faction == 7) {
                    showMessage(GameStrings.eventMessages[76][0], 0);
                } else if (faction == 8) {
                    showMessage(GameStrings.eventMessages[77][0], 0);
                }

                enqueueAction((byte) 5);

                // A cleared row is a fresh 33-int array, as wide as the other rows, with status 3
                // and cell -100,-100, which the ranking and spawn searches treat as empty.
                unitStats[i] = new int[33];
                discardGrid[i] = new byte[flags.length];

                unitStats[i][24] = 0;
                unitStats[i][11] = 3;

                unitStats[i][18] = -100;
                unitStats[i][19] = -100;
                unitStats[i][17] = 9;

                if (i == 5) {
                    randomRolls[4] = -1;
                    randomRolls[5] = -1;
                    break;
                }
                // Removing row 4 moves row 5 down into it, if row 5 is in use, and shifts
                // randomRolls pairs down with it.
                if (i == 4) {
                    if (unitStats[i + 1][24] != 0) {
                        System.arraycopy(unitStats[i + 1], 0, unitStats[i], 0, unitStats[i].length);
                        discardGrid[i] = discardGrid[i + 1];

                        unitStats[i + 1] = new int[33];
                        discardGrid[i + 1] = new byte[flags.length];

                        unitStats[i + 1][24] = 0;
                        unitStats[i + 1][11] = 3;

                        unitStats[i + 1][18] = -100;
                        unitStats[i + 1][19] = -100;
                        unitStats[i + 1][17] = 9;

                        randomRolls[2] = randomRolls[4];
                        randomRolls[3] = randomRolls[5];
                        randomRolls[4] = -1;
                        randomRolls[5] = -1;
                    } else {
                        randomRolls[2] = -1;
                        randomRolls[3] = -1;
                    }
                    break;
                }
                // Removing row 3 shifts rows 4 and 5 down one place each, so occupied rows stay
                // packed from 3. For example, with rows 3, 4 and 5 in use, removing 3 leaves the
                // old 4 in 3 and the old 5 in 4, and the last randomRolls pair becomes free.
                if (i == 3) {
                    if (unitStats[i + 1][24] != 0) {
                        // arraycopy copies the values, so the lower row does not share the upper
                        // row's array. The upper row then gets a new array.
                        System.arraycopy(unitStats[i + 1], 0, unitStats[i], 0, unitStats[i].length);
                    } else {
                        randomRolls[0] = -1;
                        randomRolls[1] = -1;
                        break;
                    }
                    discardGrid[i] = discardGrid[i + 1];

                    unitStats[i + 1] = new int[33];
                    discardGrid[i + 1] = new byte[flags.length];

                    unitStats[i + 1][24] = 0;
                    unitStats[i + 1][11] = 3;

                    unitStats[i + 1][18] = -100;
                    unitStats[i + 1][19] = -100;
                    unitStats[i + 1][17] = 9;

                    randomRolls[0] = randomRolls[2];
                    randomRolls[1] = randomRolls[3];
                    randomRolls[2] = -1;
                    randomRolls[3] = -1;

                    if (unitStats[i + 2][24] != 0) {
                        System.arraycopy(unitStats[i + 2], 0, unitStats[i + 1], 0, unitStats[i + 1].length);
                        discardGrid[i + 1] = discardGrid[i + 2];

                        unitStats[i + 2] = new int[33];
                        discardGrid[i + 2] = new byte[flags.length];

                        unitStats[i + 2][24] = 0;
                        unitStats[i + 2][11] = 3;

                        unitStats[i + 2][18] = -100;
                        unitStats[i + 2][19] = -100;
                        unitStats[i + 2][17] = 9;

                        randomRolls[2] = randomRolls[4];
                        randomRolls[3] = randomRolls[5];
                        randomRolls[4] = -1;
                        randomRolls[5] = -1;
                    }
                    break;
                }
                break;
            }
        }
    }

    // Steps adjustCounter by mode and applies it to the value selected by deny.
    private int adjustScroll(byte mode, int slot, int icon, byte deny) {
        // Mode -1 or 1 steps the cumulative adjustCounter by 10, or by 100 once waitCounter
        // reaches 10. Other modes leave it unchanged. It is never reset here.
        if (mode == -1) {
            if (waitCounter < 10) {
                adjustCounter -= 10;
            } else {
                adjustCounter -= 100;
            }
        } else if (mode == 1) {
            if (waitCounter < 10) {
                adjustCounter += 10;
            } else {
                adjustCounter += 100;
            }
        }

        // Modes 0 and 1 wrap instead of clamping: at or above icon the value jumps to slot, and at
        // or below slot it jumps to icon. For example, with slot 0 and icon 500, gold 480 plus 30
        // gives 510 and wraps to 0.
        if (deny == 0) {
            adjustedGold += adjustCounter;

            if (adjustedGold >= icon) {
                adjustedGold = slot;
            } else if (adjustedGold <= slot) {
                adjustedGold = icon;
            }
        } else if (deny == 1) {
            adjustedForce += adjustCounter;

            if (adjustedForce >= icon) {
                adjustedForce = slot;
            } else if (adjustedForce <= slot) {
                adjustedForce = icon;
            }
        } else if (deny == 2) {
            // Trades force for gold at the difficulty rate: column 21 gains c while column 22
            // loses c*difficulty. For example, with difficulty 5, c of 10 moves 50 force for 10
            // gold. Column 21 is clamped to 0..gold+force/difficulty, and column 22 is set to
            // match at each end.
            unitStats[activeIndex][21] += adjustCounter;
            unitStats[activeIndex][22] -= adjustCounter * difficulty;

            if (unitStats[activeIndex][21] > adjustedGold + adjustedForce / difficulty) {
                unitStats[activeIndex][21] = adjustedGold + adjustedForce / difficulty;
                unitStats[activeIndex][22] = 0;
            } else if (unitStats[activeIndex][21] < 0) {
                unitStats[activeIndex][21] = 0;
                unitStats[activeIndex][22] = adjustedForce + adjustedGold * difficulty;
            }
        } else if (deny == 3) {
            // Moves gold between the player's column 21 and column 9 of the city at
            // actionParams[2]. Going past adjustedGold wraps to the player having 0 and the city
            // having all; going below 0 gives the player all.
            unitStats[activeIndex][21] += adjustCounter;
            enemyStats[actionParams[2]][9] -= adjustCounter;

            if (unitStats[activeIndex][21] > adjustedGold) {
                unitStats[activeIndex][21] = 0;
                enemyStats[actionParams[2]][9] = adjustedGold;
            } else if (unitStats[activeIndex][21] < 0) {
                unitStats[activeIndex][21] = adjustedGold;
                enemyStats[actionParams[2]][9] = 0;
            }
        } else if (deny == 4) {
            // The same transfer for force, using column 22, city column 10 and adjustedForce as
            // the bound.
            unitStats[activeIndex][22] += adjustCounter;
            enemyStats[actionParams[2]][10] -= adjustCounter;

            if (unitStats[activeIndex][22] > adjustedForce) {
                unitStats[activeIndex][22] = 0;
                enemyStats[actionParams[2]][10] = adjustedForce;
            } else if (unitStats[activeIndex][22] < 0) {
                unitStats[activeIndex][22] = adjustedForce;
                enemyStats[actionParams[2]][10] = 0;
            }
        }

        return adjustCounter;
    }

    /*
     * Resolves turn outcomes for a board game with three player slots, where rows 0 to 2 of unitStats
     * hold each player's balance, faction and state, cardStats holds cards and enemyStats holds board
     * cells. applyDamage charges a player for landing on a cell and pays the cell's owner; a payer who
     * cannot cover the charge loses a card, and with too few cards falls through to handleResult and
     * clearSlot, which remove the player and return their cards and bags to the shared pools.
     * performRandomAction rolls one event that changes the active player's resources. Each step shows
     * a message with showMessage and then calls enqueueAction.
     */

    private byte subMode;
    private int moveStage;

    /**
     * Only slots below 3 are handled. Action 1 reports the slot's [23] value and eliminates the
     * player when it is negative; action 0 revives a card whose [20] has run out; action 2
     * eliminates unconditionally. Actions 0 and 2 apply only to a card whose faction tag matches
     * the player's faction.
     */
    private void handleResult(int action, int unit, int army) {
        if (unit < 3) {
            if (action == 1) {
                // Negative means elimination: the slot is cleared and the action state is reset to
                // -3 with its counter at 0.
                if (unitStats[unit][23] < 0) {
                    showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[43][0], 0);
                    clearSlot(unit);
                    setAction((byte) -3);
                    actionCounter = 0;
                } else if (unitStats[unit][23] == 0) {
                    showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[48][0], 0);

                } else {
                    // A positive value is shown inside the message, so for example 3 is printed
                    // between the two halves of message 47.
                    showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[47][0] + unitStats[unit][23] + GameStrings.eventMessages[47][1], 0);

                }
                enqueueAction((byte) 5);
            } else if (cardStats[army][0] == 1 && unitStats[unit][24] == 1 || cardStats[army][0] == 10 && unitStats[unit][24] == 2 || cardStats[army][0] == 19 && unitStats[unit][24] == 3) {
                // only a card matching its faction may be revived
                if (action == 0) {
                    // A revival is only possible once the card's remaining value has reached 0 or
                    // below; otherwise action 0 does nothing.
                    if (cardStats[army][20] <= 0) {
                        // The revival costs 2000 from the balance; for example, a balance of 2500
                        // leaves 500, and [20] is refilled from [19].
                        if (unitStats[unit][21] >= 2000) {
                            unitStats[unit][21] -= 2000;

                            showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[49][0] + GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[49][1], 0);
                            enqueueAction((byte) 5);
                            cardStats[army][20] = cardStats[army][19];
                            cardStats[army][13] = 1;
                        } else {
                            showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[50][0], 0);
                            enqueueAction((byte) 5);
                            showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[43][0], 0);
                            enqueueAction((byte) 5);
                            clearSlot(unit);
                        }
                    }
                } else if (action == 2) {
                    showMessage(GameStrings.factionNames[unitStats[unit][24]] + GameStrings.eventMessages[43][0], 0);
                    enqueueAction((byte) 5);
                    clearSlot(unit);
                }
            }
        }


    }

    /**
     * Removes a player from the game. The card loop must run before armies is cleared, because it
     * reads the card ids from that list. Afterwards the stats row is zeroed and [11] is set to 3,
     * which is the state other checks look for.
     */
    private void clearSlot(int unit) {
        // Clearing the slot in activeIndex ends the game with endingType 2 and leaves all lists
        // untouched.
        if (unit == activeIndex) {
            endingType = 2;
            return;
        }
        // This check reads the other slots' [11] before this slot is set to 3, so it only sees a
        // slot that was cleared earlier.
        if ((unitStats[1][11] == 3 || unitStats[2][11] == 3) && faction4State == 3 && faction5State == 3) {
            endingType = 1;
        }
        for (int i = 0; i < armies[unit].size; i++) {
            cardStats[armies[unit].get(i)[0]][13] = 1;
            // Each card gets its value back from [3], loses its cell with [22] = -1, and returns
            // to candidateList.
            cardStats[armies[unit].get(i)[0]][20] = cardStats[armies[unit].get(i)[0]][3];
            cardStats[armies[unit].get(i)[0]][8] = 0;
            cardStats[armies[unit].get(i)[0]][22] = -1;
            candidateList.add(armies[unit].get(i)[0]);
        }
        armies[unit].clear();

        idleGenerals[unit].clear();
        for (int i = 0; i < bags[unit].size; i++) {
            boardStats[bags[unit].get(i)[0]][6] = 0;
            // Bag id 0 has its boardStats[6] cleared but is not added back to candidateGroup.
            if (bags[unit].get(i)[0] != 0) {
                candidateGroup.add(bags[unit].get(i)[0]);
            }
        }
        bags[unit].clear();

        bagsByTeam[unit].clear();

        effectSlots[unit].clear();
        for (int i = 0; i < enemyStats.length; i++) {
            // A cell whose owner field [6] equals this player's faction has its card list emptied.
            if (enemyStats[i][6] == unitStats[unit][24]) {
                cityGenerals[i].clear();
            }
        }
        for (int i = 0; i < pendingLists[unit].size; i++) {
            // Each cell the player held is set back to no owner, with [9] and [10] reset as well.
            enemyStats[pendingLists[unit].get(i)[0]][6] = 0;
            enemyStats[pendingLists[unit].get(i)[0]][9] = 0;
            enemyStats[pendingLists[unit].get(i)[0]][10] = 0;
        }
        pendingLists[unit].clear();

        for (int i = 0; i < unitStats[unit].length; i++) {
            unitStats[unit][i] = 0;
        }
        unitStats[unit][11] = 3;
        // [18] and [19] are set to -100 rather than left at 0 after the row is zeroed.
        unitStats[unit][18] = -100;
        unitStats[unit][19] = -100;
    }

    /**
     * With action 0, minePos is a list position to remove; with action 1, the first entry whose
     * value equals baseLevel is removed, one use of that tactic. Any other action does nothing.
     */
    private void updateEffect(int action, int minePos, int baseLevel, int unit) {
        if (action == 0) {
            effectSlots[unit].removeAt(minePos);
            return;
        }
        if (action == 1) {
            for (int c = 0; c < effectSlots[unit].size; c++) {
                if (effectSlots[unit].get(c)[0] == baseLevel) {
                    effectSlots[unit].removeAt(c);
                    break;
                }
            }
        }
    }

    /**
     * Charges slot pA for landing on the cell in actionParams[2]. The charge is the cell's [8]
     * scaled by f percent; for example, [8] = 300 with f = 200 gives 600, and with f = 50 gives
     * 150. f and size only choose which message is shown, while damageType allows skill 12 to
     * waive the charge.
     */
    private void applyDamage(boolean damageType, int f, int size, byte pA) {
        int symbolSize = unitStats[pA][27];
        actionKind = 3;
        int actual_damage = enemyStats[actionParams[2]][8] * f / 100;

        int symbolType = 0;
        if (damageType) {
            // Records the owner of the target cell in lastPositions[1], for the case where a later
            // step needs both the payer and the receiver.
            for (byte i = 0; i < 3; i++) {
                if (enemyStats[actionParams[2]][6] == unitStats[i][24]) {
                    lastPositions[1] = i;
                }
            }
            lastPositions[0] = pA;
            // When hasSkillInList reports skill 12 for the payer, no balance moves. The active
            // player is sent to prompt 16 instead, while any other payer has skill 12 taken from
            // activeUnit's effect slots. Both paths return before the action reset at the end of
            // the method.
            if (hasSkillInList((byte) 12, lastPositions[0])) {

                // Cells owned by faction 4 or 5 have no player slot, so lastSlot supplies the name
                // shown.
                if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                    for (int k = 0; k < 3; k++) {
                        if (enemyStats[actionParams[2]][6] == unitStats[k][24]) {
                            symbolType = unitStats[k][27];
                        }
                    }
                } else {
                    symbolType = lastSlot;
                }

                if (f == 50) {
                    showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[20][0] + GameStrings.generalNames[symbolType] + GameStrings.eventMessages[20][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[20][2] + actual_damage + GameStrings.eventMessages[20][3], 0);
                    enqueueAction((byte) 5);

                } else if (f == 100) {

                    showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[35][0] + GameStrings.factionNames[enemyStats[actionParams[2]][6]] + GameStrings.eventMessages[35][1] + actual_damage + GameStrings.eventMessages[35][2], 0);
                    enqueueAction((byte) 5);
                } else if (f == 200) {

                    if (size == 0) {
                        showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[19][0] + GameStrings.generalNames[symbolType] + GameStrings.eventMessages[19][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[19][2] + actual_damage + GameStrings.eventMessages[19][3], 0);
                        // The f = 200 messages are queued with 10 instead of 5.
                        enqueueAction((byte) 10);
                    } else if (size == 1) {
                        showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[22][0] + GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] + GameStrings.cityNames[enemyStats[actionParams[2]][4]] + GameStrings.eventMessages[22][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[22][2] + actual_damage + GameStrings.eventMessages[22][3], 0);
                        enqueueAction((byte) 10);
                    }
                }
                if (pA == activeIndex) {
                    actionKind = 16;
                    showMessage(GameStrings.promptDialogues[14][0] + GameStrings.tacticNames[12] + GameStrings.promptDialogues[14][1], 0);
                    enqueueAction((byte) 4);
                    return;
                }
                updateEffect(1, -1, 12, activeUnit);
                showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.tacticEffectMessages[12][0] + actual_damage + GameStrings.tacticEffectMessages[12][1], 0);
                enqueueAction((byte) 5);
                return;
            }
        }

        // A payer who can cover the charge pays it in full to the owning slot's balance; on
        // faction 4 or 5 cells the payment is added to the cell's [9] instead.
        if (unitStats[pA][21] >= actual_damage) {
            unitStats[pA][21] -= actual_damage;

            if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                for (int k = 0; k < 3; k++) {
                    if (enemyStats[actionParams[2]][6] == unitStats[k][24]) {
                        unitStats[k][21] += actual_damage;
                        symbolType = unitStats[k][27];
                    }
                }
            } else {
                symbolType = lastSlot;
                enemyStats[actionParams[2]][9] += actual_damage;
            }

            if (f == 50) {

                showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[20][0] + GameStrings.generalNames[symbolType] + GameStrings.eventMessages[20][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[20][2] + actual_damage + GameStrings.eventMessages[20][3], 0);
                enqueueAction((byte) 5);
            } else if (f == 100) {
                showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[35][0] + GameStrings.factionNames[enemyStats[actionParams[2]][6]] + GameStrings.eventMessages[35][1] + actual_damage + GameStrings.eventMessages[35][2], 0);
                enqueueAction((byte) 5);
            } else if (f == 200) {
                if (size == 0) {
                    showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[19][0] + GameStrings.generalNames[symbolType] + GameStrings.eventMessages[19][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[19][2] + actual_damage + GameStrings.eventMessages[19][3], 0);
                    enqueueAction((byte) 10);
                } else if (size == 1) {
                    showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[22][0] + GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] + GameStrings.cityNames[enemyStats[actionParams[2]][4]] + GameStrings.eventMessages[22][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[22][2] + actual_damage + GameStrings.eventMessages[22][3], 0);
                    enqueueAction((byte) 10);
                }

            }
        } else {
            // the whole remaining balance goes to the attacker
            if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                for (int k = 0; k < 3; k++) {
                    if (enemyStats[actionParams[2]][6] == unitStats[k][24]) {
                        unitStats[k][21] += unitStats[pA][21];
                        symbolType = unitStats[k][27];
                    }
                }
            } else {
                enemyStats[actionParams[2]][9] += unitStats[pA][21];
                symbolType = lastSlot;
            }

            if (f == 50) {
                showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[20][0] + GameStrings.generalNames[symbolType] + GameStrings.eventMessages[20][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[20][2] + actual_damage + GameStrings.eventMessages[20][3], 0);
                enqueueAction((byte) 5);
            } else if (f == 100) {
                showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[35][0] + GameStrings.factionNames[enemyStats[actionParams[2]][6]] + GameStrings.eventMessages[35][1] + actual_damage + GameStrings.eventMessages[35][2], 0);
                enqueueAction((byte) 5);
            } else if (f == 200) {
                if (size == 0) {
                    showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[19][0] + GameStrings.generalNames[symbolType] + GameStrings.eventMessages[19][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[19][2] + actual_damage + GameStrings.eventMessages[19][3], 0);
                    enqueueAction((byte) 10);
                } else if (size == 1) {
                    showMessage(GameStrings.generalNames[symbolSize] + GameStrings.eventMessages[22][0] + GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] + GameStrings.cityNames[enemyStats[actionParams[2]][4]] + GameStrings.eventMessages[22][1] + GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[22][2] + actual_damage + GameStrings.eventMessages[22][3], 0);
                    enqueueAction((byte) 10);
                }
            }
            // The payer is now at 0 and loses one card: first from idleGenerals, then from armies, and
            // handleResult runs with action 2 when armies has one card or fewer.
            unitStats[pA][21] = 0;

            // lose a random card, other than the first one
            if (idleGenerals[pA].size > 1) {
                // Index 0 is excluded, so with a idleGenerals of size 3 only positions 1 or 2 can be
                // drawn.
                int r = MathUtil.randomInt(1, idleGenerals[pA].size - 1);
                byte num = idleGenerals[pA].get(r)[0];
                cardStats[idleGenerals[pA].get(r)[0]][20] = cardStats[idleGenerals[pA].get(r)[0]][3];
                cardStats[idleGenerals[pA].get(r)[0]][8] = 0;
                candidateList.add(num);
                showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[36][0] + GameStrings.generalNames[num] + GameStrings.eventMessages[36][1], 0);
                enqueueAction((byte) 5);
                idleGenerals[pA].removeAt(r);

                // The same card id is also removed from armies so that both lists stay in step.
                for (int i = 0; i < armies[pA].size; i++) {
                    if (armies[pA].get(i)[0] == num) {
                        armies[pA].removeAt(i);

                    }
                }
            } else if (armies[pA].size > 1) {
                int r = MathUtil.randomInt(1, armies[pA].size - 1);
                byte num = armies[pA].get(r)[0];
                showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[36][0] + GameStrings.generalNames[num] + GameStrings.eventMessages[36][1], 0);
                enqueueAction((byte) 5);
                cardStats[num][20] = cardStats[num][3];
                cardStats[num][8] = 0;
                // the card was the last one holding its cell: the cell becomes free
                if (cityGenerals[cardStats[armies[pA].get(r)[0]][22]].size == 1) {
                    cityGenerals[cardStats[armies[pA].get(r)[0]][22]].clear();
                    enemyStats[cardStats[armies[pA].get(r)[0]][22]][9] = 0;
                    enemyStats[cardStats[armies[pA].get(r)[0]][22]][10] = 0;
                    enemyStats[cardStats[armies[pA].get(r)[0]][22]][6] = 0;

                    // After the cell's owner fields are reset, the cell's sprite is refreshed and
                    // the cell is dropped from the payer's pendingLists.
                    setupUnitSprite(cardStats[armies[pA].get(r)[0]][22]);
                    for (int i = 0; i < pendingLists[pA].size; i++) {
                        if (pendingLists[pA].get(i)[0] == cardStats[armies[pA].get(r)[0]][22]) {
                            pendingLists[pA].removeAt(i--);
                        }
                    }
                    showMessage(GameStrings.factionNames[unitStats[pA][24]] + GameStrings.eventMessages[55][0] + GameStrings.cityLevelNames[enemyStats[cardStats[armies[pA].get(r)[0]][22]][5]] + GameStrings.cityNames[cardStats[armies[pA].get(r)[0]][22]] + GameStrings.eventMessages[55][1], 0);
                    enqueueAction((byte) 5);
                }
                // The card leaves its cell's list and, as on the idleGenerals path, goes back to the
                // candidates with no cell.
                for (int i = 0; i < cityGenerals[cardStats[num][22]].size; i++) {
                    if (cityGenerals[cardStats[num][22]].get(i)[0] == num) {
                        cityGenerals[cardStats[num][22]].removeAt(i);
                    }
                }
                cardStats[num][22] = -1;
                candidateList.add(num);

                armies[pA].removeAt(r);
            } else if (armies[pA].size <= 1) {
                // Only a card whose faction tag matches the player leads handleResult to eliminate
                // the player.
                handleResult(2, pA, (int) armies[pA].get(0)[0]);
            }
        }
        // This shared reset to action -3 with a cleared counter and dialog mode runs on every
        // non-skill path.
        setAction((byte) -3);
        actionCounter = 0;
        dialogMode = 0;
    }

    /**
     * Rolls one random event for the slot in activeUnit and finishes it with a queued action 5.
     * Amounts are scaled rolls, so a roll of 7 in event 1 adds 70 to the balance. Balances reduced
     * by an event are clamped at 0.
     */
    private void performRandomAction() {
        int random_event;

        if ((random_event = MathUtil.randomInt(0, 0)) == 0) {
            boolean d = true;
            int button = 0;
            // events 12 to 14 are rolled again unless randomRolls[0] is -1
            while (d) {
                // Rolls of 12 to 14 are kept only when randomRolls[0] is -1; otherwise the loop
                // rolls again, so those events are skipped.
                if ((button = MathUtil.randomInt(0, 14)) > 11 && button < 15) {
                    if (randomRolls[0] == -1) {
                        d = false;
                    } else {
                        d = true;
                    }
                } else {
                    d = false;
                }
            }
            if (button == 0) {
                // Event 0 refills every card of the player from its base value [3].
                for (int i = 0; i < armies[activeUnit].size; i++) {
                    cardStats[armies[activeUnit].get(i)[0]][20] = cardStats[armies[activeUnit].get(i)[0]][3];
                }
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0], 0);
            } else if (button == 1) {
                int gm = MathUtil.randomInt(1, 30) * 10;
                unitStats[activeUnit][21] += gm;
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0] + gm + GameStrings.randomEventMessages[button][1], 0);
            } else if (button == 2) {
                int gm = MathUtil.randomInt(2, 10) * 100;
                unitStats[activeUnit][21] += gm;
                showMessage(GameStrings.randomEventMessages[button][0] + GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][1] + gm + GameStrings.randomEventMessages[button][2], 0);
            } else if (button == 3) {
                int gm = MathUtil.randomInt(1, 10) * 100;
                unitStats[activeUnit][22] += gm;
                showMessage(gm + GameStrings.randomEventMessages[button][0] + GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][1], 0);
            } else if (button == 4) {
                // Tactic 14 is excluded by re-rolling, and the effect added is the table's code
                // for the tactic, not the tactic index itself.
                int num = MathUtil.randomInt(4, 18);
                while (num == 14) {
                    num = MathUtil.randomInt(4, 18);
                }
                effectSlots[activeUnit].add((byte) tacticDraws[num][0]);
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0] + GameStrings.tacticNames[num] + GameStrings.randomEventMessages[button][1], 0);
            } else if (button == 5) {
                int gm = MathUtil.randomInt(1, 50) * 10;
                unitStats[activeUnit][21] -= gm;
                if (unitStats[activeUnit][21] < 0) {
                    unitStats[activeUnit][21] = 0;
                }
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0] + gm + GameStrings.randomEventMessages[button][1], 0);
            } else if (button == 6) {
                // Event 6 puts the player into state 2 and adds 2 to [28].
                unitStats[activeUnit][11] = 2;
                unitStats[activeUnit][28] += 2;
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0], 0);
            } else if (button == 7) {
                int gm = MathUtil.randomInt(1, 5) * 100;
                unitStats[activeUnit][22] -= gm;
                if (unitStats[activeUnit][22] < 0) {
                    unitStats[activeUnit][22] = 0;
                }
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0] + gm + GameStrings.randomEventMessages[button][1], 0);
            } else if (button == 8) {
                // Event 8 only changes the action state, to -1.
                setAction((byte) -1);
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0], 0);
            } else if (button == 9) {
                // Event 9 raises both resources, and event 10 lowers both with each clamped at 0.
                int gm2 = MathUtil.randomInt(5, 10) * 100;
                unitStats[activeUnit][22] += gm2;
                int gm1 = MathUtil.randomInt(2, 8) * 100;
                unitStats[activeUnit][21] += gm1;
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0] + gm1 + GameStrings.randomEventMessages[button][1] + gm2 + GameStrings.randomEventMessages[button][2], 0);
            } else if (button == 10) {
                int gm2 = MathUtil.randomInt(2, 4) * 100;
                unitStats[activeUnit][22] -= gm2;
                int gm1 = MathUtil.randomInt(1, 3) * 100;
                unitStats[activeUnit][21] -= gm1;
                if (unitStats[activeUnit][22] < 0) {
                    unitStats[activeUnit][22] = 0;
                }
                if (unitStats[activeUnit][21] < 0) {
                    unitStats[activeUnit][21] = 0;
                }
                showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][0] + gm1 + GameStrings.randomEventMessages[button][1] + gm2 + GameStrings.randomEventMessages[button][2], 0);
            } else if (button == 11) {
                int gm1 = MathUtil.randomInt(1, 3) * 100;
                unitStats[activeUnit][21] -= gm1;
                if (unitStats[activeUnit][21] < 0) {
                    unitStats[activeUnit][21] = 0;
                }
                showMessage(GameStrings.randomEventMessages[button][0] + GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.randomEventMessages[button][1] + gm1 + GameStrings.randomEventMessages[button][2], 0);
            } else if (button == 12) {

                spawnUnit((byte) 6);
                // actionArgs[1] is an itemList position when items exist and otherwise an amount
                // of 100 times the roll, so actionArgs[0] = 1 alone cannot tell the two apart.
                if (itemList.size > 0) {
                    actionArgs[0] = 1;
                    actionArgs[1] = MathUtil.randomInt(0, itemList.size - 1);
                    showMessage(GameStrings.randomEventMessages[button][0] + GameStrings.weaponNames[itemList.get(actionArgs[1])[0]] + GameStrings.randomEventMessages[button][1], 0);
                } else {
                    actionArgs[0] = 1;
                    actionArgs[1] = 100 * MathUtil.randomInt(10, 30);
                    showMessage(GameStrings.randomEventMessages[button][0] + actionArgs[1] + GameStrings.randomEventMessages[button][1], 0);
                }
            } else if (button == 13) {
                spawnUnit((byte) 7);
                // actionArgs[2] and [3] are fixed at 4, while [4] and [5] receive two table codes
                // drawn with the same re-roll on 14 as event 4.
                actionArgs[2] = 4;
                actionArgs[3] = 4;
                for (int i = 0; i < 2; i++) {
                    int num = MathUtil.randomInt(4, 18);
                    while (num == 14) {
                        num = MathUtil.randomInt(4, 18);
                    }
                    if (i == 0) {
                        actionArgs[4] = tacticDraws[num][0];
                    } else if (i == 1) {
                        actionArgs[5] = tacticDraws[num][0];
                    }
                }
                showMessage(GameStrings.randomEventMessages[button][0] + GameStrings.tacticNames[actionArgs[2]] + GameStrings.randomEventMessages[button][1] + GameStrings.tacticNames[actionArgs[3]] + GameStrings.randomEventMessages[button][2] + GameStrings.tacticNames[actionArgs[4]] + GameStrings.randomEventMessages[button][3] + GameStrings.tacticNames[actionArgs[5]] + GameStrings.randomEventMessages[button][4], 0);
            } else if (button == 14) {
                spawnUnit((byte) 8);
                // Event 14 shows actionArgs[6] without setting it here.
                showMessage(GameStrings.randomEventMessages[button][0] + actionArgs[6] + GameStrings.randomEventMessages[button][1], 0);
            }
            enqueueAction((byte) 5);
        }


    }


    /*
     * Runs one step of a computer-controlled faction's turn, where the step number chooses recruiting,
     * reinforcing, buying equipment, training, raising loyalty, buying tactics, trading resources,
     * acting on a target city, or answering a battle. Every branch reads and changes shared tables
     * keyed by activeUnit (a unitStats row plus the armies, idleGenerals, bagsByTeam and effectSlots lists)
     * and per-card rows in cardStats. Each outcome is announced with showMessage and then enqueueAction.
     * Most branches finish with setAction(-3) and actionCounter = 0 so the caller moves on. The city
     * and battle steps may instead hand control to selectTarget and attackUnit, or queue action 17
     * when the activeIndex faction is involved.
     */
    /*
     * Holds game state as parallel arrays indexed by faction row, city row or card id, so the same
     * index must mean the same thing across every table that executeTask touches.
     */


  /**
   * Dispatches on step. Steps 2 and 7 only end the action. Values not matched by any branch return
   * without calling setAction, and step 11 never calls it itself, so the caller's action state is
   * left unchanged on those paths.
   */
  private void executeTask(byte step) {
    if (step == 1) {
      // Slot 0 being -1 is treated as no offers at all. This check also guarantees that the
      // fallback searches below start from a valid candidate in slot 0.
      if (candidateIds[0] == (short) -1) { //无可招募将领
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      } else { //有将领
        // Counts offers from the faction's own home faction; a count of 0 switches to the fallback
        // purchase in the two richer bands.
        int hits = 0;
        // Money of 2000 or less never recruits.
        if (unitStats[activeUnit][21] <= 2000) {
          this.setAction((byte) -3);
          this.actionCounter = 0;
        } else if ((unitStats[activeUnit][21] > 2000) &&
            (unitStats[activeUnit][21] <= 5000)) {
          // In the 2000 to 5000 band only same-faction offers qualify, and the first affordable
          // one is taken; there is no fallback to other factions here.
          for (int i = 0; i < candidateIds.length; i++) {
            if (candidateIds[i] != (short) -1 &&
                cardStats[candidateList.get(candidateIds[i])[0]][9] ==
                    unitStats[activeUnit][24] &&
                candidateIds[i] != (short) -1) {
              short cost;
              // The filter above already requires a matching column 9, so this test always passes
              // here and the same-faction price in column 10 is used.
              if (unitStats[activeUnit][24] ==
                  cardStats[candidateList.get(candidateIds[i])[0]][9]) {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][10];
              } else {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
              }
              // Strictly greater: with 3000 money, a 3000 price is not paid.
              if (unitStats[activeUnit][21] > cost) {
                this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[i])[0]] +
                                 GameStrings.eventMessages[1][0] +
                                 GameStrings.factionNames[unitStats[activeUnit][24]] +
                                 GameStrings.eventMessages[1][1],
                                 0);
                this.enqueueAction((byte) 5);
                // A recruit joins both the army list and idleGenerals, its column 8 is set to the
                // faction, and then the money is deducted and the slot cleared.
                armies[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                idleGenerals[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                cardStats[candidateList.get(candidateIds[i])[0]][8] =
                    (short) unitStats[activeUnit][24];
                // The card id is read from candidateList in the lines above, so this removal must
                // come after those reads.
                this.candidateList.removeAt(candidateIds[i]);
                unitStats[activeUnit][21] -= cost;
                candidateIds[i] = (short) -1;
                // The break limits recruitment to one general per step.
                break;
              }
            }
          }
        } else if ((unitStats[activeUnit][21] > 5000) &&
                   (unitStats[activeUnit][21] <= 10000)) {
          // In the 5000 to 10000 band the first affordable same-faction offer is recruited, as
          // above; hits is counted so that the fallback runs only when no same-faction offer
          // exists at all.
          for (int i = 0; i < candidateIds.length; i++) {
            if (candidateIds[i] != (short) -1 &&
                cardStats[candidateList.get(candidateIds[i])[0]][9] ==
                    unitStats[activeUnit][24]) {
              hits++;
              if (candidateIds[i] != (short) -1) {
                short cost;
                if (unitStats[activeUnit][24] ==
                    cardStats[candidateList.get(candidateIds[i])[0]][9]) {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][10];
                } else {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                }
                if (unitStats[activeUnit][21] > cost) {
                  this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[i])[0]] +
                                   GameStrings.eventMessages[1][0] +
                                   GameStrings.factionNames[unitStats[activeUnit][24]] +
                                   GameStrings.eventMessages[1][1],
                                   0);
                  this.enqueueAction((byte) 5);
                  armies[activeUnit].add(
                      candidateList.get(candidateIds[i])[0]);
                  cardStats[candidateList.get(candidateIds[i])[0]][8] =
                      (short) unitStats[activeUnit][24];

                  idleGenerals[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                  candidateList.removeAt(candidateIds[i]);
                  unitStats[activeUnit][21] -= cost;
                  candidateIds[i] = (short) -1;
                  break;
                }
              }
            }
          }
          // Fallback uses the other-faction price in column 11 and picks the cheapest live slot.
          // With prices 900, 400, a slot of -1, and 600, the seed is 900 and the result is idx 1
          // at 400.
          if (hits == 0) {
            // 没有同势力将领时招募花费最低者
            short cost = cardStats[candidateList.get(candidateIds[0])[0]][11];
            int idx = 0;
            for (int i = 0; i < candidateIds.length; i++) {
              if (candidateIds[i] != (short) -1 &&
                  cost >
                  cardStats[candidateList.get(candidateIds[i])[0]][11]) {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                idx = i;
              }
            }
            // The chosen general is bought only if money strictly exceeds its price, otherwise
            // nothing happens this step.
            if (candidateIds[idx] != (short) -1 &&
                unitStats[activeUnit][21] > cost) {
              this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[idx])[0]] +
                               GameStrings.eventMessages[1][0] +
                               GameStrings.factionNames[unitStats[activeUnit][24]] +
                               GameStrings.eventMessages[1][1],
                               0);
              this.enqueueAction((byte) 5);
              armies[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              idleGenerals[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              cardStats[candidateList.get(candidateIds[idx])[0]][8] =
                  (short) unitStats[activeUnit][24];
              candidateList.removeAt(candidateIds[idx]);
              unitStats[activeUnit][21] -= cost;
              candidateIds[idx] = (short) -1;
            }
          }
        } else if (unitStats[activeUnit][21] > 10000) {
          for (int i = 0; i < candidateIds.length; i++) {
            if (candidateIds[i] != (short) -1 &&
                cardStats[candidateList.get(candidateIds[i])[0]][9] ==
                    unitStats[activeUnit][24]) {
              hits++;
              if (candidateIds[i] != (short) -1) {
                short cost;
                if (unitStats[activeUnit][24] ==
                    cardStats[candidateList.get(candidateIds[i])[0]][9]) {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][10];
                } else {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                }
                if (unitStats[activeUnit][21] > cost) {
                  this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[i])[0]] +
                                   GameStrings.eventMessages[1][0] +
                                   GameStrings.factionNames[unitStats[activeUnit][24]] +
                                   GameStrings.eventMessages[1][1],
                                   0);
                  this.enqueueAction((byte) 5);
                  armies[activeUnit].add(
                      candidateList.get(candidateIds[i])[0]);
                  idleGenerals[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                  cardStats[candidateList.get(candidateIds[i])[0]][8] =
                      (short) unitStats[activeUnit][24];
                  candidateList.removeAt(candidateIds[i]);
                  unitStats[activeUnit][21] -= cost;
                  candidateIds[i] = (short) -1;
                  break;
                }
              }
            }
          }
          if (hits == 0) {
            // 没有同势力将领时招募花费最高者
            short cost = cardStats[candidateList.get(candidateIds[0])[0]][11];
            int idx = 0;
            for (int i = 0; i < candidateIds.length; i++) {
              if (candidateIds[i] != (short) -1 &&
                  cost <
                  cardStats[candidateList.get(candidateIds[i])[0]][11]) {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                idx = i;
              }
            }
            if (candidateIds[idx] != (short) -1 &&
                unitStats[activeUnit][21] > cost) {
              this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[idx])[0]] +
                               GameStrings.eventMessages[1][0] +
                               GameStrings.factionNames[unitStats[activeUnit][24]] +
                               GameStrings.eventMessages[1][1],
                               0);
              this.enqueueAction((byte) 5);
              armies[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              idleGenerals[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              cardStats[candidateList.get(candidateIds[idx])[0]][8] =
                  (short) unitStats[activeUnit][24];
              candidateList.removeAt(candidateIds[idx]);
              unitStats[activeUnit][21] -= cost;
              candidateIds[idx] = (short) -1;
            }
          }
        }
        // Every recruit band ends here, whether or not a general was bought.
        this.setAction((byte) -3);
        this.actionCounter = 0;
      }
      return;
    } else if (step == 2) {
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 3) { //CPU增兵
      // Reinforcing needs more than 2000 money.
      if (unitStats[activeUnit][21] <= 2000) {
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      } else { //给兵
        // The 200 seed acts as a threshold: the lowest column 1 value below 200 is chosen. With
        // values 150, 90 and 120, idx is 1. If no member is below 200, idx stays 0.
        short cost = 200;
        int idx = 0;
        for (int i = 0; i < armies[activeUnit].size; i++) {
          if (cost >
              cardStats[armies[activeUnit].get(i)[0]][1]) {
            cost = cardStats[armies[activeUnit].get(i)[0]][1];
            idx = i;
          }
        }
        // Each reinforcement costs a flat 200, and is skipped when column 1 already equals its cap
        // in column 4.
        if ((cardStats[armies[activeUnit].get(idx)[0]][1] !=
             cardStats[armies[activeUnit].get(idx)[0]][4]) &&
            (unitStats[activeUnit][21] > 200)) {
          unitStats[activeUnit][21] -= 200;
          int addAmount = MathUtil.randomInt(1, 3);
          // Clamps the gain to the cap. With a current value of 48, a cap of 50 and a roll of 3,
          // the gain becomes 2.
          if ((cardStats[armies[activeUnit].get(idx)[0]][1] +
               addAmount) >=
              cardStats[armies[activeUnit].get(idx)[0]][4]) {
            addAmount = cardStats[armies[activeUnit].get(idx)[0]][4] -
                        cardStats[armies[activeUnit].get(idx)[0]][1];
          }
          // The message shows the old and new values, so it is built before column 1 is updated
          // below.
          this.showMessage(GameStrings.generalNames[armies[activeUnit].get(idx)[0]] +
                           GameStrings.eventMessages[2][0] +
                           cardStats[armies[activeUnit].get(idx)[0]][1] +
                           GameStrings.eventMessages[2][1] +
                           (cardStats[armies[activeUnit].get(idx)[0]][1] + addAmount) +
                           GameStrings.eventMessages[2][2],
                           0);
          this.cardStats[armies[activeUnit].get(idx)[0]][1] += addAmount;
          // Column 17 grows by the same amount as column 1.
          cardStats[armies[activeUnit].get(idx)[0]][17] += addAmount;
          this.enqueueAction((byte) 5);
        }
        this.setAction((byte) -3);
        this.actionCounter = 0;

        return;
      }
    } else if (step == 4) { // CPU购买武器
      // Buying equipment needs more than 5000 money.
      if (unitStats[activeUnit][21] <= 5000) {
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      } else {
        int buyWrakCount = 0;
        int buyArmorCount = 0;
        int buyCount = 0;
        // Members with an equipment row in column 12 are tallied by that row's kind: column 1
        // nonzero counts as one kind, otherwise column 2 nonzero counts as the other.
        for (int i = 0; i < idleGenerals[activeUnit].size; i++) {
          if (cardStats[idleGenerals[activeUnit].get(i)[0]][12] != 0) {
            if (boardStats[cardStats[idleGenerals[activeUnit].get(i)[0]][12]][1] != 0) {
              buyWrakCount++;
            } else if (boardStats[cardStats[idleGenerals[activeUnit].get(i)[0]][12]][2] != 0) {
              buyArmorCount++;
            }
          }
        }
        buyCount = buyWrakCount + buyArmorCount;
        // With no member holding equipment, nothing is bought.
        if (buyCount != 0) {
          short cost = 0;
          int idx = 0;
          int costLimit = 0;
          // costLimit is a percentage of money. At 8000 money the limit is 20 percent, or 1600;
          // above 10000 it is 100 percent, so any affordable price qualifies.
          if ((unitStats[activeUnit][21] > 5000) &&
              (unitStats[activeUnit][21] <= 10000)) {
            costLimit = 20;
          } else if (unitStats[activeUnit][21] > 10000) {
            costLimit = 100;
          }
          // With only the first kind counted, the dearest item of that kind within the limit is
          // chosen; with only the second, the dearest of that kind; with both, the dearest item of
          // any kind.
          if ((buyWrakCount != 0) && (buyArmorCount == 0)) {
            // cost starts at 0, so an item must have a positive price to be picked.
            for (int i = 0; i < equipItems.length; i++) {
              if (equipItems[i] != (short) -1 &&
                  boardStats[equipItems[i]][1] != 0 &&
                  boardStats[equipItems[i]][3] <=
                  (unitStats[activeUnit][21] * costLimit / 100) &&
                  (cost < boardStats[equipItems[i]][3])) {
                cost = boardStats[equipItems[i]][3];
                idx = i;
              }
            }
          } else if ((buyArmorCount != 0) && (buyWrakCount == 0)) {
            for (int i = 0; i < equipItems.length; i++) {
              if (equipItems[i] != (short) -1 &&
                  boardStats[equipItems[i]][2] != 0 &&
                  boardStats[equipItems[i]][3] <=
                  (unitStats[activeUnit][21] * costLimit / 100) &&
                  (cost < boardStats[equipItems[i]][3])) {
                cost = boardStats[equipItems[i]][3];
                idx = i;
              }
            }
          } else {
            for (int i = 0; i < equipItems.length; i++) {
              if (equipItems[i] != (short) -1 &&
                  boardStats[equipItems[i]][3] <=
                  (unitStats[activeUnit][21] * costLimit / 100) &&
                  (cost < boardStats[equipItems[i]][3])) {
                cost = boardStats[equipItems[i]][3];
                idx = i;
              }
            }
          }
          // Unlike recruitment, this uses >=, so money exactly equal to the price still buys. cost
          // stays 0 when no item fits the limit and kind, and then nothing is bought.
          if (cost > 0 && equipItems[idx] != (short) -1 &&
              unitStats[activeUnit][21] >= boardStats[equipItems[idx]][3]) {
            this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                             GameStrings.eventMessages[23][0] +
                             GameStrings.weaponNames[equipItems[idx]] +
                             GameStrings.eventMessages[23][1],
                             0);
            this.enqueueAction((byte) 5);

            // The equipment id is narrowed to a byte before it is stored in the faction's bag.
            bagsByTeam[activeUnit].add((byte) equipItems[idx]);
            // As on the player's purchase, the item also joins the bag its generals take items from,
            // and records its owner.
            bags[activeUnit].add((byte) equipItems[idx]);
            boardStats[equipItems[idx]][6] = (short) unitStats[activeUnit][24];

            // Only the first matching pool entry is removed, then the loop stops.
            for (int i = 0; i < candidateGroup.size; i++) {
              if (candidateGroup.get(i)[0] == equipItems[idx]) {
                candidateGroup.removeAt(i);
                break;
              }
            }
            unitStats[activeUnit][21] -= boardStats[equipItems[idx]][3];
            // Any further entry of the same id leaves the pool as well.
            for (int i = 0; i < candidateGroup.size; i++) {
              if (equipItems[idx] == candidateGroup.get(i)[0]) {
                candidateGroup.removeAt(i);
              }
            }
            // Marks the slot as sold so later steps skip it.
            equipItems[idx] = (short) -1;
          }
        }
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      }
    } else if (step == 5) { //  CPU编制队伍
      // actionPlan is recreated on every call, so the test below always sees 0 and a fresh plan is
      // chosen each time.
      actionPlan = new byte[3];
      if (actionPlan[0] == 0) {
        boolean flag = true;
        // With at least 1000 money, the first army member whose column 13 is 0 becomes a kind 2
        // plan.
        if (unitStats[activeUnit][21] >= 1000) {
          for (int i = 0; i < armies[activeUnit].size; i++) {
            if (cardStats[armies[activeUnit].get(i)[0]][13] == 0) {
              actionPlan[2] = (byte) i;
              actionPlan[0] = 1;
              actionPlan[1] = 2;
              flag = false;
              break;
            }
          }
        }
        // Otherwise, above 1000 money, the first member with column 20 at 30 or less gets a kind 0
        // plan. If there is none, the member with the lowest column 3 gets a kind 1 plan. At
        // exactly 1000 money with no flag-0 member, no plan is made.
        if ((unitStats[activeUnit][21] > 1000) && flag) {
          int temp = 0;
          for (int i = 0; i < armies[activeUnit].size; i++) {
            // 取第一个数值不超过30的将领
            if (cardStats[armies[activeUnit].get(i)[0]][20] <= 30) {
              actionPlan[2] = (byte) i;
              actionPlan[0] = 1;
              actionPlan[1] = 0;
              temp++;
              flag = false;
              break;
            }
          }
          if (temp == 0) {
            int weakest = 0;
            short lowestStaminaCap = cardStats[armies[activeUnit].get(0)[0]][3];
            for (int i = 0; i < armies[activeUnit].size; i++) {
              if (lowestStaminaCap >
                  cardStats[armies[activeUnit].get(i)[0]][3]) {
                lowestStaminaCap = cardStats[armies[activeUnit].get(i)[0]][3];
                weakest = i;
              }
            }
            actionPlan[2] = (byte) weakest;
            actionPlan[0] = 1;
            actionPlan[1] = 1;
            flag = false;
          }
        }
        if ((unitStats[activeUnit][21] > 4000) && flag) {
          int weakest = 0;
          short lowestStaminaCap = cardStats[armies[activeUnit].get(0)[0]][3];
          for (int i = 0; i < armies[activeUnit].size; i++) {
            if (lowestStaminaCap >
                cardStats[armies[activeUnit].get(i)[0]][3]) {
              lowestStaminaCap = cardStats[armies[activeUnit].get(i)[0]][3];
              weakest = i;
            }
          }
          actionPlan[2] = (byte) weakest;
          actionPlan[0] = 1;
          actionPlan[1] = 1;
        }
      }
      // A plan runs when one was chosen; each kind checks the member's column 13 itself (1 for
      // kinds 0 and 1, 0 for kind 2).
      if (actionPlan[0] == 1) {
        switch (actionPlan[1]) {
          case 0:
            // Kind 0 sets column 20 back to column 3 for 400 money. With column 3 at 70 and column
            // 20 at 25, column 20 becomes 70.
            if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] ==
                 1) && (unitStats[activeUnit][21] > 400)) {
              this.cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][20] =
                  cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
              unitStats[activeUnit][21] -= 400;
              this.showMessage(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]] +
                               GameStrings.eventMessages[5][0],
                               0);
              this.enqueueAction((byte) 5);
            }
            break;
          case 1:
            if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] ==
                 1) && (unitStats[activeUnit][21] > 200)) {
              // Kind 1 raises column 3 up to its cap in column 6 for 200 money. With column 3 at
              // 95, a cap of 100 and a roll of 10, the gain becomes 5.
              int addPoint = MathUtil.randomInt(10, 10);
              if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] + addPoint) >
                  cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6]) {
                addPoint = cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6] -
                           cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
              }
              this.showMessage(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]] +
                               GameStrings.eventMessages[6][0] +
                               cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] +
                               GameStrings.eventMessages[6][1] +
                               (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] + addPoint) +
                               GameStrings.eventMessages[6][2],
                               0);
              this.enqueueAction((byte) 5);

              cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] += addPoint;
              unitStats[activeUnit][21] -= 200;
            }
            break;
          case 2:
            // Kind 2 sets column 13 to 1 and column 20 back to column 3 for 600 money.
            if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 0) &&
                (unitStats[activeUnit][21] > 600)) {
              cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] = 1;
              cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][20] =
                  cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
              unitStats[activeUnit][21] -= 600;
              this.showMessage(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]] +
                               GameStrings.eventMessages[7][0],
                               0);
              this.enqueueAction((byte) 5);

            }
            break;
          default:
            break;
        }
      }
      // Ends the step whether or not the plan ran.
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 6) {
      // Raising loyalty needs more than 2000 money.
      if (unitStats[activeUnit][21] > 2000) { //有金钱
        // Finds the lowest nonzero column 2, seeded from the first member. With values 60, 0 and
        // 35, idx becomes 2; members at 0 are never picked.
        short loyalty = cardStats[armies[activeUnit].get(0)[0]][2];
        int idx = 0;
        for (int i = 0; i < armies[activeUnit].size; i++) {
          if (cardStats[armies[activeUnit].get(i)[0]][2] != 0 &&
              loyalty >
              cardStats[armies[activeUnit].get(i)[0]][2]) {
            loyalty = cardStats[armies[activeUnit].get(i)[0]][2];
            idx = i;
          }
        }
        // Costs 200, needs the member's column 13 to be 1 and is skipped when column 2 already
        // equals its cap in column 5.
        if ((cardStats[armies[activeUnit].get(idx)[0]][13] ==
             1) && (cardStats[armies[activeUnit].get(idx)[0]][2] !=
             cardStats[armies[activeUnit].get(idx)[0]][5]) && unitStats[activeUnit][21] > 200) {
          unitStats[activeUnit][21] -= 200;
          int addLoyalty = MathUtil.randomInt(1, 3);
          // Clamps the gain to the cap, as step 3 does.
          if ((cardStats[armies[activeUnit].get(idx)[0]][2] + addLoyalty) >=
              cardStats[armies[activeUnit].get(idx)[0]][5]) {
            addLoyalty = cardStats[armies[activeUnit].get(idx)[0]][5] -
                         cardStats[armies[activeUnit].get(idx)[0]][2];
          }
          // The message appears only when column 2 differs from its column 5 value.
          if (cardStats[armies[activeUnit].get(idx)[0]][2] !=
              cardStats[armies[activeUnit].get(idx)[0]][5]) {
            this.showMessage(GameStrings.generalNames[armies[activeUnit].get(idx)[0]] +
                             GameStrings.eventMessages[9][0] +
                             cardStats[armies[activeUnit].get(idx)[0]][2] +
                             GameStrings.eventMessages[9][1] +
                             (cardStats[armies[activeUnit].get(idx)[0]][2] + addLoyalty) +
                             GameStrings.eventMessages[9][2],
                             0);
            this.enqueueAction((byte) 5);
          }
          cardStats[armies[activeUnit].get(idx)[0]][2] += addLoyalty;
          // Column 18 grows by the same amount as column 2.
          this.cardStats[armies[activeUnit].get(idx)[0]][18] += addLoyalty;
        }
      }
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 7) {
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 8) { //CPU购买军略
      byte temp = 0;
      // Buying tactics needs more than 2000 money.
      if (unitStats[activeUnit][21] > 2000) {
        if ((unitStats[activeUnit][21] > 2000) &&
            unitStats[activeUnit][21] < 10000) {
          // In the 2000 to 10000 band one random slot is tried; if it is sold or too dear, nothing
          // is bought and there is no retry.
          temp = (byte) MathUtil.randomInt(0, bagIndices.length - 1);
          if ((bagIndices[temp] != (byte) -1) &&
              (unitStats[activeUnit][21] >
               tacticShop[bagIndices[temp]][3])) {
            unitStats[activeUnit][21] -= tacticShop[bagIndices[temp]][3];
            effectSlots[activeUnit].add(bagIndices[temp]);
            this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                             GameStrings.eventMessages[12][0] +
                             GameStrings.tacticNames[bagIndices[temp]] +
                             GameStrings.eventMessages[12][1],
                             0);
            this.enqueueAction((byte) 5);
            bagIndices[temp] = (byte) -1;
          }
        } else if (unitStats[activeUnit][21] >= 10000) {
          int[] bought = new int[2];
          int i = 0;
          // Each try sells at most one slot, so there are no more tries than unsold slots and
          // the search below always finds one.
          int unsold = 0;
          for (int k = 0; k < bagIndices.length; k++) {
            if (bagIndices[k] != (byte) -1) {
              unsold++;
            }
          }
          while (i < 2 && i < unsold) {
            // 随机找一个尚未售出的军略
            while (bagIndices[temp] == (byte) -1) {
              temp = (byte) MathUtil.randomInt(0, bagIndices.length - 1);
            }
            // An unaffordable pick still uses up one of the two attempts, leaving that bought
            // entry at 0.
            if (unitStats[activeUnit][21] >
                tacticShop[bagIndices[temp]][3]) {
              unitStats[activeUnit][21] -= tacticShop[bagIndices[temp]][3];
              effectSlots[activeUnit].add(bagIndices[temp]);
              bought[i] = bagIndices[temp];
              bagIndices[temp] = (byte) -1;
            }
            i++;
          }
          // The message is built after the loop from both entries of bought.
          this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                           GameStrings.eventMessages[12][0] +
                           GameStrings.tacticNames[bought[0]] +
                           "，" + GameStrings.tacticNames[bought[1]] +
                           GameStrings.eventMessages[12][1],
                           0);
          this.enqueueAction((byte) 5);
        }
      }
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 9) {
      int introduceLimit = 0;
      int introduceAdd = 0;
      int introdueReduce = 0;
      int tradeMode = 0;
      int temp = 0;
      // Three trade cases, checked in order. In the first, column 22 is at least 8000 and money is
      // at most 1000: 40 percent of column 22 is sold. At 10000 that removes 4000 and, with
      // difficulty 5, adds 800 money.
      if ((unitStats[activeUnit][22] >= 8000) &&
          (unitStats[activeUnit][21] <= 1000)) {
        temp = unitStats[activeUnit][22] * 40 / 100;
        introduceLimit = temp / difficulty;
        tradeMode = 2;
      } else if ((unitStats[activeUnit][22] >= 8000) &&
                 (unitStats[activeUnit][21] <= 2000)) {
        // Second case, 1000 to 2000 money: only 20 percent is sold. At 10000 that removes 2000 and
        // adds 400 money.
        temp = unitStats[activeUnit][22] * 20 / 100;
        introduceLimit = temp / difficulty;
        tradeMode = 2;
      } else if (unitStats[activeUnit][21] >= 8000) {
        // Third case, at least 8000 money: 30 percent of the money above 8000 is spent. At 12000
        // money that spends 1200 and adds 6000 to column 22 at difficulty 5.
        temp = unitStats[activeUnit][21] - 8000;
        temp = temp * 30 / 100;
        introdueReduce = temp;
        introduceAdd = introdueReduce * difficulty;
        tradeMode = 1;
      }
      // When none of the cases applies, tradeMode stays 0 and nothing changes.
      if (tradeMode == 1) { //有钱
        unitStats[activeUnit][22] += introduceAdd;
        unitStats[activeUnit][21] -= introdueReduce;
        this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                         GameStrings.eventMessages[13][0] +
                         introduceAdd +
                         GameStrings.eventMessages[13][1],
                         0);
        this.enqueueAction((byte) 5);
      } else if (tradeMode == 2) {
        // The message reports temp, the amount of column 22 given up, not the money gained.
        this.unitStats[activeUnit][22] -= temp;
        this.unitStats[activeUnit][21] += introduceLimit;
        this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                         GameStrings.eventMessages[14][0] +
                         temp +
                         GameStrings.eventMessages[14][1],
                         0);
        this.enqueueAction((byte) 5);
      }
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 10) { //CPU攻城
      // The owner of the target city sets the mode: the acting faction's own city gives -3, an
      // unowned city (owner 0) gives -2, and any other owner gives -1.
      if (enemyStats[actionParams[2]][6] ==
          unitStats[activeUnit][24]) {
        this.actionKind = -3;
      } else if (enemyStats[actionParams[2]][6] == 0) {
        this.actionKind = -2;
      } else if (enemyStats[actionParams[2]][6] !=
                 unitStats[activeUnit][24]) {
        this.actionKind = -1;
      }
      switch (actionKind) {
        case -3: //己方城市
          if (this.hoverIndex == 0) {
            int temp = 0;
            int reduceMoney = 0;
            // reduceMoney depends on city level and column 22. Levels 0 to 4 give 1000, 2000,
            // 3000, 4000 and 5000 below 5000, and 3000, 4000, 5000, 5000 and 7000 up to 20000.
            // Above 20000, column 10 is used when it is under 7000, 15000 when column 10 is over
            // 15000, and 0 otherwise.
            if (enemyStats[actionParams[2]][5] == 0) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 1000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 3000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 1) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 2000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 4000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 2) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 3000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 5000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 3) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 4000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 5000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 4) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 5000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 7000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            }
            // First, 70 percent of column 9 moves to money. From 10000, 7000 moves and 3000 stays.
            temp = enemyStats[actionParams[2]][9] * 7 / 10;
            enemyStats[actionParams[2]][9] -= temp;
            unitStats[activeUnit][21] += temp;
            // Then anything above reduceMoney also moves. With 3000 left and a reduceMoney of
            // 1000, 2000 more moves, so column 9 ends at the smaller of what remains and
            // reduceMoney.
            if (enemyStats[actionParams[2]][9] > reduceMoney) {
              int excess = enemyStats[actionParams[2]][9] - reduceMoney;
              enemyStats[actionParams[2]][9] -= excess;
              unitStats[activeUnit][21] += excess;
            }
            // Balances the group against the city: with 3 or fewer members a random city card
            // joins the group, and with 6 or more a random member moves to the city. Either move
            // needs the city list to have more than one entry.
            if ((idleGenerals[activeUnit].size <= 3) &&
                cityGenerals[actionParams[2]].size > 1) {
              int n = MathUtil.randomInt(0, cityGenerals[actionParams[2]].size - 1);
              idleGenerals[activeUnit].add(cityGenerals[actionParams[2]].get(n));
              cityGenerals[actionParams[2]].removeAt(n);
            } else if ((idleGenerals[activeUnit].size >= 6) &&
                       cityGenerals[actionParams[2]].size > 1) {
              int n = MathUtil.randomInt(0, idleGenerals[activeUnit].size - 1);
              cityGenerals[actionParams[2]].add(idleGenerals[activeUnit].get(n));
              idleGenerals[activeUnit].removeAt(n);
            }
          }
          this.setAction((byte) -3);
          this.actionCounter = 0;
          return;
        case -2: //空城
          // An unowned city is handed to awardUnit for the acting faction.
          awardUnit((int) activeUnit, (int) actionParams[2]);
          this.setAction((byte) -3);
          this.actionCounter = 0;
          return;
        case -1: //敌城
          // An empty pendingLists takes the direct attack path: the member with the highest column
          // 18 commands, and column 29 takes the value of column 22.
          if (pendingLists[activeUnit].size == 0) {
            int result = 0;
            int n = 0;
            int index = 0;
            short intel = 0;
            int idx = 0;
            for (int i = 0; i < idleGenerals[activeUnit].size; i++) {
              if (intel <
                  cardStats[idleGenerals[activeUnit].get(i)[0]][18]) {
                intel = cardStats[idleGenerals[activeUnit].get(i)[0]][18];
                idx = i;
              }
            }
            this.actionKind = 1;
            this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(idx)[0];
            this.unitStats[activeUnit][29] = unitStats[activeUnit][22];
            this.actionType = 1;
            // When the defender is the activeIndex faction, the attack is announced, playerDefending is
            // set, and action 17 is queued instead of being resolved here.
            if (enemyStats[actionParams[2]][6] ==
                unitStats[activeIndex][24]) {
              this.actionType = 1;
              this.playerDefending = true;
              this.turnOrder[0] = activeUnit;
              this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                               GameStrings.eventMessages[31][0] +
                               GameStrings.generalNames[unitStats[activeUnit][27]] +
                               GameStrings.eventMessages[31][1] +
                               unitStats[activeUnit][29] +
                               GameStrings.eventMessages[31][2] +
                               GameStrings.factionNames[enemyStats[actionParams[2]][6]] +
                               GameStrings.eventMessages[31][3] +
                               GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] +
                               GameStrings.cityNames[enemyStats[actionParams[2]][4]] +
                               GameStrings.eventMessages[31][4],
                               0);
              this.enqueueAction((byte) 17);
              return;
            }
            this.turnOrder[0] = activeUnit;
            // Only faction rows 0 to 2 are searched for the owner, and the last match wins; if
            // none matches, turnOrder[1] keeps its previous value.
            for (byte i = 0; i < 3; i++) {
              if (enemyStats[actionParams[2]][6] ==
                  unitStats[i][24]) {
                turnOrder[1] = i;
                this.actionType = 1;
              }
            }
            // When neither side is the activeIndex faction, the target is selected and the battle
            // is resolved at once in mode 1.
            selectTarget(-1, (byte) 1);
            attackUnit(turnOrder[0], turnOrder[1], (byte) 1);
            return;
          } else {
            int temp = 0;
            short intel = 0;
            int idx = 0;
            // The attack threshold temp and the column 29 figure scale with column 10 by level.
            // For levels 0 to 4, temp is 3, 3.5, 4, 4.5 and 5 times column 10, and column 29 is
            // 1.2 to 2.0 times. At level 1 with 1000, temp is 7000 >> 1, or 3500, and column 29 is
            // 1400.
            if (enemyStats[actionParams[2]][5] == 0) {
              temp = enemyStats[actionParams[2]][10] * 3;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 12 / 10;
            } else if (enemyStats[actionParams[2]][5] == 1) {
              temp = enemyStats[actionParams[2]][10] * 7 >> 1;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 14 / 10;
            } else if (enemyStats[actionParams[2]][5] == 2) {
              temp = enemyStats[actionParams[2]][10] << 2;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 16 / 10;
            } else if (enemyStats[actionParams[2]][5] == 3) {
              temp = enemyStats[actionParams[2]][10] * 9 >> 1;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 18 / 10;
            } else if (enemyStats[actionParams[2]][5] == 4) {
              temp = enemyStats[actionParams[2]][10] * 5;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 20 / 10;
            }
            // The commander must have column 20 above 30; among those, the highest column 18 wins.
            // If no member qualifies, intel stays 0, which also blocks the attack below.
            for (int i = 0; i < idleGenerals[activeUnit].size; i++) {
              if ((cardStats[idleGenerals[activeUnit].get(i)[0]][20] > 30) &&
                  (intel < cardStats[idleGenerals[activeUnit].get(i)[0]][18])) {
                intel = cardStats[idleGenerals[activeUnit].get(i)[0]][18];
                idx = i;
              }
            }
            this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(idx)[0];
            // A full attack needs column 22 above the threshold and a qualifying commander.
            if ((unitStats[activeUnit][22] > temp) &&
                intel != 0) {
              this.actionKind = 1;
              this.turnOrder[0] = activeUnit;
              if (enemyStats[actionParams[2]][6] ==
                  unitStats[activeIndex][24]) {
                this.actionType = 1;
                this.playerDefending = true;
                this.turnOrder[0] = activeUnit;
                this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                 GameStrings.eventMessages[31][0] +
                                 GameStrings.generalNames[unitStats[activeUnit][27]] +
                                 GameStrings.eventMessages[31][1] +
                                 unitStats[activeUnit][29] +
                                 GameStrings.eventMessages[31][2] +
                                 GameStrings.factionNames[enemyStats[actionParams[2]][6]] +
                                 GameStrings.eventMessages[31][3] +
                                 GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] +
                                 GameStrings.cityNames[enemyStats[actionParams[2]][4]] +
                                 GameStrings.eventMessages[31][4],
                                 0);
                this.enqueueAction((byte) 17);
              } else {
                for (byte i = 0; i < 3; i++) {
                  if (enemyStats[actionParams[2]][6] ==
                      unitStats[i][24]) {
                    turnOrder[1] = i;
                    this.actionType = 1;
                  }
                }
                selectTarget(-1, (byte) 1);
                attackUnit(turnOrder[0], turnOrder[1], (byte) 1);
              }
            } else { //移动或攻防
              // Otherwise the two sides are compared by the score column 20 / 2 + column 17 * 2.
              // Column 20 at 80 and column 17 at 30 score 40 + 60 = 100. Only members above 60 in
              // column 20 count here.
              int result = 0;
              int n = 0;
              for (int i = 0; i < idleGenerals[activeUnit].size; i++) {
                if ((cardStats[idleGenerals[activeUnit].get(i)[0]][20] > 60) &&
                    (result <
                     (cardStats[idleGenerals[activeUnit].get(i)[0]][20] >> 1) +
                     (cardStats[idleGenerals[activeUnit].get(i)[0]][17] << 1))) {
                  result =
                      (cardStats[idleGenerals[activeUnit].get(i)[0]][20] >> 1) +
                      (cardStats[idleGenerals[activeUnit].get(i)[0]][17] << 1);
                  n = i;
                }
              }
              int enemyBest = 0;
              // The city's best score is taken over all its cards, without the column 20 filter.
              for (int i = 0; i < cityGenerals[actionParams[2]].size; i++) {
                if (enemyBest <
                    (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] >> 1) +
                    (cardStats[cityGenerals[actionParams[2]].get(i)[0]][17] << 1)) {
                  enemyBest =
                      (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] >> 1) +
                      (cardStats[cityGenerals[actionParams[2]].get(i)[0]][17] << 1);
                }
              }
              // A strictly better own score attacks in mode 2 with actionType 0; a tie falls
              // through to the move path.
              if (result > enemyBest) { //攻防
                this.turnOrder[0] = activeUnit;
                for (byte i = 0; i < 3; i++) {
                  if (enemyStats[actionParams[2]][6] ==
                      unitStats[i][24]) {
                    this.turnOrder[1] = i;
                  }
                }
                this.actionKind = 2;
                this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(n)[0];
                selectTarget((int) turnOrder[0], (byte) 1);
                if (enemyStats[actionParams[2]][6] ==
                    unitStats[activeIndex][24]) {
                  this.actionType = 0;
                  this.playerDefending = true;
                  this.turnOrder[0] = activeUnit;
                  this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                   GameStrings.eventMessages[32][0] +
                                   GameStrings.generalNames[unitStats[activeUnit][27]] +
                                   GameStrings.eventMessages[32][1],
                                   0);
                  this.enqueueAction((byte) 17);
                } else {
                  this.actionType = 0;
                  selectTarget(-1, (byte) 1);
                  attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
                }
              } else { //移动
                // When column 8 is under 4 percent of money, no attack is made and applyDamage
                // runs instead. At 10000 money the cutoff is 400.
                if (enemyStats[actionParams[2]][8] <
                    (unitStats[activeUnit][21] * 4 / 100)) {
                  applyDamage(true, 100, -1, activeUnit);
                  this.actionKind = 3;
                  setAction((byte) -3);
                  actionCounter = 0;
                  dialogMode = 0;
                  return;
                } else if ((enemyStats[actionParams[2]][8] >
                            (unitStats[activeUnit][21] * 4 / 100)) &&
                           (enemyStats[actionParams[2]][8] <
                            unitStats[activeUnit][21])) {
                  int num = MathUtil.randomInt(1, 10);
                  if (num <= 7) {
                    this.actionKind = 2;
                    this.turnOrder[0] = activeUnit;
                    for (byte i = 0; i < 3; i++) {
                      if (enemyStats[actionParams[2]][6] ==
                          unitStats[i][24]) {
                        turnOrder[1] = i;
                      }
                    }
                    // A nonzero result means a member passed the strength scan, so member n
                    // commands.
                    if (result != 0) {
                      this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(n)[0];
                    } else {
                      short maxPoint = 0;
                      int bestIdx = 0;
                      for (int i = 0; i < idleGenerals[activeUnit].size; i++) {
                        if (maxPoint <
                            cardStats[idleGenerals[activeUnit].get(i)[0]][20]) {
                          maxPoint = cardStats[idleGenerals[activeUnit].get(i)[0]][20];
                          bestIdx = i;
                        }
                      }
                      this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(bestIdx)[0];
                    }
                    selectTarget((int) turnOrder[0], (byte) 1);
                    if (enemyStats[actionParams[2]][6] ==
                        unitStats[activeIndex][24]) {
                      this.actionKind = 2;
                      this.actionType = 0;
                      this.playerDefending = true;
                      this.turnOrder[0] = activeUnit;
                      this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                       GameStrings.eventMessages[32][0] +
                                       GameStrings.generalNames[unitStats[activeUnit][27]] +
                                       GameStrings.eventMessages[32][1],
                                       0);
                      this.enqueueAction((byte) 17);
                    } else {
                      this.actionType = 0;
                      selectTarget(-1, (byte) 1);
                      attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
                    }
                  } else {
                    applyDamage(true, 100, -1, activeUnit);
                    this.setAction((byte) -3);
                    this.actionCounter = 0;
                    dialogMode = 0;
                    return;
                  }
                } else {
                  this.turnOrder[0] = activeUnit;
                  for (byte i = 0; i < 3; i++) {
                    if (enemyStats[actionParams[2]][6] ==
                        unitStats[i][24]) {
                      this.turnOrder[1] = i;
                    }
                  }
                  this.actionKind = 2;
                  if (result != 0) {
                    this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(n)[0];
                  } else {
                    short maxPoint = 0;
                    int bestIdx = 0;
                    for (int i = 0; i < idleGenerals[activeUnit].size; i++) {
                      if (maxPoint <
                          cardStats[idleGenerals[activeUnit].get(i)[0]][20]) {
                        maxPoint = cardStats[idleGenerals[activeUnit].get(i)[0]][20];
                        bestIdx = i;
                      }
                    }
                    this.unitStats[activeUnit][27] = idleGenerals[activeUnit].get(bestIdx)[0];
                  }
                  selectTarget((int) turnOrder[0], (byte) 1);
                  if (enemyStats[actionParams[2]][6] ==
                      unitStats[activeIndex][24]) {
                    this.actionKind = 2;
                    this.actionType = 0;
                    this.playerDefending = true;
                    this.turnOrder[0] = activeUnit;
                    this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                     GameStrings.eventMessages[32][0] +
                                     GameStrings.generalNames[unitStats[activeUnit][27]] +
                                     GameStrings.eventMessages[32][1],
                                     0);
                    this.enqueueAction((byte) 17);
                  } else {
                    this.actionType = 0;
                    selectTarget(-1, (byte) 1);
                    attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
                  }
                }
              }
            }
          }
          // The enemy-city branch does not end the action itself except on the applyDamage paths;
          // otherwise the queued action 17 or attackUnit takes over.
          break;
        default:
          break;
      }
      return;
    } else if (step == 11) {
      // Battles reached through step 11 always use actionType 0.
      actionType = 0;
      // The activeIndex faction is the defender. When menuIndex is 0, the attacker is selected and
      // a warning is queued as action 4.
      if (this.turnOrder[1] == this.activeIndex) { //遇袭
        if (this.menuIndex == 0) {
          this.selectTarget((int) turnOrder[0], (byte) 0);
          // Attackers in rows 0 to 2 are named by faction and commander.
          if (turnOrder[0] < 3) {
            this.showMessage(GameStrings.factionNames[unitStats[turnOrder[0]][24]] +
                             GameStrings.battleDialogues[1][0] +
                             GameStrings.generalNames[unitStats[turnOrder[0]][27]] +
                             GameStrings.battleDialogues[1][1],
                             0);
            this.enqueueAction((byte) 4);
            return;
          } else {
            if (this.activeUnit != this.activeIndex) {
              // Rows from 3 up pick a fixed message by faction id 6, 7 or 8, and only when the
              // acting faction is not the activeIndex faction; any other id still queues action 4
              // without a message.
              if (unitStats[turnOrder[0]][24] == 6) {
                this.showMessage(GameStrings.eventMessages[84][0],
                                 0);
              } else if (unitStats[turnOrder[0]][24] == 7) {
                this.showMessage(GameStrings.eventMessages[85][0],
                                 0);
              } else if (unitStats[turnOrder[0]][24] == 8) {
                this.showMessage(GameStrings.eventMessages[86][0],
                                 0);
              }
              this.enqueueAction((byte) 4);
              return;
            }
          }
        }
      } else if ((turnOrder[0] != activeIndex) &&
                 (turnOrder[1] != activeIndex)) {
        this.selectTarget((int) turnOrder[0], (byte) 0);
        this.selectTarget((int) turnOrder[1], (byte) 0);
        this.attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
      }
    }
  }

    /*
     * Resolves fights between units by comparing card stats held in the shared cardStats, unitStats
     * and enemyStats tables, then applies damage, posts a message and picks the next action.
     * selectTarget must run before attackUnit: it writes the chosen card into column 27 of a unitStats
     * row, or into lastSlot for enemies of faction 4 or 5, and attackUnit reads those slots back.
     * damageUnit lowers column 20 of a card and releases the card's group once that value reaches
     * zero. runTurnStep rolls random data for a numbered task on its first call, then either runs the
     * task or shows its dialog. The remaining methods set sprite frame numbers and load digit images
     * for a time display.
     */
    // Covers unit damage and attacks, target selection, sprite frame setup,
    // the turn-step handler and time image loading.

    private int actionMargin;

    /**
     * Subtracts amount from column 20 of the slot and reports hits on slots 1, 10 and 19 through
     * handleResult. When the value reaches zero or below, it clamps the value to 0, clears column
     * 13 and releases the card's group. A negative amount raises the value instead.
     */
    private void damageUnit(int targetSlot, int amount, int side) {
        cardStats[targetSlot][20] -= amount;

        // These three slots are reported on every hit, before the zero check, so handleResult also
        // sees hits that leave the card standing.
        if (targetSlot == 1 || targetSlot == 10 || targetSlot == 19) {
            handleResult(0, side, targetSlot);
        }

        if (cardStats[targetSlot][20] <= 0) {
            cardStats[targetSlot][20] = 0;
            cardStats[targetSlot][13] = 0;

            if (cardStats[targetSlot][22] != -1) {
                boolean groupEmpty = true;
                int i = 0;
                // Column 13 was just set to 0, so the second condition always holds. groupEmpty
                // therefore ends false exactly when the cityGenerals group has at least one member,
                // and only then is releaseGroup called with mode 0.
                while (i < cityGenerals[cardStats[targetSlot][22]].size && cardStats[targetSlot][13] != 1) {
                    groupEmpty = false;
                    i++;
                }
                if (!groupEmpty) {
                    releaseGroup(cardStats[targetSlot][22], 0);
                }
            }
        }
    }

    /**
     * Resolves one clash between unitA and unitB. In mode 0, when both indices are below 3, the
     * cards in their column 27 slots are compared by a dice roll; otherwise coin flips choose
     * between resolveAction outcomes and a message. Mode 1 attacks the enemy indexed by
     * actionParams[2] with column 18 scores and drains the attacker's column 22 on either result.
     */
    private void attackUnit(int unitA, int unitB, byte mode) {
        int factionA = 0;
        int factionB = 0;
        int levelA = 0;
        int hpB = 0;
        int slotA = unitStats[unitA][27];
        int idxA = unitStats[unitA][24];
        int hpA = 0;
        int slotB;
        int idxB;
        boolean towerMode;

        // Towers (factions 4 and 5) fight with the stored slot instead of a unit's card
        if (actionParams[0] == 10 && (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5)) {
            // lastSlot must already hold the card that selectTarget chose in mode 1. idxB becomes
            // the faction number itself, so 4 or 5 is used to look up the faction name.
            slotB = this.lastSlot;
            idxB = enemyStats[actionParams[2]][6];
            towerMode = true;
        } else {
            slotB = unitStats[unitB][27];
            idxB = unitStats[unitB][24];
            towerMode = false;
        }

        if (mode == 0) {
            if (unitA < 3 && unitB < 3) {
                // The score is twice column 17 plus half of column 20, with the shifts truncating.
                // Column 17 of 5 and column 20 of 41 give 10 + 20 = 30.
                int atkA = (cardStats[slotA][17] << 1) + (cardStats[slotA][20] >> 1);
                int atkB = (cardStats[slotB][17] << 1) + (cardStats[slotB][20] >> 1);
                // One roll bounded by 0 and atkA + atkB decides the outcome. A value above 0 and
                // below atkA means A wins, a value above atkA and below atkA + atkB means B wins,
                // and 0, atkA and atkA + atkB are draws. With atkA 30 and atkB 36, rolls 1 to 29 go
                // to A and 31 to 65 go to B.
                int ratio = MathUtil.randomInt(0, atkA + atkB);
                int hpDrain = 0;

                if (ratio > 0 && ratio < atkA) {
                    if (!towerMode) {
                        // Damage grows with the column 17 gap and with the gap between the tens of
                        // each unit's column 31, scaled by a roll of 8 to 12 tenths. A gap of 2
                        // gives a factor of 3, columns 31 of 55 and 20 give 5 - 2 = 3, and a roll
                        // of 10 gives 3 * 3 * 10 / 10 = 9. Equal tens make the damage 0.
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - unitStats[unitB][31] / 10) * MathUtil.randomInt(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 4) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - faction4Energy / 10) * MathUtil.randomInt(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 5) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - faction5Energy / 10) * MathUtil.randomInt(8, 12) / 10;
                    }
                    damageUnit(slotB, hpDrain, unitB);

                    // actionParams[0] picks the follow-up. Kind 10 posts a message, queues action
                    // 10 and switches to action -3 with actionMargin reset. Kind 11 posts a
                    // message and passes the pair to resolveAction in reversed turn order with
                    // outcome 0.
                    if (actionParams[0] == 10) {
                        showMessage(GameStrings.generalNames[slotA] + GameStrings.eventMessages[18][0] + GameStrings.generalNames[slotB] + GameStrings.eventMessages[18][1] + GameStrings.factionNames[idxA] + GameStrings.eventMessages[18][2], 0);
                        enqueueAction((byte) 10);
                        setAction((byte) -3);
                        actionMargin = 0;
                    } else if (actionParams[0] == 11) {
                        showMessage(GameStrings.generalNames[slotA] + GameStrings.eventMessages[25][0] + GameStrings.generalNames[slotB] + GameStrings.eventMessages[25][1] + GameStrings.factionNames[idxB] + GameStrings.eventMessages[25][2], 0);
                        enqueueAction((byte) 10);
                        resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte) 0);
                    }
                } else if (ratio > atkA && ratio < atkA + atkB) {
                    if (!towerMode) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - unitStats[unitB][31] / 10) * MathUtil.randomInt(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 4) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - faction4Energy / 10) * MathUtil.randomInt(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 5) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - faction5Energy / 10) * MathUtil.randomInt(8, 12) / 10;
                    }
                    // unitB is passed as the side argument here while slot A takes the damage, so
                    // handleResult receives unitB for slots 1, 10 and 19.
                    damageUnit(slotA, hpDrain, unitB);

                    if (actionParams[0] == 10) {
                        // In a kind 10 fight, losing costs the attacker an applyDamage of 200,
                        // four times the 50 used on a draw.
                        applyDamage(true, 200, 0, (byte) unitA);
                        setAction((byte) -3);
                        actionMargin = 0;
                    } else if (actionParams[0] == 11) {
                        showMessage(GameStrings.generalNames[slotB] + GameStrings.eventMessages[26][0] + GameStrings.generalNames[slotA] + GameStrings.eventMessages[26][1] + GameStrings.factionNames[idxA] + GameStrings.eventMessages[26][2], 0);
                        enqueueAction((byte) 10);
                        resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte) 1);
                    }
                } else {
                    if (actionParams[0] == 10) {
                        applyDamage(true, 50, 0, (byte) unitA);
                        setAction((byte) -3);
                        actionMargin = 0;
                    } else if (actionParams[0] == 11) {
                        showMessage(GameStrings.generalNames[slotA] + GameStrings.eventMessages[27][0] + GameStrings.generalNames[slotB] + GameStrings.eventMessages[27][1], 0);
                        enqueueAction((byte) 10);
                        // After a drawn kind 11 fight, a flags[4] value of 2 moves straight to
                        // action 12. Any other value goes to action 11 and sets phase to 2.
                        if (flags[4] == 2) {
                            setAction((byte) 12);
                        } else {
                            setAction((byte) 11);
                            phase = 2;
                        }
                    }
                }
            } else {
                // When a unit of index 3 or above is involved there is no card duel. A first 0/1
                // roll of 0 resolves with outcome 0, listing turnOrder[0] second when it is below
                // 3. Otherwise a second roll of 0 resolves with outcome 1 in the opposite order,
                // and the remaining case only posts a message.
                int luckRoll = MathUtil.randomInt(0, 1);
                if (luckRoll == 0) {
                    if (turnOrder[0] < 3) {
                        resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte) 0);
                    } else {
                        resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte) 0);
                    }
                } else {
                    int guardRoll = MathUtil.randomInt(0, 1);
                    if (guardRoll == 0) {
                        if (turnOrder[0] < 3) {
                            resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte) 1);
                        } else {
                            resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte) 1);
                        }
                    } else {
                        // The message names the other unit's card and is chosen by column 24 of
                        // whichever unit is 3 or above, for the values 6, 7 or 8. Any other value
                        // posts nothing but still queues action 10.
                        if (unitA >= 3) {
                            if (unitStats[unitA][24] == 6) {
                                showMessage(GameStrings.generalNames[unitStats[unitB][27]] + GameStrings.eventMessages[81][0], 0);
                            } else if (unitStats[unitA][24] == 7) {
                                showMessage(GameStrings.eventMessages[82][0] + GameStrings.generalNames[unitStats[unitB][27]] + GameStrings.eventMessages[82][1], 0);
                            } else if (unitStats[unitA][24] == 8) {
                                showMessage(GameStrings.generalNames[unitStats[unitB][27]] + GameStrings.eventMessages[83][0], 0);
                            }
                            enqueueAction((byte) 10);
                        } else if (unitB >= 3) {
                            if (unitStats[unitB][24] == 6) {
                                showMessage(GameStrings.generalNames[unitStats[unitA][27]] + GameStrings.eventMessages[81][0], 0);
                            } else if (unitStats[unitB][24] == 7) {
                                showMessage(GameStrings.eventMessages[82][0] + GameStrings.generalNames[unitStats[unitA][27]] + GameStrings.eventMessages[82][1], 0);
                            } else if (unitStats[unitB][24] == 8) {
                                showMessage(GameStrings.generalNames[unitStats[unitA][27]] + GameStrings.eventMessages[83][0], 0);
                            }
                            enqueueAction((byte) 10);
                        }
                        if (flags[4] == 2) {
                            setAction((byte) 12);
                        } else {
                            setAction((byte) 11);
                            phase = 2;
                        }
                    }
                }
            }
        } else if (mode == 1) {
            int atkA = (cardStats[slotA][18] << 1) + (cardStats[slotA][20] >> 1);
            int atkB = (cardStats[slotB][18] << 1) + (cardStats[slotB][20] >> 1);
            int lvlA = unitStats[turnOrder[0]][29];
            // The attacker wins when the roll is above 0 and below atkA times its column 29. With
            // atkB 20 and enemy columns 10 and 5 of 5 and 2, the range bound is 200, so atkA 25
            // with a column 29 of 4 wins on rolls 1 to 99.
            int ratio = MathUtil.randomInt(0, atkB * enemyStats[actionParams[2]][10] * enemyStats[actionParams[2]][5]);

            if (ratio > 0 && ratio < atkA * lvlA) {
                enemyStats[actionParams[2]][10] = 0;
                // A success still costs the attacker column 29 times a 4 to 8 tenths roll. A
                // column 29 of 30 with a roll of 6 takes 18 from column 22, against the full 30
                // taken on failure.
                int drain = unitStats[turnOrder[0]][29] * MathUtil.randomInt(4, 8) / 10;
                unitStats[turnOrder[0]][22] -= drain;
                showMessage(GameStrings.factionNames[idxA] + GameStrings.eventMessages[21][0] + GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] + GameStrings.cityNames[enemyStats[actionParams[2]][4]] + GameStrings.eventMessages[21][1] + drain, 0);
                releaseGroup(actionParams[2], 1);
                awardUnit((int) activeUnit, (int) actionParams[2]);
                enqueueAction((byte) 10);
            } else {
                applyDamage(true, 200, 1, (byte) unitA);
                unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29];
                // A failure leaves the enemy in place but shrinks its column 10 by a 2 to 6 tenths
                // roll. A value of 50 with a roll of 4 loses 20 and drops to 30.
                enemyStats[actionParams[2]][10] -= enemyStats[actionParams[2]][10] * MathUtil.randomInt(2, 6) / 10;
            }
            setAction((byte) -3);
            actionMargin = 0;
        }
    }

    /**
     * Chooses which card a unit sends into the fight and returns the best score, which stays 0
     * when no card qualifies or a fixed slot is used. Ties keep the earlier member because the
     * comparison is strict. When nothing qualifies, b stays 0, so member 0 is picked.
     */
    private int selectTarget(int unitA, byte mode) {
        int b = 0;
        int point = 0;

        if (mode == 0) {
            if (unitA < 3) {
                // When turnOrder[0] is below 3, the unit takes the member with column 20 above 20
                // and the best score of twice column 17 plus half of column 20. Otherwise it
                // considers only members above 60 and ranks them by column 17 alone.
                if (turnOrder[0] < 3) {
                    for (int i = 0; i < idleGenerals[unitA].size; i++) {
                        if (cardStats[idleGenerals[unitA].get(i)[0]][20] > 20 && point < (cardStats[idleGenerals[unitA].get(i)[0]][17] << 1) + (cardStats[idleGenerals[unitA].get(i)[0]][20] >> 1)) {
                            point = (cardStats[idleGenerals[unitA].get(i)[0]][17] << 1) + (cardStats[idleGenerals[unitA].get(i)[0]][20] >> 1);
                            b = i;
                        }
                    }
                    unitStats[unitA][27] = idleGenerals[unitA].get(b)[0];
                } else {
                    for (int i = 0; i < idleGenerals[unitA].size; i++) {
                        if (cardStats[idleGenerals[unitA].get(i)[0]][20] > 60) {
                            if (point < cardStats[idleGenerals[unitA].get(i)[0]][17]) {
                                point = cardStats[idleGenerals[unitA].get(i)[0]][17];
                                b = i;
                            }
                        }
                    }
                    unitStats[unitA][27] = idleGenerals[unitA].get(b)[0];
                }
            } else {
                // Units with column 24 of 6, 7 or 8 always fight with slot 41, 42 or 43. Any other
                // value leaves column 27 unchanged.
                if (unitStats[unitA][24] == 6) {
                    unitStats[unitA][27] = 41;
                } else if (unitStats[unitA][24] == 7) {
                    unitStats[unitA][27] = 42;
                } else if (unitStats[unitA][24] == 8) {
                    unitStats[unitA][27] = 43;
                }
            }
        } else if (mode == 1) {
            // The defender is the unit below 3 whose column 24 matches the enemy's column 6. If
            // several match, the last one wins; if none match, turnOrder[1] keeps its old value.
            for (byte i = 0; i < 3; i++) {
                if (enemyStats[actionParams[2]][6] == unitStats[i][24]) {
                    turnOrder[1] = i;
                }
            }

            // Enemy cards need column 20 above 20. actionKind 2 scores them with column 17 and
            // actionKind 1 with column 18. Any other actionKind leaves member 0 chosen with a
            // score of 0.
            for (int i = 0; i < cityGenerals[actionParams[2]].size; i++) {
                if (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] > 20) {
                    if (actionKind == 2) {
                        if (point < (cardStats[cityGenerals[actionParams[2]].get(i)[0]][17] << 1) + (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] >> 1)) {
                            point = (cardStats[cityGenerals[actionParams[2]].get(i)[0]][17] << 1) + (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] >> 1);
                            b = i;
                        }
                    }
                    if (actionKind == 1) {
                        if (point < (cardStats[cityGenerals[actionParams[2]].get(i)[0]][18] << 1) + (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] >> 1)) {
                            point = (cardStats[cityGenerals[actionParams[2]].get(i)[0]][18] << 1) + (cardStats[cityGenerals[actionParams[2]].get(i)[0]][20] >> 1);
                            b = i;
                        }
                    }
                }
            }

            // For a faction 4 or 5 enemy the card goes into lastSlot, truncated to a byte, instead
            // of into a unitStats row.
            if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                unitStats[turnOrder[1]][27] = cityGenerals[actionParams[2]].get(b)[0];
            } else {
                lastSlot = cityGenerals[actionParams[2]].get(b)[0];
            }
        }

        return point;
    }

    /**
     * Only the first call after hoverIndex is set to 0 does any work; later calls just advance the
     * counter. Tasks 1, 4, 7 and 8 roll random data first. A task then runs directly when
     * activeUnit differs from activeIndex, and its dialog is shown when they match. Task 2 always
     * runs, and task 11 also runs when either fighter index is 3 or above.
     */
    private void runTurnStep(byte taskID) {
        if (hoverIndex == 0) {
            if (taskID == 1) {
                if (hoverIndex == 0) {
                    if (candidateList.size <= 0) {
                        for (int i = 0; i < candidateIds.length; i++) {
                            candidateIds[i] = -1;
                        }
                    } else {
                        byte[] rarityCounts = new byte[5];
                        for (int i = 0; i < candidateList.size; i++) {
                            if (cardStats[candidateList.get(i)[0]][9] == 1) {
                                rarityCounts[0]++;
                            } else if (cardStats[candidateList.get(i)[0]][9] == 2) {
                                rarityCounts[1]++;
                            } else if (cardStats[candidateList.get(i)[0]][9] == 3) {
                                rarityCounts[2]++;
                            } else if (cardStats[candidateList.get(i)[0]][9] == 4) {
                                rarityCounts[3]++;
                            } else if (cardStats[candidateList.get(i)[0]][9] == 5) {
                                rarityCounts[4]++;
                            }
                        }

                        // Column 24 of the active unit (1, 2 or 3) picks a first candidate from
                        // its bucket's index range. That range matches the bucket only if the list
                        // is ordered by column 9. Counts of 2, 3 and 1 give indices 0 to 1, 2 to 4
                        // and 5. An empty bucket falls back to any index. Other column 24 values
                        // leave entry 0 unchanged. The byte casts keep only values from -128 to
                        // 127.
                        if (unitStats[activeUnit][24] == 1) {
                            if (rarityCounts[0] > 0) {
                                candidateIds[0] = (short) (byte) (MathUtil.randomInt(0, rarityCounts[0] - 1));
                            } else {
                                candidateIds[0] = (short) (byte) (MathUtil.randomInt(0, candidateList.size - 1));
                            }
                        } else if (unitStats[activeUnit][24] == 2) {
                            if (rarityCounts[1] > 0) {
                                candidateIds[0] = (short) (byte) (MathUtil.randomInt(rarityCounts[0], rarityCounts[0] + rarityCounts[1] - 1));
                            } else {
                                candidateIds[0] = (short) (byte) (MathUtil.randomInt(0, candidateList.size - 1));
                            }
                        } else if (unitStats[activeUnit][24] == 3) {
                            if (rarityCounts[2] > 0) {
                                candidateIds[0] = (short) (byte) (MathUtil.randomInt(rarityCounts[0] + rarityCounts[1], rarityCounts[0] + rarityCounts[1] + rarityCounts[2] - 1));
                            } else {
                                candidateIds[0] = (short) (byte) (MathUtil.randomInt(0, candidateList.size - 1));
                            }
                        }

                        // The MathUtil pool holds the list's indices, less the first pick (removeFromPool).
                        // The remaining entries are drawn from it, and clearPool closes
                        // the draw. candidateIds needs at least three entries.
                        if (candidateList.size >= 3) {
                            MathUtil.fillPool((byte) 0, (byte) (candidateList.size - 1));
                            MathUtil.removeFromPool(candidateIds[0]);
                            for (int i = 1; i < candidateIds.length; i++) {
                                candidateIds[i] = (short) (byte) MathUtil.drawFromPool();
                            }
                            MathUtil.clearPool();
                        } else if (candidateList.size == 2) {
                            MathUtil.fillPool((byte) 0, (byte) (candidateList.size - 1));
                            MathUtil.removeFromPool(candidateIds[0]);
                            candidateIds[1] = (short) (byte) MathUtil.drawFromPool();
                            candidateIds[2] = -1;
                            MathUtil.clearPool();
                        } else if (candidateList.size == 1) {
                            candidateIds[1] = -1;
                            candidateIds[2] = -1;
                        }
                    }
                }

                // activeIndex is 0 here, so the task runs directly for any activeUnit other than
                // 0, and unit 0 gets the dialog at the end.
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 2) {
                executeTask(taskID);
            } else if (taskID == 3) {
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 4) {
                if (hoverIndex == 0) {
                    MathUtil.fillPool((byte) 0, (byte) (candidateGroup.size - 1));
                    int itemsToPick = 0;

                    // Six or more members yield 6 picks; fewer yield one less than the member
                    // count, so 4 members give 3 picks and 1 member gives none. Entries that are
                    // not filled stay at -1 from the reset.
                    if (candidateGroup.size >= 6) {
                        itemsToPick = 6;
                    } else {
                        itemsToPick = candidateGroup.size - 1;
                    }

                    for (int i = 0; i < equipItems.length; i++) {
                        equipItems[i] = -1;
                    }

                    for (int i = 0; i < itemsToPick; i++) {
                        equipItems[i] = (short) candidateGroup.get((int) (byte) MathUtil.drawFromPool())[0];
                    }

                    MathUtil.clearPool();
                }

                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 5) {
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 6) {
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 7) {
                if (hoverIndex == 0) {
                    answerIndex = MathUtil.randomInt(0, GameStrings.triviaQuestions.length - 1);
                }

                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 8) {
                if (hoverIndex == 0) {
                    for (int i = 0; i < 6; i++) {
                        // Six indices are drawn from 4 up to the last shopTactics index, so the first
                        // four bag entries are never offered. bagIndices must hold at least six
                        // entries.
                        bagIndices[i] = (byte) MathUtil.randomInt(4, shopTactics.length - 1);
                    }
                }

                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 9) {
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 10) {
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 11) {
                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                } else if (turnOrder[0] >= 3 || turnOrder[1] >= 3) {
                    executeTask(taskID);
                }
            }

            if (activeUnit == activeIndex) {
                showEventDialog((int) taskID);
            }
        }

        // The cap keeps the counter from growing without bound. Nothing here returns it to 0.
        hoverIndex++;
        if (hoverIndex > 50) {
            hoverIndex = 50;
        }
    }

    /**
     * Sets column 5 of the first six rows from column 24, which selects a set of four frames, and
     * column 16 (1 to 4), which selects the frame within the set. A column 11 of 1 uses the lower
     * frames, and 0 or 2 adds 32. Column 11 of 3 or any other value, or column 16 outside 1 to 4,
     * leaves the row alone. Column 24 of 3 with column 16 of 2 gives frame 9, or 41 with the
     * offset.
     */
    private static void updateSpriteFrames(int[][] sprite) {
        for (int i = 0; i < 6; i++) {
            if (sprite[i][11] != 3) {
                if (sprite[i][11] == 1) {
                    if (sprite[i][16] == 1) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 0;
                    } else if (sprite[i][16] == 2) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 1;
                    } else if (sprite[i][16] == 3) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 2;
                    } else if (sprite[i][16] == 4) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 3;
                    }
                } else if (sprite[i][11] == 0 || sprite[i][11] == 2) {
                    if (sprite[i][16] == 1) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 32 + 0;
                    } else if (sprite[i][16] == 2) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 32 + 1;
                    } else if (sprite[i][16] == 3) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 32 + 2;
                    } else if (sprite[i][16] == 4) {
                        sprite[i][5] = (sprite[i][24] - 1) * 4 + 32 + 3;
                    }
                }
            }
        }
    }

    /**
     * Builds the sprite frame range for an enemy from its enemyStats row; units 9 and 14 are
     * skipped.
     */
    private void setupUnitSprite(int unitID) {
        if (unitID != 9 && unitID != 14) {
            int spare = 0;
            // Maps enemy column 3 values 0 to 3 to the frame offsets 0, 0, 2 and 1.
            int[] frameOffsets = new int[]{0, 0, 2, 1};

            int cityState = frameOffsets[enemyStats[unitID][3]];
            // The frame is 30, plus three per step of column 5, plus that offset. The vertical
            // range runs from column 0 to column 1 + 1 in steps of 36. Column 5 of 2 with column 3
            // of 2 gives frame 38, and columns 0 and 1 of 1 and 2 give 36 to 108.
            setFrameRange(cellStates[unitID], 30 + enemyStats[unitID][5] * 3 + cityState, enemyStats[unitID][0] * 36, (enemyStats[unitID][1] + 1) * 36);
        }
    }

    /**
     * Writes into the caller's row in place and clears column 8 every time, so whatever column 8
     * held does not carry over to the new range.
     */
    private static void setFrameRange(int[] state, int frame, int startY, int maxY) {
        state[5] = frame;
        state[12] = startY;
        state[13] = maxY;
        state[8] = 0;
    }

    /**
     * Fills all eight iconImages slots: four cycle digits in slots 0 to 3, a fixed image in slot
     * 4, two timeChar digits in slots 5 and 6, and a fixed image in slot 7.
     */
    private void loadTimeImages(short cycle, byte timeChar) {
        // Four digits of the cycle, most significant first
        for (int i = 0; i < 4; i++) {
            // The inner loop divides once per position, giving divisors 1000, 100, 10 and 1.
            // Position 2 gets 1000 / 10 / 10 = 10.
            int divisor = 1000;

            for (int step = 0; step < i; step++) {
                divisor /= 10;
            }

            int digit;
            // A -1 from MathUtil.digit sets the slot to null, which drops any image loaded there
            // earlier.
            if ((digit = MathUtil.digit(cycle, divisor)) == -1) {
                iconImages[i] = null;
            } else {
                iconImages[i] = loadImage("/time_" + digit + ".png");
            }
        }

        iconImages[4] = loadImage("/time_10.png");

        // Two digits of the time value
        for (int i = 0; i < 2; i++) {
            // Here the inner loop assigns rather than divides, giving 10 for the first digit and 1
            // for the second.
            int divisor = 10;

            for (int step = 0; step < i; step++) {
                divisor = 1;
            }

            int digit;
            if ((digit = MathUtil.digit(timeChar, divisor)) == -1) {
                // Unlike the cycle digits, a -1 here loads the zero image, so both time slots
                // always hold an image.
                iconImages[i + 5] = loadImage("/time_0.png");
            } else {
                iconImages[i + 5] = loadImage("/time_" + digit + ".png");
            }
        }

        iconImages[7] = loadImage("/time_11.png");
    }

    /*
     * Runs the game's screen stages and the board-turn state machine. enterStage swaps image sets and
     * opens the UI layouts for each stage. setAction records the current action code in stateCodes[1]
     * and opens a layout when the acting unit is the player's. updateUnit moves a unit a few pixels
     * per frame and settles each 36-pixel cell with a cell check and an event lookup. dealHand,
     * pickCard and adjustHandCounts fill and update the three-row actionTable, which stage 15 later
     * reads to choose the two head portraits. The methods share these arrays and index them without
     * null checks, so the arrays must be allocated before any of these methods runs.
     */
    /*
     * UI调度器
     */

	private void enterStage(byte stage)
	{
		battleEnded = false;
		this.stage = stage;
		
		// Every other stage releases image set 3. Stages 4, 11, 12 and 13 release set 2 instead,
		// because 4, 11 and 12 load set 3 just below.
		if (!(stage == S_MENU || stage == S_LOADING0 || stage == S_LOADING1 || stage == S_LOADING2))
		{
			unloadImages((byte)3);
		}
		else
		{
			if (stage != S_LOADING3)
			{
				unloadImages((byte)2);
			}
		}
		
		if(stage == S_BATTLE)
		{
			pushPage(new String[]{"/uidata/shiyongwujiang.uid"}, new int[][]{{0, -1}}, 1, null);
			this.pageIndex = 0;
		}
		else if(stage == 1)
		{
			// Entered from a finished duel or arena onto the high scores, whose soft key then
			// reopens the title; the title's own rows clear this again.
			this.returnToTitle = 1;
			this.resetState();
			this.unloadImages((byte)0);
			this.unloadImages((byte)1);
		}
		else if(stage == 21)
		{
			this.showMessage(GameStrings.eventMessages[0x3c][0], 0);
			this.enqueueAction((byte)5);
		}
		else if(stage == S_GAME)
		{
			this.releaseMenuImages();
			// Bounds are inclusive as used here, so the index stays inside bigRichModeTips.
			this.tipIndex = MathUtil.randomInt(0, GameStrings.bigRichModeTips.length - 1);
			this.stackDepth = 0;
			this.pageIndex = 0;
			this.loadingImages = new Image[3];
			for(int i = 0; i < loadingImages.length; i++)
			{
				// Builds the names loading000.png to loading002.png from the loop index.
				this.loadingImages[i] = loadImage("/loading00" + i + ".png");
			}
		}
		else if(stage == S_MENU || stage == S_LOADING1 || stage == S_LOADING0)
		{
			loadImages((byte)3);
			this.setFrameRange(this.animFrames, 0, 0x78, 0xa0);
			this.stackDepth = 0;
			this.pageIndex = 0;
			this.headSlots = new int[2][3];
			this.fontImages = new Image[2];
			this.headIndex = 0;
			for(int i = 0; i < fontImages.length; i++)
			{
				// Two portraits at x 240 and 490 (0xf0 + i*0xfa), both at y 133.
				this.headSlots[i][0] = 0xf0 + i * 0xfa;
				this.headSlots[i][1] = 0x85;
				this.headSlots[i][2] = this.headIndex;
				// headIndex is 0 then 1, so displayOrder[0]=1 and displayOrder[1]=10 pick the
				// generalStats rows whose column 0 names the head image.
				this.fontImages[i] = loadImage("/head_" + this.generalStats[this.displayOrder[this.headIndex]][0] + ".png");
				this.headIndex++;
			}
		}
		else if(stage == S_LOADING2)
		{
			this.backImage = loadImage("/gameover.png");
		}
		else
		{
			if(stage == S_LOADING0 || stage == S_LOADING1)
			{
				this.setFrameRange(this.animFrames, 0, 0x78, 0xa0);
				this.stackDepth = 0;
				this.pageIndex = 0;
				this.headSlots = new int[1][3];
				this.fontImages = new Image[1];
				for(int i = 0; i < fontImages.length; i++)
				{
					this.headSlots[i][0] = 0x12c + i * 0x96;
					this.headSlots[i][1] = 0xa0;
					this.headSlots[i][2] = this.headIndex;
					this.fontImages[i] = loadImage("/head_" + this.armies[this.activeIndex].get(this.headSlots[this.headIndex][2])[0] + ".png");
					this.headIndex++;
				}

			}
			else
			{
				if(stage == S_STAGE)
				{
					if(this.battleType == 0)
					{
						pushPage(new String[]{"/uidata/zhuxuanren.uid"}, new int[][]{{0, -1}}, 1, null);
						this.unitStats[0][5] = 25;
						this.unitStats[1][5] = 29;
						this.unitStats[2][5] = 33;
						for(int i = 0; i < 3; i++)
						{
							// Each unit's anchor is taken from label22..label24 of the top layout,
							// buttons[stackDepth - 1]: x is the label's horizontal centre and y is
							// its bottom edge minus 10. For example, x 100, width 40, y 50 and
							// height 30 give (120, 70).
							this.unitStats[i][12] = 0 + this.buttons[this.stackDepth - 1].findChild("label" + (22 + i)).x + (this.buttons[this.stackDepth - 1].findChild("label" + (22 + i)).width >> 1);
							this.unitStats[i][13] = 0 + this.buttons[this.stackDepth - 1].findChild("label" + (22 + i)).y + this.buttons[this.stackDepth - 1].findChild("label" + (22 + i)).height - 10;
						}
					}
					else
					{
						if(this.battleType == 1)
						{
							this.listOffset = 1;
							pushPage(new String[]{"/uidata/majiangxuanren.uid"}, new int[][]{{0, -1}}, 1, null);
						}
					}
				}
				else
				{
					if(stage == S_LOADING3)
					{
						loadImages((byte)2);

						this.counters = new int[6];
						this.stackDepth = 0;
						// In auto battle the player's seat b0 is found in actionTable row 0 and
						// its picked id becomes the first portrait.
						if(this.autoBattle)
						{
							this.isFirstTurn = true;
							byte b0 = 0;
							for(byte j = 0; j < actionTable[0].length; j++)
							{
								if(this.actionTable[0][j] == this.activeIndex)
								{
									this.counters[4] = this.actionTable[1][j];
									b0 = j;
								}
							}
							// The first seat with count 1 whose id differs from the player's sets
							// the opponent and stops the scan. If the scan reaches the last seat
							// with count 0, the opponent is b0's partner seat (0↔1, 2↔3). For
							// example, b0 = 2 takes actionTable[1][3].
							for(int i = 0; i < this.actionTable[1].length; i++)
							{
								if(this.actionTable[2][i] == 0)
								{
									if(i == this.actionTable[1].length - 1)
									{
										if(b0 == 0)
										{
											this.counters[5] = this.actionTable[1][1];
										}
										else if(b0 == 1)
										{
											this.counters[5] = this.actionTable[1][0];
										}
										else if(b0 == 2)
										{
											this.counters[5] = this.actionTable[1][3];
										}
										else if(b0 == 3)
										{
											this.counters[5] = this.actionTable[1][2];
										}
									}
								}
								else if(this.actionTable[2][i] == 1)
								{
									if(this.actionTable[1][i] != this.counters[4])
									{
										this.counters[5] = this.actionTable[1][i];
										break;
									}
								}
							}
							this.buttonImages = new Image[2];
							this.buttonImages[0] = loadImage("/head_" + this.counters[4] + ".png");
							this.buttonImages[1] = loadImage("/head_" + this.counters[5] + ".png");
						}
						else
						{
							if(this.battleType == 0)
							{
								// The player goes first exactly when it heads turnOrder.
								if(this.turnOrder[0] == this.activeIndex)
								{
									this.isFirstTurn = true;
								}
								else
								{
									this.isFirstTurn = false;
								}
							}
							this.buttonImages = new Image[2];
							if(this.battleType == 0)
							{
								// When action 13 runs on event 0xa against an enemy whose column 6
								// is 4 or 5, the opponent portrait comes from lastSlot instead of
								// the second turnOrder unit.
								if(this.stateCodes[1] == 13 && this.actionParams[0] == 0xa && (this.enemyStats[this.actionParams[2]][6] == 4 || this.enemyStats[this.actionParams[2]][6] == 5))
								{
									this.counters[4] = this.unitStats[this.turnOrder[0]][27];
									this.counters[5] = this.lastSlot;
								}
								else
								{
									// The player's own head id always goes into counters[4],
									// whichever turnOrder slot it holds.
									if(this.turnOrder[0] == this.activeIndex)
									{
										this.counters[4] = this.unitStats[this.turnOrder[0]][27];
										this.counters[5] = this.unitStats[this.turnOrder[1]][27];
									}
									else
									{
										this.counters[4] = this.unitStats[this.turnOrder[1]][27];
										this.counters[5] = this.unitStats[this.turnOrder[0]][27];
									}
								}
							}
							else
							{
								if(this.battleType == 1)
								{
									this.counters[4] = this.displayOrder[this.entryIndex];
									// Entry duelRound*3 of duelRounds is used; for example, duelRound 2 reads
									// index 6.
									this.counters[5] = this.duelRounds[this.duelRound * 3];
								}
							}
							this.buttonImages[0] = loadImage("/head_" + this.counters[4] + ".png");
							this.buttonImages[1] = loadImage("/head_" + this.counters[5] + ".png");
						}
					}
					else
					{
						if(stage == S_GAUNTLET)
						{
							this.pageIndex = 0;
							pushPage(new String[]{"/uidata/xuanzejineng.uid"}, new int[][]{{0, -1}}, 0, this.collectButtonIds());
							// The skill prompt is shown only on a manual turn where the player
							// moves first.
							if(!this.autoBattle && this.isFirstTurn)
							{
								this.showMessage(GameStrings.promptDialogues[0xd][0], 0);
								this.enqueueAction((byte)1);
							}
						}
						else if(stage == S_MAP)
						{
							this.playerDefending = false;
						}
						else if(stage == 20)
						{
							pushPage(new String[]{"/uidata/tianxiayi.uid"}, new int[][]{{0, -1}}, 1, null);
						}
						else if(stage == 1)
						{
							this.controller.setMode((byte)2);
						}
					}
				}
			}
		}
		// Every stage starts with stageTicks at 0, whichever branch ran.
		this.stageTicks = 0;
	}

	private void setActionTarget(byte value)
	{
		// Only stateCodes[0] changes; the current action in stateCodes[1] is left alone.
		stateCodes[0] = value;
	}
	
	private void dealHand()
	{
		// Four seats; row 0 starts at -1, so seats no unit fills read as empty.
		actionTable = new short[3][4];
		for(int i = 0; i < actionTable[0].length; i++)
		{
			actionTable[0][i] = -1;
		}
		byte[] values = new byte[5];
		byte j = 0;
		// Candidates are units 0 to 2 whose status is not 3, plus 3 and 4 unless their flag is 3,
		// so values never needs more than its five slots.
		for(byte b1 = 0; b1 < 3; b1++)
		{
			if(this.unitStats[b1][11] != 3)
			{
				values[j] = b1;
				j++;
			}
		}
		if(this.faction4State != 3)
		{
			values[j] = 3;
			j++;
		}
		if(this.faction5State != 3)
		{
			values[j] = 4;
			j++;
		}

		// Seat units are drawn by index from the range 0..j-1 that initDraw sets up, and resetDraw
		// closes it afterwards.
		MathUtil.fillPool((byte)0, (byte)(j - 1));
		byte number;
		// At most four seats: five candidates leave one out, and two candidates leave seats 2 and
		// 3 at -1.
		if(j >= 4)
		{
			number = 4;
		}
		else
		{
			number = j;
		}
		for(int i = 0; i < number; i++)
		{
			actionTable[0][i] = (short)values[MathUtil.drawFromPool()];
		}
		MathUtil.clearPool();
		for(int i = 0; i < actionTable[0].length; i++)
		{
			// The player's seat and empty seats keep id 0 in row 1.
			if(actionTable[0][i] != this.activeIndex && actionTable[0][i] != -1)
			{
				actionTable[1][i] = (short)pickCard(actionTable[0][i]);
			}
		}
		for(int i = 0; i < number; i++)
		{
			// If the player got a seat, the prompt is queued and the rest is skipped.
			if(actionTable[0][i] == this.activeIndex)
			{
				this.showMessage(GameStrings.promptDialogues[0x11][0], 0);
				this.enqueueAction((byte)14);
				return;
			}
		}
		this.showMessage(GameStrings.eventMessages[57][0], 0);
		this.enqueueAction((byte)13);
		// k covers all four seats, including empty ones whose id is still 0.
		int k = MathUtil.randomInt(0, 3);
		this.levelUp(this.actionTable[1][k]);
		this.setAction((byte)0);
	}

	/**
	 * value 0 raises the counter of a seat on the side opposite index; value 1 raises counters of
	 * seats already at 1 that are not the player's.
	 */
	private void adjustHandCounts(int index, byte value)
	{
		if(value == 0)
		{
			if(index == 0 || index == 1)
			{
				// With neither seat 2 nor 3 filled nothing changes; with one filled it goes to the
				// other-side seat present; with both filled a coin flip picks one.
				if(this.actionTable[0][2] == -1 && this.actionTable[0][3] == -1)
				{
					return;
				}
				if(this.actionTable[0][2] == -1)
				{
					this.actionTable[2][3]++;
					return;
				}
				if(this.actionTable[0][3] == -1)
				{
					this.actionTable[2][2]++;
					return;
				}
				if(MathUtil.randomInt(0, 1) == 0)
				{
					this.actionTable[2][2]++;
				}
				else
				{
					this.actionTable[2][3]++;
				}
			}
			else if(index == 2 || index == 3)
			{
				// Nothing changes when seats 0 and 1 are both empty.
				if(this.actionTable[0][0] == -1 && this.actionTable[0][1] == -1)
				{
					return;
				}
				if(this.actionTable[0][0] == -1)
				{
					this.actionTable[2][1]++;
					return;
				}
				else if(this.actionTable[0][1] == -1)
				{
					this.actionTable[2][0]++;
					return;
				}
				if(MathUtil.randomInt(0, 1) == 0)
				{
					this.actionTable[2][0]++;
				}
				else
				{
					this.actionTable[2][1]++;
				}
			}
		}
		else if(value == 1)
		{
			// A coin flip chooses between raising only the first matching seat and raising every
			// matching seat among 2 and 3.
			if(MathUtil.randomInt(0, 1) == 0)
			{
				for(int i = 0; i < actionTable[0].length; i++)
				{
					if(this.actionTable[2][i] == 1 && this.actionTable[0][i] != this.activeIndex)
					{
						this.actionTable[2][i]++;
						return;
					}
				}
			}
			else
			{
				for(int i = 0; i < actionTable[0].length; i++)
				{
					if(this.actionTable[2][i] == 1 && this.actionTable[0][i] != this.activeIndex && i > 1)
					{
						this.actionTable[2][i]++;
					}
				}
			}
		}
	}
	
	private byte pickCard(int index)
	{
		// Index 0 to 2 draws from that unit's army, 3 from cityGenerals 0 or 1, 4 from cityGenerals 5,
		// and anything else returns 0.
		if(index >= 3)
		{
			if(index == 3)
			{
				int i = MathUtil.randomInt(0, 1);
				boolean flag = false;
				// With i = 0, cityGenerals[1] is used when enemyStats[0][6] is not 4. With i = 1, it
				// is used when enemyStats[1][6] is 4. Otherwise cityGenerals[0] is used.
				if(i == 0)
				{
					if(this.enemyStats[0][6] != 4)
					{
						flag = true;
					}
					else
					{
						flag = false;
					}
				}
				else if(i == 1)
				{
					if(this.enemyStats[1][6] == 4)
					{
						flag = true;
					}
					else
					{
						flag = false;
					}
				}
				int k = 0;
				if(!flag)
				{
					k = MathUtil.randomInt(0, this.cityGenerals[0].size - 1);
					return this.cityGenerals[0].get(k)[0];
				}
				else
				{
					k = MathUtil.randomInt(0, this.cityGenerals[1].size - 1);
					return this.cityGenerals[1].get(k)[0];
				}
			}
			else if(index == 4)
			{
				int k = MathUtil.randomInt(0, this.cityGenerals[5].size - 1);
				return this.cityGenerals[5].get(k)[0];
			}
			else
			{
				return 0;
			}
		}
		else
		{
			int k = MathUtil.randomInt(0, this.armies[index].size - 1);
			return this.armies[index].get(k)[0];
		}
	}
	
	private void setAction(byte action)
	{
		// Every call resets phase and actionKind, so the new action starts from its first phase.
		this.stateCodes[1] = action;
		this.phase = 0;
		this.actionKind = -1;
		if(action == 2)
		{
			this.chosenIndex = 0;
		}
		else if(action == 0)
		{
			this.choice = 0;
		}
		else if(action == 0xd)
		{
			if(this.actionParams[0] == 0xa)
			{
				// -3 when the enemy's column 6 equals the unit's column 24, -2 when it is 0,
				// otherwise -1.
				if(this.enemyStats[this.actionParams[2]][6] == this.unitStats[this.activeUnit][24])
				{
					this.actionKind = -3;
				}
				else if(this.enemyStats[this.actionParams[2]][6] == 0)
				{
					this.actionKind = -2;
				}
				else if(this.enemyStats[this.actionParams[2]][6] != this.unitStats[this.activeUnit][24])
				{
					this.actionKind = -1;
				}
			}
			this.hoverIndex = 0;
		}
		else if(action == 0xa)
		{
			this.phase = 0;
			int x = 0;
			int y = 0;
			// The animation target is one cell (36 px) ahead in the facing direction, in screen
			// coordinates. For example, facing 2 at pixel (90,126) with camera (0,0) gives
			// (90,162).
			if(this.unitStats[this.activeUnit][16] == 1)
			{
				x = 0;
				y = -36;
			}
			else if(this.unitStats[this.activeUnit][16] == 2)
			{
				x = 0;
				y = 36;
			}
			else if(this.unitStats[this.activeUnit][16] == 3)
			{
				x = -36;
				y = 0;
			}
			else if(this.unitStats[this.activeUnit][16] == 4)
			{
				x = 36;
				y = 0;
			}
			this.setFrameRange(this.animFrames, 0, this.unitStats[this.activeUnit][12] - this.camera[0][0] + x, this.unitStats[this.activeUnit][13] - this.camera[0][1] + y);
		}
		// Status becomes 1 for action 11 and 0 for any other action, but 2 and 3 are never
		// overwritten.
		if(action == 0xb)
		{
			if(this.unitStats[this.activeUnit][11] != 3 && this.unitStats[this.activeUnit][11] != 2)
			{
				this.unitStats[this.activeUnit][11] = 1;
			}
		}
		else if(this.unitStats[this.activeUnit][11] != 3 && this.unitStats[this.activeUnit][11] != 2)
		{
			this.unitStats[this.activeUnit][11] = 0;
		}
		// Layouts open only when the acting unit is the player's.
		if(this.activeUnit == this.activeIndex)
		{
			if(action == 8)
			{
				this.viewedLord = this.pathResult[1];
				pushPage(new String[]{"/uidata/chakanwujiang.uid"}, new int[][]{{0, -1}}, 1, this.collectButtonIds());
			}
			else if(action == 9)
			{
				this.selectedCity = this.pathResult[2];
				pushPage(new String[]{"/uidata/chakanchengchi.uid"}, new int[][]{{0, -1}}, 1, this.collectButtonIds());
			}
			else if(action == 0)
			{
				if(this.activeUnit == this.activeIndex)
				{
					// A unit with status 2 gets only the main layout; otherwise the map-operation
					// layout is stacked on top.
					if(this.unitStats[this.activeUnit][11] == 2)
					{
						pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
					}
					else
					{
						pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"}, new int[][]{{0, -1}, {3, 0}}, 2, null);
					}
				}
			}
			else if(action == 3)
			{
				pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/chakanditu.uid"}, new int[][]{{0, -1}, {2, -1}}, 2, this.collectButtonIds());
			}
			else if(action == 2)
			{
				pushPage(new String[]{"/uidata/jinnang.uid"}, new int[][]{{0, -1}}, 1, this.collectButtonIds());
			}
			else if(action == 7)
			{
				pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/chakanditu.uid"}, new int[][]{{0, -1}, {2, -1}}, 2, this.collectButtonIds());
				// The cursor cell maps to pixels as (cell+1)*36 minus the player's camera. For
				// example, cell (2,4) with camera (36,0) gives (72,180).
				this.setFrameRange(this.animFrames, 0, (this.cursorCell[0] + 1) * 36 - this.camera[this.activeIndex][0], (this.cursorCell[1] + 1) * 36 - this.camera[this.activeIndex][1]);
			}
			else if(action == 5)
			{
				pushPage(new String[]{"/uidata/chakanwujiang.uid"}, new int[][]{{0, -1}}, 1, this.collectButtonIds());
			}
			else if(action == 6)
			{
				pushPage(new String[]{"/uidata/chengchichakan.uid"}, new int[][]{{0, -1}}, 1, this.collectButtonIds());
			}
			else if(action == -3)
			{
				pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
				this.pageIndex = 0;
			}
		}
	}

	private void updateUnit(int[][] units, byte unit)
	{
		// Movement runs only while the current action is 11.
		if(this.stateCodes[1] == 11)
		{
			if(units[unit][20] > 0)
			{
				// A stop recorded earlier and not yet consumed restores the saved flags and enters
				// action 12 before any pixel is moved.
				if(units[unit][25] == 1 && units[unit][26] == 0)
				{
					for(int i = 0; i < this.flags.length; i++)
					{
						this.flags[i] = this.discardGrid[unit][i];
					}
					units[unit][25] = 0;
					this.setAction((byte)12);
					return;
				}
				units[unit][26] = 1;
				// 每走满一格(36像素)结算一次
				this.bankerSeat += units[unit][17];
				// Facing 1 moves up (row -1), 2 down (row +1), 3 left (column -1) and 4 right
				// (column +1). For example, at 5 px per frame the accumulator reaches 40 after 8
				// frames, resets to 0, and the pixel is snapped to the cell centre, so row 3 gives
				// 126.
				if(units[unit][16] == 1)
				{
					units[unit][13] -= units[unit][17];
					if(this.bankerSeat >= 36)
					{
						this.bankerSeat = 0;
						units[unit][20]--;
						units[unit][19]--;
						units[unit][13] = (short)(units[unit][19] * 36 + 18);
						// The check runs on the new cell after snapping. A stop cell ends the move
						// now if steps remain; on the last step its flags are saved in discardGrid
						// and marks 25/26 are set instead.
						this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].layerRects);
						if(this.flags[4] == 2)
						{
							if(units[unit][20] != 0)
							{
								this.setAction((byte)12);
							}
							else
							{
								units[unit][25] = 1;
								units[unit][26] = 0;
								for(int i = 0; i < this.flags.length; i++)
								{
									this.discardGrid[unit][i] = this.flags[i];
								}
							}
						}
						// Mode 0 looks for events in passing; code 0xb interrupts the move with
						// action 13 and stores turnOrder in reverse order.
						this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].layerRects, this.npcTable, this.turnOrder, (byte)0);
						if(this.actionParams[0] == 0xb)
						{
							this.lastPositions[0] = this.turnOrder[1];
							this.lastPositions[1] = this.turnOrder[0];
							this.setAction((byte)13);
							return;
						}
					}
				}
				else
				{
					if(units[unit][16] == 2)
					{
						// Same settling as facing 1, with y growing and the row increasing.
						units[unit][13] += units[unit][17];
						if(this.bankerSeat >= 36)
						{
							this.bankerSeat = 0;
							units[unit][20]--;
							units[unit][19]++;
							units[unit][13] = (short)(units[unit][19] * 36 + 18);
							this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].layerRects);
							if(this.flags[4] == 2)
							{
								if(units[unit][20] != 0)
								{
									this.setAction((byte)12);
								}
								else
								{
									units[unit][25] = 1;
									units[unit][26] = 0;
									for(int i = 0; i < this.flags.length; i++)
									{
										this.discardGrid[unit][i] = this.flags[i];
									}
								}
							}
							this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].layerRects, this.npcTable, this.turnOrder, (byte)0);
							if(this.actionParams[0] == 0xb)
							{
								this.lastPositions[0] = this.turnOrder[1];
								this.lastPositions[1] = this.turnOrder[0];
								this.setAction((byte)13);
								return;
							}
						}
					}
					else if(units[unit][16] == 3)
					{
						// Same settling on the x axis, with the column decreasing.
						units[unit][12] -= units[unit][17];
						if(this.bankerSeat >= 36)
						{
							this.bankerSeat = 0;
							units[unit][20]--;
							units[unit][18]--;
							units[unit][12] = (short)(units[unit][18] * 36 + 18);
							this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].layerRects);
							if(this.flags[4] == 2)
							{
								if(units[unit][20] != 0)
								{
									this.setAction((byte)12);
								}
								else
								{
									units[unit][25] = 1;
									units[unit][26] = 0;
									for(int i = 0; i < this.flags.length; i++)
									{
										this.discardGrid[unit][i] = this.flags[i];
									}
								}
							}
							this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].layerRects, this.npcTable, this.turnOrder, (byte)0);
							if(this.actionParams[0] == 0xb)
							{
								this.lastPositions[0] = this.turnOrder[1];
								this.lastPositions[1] = this.turnOrder[0];
								this.setAction((byte)13);
								return;
							}
						}
					}
					else if(units[unit][16] == 4)
					{
						// Same settling on the x axis, with the column increasing.
						units[unit][12] += units[unit][17];
						if(this.bankerSeat >= 36)
						{
							this.bankerSeat = 0;
							units[unit][20]--;
							units[unit][18]++;
							units[unit][12] = (short)(units[unit][18] * 36 + 18);
							this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].layerRects);
							if(this.flags[4] == 2)
							{
								if(units[unit][20] != 0)
								{
									this.setAction((byte)12);
								}
								else
								{
									units[unit][25] = 1;
									units[unit][26] = 0;
									for(int i = 0; i < this.flags.length; i++)
									{
										this.discardGrid[unit][i] = this.flags[i];
									}
								}
							}
							this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].layerRects, this.npcTable, this.turnOrder, (byte)0);
							if(this.actionParams[0] == 0xb)
							{
								this.lastPositions[0] = this.turnOrder[1];
								this.lastPositions[1] = this.turnOrder[0];
								this.setAction((byte)13);
								return;
							}
						}
					}
				}
				// The camera follows on every moving frame, not only when a cell is completed.
				PathFinder.moveCamera(unit, units, (byte)36, (byte)36, this.camera, 240, 280, this.sprites[0].gridSize, (byte)0, this.mapState);
			}
			else
			{
				// With no steps left, mode 1 resolves the landing cell.
				if(units[unit][20] <= 0)
				{
					this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].layerRects, this.npcTable, this.turnOrder, (byte)1);
					// Event 0 ends the turn with action -3 and clears actionCounter; units 0 to 2
					// then run performRandomAction.
					if(this.actionParams[0] == 0)
					{
						this.setAction((byte)-3);
						this.actionCounter = 0;
						if(this.activeUnit < 3)
						{
							this.performRandomAction();
						}
					}
					else
					{
						if(this.actionParams[0] == 0xa)
						{
							// lastPositions[0] becomes the first unit 0 to 2 whose column 24
							// matches the enemy's column 6. If none matches, it keeps its previous
							// value.
							for(byte j = 0; j < 3; j++)
							{
								if(this.enemyStats[this.actionParams[2]][6] == this.unitStats[j][24])
								{
									this.lastPositions[0] = j;
									break;
								}
							}
							this.lastPositions[1] = this.activeUnit;
						}
						this.setAction((byte)13);
					}
				}
			}
		}
	}


    /*
     * Runs a turn-based strategy loop over six unit slots, with unit data in `unitStats`, city data in
     * `enemyStats` and item, card and tactic lists per team. `advanceTurn` moves the active slot, and
     * each time the turn comes back to `activeIndex` it advances the calendar and grows every city.
     * `showEventDialog`, `resolveAction` and `executeAction` change those shared arrays, build a
     * message from `GameStrings`, and then pick the next step through `enqueueAction`/`setAction`.
     * `buildActionFlags` finds whether a tactic has a target: it searches for a unit or a city, or
     * checks `actionParams[2]`. `executeAction` reads its unit target from `pathResult[1]` and its
     * city target from `pathResult[2]`.
     */
    /*
     * The private methods change the fields below in place. The shown methods never copy or reallocate
     * these arrays, so every change is visible at once to every other method.
     */

    /**
     * `pendingFlag` is written only in `executeAction` case 6, where it clears `unitStats` column
     * 20. `phase` is set to 2 each time `resolveAction` follows up with action 11.
     */
    private byte pendingFlag;
    /**
     * `unitStats` rows are unit slots, and `advanceTurn` cycles slots 0 to 5. Column 24 indexes
     * `factionNames`, column 27 indexes `generalNames`, column 21 is the amount moved between
     * units, and column 11 equal to 3 makes a slot skipped. `activeIndex` is the slot whose turn
     * triggers the calendar step.
     */
    public int[][] grid;
    /**
     * `pathResult` has four entries. Index 1 is read as a target unit and index 2 as a target
     * city.
     *
     * Chooses the message or screen for an event code. Codes 1 to 9 show a building text, 10 opens
     * a city screen, and 11 announces an encounter. Any other code only resets the paging.
     */
    private void showEventDialog(int eventType) {
        pageIndex = 0;
        menuIndex = 0;
        // Codes 1 to 9 map to `buildingDescriptions[6 + eventType]`. For example, code 3 reads
        // entry 9.
        if (eventType == 1 || eventType == 2 || eventType == 3
                || eventType == 4 || eventType == 5 || eventType == 6
                || eventType == 7 || eventType == 8 || eventType == 9) {
            showMessage(GameStrings.buildingDescriptions[(6 + eventType)], 0);
            enqueueAction((byte) 19);

        } else if (eventType == 10) {
            // These counters start from zero each time a city screen opens, so values from an
            // earlier visit do not carry over.
            adjustedForce = 0;
            adjustedGold = 0;
            adjustCounter = 0;
            // Column 6 of the city in `actionParams[2]` holds its owner. A city owned by another
            // faction opens the second screen set, while an own or unowned city (owner 0) opens
            // the in-city set.
            if (enemyStats[actionParams[2]][6] != unitStats[activeIndex][24]
                    && enemyStats[actionParams[2]][6] != 0) {
                pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/luguochengchi.uid"},
                        new int[][]{{0, -1}, {2, -1}}, 2, null);

            } else {
                // `autoCapture` is true only for an unowned city, so an own city leaves it false.
                if (enemyStats[actionParams[2]][6] != 0) {
                    autoCapture = false;

                } else {
                    autoCapture = true;
                }
                pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/chengneicaozuo.uid"},
                        new int[][]{{0, -1}, {2, -1}}, 2, null);
            }

        } else if (eventType == 11) {
            // The message names the party that is not the active one. If `turnOrder[0]` is the
            // active slot, it describes `turnOrder[1]`, and otherwise it describes `turnOrder[0]`.
            actionType = 0;
            if (turnOrder[0] == activeIndex) {
                // Factions 6, 7 and 8 have fixed texts 84 to 86. Any other faction gets a sentence
                // built from `battleDialogues` and its faction name.
                if (unitStats[turnOrder[1]][24] == 6) {
                    showMessage(GameStrings.eventMessages[84][0], 0);
                } else if (unitStats[turnOrder[1]][24] == 7) {
                    showMessage(GameStrings.eventMessages[85][0], 0);
                } else if (unitStats[turnOrder[1]][24] == 8) {
                    showMessage(GameStrings.eventMessages[86][0], 0);
                } else {
                    showMessage(new StringBuffer().append(GameStrings.battleDialogues[0][0]).append(GameStrings.factionNames[unitStats[turnOrder[1]][24]]).append(GameStrings.battleDialogues[0][1]).toString(), 0);
                }
                // Both branches queue action 4, so the follow-up step does not depend on who is
                // active.
                enqueueAction((byte) 4);
            } else {
                if (unitStats[turnOrder[0]][24] == 6) {
                    showMessage(GameStrings.eventMessages[84][0], 0);
                } else if (unitStats[turnOrder[0]][24] == 7) {
                    showMessage(GameStrings.eventMessages[85][0], 0);
                } else if (unitStats[turnOrder[0]][24] == 8) {
                    showMessage(GameStrings.eventMessages[86][0], 0);
                } else {
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.battleDialogues[1][0]).append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.battleDialogues[1][2]).toString(), 0);
                }
                enqueueAction((byte) 4);
            }
        }
    }

    /**
     * Passes the turn to the next slot not in state 3, then redraws the main screen and recomputes
     * reach. A full round, when the turn comes back to `activeIndex`, also advances the day
     * counter and applies city growth.
     */
    private void advanceTurn() {
        // Clears the busy flag and paging first, so the new slot starts with a fresh screen state.
        playerDefending = false;
        pageIndex = 0;
        // Slots wrap modulo 6. For example, slot 5 becomes 6 and is reset to 0.
        activeUnit++;
        if (activeUnit >= 6) {
            activeUnit = 0;
        }

        // Skip units whose state is 3
        while (unitStats[activeUnit][11] == 3) {
            activeUnit++;
            if (activeUnit >= 6) {
                activeUnit = 0;
            }
        }

        // Only slots 0 to 2 are checked. Once such a slot's `pendingLists` entry is empty, column
        // 30 is set to 1 and column 23 to 5. The guard on column 30 makes this happen once.
        if (activeUnit < 3) {
            if (unitStats[activeUnit][30] != 1) {
                if (pendingLists[activeUnit].size == 0) {
                    unitStats[activeUnit][30] = 1;
                    unitStats[activeUnit][23] = 5;
                }
            }
        }
        int i;
        // The calendar and the city growth advance once the turn comes back to activeIndex
        if (activeUnit == activeIndex) {
            // `dayCount` rolls over only after it exceeds 10. It goes 0, 1, …, 10, 11 and then
            // back to 0, so a month takes eleven rounds.
            dayCount++;
            if (dayCount > 10) {
                dayCount = 0;
                monthCount++;
                // Month 6 starts auto battle with `actionType` 2 in place of the month sound 29.
                if (monthCount == 6) {
                    autoBattle = true;
                    actionType = 2;
                } else {
                    SoundManager.playSound(29);
                }
                // After month 12 the month wraps to 1 and the year increments. At 999 the year
                // stays put and the month is pinned at 12. `enterStage(21)` still runs on every
                // wrap.
                if (monthCount > 12) {
                    monthCount = 1;
                    year++;
                    if (year >= 999) {
                        year = 999;
                        monthCount = 12;
                    }
                    enterStage((byte) 21);
                }
                // Runs on every month change, including a year wrap, so the displayed time follows
                // `year` and `monthCount`.
                loadTimeImages(year, monthCount);
            }

            // Each city adds the `growthTable` row whose column 0 equals the city's column 5. Row
            // columns 2, 3 and 4 feed city columns 11, 9 and 10. Only column 11 is held at 999999.
            for (int i4 = 0; i4 < enemyStats.length; i4++) {
                if (enemyStats[i4][6] != 0) {
                    for (i = 0; i < 5; i++) {
                        if (enemyStats[i4][5] == growthTable[i][0]) {
                            if (enemyStats[i4][11] < 999999) {
                                enemyStats[i4][11] += growthTable[i][2];
                            } else {
                                enemyStats[i4][11] = 999999;
                            }
                            enemyStats[i4][9] += growthTable[i][3];
                            enemyStats[i4][10] += growthTable[i][4];
                        }
                    }

                } else {
                    // Unowned cities grow at a tenth of the rate
                    for (i = 0; i < 5; i++) {
                        if (enemyStats[i4][5] == growthTable[i][0]) {
                            if (enemyStats[i4][11] < 999999) {
                                enemyStats[i4][11] += growthTable[i][2] / 10;
                            } else {
                                enemyStats[i4][11] = 999999;
                            }
                            enemyStats[i4][9] += growthTable[i][3] / 10;
                            enemyStats[i4][10] += growthTable[i][4] / 10;
                        }
                    }
                }
            }
            // Reset only on the round boundary, so other turns leave `stackDepth` unchanged.
            stackDepth = 1;
        }

        // Rebuilt every turn, whether or not the round advanced.
        populateScreen("/uidata/zhujiemian.uid");
        int i6;
        // Reach uses the `activeSlot` override when it is set, and otherwise the new `activeUnit`.
        if (activeSlot != -1) {
            PathFinder.setCameraTarget(mapState, unitStats, activeSlot, (byte) 1);

        } else {
            PathFinder.setCameraTarget(mapState, unitStats, activeUnit, (byte) 1);
        }

        // Clears the previous task code and city index, so the next turn cannot reuse a target
        // chosen earlier.
        for (i6 = 0; i6 < actionParams.length; i6++) {
            actionParams[i6] = 0;
        }
    }

    /**
     * Gives each unequipped card in a team's army an item from that team's bag. A card counts as
     * unequipped when column 12 is 0. If the card's column 1 is above its column 2, it takes an
     * item whose `boardStats` column 1 is nonzero, and otherwise one whose column 2 is nonzero.
     * The card stores the item id in column 12 and the item stores the card id in column 5.
     */
    private void assignPendingTargets(int teamIndex) {
        for (int i = 0; i < armies[teamIndex].size; i++) {
            if (cardStats[armies[teamIndex].get(i)[0]][12] == 0) {
                if (cardStats[armies[teamIndex].get(i)[0]][1] > cardStats[armies[teamIndex].get(i)[0]][2]) {
                    for (int i2 = 0; i2 < bags[teamIndex].size; i2++) {
                        if (boardStats[bags[teamIndex].get(i2)[0]][1] != 0) {
                            // Each link is written from both sides. Card column 12 holds the item,
                            // item column 5 holds the card, and item column 6 is cleared.
                            // `executeAction` case 5 uses item column 5 to find and detach the
                            // card later.
                            cardStats[armies[teamIndex].get(i)[0]][12] = (short) bags[teamIndex].get(i2)[0];
                            boardStats[bags[teamIndex].get(i2)[0]][6] = 0;
                            boardStats[bags[teamIndex].get(i2)[0]][5] = (short) armies[teamIndex].get(i)[0];
                            cardStats[armies[teamIndex].get(i)[0]][14] = boardStats[bags[teamIndex].get(i2)[0]][1];
                            // Column 17 is base column 1 plus the bonus in column 14. For example,
                            // a base of 30 with a bonus of 5 gives 35.
                            cardStats[armies[teamIndex].get(i)[0]][17] = (short) (cardStats[armies[teamIndex].get(i)[0]][1] + cardStats[armies[teamIndex].get(i)[0]][14]);
                            bags[teamIndex].removeAt(i2);
                            // One item a card: a second would replace this one, which has
                            // already left the bag.
                            break;
                        }
                    }
                } else {
                    for (int i3 = 0; i3 < bags[teamIndex].size; i3++) {
                        if (boardStats[bags[teamIndex].get(i3)[0]][2] != 0) {
                            cardStats[armies[teamIndex].get(i)[0]][12] = (short) bags[teamIndex].get(i3)[0];
                            boardStats[bags[teamIndex].get(i3)[0]][6] = 0;
                            boardStats[bags[teamIndex].get(i3)[0]][5] = (short) armies[teamIndex].get(i)[0];
                            cardStats[armies[teamIndex].get(i)[0]][15] = boardStats[bags[teamIndex].get(i3)[0]][2];
                            // Same rule for the other stat: column 18 is base column 2 plus bonus
                            // column 15.
                            cardStats[armies[teamIndex].get(i)[0]][18] = (short) (cardStats[armies[teamIndex].get(i)[0]][2] + cardStats[armies[teamIndex].get(i)[0]][15]);
                            bags[teamIndex].removeAt(i3);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Settles a meeting between `attackerIdx` and `defenderIdx`, changing rows of `shadowStats` as
     * well as `unitStats`. A normal attacker (slot below 3 or 6 and up) either meets a special
     * defender in slots 3 to 5 or trades column 21 with an ordinary defender. An attacker in slots
     * 3 to 5 instead gives a gift based on its faction and is then removed. Every path ends by
     * choosing the next action.
     */
    private void resolveAction(int[][] shadowStats, byte attackerIdx, byte defenderIdx, byte combatMode) {
        int y1MOD;
        int gold1MOD;

        // Slots 3 to 5 are handled as gift givers further down, and every other attacker index
        // goes through this branch.
        if (attackerIdx < 3 || attackerIdx >= 6) {
            if (defenderIdx >= 3 && defenderIdx < 6) {
                if (unitStats[defenderIdx][24] == 6) {
                    showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[attackerIdx][27]]).append(GameStrings.eventMessages[78][0]).toString(), 0);
                } else if (unitStats[defenderIdx][24] == 7) {
                    showMessage(new StringBuffer().append(GameStrings.eventMessages[79][0]).append(GameStrings.generalNames[unitStats[attackerIdx][27]]).append(GameStrings.eventMessages[79][1]).toString(), 0);
                } else if (unitStats[defenderIdx][24] == 8) {
                    // Faction 8 takes a tenth of the attacker's column 21, truncated. For example,
                    // 257 loses 25 and keeps 232.
                    y1MOD = unitStats[attackerIdx][21] / 10;
                    unitStats[attackerIdx][21] -= y1MOD;
                    showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[attackerIdx][27]]).append(GameStrings.eventMessages[80][0]).append(GameStrings.factionNames[unitStats[attackerIdx][24]]).append(GameStrings.eventMessages[80][1]).append(y1MOD).append(GameStrings.eventMessages[80][2]).toString(), 0);
                }
                enqueueAction((byte) 10);
                // The attacker is marked state 2 and column 28 goes up by 2, for both special and
                // ordinary defenders.
                shadowStats[attackerIdx][11] = 2;
                shadowStats[attackerIdx][28] += 2;

                // The active unit's `flags` are copied into its `discardGrid` row. When `flags[4]`
                // is 2 (a fork), the row also gets column 25 = 1 and column 26 = 0, so a side whose
                // turn ends here, player or computer, takes the fork's turn when it moves again.
                for (int i = 0; i < flags.length; i++) {
                    discardGrid[activeUnit][i] = flags[i];
                    if (flags[4] == 2) {
                        shadowStats[activeUnit][25] = 1;
                        shadowStats[activeUnit][26] = 0;
                    }
                }
                // In mode 0, if the active unit is not the attacker, the next action is 12 when
                // `flags[4]` is 2 and 11 (with phase 2) otherwise. In every other case it is -3
                // and `actionCounter` restarts.
                if (combatMode == 0) {
                    if (activeUnit != attackerIdx) {
                        if (flags[4] == 2) {
                            setAction((byte) 12);
                            return;
                        } else {
                            setAction((byte) 11);
                            phase = 2;
                            return;
                        }
                    }
                    setAction((byte) -3);
                    actionCounter = 0;
                    return;
                }
                setAction((byte) -3);
                actionCounter = 0;
                return;
            }
            int y1MOD2;
            int gold1MOD2;

            int gold2MOD2 = 0;
            int y2MOD2 = 0;
            int gold1MOD3 = 0;
            int y1MOD3 = 0;

            int transferPerRound2;
            // Mode 0 moves 4% and 8%, and any other mode moves 1% and 2%.
            if (combatMode == 0) {
                y1MOD2 = 4;
                transferPerRound2 = 8;

            } else {
                y1MOD2 = 1;
                transferPerRound2 = 2;
            }

            // Both amounts are figured from the attacker's column 21 before anything is
            // subtracted. With 500 in mode 0, the first gives 20 and the second 40.
            gold1MOD = ((shadowStats[attackerIdx][21] * y1MOD2) / 100);
            gold1MOD2 = ((shadowStats[attackerIdx][21] * transferPerRound2) / 100);
            // The first amount moves between the two units' column 21, and the second amount moves
            // between their column 22. What one side loses, the other gains.
            shadowStats[attackerIdx][21] -= gold1MOD;
            shadowStats[attackerIdx][22] -= gold1MOD2;
            shadowStats[defenderIdx][21] += gold1MOD;
            shadowStats[defenderIdx][22] += gold1MOD2;
            shadowStats[attackerIdx][11] = 2;

            shadowStats[attackerIdx][28] += 2;
            for (int i = 0; i < flags.length; i++) {
                discardGrid[activeUnit][i] = flags[i];
                if (flags[4] == 2) {
                    shadowStats[activeUnit][25] = 1;
                    shadowStats[activeUnit][26] = 0;
                }
            }
            if (combatMode == 0) {
                if (activeUnit != attackerIdx) {
                    if (flags[4] == 2) {
                        setAction((byte) 12);
                        return;
                    } else {
                        setAction((byte) 11);
                        phase = 2;
                        return;
                    }
                }
                setAction((byte) -3);
                actionCounter = 0;
                return;
            }
            setAction((byte) -3);
            actionCounter = 0;
            return;
        }
        // Gifts from special attackers. Faction 6 gives either the item at `itemList` position
        // `actionArgs[1]` (when `actionArgs[0]` is 1) or `actionArgs[1]` added to column 21 (when
        // it is 2).
        if (unitStats[attackerIdx][24] == 6) {
            byte itemIndex;
            if (actionArgs[0] == 1) {
                itemIndex = itemList.get(actionArgs[1])[0];
                // The item leaves the shared `itemList` and joins both of the defender's lists, so
                // `executeAction` case 5 can later find it in either one.
                itemList.removeAt(actionArgs[1]);
                bagsByTeam[defenderIdx].add(itemIndex);
                bags[defenderIdx].add(itemIndex);
                showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[88][0]).append(GameStrings.weaponNames[itemIndex]).append(GameStrings.eventMessages[88][1]).toString(), 0);
                enqueueAction((byte) 10);

            } else if (actionArgs[0] == 2) {
                unitStats[defenderIdx][21] += actionArgs[1];
                showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[89][0]).append(actionArgs[1]).append(GameStrings.eventMessages[88][1]).toString(), 0);
                enqueueAction((byte) 10);
            }
        } else if (unitStats[attackerIdx][24] == 7) {
            // Faction 7 adds four tactics, mapping `actionArgs[2..5]` through `tacticDraws`. The
            // message names only the ones from `actionArgs[4]` and `[5]`.
            for (int i5 = 2; i5 < 6; i5++) {
                effectSlots[defenderIdx].add((byte) tacticDraws[actionArgs[i5]][0]);
            }
            showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[90][0]).append(GameStrings.tacticNames[tacticDraws[actionArgs[4]][0]]).append(GameStrings.eventMessages[90][1]).append(GameStrings.tacticNames[tacticDraws[actionArgs[5]][0]]).append(GameStrings.eventMessages[90][2]).toString(), 0);
            enqueueAction((byte) 10);

        } else if (unitStats[attackerIdx][24] == 8) {
            // Faction 8 hands over its whole column 21. The message is built before the attacker's
            // value is zeroed, so it still shows the amount given.
            unitStats[defenderIdx][21] += unitStats[attackerIdx][21];
            showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[91][0]).append(GameStrings.factionNames[unitStats[defenderIdx][24]]).append(GameStrings.eventMessages[91][1]).append(unitStats[attackerIdx][21]).append(GameStrings.eventMessages[91][2]).toString(), 0);
            enqueueAction((byte) 10);
            unitStats[attackerIdx][21] = 0;
        }
        // The special attacker's faction is removed after its gift. Then the follow-up action
        // depends on whether that attacker was the active unit.
        removeUnit((byte) unitStats[attackerIdx][24]);
        if (activeUnit == attackerIdx) {
            setAction((byte) -3);
            actionCounter = 0;
            return;
        } else if (flags[4] == 2) {
            setAction((byte) 12);
            return;
        } else {
            setAction((byte) 11);
            phase = 2;
            return;
        }
    }

    /**
     * Returns true at the first entry in unit `which`'s tactic list that equals `skillId`. An
     * empty list returns false.
     */
    private boolean hasSkillInList(byte skillId, byte which) {
        for (int i = 0; i < effectSlots[which].size; i++) {
            if (effectSlots[which].get(i)[0] == skillId) {
                return true;
            }
        }
        return false;
    }

    // [0]: action usable, [1]: target unit, [2]: target city
    private byte[] buildActionFlags(byte activeTask) {
        // Entry 0 marks the action usable. Entries 1 and 2 carry the unit or city the finders
        // return, and a finder result of -1 leaves entry 0 at 0. Tasks 5, 9, 10 and 15 need a
        // unit, and tasks 8, 11, 14 and 17 need a city. Task 7 is always usable, and any other
        // task returns all zeros.
        byte[] actionFlags = new byte[3];
        // Both result flags restart at false, so only a following `executeAction` can set them.
        actionDone = false;
        showScore = false;

        if (activeTask == 5 || activeTask == 9 || activeTask == 10 || activeTask == 15) {
            actionFlags[1] = PathFinder.pickRandomNeighbor(camera, unitStats, activeUnit, activeIndex);
            if (actionFlags[1] != -1) {
                actionFlags[0] = 1;
            }

        } else if (activeTask == 8 || activeTask == 11 || activeTask == 14 || activeTask == 17) {
            actionFlags[2] = PathFinder.pickRandomCity(camera, enemyStats, (byte) unitStats[activeUnit][24], activeIndex);
            if (actionFlags[2] != -1) {
                actionFlags[0] = 1;
            }

        } else if (activeTask == 6) {
            // Task 6 accepts `actionParams[2]` from 1 to 9 except 2 and 7. For example, 4 is
            // usable and 7 is not.
            if (actionParams[2] != 7 && actionParams[2] != 2 && actionParams[2] >= 1 && actionParams[2] <= 9) {
                actionFlags[0] = 1;
            }

        } else if (activeTask == 7) {
            actionFlags[0] = 1;
        }
        return actionFlags;
    }

    /**
     * Applies tactic `activeTask` to the unit in `pathResult[1]` or the city in `pathResult[2]`,
     * shows the outcome and queues action 5. Cases whose target check fails return without a
     * message. Tasks 12, 13 and 16 always do nothing. Most successful cases set `actionDone`.
     */
    private void executeAction(byte activeTask) {
        int itemIndex;
        switch (activeTask) {
            case 5:
                // Case 5 moves one random item of the target into both of the active unit's lists.
                // An empty target list gives the failure text from `eventMessages[46]` instead.
                if (bagsByTeam[pathResult[1]].size > 0) {
                    int randomFactionItem = MathUtil.randomInt(0, bagsByTeam[pathResult[1]].size - 1);
                    byte itemIndex1 = bagsByTeam[pathResult[1]].get(randomFactionItem)[0];
                    boardStats[itemIndex1][6] = (short) unitStats[activeUnit][24];
                    bags[activeUnit].add(bagsByTeam[pathResult[1]].get(randomFactionItem));
                    bagsByTeam[activeUnit].add(bagsByTeam[pathResult[1]].get(randomFactionItem));
                    bagsByTeam[pathResult[1]].removeAt(randomFactionItem);

                    int j = 0;
                    // The target's `bags` list is searched by item id, because positions there
                    // need not match the random index used in `bagsByTeam`. An item fitted to a
                    // card is not in `bags`, so nothing is found there.
                    while (j < bags[pathResult[1]].size) {
                        if (bags[pathResult[1]].get(j)[0] != itemIndex1) {
                            j++;
                        } else {
                            bags[pathResult[1]].removeAt(j);
                            break;
                        }
                    }

                    // A moved item that was fitted to a card (column 5 nonzero) is detached. The
                    // card's total drops back to its base (17 to 1, or 18 to 2), the bonus and
                    // card column 12 are cleared, and the item's column 5 is cleared.
                    if (boardStats[itemIndex1][5] != 0) {
                        if (boardStats[itemIndex1][1] != 0) {
                            cardStats[boardStats[itemIndex1][5]][17] = cardStats[boardStats[itemIndex1][5]][1];
                            cardStats[boardStats[itemIndex1][5]][14] = 0;

                        } else if (boardStats[itemIndex1][2] != 0) {
                            cardStats[boardStats[itemIndex1][5]][18] = cardStats[boardStats[itemIndex1][5]][2];
                            cardStats[boardStats[itemIndex1][5]][15] = 0;
                        }
                        cardStats[boardStats[itemIndex1][5]][12] = 0;
                        boardStats[itemIndex1][5] = 0;
                    }

                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.weaponNames[itemIndex1]).toString(), 0);
                    enqueueAction((byte) 5);
                    updateEffect(0, chosenIndex, -1, activeUnit);
                    actionDone = true;
                    break;
                }
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.eventMessages[46][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.eventMessages[46][1]).append(GameStrings.tacticNames[activeTask]).append(GameStrings.eventMessages[46][2]).toString(), 0);
                enqueueAction((byte) 5);
                updateEffect(0, chosenIndex, -1, activeUnit);
                actionDone = true;
                break;
            case 6:
                // Case 6 clears the active unit's column 20, sets action 11 and turns on
                // `showScore`.
                pendingFlag = 0;
                unitStats[activeUnit][20] = pendingFlag;
                setAction((byte) 11);
                updateEffect(0, chosenIndex, -1, activeUnit);
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).toString(), 0);
                enqueueAction((byte) 5);
                actionDone = true;
                showScore = true;
                break;
            case 7:
                // This local array hides the `stackDepth` field, so the field stays unchanged.
                // Each roll lies between 4 and 18 and is redrawn while it is 14. The two rolls may
                // be equal, and the same tactic is then added twice.
                int[] stackDepth = new int[2];
                // Roll two tactics, never index 14
                for (int i = 0; i < 2; i++) {
                    stackDepth[i] = MathUtil.randomInt(4, 18);
                    while (stackDepth[i] == 14) {
                        stackDepth[i] = MathUtil.randomInt(4, 18);
                    }
                }
                updateEffect(0, chosenIndex, -1, activeUnit);
                effectSlots[activeUnit].add((byte) tacticDraws[stackDepth[0]][0]);
                effectSlots[activeUnit].add((byte) tacticDraws[stackDepth[1]][0]);
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.tacticNames[tacticDraws[stackDepth[0]][0]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.tacticNames[tacticDraws[stackDepth[1]][0]]).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                enqueueAction((byte) 5);
                actionDone = true;
                break;
            case 8:
                if (enemyStats[pathResult[2]][6] != 0) {
                    // Case 8 works only on an owned city. It removes 1% of column 9 and 10% of
                    // column 10, so 2000 and 300 lose 20 and 30. An unowned city returns with no
                    // message.
                    int y2MODD = enemyStats[pathResult[2]][9] * 1 / 100;
                    int y1MODD = enemyStats[pathResult[2]][10] * 10 / 100;
                    enemyStats[pathResult[2]][9] -= y2MODD;
                    enemyStats[pathResult[2]][10] -= y1MODD;
                    updateEffect(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).append(y2MODD).append(GameStrings.tacticEffectMessages[activeTask][3]).append(y1MODD).append(GameStrings.tacticEffectMessages[activeTask][4]).toString(), 0);
                    enqueueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
            case 9:
                // Case 9 moves 10% of the target's column 21 to the active unit. For example, 480
                // moves 48.
                int goldIncrease = (unitStats[pathResult[1]][21] * 10) / 100;
                unitStats[pathResult[1]][21] -= goldIncrease;
                unitStats[activeUnit][21] += goldIncrease;
                updateEffect(0, chosenIndex, -1, activeUnit);
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(goldIncrease).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                enqueueAction((byte) 5);
                break;
            case 10:
                // Case 10 ignores the active unit as its own target. It moves one random tactic
                // from the target's list to the active unit, and an empty list shows the failure
                // text instead.
                if (pathResult[1] != activeUnit) {
                    if (effectSlots[pathResult[1]].size >= 1) {
                        int randomTactic = MathUtil.randomInt(0, effectSlots[pathResult[1]].size - 1);
                        byte tacticId = effectSlots[pathResult[1]].get(randomTactic)[0];
                        effectSlots[activeUnit].add(effectSlots[pathResult[1]].get(randomTactic));
                        effectSlots[pathResult[1]].removeAt(randomTactic);
                        updateEffect(0, chosenIndex, -1, activeUnit);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.tacticNames[tacticId]).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                    } else {
                        updateEffect(0, chosenIndex, -1, activeUnit);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.eventMessages[46][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.eventMessages[46][1]).append(GameStrings.tacticNames[activeTask]).append(GameStrings.eventMessages[46][2]).toString(), 0);
                    }
                    enqueueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
            case 11:
                if (enemyStats[pathResult[2]][6] != 0) {
                    // Case 11 moves 10% of an owned city's column 9 into the active unit's column
                    // 21. `itemIndex` here holds that amount, not an item.
                    itemIndex = enemyStats[pathResult[2]][9] * 10 / 100;
                    enemyStats[pathResult[2]][9] -= itemIndex;
                    unitStats[activeUnit][21] += itemIndex;
                    updateEffect(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).append(itemIndex).append(GameStrings.tacticEffectMessages[activeTask][3]).toString(), 0);
                    enqueueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
            case 12:
            case 13:
            case 16:
                return;
            case 14:
                // Case 14 applies to any city not owned by the active faction, including an
                // unowned one. It calls `releaseGroup` on the city, then runs task 10 with the
                // city in `actionParams[2]`, the slot that the type 10 event of `showEventDialog`
                // reads.
                if (enemyStats[pathResult[2]][6] != unitStats[activeUnit][24]) {
                    updateEffect(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                    enqueueAction((byte) 5);
                    releaseGroup(pathResult[2], 1);
                    actionParams[0] = 10;
                    actionParams[2] = pathResult[2];
                    executeTask(actionParams[0]);
                    actionDone = true;
                    break;
                }
                return;
            case 15:
                if (pathResult[1] != activeUnit) {
                    // Case 15 sets the target to state 2 and adds 3 to its column 28. The message
                    // shows the same fixed 3.
                    unitStats[pathResult[1]][11] = 2;
                    unitStats[pathResult[1]][28] += 3;
                    updateEffect(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(3).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                    enqueueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
            case 17:
                if (enemyStats[pathResult[2]][6] != 0) {
                    // Case 17 removes 20% of an owned city's column 10. For example, 450 loses 90.
                    itemIndex = (enemyStats[pathResult[2]][10] * 20) / 100;
                    enemyStats[pathResult[2]][10] -= itemIndex;
                    updateEffect(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).append(itemIndex).append(GameStrings.tacticEffectMessages[activeTask][3]).toString(), 0);
                    enqueueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
        }
    }

    /*
     * Runs the targeting step of tactics on a grid map. handleInput takes a key bitmask and the active
     * tactic id, moves a cell cursor kept inside the visible bounds that computeMapBounds derives from
     * the camera scroll, and on confirm asks pathFinder which unit or enemy record lies under the
     * cursor. Each tactic then moves or reduces values in the shared unitStats, enemyStats, boardStats
     * and cardStats tables or shifts entries between per-unit UnitLookup lists. It then queues a built
     * text through showMessage and an action id through enqueueAction, and passes control on through
     * the inherited setAction. setCursor puts the cursor on the acting unit and clears pathResult, so
     * running it before a targeting tactic's first input keeps an earlier hit from being read.
     */

    private int labelCursor;
    private byte labelIndex;
    /**
     * Marks a city reached on the map that still needs handling. While it is set, confirmation
     * absorbs the city's columns 9 and 10, and the map-level soft keys reopen the city menu on
     * pathResult[2]; each of these paths clears it or leaves it for the menu.
     */
    private boolean actionPending;
    /**
     * Highlighted option of tactic 4, which wraps in the range 0 to 5.
     *
     * Wraps within 0..5 and is stored plus one, so the chosen value is 1..6.
     */
    public byte hoverState = 0;

    // Puts the cursor on the acting unit for tactics that need a target, then clears the last lookup
    private void setCursor(byte selectedUnit) {
        // The eight listed ids are the tactics whose handleInput branch moves a cursor and calls
        // locate. Every other id leaves cursorCell where it was but still clears pathResult.
        switch (selectedUnit) {
            case 5:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 8:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 9:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 10:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 11:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 17:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 14:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            case 15:
                cursorCell[0] = (byte) unitStats[activeUnit][18];
                cursorCell[1] = (byte) unitStats[activeUnit][19];
                break;
            default:
                break;
        }
        // A fresh array of four -1 values means no hit, so an old locate result cannot satisfy the
        // pathResult[0] == 1 checks before the next confirm.
        pathResult = new byte[4];
        for (int i = 0; i < pathResult.length; i++) {
            pathResult[i] = -1;
        }
    }

    // Mode 0 queues the text in the first free slot, mode 1 replaces the current dialog
    private void showMessage(final String txt, final int c) {
        // In mode 0, once all ten slots are taken the text is dropped without notice; any mode
        // other than 0 or 1 does nothing.
        if (c == 0) {
            for (int i = 0; i < dialogNames.length; i++) {
                if (dialogNames[i] == null) {
                    dialogNames[i] = txt;
                    return;
                }
            }
        } else if (c == 1) {
            currentDialog = txt;
        }
    }

    // Stores the action id in the first free slot
    private void enqueueAction(final byte ac) {
        // When all ten slots hold nonzero ids, the new id is dropped; an id of 0 would fill
        // nothing, because 0 is what marks a slot free.
        for (int i = 0; i < actionQueue.length; i++) {
            if (actionQueue[i] == 0) {
                actionQueue[i] = ac;
                break;
            }
        }
    }

    /**
     * Called once per input step. keys[0] is a bitmask checked against KeyMask.masks, and event
     * is the active tactic id. Because the key tests form an else-if chain, one call handles only
     * one key: the row keys win over the column keys, and those win over confirm.
     */
    private void handleInput(int[] keys, byte event) {
        // The frame x is the center of the cell to the right of the cursor, (col + 1) * 36 + 18,
        // and y is the cursor cell's center. When the cursor is six columns from the left bound, x
        // is pulled back 54 pixels. Example with zero scroll: column 6 gives 7 * 36 + 18 = 270,
        // past the 240-pixel width, and the shift gives 216.
        if (cursorCell[0] - camera[0][4] == 6) {
            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - 54 - camera[activeUnit][0], cursorCell[1] * 36 + 18 - camera[activeUnit][1]);
        } else {
            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - camera[activeUnit][0], cursorCell[1] * 36 + 18 - camera[activeUnit][1]);
        }

        switch (event) {
            // Tactic 4 needs no target. The left and right column bits cycle hoverState through 0
            // to 5 with wraparound, and confirm stores the pick.
            case 4: {
                if ((keys[0] & KeyMask.masks[3]) != 0) {
                    hoverState--;
                    if (hoverState < 0) {
                        hoverState = 5;
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    hoverState++;
                    if (hoverState > 5) {
                        hoverState = 0;
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                    // Adding 1 keeps the stored choice above 0, the value tactic 6 writes to clear
                    // it.
                    choice = (byte) (hoverState + 1);
                    unitStats[activeUnit][20] = choice;
                    updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                    stackDepth = 1;

                    setAction((byte) 10);
                }
                return;
            }
            // Tactic 5 takes a random item from another unit's bag; confirming on an empty cell,
            // on no unit or on the selected unit does nothing and leaves the tactic active.
            case 5: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    // locate gets unitStats and no enemy table, so only element 1 (a unit index)
                    // is checked below.
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != activeUnit) {
                            // An empty bag goes to the else branch, which builds the failure text
                            // from eventMessages row 46 instead of moving anything.
                            if (bagsByTeam[pathResult[1]].size > 0) {
                                // The upper bound is count - 1, so the index always falls within
                                // the list.
                                final int index =
                                        MathUtil.randomInt
                                                (0, bagsByTeam[pathResult[1]].size - 1);
                                // The id is read before removeAt runs, because after removal the
                                // same index can point to another entry or past the end.
                                final byte n =
                                        bagsByTeam[pathResult[1]].get(index)[0];

                                // The taken item's owner (boardStats column 6) becomes the
                                // selected unit's faction, as it now lies in that unit's bag.
                                boardStats[n][6] =
                                        (short) unitStats[activeUnit][24];
                                bags[activeUnit].add
                                        (bagsByTeam[pathResult[1]].get(index));
                                bagsByTeam[activeUnit].add
                                        (bagsByTeam[pathResult[1]].get(index));

                                // This scan removes the entry with the taken item's id from the
                                // target's bags list, where its position need not be the index.
                                for (int i = 0;
                                     i < bags[pathResult[1]].size; i++) {
                                    if (bags[pathResult[1]].get(i)[0] == n) {
                                        bags[pathResult[1]].removeAt(i);
                                        break;
                                    }
                                }

                                // The entry is removed from bagsByTeam only after it was added to
                                // both of the selected unit's lists, so the shared entry is still
                                // readable when it is added.
                                bagsByTeam[pathResult[1]].removeAt(index);

                                // A nonzero column 5 means the item is linked to a cardStats row.
                                // Flag column 1 is checked before column 2, so only one of the two
                                // resets runs, and the link is then cleared.
                                if (boardStats[n][5] != 0) {
                                    if (boardStats[n][1] != 0) {
                                        cardStats[boardStats[n][5]][17] =
                                                cardStats[boardStats[n][5]][1];

                                        cardStats[boardStats[n][5]][14] = 0;
                                    } else if (boardStats[n][2] != 0) {
                                        cardStats[boardStats[n][5]][18] =
                                                cardStats[boardStats[n][5]][2];

                                        cardStats[boardStats[n][5]][15] = 0;
                                    }
                                    cardStats[boardStats[n][5]][12] = 0;
                                    boardStats[n][5] = 0;
                                }

                                // The text alternates faction names and item name with the
                                // fragments of tacticEffectMessages[event], so that row needs
                                // three entries for this tactic.
                                showMessage
                                        (GameStrings.factionNames[unitStats[activeUnit][24]]
                                                + GameStrings.tacticEffectMessages[event][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.tacticEffectMessages[event][1]
                                                + GameStrings.weaponNames[n]
                                                + GameStrings.tacticEffectMessages[event][2], 0);
                                enqueueAction((byte) 5);

                                updateEffect((byte) 0, chosenIndex, -1, activeUnit);
                                setAction((byte) 2);
                            } else {
                                showMessage
                                        (GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.eventMessages[46][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.eventMessages[46][1]
                                                + GameStrings.tacticNames[event]
                                                + GameStrings.eventMessages[46][2], 0);
                                enqueueAction((byte) 5);

                                updateEffect((byte) 0, chosenIndex, -1, activeUnit);
                                setAction((byte) 2);
                            }
                        }
                    }
                }
                return;
            }
            // Tactic 6 checks no keys and no target: the first call clears the stored choice,
            // passes on with setAction(11) and queues its text.
            case 6: {
                choice = 0;
                unitStats[activeUnit][20] = choice;
                setAction((byte) 11);
                updateEffect((byte) 0, chosenIndex, -1, activeUnit);
                showMessage(GameStrings.tacticEffectMessages[event][0], 0);
                enqueueAction((byte) 5);
                return;
            }
            // Tactic 7 also needs no target and gives the selected unit two random entries taken
            // from tacticDraws rows 4 to 18.
            case 7: {
                final int[] indexOfCards = new int[2];
                for (int i = 0; i < indexOfCards.length; i++) {
                    indexOfCards[i] = MathUtil.randomInt(4, 18);
                    // Row 14 is rolled again until another row comes up. The two draws are
                    // independent, so both can land on the same row and add the same id twice.
                    while (indexOfCards[i] == 14) {
                        indexOfCards[i] = MathUtil.randomInt(4, 18);
                    }
                }
                updateEffect((byte) 0, chosenIndex, -1, activeUnit);
                // Column 0 of the drawn tacticDraws row is the id stored in the slot and also the
                // index into tacticNames for the message.
                effectSlots[activeUnit].add
                        ((byte) tacticDraws[indexOfCards[0]][0]);
                effectSlots[activeUnit].add
                        ((byte) tacticDraws[indexOfCards[1]][0]);
                setAction((byte) 2);
                showMessage
                        (GameStrings.factionNames[unitStats[activeUnit][24]]
                                + GameStrings.tacticEffectMessages[event][0]
                                + GameStrings.tacticNames[tacticDraws[indexOfCards[0]][0]]
                                + GameStrings.tacticEffectMessages[event][1]
                                + GameStrings.tacticNames[tacticDraws[indexOfCards[1]][0]]
                                + GameStrings.tacticEffectMessages[event][2], 0);
                enqueueAction((byte) 5);

                return;
            }
            // Tactic 8 targets an enemy record. It acts only when the record has a nonzero owner
            // that differs from the selected unit's faction in column 24.
            case 8: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6] != 0
                                && enemyStats[pathResult[2]][6]
                                != unitStats[activeUnit][24]) {
                            // Integer math truncates: with column 9 at 250 and column 10 at 250,
                            // goldBurned is 2 and troopsBurned is 25. A column 9 value under 100 yields a
                            // goldBurned of 0.
                            final int goldBurned =
                                    enemyStats[pathResult[2]][9] * 1 / 100;
                            final int troopsBurned =
                                    enemyStats[pathResult[2]][10] * 10 / 100;

                            enemyStats[pathResult[2]][9] -= goldBurned;
                            enemyStats[pathResult[2]][10] -= troopsBurned;

                            updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                            setAction((byte) 2);

                            showMessage
                                    (GameStrings.factionNames[unitStats[activeUnit][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2]
                                            + goldBurned
                                            + GameStrings.tacticEffectMessages[event][3]
                                            + troopsBurned
                                            + GameStrings.tacticEffectMessages[event][4], 0);
                            enqueueAction((byte) 5);
                        }
                    }
                }
                return;
            }
            // Tactic 9 moves ten percent of another unit's column 21 to the selected unit, so the
            // total between the two stays the same.
            case 9: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != activeUnit) {
                            // Truncating division: a value of 95 moves 9 and leaves the target
                            // with 86.
                            final int borrowedGold =
                                    unitStats[pathResult[1]][21] * 10 / 100;

                            unitStats[pathResult[1]][21] -= borrowedGold;
                            unitStats[activeUnit][21] += borrowedGold;

                            updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                            setAction((byte) 2);

                            showMessage
                                    (GameStrings.factionNames[unitStats[activeUnit][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + borrowedGold
                                            + GameStrings.tacticEffectMessages[event][2], 0);
                            enqueueAction((byte) 5);
                        }
                    }
                }
                return;
            }
            // Tactic 10 steals one random entry from the target's effectSlots. The failure text
            // for an empty list and the success text both lead to the same enqueue and
            // setAction(2).
            case 10: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != activeUnit) {
                            if (effectSlots[pathResult[1]].size >= 1) {
                                final int index =
                                        MathUtil.randomInt
                                                (0, effectSlots[pathResult[1]].size - 1);
                                // The id is read before removeAt so the message can still name the
                                // entry once it has left the target's list.
                                final byte stolenTactic =
                                        effectSlots[pathResult[1]].get(index)[0];

                                effectSlots[activeUnit].add
                                        (effectSlots[pathResult[1]].get(index));
                                effectSlots[pathResult[1]].removeAt(index);

                                updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                                showMessage
                                        (GameStrings.factionNames[unitStats[activeUnit][24]]
                                                + GameStrings.tacticEffectMessages[event][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.tacticEffectMessages[event][1]
                                                + GameStrings.tacticNames[stolenTactic]
                                                + GameStrings.tacticEffectMessages[event][2], 0);
                            } else {
                                updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                                showMessage
                                        (GameStrings.factionNames[unitStats[activeUnit][24]] + GameStrings.eventMessages[46][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.eventMessages[46][1]
                                                + GameStrings.tacticNames[event]
                                                + GameStrings.eventMessages[46][2], 0);
                            }
                            enqueueAction((byte) 5);

                            setAction((byte) 2);
                        }
                    }
                }
                return;
            }
            // Tactic 11 cuts ten percent of an enemy record's column 9 and adds that exact amount
            // to the selected unit's column 21. For example, 1234 gives 123, leaving 1111.
            case 11: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6] != 0

                                && enemyStats[pathResult[2]][6]
                                != unitStats[activeUnit][24]) {
                            final int loss =
                                    enemyStats[pathResult[2]][9] * 10 / 100;
                            enemyStats[pathResult[2]][9] -= loss;
                            unitStats[activeUnit][21] += loss;

                            updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                            showMessage
                                    (GameStrings.factionNames[unitStats[activeUnit][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2]
                                            + loss
                                            + GameStrings.tacticEffectMessages[event][3], 0);
                            enqueueAction((byte) 5);

                            setAction((byte) 2);
                        }
                    }
                }
                return;
            }
            // Tactics 12, 13 and 16 have no input handling here and return right away.
            case 12: {
                return;
            }
            case 13: {
                return;
            }
            // Tactic 14 targets an enemy record but, unlike 8, 11 and 17, it does not require a
            // nonzero owner. It only requires that the owner differs from the selected unit's
            // faction.
            case 14: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6]
                                != unitStats[activeUnit][24]) {
                            // The text is built before releaseGroup runs, so it uses the owner and
                            // city values as they stood before that call.
                            showMessage
                                    (GameStrings.factionNames[unitStats[activeUnit][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2], 0);
                            enqueueAction((byte) 5);

                            releaseGroup(pathResult[2], 1);
                            updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                            // Instead of calling setAction, this branch only raises actionPending,
                            // leaving the next step to the code that reads that flag.
                            actionPending = true;
                        }
                    }
                }
                return;
            }
            // Tactic 15 targets another unit. It sets column 11 to 2 outright, even if it was
            // higher, and adds 3 to column 28; the message reports only the 3.
            case 15: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != activeUnit) {
                            final int trappedStatus = 2;
                            final int trappedTurns = 3;
                            unitStats[pathResult[1]][11] = (byte) trappedStatus;
                            unitStats[pathResult[1]][28] += trappedTurns;
                            updateEffect((byte) 0, chosenIndex, -1, activeUnit);
                            showMessage
                                    (GameStrings.factionNames[unitStats[activeUnit][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + trappedTurns
                                            + GameStrings.tacticEffectMessages[event][2], 0);
                            enqueueAction((byte) 5);

                            setAction((byte) 2);
                        }
                    }
                }
                return;
            }
            case 16: {
                return;
            }
            // Tactic 17 cuts twenty percent of an eligible enemy record's column 10, with the same
            // owner checks as tactic 8. For example, 73 gives a cut of 14, leaving 59.
            case 17: {
                if ((keys[0] & KeyMask.masks[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.masks[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.masks[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6] != 0

                                && enemyStats[pathResult[2]][6]
                                != unitStats[activeUnit][24]) {
                            // Integer division makes values below 5 give a cut of 0.
                            final int desertedTroops =
                                    enemyStats[pathResult[2]][10] * 20 / 100;
                            enemyStats[pathResult[2]][10] -= desertedTroops;

                            updateEffect((byte) 0, chosenIndex, -1, activeUnit);

                            showMessage
                                    (GameStrings.factionNames[unitStats[activeUnit][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2]
                                            + desertedTroops
                                            + GameStrings.tacticEffectMessages[event][3], 0);
                            enqueueAction((byte) 5);

                            setAction((byte) 2);
                        }
                    }
                }
                return;
            }
            // Ids not listed, including those with no targeting, leave every piece of state
            // unchanged apart from the frame position set above.
            default:
                return;
        }
    }

    // Visible cell range of the 240x320 view over 36-pixel cells
    private void computeMapBounds() {
        // Left column and top row are the scroll pixels divided by the 36-pixel cell size.
        // Example: scroll (100, 0) gives column 2 and row 0.
        camera[0][4] = (short) (camera[0][0] / 36);
        camera[0][5] = (short) (camera[0][1] / 36);

        // The right and bottom bounds use the far edge, so a cell only partly in view still
        // counts. Scroll (100, 0) gives column 340 / 36 = 9 and row 320 / 36 = 8. handleInput
        // clamps to these values as they were last computed, so after the scroll changes the
        // bounds stay stale until this runs again.
        camera[0][6] =
                (short) ((camera[0][0] + 240) / 36);
        camera[0][7] =
                (short) ((camera[0][1] + 320) / 36);
    }


    /*
     * Handles one frame of key input for the current screen whenever input mode stateCodes[0] is 0,
     * branching on the screen state in stateCodes[1]. Depending on the screen, it moves a two-column item
     * cursor, cycles a six-way confirmation choice, steps a map cursor that scrolls the camera, or
     * takes a four-way direction choice. Fields carry state from frame to frame: holdCount throttles
     * held map keys, cursorCell and camera[0] track the cursor and the view, and pathResult keeps what
     * pathFinder.findTargetAt reported for the cursor cell. Results leave through setAction, enqueueAction,
     * showMessage and the public hoverState and exitRequest fields.
     */

    /**
     * Counts frames that a map direction key has been held. A step happens when the count reaches
     * 3, and the count then drops to 1, so every further step needs two more frames.
     */
    private int holdCount;
    private int extraValue;
    private byte extraFlag;
    private int extraCount;
    private int extraOffset;
    public int exitRequest = 0;

    /**
     * Menu keys and selection are tested on keyState[0]. Map cursor movement is tested on
     * keyState[1] and is throttled by holdCount.
     */
    private void handleInput(int[] keyState) {
        if (stateCodes[0] == 0) {
            switch (stateCodes[1]) {

            case 0:
                return;

            case 2:
                // Two-column grid: left/right wrap inside the row, up/down wrap inside the column.
                if ((keyState[0] & KeyMask.masks[3]) != 0) {
                    // Left stays inside the row. From 2 it moves to 1, which is below 2 (row 1 <<
                    // 1), so it wraps to 3.
                    int index = 0;
                    byte row = (byte) (chosenIndex >> 1);
                    chosenIndex--;

                    if (chosenIndex < row << 1) {
                        chosenIndex = (byte) ((row << 1) + 1);
                    }

                    return;
                }

                // Right stays inside the row. From 3 it moves to 4, which is above 3, so it wraps
                // to 2.
                if ((keyState[0] & KeyMask.masks[4]) != 0) {
                    int index = 0;
                    byte row = (byte) (chosenIndex >> 1);
                    chosenIndex++;

                    if (chosenIndex > (row << 1) + 1) {
                        chosenIndex = (byte) (row << 1);
                    }

                    return;
                }

                if ((keyState[0] & KeyMask.masks[1]) != 0) {
                    int index = 0;
                    byte column = (byte) (chosenIndex % 2);
                    chosenIndex -= 2;

                    if (chosenIndex < 0) {
                        // Subtraction binds before the shifts, so this is the first index of the
                        // last row plus the column. With count 5 and cursor 0: 0 becomes -2, then
                        // wraps to 4.
                        chosenIndex = (byte) ((effectSlots[activeUnit].size - 1 >> 1 << 1) + column);
                    }

                    return;
                }

                // Down wraps to the top of the same column. With count 5, cursor 4 becomes 6,
                // which is above 4, so it goes to 0.
                if ((keyState[0] & KeyMask.masks[2]) != 0) {
                    int index = 0;
                    byte column = (byte) (chosenIndex % 2);
                    chosenIndex += 2;

                    if (chosenIndex > effectSlots[activeUnit].size - 1) {
                        chosenIndex = column;
                    }

                    return;
                }

                // Mask 5 is consumed on this screen and does nothing.
                if ((keyState[0] & KeyMask.masks[5]) != 0) {
                    return;
                }

                if ((keyState[0] & KeyMask.masks[7]) != 0) {
                    setAction((byte) 0);
                    return;
                }

                break;

            case 3:
                // Input is handled only while the inventory owner is the active unit.
                if (activeUnit == activeIndex) {

                    // Mask 7 restores and returns to the item grid, state 2.
                    if ((keyState[0] & KeyMask.masks[7]) != 0) {
                        restore();
                        stateCodes[1] = 2;
                        return;
                    }

                    if (confirming) {

                        if ((keyState[0] & KeyMask.masks[3]) != 0) {
                            hoverState--;

                            if (hoverState < 0) {
                                hoverState = 5;
                                return;
                            }

                            break;
                        }

                        if ((keyState[0] & KeyMask.masks[4]) != 0) {
                            hoverState++;

                            if (hoverState > 5) {
                                hoverState = 0;
                                return;
                            }

                            break;
                        }

                        // The choice is written to both choice and
                        // unitStats[activeUnit][20] before action 10 is set. confirming is then
                        // cleared, so the next frame goes to the item path.
                        if ((keyState[0] & KeyMask.masks[5]) != 0) {
                            choice = (byte) (hoverState + 1);
                            unitStats[activeUnit][20] = choice;
                            setAction((byte) 10);
                            confirming = false;
                            return;
                        }

                        break;
                    }

                    // When not confirming, the keys go to handleInput with the first
                    // value of the item under chosenIndex.
                    handleInput(keyState, effectSlots[activeUnit].get((int) chosenIndex)[0]);
                    return;
                }

                break;

            case 7:
                // Map cursor movement and selection.
                if ((keyState[1] & KeyMask.masks[1]) != 0) {
                    holdCount++;

                    if (holdCount >= 3) {
                        holdCount = 1;
                        cursorCell[1]--;

                        // Moving above the top limit scrolls the view up one cell, clamped at 0.
                        if (cursorCell[1] < camera[0][5] + 1) {
                            camera[0][1] -= 36;

                            if (camera[0][1] < 0) {
                                camera[0][1] = 0;
                            }
                        }

                        // Bounds are recomputed after any scroll, so the clamps below and the next
                        // frame read limits that match camera[0].
                        computeMapBounds();

                        if (cursorCell[1] < 0) {
                            cursorCell[1] = 0;
                        }

                        // The lookup runs on every step, so pathResult always matches the new
                        // cell.
                        pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);

                        // When the cursor is six columns right of the left limit, the frame is
                        // placed 54 pixels further left. Example: column 3 with x scroll 0 gives
                        // 162 normally and 108 here.
                        if (cursorCell[0] - camera[0][4] == 6) {
                            // Frame position is the cell centre, (col + 1) * 36 + 18 and row * 36
                            // + 18, minus the scroll of camera[activeIndex].
                            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - 54 - camera[activeIndex][0],
                                cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                            return;
                        }

                        setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - camera[activeIndex][0],
                            cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                        return;
                    }

                    break;
                }

                if ((keyState[1] & KeyMask.masks[2]) != 0) { // D - Down
                    holdCount++;

                    if (holdCount >= 3) {
                        holdCount = 1;
                        cursorCell[1]++;

                        if (cursorCell[1] > camera[0][7] - 2) {
                            camera[0][1] += 36;

                            // Maximum y scroll is rows * 36 - 280. For 20 rows that is 440.
                            if (camera[0][1] > sprites[0].gridSize[1] * 36 - 280) {
                                camera[0][1] = (short) (sprites[0].gridSize[1] * 36 - 280);
                            }
                        }

                        computeMapBounds();

                        // After bounds change, the row is clamped to two cells inside the bottom
                        // limit.
                        if (cursorCell[1] > camera[0][7] - 2) {
                            cursorCell[1] = (byte) (camera[0][7] - 2);
                        }

                        pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);

                        if (cursorCell[0] - camera[0][4] == 6) {
                            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - 54 - camera[activeIndex][0],
                                cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                            return;
                        }

                        setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - camera[activeIndex][0],
                            cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                        return;
                    }

                    break;
                }

                if ((keyState[1] & KeyMask.masks[3]) != 0) { // L - Left
                    holdCount++;

                    if (holdCount >= 3) {
                        holdCount = 1;
                        cursorCell[0]--;

                        // Moving past the left limit scrolls left one cell, clamped at 0.
                        if (cursorCell[0] < camera[0][4]) {
                            camera[0][0] -= 36;

                            if (camera[0][0] < 0) {
                                camera[0][0] = 0;
                            }
                        }

                        computeMapBounds();

                        if (cursorCell[0] < 0) {
                            cursorCell[0] = 0;
                        }

                        pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);
                        // A left step has no 54-pixel branch.
                        setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - camera[activeIndex][0],
                                cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                        return;
                    }

                    break;
                }

                if ((keyState[1] & KeyMask.masks[4]) != 0) { // R - Right
                    holdCount++;

                    if (holdCount >= 3) {
                        holdCount = 1;
                        cursorCell[0]++;

                        if (cursorCell[0] > camera[0][6] - 2) {
                            camera[0][0] += 36;

                            // Maximum x scroll is columns * 36 - 240. For 15 columns that is 300.
                            if (camera[0][0] > sprites[0].gridSize[0] * 36 - 240) {
                                camera[0][0] = (short) (sprites[0].gridSize[0] * 36 - 240);
                            }
                        }

                        computeMapBounds();

                        // Scrolling starts past camera[0][6] - 2, while this clamp holds the
                        // column at camera[0][6] - 1.
                        if (cursorCell[0] > camera[0][6] - 1) {
                            cursorCell[0] = (byte) (camera[0][6] - 1);
                        }

                        pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);

                        if (cursorCell[0] - camera[0][4] == 6) {
                            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - 54 - camera[activeIndex][0],
                                cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                            return;
                        }

                        setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - camera[activeIndex][0],
                            cursorCell[1] * 36 + 18 - camera[activeIndex][1]);
                        return;
                    }

                    break;
                }

                if ((keyState[0] & KeyMask.masks[7]) != 0) { // Exit
                    // Resetting holdCount makes the next map entry start the throttle from zero.
                    holdCount = 0;
                    setAction((byte) 0);
                    exitRequest = 2;
                    return;
                }

                // Selection needs mask 5 or mask 6 on keyState[0]. Without either, the frame ends
                // here.
                if ((keyState[0] & KeyMask.masks[5]) == 0 && (keyState[0] & KeyMask.masks[6]) == 0) {
                    break;
                }

                // Selection: friendly unit, enemy, or building under the cursor.
                pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);

                // A hit is checked in order: index [1], then [2], then [3]. Only the first one
                // present acts.
                if (pathResult[0] == 1) {

                    if (pathResult[1] != -1) {

                        // Selecting the active unit itself does nothing.
                        if (pathResult[1] != activeIndex) {
                            setAction((byte) 8);
                            return;
                        }

                        break;
                    }

                    if (pathResult[2] != -1) {
                        setAction((byte) 9);
                        return;
                    }

                    if (pathResult[3] != -1) {
                        // The text is chosen by npcTable[index][2], and action 20 is queued rather
                        // than set at once.
                        showMessage(GameStrings.buildingDescriptions[npcTable[pathResult[3]][2]], 0);
                        enqueueAction((byte) 20);
                        return;
                    }
                }

                break;

            case 10:
                return;

            case 11:
                return;

            case 12:
                // Each direction mask is accepted only when its flags entry equals 1 to 4 in
                // order. The same number goes into unitStats[activeIndex][16]. If several keys are
                // down at once, the last match wins.
                if (activeUnit == 0) {

                    if (flags[0] == 1 && (keyState[0] & KeyMask.masks[1]) != 0) {
                        unitStats[activeIndex][16] = 1;
                        setAction((byte) 11);
                    }

                    if (flags[1] == 2 && (keyState[0] & KeyMask.masks[2]) != 0) {
                        unitStats[activeIndex][16] = 2;
                        setAction((byte) 11);
                    }

                    if (flags[2] == 3 && (keyState[0] & KeyMask.masks[3]) != 0) {
                        unitStats[activeIndex][16] = 3;
                        setAction((byte) 11);
                    }

                    if (flags[3] == 4 && (keyState[0] & KeyMask.masks[4]) != 0) {
                        unitStats[activeIndex][16] = 4;
                        setAction((byte) 11);
                    }
                }

                break;

            default:
                break;

            }
        }
    }


    /*
     * Routes key presses on the battle screen to the shared BattleView, choosing a handler by the
     * static BattleView.sub. Cursor sub-screens move BattleView cursors and confirm choices; there the
     * confirm paths switch heroine animation frames and set battle.state to 2. Sub-screens 4 to 6 act
     * only while "/uidata/tongji.uid" is the top of pageStack. They write the confirmed result into
     * unitStats, cardStats, enemyStats and actionTable, then hand control on through enterStage,
     * beginBattle, enqueueAction or levelUp. Sub-screens 8 and 9 edit battle.slotIndices. The handler
     * reads and writes state it shares with BattleView, so the values battle holds when a key arrives
     * decide which branch runs.
     */
    /*
     * Keeps the battle bookkeeping that handleBattleInput reads and updates: turn participants, per-unit
     * and per-card stat tables, the page stack, and scripted event progress.
     */


    /**
     * Handles one frame of key input. keys[0] is a bitmask tested against KeyMask.masks entries,
     * and the if/else chains mean one key acts per call even when several are pressed.
     */
    private void handleBattleInput(int[] keys) {
      // A value of 2 is set by the confirm paths below, so no further input is read until
      // BattleView changes it.
      if (battle.sequenceState == 2) { return; }
      if (BattleView.turnMode == -6) { return; }
      if (BattleView.turnMode == -4) { return; }
      // Any other screen state reaches no handler at all, so setting it to 0, as case 5 does,
      // stops this method from acting.
      if (BattleView.turnMode == 3 || BattleView.turnMode == 2) {
          // Runs before the switch, so it applies in every sub-screen.
          if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/duimaover1.uid") || pageStack[stackDepth - 1].equals("/uidata/duimaover2.uid")) && ((keys[0] & KeyMask.masks[5]) != 0 || (keys[0] & KeyMask.masks[6]) != 0)) {
              stageTicks = 91;
          }
          // Each case handles one sub-screen, and the cases set BattleView.sub to move between
          // them (7 from case 0, 0 from case 3, 9 from case 8).
          switch(BattleView.state) {
              case 0:
                  if ((keys[0] & KeyMask.masks[3]) != 0) {
                      battle.moveHandCursor(-1);
                  } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                      battle.moveHandCursor(1);
                  } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                      // Confirm starts a turn only in stage 1 and before battle.confirmed is set.
                      // Case 3 sets stage 2 and confirmed, so this has no effect afterwards.
                      byte stageCode = battle.phase;
                      battle.getClass();
                      if (stageCode == 1 && !battle.readyDeclared) {
                          battle.tickResolve();
                          SoundManager.playSound(0);
                          BattleView.resultKind = 0;
                      }
                  } else if ((keys[0] & KeyMask.masks[14]) != 0) {
                      if (!battle.menuOpen) {
                          byte stageCode = battle.phase;
                          battle.getClass();
                          // The skill page opens only in stage 1, when no page is stacked (so
                          // neither the pause page nor its help or settings page is up) and the
                          // army has not retreated. Case 5 sets retreated for actionType 2.
                          if (stageCode == 1 && stackDepth <= 0 && !battle.tileWall.skillSealed) {
                              // Setting stackDepth to 1 shows the bottom page, the skill page that
                              // entering stage 18 loaded, before populateScreen fills it.
                              stackDepth = 1;
                              populateScreen("/uidata/xuanzejineng.uid");
                              // The current sub is stored in savedState before switching to 7.
                              // Case 7 ignores all input, so this handler stays idle while the
                              // skill page is up.
                              battle.returnState = BattleView.state;
                              BattleView.state = 7;
                          }
                      }
                  } else if ((keys[0] & KeyMask.masks[7]) != 0) {
                      if (!battle.menuOpen) {
                          byte stageCode = battle.phase;
                          battle.getClass();
                          // The pause page opens only when no page is stacked, so it cannot be
                          // pushed twice.
                          if (stageCode == 1 && stackDepth <= 0) {
                              pushPage(new String[]{
                                  "/uidata/zanting.uid"
                              }, new int[][]{{0, -1}}, 1, collectButtonIds());
                          }
                      }
                  }
                  break;
              case 1:
                  if ((keys[0] & KeyMask.masks[3]) != 0) {
                      battle.moveChiCursor(-1);
                  } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                      battle.moveChiCursor(1);
                  } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                      // Confirming a target always uses advancePhase(-2). The heroine's frame
                      // range is set before battle.state becomes 2 and blocks further input.
                      battle.executeChi();
                      if (heroineIndex == 0) {
                          setFrameRange(animFrames, 2, 120, 320);
                      } else if (heroineIndex == 1) {
                          setFrameRange(animFrames, 11, 120, 320);
                      }
                      battle.sequenceState = 2;
                      battle.actionPending = false;
                      battle.offerAction(-2);
                  } else if ((keys[0] & KeyMask.masks[7]) != 0) {
                      battle.openActionMenu();
                  }
                  break;
              case 2:
                  if ((keys[0] & KeyMask.masks[3]) != 0) {
                      battle.moveActionCursor(-1);
                  } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                      battle.moveActionCursor(1);
                  } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                      // While cellStates is true and the stage is not 1, choices 0, 1, 2 and 4 are
                      // refused with message 28 and action 8. Other choices are confirmed and
                      // return at once, without the animation and state changes below.
                      if (battle.playerBoard.effectActive) {
                          byte stageCode = battle.phase;
                          battle.getClass();
                          if (stageCode != 1) {
                              if (battle.actionCursor != 0 && battle.actionCursor != 1 && battle.actionCursor != 2 && battle.actionCursor != 4) {
                                  battle.performAction();
                                  return;
                              }
                              showMessage(GameStrings.eventMessages[28][0], 0);
                              enqueueAction((byte)8);
                              return;
                          }
                      }
                      battle.performAction();
                      // Choice 0 animates only when battle.ready is set. Choices 0 and 1 advance
                      // the phase by -2 and choice 2 by -1. Choice 4 sets state 2 without
                      // advancing, choice 5 sets state 0, and choice 3 changes nothing.
                      if (battle.actionCursor == 0) {
                          if (battle.actionPending) {
                              if (heroineIndex == 0) {
                                  setFrameRange(animFrames, 2, 120, 320);
                              } else if (heroineIndex == 1) {
                                  setFrameRange(animFrames, 11, 120, 320);
                              }
                              battle.sequenceState = 2;
                              battle.actionPending = false;
                              battle.offerAction(-2);
                          }
                      } else if (battle.actionCursor == 1) {
                          if (heroineIndex == 0) {
                              setFrameRange(animFrames, 4, 120, 320);
                          } else if (heroineIndex == 1) {
                              setFrameRange(animFrames, 13, 120, 320);
                          }
                          battle.sequenceState = 2;
                          battle.offerAction(-2);
                      } else if (battle.actionCursor == 2) {
                          if (heroineIndex == 0) {
                              setFrameRange(animFrames, 3, 120, 320);
                          } else if (heroineIndex == 1) {
                              setFrameRange(animFrames, 12, 120, 320);
                          }
                          battle.sequenceState = 2;
                          battle.offerAction(-1);
                      } else if (battle.actionCursor == 3) {
                          return;
                      } else if (battle.actionCursor == 4) {
                          if (heroineIndex == 0) {
                              setFrameRange(animFrames, 1, 120, 320);
                          } else if (heroineIndex == 1) {
                              setFrameRange(animFrames, 10, 120, 320);
                          }
                          battle.sequenceState = 2;
                      } else if (battle.actionCursor == 5) {
                          battle.sequenceState = 0;
                        }
                  }
                  break;
              case 3:
                  if ((keys[0] & KeyMask.masks[3]) != 0) {
                      battle.moveReadyCursor(-1);
                  } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                      battle.moveReadyCursor(1);
                  } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                      // currentPhase is copied to both pendingPhase and lastPhase. Then stage is
                      // set to 2 and sub back to 0 before beginTurn runs, so beginTurn sees the
                      // confirmed phase.
                      battle.readyDeclared = true;
                      battle.cursor = battle.readyCursor;
                      BattleView view = battle;
                      battle.getClass();
                      battle.lastTile = battle.readyCursor;
                      view.phase = 2;
                      BattleView.state = 0;
                      if (heroineIndex == 0) {
                          setFrameRange(animFrames, 5, 120, 320);
                      } else if (heroineIndex == 1) {
                          setFrameRange(animFrames, 14, 120, 320);
                      }
                      battle.tickResolve();
                      battle.sequenceState = 2;
                  } else if ((keys[0] & KeyMask.masks[7]) != 0) {
                      battle.openActionMenu();
                      // Cancelling also clears battle.locked, which the skill and pause keys in
                      // case 0 require to be false.
                      battle.menuOpen = false;
                  }
                  break;
              case 4: {
                  // Because && binds tighter than ||, this reads as stackDepth > 0, tongji on top,
                  // and the key for bits[5] or bits[6].
                  if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.masks[5]) != 0) || stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.masks[6]) != 0)) {
                      // Stores the confirmed cursor frame for the non-active participant, but only
                      // if that participant's index is below 3. An enemyStats column 6 of 4 or 5
                      // redirects the frame to faction4Energy or faction5Energy. Example: turnOrder {0, 2}
                      // with activeIndex 0 writes unitStats[2][31].
                      if (battleType == 0) {
                          if (turnOrder[0] == activeIndex && turnOrder[1] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  faction4Energy = (byte)battle.opponentBoard.energy;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  faction5Energy = (byte)battle.opponentBoard.energy;
                              } else {
                                  unitStats[turnOrder[1]][31] = battle.opponentBoard.energy;
                              }
                          } else if (turnOrder[1] == activeIndex && turnOrder[0] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  faction4Energy = (byte)battle.opponentBoard.energy;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  faction5Energy = (byte)battle.opponentBoard.energy;
                              } else {
                                  unitStats[turnOrder[0]][31] = battle.opponentBoard.energy;
                              }
                          }
                      }
                      battle.effectTimer = 0;
                      // Keeps the bottom page only, unlike cases 5 and 6, which clear the stack.
                      stackDepth = 1;
                      if (battleType == 1) {
                          // Bounds check before reading the next triple. Opcodes 41 and 42 clear
                          // the first-turn flags and any other opcode sets them. If duelRound has run
                          // past the script, both flags keep their values.
                          if (duelRound * 3 < duelRounds.length) {
                              if (duelRounds[duelRound * 3] != 41 && duelRounds[duelRound * 3] != 42) {
                                  isFirstTurn = true;
                                  battle.humanTurn = true;
                              } else {
                                  isFirstTurn = false;
                                  battle.humanTurn = false;
                              }
                          }
                          if (finished == 1) {
                              // Uses the previous triple: the general named by its first entry
                              // gets column 20 set to its second entry. Example: duelRound 3 reads
                              // duelRounds[6] and duelRounds[7].
                              generalStats[duelRounds[(duelRound - 1) * 3]][20] = duelRounds[(duelRound - 1) * 3 + 1];
                              showMessage(new StringBuffer().append(GameStrings.generalNames[displayOrder[entryIndex]]).append(GameStrings.eventMessages[73][0]).append(GameStrings.generalNames[duelRounds[(duelRound - 1) * 3]]).append(GameStrings.eventMessages[73][1]).toString(), 0);
                              enqueueAction((byte)15);
                              battleEnded = true;
                              SoundManager.playSound(24);
                          } else {
                              beginBattle();
                          }
                      } else if (battleType == 0) {
                          if (turnOrder[0] == activeIndex) {
                              // The acting side's card gets both counters 24 and 25 incremented
                              // here. Cases 5 and 6 bump only column 24.
                              cardStats[unitStats[turnOrder[0]][27]][24]++;
                              cardStats[unitStats[turnOrder[0]][27]][25]++;
                          } else if (turnOrder[1] == activeIndex) {
                              cardStats[unitStats[turnOrder[1]][27]][24]++;
                              cardStats[unitStats[turnOrder[1]][27]][25]++;
                          }
                          if (actionType == 0) {
                              // For action 11, the non-active side takes damage equal to its
                              // card's column 20 minus counterA. The message is skipped when that
                              // side's faction is 6, 7 or 8. resolveAction then gets the
                              // non-active index first, the active index second, and mode 0.
                              if (actionParams[0] == 11) {
                                  if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.opponentTroops, turnOrder[1]);
                                      if (unitStats[turnOrder[1]][24] != 6 && unitStats[turnOrder[1]][24] != 7 && unitStats[turnOrder[1]][24] != 8) {
                                          showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[25][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[25][1]).append(GameStrings.factionNames[unitStats[turnOrder[1]][24]]).append(GameStrings.eventMessages[25][2]).toString(), 0);
                                          enqueueAction((byte)10);
                                      }
                                      resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte)0);
                                  } else if (turnOrder[1] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.opponentTroops, turnOrder[0]);
                                      if (unitStats[turnOrder[0]][24] != 6 && unitStats[turnOrder[0]][24] != 7 && unitStats[turnOrder[0]][24] != 8) {
                                          showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[26][0]).append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[26][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[26][2]).toString(), 0);
                                          enqueueAction((byte)10);
                                      }
                                      resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte)0);
                                  }
                              } else {
                                  // This special case damages the lastSlot card. The third
                                  // damageUnit argument is enemyStats column 6 (4 or 5) instead of
                                  // a turnOrder entry.
                                  if (stateCodes[1] == 13 && actionParams[0] == 10 && (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5)) {
                                      damageUnit(lastSlot, cardStats[lastSlot][20] - battle.opponentTroops, enemyStats[actionParams[2]][6]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[18][0]).append(GameStrings.generalNames[lastSlot]).append(GameStrings.eventMessages[18][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[18][2]).toString(), 0);
                                      enqueueAction((byte)10);
                                  } else if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.opponentTroops, turnOrder[1]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[18][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[18][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[18][2]).toString(), 0);
                                      enqueueAction((byte)10);
                                  } else if (turnOrder[1] == activeIndex) {
                                      // When the second participant is active, the first takes
                                      // applyDamage with 200 and mode 0 plus card damage, and no
                                      // message is queued.
                                      applyDamage(true, 200, 0, turnOrder[0]);
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.opponentTroops, turnOrder[0]);
                                  }
                                  // Every non-11 branch of actionType 0, including the case where
                                  // neither participant is active, ends with setAction(-3) and a
                                  // counter reset.
                                  setAction((byte)-3);
                                  actionCounter = 0;
                              }
                              enterStage((byte)22);
                          } else if (actionType == 1) {
                              stackDepth = 0;
                              // counterA at or below 0 resolves the action. A positive counterA
                              // hands control to beginBattle unchanged.
                              if (battle.opponentTroops <= 0) {
                                  if (playerDefending) {
                                      unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29];
                                      enemyStats[actionParams[2]][10] = battle.playerTroops;
                                      applyDamage(true, 200, 1, turnOrder[0]);
                                      setAction((byte)-3);
                                  } else {
                                      // Subtracts column 29 less the cursor value, and the message
                                      // below shows the same difference. Example: column 29 = 500
                                      // and cursor = 120 lower column 22 by 380 and print 380.
                                      unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29] - battle.playerTroops;
                                      enemyStats[actionParams[2]][10] = 0;
                                      releaseGroup(actionParams[2], 1);
                                      actionKind = -2;
                                      showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[21][0]).append(GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]]).append(GameStrings.cityNames[enemyStats[actionParams[2]][4]]).append(GameStrings.eventMessages[21][1]).append(unitStats[turnOrder[0]][29] - battle.playerTroops).toString(), 0);
                                      enqueueAction((byte)10);
                                      // Two actions are queued in order, 10 then 21, after the
                                      // enemy row's column 10 is zeroed and its group released.
                                      enqueueAction((byte)21);
                                  }
                                  enterStage((byte)22);
                              } else {
                                  beginBattle();
                              }
                          } else if (actionType == 2) {
                              // Only the first actionTable entry matching activeIndex is used. Its
                              // counter is raised and, when that makes it exactly 1,
                              // adjustHandCounts runs once for the entry. If no entry matches,
                              // nothing further happens in this branch.
                              for (int idx = 0; idx < actionTable[0].length; idx++) {
                                  if (actionTable[0][idx] == activeIndex) {
                                      actionTable[2][idx]++;
                                      stackDepth = 0;
                                      if (actionTable[2][idx] == 1) {
                                          adjustHandCounts(idx, (byte)0);
                                      }
                                      enterStage((byte)20);
                                      return;
                                  }
                              }
                          }
                      }
                  }
                  break;
              }
              case 5: {
                  // Same guard as case 4, but the frame routing checks enemyStats column 6 first.
                  // So faction4Energy or faction5Energy is set even when neither participant index is
                  // below 3.
                  if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.masks[5]) != 0) || stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.masks[6]) != 0)) {
                      if (battleType == 0) {
                          if (enemyStats[actionParams[2]][6] == 4) {
                              faction4Energy = (byte)battle.opponentBoard.energy;
                          } else if (enemyStats[actionParams[2]][6] == 5) {
                              faction5Energy = (byte)battle.opponentBoard.energy;
                          } else {
                              if (turnOrder[0] == activeIndex && turnOrder[1] < 3) {
                                  unitStats[turnOrder[1]][31] = battle.opponentBoard.energy;
                              } else if (turnOrder[1] == activeIndex && turnOrder[0] < 3) {
                                  unitStats[turnOrder[0]][31] = battle.opponentBoard.energy;
                              }
                          }
                      }
                      battle.effectTimer = 0;
                      // Clears the whole page stack, so a later tongji check fails until a page is
                      // pushed again.
                      stackDepth = 0;
                      if (battleType == 1) {
                          beginBattle();
                          return;
                      } else if (battleType == 0) {
                          if (turnOrder[0] == activeIndex) {
                              cardStats[unitStats[turnOrder[0]][27]][24]++;
                          } else if (turnOrder[1] == activeIndex) {
                              cardStats[unitStats[turnOrder[1]][27]][24]++;
                          }
                          if (actionType == 0) {
                              if (actionParams[0] == 11) {
                                  showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[27][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[27][1]).toString(), 0);
                                  enqueueAction((byte)10);
                                  // The moving side's turn ends here, so its fork is saved as
                                  // resolveAction saves it: it takes the fork's turn when it
                                  // moves again.
                                  for (int i = 0; i < flags.length; i++) {
                                      discardGrid[activeUnit][i] = flags[i];
                                  }
                                  if (flags[4] == 2) {
                                      unitStats[activeUnit][25] = 1;
                                      unitStats[activeUnit][26] = 0;
                                  }
                              } else {
                                  // Non-11 actions apply a 50-point applyDamage to the first
                                  // participant, against the 200 used in cases 4 and 6.
                                  applyDamage(true, 50, 0, turnOrder[0]);
                              }
                              // enterStage runs before setAction here, while case 4 issues
                              // setAction first and enterStage last.
                              enterStage((byte)22);
                              setAction((byte)-3);
                              actionCounter = 0;
                          } else if (actionType == 1) {
                              stackDepth = 0;
                              beginBattle();
                          } else if (actionType == 2) {
                              stackDepth = 0;
                              beginBattle();
                              // Setting collectButtonIds to 0 leaves this handler idle until BattleView
                              // restores state 2 or 3. The retreated flag also blocks the skill
                              // page in case 0.
                              BattleView.turnMode = 0;
                              battle.advanceTurn();
                              battle.tileWall.skillSealed = true;
                          }
                      }
                  }
                  break;
              }
              case 6: {
                  // Same frame routing as case 4. This case additionally clears the first-turn
                  // flags for any battleType.
                  if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.masks[5]) != 0) || stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.masks[6]) != 0)) {
                      if (battleType == 0) {
                          if (turnOrder[0] == activeIndex && turnOrder[1] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  faction4Energy = (byte)battle.opponentBoard.energy;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  faction5Energy = (byte)battle.opponentBoard.energy;
                              } else {
                                  unitStats[turnOrder[1]][31] = battle.opponentBoard.energy;
                              }
                          } else if (turnOrder[1] == activeIndex && turnOrder[0] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  faction4Energy = (byte)battle.opponentBoard.energy;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  faction5Energy = (byte)battle.opponentBoard.energy;
                              } else {
                                  unitStats[turnOrder[0]][31] = battle.opponentBoard.energy;
                              }
                          }
                      }
                      battle.effectTimer = 0;
                      isFirstTurn = false;
                      battle.humanTurn = false;
                      stackDepth = 0;
                      if (battleType == 1) {
                          if (finished == 1) {
                              // Names the general from the current triple duelRounds[duelRound * 3],
                              // where case 4 uses the previous triple. It is followed by action 15
                              // and sound 25.
                              showMessage(new StringBuffer().append(GameStrings.generalNames[displayOrder[entryIndex]]).append(GameStrings.eventMessages[39][0]).append(GameStrings.generalNames[duelRounds[duelRound * 3]]).append(GameStrings.eventMessages[39][1]).toString(), 0);
                              enqueueAction((byte)15);
                              SoundManager.playSound(25);
                              battleEnded = true;
                          } else {
                              beginBattle();
                          }
                      } else if (battleType == 0) {
                          if (turnOrder[0] == activeIndex) {
                              cardStats[unitStats[turnOrder[0]][27]][24]++;
                          } else if (turnOrder[1] == activeIndex) {
                              cardStats[unitStats[turnOrder[1]][27]][24]++;
                          }
                          if (actionType == 0) {
                              if (actionParams[0] == 11) {
                                  // Here the active side takes card damage computed with
                                  // battle.cursor. When the first participant is active, both
                                  // cards' column 20 are then overwritten with cursor and
                                  // counterA. resolveAction gets the active index first and mode
                                  // 1, and action 10 is queued after either branch.
                                  if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.playerTroops, turnOrder[0]);
                                      cardStats[unitStats[turnOrder[0]][27]][20] = (short)battle.playerTroops;
                                      cardStats[unitStats[turnOrder[1]][27]][20] = (short)battle.opponentTroops;
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[25][0]).append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[25][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[25][2]).toString(), 0);
                                      resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte)1);
                                  } else if (turnOrder[1] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.playerTroops, turnOrder[1]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[26][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[26][1]).append(GameStrings.factionNames[unitStats[turnOrder[1]][24]]).append(GameStrings.eventMessages[26][2]).toString(), 0);
                                      resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte)1);
                                  }
                                  enqueueAction((byte)10);
                              } else {
                                  // Each non-11 branch damages the active side's card using
                                  // battle.cursor. The first two branches also apply a 200-point
                                  // applyDamage to activeIndex.
                                  if (stateCodes[1] == 13 && actionParams[0] == 10 && (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5)) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.playerTroops, turnOrder[0]);
                                      applyDamage(true, 200, 0, activeIndex);
                                  } else if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.playerTroops, turnOrder[0]);
                                      applyDamage(true, 200, 0, activeIndex);
                                  } else if (turnOrder[1] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.playerTroops, turnOrder[0]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[18][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[18][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[18][2]).toString(), 0);
                                      enqueueAction((byte)10);
                                  }
                                  setAction((byte)-3);
                                  actionCounter = 0;
                              }
                              enterStage((byte)22);
                          } else if (actionType == 1) {
                              stackDepth = 0;
                              // Mirrors actionType 1 of case 4, with the roles of cursor and
                              // counterA swapped. A cursor at or below 0 resolves the action,
                              // otherwise beginBattle runs.
                              if (battle.playerTroops <= 0) {
                                  if (playerDefending) {
                                      unitStats[turnOrder[1]][22] -= unitStats[turnOrder[1]][29] - battle.opponentTroops;
                                      enemyStats[actionParams[2]][10] = 0;
                                      releaseGroup(actionParams[2], 1);
                                      actionKind = -2;
                                      // The task id passed to levelUp is actionParams[0], the
                                      // same code that chose the damage branches.
                                      levelUp(actionParams[0]);
                                  } else {
                                      unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29];
                                      enemyStats[actionParams[2]][10] -= enemyStats[actionParams[2]][10] - battle.opponentTroops;
                                      applyDamage(true, 200, 1, turnOrder[0]);
                                      setAction((byte)-3);
                                  }
                                  enterStage((byte)22);
                              } else {
                                  beginBattle();
                              }
                          } else if (actionType == 2) {
                              for (int idx = 0; idx < actionTable[0].length; idx++) {
                                  if (actionTable[0][idx] == activeIndex) {
                                      enterStage((byte)22);
                                      setAction((byte)0);
                                      int count = 0;
                                      int lastIdx = 0;
                                      // count is taken over the whole row 0, and lastIdx is the
                                      // last position holding activeIndex. Draws are kept within 0
                                      // to count - 1. Example: row 0 = {3, 1, -1, -1} with
                                      // activeIndex 1 gives count 2 and lastIdx 1, so a draw of 1
                                      // is rejected.
                                      if (actionTable[2][idx] == 0) {
                                          for (int j = 0; j < actionTable[0].length; j++) {
                                              if (actionTable[0][j] != -1) {
                                                  count++;
                                              }
                                              if (actionTable[0][j] == activeIndex) {
                                                  lastIdx = j;
                                              }
                                          }
                                          // pick a random entry other than the active one
                                          int pick;
                                          while ((pick = MathUtil.randomInt(0, count - 1)) == lastIdx) {
                                          }
                                          levelUp(actionTable[1][pick]);
                                          return;
                                      } else if (actionTable[2][idx] == 1) {
                                          // There is no return after this call, so the for loop
                                          // keeps scanning and any later entry matching
                                          // activeIndex is handled too.
                                          levelUp(counters[5]);
                                      }
                                  }
                              }
                          }
                      }
                  }
                  break;
              }
              // Set from case 0 when the skill page opens, and kept idle by returning before any
              // key test.
              case 7: return;
              case 8:
                  if (battle.lastAction == 42 || battle.lastAction == 49) {
                      if ((keys[0] & KeyMask.masks[3]) != 0) {
                          battle.lastTile--;
                          // The cursor cycles from groupIndex * 3 to 13. Example: groupIndex 2
                          // gives the range 6 to 13, so moving back from 6 lands on 13 and moving
                          // forward from 13 lands on 6.
                          if (battle.lastTile < battle.playerBoard.meldCount * 3) {
                              battle.lastTile = 13;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                          battle.lastTile++;
                          if (battle.lastTile > 13) {
                              battle.lastTile = battle.playerBoard.meldCount * 3;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                          // Confirm toggles a slot. If the cursor is already listed, freeSlots
                          // grows and the position at length - freeSlots is set to -1. Otherwise,
                          // if room remains, the cursor is written there and freeSlots shrinks, so
                          // with length 3 and freeSlots 3 the first pick goes to index 0.
                          boolean flag = false;
                          for (int i = 0; i < battle.swapSlots.length; i++) {
                              if (battle.swapSlots[i] == battle.lastTile) {
                                  flag = true;
                                  battle.swapPicksLeft++;
                                  battle.swapSlots[battle.swapSlots.length - battle.swapPicksLeft] = -1;
                              }
                          }
                          if (!flag && battle.swapPicksLeft > 0) {
                              battle.swapSlots[battle.swapSlots.length - battle.swapPicksLeft] = battle.lastTile;
                              battle.swapPicksLeft--;
                          }
                          return;
                      } else if ((keys[0] & KeyMask.masks[14]) != 0) {
                          // The key for bits[14] commits the chosen slots through applySlots.
                          battle.tickPending();
                          return;
                      }
                  } else if (battle.lastAction == 48) {
                      if ((keys[0] & KeyMask.masks[3]) != 0) {
                          battle.lastTile--;
                          if (battle.lastTile < battle.playerBoard.meldCount * 3) {
                              battle.lastTile = 13;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                          battle.lastTile++;
                          if (battle.lastTile > 13) {
                              battle.lastTile = battle.playerBoard.meldCount * 3;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                          // Menu 48 adds without toggling and then moves straight to sub-screen 9.
                          // There the cursor starts on the first army slot whose state is below 4.
                          if (battle.swapPicksLeft > 0) {
                              battle.swapSlots[battle.swapSlots.length - battle.swapPicksLeft] = battle.lastTile;
                              battle.swapPicksLeft--;
                          }
                          BattleView.state = 9;
                          battle.lastTile = 0;
                          while (battle.tileWall.counts[battle.lastTile] >= 4) {
                              battle.lastTile++;
                          }
                      }
                  }
                  break;
              case 9: {
                  // Moves through army.slotStates, wrapping at both ends and skipping entries of 4
                  // or more in the direction of travel. Example: states {4, 1, 4, 4, 2} with the
                  // cursor on 1 moving back pass 0, wrap to 4 and stop there.
                  if ((keys[0] & KeyMask.masks[3]) != 0) {
                      battle.lastTile--;
                      if (battle.lastTile < 0) {
                          battle.lastTile = battle.tileWall.counts.length - 1;
                      }
                      while (battle.tileWall.counts[battle.lastTile] >= 4) {
                          battle.lastTile--;
                          if (battle.lastTile < 0) {
                              battle.lastTile = battle.tileWall.counts.length - 1;
                          }
                      }
                  } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                      battle.lastTile++;
                      if (battle.lastTile > battle.tileWall.counts.length - 1) {
                          battle.lastTile = 0;
                      }
                      while (battle.tileWall.counts[battle.lastTile] >= 4) {
                          battle.lastTile++;
                          if (battle.lastTile > battle.tileWall.counts.length - 1) {
                              battle.lastTile = 0;
                          }
                      }
                  } else if ((keys[0] & KeyMask.masks[5]) != 0) {
                      // Confirm commits through applySlots and returns, leaving sub unchanged
                      // here.
                      battle.tickPending();
                      return;
                  }
                  break;
              }
          }
      }
    }

    /*
     * Drives a stage-based game screen: `stage` picks what drawCurrentScreen paints and how pollInput
     * reads key bits, and enterStage moves between screens. Menu pages are loaded from resource paths
     * into a three-slot form stack by pushPage, which calls openForm for each page and records history
     * for up to ten pages. loadCachedImage keeps a fixed-size name/image cache shared by all forms,
     * and pruneLabels frees images not requested in mode 1 since the last prune. drawBoard layers tile
     * maps, entity tables and unit stats, then adds an overlay chosen by stateCodes[1]. awardUnit
     * moves values between unitStats and enemyStats after a capture and queues the follow-up actions.
     */

    private int pendingDepth;

    private void beginBattle() {
        // Enter stage 18 first, so drawCurrentScreen and pollInput route to the battle branches.
        // This needs a non-null battle, and clearBattle nulls it.
        enterStage(S_GAUNTLET);
        if (isFirstTurn) {
            BattleView.turnMode = -6;
        } else {
            BattleView.turnMode = -5;
        }
        battle.reset();
    }

    private void drawCurrentScreen() {
        // Once battleEnded is set, no frame is drawn at all, not even the black fill.
        if (battleEnded) {
            return;
        }

        // Every stage starts from a filled frame, so stages with empty branches, such as 5, show a
        // blank screen.
        app.fillScreen(0);

        if (stage == 6) {
            app.clearScreen();
            return;
        }

        if (stage == S_GAME || stage == 22 || stage == S_LOADING4) {
            // tipIndex indexes the tip text, so it must stay within the bounds of
            // bigRichModeTips.
            app.drawDialog(loadingImages, stageTicks, GameStrings.bigRichModeTips[tipIndex]);
        } else if (stage == S_LOADING2) {
            app.drawContinuePrompt(backImage, frameImages, imageLookup, Metrics.PROMPT_RECTS, Metrics.PROMPT_PARTS, Metrics.PROMPT_ANIMS, animFrames);
        } else if (stage == S_MENU) {
            // Stage 4 lists generalStats with no army; stages 11 and 12 below list cardStats and
            // pass the active army.
            app.drawResultList(frameImages, imageLookup, fontImages, generalStats, headSlots, displayOrder, 60, 60,
                    battleType, stageTicks, Metrics.PROMPT_RECTS, Metrics.PROMPT_PARTS, Metrics.PROMPT_ANIMS, animFrames, null);
        } else if (stage == S_LOADING0 || stage == S_LOADING1) {
            app.drawResultList(frameImages, imageLookup, fontImages, cardStats, headSlots, displayOrder, 60, 60,
                    battleType, stageTicks, Metrics.PROMPT_RECTS, Metrics.PROMPT_PARTS, Metrics.PROMPT_ANIMS, animFrames, armies[activeIndex]);
        } else if (stage == S_INIT) {
            app.fillScreen(0);
            // The intro uses group 0 of introImages, and the skip hint is drawn over it.
            app.drawUnitFromSet(introImages, introImageLookup, 0, Anchors.INTRO_RECTS, Anchors.INTRO_PARTS, Anchors.INTRO_ANIMS, animFrames);
            app.drawSkipHint();
        } else if (stage == S_TITLE) {
            app.drawTitle(menuImages, stageTicks);
        } else if (stage == 1) {
            app.drawMenu(menuImages);
        } else if (stage == S_LOADING) {
            drawBoard();
            // endingType 2 plays group 15 and 1 plays group 14 over the board; any other value
            // shows the board alone.
            if (endingType == 2) {
                app.drawUnitFromSet(frameImages, imageLookup, 15, Metrics.ENDING_RECTS, Metrics.ENDING_PARTS, Metrics.ENDING_ANIMS, animFrames);
            } else if (endingType == 1) {
                app.drawUnitFromSet(frameImages, imageLookup, 14, Metrics.ENDING_RECTS, Metrics.ENDING_PARTS, Metrics.ENDING_ANIMS, animFrames);
            }
        } else if (stage == S_MAP) {
            drawBoard();
        } else if (stage == S_STAGE) {
        } else if (stage == S_LOADING3) {
            app.drawTurnScreen(buttonImages, frameImages, imageLookup, Anchors.TURN_RECTS,
                    Anchors.TURN_PARTS, Anchors.TURN_ANIMS, animFrames, stageTicks, layoutTable, counters);
        } else if (stage == S_LOADING4) {
        } else if (stage == S_GAUNTLET) {
            app.drawDuel(battle, frameImages, imageLookup, Anchors.TURN_RECTS,
                    Anchors.TURN_PARTS, Anchors.TURN_ANIMS, animFrames, buttonImages, stageTicks);
        } else if (stage == -4) {
            app.drawQuitConfirm(exitLogo);
        } else if (stage == -5) {
            app.drawInfoScreen(exitLogo);
        }
    }

    /**
     * Paints back to front: base tile layer, entities, entity states, the second tile layer (only
     * when activeUnit is 0), depth-sorted units, the top bar, and last the overlay picked by
     * stateCodes[1]. sprites must hold at least two layers.
     */
    private void drawBoard() {
        app.drawTileLayerBuffered(frameImages, imageLookup, sprites[0].frameRects, camera, sprites[0].layerRects, sprites[0].tileRecords, sprites[0].layerCells, sprites[0].spriteMap, sprites[0].layerCount);
        app.drawEntities(frameImages, imageLookup, Metrics.ENTITY_RECTS, Metrics.ENTITY_PARTS, Metrics.ENTITY_ANIMS, cells, camera);
        app.drawEntitiesByState(frameImages, imageLookup, Metrics.ENTITY_RECTS, Metrics.ENTITY_PARTS, Metrics.ENTITY_ANIMS, cellStates, camera, enemyStats);

        if (activeUnit == 0) {
            app.drawTileLayer(frameImages, imageLookup, sprites[1].frameRects, camera, sprites[1].layerRects, sprites[1].tileRecords, sprites[1].layerCells, sprites[1].spriteMap, sprites[1].layerCount);
        }

        app.drawSortedUnits(frameImages, imageLookup, unitStats, camera, unitRects, unitParts, unitAnims);
        app.drawTopBar(iconImages);

        switch (stateCodes[1]) {
            case 0:
                break;
            case 2:
                break;
            case 3:
                // While confirming, a progress strip driven by hoverState replaces the unit
                // cursor.
                if (confirming) {
                    app.drawProgressStrip(hoverState, frameImages, imageLookup);
                } else {
                    // The cursor is drawn only when the active unit is the one at activeIndex,
                    // using the first value of entry chosenIndex in that unit's effect list.
                    if (activeUnit == activeIndex) {
                        app.drawUnitByState(effectSlots[activeUnit].get((int) chosenIndex)[0], hoverState, cursorCell, camera, frameImages, imageLookup, pathResult, Metrics.CURSOR_RECTS, Metrics.CURSOR_PARTS, Metrics.CURSOR_ANIMS, animFrames, activeUnit, enemyStats, unitStats);
                    }
                }
                break;
            case 7:
                app.drawUnitLabel(cursorCell, camera, frameImages, imageLookup, pathResult, unitStats, enemyStats, npcTable, activeIndex, Metrics.CURSOR_RECTS, Metrics.CURSOR_PARTS, Metrics.CURSOR_ANIMS, animFrames);
                break;
            case 8:
                break;
            case 9:
                break;
            case 11:
                break;
            case 12:
                // Column 16 of unit 0 from 1 to 4 draws corner marks through either branch; any
                // other value draws nothing.
                if (activeUnit == 0) {
                    if (unitStats[activeUnit][16] == 2 || unitStats[activeUnit][16] == 1) {
                        app.drawCornerMarks(frameImages, imageLookup, flags, unitStats, activeIndex, camera);
                    } else if (unitStats[activeUnit][16] == 3 || unitStats[activeUnit][16] == 4) {
                        app.drawCornerMarks(frameImages, imageLookup, flags, unitStats, activeIndex, camera);
                    }
                }
                break;
            case 13:
                break;
            default:
                break;
        }
    }

    private void pollInput() {
        // Index 0 holds the newly pressed bits and index 1 the held bits. Resetting the controller
        // right after reading means each press is seen in one pass only.
        int[] keys = new int[2];
        keys[0] = controller.getPressed();
        keys[1] = controller.getHeld();
        controller.clear();
        // Common handling runs on every pass, even when stateCodes[0] blocks the stage-specific
        // handling below.
        handlePageInput(keys);

        if (stateCodes[0] == 0) {
            if (stage == S_SPLASH2) {
                if ((keys[0] & KeyMask.masks[3]) != 0) {
                    // With only 0 and 1 valid, the wrap makes left and right both toggle: 0 goes
                    // to -1, which wraps to 1, and 1 goes to 2, which wraps to 0.
                    heroineIndex--;
                    if (heroineIndex < 0) {
                        heroineIndex = 1;
                    }
                    // The top form plays the effect before the page is repopulated with the new
                    // heroine.
                    buttons[stackDepth - 1].keyPressed(4);
                    populateScreen("/uidata/xuannvren.uid");
                } else if ((keys[0] & KeyMask.masks[4]) != 0) {
                    heroineIndex++;
                    if (heroineIndex > 1) {
                        heroineIndex = 0;
                    }
                    buttons[stackDepth - 1].keyPressed(8);
                    populateScreen("/uidata/xuannvren.uid");
                }

                // Portrait anchors sit at the horizontal centre and bottom edge of label8 and
                // label9. For example, x 20 and width 41 give 20 + (41 >> 1) = 40. Frames 16 and
                // 19 belong to heroine 0, and 18 and 17 to heroine 1.
                if ((keys[0] & KeyMask.masks[4]) != 0 || (keys[0] & KeyMask.masks[3]) != 0) {
                    if (heroineIndex == 0) {
                        setFrameRange(portraitPos[0], 16, buttons[stackDepth - 1].findChild("label8").x + (buttons[stackDepth - 1].findChild("label8").width >> 1), buttons[stackDepth - 1].findChild("label8").y + buttons[stackDepth - 1].findChild("label8").height);
                        setFrameRange(portraitPos[1], 19, buttons[stackDepth - 1].findChild("label9").x + (buttons[stackDepth - 1].findChild("label9").width >> 1), buttons[stackDepth - 1].findChild("label9").y + buttons[stackDepth - 1].findChild("label9").height);
                    } else if (heroineIndex == 1) {
                        setFrameRange(portraitPos[0], 18, buttons[stackDepth - 1].findChild("label8").x + (buttons[stackDepth - 1].findChild("label8").width >> 1), buttons[stackDepth - 1].findChild("label8").y + buttons[stackDepth - 1].findChild("label8").height);
                        setFrameRange(portraitPos[1], 17, buttons[stackDepth - 1].findChild("label9").x + (buttons[stackDepth - 1].findChild("label9").width >> 1), buttons[stackDepth - 1].findChild("label9").y + buttons[stackDepth - 1].findChild("label9").height);
                    }
                    return;
                }
            } else if (stage == S_INIT) {
                if ((keys[0] & KeyMask.masks[14]) != 0) {
                    stageTicks = 100;
                    return;
                }
            } else if (stage == S_TITLE) {
                if ((keys[0] & KeyMask.masks[14]) != 0) {

                    // The page's stackDepth argument is 1, so only the first form (kind 0, slot 0)
                    // is active. The second page is loaded with kind 2 into slot 1, which
                    // clearUiCache left empty.
                    enterStage((byte) 1);
                    String[] pages = new String[2];
                    int[][] layout = new int[2][];

                    pages[0] = "/uidata/fengmian.uid";
                    layout[0] = new int[]{0, -1};
                    pages[1] = "/uidata/newload.uid";
                    layout[1] = new int[]{2, -1};

                    pushPage(pages, layout, 1, null);

                    // Leaving the title silences any playing sound.
                    if (app.music != null) {
                        SoundManager.stopAll();
                    }
                }
            } else if (stage == S_LOADING2) {
                if ((keys[0] & KeyMask.masks[5]) != 0
                        || (keys[0] & KeyMask.masks[6]) != 0) {

                    // The menu cache and images are rebuilt before the same two-page menu the
                    // title opens is pushed.
                    clearMenu();
                    loadMenuImages();
                    enterStage((byte) 1);
                    String[] pages = new String[2];
                    int[][] layout = new int[2][];

                    pages[0] = "/uidata/fengmian.uid";
                    layout[0] = new int[]{0, -1};
                    pages[1] = "/uidata/newload.uid";
                    layout[1] = new int[]{2, -1};

                    pushPage(pages, layout, 1, null);
                    return;
                }
            } else if (stage == S_MAP) {
                if (activeUnit == 0) {
                    handleInput(keys);
                }

            } else if (stage == S_STAGE) {
            } else if (stage == S_GAUNTLET) {
                // While battle.phase is 2, input is ignored entirely.
                if (battle.sequenceState == 2) {
                    return;
                }

                // the pause screen takes no input here
                if ((stackDepth == 0) || (stackDepth > 0 && !pageStack[stackDepth - 1].equals("/uidata/zanting.uid"))) {
                    handleBattleInput(keys);
                }
            } else if (stage == S_LOADING4) {
            } else if (stage == S_MENU) {
                if ((keys[0] & KeyMask.masks[14]) != 0) {
                    if (app.music != null) {
                        SoundManager.stopAll();
                    }
                    // The sound stops before switching to stage 5, which draws only the black
                    // fill.
                    enterStage(S_STAGE);
                }
            } else if (stage == -4) {
                if ((keys[0] & KeyMask.masks[6]) != 0) {
                    // stopped is set before the page opens and the MIDlet quits; key 7 instead
                    // returns to stage 1 with a single active form and the exit logo released.
                    app.stopped = true;
                    app.openUrl("http://wap.example/wapindex.asp?siteid=1000&classid=1824&path=download/index.asp&sid=");
                    app.midlet.quit();
                } else if ((keys[0] & KeyMask.masks[7]) != 0) {
                    stackDepth = 1;

                    releaseExitLogo();
                    enterStage((byte) 1);
                }
            } else if (stage == -5) {
                if ((keys[0] & KeyMask.masks[6]) != 0) {
                    app.stopped = true;
                    app.openUrl("http://wap.example/wapindex.asp?siteid=1000&classid=1824&path=download/index.asp&sid=");
                    app.midlet.quit();
                } else if ((keys[0] & KeyMask.masks[7]) != 0) {
                    // Here both keys quit, but only key 6 opens the page first.
                    app.stopped = true;
                    app.midlet.quit();
                }
            } else if (stage == S_LOADING0
                    || stage == S_LOADING1) {
                if ((keys[0] & KeyMask.masks[14]) != 0) {
                    // Zeroing pageIndex and stackDepth starts a fresh page history, so pushPage
                    // saves nothing for the screen being left. headSlots and fontImages are
                    // dropped only after the menu is built.
                    stackDepth = 0;
                    pageIndex = 0;
                    clearMenu();
                    loadMenuImages();
                    enterStage((byte) 1);
                    String[] pages = new String[2];
                    int[][] layout = new int[2][];

                    pages[0] = "/uidata/fengmian.uid";
                    layout[0] = new int[]{0, -1};
                    pages[1] = "/uidata/newload.uid";
                    layout[1] = new int[]{2, -1};

                    pushPage(pages, layout, 1, null);

                    headSlots = null;
                    fontImages = null;
                    return;
                }
            }
        }
    }

    public final void handleKeyPress(int key) {
        // 48 is the MIDP key code for the 0 key. While dirty is set, that press only restarts
        // sound: everything stops, then music resumes unless the volume is 0.
        if (dirty && key == 48) {
            dirty = false;
            if (app.music != null) {
                SoundManager.stopAll();
            }

            if (SoundManager.volume != 0) {
                SoundManager.resumeMusic();
            }
            return;
        }
        controller.press(key);
    }

    public final void handleKeyRelease(int key) {
        // Each release resets the repeat state (maxTicks back to 5, cursorY and adjustCounter to
        // 0).
        controller.release(key);
        maxTicks = 5;
        cursorY = 0;
        adjustCounter = 0;

        if (stateCodes[0] == 0) {
            if (stateCodes[1] == 7) {
                stageTicks = 0;
            }
        }
    }

    private void clearBattle() {
        // stageTicks is reset even when no battle exists, and repeated calls are harmless.
        stageTicks = 0;
        if (battle == null) {
            return;
        }
        battle.release();
        battle = null;
    }

    // mode 1 also records the path in the keep-list used by pruneLabels
    public final Image loadCachedImage(String path, int mode) {
        Image image;

        if (mode == 1) {
            // Slots are filled with "" so the equals checks below never meet null.
            if (labels == null) {
                labels = new String[defaultScore];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = "";
                }
                labelCount = 0;
            }

            int idx = -1;
            // A path already in the keep-list is not added again, so each path appears once and
            // labelCount counts distinct paths, up to defaultScore.
            for (int i = 0; i < labelCount; i++) {
                if (labels[i].equals(path)) {
                    idx = i;
                }
            }
            if (idx == -1) {
                labels[labelCount] = path;
                labelCount++;
            }
        }

        // The cache is created lazily here and is dropped whenever clearUiCache nulls uiNames.
        if (uiNames == null) {
            uiImages = new Image[defaultScore];
            uiNames = new String[defaultScore];
            for (int i = 0; i < uiNames.length; i++) {
                uiNames[i] = "";
            }
            uiCount = 0;
        }

        int idx = -1;
        for (int i = 0; i < uiCount; i++) {
            if (uiNames[i].equals(path)) {
                idx = i;
            }
        }

        // A new path takes the first slot named "", which may be one freed by pruneLabels below
        // uiCount. uiCount grows only when that slot is exactly at the end. For example, with
        // uiCount 5 and slot 2 freed, the image lands in slot 2 and uiCount stays 5.
        if (idx == -1) {
            for (int i = 0; i < uiNames.length; i++) {
                if (uiNames[i].equals("")) {
                    try {
                        uiImages[i] = Image.createImage(path);
                        uiNames[i] = path;
                    } catch (Exception e) {
                    }
                    // If createImage throws, the slot keeps the name "". The method then returns
                    // whatever image that slot already holds, and the slot stays free for the next
                    // load.
                    if (uiCount == i) {
                        uiCount++;
                    }
                    idx = i;
                    break;
                }
            }
        }

        image = uiImages[idx];
        return image;
    }

    private void clearUiCache() {
        // Only kinds 0 and -1 drop the image cache and the form slots; kinds 1 to 3 keep both, so
        // cached images carry over between forms.
        if (buttonState == 0 || buttonState == -1) {
            uiNames = null;
            uiImages = null;
            buttons = null;
        }
    }

    private void pruneLabels() {
        // 清除label里找不到的存储
        if (buttonState == 1) {
            // A kind 1 open keeps only images whose paths were recorded with mode 1 since the
            // keep-list was last cleared. Freed slots get the name "" for reuse, but uiCount does
            // not shrink.
            int i;

            for (i = 0; i < uiCount; i++) {
                int j;

                for (j = 0; j < labelCount; j++) {
                    if (uiNames[i].equals(labels[j])) {
                        break;
                    }
                }
                if (j == labelCount) {
                    uiNames[i] = "";
                    uiImages[i] = null;
                }
            }
            // Nulling the list makes the next mode 1 load start a fresh keep-list.
            labels = null;
        }
    }

    private void updateButtons() {
        int i;

        // Forms in slots at or beyond stackDepth stay loaded but are not updated.
        for (i = 0; i < stackDepth; i++) {
            buttons[i].update();
        }
    }

    private void openForm(String path, int kind, int idx) {
        // buttonState must be set before clearUiCache, which decides from it whether to drop the
        // cache.
        this.buttonState = kind;
        clearUiCache();

        if (buttons == null) {
            buttons = new Menu[3];
        }

        if (buttonState == 0 || buttonState == 1) {
            buttons[0] = Loader.getInstance(this).load(path);
        } else if (buttonState == 2) {
            // Kinds 2 and 3 fill slot 1 first and otherwise overwrite slot 2, so a third stacked
            // form replaces the previous one in slot 2.
            if (buttons[1] == null) {
                buttons[1] = Loader.getInstance(this).load(path);
            } else {
                buttons[2] = Loader.getInstance(this).load(path);
            }
        } else if (buttonState == 3) {
            if (buttons[1] == null) {
                // Kind 3 reuses a form built by addMenuButton; idx is read only here, and other
                // kinds receive -1 from pushPage.
                buttons[1] = menuButtons[idx];
            } else {
                buttons[2] = menuButtons[idx];
            }
        }

        // Pruning runs after the form is loaded, so the images the new form requested are the ones
        // kept.
        pruneLabels();
        populateScreen(path);
    }

    private void clearMenu() {
        // menuCount returns to 0 so addMenuButton refills from the first slot, and buttonState -1
        // makes clearUiCache drop everything.
        menuCount = 0;
        buttonState = -1;
        clearUiCache();
    }

    private void addMenuButton(String path) {
        if (menuButtons == null) {
            // Holds at most five menu forms.
            menuButtons = new Menu[5];
        }
        menuButtons[menuCount] = Loader.getInstance(this).load(path);
        menuCount++;
    }

    private void pushPage(String[] pages, int[][] layout, int depth, int[] extra) {
        // The first push allocates the ten-deep history and starts at index 0.
        if (labelStacks == null) {
            labelStacks = new String[10][];
            pageIndex = 0;

            layouts = new int[10][][];
            layoutIndex = new int[10];
            hitBoxes = new int[10][];
            coords = new int[10];
        }

        // Before moving on, the page being covered is saved: this call's extra hit boxes, its
        // stackDepth and its listOffset go into index pageIndex - 1. On the very first push nothing
        // is saved.
        if (pageIndex > 0) {
            hitBoxes[pageIndex - 1] = extra;
            layoutIndex[pageIndex - 1] = stackDepth;
            coords[pageIndex - 1] = listOffset;
        }

        pageStack = pages;

        labelStacks[pageIndex] = pages;
        layouts[pageIndex] = layout;

        pageIndex++;
        // Each new page starts with listOffset at 0.
        listOffset = 0;
        for (int i = 0; i < pages.length; i++) {
            openForm(pages[i], layout[i][0], layout[i][1]);
        }

        // stackDepth is set only after every form is opened, so depth decides how many of the
        // loaded forms become active.
        stackDepth = depth;
        autoClose = true;
    }

    private int[] collectButtonIds() {
        // The array is always buttons.length long; entries after the first empty slot stay 0.
        int[] ids = new int[buttons.length];

        int i = 0;
        for (; i < buttons.length; i++) {
            if (buttons[i] == null) {
                break;
            }

            ids[i] = buttons[i].selected;
        }

        return ids;
    }

    private void awardUnit(int attackerIndex, int targetIndex) {
        // Three or more members in the attacker's group means a capture; two or fewer means the
        // attacker absorbs the target's values instead, so exactly one branch always runs.
        if (idleGenerals[attackerIndex].size >= 3) {
            // The target takes the owner value from attacker column 24, its sprite is refreshed,
            // and the target's id from column 4 is added to the attacker's pending list.
            enemyStats[targetIndex][6] = unitStats[attackerIndex][24];
            setupUnitSprite(targetIndex);
            pendingLists[attackerIndex].add((byte) enemyStats[targetIndex][4]);

            // upper limit of what the target keeps
            int val1 = 0;
            // The cap rises with the target tier in column 5 and with attacker column 21: below
            // 5000, from 5000 to 20000, and above 20000. For example, tier 0 gives 400 or 1000 and
            // tier 4 gives 1500 or 8000. Above 20000 the cap is the target's own column 9, limited
            // to 20000.
            if (enemyStats[targetIndex][5] == 0) {
                if (unitStats[attackerIndex][21] < 5000) {
                    val1 = 400;
                } else if (unitStats[attackerIndex][21] >= 5000 && unitStats[attackerIndex][21] <= 20000) {
                    val1 = 1000;
                } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[targetIndex][9] <= 20000) {
                    val1 = enemyStats[targetIndex][9];
                } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[actionParams[2]][9] > 20000) {
                    val1 = 20000;
                }
            } else {
                if (enemyStats[targetIndex][5] == 1) {
                    if (unitStats[attackerIndex][21] < 5000) {
                        val1 = 800;
                    } else if (unitStats[attackerIndex][21] >= 5000 && unitStats[attackerIndex][21] <= 20000) {
                        val1 = 2000;
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[targetIndex][9] <= 20000) {
                        val1 = enemyStats[targetIndex][9];
                    } else if (unitStats[attackerIndex][21] > 20000
                            && enemyStats[targetIndex][9] > 20000) {
                        val1 = 20000;
                    }
                } else if (enemyStats[actionParams[2]][5] == 2) {
                    if (unitStats[attackerIndex][21] < 5000) {
                        val1 = 1000;
                    } else if (unitStats[attackerIndex][21] >= 5000 && unitStats[attackerIndex][21] <= 20000) {
                        val1 = 4000;
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[targetIndex][9] <= 20000) {
                        val1 = enemyStats[targetIndex][9];
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[actionParams[2]][9] > 20000) {
                        val1 = 20000;
                    }
                } else if (enemyStats[actionParams[2]][5] == 3) {
                    if (unitStats[attackerIndex][21] < 5000) {
                        val1 = 1200;
                    } else if (unitStats[attackerIndex][21] >= 5000 && unitStats[attackerIndex][21] <= 20000) {
                        val1 = 6000;
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[targetIndex][9] <= 20000) {
                        val1 = enemyStats[targetIndex][9];
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[actionParams[2]][9] > 20000) {
                        val1 = 20000;
                    }
                } else if (enemyStats[actionParams[2]][5] == 4) {
                    if (unitStats[attackerIndex][21] < 5000) {
                        val1 = 1500;
                    } else if (unitStats[attackerIndex][21] >= 5000 && unitStats[attackerIndex][21] <= 20000) {
                        val1 = 8000;
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[targetIndex][9] < 20000) {
                        val1 = enemyStats[actionParams[2]][9];
                    } else if (unitStats[attackerIndex][21] > 20000 && enemyStats[targetIndex][9] >= 20000) {
                        val1 = 20000;
                    }
                }
            }

            // Only the excess above the cap moves. For example, with tier 1, attacker column 21 at
            // 3000 and target column 9 at 1500, the cap is 800: 700 moves and the target keeps
            // exactly 800.
            if (enemyStats[targetIndex][9] > val1) {
                int val2 = enemyStats[targetIndex][9] - val1;
                enemyStats[targetIndex][9] -= val2;
                unitStats[attackerIndex][21] += val2;
            }

            // Ten percent of the active unit's column 22, using integer division, is added to
            // target column 10. For example, 250 adds 25.
            int val3 = (unitStats[activeUnit][22] * 10) / 100;
            enemyStats[targetIndex][10] += val3;

            // One group member is drawn with bounds 1 and count - 1 and handed to the target's
            // list; its card's column 22 records the new owner, and it is removed from the group.
            // Because count is at least 3, the range is never empty.
            int rr = MathUtil.randomInt(1, idleGenerals[attackerIndex].size - 1);
            cityGenerals[targetIndex].add(idleGenerals[attackerIndex].get(rr));
            cardStats[idleGenerals[attackerIndex].get(rr)[0]][22] = (short) targetIndex;
            idleGenerals[attackerIndex].removeAt(rr);

            showMessage(GameStrings.factionNames[unitStats[attackerIndex][24]] + GameStrings.eventMessages[24][0] + GameStrings.cityNames[targetIndex] + GameStrings.eventMessages[24][1], 0);

            // The attacker's column 30 is cleared, action 12 is queued, then action -3 is set with
            // actionCounter reset so the next step starts from zero.
            unitStats[attackerIndex][30] = 0;

            enqueueAction((byte) 12);
            setAction((byte) -3);
            actionCounter = 0;
        } else if (idleGenerals[attackerIndex].size <= 2) {
            // With no capture, the attacker gains all of the target's column 9 and 10 values, both
            // of which drop to 0.
            unitStats[attackerIndex][21] += enemyStats[targetIndex][9];
            unitStats[attackerIndex][22] += enemyStats[targetIndex][10];
            enemyStats[targetIndex][9] = 0;
            enemyStats[targetIndex][10] = 0;
            setAction((byte) -3);
            actionCounter = 0;
        }
    }

    /*
     * Holds unit, enemy and card stats in parallel arrays and per-unit id lists. releaseGroup empties
     * one enemy unit's cell list by handing its cards to a player group, a partner enemy or the
     * candidate list. scrollText moves the window of the "textbox0" child of the top button in
     * buttons, with stackDepth counting the open buttons. Both methods change shared fields in place:
     * cardStats field 22 records which enemy owns a card, and scrollState holds the scroll window.
     */

    /**
     * Empties cityGenerals[unit], sets the unit's tag enemyStats[unit][6] to 0 and sets autoCapture.
     * When resetFlag is 0, it also zeroes enemyStats[unit][9] and [10].
     */
    private void releaseGroup(int unit, int resetFlag) {
        if (this.enemyStats[unit][6] != 4 && this.enemyStats[unit][6] != 5) {
            // Keeps the last of the three unitStats rows whose field 24 matches the tag. If no row
            // matches, group 0 receives the cards.
            int groupIndex = 0;
            for (int i = 0; i < 3; ++i) {
                if (this.unitStats[i][24] != this.enemyStats[unit][6]) continue;
                groupIndex = i;
            }
            for (int i = 0; i < this.cityGenerals[unit].size; ++i) {
                // A card returned to a player group loses its owner, so field 22 becomes -1.
                this.cardStats[this.cityGenerals[unit].get(i)[0]][22] = (short)-1;
                this.idleGenerals[groupIndex].add(this.cityGenerals[unit].get(i));
            }
            // Drops pending entries whose first byte names this unit.
            for (int i = 0; i < this.pendingLists[groupIndex].size; ++i) {
                if (this.pendingLists[groupIndex].get(i)[0] != unit) continue;
                this.pendingLists[groupIndex].removeAt(i--);
            }
            this.setupUnitSprite(unit);
        } else {
            int groupIndex = this.enemyStats[unit][6];
            this.setupUnitSprite(unit);
            // Tags 4 and 5 may be shared by several enemies. The last other enemy with the same
            // tag becomes the partner.
            int other = -1;
            for (int i = 0; i < this.enemyStats.length; ++i) {
                if (i == unit || this.enemyStats[i][6] != groupIndex) continue;
                other = i;
            }
            // When a partner exists, each card id moves to the partner's list and field 22 records
            // the partner's index.
            if (other != -1) {
                int count = this.cityGenerals[unit].size;
                for (int i = 0; i < count; ++i) {
                    byte b = this.cityGenerals[unit].get(i)[0];
                    this.cityGenerals[other].add(b);
                    this.cardStats[this.cityGenerals[unit].get(i)[0]][22] = (short)other;
                }
            } else {
                // When no partner remains, fields 13, 20 and 8 are set on each card, its owner is
                // cleared, and its id goes to candidateList.
                for (int i = 0; i < this.cityGenerals[unit].size; ++i) {
                    this.cardStats[this.cityGenerals[unit].get(i)[0]][13] = 1;
                    this.cardStats[this.cityGenerals[unit].get(i)[0]][20] = 3;
                    this.cardStats[this.cityGenerals[unit].get(i)[0]][8] = 0;
                    this.cardStats[this.cityGenerals[unit].get(i)[0]][22] = (short)-1;
                    this.candidateList.add(this.cityGenerals[unit].get(i)[0]);
                }
                if (groupIndex == 4) {
                    this.faction4ArmySize = (byte)0;
                    this.faction4Energy = (byte)0;
                    this.faction4State = 3;
                    // endingType becomes 1 only when faction4State and faction5State are both 3 and
                    // unitStats rows 1 and 2 both have field 11 equal to 3.
                    if (this.unitStats[1][11] == 3 && this.unitStats[2][11] == 3 && this.faction4State == 3 && this.faction5State == 3) {
                        this.endingType = 1;
                    }
                    this.showMessage(GameStrings.eventMessages[53][0], 0);
                    this.enqueueAction((byte)5);
                } else if (groupIndex == 5) {
                    this.faction5ArmySize = (byte)0;
                    this.faction5Energy = (byte)0;
                    this.faction5State = 3;
                    if (this.unitStats[1][11] == 3 && this.unitStats[2][11] == 3 && this.faction4State == 3 && this.faction5State == 3) {
                        this.endingType = 1;
                    }
                    this.showMessage(GameStrings.eventMessages[54][0], 0);
                    this.enqueueAction((byte)5);
                }
            }
        }
        // The list is cleared only after every branch above has finished reading it.
        this.cityGenerals[unit].clear();
        this.enemyStats[unit][6] = 0;
        this.autoCapture = true;
        if (resetFlag == 0) {
            this.enemyStats[unit][9] = 0;
            this.enemyStats[unit][10] = 0;
        }
    }

    private void scrollText() {
        this.scrollState[3] = (short)this.buttons[this.stackDepth - 1].findChild("textbox0").lineCount;
        this.scrollState[4] = (short)((TextArea)this.buttons[this.stackDepth - 1].findChild("textbox0")).linesPerPage;
        // If every line fits in the box, nothing can scroll, so the pending request is cancelled.
        if (this.scrollState[3] <= this.scrollState[4]) {
            this.scrollState[1] = -1;
            return;
        }
        if (this.scrollState[1] == 0) {
            short[] arrs = this.scrollState;
            --arrs[0];
            short[] arrs2 = this.scrollState;
            --arrs2[5];
            // Moving up wraps to the end. With 10 lines and 4 visible, the window 0..3 becomes -1;
            // slot 5 is then set to 9 and slot 0 to 9-3=6.
            if (this.scrollState[0] < 0) {
                this.scrollState[5] = (short)(this.scrollState[3] - 1);
                this.scrollState[0] = (short)(this.scrollState[5] - (this.scrollState[4] - 1));
            }
            // The cursor jumps up by visibleLines-1 unless it is on the last line or already at
            // the top of the window. It is clamped at 0.
            if (this.buttons[this.stackDepth - 1].findChild("textbox0").cursor != this.scrollState[3] - 1 && this.buttons[this.stackDepth - 1].findChild("textbox0").cursor - this.scrollState[0] != 0) {
                Item byteMap = this.buttons[this.stackDepth - 1].findChild("textbox0");
                byteMap.cursor -= this.scrollState[4] - 1;
                if (this.buttons[this.stackDepth - 1].findChild("textbox0").cursor < 0) {
                    this.buttons[this.stackDepth - 1].findChild("textbox0").cursor = 0;
                }
            }
        } else if (this.scrollState[1] == 1) {
            short[] arrs = this.scrollState;
            ++arrs[0];
            short[] arrs3 = this.scrollState;
            ++arrs3[5];
            // Moving down wraps to the start. With 10 lines and 4 visible, the window 6..9 becomes
            // 7..10; since 10 > 9, it resets to 0..3.
            if (this.scrollState[5] > this.scrollState[3] - 1) {
                this.scrollState[0] = 0;
                this.scrollState[5] = (short)(this.scrollState[4] - 1);
            }
            if (this.buttons[this.stackDepth - 1].findChild("textbox0").cursor != 0 && this.scrollState[5] - (int)this.buttons[this.stackDepth - 1].findChild("textbox0").cursor != 0) {
                Item byteMap = this.buttons[this.stackDepth - 1].findChild("textbox0");
                byteMap.cursor += this.scrollState[4] - 1;
                // The cursor is clamped to the last line, lineCount-1.
                if (this.buttons[this.stackDepth - 1].findChild("textbox0").cursor > this.buttons[this.stackDepth - 1].findChild("textbox0").lineCount - 1) {
                    this.buttons[this.stackDepth - 1].findChild("textbox0").cursor = (byte)(this.buttons[this.stackDepth - 1].findChild("textbox0").lineCount - 1);
                }
            }
        }
        // The request is marked as used even if no move was made, and the button is redrawn with
        // the new window.
        this.scrollState[1] = -1;
        this.buttons[this.stackDepth - 1].update();
    }

    /*
     * Turns every UI command string into changes to the game state held in this class's fields,
     * whether the string is a menu label, a soft-key name such as LSOFT or RSOFT, or a list entry
     * carrying a two-character prefix. handleCommand first matches the command text. It then picks a
     * branch from stage, stateCodes[1], actionParams[0], actionKind and the leading characters of
     * message, and ends by pushing, popping, reloading or replacing entries of the screen stack kept
     * in screens, pageStack and stackDepth. Multi-step flows span several calls: one command sets a
     * flag such as resumeAfterMessage, menuIndex, saving, actionDone, actionPlan[1] or actionKind,
     * and a later command reads it and usually clears it. The team rows of unitStats, the city rows of
     * enemyStats, the per-general rows of cardStats and the per-team UnitLookup lists are the shared
     * state that most branches update together.
     */
    /*
     * Names used here without qualification and never declared in this class are inherited from
     * Entity, Metrics or Anchors. These include baseGeneralStats, baseEquipmentStats, merchantItems,
     * tacticShop, duelRounds and answers. Helpers such as pushPage, showMessage,
     * enqueueAction, restore, populateScreen, setAction and enterStage are methods of this class.
     */

    private int step;
    /**
     * Row of the chosen item on the zhuangbeidian.uid list, kept so a purchase clears that exact
     * row.
     */
    private byte shopSlot;
    private int roundCount;
    private int waitTicks;
    public boolean resumeAfterMessage;
    /**
     * Copied into duelTemp[0] before each further arena round.
     */
    private int arenaPlayer;
    /**
     * Set on entering stage 1 and cleared by every row of the first prefix-matched list except 3
     * and 7. When nonzero, the high-score soft key reopens the fengmian/newload pair instead of
     * calling restore().
     */
    private int returnToTitle;
    /**
     * Set by the save command. The next continue-style soft key that finds it set reopens the
     * zhujiemian/ditucaozuo pair with cursor 0 and clears it.
     */
    private boolean saving;
    /**
     * Reset to 0 each time a handler calls showEventDialog, so the city menu opens on its first
     * entry.
     */
    public int cityMenuIndex = 0;

    /**
     * Every loaded page sends its commands here (Loader.setListener).
     */
    public final void send(String command) {
        handleCommand(command);
    }

    /**
     * A new game starts from the base tables alone: nothing of a save or of the last run is
     * resumed in stage 2, and the counters a save restores start at 0.
     */
    private void initNewGame() {
        awaitingResult = false;
        faction4Energy = 0;
        faction5Energy = 0;
        faction4State = 0;
        faction5State = 0;
    }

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
            // collectButtonIds(). Otherwise restore() is called to leave the current screen.
            if (command.equals("\u9ad8\u5206\u699cLSOFT")) {
                if (returnToTitle != 0) {
                    pushPage(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"}, new int[][]{{0, -1}, {2, -1}},
                            1, collectButtonIds());
                    return;
                }
                restore();
                return;
            }
            // A new game needs slot 0 of the current mode to carry flag 0. For example, battleType 0
            // with choiceResults[0] == 1 leaves slotEmpty at 0, so prompt 15 is shown as message kind
            // 9 and nothing is reset. With choiceResults[0] == 0 the tables are rebuilt and saved. A
            // battleType other than 0 or 1 also stops at the prompt.
            if (command.equals("new")) {
                int slotEmpty = 0;
                if (battleType == 0) {
                    if (choiceResults[0] == 0) {
                        slotEmpty = 1;
                    } else if (choiceResults[0] == 1) {
                        slotEmpty = 0;
                    }
                } else if (battleType == 1) {
                    if (choiceCodes[0] == 0) {
                        slotEmpty = 1;
                    } else if (choiceCodes[0] == 1) {
                        slotEmpty = 0;
                    }
                }
                if (slotEmpty == 0) {
                    showMessage(GameStrings.promptDialogues[15][0], 0);
                    enqueueAction((byte) 9);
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
                gateSnapshot = new byte[merchantItems.length];
                for (int row = 0; row < merchantItems.length; row++) {
                    gateSnapshot[row] = merchantItems[row];
                }
                // battleType 0 saves through saveGame(0) and battleType 1 through saveProgress(1) before
                // initNewGame runs and stage 2 begins.
                if (battleType == 0) {
                    saveGame(0);
                } else if (battleType == 1) {
                    saveProgress(1);
                }
                initNewGame();
                enterStage(S_GAME);
            } else {
                // Unlike new, this path skips the slot check, the save and initNewGame. Besides
                // rebuilding the tables, it only sets awaitingResult before entering stage 2.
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
                    gateSnapshot = new byte[merchantItems.length];
                    for (int row = 0; row < merchantItems.length; row++) {
                        gateSnapshot[row] = merchantItems[row];
                    }
                    awaitingResult = true;
                    enterStage(S_GAME);
                    return;
                }
                // Closing this popup pops one screen, resets cursor and menuIndex, and reopens
                // the full screen set of the city-menu kind in actionParams[0]. Kinds 3, 5 and 6
                // first aim viewedLord at the acting side; kind 2 does nothing further, and
                // kinds 10 and 11 fall through to the end.
                if (command.equals("\u4ecb\u7ecdLSOFT")) {
                    setActionTarget((byte) 0);
                    stackDepth--;
                    pageIndex = 0;
                    menuIndex = 0;
                    if (actionParams[0] == 1) {
                        pushPage(new String[]{"/uidata/jiuguan.uid", "/uidata/tanchukuang1.uid", "/uidata/tanchu5jixu.uid"},
                                new int[][]{{0, -1}, {3, 4}, {3, 3}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 2) {
                        return;
                    }
                    if (actionParams[0] == 3) {
                        viewedLord = activeIndex;
                        pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                new int[][]{{0, -1}, {3, 4}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 4) {
                        pushPage(new String[]{"/uidata/zhuangbeidian.uid", "/uidata/tanchukuang1.uid",
                                "/uidata/tanchu5jixu.uid"}, new int[][]{{0, -1}, {3, 4}, {3, 3}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 5) {
                        viewedLord = activeIndex;
                        // Kind 5 gets a fresh actionPlan because its later commands write the
                        // chosen service into element 1 and the army position into element 2.
                        actionPlan = new byte[3];
                        pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/yiguancaozuo.uid",
                                "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {2, -1}, {3, 4}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 6) {
                        viewedLord = activeIndex;
                        pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                new int[][]{{0, -1}, {3, 4}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 7) {
                        pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/huidawenti.uid"},
                                new int[][]{{0, -1}, {2, -1}}, 2, null);
                        return;
                    }
                    if (actionParams[0] == 8) {
                        pushPage(new String[]{"/uidata/jinnang.uid", "/uidata/tanchukuang1.uid", "/uidata/tanchu5jixu.uid"},
                                new int[][]{{0, -1}, {3, 4}, {3, 3}}, 1, null);
                        return;
                    }
                    if (actionParams[0] == 9) {
                        // Kind 9 seeds the adjusters from the acting row alone, column 22 into
                        // adjustedForce and column 21 into adjustedGold, with no city
                        // contribution.
                        adjustedForce = unitStats[activeIndex][22];
                        adjustedGold = unitStats[activeIndex][21];
                        pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tiaozheng.uid"},
                                new int[][]{{0, -1}, {2, -1}}, 2, null);
                        return;
                    }
                } else {
                    if (command.equals("\u79fb\u52a8")) {
                        // The stack collapses to its base screen before map mode 10 starts. The 1
                        // to 6 roll is stored both in choice and in column 20 of the acting row;
                        // for example, a roll of 4 sets unitStats[activeIndex][20] to 4.
                        stackDepth = 1;
                        setAction((byte) 10);
                        choice = (byte) MathUtil.randomInt(1, 6);
                        unitStats[activeIndex][20] = choice;
                        return;
                    }
                    // These three commands only change the map mode (2, 5 or 6); the middle one
                    // first aims viewedLord at the acting side for the general screens.
                    if (command.equals("\u9526\u56ca")) {
                        setAction((byte) 2);
                        return;
                    }
                    if (command.equals("\u6b66\u5c06")) {
                        viewedLord = activeIndex;
                        setAction((byte) 5);
                        return;
                    }
                    if (command.equals("\u57ce\u6c60")) {
                        setAction((byte) 6);
                        return;
                    }
                    if (command.equals("\u5730\u56fe")) {
                        // The cursor starts on the acting unit's cell from columns 18 and 19.
                        // cursorCell must be written before findPath, which receives it, and the
                        // returned array replaces pathResult.
                        pageIndex = 0;
                        setAction((byte) 7);
                        cursorCell[0] = (byte) unitStats[activeIndex][18];
                        cursorCell[1] = (byte) unitStats[activeIndex][19];
                        pathResult = pathFinder.findTargetAt(cursorCell, unitStats, npcTable, enemyStats);
                        return;
                    }
                    if (command.equals("\u7cfb\u7edf")) {
                        // Music is paused only when app.music exists. The xitong.uid pair then
                        // opens with collectButtonIds() so it can be backed out of.
                        if (app.music != null) {
                            SoundManager.pauseAll();
                        }
                        pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/xitong.uid"},
                                new int[][]{{0, -1}, {2, -1}}, 2, collectButtonIds());
                        return;
                    }
                    if (command.equals("\u5b58\u6863")) {
                        // saving is set before saveGame(1), so the next continue-style soft key
                        // reopens the map pair. Music resumes only at nonzero volume, and event 52
                        // is shown as message kind 5.
                        saving = true;
                        saveGame(1);
                        restore();
                        if (SoundManager.volume != 0) {
                            SoundManager.resumeMusic();
                        }
                        showMessage(GameStrings.eventMessages[52][0], 1);
                        enqueueAction((byte) 5);
                        return;
                    }
                    if (command.equals("\u67e5\u770b\u654c\u57ce")) {
                        selectedCity = actionParams[2];
                        pushPage(new String[]{"/uidata/chakanchengchi.uid"}, new int[][]{{0, -1}}, 1, collectButtonIds());
                        return;
                    }
                    if (command.equals("\u5355\u6311")) {
                        // This fight command marks actionKind 2 and records the acting side as
                        // turnOrder[0]. If the city owner is 4 or 5, no unitStats row can hold
                        // items, so the fighter-selection screens open at once.
                        actionKind = 2;
                        turnOrder[0] = activeIndex;
                        if (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5) {
                            pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                    new int[][]{{0, -1}, {3, 4}}, 1, collectButtonIds());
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
                        if (!hasSkillInList((byte) 13, lastPositions[0])) {
                            if (hasSkillInList((byte) 18, lastPositions[0])) {
                                updateEffect(1, -1, 18, lastPositions[0]);
                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                        .append(GameStrings.tacticEffectMessages[18][0])
                                        .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                        .append(GameStrings.tacticEffectMessages[18][1]).toString(), 0);
                                enqueueAction((byte) 5);
                                setAction((byte) -3);
                                actionCounter = 0;
                                listIndex = 0;
                                return;
                            }
                            pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                    new int[][]{{0, -1}, {3, 4}}, 1, collectButtonIds());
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
                        enqueueAction((byte) 5);
                        applyDamage(true, 100, -1, activeIndex);
                        if (actionKind != 16) {
                            setAction((byte) -3);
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
                            pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid",
                                    "/uidata/tiaozheng.uid"}, new int[][]{{0, -1}, {3, 4}, {2, -1}}, 1, collectButtonIds());
                            return;
                        }
                        for (byte faction = 0; faction < 3; faction++) {
                            if (unitStats[faction][24] == enemyStats[actionParams[2]][6]) {
                                lastPositions[0] = faction;
                            }
                        }
                        if (!hasSkillInList((byte) 13, lastPositions[0])) {
                            if (hasSkillInList((byte) 16, lastPositions[0])) {
                                updateEffect(1, -1, 16, lastPositions[0]);
                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                        .append(GameStrings.tacticEffectMessages[16][0])
                                        .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                        .append(GameStrings.tacticEffectMessages[16][1]).toString(), 0);
                                enqueueAction((byte) 5);
                                setAction((byte) -3);
                                actionCounter = 0;
                                listIndex = 0;
                                return;
                            }
                            pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid",
                                    "/uidata/tiaozheng.uid"}, new int[][]{{0, -1}, {3, 4}, {2, -1}}, 1, collectButtonIds());
                            return;
                        }
                        updateEffect(1, -1, 13, lastPositions[0]);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[lastPositions[0]][24]])
                                .append(GameStrings.tacticEffectMessages[13][0])
                                .append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                .append(GameStrings.tacticEffectMessages[13][1]).toString(), 0);
                        enqueueAction((byte) 5);
                        applyDamage(true, 100, -1, activeIndex);
                        if (actionKind != 16) {
                            setAction((byte) -3);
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
                            setAction((byte) -3);
                            actionCounter = 0;
                            listIndex = 0;
                            return;
                        }
                    } else {
                        if (command.equals("\u67e5\u770b")) {
                            // Sets selectedCity to the city index and actionKind 0. With actionKind
                            // 0, the person list later opens a popup only for rows inside the
                            // city's list.
                            selectedCity = actionParams[2];
                            actionKind = 0;
                            viewedLord = activeIndex;
                            pushPage(new String[]{"/uidata/chakanchengchi.uid", "/uidata/zhujiemian.uid",
                                    "/uidata/chakanwujiangtanchu.uid"}, new int[][]{{0, -1}, {2, -1}, {2, -1}}, 1,
                                    collectButtonIds());
                            return;
                        }
                        if (command.equals("\u66f4\u6362\u6b66\u5c06")) {
                            // selectedCity here comes from the city's column 4 rather than
                            // actionParams[2]. actionKind 8 routes later person-list picks to the
                            // move-between-city-and-pool logic.
                            selectedCity = (byte) enemyStats[actionParams[2]][4];
                            actionKind = 8;
                            viewedLord = activeIndex;
                            pushPage(new String[]{"/uidata/chakanwujiang.uid"}, new int[][]{{0, -1}}, 1, collectButtonIds());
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
                            pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tiaozheng.uid"},
                                    new int[][]{{0, -1}, {2, -1}}, 2, collectButtonIds());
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
                            pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/tiaozheng.uid"},
                                    new int[][]{{0, -1}, {2, -1}}, 2, collectButtonIds());
                            return;
                        }
                        if (command.equals("\u81ea\u57ce\u53d6\u6d88")) {
                            // Leaving is refused with prompt 11 while the city has no stationed
                            // generals. Otherwise a capture recorded in cityClaimed is announced
                            // first, and the map resumes in mode 0 while actionPending is set, or
                            // in mode -3 otherwise.
                            if (cityGenerals[actionParams[2]].size == 0) {
                                showMessage(GameStrings.promptDialogues[11][0], 0);
                                enqueueAction((byte) 11);
                                return;
                            }
                            if (cityClaimed) {
                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                        .append(GameStrings.eventMessages[24][0])
                                        .append(GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]])
                                        .append(GameStrings.cityNames[enemyStats[actionParams[2]][4]])
                                        .append(GameStrings.eventMessages[24][1]).toString(), 0);
                                unitStats[activeIndex][30] = 0;
                                enqueueAction((byte) 12);
                                cityClaimed = false;
                                autoCapture = false;
                            }
                            if (actionPending) {
                                setAction((byte) 0);
                            } else {
                                setAction((byte) -3);
                                actionCounter = 0;
                            }
                            pageIndex = 0;
                            return;
                        }
                        if (command.equals("\u5e2e\u52a9")) {
                            // listIndex takes 5, the value the first prefix-matched list also uses
                            // for bangzhu.uid; the screen is reloaded straight after opening.
                            listIndex = 5;
                            pushPage(new String[]{"/uidata/bangzhu.uid"}, new int[][]{{1, -1}}, 1, collectButtonIds());
                            populateScreen("/uidata/bangzhu.uid");
                            return;
                        }
                        if (command.equals("\u8bbe\u7f6e")) {
                            // Music is paused only when app.music exists, as on the xitong.uid
                            // path.
                            if (app.music != null) {
                                SoundManager.pauseAll();
                            }
                            pushPage(new String[]{"/uidata/shezhi.uid"}, new int[][]{{1, -1}}, 1, collectButtonIds());
                            return;
                        }
                        if (command.equals("\u8fd4\u56de\u4e3b\u83dc\u5355")) {
                            // The battle is ended, stage 1 entered, the board reset and images
                            // reloaded before the fengmian/newload pair opens with no saved state.
                            clearBattle();
                            enterStage((byte) 1);
                            clearMenu();
                            loadMenuImages();
                            pushPage(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"},
                                    new int[][]{{0, -1}, {2, -1}}, 1, null);
                            return;
                        }
                        if (command.equals("\u8bfb\u6863")) {
                            // Repeats the table rebuild and sets awaitingResult, and unlike the
                            // load command also calls clearMenu before stage 2.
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
                            gateSnapshot = new byte[merchantItems.length];
                            for (int row = 0; row < merchantItems.length; row++) {
                                gateSnapshot[row] = merchantItems[row];
                            }
                            awaitingResult = true;
                            clearMenu();
                            enterStage(S_GAME);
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
                                populateScreen("/uidata/tanchukuang1.uid");
                                actionPlan[1] = 2;
                                // stackDepth++ reveals the price popup above the current list, so
                                // the popup must already sit at that stack position.
                                stackDepth++;
                                return;
                            }
                        } else if (command.equals("\u56de\u590d\u4f53\u529b")) {
                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 1) {
                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[3][0]).append(400)
                                        .append(GameStrings.promptDialogues[3][1])
                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) actionPlan[2])[0]])
                                        .append(GameStrings.promptDialogues[3][2]).toString(), 1);
                                populateScreen("/uidata/tanchukuang1.uid");
                                actionPlan[1] = 0;
                                stackDepth++;
                                return;
                            }
                        } else if (command.equals("\u589e\u52a0\u4f53\u529b\u4e0a\u9650")) {
                            if (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 1) {
                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[4][0]).append(200)
                                        .append(GameStrings.promptDialogues[4][1])
                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) actionPlan[2])[0]])
                                        .append(GameStrings.promptDialogues[4][2]).toString(), 1);
                                populateScreen("/uidata/tanchukuang1.uid");
                                actionPlan[1] = 1;
                                stackDepth++;
                                return;
                            }
                        } else {
                            if (command.equals("\u533b\u9986\u53d6\u6d88")) {
                                // Pops one screen and keeps everything else; actionPlan stays as
                                // set.
                                stackDepth--;
                                return;
                            }
                            if (command.equals("\u66f4\u6362\u6b66\u5668LSOFT")) {
                                // Opens the bag with its popup, passing collectButtonIds() so it can be
                                // backed out of.
                                pushPage(new String[]{"/uidata/zhuangbeibaoguo.uid", "/uidata/tanchukuang1.uid"},
                                        new int[][]{{1, -1}, {2, -1}}, 1, collectButtonIds());
                                return;
                            }
                            if (command.equals("\u786e\u5b9a")) {
                                // This command's meaning depends first on stage (3, -2, 1, 18,
                                // 19), then on stateCodes[1], actionParams[0] and actionKind. A
                                // path that does not return falls out to the end of the method.
                                setActionTarget((byte) 0);
                                if (stage == S_BATTLE) {
                                    pushPage(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}}, 1, null);
                                    return;
                                }
                                if (stage == S_SPLASH2) {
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
                                    if (currentDialog.substring(0, 5).equals("\u786e\u5b9a\u8981\u9000\u51fa")) {
                                        stackDepth = 0;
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
                                    gateSnapshot = new byte[merchantItems.length];
                                    for (int row = 0; row < merchantItems.length; row++) {
                                        gateSnapshot[row] = merchantItems[row];
                                    }
                                    if (battleType == 0) {
                                        saveGame(0);
                                    } else if (battleType == 1) {
                                        saveProgress(1);
                                    }
                                    enterStage(S_GAME);
                                    return;
                                }
                                if (stage == S_GAUNTLET) {
                                    // In stage 18, a message matching this four-character prefix
                                    // ends the fight early. Only battleType 0 with actionType 1
                                    // settles anything; the card of whichever turnOrder side is
                                    // acting has its column 24 incremented.
                                    if (currentDialog.substring(0, 4).equals("\u60a8\u786e\u5b9a\u8981")) {
                                        if (battleType == 0 && actionType == 1) {
                                            battle.effectTimer = 0;
                                            isFirstTurn = false;
                                            battle.humanTurn = false;
                                            stackDepth = 0;
                                            if (battleType == 0) {
                                                if (turnOrder[0] == activeIndex) {
                                                    cardStats[unitStats[turnOrder[0]][27]][24]++;
                                                } else if (turnOrder[1] == activeIndex) {
                                                    cardStats[unitStats[turnOrder[1]][27]][24]++;
                                                }
                                                if (actionType == 1) {
                                                    stackDepth = 0;
                                                    // When not busy, the attacker loses the troops it
                                                    // committed minus the survivors, and the city keeps
                                                    // the survivors. For example, column 29 at 500 with
                                                    // 320 remaining takes 180 from column 22 and sets
                                                    // the city's column 10 to 320.
                                                    if (!playerDefending) {
                                                        unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29]
                                                                - battle.playerTroops;
                                                        enemyStats[actionParams[2]][10] = battle.playerTroops;
                                                        applyDamage(true, 200, 1, turnOrder[0]);
                                                        if (actionKind != 16) {
                                                            setAction((byte) -3);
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
                                    if (BattleView.turnMode == -6) {
                                        BattleView.turnMode = -4;
                                        battle.playerBoard.openingSkill = true;
                                        battle.opponentBoard.openingSkill = false;
                                        battle.leftChoiceIds[0] = battle.openingSkillIds[0];
                                        setActionTarget((byte) 0);
                                        restore();
                                        stackDepth = 1;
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
                                    // stateCodes[1] == -1 opens the general view for the acting
                                    // side and moves to stage 19, where the next such command
                                    // records the bracket choice.
                                    if (stateCodes[1] == -1) {
                                        viewedLord = activeIndex;
                                        pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid"},
                                                new int[][]{{0, -1}, {3, 4}}, 1, null);
                                        enterStage((byte) 19);
                                        return;
                                    }
                                    if (stateCodes[1] == 3) {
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
                                            setAction((byte) 0);
                                            actionPending = false;
                                            return;
                                        }
                                    } else if (stateCodes[1] == 13) {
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
                                                    stackDepth = 3;
                                                    showMessage(GameStrings.eventMessages[0][0], 1);
                                                    populateScreen("/uidata/tanchu5jixu.uid");
                                                    autoClose = false;
                                                    return;
                                                }
                                                showMessage(new StringBuffer()
                                                        .append(GameStrings.generalNames[candidateList.get(candidateIds[listIndex])[0]])
                                                        .append(GameStrings.eventMessages[1][0])
                                                        .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                        .append(GameStrings.eventMessages[1][1]).toString(), 0);
                                                enqueueAction((byte) 5);
                                                showMessage(new StringBuffer()
                                                        .append(GameStrings.generalNames[candidateList.get(candidateIds[listIndex])[0]])
                                                        .append(GameStrings.eventMessages[44][0]).toString(), 0);
                                                enqueueAction((byte) 5);
                                                // The hire is recorded in four places that must
                                                // agree: the army list, the idle pool, column 8 of
                                                // the card set to the hirer's faction, and
                                                // candidateList with its row marked -1.
                                                armies[activeUnit].add(candidateList.get(candidateIds[listIndex])[0]);
                                                idleGenerals[activeUnit].add(candidateList.get(candidateIds[listIndex])[0]);
                                                cardStats[candidateList.get(candidateIds[listIndex])[0]][8] = (short) unitStats[activeUnit][24];
                                                unlockLadderEntries(new int[]{candidateList.get(candidateIds[listIndex])[0]});
                                                candidateList.removeAt(candidateIds[listIndex]);
                                                candidateIds[listIndex] = -1;
                                                setAction((byte) -3);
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
                                                    int gain = MathUtil.randomInt(1, 3);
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
                                                        enqueueAction((byte) 8);
                                                        spend(activeIndex, 200, true);
                                                    } else {
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[2][0])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][1])
                                                                .append(GameStrings.eventMessages[2][1])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][1] + gain)
                                                                .append(GameStrings.eventMessages[2][2]).toString(), 0);
                                                        enqueueAction((byte) 5);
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
                                                            removeAt(equipItems, shopSlot);
                                                            bagsByTeam[activeUnit].add(listIndex);
                                                            boardStats[listIndex][6] = (short) unitStats[activeUnit][24];
                                                            bags[activeUnit].add(listIndex);
                                                            for (int slot = 0; slot < candidateGroup.size; slot++) {
                                                                if (candidateGroup.get(slot)[0] == listIndex) {
                                                                    candidateGroup.removeAt(slot);
                                                                    break;
                                                                }
                                                            }
                                                            stackDepth--;
                                                            populateScreen("/uidata/tanchukuang1.uid");
                                                            populateScreen("/uidata/zhuangbeidian.uid");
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
                                                        stackDepth = 1;
                                                        pushPage(new String[]{"/uidata/wujiangzhuangbei.uid",
                                                                "/uidata/tanchu5jixu.uid"},
                                                                new int[][]{{0, -1}, {3, 3}}, 1, collectButtonIds());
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
                                                            populateScreen("/uidata/tanchu5jixu.uid");
                                                        }
                                                        break;
                                                    case 1:
                                                        if (spend(activeIndex, 200, false)) {
                                                            // The gain is trimmed so column 3 stays at or below
                                                            // column 6: with 95 and a cap of 100, a gain of 10
                                                            // becomes 5. At the cap the gain is 0 and event 8 is
                                                            // shown first, then the before and after message.
                                                            int gain = MathUtil.randomInt(10, 10);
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
                                                                enqueueAction((byte) 8);
                                                                spend(activeIndex, 200, true);
                                                            }
                                                            cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] += gain;
                                                            showMessage(new StringBuffer()
                                                                    .append(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]])
                                                                    .append(GameStrings.eventMessages[6][0]).append(before)
                                                                    .append(GameStrings.eventMessages[6][1])
                                                                    .append(cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3])
                                                                    .append(GameStrings.eventMessages[6][2]).toString(), 1);
                                                            populateScreen("/uidata/tanchu5jixu.uid");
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
                                                            populateScreen("/uidata/tanchu5jixu.uid");
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Only when no cap was hit does the result become
                                                // message kind 5. With battleEnded set, control
                                                // falls to the end of the method.
                                                if (!battleEnded) {
                                                    enqueueAction((byte) 5);
                                                    return;
                                                }
                                            } else if (actionParams[0] == 6) {
                                                // Kind 6 works like kind 3 on column 2, cap column 5
                                                // and total column 18, but the roll is not trimmed:
                                                // only column 2 already equal to column 5 turns the
                                                // gain into zero.
                                                if (cardStats[armies[activeUnit].get((int) listIndex)[0]][13] == 1
                                                        && spend(activeIndex, 200, false)) {
                                                    int gain = MathUtil.randomInt(1, 3);
                                                    if (cardStats[armies[activeUnit].get((int) listIndex)[0]][2]
                                                            == cardStats[armies[activeUnit].get((int) listIndex)[0]][5]) {
                                                        gain = 0;
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[10][0]).toString(), 0);
                                                        battleEnded = true;
                                                        enqueueAction((byte) 8);
                                                        spend(activeIndex, 200, true);
                                                    } else {
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get((int) listIndex)[0]])
                                                                .append(GameStrings.eventMessages[9][0])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][2])
                                                                .append(GameStrings.eventMessages[9][1])
                                                                .append(cardStats[armies[activeUnit].get((int) listIndex)[0]][2] + gain)
                                                                .append(GameStrings.eventMessages[9][2]).toString(), 0);
                                                        enqueueAction((byte) 5);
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
                                                    // successful spend of tacticShop[id][3]. The id
                                                    // goes into effectSlots, the row becomes -1, and the
                                                    // result popup stays open with autoClose off.
                                                    if (bagIndices[listIndex] != -1
                                                            && spend(activeIndex, tacticShop[bagIndices[listIndex]][3], false)) {
                                                        effectSlots[activeUnit].add(bagIndices[listIndex]);
                                                        stackDepth++;
                                                        autoClose = false;
                                                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                .append(GameStrings.eventMessages[12][0])
                                                                .append(GameStrings.tacticNames[tacticShop[bagIndices[listIndex]][0]])
                                                                .append(GameStrings.eventMessages[12][1]).toString(), 1);
                                                        bagIndices[listIndex] = -1;
                                                        populateScreen("/uidata/tanchu5jixu.uid");
                                                        populateScreen("/uidata/jinnang.uid");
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
                                                        if (playerDefending) {
                                                            viewedLord = activeIndex;
                                                            if (actionKind == 13) {
                                                                updateEffect(1, -1, 18, activeIndex);
                                                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                        .append(GameStrings.tacticEffectMessages[18][0])
                                                                        .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                                        .append(GameStrings.tacticEffectMessages[18][1]).toString(), 0);
                                                                enqueueAction((byte) 5);
                                                                setAction((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                            if (actionKind == 14) {
                                                                updateEffect(1, -1, 16, activeIndex);
                                                                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                        .append(GameStrings.tacticEffectMessages[16][0])
                                                                        .append(GameStrings.factionNames[unitStats[activeUnit][24]])
                                                                        .append(GameStrings.tacticEffectMessages[16][1]).toString(), 0);
                                                                enqueueAction((byte) 5);
                                                                setAction((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                            if (actionKind != 15) {
                                                                enterStage(S_LOADING3);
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
                                                            enqueueAction((byte) 5);
                                                            applyDamage(true, 100, -1, activeUnit);
                                                            if (actionKind != 16) {
                                                                setAction((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                        } else {
                                                            // Not busy, with a pending city: the city is
                                                            // absorbed into the acting row as in the stateCodes
                                                            // 3 path, then the map returns to mode 0.
                                                            if (actionPending) {
                                                                unitStats[activeIndex][21] += enemyStats[actionParams[2]][9];
                                                                unitStats[activeIndex][22] += enemyStats[actionParams[2]][10];
                                                                enemyStats[actionParams[2]][9] = 0;
                                                                enemyStats[actionParams[2]][10] = 0;
                                                                pageIndex = 0;
                                                                enemyStats[actionParams[2]][6] = 0;
                                                                setupUnitSprite((int) actionParams[2]);
                                                                setAction((byte) 0);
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
                                                                setAction((byte) -3);
                                                                actionCounter = 0;
                                                                return;
                                                            }
                                                            if (actionKind != 1 && actionKind != 2) {
                                                                // actionKind 3 and 13 to 16 end the action on map
                                                                // mode -3. Only 16 also applies effect 12 and prints
                                                                // the city's column 8.
                                                                if (actionKind == 3 || actionKind == 13 || actionKind == 14
                                                                        || actionKind == 15 || actionKind == 16) {
                                                                    viewedLord = activeIndex;
                                                                    setActionTarget((byte) 0);
                                                                    if (actionKind == 16) {
                                                                        updateEffect(1, -1, 12, activeIndex);
                                                                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeIndex][24]])
                                                                                .append(GameStrings.tacticEffectMessages[12][0])
                                                                                .append(enemyStats[actionParams[2]][8])
                                                                                .append(GameStrings.tacticEffectMessages[12][1]).toString(), 0);
                                                                        enqueueAction((byte) 5);
                                                                    }
                                                                    setAction((byte) -3);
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
                                                                    enterStage(S_LOADING3);
                                                                    return;
                                                                }
                                                                if (actionKind == 1) {
                                                                    actionType = 1;
                                                                    actionKind = 10;
                                                                    stackDepth = 3;
                                                                    autoClose = false;
                                                                    populateScreen("/uidata/tiaozheng.uid");
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    } else if (actionParams[0] == 11) {
                                                        // The first press on kind 11 opens the general view
                                                        // and moves menuIndex to 1. The second press
                                                        // picks the opponent by which turnOrder slot holds
                                                        // the acting side, sets isFirstTurn to match, and
                                                        // starts stage 15.
                                                        if (menuIndex == 0) {
                                                            setActionTarget((byte) 0);
                                                            viewedLord = activeIndex;
                                                            pushPage(new String[]{"/uidata/chakanwujiang.uid",
                                                                    "/uidata/tanchukuang1.uid"},
                                                                    new int[][]{{0, -1}, {3, 4}}, 1, null);
                                                            menuIndex = 1;
                                                            return;
                                                        }
                                                        if (menuIndex == 1) {
                                                            if (turnOrder[0] == activeIndex) {
                                                                isFirstTurn = true;
                                                                selectTarget((int) turnOrder[1], (byte) 0);
                                                            } else if (turnOrder[1] == activeIndex) {
                                                                isFirstTurn = false;
                                                                selectTarget((int) turnOrder[0], (byte) 0);
                                                            }
                                                            actionType = 0;
                                                            enterStage(S_LOADING3);
                                                            menuIndex = 0;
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
                                        // into opponentSlot when the owner is 4 or 5.
                                        if (actionParams[0] == 10) {
                                            if (actionKind == 10) {
                                                unitStats[activeIndex][29] = adjustedForce;
                                                if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                                                    unitStats[turnOrder[1]][29] = enemyStats[actionParams[2]][10];
                                                } else {
                                                    opponentSlot = enemyStats[actionParams[2]][10];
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
                                                enqueueAction((byte) 17);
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
                                                populateScreen("/uidata/chengneicaozuo.uid");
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
                                                populateScreen("/uidata/chengneicaozuo.uid");
                                                return;
                                            }
                                            return;
                                        }
                                        // Kind 9 pops the adjuster and ends the action on map mode
                                        // -3.
                                        if (actionParams[0] == 9) {
                                            stackDepth--;
                                            setAction((byte) -3);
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
                                        // adjustHandCounts(2, 0) runs and row 2 of that slot becomes 1.
                                        if (fightPending != 0) {
                                            enterStage(S_LOADING3);
                                            return;
                                        }
                                        if (actionTable[2][ownSlot] == 0) {
                                            adjustHandCounts(ownSlot, (byte) 0);
                                            actionTable[2][ownSlot]++;
                                            enterStage((byte) 20);
                                            return;
                                        }
                                        if (actionTable[2][ownSlot] == 1) {
                                            adjustHandCounts(ownSlot, (byte) 1);
                                            actionTable[2][ownSlot]++;
                                            enterStage((byte) 20);
                                            return;
                                        }
                                        // After two duels the slot is done: stage 22, map mode 0,
                                        // and levelUp for the general recorded in row 1.
                                        if (actionTable[2][ownSlot] == 2) {
                                            enterStage((byte) 22);
                                            setAction((byte) 0);
                                            levelUp(actionTable[1][ownSlot]);
                                        }
                                        return;
                                    }
                                    if (command.equals("\u5de6\u6148LSOFT")) {
                                        // Reveals the next loaded screen and reloads
                                        // nianzhongzongjie.uid on it.
                                        stackDepth++;
                                        populateScreen("/uidata/nianzhongzongjie.uid");
                                        return;
                                    }
                                    if (command.equals("\u5e74\u7edfLSOFT")) {
                                        // Pages advance six ints at a time. The screen reloaded
                                        // depends on the page before the increment: above 2,
                                        // nianzhongzongjie.uid reloads; otherwise one screen is
                                        // popped and zuocishuohua.uid reloads. For example, 18
                                        // ints give 3 pages, and reaching page 3 enters stage 8
                                        // and opens zhujiemian.uid.
                                        if (cursor > 2) {
                                            cursor++;
                                            if (cursor > sortBuffer.length / 6) {
                                                cursor = (byte) (sortBuffer.length / 6);
                                            }
                                            if (cursor != sortBuffer.length / 6) {
                                                populateScreen("/uidata/nianzhongzongjie.uid");
                                            }
                                        } else {
                                            cursor++;
                                            if (cursor > sortBuffer.length / 6) {
                                                cursor = (byte) (sortBuffer.length / 6);
                                            }
                                            if (cursor != sortBuffer.length / 6) {
                                                stackDepth--;
                                                populateScreen("/uidata/zuocishuohua.uid");
                                            }
                                        }
                                        if (cursor == sortBuffer.length / 6) {
                                            enterStage(S_MAP);
                                            pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u5973\u4ebaLSOFT")) {
                                        // The stack is emptied before animation 0 plays, stage -1
                                        // starts and sound 28 sounds.
                                        stackDepth = 0;
                                        setFrameRange(animFrames, 0, 120, 160);
                                        enterStage(S_INIT);
                                        SoundManager.playSound(28);
                                        return;
                                    }
                                    if (command.equals("\u5973\u4ebaRSOFT")) {
                                        // At volume 0 this shows prompt 20 as message kind 22;
                                        // otherwise it does nothing.
                                        if (SoundManager.volume == 0) {
                                            showMessage(GameStrings.promptDialogues[20][0], 0);
                                            enqueueAction((byte) 22);
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u4f7f\u7528LSOFT")) {
                                        // Asks about the general at displayOrder[entryIndex]
                                        // with prompt 18 as message kind 1, and clears battleEnded
                                        // first.
                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[18][0])
                                                .append(GameStrings.generalNames[displayOrder[entryIndex]])
                                                .append(GameStrings.promptDialogues[18][1]).toString(), 0);
                                        enqueueAction((byte) 1);
                                        battleEnded = false;
                                        return;
                                    }
                                    if (command.equals("nextLSOFT")) {
                                        // The first value of the current arena triple decides who
                                        // acts first: 41 or 42 makes isFirstTurn false, and any
                                        // other value makes it true.
                                        if (duelRounds[duelRound * 3] != 41 && duelRounds[duelRound * 3] != 42) {
                                            isFirstTurn = true;
                                        } else {
                                            isFirstTurn = false;
                                        }
                                        enterStage(S_LOADING3);
                                        return;
                                    }
                                    if (command.equals("\u8be6\u7ec6\u88c5\u5907LSOFT")) {
                                        // && binds tighter than ||, so the city test covers
                                        // kind-10 city menus and stateCodes 9 or 6, and the bag
                                        // opens only for a city of the acting faction. Elsewhere
                                        // it opens only when the listed general's column 8 is that
                                        // faction.
                                        if (stateCodes[1] == 13 && actionParams[0] == 10 || stateCodes[1] == 9 || stateCodes[1] == 6) {
                                            if (enemyStats[selectedCity][6] == unitStats[activeIndex][24]) {
                                                pushPage(new String[]{"/uidata/zhuangbeibaoguo.uid"}, new int[][]{{0, -1}}, 1,
                                                        collectButtonIds());
                                                return;
                                            }
                                            return;
                                        }
                                        if (cardStats[armies[viewedLord].get((int) dialogMode)[0]][8] == unitStats[activeIndex][24]) {
                                            pushPage(new String[]{"/uidata/zhuangbeibaoguo.uid"}, new int[][]{{0, -1}}, 1,
                                                    collectButtonIds());
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("\u7ee7\u7eedLSOFT")) {
                                        // cursor returns to 0 when biwudahuijieguo.uid is on top.
                                        if (stackDepth > 0 && pageStack[stackDepth - 1].equals("/uidata/biwudahuijieguo.uid")) {
                                            pageIndex = 0;
                                        }
                                        setActionTarget((byte) 0);
                                        // After a finished battle in stage 18, battleKind 6 goes
                                        // to loadScores with saveProgress(1), battleKind 4
                                        // advances the arena, and any other kind calls restore().
                                        // Outside stage 18, restore() runs and one more screen is
                                        // popped while more than one remain.
                                        if (battleEnded) {
                                            if (stage == S_GAUNTLET) {
                                                if (BattleView.state == 6) {
                                                    loadScores();
                                                    pushPage(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1,
                                                            null);
                                                    loadMenuImages();
                                                    enterStage((byte) 1);
                                                    saveProgress(1);
                                                } else if (BattleView.state == 4) {
                                                    // The arena ends once duelRound passes
                                                    // (duelRounds.length - 1) / 3. For example, 24
                                                    // values give 7, so round 8 ends it. Otherwise the
                                                    // next duel pairs arenaPlayer with the round's
                                                    // second value and saves through saveProgress(0).
                                                    if (duelRound > (duelRounds.length - 1) / 3) {
                                                        if (battle != null) {
                                                            clearBattle();
                                                        }
                                                        duelRound = 0;
                                                        pageIndex = 0;
                                                        battleEnded = false;
                                                        clearMenu();
                                                        loadMenuImages();
                                                        pushPage(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}},
                                                                1, null);
                                                        enterStage((byte) 1);
                                                        saveProgress(1);
                                                        return;
                                                    }
                                                    duelTemp[0] = (short) arenaPlayer;
                                                    duelTemp[1] = duelRounds[duelRound * 3 + 1];
                                                    saveProgress(0);
                                                    pushPage(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}},
                                                            1, null);
                                                } else {
                                                    restore();
                                                }
                                            } else {
                                                restore();
                                                if (stackDepth > 1) {
                                                    stackDepth--;
                                                }
                                            }
                                            battleEnded = false;
                                            return;
                                        }
                                        // Set when troops were committed; this turns the present
                                        // command into entry to stage 15, and the flag is then
                                        // cleared.
                                        if (resumeAfterMessage) {
                                            enterStage(S_LOADING3);
                                            resumeAfterMessage = false;
                                        }
                                        // Stage 21 opens the summary pair after rankSlots(6).
                                        // Stage 5 calls restore(). A pending save reopens the map
                                        // pair. Otherwise one screen is popped.
                                        if (stage == 21) {
                                            rankSlots(6);
                                            pushPage(new String[]{"/uidata/zuocishuohua.uid", "/uidata/nianzhongzongjie.uid"},
                                                    new int[][]{{0, -1}, {2, -1}}, 1, collectButtonIds());
                                        } else if (stage == S_STAGE) {
                                            restore();
                                        } else if (saving) {
                                            pageIndex = 0;
                                            pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"},
                                                    new int[][]{{0, -1}, {3, 0}}, 2, null);
                                            saving = false;
                                        } else {
                                            stackDepth--;
                                        }
                                        if (actionDone) {
                                            // Unless showScore is set, a pending move rolls 1 to
                                            // 6 into column 20 and places activeUnit through
                                            // PathFinder.moveCamera with fixed arguments. The
                                            // pending flag is cleared either way.
                                            if (!showScore) {
                                                setAction((byte) 10);
                                                choice = (byte) MathUtil.randomInt(1, 6);
                                                unitStats[activeUnit][20] = choice;
                                                PathFinder.moveCamera(activeUnit, unitStats, (byte) 36, (byte) 36, camera, 240, 280,
                                                        sprites[0].gridSize, (byte) 0, mapState);
                                            }
                                            actionDone = false;
                                        }
                                        // The length check keeps substring(2, 7) within the
                                        // message. This text with a pending city reopens the map
                                        // pair and clears actionPending.
                                        if (currentDialog.length() > 8
                                                && currentDialog.substring(2, 7).equals("\u4e3b\u516c\u5360\u9886\u4e86") && actionPending) {
                                            pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"},
                                                    new int[][]{{0, -1}, {3, 0}}, 2, null);
                                            actionPending = false;
                                        }
                                        if (stage == S_GAUNTLET) {
                                            if (BattleView.state == 6) {
                                                loadScores();
                                                pushPage(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1, null);
                                                loadMenuImages();
                                                enterStage((byte) 1);
                                            } else if (BattleView.state == 4) {
                                                pushPage(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}}, 1,
                                                        null);
                                            } else {
                                                restore();
                                            }
                                        } else if (stateCodes[1] == 0) {
                                            // On the plain map, a side whose column 30 is 1 ends
                                            // its action when column 11 is 2 or 3, and otherwise
                                            // rolls again and enters map mode 10.
                                            if (unitStats[activeUnit][30] == 1) {
                                                if (unitStats[activeUnit][11] == 2) {
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                } else if (unitStats[activeUnit][11] == 3) {
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                } else {
                                                    setAction((byte) 10);
                                                    choice = (byte) MathUtil.randomInt(1, 6);
                                                    unitStats[activeUnit][20] = choice;
                                                }
                                            } else if (autoBattle && currentDialog.substring(2, 6).equals("\u4e3b\u516c\u5e10\u4e0b")) {
                                                setAction((byte) 0);
                                                autoBattle = false;
                                            }
                                        } else if (stateCodes[1] == 13) {
                                            // When busy in kind 10, the defender's items are tried
                                            // in order: 13 first, then 18 for fight 2 or 16 for
                                            // fight 1. A found item is announced with prompt 14 as
                                            // message kind 4 and recorded as actionKind 15, 13 or
                                            // 14. With none, the defender picks a fighter, with
                                            // troops seeded from the city's column 10.
                                            if (actionParams[0] != 1 && actionParams[0] != 2) {
                                                if (actionParams[0] == 3) {
                                                    pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1,
                                                            null);
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] == 4) {
                                                    if (mode == 1) {
                                                        stackDepth = 1;
                                                        pushPage(new String[]{"/uidata/zhuangbeidian.uid",
                                                                "/uidata/tanchukuang1.uid"},
                                                                new int[][]{{0, -1}, {3, 4}}, 1, collectButtonIds());
                                                        pageIndex = 0;
                                                        mode = 0;
                                                    }
                                                } else if (actionParams[0] == 5) {
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] == 6) {
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] != 7) {
                                                    if (actionParams[0] == 8) {
                                                        stackDepth = 1;
                                                        populateScreen("/uidata/jinnang.uid");
                                                    } else if (actionParams[0] != 9) {
                                                        if (actionParams[0] == 10) {
                                                            if (playerDefending) {
                                                                // On this path the acting side defends, so its own
                                                                // row is the one searched for items.
                                                                lastPositions[0] = activeIndex;
                                                                if (actionKind == 2) {
                                                                    if (hasSkillInList((byte) 13, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.tacticNames[13])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        enqueueAction((byte) 4);
                                                                        actionKind = 15;
                                                                    } else if (hasSkillInList((byte) 18, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.tacticNames[18])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        enqueueAction((byte) 4);
                                                                        actionKind = 13;
                                                                    } else {
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                        pushPage(new String[]{"/uidata/chakanwujiang.uid",
                                                                                "/uidata/tanchukuang1.uid",
                                                                                "/uidata/tiaozheng.uid"},
                                                                                new int[][]{{0, -1}, {3, 4}, {2, -1}},
                                                                                1, collectButtonIds());
                                                                        turnOrder[1] = activeIndex;
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                    }
                                                                } else if (actionKind == 1) {
                                                                    if (hasSkillInList((byte) 13, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.tacticNames[13])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        enqueueAction((byte) 4);
                                                                        actionKind = 15;
                                                                    } else if (hasSkillInList((byte) 16, lastPositions[0])) {
                                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[14][0])
                                                                                .append(GameStrings.tacticNames[16])
                                                                                .append(GameStrings.promptDialogues[14][1])
                                                                                .toString(), 0);
                                                                        enqueueAction((byte) 4);
                                                                        actionKind = 14;
                                                                    } else {
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                        pushPage(new String[]{"/uidata/chakanwujiang.uid",
                                                                                "/uidata/tanchukuang1.uid",
                                                                                "/uidata/tiaozheng.uid"},
                                                                                new int[][]{{0, -1}, {3, 4}, {2, -1}},
                                                                                1, collectButtonIds());
                                                                        turnOrder[1] = activeIndex;
                                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                                    }
                                                                }
                                                            } else if (actionKind == 10) {
                                                                // actionKind 10 reveals the next stack entry, which
                                                                // holds tiaozheng.uid when opened by the fight-1
                                                                // path.
                                                                stackDepth++;
                                                            }
                                                        } else if (actionParams[0] == 11) {}
                                                    }
                                                }
                                            }
                                        } else if (stateCodes[1] != 3 && stateCodes[1] != 2) {
                                            // For stateCodes other than 2, 3, 5 and 6: with
                                            // battleType 0 one screen is kept when column 11 is 2,
                                            // and with battleType 1 restore() is called. Codes 5 and
                                            // 6 reopen the bag.
                                            if (stateCodes[1] != 5 && stateCodes[1] != 6) {
                                                if (battleType == 0) {
                                                    if (unitStats[activeIndex][11] == 2) {
                                                        stackDepth = 1;
                                                    }
                                                } else if (battleType == 1) {
                                                    restore();
                                                }
                                            } else {
                                                pushPage(new String[]{"/uidata/zhuangbeibaoguo.uid"}, new int[][]{{0, -1}}, 1,
                                                        collectButtonIds());
                                            }
                                        } else if (actionPending) {
                                            // stateCodes 2 or 3 with a pending city open the
                                            // kind-10 menu on pathResult[2] with actionKind -2,
                                            // and set stateCodes[1] to 13 so later commands take
                                            // the city-menu branches.
                                            actionParams[0] = 10;
                                            actionParams[2] = pathResult[2];
                                            actionKind = -2;
                                            cityMenuIndex = 0;
                                            stateCodes[1] = 13;
                                            showEventDialog((byte) 10);
                                        } else {
                                            pageIndex = 0;
                                            setAction((byte) 0);
                                        }
                                        // Two fixed message texts are recognised at offset 2. &&
                                        // binds before ||, so each length guard protects only its
                                        // own substring call.
                                        if (currentDialog.length() > 8
                                                && currentDialog.substring(2, 8).equals("\u4e3b\u516c\u4e00\u7edf\u5929\u4e0b")
                                                || currentDialog.length() > 7
                                                && currentDialog.substring(2, 7).equals("\u4e3b\u516c\u706d\u4ea1\u4e86")) {
                                            // endingType 2 plays animation 1 and endingType 1
                                            // plays animation 0, both in stage 10. With neither,
                                            // only the second text leads back into a city menu.
                                            if (endingType == 2) {
                                                enterStage(S_LOADING);
                                                setFrameRange(animFrames, 1, 120, 160);
                                                return;
                                            }
                                            if (endingType == 1) {
                                                enterStage(S_LOADING);
                                                setFrameRange(animFrames, 0, 120, 160);
                                                return;
                                            }
                                            if (currentDialog.length() > 7
                                                    && currentDialog.substring(2, 7).equals("\u4e3b\u516c\u706d\u4ea1\u4e86")) {
                                                actionParams[0] = 10;
                                                if (actionPending) {
                                                    actionParams[2] = pathResult[2];
                                                }
                                                actionKind = -2;
                                                cityMenuIndex = 0;
                                                stateCodes[1] = 13;
                                                showEventDialog((byte) 10);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    if (command.equals("\u63cf\u8ff0LSOFT")) {
                                        // With battleType 0 the map is built, stage 7 entered, five
                                        // screens released and the map pair opened. With battleType
                                        // 1, stage 5 is entered and the round's second value is
                                        // stored into column 20 of the general named by its first.
                                        if (battleType == 0) {
                                            resetState();
                                            enterStage(S_MENU2);
                                            addMenuButton("/uidata/ditucaozuo.uid");
                                            addMenuButton("/uidata/luguochengchi.uid");
                                            addMenuButton("/uidata/chengneicaozuo.uid");
                                            addMenuButton("/uidata/tanchu5jixu.uid");
                                            addMenuButton("/uidata/tanchukuang1.uid");
                                            pageIndex = 0;
                                            pushPage(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"},
                                                    new int[][]{{0, -1}, {3, 0}}, 2, null);
                                            return;
                                        }
                                        if (battleType == 1) {
                                            enterStage(S_STAGE);
                                            generalStats[duelRounds[duelRound * 3]][20] = duelRounds[duelRound * 3 + 1];
                                            pushPage(new String[]{"/uidata/duizhanwujiang.uid"}, new int[][]{{0, -1}}, 1, null);
                                            return;
                                        }
                                        return;
                                    }
                                    if (command.equals("LSOFT")) {
                                        // In stage 18 this soft key calls loadScores for
                                        // battleKind 6, and restore() otherwise.
                                        if (stage == S_GAUNTLET) {
                                            if (BattleView.state == 6) {
                                                loadScores();
                                                pushPage(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1, null);
                                                loadMenuImages();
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
                                        if (stateCodes[1] == 13) {
                                            if (actionParams[0] == 1) {
                                                return;
                                            }
                                            if (actionParams[0] == 2) {
                                                return;
                                            }
                                            if (actionParams[0] == 3) {
                                                pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                                setAction((byte) -3);
                                                actionCounter = 0;
                                                return;
                                            }
                                            if (actionParams[0] == 4) {
                                                if (mode == 1) {
                                                    stackDepth = 1;
                                                    pushPage(new String[]{"/uidata/zhuangbeidian.uid",
                                                            "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {3, 4}},
                                                            1, null);
                                                    mode = 0;
                                                    return;
                                                }
                                                return;
                                            }
                                            if (actionParams[0] == 5) {
                                                restore();
                                                setAction((byte) -3);
                                                actionCounter = 0;
                                                return;
                                            }
                                            if (actionParams[0] == 6) {
                                                pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                                setAction((byte) -3);
                                                actionCounter = 0;
                                                return;
                                            }
                                            if (actionParams[0] == 7) {
                                                return;
                                            }
                                            if (actionParams[0] == 8) {
                                                stackDepth = 1;
                                                populateScreen("/uidata/jinnang.uid");
                                                return;
                                            }
                                            if (actionParams[0] == 9) {
                                                return;
                                            }
                                            if (actionParams[0] == 10) {
                                                if (playerDefending) {
                                                    unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                    pushPage(new String[]{"/uidata/chakanwujiang.uid",
                                                            "/uidata/tanchukuang1.uid", "/uidata/tiaozheng.uid"},
                                                            new int[][]{{0, -1}, {3, 4}, {2, -1}}, 1, collectButtonIds());
                                                    turnOrder[1] = activeIndex;
                                                    unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                    return;
                                                }
                                                if (actionKind == 10) {
                                                    stackDepth++;
                                                    return;
                                                }
                                                if (actionKind == 3) {
                                                    stackDepth--;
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
                                                    enterStage(S_LOADING3);
                                                    return;
                                                }
                                                if (turnOrder[1] == 0) {
                                                    isFirstTurn = false;
                                                    actionType = 0;
                                                    enterStage(S_LOADING3);
                                                    return;
                                                }
                                            }
                                            return;
                                        }
                                        // For stateCodes 3, a pending city opens its menu;
                                        // otherwise the map resumes in mode 0. With battleType 1,
                                        // control falls through to the restore() at the end of the
                                        // surrounding block.
                                        if (stateCodes[1] == 3) {
                                            if (actionPending) {
                                                actionParams[0] = 10;
                                                actionParams[2] = pathResult[2];
                                                showEventDialog((byte) 10);
                                                return;
                                            }
                                            setAction((byte) 0);
                                            return;
                                        }
                                        if (stateCodes[1] == 5) {
                                            return;
                                        }
                                        if (stateCodes[1] == 6) {
                                            return;
                                        }
                                        if (battleType == 0) {
                                            pushPage(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
                                            return;
                                        }
                                        if (battleType != 1) {
                                            return;
                                        }
                                    } else {
                                        if (command.equals("\u7edf\u8ba1RSOFT")) {
                                            // Only a story-mode fight with actionType 1 and playerDefending
                                            // clear can end this way. battleEnded is set so the
                                            // next continue-style soft key leaves the battle, and
                                            // prompt 19 prints the city's column 8.
                                            if (battleType == 0 && actionType == 1 && !playerDefending) {
                                                battleEnded = true;
                                                enqueueAction((byte) 16);
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[19][0])
                                                        .append(enemyStats[selectedCity][8])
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
                                            if (buttons[stackDepth - 1].findChild("textbox0").cursor == 0
                                                    && buttons[stackDepth - 1].findChild("textbox0").lineCount
                                                    > ((TextArea) buttons[stackDepth - 1].findChild("textbox0")).linesPerPage) {
                                                buttons[stackDepth - 1].findChild("textbox0").cursor = (byte) (((TextArea) buttons[stackDepth - 1]
                                                        .findChild("textbox0")).linesPerPage * 2 - 1);
                                                currentPage++;
                                            } else {
                                                currentPage++;
                                                buttons[stackDepth - 1].findChild("textbox0").cursor += ((TextArea) buttons[stackDepth - 1]
                                                        .findChild("textbox0")).linesPerPage;
                                            }
                                            if (buttons[stackDepth - 1].findChild("textbox0").cursor
                                                    >= buttons[stackDepth - 1].findChild("textbox0").lineCount) {
                                                buttons[stackDepth - 1].findChild("textbox0").cursor = 0;
                                                currentPage = 1;
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.equals("\u8bbe\u7f6e\u8fd4\u56deRSOFT")) {
                                            // The selected row of the settings screen becomes the
                                            // volume level directly; in stage 8, volume 0 also
                                            // pauses all sound.
                                            SoundManager.volume = buttons[stackDepth - 1].selected;
                                            if (stage == S_MAP && SoundManager.volume == 0) {
                                                SoundManager.pauseAll();
                                            }
                                            restore();
                                            return;
                                        }
                                        if (command.equals("\u9ebb\u5c06RSOFT")) {
                                            // Reloads the arena slot data with argument 0 before
                                            // stage 3.
                                            loadProgress(0);
                                            enterStage(S_BATTLE);
                                            return;
                                        }
                                        if (command.equals("\u4f7f\u7528RSOFT")) {
                                            // Returns to the fengmian/newload pair with row 0
                                            // preselected, after images and the board are reset.
                                            loadMenuImages();
                                            enterStage((byte) 1);
                                            clearMenu();
                                            pushPage(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"},
                                                    new int[][]{{0, -1}, {2, -1}}, 1, null);
                                            buttons[stackDepth - 1].selected = 0;
                                            return;
                                        }
                                        if (command.equals("nextRSOFT")) {
                                            pageIndex = 0;
                                            // In stage 3 the same stage is entered again. Then
                                            // stage 5 follows unless stage is 18 by that point.
                                            if (stage == S_BATTLE) {
                                                enterStage(S_BATTLE);
                                            }
                                            if (stage == S_GAUNTLET) {
                                                return;
                                            }
                                            enterStage(S_STAGE);
                                            return;
                                        }
                                        if (command.equals("RSOFT")) {
                                            // From stage 5 the fengmian/newload pair reopens with
                                            // the row matching the mode just left: row 1 for
                                            // battleType 0 and row 0 for battleType 1, mirroring the
                                            // rows of the first prefix-matched list.
                                            if (stage == S_STAGE) {
                                                loadMenuImages();
                                                enterStage((byte) 1);
                                                clearMenu();
                                                pushPage(new String[]{"/uidata/fengmian.uid", "/uidata/newload.uid"},
                                                        new int[][]{{0, -1}, {2, -1}}, 1, null);
                                                if (battleType == 0) {
                                                    buttons[stackDepth - 1].selected = 1;
                                                } else if (battleType == 1) {
                                                    buttons[stackDepth - 1].selected = 0;
                                                }
                                            } else if (stage == 1) {
                                                if (stackDepth > 1) {
                                                    stackDepth--;
                                                }
                                            } else if (stage == S_GAUNTLET) {
                                                // At phase 2 or 3, battleKind and the stack are
                                                // cleared. At phase -4, the battle resumes at phase
                                                // 0 unless isFirstTurn is set, which moves it to
                                                // phase -5.
                                                if (BattleView.turnMode != 2 && BattleView.turnMode != 3) {
                                                    if (BattleView.turnMode == -4) {
                                                        if (!isFirstTurn) {
                                                            BattleView.turnMode = 0;
                                                            battle.advanceTurn();
                                                            stackDepth = 0;
                                                        } else {
                                                            BattleView.turnMode = -5;
                                                            stackDepth = 0;
                                                        }
                                                    }
                                                } else {
                                                    BattleView.state = 0;
                                                    stackDepth = 0;
                                                }
                                            } else if (stateCodes[1] == 13) {
                                                if (actionParams[0] == 1) {
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                } else if (actionParams[0] != 2) {
                                                    if (actionParams[0] == 3) {
                                                        setAction((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 4) {
                                                        // Backing out ends the action when zhuangbeidian.uid
                                                        // is on top and otherwise calls restore(); state 1
                                                        // returns to state 0.
                                                        if (pageStack[stackDepth - 1].equals("/uidata/zhuangbeidian.uid")) {
                                                            setAction((byte) -3);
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
                                                        if (pageStack[stackDepth - 1].equals("/uidata/chakanwujiang.uid")) {
                                                            setAction((byte) -3);
                                                            actionCounter = 0;
                                                        } else {
                                                            stackDepth--;
                                                        }
                                                    } else if (actionParams[0] == 6) {
                                                        setAction((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 7) {
                                                        setAction((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 8) {
                                                        setAction((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 9) {
                                                        setAction((byte) -3);
                                                        actionCounter = 0;
                                                    } else if (actionParams[0] == 10) {
                                                        if (playerDefending) {
                                                            // When busy, restore() runs unless chakanwujiang.uid
                                                            // is on top. Otherwise, once restore() uncovers
                                                            // chengneicaozuo.uid, actionKind is reclassified by
                                                            // owner and that screen reloads so its entries match
                                                            // the city's current owner.
                                                            if (!pageStack[stackDepth - 1].equals("/uidata/chakanwujiang.uid")) {
                                                                restore();
                                                            }
                                                        } else if (!pageStack[stackDepth - 1].equals("/uidata/chengneicaozuo.uid")) {
                                                            restore();
                                                            if (pageStack[stackDepth - 1].equals("/uidata/chengneicaozuo.uid")) {
                                                                if (enemyStats[actionParams[2]][6] == unitStats[activeUnit][24]) {
                                                                    actionKind = -3;
                                                                } else if (enemyStats[actionParams[2]][6] == 0) {
                                                                    actionKind = -2;
                                                                } else if (enemyStats[actionParams[2]][6] != unitStats[activeUnit][24]) {
                                                                    actionKind = -1;
                                                                }
                                                                populateScreen("/uidata/chengneicaozuo.uid");
                                                            }
                                                        }
                                                    } else if (actionParams[0] == 11) {}
                                                }
                                            } else if (stateCodes[1] != 5 && stateCodes[1] != 2 && stateCodes[1] != 6
                                                    && stateCodes[1] != 7) {
                                                // stateCodes 3 drops to 2 with a restore(). Codes 8
                                                // and 9 return from their view screen to map mode 7
                                                // with cursor 0, or restore a screen above it.
                                                if (stateCodes[1] == 3) {
                                                    stateCodes[1] = 2;
                                                    restore();
                                                } else if (stateCodes[1] == 3) {
                                                    stateCodes[1] = 2;
                                                } else if (stateCodes[1] == 8) {
                                                    if (pageStack[stackDepth - 1].equals("/uidata/chakanwujiang.uid")) {
                                                        setAction((byte) 7);
                                                        pageIndex = 0;
                                                    } else {
                                                        restore();
                                                    }
                                                } else if (stateCodes[1] == 9) {
                                                    if (pageStack[stackDepth - 1].equals("/uidata/chakanchengchi.uid")) {
                                                        setAction((byte) 7);
                                                        pageIndex = 0;
                                                    } else {
                                                        restore();
                                                    }
                                                }
                                            } else {
                                                restore();
                                            }
                                            // Whenever ditucaozuo.uid is back on top,
                                            // stateCodes[1] returns to 0 so later commands take
                                            // the plain-map branches.
                                            if (stackDepth > 0 && pageStack[stackDepth - 1].equals("/uidata/ditucaozuo.uid")) {
                                                stateCodes[1] = 0;
                                                return;
                                            }
                                            return;
                                        }
                                        // Commands reaching these prefix tests must be at least
                                        // two characters long, because substring(0, 2) throws
                                        // otherwise. The row is selected plus listOffset: 0 sets
                                        // battleType 1, 1 sets battleType 0, 2 loads high scores, 3
                                        // calls the launcher, 4 to 6 open a single screen, and 7
                                        // shows prompt 16.
                                        if (command.substring(0, 2).equals("\u83dc\u5355")) {
                                            listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                            if (listIndex == 0) {
                                                returnToTitle = 0;
                                                stackDepth++;
                                                battleType = 1;
                                                actionType = 1;
                                                loadProgress(1);
                                                // The slot screen preselects row 1 only when slot 0
                                                // carries flag 1; an empty array or flag 0 selects
                                                // row 0.
                                                if (choiceCodes.length == 0) {
                                                    buttons[stackDepth - 1].selected = 0;
                                                    return;
                                                }
                                                if (choiceCodes[0] == 0) {
                                                    buttons[stackDepth - 1].selected = 0;
                                                    return;
                                                }
                                                if (choiceCodes[0] == 1) {
                                                    buttons[stackDepth - 1].selected = 1;
                                                    return;
                                                }
                                                return;
                                            }
                                            if (listIndex == 1) {
                                                returnToTitle = 0;
                                                stackDepth++;
                                                battleType = 0;
                                                loadGame(1);
                                                if (choiceResults.length == 0) {
                                                    buttons[stackDepth - 1].selected = 0;
                                                    return;
                                                }
                                                if (choiceResults[0] == 0) {
                                                    buttons[stackDepth - 1].selected = 0;
                                                    return;
                                                }
                                                if (choiceResults[0] == 1) {
                                                    buttons[stackDepth - 1].selected = 1;
                                                    return;
                                                }
                                                return;
                                            }
                                            if (listIndex == 2) {
                                                returnToTitle = 0;
                                                loadScores();
                                                pushPage(new String[]{"/uidata/gaofenbang.uid"}, new int[][]{{0, -1}}, 1,
                                                        collectButtonIds());
                                                return;
                                            }
                                            if (listIndex == 4) {
                                                returnToTitle = 0;
                                                pushPage(new String[]{"/uidata/shezhi.uid"}, new int[][]{{0, -1}}, 1, collectButtonIds());
                                                return;
                                            }
                                            if (listIndex == 5) {
                                                returnToTitle = 0;
                                                pushPage(new String[]{"/uidata/bangzhu.uid"}, new int[][]{{0, -1}}, 1, collectButtonIds());
                                                return;
                                            }
                                            if (listIndex == 6) {
                                                returnToTitle = 0;
                                                pushPage(new String[]{"/uidata/guanyu.uid"}, new int[][]{{0, -1}}, 1, collectButtonIds());
                                                return;
                                            }
                                            if (listIndex == 3) {
                                                controller.setMode((byte) 2);
                                                stackDepth = 0;
                                                enterStage((byte) -4);
                                                return;
                                            }
                                            if (listIndex == 7) {
                                                // Prompt 16 uses message kind 9 like prompt 15. The
                                                // stage-1 handler tells them apart by the message's
                                                // first five characters.
                                                listIndex = 1;
                                                helpOpened = true;
                                                showMessage(GameStrings.promptDialogues[16][0], 0);
                                                enqueueAction((byte) 9);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u9ebb\u9009")) {
                                            entryIndex = listOffset + buttons[stackDepth - 1].selected;
                                            // A general can be picked only when column 23 of
                                            // generalStats is 1. At 0, event 38 names the general
                                            // as message kind 8 instead.
                                            if (generalStats[displayOrder[entryIndex]][23] == 1) {
                                                enterStage((byte) 6);
                                                pushPage(new String[]{"/uidata/miaoshu.uid"}, new int[][]{{0, -1}}, 1, null);
                                                return;
                                            }
                                            if (generalStats[displayOrder[entryIndex]][23] == 0) {
                                                showMessage(new StringBuffer().append(GameStrings.eventMessages[38][0])
                                                        .append(GameStrings.generalNames[displayOrder[entryIndex]])
                                                        .append(GameStrings.eventMessages[38][1]).toString(), 0);
                                                enqueueAction((byte) 8);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u5e97\u88c5")) {
                                            // Rows already marked -1 are ignored. Otherwise
                                            // listIndex becomes the item id and shopSlot its row,
                                            // which the purchase and equip branches read.
                                            if (equipItems[buttons[stackDepth - 1].selected + listOffset] != -1) {
                                                listIndex = (byte) equipItems[buttons[stackDepth - 1].selected + listOffset];
                                                shopSlot = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[2][0])
                                                        .append(boardStats[listIndex][3])
                                                        .append(GameStrings.promptDialogues[2][1])
                                                        .append(GameStrings.weaponNames[listIndex])
                                                        .append(GameStrings.promptDialogues[2][2]).toString(), 1);
                                                populateScreen("/uidata/tanchukuang1.uid");
                                                stackDepth++;
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u57ce\u4eba")) {
                                            listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                            // Finds the army position of the selected city
                                            // general. The last match wins, and dialogMode is
                                            // unchanged when none matches.
                                            for (int slot = 0; slot < armies[activeIndex].size; slot++) {
                                                if (cityGenerals[selectedCity].get(buttons[stackDepth - 1].selected + listOffset)[0]
                                                        == armies[activeIndex].get(slot)[0]) {
                                                    dialogMode = (byte) slot;
                                                }
                                            }
                                            pushPage(new String[]{"/uidata/chakanwujiangtanchu.uid"}, new int[][]{{1, -1}}, 1,
                                                    collectButtonIds());
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u9009\u4eba")) {
                                            // With a pending city, rows inside the city's list
                                            // send that general to the idle pool and set its
                                            // column 22 to -1. Rows past the city's list, offset
                                            // by its size, bring an idle general into the city,
                                            // record the city in column 22 and make the side's
                                            // faction the owner.
                                            if (stateCodes[1] == 3) {
                                                if (actionPending) {
                                                    selectedCity = actionParams[2];
                                                    if (buttons[stackDepth - 1].selected + listOffset < cityGenerals[selectedCity].size) {
                                                        idleGenerals[viewedLord].add(cityGenerals[selectedCity]
                                                                .get(buttons[stackDepth - 1].selected + listOffset));
                                                        cardStats[cityGenerals[selectedCity].get(buttons[stackDepth - 1].selected + listOffset)[0]][22] = -1;
                                                        cityGenerals[selectedCity].removeAt(buttons[stackDepth - 1].selected + listOffset);
                                                        // Removing the last general from a city owned by
                                                        // viewedLord's faction releases it: owner 0,
                                                        // sprite refresh, and removal from pendingLists.
                                                        if (cityGenerals[selectedCity].size == 0
                                                                && enemyStats[selectedCity][6] == unitStats[viewedLord][24]) {
                                                            cityClaimed = false;
                                                            setupUnitSprite((int) selectedCity);
                                                            enemyStats[selectedCity][6] = 0;
                                                            for (int slot = 0; slot < pendingLists[viewedLord].size; slot++) {
                                                                if (pendingLists[viewedLord].get(slot)[0] == selectedCity) {
                                                                    pendingLists[viewedLord].removeAt(slot);
                                                                }
                                                            }
                                                        }
                                                        populateScreen("/uidata/chakanwujiang.uid");
                                                        return;
                                                    }
                                                    if (buttons[stackDepth - 1].selected > cityGenerals[selectedCity].size - listOffset
                                                            && buttons[stackDepth - 1].selected
                                                            < cityGenerals[selectedCity].size + idleGenerals[viewedLord].size) {
                                                        // An empty city gets its first general here, so it
                                                        // is added to pendingLists first. While autoCapture
                                                        // is set, the placement also sets cityClaimed.
                                                        if (cityGenerals[selectedCity].size == 0) {
                                                            pendingLists[viewedLord].add(selectedCity);
                                                        }
                                                        cityGenerals[selectedCity].add(idleGenerals[viewedLord]
                                                                .get(buttons[stackDepth - 1].selected + listOffset - cityGenerals[selectedCity].size));
                                                        cardStats[idleGenerals[viewedLord].get(buttons[stackDepth - 1].selected + listOffset
                                                                - cityGenerals[selectedCity].size + 1)[0]][22] = (short) selectedCity;
                                                        idleGenerals[viewedLord].removeAt(buttons[stackDepth - 1].selected + listOffset
                                                                - cityGenerals[selectedCity].size + 1);
                                                        enemyStats[selectedCity][6] = unitStats[viewedLord][24];
                                                        if (autoCapture) {
                                                            cityClaimed = true;
                                                        }
                                                        setupUnitSprite((int) selectedCity);
                                                        populateScreen("/uidata/chakanwujiang.uid");
                                                        return;
                                                    }
                                                }
                                                return;
                                            }
                                            if (stateCodes[1] == 13) {
                                                if (actionParams[0] == 1) {
                                                    stackDepth++;
                                                    return;
                                                }
                                                if (actionParams[0] == 2) {
                                                    return;
                                                }
                                                if (actionParams[0] == 3) {
                                                    // Kinds 3 and 6 store the row in listIndex and
                                                    // reveal a price popup built from prompt 1 or prompt
                                                    // 6.
                                                    listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[1][0])
                                                            .append(GameStrings.generalNames[armies[activeUnit].get((int) buttons[stackDepth - 1].selected)[0]])
                                                            .append(GameStrings.promptDialogues[1][1]).toString(), 1);
                                                    populateScreen("/uidata/tanchukuang1.uid");
                                                    stackDepth++;
                                                    return;
                                                }
                                                if (actionParams[0] == 4) {
                                                    // Equipping requires column 13 of the chosen
                                                    // general's card to be 1. The item id comes from
                                                    // listIndex, which the zhuangbeidian.uid row choice
                                                    // set.
                                                    if (cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][13] == 1) {
                                                        short equipId = (short) listIndex;
                                                        short oldAttack = cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][17];
                                                        short oldDefense = cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][18];
                                                        byte oldEquip = (byte) cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][12];
                                                        // With nothing equipped, the new item is the last
                                                        // bag entry, appended by the purchase, and is
                                                        // removed from the end. With an item equipped, the
                                                        // old item is appended after it, so the new item is
                                                        // removed from position size - 2.
                                                        if (cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][12] == 0) {
                                                            cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][12] = equipId;
                                                            boardStats[bags[activeUnit].get(bags[activeUnit].size - 1)[0]][6] = 0;
                                                            bags[activeUnit].removeAt(bags[activeUnit].size - 1);
                                                        } else {
                                                            boardStats[cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][12]][6] = (short) unitStats[activeUnit][24];
                                                            bags[activeUnit].add(oldEquip);
                                                            cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][12] = equipId;
                                                            boardStats[bags[activeUnit].get(bags[activeUnit].size - 1)[0]][6] = 0;
                                                            bags[activeUnit].removeAt(bags[activeUnit].size - 2);
                                                        }
                                                        // The item's columns 1 and 2 become the card's
                                                        // bonuses in 14 and 15, and 17 and 18 are recomputed
                                                        // as base plus bonus. For example, base 50 with
                                                        // bonus 8 gives 58 in column 17.
                                                        cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][14] = boardStats[equipId][1];
                                                        cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][15] = boardStats[equipId][2];
                                                        cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][17] = (short) (cardStats[armies[activeUnit]
                                                                .get(buttons[stackDepth - 1].selected + listOffset)[0]][1]
                                                                + cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][14]);
                                                        cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][18] = (short) (cardStats[armies[activeUnit]
                                                                .get(buttons[stackDepth - 1].selected + listOffset)[0]][2]
                                                                + cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][15]);
                                                        showMessage(new StringBuffer()
                                                                .append(GameStrings.generalNames[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]])
                                                                .append(GameStrings.eventMessages[4][0]).append(oldAttack)
                                                                .append(GameStrings.eventMessages[4][1])
                                                                .append(cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][17])
                                                                .append(GameStrings.eventMessages[4][2]).append(oldDefense)
                                                                .append(GameStrings.eventMessages[4][3])
                                                                .append(cardStats[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]][18])
                                                                .append(GameStrings.eventMessages[4][4]).toString(), 1);
                                                        stackDepth++;
                                                        autoClose = false;
                                                        populateScreen("/uidata/tanchu5jixu.uid");
                                                        return;
                                                    }
                                                    return;
                                                }
                                                if (actionParams[0] == 5) {
                                                    // Records the army position in actionPlan[2] for the
                                                    // service commands and for the later charge, then
                                                    // reveals yiguancaozuo.uid.
                                                    actionPlan[2] = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                    stackDepth++;
                                                    populateScreen("/uidata/yiguancaozuo.uid");
                                                    return;
                                                }
                                                if (actionParams[0] == 6) {
                                                    listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[6][0])
                                                            .append(GameStrings.generalNames[armies[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]])
                                                            .append(GameStrings.promptDialogues[6][1]).toString(), 1);
                                                    populateScreen("/uidata/tanchukuang1.uid");
                                                    stackDepth++;
                                                    return;
                                                }
                                                if (actionParams[0] == 7) {
                                                    return;
                                                }
                                                if (actionParams[0] == 8) {
                                                    listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                    stackDepth++;
                                                    return;
                                                }
                                                if (actionParams[0] == 9) {
                                                    return;
                                                }
                                                if (actionParams[0] == 10) {
                                                    // When busy, the acting side picks its defender from
                                                    // the city: that general goes into column 27 and the
                                                    // city's column 10 into column 29.
                                                    if (playerDefending) {
                                                        unitStats[activeIndex][27] = cityGenerals[actionParams[2]].get(buttons[stackDepth - 1].selected + listOffset)[0];
                                                        unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                        stackDepth++;
                                                        showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                                .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                                .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                        populateScreen("/uidata/tanchukuang1.uid");
                                                        return;
                                                    }
                                                    // actionKind 8 uses the same move-in and move-out
                                                    // logic as the pending-city person list above.
                                                    if (actionKind == 8) {
                                                        if (buttons[stackDepth - 1].selected + listOffset < cityGenerals[selectedCity].size) {
                                                            idleGenerals[viewedLord].add(cityGenerals[selectedCity]
                                                                    .get(buttons[stackDepth - 1].selected + listOffset));
                                                            cardStats[cityGenerals[selectedCity].get(buttons[stackDepth - 1].selected + listOffset)[0]][22] = -1;
                                                            cityGenerals[selectedCity].removeAt(buttons[stackDepth - 1].selected + listOffset);
                                                            if (cityGenerals[selectedCity].size == 0
                                                                    && enemyStats[selectedCity][6] == unitStats[viewedLord][24]) {
                                                                cityClaimed = false;
                                                                setupUnitSprite((int) selectedCity);
                                                                enemyStats[selectedCity][6] = 0;
                                                                for (int slot = 0; slot < pendingLists[viewedLord].size; slot++) {
                                                                    if (pendingLists[viewedLord].get(slot)[0] == selectedCity) {
                                                                        pendingLists[viewedLord].removeAt(slot);
                                                                    }
                                                                }
                                                            }
                                                            populateScreen("/uidata/chakanwujiang.uid");
                                                        } else if (buttons[stackDepth - 1].selected > cityGenerals[selectedCity].size - listOffset
                                                                && buttons[stackDepth - 1].selected
                                                                < cityGenerals[selectedCity].size + idleGenerals[viewedLord].size) {
                                                            if (cityGenerals[selectedCity].size == 0) {
                                                                pendingLists[viewedLord].add(selectedCity);
                                                            }
                                                            cityGenerals[selectedCity].add(idleGenerals[viewedLord]
                                                                    .get(buttons[stackDepth - 1].selected + listOffset - cityGenerals[selectedCity].size));
                                                            cardStats[idleGenerals[viewedLord].get(buttons[stackDepth - 1].selected + listOffset
                                                                    - cityGenerals[selectedCity].size + 1)[0]][22] = (short) selectedCity;
                                                            idleGenerals[viewedLord].removeAt(buttons[stackDepth - 1].selected + listOffset
                                                                    - cityGenerals[selectedCity].size + 1);
                                                            enemyStats[selectedCity][6] = unitStats[viewedLord][24];
                                                            if (autoCapture) {
                                                                cityClaimed = true;
                                                            }
                                                            setupUnitSprite((int) selectedCity);
                                                            populateScreen("/uidata/chakanwujiang.uid");
                                                        }
                                                    } else if (actionKind == 0) {
                                                        if (buttons[stackDepth - 1].selected + listOffset < cityGenerals[selectedCity].size) {
                                                            pushPage(new String[]{"/uidata/chakanwujiangtanchu.uid"},
                                                                    new int[][]{{1, -1}}, 1, collectButtonIds());
                                                        }
                                                    } else if (actionKind == 2 || actionKind == 1) {
                                                        unitStats[activeIndex][27] = idleGenerals[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0];
                                                        stackDepth++;
                                                        if (actionKind == 2) {
                                                            showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                                    .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                                    .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                            populateScreen("/uidata/tanchukuang1.uid");
                                                        } else if (actionKind == 1) {
                                                            showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                                    .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                                    .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                            populateScreen("/uidata/tanchukuang1.uid");
                                                        }
                                                    }
                                                    // viewedLord points at the acting side whenever
                                                    // the city belongs to its faction.
                                                    if (enemyStats[actionParams[2]][6] == unitStats[activeIndex][24]) {
                                                        viewedLord = activeIndex;
                                                        return;
                                                    }
                                                    return;
                                                }
                                                if (actionParams[0] == 11) {
                                                    // Kind 11 takes its fighter from the idle pool in
                                                    // the same way and asks with prompt 12.
                                                    listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                    unitStats[activeIndex][27] = idleGenerals[activeIndex].get((int) listIndex)[0];
                                                    stackDepth++;
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                            .append(GameStrings.generalNames[unitStats[activeIndex][27]])
                                                            .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                    populateScreen("/uidata/tanchukuang1.uid");
                                                    return;
                                                }
                                                return;
                                            }
                                            if (stage == 19) {
                                                // In stage 19 the pick is shown with prompt 12. The
                                                // next stage-19 branch records it into the bracket.
                                                listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[12][0])
                                                        .append(GameStrings.generalNames[armies[activeIndex].get((int) listIndex)[0]])
                                                        .append(GameStrings.promptDialogues[12][1]).toString(), 1);
                                                populateScreen("/uidata/tanchukuang1.uid");
                                                stackDepth++;
                                                return;
                                            }
                                            dialogMode = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                            pushPage(new String[]{"/uidata/chakanwujiangtanchu.uid"}, new int[][]{{1, -1}}, 1,
                                                    collectButtonIds());
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u5305\u88f9")) {
                                            // Any item already held goes back into the bag with
                                            // the faction as owner. The chosen bag entry is
                                            // equipped, bonuses and totals are recomputed, and
                                            // that entry leaves the bag with owner 0. An empty bag
                                            // does nothing.
                                            if (bags[activeIndex].size > 0) {
                                                short oldAttack = cardStats[armies[activeIndex].get((int) dialogMode)[0]][17];
                                                short oldDefense = cardStats[armies[activeIndex].get((int) dialogMode)[0]][18];
                                                if (cardStats[armies[activeIndex].get((int) dialogMode)[0]][12] != 0) {
                                                    boardStats[cardStats[armies[activeIndex].get((int) dialogMode)[0]][12]][6] = (short) unitStats[activeUnit][24];
                                                    bags[activeIndex].add((byte) cardStats[armies[activeIndex].get((int) dialogMode)[0]][12]);
                                                }
                                                cardStats[armies[activeIndex].get((int) dialogMode)[0]][12] = (short) bags[activeIndex]
                                                        .get(buttons[stackDepth - 1].selected + listOffset)[0];
                                                cardStats[armies[activeIndex].get((int) dialogMode)[0]][14] = boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0]][1];
                                                cardStats[armies[activeIndex].get((int) dialogMode)[0]][15] = boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0]][2];
                                                cardStats[armies[activeIndex].get((int) dialogMode)[0]][17] = (short) (cardStats[armies[activeIndex].get((int) dialogMode)[0]][1]
                                                        + cardStats[armies[activeIndex].get((int) dialogMode)[0]][14]);
                                                cardStats[armies[activeIndex].get((int) dialogMode)[0]][18] = (short) (cardStats[armies[activeIndex].get((int) dialogMode)[0]][2]
                                                        + cardStats[armies[activeIndex].get((int) dialogMode)[0]][15]);
                                                showMessage(new StringBuffer().append(GameStrings.generalNames[armies[activeIndex].get((int) dialogMode)[0]])
                                                        .append(GameStrings.eventMessages[4][0]).append(oldAttack).append(GameStrings.eventMessages[4][1])
                                                        .append(cardStats[armies[activeIndex].get((int) dialogMode)[0]][17]).append(GameStrings.eventMessages[4][2])
                                                        .append(oldDefense).append(GameStrings.eventMessages[4][3])
                                                        .append(cardStats[armies[activeIndex].get((int) dialogMode)[0]][18]).append(GameStrings.eventMessages[4][4])
                                                        .toString(), 1);
                                                boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0]][6] = 0;
                                                bags[activeIndex].removeAt(buttons[stackDepth - 1].selected + listOffset);
                                                populateScreen("/uidata/zhuangbeibaoguo.uid");
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u6b66\u5c06")) {
                                            // The price follows the hire rule: column 10 when the
                                            // general's column 9 equals the hirer's faction,
                                            // otherwise column 11. stackDepth 2 reveals the
                                            // popup.
                                            if (actionParams[0] == 1 && candidateIds[buttons[stackDepth - 1].selected] != -1) {
                                                listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                int hireFlag = 0;
                                                short cost;
                                                if (unitStats[activeUnit][24] == cardStats[candidateList.get(candidateIds[buttons[stackDepth - 1].selected])[0]][9]) {
                                                    cost = cardStats[candidateList.get(candidateIds[buttons[stackDepth - 1].selected])[0]][10];
                                                } else {
                                                    cost = cardStats[candidateList.get(candidateIds[buttons[stackDepth - 1].selected])[0]][11];
                                                }
                                                showMessage(new StringBuffer().append(GameStrings.promptDialogues[0][0]).append(cost)
                                                        .append(GameStrings.promptDialogues[0][1])
                                                        .append(GameStrings.generalNames[candidateList.get(candidateIds[buttons[stackDepth - 1].selected])[0]])
                                                        .append(GameStrings.promptDialogues[0][2]).toString(), 1);
                                                stackDepth = 2;
                                                populateScreen("/uidata/tanchukuang1.uid");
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
                                            if (buttons[stackDepth - 1].selected == answers[answerIndex]) {
                                                int reward;
                                                if ((reward = MathUtil.randomInt(0, 1)) == 0) {
                                                    int gold = MathUtil.randomInt(50, 100) * 10;
                                                    unitStats[activeUnit][21] += gold;
                                                    showMessage(new StringBuffer().append(GameStrings.eventMessages[15][0]).append(gold)
                                                            .append(GameStrings.eventMessages[15][1]).toString(), 0);
                                                } else if (reward == 1) {
                                                    int strategyId;
                                                    for (strategyId = MathUtil.randomInt(4, 18); strategyId == 14; strategyId = MathUtil.randomInt(4, 18)) {}
                                                    effectSlots[activeUnit].add((byte) strategyId);
                                                    showMessage(new StringBuffer().append(GameStrings.eventMessages[16][0])
                                                            .append(GameStrings.tacticNames[strategyId])
                                                            .append(GameStrings.eventMessages[16][1]).toString(), 0);
                                                }
                                            } else {
                                                showMessage(GameStrings.eventMessages[17][0], 0);
                                            }
                                            enqueueAction((byte) 5);
                                            setAction((byte) -3);
                                            actionCounter = 0;
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u6280\u80fd")) {
                                            // Special skills apply only with battleKind 7 and
                                            // within specialSkills; otherwise the regular slot
                                            // must exist and must not be blocked. A used skill
                                            // empties the stack and plays sound 1, while animation
                                            // 7 plays even when nothing was used.
                                            battle.selectedIndex = buttons[stackDepth - 1].selected;
                                            dialogMode = buttons[stackDepth - 1].selected;
                                            if (BattleView.state == 7 && battle.selectedIndex < battle.leftChoices.length) {
                                                if (!canAfford((byte) 0, battle.leftChoices[battle.selectedIndex])) {
                                                    deductCost((byte) 0, battle.leftChoices[battle.selectedIndex]);
                                                    battle.hasSkill = true;
                                                    stackDepth = 0;
                                                    battle.sequenceState = 2;
                                                    // animFrame is set to the attacker's rank times 3;
                                                    // rank 2 gives 6.
                                                    battle.frameCounter = 0;
                                                    SoundManager.playSound(1);
                                                }
                                            } else if (battle.selectedIndex < battle.leftChoiceIds.length
                                                    && !canAfford((byte) 0, battle.leftChoiceIds[battle.selectedIndex])) {
                                                battle.chooseOption((int) buttons[stackDepth - 1].selected);
                                                battle.advanceTurn();
                                                BattleView.turnMode = -2;
                                                stackDepth = 0;
                                                deductCost((byte) 0, battle.leftChoiceIds[battle.selectedIndex]);
                                                SoundManager.playSound(1);
                                            }
                                            setFrameRange(animFrames, 7, 120, 160);
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u57ce\u6c60")) {
                                            // selectedCity changes only when the row lies inside
                                            // pendingLists; otherwise chakanchengchi.uid opens on
                                            // the previous city index.
                                            if (buttons[stackDepth - 1].selected < pendingLists[activeIndex].size) {
                                                selectedCity = pendingLists[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0];
                                            }
                                            pushPage(new String[]{"/uidata/chakanchengchi.uid"}, new int[][]{{1, -1}}, 1,
                                                    collectButtonIds());
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u9526\u56ca")) {
                                            // Inside kind 8, the row must be in range and not yet
                                            // marked -1 before prompt 8 shows the price
                                            // tacticShop[id][3].
                                            if (stateCodes[1] == 13) {
                                                if (actionParams[0] == 8 && buttons[stackDepth - 1].selected < bagIndices.length
                                                        && bagIndices[buttons[stackDepth - 1].selected + listOffset] != -1) {
                                                    listIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                    stackDepth++;
                                                    showMessage(new StringBuffer().append(GameStrings.promptDialogues[8][0])
                                                            .append(tacticShop[bagIndices[listIndex]][3])
                                                            .append(GameStrings.promptDialogues[8][1])
                                                            .append(GameStrings.tacticNames[bagIndices[listIndex]])
                                                            .append(GameStrings.promptDialogues[8][2]).toString(), 1);
                                                    populateScreen("/uidata/tanchukuang1.uid");
                                                    return;
                                                }
                                                return;
                                            }
                                            // Ids 13, 16 and 18 are the ones hasSkillInList spends in
                                            // fights, and 12 is the effect applied for actionKind
                                            // 16, so none of them can be chosen here. A usable id
                                            // is stored, prepared, and map mode 3 entered.
                                            if (buttons[stackDepth - 1].selected + listOffset < effectSlots[activeIndex].size
                                                    && effectSlots[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0] != 12
                                                    && effectSlots[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0] != 13
                                                    && effectSlots[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0] != 16
                                                    && effectSlots[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0] != 18) {
                                                chosenIndex = (byte) (buttons[stackDepth - 1].selected + listOffset);
                                                setCursor(effectSlots[activeUnit].get(buttons[stackDepth - 1].selected + listOffset)[0]);
                                                setAction((byte) 3);
                                                return;
                                            }
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u88c5\u5907")) {
                                            // Both remaining prefixes only reveal the next loaded
                                            // screen.
                                            stackDepth++;
                                            return;
                                        }
                                        if (command.substring(0, 2).equals("\u96c7\u4f63")) {
                                            stackDepth++;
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
                                    if (currentDialog.substring(0, 4).equals("\u4e00\u5e74\u4e00\u5ea6")) {
                                        int drawn = 0;
                                        int ownSlot = 0;
                                        for (int slot = 0; slot < actionTable[0].length; slot++) {
                                            if (actionTable[0][slot] == activeIndex) {
                                                ownSlot = slot;
                                                break;
                                            }
                                        }
                                        int rival;
                                        while ((rival = MathUtil.randomInt(0, 3)) == ownSlot || actionTable[1][rival] == 0) {}
                                        levelUp(actionTable[1][rival]);
                                        setAction((byte) 0);
                                    }
                                    // Leaving stage 3 sets stage 5 directly, listOffset 1 and
                                    // opens majiangxuanren1.uid.
                                    if (stage == S_BATTLE) {
                                        stage = 5;
                                        listOffset = 1;
                                        pushPage(new String[]{"/uidata/majiangxuanren1.uid"}, new int[][]{{0, -1}}, 1, null);
                                        return;
                                    }
                                    if (stage == 19) {
                                        stackDepth--;
                                        return;
                                    }
                                    // Stages 1 and -2 skip this block and reach the final
                                    // restore().
                                    if (stage != 1 && stage != S_SPLASH2) {
                                        if (stage == S_GAUNTLET) {
                                            // In stage 18, the early-end prompt only calls
                                            // restore(). Phase -6 moves to phase -5 or to phase 0
                                            // with battle.resume(), according to isFirstTurn.
                                            if (currentDialog.substring(0, 4).equals("\u60a8\u786e\u5b9a\u8981")) {
                                                restore();
                                                return;
                                            }
                                            if (BattleView.turnMode == -6) {
                                                if (isFirstTurn) {
                                                    BattleView.turnMode = -5;
                                                } else {
                                                    BattleView.turnMode = 0;
                                                    battle.advanceTurn();
                                                }
                                                restore();
                                                stackDepth = 0;
                                                return;
                                            }
                                            return;
                                        }
                                        // Declining a pending city returns the map to mode 0 and
                                        // clears actionPending.
                                        if (stateCodes[1] == 3) {
                                            if (actionPending) {
                                                setAction((byte) 0);
                                                actionPending = false;
                                                return;
                                            }
                                            return;
                                        }
                                        if (stateCodes[1] == 13) {
                                            if (actionParams[0] == 1) {
                                                stackDepth--;
                                                return;
                                            }
                                            if (actionParams[0] == 2) {
                                                stackDepth--;
                                                return;
                                            }
                                            if (actionParams[0] == 3) {
                                                stackDepth--;
                                                return;
                                            }
                                            // Kind 4 returns the list to state 0 and reloads
                                            // zhuangbeidian.uid on the base screen; the other
                                            // simple kinds pop one screen.
                                            if (actionParams[0] == 4) {
                                                stackDepth = 1;
                                                mode = 0;
                                                populateScreen("/uidata/zhuangbeidian.uid");
                                                return;
                                            }
                                            if (actionParams[0] == 5) {
                                                stackDepth--;
                                                return;
                                            }
                                            if (actionParams[0] == 6) {
                                                stackDepth--;
                                                return;
                                            }
                                            if (actionParams[0] == 7) {
                                                stackDepth--;
                                                return;
                                            }
                                            if (actionParams[0] == 8) {
                                                stackDepth--;
                                                return;
                                            }
                                            if (actionParams[0] == 9) {
                                                stackDepth--;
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
                                                    enqueueAction((byte) 5);
                                                    setAction((byte) -3);
                                                    actionCounter = 0;
                                                    return;
                                                }
                                                // Outside the item choices, a busy side pops one
                                                // screen and any other calls restore().
                                                if (actionKind != 15 && actionKind != 14 && actionKind != 13) {
                                                    if (playerDefending) {
                                                        stackDepth--;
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
                                                pushPage(new String[]{"/uidata/chakanwujiang.uid", "/uidata/tanchukuang1.uid",
                                                        "/uidata/tiaozheng.uid"}, new int[][]{{0, -1}, {3, 4}, {2, -1}},
                                                        1, collectButtonIds());
                                                turnOrder[1] = activeIndex;
                                                unitStats[activeIndex][29] = enemyStats[actionParams[2]][10];
                                                return;
                                            }
                                            if (actionParams[0] == 11) {
                                                // At menuIndex 0, the side standing at row 0
                                                // resolves the duel as first argument. Event 34
                                                // names the other side's faction only when both are
                                                // rows 0 to 2. When row 0 is turnOrder[1], the map
                                                // mode follows flags[4].
                                                if (menuIndex == 0) {
                                                    if (turnOrder[0] == 0) {
                                                        resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte) 1);
                                                        actionCounter = 0;
                                                        if (turnOrder[0] < 3 && turnOrder[1] < 3) {
                                                            showMessage(new StringBuffer().append(GameStrings.eventMessages[34][0])
                                                                    .append(GameStrings.factionNames[unitStats[turnOrder[1]][24]])
                                                                    .append(GameStrings.eventMessages[34][1]).toString(), 0);
                                                            enqueueAction((byte) 5);
                                                        }
                                                    } else if (turnOrder[1] == 0) {
                                                        resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte) 1);
                                                        if (flags[4] == 2) {
                                                            setAction((byte) 12);
                                                        } else {
                                                            setAction((byte) 11);
                                                            phase = 2;
                                                        }
                                                        if (turnOrder[0] < 3 && turnOrder[1] < 3) {
                                                            showMessage(new StringBuffer().append(GameStrings.eventMessages[34][0])
                                                                    .append(GameStrings.factionNames[unitStats[turnOrder[0]][24]])
                                                                    .append(GameStrings.eventMessages[34][1]).toString(), 0);
                                                            enqueueAction((byte) 5);
                                                        }
                                                    }
                                                    stackDepth--;
                                                    return;
                                                }
                                                if (menuIndex == 1) {
                                                    stackDepth--;
                                                    return;
                                                }
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                }
                                // Reached by stages 1 and -2 in the final else branch, by the
                                // suffix-matched commands, and by the battleType-1 fall-through of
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
        pushPage(new String[]{"/uidata/miaoshu.uid"}, new int[][]{{0, -1}}, 1, null);
    }

    /*
     * UiManager keeps a stack of pages, each saved as parallel entries (labels, layout coordinates,
     * button positions, button count and scroll offset) at index pageIndex - 1. shiftCursor moves the
     * top button's highlight through a list that is longer than its visible window by changing
     * listOffset. It only wraps position once the offset is exhausted. restore steps back one page,
     * rebuilds its labels and button positions, then redraws the top label.
     */
    /*
     * Manages UI pages via a label/button stack system.
     */

    private int extraCounter;
    private int extraState;

    /**
     * Scrolls the button list of the top page. Returns false if only the scroll offset changed.
     *
     * @param cur0 number of items
     * @param m0   number of visible items
     * @param m1   scroll mode (1, -1, 0, 2 or -2)
     * @param m2   step for modes 2 and -2
     */
    private boolean shiftCursor(int cur0, int m0, int m1, int m2) {
        if (m1 == 1) {
            // Moving down from the last visible row scrolls first. For example, with 10 items, 4
            // visible, position 3 and listOffset 2: since 3 < 7, the offset becomes 3 and false is
            // returned. At listOffset 6 the test fails, so the offset resets and position becomes -1.
            if (cur0 > m0 && buttons[stackDepth - 1].selected == m0 - 1) {
                if (buttons[stackDepth - 1].selected < cur0 - listOffset - 1) {
                    listOffset++;
                    return false;
                }
                listOffset = 0;
                buttons[stackDepth - 1].selected = -1;
            }
        } else if (m1 == -1) {
            if (cur0 > m0 && buttons[stackDepth - 1].selected == 0) {
                if (listOffset > 0) {
                    listOffset--;
                    return false;
                }
                // Moving up from the top row with no offset wraps to the end, for example offset
                // 10 - 4 = 6.
                buttons[stackDepth - 1].selected = (byte) m0;
                listOffset = cur0 - m0;
            }
        } else if (m1 == 0) {
            // Mode 0 only checks that offset plus position still names a real item.
            if (listOffset + buttons[stackDepth - 1].selected > cur0 - 1) {
                return false;
            }
        } else if (m1 == 2) {
            // Mode 2 pages forward by m2; if the offset overshoots the end, it resets to 0 and
            // position is adjusted by m2 minus step.
            if (cur0 > m0 && buttons[stackDepth - 1].selected > m0 - 1 - m2) {
                if (buttons[stackDepth - 1].selected < cur0 - listOffset - 1) {
                    listOffset += m2;
                    if (buttons[stackDepth - 1].selected >= cur0 - listOffset - 1) {
                        listOffset = 0;
                        buttons[stackDepth - 1].selected = (byte)
                                (buttons[stackDepth - 1].selected - buttons[stackDepth - 1].itemCount + m2);
                    }
                    return false;
                }
                listOffset = 0;
                buttons[stackDepth - 1].selected = (byte)
                        (buttons[stackDepth - 1].selected - buttons[stackDepth - 1].itemCount + m2 - m2);
            }
        } else if (m1 == -2) {
            // Mirror of mode 2: pages back by m2, wrapping to the end offset when the offset goes
            // negative.
            if (cur0 > m0 && buttons[stackDepth - 1].selected < m2) {
                if (listOffset > 0) {
                    listOffset -= m2;
                    if (listOffset < 0) {
                        buttons[stackDepth - 1].selected = (byte)
                                (buttons[stackDepth - 1].selected + buttons[stackDepth - 1].itemCount - m2);
                        listOffset = cur0 - m0;
                    }
                    return false;
                }
                buttons[stackDepth - 1].selected = (byte)
                        (buttons[stackDepth - 1].selected + buttons[stackDepth - 1].itemCount + m2 - m2);
                listOffset = cur0 - m0;
            }
        }
        return true;
    }

    /**
     * Removes an element, shifting the array and setting the last slot to -1.
     *
     * @param arr1  array to modify
     * @param index index of the element to remove
     */
    private static void removeAt(short[] arr1, int index) {
        // Removing the last index shifts nothing but still writes -1; length never shrinks.
        if (index != arr1.length - 1) {
            System.arraycopy(arr1, index + 1, arr1, index, arr1.length - 1 - index);
        }
        arr1[arr1.length - 1] = (short) -1;
    }

    /**
     * Restores previous page state on back navigation.
     * Decrements pageIndex, repopulates pageStack and buttons.
     */
    private void restore() {
        battleEnded = false;
        // Only acts with at least two saved pages; after decrementing, index pageIndex - 1 is the
        // page being returned to.
        if (pageIndex > 1) {
            pageIndex--;
            listOffset = coords[pageIndex - 1];
            pageStack = labelStacks[pageIndex - 1];
            int[][] layout = layouts[pageIndex - 1];
            int[] positions = hitBoxes[pageIndex - 1];

            int i;
            for (i = 0; i < layout.length; i++) {
                // pageStack must hold at least layout.length labels.
                openForm(pageStack[i], layout[i][0], layout[i][1]);
            }

            stackDepth = layoutIndex[pageIndex - 1];

            for (i = 0; i < stackDepth; i++) {
                buttons[i].selected = (byte) positions[i];
            }
        }
        // Runs even when no page was popped, redrawing the current top label.
        if (stackDepth > 0) {
            populateScreen(pageStack[stackDepth - 1]);
        }
    }


    /*
     * Routes one input frame's key bits to the widget of whichever UI page sits on top of a page
     * stack, and moves that widget's cursor around grid-shaped menus with wrap-around. pageStack holds
     * resource paths and buttons holds the matching Button at the same index, with stackDepth - 1
     * naming the top entry. handlePageInput compares that path against fixed page paths to decide which
     * key mask bits count on that page and which state code each one passes to setState. Most handled
     * presses zero element 0 of the caller's key array, and many then call populateScreen on the same
     * page so it is rebuilt with the new cursor. loadImage wraps resource image creation so that a
     * failure comes back as null instead of an exception.
     */



    //button update
    private void handlePageInput(int[] keys) {


        // Both early guards return before either array is read, so the key bits stay as the caller
        // passed them.
        if ((this.stackDepth == 0) || (this.stage == 22))
            return;

        if ((this.buttons == null) ||
                (this.buttons[(this.stackDepth - 1)] == null))
            return;
        // Each branch below handles at most one key per call: the first matching mask test acts
        // and returns, so earlier tests win when several bits are set together.
        Menu topMenu = this.buttons[(this.stackDepth - 1)];

        // Pages are matched by exact path in this order, and the first match decides the handling.
        // A path not named anywhere passes the xitong exclusion test, matches no inner case and
        // handles no key.
        if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/tongji.uid")) {

            // Only masks[7] is handled on this page; every other bit passes through unchanged.
            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                keys[0] = 0;
                return;
            }

        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/xuannvren.uid")) {

            // When masks[14] is set, the method returns at once without consuming anything, even
            // if masks[5] or masks[6] is set in the same value.
            if ((keys[0] & KeyMask.masks[14]) != 0) {
                return;
            }

            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                topMenu.keyPressed(32);
                keys[0] = 0;

                return;
            }

            // A masks[7] press returns without calling setState and without zeroing
            // keys[0], so the caller still sees that bit.
            if ((keys[0] & KeyMask.masks[7]) != 0) {
                return;
            }
        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zhuxuanren.uid")) {

            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                // Setting both app image fields to null drops this object's references to them
                // before the method returns.
                if (this.app.bufferImage != null) {
                    this.app.bufferImage = null;
                }
                if (this.app.backImage != null) {
                    this.app.backImage = null;
                }
                keys[0] = 0;
                return;
            }

            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                topMenu.keyPressed(16);
                keys[0] = 0;

                return;
            }

            if ((keys[0] & KeyMask.masks[3]) != 0) {
                topMenu.keyPressed(4);

                keys[0] = 0;
                // stageTicks goes back to 0 before populateScreen, so the page is rebuilt with that
                // cursor at 0; the masks[4] case below does the same.
                this.stageTicks = 0;
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if ((keys[0] & KeyMask.masks[4]) != 0) {
                topMenu.keyPressed(8);
                keys[0] = 0;
                this.stageTicks = 0;
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/gaofenbang.uid")) {

            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                topMenu.keyPressed(32);
                keys[0] = 0;
                return;
            }

        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/majiangxuanren.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/majiangxuanren1.uid"))) {

            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                keys[0] = 0;
                return;
            }
            // masks[3] and masks[1] both step backwards here. Example with cursorCount 4: listOffset
            // of 0 becomes -1, wraps to 3, and then populateScreen rebuilds the page.
            if (((keys[0] & KeyMask.masks[3]) != 0) ||
                    ((keys[0] & KeyMask.masks[1]) != 0)) {
                topMenu.keyPressed(4);
                keys[0] = 0;

                this.listOffset -= 1;
                if (this.listOffset < 0) {
                    this.listOffset = (this.cursorCount - 1);
                }
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((keys[0] & KeyMask.masks[4]) != 0) ||
                    ((keys[0] & KeyMask.masks[2]) != 0)) {
                topMenu.keyPressed(8);
                keys[0] = 0;

                // Forward step: with cursorCount 4, listOffset of 3 becomes 4, which exceeds 3 and
                // wraps to 0.
                this.listOffset += 1;

                if (this.listOffset > this.cursorCount - 1) {
                    this.listOffset = 0;
                }
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            // The confirm keys pass state 16 and repopulate the page without moving listOffset.
            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                topMenu.keyPressed(16);
                keys[0] = 0;

                populateScreen(this.pageStack[(this.stackDepth - 1)]);

                return;
            }
        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/chakanchengchi.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chakanwujiang.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/wujiangzhuangbei.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chengchichakan.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/fengmian.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zhuangbeibaoguo.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zhuangbeidian.uid"))) {

            // These pages share one scheme: masks[7] passes state 64, and the step and confirm
            // keys are gated by shiftCursor.
            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                keys[0] = 0;
                return;
            }

            // setState and consuming the key happen only when shiftCursor returns true.
            // populateScreen runs either way, so the page is rebuilt even when the press stays in
            // keys[0].
            if (((keys[0] & KeyMask.masks[3]) != 0) ||
                    ((keys[0] & KeyMask.masks[1]) != 0)) {
                if (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, -1, 1)) {
                    topMenu.keyPressed(4);
                    keys[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((keys[0] & KeyMask.masks[4]) != 0) ||
                    ((keys[0] & KeyMask.masks[2]) != 0)) {
                // Same pattern as the backward step, with 1 instead of -1 as the third shiftCursor
                // argument and state 8.
                if (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 1, 1)) {
                    topMenu.keyPressed(8);
                    keys[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                // The third shiftCursor argument is 0 for the confirm keys. If this press empties
                // the stack, the check below skips populateScreen, which would otherwise index
                // pageStack at -1.
                if (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 0, 1)) {
                    topMenu.keyPressed(16);
                    keys[0] = 0;
                }

                // the button may have closed the page
                if (this.stackDepth > 0) {
                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                    return;
                }
            }

        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chakanwujiangtanchu.uid")) {

            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                keys[0] = 0;
                return;
            }

            // On this page masks[5] or masks[6] passes state 32 and consumes the key.
            if (((keys[0] & KeyMask.masks[6]) != 0) ||
                    ((keys[0] & KeyMask.masks[5]) != 0)) {
                topMenu.keyPressed(32);
                keys[0] = 0;

                return;
            }

            if ((keys[0] & KeyMask.masks[5]) != 0) {
                topMenu.keyPressed(16);
                keys[0] = 0;

                return;
            }

        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/ditucaozuo.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chengneicaozuo.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/luguochengchi.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid"))) {

            // k is the step that moveCursor adds or subtracts, and j is added to itemCount when
            // moveCursor wraps. Both are set per page below; for example, chengneicaozuo uses step
            // 2 with j set to 1.
            int k = 0;
            int j = 0;

            if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/ditucaozuo.uid")) {
                k = 3;
                j = 0;
            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chengneicaozuo.uid")) {
                k = 2;
                j = 1;
            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/luguochengchi.uid")) {
                k = 2;
                j = 0;
            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid")) {
                k = 2;
                j = 0;
            }

            // On these pages masks[7] and the confirm keys are never gated; only the step keys
            // depend on the page.
            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                keys[0] = 0;
                return;
            }

            if ((keys[0] & KeyMask.masks[5]) != 0 ||
                    (keys[0] & KeyMask.masks[6]) != 0) {
                topMenu.keyPressed(16);
                keys[0] = 0;
                return;
            }

            // For pages other than jinnang, the short-circuit skips shiftCursor and always accepts
            // the press. On jinnang the press is accepted only when shiftCursor returns true for
            // delta -1.
            if ((keys[0] & KeyMask.masks[3]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, -1, 1))) {
                    topMenu.keyPressed(4);
                    keys[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if ((keys[0] & KeyMask.masks[4]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 1, 1))) {
                    topMenu.keyPressed(8);
                    keys[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            // masks[1] and masks[2] move the top button's cursor by k through moveCursor instead
            // of calling setState. On jinnang they first need shiftCursor to return true for delta
            // -2 or 2 with step 2.
            if ((keys[0] & KeyMask.masks[1]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, -2, 2))) {
                    moveCursor((byte) -1, (byte) k, this.buttons[(this.stackDepth - 1)].itemCount, (byte) j);
                    keys[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if ((keys[0] & KeyMask.masks[2]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 2, 2))) {
                    moveCursor((byte) 1, (byte) k, this.buttons[(this.stackDepth - 1)].itemCount, (byte) j);
                    keys[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/bangzhu.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/guanyu.uid"))) {
            // bangzhu and guanyu hand all key handling to handleKeys with first argument 1, and
            // then return.
            handleKeys(1, keys);

            // Pages in this exclusion list go to the final else branch, which handles masks[7],
            // the confirm keys and the step keys; every other page enters the nested chain below.
            return;
        } else if ((!this.pageStack[(this.stackDepth - 1)].equals("/uidata/xitong176.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/xitong.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/yiguancaozuo.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/fengmian.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/newload.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/huidawenti.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/shezhi.uid"))) {
            // These three pages pass each of masks[3], masks[4], masks[5] or masks[6], and
            // masks[7] as a distinct state, without repopulating.
            if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuang1.uid")) ||
                    (this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuang11.uid")) ||
                    (this.pageStack[(this.stackDepth - 1)].equals("/uidata/biwudahui2.uid"))) {

                if ((keys[0] & KeyMask.masks[3]) != 0) {
                    topMenu.keyPressed(4);
                    keys[0] = 0;
                    return;
                }

                if ((keys[0] & KeyMask.masks[4]) != 0) {
                    topMenu.keyPressed(8);
                    keys[0] = 0;
                    return;
                }

                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                    topMenu.keyPressed(16);
                    keys[0] = 0;
                    return;
                }

                if ((keys[0] & KeyMask.masks[7]) != 0) {
                    topMenu.keyPressed(64);
                    keys[0] = 0;
                    return;
                }

            } else if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchu5jixu.uid")) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchu5jixu1.uid")) {
                    if ((!this.pageStack[(this.stackDepth - 1)].equals("/uidata/biwudahui1.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/biwudahuijieguo.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/miaoshu.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/zuocishuohua.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/nianzhongzongjie.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tianxiayi.uid"))) {

                        if ((!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangbig.uid")) &&
                                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangdaitu.uid")) &&
                                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangdaitu1.uid")) &&
                                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangdaitu2.uid"))) {
                            // On these two pages the confirm keys pass state 32 and masks[7]
                            // passes state 64; the step keys are ignored.
                            if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/duizhanwujiang.uid")) ||
                                    (this.pageStack[(this.stackDepth - 1)].equals("/uidata/shiyongwujiang.uid"))) {
                                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                                    topMenu.keyPressed(32);
                                    keys[0] = 0;

                                    return;
                                }

                                if ((keys[0] & KeyMask.masks[7]) != 0) {
                                    topMenu.keyPressed(64);
                                    keys[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/jiuguan.uid")) {
                                // On jiuguan the step keys pass state 4 or 8 and repopulate the
                                // page, while the confirm keys pass state 16 without repopulating.
                                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                                    topMenu.keyPressed(16);
                                    keys[0] = 0;

                                    return;
                                }

                                if (((keys[0] & KeyMask.masks[3]) != 0) ||
                                        ((keys[0] & KeyMask.masks[1]) != 0)) {
                                    topMenu.keyPressed(4);
                                    keys[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                if (((keys[0] & KeyMask.masks[4]) != 0) ||
                                        ((keys[0] & KeyMask.masks[2]) != 0)) {
                                    topMenu.keyPressed(8);
                                    keys[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                if ((keys[0] & KeyMask.masks[7]) != 0) {
                                    topMenu.keyPressed(64);
                                    keys[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zanting.uid")) {
                                // Only this page passes states 1 and 2, for masks[1] and masks[2].
                                if ((keys[0] & KeyMask.masks[1]) != 0) {
                                    topMenu.keyPressed(1);
                                    keys[0] = 0;

                                    return;
                                }
                                if ((keys[0] & KeyMask.masks[2]) != 0) {
                                    topMenu.keyPressed(2);
                                    keys[0] = 0;

                                    return;
                                }
                                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                                    topMenu.keyPressed(16);
                                    keys[0] = 0;

                                    return;
                                }

                                if ((keys[0] & KeyMask.masks[7]) != 0) {
                                    topMenu.keyPressed(64);
                                    keys[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/tiaozheng.uid")) {
                                // held key: adjust on the first tick, then on every tick once maxTicks is reached
                                if ((keys[1] & KeyMask.masks[3]) != 0) {
                                    // Trace with maxTicks 5 and cursorY 0. Tick 1 makes cursorY 1
                                    // and adjusts once, and ticks 2 to 4 do nothing. Tick 5
                                    // reaches 5, sets maxTicks and cursorY to 0, and adjusts. From
                                    // then on each tick makes cursorY 1, which is at least 0, so
                                    // every tick adjusts. These tests read keys[1] and
                                    // never zero it.
                                    this.cursorY += 1;

                                    if (this.cursorY >= this.maxTicks) {
                                        this.maxTicks = 0;
                                        if (this.maxTicks < 0) {
                                            this.maxTicks = 0;
                                        }
                                        this.cursorY = 0;
                                        // The first adjustScroll argument is -1 for masks[3] and 1
                                        // for masks[4]; the third is the unitStats limit, summed
                                        // from columns 21 and 22 in this case; the last is the
                                        // mode byte.
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.actionKind == 11) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.actionKind == 12) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.actionKind == 10) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                        return;
                                    }

                                    // Only the first tick of a fresh hold adjusts; later ticks
                                    // below the threshold return with no change.
                                    if (this.cursorY == 1) {
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.actionKind == 11) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.actionKind == 12) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.actionKind == 10) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    }
                                    // Returning here means the masks[5], masks[6] and masks[7]
                                    // bits in keys[0] are not examined on any tick
                                    // where masks[3] is held in keys[1].
                                    return;
                                }

                                // Mirror of the masks[3] case, passing 1 to adjustScroll. Because
                                // cursorY is shared, switching keys mid-hold continues the same
                                // count.
                                if ((keys[1] & KeyMask.masks[4]) != 0) {
                                    this.cursorY += 1;

                                    if (this.cursorY >= this.maxTicks) {
                                        this.maxTicks = 0;
                                        if (this.maxTicks < 0) {
                                            this.maxTicks = 0;
                                        }
                                        this.cursorY = 0;
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.actionKind == 11) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.actionKind == 12) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.actionKind == 10) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                        return;
                                    }

                                    if (this.cursorY == 1) {
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.actionKind == 11) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.actionKind == 12) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.actionKind == 10) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    }
                                    return;
                                }
                                // Confirm and masks[7] are read from element 0 as usual, and only
                                // when neither step key is held.
                                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                                    topMenu.keyPressed(32);
                                    keys[0] = 0;

                                    return;
                                }

                                if ((keys[0] & KeyMask.masks[7]) != 0) {
                                    topMenu.keyPressed(64);
                                    keys[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/xuanzejineng.uid")) {
                                // On xuanzejineng the confirm keys pass state 16 without
                                // repopulating, and the step keys pass state 4 or 8 and rebuild
                                // the page.
                                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                                    topMenu.keyPressed(16);
                                    keys[0] = 0;

                                    return;
                                }

                                if (((keys[0] & KeyMask.masks[3]) != 0) ||
                                        ((keys[0] & KeyMask.masks[1]) != 0)) {
                                    topMenu.keyPressed(4);
                                    keys[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                if (((keys[0] & KeyMask.masks[4]) != 0) ||
                                        ((keys[0] & KeyMask.masks[2]) != 0)) {
                                    topMenu.keyPressed(8);
                                    keys[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                // This last test has no return because nothing after it in the
                                // method runs for this page.
                                if ((keys[0] & KeyMask.masks[7]) != 0) {
                                    topMenu.keyPressed(64);
                                    keys[0] = 0;
                                }

                            }

                        } else {
                            // tanchukuangbig and the tanchukuangdaitu pages accept only the
                            // confirm keys, passing state 32.
                            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                                topMenu.keyPressed(32);
                                keys[0] = 0;

                                return;
                            }

                        }

                    } else {
                        // The biwudahui1 group accepts only the confirm keys, passing state 32.
                        if (((keys[0] & KeyMask.masks[5]) != 0) ||
                                ((keys[0] & KeyMask.masks[6]) != 0)) {
                            topMenu.keyPressed(32);
                            keys[0] = 0;

                            return;
                        }

                    }

                } else {
                    // tanchu5jixu1 accepts only the confirm keys, passing state 32.
                    if (((keys[0] & KeyMask.masks[5]) != 0) ||
                            ((keys[0] & KeyMask.masks[6]) != 0)) {
                        topMenu.keyPressed(32);
                        keys[0] = 0;

                        return;
                    }

                }

            } else {
                // tanchu5jixu accepts only the confirm keys, passing state 32.
                if (((keys[0] & KeyMask.masks[5]) != 0) ||
                        ((keys[0] & KeyMask.masks[6]) != 0)) {
                    topMenu.keyPressed(32);
                    keys[0] = 0;

                    return;
                }

            }

        } else {
            // Final branch, reached by the exclusion-list pages: xitong176, xitong, yiguancaozuo,
            // fengmian, newload, huidawenti and shezhi.
            if ((keys[0] & KeyMask.masks[7]) != 0) {
                topMenu.keyPressed(64);
                keys[0] = 0;

                return;
            }

            if (((keys[0] & KeyMask.masks[5]) != 0) ||
                    ((keys[0] & KeyMask.masks[6]) != 0)) {
                topMenu.keyPressed(16);
                keys[0] = 0;

                return;
            }

            if (((keys[0] & KeyMask.masks[3]) != 0) ||
                    ((keys[0] & KeyMask.masks[1]) != 0)) {
                // setState runs before the volume call. On shezhi, this key and the forward step
                // below also call SoundManager.volumeDown or volumeUp.
                topMenu.keyPressed(4);

                if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/shezhi.uid")) {
                    SoundManager.volumeDown();
                }

                keys[0] = 0;

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((keys[0] & KeyMask.masks[4]) != 0) ||
                    ((keys[0] & KeyMask.masks[2]) != 0)) {
                topMenu.keyPressed(8);

                if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/shezhi.uid")) {
                    SoundManager.volumeUp();
                }

                keys[0] = 0;

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }
        }

    }

    /**
     * Moves the top button's cursor by a step of paramByte2 in direction paramByte1, wrapping over
     * paramByte3 items plus an extra paramByte4. A direction other than -1 or 1 leaves the cursor
     * unchanged.
     */
    private void moveCursor(byte paramByte1, byte paramByte2, byte paramByte3, byte paramByte4) {
        // Backward: subtract the step. On underflow, add itemCount plus the extra, and if that
        // lands at or past itemCount, subtract one more step. Example with itemCount 5, extra 1,
        // step 2: cursor 1 becomes -1, then 5, which is not below 5, so it ends at 3; cursor 0
        // becomes -2, then 4.
        if (paramByte1 == -1) {
            this.buttons[(this.stackDepth - 1)].selected = (byte) (this.buttons[(this.stackDepth - 1)].selected - paramByte2);
            if (this.buttons[(this.stackDepth - 1)].selected < 0) {
                this.buttons[(this.stackDepth - 1)].selected = (byte) (paramByte3 + paramByte4 + this.buttons[(this.stackDepth - 1)].selected);
                if (this.buttons[(this.stackDepth - 1)].selected >= paramByte3) {
                    this.buttons[(this.stackDepth - 1)].selected -= paramByte2;
                }
            }

        } else if (paramByte1 == 1) {
            // Forward: add the step. On overflow, subtract itemCount plus the extra, and if that
            // goes negative, add one step back. With itemCount 5, extra 1, step 2: cursor 3
            // becomes 5, then -1, then 1; cursor 4 becomes 6, then 0. With step 3, extra 0,
            // itemCount 7: cursor 5 becomes 8, then 1.
            this.buttons[(this.stackDepth - 1)].selected = (byte) (this.buttons[(this.stackDepth - 1)].selected + paramByte2);
            if (this.buttons[(this.stackDepth - 1)].selected >= paramByte3) {
                this.buttons[(this.stackDepth - 1)].selected = (byte) (this.buttons[(this.stackDepth - 1)].selected - (paramByte3 + paramByte4));
                if (this.buttons[(this.stackDepth - 1)].selected < 0) {
                    this.buttons[(this.stackDepth - 1)].selected += paramByte2;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when Image.createImage fails, for example when no resource
     * exists at the path, so callers must handle a null result.
     */
    private static Image loadImage(String paramString) {
        try {
            return Image.createImage(paramString);
        } catch (Exception localException) {
        }
        return null;
    }

    /*
     * Fills the widgets of whichever layout screen is open with the current game state, choosing what
     * to show by the screen's layout path. populateScreen looks the path up in pageStack, and the
     * position it finds there is also the index into the parallel buttons array. A long chain of path
     * comparisons follows. Each branch writes text, images or colours into named children (label N,
     * buttonN, textbox0) from shared fields such as unitStats, cardStats, enemyStats, generalStats and
     * the per-lord and per-city UnitLookup lists, with list rows shifted by the scroll offset listOffset.
     * Many branches also set itemCount and cursorCount to match the list they draw. The caller must
     * fill pageStack, buttons and the data fields before calling, and a path that is not on the stack
     * leaves everything untouched.
     */
    /*
     * All screen state lives in plain fields that populateScreen reads directly, so a field's meaning
     * is fixed by how the branches index it and not by its name; changing a column index or a mode
     * value means checking every branch that reads it.
     */

    public Sprite[] layers = null;
    private int savedIndex;

    /**
     * Fills the widgets of the open screen loaded from the given layout file with the current game data.
     */
    private void populateScreen(String s) {
        // Without widget trees there is nothing to write into; returning here also keeps pageStack
        // from being read when no screen has been built.
        if (buttons == null) {
            return;
        }
        // Linear search: the first matching path wins, and its position is used for buttons too,
        // so pageStack and buttons must stay aligned. For example with pageStack {zhujiemian,
        // jinnang} and s being the jinnang path, index becomes 1 and buttons[1] is filled.
        int index = -1;
        for (int i = 0; i < pageStack.length; i++) {
            if (s.equals(pageStack[i])) {
                index = i;
                break;
            }
        }
        // The path is not among the open screens, so nothing is written and no field changes.
        if (index == -1) {
            return;
        }
        // The two paths tested here skip the whole chain and go to the paged-text code after it;
        // every other path ends at the return after the chain.
        if (!s.equals("/uidata/bangzhu.uid") && !s.equals("/uidata/guanyu.uid")) {
            if (s.equals("/uidata/tanchukuang2.uid")) {
                // Only the item count is fixed here; this popup draws nothing from the game data.
                buttons[index].itemCount = 3;
            } else if (s.equals("/uidata/fengmian.uid")) {
                // cursorCount is set to 8 and images go to label3 onward from "/pic/000" followed
                // by i + listOffset. The number is appended without padding, so i 0 with listOffset 2
                // gives "/pic/0002.png", while i + listOffset of 12 gives "/pic/00012.png".
                cursorCount = 8;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < cursorCount) {
                        buttons[index].findChild("label" + (3 + i))
                                .setImage(loadImage("/pic/000" + (i + listOffset) + ".png"));
                    }
                }
            } else if (s.equals("/uidata/tianxiayi.uid")) {
                // row counts the columns whose flag is 1 or more so their names pack into label14
                // upward with no gaps. With flags {0, 2, 1, 0}, column 1 goes to label14 and
                // column 2 to label15.
                int row = 0;
                for (int i = 0; i < actionTable[0].length; i++) {
                    if (actionTable[0][i] != -1) {
                        // Every column i writes label i + 10, either the general's name or an
                        // empty string, so columns that became empty lose their old text.
                        buttons[index].findChild("label" + (i + 10)).setText(GameStrings.generalNames[actionTable[1][i]]);
                    } else {
                        buttons[index].findChild("label" + (i + 10)).setText("");
                    }
                    if (actionTable[2][i] >= 1) {
                        buttons[index].findChild("label" + (row + 14)).setText(GameStrings.generalNames[actionTable[1][i]]);
                        row++;
                    }
                    // Flag 2 also fills label16 with the name and label17 with the portrait; if
                    // several columns carry 2, the last one overwrites the earlier ones.
                    if (actionTable[2][i] == 2) {
                        buttons[index].findChild("label16").setText(GameStrings.generalNames[actionTable[1][i]]);
                        buttons[index].findChild("label17")
                                .setImage(loadImage("/head_" + actionTable[1][i] + ".png"));
                    }
                }
            } else if (s.equals("/uidata/zuocishuohua.uid")) {
                // The portrait is always head_42; cursor 0, 1 and 2 pick messages 61 to 63 and
                // anything above 2 shares message 64. A negative cursor matches no branch and
                // leaves textbox0 as it was.
                buttons[index].findChild("label34").setImage(loadImage("/head_42.png"));
                if (cursor == 0) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[61][0]);
                } else if (cursor == 1) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[62][0]);
                } else if (cursor == 2) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[63][0]);
                } else if (cursor > 2) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[64][0]);
                }
            } else if (s.equals("/uidata/nianzhongzongjie.uid")) {
                // Without the record buffer the screen is left untouched; the return leaves the
                // method entirely.
                if (sortBuffer == null) {
                    return;
                }
                // The record for cursor starts at cursor * 6, so cursor 2 reads faction id
                // sortBuffer[13] and the numbers at 14 to 17. Faction ids 1 to 5 map to portraits
                // 1, 10, 19, 28, 35; any other id leaves label31 unchanged.
                if (sortBuffer[cursor * 6 + 1] == 1) {
                    buttons[index].findChild("label31").setImage(loadImage("/head_1.png"));
                } else if (sortBuffer[cursor * 6 + 1] == 2) {
                    buttons[index].findChild("label31").setImage(loadImage("/head_10.png"));
                } else if (sortBuffer[cursor * 6 + 1] == 3) {
                    buttons[index].findChild("label31").setImage(loadImage("/head_19.png"));
                } else if (sortBuffer[cursor * 6 + 1] == 4) {
                    buttons[index].findChild("label31").setImage(loadImage("/head_28.png"));
                } else if (sortBuffer[cursor * 6 + 1] == 5) {
                    buttons[index].findChild("label31").setImage(loadImage("/head_35.png"));
                }
                buttons[index].findChild("label30").setText(GameStrings.eventMessages[65 + cursor][0]);
                buttons[index].findChild("label32").setText("" + GameStrings.factionNames[sortBuffer[cursor * 6 + 1]]);
                buttons[index].findChild("label26").setText("" + sortBuffer[cursor * 6 + 2]);
                buttons[index].findChild("label27").setText("" + sortBuffer[cursor * 6 + 3]);
                buttons[index].findChild("label28").setText("" + sortBuffer[cursor * 6 + 4]);
                buttons[index].findChild("label29").setText("" + sortBuffer[cursor * 6 + 5]);
            } else if (s.equals("/uidata/shezhi.uid")) {
                // The selection mirrors the volume. All five slots are cleared before the first
                // volume slots get the image, so lowering the volume removes images; volume 3
                // fills label25 to label27 and clears label28 and label29. The volume is expected
                // to stay between 0 and 5.
                buttons[index].selected = (byte) SoundManager.volume;
                for (int i = 0; i < 5; i++) {
                    buttons[index].findChild("label" + (25 + i)).setImage((Image) null);
                }
                for (int i = 0; i < SoundManager.volume; i++) {
                    buttons[index].findChild("label" + (25 + i)).setImage(loadImage("/sound.png"));
                }
            } else if (s.equals("/uidata/zhuxuanren.uid")) {
                // The selection indexes cityStartDescriptions and picks the portrait: 0, 1 and 2
                // give heads 1, 10 and 19, while any other selection leaves headId at 0 and loads
                // "/head_0.png".
                buttons[index].itemCount = 3;
                buttons[index].findChild("textbox0").setText(GameStrings.cityStartDescriptions[buttons[index].selected]);
                buttons[index].findChild("label31").setImage(loadImage("/back.png"));
                int headId = 0;
                if (buttons[index].selected == 0) {
                    headId = 1;
                } else if (buttons[index].selected == 1) {
                    headId = 10;
                } else if (buttons[index].selected == 2) {
                    headId = 19;
                }
                buttons[index].findChild("label32").setImage(loadImage("/head_" + headId + ".png"));
            } else if (s.equals("/uidata/duizhanwujiang.uid")) {
                // The shown general is duelRounds[duelRound * 3], so duelRound 1 reads duelRounds[3]; its name,
                // portrait, temperament, columns 17, 18 and skill come from generalStats, and its
                // troops are duelRounds[duelRound * 3 + 1], which the duel writes into column 20.
                buttons[index].findChild("label40").setImage(loadImage("/back.png"));
                buttons[index].findChild("label43").setImage(loadImage("/head_" + duelRounds[duelRound * 3] + ".png"));
                buttons[index].findChild("label32").setText(GameStrings.generalNames[duelRounds[duelRound * 3]]);
                buttons[index].findChild("label25")
                        .setText("" + GameStrings.temperamentNames[generalStats[duelRounds[duelRound * 3]][21]]);
                buttons[index].findChild("label26").setText("" + generalStats[duelRounds[duelRound * 3]][17]);
                buttons[index].findChild("label27").setText("" + generalStats[duelRounds[duelRound * 3]][18]);
                buttons[index].findChild("label28").setText("" + duelRounds[duelRound * 3 + 1]);
                buttons[index].findChild("label29")
                        .setText("" + GameStrings.skillNames[generalStats[duelRounds[duelRound * 3]][7]]);
                buttons[index].findChild("label41").setImage(loadImage("/ladervs.png"));
                // At stage 18 label19 is blanked so the screen shows no caption there; every other
                // stage gets the fixed caption.
                if (stage == S_GAUNTLET) {
                    buttons[index].findChild("label19").setText("");
                } else {
                    buttons[index].findChild("label19").setText("\u8fd4\u56de");
                }
            } else if (s.equals("/uidata/shiyongwujiang.uid")) {
                // The general is displayOrder[entryIndex]; label28 shows credits instead of a stat
                // column, unlike the similar duizhanwujiang screen.
                buttons[index].findChild("label31").setImage(loadImage("/back.png"));
                buttons[index].findChild("label33")
                        .setImage(loadImage("/head_" + displayOrder[entryIndex] + ".png"));
                buttons[index].findChild("label32").setText(GameStrings.generalNames[displayOrder[entryIndex]]);
                buttons[index].findChild("label25")
                        .setText("" + GameStrings.temperamentNames[generalStats[displayOrder[entryIndex]][21]]);
                buttons[index].findChild("label26").setText("" + generalStats[displayOrder[entryIndex]][17]);
                buttons[index].findChild("label27").setText("" + generalStats[displayOrder[entryIndex]][18]);
                buttons[index].findChild("label28").setText("" + credits);
                buttons[index].findChild("label29")
                        .setText("" + GameStrings.skillNames[generalStats[displayOrder[entryIndex]][7]]);
                buttons[index].findChild("label19").setText("\u8fd4\u56de");
            } else if (s.equals("/uidata/majiangxuanren.uid") || s.equals("/uidata/majiangxuanren1.uid")) {
                // Shows three neighbours (i = -1, 0, 1) in label34 to label36 with portraits in
                // label31 to label33. Each label's colour is reset before the column-23 test so a
                // greyed name does not stay grey. With listOffset 39, i 1 gives pos 40, which wraps
                // to 0 and shows displayOrder[0], general 1; listOffset must stay between 0 and 39
                // for the wrap to cover it.
                buttons[index].itemCount = 1;
                cursorCount = displayOrder.length;
                for (int i = -1; i < 2; i++) {
                    if (i < displayOrder.length) {
                        buttons[index].findChild("label" + (35 + i)).setColor(7085832);
                        // wrap the carousel position around both ends of the list
                        int pos = i + listOffset;
                        if (pos == -1) {
                            pos = displayOrder.length - 1;
                        } else if (pos == -2) {
                            pos = displayOrder.length - 2;
                        } else if (pos == displayOrder.length) {
                            pos = 0;
                        } else if (pos == displayOrder.length + 1) {
                            pos = 1;
                        }
                        if (generalStats[displayOrder[pos]][23] == 0) {
                            buttons[index].findChild("label" + (35 + i)).setColor(6572604);
                        }
                        buttons[index].findChild("label" + (35 + i)).setText(GameStrings.generalNames[displayOrder[pos]]);
                        buttons[index].findChild("label" + (32 + i))
                                .setImage(loadImage("/head_" + displayOrder[pos] + ".png"));
                    }
                }
                // itemCount was set to 1 above, so only button0 is filled, with
                // displayOrder[listOffset], and it gets the same colour reset and column-23 greying
                // as the labels.
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < displayOrder.length) {
                        buttons[index].findChild("button" + i).setColor(16775582);
                        if (generalStats[displayOrder[i + listOffset]][23] == 0) {
                            buttons[index].findChild("button" + i).setColor(13677734);
                        }
                        buttons[index].findChild("button" + i).setText(GameStrings.generalNames[displayOrder[i + listOffset]]);
                    }
                }
                // The detail labels use selected + listOffset, so with selected 0 they describe the
                // centre of the carousel; label28 always shows the fixed value 100.
                buttons[index].findChild("label25").setText("" + GameStrings.temperamentNames[
                        generalStats[displayOrder[buttons[index].selected + listOffset]][21]]);
                buttons[index].findChild("label26")
                        .setText("" + generalStats[displayOrder[buttons[index].selected + listOffset]][17]);
                buttons[index].findChild("label27")
                        .setText("" + generalStats[displayOrder[buttons[index].selected + listOffset]][18]);
                buttons[index].findChild("label28").setText("100");
                buttons[index].findChild("label29").setText("" + GameStrings.skillNames[
                        generalStats[displayOrder[buttons[index].selected + listOffset]][7]]);
            } else if (s.equals("/uidata/jinnang.uid")) {
                // Three cases: stateCodes[1] 13 with actionParams[0] 8 lists bagIndices;
                // stateCodes[1] 13 with any other sub-mode only clears textbox0; every other state
                // lists the tactic slots of effectSlots[activeIndex].
                buttons[index].itemCount = 10;
                buttons[index].findChild("textbox0").setText("");
                if (stateCodes[1] == 13) {
                    if (actionParams[0] == 8) {
                        buttons[index].findChild("label15").setText("\u8305\u5c4b");
                        buttons[index].findChild("label16").setText("\u8d2d\u4e70");
                        buttons[index].findChild("label17").setText("\u79bb\u5f00");
                        buttons[index].findChild("label41")
                                .setText("\u73b0\u6709\u91d1\u94b1\uff1a" + unitStats[activeIndex][21]);
                        // cursorCount takes the full bagIndices length and each visible row joins
                        // the tactic name with column 3 of a tacticShop row; rows whose id is -1
                        // are blanked.
                        cursorCount = bagIndices.length;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < bagIndices.length) {
                                if (bagIndices[i + listOffset] != -1) {
                                    buttons[index].findChild("button" + i).setText(
                                            GameStrings.tacticNames[bagIndices[i + listOffset]] + tacticShop[bagIndices[i + listOffset]][3]);
                                    buttons[index].findChild("label" + (31 + i)).setText(
                                            GameStrings.tacticNames[bagIndices[i + listOffset]] + tacticShop[bagIndices[i + listOffset]][3]);
                                } else {
                                    buttons[index].findChild("button" + i).setText("");
                                    buttons[index].findChild("label" + (31 + i)).setText("");
                                }
                            }
                        }
                        // The description is shown only when the selection is inside bagIndices
                        // and not an empty slot; otherwise textbox0 stays empty from the earlier
                        // clear.
                        if (buttons[index].selected < bagIndices.length && bagIndices[buttons[index].selected + listOffset] != -1) {
                            buttons[index].findChild("textbox0").setText(
                                    GameStrings.tacticDescriptions[tacticShop[bagIndices[buttons[index].selected + listOffset]][0]]);
                        }
                    }
                } else {
                    buttons[index].findChild("label15").setText("\u9526\u56ca");
                    buttons[index].findChild("label16").setText("\u4f7f\u7528");
                    buttons[index].findChild("label17").setText("\u53d6\u6d88");
                    // cursorCount is the tactic count; each row's colours are reset before the
                    // test, and ids 12, 13, 16 and 18 switch both the button and its label to the
                    // alternate colour pair.
                    cursorCount = effectSlots[activeIndex].size;
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        buttons[index].findChild("label" + (31 + i)).setColor(7085832);
                        buttons[index].findChild("button" + i).setColor(16775582);
                        if (i < effectSlots[activeIndex].size) {
                            if (effectSlots[activeIndex].get(i + listOffset)[0] == 12
                                    || effectSlots[activeIndex].get(i + listOffset)[0] == 13
                                    || effectSlots[activeIndex].get(i + listOffset)[0] == 16
                                    || effectSlots[activeIndex].get(i + listOffset)[0] == 18) {
                                buttons[index].findChild("button" + i).setColor(13677734);
                                buttons[index].findChild("label" + (31 + i)).setColor(6572604);
                            }
                            buttons[index].findChild("button" + i)
                                    .setText(GameStrings.tacticNames[effectSlots[activeIndex].get(i + listOffset)[0]]);
                            buttons[index].findChild("label" + (31 + i))
                                    .setText(GameStrings.tacticNames[effectSlots[activeIndex].get(i + listOffset)[0]]);
                        }
                    }
                    // Only the selected row is checked against the count, while the entry read is
                    // selected + listOffset, so the scroll offset and selection must keep that sum
                    // inside the list.
                    if (buttons[index].selected < effectSlots[activeIndex].size) {
                        buttons[index].findChild("textbox0").setText(GameStrings.tacticDescriptions[
                                effectSlots[activeIndex].get(buttons[index].selected + listOffset)[0]]);
                    }
                }
            } else if (s.equals("/uidata/wujiangzhuangbei.uid")) {
                buttons[index].findChild("label15").setText("\u6b66\u5c06");
                buttons[index].findChild("label27").setText("\u786e\u5b9a");
                buttons[index].findChild("label28").setText("\u53d6\u6d88");
                // Each row is built by justifyText from parallel arrays, and the int array must
                // have one entry per string; a non-zero column 12 adds the weapon name as a fourth
                // column with its own 0 entry.
                cursorCount = armies[activeIndex].size;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < armies[activeIndex].size) {
                        if (cardStats[armies[activeIndex].get(i + listOffset)[0]][12] == 0) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + listOffset)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][18]},
                                    index, 16, 0, new int[]{0, 1, 1}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + listOffset)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][18]},
                                    index, 16, 0, new int[]{0, 1, 1}));
                        } else {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + listOffset)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][18],
                                    "" + GameStrings.weaponNames[cardStats[armies[activeIndex].get(i + listOffset)[0]][12]]},
                                    index, 16, 0, new int[]{0, 1, 1, 0}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + listOffset)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + listOffset)[0]][18],
                                    "" + GameStrings.weaponNames[cardStats[armies[activeIndex].get(i + listOffset)[0]][12]]},
                                    index, 16, 0, new int[]{0, 1, 1, 0}));
                        }
                    }
                }
            } else if (s.equals("/uidata/chakanwujiang.uid")) {
                // At stage 19 the list is armies[viewedLord]. Colours are reset, then the row is
                // highlighted when a pair of columns match for the sub-mode: 3 compares columns 1
                // and 4, 5 compares 3 and 6, 6 compares 2 and 5. A card with [1] 80 and [4] 80 is
                // highlighted under sub-mode 3.
                if (stage == 19) {
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    buttons[index].findChild("label27").setText("\u786e\u5b9a");
                    buttons[index].findChild("label28").setText("");
                    cursorCount = armies[viewedLord].size;
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < armies[viewedLord].size) {
                            buttons[index].findChild("label" + (17 + i)).setColor(7085832);
                            buttons[index].findChild("button" + i).setColor(16775582);
                            if (actionParams[0] == 3) {
                                if (cardStats[armies[viewedLord].get(i + listOffset)[0]][1]
                                        == cardStats[armies[viewedLord].get(i + listOffset)[0]][4]) {
                                    buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                    buttons[index].findChild("button" + i).setColor(16675685);
                                }
                            } else if (actionParams[0] == 5) {
                                if (cardStats[armies[viewedLord].get(i + listOffset)[0]][3]
                                        == cardStats[armies[viewedLord].get(i + listOffset)[0]][6]) {
                                    buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                    buttons[index].findChild("button" + i).setColor(16675685);
                                }
                            } else if (actionParams[0] == 6
                                    && cardStats[armies[viewedLord].get(i + listOffset)[0]][2]
                                    == cardStats[armies[viewedLord].get(i + listOffset)[0]][5]) {
                                buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                buttons[index].findChild("button" + i).setColor(16675685);
                            }
                            // A negative column 22 means no city, so the fifth column is an empty
                            // string; otherwise it holds GameStrings.cityNames at that index.
                            if (cardStats[armies[viewedLord].get(i + listOffset)[0]][22] < 0) {
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                            } else {
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20],
                                        GameStrings.cityNames[cardStats[armies[viewedLord].get(i + listOffset)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20],
                                        GameStrings.cityNames[cardStats[armies[viewedLord].get(i + listOffset)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            }
                        }
                    }
                } else if (stateCodes[1] != 13 || actionParams[0] != 10 && actionParams[0] != 11) {
                    // Captions depend first on stateCodes[1] (5 or 13 with sub-modes 3, 5, 6, 4),
                    // then on autoBattle, which blanks label28; sub-modes of 13 outside these four
                    // leave the captions as they were.
                    if (stateCodes[1] == 5) {
                        buttons[index].findChild("label15").setText("\u6b66\u5c06");
                        buttons[index].findChild("label27").setText("\u67e5\u770b");
                        buttons[index].findChild("label28").setText("\u53d6\u6d88");
                    } else if (stateCodes[1] == 13) {
                        if (actionParams[0] == 3) {
                            buttons[index].findChild("label15").setText("\u6b66\u9986");
                            buttons[index].findChild("label27").setText("\u953b\u70bc");
                            buttons[index].findChild("label28").setText("\u79bb\u5f00");
                        } else if (actionParams[0] == 5) {
                            buttons[index].findChild("label15").setText("\u533b\u9986");
                            buttons[index].findChild("label27").setText("\u533b\u6cbb");
                            buttons[index].findChild("label28").setText("\u79bb\u5f00");
                        } else if (actionParams[0] == 6) {
                            buttons[index].findChild("label15").setText("\u79c1\u587e");
                            buttons[index].findChild("label27").setText("\u5b66\u4e60");
                            buttons[index].findChild("label28").setText("\u79bb\u5f00");
                        } else if (actionParams[0] == 4) {
                            buttons[index].findChild("label15").setText("\u6b66\u5c06");
                            buttons[index].findChild("label27").setText("\u786e\u5b9a");
                            buttons[index].findChild("label28").setText("\u53d6\u6d88");
                        }
                    } else if (autoBattle) {
                        buttons[index].findChild("label15").setText("\u6b66\u5c06");
                        buttons[index].findChild("label27").setText("\u786e\u5b9a");
                        buttons[index].findChild("label28").setText("");
                    } else {
                        buttons[index].findChild("label15").setText("\u6b66\u5c06");
                        buttons[index].findChild("label27").setText("\u786e\u5b9a");
                        buttons[index].findChild("label28").setText("\u53d6\u6d88");
                    }
                    // stateCodes[1] 3 lists the active lord's followers with no highlighting;
                    // every other state lists armies[viewedLord] with the same pair-highlight
                    // rules as the stage-19 branch.
                    if (stateCodes[1] == 3) {
                        cursorCount = idleGenerals[activeIndex].size;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < idleGenerals[activeIndex].size) {
                                if (cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][22] < 0) {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20], ""},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20], ""},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                                } else {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20],
                                            GameStrings.cityNames[cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                            "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20],
                                            GameStrings.cityNames[cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                }
                            }
                        }
                    } else {
                        cursorCount = armies[viewedLord].size;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < armies[viewedLord].size) {
                                buttons[index].findChild("label" + (17 + i)).setColor(7085832);
                                buttons[index].findChild("button" + i).setColor(16775582);
                                if (actionParams[0] == 3) {
                                    if (cardStats[armies[viewedLord].get(i + listOffset)[0]][1]
                                            == cardStats[armies[viewedLord].get(i + listOffset)[0]][4]) {
                                        buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                        buttons[index].findChild("button" + i).setColor(16675685);
                                    }
                                } else if (actionParams[0] == 5) {
                                    if (cardStats[armies[viewedLord].get(i + listOffset)[0]][3]
                                            == cardStats[armies[viewedLord].get(i + listOffset)[0]][6]) {
                                        buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                        buttons[index].findChild("button" + i).setColor(16675685);
                                    }
                                } else if (actionParams[0] == 6
                                        && cardStats[armies[viewedLord].get(i + listOffset)[0]][2]
                                        == cardStats[armies[viewedLord].get(i + listOffset)[0]][5]) {
                                    buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                    buttons[index].findChild("button" + i).setColor(16675685);
                                }
                                if (cardStats[armies[viewedLord].get(i + listOffset)[0]][22] < 0) {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20], " "},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20], " "},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                } else {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20],
                                            GameStrings.cityNames[cardStats[armies[viewedLord].get(i + listOffset)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + listOffset)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + listOffset)[0]][20],
                                            GameStrings.cityNames[cardStats[armies[viewedLord].get(i + listOffset)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                }
                            }
                        }
                    }
                } else if (playerDefending) {
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    buttons[index].findChild("label27").setText("\u786e\u5b9a");
                    buttons[index].findChild("label28").setText("");
                    if (actionKind != 13 && actionKind != 14 && actionKind != 15) {
                        cursorCount = cityGenerals[actionParams[2]].size;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < cityGenerals[actionParams[2]].size) {
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[cityGenerals[actionParams[2]].get(i + listOffset)[0]],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][17],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][18],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][20],
                                        GameStrings.cityNames[cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[cityGenerals[actionParams[2]].get(i + listOffset)[0]],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][17],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][18],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][20],
                                        GameStrings.cityNames[cardStats[cityGenerals[actionParams[2]].get(i + listOffset)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            }
                        }
                    } else {
                        cursorCount = idleGenerals[activeIndex].size;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < idleGenerals[activeIndex].size) {
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                        "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                        "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                        "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                        "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                        "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                        "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            }
                        }
                    }
                } else if (actionKind == 8) {
                    cursorCount = cityGenerals[actionParams[2]].size + idleGenerals[viewedLord].size;
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    if (buttons[index].selected + listOffset < cityGenerals[actionParams[2]].size) {
                        buttons[index].findChild("label27").setText("\u53d6\u51fa");
                    } else if (buttons[index].selected + listOffset == cityGenerals[actionParams[2]].size) {
                        buttons[index].findChild("label27").setText(" ");
                    } else {
                        buttons[index].findChild("label27").setText("\u653e\u5165");
                    }
                    buttons[index].findChild("label28").setText("\u79bb\u5f00");
                    // Every row is blanked first so rows beyond the combined list do not keep text
                    // from an earlier, longer list.
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        buttons[index].findChild("label" + (17 + i)).setText("");
                        buttons[index].findChild("button" + i).setText("");
                    }
                    // city garrison first, then the lord's own followers
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < cityGenerals[selectedCity].size - listOffset) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + listOffset)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][20],
                                    GameStrings.cityNames[cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][22]]},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + listOffset)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][20],
                                    GameStrings.cityNames[cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][22]]},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                        } else if (i < idleGenerals[viewedLord].size + cityGenerals[selectedCity].size
                                && i > cityGenerals[selectedCity].size - listOffset) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]],
                                    "" + cardStats[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]][17],
                                    "" + cardStats[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]][18],
                                    "" + cardStats[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]],
                                    "" + cardStats[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]][17],
                                    "" + cardStats[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]][18],
                                    "" + cardStats[idleGenerals[viewedLord].get(i - cityGenerals[selectedCity].size + listOffset)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                        }
                    }
                } else if (actionKind == 1 || actionKind == 2 || actionKind == 3 || actionParams[0] == 11) {
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    buttons[index].findChild("label27").setText("\u786e\u5b9a");
                    if (actionParams[0] == 11) {
                        buttons[index].findChild("label28").setText("");
                    } else {
                        buttons[index].findChild("label28").setText("\u53d6\u6d88");
                    }
                    cursorCount = idleGenerals[activeIndex].size;
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < idleGenerals[activeIndex].size) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                    "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                    "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                    "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[idleGenerals[activeIndex].get(i + listOffset)[0]],
                                    "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][17],
                                    "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][18],
                                    "" + cardStats[idleGenerals[activeIndex].get(i + listOffset)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                        }
                    }
                }
            } else if (s.equals("/uidata/chengchichakan.uid")) {
                // Captions are set only for stateCodes[1] 6. Each row shows city name, level name,
                // enemyStats columns 9 and 10, and how many generals that city holds.
                if (stateCodes[1] == 6) {
                    buttons[index].findChild("label15").setText("\u57ce\u6c60");
                    buttons[index].findChild("label27").setText("\u67e5\u770b");
                    buttons[index].findChild("label28").setText("\u53d6\u6d88");
                }
                cursorCount = pendingLists[activeIndex].size;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < pendingLists[activeIndex].size) {
                        buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                GameStrings.cityNames[pendingLists[activeIndex].get(i + listOffset)[0]],
                                GameStrings.cityLevelNames[enemyStats[pendingLists[activeIndex].get(i + listOffset)[0]][5]],
                                "" + enemyStats[pendingLists[activeIndex].get(i + listOffset)[0]][9],
                                "" + enemyStats[pendingLists[activeIndex].get(i + listOffset)[0]][10],
                                "" + cityGenerals[pendingLists[activeIndex].get(i + listOffset)[0]].size},
                                index, 16, 0, new int[]{0, 0, 1, 1, 1}));
                        buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                GameStrings.cityNames[pendingLists[activeIndex].get(i + listOffset)[0]],
                                GameStrings.cityLevelNames[enemyStats[pendingLists[activeIndex].get(i + listOffset)[0]][5]],
                                "" + enemyStats[pendingLists[activeIndex].get(i + listOffset)[0]][9],
                                "" + enemyStats[pendingLists[activeIndex].get(i + listOffset)[0]][10],
                                "" + cityGenerals[pendingLists[activeIndex].get(i + listOffset)[0]].size},
                                index, 16, 0, new int[]{0, 0, 1, 1, 1}));
                    }
                }
            } else if (s.equals("/uidata/chakanwujiangtanchu.uid")) {
                // itemCount 0 and selected -1 leave this popup with no selectable rows. It shows
                // one general: position dialogMode of armies[viewedLord], or else position
                // listIndex of cityGenerals[selectedCity].
                buttons[index].itemCount = 0;
                buttons[index].selected = -1;
                // The lord's-army path runs unless stateCodes[1] is 9 or 6, or is 13 with
                // actionParams[0] 10; those states use the city-garrison path below.
                if ((stateCodes[1] != 13 || actionParams[0] != 10) && stateCodes[1] != 9 && stateCodes[1] != 6) {
                    // label51 gets its caption only when the general's column 8 equals the active
                    // lord's faction column 24; in this path it is never cleared otherwise.
                    if (cardStats[armies[viewedLord].get((int) dialogMode)[0]][8] == unitStats[activeIndex][24]) {
                        buttons[index].findChild("label51").setText("\u88c5\u5907");
                    }
                    buttons[index].findChild("label52").setText("\u8fd4\u56de");
                    buttons[index].findChild("label35").setImage(loadImage("/back.png"));
                    buttons[index].findChild("label54")
                            .setImage(loadImage("/head_" + armies[viewedLord].get((int) dialogMode)[0] + ".png"));
                    buttons[index].findChild("label36").setText(""
                            + GameStrings.generalNames[armies[viewedLord].get((int) dialogMode)[0]]
                            + "  " + GameStrings.courtesyNames[armies[viewedLord].get((int) dialogMode)[0]]);
                    // A non-zero bonus column 14 is shown as "base + bonus", so [1] 70 with [14] 5
                    // prints "70 + 5"; with no bonus this path prints column 17. Column 15 with
                    // column 2 works the same way for label41.
                    if (cardStats[armies[viewedLord].get((int) dialogMode)[0]][14] != 0) {
                        buttons[index].findChild("label40").setText(""
                                + cardStats[armies[viewedLord].get((int) dialogMode)[0]][1]
                                + " + " + cardStats[armies[viewedLord].get((int) dialogMode)[0]][14]);
                    } else {
                        buttons[index].findChild("label40")
                                .setText("" + cardStats[armies[viewedLord].get((int) dialogMode)[0]][17]);
                    }
                    if (cardStats[armies[viewedLord].get((int) dialogMode)[0]][15] != 0) {
                        buttons[index].findChild("label41").setText(""
                                + cardStats[armies[viewedLord].get((int) dialogMode)[0]][2]
                                + " + " + cardStats[armies[viewedLord].get((int) dialogMode)[0]][15]);
                    } else {
                        buttons[index].findChild("label41")
                                .setText("" + cardStats[armies[viewedLord].get((int) dialogMode)[0]][18]);
                    }
                    // Printed as column 20 over column 3, for example "45/100".
                    buttons[index].findChild("label42").setText(""
                            + cardStats[armies[viewedLord].get((int) dialogMode)[0]][20]
                            + "/" + cardStats[armies[viewedLord].get((int) dialogMode)[0]][3]);
                    // The general's item id in column 12 indexes boardStats: a non-zero column 1
                    // adds one prefix and value, otherwise a non-zero column 2 adds the other,
                    // otherwise only the item name is shown.
                    if (boardStats[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]][1] != 0) {
                        buttons[index].findChild("label44").setText(
                                GameStrings.weaponNames[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]]
                                + "  \u6b66\u529b+"
                                + boardStats[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]][1]);
                    } else if (boardStats[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]][2] != 0) {
                        buttons[index].findChild("label44").setText(
                                GameStrings.weaponNames[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]]
                                + "   \u667a\u529b + "
                                + boardStats[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]][2]);
                    } else {
                        buttons[index].findChild("label44").setText(
                                GameStrings.weaponNames[cardStats[armies[viewedLord].get((int) dialogMode)[0]][12]]);
                    }
                    buttons[index].findChild("label47").setText(
                            GameStrings.skillNames[cardStats[armies[viewedLord].get((int) dialogMode)[0]][7]]);
                    buttons[index].findChild("label48").setText(
                            GameStrings.temperamentNames[cardStats[armies[viewedLord].get((int) dialogMode)[0]][21]]);
                    buttons[index].findChild("textbox0").setText(
                            GameStrings.generalBiographies[armies[viewedLord].get((int) dialogMode)[0]]);
                    // Returning here keeps the city-garrison code below from overwriting the popup
                    // just filled.
                    return;
                }
                // Here label51 is set or cleared by whether the city's owner column 6 matches the
                // active lord's faction.
                if (enemyStats[selectedCity][6] == unitStats[activeIndex][24]) {
                    buttons[index].findChild("label51").setText("\u88c5\u5907");
                } else {
                    buttons[index].findChild("label51").setText("");
                }
                buttons[index].findChild("label52").setText("\u8fd4\u56de");
                // An empty garrison or a listIndex past its end leaves the portrait, stats and
                // biography as they were. When bonus columns are zero this path prints columns 1
                // and 2, not 17 and 18.
                if (cityGenerals[selectedCity].size > 0 && listIndex < cityGenerals[selectedCity].size) {
                    buttons[index].findChild("label35").setImage(loadImage("/back.png"));
                    buttons[index].findChild("label54")
                            .setImage(loadImage("/head_" + cityGenerals[selectedCity].get((int) listIndex)[0] + ".png"));
                    buttons[index].findChild("label36").setText(""
                            + GameStrings.generalNames[cityGenerals[selectedCity].get((int) listIndex)[0]]
                            + "  " + GameStrings.courtesyNames[cityGenerals[selectedCity].get((int) listIndex)[0]]);
                    if (cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][14] != 0) {
                        buttons[index].findChild("label40").setText(""
                                + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][1]
                                + " + " + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][14]);
                    } else {
                        buttons[index].findChild("label40")
                                .setText("" + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][1]);
                    }
                    if (cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][15] != 0) {
                        buttons[index].findChild("label41").setText(""
                                + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][2]
                                + " + " + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][15]);
                    } else {
                        buttons[index].findChild("label41")
                                .setText("" + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][2]);
                    }
                    buttons[index].findChild("label42").setText(""
                            + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][20]
                            + "/" + cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][3]);
                    if (boardStats[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]][1] != 0) {
                        buttons[index].findChild("label44").setText(
                                GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]]
                                + " \u6b66\u529b+"
                                + boardStats[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]][1]);
                    } else if (boardStats[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]][2] != 0) {
                        buttons[index].findChild("label44").setText(
                                GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]]
                                + "   \u667a\u529b + "
                                + boardStats[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]][2]);
                    } else {
                        buttons[index].findChild("label44").setText(
                                GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][12]]);
                    }
                    buttons[index].findChild("label47").setText(
                            GameStrings.skillNames[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][7]]);
                    buttons[index].findChild("label48").setText(
                            GameStrings.temperamentNames[cardStats[cityGenerals[selectedCity].get((int) listIndex)[0]][21]]);
                    buttons[index].findChild("textbox0").setText(
                            GameStrings.generalBiographies[cityGenerals[selectedCity].get((int) listIndex)[0]]);
                }
            } else if (s.equals("/uidata/zhujiemian.uid")) {
                // The lord shown is activeSlot when stateCodes[1] is -2, otherwise activeUnit.
                byte lord;
                if (stateCodes[1] == -2) {
                    lord = activeSlot;
                } else {
                    lord = activeUnit;
                }
                // Factions 1, 2 and 3 show portraits 1, 10 and 19 with real counts of armies and
                // pendingLists; 6, 7 and 8 show portraits 41 to 43 with fixed counts 1 and 0. Any
                // other faction leaves these three labels unchanged.
                if (unitStats[lord][24] == 1) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_1.png"));
                    buttons[index].findChild("label3").setText("" + armies[lord].size);
                    buttons[index].findChild("label4").setText("" + pendingLists[lord].size);
                } else if (unitStats[lord][24] == 2) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_10.png"));
                    buttons[index].findChild("label3").setText("" + armies[lord].size);
                    buttons[index].findChild("label4").setText("" + pendingLists[lord].size);
                } else if (unitStats[lord][24] == 3) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_19.png"));
                    buttons[index].findChild("label3").setText("" + armies[lord].size);
                    buttons[index].findChild("label4").setText("" + pendingLists[lord].size);
                } else if (unitStats[lord][24] == 6) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_41.png"));
                    buttons[index].findChild("label3").setText("1");
                    buttons[index].findChild("label4").setText("0");
                } else if (unitStats[lord][24] == 7) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_42.png"));
                    buttons[index].findChild("label3").setText("1");
                    buttons[index].findChild("label4").setText("0");
                } else if (unitStats[lord][24] == 8) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_43.png"));
                    buttons[index].findChild("label3").setText("1");
                    buttons[index].findChild("label4").setText("0");
                }
                // These three labels are written for every faction; factionNames is indexed
                // directly by column 24.
                buttons[index].findChild("label1").setText("" + unitStats[lord][21]);
                buttons[index].findChild("label2").setText("" + unitStats[lord][22]);
                buttons[index].findChild("label6").setText(GameStrings.factionNames[unitStats[lord][24]]);
            } else if (s.equals("/uidata/chakanchengchi.uid")) {
                // The animation is centred on label27: the x centre is x + (width >> 1), so x 40
                // and width 30 give 55, and the frame is 25 plus the city's level column.
                cursorCount = cityGenerals[selectedCity].size;
                setFrameRange(animFrames, 25 + enemyStats[selectedCity][5],
                        buttons[index].findChild("label27").x + (buttons[index].findChild("label27").width >> 1),
                        buttons[index].findChild("label27").y + (buttons[index].findChild("label27").height >> 1));
                buttons[index].findChild("label39").setText("\u67e5\u770b");
                buttons[index].findChild("label40").setText("\u8fd4\u56de");
                buttons[index].findChild("label10").setText(GameStrings.cityNames[selectedCity]);
                // An empty garrison shows GameStrings.generalNames[0] in label41 instead of a
                // general of the city.
                if (cityGenerals[selectedCity].size > 0) {
                    buttons[index].findChild("label41").setText(GameStrings.generalNames[cityGenerals[selectedCity].get(0)[0]]);
                } else {
                    buttons[index].findChild("label41").setText(GameStrings.generalNames[0]);
                }
                buttons[index].findChild("label42").setText(GameStrings.cityLevelNames[enemyStats[selectedCity][5]]);
                buttons[index].findChild("label43").setText("" + enemyStats[selectedCity][11]);
                buttons[index].findChild("label44").setText("" + enemyStats[selectedCity][9]);
                buttons[index].findChild("label45").setText("" + enemyStats[selectedCity][10]);
                // Rows go to label34 onward with the weapon name as the last column; an empty
                // garrison leaves the rows as they were.
                if (cityGenerals[selectedCity].size > 0) {
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < cityGenerals[selectedCity].size) {
                            buttons[index].findChild("label" + (34 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + listOffset)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][20],
                                    GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][12]]},
                                    index, 33, 0, new int[]{0, 1, 1, 1, 0}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + listOffset)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][20],
                                    GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get(i + listOffset)[0]][12]]},
                                    index, 33, 0, new int[]{0, 1, 1, 1, 0}));
                        }
                    }
                }
            } else if (s.equals("/uidata/luguochengchi.uid")) {
                // itemCount is 4. Selections 0 and 3 share one message built from the four
                // fragments of eventMessages[70] around faction name, city level, city name and
                // column 8 of city actionParams[2]; 1 and 2 show fixed messages, other values
                // leave the text.
                buttons[index].itemCount = 4;
                if (buttons[index].selected == 0 || buttons[index].selected == 3) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[70][0]
                            + GameStrings.factionNames[enemyStats[actionParams[2]][6]]
                            + GameStrings.eventMessages[70][1]
                            + GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]]
                            + GameStrings.cityNames[enemyStats[actionParams[2]][4]]
                            + GameStrings.eventMessages[70][2]
                            + enemyStats[actionParams[2]][8]
                            + GameStrings.eventMessages[70][3]);
                } else if (buttons[index].selected == 1) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[71][0]);
                } else if (buttons[index].selected == 2) {
                    buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[72][0]);
                }
            } else if (s.equals("/uidata/zhuangbeidian.uid")) {
                // label29 shows the active lord's column 21 after a fixed prefix; cursorCount is
                // the full equipItems length, empty slots included.
                buttons[index].findChild("label15").setText("\u88c5\u5907\u5e97");
                buttons[index].findChild("label27").setText("\u8d2d\u4e70");
                buttons[index].findChild("label28").setText("\u79bb\u5f00");
                buttons[index].findChild("label29").setText("\u73b0\u6709\u91d1\u94b1\uff1a" + unitStats[activeIndex][21]);
                cursorCount = equipItems.length;
                // slot advances only for non-empty ids so items pack upward. With equipItems {5,
                // -1, 7} and listOffset 0, item 5 goes to row 0 and item 7 to row 1; row 2 is
                // blanked. An item whose columns 1 and 2 are both 0 or less still takes a slot but
                // writes nothing.
                int slot = 0;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < equipItems.length) {
                        buttons[index].findChild("label" + (17 + i)).setText("");
                        buttons[index].findChild("button" + i).setText("");
                        if (equipItems[i + listOffset] != -1) {
                            if (boardStats[equipItems[i + listOffset]][1] > 0) {
                                buttons[index].findChild("label" + (17 + slot)).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + listOffset]],
                                        "\u6b66\u529b+" + boardStats[equipItems[i + listOffset]][1],
                                        "" + boardStats[equipItems[i + listOffset]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                                buttons[index].findChild("button" + slot).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + listOffset]],
                                        "\u6b66\u529b+" + boardStats[equipItems[i + listOffset]][1],
                                        "" + boardStats[equipItems[i + listOffset]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                            } else if (boardStats[equipItems[i + listOffset]][2] > 0) {
                                buttons[index].findChild("label" + (17 + slot)).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + listOffset]],
                                        "\u667a\u529b+" + boardStats[equipItems[i + listOffset]][2],
                                        "" + boardStats[equipItems[i + listOffset]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                                buttons[index].findChild("button" + slot).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + listOffset]],
                                        "\u667a\u529b+" + boardStats[equipItems[i + listOffset]][2],
                                        "" + boardStats[equipItems[i + listOffset]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                            }
                            slot++;
                        }
                    }
                }
            } else if (s.equals("/uidata/zhuangbeibaoguo.uid")) {
                // The general is position dialogMode of armies[activeIndex]. The preview reads the
                // selection of buttons[stackDepth - 1], not of this screen's own entry.
                buttons[index].findChild("label15").setText("\u88c5\u5907");
                buttons[index].findChild("label27").setText("\u786e\u5b9a");
                buttons[index].findChild("label28").setText("\u8fd4\u56de");
                buttons[index].findChild("label35")
                        .setText("" + GameStrings.generalNames[armies[activeIndex].get((int) dialogMode)[0]]);
                buttons[index].findChild("label38")
                        .setText("" + cardStats[armies[activeIndex].get((int) dialogMode)[0]][17]);
                buttons[index].findChild("label43")
                        .setText("" + cardStats[armies[activeIndex].get((int) dialogMode)[0]][18]);
                // When the selected bag entry is a non-zero item, label40 and label41 show the
                // card's columns 1 and 2 plus the item's bonuses, so 70 with a bonus of 8 prints
                // 78. An item id of 0 or a selection past the bag shows columns 17 and 18.
                if (bags[activeIndex].size > 0 && buttons[stackDepth - 1].selected + listOffset < bags[activeIndex].size) {
                    if (bags[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0] != 0) {
                        buttons[index].findChild("label40").setText(""
                                + (cardStats[armies[activeIndex].get((int) dialogMode)[0]][1]
                                + boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0]][1]));
                        buttons[index].findChild("label41").setText(""
                                + (cardStats[armies[activeIndex].get((int) dialogMode)[0]][2]
                                + boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + listOffset)[0]][2]));
                    } else {
                        buttons[index].findChild("label40")
                                .setText("" + cardStats[armies[activeIndex].get((int) dialogMode)[0]][17]);
                        buttons[index].findChild("label41")
                                .setText("" + cardStats[armies[activeIndex].get((int) dialogMode)[0]][18]);
                    }
                } else {
                    buttons[index].findChild("label40")
                            .setText("" + cardStats[armies[activeIndex].get((int) dialogMode)[0]][17]);
                    buttons[index].findChild("label41")
                            .setText("" + cardStats[armies[activeIndex].get((int) dialogMode)[0]][18]);
                }
                // All rows are blanked before the refill so a shorter bag does not leave old rows
                // behind.
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    buttons[index].findChild("label" + (17 + i)).setText("");
                    buttons[index].findChild("button" + i).setText("");
                }
                // Each row shows item name and whichever bonus is non-zero, checking column 1
                // first; an item with both bonuses zero leaves its row blank from the clear above.
                cursorCount = bags[activeIndex].size;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < bags[activeIndex].size) {
                        if (boardStats[bags[activeIndex].get(i + listOffset)[0]][1] != 0) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + listOffset)[0]],
                                    "\u6b66\u529b+" + boardStats[bags[activeIndex].get(i + listOffset)[0]][1]},
                                    index, 16, -1, new int[]{0, 0}));
                        } else if (boardStats[bags[activeIndex].get(i + listOffset)[0]][2] != 0) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + listOffset)[0]],
                                    "\u667a\u529b+" + boardStats[bags[activeIndex].get(i + listOffset)[0]][2]},
                                    index, 16, -1, new int[]{0, 0}));
                        }
                        if (boardStats[bags[activeIndex].get(i + listOffset)[0]][1] != 0) {
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + listOffset)[0]],
                                    "\u6b66\u529b+" + boardStats[bags[activeIndex].get(i + listOffset)[0]][1]},
                                    index, 16, -1, new int[]{0, 0}));
                        } else if (boardStats[bags[activeIndex].get(i + listOffset)[0]][2] != 0) {
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + listOffset)[0]],
                                    "\u667a\u529b+" + boardStats[bags[activeIndex].get(i + listOffset)[0]][2]},
                                    index, 16, -1, new int[]{0, 0}));
                        }
                    }
                }
            } else if (s.equals("/uidata/jiuguan.uid")) {
                // Every detail label and the three buttons are cleared first, so empty candidate
                // slots end up blank.
                buttons[index].findChild("label25").setText("");
                buttons[index].findChild("label26").setText("");
                buttons[index].findChild("label27").setText("");
                buttons[index].findChild("label28").setText("");
                buttons[index].findChild("label29").setText("");
                buttons[index].findChild("label34").setText("");
                buttons[index].findChild("label35").setText("");
                buttons[index].findChild("label36").setText("");
                buttons[index].findChild("button0").setText("");
                buttons[index].findChild("button1").setText("");
                buttons[index].findChild("button2").setText("");
                // The cost column depends on the general's column 9: if it equals activeUnit's
                // faction column 24, column 10 is shown, otherwise column 11.
                if (candidateIds[buttons[index].selected] != -1) {
                    if (unitStats[activeUnit][24] == cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][9]) {
                        buttons[index].findChild("label25").setText(""
                                + cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][10]);
                    } else {
                        buttons[index].findChild("label25").setText(""
                                + cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][11]);
                    }
                }
                // One row per candidate slot: the name goes to label 34 + i and button i, the
                // portrait to label 31 + i; slots holding -1 stay blank.
                for (int i = 0; i < candidateIds.length; i++) {
                    if (candidateIds[i] != -1) {
                        buttons[index].findChild("label" + (34 + i))
                                .setText("" + GameStrings.generalNames[candidateList.get(candidateIds[i])[0]]);
                        buttons[index].findChild("button" + i)
                                .setText("" + GameStrings.generalNames[candidateList.get(candidateIds[i])[0]]);
                        buttons[index].findChild("label" + (31 + i))
                                .setImage(loadImage("/head_" + candidateList.get(candidateIds[i])[0] + ".png"));
                    }
                }
                // Stats of the selected candidate come from cardStats columns 17, 18, 20 and 7;
                // label38 then shows activeIndex's column 21, which is a different lord index than
                // the one used for the cost test.
                if (candidateIds[buttons[index].selected] != -1) {
                    buttons[index].findChild("label26").setText(""
                            + cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][17]);
                    buttons[index].findChild("label27").setText(""
                            + cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][18]);
                    buttons[index].findChild("label28").setText(""
                            + cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][20]);
                    buttons[index].findChild("label29").setText(""
                            + GameStrings.skillNames[cardStats[candidateList.get(candidateIds[buttons[index].selected])[0]][7]]);
                }
                buttons[index].findChild("label38").setText("" + unitStats[activeIndex][21]);
            } else if (s.equals("/uidata/tanchu5jixu.uid") || s.equals("/uidata/tanchu5jixu1.uid")) {
                // These popups only copy currentDialog; the variants differ in which text box they
                // use and whether they fix itemCount at 2.
                buttons[index].findChild("textbox0").setText(currentDialog);
            } else if (s.equals("/uidata/tanchukuangbig.uid")) {
                buttons[index].findChild("textbox0").setText(currentDialog);
                // The big popup also centres the city-level animation on label30, computed the
                // same way as on chakanchengchi.
                setFrameRange(animFrames, 25 + enemyStats[selectedCity][5],
                        buttons[index].findChild("label30").x + (buttons[index].findChild("label30").width >> 1),
                        buttons[index].findChild("label30").y + (buttons[index].findChild("label30").height >> 1));
            } else if (s.equals("/uidata/tanchukuang1.uid")) {
                buttons[index].itemCount = 2;
                buttons[index].findChild("textbox0").setText(currentDialog);
            } else if (s.equals("/uidata/tanchukuang11.uid")) {
                buttons[index].itemCount = 2;
                buttons[index].findChild("textbox1").setText(currentDialog);
            } else if (s.equals("/uidata/biwudahui1.uid")) {
                buttons[index].findChild("textbox0").setText(currentDialog);
            } else if (s.equals("/uidata/biwudahuijieguo.uid")) {
                buttons[index].findChild("label33").setText("" + oldForce);
                buttons[index].findChild("label34").setText("" + oldWit);
                buttons[index].findChild("label35").setText("" + oldStaminaCap);
                buttons[index].findChild("label36").setText("" + newForce);
                buttons[index].findChild("label37").setText("" + newWit);
                buttons[index].findChild("label38").setText("" + newStaminaCap);
                buttons[index].findChild("textbox0").setText(currentDialog);
            } else if (s.equals("/uidata/biwudahui2.uid")) {
                buttons[index].itemCount = 2;
                buttons[index].findChild("textbox1").setText(currentDialog);
            } else if (s.equals("/uidata/tanchukuangdaitu.uid")) {
                buttons[index].findChild("textbox0").setText(currentDialog);
                // battleType 1 always shows the fight image; otherwise actionType 0 shows it and 1
                // shows the city image, and any other value leaves label25 unchanged.
                if (battleType == 1) {
                    buttons[index].findChild("label25").setImage(loadImage("/fight.png"));
                } else if (actionType == 0) {
                    buttons[index].findChild("label25").setImage(loadImage("/fight.png"));
                } else if (actionType == 1) {
                    buttons[index].findChild("label25").setImage(loadImage("/city.png"));
                }
            } else if (s.equals("/uidata/tanchukuangdaitu1.uid")) {
                buttons[index].findChild("textbox0").setText(currentDialog);
                buttons[index].findChild("label25").setImage(loadImage("/attactwin.png"));
            } else if (s.equals("/uidata/tanchukuangdaitu2.uid")) {
                buttons[index].findChild("textbox0").setText(currentDialog);
                if (actionType == 0) {
                    buttons[index].findChild("label25").setImage(loadImage("/ladervs.png"));
                } else if (actionType == 1) {
                    buttons[index].findChild("label25").setImage(loadImage("/attact.png"));
                }
            } else if (s.equals("/uidata/tiaozheng.uid")) {
                // Sub-mode 9 shows the active lord's columns 21 and 22. Sub-mode 10 pairs a value
                // with its total by actionKind: 10 gives adjustedForce with column 22, 11 gives
                // column 21 with the city's column 9, 12 gives column 22 with the city's column
                // 10.
                if (actionParams[0] == 9) {
                    buttons[index].findChild("label21").setText("\u5175\u8425");
                    buttons[index].findChild("label22").setText("\u643a\u5e26\u91d1\u94b1");
                    buttons[index].findChild("label23").setText("" + unitStats[activeIndex][21]);
                    buttons[index].findChild("label24").setText("\u643a\u5e26\u5175\u529b");
                    buttons[index].findChild("label25").setText("" + unitStats[activeIndex][22]);
                } else if (actionParams[0] == 10) {
                    if (actionKind == 10) {
                        buttons[index].findChild("label21").setText("\u5175\u529b");
                        buttons[index].findChild("label22").setText("\u51fa\u6218\u5175\u529b");
                        buttons[index].findChild("label23").setText("" + adjustedForce);
                        buttons[index].findChild("label24").setText("\u603b\u5175\u529b");
                        buttons[index].findChild("label25").setText("" + unitStats[activeIndex][22]);
                    } else if (actionKind == 11) {
                        buttons[index].findChild("label21").setText("\u91d1\u94b1");
                        buttons[index].findChild("label22").setText("\u643a\u5e26\u91d1\u94b1");
                        buttons[index].findChild("label23").setText("" + unitStats[activeIndex][21]);
                        buttons[index].findChild("label24").setText("\u57ce\u5185\u91d1\u94b1");
                        buttons[index].findChild("label25").setText("" + enemyStats[actionParams[2]][9]);
                    } else if (actionKind == 12) {
                        buttons[index].findChild("label21").setText("\u5175\u529b");
                        buttons[index].findChild("label22").setText("\u643a\u5e26\u5175\u529b");
                        buttons[index].findChild("label23").setText("" + unitStats[activeIndex][22]);
                        buttons[index].findChild("label24").setText("\u57ce\u5185\u5175\u529b");
                        buttons[index].findChild("label25").setText("" + enemyStats[actionParams[2]][10]);
                    }
                }
            } else if (s.equals("/uidata/huidawenti.uid")) {
                // Entry 0 of a question row is the prompt and entries 1 onward are the answers.
                // The loop length comes from row 0, so every row must have at least as many
                // entries as the first.
                buttons[index].itemCount = 3;
                buttons[index].findChild("label26").setText("\u786e\u5b9a");
                buttons[index].findChild("label27").setText("\u53d6\u6d88");
                buttons[index].findChild("textbox0").setText(GameStrings.triviaQuestions[answerIndex][0]);
                for (int i = 0; i < GameStrings.triviaQuestions[0].length - 1; i++) {
                    buttons[index].findChild("label" + (23 + i)).setText(GameStrings.triviaQuestions[answerIndex][i + 1]);
                    buttons[index].findChild("button" + i).setText(GameStrings.triviaQuestions[answerIndex][i + 1]);
                }
            } else if (s.equals("/uidata/xuanzejineng.uid")) {
                buttons[index].itemCount = 6;
                buttons[index].findChild("label31").setText("\u786e\u5b9a");
                buttons[index].findChild("label32").setText("\u53d6\u6d88");
                // Phase -4 lists battle.pickedIds and other phases list battle.selectedIds; ids of
                // -1 and ids beyond the six rows are skipped.
                if (BattleView.turnMode == -4) {
                    for (int i = 0; i < battle.leftChoiceIds.length; i++) {
                        if (battle.leftChoiceIds[i] != -1 && i < buttons[index].itemCount) {
                            buttons[index].findChild("label" + (25 + i)).setText(GameStrings.skillNames[battle.leftChoiceIds[i]]);
                            buttons[index].findChild("button" + i).setText(GameStrings.skillNames[battle.leftChoiceIds[i]]);
                        }
                    }
                    // A selection past the list clears the text. Ids 1 to 40 use tip row 0 with
                    // the skill name and skillCosts[0]; ids above 40 use tip row id - 40 and
                    // skillCosts[id - 40], so id 43 reads angerTips[3] and skillCosts[3]. Ids of 0
                    // or less leave the text box unchanged.
                    if (buttons[index].selected >= battle.leftChoiceIds.length) {
                        buttons[index].findChild("textbox0").setText("");
                    } else if (battle.leftChoiceIds[buttons[index].selected] <= 40
                            && battle.leftChoiceIds[buttons[index].selected] > 0) {
                        buttons[index].findChild("textbox0").setText(GameStrings.angerTips[0][0]
                                + GameStrings.skillNames[battle.leftChoiceIds[buttons[index].selected]]
                                + GameStrings.angerTips[0][1] + skillCosts[0]
                                + GameStrings.angerTips[0][2] + GameStrings.generalNames[battle.playerBoard.characterId]
                                + GameStrings.angerTips[0][3]);
                    } else if (battle.leftChoiceIds[buttons[index].selected] > 40) {
                        buttons[index].findChild("textbox0").setText(
                                GameStrings.angerTips[battle.leftChoiceIds[buttons[index].selected] - 40][0]
                                + skillCosts[battle.leftChoiceIds[buttons[index].selected] - 40]
                                + GameStrings.angerTips[battle.leftChoiceIds[buttons[index].selected] - 40][1]
                                + GameStrings.generalNames[battle.playerBoard.characterId]
                                + GameStrings.angerTips[battle.leftChoiceIds[buttons[index].selected] - 40][2]);
                    }
                } else {
                    for (int i = 0; i < battle.leftChoices.length; i++) {
                        if (battle.leftChoices[i] != -1 && i < buttons[index].itemCount) {
                            buttons[index].findChild("label" + (25 + i)).setText(GameStrings.skillNames[battle.leftChoices[i]]);
                            buttons[index].findChild("button" + i).setText(GameStrings.skillNames[battle.leftChoices[i]]);
                        }
                    }
                    if (buttons[index].selected >= battle.leftChoices.length) {
                        buttons[index].findChild("textbox0").setText("");
                    } else if (battle.leftChoices[buttons[index].selected] <= 40
                            && battle.leftChoices[buttons[index].selected] > 0) {
                        buttons[index].findChild("textbox0").setText(GameStrings.angerTips[0][0]
                                + GameStrings.skillNames[battle.leftChoices[buttons[index].selected]]
                                + GameStrings.angerTips[0][1] + skillCosts[0]
                                + GameStrings.angerTips[0][2] + GameStrings.generalNames[battle.playerBoard.characterId]
                                + GameStrings.angerTips[0][3]);
                    } else if (battle.leftChoices[buttons[index].selected] > 40) {
                        buttons[index].findChild("textbox0").setText(
                                GameStrings.angerTips[battle.leftChoices[buttons[index].selected] - 40][0]
                                + skillCosts[battle.leftChoices[buttons[index].selected] - 40]
                                + GameStrings.angerTips[battle.leftChoices[buttons[index].selected] - 40][1]
                                + GameStrings.generalNames[battle.playerBoard.characterId]
                                + GameStrings.angerTips[battle.leftChoices[buttons[index].selected] - 40][2]);
                    }
                }
            } else if (s.equals("/uidata/tongji.uid")) {
                // The result screen is filled only while battle.state is 2; in any other state
                // every widget keeps its previous content.
                if (battle.waitTimer == 2) {
                    buttons[index].findChild("label48")
                            .setImage(loadImage("/head_" + battle.playerBoard.characterId + ".png"));
                    buttons[index].findChild("label49")
                            .setImage(loadImage("/head_" + battle.opponentBoard.characterId + ".png"));
                    String text = "";
                    // Outside mode 5 the text lists each hand name with column 1 of its
                    // HandTable.scores row, separated by two spaces; mode 4 appends the left score
                    // as a total and mode 6 the right score.
                    if (BattleView.state != 5) {
                        for (int i = 0; i < battle.displayTiles.length; i++) {
                            text = text + GameStrings.handNames[battle.displayTiles[i]]
                                    + HandTable.scores[battle.displayTiles[i]][1] + "  ";
                        }
                        if (BattleView.state == 4) {
                            text = text + " \u603b\u8ba1\uff1a" + battle.playerBoard.score;
                        } else if (BattleView.state == 6) {
                            text = text + " \u603b\u8ba1\uff1a" + battle.opponentBoard.score;
                        }
                    }
                    // Mode 4 puts the win image on the left and mode 6 mirrors it. For actionType
                    // 1 with battleType 0 the loss is the score times 200, so a score of 7 prints
                    // 1400; with battleType 1 damageDealt is printed as a gain and a loss.
                    if (BattleView.state == 4) {
                        buttons[index].findChild("label50").setImage(loadImage("/win.png"));
                        buttons[index].findChild("label51").setImage(loadImage("/lose.png"));
                        if (actionType == 0) {
                            buttons[index].findChild("label52").setText("\u4f53\u529b - 0");
                            buttons[index].findChild("label53").setText("\u4f53\u529b - " + battle.playerBoard.score);
                        } else if (actionType == 1) {
                            if (battleType == 0) {
                                buttons[index].findChild("label52").setText("\u5175\u529b - 0");
                                buttons[index].findChild("label53")
                                        .setText("\u5175\u529b - " + battle.playerBoard.score * 200);
                            } else if (battleType == 1) {
                                buttons[index].findChild("label52").setText("\u91d1\u94b1 + " + damageDealt);
                                buttons[index].findChild("label53").setText("\u91d1\u94b1 - " + damageDealt);
                            }
                        } else if (actionType == 2) {
                            buttons[index].findChild("label52").setText("");
                            buttons[index].findChild("label53").setText("");
                        }
                    } else if (BattleView.state == 6) {
                        buttons[index].findChild("label50").setImage(loadImage("/lose.png"));
                        buttons[index].findChild("label51").setImage(loadImage("/win.png"));
                        if (actionType == 0) {
                            buttons[index].findChild("label52").setText("\u4f53\u529b - " + battle.opponentBoard.score);
                            buttons[index].findChild("label53").setText("\u4f53\u529b - 0");
                        } else if (actionType == 1) {
                            if (battleType == 0) {
                                buttons[index].findChild("label52")
                                        .setText("\u5175\u529b - " + battle.opponentBoard.score * 200);
                                buttons[index].findChild("label53").setText("\u5175\u529b - 0");
                            } else if (battleType == 1) {
                                buttons[index].findChild("label52").setText("\u91d1\u94b1 - " + damageDealt);
                                buttons[index].findChild("label53").setText("\u91d1\u94b1 + " + damageDealt);
                            }
                        } else if (actionType == 2) {
                            buttons[index].findChild("label52").setText("");
                            buttons[index].findChild("label53").setText("");
                        }
                    } else if (BattleView.state == 5) {
                        // Mode 5 replaces the hand list with a fixed string and prints zero for
                        // both sides in each actionType case.
                        text = "\u6d41\u5c40";
                        if (actionType == 0) {
                            buttons[index].findChild("label52").setText("\u4f53\u529b - 0");
                            buttons[index].findChild("label53").setText("\u4f53\u529b - 0");
                        } else if (actionType == 1) {
                            if (battleType == 0) {
                                buttons[index].findChild("label52").setText("\u5175\u529b - 0");
                                buttons[index].findChild("label53").setText("\u5175\u529b - 0");
                            } else if (battleType == 1) {
                                buttons[index].findChild("label52").setText("\u91d1\u94b1 + 0");
                                buttons[index].findChild("label53").setText("\u91d1\u94b1 + 0");
                            }
                        } else if (actionType == 2) {
                            buttons[index].findChild("label52").setText("");
                            buttons[index].findChild("label53").setText("");
                        }
                    }
                    buttons[index].findChild("textbox0").setText(text);
                    // With battleType 1, label55 shows column 20 of the current duelRounds entry,
                    // except when finished is 1 in mode 4, where it reads the previous entry: duelRound
                    // 2 reads duelRounds[3] instead of duelRounds[6]. Otherwise the labels show
                    // battle.moves and battle.remaining.
                    if (actionType == 2) {
                        buttons[index].findChild("label52").setText("");
                        buttons[index].findChild("label53").setText("");
                    } else if (battleType == 1) {
                        if (finished == 0) {
                            buttons[index].findChild("label55")
                                    .setText("\u5269\u4f59 " + generalStats[duelRounds[duelRound * 3]][20]);
                        } else if (finished == 1) {
                            if (BattleView.state == 6) {
                                buttons[index].findChild("label55")
                                        .setText("\u5269\u4f59 " + generalStats[duelRounds[duelRound * 3]][20]);
                            } else if (BattleView.state == 4) {
                                buttons[index].findChild("label55")
                                        .setText("\u5269\u4f59 " + generalStats[duelRounds[(duelRound - 1) * 3]][20]);
                            } else {
                                buttons[index].findChild("label55")
                                        .setText("\u5269\u4f59 " + generalStats[duelRounds[duelRound * 3]][20]);
                            }
                        }
                        buttons[index].findChild("label54").setText("\u5269\u4f59 " + credits);
                    } else {
                        buttons[index].findChild("label54").setText("\u5269\u4f59 " + battle.playerTroops);
                        buttons[index].findChild("label55").setText("\u5269\u4f59 " + battle.opponentTroops);
                    }
                    // label33 gets its caption only for battleType 0, actionType 1 and playerDefending
                    // false; in every other case this method does not set it.
                    if (battleType == 0 && actionType == 1 && !playerDefending) {
                        buttons[index].findChild("label33").setText("\u9000\u5175");
                    }
                }
            } else if (s.equals("/uidata/gaofenbang.uid")) {
                // three ranking entries of (general id, win streak, highlight flag)
                for (int i = 0; i < 9; i += 3) {
                    // For i 3, i / 3 << 1 parses as (i / 3) << 1 because division binds tighter
                    // than shift, giving 2, so entry 1 uses label28, portrait label32 and text
                    // labels 23 and 24. The flag sets the colour but nothing here sets it back.
                    if (rankings[i] != 0) {
                        buttons[index].findChild("label" + (27 + i / 3)).setImage(loadImage("/back.png"));
                        buttons[index].findChild("label" + (31 + i / 3))
                                .setImage(loadImage("/head_" + rankings[i] + ".png"));
                        if (rankings[i + 2] == 1) {
                            buttons[index].findChild("label" + (21 + (i / 3 << 1))).setColor(16711680);
                            buttons[index].findChild("label" + (22 + (i / 3 << 1))).setColor(16711680);
                        }
                        buttons[index].findChild("label" + (21 + (i / 3 << 1))).setText(GameStrings.generalNames[rankings[i]]);
                        buttons[index].findChild("label" + (22 + (i / 3 << 1)))
                                .setText("\u8fde\u80dc" + rankings[i + 1] + "\u573a");
                    }
                }
            } else if (s.equals("/uidata/duima1.uid")) {
                // The two duima screens show loadingQuotes picked by counters[2] and counters[3]
                // respectively.
                buttons[index].findChild("textbox0").setText(GameStrings.loadingQuotes[counters[2]]);
            } else if (s.equals("/uidata/duima2.uid")) {
                buttons[index].findChild("textbox0").setText(GameStrings.loadingQuotes[counters[3]]);
            } else if (s.equals("/uidata/miaoshu.uid")) {
                // battleType 0 and 1 pick the two introLines entries; any other value leaves the
                // text box unchanged.
                if (battleType == 0) {
                    buttons[index].findChild("textbox0").setText(GameStrings.introLines[0]);
                } else if (battleType == 1) {
                    buttons[index].findChild("textbox0").setText(GameStrings.introLines[1]);
                }
            } else if (s.equals("/uidata/yiguancaozuo.uid")) {
                // The general is position actionPlan[2] of armies[activeIndex]. Column 13 equal to
                // 1 greys only row 0, any other value greys rows 1 to 3; the colours are not reset
                // first.
                if (cardStats[armies[activeIndex].get((int) actionPlan[2])[0]][13] == 1) {
                    buttons[index].findChild("label17").setColor(6572604);
                    buttons[index].findChild("button0").setColor(13677734);
                } else {
                    for (int i = 0; i < 3; i++) {
                        buttons[index].findChild("label" + (18 + i)).setColor(6572604);
                        buttons[index].findChild("button" + (1 + i)).setColor(13677734);
                    }
                }
                buttons[index].findChild("label21").setText(
                        GameStrings.generalNames[armies[activeIndex].get((int) actionPlan[2])[0]] + " "
                        + "\u4f53\u529b " + cardStats[armies[activeIndex].get((int) actionPlan[2])[0]][20]
                        + "/" + cardStats[armies[activeIndex].get((int) actionPlan[2])[0]][3]);
            } else if (s.equals("/uidata/duimaover1.uid")) {
                // The two duimaover screens are mirror images: in mode 4 the first shows a
                // loseQuotes entry and the second a winQuotes entry, mode 6 swaps them, and in
                // mode 5 both use winQuotes but with counters[2] and counters[3] respectively.
                if (BattleView.state == 4) {
                    buttons[index].findChild("textbox0").setText(GameStrings.loseQuotes[counters[3]]);
                } else if (BattleView.state == 6) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[2]]);
                } else if (BattleView.state == 5) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[2]]);
                }
            } else if (s.equals("/uidata/duimaover2.uid")) {
                if (BattleView.state == 4) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[2]]);
                } else if (BattleView.state == 6) {
                    buttons[index].findChild("textbox0").setText(GameStrings.loseQuotes[counters[3]]);
                } else if (BattleView.state == 5) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[3]]);
                }
            } else if (s.equals("/uidata/chengneicaozuo.uid")) {
                // actionKind -2 and -3 pick the caption of row 1; other modes leave the layout's
                // own text.
                if (actionKind == -2) {
                    buttons[index].findChild("label12").setText("\u5360  \u9886");
                    buttons[index].findChild("button1").setText("\u5360  \u9886");
                } else if (actionKind == -3) {
                    buttons[index].findChild("label12").setText("\u66f4\u6362\u6b66\u5c06");
                    buttons[index].findChild("button1").setText("\u66f4\u6362\u6b66\u5c06");
                }
            } else if (s.equals("/uidata/xuannvren.uid")) {
                // itemCount is fixed at 2 and the message is eventMessages row 74 + heroineIndex.
                buttons[index].itemCount = 2;
                buttons[index].findChild("textbox0").setText(GameStrings.eventMessages[74 + heroineIndex][0]);
            }
            // Ending here keeps the paged-text code below for the two paths excluded at the top of
            // the chain.
            return;
        }
        // help and about screens share one paged text layout
        int pages = buttons[index].findChild("textbox0").lineCount
                / ((TextArea) buttons[index].findChild("textbox0")).linesPerPage;
        // listIndex 5 and 6 choose the two texts and their captions; any other value writes
        // nothing but still resets the scroll state below.
        if (listIndex == 5) {
            buttons[index].findChild("label15").setText("\u5e2e\u52a9");
            buttons[index].findChild("textbox0").setText(GameStrings.ruleDescriptions[0][0]);
            if (pages > 1) {
                buttons[index].findChild("label16").setText("\u7ffb\u9875");
            } else {
                buttons[index].findChild("label16").setText("");
            }
            buttons[index].findChild("label17").setText("\u8fd4\u56de");
            showPageCount(GameStrings.ruleDescriptions[0][0], index, pages);
        } else if (listIndex == 6) {
            buttons[index].findChild("label15").setText("\u5173\u4e8e");
            buttons[index].findChild("textbox0").setText(GameStrings.gameInfo[0][0]);
            if (pages > 1) {
                buttons[index].findChild("label16").setText("\u7ffb\u9875");
            } else {
                buttons[index].findChild("label16").setText("");
            }
            buttons[index].findChild("label17").setText("\u8fd4\u56de");
            showPageCount(GameStrings.gameInfo[0][0], index, pages);
        }
        scrollState[0] = 0;
        scrollState[5] = (short) (((TextArea) buttons[index].findChild("textbox0")).linesPerPage - 1);
    }

    /*
     * Manages a game screen's widgets and the resource counts behind a battle. Widgets sit on a stack:
     * stackDepth counts the entries, and buttons[stackDepth - 1] with pageStack[stackDepth - 1] is the
     * top page that key handling flags and repopulates. Text helpers fill labels and paged text boxes,
     * padding so text lines up with a template or fills a whole line. Battle costs act on two sides:
     * canAfford reports a shortfall, but deductCost subtracts without checking, so a side's amount can
     * drop below zero unless canAfford is asked first.
     */

    private byte[][] roleTable;
    private byte turnIndex;
    private int scrollPos;

    // Lays the words out under the label's template text; narrow[k] == 0 marks a word counted three columns per character
    private final String justifyText(String[] words, int panel, int labelIndex, int indent, int[] narrow)
    {
        String s = "";
        String str = null;
        String ch = "";
        // The template is the text of child "label" plus labelIndex, so labelIndex 3 reads
        // "label3".
        String template = (buttons[panel].findChild((new StringBuffer()).append("label").append(labelIndex).toString())).text;
        int pos = 0;
        int column = 0;
        int width = 0;
        int word = 0;
        // An indent of -1 means no leading word. Any other value writes that many spaces and then
        // words[0], so the first template word is filled from words[1].
        if(indent != -1)
        {
            for(int k = 0; k < indent; k++)
            {
                s = (new StringBuffer()).append(s).append(" ").toString();
                pos++;
                width++;
            }

            s = (new StringBuffer()).append(s).append(words[0]).toString();
            width += words[0].length() * (narrow[0] != 0 ? 1 : 3);
            word++;
        }
        // pos is incremented before each read, so template character 0 is never examined.
        while(pos < template.length() - 1) 
        {
            pos++;
            if(template.length() > pos + 1)
                ch = template.substring(pos, pos + 1);
            if(!ch.equals(" "))
            {
                // Each character of a template word moves column on by three and each space by
                // one, which gives the column where the word starts.
                int wordStart = column;
                do
                {
                    if(ch.equals(" ") || pos >= template.length() - 1)
                        break;
                    pos++;
                    column += 3;
                    if(template.length() > pos + 1)
                        ch = template.substring(pos, pos + 1);
                } while(true);
                // Pads the output until its width reaches the word's start column. For example, a
                // word starting at column 6 after output 3 wide gets three spaces. If the output
                // is already wider, gap is negative and nothing is added.
                int gap = wordStart - width;
                for(int k = 0; k < gap; k++)
                {
                    s = (new StringBuffer()).append(s).append(" ").toString();
                    width++;
                }

                // words and narrow need one entry for each template word, plus one when an indent
                // is given, or this index runs past the arrays.
                s = (new StringBuffer()).append(s).append(words[word]).toString();
                width += words[word].length() * (narrow[word] != 0 ? 1 : 3);
                word++;
            } else
            {
                column++;
            }
        }
        return s;
    }

    private final boolean spend(int refund, int amount, boolean flag)
    {
        // With flag set, amount is credited to column 21 and the result is false.
        if(flag)
        {
            unitStats[refund][21] += amount;
        } else
        {
            // Charges only when the whole amount is available. For example, a balance of 10
            // against 15 stays 10 and returns false.
            if(unitStats[refund][21] >= amount)
            {
                unitStats[refund][21] -= amount;
                return true;
            }
            // Only a shortfall by the unit at activeIndex ends the battle. The message starts with
            // the name indexed by that unit's column 24, and action 8 is queued.
            if(refund == activeIndex)
            {
                battleEnded = true;
                showMessage((new StringBuffer()).append(GameStrings.factionNames[unitStats[refund][24]]).append(GameStrings.eventMessages[0][0]).toString(), 0);
                enqueueAction((byte)8);
            }
        }
        return false;
    }

    private final void deductCost(byte player, int costIndex)
    {
        if(player == 0)
        {
            // Indexes 1 to 40 all charge costs[0]. Above 40 the charge is costs[costIndex - 40],
            // so 43 charges costs[3]. An index of 0 or less charges nothing.
            if(costIndex <= 40 && costIndex > 0)
            {
                battle.playerBoard.energy -= skillCosts[0];
                if(battleType == 0)
                    unitStats[activeUnit][31] -= skillCosts[0];
                else
                if(battleType == 1)
                    playerEnergy -= skillCosts[0];
            } else
            if(costIndex > 40)
            {
                battle.playerBoard.energy -= skillCosts[costIndex - 40];
                if(battleType == 0)
                    unitStats[activeUnit][31] -= skillCosts[costIndex - 40];
                else
                if(battleType == 1)
                    playerEnergy -= skillCosts[costIndex - 40];
            }
        } else
        if(player == 1)
        {
            if(costIndex <= 40 && costIndex > 0)
            {
                battle.opponentBoard.energy -= skillCosts[0];
                if(battleType == 0)
                {
                    // Side 1 charges the first of turnOrder[0] and turnOrder[1] that is not
                    // activeIndex.
                    if(turnOrder[0] != activeIndex)
                        unitStats[turnOrder[0]][31] -= skillCosts[0];
                    else
                    if(turnOrder[1] != activeIndex)
                        unitStats[turnOrder[1]][31] -= skillCosts[0];
                } else
                if(battleType == 1)
                    opponentEnergy -= skillCosts[0];
            } else
            if(costIndex > 40)
            {
                battle.opponentBoard.energy -= skillCosts[costIndex - 40];
                if(battleType == 0)
                {
                    if(turnOrder[0] != activeIndex)
                        unitStats[turnOrder[0]][31] -= skillCosts[costIndex - 40];
                    else
                    if(turnOrder[1] != activeIndex)
                        unitStats[turnOrder[1]][31] -= skillCosts[costIndex - 40];
                } else
                if(battleType == 1)
                    opponentEnergy -= skillCosts[costIndex - 40];
            }
        }
    }

    private final boolean canAfford(byte player, int costIndex)
    {
        if(player == 0)
        {
            // Returns true when the side is short. Only side 0 gets message 30 and queued action
            // 8; side 1 fails with no message.
            if(costIndex <= 40 && costIndex > 0)
            {
                if(battle.playerBoard.energy < skillCosts[0])
                {
                    showMessage(GameStrings.eventMessages[30][0], 0);
                    enqueueAction((byte)8);
                    return true;
                }
            } else
            if(costIndex > 40)
                if(battle.playerBoard.energy < skillCosts[costIndex - 40])
                {
                    showMessage(GameStrings.eventMessages[30][0], 0);
                    enqueueAction((byte)8);
                    return true;
                }
        } else
        if(player == 1)
            if(costIndex <= 40 && costIndex > 0)
            {
                if(battle.opponentBoard.energy < skillCosts[0])
                    return true;
            } else
            if(costIndex > 40)
            {
                if(battle.opponentBoard.energy < skillCosts[costIndex - 40])
                    return true;
            }
        return false;
    }

    public final void refresh()
    {
        if(!dirty && stage != 23)
            dirty = true;
        // Pauses all sound only when music is present, then clears controller so held keys are not
        // acted on after the refresh.
        if(app.music != null)
            SoundManager.pauseAll();
        controller.clear();
    }

    /**
     * Sets the text once so textLength is measured, then sets it again padded with commas to fill
     * the last line.
     */
    private final void setControlText(int i, String s, String s1)
    {
        (buttons[i].findChild(s)).cursor = 0;
        (buttons[i].findChild(s)).setText(s1);
        (buttons[i].findChild(s)).setText(padWithCommas(s1, (buttons[i].findChild(s)).textLength % ((TextArea)buttons[i].findChild(s)).charsPerLine, ((TextArea)buttons[i].findChild(s)).charsPerLine));
        (buttons[i].findChild(s)).cursor = (byte)(((TextArea)buttons[i].findChild(s)).linesPerPage - 1);
    }

    private static final String padWithCommas(String s, int i, int j)
    {
        if(i > 0)
        {
            // i is the length left over on the last line. With charsPerLine 10 and length 23, i is
            // 3 and eight commas are added. A remainder of 0 adds nothing.
            for(int k = 0; k < j - i + 1; k++)
                s = (new StringBuffer()).append(s).append(",").toString();

        }
        return s;
    }

    private final void showPageCount(String s, int i, int j)
    {
        setControlText(i, "textbox0", s);
        // j counts full pages; a partial last line adds one more.
        if((buttons[i].findChild("textbox0")).textLength % ((TextArea)buttons[i].findChild("textbox0")).charsPerLine != 0)
            j++;
        // The "current / total" label, such as "2 / 3", is set only when there is more than one
        // page.
        if(j > 1)
            (buttons[i].findChild("label18")).setText((new StringBuffer()).append(currentPage).append(" / ").append(j).toString());
    }

    private final void handleKeys(int stage, int[] keystates)
    {
        if(stage == 0)
        {
            // Mask 7 is ignored in stage 0 and keystates[0] is left as it was.
            if((keystates[0] & KeyMask.masks[7]) != 0)
                return;
            if((keystates[0] & KeyMask.masks[5]) != 0 || (keystates[0] & KeyMask.masks[6]) != 0)
            {
                (buttons[stackDepth - 1]).keyPressed(64);
                // Clearing keystates[0] stops the same press from being handled again.
                keystates[0] = 0;
                return;
            }
            if((keystates[0] & KeyMask.masks[3]) != 0 || (keystates[0] & KeyMask.masks[1]) != 0)
            {
                (buttons[stackDepth - 1]).keyPressed(4);
                scrollState[1] = 0;
                scrollText();
                keystates[0] = 0;
                // Flags the top widget, records the direction, then rebuilds the top page by name
                // from pageStack.
                populateScreen(pageStack[stackDepth - 1]);
                return;
            }
            if((keystates[0] & KeyMask.masks[4]) != 0 || (keystates[0] & KeyMask.masks[2]) != 0)
            {
                (buttons[stackDepth - 1]).keyPressed(8);
                scrollState[1] = 1;
                scrollText();
                keystates[0] = 0;
                populateScreen(pageStack[stackDepth - 1]);
                return;
            }
            return;
        }
        if(stage == 1)
        {
            if((keystates[0] & KeyMask.masks[7]) != 0)
            {
                // Leaving the paged view resets currentPage to 1, so the next view starts on the
                // first page.
                currentPage = 1;
                (buttons[stackDepth - 1]).keyPressed(64);
                keystates[0] = 0;
                return;
            }
            if((keystates[0] & KeyMask.masks[5]) != 0 || (keystates[0] & KeyMask.masks[6]) != 0)
            {
                (buttons[stackDepth - 1]).keyPressed(32);
                keystates[0] = 0;
                // The page total is textLength divided by charsPerLine, rounded up: length 25 at
                // 10 per line gives 2, plus 1 for the remainder, so 3.
                int i = (buttons[stackDepth - 1].findChild("textbox0")).textLength / ((TextArea)buttons[stackDepth - 1].findChild("textbox0")).charsPerLine;
                if((buttons[stackDepth - 1].findChild("textbox0")).textLength % ((TextArea)buttons[stackDepth - 1].findChild("textbox0")).charsPerLine != 0)
                    i++;
                if(i > 1)
                    (buttons[stackDepth - 1].findChild("label18")).setText((new StringBuffer()).append(currentPage).append(" / ").append(i).toString());
                return;
            }
        }
    }
}
