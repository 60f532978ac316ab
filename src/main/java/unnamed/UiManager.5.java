/*
 * Resolves turn outcomes for a board game with three player slots, where rows 0 to 2 of unitStats
 * hold each player's balance, faction and state, cardStats holds cards and enemyStats holds board
 * cells. applyDamage charges a player for landing on a cell and pays the cell's owner; a payer who
 * cannot cover the charge loses a card, and with too few cards falls through to handleResult and
 * clearSlot, which remove the player and return their cards and bags to the shared pools.
 * performRandomAction rolls one event that changes the active player's resources. Each step shows
 * a message with showMessage and then calls queueAction.
 */
package unnamed;

public final class UiManager extends GameCanvas2 implements Drawable, Renderable {

    private int stage;
    /**
     * One row per player slot, indexed 0 to 2: [21] is the balance, [22] a second resource, [23]
     * the value checked by handleResult, [24] a factionNames index, [27] a generalNames index, and
     * [11] the state, which is 3 after clearSlot.
     */
    private int[][] unitStats;
    /**
     * Slot of the player whose removal ends the game through clearSlot (endingType 2) rather than
     * clearing the slot.
     */
    private byte activeIndex = 0;
    /**
     * Per-slot lists of card ids; each entry's [0] indexes cardStats.
     */
    private UnitLookup[] armies;
    private UnitLookup[] bagsByTeam;
    /**
     * Per-slot card lists from which applyDamage takes a card first, before falling back to
     * armies.
     */
    private UnitLookup[] groupC;
    /**
     * Per-slot lists of bag ids that index boardStats; id 0 is never returned to candidateGroup.
     */
    private UnitLookup[] bags;
    /**
     * Per-slot lists of effect codes; updateEffect removes entries, and random event 4 adds one.
     */
    private UnitLookup[] effectSlots;
    /**
     * Per-slot lists of cell ids held by that player; clearSlot resets the owner fields of each
     * listed cell.
     */
    private UnitLookup[] pendingLists;
    private byte activeUnit;
    /**
     * Index [2] is the cell being charged in applyDamage.
     */
    private byte[] targetSlots;
    /**
     * Per-cell lists of the cards placed on that cell, indexed the same as enemyStats.
     */
    private UnitLookup[] cellLists;
    /**
     * One row per board cell: [4] is a cityNames index, [5] a cityLevelNames index, [6] the owning
     * faction (0 when free, and 4 or 5 for cells that keep the payment in [9]), and [8] the base
     * charge.
     */
    private int[][] enemyStats;
    /**
     * Pool that receives cards freed by clearSlot and applyDamage.
     */
    private UnitLookup candidateList;
    /**
     * Pool that receives bag ids freed by clearSlot.
     */
    private UnitLookup candidateGroup;
    /**
     * Items that random event 12 picks from; when it is empty, the event uses an amount instead.
     */
    private UnitLookup itemList;
    private byte dialogMode;
    private byte attackMode;
    private int actionCounter;
    private byte subMode;
    /**
     * [0] is the paying slot and [1] the slot owning the charged cell, both set in applyDamage's
     * skill path.
     */
    private byte[] lastPositions;
    private int moveStage;
    /**
     * Name index shown for the owner of cells whose faction is 4 or 5.
     */
    private byte lastSlot;
    /**
     * increaseTA and increaseTD must both be 3, together with an already cleared slot 1 or 2, for
     * clearSlot to set endingType 1.
     */
    private byte increaseTA;
    private byte increaseTD;
    /**
     * 0 until clearSlot sets 1 or 2.
     */
    private byte endingType;
    /**
     * One row per card: [0] is a faction tag (1, 10 or 19), [3] the base value that [20] is reset
     * to, [22] the cell the card sits on (-1 when none), and [13] a flag set to 1 when the card is
     * freed or revived.
     */
    private short[][] cardStats;
    private short[][] boardStats;
    /**
     * randomRolls[0] of -1 is the only value that lets performRandomAction accept events 12 to 14.
     */
    private byte[] randomRolls;
    /**
     * Holds the values that random events 12 to 14 pass out of performRandomAction alongside
     * spawnUnit.
     */
    public int[] actionArgs;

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
                    showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[43][0], 0);
                    clearSlot(unit);
                    setAction((byte) -3);
                    actionCounter = 0;
                } else if (unitStats[unit][23] == 0) {
                    showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[48][0], 0);

                } else {
                    // A positive value is shown inside the message, so for example 3 is printed
                    // between the two halves of message 47.
                    showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[47][0] + unitStats[unit][23] + GameText.eventMessages[47][1], 0);

                }
                queueAction((byte) 5);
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

                            showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[49][0] + GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[49][1], 0);
                            queueAction((byte) 5);
                            cardStats[army][20] = cardStats[army][19];
                            cardStats[army][13] = 1;
                        } else {
                            showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[50][0], 0);
                            queueAction((byte) 5);
                            showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[43][0], 0);
                            queueAction((byte) 5);
                            clearSlot(unit);
                        }
                    }
                } else if (action == 2) {
                    showMessage(GameText.factionNames[unitStats[unit][24]] + GameText.eventMessages[43][0], 0);
                    queueAction((byte) 5);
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
        if ((unitStats[1][11] == 3 || unitStats[2][11] == 3) && increaseTA == 3 && increaseTD == 3) {
            endingType = 1;
        }
        for (int i = 0; i < armies[unit].al_size; i++) {
            cardStats[armies[unit].get(i)[0]][13] = 1;
            // Each card gets its value back from [3], loses its cell with [22] = -1, and returns
            // to candidateList.
            cardStats[armies[unit].get(i)[0]][20] = cardStats[armies[unit].get(i)[0]][3];
            cardStats[armies[unit].get(i)[0]][8] = 0;
            cardStats[armies[unit].get(i)[0]][22] = -1;
            candidateList.add(armies[unit].get(i)[0]);
        }
        armies[unit].clear();

        groupC[unit].clear();
        for (int i = 0; i < bags[unit].al_size; i++) {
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
                cellLists[i].clear();
            }
        }
        for (int i = 0; i < pendingLists[unit].al_size; i++) {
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
     * With action 0, minePos is a list position to remove; with action 1, entries whose value
     * equals baseLevel are removed. Any other action does nothing.
     */
    private void updateEffect(int action, int minePos, int baseLevel, int unit) {
        if (action == 0) {
            effectSlots[unit].removeAt(minePos);
            return;
        }
        if (action == 1) {
            for (int c = 0; c < effectSlots[unit].al_size; c++) {
                if (effectSlots[unit].get(c)[0] == baseLevel) {
                    effectSlots[unit].removeAt(c);
                }
            }
        }
    }

    /**
     * Charges slot pA for landing on the cell in targetSlots[2]. The charge is the cell's [8]
     * scaled by f percent; for example, [8] = 300 with f = 200 gives 600, and with f = 50 gives
     * 150. f and size only choose which message is shown, while damageType allows skill 12 to
     * waive the charge.
     */
    private void applyDamage(boolean damageType, int f, int size, byte pA) {
        int symbolSize = unitStats[pA][27];
        attackMode = 3;
        int actual_damage = enemyStats[targetSlots[2]][8] * f / 100;

        int symbolType = 0;
        if (damageType) {
            // Records the owner of the target cell in lastPositions[1], for the case where a later
            // step needs both the payer and the receiver.
            for (byte i = 0; i < 3; i++) {
                if (enemyStats[targetSlots[2]][6] == unitStats[i][24]) {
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
                if (enemyStats[targetSlots[2]][6] != 4 && enemyStats[targetSlots[2]][6] != 5) {
                    for (int k = 0; k < 3; k++) {
                        if (enemyStats[targetSlots[2]][6] == unitStats[k][24]) {
                            symbolType = unitStats[k][27];
                        }
                    }
                } else {
                    symbolType = lastSlot;
                }

                if (f == 50) {
                    showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[20][0] + GameText.generalNames[symbolType] + GameText.eventMessages[20][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[20][2] + actual_damage + GameText.eventMessages[20][3], 0);
                    queueAction((byte) 5);

                } else if (f == 100) {

                    showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[35][0] + GameText.factionNames[enemyStats[targetSlots[2]][6]] + GameText.eventMessages[35][1] + actual_damage + GameText.eventMessages[35][2], 0);
                    queueAction((byte) 5);
                } else if (f == 200) {

                    if (size == 0) {
                        showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[19][0] + GameText.generalNames[symbolType] + GameText.eventMessages[19][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[19][2] + actual_damage + GameText.eventMessages[19][3], 0);
                        // The f = 200 messages are queued with 10 instead of 5.
                        queueAction((byte) 10);
                    } else if (size == 1) {
                        showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[22][0] + GameText.cityLevelNames[enemyStats[targetSlots[2]][5]] + GameText.cityNames[enemyStats[targetSlots[2]][4]] + GameText.eventMessages[22][1] + GameText.eventMessages[22][2] + actual_damage + GameText.eventMessages[22][3], 0);
                        queueAction((byte) 10);
                    }
                }
                if (pA == activeIndex) {
                    attackMode = 16;
                    showMessage(GameText.promptDialogues[14][0] + GameText.tacticNames[12] + GameText.promptDialogues[14][1], 0);
                    queueAction((byte) 4);
                    return;
                }
                updateEffect(1, -1, 12, activeUnit);
                showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.tacticEffectMessages[12][0] + actual_damage + GameText.tacticEffectMessages[12][1], 0);
                queueAction((byte) 5);
                return;
            }
        }

        // A payer who can cover the charge pays it in full to the owning slot's balance; on
        // faction 4 or 5 cells the payment is added to the cell's [9] instead.
        if (unitStats[pA][21] >= actual_damage) {
            unitStats[pA][21] -= actual_damage;

            if (enemyStats[targetSlots[2]][6] != 4 && enemyStats[targetSlots[2]][6] != 5) {
                for (int k = 0; k < 3; k++) {
                    if (enemyStats[targetSlots[2]][6] == unitStats[k][24]) {
                        unitStats[k][21] += actual_damage;
                        symbolType = unitStats[k][27];
                    }
                }
            } else {
                symbolType = lastSlot;
                enemyStats[targetSlots[2]][9] += actual_damage;
            }

            if (f == 50) {

                showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[20][0] + GameText.generalNames[symbolType] + GameText.eventMessages[20][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[20][2] + actual_damage + GameText.eventMessages[20][3], 0);
                queueAction((byte) 5);
            } else if (f == 100) {
                showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[35][0] + GameText.factionNames[enemyStats[targetSlots[2]][6]] + GameText.eventMessages[35][1] + actual_damage + GameText.eventMessages[35][2], 0);
                queueAction((byte) 5);
            } else if (f == 200) {
                if (size == 0) {
                    showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[19][0] + GameText.generalNames[symbolType] + GameText.eventMessages[19][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[19][2] + actual_damage + GameText.eventMessages[19][3], 0);
                    queueAction((byte) 10);
                } else if (size == 1) {
                    showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[22][0] + GameText.cityLevelNames[enemyStats[targetSlots[2]][5]] + GameText.cityNames[enemyStats[targetSlots[2]][4]] + GameText.eventMessages[22][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[22][2] + actual_damage + GameText.eventMessages[22][3], 0);
                    queueAction((byte) 10);
                }

            }
        } else {
            // the whole remaining balance goes to the attacker
            if (enemyStats[targetSlots[2]][6] != 4 && enemyStats[targetSlots[2]][6] != 5) {
                for (int k = 0; k < 3; k++) {
                    if (enemyStats[targetSlots[2]][6] == unitStats[k][24]) {
                        unitStats[k][21] += unitStats[pA][21];
                        symbolType = unitStats[k][27];
                    }
                }
            } else {
                enemyStats[targetSlots[2]][9] += unitStats[pA][21];
                symbolType = lastSlot;
            }

            if (f == 50) {
                showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[20][0] + GameText.generalNames[symbolType] + GameText.eventMessages[20][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[20][2] + actual_damage + GameText.eventMessages[20][3], 0);
                queueAction((byte) 5);
            } else if (f == 100) {
                showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[35][0] + GameText.factionNames[enemyStats[targetSlots[2]][6]] + GameText.eventMessages[35][1] + actual_damage + GameText.eventMessages[35][2], 0);
                queueAction((byte) 5);
            } else if (f == 200) {
                if (size == 0) {
                    showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[19][0] + GameText.generalNames[symbolType] + GameText.eventMessages[19][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[19][2] + actual_damage + GameText.eventMessages[19][3], 0);
                    queueAction((byte) 10);
                } else if (size == 1) {
                    showMessage(GameText.generalNames[symbolSize] + GameText.eventMessages[22][0] + GameText.cityLevelNames[enemyStats[targetSlots[2]][5]] + GameText.cityNames[enemyStats[targetSlots[2]][4]] + GameText.eventMessages[22][1] + GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[22][2] + actual_damage + GameText.eventMessages[22][3], 0);
                    queueAction((byte) 10);
                }
            }
            // The payer is now at 0 and loses one card: first from groupC, then from armies, and
            // handleResult runs with action 2 when armies has one card or fewer.
            unitStats[pA][21] = 0;

            // lose a random card, other than the first one
            if (groupC[pA].al_size > 1) {
                // Index 0 is excluded, so with a groupC of size 3 only positions 1 or 2 can be
                // drawn.
                int r = SpriteTable.randomInt(1, groupC[pA].al_size - 1);
                byte num = groupC[pA].get(r)[0];
                cardStats[groupC[pA].get(r)[0]][20] = cardStats[groupC[pA].get(r)[0]][3];
                cardStats[groupC[pA].get(r)[0]][8] = 0;
                candidateList.add(num);
                showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[36][0] + GameText.generalNames[num] + GameText.eventMessages[36][1], 0);
                queueAction((byte) 5);
                groupC[pA].removeAt(r);

                // The same card id is also removed from armies so that both lists stay in step.
                for (int i = 0; i < armies[pA].al_size; i++) {
                    if (armies[pA].get(i)[0] == num) {
                        armies[pA].removeAt(i);

                    }
                }
            } else if (armies[pA].al_size > 1) {
                int r = SpriteTable.randomInt(1, armies[pA].al_size - 1);
                byte num = armies[pA].get(r)[0];
                showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[36][0] + GameText.generalNames[num] + GameText.eventMessages[36][1], 0);
                queueAction((byte) 5);
                cardStats[num][20] = cardStats[num][3];
                cardStats[num][8] = 0;
                // the card was the last one holding its cell: the cell becomes free
                if (cellLists[cardStats[armies[pA].get(r)[0]][22]].al_size == 1) {
                    cellLists[cardStats[armies[pA].get(r)[0]][22]].clear();
                    enemyStats[cardStats[armies[pA].get(r)[0]][22]][9] = 0;
                    enemyStats[cardStats[armies[pA].get(r)[0]][22]][10] = 0;
                    enemyStats[cardStats[armies[pA].get(r)[0]][22]][6] = 0;

                    // After the cell's owner fields are reset, the cell's sprite is refreshed and
                    // the cell is dropped from the payer's pendingLists.
                    setupUnitSprite(cardStats[armies[pA].get(r)[0]][22]);
                    for (int i = 0; i < pendingLists[pA].al_size; i++) {
                        if (pendingLists[pA].get(i)[0] == cardStats[armies[pA].get(r)[0]][22]) {
                            pendingLists[pA].removeAt(i);
                        }
                    }
                    showMessage(GameText.factionNames[unitStats[pA][24]] + GameText.eventMessages[55][0] + GameText.cityLevelNames[enemyStats[cardStats[armies[pA].get(r)[0]][22]][5]] + GameText.cityNames[cardStats[armies[pA].get(r)[0]][22]] + GameText.eventMessages[55][1], 0);
                    queueAction((byte) 5);
                }

                armies[pA].removeAt(r);
            } else if (armies[pA].al_size <= 1) {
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

        if ((random_event = SpriteTable.randomInt(0, 0)) == 0) {
            boolean d = true;
            int button = 0;
            // events 12 to 14 are rolled again unless randomRolls[0] is -1
            while (d) {
                // Rolls of 12 to 14 are kept only when randomRolls[0] is -1; otherwise the loop
                // rolls again, so those events are skipped.
                if ((button = SpriteTable.randomInt(0, 14)) > 11 && button < 15) {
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
                for (int i = 0; i < armies[activeUnit].al_size; i++) {
                    cardStats[armies[activeUnit].get(i)[0]][20] = cardStats[armies[activeUnit].get(i)[0]][3];
                }
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0], 0);
            } else if (button == 1) {
                int gm = SpriteTable.randomInt(1, 30) * 10;
                unitStats[activeUnit][21] += gm;
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0] + gm + GameText.randomEventMessages[button][1], 0);
            } else if (button == 2) {
                int gm = SpriteTable.randomInt(2, 10) * 100;
                unitStats[activeUnit][21] += gm;
                showMessage(GameText.randomEventMessages[button][0] + GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][1] + gm + GameText.randomEventMessages[button][2], 0);
            } else if (button == 3) {
                int gm = SpriteTable.randomInt(1, 10) * 100;
                unitStats[activeUnit][22] += gm;
                showMessage(gm + GameText.randomEventMessages[button][0] + GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][1], 0);
            } else if (button == 4) {
                // Tactic 14 is excluded by re-rolling, and the effect added is the table's code
                // for the tactic, not the tactic index itself.
                int num = SpriteTable.randomInt(4, 18);
                while (num == 14) {
                    num = SpriteTable.randomInt(4, 18);
                }
                effectSlots[activeUnit].add((byte) unitTypeTable[num][0]);
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0] + GameText.tacticNames[num] + GameText.randomEventMessages[button][1], 0);
            } else if (button == 5) {
                int gm = SpriteTable.randomInt(1, 50) * 10;
                unitStats[activeUnit][21] -= gm;
                if (unitStats[activeUnit][21] < 0) {
                    unitStats[activeUnit][21] = 0;
                }
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0] + gm + GameText.randomEventMessages[button][1], 0);
            } else if (button == 6) {
                // Event 6 puts the player into state 2 and adds 2 to [28].
                unitStats[activeUnit][11] = 2;
                unitStats[activeUnit][28] += 2;
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0], 0);
            } else if (button == 7) {
                int gm = SpriteTable.randomInt(1, 5) * 100;
                unitStats[activeUnit][22] -= gm;
                if (unitStats[activeUnit][22] < 0) {
                    unitStats[activeUnit][22] = 0;
                }
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0] + gm + GameText.randomEventMessages[button][1], 0);
            } else if (button == 8) {
                // Event 8 only changes the action state, to -1.
                setAction((byte) -1);
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0], 0);
            } else if (button == 9) {
                // Event 9 raises both resources, and event 10 lowers both with each clamped at 0.
                int gm2 = SpriteTable.randomInt(5, 10) * 100;
                unitStats[activeUnit][22] += gm2;
                int gm1 = SpriteTable.randomInt(2, 8) * 100;
                unitStats[activeUnit][21] += gm1;
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0] + gm1 + GameText.randomEventMessages[button][1] + gm2 + GameText.randomEventMessages[button][2], 0);
            } else if (button == 10) {
                int gm2 = SpriteTable.randomInt(2, 4) * 100;
                unitStats[activeUnit][22] -= gm2;
                int gm1 = SpriteTable.randomInt(1, 3) * 100;
                unitStats[activeUnit][21] -= gm1;
                if (unitStats[activeUnit][22] < 0) {
                    unitStats[activeUnit][22] = 0;
                }
                if (unitStats[activeUnit][21] < 0) {
                    unitStats[activeUnit][21] = 0;
                }
                showMessage(GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][0] + gm1 + GameText.randomEventMessages[button][1] + gm2 + GameText.randomEventMessages[button][2], 0);
            } else if (button == 11) {
                int gm1 = SpriteTable.randomInt(1, 3) * 100;
                unitStats[activeUnit][21] -= gm1;
                if (unitStats[activeUnit][21] < 0) {
                    unitStats[activeUnit][21] = 0;
                }
                showMessage(GameText.randomEventMessages[button][0] + GameText.factionNames[unitStats[activeUnit][24]] + GameText.randomEventMessages[button][1] + gm1 + GameText.randomEventMessages[button][2], 0);
            } else if (button == 12) {

                spawnUnit((byte) 6);
                // actionArgs[1] is an itemList position when items exist and otherwise an amount
                // of 100 times the roll, so actionArgs[0] = 1 alone cannot tell the two apart.
                if (itemList.al_size > 0) {
                    actionArgs[0] = 1;
                    actionArgs[1] = SpriteTable.randomInt(0, itemList.al_size - 1);
                    showMessage(GameText.randomEventMessages[button][0] + GameText.weaponNames[itemList.get(actionArgs[1])[0]] + GameText.randomEventMessages[button][1], 0);
                } else {
                    actionArgs[0] = 1;
                    actionArgs[1] = 100 * SpriteTable.randomInt(10, 30);
                    showMessage(GameText.randomEventMessages[button][0] + actionArgs[1] + GameText.randomEventMessages[button][1], 0);
                }
            } else if (button == 13) {
                spawnUnit((byte) 7);
                // actionArgs[2] and [3] are fixed at 4, while [4] and [5] receive two table codes
                // drawn with the same re-roll on 14 as event 4.
                actionArgs[2] = 4;
                actionArgs[3] = 4;
                for (int i = 0; i < 2; i++) {
                    int num = SpriteTable.randomInt(4, 18);
                    while (num == 14) {
                        num = SpriteTable.randomInt(4, 18);
                    }
                    if (i == 0) {
                        actionArgs[4] = unitTypeTable[num][0];
                    } else if (i == 1) {
                        actionArgs[5] = unitTypeTable[num][0];
                    }
                }
                showMessage(GameText.randomEventMessages[button][0] + GameText.tacticNames[actionArgs[2]] + GameText.randomEventMessages[button][1] + GameText.tacticNames[actionArgs[3]] + GameText.randomEventMessages[button][2] + GameText.tacticNames[actionArgs[4]] + GameText.randomEventMessages[button][3] + GameText.tacticNames[actionArgs[5]] + GameText.randomEventMessages[button][4], 0);
            } else if (button == 14) {
                spawnUnit((byte) 8);
                // Event 14 shows actionArgs[6] without setting it here.
                showMessage(GameText.randomEventMessages[button][0] + actionArgs[6] + GameText.randomEventMessages[button][1], 0);
            }
            queueAction((byte) 5);
        }


    }

}
