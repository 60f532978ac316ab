/*
 * Runs a 240x320 game screen and the data behind it. The constructor wires key input, the path
 * finder, loader callbacks and the first page. resetState rebuilds the per-game arrays and unit
 * defaults, and loadMapLayers loads tile images and the two map sprites. initGame then fills the
 * NPC and enemy tables and the map grid, and initGroups sorts cards into per-team lists before
 * opening the main screen. Because later steps read what earlier ones allocate, resetState must
 * run before initGroups and loadMapLayers(0) before initGame(0). drawFrame runs every frame: it
 * refreshes layout, reads input, draws the pages and adds an overlay for the top page.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class UiManager extends GameCanvas2 implements Drawable, Renderable {
    private int state;
    public KeyMask controller;
    public PathFinder pathFinder;
    public GameCanvas app;
    public BattleView battle;
    public Sprite[] sprites;
    private byte[] stateCodes;
    private byte phase;
    private int[] animFrames;
    /**
     * One 16-int frame-range row per enemyStats row, sized in initGame to match enemyStats.
     */
    private int[][] cellStates;
    /**
     * One 16-int frame-range row per npcTable record, filled by setFrameRange from the record's
     * kind and grid position.
     */
    public int[][] cells;
    /**
     * Six units of 33 ints each. Rows 0-2 are team units whose column 24 selects a heroTable row
     * and is matched against card and enemy columns. resetState marks rows 3-5 with column 11 set
     * to 3, column 24 set to 0 and column 31 set to 100.
     */
    private int[][] unitStats;
    private byte activeIndex;
    /**
     * Each array holds three per-team lists, indexed like the first three unitStats rows.
     */
    private UnitLookup[] armies;
    private UnitLookup[] bagsByTeam;
    private UnitLookup[] groupC;
    private UnitLookup[] bags;
    private UnitLookup[] effectSlots;
    private UnitLookup[] pendingLists;
    private byte[][] discardGrid;
    private byte activeUnit;
    private byte[] actionParams;
    private short[][] npcTable;
    /**
     * Holds 19 lists indexed by cardStats column 22, so that column must be -1 (skipped) or 0 to
     * 18.
     */
    private UnitLookup[] cellLists;
    /**
     * One 12-int row per cardTable entry, built from matching NPC records and cardTable columns.
     */
    private int[][] enemyStats;
    private UnitLookup candidateList;
    private UnitLookup candidateGroup;
    private UnitLookup itemList;
    /**
     * Has a single row, so activeIndex, which indexes it, is only valid at 0.
     */
    private short[][] camera;
    private short[] mapState;
    private Image[] frameImages;
    private short[] mapData;
    private byte[] flags;
    private byte[] cursorCell;
    private byte[] turnOrder;
    private short[] candidateIds;
    private short[] equipItems;
    private byte[] bagIndices;
    private byte[] actionPlan;
    private int cursorY;
    private byte[] lastPositions;
    private int adjustedForce;
    private int gold;
    private short[][] cardStats;
    private short[][] boardStats;
    private byte[] gateSnapshot;
    private byte[] randomRolls;
    private short panelY;
    private byte monthCount;
    private byte dayCount;
    private boolean autoBattle;
    private short[][] actionTable;
    private int[][] portraitPos;
    /**
     * Allocated only by initGame(0) and stays null until then.
     */
    public int[] actionArgs;
    public int buttonState;
    public Button[] buttons;
    /**
     * The top page is at stackDepth - 1, and pageStack and buttons are indexed by it.
     */
    public int stackDepth;
    public String[] pageStack;
    public boolean dirty;
    
    public UiManager(GameCanvas app) {
        this.state = -3;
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
                    return loadScaledImage(imgName, buttonState);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        });
        Loader.setListener(this);
        Loader.setSize(240, 320);
        this.buttons = new Button[3];
        // Frame images must be loaded before the first page is built and the portrait positions
        // are computed from it.
        this.loadImages((byte)4);
        this.initScreens(new String[] { "/uidata/xuannvren.uid" }, new int[][] { { 0, -1 } }, 1, null);
        // initScreens pushes a page, so stackDepth is at least 1 here. Frames 16 and 19 are
        // anchored at the horizontal centre and bottom edge of label8 and label9: a label at x=40
        // with width 60 and y=100 with height 30 gives point (70, 130).
        setFrameRange(portraitPos[0], 16, buttons[stackDepth - 1].child("label8").x + (buttons[stackDepth - 1].child("label8").width >> 1), buttons[stackDepth - 1].child("label8").y + buttons[stackDepth - 1].child("label8").height);
        setFrameRange(portraitPos[1], 19, buttons[stackDepth - 1].child("label9").x + (buttons[stackDepth - 1].child("label9").width >> 1), buttons[stackDepth - 1].child("label9").y + buttons[stackDepth - 1].child("label9").height);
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
            PathFinder.moveSprite(activeIndex, this.unitStats, (byte)36, (byte)36, this.camera, 240, 280, this.sprites[0].tileSize, (byte)0, this.mapState);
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
            this.enemyStats = new int[this.cardTable.length][12];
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
            // The cardTable values are written after the NPC copy, so column 5 from cardTable
            // replaces the copied one.
            for (int i = 0; i < this.cardTable.length; ++i) {
                this.enemyStats[i][5] = this.cardTable[i][1];
                this.enemyStats[i][11] = this.cardTable[i][2];
                this.enemyStats[i][6] = this.cardTable[i][3];
                this.enemyStats[i][9] = this.cardTable[i][4];
                this.enemyStats[i][10] = this.cardTable[i][5];
            }
            // These -100 values are set after both copies so that neither overwrites them.
            // cardTable must have at least 15 rows.
            this.enemyStats[9][4] = -100;
            this.enemyStats[14][4] = -100;
            this.enemyStats[9][3] = -100;
            this.enemyStats[14][3] = -100;
            // Column 8 is derived from level column 5: 0 to 4 map to 100, 200, 400, 800 and 1000,
            // for example level 3 gives 800. Any other level keeps the default 0.
            for (int i = 0; i < this.cardTable.length; ++i) {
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
            this.mapData = new short[this.sprites[1].tiles[0][2] * this.sprites[1].tiles[0][3]];
            PathFinder.loadLayer(this.mapData, this.sprites[1].tiles, this.sprites[1].tileFlags);
        }
        this.controller.setMode((byte)2);
        this.loadLadder();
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
                this.app.backGraphics = this.app.bufferImage.getGraphics();
            }
            if (this.app.backImage == null) {
                this.app.backImage = Image.createImage(240, 320);
            }
            this.app.bufferGraphics = this.app.backImage.getGraphics();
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
            Image[] mapImages;
            (mapImages = new Image[3])[0] = this.frameImages[0];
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
                this.groupC[i].add((byte)1);
            }
            else if (this.unitStats[i][24] == 2) {
                this.armies[i].add((byte)10);
                this.groupC[i].add((byte)10);
            }
            else {
                if (this.unitStats[i][24] != 3) {
                    continue;
                }
                this.armies[i].add((byte)19);
                this.groupC[i].add((byte)19);
            }
        }
        // Leader cards are skipped here because they were added above. Cards with column 8 equal
        // to 0 are unassigned candidates. Others join every army whose unit column 24 equals
        // column 8, and join groupC only when column 22 is -1.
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
                            this.groupC[j].add((byte)i);
                        }
                    }
                }
            }
        }
        // Each army card with a nonzero column 12 adds that value to its team's bag list, so a
        // value repeats once per card.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < this.armies[i].count; ++j) {
                if (this.cardStats[this.armies[i].get(j)[0]][12] != 0) {
                    this.bagsByTeam[i].add((byte)this.cardStats[this.armies[i].get(j)[0]][12]);
                }
            }
        }
        for (int i = 0; i < this.cardStats.length; ++i) {
            if (this.cardStats[i][22] != -1) {
                this.cellLists[this.cardStats[i][22]].add((byte)i);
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
        // Copies the active team's card ids into a plain array for lockLadder, after the time
        // images for panelY and monthCount are loaded.
        int[] teamIds = new int[this.armies[this.activeIndex].count];
        for (int k = 0; k < this.armies[this.activeIndex].count; ++k) {
            teamIds[k] = this.armies[this.activeIndex].get(k)[0];
        }
        this.loadTimeImages(this.panelY, this.monthCount);
        this.lockLadder(teamIds);
        this.populateScreen("/uidata/zhujiemian.uid");
    }
    
    public final void drawFrame() {
        if (this.app.graphics == null) {
            return;
        }
        // Layout is rebuilt and the frame ticked only while dirty is false; input is polled,
        // flushed and cleared every frame either way.
        if (!this.dirty) {
            this.resetLayout();
            this.refreshButtons();
            this.tick();
        }
        this.controller.poll();
        this.controller.flush();
        this.controller.clear();
        if (this.app.graphics == null) {
            return;
        }
        this.updateInput();
        // State 22 skips the page and overlay drawing. Column 31 of the active unit is passed to
        // drawUiScreens.
        if (this.state != 22) {
            this.app.drawUiScreens(this.unitStats[this.activeUnit][31]);
            this.drawOverlay();
        }
        // Panel 4 is drawn last, over the pages, when the second state code is 10.
        if (this.stateCodes[1] == 10) {
            this.app.drawPanel(this.frameImages, frameTable, 4, xTable, yTable, zTable, this.animFrames);
        }
    }
    
    // Draws the extra content of the screen on top of the page stack.
    private void drawOverlay() {
        // Only the top page of the stack is checked. The battle view is drawn only when one
        // exists, shifted down by label56's y.
        if (this.stackDepth > 0) {
            if (this.pageStack[this.stackDepth - 1].equals("/uidata/tongji.uid") && this.battle != null) {
                buttons[this.stackDepth - 1].child("label56");
                this.battle.drawBattle(this.app.graphics, 0 + buttons[this.stackDepth - 1].child("label56").y);
            }
            else if (this.pageStack[this.stackDepth - 1].equals("/uidata/tanchukuangbig.uid") || this.pageStack[this.stackDepth - 1].equals("/uidata/chakanchengchi.uid")) {
                this.app.drawPanel(this.frameImages, frameTable, 3, Drawable.boxWidth, Drawable.boxHeight, Drawable.boxPad, this.animFrames);
            }
            else if (this.pageStack[this.stackDepth - 1].equals("/uidata/zhuxuanren.uid")) {
                this.app.drawFrameLayout(this.frameImages, frameTable, menuX, menuY, menuW, this.unitStats);
            }
            else if (this.pageStack[this.stackDepth - 1].equals("/uidata/xuannvren.uid")) {
                this.app.drawPortrait(this.frameImages, frameTable, Renderable.origin, Renderable.offsetY, Renderable.anchor, this.portraitPos[0]);
                this.app.drawPortrait(this.frameImages, frameTable, Renderable.origin, Renderable.offsetY, Renderable.anchor, this.portraitPos[1]);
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
        // Units 0-2 with a positive column 24 take five values from heroTable row j - 1, so column
        // 24 of 2 reads row 1.
        for (int i = 0; i < 3; ++i) {
            final int j;
            if ((j = this.unitStats[i][24]) > 0) {
                this.unitStats[i][18] = this.heroTable[j - 1][0];
                this.unitStats[i][19] = this.heroTable[j - 1][1];
                this.unitStats[i][16] = this.heroTable[j - 1][2];
                this.unitStats[i][21] = this.heroTable[j - 1][3];
                this.unitStats[i][22] = this.heroTable[j - 1][4];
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
        this.groupC = new UnitLookup[3];
        this.bags = new UnitLookup[3];
        this.cellLists = new UnitLookup[19];
        for (int i = 0; i < 3; ++i) {
            this.armies[i] = new UnitLookup();
            this.bagsByTeam[i] = new UnitLookup();
            this.effectSlots[i] = new UnitLookup();
            this.groupC[i] = new UnitLookup();
            this.bags[i] = new UnitLookup();
            this.pendingLists[i] = new UnitLookup();
        }
        for (int i = 0; i < this.cellLists.length; ++i) {
            this.cellLists[i] = new UnitLookup();
        }
        this.discardGrid = new byte[6][this.flags.length];
        // These values are what initGroups later passes to loadTimeImages.
        this.panelY = 189;
        this.monthCount = 1;
        this.dayCount = 0;
    }
    
    // Reads the records of section n from the resource file s; earlier sections are skipped.
    private static short[][] loadTable(short[][] array, final String s, final int n) {
        // The stream starts with one header byte. Each skipped section begins with a short length,
        // so n = 2 skips two length-prefixed blocks, and a name of "npc" opens resource "/npc".
        try {
            final InputStream resourceAsStream = new Object().getClass().getResourceAsStream("/" + s);
            final DataInputStream dis;
            (dis = new DataInputStream(resourceAsStream)).readByte();
            for (int k = 0; k < n; ++k) {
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
    
}
