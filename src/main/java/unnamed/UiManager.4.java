/*
 * Runs a game's per-tick turn flow on a canvas and keeps the shared tables it works on. updateTick
 * calls runStateMachine, which reads stateCodes[1] as the current step and moves between steps
 * with setAction. The camera scrolls through PathFinder.moveSprite while mapState[2] is above zero, and other steps
 * wait for that to finish. Rows 0..2 of unitStats are sides with armies. Rows 3..5 are extra units
 * that spawnUnit places in the first free row and removeUnit clears, shifting later rows down.
 * rankSlots scores the remaining sides into sortBuffer, and adjustScroll moves amounts between
 * gold, force and city fields.
 */
package unnamed;

public final class UiManager extends BaseCanvas implements Drawable, Renderable {
    /**
     * sprites[0].pivot is passed to every camera scroll, so index 0 must be set before the first
     * tick.
     */
    public Sprite[] sprites = null;

    // Index 1 holds the current step of the turn state machine.
    private byte[] stateCodes;
    /**
     * Counts ticks in step -2 once scrolling stops, and is reset there. adjustScroll also reads it
     * to pick a step of 10 or 100.
     */
    private int waitCounter;
    // Last die roll (1..6).
    private byte choice;
    // Stage index within the current action/animation sequence.
    private byte phase;
    /**
     * Index 5 receives the roll in step 10 from its tenth tick on.
     */
    private int[] animFrames;
    /**
     * Rows are indexed like npcTable rows and passed to setFrameRange when a city's level rises.
     */
    public int[][] cells;
    // Per-unit numeric stat block.
    private int[][] unitStats;
    // Player-controlled unit index.
    private byte playerIndex = 0;
    /**
     * An army's size adds to column 31 each turn and counts toward rankSlots scores.
     */
    private Party[] armies;
    /**
     * Step 0 picks one random entry from the active unit's list to execute.
     */
    private Party[] effectSlots;
    /**
     * Each entry's first value is an enemyStats row, and rankSlots sums columns 9 and 10 of those
     * rows.
     */
    private Party[] pendingLists;
    /**
     * Each row is replaced by a zeroed array of flags.length when removeUnit clears that unit row.
     */
    private byte[][] discardGrid;
    // Current active unit index.
    private byte activeUnit;
    // Parameter array for action handlers.
    private byte[] actionParams;
    /**
     * Column 4 is matched against enemyStats column 4. Column 2 must be within 0..2, and column 3
     * selects the frame offset.
     */
    private short[][] npcTable;
    /**
     * Columns 0 and 1 feed frame positions, 4 indexes cityNames, 5 is the level index, 6 is the
     * owner faction, where 0 skips the row, and 9 and 10 are summed by rankSlots.
     */
    private int[][] enemyStats;
    private short[][] layout;
    /**
     * Index 2 above zero keeps steps -2, -1 and 0 scrolling the camera.
     */
    private short[] mapState;
    /**
     * Step 12 scans the first four entries for nonzero candidates. Its length also sizes
     * discardGrid rows.
     */
    private byte[] flags;
    /**
     * Index 1 receives a unit target and index 2 an enemyStats row target in step 0.
     */
    private byte[] pathResult = new byte[4];
    /**
     * Multiplies and divides in adjustScroll mode 2, so it must stay nonzero.
     */
    private byte difficulty = 5;
    private byte chosenIndex;
    // Counter that delays start-of-turn actions.
    private int actionCounter;
    private byte mode;
    /**
     * Index 0 holds the acting unit and index 1 its target unit in step 0.
     */
    private byte[] lastPositions;
    private byte chosenSkill;
    private int adjustedForce;
    private int adjustedGold;
    private int adjustCounter;
    /**
     * Gains flagX on each player turn, capped at 100. With a gain of 7 the byte never exceeds 107
     * before the cap.
     */
    private byte extraFlagA = 0;
    private byte extraFlagB = 0;
    /**
     * A value of 3 drops the side-4 record from rankSlots. extraFlagD does the same for side 5.
     */
    private byte extraFlagC;
    private byte extraFlagD;
    /**
     * Per-turn gain for extraFlagA. It also stands in for army size in side 4's rankSlots record,
     * as flagY does for side 5.
     */
    private byte flagX = 7;
    private byte flagY = 6;
    /**
     * When false, step 0 rolls for a non-zero unit whose random effect did not execute.
     */
    private boolean actionDone;
    private short[][] cardStats;
    /**
     * Pairs of (faction, formation index) for spawned units, with -1 marking a free pair.
     * spawnUnit fills the first free pair and removeUnit shifts pairs down.
     */
    private byte[] randomRolls;
    /**
     * -1 when no spawned unit needs the camera. Otherwise step -3 routes to step -2 to show it.
     */
    private byte activeSlot = -1;
    private boolean autoBattle;
    private byte cursor;
    private int[] sortBuffer;

