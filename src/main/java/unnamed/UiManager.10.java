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
package unnamed;

public final class UiManager extends GameCanvas2
        implements Drawable, Renderable {
    public PathFinder pathFinder = null;
    /**
     * 0 after tactic 6, and hoverState + 1 (so 1 to 6) after a confirm in tactic 4; each time it
     * is also copied into column 20 of the selected unit's row.
     */
    private byte choice;
    /**
     * Passed to setFrameRange on every handleInput call, together with the cursor's pixel
     * position.
     */
    private int[] animFrames;
    /**
     * One row per unit. Columns 18 and 19 hold its cell column and row, 20 the stored choice, 21 a
     * quantity that tactics 9 and 11 move, and 24 an index into factionNames. Tactic 15 writes
     * columns 11 and 28.
     */
    private int[][] unitStats;
    private byte actingUnitIdx = 0;
    /**
     * Per-unit lists whose entries carry, at element 0, an id that indexes boardStats and
     * weaponNames; tactic 5 moves a random entry from the target's list to the selected unit's
     * list.
     */
    private UnitLookup[] bagsByTeam;
    /**
     * Second per-unit list of the same ids; tactic 5 adds the taken entry here as well as to
     * bagsByTeam.
     */
    private UnitLookup[] bags;
    /**
     * Per-unit lists whose entry ids index tacticNames; tactic 7 adds two ids to the selected
     * unit, and tactic 10 moves one from the target.
     */
    private UnitLookup[] effectSlots;
    private byte selected;
    /**
     * Records found by locate when it gets enemyStats. Column 4 indexes cityNames, column 6 holds
     * an owner faction (tactics 8, 11 and 17 skip 0), and columns 9 and 10 are values the tactics
     * cut by a percentage.
     */
    private int[][] enemyStats;
    /**
     * Row 0 holds the pixel scroll in columns 0 and 1 and the visible cell bounds in columns 4 to
     * 7, written by computeMapBounds. The cursor frame offset reads the row at actingUnitIdx.
     */
    private short[][] camera;
    /**
     * Element 0 is the cell column and element 1 the row. Each arrow step changes one by one and
     * clamps it to camera[0][4..7].
     */
    private byte[] cursorCell;
    /**
     * As handleInput reads it: element 0 is 1 on a hit, element 1 a unit index, element 2 an enemy
     * record index, and -1 means none.
     */
    private byte[] pathResult = new byte[4];
    private byte cursorIndex;
    private int labelCursor;
    private byte labelIndex;
    /**
     * Ten pending action ids, where 0 marks a free slot; enqueueAction fills them in order.
     */
    private byte[] actions = new byte[10];
    private String currentDialog = "";
    /**
     * Ten queued texts, where null marks a free slot; showMessage mode 0 fills them in order.
     */
    private String[] dialogNames = new String[10];
    private int adjustedForce;
    private boolean actionPending;
    /**
     * Rows picked by boardStats column 5. When tactic 5 takes an item, it restores column 17 from
     * column 1 or lowers column 18 by column 2, and clears columns 12, 14 or 15.
     */
    private short[][] cardStats;
    /**
     * Indexed by item id. Column 5 links to a cardStats row (0 means none), column 6 is written
     * with faction codes, and columns 1 and 2 decide which card column tactic 5 resets.
     */
    private short[][] boardStats;
    /**
     * Highlighted option of tactic 4, which wraps in the range 0 to 5.
     */
    public byte hoverState = 0;
    /**
     * Set to 1 when tactic 4 is confirmed; nothing else shown here writes it.
     */
    public int stackDepth = 0;

    // Puts the cursor on the acting unit for tactics that need a target, then clears the last lookup
    private void setCursor(byte selectedUnit) {
        // The eight listed ids are the tactics whose handleInput branch moves a cursor and calls
        // locate. Every other id leaves cursorCell where it was but still clears pathResult.
        switch (selectedUnit) {
            case 5:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 8:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 9:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 10:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 11:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 17:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 14:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
                break;
            case 15:
                cursorCell[0] = (byte) unitStats[actingUnitIdx][18];
                cursorCell[1] = (byte) unitStats[actingUnitIdx][19];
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
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == 0) {
                actions[i] = ac;
                break;
            }
        }
    }

    /**
     * Called once per input step. keys[0] is a bitmask checked against KeyMask.keyBits, and event
     * is the active tactic id. Because the key tests form an else-if chain, one call handles only
     * one key: the row keys win over the column keys, and those win over confirm.
     */
    private void handleInput(int[] keys, byte event) {
        // The frame x is the center of the cell to the right of the cursor, (col + 1) * 36 + 18,
        // and y is the cursor cell's center. When the cursor is six columns from the left bound, x
        // is pulled back 54 pixels. Example with zero scroll: column 6 gives 7 * 36 + 18 = 270,
        // past the 240-pixel width, and the shift gives 216.
        if (cursorCell[0] - camera[0][4] == 6) {
            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - 54 - camera[actingUnitIdx][0], cursorCell[1] * 36 + 18 - camera[actingUnitIdx][1]);
        } else {
            setFrameRange(animFrames, 0, (cursorCell[0] + 1) * 36 + 18 - camera[actingUnitIdx][0], cursorCell[1] * 36 + 18 - camera[actingUnitIdx][1]);
        }

        switch (event) {
            // Tactic 4 needs no target. The left and right column bits cycle hoverState through 0
            // to 5 with wraparound, and confirm stores the pick.
            case 4: {
                if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    hoverState--;
                    if (hoverState < 0) {
                        hoverState = 5;
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    hoverState++;
                    if (hoverState > 5) {
                        hoverState = 0;
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0) {
                    // Adding 1 keeps the stored choice above 0, the value tactic 6 writes to clear
                    // it.
                    choice = (byte) (hoverState + 1);
                    unitStats[selected][20] = choice;
                    adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                    stackDepth = 1;

                    setAction((byte) 10);
                }
                return;
            }
            // Tactic 5 takes a random item from another unit's bag; confirming on an empty cell,
            // on no unit or on the selected unit does nothing and leaves the tactic active.
            case 5: {
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    // locate gets unitStats and no enemy table, so only element 1 (a unit index)
                    // is checked below.
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != selected) {
                            // An empty bag goes to the else branch, which builds the failure text
                            // from eventMessages row 46 instead of moving anything.
                            if (bagsByTeam[pathResult[1]].count > 0) {
                                // The upper bound is count - 1, so the index always falls within
                                // the list.
                                final int index =
                                        SpriteTable.randomBetween
                                                (0, bagsByTeam[pathResult[1]].count - 1);
                                // The id is read before removeAt runs, because after removal the
                                // same index can point to another entry or past the end.
                                final byte n =
                                        bagsByTeam[pathResult[1]].get(index)[0];

                                // Both lines write column 6 of the taken item's boardStats row
                                // with a faction code taken from column 24 of a unit row.
                                boardStats[n][6] =
                                        (short) unitStats[selected][24];
                                bags[selected].add
                                        (bagsByTeam[pathResult[1]].get(index));
                                bagsByTeam[selected].add
                                        (bagsByTeam[pathResult[1]].get(index));
                                boardStats[n][6] =
                                        (short) unitStats[pathResult[1]][24];

                                // This scan looks through the target's bags list for entries whose
                                // id matches the taken item's id.
                                for (int i = 0;
                                     i < bags[pathResult[1]].count; i++) {
                                    if (bags[pathResult[1]].get(i)[0] == n) {
                                        bags[pathResult[1]].removeAt(index);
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
                                        cardStats[boardStats[n][5]][18] -=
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
                                        (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                                + GameStrings.tacticEffectMessages[event][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.tacticEffectMessages[event][1]
                                                + GameStrings.weaponNames[n]
                                                + GameStrings.tacticEffectMessages[event][2], 0);
                                enqueueAction((byte) 5);

                                adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);
                            } else {
                                showMessage
                                        (GameStrings.factionNames[unitStats[actingUnitIdx][24]] + GameStrings.eventMessages[46][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.eventMessages[46][1]
                                                + GameStrings.tacticNames[event]
                                                + GameStrings.eventMessages[46][2], 0);
                                enqueueAction((byte) 5);

                                adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);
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
                unitStats[selected][20] = choice;
                setAction((byte) 11);
                adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);
                showMessage(GameStrings.tacticEffectMessages[event][0], 0);
                enqueueAction((byte) 5);
                return;
            }
            // Tactic 7 also needs no target and gives the selected unit two random entries taken
            // from tacticTable rows 4 to 18.
            case 7: {
                final int[] indexOfCards = new int[2];
                for (int i = 0; i < indexOfCards.length; i++) {
                    indexOfCards[i] = SpriteTable.randomBetween(4, 18);
                    // Row 14 is rolled again until another row comes up. The two draws are
                    // independent, so both can land on the same row and add the same id twice.
                    while (indexOfCards[i] == 14) {
                        indexOfCards[i] = SpriteTable.randomBetween(4, 18);
                    }
                }
                adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);
                // Column 0 of the drawn tacticTable row is the id stored in the slot and also the
                // index into tacticNames for the message.
                effectSlots[selected].addId
                        ((byte) tacticTable[indexOfCards[0]][0]);
                effectSlots[selected].addId
                        ((byte) tacticTable[indexOfCards[1]][0]);
                setAction((byte) 2);
                showMessage
                        (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                + GameStrings.tacticEffectMessages[event][0]
                                + GameStrings.tacticNames[tacticTable[indexOfCards[0]][0]]
                                + GameStrings.tacticEffectMessages[event][1]
                                + GameStrings.tacticNames[tacticTable[indexOfCards[1]][0]]
                                + GameStrings.tacticEffectMessages[event][2], 0);
                enqueueAction((byte) 5);

                return;
            }
            // Tactic 8 targets an enemy record. It acts only when the record has a nonzero owner
            // that differs from the selected unit's faction in column 24.
            case 8: {
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6] != 0
                                && enemyStats[pathResult[2]][6]
                                != unitStats[selected][24]) {
                            // Integer math truncates: with column 9 at 250 and column 10 at 250,
                            // mal is 2 and dannopartici is 25. A column 9 value under 100 yields a
                            // mal of 0.
                            final int mal =
                                    enemyStats[pathResult[2]][9] * 1 / 100;
                            final int dannopartici =
                                    enemyStats[pathResult[2]][10] * 10 / 100;

                            enemyStats[pathResult[2]][9] -= mal;
                            enemyStats[pathResult[2]][10] -= dannopartici;

                            adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                            setAction((byte) 2);

                            showMessage
                                    (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2]
                                            + mal
                                            + GameStrings.tacticEffectMessages[event][3]
                                            + dannopartici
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
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != selected) {
                            // Truncating division: a value of 95 moves 9 and leaves the target
                            // with 86.
                            final int treno =
                                    unitStats[pathResult[1]][21] * 10 / 100;

                            unitStats[pathResult[1]][21] -= treno;
                            unitStats[selected][21] += treno;

                            adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                            setAction((byte) 2);

                            showMessage
                                    (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + treno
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
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != selected) {
                            if (effectSlots[pathResult[1]].count >= 1) {
                                final int index =
                                        SpriteTable.randomBetween
                                                (0, effectSlots[pathResult[1]].count - 1);
                                // The id is read before removeAt so the message can still name the
                                // entry once it has left the target's list.
                                final byte n =
                                        effectSlots[pathResult[1]].get(index)[0];

                                effectSlots[selected].add
                                        (effectSlots[pathResult[1]].get(index));
                                effectSlots[pathResult[1]].removeAt(index);

                                adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                                showMessage
                                        (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                                + GameStrings.tacticEffectMessages[event][0]
                                                + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                                + GameStrings.tacticEffectMessages[event][1]
                                                + GameStrings.tacticNames[n]
                                                + GameStrings.tacticEffectMessages[event][2], 0);
                            } else {
                                adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                                showMessage
                                        (GameStrings.factionNames[unitStats[actingUnitIdx][24]] + GameStrings.eventMessages[46][0]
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
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6] != 0

                                && enemyStats[pathResult[2]][6]
                                != unitStats[selected][24]) {
                            final int loss =
                                    enemyStats[pathResult[2]][9] * 10 / 100;
                            enemyStats[pathResult[2]][9] -= loss;
                            unitStats[selected][21] += loss;

                            adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                            showMessage
                                    (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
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
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6]
                                != unitStats[selected][24]) {
                            // The text is built before releaseGroup runs, so it uses the owner and
                            // city values as they stood before that call.
                            showMessage
                                    (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2], 0);
                            enqueueAction((byte) 5);

                            releaseGroup(pathResult[2], 1);
                            adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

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
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, unitStats, null);
                    if (pathResult[0] == 1) {
                        if (pathResult[1] != -1
                                && pathResult[1] != selected) {
                            final int mvBonus = 2;
                            final int respBonus = 3;
                            unitStats[pathResult[1]][11] = (byte) mvBonus;
                            unitStats[pathResult[1]][28] += respBonus;
                            adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);
                            showMessage
                                    (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[unitStats[pathResult[1]][24]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + respBonus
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
                if ((keys[0] & KeyMask.keyBits[1]) != 0) {
                    cursorCell[1]--;
                    if (cursorCell[1] < camera[0][5]) {
                        cursorCell[1] = (byte) camera[0][5];
                    }
                } else if ((keys[0] & KeyMask.keyBits[2]) != 0) {
                    cursorCell[1]++;
                    if (cursorCell[1] > camera[0][7]) {
                        cursorCell[1] = (byte) camera[0][7];
                    }
                } else if ((keys[0] & KeyMask.keyBits[3]) != 0) {
                    cursorCell[0]--;
                    if (cursorCell[0] < camera[0][4]) {
                        cursorCell[0] = (byte) camera[0][4];
                    }
                } else if ((keys[0] & KeyMask.keyBits[4]) != 0) {
                    cursorCell[0]++;
                    if (cursorCell[0] > camera[0][6]) {
                        cursorCell[0] = (byte) camera[0][6];
                    }
                } else if ((keys[0] & KeyMask.keyBits[5]) != 0
                        || (keys[0] & KeyMask.keyBits[6]) != 0) {
                    pathResult = pathFinder.findUnitAt(cursorCell, null, enemyStats);
                    if (pathResult[0] == 1) {
                        if (pathResult[2] != -1
                                && enemyStats[pathResult[2]][6] != 0

                                && enemyStats[pathResult[2]][6]
                                != unitStats[selected][24]) {
                            // Integer division makes values below 5 give a cut of 0.
                            final int danno =
                                    enemyStats[pathResult[2]][10] * 20 / 100;
                            enemyStats[pathResult[2]][10] -= danno;

                            adjustScroll((byte) 0, cursorIndex, -1, actingUnitIdx);

                            showMessage
                                    (GameStrings.factionNames[unitStats[actingUnitIdx][24]]
                                            + GameStrings.tacticEffectMessages[event][0]
                                            + GameStrings.factionNames[enemyStats[pathResult[2]][6]]
                                            + GameStrings.tacticEffectMessages[event][1]
                                            + GameStrings.cityNames[enemyStats[pathResult[2]][4]]
                                            + GameStrings.tacticEffectMessages[event][2]
                                            + danno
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

}
