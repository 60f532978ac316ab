/*
 * Fills the widgets of whichever layout screen is open with the current game state, choosing what
 * to show by the screen's layout path. populateScreen looks the path up in pageStack, and the
 * position it finds there is also the index into the parallel buttons array. A long chain of path
 * comparisons follows. Each branch writes text, images or colours into named children (label N,
 * buttonN, textbox0) from shared fields such as unitStats, cardStats, enemyStats, generalStats and
 * the per-lord and per-city UnitLookup lists, with list rows shifted by the scroll offset cursor3.
 * Many branches also set itemCount and cursorCount to match the list they draw. The caller must
 * fill pageStack, buttons and the data fields before calling, and a path that is not on the stack
 * leaves everything untouched.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * All screen state lives in plain fields that populateScreen reads directly, so a field's meaning
 * is fixed by how the branches index it and not by its name; changing a column index or a mode
 * value means checking every branch that reads it.
 */
public final class UiManager extends GameCanvas2 implements Drawable, Renderable {
    /**
     * Only the values 18 and 19 are tested: 18 blanks label19 on duizhanwujiang, and 19 makes
     * chakanwujiang list armies[viewedLord] with the highlight rules, ahead of every stateCodes
     * test.
     */
    private int stage;
    /**
     * Read by the xuanzejineng and tongji branches for pickedIds, selectedIds, sides, scores and
     * state, so it must be non-null whenever either screen is populated.
     */
    public BattleView battle = null;
    public Layer[] layers = null;
    /**
     * Only stateCodes[1] is read, as a mode switch: 13, 5, 3, 6 and 9 pick captions and list
     * sources on the general and city screens, and -2 makes zhujiemian show activeSlot instead of
     * activeUnit.
     */
    private byte[] stateCodes;
    private int savedIndex;
    /**
     * Passed to setFrameRange together with a frame number of 25 plus a city's level column and
     * the centre point of a label, on chakanchengchi and tanchukuangbig.
     */
    private int[] animFrames;
    /**
     * Per-lord rows. Column 24 is compared against card and city owner columns and indexes
     * GameStrings.factionNames; columns 21 and 22 are displayed as plain numbers on several
     * screens.
     */
    private int[][] unitStats;
    /**
     * Row index into unitStats and into the per-lord lists armies, followers, bags, effectSlots
     * and pendingLists for most screens; zhujiemian and jiuguan's cost test use activeUnit
     * instead.
     */
    private byte activeIndex = 0;
    /**
     * Per-lord lists whose get(i)[0] is a general id, used to index cardStats, generalNames,
     * courtesyNames, generalBiographies and the head_ portrait files.
     */
    private UnitLookup[] armies;
    /**
     * Per-lord lists of general ids, read with the same column layout as armies; chakanwujiang
     * shows them for stateCodes[1] of 3 and for several attackMode values.
     */
    private UnitLookup[] followers;
    /**
     * Per-lord lists whose get(i)[0] is an item id into boardStats and GameStrings.weaponNames; an
     * id of 0 makes zhuangbeibaoguo fall back to the card's own columns 17 and 18.
     */
    private UnitLookup[] bags;
    /**
     * Per-lord lists whose get(i)[0] is an id into GameStrings.tacticNames and itemDescriptions on
     * the jinnang screen.
     */
    private UnitLookup[] effectSlots;
    /**
     * Per-lord lists whose get(i)[0] is a city id into cityNames, enemyStats and cityGenerals;
     * zhujiemian shows its count for factions 1 to 3.
     */
    private UnitLookup[] pendingLists;
    /**
     * Lord index used by zhujiemian unless stateCodes[1] is -2, and by jiuguan to pick which cost
     * column to show.
     */
    private byte activeUnit;
    /**
     * actionParams[0] is a sub-mode (3, 4, 5, 6, 8, 9, 10, 11 are tested) and actionParams[2] is a
     * city index into cityGenerals and enemyStats.
     */
    private byte[] actionParams;
    /**
     * One UnitLookup of general ids per city, indexed by city id from selectedCity,
     * actionParams[2] or a pendingLists entry.
     */
    private UnitLookup[] cityGenerals;
    /**
     * Per-city rows despite the name: column 5 indexes cityLevelNames and offsets the animation
     * frame, column 6 is compared with a lord's faction, column 4 indexes cityNames, and columns 8
     * to 11 are shown as numbers.
     */
    private int[][] enemyStats;
    /**
     * Source list for jiuguan; candidateIds holds positions into it rather than general ids.
     */
    private UnitLookup candidateList;
    /**
     * Positions into candidateList, one per jiuguan slot; -1 marks an empty slot, which the branch
     * skips.
     */
    private short[] candidateIds;
    /**
     * Item ids offered on zhuangbeidian, -1 for a slot with nothing; its length becomes
     * cursorCount.
     */
    private short[] equipItems;
    /**
     * Tactic ids listed on jinnang when actionParams[0] is 8, -1 for an empty row; its length
     * becomes cursorCount.
     */
    private byte[] bagIndices;
    /**
     * Used two ways: as the list position of the general shown on chakanwujiangtanchu and
     * zhuangbeibaoguo, and with the values 5 and 6 as the content switch for the two paged-text
     * screens.
     */
    private byte dialogMode;
    /**
     * Position in cityGenerals[selectedCity] of the general shown on chakanwujiangtanchu when the
     * city path is taken; it is checked against the list count before use.
     */
    private byte listIndex;
    /**
     * Sub-mode tested on chakanwujiang (1, 2, 3, 8, 13, 14, 15), tiaozheng (10, 11, 12) and
     * chengneicaozuo (-2, -3).
     */
    private byte attackMode;
    /**
     * Only actionPlan[2] is read, as the position in armies[activeIndex] of the general shown on
     * yiguancaozuo.
     */
    private byte[] actionPlan;
    /**
     * Values 0, 1 and 2 choose the image on the tanchukuangdaitu screens and which gains or losses
     * the tongji result screen prints; 2 blanks both result lines.
     */
    private byte actionType;
    /**
     * City index used for the city detail screen, the city-garrison part of chakanwujiangtanchu
     * and the attackMode 8 listing.
     */
    private byte selectedCity;
    /**
     * Lord index whose armies and followers are shown on the general lists and the general detail
     * popup.
     */
    private byte viewedLord;
    /**
     * Text copied unchanged into the text box of the plain popup screens, so it must hold the
     * wanted message before one of those screens is populated.
     */
    private String currentDialog = "";
    /**
     * Row of GameStrings.triviaQuestions shown on huidawenti.
     */
    private int answerIndex;
    /**
     * Shown on tiaozheng when actionParams[0] is 10 and attackMode is 10.
     */
    private int adjustedForce;
    /**
     * Holds ranking entries in groups of three; gaofenbang reads only indices 0 to 8, and an entry
     * whose first value is 0 is skipped.
     */
    private short[] rankings = new short[12];
    /**
     * On chakanwujiang with stateCodes[1] 13 and actionParams[0] 10 or 11 it selects the read-only
     * listing branch; on tongji, when true, it keeps label33's caption from being set.
     */
    private boolean isBusy;
    /**
     * Scroll offset added to the visible row number i to pick a list entry, so row i shows entry i
     * + cursor3; it also offsets the selected row when details are shown, and is the carousel
     * centre on majiangxuanren.
     */
    private int cursor3;
    /**
     * Total length of the list the open screen shows, set by each list branch from the list it
     * draws, so it must be refreshed whenever the screen changes lists.
     */
    private int cursorCount;
    /**
     * 0 or 1; it chooses the intro text on miaoshu, the fight image on tanchukuangdaitu and
     * whether tongji shows troop, money or remaining-count lines.
     */
    private int battleType;
    /**
     * Per-general rows indexed by general id. Columns 17, 18 and 20 are listed, 22 is a city index
     * or negative for none, 12 is an item id, 7 a skill id, 21 a temperament id, and the pairs
     * 1/4, 2/5, 3/6 are compared for highlighting.
     */
    private short[][] cardStats;
    /**
     * Per-general rows read with the same column meanings as cardStats (7, 17, 18, 20, 21); column
     * 23 of 0 switches a name to the alternate colour on majiangxuanren.
     */
    private short[][] generalStats;
    /**
     * Per-item rows indexed by item id: columns 1 and 2 are bonuses, and whichever is non-zero
     * decides the bonus text, while column 3 is shown as a plain number on zhuangbeidian.
     */
    private short[][] boardStats;
    /**
     * Starts at -1; zhujiemian uses it as a row index when stateCodes[1] is -2, so it must hold a
     * valid lord by then.
     */
    private byte activeSlot = -1;
    /**
     * When true, chakanwujiang's default branch blanks label28 instead of giving it the second
     * caption.
     */
    private boolean autoBattle;
    /**
     * Three parallel rows read by tianxiayi: row 0 is -1 for an empty column, row 1 holds general
     * ids, and row 2 is a flag where 1 or more lists the name and 2 also fills label16 and
     * label17.
     */
    private short[][] actionTable;
    /**
     * Index used by zuocishuohua to pick a message and by nianzhongzongjie to pick a six-int
     * record in sortBuffer and message 65 + cursor.
     */
    private byte cursor;
    /**
     * Records of six ints, record n starting at n * 6; offset 1 is a faction id that picks a
     * portrait and factionNames entry, offsets 2 to 5 are printed as numbers.
     */
    private int[] sortBuffer;
    /**
     * Offset added to 74 to pick the eventMessages row shown on xuannvren.
     */
    public byte heroineIndex;
    /**
     * Only entries 0 and 5 are written here, when a paged-text screen is populated.
     */
    private short[] scrollState = {0, 0, 0, 0, 0, 0};
    /**
     * This and the next five public ints are printed unchanged on biwudahuijieguo, in order, as
     * label33 through label38; populateScreen never changes them.
     */
    public int oldX;
    public int lossCount;
    public int drawCount;
    public int height;
    public int casualties;
    public int newLevel;
    /**
     * Forty general ids in carousel order, the first four being 1, 10, 19 and 30; majiangxuanren
     * wraps through it using cursor3 and shiyongwujiang reads it at entryIndex.
     */
    private int[] displayOrder = {1, 10, 19, 30, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    /**
     * Position in displayOrder of the general shown on shiyongwujiang.
     */
    private int entryIndex;
    /**
     * Multiplied by 3 to index heroIds, so entries are read with a stride of three: bet 2 reads
     * heroIds[6]; tongji also reads the previous entry at (bet - 1) * 3.
     */
    private int bet;
    /**
     * Printed on shiyongwujiang label28 and as tongji label54 when battleType is 1.
     */
    private int credits;
    /**
     * Amount printed with a plus on one side and a minus on the other in tongji when actionType is
     * 1 and battleType is 1.
     */
    private int damageDealt;
    /**
     * Tested for 0 and 1 only on tongji when battleType is 1; any other value leaves label55 as it
     * was.
     */
    private int finished;
    /**
     * Only counters[2] and counters[3] are read, as indexes into loadingQuotes, winQuotes and
     * loseQuotes.
     */
    private int[] counters = new int[6];
    /**
     * Widget trees of the open screens, parallel to pageStack: buttons[k] belongs to the layout
     * whose path is pageStack[k].
     */
    public Button[] buttons;
    /**
     * Count of entries in use; zhuangbeibaoguo reads the selection of buttons[stackDepth - 1]
     * instead of its own screen's.
     */
    public int stackDepth = 0;
    /**
     * Layout paths of the open screens, searched by exact string match; it must be non-null
     * whenever buttons is.
     */
    public String[] pageStack;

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
                // by i + cursor3. The number is appended without padding, so i 0 with cursor3 2
                // gives "/pic/0002.png", while i + cursor3 of 12 gives "/pic/00012.png".
                cursorCount = 8;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < cursorCount) {
                        buttons[index].findChild("label" + (3 + i))
                                .setImage(loadImage("/pic/000" + (i + cursor3) + ".png"));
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
                buttons[index].selected = (byte) SoundPlayer.volume;
                for (int i = 0; i < 5; i++) {
                    buttons[index].findChild("label" + (25 + i)).setImage((Image) null);
                }
                for (int i = 0; i < SoundPlayer.volume; i++) {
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
                // The shown general is heroIds[bet * 3], so bet 1 reads heroIds[3]; its name,
                // portrait, temperament, columns 17, 18, 20 and skill come from generalStats.
                buttons[index].findChild("label40").setImage(loadImage("/back.png"));
                buttons[index].findChild("label43").setImage(loadImage("/head_" + heroIds[bet * 3] + ".png"));
                buttons[index].findChild("label32").setText(GameStrings.generalNames[heroIds[bet * 3]]);
                buttons[index].findChild("label25")
                        .setText("" + GameStrings.temperamentNames[generalStats[heroIds[bet * 3]][21]]);
                buttons[index].findChild("label26").setText("" + generalStats[heroIds[bet * 3]][17]);
                buttons[index].findChild("label27").setText("" + generalStats[heroIds[bet * 3]][18]);
                buttons[index].findChild("label28").setText("" + generalStats[heroIds[bet * 3]][20]);
                buttons[index].findChild("label29")
                        .setText("" + GameStrings.skillNames[generalStats[heroIds[bet * 3]][7]]);
                buttons[index].findChild("label41").setImage(loadImage("/ladervs.png"));
                // At stage 18 label19 is blanked so the screen shows no caption there; every other
                // stage gets the fixed caption.
                if (stage == 18) {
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
                // greyed name does not stay grey. With cursor3 39, i 1 gives pos 40, which wraps
                // to 0 and shows displayOrder[0], general 1; cursor3 must stay between 0 and 39
                // for the wrap to cover it.
                buttons[index].itemCount = 1;
                cursorCount = displayOrder.length;
                for (int i = -1; i < 2; i++) {
                    if (i < displayOrder.length) {
                        buttons[index].findChild("label" + (35 + i)).setColor(7085832);
                        // wrap the carousel position around both ends of the list
                        int pos = i + cursor3;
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
                // displayOrder[cursor3], and it gets the same colour reset and column-23 greying
                // as the labels.
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < displayOrder.length) {
                        buttons[index].findChild("button" + i).setColor(16775582);
                        if (generalStats[displayOrder[i + cursor3]][23] == 0) {
                            buttons[index].findChild("button" + i).setColor(13677734);
                        }
                        buttons[index].findChild("button" + i).setText(GameStrings.generalNames[displayOrder[i + cursor3]]);
                    }
                }
                // The detail labels use selected + cursor3, so with selected 0 they describe the
                // centre of the carousel; label28 always shows the fixed value 100.
                buttons[index].findChild("label25").setText("" + GameStrings.temperamentNames[
                        generalStats[displayOrder[buttons[index].selected + cursor3]][21]]);
                buttons[index].findChild("label26")
                        .setText("" + generalStats[displayOrder[buttons[index].selected + cursor3]][17]);
                buttons[index].findChild("label27")
                        .setText("" + generalStats[displayOrder[buttons[index].selected + cursor3]][18]);
                buttons[index].findChild("label28").setText("100");
                buttons[index].findChild("label29").setText("" + GameStrings.skillNames[
                        generalStats[displayOrder[buttons[index].selected + cursor3]][7]]);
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
                        // the tactic name with column 3 of a shopItems row; rows whose id is -1
                        // are blanked.
                        cursorCount = bagIndices.length;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < bagIndices.length) {
                                if (bagIndices[i + cursor3] != -1) {
                                    buttons[index].findChild("button" + i).setText(
                                            GameStrings.tacticNames[bagIndices[i + cursor3]] + shopItems[bagIndices[i]][3]);
                                    buttons[index].findChild("label" + (31 + i)).setText(
                                            GameStrings.tacticNames[bagIndices[i + cursor3]] + shopItems[bagIndices[i]][3]);
                                } else {
                                    buttons[index].findChild("button" + i).setText("");
                                    buttons[index].findChild("label" + (31 + i)).setText("");
                                }
                            }
                        }
                        // The description is shown only when the selection is inside bagIndices
                        // and not an empty slot; otherwise textbox0 stays empty from the earlier
                        // clear.
                        if (buttons[index].selected < bagIndices.length && bagIndices[buttons[index].selected] != -1) {
                            buttons[index].findChild("textbox0").setText(
                                    GameStrings.itemDescriptions[shopItems[bagIndices[buttons[index].selected]][0]]);
                        }
                    }
                } else {
                    buttons[index].findChild("label15").setText("\u9526\u56ca");
                    buttons[index].findChild("label16").setText("\u4f7f\u7528");
                    buttons[index].findChild("label17").setText("\u53d6\u6d88");
                    // cursorCount is the tactic count; each row's colours are reset before the
                    // test, and ids 12, 13, 16 and 18 switch both the button and its label to the
                    // alternate colour pair.
                    cursorCount = effectSlots[activeIndex].count;
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        buttons[index].findChild("label" + (31 + i)).setColor(7085832);
                        buttons[index].findChild("button" + i).setColor(16775582);
                        if (i < effectSlots[activeIndex].count) {
                            if (effectSlots[activeIndex].get(i + cursor3)[0] == 12
                                    || effectSlots[activeIndex].get(i + cursor3)[0] == 13
                                    || effectSlots[activeIndex].get(i + cursor3)[0] == 16
                                    || effectSlots[activeIndex].get(i + cursor3)[0] == 18) {
                                buttons[index].findChild("button" + i).setColor(13677734);
                                buttons[index].findChild("label" + (31 + i)).setColor(6572604);
                            }
                            buttons[index].findChild("button" + i)
                                    .setText(GameStrings.tacticNames[effectSlots[activeIndex].get(i + cursor3)[0]]);
                            buttons[index].findChild("label" + (31 + i))
                                    .setText(GameStrings.tacticNames[effectSlots[activeIndex].get(i + cursor3)[0]]);
                        }
                    }
                    // Only the selected row is checked against the count, while the entry read is
                    // selected + cursor3, so the scroll offset and selection must keep that sum
                    // inside the list.
                    if (buttons[index].selected < effectSlots[activeIndex].count) {
                        buttons[index].findChild("textbox0").setText(GameStrings.itemDescriptions[
                                effectSlots[activeIndex].get(buttons[index].selected + cursor3)[0]]);
                    }
                }
            } else if (s.equals("/uidata/wujiangzhuangbei.uid")) {
                buttons[index].findChild("label15").setText("\u6b66\u5c06");
                buttons[index].findChild("label27").setText("\u786e\u5b9a");
                buttons[index].findChild("label28").setText("\u53d6\u6d88");
                // Each row is built by justifyText from parallel arrays, and the int array must
                // have one entry per string; a non-zero column 12 adds the weapon name as a fourth
                // column with its own 0 entry.
                cursorCount = armies[activeIndex].count;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < armies[activeIndex].count) {
                        if (cardStats[armies[activeIndex].get(i)[0]][12] == 0) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + cursor3)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][18]},
                                    index, 16, 0, new int[]{0, 1, 1}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + cursor3)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][18]},
                                    index, 16, 0, new int[]{0, 1, 1}));
                        } else {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + cursor3)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][18],
                                    "" + GameStrings.weaponNames[cardStats[armies[activeIndex].get(i + cursor3)[0]][12]]},
                                    index, 16, 0, new int[]{0, 1, 1, 0}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[armies[activeIndex].get(i + cursor3)[0]],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][17],
                                    "" + cardStats[armies[activeIndex].get(i + cursor3)[0]][18],
                                    "" + GameStrings.weaponNames[cardStats[armies[activeIndex].get(i + cursor3)[0]][12]]},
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
                    cursorCount = armies[viewedLord].count;
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < armies[viewedLord].count) {
                            buttons[index].findChild("label" + (17 + i)).setColor(7085832);
                            buttons[index].findChild("button" + i).setColor(16775582);
                            if (actionParams[0] == 3) {
                                if (cardStats[armies[viewedLord].get(i + cursor3)[0]][1]
                                        == cardStats[armies[viewedLord].get(i + cursor3)[0]][4]) {
                                    buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                    buttons[index].findChild("button" + i).setColor(16675685);
                                }
                            } else if (actionParams[0] == 5) {
                                if (cardStats[armies[viewedLord].get(i + cursor3)[0]][3]
                                        == cardStats[armies[viewedLord].get(i + cursor3)[0]][6]) {
                                    buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                    buttons[index].findChild("button" + i).setColor(16675685);
                                }
                            } else if (actionParams[0] == 6
                                    && cardStats[armies[viewedLord].get(i + cursor3)[0]][2]
                                    == cardStats[armies[viewedLord].get(i + cursor3)[0]][5]) {
                                buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                buttons[index].findChild("button" + i).setColor(16675685);
                            }
                            // A negative column 22 means no city, so the fifth column is an empty
                            // string; otherwise it holds GameStrings.cityNames at that index.
                            if (cardStats[armies[viewedLord].get(i + cursor3)[0]][22] < 0) {
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                            } else {
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20],
                                        GameStrings.cityNames[cardStats[armies[viewedLord].get(i + cursor3)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                        "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20],
                                        GameStrings.cityNames[cardStats[armies[viewedLord].get(i + cursor3)[0]][22]]},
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
                        cursorCount = followers[activeIndex].count;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < followers[activeIndex].count) {
                                if (cardStats[followers[activeIndex].get(i)[0]][22] < 0) {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20], ""},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20], ""},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                                } else {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20],
                                            GameStrings.cityNames[cardStats[followers[activeIndex].get(i + cursor3)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                            "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20],
                                            GameStrings.cityNames[cardStats[followers[activeIndex].get(i + cursor3)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                }
                            }
                        }
                    } else {
                        cursorCount = armies[viewedLord].count;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < armies[viewedLord].count) {
                                buttons[index].findChild("label" + (17 + i)).setColor(7085832);
                                buttons[index].findChild("button" + i).setColor(16775582);
                                if (actionParams[0] == 3) {
                                    if (cardStats[armies[viewedLord].get(i + cursor3)[0]][1]
                                            == cardStats[armies[viewedLord].get(i + cursor3)[0]][4]) {
                                        buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                        buttons[index].findChild("button" + i).setColor(16675685);
                                    }
                                } else if (actionParams[0] == 5) {
                                    if (cardStats[armies[viewedLord].get(i + cursor3)[0]][3]
                                            == cardStats[armies[viewedLord].get(i + cursor3)[0]][6]) {
                                        buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                        buttons[index].findChild("button" + i).setColor(16675685);
                                    }
                                } else if (actionParams[0] == 6
                                        && cardStats[armies[viewedLord].get(i + cursor3)[0]][2]
                                        == cardStats[armies[viewedLord].get(i + cursor3)[0]][5]) {
                                    buttons[index].findChild("label" + (17 + i)).setColor(15269888);
                                    buttons[index].findChild("button" + i).setColor(16675685);
                                }
                                if (cardStats[armies[viewedLord].get(i + cursor3)[0]][22] < 0) {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20], " "},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20], " "},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                } else {
                                    buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20],
                                            GameStrings.cityNames[cardStats[armies[viewedLord].get(i + cursor3)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                    buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                            GameStrings.generalNames[armies[viewedLord].get(i + cursor3)[0]],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][17],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][18],
                                            "" + cardStats[armies[viewedLord].get(i + cursor3)[0]][20],
                                            GameStrings.cityNames[cardStats[armies[viewedLord].get(i + cursor3)[0]][22]]},
                                            index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                }
                            }
                        }
                    }
                } else if (isBusy) {
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    buttons[index].findChild("label27").setText("\u786e\u5b9a");
                    buttons[index].findChild("label28").setText("");
                    if (attackMode != 13 && attackMode != 14 && attackMode != 15) {
                        cursorCount = cityGenerals[actionParams[2]].count;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < cityGenerals[actionParams[2]].count) {
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[cityGenerals[actionParams[2]].get(i + cursor3)[0]],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][17],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][18],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][20],
                                        GameStrings.cityNames[cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[cityGenerals[actionParams[2]].get(i + cursor3)[0]],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][17],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][18],
                                        "" + cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][20],
                                        GameStrings.cityNames[cardStats[cityGenerals[actionParams[2]].get(i + cursor3)[0]][22]]},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            }
                        }
                    } else {
                        cursorCount = followers[activeIndex].count;
                        for (int i = 0; i < buttons[index].itemCount; i++) {
                            if (i < followers[activeIndex].count) {
                                buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                        GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                        "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                        "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                        "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                                buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                        GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                        "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                        "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                        "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20], ""},
                                        index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            }
                        }
                    }
                } else if (attackMode == 8) {
                    cursorCount = cityGenerals[actionParams[2]].count + followers[viewedLord].count;
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    if (buttons[index].selected + cursor3 < cityGenerals[actionParams[2]].count) {
                        buttons[index].findChild("label27").setText("\u53d6\u51fa");
                    } else if (buttons[index].selected + cursor3 == cityGenerals[actionParams[2]].count) {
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
                        if (i < cityGenerals[selectedCity].count - cursor3) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + cursor3)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][20],
                                    GameStrings.cityNames[cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][22]]},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + cursor3)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][20],
                                    GameStrings.cityNames[cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][22]]},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 0}));
                        } else if (i < followers[viewedLord].count + cityGenerals[selectedCity].count
                                && i > cityGenerals[selectedCity].count - cursor3) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]],
                                    "" + cardStats[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]][17],
                                    "" + cardStats[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]][18],
                                    "" + cardStats[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]],
                                    "" + cardStats[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]][17],
                                    "" + cardStats[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]][18],
                                    "" + cardStats[followers[viewedLord].get(i - cityGenerals[selectedCity].count + cursor3)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                        }
                    }
                } else if (attackMode == 1 || attackMode == 2 || attackMode == 3 || actionParams[0] == 11) {
                    buttons[index].findChild("label15").setText("\u6b66\u5c06");
                    buttons[index].findChild("label27").setText("\u786e\u5b9a");
                    if (actionParams[0] == 11) {
                        buttons[index].findChild("label28").setText("");
                    } else {
                        buttons[index].findChild("label28").setText("\u53d6\u6d88");
                    }
                    cursorCount = followers[activeIndex].count;
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < followers[activeIndex].count) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                    "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                    "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                    "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20], ""},
                                    index, 16, 0, new int[]{0, 1, 1, 1, 1}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[followers[activeIndex].get(i + cursor3)[0]],
                                    "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][17],
                                    "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][18],
                                    "" + cardStats[followers[activeIndex].get(i + cursor3)[0]][20], ""},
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
                cursorCount = pendingLists[activeIndex].count;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < pendingLists[activeIndex].count) {
                        buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                GameStrings.cityNames[pendingLists[activeIndex].get(i + cursor3)[0]],
                                GameStrings.cityLevelNames[enemyStats[pendingLists[activeIndex].get(i + cursor3)[0]][5]],
                                "" + enemyStats[pendingLists[activeIndex].get(i + cursor3)[0]][9],
                                "" + enemyStats[pendingLists[activeIndex].get(i + cursor3)[0]][10],
                                "" + cityGenerals[pendingLists[activeIndex].get(i + cursor3)[0]].count},
                                index, 16, 0, new int[]{0, 0, 1, 1, 1}));
                        buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                GameStrings.cityNames[pendingLists[activeIndex].get(i + cursor3)[0]],
                                GameStrings.cityLevelNames[enemyStats[pendingLists[activeIndex].get(i + cursor3)[0]][5]],
                                "" + enemyStats[pendingLists[activeIndex].get(i + cursor3)[0]][9],
                                "" + enemyStats[pendingLists[activeIndex].get(i + cursor3)[0]][10],
                                "" + cityGenerals[pendingLists[activeIndex].get(i + cursor3)[0]].count},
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
                if (cityGenerals[selectedCity].count > 0 && listIndex < cityGenerals[selectedCity].count) {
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
                    buttons[index].findChild("label3").setText("" + armies[lord].count);
                    buttons[index].findChild("label4").setText("" + pendingLists[lord].count);
                } else if (unitStats[lord][24] == 2) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_10.png"));
                    buttons[index].findChild("label3").setText("" + armies[lord].count);
                    buttons[index].findChild("label4").setText("" + pendingLists[lord].count);
                } else if (unitStats[lord][24] == 3) {
                    buttons[index].findChild("label5").setImage(loadImage("/head_19.png"));
                    buttons[index].findChild("label3").setText("" + armies[lord].count);
                    buttons[index].findChild("label4").setText("" + pendingLists[lord].count);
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
                cursorCount = cityGenerals[selectedCity].count;
                setFrameRange(animFrames, 25 + enemyStats[selectedCity][5],
                        buttons[index].findChild("label27").x + (buttons[index].findChild("label27").width >> 1),
                        buttons[index].findChild("label27").y + (buttons[index].findChild("label27").height >> 1));
                buttons[index].findChild("label39").setText("\u67e5\u770b");
                buttons[index].findChild("label40").setText("\u8fd4\u56de");
                buttons[index].findChild("label10").setText(GameStrings.cityNames[selectedCity]);
                // An empty garrison shows GameStrings.generalNames[0] in label41 instead of a
                // general of the city.
                if (cityGenerals[selectedCity].count > 0) {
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
                if (cityGenerals[selectedCity].count > 0) {
                    for (int i = 0; i < buttons[index].itemCount; i++) {
                        if (i < cityGenerals[selectedCity].count) {
                            buttons[index].findChild("label" + (34 + i)).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + cursor3)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][20],
                                    GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][12]]},
                                    index, 33, 0, new int[]{0, 1, 1, 1, 0}));
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.generalNames[cityGenerals[selectedCity].get(i + cursor3)[0]],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][17],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][18],
                                    "" + cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][20],
                                    GameStrings.weaponNames[cardStats[cityGenerals[selectedCity].get(i + cursor3)[0]][12]]},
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
                // -1, 7} and cursor3 0, item 5 goes to row 0 and item 7 to row 1; row 2 is
                // blanked. An item whose columns 1 and 2 are both 0 or less still takes a slot but
                // writes nothing.
                int slot = 0;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < equipItems.length) {
                        buttons[index].findChild("label" + (17 + i)).setText("");
                        buttons[index].findChild("button" + i).setText("");
                        if (equipItems[i + cursor3] != -1) {
                            if (boardStats[equipItems[i + cursor3]][1] > 0) {
                                buttons[index].findChild("label" + (17 + slot)).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + cursor3]],
                                        "\u6b66\u529b+" + boardStats[equipItems[i + cursor3]][1],
                                        "" + boardStats[equipItems[i + cursor3]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                                buttons[index].findChild("button" + slot).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + cursor3]],
                                        "\u6b66\u529b+" + boardStats[equipItems[i + cursor3]][1],
                                        "" + boardStats[equipItems[i + cursor3]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                            } else if (boardStats[equipItems[i + cursor3]][2] > 0) {
                                buttons[index].findChild("label" + (17 + slot)).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + cursor3]],
                                        "\u667a\u529b+" + boardStats[equipItems[i + cursor3]][2],
                                        "" + boardStats[equipItems[i + cursor3]][3]},
                                        index, 16, -1, new int[]{0, 1, 1}));
                                buttons[index].findChild("button" + slot).setText(justifyText(new String[]{
                                        GameStrings.weaponNames[equipItems[i + cursor3]],
                                        "\u667a\u529b+" + boardStats[equipItems[i + cursor3]][2],
                                        "" + boardStats[equipItems[i + cursor3]][3]},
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
                if (bags[activeIndex].count > 0 && buttons[stackDepth - 1].selected + cursor3 < bags[activeIndex].count) {
                    if (bags[activeIndex].get(buttons[stackDepth - 1].selected + cursor3)[0] != 0) {
                        buttons[index].findChild("label40").setText(""
                                + (cardStats[armies[activeIndex].get((int) dialogMode)[0]][1]
                                + boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + cursor3)[0]][1]));
                        buttons[index].findChild("label41").setText(""
                                + (cardStats[armies[activeIndex].get((int) dialogMode)[0]][2]
                                + boardStats[bags[activeIndex].get(buttons[stackDepth - 1].selected + cursor3)[0]][2]));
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
                cursorCount = bags[activeIndex].count;
                for (int i = 0; i < buttons[index].itemCount; i++) {
                    if (i < bags[activeIndex].count) {
                        if (boardStats[bags[activeIndex].get(i + cursor3)[0]][1] != 0) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + cursor3)[0]],
                                    "\u6b66\u529b+" + boardStats[bags[activeIndex].get(i + cursor3)[0]][1]},
                                    index, 16, -1, new int[]{0, 0}));
                        } else if (boardStats[bags[activeIndex].get(i + cursor3)[0]][2] != 0) {
                            buttons[index].findChild("label" + (17 + i)).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + cursor3)[0]],
                                    "\u667a\u529b+" + boardStats[bags[activeIndex].get(i + cursor3)[0]][2]},
                                    index, 16, -1, new int[]{0, 0}));
                        }
                        if (boardStats[bags[activeIndex].get(i + cursor3)[0]][1] != 0) {
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + cursor3)[0]],
                                    "\u6b66\u529b+" + boardStats[bags[activeIndex].get(i + cursor3)[0]][1]},
                                    index, 16, -1, new int[]{0, 0}));
                        } else if (boardStats[bags[activeIndex].get(i + cursor3)[0]][2] != 0) {
                            buttons[index].findChild("button" + i).setText(justifyText(new String[]{
                                    GameStrings.weaponNames[bags[activeIndex].get(i + cursor3)[0]],
                                    "\u667a\u529b+" + boardStats[bags[activeIndex].get(i + cursor3)[0]][2]},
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
                buttons[index].findChild("label33").setText("" + oldX);
                buttons[index].findChild("label34").setText("" + lossCount);
                buttons[index].findChild("label35").setText("" + drawCount);
                buttons[index].findChild("label36").setText("" + height);
                buttons[index].findChild("label37").setText("" + casualties);
                buttons[index].findChild("label38").setText("" + newLevel);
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
                // with its total by attackMode: 10 gives adjustedForce with column 22, 11 gives
                // column 21 with the city's column 9, 12 gives column 22 with the city's column
                // 10.
                if (actionParams[0] == 9) {
                    buttons[index].findChild("label21").setText("\u5175\u8425");
                    buttons[index].findChild("label22").setText("\u643a\u5e26\u91d1\u94b1");
                    buttons[index].findChild("label23").setText("" + unitStats[activeIndex][21]);
                    buttons[index].findChild("label24").setText("\u643a\u5e26\u5175\u529b");
                    buttons[index].findChild("label25").setText("" + unitStats[activeIndex][22]);
                } else if (actionParams[0] == 10) {
                    if (attackMode == 10) {
                        buttons[index].findChild("label21").setText("\u5175\u529b");
                        buttons[index].findChild("label22").setText("\u51fa\u6218\u5175\u529b");
                        buttons[index].findChild("label23").setText("" + adjustedForce);
                        buttons[index].findChild("label24").setText("\u603b\u5175\u529b");
                        buttons[index].findChild("label25").setText("" + unitStats[activeIndex][22]);
                    } else if (attackMode == 11) {
                        buttons[index].findChild("label21").setText("\u91d1\u94b1");
                        buttons[index].findChild("label22").setText("\u643a\u5e26\u91d1\u94b1");
                        buttons[index].findChild("label23").setText("" + unitStats[activeIndex][21]);
                        buttons[index].findChild("label24").setText("\u57ce\u5185\u91d1\u94b1");
                        buttons[index].findChild("label25").setText("" + enemyStats[actionParams[2]][9]);
                    } else if (attackMode == 12) {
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
                if (BattleView.phase == -4) {
                    for (int i = 0; i < battle.pickedIds.length; i++) {
                        if (battle.pickedIds[i] != -1 && i < buttons[index].itemCount) {
                            buttons[index].findChild("label" + (25 + i)).setText(GameStrings.skillNames[battle.pickedIds[i]]);
                            buttons[index].findChild("button" + i).setText(GameStrings.skillNames[battle.pickedIds[i]]);
                        }
                    }
                    // A selection past the list clears the text. Ids 1 to 40 use tip row 0 with
                    // the skill name and skillCosts[0]; ids above 40 use tip row id - 40 and
                    // skillCosts[id - 40], so id 43 reads angerTips[3] and skillCosts[3]. Ids of 0
                    // or less leave the text box unchanged.
                    if (buttons[index].selected >= battle.pickedIds.length) {
                        buttons[index].findChild("textbox0").setText("");
                    } else if (battle.pickedIds[buttons[index].selected] <= 40
                            && battle.pickedIds[buttons[index].selected] > 0) {
                        buttons[index].findChild("textbox0").setText(GameStrings.angerTips[0][0]
                                + GameStrings.skillNames[battle.pickedIds[buttons[index].selected]]
                                + GameStrings.angerTips[0][1] + skillCosts[0]
                                + GameStrings.angerTips[0][2] + battle.leftSide.name
                                + GameStrings.angerTips[0][3]);
                    } else if (battle.pickedIds[buttons[index].selected] > 40) {
                        buttons[index].findChild("textbox0").setText(
                                GameStrings.angerTips[battle.pickedIds[buttons[index].selected] - 40][0]
                                + skillCosts[battle.pickedIds[buttons[index].selected] - 40]
                                + GameStrings.angerTips[battle.pickedIds[buttons[index].selected] - 40][1]
                                + battle.leftSide.name
                                + GameStrings.angerTips[battle.pickedIds[buttons[index].selected] - 40][2]);
                    }
                } else {
                    for (int i = 0; i < battle.selectedIds.length; i++) {
                        if (battle.selectedIds[i] != -1 && i < buttons[index].itemCount) {
                            buttons[index].findChild("label" + (25 + i)).setText(GameStrings.skillNames[battle.selectedIds[i]]);
                            buttons[index].findChild("button" + i).setText(GameStrings.skillNames[battle.selectedIds[i]]);
                        }
                    }
                    if (buttons[index].selected >= battle.selectedIds.length) {
                        buttons[index].findChild("textbox0").setText("");
                    } else if (battle.selectedIds[buttons[index].selected] <= 40
                            && battle.selectedIds[buttons[index].selected] > 0) {
                        buttons[index].findChild("textbox0").setText(GameStrings.angerTips[0][0]
                                + GameStrings.skillNames[battle.selectedIds[buttons[index].selected]]
                                + GameStrings.angerTips[0][1] + skillCosts[0]
                                + GameStrings.angerTips[0][2] + battle.leftSide.name
                                + GameStrings.angerTips[0][3]);
                    } else if (battle.selectedIds[buttons[index].selected] > 40) {
                        buttons[index].findChild("textbox0").setText(
                                GameStrings.angerTips[battle.selectedIds[buttons[index].selected] - 40][0]
                                + skillCosts[battle.selectedIds[buttons[index].selected] - 40]
                                + GameStrings.angerTips[battle.selectedIds[buttons[index].selected] - 40][1]
                                + battle.leftSide.name
                                + GameStrings.angerTips[battle.selectedIds[buttons[index].selected] - 40][2]);
                    }
                }
            } else if (s.equals("/uidata/tongji.uid")) {
                // The result screen is filled only while battle.state is 2; in any other state
                // every widget keeps its previous content.
                if (battle.state == 2) {
                    buttons[index].findChild("label48")
                            .setImage(loadImage("/head_" + battle.leftSide.portraitId + ".png"));
                    buttons[index].findChild("label49")
                            .setImage(loadImage("/head_" + battle.rightSide.portraitId + ".png"));
                    String text = "";
                    // Outside mode 5 the text lists each hand name with column 1 of its
                    // HandTable.scores row, separated by two spaces; mode 4 appends the left score
                    // as a total and mode 6 the right score.
                    if (BattleView.mode != 5) {
                        for (int i = 0; i < battle.skillIds.length; i++) {
                            text = text + GameStrings.handNames[battle.skillIds[i]]
                                    + HandTable.scores[battle.skillIds[i]][1] + "  ";
                        }
                        if (BattleView.mode == 4) {
                            text = text + " \u603b\u8ba1\uff1a" + battle.leftSide.score;
                        } else if (BattleView.mode == 6) {
                            text = text + " \u603b\u8ba1\uff1a" + battle.rightSide.score;
                        }
                    }
                    // Mode 4 puts the win image on the left and mode 6 mirrors it. For actionType
                    // 1 with battleType 0 the loss is the score times 200, so a score of 7 prints
                    // 1400; with battleType 1 damageDealt is printed as a gain and a loss.
                    if (BattleView.mode == 4) {
                        buttons[index].findChild("label50").setImage(loadImage("/win.png"));
                        buttons[index].findChild("label51").setImage(loadImage("/lose.png"));
                        if (actionType == 0) {
                            buttons[index].findChild("label52").setText("\u4f53\u529b - 0");
                            buttons[index].findChild("label53").setText("\u4f53\u529b - " + battle.leftSide.score);
                        } else if (actionType == 1) {
                            if (battleType == 0) {
                                buttons[index].findChild("label52").setText("\u5175\u529b - 0");
                                buttons[index].findChild("label53")
                                        .setText("\u5175\u529b - " + battle.leftSide.score * 200);
                            } else if (battleType == 1) {
                                buttons[index].findChild("label52").setText("\u91d1\u94b1 + " + damageDealt);
                                buttons[index].findChild("label53").setText("\u91d1\u94b1 - " + damageDealt);
                            }
                        } else if (actionType == 2) {
                            buttons[index].findChild("label52").setText("");
                            buttons[index].findChild("label53").setText("");
                        }
                    } else if (BattleView.mode == 6) {
                        buttons[index].findChild("label50").setImage(loadImage("/lose.png"));
                        buttons[index].findChild("label51").setImage(loadImage("/win.png"));
                        if (actionType == 0) {
                            buttons[index].findChild("label52").setText("\u4f53\u529b - " + battle.rightSide.score);
                            buttons[index].findChild("label53").setText("\u4f53\u529b - 0");
                        } else if (actionType == 1) {
                            if (battleType == 0) {
                                buttons[index].findChild("label52")
                                        .setText("\u5175\u529b - " + battle.rightSide.score * 200);
                                buttons[index].findChild("label53").setText("\u5175\u529b - 0");
                            } else if (battleType == 1) {
                                buttons[index].findChild("label52").setText("\u91d1\u94b1 - " + damageDealt);
                                buttons[index].findChild("label53").setText("\u91d1\u94b1 + " + damageDealt);
                            }
                        } else if (actionType == 2) {
                            buttons[index].findChild("label52").setText("");
                            buttons[index].findChild("label53").setText("");
                        }
                    } else if (BattleView.mode == 5) {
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
                    // With battleType 1, label55 shows column 20 of the current heroIds entry,
                    // except when finished is 1 in mode 4, where it reads the previous entry: bet
                    // 2 reads heroIds[3] instead of heroIds[6]. Otherwise the labels show
                    // battle.moves and battle.remaining.
                    if (actionType == 2) {
                        buttons[index].findChild("label52").setText("");
                        buttons[index].findChild("label53").setText("");
                    } else if (battleType == 1) {
                        if (finished == 0) {
                            buttons[index].findChild("label55")
                                    .setText("\u5269\u4f59 " + generalStats[heroIds[bet * 3]][20]);
                        } else if (finished == 1) {
                            if (BattleView.mode == 6) {
                                buttons[index].findChild("label55")
                                        .setText("\u5269\u4f59 " + generalStats[heroIds[bet * 3]][20]);
                            } else if (BattleView.mode == 4) {
                                buttons[index].findChild("label55")
                                        .setText("\u5269\u4f59 " + generalStats[heroIds[(bet - 1) * 3]][20]);
                            } else {
                                buttons[index].findChild("label55")
                                        .setText("\u5269\u4f59 " + generalStats[heroIds[bet * 3]][20]);
                            }
                        }
                        buttons[index].findChild("label54").setText("\u5269\u4f59 " + credits);
                    } else {
                        buttons[index].findChild("label54").setText("\u5269\u4f59 " + battle.moves);
                        buttons[index].findChild("label55").setText("\u5269\u4f59 " + battle.remaining);
                    }
                    // label33 gets its caption only for battleType 0, actionType 1 and isBusy
                    // false; in every other case this method does not set it.
                    if (battleType == 0 && actionType == 1 && !isBusy) {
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
                if (BattleView.mode == 4) {
                    buttons[index].findChild("textbox0").setText(GameStrings.loseQuotes[counters[3]]);
                } else if (BattleView.mode == 6) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[2]]);
                } else if (BattleView.mode == 5) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[2]]);
                }
            } else if (s.equals("/uidata/duimaover2.uid")) {
                if (BattleView.mode == 4) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[2]]);
                } else if (BattleView.mode == 6) {
                    buttons[index].findChild("textbox0").setText(GameStrings.loseQuotes[counters[3]]);
                } else if (BattleView.mode == 5) {
                    buttons[index].findChild("textbox0").setText(GameStrings.winQuotes[counters[3]]);
                }
            } else if (s.equals("/uidata/chengneicaozuo.uid")) {
                // attackMode -2 and -3 pick the caption of row 1; other modes leave the layout's
                // own text.
                if (attackMode == -2) {
                    buttons[index].findChild("label12").setText("\u5360  \u9886");
                    buttons[index].findChild("button1").setText("\u5360  \u9886");
                } else if (attackMode == -3) {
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
        int pages = buttons[index].findChild("textbox0").totalLines
                / ((TextArea) buttons[index].findChild("textbox0")).pageLines;
        // dialogMode 5 and 6 choose the two texts and their captions; any other value writes
        // nothing but still resets the scroll state below.
        if (dialogMode == 5) {
            buttons[index].findChild("label15").setText("\u5e2e\u52a9");
            buttons[index].findChild("textbox0").setText(GameStrings.ruleDescriptions[0][0]);
            if (pages > 1) {
                buttons[index].findChild("label16").setText("\u7ffb\u9875");
            } else {
                buttons[index].findChild("label16").setText("");
            }
            buttons[index].findChild("label17").setText("\u8fd4\u56de");
            showPageCount(GameStrings.ruleDescriptions[0][0], index, pages);
        } else if (dialogMode == 6) {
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
        scrollState[5] = (short) (((TextArea) buttons[index].findChild("textbox0")).pageLines - 1);
    }
}
