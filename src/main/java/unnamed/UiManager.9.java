/*
 * Runs a turn-based strategy loop over six unit slots, with unit data in `unitStats`, city data in
 * `enemyStats` and item, card and tactic lists per team. `advanceTurn` moves the active slot, and
 * each time the turn comes back to `activeIndex` it advances the calendar and grows every city.
 * `showEventDialog`, `resolveAction` and `executeAction` change those shared arrays, build a
 * message from `GameStrings`, and then pick the next step through `queueAction`/`setAction`.
 * `buildActionFlags` finds whether a tactic has a target: it searches for a unit or a city, or
 * checks `actionParams[2]`. `executeAction` reads its unit target from `pathResult[1]` and its
 * city target from `pathResult[2]`.
 */
package unnamed;

/**
 * The private methods change the fields below in place. The shown methods never copy or reallocate
 * these arrays, so every change is visible at once to every other method.
 */
public final class UiManager extends BaseCanvas implements UiCallback, GameCallback {
    /**
     * `pendingFlag` is written only in `executeAction` case 6, where it clears `unitStats` column
     * 20. `phase` is set to 2 each time `resolveAction` follows up with action 11.
     */
    private byte pendingFlag;        private byte phase;
    /**
     * `unitStats` rows are unit slots, and `advanceTurn` cycles slots 0 to 5. Column 24 indexes
     * `factionNames`, column 27 indexes `generalNames`, column 21 is the amount moved between
     * units, and column 11 equal to 3 makes a slot skipped. `activeIndex` is the slot whose turn
     * triggers the calendar step.
     */
    public int[][] grid;          private int[][] unitStats;       private byte activeIndex = 0;   private UnitLookup[] armies;      private UnitLookup[] bagsByTeam;
    /**
     * `effectSlots` holds tactic ids for each unit. `bags` and `bagsByTeam` hold item ids for each
     * unit. `discardGrid` rows receive copies of `flags`. `pendingLists` is checked for emptiness
     * for slots 0 to 2.
     */
    private UnitLookup[] bags;       private UnitLookup[] effectSlots; private UnitLookup[] pendingLists; private byte[][] discardGrid;
    /**
     * `enemyStats` rows are cities. Column 6 is the owning faction, where 0 means unowned. Column
     * 5 is matched against `growthTable`, column 4 indexes `cityNames`, and columns 9, 10 and 11
     * grow each round. `actionParams[0]` holds a task code and `actionParams[2]` a city index.
     */
    private byte activeUnit;         private byte[] actionParams;     private int[][] enemyStats;     private UnitLookup itemList;
    /**
     * `pathResult` has four entries. Index 1 is read as a target unit and index 2 as a target
     * city.
     */
    private short[][] terrain;       private short[] mapState;       private byte[] flags;           private byte[] pathResult = new byte[4];
    /**
     * `turnOrder[0]` and `turnOrder[1]` are the two parties of a type 11 event. `actionCounter` is
     * reset to 0 whenever the follow-up action is -3.
     */
    private byte[] turnOrder;        private byte chosenIndex;       private int actionCounter;      private byte mode;
    /**
     * `showEventDialog` zeroes `adjustedForce`, `adjustedGold` and `adjustCounter` before it opens
     * a city screen.
     */
    private byte actionType;         private byte menuIndex = 0;     private int adjustedForce;      private int adjustedGold;
    private int adjustCounter;       private boolean isBusy;        private boolean actionDone;     private boolean showScore;
    /**
     * `activeSlot` equal to -1 means no override. When it is set, `advanceTurn` computes reach for
     * that slot instead of `activeUnit`.
     */
    private boolean autoCapture;     private short[][] cardStats;     private short[][] boardStats;    private byte activeSlot = -1;
    /**
     * `panelY` counts full years and stops at 999. `monthCount` runs 1 to 12, and `dayCount` runs
     * 0 to 10.
     */
    private short panelY;        private byte monthCount;         private byte dayCount;
    /**
     * `autoBattle` is set when the month reaches 6. `resolveAction` reads `actionArgs` for special
     * factions, and `stackDepth` is set to 1 once per round.
     */
    private boolean autoBattle;      public int[] actionArgs;   public int stackDepth = 0;   public int pageIndex = 0;


