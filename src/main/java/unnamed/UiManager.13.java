/*
 * Drives a stage-based game screen: `stage` picks what drawCurrentScreen paints and how pollInput
 * reads key bits, and enterStage moves between screens. Menu pages are loaded from resource paths
 * into a three-slot form stack by pushPage, which calls openForm for each page and records history
 * for up to ten pages. loadCachedImage keeps a fixed-size name/image cache shared by all forms,
 * and pruneLabels frees images not requested in mode 1 since the last prune. drawBoard layers tile
 * maps, entity tables and unit stats, then adds an overlay chosen by stateCodes[1]. awardUnit
 * moves values between unitStats and enemyStats after a capture and queues the follow-up actions.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class UiManager extends BaseCanvas implements Metrics, Anchors {
    /**
     * Current screen id. Negative ids (-5, -4, -2, -1) are real screens too, so do not treat a
     * negative stage as "unset".
     */
    private int stage;
    public KeyState controller = null;
    public GameCanvas app;
    public PathFinder pathFinder = null;
    public BattleView battle = null;
    public Sprite[] sprites = null;
    /**
     * Index 0 gates all stage-specific input in pollInput, which runs only when it is 0; index 1
     * selects the board overlay in drawBoard and is checked again on key release.
     */
    private byte[] stateCodes;
    /**
     * General counter handed to many draw calls; pollInput sets it to 100 on stage -1, and
     * clearBattle and handleKeyRelease zero it.
     */
    private int cursor2;
    private int[] animFrames;
    private int[][] cellStates;
    public int[][] cells;
    private int[][] unitStats;
    private byte activeIndex = 0;
    private UnitLookup[] armies;
    private UnitLookup[] groupC;
    private UnitLookup[] effectSlots;
    private UnitLookup[] pendingLists;
    private byte activeUnit;
    private byte[] actionParams;

    private short[][] npcTable;
    private UnitLookup[] cellLists;
    private int[][] enemyStats;
    private short[][] camera;
    /**
     * Fixed at 66 entries; every frame-based draw call receives this same array.
     */
    private Image[] frameImages = new Image[66];
    private Image[] befortImages;
    private Image[] extraImages;
    private Image[] iconImages = new Image[8];
    private byte[] flags;
    private byte[] cursorCell;
    /**
     * Four-byte result buffer handed to the cursor and label drawing in drawBoard.
     */
    private byte[] pathResult = new byte[4];
    private byte chosenIndex;
    private int actionCounter;
    private int cursorY;
    /**
     * Restored to 5 on every key release.
     */
    public byte maxTicks = 5;
    private byte mode;
    private boolean isFirstTurn = false;
    private int answerIndex;
    private int adjustedForce;
    private int adjustedGold;
    private int adjustCounter;
    private int opponentSlot;
    private int cursor3;
    private int battleType;
    private Image[] fontImages;
    private Image backImage;

    private int[][] headSlots;
    private int pendingDepth;
    private byte endingType;
    private Image[] menuImages;

    private Image exitLogo;
    private short[][] cardStats;
    private short[][] generalStats;
    private int dealCount;
    public boolean battleEnded;
    /**
     * Only 0 and 1 are used; stage -2 input wraps it between those two values.
     */
    public byte heroineIndex;
    /**
     * Two entries, one per portrait, positioned from label8 and label9 when the heroine changes.
     */
    private int[][] portraitPos;

    /**
     * Forty entries holding each of 1..40 exactly once: 1, 10, 19 and 30 first, then the rest in
     * ascending order. drawResultList receives it with the stats tables.
     */
    private int[] displayOrder = {
        1, 10, 19, 30,
        2, 3, 4, 5, 6, 7, 8, 9,
        11, 12, 13, 14, 15, 16, 17, 18,
        20, 21, 22, 23, 24, 25, 26,
        27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40
    };
    private boolean confirming;
    private Image[] buttonImages;
    /**
     * Two rows of nine values and two of seven; only drawTurnScreen reads them.
     */
    private int[][] layoutTable = {{0, 2, 3, 33, 68, 70, 72, 86, 0}, {0, 36, 37, 67, 68, 70, 72, 86, 0},
            {-100, -20, 200, -100, 200, 110, 40}, {-100, 260, 40, -100, 40, 130, 200}};
    private int[] counters = new int[6];
    public byte hoverState = 0;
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
    public Button[] buttons;
    /**
     * Number of active form slots; updateButtons walks this many, and input code treats
     * buttons[stackDepth - 1] as the top form.
     */
    public int stackDepth = 0;
    public Button[] menuButtons;
    public int menuCount = 0;
    /**
     * This array, layouts, layoutIndex, hitBoxes and coords form a ten-deep page history indexed
     * by pageIndex - 1 for the current page.
     */
    public String[][] labelStacks;
    public int pageIndex = 0;
    public int[][][] layouts;
    public int[] layoutIndex;
    public int[][] hitBoxes;
    public String[] pageStack;
    /**
     * Set to true by every pushPage.
     */
    public boolean skipRender = true;
    public int[] coords;
    /**
     * While set, the next key 48 press is consumed by handleKeyPress instead of reaching the
     * controller.
     */
    public boolean dirty;

    private void beginBattle() {
        // Enter stage 18 first, so drawCurrentScreen and pollInput route to the battle branches.
        // This needs a non-null battle, and clearBattle nulls it.
        enterStage((byte) 18);
        if (isFirstTurn) {
            BattleView.startMode = -6;
        } else {
            BattleView.startMode = -5;
        }
        battle.start();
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

        if (stage == 2 || stage == 22 || stage == 17) {
            // dealCount indexes the tip text, so it must stay within the bounds of
            // bigRichModeTips.
            app.drawDialog(extraImages, cursor2, GameStrings.bigRichModeTips[dealCount]);
        } else if (stage == 13) {
            app.drawContinuePrompt(backImage, frameImages, tileMap, Metrics.PROMPT_ANIM, Metrics.PROMPT_ANIM_X, Metrics.PROMPT_ANIM_Y, animFrames);
        } else if (stage == 4) {
            // Stage 4 lists generalStats with no army; stages 11 and 12 below list cardStats and
            // pass the active army.
            app.drawResultList(frameImages, tileMap, fontImages, generalStats, headSlots, displayOrder, 60, 60,
                    battleType, cursor2, Metrics.PROMPT_ANIM, Metrics.PROMPT_ANIM_X, Metrics.PROMPT_ANIM_Y, animFrames, null);
        } else if (stage == 11 || stage == 12) {
            app.drawResultList(frameImages, tileMap, fontImages, cardStats, headSlots, displayOrder, 60, 60,
                    battleType, cursor2, Metrics.PROMPT_ANIM, Metrics.PROMPT_ANIM_X, Metrics.PROMPT_ANIM_Y, animFrames, armies[activeIndex]);
        } else if (stage == -1) {
            app.fillScreen(0);
            // The intro uses group 0 of befortImages, and the skip hint is drawn over it.
            app.drawGroup(befortImages, groupCells, 0, Anchors.INTRO_ANIM, Anchors.INTRO_ANIM_X, Anchors.INTRO_ANIM_Y, animFrames);
            app.drawSkipHint();
        } else if (stage == 0) {
            app.drawTitle(menuImages, cursor2);
        } else if (stage == 1) {
            app.drawMenu(menuImages);
        } else if (stage == 10) {
            drawBoard();
            // endingType 2 plays group 15 and 1 plays group 14 over the board; any other value
            // shows the board alone.
            if (endingType == 2) {
                app.drawGroup(frameImages, tileMap, 15, Metrics.ENDING_ANIM, Metrics.ENDING_ANIM_X, Metrics.ENDING_ANIM_Y, animFrames);
            } else if (endingType == 1) {
                app.drawGroup(frameImages, tileMap, 14, Metrics.ENDING_ANIM, Metrics.ENDING_ANIM_X, Metrics.ENDING_ANIM_Y, animFrames);
            }
        } else if (stage == 8) {
            drawBoard();
        } else if (stage == 5) {
        } else if (stage == 15) {
            app.drawTurnScreen(buttonImages, frameImages, tileMap, Anchors.TURN_ANIM,
                    Anchors.TURN_ANIM_X, Anchors.TURN_ANIM_Y, animFrames, cursor2, layoutTable, counters);
        } else if (stage == 17) {
        } else if (stage == 18) {
            app.drawBattleScene(battle, frameImages, tileMap, Anchors.TURN_ANIM,
                    Anchors.TURN_ANIM_X, Anchors.TURN_ANIM_Y, animFrames, buttonImages, cursor2);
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
        app.drawTileLayerBuffered(frameImages, tileMap, sprites[0].layerData, camera, sprites[0].columns, sprites[0].rows, sprites[0].tileSize, sprites[0].scrollX, sprites[0].scrollY);
        app.drawEntities(frameImages, tileMap, Metrics.ENTITY_ANIM, Metrics.ENTITY_ANIM_X, Metrics.ENTITY_ANIM_Y, cells, camera);
        app.drawEntitiesByState(frameImages, tileMap, Metrics.ENTITY_ANIM, Metrics.ENTITY_ANIM_X, Metrics.ENTITY_ANIM_Y, cellStates, camera, enemyStats);

        if (activeUnit == 0) {
            app.drawTileLayer(frameImages, tileMap, sprites[1].layerData, camera, sprites[1].columns, sprites[1].rows, sprites[1].tileSize, sprites[1].scrollX, sprites[1].scrollY);
        }

        app.drawSortedUnits(frameImages, tileMap, unitStats, camera, tileCodes, tileVariants, tileExtras);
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
                    app.drawProgressStrip(hoverState, frameImages, tileMap);
                } else {
                    // The cursor is drawn only when the active unit is the one at activeIndex,
                    // using the first value of entry chosenIndex in that unit's effect list.
                    if (activeUnit == activeIndex) {
                        app.drawUnitByState(effectSlots[activeUnit].get((int) chosenIndex)[0], hoverState, cursorCell, camera, frameImages, tileMap, pathResult, Metrics.CURSOR_ANIM, Metrics.CURSOR_ANIM_X, Metrics.CURSOR_ANIM_Y, animFrames, activeUnit, enemyStats, unitStats);
                    }
                }
                break;
            case 7:
                app.drawUnitLabel(cursorCell, camera, frameImages, tileMap, pathResult, unitStats, enemyStats, npcTable, activeIndex, Metrics.CURSOR_ANIM, Metrics.CURSOR_ANIM_X, Metrics.CURSOR_ANIM_Y, animFrames);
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
                        app.drawCornerMarks(frameImages, tileMap, flags, unitStats, activeIndex, camera);
                    } else if (unitStats[activeUnit][16] == 3 || unitStats[activeUnit][16] == 4) {
                        app.drawCornerMarks(frameImages, tileMap, flags, unitStats, activeIndex, camera);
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
        controller.reset();
        // Common handling runs on every pass, even when stateCodes[0] blocks the stage-specific
        // handling below.
        handleCommonInput(keys);

        if (stateCodes[0] == 0) {
            if (stage == -2) {
                if ((keys[0] & KeyState.KEY_MASKS[3]) != 0) {
                    // With only 0 and 1 valid, the wrap makes left and right both toggle: 0 goes
                    // to -1, which wraps to 1, and 1 goes to 2, which wraps to 0.
                    heroineIndex--;
                    if (heroineIndex < 0) {
                        heroineIndex = 1;
                    }
                    // The top form plays the effect before the page is repopulated with the new
                    // heroine.
                    buttons[stackDepth - 1].playEffect(4);
                    populateScreen("/uidata/xuannvren.uid");
                } else if ((keys[0] & KeyState.KEY_MASKS[4]) != 0) {
                    heroineIndex++;
                    if (heroineIndex > 1) {
                        heroineIndex = 0;
                    }
                    buttons[stackDepth - 1].playEffect(8);
                    populateScreen("/uidata/xuannvren.uid");
                }

                // Portrait anchors sit at the horizontal centre and bottom edge of label8 and
                // label9. For example, x 20 and width 41 give 20 + (41 >> 1) = 40. Frames 16 and
                // 19 belong to heroine 0, and 18 and 17 to heroine 1.
                if ((keys[0] & KeyState.KEY_MASKS[4]) != 0 || (keys[0] & KeyState.KEY_MASKS[3]) != 0) {
                    if (heroineIndex == 0) {
                        setFrameRange(portraitPos[0], 16, buttons[stackDepth - 1].find("label8").x + (buttons[stackDepth - 1].find("label8").width >> 1), buttons[stackDepth - 1].find("label8").y + buttons[stackDepth - 1].find("label8").height);
                        setFrameRange(portraitPos[1], 19, buttons[stackDepth - 1].find("label9").x + (buttons[stackDepth - 1].find("label9").width >> 1), buttons[stackDepth - 1].find("label9").y + buttons[stackDepth - 1].find("label9").height);
                    } else if (heroineIndex == 1) {
                        setFrameRange(portraitPos[0], 18, buttons[stackDepth - 1].find("label8").x + (buttons[stackDepth - 1].find("label8").width >> 1), buttons[stackDepth - 1].find("label8").y + buttons[stackDepth - 1].find("label8").height);
                        setFrameRange(portraitPos[1], 17, buttons[stackDepth - 1].find("label9").x + (buttons[stackDepth - 1].find("label9").width >> 1), buttons[stackDepth - 1].find("label9").y + buttons[stackDepth - 1].find("label9").height);
                    }
                    return;
                }
            } else if (stage == -1) {
                if ((keys[0] & KeyState.KEY_MASKS[14]) != 0) {
                    cursor2 = 100;
                    return;
                }
            } else if (stage == 0) {
                if ((keys[0] & KeyState.KEY_MASKS[14]) != 0) {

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
            } else if (stage == 13) {
                if ((keys[0] & KeyState.KEY_MASKS[5]) != 0
                        || (keys[0] & KeyState.KEY_MASKS[6]) != 0) {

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
            } else if (stage == 8) {
                if (activeUnit == 0) {
                    handleBoardInput(keys);
                }

            } else if (stage == 5) {
            } else if (stage == 18) {
                // While battle.phase is 2, input is ignored entirely.
                if (battle.phase == 2) {
                    return;
                }

                // the pause screen takes no input here
                if ((stackDepth == 0) || (stackDepth > 0 && !pageStack[stackDepth - 1].equals("/uidata/zanting.uid"))) {
                    handleBattleInput(keys);
                }
            } else if (stage == 17) {
            } else if (stage == 4) {
                if ((keys[0] & KeyState.KEY_MASKS[14]) != 0) {
                    if (app.music != null) {
                        SoundManager.stopAll();
                    }
                    // The sound stops before switching to stage 5, which draws only the black
                    // fill.
                    enterStage((byte) 5);
                }
            } else if (stage == -4) {
                if ((keys[0] & KeyState.KEY_MASKS[6]) != 0) {
                    // stopped is set before the page opens and the MIDlet quits; key 7 instead
                    // returns to stage 1 with a single active form and the exit logo released.
                    app.stopped = true;
                    app.openUrl("http://wap.example/wapindex.asp?siteid=1000&classid=1824&path=download/index.asp&sid=");
                    app.midlet.quit();
                } else if ((keys[0] & KeyState.KEY_MASKS[7]) != 0) {
                    stackDepth = 1;

                    unloadExitLogo();
                    enterStage((byte) 1);
                }
            } else if (stage == -5) {
                if ((keys[0] & KeyState.KEY_MASKS[6]) != 0) {
                    app.stopped = true;
                    app.openUrl("http://wap.example/wapindex.asp?siteid=1000&classid=1824&path=download/index.asp&sid=");
                    app.midlet.quit();
                } else if ((keys[0] & KeyState.KEY_MASKS[7]) != 0) {
                    // Here both keys quit, but only key 6 opens the page first.
                    app.stopped = true;
                    app.midlet.quit();
                }
            } else if (stage == 11
                    || stage == 12) {
                if ((keys[0] & KeyState.KEY_MASKS[14]) != 0) {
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
                cursor2 = 0;
            }
        }
    }

    private void clearBattle() {
        // cursor2 is reset even when no battle exists, and repeated calls are harmless.
        cursor2 = 0;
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
            buttons = new Button[3];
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
            menuButtons = new Button[5];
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
        // stackDepth and its cursor3 go into index pageIndex - 1. On the very first push nothing
        // is saved.
        if (pageIndex > 0) {
            hitBoxes[pageIndex - 1] = extra;
            layoutIndex[pageIndex - 1] = stackDepth;
            coords[pageIndex - 1] = cursor3;
        }

        pageStack = pages;

        labelStacks[pageIndex] = pages;
        layouts[pageIndex] = layout;

        pageIndex++;
        // Each new page starts with cursor3 at 0.
        cursor3 = 0;
        for (int i = 0; i < pages.length; i++) {
            openForm(pages[i], layout[i][0], layout[i][1]);
        }

        // stackDepth is set only after every form is opened, so depth decides how many of the
        // loaded forms become active.
        stackDepth = depth;
        skipRender = true;
    }

    private int[] collectButtonIds() {
        // The array is always buttons.length long; entries after the first empty slot stay 0.
        int[] ids = new int[buttons.length];

        int i = 0;
        for (; i < buttons.length; i++) {
            if (buttons[i] == null) {
                break;
            }

            ids[i] = buttons[i].id;
        }

        return ids;
    }

    private void awardUnit(int attackerIndex, int targetIndex) {
        // Three or more members in the attacker's group means a capture; two or fewer means the
        // attacker absorbs the target's values instead, so exactly one branch always runs.
        if (groupC[attackerIndex].count >= 3) {
            // The target takes the owner value from attacker column 24, its sprite is refreshed,
            // and the target's id from column 4 is added to the attacker's pending list.
            enemyStats[targetIndex][6] = unitStats[attackerIndex][24];
            setupUnitSprite(targetIndex);
            pendingLists[attackerIndex].addId((byte) enemyStats[targetIndex][4]);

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
            int rr = SpriteTable.randomInt(1, groupC[attackerIndex].count - 1);
            cellLists[targetIndex].addEntry(groupC[attackerIndex].get(rr));
            cardStats[groupC[attackerIndex].get(rr)[0]][22] = (short) targetIndex;
            groupC[attackerIndex].removeAt(rr);

            showMessage(GameStrings.factionNames[unitStats[attackerIndex][24]] + GameStrings.eventMessages[24][0] + GameStrings.cityNames[targetIndex] + GameStrings.eventMessages[24][1], 0);

            // The attacker's column 30 is cleared, action 12 is queued, then action -3 is set with
            // actionCounter reset so the next step starts from zero.
            unitStats[attackerIndex][30] = 0;

            queueAction((byte) 12);
            setAction((byte) -3);
            actionCounter = 0;
        } else if (groupC[attackerIndex].count <= 2) {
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
}
