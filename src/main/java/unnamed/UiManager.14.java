/*
 * Holds unit, enemy and card stats in parallel arrays and per-unit id lists. releaseGroup empties
 * one enemy unit's cell list by handing its cards to a player group, a partner enemy or the
 * candidate list. scrollText moves the window of the "textbox0" child of the top button in
 * buttons, with stackDepth counting the open buttons. Both methods change shared fields in place:
 * cardStats field 22 records which enemy owns a card, and scrollState holds the scroll window.
 */
package unnamed;

public final class UiManager
extends BaseCanvas
implements Metrics, Anchors {
    private int cursor2;
    private int[][] unitStats;
    private UnitLookup[] groupC;
    private UnitLookup[] pendingLists;
    private UnitLookup[] cellLists;
    private int[][] enemyStats;
    private UnitLookup candidateList;
    private byte mode;
    private int adjustedForce;
    private byte extraFlagA = 0;
    private byte extraFlagB = 0;
    private byte extraFlagC;
    private byte extraFlagD;
    private byte flagX = 7;
    private byte flagY = 6;
    private byte endingType;
    private int column;
    private boolean autoCapture;
    private short[][] cardStats;
    /**
     * Slots used by scrollText: 0 is the first visible line, 1 is the pending direction (0 up, 1
     * down, -1 none), 3 is the line count, 4 is the number of visible lines and 5 is the last
     * visible line.
     */
    private short[] scrollState = new short[]{0, 0, 0, 0, 0, 0};
    public Button[] buttons;
    public int stackDepth = 0;
    /**
     * Empties cellLists[unit], sets the unit's tag enemyStats[unit][6] to 0 and sets autoCapture.
     * When resetFlag is 0, it also zeroes enemyStats[unit][9] and [10].
     */
    private void releaseGroup(int unit, int resetFlag) {
        if (this.enemyStats[unit][6] != 4 && this.enemyStats[unit][6] != 5) {
            // Keeps the last of the three unitStats rows whose field 24 matches the tag. If no row
            // matches, group 0 receives the cards.
            int groupIndex = 0;
            for (int i = 0; i < 3; ++i) {
                if (this.unitStats[i][24] != this.enemyStats[unit][6]) continue;
                groupIndex = i;
            }
            for (int i = 0; i < this.cellLists[unit].size; ++i) {
                // A card returned to a player group loses its owner, so field 22 becomes -1.
                this.cardStats[this.cellLists[unit].get((int)i)[0]][22] = (short)-1;
                this.groupC[groupIndex].addEntry(this.cellLists[unit].get((int)i));
            }
            // Drops pending entries whose first byte names this unit.
            for (int i = 0; i < this.pendingLists[groupIndex].size; ++i) {
                if (this.pendingLists[groupIndex].get((int)i)[0] != unit) continue;
                this.pendingLists[groupIndex].remove((int)i);
            }
            this.setupUnitSprite(unit);
        } else {
            int groupIndex = this.enemyStats[unit][6];
            this.setupUnitSprite(unit);
            // Tags 4 and 5 may be shared by several enemies. The last other enemy with the same
            // tag becomes the partner.
            int other = -1;
            for (int i = 0; i < this.enemyStats.length; ++i) {
                if (i == unit || this.enemyStats[i][6] != groupIndex) continue;
                other = i;
            }
            // When a partner exists, each card id moves to the partner's list and field 22 records
            // the partner's index.
            if (other != -1) {
                int count = this.cellLists[unit].size;
                for (int i = 0; i < count; ++i) {
                    byte b = this.cellLists[unit].get((int)i)[0];
                    this.cellLists[other].addId(b);
                    this.cardStats[this.cellLists[unit].get((int)i)[0]][22] = (short)other;
                }
            } else {
                // When no partner remains, fields 13, 20 and 8 are set on each card, its owner is
                // cleared, and its id goes to candidateList.
                for (int i = 0; i < this.cellLists[unit].size; ++i) {
                    this.cardStats[this.cellLists[unit].get((int)i)[0]][13] = 1;
                    this.cardStats[this.cellLists[unit].get((int)i)[0]][20] = 3;
                    this.cardStats[this.cellLists[unit].get((int)i)[0]][8] = 0;
                    this.cardStats[this.cellLists[unit].get((int)i)[0]][22] = (short)-1;
                    this.candidateList.addId(this.cellLists[unit].get((int)i)[0]);
                }
                if (groupIndex == 4) {
                    this.flagX = (byte)0;
                    this.extraFlagA = (byte)0;
                    this.extraFlagC = 3;
                    // endingType becomes 1 only when extraFlagC and extraFlagD are both 3 and
                    // unitStats rows 1 and 2 both have field 11 equal to 3.
                    if (this.unitStats[1][11] == 3 && this.unitStats[2][11] == 3 && this.extraFlagC == 3 && this.extraFlagD == 3) {
                        this.endingType = 1;
                    }
                    this.showMessage(GameStrings.eventMessages[53][0], 0);
                    this.queueAction((byte)5);
                } else if (groupIndex == 5) {
                    this.flagY = (byte)0;
                    this.extraFlagB = (byte)0;
                    this.extraFlagD = 3;
                    if (this.unitStats[1][11] == 3 && this.unitStats[2][11] == 3 && this.extraFlagC == 3 && this.extraFlagD == 3) {
                        this.endingType = 1;
                    }
                    this.showMessage(GameStrings.eventMessages[54][0], 0);
                    this.queueAction((byte)5);
                }
            }
        }
        // The list is cleared only after every branch above has finished reading it.
        this.cellLists[unit].clear();
        this.enemyStats[unit][6] = 0;
        this.autoCapture = true;
        if (resetFlag == 0) {
            this.enemyStats[unit][9] = 0;
            this.enemyStats[unit][10] = 0;
        }
    }

    private void scrollText() {
        this.scrollState[3] = (short)this.buttons[this.stackDepth - 1].getChild("textbox0").lineCount;
        this.scrollState[4] = (short)((TextArea)(TextArea)this.buttons[this.stackDepth - 1].getChild("textbox0")).visibleLines;
        // If every line fits in the box, nothing can scroll, so the pending request is cancelled.
        if (this.scrollState[3] <= this.scrollState[4]) {
            this.scrollState[1] = -1;
            return;
        }
        if (this.scrollState[1] == 0) {
            short[] arrs = this.scrollState;
            --arrs[0];
            short[] arrs2 = this.scrollState;
            --arrs2[5];
            // Moving up wraps to the end. With 10 lines and 4 visible, the window 0..3 becomes -1;
            // slot 5 is then set to 9 and slot 0 to 9-3=6.
            if (this.scrollState[0] < 0) {
                this.scrollState[5] = (short)(this.scrollState[3] - 1);
                this.scrollState[0] = (short)(this.scrollState[5] - (this.scrollState[4] - 1));
            }
            // The cursor jumps up by visibleLines-1 unless it is on the last line or already at
            // the top of the window. It is clamped at 0.
            if (this.buttons[this.stackDepth - 1].getChild("textbox0").cursor != this.scrollState[3] - 1 && this.buttons[this.stackDepth - 1].getChild("textbox0").cursor - this.scrollState[0] != 0) {
                ByteMap byteMap = this.buttons[this.stackDepth - 1].getChild("textbox0");
                byteMap.cursor -= this.scrollState[4] - 1;
                if (this.buttons[this.stackDepth - 1].getChild("textbox0").cursor < 0) {
                    this.buttons[this.stackDepth - 1].getChild("textbox0").cursor = 0;
                }
            }
        } else if (this.scrollState[1] == 1) {
            short[] arrs = this.scrollState;
            ++arrs[0];
            short[] arrs3 = this.scrollState;
            ++arrs3[5];
            // Moving down wraps to the start. With 10 lines and 4 visible, the window 6..9 becomes
            // 7..10; since 10 > 9, it resets to 0..3.
            if (this.scrollState[5] > this.scrollState[3] - 1) {
                this.scrollState[0] = 0;
                this.scrollState[5] = (short)(this.scrollState[4] - 1);
            }
            if (this.buttons[this.stackDepth - 1].getChild("textbox0").cursor != 0 && this.scrollState[5] - (int)this.buttons[this.stackDepth - 1].getChild("textbox0").cursor != 0) {
                ByteMap byteMap = this.buttons[this.stackDepth - 1].getChild("textbox0");
                byteMap.cursor += this.scrollState[4] - 1;
                // The cursor is clamped to the last line, lineCount-1.
                if (this.buttons[this.stackDepth - 1].getChild("textbox0").cursor > this.buttons[this.stackDepth - 1].getChild("textbox0").lineCount - 1) {
                    this.buttons[this.stackDepth - 1].getChild("textbox0").cursor = (byte)(this.buttons[this.stackDepth - 1].getChild("textbox0").lineCount - 1);
                }
            }
        }
        // The request is marked as used even if no move was made, and the button is redrawn with
        // the new window.
        this.scrollState[1] = -1;
        this.buttons[this.stackDepth - 1].refresh();
    }
}
