/*
 * Routes one input frame's key bits to the widget of whichever UI page sits on top of a page
 * stack, and moves that widget's cursor around grid-shaped menus with wrap-around. pageStack holds
 * resource paths and buttons holds the matching Button at the same index, with stackDepth - 1
 * naming the top entry. handleInput3 compares that path against fixed page paths to decide which
 * key mask bits count on that page and which state code each one passes to setState. Most handled
 * presses zero element 0 of the caller's key array, and many then call populateScreen on the same
 * page so it is rebuilt with the new cursor. loadImage wraps resource image creation so that a
 * failure comes back as null instead of an exception.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class UiManager extends GameCanvas2
  implements Drawable, Renderable {

    /**
     * Owning canvas; the zhuxuanren branch clears its bufferImage and backImage references when
     * masks[7] is pressed on that page.
     */
    public GameCanvas app;
    public BattleView battle = null;
    /**
     * While this equals 22, handleInput3 returns at once, so no page button receives any state
     * change and no key bits are consumed.
     */
    private int stage;

    /**
     * Parallel to pageStack: buttons[i] is the widget for the page whose path is pageStack[i], and
     * input always goes to index stackDepth - 1. A null array or a null top entry makes
     * handleInput3 return without touching the key bits.
     */
    public Button[] buttons;

    /**
     * Resource paths of the open pages, compared with String.equals against literal paths; the top
     * page is pageStack[stackDepth - 1].
     */
    public String[] pageStack;

    /**
     * Number of open pages; 0 means the stack is empty and every stackDepth - 1 index would be -1.
     * For that reason handleInput3 checks it first, and checks it again after a button press that
     * may shrink it.
     */
    public int stackDepth = 0;

    public Sprite[] sprites = null;
    /**
     * Per-unit values indexed by activeIndex; columns 21 and 22 supply the limit handed to
     * adjustScroll on the tiaozheng page, either alone or summed when actionParams[0] is 9.
     */
    private int[][] unitStats;
    /**
     * Only element 0 is read here; the value 9 takes priority over attackMode when the tiaozheng
     * adjustment is chosen.
     */
    private byte[] actionParams;
    /**
     * Selects the tiaozheng adjustment when actionParams[0] is not 9: 11 uses column 21 with mode
     * 3, 12 uses column 22 with mode 4, and 10 uses column 22 with mode 1. Any other value adjusts
     * nothing, but the page is still repopulated.
     */
    private byte attackMode;
    private int adjustedForce;
    /**
     * Bound that cursor3 wraps against on the majiangxuanren pages, and the first argument to
     * shiftCursor on the list pages.
     */
    private int cursorCount;
    /**
     * Number of ticks a tiaozheng step key has been held. Both directions share this counter, and
     * it resets to 0 each time it reaches maxTicks.
     */
    private int cursorY;
    /**
     * Hold threshold for tiaozheng repeats. It starts at 5, and handleInput3 sets it to 0 the
     * first time the threshold is reached without ever restoring it. After that, cursorY (always
     * at least 1 after its increment) meets the threshold on every tick.
     */
    public byte maxTicks = 5;
    /**
     * Reset to 0 whenever masks[3] or masks[4] is handled on zhuxuanren, before that page is
     * repopulated.
     */
    private int cursor2;
    /**
     * Wrapping index on the majiangxuanren pages, kept in the range 0 to cursorCount - 1. Stepping
     * below 0 jumps to the last index, and stepping past the last index returns to 0.
     */
    private int cursor3;
    /**
     * Row of unitStats that supplies the tiaozheng limits.
     */
    private byte activeIndex = 0;


    //button update
    private void handleInput3(int[] paramArrayOfInt) {


        // Both early guards return before either array is read, so the key bits stay as the caller
        // passed them.
        if ((this.stackDepth == 0) || (this.stage == 22))
            return;

        if ((this.buttons == null) ||
                (this.buttons[(this.stackDepth - 1)] == null))
            return;
        // Each branch below handles at most one key per call: the first matching mask test acts
        // and returns, so earlier tests win when several bits are set together.
        Button localButton = this.buttons[(this.stackDepth - 1)];

        // Pages are matched by exact path in this order, and the first match decides the handling.
        // A path not named anywhere passes the xitong exclusion test, matches no inner case and
        // handles no key.
        if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/tongji.uid")) {

            // Only masks[7] is handled on this page; every other bit passes through unchanged.
            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                paramArrayOfInt[0] = 0;
                return;
            }

        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/xuannvren.uid")) {

            // When masks[14] is set, the method returns at once without consuming anything, even
            // if masks[5] or masks[6] is set in the same value.
            if ((paramArrayOfInt[0] & KeyMask.masks[14]) != 0) {
                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                localButton.setState(32);
                paramArrayOfInt[0] = 0;

                return;
            }

            // A masks[7] press returns without calling setState and without zeroing
            // paramArrayOfInt[0], so the caller still sees that bit.
            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                return;
            }
        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zhuxuanren.uid")) {

            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                // Setting both app image fields to null drops this object's references to them
                // before the method returns.
                if (this.app.bufferImage != null) {
                    this.app.bufferImage = null;
                }
                if (this.app.backImage != null) {
                    this.app.backImage = null;
                }
                paramArrayOfInt[0] = 0;
                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                localButton.setState(16);
                paramArrayOfInt[0] = 0;

                return;
            }

            if ((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) {
                localButton.setState(4);

                paramArrayOfInt[0] = 0;
                // cursor2 goes back to 0 before populateScreen, so the page is rebuilt with that
                // cursor at 0; the masks[4] case below does the same.
                this.cursor2 = 0;
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if ((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) {
                localButton.setState(8);
                paramArrayOfInt[0] = 0;
                this.cursor2 = 0;
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/gaofenbang.uid")) {

            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                localButton.setState(32);
                paramArrayOfInt[0] = 0;
                return;
            }

        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/majiangxuanren.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/majiangxuanren1.uid"))) {

            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                paramArrayOfInt[0] = 0;
                return;
            }
            // masks[3] and masks[1] both step backwards here. Example with cursorCount 4: cursor3
            // of 0 becomes -1, wraps to 3, and then populateScreen rebuilds the page.
            if (((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0)) {
                localButton.setState(4);
                paramArrayOfInt[0] = 0;

                this.cursor3 -= 1;
                if (this.cursor3 < 0) {
                    this.cursor3 = (this.cursorCount - 1);
                }
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0)) {
                localButton.setState(8);
                paramArrayOfInt[0] = 0;

                // Forward step: with cursorCount 4, cursor3 of 3 becomes 4, which exceeds 3 and
                // wraps to 0.
                this.cursor3 += 1;

                if (this.cursor3 > this.cursorCount - 1) {
                    this.cursor3 = 0;
                }
                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            // The confirm keys pass state 16 and repopulate the page without moving cursor3.
            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                localButton.setState(16);
                paramArrayOfInt[0] = 0;

                populateScreen(this.pageStack[(this.stackDepth - 1)]);

                return;
            }
        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/chakanchengchi.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chakanwujiang.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/wujiangzhuangbei.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chengchichakan.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/fengmian.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zhuangbeibaoguo.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zhuangbeidian.uid"))) {

            // These pages share one scheme: masks[7] passes state 64, and the step and confirm
            // keys are gated by shiftCursor.
            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                paramArrayOfInt[0] = 0;
                return;
            }

            // setState and consuming the key happen only when shiftCursor returns true.
            // populateScreen runs either way, so the page is rebuilt even when the press stays in
            // paramArrayOfInt[0].
            if (((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0)) {
                if (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, -1, 1)) {
                    localButton.setState(4);
                    paramArrayOfInt[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0)) {
                // Same pattern as the backward step, with 1 instead of -1 as the third shiftCursor
                // argument and state 8.
                if (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 1, 1)) {
                    localButton.setState(8);
                    paramArrayOfInt[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                // The third shiftCursor argument is 0 for the confirm keys. If this press empties
                // the stack, the check below skips populateScreen, which would otherwise index
                // pageStack at -1.
                if (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 0, 1)) {
                    localButton.setState(16);
                    paramArrayOfInt[0] = 0;
                }

                // the button may have closed the page
                if (this.stackDepth > 0) {
                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                    return;
                }
            }

        } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chakanwujiangtanchu.uid")) {

            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                paramArrayOfInt[0] = 0;
                return;
            }

            // On this page masks[5] or masks[6] passes state 32 and consumes the key.
            if (((paramArrayOfInt[0] & KeyMask.masks[6]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[5]) != 0)) {
                localButton.setState(32);
                paramArrayOfInt[0] = 0;

                return;
            }

            if ((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) {
                localButton.setState(16);
                paramArrayOfInt[0] = 0;

                return;
            }

        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/ditucaozuo.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chengneicaozuo.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/luguochengchi.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid"))) {

            // k is the step that moveCursor adds or subtracts, and j is added to itemCount when
            // moveCursor wraps. Both are set per page below; for example, chengneicaozuo uses step
            // 2 with j set to 1.
            int k = 0;
            int j = 0;

            if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/ditucaozuo.uid")) {
                k = 3;
                j = 0;
            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/chengneicaozuo.uid")) {
                k = 2;
                j = 1;
            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/luguochengchi.uid")) {
                k = 2;
                j = 0;
            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid")) {
                k = 2;
                j = 0;
            }

            // On these pages masks[7] and the confirm keys are never gated; only the step keys
            // depend on the page.
            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                paramArrayOfInt[0] = 0;
                return;
            }

            if ((paramArrayOfInt[0] & KeyMask.masks[5]) != 0 ||
                    (paramArrayOfInt[0] & KeyMask.masks[6]) != 0) {
                localButton.setState(16);
                paramArrayOfInt[0] = 0;
                return;
            }

            // For pages other than jinnang, the short-circuit skips shiftCursor and always accepts
            // the press. On jinnang the press is accepted only when shiftCursor returns true for
            // delta -1.
            if ((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, -1, 1))) {
                    localButton.setState(4);
                    paramArrayOfInt[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if ((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 1, 1))) {
                    localButton.setState(8);
                    paramArrayOfInt[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            // masks[1] and masks[2] move the top button's cursor by k through moveCursor instead
            // of calling setState. On jinnang they first need shiftCursor to return true for delta
            // -2 or 2 with step 2.
            if ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, -2, 2))) {
                    moveCursor((byte) -1, (byte) k, this.buttons[(this.stackDepth - 1)].itemCount, (byte) j);
                    paramArrayOfInt[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/jinnang.uid") ||
                        (shiftCursor(this.cursorCount, this.buttons[(this.stackDepth - 1)].itemCount, 2, 2))) {
                    moveCursor((byte) 1, (byte) k, this.buttons[(this.stackDepth - 1)].itemCount, (byte) j);
                    paramArrayOfInt[0] = 0;
                }

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

        } else if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/bangzhu.uid")) ||
                (this.pageStack[(this.stackDepth - 1)].equals("/uidata/guanyu.uid"))) {
            // bangzhu and guanyu hand all key handling to handleKeys with first argument 1, and
            // then return.
            handleKeys(1, paramArrayOfInt);

            // Pages in this exclusion list go to the final else branch, which handles masks[7],
            // the confirm keys and the step keys; every other page enters the nested chain below.
            return;
        } else if ((!this.pageStack[(this.stackDepth - 1)].equals("/uidata/xitong176.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/xitong.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/yiguancaozuo.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/fengmian.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/newload.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/huidawenti.uid")) &&
                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/shezhi.uid"))) {
            // These three pages pass each of masks[3], masks[4], masks[5] or masks[6], and
            // masks[7] as a distinct state, without repopulating.
            if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuang1.uid")) ||
                    (this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuang11.uid")) ||
                    (this.pageStack[(this.stackDepth - 1)].equals("/uidata/biwudahui2.uid"))) {

                if ((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) {
                    localButton.setState(4);
                    paramArrayOfInt[0] = 0;
                    return;
                }

                if ((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) {
                    localButton.setState(8);
                    paramArrayOfInt[0] = 0;
                    return;
                }

                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                    localButton.setState(16);
                    paramArrayOfInt[0] = 0;
                    return;
                }

                if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                    localButton.setState(64);
                    paramArrayOfInt[0] = 0;
                    return;
                }

            } else if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchu5jixu.uid")) {
                if (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchu5jixu1.uid")) {
                    if ((!this.pageStack[(this.stackDepth - 1)].equals("/uidata/biwudahui1.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/biwudahuijieguo.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/miaoshu.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/zuocishuohua.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/nianzhongzongjie.uid")) &&
                            (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tianxiayi.uid"))) {

                        if ((!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangbig.uid")) &&
                                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangdaitu.uid")) &&
                                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangdaitu1.uid")) &&
                                (!this.pageStack[(this.stackDepth - 1)].equals("/uidata/tanchukuangdaitu2.uid"))) {
                            // On these two pages the confirm keys pass state 32 and masks[7]
                            // passes state 64; the step keys are ignored.
                            if ((this.pageStack[(this.stackDepth - 1)].equals("/uidata/duizhanwujiang.uid")) ||
                                    (this.pageStack[(this.stackDepth - 1)].equals("/uidata/shiyongwujiang.uid"))) {
                                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                                    localButton.setState(32);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                                if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                                    localButton.setState(64);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/jiuguan.uid")) {
                                // On jiuguan the step keys pass state 4 or 8 and repopulate the
                                // page, while the confirm keys pass state 16 without repopulating.
                                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                                    localButton.setState(16);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                                if (((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0)) {
                                    localButton.setState(4);
                                    paramArrayOfInt[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                if (((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0)) {
                                    localButton.setState(8);
                                    paramArrayOfInt[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                                    localButton.setState(64);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/zanting.uid")) {
                                // Only this page passes states 1 and 2, for masks[1] and masks[2].
                                if ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0) {
                                    localButton.setState(1);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }
                                if ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0) {
                                    localButton.setState(2);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }
                                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                                    localButton.setState(16);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                                if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                                    localButton.setState(64);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/tiaozheng.uid")) {
                                // held key: adjust on the first tick, then on every tick once maxTicks is reached
                                if ((paramArrayOfInt[1] & KeyMask.masks[3]) != 0) {
                                    // Trace with maxTicks 5 and cursorY 0. Tick 1 makes cursorY 1
                                    // and adjusts once, and ticks 2 to 4 do nothing. Tick 5
                                    // reaches 5, sets maxTicks and cursorY to 0, and adjusts. From
                                    // then on each tick makes cursorY 1, which is at least 0, so
                                    // every tick adjusts. These tests read paramArrayOfInt[1] and
                                    // never zero it.
                                    this.cursorY += 1;

                                    if (this.cursorY >= this.maxTicks) {
                                        this.maxTicks = 0;
                                        if (this.maxTicks < 0) {
                                            this.maxTicks = 0;
                                        }
                                        this.cursorY = 0;
                                        // The first adjustScroll argument is -1 for masks[3] and 1
                                        // for masks[4]; the third is the unitStats limit, summed
                                        // from columns 21 and 22 in this case; the last is the
                                        // mode byte.
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.attackMode == 11) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.attackMode == 12) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.attackMode == 10) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                        return;
                                    }

                                    // Only the first tick of a fresh hold adjusts; later ticks
                                    // below the threshold return with no change.
                                    if (this.cursorY == 1) {
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.attackMode == 11) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.attackMode == 12) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.attackMode == 10) {
                                            adjustScroll((byte) -1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    }
                                    // Returning here means the masks[5], masks[6] and masks[7]
                                    // bits in paramArrayOfInt[0] are not examined on any tick
                                    // where masks[3] is held in paramArrayOfInt[1].
                                    return;
                                }

                                // Mirror of the masks[3] case, passing 1 to adjustScroll. Because
                                // cursorY is shared, switching keys mid-hold continues the same
                                // count.
                                if ((paramArrayOfInt[1] & KeyMask.masks[4]) != 0) {
                                    this.cursorY += 1;

                                    if (this.cursorY >= this.maxTicks) {
                                        this.maxTicks = 0;
                                        if (this.maxTicks < 0) {
                                            this.maxTicks = 0;
                                        }
                                        this.cursorY = 0;
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.attackMode == 11) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.attackMode == 12) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.attackMode == 10) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                        return;
                                    }

                                    if (this.cursorY == 1) {
                                        if (this.actionParams[0] == 9) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21] + unitStats[this.activeIndex][22], (byte) 2);
                                        } else if (this.attackMode == 11) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][21], (byte) 3);
                                        } else if (this.attackMode == 12) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 4);
                                        } else if (this.attackMode == 10) {
                                            adjustScroll((byte) 1, 0, unitStats[this.activeIndex][22], (byte) 1);
                                        }
                                        populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    }
                                    return;
                                }
                                // Confirm and masks[7] are read from element 0 as usual, and only
                                // when neither step key is held.
                                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                                    localButton.setState(32);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                                if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                                    localButton.setState(64);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                            } else if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/xuanzejineng.uid")) {
                                // On xuanzejineng the confirm keys pass state 16 without
                                // repopulating, and the step keys pass state 4 or 8 and rebuild
                                // the page.
                                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                                    localButton.setState(16);
                                    paramArrayOfInt[0] = 0;

                                    return;
                                }

                                if (((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0)) {
                                    localButton.setState(4);
                                    paramArrayOfInt[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                if (((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) ||
                                        ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0)) {
                                    localButton.setState(8);
                                    paramArrayOfInt[0] = 0;

                                    populateScreen(this.pageStack[(this.stackDepth - 1)]);
                                    return;
                                }

                                // This last test has no return because nothing after it in the
                                // method runs for this page.
                                if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                                    localButton.setState(64);
                                    paramArrayOfInt[0] = 0;
                                }

                            }

                        } else {
                            // tanchukuangbig and the tanchukuangdaitu pages accept only the
                            // confirm keys, passing state 32.
                            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                                localButton.setState(32);
                                paramArrayOfInt[0] = 0;

                                return;
                            }

                        }

                    } else {
                        // The biwudahui1 group accepts only the confirm keys, passing state 32.
                        if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                                ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                            localButton.setState(32);
                            paramArrayOfInt[0] = 0;

                            return;
                        }

                    }

                } else {
                    // tanchu5jixu1 accepts only the confirm keys, passing state 32.
                    if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                            ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                        localButton.setState(32);
                        paramArrayOfInt[0] = 0;

                        return;
                    }

                }

            } else {
                // tanchu5jixu accepts only the confirm keys, passing state 32.
                if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                        ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                    localButton.setState(32);
                    paramArrayOfInt[0] = 0;

                    return;
                }

            }

        } else {
            // Final branch, reached by the exclusion-list pages: xitong176, xitong, yiguancaozuo,
            // fengmian, newload, huidawenti and shezhi.
            if ((paramArrayOfInt[0] & KeyMask.masks[7]) != 0) {
                localButton.setState(64);
                paramArrayOfInt[0] = 0;

                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[5]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[6]) != 0)) {
                localButton.setState(16);
                paramArrayOfInt[0] = 0;

                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[3]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[1]) != 0)) {
                // setState runs before the volume call. On shezhi, this key and the forward step
                // below also call SoundManager.volumeDown or volumeUp.
                localButton.setState(4);

                if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/shezhi.uid")) {
                    SoundManager.volumeDown();
                }

                paramArrayOfInt[0] = 0;

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }

            if (((paramArrayOfInt[0] & KeyMask.masks[4]) != 0) ||
                    ((paramArrayOfInt[0] & KeyMask.masks[2]) != 0)) {
                localButton.setState(8);

                if (this.pageStack[(this.stackDepth - 1)].equals("/uidata/shezhi.uid")) {
                    SoundManager.volumeUp();
                }

                paramArrayOfInt[0] = 0;

                populateScreen(this.pageStack[(this.stackDepth - 1)]);
                return;
            }
        }

    }

    /**
     * Moves the top button's cursor by a step of paramByte2 in direction paramByte1, wrapping over
     * paramByte3 items plus an extra paramByte4. A direction other than -1 or 1 leaves the cursor
     * unchanged.
     */
    private void moveCursor(byte paramByte1, byte paramByte2, byte paramByte3, byte paramByte4) {
        // Backward: subtract the step. On underflow, add itemCount plus the extra, and if that
        // lands at or past itemCount, subtract one more step. Example with itemCount 5, extra 1,
        // step 2: cursor 1 becomes -1, then 5, which is not below 5, so it ends at 3; cursor 0
        // becomes -2, then 4.
        if (paramByte1 == -1) {
            this.buttons[(this.stackDepth - 1)].cursor = (byte) (this.buttons[(this.stackDepth - 1)].cursor - paramByte2);
            if (this.buttons[(this.stackDepth - 1)].cursor < 0) {
                this.buttons[(this.stackDepth - 1)].cursor = (byte) (paramByte3 + paramByte4 + this.buttons[(this.stackDepth - 1)].cursor);
                if (this.buttons[(this.stackDepth - 1)].cursor >= paramByte3) {
                    this.buttons[(this.stackDepth - 1)].cursor -= paramByte2;
                }
            }

        } else if (paramByte1 == 1) {
            // Forward: add the step. On overflow, subtract itemCount plus the extra, and if that
            // goes negative, add one step back. With itemCount 5, extra 1, step 2: cursor 3
            // becomes 5, then -1, then 1; cursor 4 becomes 6, then 0. With step 3, extra 0,
            // itemCount 7: cursor 5 becomes 8, then 1.
            this.buttons[(this.stackDepth - 1)].cursor = (byte) (this.buttons[(this.stackDepth - 1)].cursor + paramByte2);
            if (this.buttons[(this.stackDepth - 1)].cursor >= paramByte3) {
                this.buttons[(this.stackDepth - 1)].cursor = (byte) (this.buttons[(this.stackDepth - 1)].cursor - (paramByte3 + paramByte4));
                if (this.buttons[(this.stackDepth - 1)].cursor < 0) {
                    this.buttons[(this.stackDepth - 1)].cursor += paramByte2;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when Image.createImage fails, for example when no resource
     * exists at the path, so callers must handle a null result.
     */
    private static Image loadImage(String paramString) {
        try {
            return Image.createImage(paramString);
        } catch (Exception localException) {
        }
        return null;
    }
}
