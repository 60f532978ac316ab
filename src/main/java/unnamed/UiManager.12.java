/*
 * Routes key presses on the battle screen to the shared BattleView, choosing a handler by the
 * static BattleView.sub. Cursor sub-screens move BattleView cursors and confirm choices; there the
 * confirm paths switch heroine animation frames and set battle.state to 2. Sub-screens 4 to 6 act
 * only while "/uidata/tongji.uid" is the top of pageStack. They write the confirmed result into
 * unitStats, cardStats, enemyStats and actionTable, then hand control on through enterStage,
 * finishStep, queueAction or executeTask. Sub-screens 8 and 9 edit battle.slotIndices. The handler
 * reads and writes state it shares with BattleView, so the values battle holds when a key arrives
 * decide which branch runs.
 */
package unnamed;

/**
 * Keeps the battle bookkeeping that handleInput2 reads and updates: turn participants, per-unit
 * and per-card stat tables, the page stack, and scripted event progress.
 */
public final class UiManager extends GameCanvas2 implements Drawable, Renderable {
    public PathFinder pathFinder = null;
    public BattleView battle = null;
    /**
     * Cases 4 and 6 compare index 1 with 13 to take the special damage branch that also needs
     * actionParams[0] == 10.
     */
    private byte[] stateCodes;
    /**
     * Set to 91 when a "duimaover" page is on top of pageStack and the key for bits[5] or bits[6]
     * is pressed.
     */
    private int cursor2;
    /**
     * Passed to setFrameRange with a frame index picked by heroineIndex: indices 1 to 5 for
     * heroine 0 and 10 to 14 for heroine 1, always nine apart for the same action.
     */
    private int[] animFrames;
    public int[][] cells;
    /**
     * Rows are picked by turnOrder entries. Column 27 indexes cardStats and
     * GameStrings.generalNames, column 24 indexes factionNames, columns 22 and 29 feed the
     * actionType 1 subtraction, and column 31 receives the confirmed cursor frame.
     */
    private int[][] unitStats;
    /**
     * Compared with turnOrder[0] and turnOrder[1] to decide which of the two participants is the
     * acting side.
     */
    private byte activeIndex = 0;
    /**
     * Element 0 is tested against 10 and 11 to pick the damage branch. Element 2 selects the
     * enemyStats row that is used.
     */
    private byte[] actionParams;
    /**
     * Column 6 equal to 4 or 5 sends the cursor frame to extraFlagA or extraFlagB instead of
     * unitStats. Column 10 is overwritten in the actionType 1 branches, and columns 5 and 4 index
     * city level and city names in messages.
     */
    private int[][] enemyStats;
    /**
     * Holds the two participants. An entry below 3 is a unitStats row that can receive the cursor
     * frame in column 31.
     */
    private byte[] turnOrder;
    /**
     * Set to -2 right after releaseGroup in both actionType 1 branches.
     */
    private byte attackMode;
    /**
     * Reset to 0 each time setAction((byte)-3) is issued from actionType 0.
     */
    private int actionCounter;
    public byte maxTicks = 5;
    private byte mode;
    private boolean isFirstTurn = false;
    private byte actionType;
    private int answerIndex;
    private int adjustedForce;
    /**
     * A cardStats row and generalNames index, used instead of a turnOrder unit in the
     * stateCodes[1] == 13 branch of case 4.
     */
    private byte lastSlot;
    private byte extraFlagA = 0;
    private byte extraFlagB = 0;
    /**
     * In actionType 1, picks whether the full column 29 amount or the amount minus a cursor value
     * is taken from column 22.
     */
    private boolean isBusy;
    /**
     * 0 selects the unit-versus-unit result paths and 1 selects the scripted-event paths driven by
     * eventScript.
     */
    private int battleType;
    /**
     * Column 20, minus a BattleView counter, is the amount passed to damageUnit. Case 4 increments
     * columns 24 and 25, while cases 5 and 6 increment column 24 only.
     */
    private short[][] cardStats;
    private short[][] generalStats;
    /**
     * Row 0 holds participant ids, with -1 for an empty entry. Row 1 holds task ids for
     * executeTask, and row 2 holds a per-entry counter.
     */
    private short[][] actionTable;
    public boolean battleEnded;
    public byte heroineIndex;
    /**
     * Maps entryIndex to a generalNames index. It is a reordering of 1 to 40 with 1, 10, 19 and 30
     * first, so entryIndex 1 gives name 10 and entryIndex 4 gives name 2.
     */
    private int[] displayOrder = {1, 10, 19, 30, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25,
                                   26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    private int entryIndex;
    /**
     * eventScript is read in triples starting at bet * 3. (bet - 1) * 3 is the triple before it,
     * so bet 2 reads entries 3 and 4.
     */
    private int bet;
    /**
     * When 1, the battleType 1 paths in cases 4 and 6 end the battle with a message instead of
     * calling finishStep.
     */
    private int finished;
    /**
     * Element 5 is the task run in case 6 when the active actionTable entry's counter is already
     * 1.
     */
    private int[] counters = new int[6];
    /**
     * Count of pages on pageStack. The top page is pageStack[stackDepth - 1], so every top check
     * tests stackDepth > 0 first to keep the index from going to -1.
     */
    public int stackDepth = 0;
    public String[] pageStack;

    /**
     * Handles one frame of key input. keys[0] is a bitmask tested against KeyMask.bits entries,
     * and the if/else chains mean one key acts per call even when several are pressed.
     */
    private void handleInput2(int[] keys) {
      // A value of 2 is set by the confirm paths below, so no further input is read until
      // BattleView changes it.
      if (battle.state == 2) { return; }
      if (BattleView.screenState == -6) { return; }
      if (BattleView.screenState == -4) { return; }
      // Any other screen state reaches no handler at all, so setting it to 0, as case 5 does,
      // stops this method from acting.
      if (BattleView.screenState == 3 || BattleView.screenState == 2) {
          // Runs before the switch, so it applies in every sub-screen.
          if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/duimaover1.uid") || pageStack[stackDepth - 1].equals("/uidata/duimaover2.uid")) && ((keys[0] & KeyMask.bits[5]) != 0 || (keys[0] & KeyMask.bits[6]) != 0)) {
              cursor2 = 91;
          }
          // Each case handles one sub-screen, and the cases set BattleView.sub to move between
          // them (7 from case 0, 0 from case 3, 9 from case 8).
          switch(BattleView.sub) {
              case 0:
                  if ((keys[0] & KeyMask.bits[3]) != 0) {
                      battle.moveCommandCursor(-1);
                  } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                      battle.moveCommandCursor(1);
                  } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                      // Confirm starts a turn only in stage 1 and before battle.confirmed is set.
                      // Case 3 sets stage 2 and confirmed, so this has no effect afterwards.
                      byte stageCode = battle.stage;
                      battle.getClass();
                      if (stageCode == 1 && !battle.confirmed) {
                          battle.beginTurn();
                          SoundManager.playSound(0);
                          BattleView.lastChoice = 0;
                      }
                  } else if ((keys[0] & KeyMask.bits[14]) != 0) {
                      if (!battle.locked) {
                          byte stageCode = battle.stage;
                          battle.getClass();
                          // The skill page opens only in stage 1, when the pause page is not
                          // already on top and the army has not retreated. Case 5 sets retreated
                          // for actionType 2.
                          if (stageCode == 1 && (stackDepth <= 0 || !pageStack[stackDepth - 1].equals("/uidata/zanting.uid")) && !battle.army.retreated) {
                              // Setting stackDepth to 1 drops any pages above the bottom before
                              // populateScreen loads the skill page.
                              stackDepth = 1;
                              populateScreen("/uidata/xuanzejineng.uid");
                              // The current sub is stored in savedState before switching to 7.
                              // Case 7 ignores all input, so this handler stays idle while the
                              // skill page is up.
                              battle.savedState = BattleView.sub;
                              BattleView.sub = 7;
                          }
                      }
                  } else if ((keys[0] & KeyMask.bits[7]) != 0) {
                      if (!battle.locked) {
                          byte stageCode = battle.stage;
                          battle.getClass();
                          // The pause page opens only when no page is stacked, so it cannot be
                          // pushed twice.
                          if (stageCode == 1 && stackDepth <= 0) {
                              showOptions(new String[]{
                                  "/uidata/zanting.uid"
                              }, new int[][]{{0, -1}}, 1, pathOptions());
                          }
                      }
                  }
                  break;
              case 1:
                  if ((keys[0] & KeyMask.bits[3]) != 0) {
                      battle.moveTargetCursor(-1);
                  } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                      battle.moveTargetCursor(1);
                  } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                      // Confirming a target always uses advancePhase(-2). The heroine's frame
                      // range is set before battle.state becomes 2 and blocks further input.
                      battle.confirmTarget();
                      if (heroineIndex == 0) {
                          setFrameRange(animFrames, 2, 120, 320);
                      } else if (heroineIndex == 1) {
                          setFrameRange(animFrames, 11, 120, 320);
                      }
                      battle.state = 2;
                      battle.ready = false;
                      battle.advancePhase(-2);
                  } else if ((keys[0] & KeyMask.bits[7]) != 0) {
                      battle.cancelMenu();
                  }
                  break;
              case 2:
                  if ((keys[0] & KeyMask.bits[3]) != 0) {
                      battle.moveOptionCursor(-1);
                  } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                      battle.moveOptionCursor(1);
                  } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                      // While cellStates is true and the stage is not 1, choices 0, 1, 2 and 4 are
                      // refused with message 28 and action 8. Other choices are confirmed and
                      // return at once, without the animation and state changes below.
                      if (battle.battle.cellStates) {
                          byte stageCode = battle.stage;
                          battle.getClass();
                          if (stageCode != 1) {
                              if (battle.choice != 0 && battle.choice != 1 && battle.choice != 2 && battle.choice != 4) {
                                  battle.confirmOption();
                                  return;
                              }
                              showMessage(GameStrings.eventMessages[28][0], 0);
                              queueAction((byte)8);
                              return;
                          }
                      }
                      battle.confirmOption();
                      // Choice 0 animates only when battle.ready is set. Choices 0 and 1 advance
                      // the phase by -2 and choice 2 by -1. Choice 4 sets state 2 without
                      // advancing, choice 5 sets state 0, and choice 3 changes nothing.
                      if (battle.choice == 0) {
                          if (battle.ready) {
                              if (heroineIndex == 0) {
                                  setFrameRange(animFrames, 2, 120, 320);
                              } else if (heroineIndex == 1) {
                                  setFrameRange(animFrames, 11, 120, 320);
                              }
                              battle.state = 2;
                              battle.ready = false;
                              battle.advancePhase(-2);
                          }
                      } else if (battle.choice == 1) {
                          if (heroineIndex == 0) {
                              setFrameRange(animFrames, 4, 120, 320);
                          } else if (heroineIndex == 1) {
                              setFrameRange(animFrames, 13, 120, 320);
                          }
                          battle.state = 2;
                          battle.advancePhase(-2);
                      } else if (battle.choice == 2) {
                          if (heroineIndex == 0) {
                              setFrameRange(animFrames, 3, 120, 320);
                          } else if (heroineIndex == 1) {
                              setFrameRange(animFrames, 12, 120, 320);
                          }
                          battle.state = 2;
                          battle.advancePhase(-1);
                      } else if (battle.choice == 3) {
                          return;
                      } else if (battle.choice == 4) {
                          if (heroineIndex == 0) {
                              setFrameRange(animFrames, 1, 120, 320);
                          } else if (heroineIndex == 1) {
                              setFrameRange(animFrames, 10, 120, 320);
                          }
                          battle.state = 2;
                      } else if (battle.choice == 5) {
                          battle.state = 0;
                        }
                  }
                  break;
              case 3:
                  if ((keys[0] & KeyMask.bits[3]) != 0) {
                      battle.movePhaseCursor(-1);
                  } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                      battle.movePhaseCursor(1);
                  } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                      // currentPhase is copied to both pendingPhase and lastPhase. Then stage is
                      // set to 2 and sub back to 0 before beginTurn runs, so beginTurn sees the
                      // confirmed phase.
                      battle.confirmed = true;
                      battle.pendingPhase = battle.currentPhase;
                      BattleView view = battle;
                      battle.getClass();
                      battle.lastPhase = battle.currentPhase;
                      view.stage = 2;
                      BattleView.sub = 0;
                      if (heroineIndex == 0) {
                          setFrameRange(animFrames, 5, 120, 320);
                      } else if (heroineIndex == 1) {
                          setFrameRange(animFrames, 14, 120, 320);
                      }
                      battle.beginTurn();
                      battle.state = 2;
                  } else if ((keys[0] & KeyMask.bits[7]) != 0) {
                      battle.cancelMenu();
                      // Cancelling also clears battle.locked, which the skill and pause keys in
                      // case 0 require to be false.
                      battle.locked = false;
                  }
                  break;
              case 4: {
                  // Because && binds tighter than ||, this reads as stackDepth > 0, tongji on top,
                  // and the key for bits[5] or bits[6].
                  if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.bits[5]) != 0) || stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.bits[6]) != 0)) {
                      // Stores the confirmed cursor frame for the non-active participant, but only
                      // if that participant's index is below 3. An enemyStats column 6 of 4 or 5
                      // redirects the frame to extraFlagA or extraFlagB. Example: turnOrder {0, 2}
                      // with activeIndex 0 writes unitStats[2][31].
                      if (battleType == 0) {
                          if (turnOrder[0] == activeIndex && turnOrder[1] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  extraFlagA = (byte)battle.cursorSprite.frame;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  extraFlagB = (byte)battle.cursorSprite.frame;
                              } else {
                                  unitStats[turnOrder[1]][31] = battle.cursorSprite.frame;
                              }
                          } else if (turnOrder[1] == activeIndex && turnOrder[0] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  extraFlagA = (byte)battle.cursorSprite.frame;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  extraFlagB = (byte)battle.cursorSprite.frame;
                              } else {
                                  unitStats[turnOrder[0]][31] = battle.cursorSprite.frame;
                              }
                          }
                      }
                      battle.scrollX = 0;
                      // Keeps the bottom page only, unlike cases 5 and 6, which clear the stack.
                      stackDepth = 1;
                      if (battleType == 1) {
                          // Bounds check before reading the next triple. Opcodes 41 and 42 clear
                          // the first-turn flags and any other opcode sets them. If bet has run
                          // past the script, both flags keep their values.
                          if (bet * 3 < eventScript.length) {
                              if (eventScript[bet * 3] != 41 && eventScript[bet * 3] != 42) {
                                  isFirstTurn = true;
                                  battle.flagged = true;
                              } else {
                                  isFirstTurn = false;
                                  battle.flagged = false;
                              }
                          }
                          if (finished == 1) {
                              // Uses the previous triple: the general named by its first entry
                              // gets column 20 set to its second entry. Example: bet 3 reads
                              // eventScript[6] and eventScript[7].
                              generalStats[eventScript[(bet - 1) * 3]][20] = eventScript[(bet - 1) * 3 + 1];
                              showMessage(new StringBuffer().append(GameStrings.generalNames[displayOrder[entryIndex]]).append(GameStrings.eventMessages[73][0]).append(GameStrings.generalNames[eventScript[(bet - 1) * 3]]).append(GameStrings.eventMessages[73][1]).toString(), 0);
                              queueAction((byte)15);
                              battleEnded = true;
                              SoundManager.playSound(24);
                          } else {
                              finishStep();
                          }
                      } else if (battleType == 0) {
                          if (turnOrder[0] == activeIndex) {
                              // The acting side's card gets both counters 24 and 25 incremented
                              // here. Cases 5 and 6 bump only column 24.
                              cardStats[unitStats[turnOrder[0]][27]][24]++;
                              cardStats[unitStats[turnOrder[0]][27]][25]++;
                          } else if (turnOrder[1] == activeIndex) {
                              cardStats[unitStats[turnOrder[1]][27]][24]++;
                              cardStats[unitStats[turnOrder[1]][27]][25]++;
                          }
                          if (actionType == 0) {
                              // For action 11, the non-active side takes damage equal to its
                              // card's column 20 minus counterA. The message is skipped when that
                              // side's faction is 6, 7 or 8. resolveAction then gets the
                              // non-active index first, the active index second, and mode 0.
                              if (actionParams[0] == 11) {
                                  if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.counterA, turnOrder[1]);
                                      if (unitStats[turnOrder[1]][24] != 6 && unitStats[turnOrder[1]][24] != 7 && unitStats[turnOrder[1]][24] != 8) {
                                          showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[25][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[25][1]).append(GameStrings.factionNames[unitStats[turnOrder[1]][24]]).append(GameStrings.eventMessages[25][2]).toString(), 0);
                                          queueAction((byte)10);
                                      }
                                      resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte)0);
                                  } else if (turnOrder[1] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.counterA, turnOrder[0]);
                                      if (unitStats[turnOrder[0]][24] != 6 && unitStats[turnOrder[0]][24] != 7 && unitStats[turnOrder[0]][24] != 8) {
                                          showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[26][0]).append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[26][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[26][2]).toString(), 0);
                                          queueAction((byte)10);
                                      }
                                      resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte)0);
                                  }
                              } else {
                                  // This special case damages the lastSlot card. The third
                                  // damageUnit argument is enemyStats column 6 (4 or 5) instead of
                                  // a turnOrder entry.
                                  if (stateCodes[1] == 13 && actionParams[0] == 10 && (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5)) {
                                      damageUnit(lastSlot, cardStats[lastSlot][20] - battle.counterA, enemyStats[actionParams[2]][6]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[18][0]).append(GameStrings.generalNames[lastSlot]).append(GameStrings.eventMessages[18][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[18][2]).toString(), 0);
                                      queueAction((byte)10);
                                  } else if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.counterA, turnOrder[1]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[18][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[18][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[18][2]).toString(), 0);
                                      queueAction((byte)10);
                                  } else if (turnOrder[1] == activeIndex) {
                                      // When the second participant is active, the first takes
                                      // applyDamage with 200 and mode 0 plus card damage, and no
                                      // message is queued.
                                      applyDamage(true, 200, 0, turnOrder[0]);
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.counterA, turnOrder[0]);
                                  }
                                  // Every non-11 branch of actionType 0, including the case where
                                  // neither participant is active, ends with setAction(-3) and a
                                  // counter reset.
                                  setAction((byte)-3);
                                  actionCounter = 0;
                              }
                              enterStage((byte)22);
                          } else if (actionType == 1) {
                              stackDepth = 0;
                              // counterA at or below 0 resolves the action. A positive counterA
                              // hands control to finishStep unchanged.
                              if (battle.counterA <= 0) {
                                  if (isBusy) {
                                      unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29];
                                      enemyStats[actionParams[2]][10] = battle.cursor;
                                      applyDamage(true, 200, 1, turnOrder[0]);
                                      setAction((byte)-3);
                                  } else {
                                      // Subtracts column 29 less the cursor value, and the message
                                      // below shows the same difference. Example: column 29 = 500
                                      // and cursor = 120 lower column 22 by 380 and print 380.
                                      unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29] - battle.cursor;
                                      enemyStats[actionParams[2]][10] = 0;
                                      releaseGroup(actionParams[2], 1);
                                      attackMode = -2;
                                      showMessage(new StringBuffer().append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[21][0]).append(GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]]).append(GameStrings.cityNames[enemyStats[actionParams[2]][4]]).append(GameStrings.eventMessages[21][1]).append(unitStats[turnOrder[0]][29] - battle.cursor).toString(), 0);
                                      queueAction((byte)10);
                                      // Two actions are queued in order, 10 then 21, after the
                                      // enemy row's column 10 is zeroed and its group released.
                                      queueAction((byte)21);
                                  }
                                  enterStage((byte)22);
                              } else {
                                  finishStep();
                              }
                          } else if (actionType == 2) {
                              // Only the first actionTable entry matching activeIndex is used. Its
                              // counter is raised and, when that makes it exactly 1,
                              // adjustHandCounts runs once for the entry. If no entry matches,
                              // nothing further happens in this branch.
                              for (int idx = 0; idx < actionTable[0].length; idx++) {
                                  if (actionTable[0][idx] == activeIndex) {
                                      actionTable[2][idx]++;
                                      stackDepth = 0;
                                      if (actionTable[2][idx] == 1) {
                                          adjustHandCounts(idx, (byte)0);
                                      }
                                      enterStage((byte)20);
                                      return;
                                  }
                              }
                          }
                      }
                  }
                  break;
              }
              case 5: {
                  // Same guard as case 4, but the frame routing checks enemyStats column 6 first.
                  // So extraFlagA or extraFlagB is set even when neither participant index is
                  // below 3.
                  if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.bits[5]) != 0) || stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.bits[6]) != 0)) {
                      if (battleType == 0) {
                          if (enemyStats[actionParams[2]][6] == 4) {
                              extraFlagA = (byte)battle.cursorSprite.frame;
                          } else if (enemyStats[actionParams[2]][6] == 5) {
                              extraFlagB = (byte)battle.cursorSprite.frame;
                          } else {
                              if (turnOrder[0] == activeIndex && turnOrder[1] < 3) {
                                  unitStats[turnOrder[1]][31] = battle.cursorSprite.frame;
                              } else if (turnOrder[1] == activeIndex && turnOrder[0] < 3) {
                                  unitStats[turnOrder[0]][31] = battle.cursorSprite.frame;
                              }
                          }
                      }
                      battle.scrollX = 0;
                      // Clears the whole page stack, so a later tongji check fails until a page is
                      // pushed again.
                      stackDepth = 0;
                      if (battleType == 1) {
                          finishStep();
                          return;
                      } else if (battleType == 0) {
                          if (turnOrder[0] == activeIndex) {
                              cardStats[unitStats[turnOrder[0]][27]][24]++;
                          } else if (turnOrder[1] == activeIndex) {
                              cardStats[unitStats[turnOrder[1]][27]][24]++;
                          }
                          if (actionType == 0) {
                              if (actionParams[0] == 11) {
                                  showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[27][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[27][1]).toString(), 0);
                                  queueAction((byte)10);
                              } else {
                                  // Non-11 actions apply a 50-point applyDamage to the first
                                  // participant, against the 200 used in cases 4 and 6.
                                  applyDamage(true, 50, 0, turnOrder[0]);
                              }
                              // enterStage runs before setAction here, while case 4 issues
                              // setAction first and enterStage last.
                              enterStage((byte)22);
                              setAction((byte)-3);
                              actionCounter = 0;
                          } else if (actionType == 1) {
                              stackDepth = 0;
                              finishStep();
                          } else if (actionType == 2) {
                              stackDepth = 0;
                              finishStep();
                              // Setting screenState to 0 leaves this handler idle until BattleView
                              // restores state 2 or 3. The retreated flag also blocks the skill
                              // page in case 0.
                              BattleView.screenState = 0;
                              battle.resetView();
                              battle.army.retreated = true;
                          }
                      }
                  }
                  break;
              }
              case 6: {
                  // Same frame routing as case 4. This case additionally clears the first-turn
                  // flags for any battleType.
                  if (stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.bits[5]) != 0) || stackDepth > 0 && (pageStack[stackDepth - 1].equals("/uidata/tongji.uid") && (keys[0] & KeyMask.bits[6]) != 0)) {
                      if (battleType == 0) {
                          if (turnOrder[0] == activeIndex && turnOrder[1] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  extraFlagA = (byte)battle.cursorSprite.frame;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  extraFlagB = (byte)battle.cursorSprite.frame;
                              } else {
                                  unitStats[turnOrder[1]][31] = battle.cursorSprite.frame;
                              }
                          } else if (turnOrder[1] == activeIndex && turnOrder[0] < 3) {
                              if (enemyStats[actionParams[2]][6] == 4) {
                                  extraFlagA = (byte)battle.cursorSprite.frame;
                              } else if (enemyStats[actionParams[2]][6] == 5) {
                                  extraFlagB = (byte)battle.cursorSprite.frame;
                              } else {
                                  unitStats[turnOrder[0]][31] = battle.cursorSprite.frame;
                              }
                          }
                      }
                      battle.scrollX = 0;
                      isFirstTurn = false;
                      battle.flagged = false;
                      stackDepth = 0;
                      if (battleType == 1) {
                          if (finished == 1) {
                              // Names the general from the current triple eventScript[bet * 3],
                              // where case 4 uses the previous triple. It is followed by action 15
                              // and sound 25.
                              showMessage(new StringBuffer().append(GameStrings.generalNames[displayOrder[entryIndex]]).append(GameStrings.eventMessages[39][0]).append(GameStrings.generalNames[eventScript[bet * 3]]).append(GameStrings.eventMessages[39][1]).toString(), 0);
                              queueAction((byte)15);
                              SoundManager.playSound(25);
                              battleEnded = true;
                          } else {
                              finishStep();
                          }
                      } else if (battleType == 0) {
                          if (turnOrder[0] == activeIndex) {
                              cardStats[unitStats[turnOrder[0]][27]][24]++;
                          } else if (turnOrder[1] == activeIndex) {
                              cardStats[unitStats[turnOrder[1]][27]][24]++;
                          }
                          if (actionType == 0) {
                              if (actionParams[0] == 11) {
                                  // Here the active side takes card damage computed with
                                  // battle.cursor. When the first participant is active, both
                                  // cards' column 20 are then overwritten with cursor and
                                  // counterA. resolveAction gets the active index first and mode
                                  // 1, and action 10 is queued after either branch.
                                  if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.cursor, turnOrder[0]);
                                      cardStats[unitStats[turnOrder[0]][27]][20] = (short)battle.cursor;
                                      cardStats[unitStats[turnOrder[1]][27]][20] = (short)battle.counterA;
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[25][0]).append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[25][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[25][2]).toString(), 0);
                                      resolveAction(unitStats, turnOrder[0], turnOrder[1], (byte)1);
                                  } else if (turnOrder[1] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.cursor, turnOrder[1]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[26][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[26][1]).append(GameStrings.factionNames[unitStats[turnOrder[1]][24]]).append(GameStrings.eventMessages[26][2]).toString(), 0);
                                      resolveAction(unitStats, turnOrder[1], turnOrder[0], (byte)1);
                                  }
                                  queueAction((byte)10);
                              } else {
                                  // Each non-11 branch damages the active side's card using
                                  // battle.cursor. The first two branches also apply a 200-point
                                  // applyDamage to activeIndex.
                                  if (stateCodes[1] == 13 && actionParams[0] == 10 && (enemyStats[actionParams[2]][6] == 4 || enemyStats[actionParams[2]][6] == 5)) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.cursor, turnOrder[0]);
                                      applyDamage(true, 200, 0, activeIndex);
                                  } else if (turnOrder[0] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[0]][27], cardStats[unitStats[turnOrder[0]][27]][20] - battle.cursor, turnOrder[0]);
                                      applyDamage(true, 200, 0, activeIndex);
                                  } else if (turnOrder[1] == activeIndex) {
                                      damageUnit(unitStats[turnOrder[1]][27], cardStats[unitStats[turnOrder[1]][27]][20] - battle.cursor, turnOrder[0]);
                                      showMessage(new StringBuffer().append(GameStrings.generalNames[unitStats[turnOrder[0]][27]]).append(GameStrings.eventMessages[18][0]).append(GameStrings.generalNames[unitStats[turnOrder[1]][27]]).append(GameStrings.eventMessages[18][1]).append(GameStrings.factionNames[unitStats[turnOrder[0]][24]]).append(GameStrings.eventMessages[18][2]).toString(), 0);
                                      queueAction((byte)10);
                                  }
                                  setAction((byte)-3);
                                  actionCounter = 0;
                              }
                              enterStage((byte)22);
                          } else if (actionType == 1) {
                              stackDepth = 0;
                              // Mirrors actionType 1 of case 4, with the roles of cursor and
                              // counterA swapped. A cursor at or below 0 resolves the action,
                              // otherwise finishStep runs.
                              if (battle.cursor <= 0) {
                                  if (isBusy) {
                                      unitStats[turnOrder[1]][22] -= unitStats[turnOrder[1]][29] - battle.counterA;
                                      enemyStats[actionParams[2]][10] = 0;
                                      releaseGroup(actionParams[2], 1);
                                      attackMode = -2;
                                      // The task id passed to executeTask is actionParams[0], the
                                      // same code that chose the damage branches.
                                      executeTask(actionParams[0]);
                                  } else {
                                      unitStats[turnOrder[0]][22] -= unitStats[turnOrder[0]][29];
                                      enemyStats[actionParams[2]][10] -= enemyStats[actionParams[2]][10] - battle.counterA;
                                      applyDamage(true, 200, 1, turnOrder[0]);
                                      setAction((byte)-3);
                                  }
                                  enterStage((byte)22);
                              } else {
                                  finishStep();
                              }
                          } else if (actionType == 2) {
                              for (int idx = 0; idx < actionTable[0].length; idx++) {
                                  if (actionTable[0][idx] == activeIndex) {
                                      enterStage((byte)22);
                                      setAction((byte)0);
                                      int count = 0;
                                      int lastIdx = 0;
                                      // count is taken over the whole row 0, and lastIdx is the
                                      // last position holding activeIndex. Draws are kept within 0
                                      // to count - 1. Example: row 0 = {3, 1, -1, -1} with
                                      // activeIndex 1 gives count 2 and lastIdx 1, so a draw of 1
                                      // is rejected.
                                      if (actionTable[2][idx] == 0) {
                                          for (int j = 0; j < actionTable[0].length; j++) {
                                              if (actionTable[0][j] != -1) {
                                                  count++;
                                              }
                                              if (actionTable[0][j] == activeIndex) {
                                                  lastIdx = j;
                                              }
                                          }
                                          // pick a random entry other than the active one
                                          int pick;
                                          while ((pick = SpriteTable.randomIndex(0, count - 1)) == lastIdx) {
                                          }
                                          executeTask(actionTable[1][pick]);
                                          return;
                                      } else if (actionTable[2][idx] == 1) {
                                          // There is no return after this call, so the for loop
                                          // keeps scanning and any later entry matching
                                          // activeIndex is handled too.
                                          executeTask(counters[5]);
                                      }
                                  }
                              }
                          }
                      }
                  }
                  break;
              }
              // Set from case 0 when the skill page opens, and kept idle by returning before any
              // key test.
              case 7: return;
              case 8:
                  if (battle.menuId == 42 || battle.menuId == 49) {
                      if ((keys[0] & KeyMask.bits[3]) != 0) {
                          battle.slotCursor--;
                          // The cursor cycles from groupIndex * 3 to 13. Example: groupIndex 2
                          // gives the range 6 to 13, so moving back from 6 lands on 13 and moving
                          // forward from 13 lands on 6.
                          if (battle.slotCursor < battle.battle.groupIndex * 3) {
                              battle.slotCursor = 13;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                          battle.slotCursor++;
                          if (battle.slotCursor > 13) {
                              battle.slotCursor = battle.battle.groupIndex * 3;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                          // Confirm toggles a slot. If the cursor is already listed, freeSlots
                          // grows and the position at length - freeSlots is set to -1. Otherwise,
                          // if room remains, the cursor is written there and freeSlots shrinks, so
                          // with length 3 and freeSlots 3 the first pick goes to index 0.
                          boolean flag = false;
                          for (int i = 0; i < battle.slotIndices.length; i++) {
                              if (battle.slotIndices[i] == battle.slotCursor) {
                                  flag = true;
                                  battle.freeSlots++;
                                  battle.slotIndices[battle.slotIndices.length - battle.freeSlots] = -1;
                              }
                          }
                          if (!flag && battle.freeSlots > 0) {
                              battle.slotIndices[battle.slotIndices.length - battle.freeSlots] = battle.slotCursor;
                              battle.freeSlots--;
                          }
                          return;
                      } else if ((keys[0] & KeyMask.bits[14]) != 0) {
                          // The key for bits[14] commits the chosen slots through applySlots.
                          battle.applySlots();
                          return;
                      }
                  } else if (battle.menuId == 48) {
                      if ((keys[0] & KeyMask.bits[3]) != 0) {
                          battle.slotCursor--;
                          if (battle.slotCursor < battle.battle.groupIndex * 3) {
                              battle.slotCursor = 13;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                          battle.slotCursor++;
                          if (battle.slotCursor > 13) {
                              battle.slotCursor = battle.battle.groupIndex * 3;
                              return;
                          }
                      } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                          // Menu 48 adds without toggling and then moves straight to sub-screen 9.
                          // There the cursor starts on the first army slot whose state is below 4.
                          if (battle.freeSlots > 0) {
                              battle.slotIndices[battle.slotIndices.length - battle.freeSlots] = battle.slotCursor;
                              battle.freeSlots--;
                          }
                          BattleView.sub = 9;
                          battle.slotCursor = 0;
                          while (battle.army.slotStates[battle.slotCursor] >= 4) {
                              battle.slotCursor++;
                          }
                      }
                  }
                  break;
              case 9: {
                  // Moves through army.slotStates, wrapping at both ends and skipping entries of 4
                  // or more in the direction of travel. Example: states {4, 1, 4, 4, 2} with the
                  // cursor on 1 moving back pass 0, wrap to 4 and stop there.
                  if ((keys[0] & KeyMask.bits[3]) != 0) {
                      battle.slotCursor--;
                      if (battle.slotCursor < 0) {
                          battle.slotCursor = battle.army.slotStates.length - 1;
                      }
                      while (battle.army.slotStates[battle.slotCursor] >= 4) {
                          battle.slotCursor--;
                          if (battle.slotCursor < 0) {
                              battle.slotCursor = battle.army.slotStates.length - 1;
                          }
                      }
                  } else if ((keys[0] & KeyMask.bits[4]) != 0) {
                      battle.slotCursor++;
                      if (battle.slotCursor > battle.army.slotStates.length - 1) {
                          battle.slotCursor = 0;
                      }
                      while (battle.army.slotStates[battle.slotCursor] >= 4) {
                          battle.slotCursor++;
                          if (battle.slotCursor > battle.army.slotStates.length - 1) {
                              battle.slotCursor = 0;
                          }
                      }
                  } else if ((keys[0] & KeyMask.bits[5]) != 0) {
                      // Confirm commits through applySlots and returns, leaving sub unchanged
                      // here.
                      battle.applySlots();
                      return;
                  }
                  break;
              }
          }
      }
    }
}
