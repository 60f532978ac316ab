/*
 * Advances the whole screen flow by one step per call to tick(), with `stage` choosing which timed
 * sequence runs. Each call first moves at most one pending dialog text into `currentDialog` and
 * turns at most one queued action code into a popup through loadUi. It then runs the branch for
 * the current stage. Most branches count frames in `cursor2` and do their work at fixed frame
 * numbers before calling enterStage. The battle branches build a BattleView from the shared stat
 * tables and then drive it through the static `BattleView.phase`, `eventKind` and `resultCode`
 * values. After a duel, credits, bet and the two morale values are settled and feed the next
 * duel's setup.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UiManager extends BaseCanvas implements Metrics, Anchors {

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
    private static final byte S_MENU3 = 8;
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
     * S_INIT leaves for S_TITLE once `cursor2` passes this value; counting up from 0, that happens
     * on the 54th call.
     */
    private static final int STATE_ANIMATION_LEN = 53;

    /**
     * Selects the tick() branch; set through enterStage and read at the top of every tick().
     */
    private int stage;
    public KeyMask controller = null;
    public GameCanvas app;
    public PathFinder pathFinder = null;
    public BattleView battle = null;
    public Sprite[] sprites = null;
    /**
     * Slot 0 must be 0 for queued dialogs and popups to be drained; slot 1 equal to 13 selects the
     * special attacker/defender setup in S_LOADING3.
     */
    private byte[] stateCodes;
    /**
     * Frame counter shared by all stages; each branch reads it before or after incrementing, so
     * the frame numbers it tests depend on that order.
     */
    private int cursor2;
    private int[] animFrames;
    /**
     * Rows are unit slots. Column 5 holds the current animation frame, column 27 a card id into
     * `cardStats`, column 29 a power value and column 31 a facing.
     */
    private int[][] unitStats;
    private byte activeIndex = 0;
    private UnitLookup[] armies;
    private byte[] actionParams;
    /**
     * Column 6, read for the row at `actionParams[2]`, is tested for 4 or 5 to pick the special
     * battle setup.
     */
    private int[][] enemyStats;
    private short[][] camera;
    /**
     * Shared with every BattleView created here; the height of entry 9 centres the opening frame
     * range in S_LOADING3.
     */
    private Image[] frameImages = new Image[66];
    private byte[] turnOrder;
    private byte dialogMode;
    private int cursorY;
    public byte maxTicks = 5;
    private byte mode;
    private boolean isFirstTurn = false;
    private byte actionType;
    /**
     * Ten action codes; a nonzero slot asks tick() for a popup, and only the first nonzero slot is
     * handled per call.
     */
    private byte[] actionQueue = new byte[10];
    private String currentDialog = "";
    /**
     * Pending dialog texts, scanned with the same ten-slot bound as `actionQueue`; the first
     * non-null one is consumed per call.
     */
    private String[] dialogNames = new String[10];
    private int answerIndex;
    private int adjustedForce;
    private byte lastSlot;
    private int opponentSlot;
    private byte extraFlagA = 0;
    private byte extraFlagB = 0;
    private int[] choiceResults;
    private short[] choiceCodes = new short[10];
    private int battleType;
    private Image fontImages[];
    /**
     * One row per scrolling portrait: column 0 is its x position and column 2 the index it was
     * loaded for.
     */
    private int[][] headSlots;

    private int headIndex;
    private int column;
    private short[][] cardStats;
    private short[][] generalStats;
    private boolean autoBattle;
    public byte heroineIndex;

    /**
     * Ids into `generalStats` in display order: 1, 10, 19 and 30 come first, then the rest of 2 to
     * 40 ascending. S_MENU walks it with `headIndex`, and a duel takes its own general from
     * `displayOrder[entryIndex]`.
     */
    private int[] displayOrder = {
            1, 10, 19, 30, 2, 3, 4, 5, 6,
            7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18,
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
            31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    private int entryIndex;
    /**
     * Current duel row; `duelTable` is read in groups of three at `bet * 3`: the enemy id, the
     * troop value written to that enemy, and a multiplier used when the duel is lost.
     */
    private int bet;
    private int lastBet;
    /**
     * Start at 60 and are handed to the duel BattleView as its morale pair; after each duel they
     * grow by at least 10 and are capped at 100.
     */
    private int maxBet = 60;
    private int maxWidthB = 60;
    /**
     * Set to 100 when the duel menu opens; rises by the damage dealt on a won round and falls by
     * the damage taken on a lost one.
     */
    private int credits;
    private int damageDealt;

    /**
     * Becomes 1 when the current enemy's troops reach 0 or when credits reach 0; otherwise 0 after
     * each settled duel round.
     */
    private int finished;
    // rows 0 and 1: frame marks for the two portrait sides; rows 2 and 3: start positions
    private int[][] layoutTable = {
            {0, 2, 3, 33, 68, 70, 72, 86, 0},
            {0, 36, 37, 67, 68, 70, 72, 86, 0},
            {-100, -20, 200, -100, 200, 110, 40},
            {-100, 260, 40, -100, 40, 130, 200},
    };

    /**
     * Slots 0 and 1 track progress through the `layoutTable` marks, slots 2 and 3 hold the drawn
     * quote indices, and slots 4 and 5 are passed to BattleView in auto battles.
     */
    private int[] counters = new int[6];
    /**
     * When true, S_GAME restores a saved state at frame 8 and branches on the saved choice instead
     * of taking the fresh-start path.
     */
    private boolean awaitingResult;

    /**
     * When set, popup codes 9 and 16 preselect entry 1 on the top button and then clear the flag,
     * so the preselection happens once.
     */
    private boolean helpOpened;
    /**
     * Button stack; `stackDepth` counts the live entries and `buttons[stackDepth - 1]` is the top
     * one, whose `selection` several stages read.
     */
    public Button[] buttons;
    public int stackDepth = 0;
    public int pageIndex = 0;

    /**
     * Runs one step of the screen flow: queue draining first, then the stage branch. Stages that
     * need several calls keep their progress in `cursor2`.
     */
    private void tick() {
        // Queued dialogs and popups are held back while `stateCodes[0]` is nonzero and are taken
        // in later calls once it returns to 0.
        if (stateCodes[0] == 0) {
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
                        loadUi(new String[]{"/uidata/tanchukuang1.uid"},new int[][]{{0, -1}}, 1,null);
                    } else if (actionQueue[i_0] == 3) {
                        loadUi(new String[]{"/uidata/tanchukuang2.uid"}, new int[][]{{0, -1}},1,null);
                    } else if (actionQueue[i_0] == 4) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {3, 4}}, 2,null);
                    } else if (actionQueue[i_0] == 5) {
                        // Clearing the depth before loading means this popup does not sit on top
                        // of earlier buttons in the count.
                        stackDepth = 0;
                        loadUi(new String[]{"/uidata/zhujiemian.uid","/uidata/tanchu5jixu.uid"}, new int[][]{{0, -1}, {3, 3}},2, null);
                    } else if (actionQueue[i_0] == 6) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuang2.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    } else if (actionQueue[i_0] == 7) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuangbig.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    } else if (actionQueue[i_0] == 8) {
                        loadUi(new String[]{"/uidata/tanchu5jixu.uid"},new int[][]{{0, -1}},1,buildDialogArgs());
                    } else if (actionQueue[i_0] == 9) {
                        loadUi(new String[]{"/uidata/tanchukuang1.uid"},new int[][]{{0, -1}},1,buildDialogArgs());
                        if (helpOpened == true) {
                            // Requires a loaded button stack; with `stackDepth` at 0 this index
                            // would be -1.
                            buttons[stackDepth - 1].selection = 1;
                            helpOpened = false;
                        }
                    } else if (actionQueue[i_0] == 10) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid","/uidata/tanchukuangdaitu.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    } else if (actionQueue[i_0] == 11) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {3, 4}}, 2,buildDialogArgs());
                    } else if (actionQueue[i_0] == 12) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuangdaitu1.uid"}, new int[][]{{0, -1}, {2, -1}},2,null);
                    } else if (actionQueue[i_0] == 13) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/biwudahui1.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    } else if (actionQueue[i_0] == 14) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/biwudahui2.uid"}, new int[][]{{0, -1}, {2, -1}},2,null);
                    } else if (actionQueue[i_0] == 15) {
                        loadUi(new String[]{"/uidata/tanchukuangdaitu.uid"}, new int[][]{{0, -1}}, 1,null);
                    } else if (actionQueue[i_0] == 16) {
                        loadUi(new String[]{"/uidata/tanchukuang11.uid"},new int[][]{{0, -1}},1,buildDialogArgs());
                        if (helpOpened == true) {
                            buttons[stackDepth - 1].selection = 1;
                            helpOpened = false;
                        }
                    } else if (actionQueue[i_0] == 17) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchukuangdaitu2.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    } else if (actionQueue[i_0] == 18) {
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/biwudahuijieguo.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    } else if (actionQueue[i_0] == 19) {
                        stackDepth = 0;
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/tanchu5jixu1.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,null);
                    }
                    else if (actionQueue[i_0] == 21) {
                        stackDepth=0;
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/chengneicaozuo.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,buildDialogArgs());
                    }
                    else if (actionQueue[i_0] == 22) {
                        loadUi(new String[]{"/uidata/xuannvren.uid", "/uidata/tanchukuang1.uid"}, new int[][]{{0, -1}, {2, -1}}, 2,buildDialogArgs());
                    }
                    else if (actionQueue[i_0] == 20) {
                        stackDepth = 0;
                        loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/chakanditu.uid","/uidata/tanchu5jixu.uid"}, new int[][]{{0, -1}, {2, -1},{3,3}}, 3,null);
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
        // S_MENU3 is handled before the switch: each call updates and redraws the 240 by 280 map
        // from `camera` with the first sprite's tiles.
        if (stage == S_MENU3) {
            updateTick();
            PathFinder.updateBounds(camera, 240, 280, sprites[0].tiles);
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
                if (app.isAltMode()) {
                    app.loadMusic(3);
                } else {
                    app.loadMusic(0);
                }
                controller.apply((byte)1);
                enterStage((byte)S_SPLASH2);
                return;
            case S_SPLASH2:
                // Stays in S_SPLASH2, reapplying controller mode 2, until something outside tick()
                // changes the stage.
                controller.apply((byte)2);
                return;

            case S_INIT:
                cursor2++;
                if (cursor2 > STATE_ANIMATION_LEN) {
                    enterStage((byte)S_TITLE);
                    return;
                }
                break;

            case S_TITLE: // holds at frame 20
                // Counts 1 to 9; on the call that reaches 10 it jumps to 20, then keeps counting
                // 21, 22 and so on with no further test here.
                cursor2++;
                if (cursor2 == 10) {
                    cursor2 = 20;
                    return;
                }
                break;

            case 1:
                return;

            case S_GAME:
                // Frames are tested before the increment: map layers load at 3, the game
                // initialises at 5, and the decision runs once `cursor2` becomes 8.
                if (cursor2 == 0){
                }else if(cursor2 == 3){
                    loadMapLayers((byte)battleType);
                }else if (cursor2 == 5) {
                    initGame((byte)battleType);
                }
                cursor2++;
                if (cursor2 == 8){
                    if(awaitingResult){
                        awaitingResult=false;
                        if(battleType==1){
                            // Duel mode resumes saved slot 0: choice 0 opens the duel menu with
                            // sound 26, and choice 1 goes to S_BATTLE with the counter reset.
                            loadState(0);
                            if(choiceCodes[0]==0){
                                enterStage((byte)S_MENU);
                                Music.playSound(26);
                                return;
                            }
                            if(choiceCodes[0]==1){
                                enterStage((byte)S_BATTLE);
                                cursor2 = 0;
                                return;
                            }
                            break;
                        }
                        if(battleType==0){
                            // Map mode rebuilds state, loads mode 0 and regroups before reading
                            // the saved choice: 0 enters S_STAGE, 1 the map view.
                            resetState();
                            loadMode(0);
                            initGroups();
                            if(choiceResults[0] == 0){
                                enterStage((byte)S_STAGE);
                                return;
                            }
                            if(choiceResults[0] == 1){
                                enterStage((byte)S_MENU3);
                                return;
                            }
                        }
                        // If no saved choice matches, the stage is left as is and `cursor2` keeps
                        // rising past 8.
                        break;
                    }
                    if(battleType==0){
                        enterStage((byte)S_STAGE);
                        return;
                    }
                    if(battleType==1){
                        // A fresh duel run starts with 100 credits.
                        credits = 100;
                        enterStage((byte)S_MENU);
                        Music.playSound(26);
                        return;
                    }
                }
                break;

            case S_MENU: // scrolls the two portraits left
                // Both portraits move 10 pixels left per call. When one passes -130 it is placed
                // 250 pixels right of the other and given the next general's head image. For
                // example, slot 0 at -135 with slot 1 at 115 moves to 365.
                cursor2++;
                for(int i_0 = 0;i_0<headSlots.length;i_0++){
                    headSlots[i_0][0]-=10;
                }
                if(headSlots.length>1){
                    if(headSlots[0][0]<-130){
                        // After all 40 entries of `displayOrder` are shown, the portrait arrays
                        // are dropped and S_STAGE begins.
                        if(headIndex> displayOrder.length -1){
                            enterStage((byte)S_STAGE);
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
                            enterStage((byte)S_STAGE);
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
                if (cursor2 == 0) {
                    unitStats[0][5] = 33;
                    unitStats[1][5] = 37;
                    unitStats[2][5] = 41;
                } else if (cursor2 == 1) {
                    unitStats[buttons[stackDepth - 1].selection][5] = (buttons[stackDepth - 1].selection << 2) +1;
                } else if (cursor2 == 9) {
                    unitStats[buttons[stackDepth - 1].selection][5] = (buttons[stackDepth - 1].selection << 2) +3;
                } else if (cursor2 == 17) {
                    unitStats[buttons[stackDepth - 1].selection][5] = (buttons[stackDepth - 1].selection << 2) ;
                } else if (cursor2 == 25) {
                    unitStats[buttons[stackDepth - 1].selection][5] = (buttons[stackDepth - 1].selection << 2)+2;
                }
                cursor2++;
                // Wrapping to 0 restores the three default frames on the next call, so the
                // animation repeats while the stage stays.
                if (cursor2 > 32) {
                    cursor2 = 0;
                    return;
                }
                break;

            case S_MENU2:
                // Regroups units in one call and then hands over to the map view.
                initGroups();
                enterStage((byte)S_MENU3);
                return;
            case S_MENU3:
                return;
            case S_MENU6:
                return;

            case S_LOADING:
                cursor2++;
                // A 31-call pause before the portrait sequence.
                if (cursor2 > 30) {
                    enterStage((byte)S_LOADING0);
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
                // clamped at 151; at 1 it pauses until `cursor2` passes 10; at 2 it slides out
                // again. From 300 it goes 250, 200, 150, clamps to 151, then after the pause needs
                // 6 calls to reach -149.
                if (column == 1) {
                    cursor2++;
                    if (cursor2 > 10) {
                        column = 2;
                        cursor2 = 0;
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
                        enterStage((byte)S_LOADING2);
                        headSlots = null;
                        fontImages = null;
                        return;
                    }
                    column = 0;
                    headSlots[0][0] = 300;
                    headSlots[0][2] = headIndex;
                    fontImages[0] = loadImage("/head_" + armies[activeIndex].entry(headIndex)[0] + ".png");
                    headIndex++;
                    return;
                }
                break;

            case S_CHOOSES:
                return;

            case S_LOADING3: // sets up the battle scene
                // The battle-scene timeline: images are unloaded at frame 0, set 1 loads at 4, the
                // BattleView is built at 8 and sound 27 plays at 9.
                if (cursor2 == 0) {
                    unloadImages((byte)0);
                    // The opening frame range is centred at x 120 and 160 plus half the height of
                    // image 9.
                    setFrameRange(animFrames, 7,120,160+(frameImages[9].getHeight()>>1));
                } else if (cursor2 == 4) {
                    loadImages((byte)1);
                } else if (cursor2 == 8) {
                    if(battleType == 0){
                        int msize[] = new int[2];
                        short terrain = 0;
                        int troops[] = new int[2];
                        int powers[] = new int[2];
                        int facings[] = new int[2];
                        int attackerId = 0;int defenderId = 0;
                        // Special case, when `stateCodes[1]` is 13, action parameter 0 is 10 and
                        // the targeted enemy kind is 4 or 5. The defender is the card at
                        // `lastSlot`, its facing comes from `extraFlagA` or `extraFlagB`, and
                        // `actionType` picks whether card troop values or powers fill the start
                        // values.
                        if(stateCodes[1]==13&&actionParams[0] == 10&&((enemyStats[actionParams[2]][6]==4||enemyStats[actionParams[2]][6]==5))){
                            attackerId = unitStats[turnOrder[0]][27];defenderId = lastSlot;
                            msize[0] = cardStats[unitStats[turnOrder[0]][27]][7];
                            msize[1] = cardStats[lastSlot][7];
                            terrain = cardStats[lastSlot][21];
                            facings[0]  = unitStats[turnOrder[0]][31];
                            if(enemyStats[actionParams[2]][6]==4){
                                facings[1]  = extraFlagA;
                            }else if(enemyStats[actionParams[2]][6]==5){
                                facings[1]  = extraFlagB;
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
                            BattleView.phase = 0;
                            battle.resetRound();
                            battle.leader.selected = true;
                        }else{
                            battle = new BattleView(msize,isFirstTurn,terrain,facings,actionType,attackerId,defenderId,ra,rb,battleType, frameImages,assets[19]);
                            battle.turn = 0;
                            if (isFirstTurn) {
                                BattleView.phase = -6;
                            } else {
                                BattleView.phase = -5;
                            }
                            if(actionType==0){
                                battle.posX = troops[0];
                                battle.posY = troops[1];
                            }else if(actionType == 1){
                                battle.posX = powers[0];
                                battle.posY = powers[1];
                            }
                        }
                    }else if(battleType == 1){
                        int troops[] = new int[2];
                        int morale[] = new int[2];
                        int facings[] = new int[2];
                        // The duel pairs the listed general with the enemy from the current
                        // `duelTable` row, first overwriting that enemy's column 20 troops with
                        // the table's value.
                        int ownId = displayOrder[entryIndex];
                        short enemyId = duelTable[bet * 3];
                        generalStats[enemyId][20] = duelTable[bet * 3 + 1];
                        troops[0] = generalStats[ownId][20];
                        troops[1] = generalStats[enemyId][20];
                        morale[0] = maxBet;
                        morale[1] = maxWidthB;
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
                        // the morale pair from `maxBet` and `maxWidthB` in the fourth.
                        battle = new BattleView(facings,isFirstTurn,terrain,morale,(byte)0,ownId,enemyId,ra,rb,battleType, frameImages,assets[19]);
                        battle.turn = 0;
                        battle.posX = troops[0];
                        battle.posY = troops[1];
                        if (isFirstTurn) {
                            BattleView.phase = -6;
                        } else {
                            BattleView.phase = -5;
                        }
                    }
                    // Two loading-quote indices are drawn from a shuffled range 0 to length - 1,
                    // then the deck is released.
                    RandomDeck.shuffle((byte)0, (byte)(GameStrings.loadingQuotes.length - 1));
                    counters[2] = RandomDeck.draw();
                    counters[3] = RandomDeck.draw();
                    RandomDeck.release();
                }
                else  if (cursor2 == 9) {
                    Music.playSound(27);
                }
                // Each side's counter steps when `cursor2` equals the next mark in its row, so
                // `counters[0]` and `counters[1]` must start at 0 for the marks to line up.
                if (cursor2 == layoutTable[0][counters[0] + 1])
                {
                    counters[0]++;
                }
                if (cursor2 == layoutTable[1][counters[1] + 1])
                {
                    counters[1]++;
                }
                if (cursor2 == layoutTable[0][2])
                {
                    loadUi(new String[]{"/uidata/duima1.uid"}, new int[][]{{0, -1}}, 1,null);
                } else if (cursor2 == layoutTable[0][3])
                {
                    stackDepth = 0;
                }
                if (cursor2 == layoutTable[1][2])
                {
                    loadUi(new String[]{"/uidata/duima2.uid"}, new int[][]{{0, -1}}, 1,null);
                } else if (cursor2 == layoutTable[1][3])
                {
                    stackDepth = 0;
                }
                cursor2++;
                // The setup ends once `cursor2` passes 86, that is on the 87th call from 0, and
                // the battle phase starts.
                if (cursor2 > layoutTable[0][layoutTable[0].length - 2])
                {
                    enterStage((byte)S_GAUNTLET);
                    return;
                }
                break;
            case S_LOADING4:
                // Loads image set 1 over three frames and then returns to the map view at frame 8.
                if (cursor2 == 0) {
                    unloadImages((byte)0);
                } else if (cursor2 == 3) {
                    loadImages((byte)1);
                }
                cursor2++;
                if (cursor2 == 8) {
                    enterStage((byte)S_MENU3);
                    return;
                }
                break;
            case S_GAUNTLET: // battle phase
                if(battle==null)
                    return;
                // `speed` sets how long a wait lasts: with speed 10 the counter must reach 11
                // before the battle resumes, with sound muted only 4.
                if (Music.volume == 0) {
                    battle.speed = 3;
                } else {
                    battle.speed = 10;
                }
                if(battle.battleState==2){
                    battle.counter++;
                    if(battle.counter>battle.speed){
                        battle.battleState=0;
                        battle.counter=0;
                        // After the wait, a default command 0 is issued only if no command is
                        // pending (-1).
                        if(battle.pendingCommand==-1){
                            battle.issueCommand((byte)0);
                        }
                    }
                    return;
                }
                if(battle.hasSkill){
                    BattleView.eventKind = 8;
                    // The skill is taken from `skillIds` at `dialogMode`; skill 50 also queues
                    // popup 8 with the attacker's name and message 29.
                    battle.castSkill(battle.skillIds[dialogMode]);
                    if(battle.skillIds[dialogMode]==50){
                        showMessage(GameStrings.generalNames[battle.attacker.slot]+GameStrings.eventMessages[29][0],0);
                        queueAction((byte)8);
                        flushMessage();
                    }
                    battle.hasSkill=false;
                }
                if(battle.defender.hitFlag){
                    // A defender hit with action code 50 shows the same message, using the
                    // defender's name.
                    if(battle.actionCode==50){
                        showMessage(GameStrings.generalNames[battle.defender.slot]+GameStrings.eventMessages[29][0],0);
                        queueAction((byte)8);
                        flushMessage();
                    }
                    battle.defender.hitFlag = false;
                }
                // Phase -2 waits 41 calls. Leaders other than units 53 and 54 then get a 31-call
                // phase -1 with frame 8 and sound 22 before phase 0; units 53 and 54 go straight
                // to phase 0.
                if(BattleView.phase==-2){
                    cursor2++;
                    if(cursor2>40){
                        if(battle.leader.unitId!=53&&battle.leader.unitId!=54){
                            BattleView.phase=-1;
                            setFrameRange(animFrames,8,120,160);
                            Music.playSound(22);
                            cursor2 = 0;
                            return;
                        }
                        BattleView.phase=0;
                        return;
                    }
                    return;
                }
                if(BattleView.phase==-1){
                    cursor2++;
                    if(cursor2>30){
                        BattleView.phase=0;
                        cursor2=0;
                        return;
                    }
                    return;
                }
                // Phase -5 checks, in order, for defeat (to -3), victory (resetRound and phase 0),
                // or otherwise moves to -6 with prompt 13 in popup 1.
                if(BattleView.phase==-5){
                    if(battle.checkDefeat()){
                        BattleView.phase=-3;
                        return;
                    }
                    if(battle.victory){
                        BattleView.phase=0;
                        battle.resetRound();
                        return;
                    }
                    BattleView.phase=-6;
                    showMessage(GameStrings.promptDialogues[13][0],0);
                    queueAction((byte)1);
                    return;
                }
                if(BattleView.phase == -3){
                    // Defeat is applied once, then phase -2 plays frame 7 with sound 1 and the
                    // defender is marked defeated.
                    battle.applyDefeat();
                    BattleView.phase=-2;
                    setFrameRange(animFrames,7,120,160);
                    Music.playSound(1);
                    battle.defender.defeated = true;
                    return;
                }
                if(BattleView.phase==0){
                    battle.leaderTurn();
                    return;
                }
                if(BattleView.phase==1){
                    battle.followerTurn();
                    return;
                }
                // Phases other than 0 to 3 do nothing here; 2 and 3 fall through to the step logic
                // below.
                if(BattleView.phase!=3&&BattleView.phase!=2){
                    break;
                }
                // With event kind 8, skill steps run only for action codes 41 and 47.
                if(BattleView.eventKind==8){
                    if(battle.actionCode==41||battle.actionCode==47){
                        battle.skillStep();
                    }
                }else if(BattleView.eventKind==0){
                    battle.attackStep();
                    // Result codes pick a frame range per heroine, with heroine 0 using heroine
                    // 1's index plus 9. Each code is reset to 0 after use so its frame plays once.
                    if(BattleView.resultCode==1){
                        if(heroineIndex==1){
                            setFrameRange(animFrames,2,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,11,120,160);
                        }
                        BattleView.resultCode = 0;
                    }else if(BattleView.resultCode==2){
                        if(heroineIndex==1){
                            setFrameRange(animFrames,4,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,13,120,160);
                        }
                        BattleView.resultCode = 0;
                    }else if(BattleView.resultCode==3){
                        if(heroineIndex==1){
                            setFrameRange(animFrames,3,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,12,120,160);
                        }
                        BattleView.resultCode = 0;
                    }else if(BattleView.resultCode==4){
                        // Code 4 also starts a wait and returns before the actors update on this
                        // call.
                        battle.battleState=2;
                        if(heroineIndex==1){
                            setFrameRange(animFrames,1,120,160);
                        }else if(heroineIndex==0){
                            setFrameRange(animFrames,10,120,160);
                        }
                        BattleView.resultCode = 0;
                        return;
                    }else if(BattleView.resultCode==5){
                        setFrameRange(animFrames,0,120,160);
                        Music.playSound(0);
                        BattleView.resultCode = 0;
                    }
                    battle.updateActors();
                    if(battle.actorDone){
                        Music.playSound(0);
                        BattleView.resultCode = 0;
                        battle.actorDone = false;
                    }
                    // Overlay mode 1 and result code 6 both start a wait with frame 9, drawn at y
                    // 320 and y 160 respectively.
                    if(battle.overlayMode==1){
                        battle.battleState=2;
                        setFrameRange(animFrames,9,120,320);
                        return;
                    }
                    if(BattleView.resultCode==6){
                        battle.battleState=2;
                        setFrameRange(animFrames,9,120,160);
                        return;
                    }
                    if(battle.defender.hitFlag){
                        setFrameRange(animFrames,7,120,160);
                        Music.playSound(1);
                    }
                }
                // End sequence, once no skill or hit is pending and the battle reports finished.
                // Quotes are drawn at frame 0, result popups open at frames 30 and 61, and the
                // duel is settled after frame 90.
                if(!battle.hasSkill&&!battle.defender.hitFlag&&battle.isFinished()){
                    if(cursor2==0){
                        // Event kind 5 draws both indices from one shuffle of the win quotes;
                        // otherwise one index comes from the win quotes and one from the lose
                        // quotes, each drawn on its own.
                        if(BattleView.eventKind==5){
                            RandomDeck.shuffle((byte)0, (byte)(GameStrings.winQuotes.length - 1));
                            counters[2] = RandomDeck.draw();
                            counters[3] = RandomDeck.draw();
                            RandomDeck.release();
                        }else{
                            counters[2] = RandomDeck.between(0, GameStrings.winQuotes.length - 1);
                            counters[3] = RandomDeck.between(0, GameStrings.loseQuotes.length - 1);
                        }
                    }
                    cursor2++;
                    if(cursor2==30){
                        // Event kind 4 shows the second popup file first and the first one second;
                        // every other kind shows them the other way round.
                        if(BattleView.eventKind!=4){
                            loadUi(new String[]{"/uidata/duimaover1.uid"},new int[][]{{0,-1}},1,null);
                        }else{
                            loadUi(new String[]{"/uidata/duimaover2.uid"},new int[][]{{0,-1}},1,null);
                        }
                    }else if(cursor2==61){
                        if(BattleView.eventKind==4){
                            loadUi(new String[]{"/uidata/duimaover1.uid"},new int[][]{{0,-1}},1,null);
                        }else{
                            loadUi(new String[]{"/uidata/duimaover2.uid"},new int[][]{{0,-1}},1,null);
                        }
                    }
                    if(cursor2>90){
                        if(battleType == 1){
                            int aIdx = 0;
                            // Duel won: `maxBet` grows by max(10, attacker power / 2) and
                            // `maxWidthB` becomes the defender's maxHp plus max(10, attacker
                            // power), both capped at 100. With 60, power 30 and maxHp 50, that
                            // gives 75 and 80.
                            if(BattleView.eventKind==4){
                                isFirstTurn = true;
                                battle.victory = true;
                                maxWidthB = battle.defender.maxHp;
                                int hpA = battle.attacker.power>>1;
                                int mpA= battle.attacker.power;
                                hpA = hpA<10?10:hpA;
                                mpA= mpA<10?10:mpA;
                                maxBet+=hpA;
                                maxWidthB+=mpA;
                                maxBet = maxBet>100?100:maxBet;
                                maxWidthB = maxWidthB>100?100:maxWidthB;
                                battle.attacker.maxHp = maxBet;
                                battle.defender.maxHp = maxWidthB;
                                // Damage is the smaller of the enemy's troops and the attacker's
                                // power, moved from the enemy into credits. With 25 troops and
                                // power 30, 25 moves and the enemy reaches 0.
                                damageDealt = generalStats[duelTable[bet * 3]][20]>battle.attacker.power?battle.attacker.power:(int)generalStats[duelTable[bet * 3]][20];
                                generalStats[duelTable[bet * 3]][20] -= damageDealt;
                                credits += damageDealt;
                                // An emptied enemy finishes the round and advances `bet` to the
                                // next group of three in `duelTable`, then records the score and
                                // refreshes the roster.
                                if(generalStats[duelTable[bet * 3]][20]<=0){
                                    finished = 1;
                                    bet++;
                                    lastBet++;
                                    recordScore();
                                    refreshRoster(0);
                                }else{
                                    finished = 0;
                                }
                                Music.playSound(23);
                            }else  if(BattleView.eventKind==6){
                                isFirstTurn = false;
                                battle.victory = false;
                                maxWidthB = battle.defender.maxHp;
                                int hpA = battle.defender.power;
                                int mpA= battle.defender.power>>1;
                                hpA = hpA<10?10:hpA;
                                mpA= mpA<10?10:mpA;
                                maxBet+=hpA;
                                maxWidthB+=mpA;
                                maxBet = maxBet>100?100:maxBet;
                                maxWidthB = maxWidthB>100?100:maxWidthB;
                                battle.attacker.maxHp = maxBet;
                                battle.defender.maxHp = maxWidthB;
                                // The loss is the defender's power times the row's multiplier, but
                                // never more than the credits left. With power 12, multiplier 3
                                // and 20 credits, 20 moves back to the enemy and credits reach 0.
                                damageDealt = credits > battle.defender.power * duelTable[bet * 3 + 2]?battle.defender.power * duelTable[bet * 3 + 2]:credits;
                                generalStats[duelTable[bet * 3]][20] += damageDealt;
                                credits -= damageDealt;
                                if(credits<=0){
                                    finished = 1;
                                }else{
                                    finished = 0;
                                }
                                refreshRoster(0);
                                Music.playSound(25);
                            }
                        }
                        // Both battle types end by setting layout 2 and opening the statistics
                        // popup.
                        battle.layout = 2;
                        loadUi(new String[]{"/uidata/tongji.uid"},new int[][]{{0,-1}},1,null);
                    }
                }
                break;
            case 22:
                // Mirror of S_LOADING4: the scene is prepared at frame 0, set 1 unloaded at 3, set
                // 0 loaded at 5, and the map view returns at 8.
                if (cursor2 == 0) {
                    prepareScene();
                } else if (cursor2 == 3) {
                    unloadImages((byte)1);
                } else if (cursor2 == 5) {
                    loadImages((byte)0);
                }
                cursor2++;
                if (cursor2 == 8) {
                    enterStage((byte)S_MENU3);
                    return;
                }
                break;
            case 23:
                return;
            default:
                break;
        }
    }
}
