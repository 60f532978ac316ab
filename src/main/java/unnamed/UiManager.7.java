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
package unnamed;
import javax.microedition.lcdui.Image;

// Covers unit damage and attacks, target selection, sprite frame setup,
// the turn-step handler and time image loading.
public final class UiManager extends BaseCanvas implements Drawable, Renderable {

    public Sprite[] sprites = null;
    private byte phase;
    private int[][] cellStates;
    public int[][] cells;
    private int[][] unitStats;
    /**
     * Stays 0 in this code; runTurnStep compares it with activeUnit to choose between running a
     * task directly and showing its dialog.
     */
    private byte activeIndex = 0;
    private Encounter[] groupC;
    private byte activeUnit;
    private byte[] actionParams;
    private Encounter[] cellLists;
    private int[][] enemyStats;
    private Encounter candidateList;
    private Encounter candidateGroup;
    private Image[] iconImages = new Image[8];
    private byte[] flags;
    /**
     * Holds the two unit indices of the current fight. Indices below 3 take the card-scoring
     * paths, while indices of 3 and above are handled by their column 24 value.
     */
    private byte[] turnOrder;
    private short[] candidateIds;
    private short[] equipItems;
    private byte[] bagIndices;
    private byte attackMode;
    private int actionMargin;
    private byte choice;
    private int answerIndex;
    private int adjustedForce;
    /**
     * Card slot that selectTarget picks for an enemy of faction 4 or 5. attackUnit uses it as the
     * defender's card when such an enemy is attacked.
     */
    private byte lastSlot;
    /**
     * extraFlagA and extraFlagB replace the defender's column 31 in the damage formula against
     * faction 4 and faction 5 enemies. Both start at 0 here.
     */
    private byte extraFlagA = 0;
    private byte extraFlagB = 0;
    /**
     * One row per card slot. Column 20 is the value damage subtracts from and is clamped at zero,
     * columns 17 and 18 feed the two attack scores, and column 22 indexes the card's group in
     * cellLists or is -1.
     */
    private short[][] cardStats;
    /**
     * Counts runTurnStep calls since it was last set to 0 and stops at 50. Task data is rolled
     * only while it is 0, so setting it back to 0 starts a new step.
     */
    public int hoverIndex = 0;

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
                // therefore ends false exactly when the cellLists group has at least one member,
                // and only then is releaseGroup called with mode 0.
                while (i < cellLists[cardStats[targetSlot][22]].memberCount && cardStats[targetSlot][13] != 1) {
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
                // below atkA means A wins, otherwise a value below atkB means B wins, and anything
                // else is a draw. With atkA 30 and atkB 36, rolls 1 to 29 go to A, 30 to 35 go to
                // B, and 0 or 36 and up are draws. B can therefore win only when its score is the
                // higher one.
                int ratio = Dice.roll(0, atkA + atkB);
                int hpDrain = 0;

                if (ratio > 0 && ratio < atkA) {
                    if (!towerMode) {
                        // Damage grows with the column 17 gap and with the gap between the tens of
                        // each unit's column 31, scaled by a roll of 8 to 12 tenths. A gap of 2
                        // gives a factor of 3, columns 31 of 55 and 20 give 5 - 2 = 3, and a roll
                        // of 10 gives 3 * 3 * 10 / 10 = 9. Equal tens make the damage 0.
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - unitStats[unitB][31] / 10) * Dice.roll(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 4) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - extraFlagA / 10) * Dice.roll(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 5) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - extraFlagB / 10) * Dice.roll(8, 12) / 10;
                    }
                    damageUnit(slotB, hpDrain, unitB);

                    // actionParams[0] picks the follow-up. Kind 10 posts a message, queues action
                    // 10 and switches to action -3 with actionMargin reset. Kind 11 posts a
                    // message and passes the pair to resolveAction in reversed turn order with
                    // outcome 0.
                    if (actionParams[0] == 10) {
                        showMessage(GameStrings.cardNames[slotA] + GameStrings.eventMessages[18][0] + GameStrings.cardNames[slotB] + GameStrings.eventMessages[18][1] + GameStrings.factionNames[idxA] + GameStrings.eventMessages[18][2], 0);
                        queueAction((byte) 10);
                        setAction((byte) -3);
                        actionMargin = 0;
                    } else if (actionParams[0] == 11) {
                        showMessage(GameStrings.cardNames[slotA] + GameStrings.eventMessages[25][0] + GameStrings.cardNames[slotB] + GameStrings.eventMessages[25][1] + GameStrings.factionNames[idxB] + GameStrings.eventMessages[25][2], 0);
                        queueAction((byte) 10);
                        resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte) 0);
                    }
                } else if (ratio > 0 && ratio < atkB) {
                    if (!towerMode) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - unitStats[unitB][31] / 10) * Dice.roll(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 4) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - extraFlagA / 10) * Dice.roll(8, 12) / 10;
                    } else if (enemyStats[actionParams[2]][6] == 5) {
                        hpDrain = (1 + Math.abs(cardStats[slotA][17] - cardStats[slotB][17])) * Math.abs(unitStats[unitA][31] / 10 - extraFlagB / 10) * Dice.roll(8, 12) / 10;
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
                        showMessage(GameStrings.cardNames[slotB] + GameStrings.eventMessages[26][0] + GameStrings.cardNames[slotA] + GameStrings.eventMessages[26][1] + GameStrings.factionNames[idxA] + GameStrings.eventMessages[26][2], 0);
                        queueAction((byte) 10);
                        resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte) 1);
                    }
                } else {
                    if (actionParams[0] == 10) {
                        applyDamage(true, 50, 0, (byte) unitA);
                        setAction((byte) -3);
                        actionMargin = 0;
                    } else if (actionParams[0] == 11) {
                        showMessage(GameStrings.cardNames[slotA] + GameStrings.eventMessages[27][0] + GameStrings.cardNames[slotB] + GameStrings.eventMessages[27][1], 0);
                        queueAction((byte) 10);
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
                int luckRoll = Dice.roll(0, 1);
                if (luckRoll == 0) {
                    if (turnOrder[0] < 3) {
                        resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte) 0);
                    } else {
                        resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte) 0);
                    }
                } else {
                    int guardRoll = Dice.roll(0, 1);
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
                                showMessage(GameStrings.cardNames[unitStats[unitB][27]] + GameStrings.eventMessages[81][0], 0);
                            } else if (unitStats[unitA][24] == 7) {
                                showMessage(GameStrings.eventMessages[82][0] + GameStrings.cardNames[unitStats[unitB][27]] + GameStrings.eventMessages[82][1], 0);
                            } else if (unitStats[unitA][24] == 8) {
                                showMessage(GameStrings.cardNames[unitStats[unitB][27]] + GameStrings.eventMessages[83][0], 0);
                            }
                            queueAction((byte) 10);
                        } else if (unitB >= 3) {
                            if (unitStats[unitB][24] == 6) {
                                showMessage(GameStrings.cardNames[unitStats[unitA][27]] + GameStrings.eventMessages[81][0], 0);
                            } else if (unitStats[unitB][24] == 7) {
                                showMessage(GameStrings.eventMessages[82][0] + GameStrings.cardNames[unitStats[unitA][27]] + GameStrings.eventMessages[82][1], 0);
                            } else if (unitStats[unitB][24] == 8) {
                                showMessage(GameStrings.cardNames[unitStats[unitA][27]] + GameStrings.eventMessages[83][0], 0);
                            }
                            queueAction((byte) 10);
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
            int ratio = Dice.roll(0, atkB * enemyStats[actionParams[2]][10] * enemyStats[actionParams[2]][5]);

            if (ratio > 0 && ratio < atkA * lvlA) {
                enemyStats[actionParams[2]][10] = 0;
                // A success still costs the attacker column 29 times a 4 to 8 tenths roll. A
                // column 29 of 30 with a roll of 6 takes 18 from column 22, against the full 30
                // taken on failure.
                int drain = unitStats[turnOrder[0]][29] * Dice.roll(4, 8) / 10;
                unitStats[turnOrder[0]][22] -= drain;
                showMessage(GameStrings.factionNames[idxA] + GameStrings.eventMessages[21][0] + GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] + GameStrings.cityNames[enemyStats[actionParams[2]][4]] + GameStrings.eventMessages[21][1] + drain, 0);
                releaseGroup(actionParams[2], 1);
                resetUnit((int) activeUnit, (int) actionParams[2]);
                queueAction((byte) 10);
            } else {
                applyDamage(true, 200, 1, (byte) unitA);
                unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29];
                // A failure leaves the enemy in place but shrinks its column 10 by a 2 to 6 tenths
                // roll. A value of 50 with a roll of 4 loses 20 and drops to 30.
                enemyStats[actionParams[2]][10] -= enemyStats[actionParams[2]][10] * Dice.roll(2, 6) / 10;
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
                    for (int i = 0; i < groupC[unitA].memberCount; i++) {
                        if (cardStats[groupC[unitA].member(i)[0]][20] > 20 && point < (cardStats[groupC[unitA].member(i)[0]][17] << 1) + (cardStats[groupC[unitA].member(i)[0]][20] >> 1)) {
                            point = (cardStats[groupC[unitA].member(i)[0]][17] << 1) + (cardStats[groupC[unitA].member(i)[0]][20] >> 1);
                            b = i;
                        }
                    }
                    unitStats[unitA][27] = groupC[unitA].member(b)[0];
                } else {
                    for (int i = 0; i < groupC[unitA].memberCount; i++) {
                        if (cardStats[groupC[unitA].member(i)[0]][20] > 60) {
                            if (point < cardStats[groupC[unitA].member(i)[0]][17]) {
                                point = cardStats[groupC[unitA].member(i)[0]][17];
                                b = i;
                            }
                        }
                    }
                    unitStats[unitA][27] = groupC[unitA].member(b)[0];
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

            // Enemy cards need column 20 above 20. attackMode 2 scores them with column 17 and
            // attackMode 1 with column 18. Any other attackMode leaves member 0 chosen with a
            // score of 0.
            for (int i = 0; i < cellLists[actionParams[2]].memberCount; i++) {
                if (cardStats[cellLists[actionParams[2]].member(i)[0]][20] > 20) {
                    if (attackMode == 2) {
                        if (point < (cardStats[cellLists[actionParams[2]].member(i)[0]][17] << 1) + (cardStats[cellLists[actionParams[2]].member(i)[0]][20] >> 1)) {
                            point = (cardStats[cellLists[actionParams[2]].member(i)[0]][17] << 1) + (cardStats[cellLists[actionParams[2]].member(i)[0]][20] >> 1);
                            b = i;
                        }
                    }
                    if (attackMode == 1) {
                        if (point < (cardStats[cellLists[actionParams[2]].member(i)[0]][18] << 1) + (cardStats[cellLists[actionParams[2]].member(i)[0]][20] >> 1)) {
                            point = (cardStats[cellLists[actionParams[2]].member(i)[0]][18] << 1) + (cardStats[cellLists[actionParams[2]].member(i)[0]][20] >> 1);
                            b = i;
                        }
                    }
                }
            }

            // For a faction 4 or 5 enemy the card goes into lastSlot, truncated to a byte, instead
            // of into a unitStats row.
            if (enemyStats[actionParams[2]][6] != 4 && enemyStats[actionParams[2]][6] != 5) {
                unitStats[turnOrder[1]][27] = cellLists[actionParams[2]].member(b)[0];
            } else {
                lastSlot = (byte) cellLists[actionParams[2]].member(b)[0];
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
                    if (candidateList.memberCount <= 0) {
                        for (int i = 0; i < candidateIds.length; i++) {
                            candidateIds[i] = -1;
                        }
                    } else {
                        byte[] rarityCounts = new byte[5];
                        for (int i = 0; i < candidateList.memberCount; i++) {
                            if (cardStats[candidateList.member(i)[0]][9] == 1) {
                                rarityCounts[0]++;
                            } else if (cardStats[candidateList.member(i)[0]][9] == 2) {
                                rarityCounts[1]++;
                            } else if (cardStats[candidateList.member(i)[0]][9] == 3) {
                                rarityCounts[2]++;
                            } else if (cardStats[candidateList.member(i)[0]][9] == 4) {
                                rarityCounts[3]++;
                            } else if (cardStats[candidateList.member(i)[0]][9] == 5) {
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
                                candidateIds[0] = (short) (byte) (Dice.roll(0, rarityCounts[0] - 1));
                            } else {
                                candidateIds[0] = (short) (byte) (Dice.roll(0, candidateList.memberCount - 1));
                            }
                        } else if (unitStats[activeUnit][24] == 2) {
                            if (rarityCounts[1] > 0) {
                                candidateIds[0] = (short) (byte) (Dice.roll(rarityCounts[0], rarityCounts[0] + rarityCounts[1] - 1));
                            } else {
                                candidateIds[0] = (short) (byte) (Dice.roll(0, candidateList.memberCount - 1));
                            }
                        } else if (unitStats[activeUnit][24] == 3) {
                            if (rarityCounts[2] > 0) {
                                candidateIds[0] = (short) (byte) (Dice.roll(rarityCounts[0] + rarityCounts[1], rarityCounts[0] + rarityCounts[1] + rarityCounts[2] - 1));
                            } else {
                                candidateIds[0] = (short) (byte) (Dice.roll(0, candidateList.memberCount - 1));
                            }
                        }

                        // Dice is bounded to the list's indices and seeded with the first pick
                        // through push. The remaining entries are drawn from it, and finish closes
                        // the draw. candidateIds needs at least three entries.
                        if (candidateList.memberCount >= 3) {
                            Dice.setBounds((byte) 0, (byte) (candidateList.memberCount - 1));
                            Dice.push(candidateIds[0]);
                            for (int i = 1; i < candidateIds.length; i++) {
                                candidateIds[i] = (short) (byte) Dice.next();
                            }
                            Dice.finish();
                        } else if (candidateList.memberCount == 2) {
                            Dice.setBounds((byte) 0, (byte) (candidateList.memberCount - 1));
                            Dice.push(candidateIds[0]);
                            candidateIds[1] = (short) (byte) Dice.next();
                            candidateIds[2] = -1;
                            Dice.finish();
                        } else if (candidateList.memberCount == 1) {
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
                    Dice.setBounds((byte) 0, (byte) (candidateGroup.memberCount - 1));
                    int itemsToPick = 0;

                    // Six or more members yield 6 picks; fewer yield one less than the member
                    // count, so 4 members give 3 picks and 1 member gives none. Entries that are
                    // not filled stay at -1 from the reset.
                    if (candidateGroup.memberCount >= 6) {
                        itemsToPick = 6;
                    } else {
                        itemsToPick = candidateGroup.memberCount - 1;
                    }

                    for (int i = 0; i < equipItems.length; i++) {
                        equipItems[i] = -1;
                    }

                    for (int i = 0; i < itemsToPick; i++) {
                        equipItems[i] = (short) candidateGroup.member((int) (byte) Dice.next())[0];
                    }

                    Dice.finish();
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
                    answerIndex = Dice.roll(0, GameStrings.triviaQuestions.length - 1);
                }

                if (activeUnit != activeIndex) {
                    executeTask(taskID);
                }
            } else if (taskID == 8) {
                if (hoverIndex == 0) {
                    for (int i = 0; i < 6; i++) {
                        // Six indices are drawn from 4 up to the last bagItems index, so the first
                        // four bag entries are never offered. bagIndices must hold at least six
                        // entries.
                        bagIndices[i] = (byte) Dice.roll(4, bagItems.length - 1);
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
            // A -1 from Dice.digitAt sets the slot to null, which drops any image loaded there
            // earlier.
            if ((digit = Dice.digitAt(cycle, divisor)) == -1) {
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
            if ((digit = Dice.digitAt(timeChar, divisor)) == -1) {
                // Unlike the cycle digits, a -1 here loads the zero image, so both time slots
                // always hold an image.
                iconImages[i + 5] = loadImage("/time_0.png");
            } else {
                iconImages[i + 5] = loadImage("/time_" + digit + ".png");
            }
        }

        iconImages[7] = loadImage("/time_11.png");
    }
}