    /**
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
            queueAction((byte) 19);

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
                openScreen(new String[]{"/uidata/zhujiemian.uid", "/uidata/luguochengchi.uid"},
                        new int[][]{{0, -1}, {2, -1}}, 2, null);

            } else {
                // `autoCapture` is true only for an unowned city, so an own city leaves it false.
                if (enemyStats[actionParams[2]][6] != 0) {
                    autoCapture = false;

                } else {
                    autoCapture = true;
                }
                openScreen(new String[]{"/uidata/zhujiemian.uid", "/uidata/chengneicaozuo.uid"},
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
                queueAction((byte) 4);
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
                queueAction((byte) 4);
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
        isBusy = false;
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
                    panelY++;
                    if (panelY >= 999) {
                        panelY = 999;
                        monthCount = 12;
                    }
                    enterStage((byte) 21);
                }
                // Runs on every month change, including a year wrap, so the displayed time follows
                // `panelY` and `monthCount`.
                loadTimeImages(panelY, monthCount);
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
            PathFinder.setCursor(mapState, unitStats, activeSlot, (byte) 1);

        } else {
            PathFinder.setCursor(mapState, unitStats, activeUnit, (byte) 1);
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
                            bags[teamIndex].removeAt(i2);
                            cardStats[armies[teamIndex].get(i)[0]][14] = boardStats[bags[teamIndex].get(i2)[0]][1];
                            // Column 17 is base column 1 plus the bonus in column 14. For example,
                            // a base of 30 with a bonus of 5 gives 35.
                            cardStats[armies[teamIndex].get(i)[0]][17] = (short) (cardStats[armies[teamIndex].get(i)[0]][1] + cardStats[armies[teamIndex].get(i)[0]][14]);
                        }
                    }
                } else {
                    for (int i3 = 0; i3 < bags[teamIndex].size; i3++) {
                        if (boardStats[bags[teamIndex].get(i3)[0]][2] != 0) {
                            cardStats[armies[teamIndex].get(i)[0]][12] = (short) bags[teamIndex].get(i3)[0];
                            boardStats[bags[teamIndex].get(i3)[0]][6] = 0;
                            boardStats[bags[teamIndex].get(i3)[0]][5] = (short) armies[teamIndex].get(i)[0];
                            bags[teamIndex].removeAt(i3);
                            cardStats[armies[teamIndex].get(i)[0]][15] = boardStats[bags[teamIndex].get(i3)[0]][2];
                            // Same rule for the other stat: column 18 is base column 2 plus bonus
                            // column 15.
                            cardStats[armies[teamIndex].get(i)[0]][18] = (short) (cardStats[armies[teamIndex].get(i)[0]][2] + cardStats[armies[teamIndex].get(i)[0]][15]);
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
                queueAction((byte) 10);
                // The attacker is marked state 2 and column 28 goes up by 2, for both special and
                // ordinary defenders.
                shadowStats[attackerIdx][11] = 2;
                shadowStats[attackerIdx][28] += 2;

                // Only on the `activeIndex` slot's turn is `flags` copied into `discardGrid`. When
                // `flags[4]` is 2, the active row also gets column 25 = 1 and column 26 = 0.
                if (activeUnit == activeIndex) {
                    for (int i = 0; i < flags.length; i++) {
                        discardGrid[activeUnit][i] = flags[i];
                        if (flags[4] == 2) {
                            shadowStats[activeUnit][25] = 1;
                            shadowStats[activeUnit][26] = 0;
                        }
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
            if (activeUnit == activeIndex) {
                for (int i = 0; i < flags.length; i++) {
                    discardGrid[activeUnit][i] = flags[i];
                    if (flags[4] == 2) {
                        shadowStats[activeUnit][25] = 1;
                        shadowStats[activeUnit][26] = 0;
                    }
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
                queueAction((byte) 10);

            } else if (actionArgs[0] == 2) {
                unitStats[defenderIdx][21] += actionArgs[1];
                showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[89][0]).append(actionArgs[1]).append(GameStrings.eventMessages[89][0]).toString(), 0);
                queueAction((byte) 10);
            }
        } else if (unitStats[attackerIdx][24] == 7) {
            // Faction 7 adds four tactics, mapping `actionArgs[2..5]` through `skillIds`. The
            // message names only the ones from `actionArgs[4]` and `[5]`.
            for (int i5 = 2; i5 < 6; i5++) {
                effectSlots[defenderIdx].add((byte) skillIds[actionArgs[i5]][0]);
            }
            showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[90][0]).append(GameStrings.tacticNames[skillIds[actionArgs[4]][0]]).append(GameStrings.eventMessages[90][1]).append(GameStrings.tacticNames[skillIds[actionArgs[5]][0]]).append(GameStrings.eventMessages[90][2]).toString(), 0);
            queueAction((byte) 10);

        } else if (unitStats[attackerIdx][24] == 8) {
            // Faction 8 hands over its whole column 21. The message is built before the attacker's
            // value is zeroed, so it still shows the amount given.
            unitStats[defenderIdx][21] += unitStats[attackerIdx][21];
            showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[defenderIdx][27]]).append(GameStrings.eventMessages[91][0]).append(GameStrings.factionNames[unitStats[defenderIdx][24]]).append(GameStrings.eventMessages[91][1]).append(unitStats[attackerIdx][21]).append(GameStrings.eventMessages[91][2]).toString(), 0);
            queueAction((byte) 10);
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
            actionFlags[1] = PathFinder.pickRandomNeighbor(terrain, unitStats, activeUnit, activeIndex);
            if (actionFlags[1] != -1) {
                actionFlags[0] = 1;
            }

        } else if (activeTask == 8 || activeTask == 11 || activeTask == 14 || activeTask == 17) {
            actionFlags[2] = PathFinder.pickRandomUnit(terrain, enemyStats, (byte) unitStats[activeUnit][24], activeIndex);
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
                    int randomFactionItem = SpriteTable.randomInt(0, bagsByTeam[pathResult[1]].size - 1);
                    byte itemIndex1 = bagsByTeam[pathResult[1]].get(randomFactionItem)[0];
                    boardStats[itemIndex1][6] = (short) unitStats[activeUnit][24];
                    bags[activeUnit].add(bagsByTeam[pathResult[1]].get(randomFactionItem));
                    bagsByTeam[activeUnit].add(bagsByTeam[pathResult[1]].get(randomFactionItem));
                    boardStats[itemIndex1][6] = (short) unitStats[pathResult[1]][24];

                    int j = 0;
                    // The target's `bags` list is searched by item id, because positions there
                    // need not match the random index used in `bagsByTeam`.
                    while (j < bags[pathResult[1]].size) {
                        if (bags[pathResult[1]].get(j)[0] != itemIndex1) {
                            j++;
                        } else {
                            bags[pathResult[1]].removeAt(j);
                            bagsByTeam[pathResult[1]].removeAt(randomFactionItem);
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
                    queueAction((byte) 5);
                    adjustScroll(0, chosenIndex, -1, activeUnit);
                    actionDone = true;
                    break;
                }
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.eventMessages[46][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.eventMessages[46][1]).append(GameStrings.tacticNames[activeTask]).append(GameStrings.eventMessages[46][2]).toString(), 0);
                queueAction((byte) 5);
                adjustScroll(0, chosenIndex, -1, activeUnit);
                actionDone = true;
                break;
            case 6:
                // Case 6 clears the active unit's column 20, sets action 11 and turns on
                // `showScore`.
                pendingFlag = 0;
                unitStats[activeUnit][20] = pendingFlag;
                setAction((byte) 11);
                adjustScroll(0, chosenIndex, -1, activeUnit);
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).toString(), 0);
                queueAction((byte) 5);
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
                    stackDepth[i] = SpriteTable.randomInt(4, 18);
                    while (stackDepth[i] == 14) {
                        stackDepth[i] = SpriteTable.randomInt(4, 18);
                    }
                }
                adjustScroll(0, chosenIndex, -1, activeUnit);
                effectSlots[activeUnit].add((byte) skillIds[stackDepth[0]][0]);
                effectSlots[activeUnit].add((byte) skillIds[stackDepth[1]][0]);
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.tacticNames[skillIds[stackDepth[0]][0]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.tacticNames[skillIds[stackDepth[1]][0]]).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                queueAction((byte) 5);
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
                    adjustScroll(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).append(y2MODD).append(GameStrings.tacticEffectMessages[activeTask][3]).append(y1MODD).append(GameStrings.tacticEffectMessages[activeTask][4]).toString(), 0);
                    queueAction((byte) 5);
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
                adjustScroll(0, chosenIndex, -1, activeUnit);
                showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(goldIncrease).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                queueAction((byte) 5);
                break;
            case 10:
                // Case 10 ignores the active unit as its own target. It moves one random tactic
                // from the target's list to the active unit, and an empty list shows the failure
                // text instead.
                if (pathResult[1] != activeUnit) {
                    if (effectSlots[pathResult[1]].size >= 1) {
                        int randomTactic = SpriteTable.randomInt(0, effectSlots[pathResult[1]].size - 1);
                        byte tacticId = effectSlots[pathResult[1]].get(randomTactic)[0];
                        effectSlots[activeUnit].add(effectSlots[pathResult[1]].get(randomTactic));
                        effectSlots[pathResult[1]].removeAt(randomTactic);
                        adjustScroll(0, chosenIndex, -1, activeUnit);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.tacticNames[tacticId]).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                    } else {
                        adjustScroll(0, chosenIndex, -1, activeUnit);
                        showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.eventMessages[46][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.eventMessages[46][1]).append(GameStrings.tacticNames[activeTask]).append(GameStrings.eventMessages[46][2]).toString(), 0);
                    }
                    queueAction((byte) 5);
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
                    adjustScroll(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).append(itemIndex).append(GameStrings.tacticEffectMessages[activeTask][3]).toString(), 0);
                    queueAction((byte) 5);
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
                    adjustScroll(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                    queueAction((byte) 5);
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
                    adjustScroll(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[unitStats[pathResult[1]][24]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(3).append(GameStrings.tacticEffectMessages[activeTask][2]).toString(), 0);
                    queueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
            case 17:
                if (enemyStats[pathResult[2]][6] != 0) {
                    // Case 17 removes 20% of an owned city's column 10. For example, 450 loses 90.
                    itemIndex = (enemyStats[pathResult[2]][10] * 20) / 100;
                    enemyStats[pathResult[2]][10] -= itemIndex;
                    adjustScroll(0, chosenIndex, -1, activeUnit);
                    showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[activeUnit][24]]).append(GameStrings.tacticEffectMessages[activeTask][0]).append(GameStrings.factionNames[enemyStats[pathResult[2]][6]]).append(GameStrings.tacticEffectMessages[activeTask][1]).append(GameStrings.cityNames[enemyStats[pathResult[2]][4]]).append(GameStrings.tacticEffectMessages[activeTask][2]).append(itemIndex).append(GameStrings.tacticEffectMessages[activeTask][3]).toString(), 0);
                    queueAction((byte) 5);
                    actionDone = true;
                    break;
                }
                return;
        }
    }
}
