/*
 * Handles one frame of key input for the current screen whenever input mode uiState[0] is 0,
 * branching on the screen state in uiState[1]. Depending on the screen, it moves a two-column item
 * cursor, cycles a six-way confirmation choice, steps a map cursor that scrolls the camera, or
 * takes a four-way direction choice. Fields carry state from frame to frame: holdCount throttles
 * held map keys, cursorCell and camera[0] track the cursor and the view, and pathResult keeps what
 * pathFinder.findTargetAt reported for the cursor cell. Results leave through setAction, queueAction,
 * showMessage and the public confirmSelection and exitRequest fields.
 */
package unnamed;

public final class UiManager 
        extends BaseCanvas implements Metrics, Anchors {

    public PathFinder pathFinder = null;

    /**
     * Only sprites[0] is read here; its gridSize gives the map size in cells and sets the camera
     * scroll limits.
     */
    public Sprite[] sprites = null;

    // [0] input mode, [1] current screen state.
    private byte[] uiState;
    /**
     * Counts frames that a map direction key has been held. A step happens when the count reaches
     * 3, and the count then drops to 1, so every further step needs two more frames.
     */
    private int holdCount;
    private byte activeCombatIndex;
    private int[] animFrames;
    private int[][] unitStats;
    private byte activeIndex = 0;
    private Inventory[] inventories;
    private byte activeUnit;
    private short[][] npcTable;
    private int[][] enemyStats;
    /**
     * camera[0][0] and camera[0][1] are the x and y scroll in pixels, changed in 36-pixel steps.
     * camera[0][4] to camera[0][7] act as the left, top, right and bottom cell limits once
     * computeMapBounds has run.
     */
    private short[][] camera;
    private byte[] actionFlags;
    /**
     * Map cursor, where [0] is the column and [1] is the row.
     */
    private byte[] cursorCell;
    /**
     * Filled by lookup: [0] == 1 marks a hit, and [1], [2] and [3] are indices, or -1 when nothing
     * of that kind is at the cell.
     */
    private byte[] pathResult = new byte[4];
    /**
     * Index into the active unit's inventory, laid out two per row: the row is itemCursor >> 1 and
     * the column is itemCursor % 2.
     */
    private byte itemCursor;
    private int extraValue;
    private byte extraFlag;
    private int extraCount;
    private int extraOffset;
    private boolean confirming;
    /**
     * Wraps within 0..5 and is stored plus one, so the chosen value is 1..6.
     */
    public byte confirmSelection = 0;
    public int exitRequest = 0;

    /**
     * Menu keys and selection are tested on keyState[0]. Map cursor movement is tested on
     * keyState[1] and is throttled by holdCount.
     */
    private void handleInput(int[] keyState) {
        if (uiState[0] == 0) {
            switch (uiState[1]) {

            case 0:
                return;

            case 2:
                // Two-column grid: left/right wrap inside the row, up/down wrap inside the column.
                if ((keyState[0] & KeyMap.INPUT_MASKS[3]) != 0) {
                    // Left stays inside the row. From 2 it moves to 1, which is below 2 (row 1 <<
                    // 1), so it wraps to 3.
                    int index = 0;
                    byte row = (byte) (itemCursor >> 1);
                    itemCursor--;

                    if (itemCursor < row << 1) {
                        itemCursor = (byte) ((row << 1) + 1);
                    }

                    return;
                }

                // Right stays inside the row. From 3 it moves to 4, which is above 3, so it wraps
                // to 2.
                if ((keyState[0] & KeyMap.INPUT_MASKS[4]) != 0) {
                    int index = 0;
                    byte row = (byte) (itemCursor >> 1);
                    itemCursor++;

                    if (itemCursor > (row << 1) + 1) {
                        itemCursor = (byte) (row << 1);
                    }

                    return;
                }

                if ((keyState[0] & KeyMap.INPUT_MASKS[1]) != 0) {
                    int index = 0;
                    byte column = (byte) (itemCursor % 2);
                    itemCursor -= 2;

                    if (itemCursor < 0) {
                        // Subtraction binds before the shifts, so this is the first index of the
                        // last row plus the column. With count 5 and cursor 0: 0 becomes -2, then
                        // wraps to 4.
                        itemCursor = (byte) ((inventories[activeUnit].count - 1 >> 1 << 1) + column);
                    }

                    return;
                }

                // Down wraps to the top of the same column. With count 5, cursor 4 becomes 6,
                // which is above 4, so it goes to 0.
                if ((keyState[0] & KeyMap.INPUT_MASKS[2]) != 0) {
                    int index = 0;
                    byte column = (byte) (itemCursor % 2);
                    itemCursor += 2;

                    if (itemCursor > inventories[activeUnit].count - 1) {
                        itemCursor = column;
                    }

                    return;
                }

                // Mask 5 is consumed on this screen and does nothing.
                if ((keyState[0] & KeyMap.INPUT_MASKS[5]) != 0) {
                    return;
                }

                if ((keyState[0] & KeyMap.INPUT_MASKS[7]) != 0) {
                    setAction((byte) 0);
                    return;
                }

                break;

            case 3:
                // Input is handled only while the inventory owner is the active unit.
                if (activeUnit == activeIndex) {

                    // Mask 7 restores and returns to the item grid, state 2.
                    if ((keyState[0] & KeyMap.INPUT_MASKS[7]) != 0) {
                        restore();
                        uiState[1] = 2;
                        return;
                    }

                    if (confirming) {

                        if ((keyState[0] & KeyMap.INPUT_MASKS[3]) != 0) {
                            confirmSelection--;

                            if (confirmSelection < 0) {
                                confirmSelection = 5;
                                return;
                            }

                            break;
                        }

                        if ((keyState[0] & KeyMap.INPUT_MASKS[4]) != 0) {
                            confirmSelection++;

                            if (confirmSelection > 5) {
                                confirmSelection = 0;
                                return;
                            }

                            break;
                        }

                        // The choice is written to both activeCombatIndex and
                        // unitStats[activeUnit][20] before action 10 is set. confirming is then
                        // cleared, so the next frame goes to the item path.
                        if ((keyState[0] & KeyMap.INPUT_MASKS[5]) != 0) {
                            activeCombatIndex = (byte) (confirmSelection + 1);
                            unitStats[activeUnit][20] = activeCombatIndex;
                            setAction((byte) 10);
                            confirming = false;
                            return;
                        }

                        break;
                    }

                    // When not confirming, the keys go to sortGroupsDescending with the first
                    // value of the item under itemCursor.
                    sortGroupsDescending(keyState, inventories[activeUnit].itemAt((int) itemCursor)[0]);
                    return;
                }

                break;

            case 7:
                // Map cursor movement and selection.
                if ((keyState[1] & KeyMap.INPUT_MASKS[1]) != 0) {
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

                if ((keyState[1] & KeyMap.INPUT_MASKS[2]) != 0) { // D - Down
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

                if ((keyState[1] & KeyMap.INPUT_MASKS[3]) != 0) { // L - Left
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

                if ((keyState[1] & KeyMap.INPUT_MASKS[4]) != 0) { // R - Right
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

                if ((keyState[0] & KeyMap.INPUT_MASKS[7]) != 0) { // Exit
                    // Resetting holdCount makes the next map entry start the throttle from zero.
                    holdCount = 0;
                    setAction((byte) 0);
                    exitRequest = 2;
                    return;
                }

                // Selection needs mask 5 or mask 6 on keyState[0]. Without either, the frame ends
                // here.
                if ((keyState[0] & KeyMap.INPUT_MASKS[5]) == 0 && (keyState[0] & KeyMap.INPUT_MASKS[6]) == 0) {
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
                        queueAction((byte) 20);
                        return;
                    }
                }

                break;

            case 10:
                return;

            case 11:
                return;

            case 12:
                // Each direction mask is accepted only when its actionFlags entry equals 1 to 4 in
                // order. The same number goes into unitStats[activeIndex][16]. If several keys are
                // down at once, the last match wins.
                if (activeUnit == 0) {

                    if (actionFlags[0] == 1 && (keyState[0] & KeyMap.INPUT_MASKS[1]) != 0) {
                        unitStats[activeIndex][16] = 1;
                        setAction((byte) 11);
                    }

                    if (actionFlags[1] == 2 && (keyState[0] & KeyMap.INPUT_MASKS[2]) != 0) {
                        unitStats[activeIndex][16] = 2;
                        setAction((byte) 11);
                    }

                    if (actionFlags[2] == 3 && (keyState[0] & KeyMap.INPUT_MASKS[3]) != 0) {
                        unitStats[activeIndex][16] = 3;
                        setAction((byte) 11);
                    }

                    if (actionFlags[3] == 4 && (keyState[0] & KeyMap.INPUT_MASKS[4]) != 0) {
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

}
