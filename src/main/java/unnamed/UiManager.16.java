/*
 * UiManager keeps a stack of pages, each saved as parallel entries (labels, layout coordinates,
 * button positions, button count and scroll offset) at index pageIndex - 1. shiftCursor moves the
 * top button's highlight through a list that is longer than its visible window by changing
 * cursor3. It only wraps position once the offset is exhausted. restore steps back one page,
 * rebuilds its labels and button positions, then redraws the top label.
 */
package unnamed;

/**
 * Manages UI pages via a label/button stack system.
 */
public final class UiManager extends GameCanvas2 implements Drawable, Renderable {

    public BattleView battle = null;
    private int extraCounter;
    /**
     * Scroll offset of the top button list: how many items sit above the visible window; restored
     * from coords.
     */
    private int cursor3;
    private int extraState;
    public boolean battleEnded;
    public Button[] buttons;
    public int stackDepth = 0;
    public String[][] labelStacks;
    public int pageIndex = 0;
    public int[][][] layouts;
    public int[] layoutIndex;
    public int[][] hitBoxes;
    public String[] pageStack;
    public int[] coords;

    /**
     * Scrolls the button list of the top page. Returns false if only the scroll offset changed.
     *
     * @param cur0 number of items
     * @param m0   number of visible items
     * @param m1   scroll mode (1, -1, 0, 2 or -2)
     * @param m2   step for modes 2 and -2
     */
    private boolean shiftCursor(int cur0, int m0, int m1, int m2) {
        if (m1 == 1) {
            // Moving down from the last visible row scrolls first. For example, with 10 items, 4
            // visible, position 3 and cursor3 2: since 3 < 7, the offset becomes 3 and false is
            // returned. At cursor3 6 the test fails, so the offset resets and position becomes -1.
            if (cur0 > m0 && buttons[stackDepth - 1].position == m0 - 1) {
                if (buttons[stackDepth - 1].position < cur0 - cursor3 - 1) {
                    cursor3++;
                    return false;
                }
                cursor3 = 0;
                buttons[stackDepth - 1].position = -1;
            }
        } else if (m1 == -1) {
            if (cur0 > m0 && buttons[stackDepth - 1].position == 0) {
                if (cursor3 > 0) {
                    cursor3--;
                    return false;
                }
                // Moving up from the top row with no offset wraps to the end, for example offset
                // 10 - 4 = 6.
                buttons[stackDepth - 1].position = (byte) m0;
                cursor3 = cur0 - m0;
            }
        } else if (m1 == 0) {
            // Mode 0 only checks that offset plus position still names a real item.
            if (cursor3 + buttons[stackDepth - 1].position > cur0 - 1) {
                return false;
            }
        } else if (m1 == 2) {
            // Mode 2 pages forward by m2; if the offset overshoots the end, it resets to 0 and
            // position is adjusted by m2 minus step.
            if (cur0 > m0 && buttons[stackDepth - 1].position > m0 - 1 - m2) {
                if (buttons[stackDepth - 1].position < cur0 - cursor3 - 1) {
                    cursor3 += m2;
                    if (buttons[stackDepth - 1].position >= cur0 - cursor3 - 1) {
                        cursor3 = 0;
                        buttons[stackDepth - 1].position = (byte)
                                (buttons[stackDepth - 1].position - buttons[stackDepth - 1].step + m2);
                    }
                    return false;
                }
                cursor3 = 0;
                buttons[stackDepth - 1].position = (byte)
                        (buttons[stackDepth - 1].position - buttons[stackDepth - 1].step + m2 - m2);
            }
        } else if (m1 == -2) {
            // Mirror of mode 2: pages back by m2, wrapping to the end offset when the offset goes
            // negative.
            if (cur0 > m0 && buttons[stackDepth - 1].position < m2) {
                if (cursor3 > 0) {
                    cursor3 -= m2;
                    if (cursor3 < 0) {
                        buttons[stackDepth - 1].position = (byte)
                                (buttons[stackDepth - 1].position + buttons[stackDepth - 1].step - m2);
                        cursor3 = cur0 - m0;
                    }
                    return false;
                }
                buttons[stackDepth - 1].position = (byte)
                        (buttons[stackDepth - 1].position + buttons[stackDepth - 1].step + m2 - m2);
                cursor3 = cur0 - m0;
            }
        }
        return true;
    }

    /**
     * Removes an element, shifting the array and setting the last slot to -1.
     *
     * @param arr1  array to modify
     * @param index index of the element to remove
     */
    private static void removeAt(short[] arr1, int index) {
        // Removing the last index changes nothing, not even writing -1; length never shrinks.
        if (index != arr1.length - 1) {
            System.arraycopy(arr1, index + 1, arr1, index, arr1.length - 1 - index);
            arr1[arr1.length - 1] = (short) -1;
        }
    }

    /**
     * Restores previous page state on back navigation.
     * Decrements pageIndex, repopulates pageStack and buttons.
     */
    private void restore() {
        battleEnded = false;
        // Only acts with at least two saved pages; after decrementing, index pageIndex - 1 is the
        // page being returned to.
        if (pageIndex > 1) {
            pageIndex--;
            cursor3 = coords[pageIndex - 1];
            pageStack = labelStacks[pageIndex - 1];
            int[][] layout = layouts[pageIndex - 1];
            int[] positions = hitBoxes[pageIndex - 1];

            int i;
            for (i = 0; i < layout.length; i++) {
                // pageStack must hold at least layout.length labels.
                addLabel(pageStack[i], layout[i][0], layout[i][1]);
            }

            stackDepth = layoutIndex[pageIndex - 1];

            for (i = 0; i < stackDepth; i++) {
                buttons[i].position = (byte) positions[i];
            }
        }
        // Runs even when no page was popped, redrawing the current top label.
        if (stackDepth > 0) {
            populateScreen(pageStack[stackDepth - 1]);
        }
    }

}