    /**
     * levelUp sets oldX, lossCount and drawCount to card columns 1, 2 and 3 before their rise.
     * height, casualties and newLevel hold the values after it.
     */
    public int oldX;
    public int lossCount;
    public int drawCount;
    public int height;
    public int casualties;
    public int newLevel;
    /**
     * Recreated with 7 slots by every spawnUnit call. Index 6 holds faction 8's starting gold.
     */
    public int[] actionArgs;

    /**
     * Reset to 0 each time step 10 hands over to step 11.
     */
    public int pageIndex = 0;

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
                        PathFinder.moveSprite(activeSlot, unitStats, (byte) 36,
                                (byte) 36, layout, 240, 280,
                                sprites[0].pivot, (byte) 1, mapState);
                    } else {
                        waitCounter++;

                        if (waitCounter > 10) {
                            activeSlot = -1;
                            waitCounter = 0;

                            PathFinder.setCursor(mapState, unitStats, activeUnit, (byte) 1);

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
                        PathFinder.moveSprite(activeUnit, unitStats, (byte) 36,
                                (byte) 36, layout, 240, 280,
                                sprites[0].pivot, (byte) 1, mapState);
                    } else {
                        // On the player's turn each owned city is checked for an upgrade. The
                        // first upgrade returns at once, so the step stays -1 and the gains below
                        // are skipped. The next tick checks again, and the gains run only on a
                        // tick that finds no upgrade.
                        if (activeUnit == playerIndex) {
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
                                            chosenSkill = (byte) i;

                                            // The threshold is shown divided by 10000, and the old
                                            // and new level names come from indexes level-1 and
                                            // level.
                                            showMessage(
                                                    new StringBuffer().append(GameStrings.factionNames[enemyStats[i][6]]).append(GameStrings.eventMessages[45][0]).append(GameStrings.cityLevelNames[enemyStats[i][5] - 1]).append(GameStrings.cityNames[enemyStats[i][4]]).append(GameStrings.eventMessages[45][1]).append(levelRequirements[j][1] / 10000).append(GameStrings.eventMessages[45][2]).append(GameStrings.cityLevelNames[enemyStats[i][5]]).append(GameStrings.eventMessages[45][3]).toString(), 0);

                                            queueAction((byte) 7);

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

                        if (activeUnit == playerIndex) {
                            extraFlagA += flagX;
                            extraFlagB += flagY;

                            if (extraFlagA > 100) {
                                extraFlagA = 100;
                            }
                            if (extraFlagB > 100) {
                                extraFlagB = 100;
                            }
                        }

                        // Cards in the active side's army with column 13 equal to 1 regain 5 of
                        // column 20, never above column 3.
                        if (activeUnit < 3) {
                            for (int i = 0; i < armies[activeUnit].size; i++) {
                                if (cardStats[armies[activeUnit].entryAt(i)[0]][13] == 1) {
                                    cardStats[armies[activeUnit].entryAt(i)[0]][20] += 5;

                                    if (cardStats[armies[activeUnit].entryAt(i)[0]][20] > cardStats[armies[activeUnit].entryAt(i)[0]][3]) {
                                        cardStats[armies[activeUnit].entryAt(i)[0]][20] = cardStats[armies[activeUnit].entryAt(i)[0]][3];
                                    }
                                }
                            }
                        }

                        // On the player's turn, every card whose column 8 is 4 or 5 also regains 5
                        // of column 20, up to column 3.
                        if (activeUnit == playerIndex) {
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

                        queueAction((byte) 5);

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
                        choice = (byte) Dice.range(1, 6);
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
                                chosenIndex = (byte) Dice.range(0, effectSlots[activeUnit].size - 1);

                                byte[] actionFlags = buildActionFlags(effectSlots[activeUnit].entryAt((int) chosenIndex)[0]);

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

                                    executeAction(effectSlots[activeUnit].entryAt((int) chosenIndex)[0]);
                                    // This break skips the camera scroll at the end of the step.
                                    break;
                                }
                            }

                            if (!actionDone) {
                                setAction((byte) 10);
                                choice = (byte) Dice.range(1, 6);
                                unitStats[activeUnit][20] = choice;
                            }
                        }
                    }

                    // Runs for unit 0, for rolls, and for units whose effect was not used.
                    PathFinder.moveSprite(activeUnit, unitStats, (byte) 36,
                            (byte) 36, layout, 240, 280,
                            sprites[0].pivot, (byte) 0, mapState);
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
                    byte pickIndex = (byte) Dice.range(0, 1);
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
     * before and after values. For example, column 1 at 50 gives oldX 50 and height 53.
     */
    private void levelUp(int city) {
        oldX = 0;
        lossCount = 0;
        drawCount = 0;

        height = 0;
        casualties = 0;
        newLevel = 0;

        oldX = cardStats[city][1];
        cardStats[city][1] += 3;

        cardStats[city][17] += 3;

        if (cardStats[city][1] > cardStats[city][4]) {
            cardStats[city][4] = cardStats[city][1];
        }

        height = cardStats[city][1];

        lossCount = cardStats[city][2];
        cardStats[city][2] += 3;

        cardStats[city][18] += 3;

        if (cardStats[city][2] > cardStats[city][5]) {
            cardStats[city][5] = cardStats[city][2];
        }

        casualties = cardStats[city][2];

        drawCount = cardStats[city][3];
        cardStats[city][3] += 10;

        cardStats[city][3] += 10;

        if (cardStats[city][3] > cardStats[city][6]) {
            cardStats[city][6] = cardStats[city][3];
        }

        newLevel = cardStats[city][3];

        // Columns 4, 5 and 3 are capped at 999 after the maxima are updated.
        if (cardStats[city][4] > 999) {
            cardStats[city][4] = 999;
        }
        if (cardStats[city][5] > 999) {
            cardStats[city][5] = 999;
        }
        if (cardStats[city][3] > 999) {
            cardStats[city][3] = 999;
        }

        // The message names the card's faction from column 8 and its general from column 0, then
        // queues action 18.
        showMessage(new StringBuffer().append(GameStrings.factionNames[cardStats[city][8]]).append(GameStrings.eventMessages[58][0]).append(GameStrings.generalNames[cardStats[city][0]]).append(GameStrings.eventMessages[58][1]).toString(), 0);

        queueAction((byte) 18);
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

        if (extraFlagC != 3) {
            count = (byte) (count + 1);
        }
        if (extraFlagD != 3) {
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
                    col9Total += enemyStats[pendingLists[side].entryAt(n)[0]][9];
                }

                col10Total = 0;
                for (n = 0; n < pendingLists[side].size; n++) {
                    col10Total += enemyStats[pendingLists[side].entryAt(n)[0]][10];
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

        // Side 4 uses flagX as its size and owns at most cities 0 and 1 (owner column 6 equal to
        // 4).
        if (extraFlagC != 3) {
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

            sortBuffer[row * icon] = flagX * 1000 + owned * 1000 + col9Total + col10Total;

            sortBuffer[row * icon + 1] = 4;
            sortBuffer[row * icon + 2] = flagX;
            sortBuffer[row * icon + 3] = owned;
            sortBuffer[row * icon + 4] = col9Total;
            sortBuffer[row * icon + 5] = col10Total;

            row++;
        }

        // Side 5 uses flagY and only city 5. Its record is written last, so row is not advanced.
        if (extraFlagD != 3) {
            int owned = 0;
            col9Total = 0;
            col10Total = 0;

            sortBuffer[row * icon] = 5;

            if (enemyStats[5][6] == 5) {
                owned++;

                col9Total = enemyStats[5][9];
                col10Total = enemyStats[5][10];
            }

            sortBuffer[row * icon] = flagY * 1000 + owned * 1000 + col9Total + col10Total;

            sortBuffer[row * icon + 1] = 5;
            sortBuffer[row * icon + 2] = flagY;
            sortBuffer[row * icon + 3] = owned;
            sortBuffer[row * icon + 4] = col9Total;
            sortBuffer[row * icon + 5] = col10Total;
        }

        sortGroupsDescending(sortBuffer, icon);
    }

    private void spawnUnit(byte player) {
        actionArgs = new int[7];
        // Formation entries are triples in formationTable, and the pool spans their indices
        // 0..length/3-1.
        Dice.fillPool((byte) 0, (byte) (formationTable.length / 3 - 1));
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

        // Also marks any formation whose first two values equal a side's columns 12 and 13.
        for (j = 0; j < 3; j++) {
            for (int k = 0; k < formationTable.length; k += 3) {
                if (unitStats[j][12] == formationTable[k]) {
                    if (unitStats[j][13] == formationTable[k + 1]) {
                        taken[i] = k / 3;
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
                Dice.removeFromPool(taken[k]);
            }
        }

        // The pool is cleared right after the draw whether or not a free row is found.
        int pick = Dice.drawFromPool();

        Dice.clearPool();

        // Places the unit in the first row 3..5 whose faction column 24 is 0. If none is free,
        // nothing changes beyond actionArgs.
        for (k = 3; k < 6; k++) {
            if (unitStats[k][24] == 0) {
                unitStats[k][24] = player;
                unitStats[k][11] = 0;

                unitStats[k][18] = formationTable[pick * 3];
                unitStats[k][19] = formationTable[pick * 3 + 1];

                // Columns 12 and 13 derive from the grid cell as cell*36+18. For example, column 2
                // gives 90.
                unitStats[k][12] = (short) (unitStats[k][18] * 36 + 18);
                unitStats[k][13] = (short) (unitStats[k][19] * 36 + 18);

                unitStats[k][16] = formationTable[pick * 3 + 2];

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

                // Faction 8 starts with 100 * Dice.range(10, 30) gold in column 21, also kept in
                // actionArgs[6].
                if (player == 8) {
                    actionArgs[6] = 100 * Dice.range(10, 30);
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

                queueAction((byte) 5);

                // A cleared row is a fresh 34-int array with status 3 and cell -100,-100, which
                // the ranking and spawn searches treat as empty.
                unitStats[i] = new int[34];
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

                        unitStats[i + 1] = new int[34];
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

                        discardGrid[i] = discardGrid[i + 1];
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

                    unitStats[i + 1] = new int[34];
                    discardGrid[i + 1] = new byte[flags.length];

                    unitStats[i + 1][24] = 0;
                    unitStats[i + 1][11] = 3;

                    unitStats[i + 1][18] = -100;
                    unitStats[i + 1][19] = -100;
                    unitStats[i + 1][17] = 9;

                    discardGrid[i] = discardGrid[i + 1];

                    randomRolls[0] = randomRolls[2];
                    randomRolls[1] = randomRolls[3];
                    randomRolls[2] = -1;
                    randomRolls[3] = -1;

                    if (unitStats[i + 2][24] != 0) {
                        System.arraycopy(unitStats[i + 2], 0, unitStats[i + 1], 0, unitStats[i + 1].length);

                        unitStats[i + 2] = new int[34];
                        discardGrid[i + 2] = new byte[flags.length];

                        unitStats[i + 2][24] = 0;
                        unitStats[i + 2][11] = 3;

                        unitStats[i + 2][18] = -100;
                        unitStats[i + 2][19] = -100;
                        unitStats[i + 2][17] = 9;

                        discardGrid[i + 1] = discardGrid[i + 2];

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
            unitStats[playerIndex][21] += adjustCounter;
            unitStats[playerIndex][22] -= adjustCounter * difficulty;

            if (unitStats[playerIndex][21] > adjustedGold + adjustedForce / difficulty) {
                unitStats[playerIndex][21] = adjustedGold + adjustedForce / difficulty;
                unitStats[playerIndex][22] = 0;
            } else if (unitStats[playerIndex][21] < 0) {
                unitStats[playerIndex][21] = 0;
                unitStats[playerIndex][22] = adjustedForce + adjustedGold * difficulty;
            }
        } else if (deny == 3) {
            // Moves gold between the player's column 21 and column 9 of the city at
            // actionParams[2]. Going past adjustedGold wraps to the player having 0 and the city
            // having all; going below 0 gives the player all.
            unitStats[playerIndex][21] += adjustCounter;
            enemyStats[actionParams[2]][9] -= adjustCounter;

            if (unitStats[playerIndex][21] > adjustedGold) {
                unitStats[playerIndex][21] = 0;
                enemyStats[actionParams[2]][9] = adjustedGold;
            } else if (unitStats[playerIndex][21] < 0) {
                unitStats[playerIndex][21] = adjustedGold;
                enemyStats[actionParams[2]][9] = 0;
            }
        } else if (deny == 4) {
            // The same transfer for force, using column 22, city column 10 and adjustedForce as
            // the bound.
            unitStats[playerIndex][22] += adjustCounter;
            enemyStats[actionParams[2]][10] -= adjustCounter;

            if (unitStats[playerIndex][22] > adjustedForce) {
                unitStats[playerIndex][22] = 0;
                enemyStats[actionParams[2]][10] = adjustedForce;
            } else if (unitStats[playerIndex][22] < 0) {
                unitStats[playerIndex][22] = adjustedForce;
                enemyStats[actionParams[2]][10] = 0;
            }
        }

        return adjustCounter;
    }
}
