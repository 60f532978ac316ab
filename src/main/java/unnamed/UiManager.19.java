/*
 * Manages a game screen's widgets and the resource counts behind a battle. Widgets sit on a stack:
 * stackDepth counts the entries, and buttons[stackDepth - 1] with pageStack[stackDepth - 1] is the
 * top page that key handling flags and repopulates. Text helpers fill labels and paged text boxes,
 * padding so text lines up with a template or fills a whole line. Battle costs act on two sides:
 * canAfford reports a shortfall, but deductCost subtracts without checking, so a side's amount can
 * drop below zero unless canAfford is asked first.
 */
package unnamed;

public final class UiManager extends GameCanvas2
        implements Renderable, Updatable
{
    /**
     * refresh never sets dirty while this is 23.
     */
    private int stage;
    public KeyMask controller = null;
    public GameApp app;
    public Battle battle = null;
    private int cursor2;
    private int[][] unitStats;
    /**
     * Row of unitStats for the unit whose failed payment in spend ends the battle; deductCost
     * skips this row when charging side 1.
     */
    private byte activeIndex = 0;
    private AbilityHole[] holes;
    private byte[][] roleTable;
    private byte activeUnit;
    private byte[] turnOrder;
    private byte turnIndex;
    private int cursor;
    private int battleType;
    private int scrollPos;
    public boolean battleEnded;
    /**
     * handleKeys stores the scroll direction in element 1 before calling updateScroll: 0 for masks
     * 3 or 1, and 1 for masks 4 or 2.
     */
    private short[] scrollState = {0, 0, 0, 0, 0, 0};
    public int currentPage = 1;
    /**
     * When battleType is 1, deductCost lowers maxBet for side 0 and maxWidthB for side 1.
     */
    private int maxBet = 60;
    private int maxWidthB = 60;
    public Widget[] buttons;
    public int stackDepth = 0;
    public String[] pageStack;
    public boolean dirty;

    // Lays the words out under the label's template text; narrow[k] == 0 marks a word counted three columns per character
    private final String justifyText(String[] words, int panel, int labelIndex, int indent, int[] narrow)
    {
        String s = "";
        String str = null;
        String ch = "";
        // The template is the text of child "label" plus labelIndex, so labelIndex 3 reads
        // "label3".
        String template = (buttons[panel].findChild((new StringBuffer()).append("label").append(labelIndex).toString())).text;
        int pos = 0;
        int column = 0;
        int width = 0;
        int word = 0;
        // An indent of -1 means no leading word. Any other value writes that many spaces and then
        // words[0], so the first template word is filled from words[1].
        if(indent != -1)
        {
            for(int k = 0; k < indent; k++)
            {
                s = (new StringBuffer()).append(s).append(" ").toString();
                pos++;
                width++;
            }

            s = (new StringBuffer()).append(s).append(words[0]).toString();
            width += words[0].length() * (narrow[0] != 0 ? 1 : 3);
            word++;
        }
        // pos is incremented before each read, so template character 0 is never examined.
        while(pos < template.length() - 1) 
        {
            pos++;
            if(template.length() > pos + 1)
                ch = template.substring(pos, pos + 1);
            if(!ch.equals(" "))
            {
                // Each character of a template word moves column on by three and each space by
                // one, which gives the column where the word starts.
                int wordStart = column;
                do
                {
                    if(ch.equals(" ") || pos >= template.length() - 1)
                        break;
                    pos++;
                    column += 3;
                    if(template.length() > pos + 1)
                        ch = template.substring(pos, pos + 1);
                } while(true);
                // Pads the output until its width reaches the word's start column. For example, a
                // word starting at column 6 after output 3 wide gets three spaces. If the output
                // is already wider, gap is negative and nothing is added.
                int gap = wordStart - width;
                for(int k = 0; k < gap; k++)
                {
                    s = (new StringBuffer()).append(s).append(" ").toString();
                    width++;
                }

                // words and narrow need one entry for each template word, plus one when an indent
                // is given, or this index runs past the arrays.
                s = (new StringBuffer()).append(s).append(words[word]).toString();
                width += words[word].length() * (narrow[word] != 0 ? 1 : 3);
                word++;
            } else
            {
                column++;
            }
        }
        return s;
    }

    private final boolean spend(int refund, int amount, boolean flag)
    {
        // With flag set, amount is credited to column 21 and the result is false.
        if(flag)
        {
            unitStats[refund][21] += amount;
        } else
        {
            // Charges only when the whole amount is available. For example, a balance of 10
            // against 15 stays 10 and returns false.
            if(unitStats[refund][21] >= amount)
            {
                unitStats[refund][21] -= amount;
                return true;
            }
            // Only a shortfall by the unit at activeIndex ends the battle. The message starts with
            // the name indexed by that unit's column 24, and action 8 is queued.
            if(refund == activeIndex)
            {
                battleEnded = true;
                showMessage((new StringBuffer()).append(Assets.unitNames[unitStats[refund][24]]).append(Assets.eventMessages[0][0]).toString(), 0);
                queueAction((byte)8);
            }
        }
        return false;
    }

    private final void deductCost(byte player, int costIndex)
    {
        if(player == 0)
        {
            // Indexes 1 to 40 all charge costs[0]. Above 40 the charge is costs[costIndex - 40],
            // so 43 charges costs[3]. An index of 0 or less charges nothing.
            if(costIndex <= 40 && costIndex > 0)
            {
                battle.first.amount -= costs[0];
                if(battleType == 0)
                    unitStats[activeUnit][31] -= costs[0];
                else
                if(battleType == 1)
                    maxBet -= costs[0];
            } else
            if(costIndex > 40)
            {
                battle.first.amount -= costs[costIndex - 40];
                if(battleType == 0)
                    unitStats[activeUnit][31] -= costs[costIndex - 40];
                else
                if(battleType == 1)
                    maxBet -= costs[costIndex - 40];
            }
        } else
        if(player == 1)
        {
            if(costIndex <= 40 && costIndex > 0)
            {
                battle.second.amount -= costs[0];
                if(battleType == 0)
                {
                    // Side 1 charges the first of turnOrder[0] and turnOrder[1] that is not
                    // activeIndex.
                    if(turnOrder[0] != activeIndex)
                        unitStats[turnOrder[0]][31] -= costs[0];
                    else
                    if(turnOrder[1] != activeIndex)
                        unitStats[turnOrder[1]][31] -= costs[0];
                } else
                if(battleType == 1)
                    maxWidthB -= costs[0];
            } else
            if(costIndex > 40)
            {
                battle.second.amount -= costs[costIndex - 40];
                if(battleType == 0)
                {
                    if(turnOrder[0] != activeIndex)
                        unitStats[turnOrder[0]][31] -= costs[costIndex - 40];
                    else
                    if(turnOrder[1] != activeIndex)
                        unitStats[turnOrder[1]][31] -= costs[costIndex - 40];
                } else
                if(battleType == 1)
                    maxWidthB -= costs[costIndex - 40];
            }
        }
    }

    private final boolean canAfford(byte player, int costIndex)
    {
        if(player == 0)
        {
            // Returns true when the side is short. Only side 0 gets message 30 and queued action
            // 8; side 1 fails with no message.
            if(costIndex <= 40 && costIndex > 0)
            {
                if(battle.first.amount < costs[0])
                {
                    showMessage(Assets.eventMessages[30][0], 0);
                    queueAction((byte)8);
                    return true;
                }
            } else
            if(costIndex > 40)
                if(battle.first.amount < costs[costIndex - 40])
                {
                    showMessage(Assets.eventMessages[30][0], 0);
                    queueAction((byte)8);
                    return true;
                }
        } else
        if(player == 1)
            if(costIndex <= 40 && costIndex > 0)
            {
                if(battle.second.amount < costs[0])
                    return true;
            } else
            if(costIndex > 40)
            {
                if(battle.second.amount < costs[costIndex - 40])
                    return true;
            }
        return false;
    }

    public final void refresh()
    {
        if(!dirty && stage != 23)
            dirty = true;
        // Pauses all sound only when music is present, then clears controller so held keys are not
        // acted on after the refresh.
        if(app.music != null)
            SoundManager.pauseAll();
        controller.clear();
    }

    /**
     * Sets the text once so textLength is measured, then sets it again padded with commas to fill
     * the last line.
     */
    private final void setControlText(int i, String s, String s1)
    {
        (buttons[i].findChild(s)).lineIndex = 0;
        (buttons[i].findChild(s)).setText(s1);
        (buttons[i].findChild(s)).setText(padWithCommas(s1, (buttons[i].findChild(s)).textLength % ((TextArea)buttons[i].findChild(s)).charsPerLine, ((TextArea)buttons[i].findChild(s)).charsPerLine));
        (buttons[stackDepth - 1]).lineIndex = (byte)(((TextArea)buttons[i].findChild(s)).charsPerLine - 1);
    }

    private static final String padWithCommas(String s, int i, int j)
    {
        if(i > 0)
        {
            // i is the length left over on the last line. With charsPerLine 10 and length 23, i is
            // 3 and eight commas are added. A remainder of 0 adds nothing.
            for(int k = 0; k < j - i + 1; k++)
                s = (new StringBuffer()).append(s).append(",").toString();

        }
        return s;
    }

    private final void showPageCount(String s, int i, int j)
    {
        setControlText(i, "textbox0", s);
        // j counts full pages; a partial last line adds one more.
        if((buttons[i].findChild("textbox0")).textLength % ((TextArea)buttons[i].findChild("textbox0")).charsPerLine != 0)
            j++;
        // The "current / total" label, such as "2 / 3", is set only when there is more than one
        // page.
        if(j > 1)
            (buttons[i].findChild("label18")).setText((new StringBuffer()).append(currentPage).append(" / ").append(j).toString());
    }

    private final void handleKeys(int stage, int[] keystates)
    {
        if(stage == 0)
        {
            // Mask 7 is ignored in stage 0 and keystates[0] is left as it was.
            if((keystates[0] & KeyMask.masks[7]) != 0)
                return;
            if((keystates[0] & KeyMask.masks[5]) != 0 || (keystates[0] & KeyMask.masks[6]) != 0)
            {
                (buttons[stackDepth - 1]).setFlag(64);
                // Clearing keystates[0] stops the same press from being handled again.
                keystates[0] = 0;
                return;
            }
            if((keystates[0] & KeyMask.masks[3]) != 0 || (keystates[0] & KeyMask.masks[1]) != 0)
            {
                (buttons[stackDepth - 1]).setFlag(4);
                scrollState[1] = 0;
                updateScroll();
                keystates[0] = 0;
                // Flags the top widget, records the direction, then rebuilds the top page by name
                // from pageStack.
                populateScreen(pageStack[stackDepth - 1]);
                return;
            }
            if((keystates[0] & KeyMask.masks[4]) != 0 || (keystates[0] & KeyMask.masks[2]) != 0)
            {
                (buttons[stackDepth - 1]).setFlag(8);
                scrollState[1] = 1;
                updateScroll();
                keystates[0] = 0;
                populateScreen(pageStack[stackDepth - 1]);
                return;
            }
            return;
        }
        if(stage == 1)
        {
            if((keystates[0] & KeyMask.masks[7]) != 0)
            {
                // Leaving the paged view resets currentPage to 1, so the next view starts on the
                // first page.
                currentPage = 1;
                (buttons[stackDepth - 1]).setFlag(64);
                keystates[0] = 0;
                return;
            }
            if((keystates[0] & KeyMask.masks[5]) != 0 || (keystates[0] & KeyMask.masks[6]) != 0)
            {
                (buttons[stackDepth - 1]).setFlag(32);
                keystates[0] = 0;
                // The page total is textLength divided by charsPerLine, rounded up: length 25 at
                // 10 per line gives 2, plus 1 for the remainder, so 3.
                int i = (buttons[stackDepth - 1].findChild("textbox0")).textLength / ((TextArea)buttons[stackDepth - 1].findChild("textbox0")).charsPerLine;
                if((buttons[stackDepth - 1].findChild("textbox0")).textLength % ((TextArea)buttons[stackDepth - 1].findChild("textbox0")).charsPerLine != 0)
                    i++;
                if(i > 1)
                    (buttons[stackDepth - 1].findChild("label18")).setText((new StringBuffer()).append(currentPage).append(" / ").append(i).toString());
                return;
            }
        }
    }
}
