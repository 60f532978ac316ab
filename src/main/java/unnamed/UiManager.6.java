/*
 * Runs one step of a computer-controlled faction's turn, where the step number chooses recruiting,
 * reinforcing, buying equipment, training, raising loyalty, buying tactics, trading resources,
 * acting on a target city, or answering a battle. Every branch reads and changes shared tables
 * keyed by activeUnit (a unitStats row plus the armies, groupC, bagsByTeam and effectSlots lists)
 * and per-card rows in cardStats. Each outcome is announced with showMessage and then queueAction.
 * Most branches finish with setAction(-3) and actionCounter = 0 so the caller moves on. The city
 * and battle steps may instead hand control to selectTarget and attackUnit, or queue action 17
 * when the activeIndex faction is involved.
 */
package unnamed;

/**
 * Holds game state as parallel arrays indexed by faction row, city row or card id, so the same
 * index must mean the same thing across every table that executeTask touches.
 */
public final class UiManager extends GameCanvas2 implements Drawable, Renderable {
  public int[][] cells;
  /**
   * Per-faction rows. Column 21 is the money spent by every step, column 22 is a second stock that
   * step 9 trades against money, column 24 is the faction id used to index factionNames, column 27
   * is the card id of the chosen commander, and column 29 is the figure shown in the attack
   * message.
   */
  private int[][] unitStats;
  /**
   * Faction row compared with turnOrder and with a city's owner; when that faction is involved, a
   * battle is announced and queued instead of being resolved at once.
   */
  private byte activeIndex = 0;
  /**
   * Per-faction army lists; entry get(i)[0] is a card id into cardStats. Each recruit is added
   * here and to groupC.
   */
  private UnitLookup[] armies;
  /**
   * Per-faction lists that receive the equipment id bought in step 4.
   */
  private UnitLookup[] bagsByTeam;
  /**
   * Per-faction lists of card ids. Step 4 scans them for equipment needs, step 10 picks commanders
   * from them and swaps members with the target city's list.
   */
  private UnitLookup[] groupC;
  /**
   * Per-faction lists that receive the tactic ids bought in step 8.
   */
  private UnitLookup[] effectSlots;
  /**
   * Only its size is read: step 10 branches on whether the acting faction's list is empty.
   */
  private UnitLookup[] pendingLists;
  /**
   * Row of the faction whose step is running; nearly every table access below is indexed by it.
   */
  private byte activeUnit;
  /**
   * Only index 2 is read here: the target city's row in enemyStats and cellLists.
   */
  private byte[] actionParams;
  /**
   * Per-city lists of card ids, indexed by actionParams[2].
   */
  private UnitLookup[] cellLists;
  /**
   * Per-city rows. Column 6 is the owner's faction id, with 0 meaning unowned. Column 5 is a level
   * from 0 to 4 that also indexes cityLevelNames, and column 4 indexes cityNames. Columns 8, 9 and
   * 10 feed the step 10 formulas.
   */
  private int[][] enemyStats;
  /**
   * Pool of recruitable generals; get(candidateIds[i])[0] gives the card id.
   */
  private UnitLookup candidateList;
  /**
   * Equipment pool whose entries are removed when step 4 buys an item.
   */
  private UnitLookup candidateGroup;
  /**
   * Index 0 holds the attacking faction row and index 1 the defending one; steps 10 and 11 fill
   * and read both.
   */
  private byte[] turnOrder;
  /**
   * Recruit offers as keys into candidateList; -1 marks an empty slot or one already taken.
   */
  private short[] candidateIds;
  /**
   * Equipment ids on sale, indexing boardStats and weaponNames; -1 marks a sold slot.
   */
  private short[] equipItems;
  /**
   * Tactic ids on sale, indexing cardCosts and tacticNames; -1 marks a sold slot.
   */
  private byte[] bagIndices;
  /**
   * Scales step 9's exchange. With the default 5, selling 4000 of column 22 yields 800 money, and
   * spending 1200 money yields 6000 of column 22.
   */
  private byte difficulty = 5;
  private byte dialogMode;
  /**
   * Set to -3, -2 or -1 from the target city's owner at the start of step 10, then overwritten
   * with 1 (attack), 2 (attack chosen by strength) or 3 (fallback through applyDamage).
   */
  private byte attackMode;
  /**
   * Plan built by step 5: [0] is 1 once a plan exists, [1] is the kind (0, 1 or 2) and [2] is an
   * index into the acting faction's army list.
   */
  private byte[] actionPlan;
  /**
   * Reset to 0 wherever a step ends with setAction(-3).
   */
  private int actionCounter;
  private int cursorY;
  private byte mode;
  private byte actionType;
  private byte menuIndex = 0;
  private int adjustedForce;
  private boolean isBusy;
  /**
   * Per-card rows. Columns 1/4, 2/5 and 3/6 are current value and cap pairs raised in steps 3, 6
   * and 5. Column 8 is the owning faction, column 9 the home faction, columns 10 and 11 the
   * same-faction and other-faction prices, column 12 an equipment row in boardStats, and column 13
   * a 0/1 flag. Columns 17, 18 and 20 feed the step 10 scores.
   */
  private short[][] cardStats;
  /**
   * Equipment rows: a nonzero column 1 marks one kind, a nonzero column 2 the other, and column 3
   * is the price.
   */
  private short[][] boardStats;
  /**
   * Step 10 acts on the faction's own city only while this is 0.
   */
  public int hoverIndex = 0;

  /**
   * Dispatches on step. Steps 2 and 7 only end the action. Values not matched by any branch return
   * without calling setAction, and step 11 never calls it itself, so the caller's action state is
   * left unchanged on those paths.
   */
  private void executeTask(byte step) {
    if (step == 1) {
      // Slot 0 being -1 is treated as no offers at all. This check also guarantees that the
      // fallback searches below start from a valid candidate in slot 0.
      if (candidateIds[0] == (short) -1) { //无可招募将领
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      } else { //有将领
        // Counts offers from the faction's own home faction; a count of 0 switches to the fallback
        // purchase in the two richer bands.
        int hits = 0;
        // Money of 2000 or less never recruits.
        if (unitStats[activeUnit][21] <= 2000) {
          this.setAction((byte) -3);
          this.actionCounter = 0;
        } else if ((unitStats[activeUnit][21] > 2000) &&
            (unitStats[activeUnit][21] <= 5000)) {
          // In the 2000 to 5000 band only same-faction offers qualify, and the first affordable
          // one is taken; there is no fallback to other factions here.
          for (int i = 0; i < candidateIds.length; i++) {
            if (candidateIds[i] != (short) -1 &&
                cardStats[candidateList.get(candidateIds[i])[0]][9] ==
                    unitStats[activeUnit][24] &&
                candidateIds[i] != (short) -1) {
              short cost;
              // The filter above already requires a matching column 9, so this test always passes
              // here and the same-faction price in column 10 is used.
              if (unitStats[activeUnit][24] ==
                  cardStats[candidateList.get(candidateIds[i])[0]][9]) {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][10];
              } else {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
              }
              // Strictly greater: with 3000 money, a 3000 price is not paid.
              if (unitStats[activeUnit][21] > cost) {
                this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[i])[0]] +
                                 GameStrings.eventMessages[1][0] +
                                 GameStrings.factionNames[unitStats[activeUnit][24]] +
                                 GameStrings.eventMessages[1][1],
                                 0);
                this.queueAction((byte) 5);
                // A recruit joins both the army list and groupC, its column 8 is set to the
                // faction, and then the money is deducted and the slot cleared.
                armies[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                groupC[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                cardStats[candidateList.get(candidateIds[i])[0]][8] =
                    (short) unitStats[activeUnit][24];
                // The card id is read from candidateList in the lines above, so this removal must
                // come after those reads.
                this.candidateList.remove(candidateIds[i]);
                unitStats[activeUnit][21] -= cost;
                candidateIds[i] = (short) -1;
                // The break limits recruitment to one general per step.
                break;
              }
            }
          }
        } else if ((unitStats[activeUnit][21] > 5000) &&
                   (unitStats[activeUnit][21] <= 10000)) {
          // In the 5000 to 10000 band the first affordable same-faction offer is recruited, as
          // above; hits is counted so that the fallback runs only when no same-faction offer
          // exists at all.
          for (int i = 0; i < candidateIds.length; i++) {
            if (candidateIds[i] != (short) -1 &&
                cardStats[candidateList.get(candidateIds[i])[0]][9] ==
                    unitStats[activeUnit][24]) {
              hits++;
              if (candidateIds[i] != (short) -1) {
                short cost;
                if (unitStats[activeUnit][24] ==
                    cardStats[candidateList.get(candidateIds[i])[0]][9]) {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][10];
                } else {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                }
                if (unitStats[activeUnit][21] > cost) {
                  this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[i])[0]] +
                                   GameStrings.eventMessages[1][0] +
                                   GameStrings.factionNames[unitStats[activeUnit][24]] +
                                   GameStrings.eventMessages[1][1],
                                   0);
                  this.queueAction((byte) 5);
                  armies[activeUnit].add(
                      candidateList.get(candidateIds[i])[0]);
                  cardStats[candidateList.get(candidateIds[i])[0]][8] =
                      (short) unitStats[activeUnit][24];

                  groupC[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                  candidateList.remove(candidateIds[i]);
                  unitStats[activeUnit][21] -= cost;
                  candidateIds[i] = (short) -1;
                  break;
                }
              }
            }
          }
          // Fallback uses the other-faction price in column 11 and picks the cheapest live slot.
          // With prices 900, 400, a slot of -1, and 600, the seed is 900 and the result is idx 1
          // at 400.
          if (hits == 0) {
            // 没有同势力将领时招募花费最低者
            short cost = cardStats[candidateList.get(candidateIds[0])[0]][11];
            int idx = 0;
            for (int i = 0; i < candidateIds.length; i++) {
              if (candidateIds[i] != (short) -1 &&
                  cost >
                  cardStats[candidateList.get(candidateIds[i])[0]][11]) {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                idx = i;
              }
            }
            // The chosen general is bought only if money strictly exceeds its price, otherwise
            // nothing happens this step.
            if (candidateIds[idx] != (short) -1 &&
                unitStats[activeUnit][21] > cost) {
              this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[idx])[0]] +
                               GameStrings.eventMessages[1][0] +
                               GameStrings.factionNames[unitStats[activeUnit][24]] +
                               GameStrings.eventMessages[1][1],
                               0);
              this.queueAction((byte) 5);
              armies[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              groupC[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              cardStats[candidateList.get(candidateIds[idx])[0]][8] =
                  (short) unitStats[activeUnit][24];
              candidateList.remove(candidateIds[idx]);
              unitStats[activeUnit][21] -= cost;
              candidateIds[idx] = (short) -1;
            }
          }
        } else if (unitStats[activeUnit][21] > 10000) {
          for (int i = 0; i < candidateIds.length; i++) {
            if (candidateIds[i] != (short) -1 &&
                cardStats[candidateList.get(candidateIds[i])[0]][9] ==
                    unitStats[activeUnit][24]) {
              hits++;
              if (candidateIds[i] != (short) -1) {
                short cost;
                if (unitStats[activeUnit][24] ==
                    cardStats[candidateList.get(candidateIds[i])[0]][9]) {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][10];
                } else {
                  cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                }
                if (unitStats[activeUnit][21] > cost) {
                  this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[i])[0]] +
                                   GameStrings.eventMessages[1][0] +
                                   GameStrings.factionNames[unitStats[activeUnit][24]] +
                                   GameStrings.eventMessages[1][1],
                                   0);
                  this.queueAction((byte) 5);
                  armies[activeUnit].add(
                      candidateList.get(candidateIds[i])[0]);
                  groupC[activeUnit].add(candidateList.get(candidateIds[i])[0]);
                  cardStats[candidateList.get(candidateIds[i])[0]][8] =
                      (short) unitStats[activeUnit][24];
                  candidateList.remove(candidateIds[i]);
                  unitStats[activeUnit][21] -= cost;
                  candidateIds[i] = (short) -1;
                  break;
                }
              }
            }
          }
          if (hits == 0) {
            // 没有同势力将领时招募花费最高者
            short cost = cardStats[candidateList.get(candidateIds[0])[0]][11];
            int idx = 0;
            for (int i = 0; i < candidateIds.length; i++) {
              if (candidateIds[i] != (short) -1 &&
                  cost <
                  cardStats[candidateList.get(candidateIds[i])[0]][11]) {
                cost = cardStats[candidateList.get(candidateIds[i])[0]][11];
                idx = i;
              }
            }
            if (candidateIds[idx] != (short) -1 &&
                unitStats[activeUnit][21] > cost) {
              this.showMessage(GameStrings.generalNames[candidateList.get(candidateIds[idx])[0]] +
                               GameStrings.eventMessages[1][0] +
                               GameStrings.factionNames[unitStats[activeUnit][24]] +
                               GameStrings.eventMessages[1][1],
                               0);
              this.queueAction((byte) 5);
              armies[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              groupC[activeUnit].add(candidateList.get(candidateIds[idx])[0]);
              cardStats[candidateList.get(candidateIds[idx])[0]][8] =
                  (short) unitStats[activeUnit][24];
              candidateList.remove(candidateIds[idx]);
              unitStats[activeUnit][21] -= cost;
              candidateIds[idx] = (short) -1;
            }
          }
        }
        // Every recruit band ends here, whether or not a general was bought.
        this.setAction((byte) -3);
        this.actionCounter = 0;
      }
      return;
    } else if (step == 2) {
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 3) { //CPU增兵
      // Reinforcing needs more than 2000 money.
      if (unitStats[activeUnit][21] <= 2000) {
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      } else { //给兵
        // The 200 seed acts as a threshold: the lowest column 1 value below 200 is chosen. With
        // values 150, 90 and 120, idx is 1. If no member is below 200, idx stays 0.
        short cost = 200;
        int idx = 0;
        for (int i = 0; i < armies[activeUnit].size; i++) {
          if (cost >
              cardStats[armies[activeUnit].get(i)[0]][1]) {
            cost = cardStats[armies[activeUnit].get(i)[0]][1];
            idx = i;
          }
        }
        // Each reinforcement costs a flat 200, and is skipped when column 1 already equals its cap
        // in column 4.
        if ((cardStats[armies[activeUnit].get(idx)[0]][1] !=
             cardStats[armies[activeUnit].get(idx)[0]][4]) &&
            (unitStats[activeUnit][21] > 200)) {
          unitStats[activeUnit][21] -= 200;
          int addAmount = SpriteTable.random(1, 3);
          // Clamps the gain to the cap. With a current value of 48, a cap of 50 and a roll of 3,
          // the gain becomes 2.
          if ((cardStats[armies[activeUnit].get(idx)[0]][1] +
               addAmount) >=
              cardStats[armies[activeUnit].get(idx)[0]][4]) {
            addAmount = cardStats[armies[activeUnit].get(idx)[0]][4] -
                        cardStats[armies[activeUnit].get(idx)[0]][1];
          }
          // The message shows the old and new values, so it is built before column 1 is updated
          // below.
          this.showMessage(GameStrings.generalNames[armies[activeUnit].get(idx)[0]] +
                           GameStrings.eventMessages[2][0] +
                           cardStats[armies[activeUnit].get(idx)[0]][1] +
                           GameStrings.eventMessages[2][1] +
                           (cardStats[armies[activeUnit].get(idx)[0]][1] + addAmount) +
                           GameStrings.eventMessages[2][2],
                           0);
          this.cardStats[armies[activeUnit].get(idx)[0]][1] += addAmount;
          // Column 17 grows by the same amount as column 1.
          cardStats[armies[activeUnit].get(idx)[0]][17] += addAmount;
          this.queueAction((byte) 5);
        }
        this.setAction((byte) -3);
        this.actionCounter = 0;

        return;
      }
    } else if (step == 4) { // CPU购买武器
      // Buying equipment needs more than 5000 money.
      if (unitStats[activeUnit][21] <= 5000) {
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      } else {
        int buyWrakCount = 0;
        int buyArmorCount = 0;
        int buyCount = 0;
        // Members with an equipment row in column 12 are tallied by that row's kind: column 1
        // nonzero counts as one kind, otherwise column 2 nonzero counts as the other.
        for (int i = 0; i < groupC[activeUnit].size; i++) {
          if (cardStats[groupC[activeUnit].get(i)[0]][12] != 0) {
            if (boardStats[cardStats[groupC[activeUnit].get(i)[0]][12]][1] != 0) {
              buyWrakCount++;
            } else if (boardStats[cardStats[groupC[activeUnit].get(i)[0]][12]][2] != 0) {
              buyArmorCount++;
            }
          }
        }
        buyCount = buyWrakCount + buyArmorCount;
        // With no member holding equipment, nothing is bought.
        if (buyCount != 0) {
          short cost = 0;
          int idx = 0;
          int costLimit = 0;
          // costLimit is a percentage of money. At 8000 money the limit is 20 percent, or 1600;
          // above 10000 it is 100 percent, so any affordable price qualifies.
          if ((unitStats[activeUnit][21] > 5000) &&
              (unitStats[activeUnit][21] <= 10000)) {
            costLimit = 20;
          } else if (unitStats[activeUnit][21] > 10000) {
            costLimit = 100;
          }
          // With only the first kind counted, the dearest item of that kind within the limit is
          // chosen; with only the second, the dearest of that kind; with both, the dearest item of
          // any kind.
          if ((buyWrakCount != 0) && (buyArmorCount == 0)) {
            // cost starts at 0, so an item must have a positive price to be picked.
            for (int i = 0; i < equipItems.length; i++) {
              if (equipItems[i] != (short) -1 &&
                  boardStats[equipItems[i]][1] != 0 &&
                  boardStats[equipItems[i]][3] <=
                  (unitStats[activeUnit][21] * costLimit / 100) &&
                  (cost < boardStats[equipItems[i]][3])) {
                cost = boardStats[equipItems[i]][3];
                idx = i;
              }
            }
          } else if ((buyArmorCount != 0) && (buyWrakCount == 0)) {
            for (int i = 0; i < equipItems.length; i++) {
              if (equipItems[i] != (short) -1 &&
                  boardStats[equipItems[i]][2] != 0 &&
                  boardStats[equipItems[i]][3] <=
                  (unitStats[activeUnit][21] * costLimit / 100) &&
                  (cost < boardStats[equipItems[i]][3])) {
                cost = boardStats[equipItems[i]][3];
                idx = i;
              }
            }
          } else {
            for (int i = 0; i < equipItems.length; i++) {
              if (equipItems[i] != (short) -1 &&
                  boardStats[equipItems[i]][3] <=
                  (unitStats[activeUnit][21] * costLimit / 100) &&
                  (cost < boardStats[equipItems[i]][3])) {
                cost = boardStats[equipItems[i]][3];
                idx = i;
              }
            }
          }
          // Unlike recruitment, this uses >=, so money exactly equal to the price still buys.
          if (equipItems[idx] != (short) -1 &&
              unitStats[activeUnit][21] >= boardStats[equipItems[idx]][3]) {
            this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                             GameStrings.eventMessages[23][0] +
                             GameStrings.weaponNames[equipItems[idx]] +
                             GameStrings.eventMessages[23][1],
                             0);
            this.queueAction((byte) 5);

            // The equipment id is narrowed to a byte before it is stored in the faction's bag.
            bagsByTeam[activeUnit].add((byte) equipItems[idx]);

            // Only the first matching pool entry is removed, then the loop stops.
            for (int i = 0; i < candidateGroup.size; i++) {
              if (candidateGroup.get(i)[0] == (short) equipItems[idx]) {
                candidateGroup.remove(i);
                break;
              }
            }
            unitStats[activeUnit][21] -= boardStats[equipItems[idx]][3];
            for (int i = 0; i < candidateGroup.size; i++) {
              if ((short) equipItems[idx] == candidateGroup.get(i)[0]) {
                candidateGroup.remove(cost);
              }
            }
            // Marks the slot as sold so later steps skip it.
            equipItems[idx] = (short) -1;
          }
        }
        this.setAction((byte) -3);
        this.actionCounter = 0;
        return;
      }
    } else if (step == 5) { //  CPU编制队伍
      // actionPlan is recreated on every call, so the test below always sees 0 and a fresh plan is
      // chosen each time.
      actionPlan = new byte[3];
      if (actionPlan[0] == 0) {
        boolean flag = true;
        // With at least 1000 money, the first army member whose column 13 is 0 becomes a kind 2
        // plan.
        if (unitStats[activeUnit][21] >= 1000) {
          for (int i = 0; i < armies[activeUnit].size; i++) {
            if (cardStats[armies[activeUnit].get(i)[0]][13] == 0) {
              actionPlan[2] = (byte) i;
              actionPlan[0] = 1;
              actionPlan[1] = 2;
              flag = false;
              break;
            }
          }
        }
        // Otherwise, above 1000 money, the first member with column 20 at 30 or less gets a kind 0
        // plan. If there is none, the member with the lowest column 3 gets a kind 1 plan. At
        // exactly 1000 money with no flag-0 member, no plan is made.
        if ((unitStats[activeUnit][21] > 1000) && flag) {
          int temp = 0;
          for (int i = 0; i < armies[activeUnit].size; i++) {
            // 取第一个数值不超过30的将领
            if (cardStats[armies[activeUnit].get(i)[0]][20] <= 30) {
              actionPlan[2] = (byte) i;
              actionPlan[0] = 1;
              actionPlan[1] = 0;
              temp++;
              flag = false;
              break;
            }
          }
          if (temp == 0) {
            int n = 0;
            short cost = cardStats[armies[activeUnit].get(0)[0]][3];
            for (int i = 0; i < armies[activeUnit].size; i++) {
              if (cost >
                  cardStats[armies[activeUnit].get(i)[0]][3]) {
                cost = cardStats[armies[activeUnit].get(i)[0]][3];
                n = i;
              }
            }
            actionPlan[2] = (byte) n;
            actionPlan[0] = 1;
            actionPlan[1] = 1;
            flag = false;
          }
        }
        if ((unitStats[activeUnit][21] > 4000) && flag) {
          int n = 0;
          short cost = cardStats[armies[activeUnit].get(0)[0]][3];
          for (int i = 0; i < armies[activeUnit].size; i++) {
            if (cost >
                cardStats[armies[activeUnit].get(i)[0]][3]) {
              cost = cardStats[armies[activeUnit].get(i)[0]][3];
              n = i;
            }
          }
          actionPlan[2] = (byte) n;
          actionPlan[0] = 1;
          actionPlan[1] = 1;
        }
      }
      // A plan runs only when the chosen member's column 13 is 1.
      if ((actionPlan[0] == 1) &&
          (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13]) == 1) {
        switch (actionPlan[1]) {
          case 0:
            // Kind 0 sets column 20 back to column 3 for 400 money. With column 3 at 70 and column
            // 20 at 25, column 20 becomes 70.
            if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] ==
                 1) && (unitStats[activeUnit][21] > 400)) {
              this.cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][20] =
                  cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
              unitStats[activeUnit][21] -= 400;
              this.showMessage(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]] +
                               GameStrings.eventMessages[5][0],
                               0);
              this.queueAction((byte) 5);
            }
            break;
          case 1:
            if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] ==
                 1) && (unitStats[activeUnit][21] > 200)) {
              // Kind 1 raises column 3 up to its cap in column 6. With column 3 at 95, a cap of
              // 100 and a roll of 10, the gain becomes 5.
              int addPoint = SpriteTable.random(10, 10);
              if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] + addPoint) >
                  cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6]) {
                addPoint = cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][6] -
                           cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
              }
              this.showMessage(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]] +
                               GameStrings.eventMessages[6][0] +
                               cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] +
                               GameStrings.eventMessages[6][1] +
                               (cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] + addPoint) +
                               GameStrings.eventMessages[6][2],
                               0);
              this.queueAction((byte) 5);

              cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3] += addPoint;
            }
            break;
          case 2:
            if ((cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] == 0) &&
                (unitStats[activeUnit][21] > 600)) {
              cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][13] = 1;
              cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][20] =
                  cardStats[armies[activeUnit].get((int) actionPlan[2])[0]][3];
              this.showMessage(GameStrings.generalNames[armies[activeUnit].get((int) actionPlan[2])[0]] +
                               GameStrings.eventMessages[7][0],
                               0);
              this.queueAction((byte) 5);

            }
            break;
          default:
            break;
        }
      }
      // Ends the step whether or not the plan ran.
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 6) {
      // Raising loyalty needs more than 2000 money.
      if (unitStats[activeUnit][21] > 2000) { //有金钱
        // Finds the lowest nonzero column 2, seeded from the first member. With values 60, 0 and
        // 35, idx becomes 2; members at 0 are never picked.
        short loyalty = cardStats[armies[activeUnit].get(0)[0]][2];
        int idx = 0;
        for (int i = 0; i < armies[activeUnit].size; i++) {
          if (cardStats[armies[activeUnit].get(i)[0]][2] != 0 &&
              loyalty >
              cardStats[armies[activeUnit].get(i)[0]][2]) {
            loyalty = cardStats[armies[activeUnit].get(i)[0]][2];
            idx = i;
          }
        }
        // Costs 200 and needs the member's column 13 to be 1.
        if ((cardStats[armies[activeUnit].get(idx)[0]][13] ==
             1) && unitStats[activeUnit][21] > 200) {
          unitStats[activeUnit][21] -= 200;
          int addLoyalty = SpriteTable.random(1, 3);
          // The message appears only when column 2 differs from its column 5 value.
          if (cardStats[armies[activeUnit].get(idx)[0]][2] !=
              cardStats[armies[activeUnit].get(idx)[0]][5]) {
            this.showMessage(GameStrings.generalNames[armies[activeUnit].get(idx)[0]] +
                             GameStrings.eventMessages[9][0] +
                             cardStats[armies[activeUnit].get(idx)[0]][2] +
                             GameStrings.eventMessages[9][1] +
                             (cardStats[armies[activeUnit].get(idx)[0]][2] + addLoyalty) +
                             GameStrings.eventMessages[9][2],
                             0);
            this.queueAction((byte) 5);
          }
          cardStats[armies[activeUnit].get(idx)[0]][2] += addLoyalty;
          // Column 18 grows by the same amount as column 2.
          this.cardStats[armies[activeUnit].get(idx)[0]][18] += addLoyalty;
        }
      }
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 7) {
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 8) { //CPU购买军略
      byte temp = 0;
      // Buying tactics needs more than 2000 money.
      if (unitStats[activeUnit][21] > 2000) {
        if ((unitStats[activeUnit][21] > 2000) &&
            unitStats[activeUnit][21] < 10000) {
          // In the 2000 to 10000 band one random slot is tried; if it is sold or too dear, nothing
          // is bought and there is no retry.
          temp = (byte) SpriteTable.random(0, bagIndices.length - 1);
          if ((bagIndices[temp] != (byte) -1) &&
              (unitStats[activeUnit][21] >
               cardCosts[bagIndices[temp]][3])) {
            unitStats[activeUnit][21] -= cardCosts[bagIndices[temp]][3];
            effectSlots[activeUnit].add(bagIndices[temp]);
            this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                             GameStrings.eventMessages[12][0] +
                             GameStrings.tacticNames[bagIndices[temp]] +
                             GameStrings.eventMessages[12][1],
                             0);
            this.queueAction((byte) 5);
            bagIndices[temp] = (byte) -1;
          }
        } else if (unitStats[activeUnit][21] >= 10000) {
          int[] bought = new int[2];
          int i = 0;
          while (i < 2) {
            // 随机找一个尚未售出的军略
            while (bagIndices[temp] == (byte) -1) {
              temp = (byte) SpriteTable.random(0, bagIndices.length - 1);
            }
            // An unaffordable pick still uses up one of the two attempts, leaving that bought
            // entry at 0.
            if (unitStats[activeUnit][21] >
                cardCosts[bagIndices[temp]][3]) {
              unitStats[activeUnit][21] -= cardCosts[bagIndices[temp]][3];
              effectSlots[activeUnit].add(bagIndices[temp]);
              bought[i] = bagIndices[temp];
              bagIndices[temp] = (byte) -1;
            }
            i++;
          }
          // The message is built after the loop from both entries of bought.
          this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                           GameStrings.eventMessages[12][0] +
                           GameStrings.tacticNames[bought[0]] +
                           "，" + GameStrings.tacticNames[bought[1]] +
                           GameStrings.eventMessages[12][1],
                           0);
          this.queueAction((byte) 5);
        }
      }
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 9) {
      int introduceLimit = 0;
      int introduceAdd = 0;
      int introdueReduce = 0;
      int tradeMode = 0;
      int temp = 0;
      // Three trade cases, checked in order. In the first, column 22 is at least 8000 and money is
      // at most 1000: 40 percent of column 22 is sold. At 10000 that removes 4000 and, with
      // difficulty 5, adds 800 money.
      if ((unitStats[activeUnit][22] >= 8000) &&
          (unitStats[activeUnit][21] <= 1000)) {
        temp = unitStats[activeUnit][22] * 40 / 100;
        introduceLimit = temp / difficulty;
        tradeMode = 2;
      } else if ((unitStats[activeUnit][22] >= 8000) &&
                 (unitStats[activeUnit][21] <= 2000)) {
        // Second case, 1000 to 2000 money: only 20 percent is sold. At 10000 that removes 2000 and
        // adds 400 money.
        temp = unitStats[activeUnit][22] * 20 / 100;
        introduceLimit = temp / difficulty;
        tradeMode = 2;
      } else if (unitStats[activeUnit][21] >= 8000) {
        // Third case, at least 8000 money: 30 percent of the money above 8000 is spent. At 12000
        // money that spends 1200 and adds 6000 to column 22 at difficulty 5.
        temp = unitStats[activeUnit][21] - 8000;
        temp = temp * 30 / 100;
        introdueReduce = temp;
        introduceAdd = introdueReduce * difficulty;
        tradeMode = 1;
      }
      // When none of the cases applies, tradeMode stays 0 and nothing changes.
      if (tradeMode == 1) { //有钱
        unitStats[activeUnit][22] += introduceAdd;
        unitStats[activeUnit][21] -= introdueReduce;
        this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                         GameStrings.eventMessages[13][0] +
                         introduceAdd +
                         GameStrings.eventMessages[13][1],
                         0);
        this.queueAction((byte) 5);
      } else if (tradeMode == 2) {
        // The message reports temp, the amount of column 22 given up, not the money gained.
        this.unitStats[activeUnit][22] -= temp;
        this.unitStats[activeUnit][21] += introduceLimit;
        this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                         GameStrings.eventMessages[14][0] +
                         temp +
                         GameStrings.eventMessages[14][1],
                         0);
        this.queueAction((byte) 5);
      }
      this.setAction((byte) -3);
      this.actionCounter = 0;
      return;
    } else if (step == 10) { //CPU攻城
      // The owner of the target city sets the mode: the acting faction's own city gives -3, an
      // unowned city (owner 0) gives -2, and any other owner gives -1.
      if (enemyStats[actionParams[2]][6] ==
          unitStats[activeUnit][24]) {
        this.attackMode = -3;
      } else if (enemyStats[actionParams[2]][6] == 0) {
        this.attackMode = -2;
      } else if (enemyStats[actionParams[2]][6] !=
                 unitStats[activeUnit][24]) {
        this.attackMode = -1;
      }
      switch (attackMode) {
        case -3: //己方城市
          if (this.hoverIndex == 0) {
            int temp = 0;
            int reduceMoney = 0;
            // reduceMoney depends on city level and column 22. Levels 0 to 4 give 1000, 2000,
            // 3000, 4000 and 5000 below 5000, and 3000, 4000, 5000, 5000 and 7000 up to 20000.
            // Above 20000, column 10 is used when it is under 7000, 15000 when column 10 is over
            // 15000, and 0 otherwise.
            if (enemyStats[actionParams[2]][5] == 0) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 1000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 3000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 1) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 2000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 4000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 2) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 3000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 5000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 3) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 4000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 5000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            } else if (enemyStats[actionParams[2]][5] == 4) {
              if (unitStats[activeUnit][22] < 5000) {
                reduceMoney = 5000;
              } else if ((unitStats[activeUnit][22] >= 5000) &&
                         (unitStats[activeUnit][22] <= 20000)) {
                reduceMoney = 7000;
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] < 7000)) {
                reduceMoney = enemyStats[actionParams[2]][10];
              } else if ((unitStats[activeUnit][22] > 20000) &&
                         (enemyStats[actionParams[2]][10] > 15000)) {
                reduceMoney = 15000;
              }
            }
            // First, 70 percent of column 9 moves to money. From 10000, 7000 moves and 3000 stays.
            temp = enemyStats[actionParams[2]][9] * 7 / 10;
            enemyStats[actionParams[2]][9] -= temp;
            unitStats[activeUnit][21] += temp;
            // Then anything above reduceMoney also moves. With 3000 left and a reduceMoney of
            // 1000, 2000 more moves, so column 9 ends at the smaller of what remains and
            // reduceMoney.
            if (enemyStats[actionParams[2]][9] > reduceMoney) {
              int excess = enemyStats[actionParams[2]][9] - reduceMoney;
              enemyStats[actionParams[2]][9] -= excess;
              unitStats[activeUnit][21] += excess;
            }
            // Balances the group against the city: with 3 or fewer members a random city card
            // joins the group, and with 6 or more a random member moves to the city. Either move
            // needs the city list to have more than one entry.
            if ((groupC[activeUnit].size <= 3) &&
                cellLists[actionParams[2]].size > 1) {
              int n = SpriteTable.random(0, cellLists[actionParams[2]].size - 1);
              groupC[activeUnit].add(cellLists[actionParams[2]].get(n));
              cellLists[actionParams[2]].remove(n);
            } else if ((groupC[activeUnit].size >= 6) &&
                       cellLists[actionParams[2]].size > 1) {
              int n = SpriteTable.random(0, groupC[activeUnit].size - 1);
              cellLists[actionParams[2]].add(groupC[activeUnit].get(n));
              groupC[activeUnit].remove(n);
            }
          }
          this.setAction((byte) -3);
          this.actionCounter = 0;
          return;
        case -2: //空城
          // An unowned city is handed to assignUnit for the acting faction.
          assignUnit((int) activeUnit, (int) actionParams[2]);
          this.setAction((byte) -3);
          this.actionCounter = 0;
          return;
        case -1: //敌城
          // An empty pendingLists takes the direct attack path: the member with the highest column
          // 18 commands, and column 29 takes the value of column 22.
          if (pendingLists[activeUnit].size == 0) {
            int result = 0;
            int n = 0;
            int index = 0;
            short intel = 0;
            int idx = 0;
            for (int i = 0; i < groupC[activeUnit].size; i++) {
              if (intel <
                  cardStats[groupC[activeUnit].get(i)[0]][18]) {
                intel = cardStats[groupC[activeUnit].get(i)[0]][18];
                idx = i;
              }
            }
            this.attackMode = 1;
            this.unitStats[activeUnit][27] = groupC[activeUnit].get(idx)[0];
            this.unitStats[activeUnit][29] = unitStats[activeUnit][22];
            this.actionType = 1;
            // When the defender is the activeIndex faction, the attack is announced, isBusy is
            // set, and action 17 is queued instead of being resolved here.
            if (enemyStats[actionParams[2]][6] ==
                unitStats[activeIndex][24]) {
              this.actionType = 1;
              this.isBusy = true;
              this.turnOrder[0] = (byte) activeUnit;
              this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                               GameStrings.eventMessages[31][0] +
                               GameStrings.generalNames[unitStats[activeUnit][27]] +
                               GameStrings.eventMessages[31][1] +
                               unitStats[activeUnit][29] +
                               GameStrings.eventMessages[31][2] +
                               GameStrings.factionNames[enemyStats[actionParams[2]][6]] +
                               GameStrings.eventMessages[31][3] +
                               GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] +
                               GameStrings.cityNames[enemyStats[actionParams[2]][4]] +
                               GameStrings.eventMessages[31][4],
                               0);
              this.queueAction((byte) 17);
              return;
            }
            this.turnOrder[0] = (byte) activeUnit;
            // Only faction rows 0 to 2 are searched for the owner, and the last match wins; if
            // none matches, turnOrder[1] keeps its previous value.
            for (byte i = 0; i < 3; i++) {
              if (enemyStats[actionParams[2]][6] ==
                  unitStats[i][24]) {
                turnOrder[1] = i;
                this.actionType = 1;
              }
            }
            // When neither side is the activeIndex faction, the target is selected and the battle
            // is resolved at once in mode 1.
            selectTarget(-1, (byte) 1);
            attackUnit(turnOrder[0], turnOrder[1], (byte) 1);
            return;
          } else {
            int temp = 0;
            short intel = 0;
            int idx = 0;
            // The attack threshold temp and the column 29 figure scale with column 10 by level.
            // For levels 0 to 4, temp is 3, 3.5, 4, 4.5 and 5 times column 10, and column 29 is
            // 1.2 to 2.0 times. At level 1 with 1000, temp is 7000 >> 1, or 3500, and column 29 is
            // 1400.
            if (enemyStats[actionParams[2]][5] == 0) {
              temp = enemyStats[actionParams[2]][10] * 3;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 12 / 10;
            } else if (enemyStats[actionParams[2]][5] == 1) {
              temp = enemyStats[actionParams[2]][10] * 7 >> 1;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 14 / 10;
            } else if (enemyStats[actionParams[2]][5] == 2) {
              temp = enemyStats[actionParams[2]][10] << 2;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 16 / 10;
            } else if (enemyStats[actionParams[2]][5] == 3) {
              temp = enemyStats[actionParams[2]][10] * 9 >> 1;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 18 / 10;
            } else if (enemyStats[actionParams[2]][5] == 4) {
              temp = enemyStats[actionParams[2]][10] * 5;
              this.unitStats[activeUnit][29] =
                  enemyStats[actionParams[2]][10] * 20 / 10;
            }
            // The commander must have column 20 above 30; among those, the highest column 18 wins.
            // If no member qualifies, intel stays 0, which also blocks the attack below.
            for (int i = 0; i < groupC[activeUnit].size; i++) {
              if ((cardStats[groupC[activeUnit].get(i)[0]][20] > 30) &&
                  (intel < cardStats[groupC[activeUnit].get(i)[0]][18])) {
                intel = cardStats[groupC[activeUnit].get(i)[0]][18];
                idx = i;
              }
            }
            this.unitStats[activeUnit][27] = groupC[activeUnit].get(idx)[0];
            // A full attack needs column 22 above the threshold and a qualifying commander.
            if ((unitStats[activeUnit][22] > temp) &&
                intel != 0) {
              this.attackMode = 1;
              this.turnOrder[0] = (byte) activeUnit;
              if (enemyStats[actionParams[2]][6] ==
                  unitStats[activeIndex][24]) {
                this.actionType = 1;
                this.isBusy = true;
                this.turnOrder[0] = (byte) activeUnit;
                this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                 GameStrings.eventMessages[31][0] +
                                 GameStrings.generalNames[unitStats[activeUnit][27]] +
                                 GameStrings.eventMessages[31][1] +
                                 unitStats[activeUnit][29] +
                                 GameStrings.eventMessages[31][2] +
                                 GameStrings.factionNames[enemyStats[actionParams[2]][6]] +
                                 GameStrings.eventMessages[31][3] +
                                 GameStrings.cityLevelNames[enemyStats[actionParams[2]][5]] +
                                 GameStrings.cityNames[enemyStats[actionParams[2]][4]] +
                                 GameStrings.eventMessages[31][4],
                                 0);
                this.queueAction((byte) 17);
              } else {
                for (byte i = 0; i < 3; i++) {
                  if (enemyStats[actionParams[2]][6] ==
                      unitStats[i][24]) {
                    turnOrder[1] = i;
                    this.actionType = 1;
                  }
                }
                selectTarget(-1, (byte) 1);
                attackUnit(turnOrder[0], turnOrder[1], (byte) 1);
              }
            } else { //移动或攻防
              // Otherwise the two sides are compared by the score column 20 / 2 + column 17 * 2.
              // Column 20 at 80 and column 17 at 30 score 40 + 60 = 100. Only members above 60 in
              // column 20 count here.
              int result = 0;
              int n = 0;
              for (int i = 0; i < groupC[activeUnit].size; i++) {
                if ((cardStats[groupC[activeUnit].get(i)[0]][20] > 60) &&
                    (result <
                     (cardStats[groupC[activeUnit].get(i)[0]][20] >> 1) +
                     (cardStats[groupC[activeUnit].get(i)[0]][17] << 1))) {
                  result =
                      (cardStats[groupC[activeUnit].get(i)[0]][20] >> 1) +
                      (cardStats[groupC[activeUnit].get(i)[0]][17] << 1);
                  n = i;
                }
              }
              int enemyBest = 0;
              // The city's best score is taken over all its cards, without the column 20 filter.
              for (int i = 0; i < cellLists[actionParams[2]].size; i++) {
                if (enemyBest <
                    (cardStats[cellLists[actionParams[2]].get(i)[0]][20] >> 1) +
                    (cardStats[cellLists[actionParams[2]].get(i)[0]][17] << 1)) {
                  enemyBest =
                      (cardStats[cellLists[actionParams[2]].get(i)[0]][20] >> 1) +
                      (cardStats[cellLists[actionParams[2]].get(i)[0]][17] << 1);
                }
              }
              // A strictly better own score attacks in mode 2 with actionType 0; a tie falls
              // through to the move path.
              if (result > enemyBest) { //攻防
                this.turnOrder[0] = (byte) activeUnit;
                for (byte i = 0; i < 3; i++) {
                  if (enemyStats[actionParams[2]][6] ==
                      unitStats[i][24]) {
                    this.turnOrder[1] = i;
                  }
                }
                this.attackMode = 2;
                this.unitStats[activeUnit][27] = groupC[activeUnit].get(idx)[0];
                selectTarget((int) turnOrder[0], (byte) 1);
                if (enemyStats[actionParams[2]][6] ==
                    unitStats[activeIndex][24]) {
                  this.actionType = 0;
                  this.isBusy = true;
                  this.turnOrder[0] = (byte) activeUnit;
                  this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                   GameStrings.eventMessages[32][0] +
                                   GameStrings.generalNames[unitStats[activeUnit][27]] +
                                   GameStrings.eventMessages[32][1],
                                   0);
                  this.queueAction((byte) 17);
                } else {
                  this.actionType = 0;
                  selectTarget(-1, (byte) 1);
                  attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
                }
              } else { //移动
                // When column 8 is under 4 percent of money, no attack is made and applyDamage
                // runs instead. At 10000 money the cutoff is 400.
                if (enemyStats[actionParams[2]][8] <
                    (unitStats[activeUnit][21] * 4 / 100)) {
                  applyDamage(true, 100, -1, activeUnit);
                  this.attackMode = 3;
                  setAction((byte) -3);
                  actionCounter = 0;
                  dialogMode = 0;
                  return;
                } else if ((enemyStats[actionParams[2]][8] >
                            (unitStats[activeUnit][21] * 4 / 100)) &&
                           (enemyStats[actionParams[2]][8] <
                            unitStats[activeUnit][21])) {
                  int num = SpriteTable.random(1, 10);
                  if (num <= 7) {
                    this.attackMode = 2;
                    this.turnOrder[0] = (byte) activeUnit;
                    for (byte i = 0; i < 3; i++) {
                      if (enemyStats[actionParams[2]][6] ==
                          unitStats[i][24]) {
                        turnOrder[1] = i;
                      }
                    }
                    // A nonzero result means a member passed the strength scan, so member n
                    // commands.
                    if (result != 0) {
                      this.unitStats[activeUnit][27] = groupC[activeUnit].get(n)[0];
                    } else {
                      short maxPoint = 0;
                      int bestIdx = 0;
                      for (int i = 0; i < groupC[activeUnit].size; i++) {
                        if (maxPoint <
                            cardStats[cellLists[actionParams[2]].get(i)[0]][20]) {
                          maxPoint = cardStats[cellLists[actionParams[2]].get(i)[0]][20];
                          bestIdx = i;
                        }
                      }
                      this.unitStats[activeUnit][27] = groupC[activeUnit].get(bestIdx)[0];
                    }
                    selectTarget((int) turnOrder[0], (byte) 1);
                    if (enemyStats[actionParams[2]][6] ==
                        unitStats[activeIndex][24]) {
                      this.attackMode = 2;
                      this.actionType = 0;
                      this.isBusy = true;
                      this.turnOrder[0] = (byte) activeUnit;
                      this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                       GameStrings.eventMessages[32][0] +
                                       GameStrings.generalNames[unitStats[activeUnit][27]] +
                                       GameStrings.eventMessages[32][1],
                                       0);
                      this.queueAction((byte) 17);
                    } else {
                      this.actionType = 0;
                      selectTarget(-1, (byte) 1);
                      attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
                    }
                  } else {
                    applyDamage(true, 100, -1, activeUnit);
                    this.setAction((byte) -3);
                    this.actionCounter = 0;
                    dialogMode = 0;
                    return;
                  }
                } else {
                  this.turnOrder[0] = (byte) activeUnit;
                  for (byte i = 0; i < 3; i++) {
                    if (enemyStats[actionParams[2]][6] ==
                        unitStats[i][24]) {
                      this.turnOrder[1] = i;
                    }
                  }
                  this.attackMode = 2;
                  if (result != 0) {
                    this.unitStats[activeUnit][27] = groupC[activeUnit].get(n)[0];
                  } else {
                    short maxPoint = 0;
                    int bestIdx = 0;
                    for (int i = 0; i < groupC[activeUnit].size; i++) {
                      if (maxPoint <
                          cardStats[cellLists[actionParams[2]].get(i)[0]][20]) {
                        maxPoint = cardStats[cellLists[actionParams[2]].get(i)[0]][20];
                        bestIdx = i;
                      }
                    }
                    this.unitStats[activeUnit][27] = groupC[activeUnit].get(bestIdx)[0];
                  }
                  selectTarget((int) turnOrder[0], (byte) 1);
                  if (enemyStats[actionParams[2]][6] ==
                      unitStats[activeIndex][24]) {
                    this.attackMode = 2;
                    this.actionType = 0;
                    this.isBusy = true;
                    this.turnOrder[0] = (byte) activeUnit;
                    this.showMessage(GameStrings.factionNames[unitStats[activeUnit][24]] +
                                     GameStrings.eventMessages[32][0] +
                                     GameStrings.generalNames[unitStats[activeUnit][27]] +
                                     GameStrings.eventMessages[32][1],
                                     0);
                    this.queueAction((byte) 17);
                  } else {
                    this.actionType = 0;
                    selectTarget(-1, (byte) 1);
                    attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
                  }
                }
              }
            }
          }
          // The enemy-city branch does not end the action itself except on the applyDamage paths;
          // otherwise the queued action 17 or attackUnit takes over.
          break;
        default:
          break;
      }
      return;
    } else if (step == 11) {
      // Battles reached through step 11 always use actionType 0.
      actionType = 0;
      // The activeIndex faction is the defender. When menuIndex is 0, the attacker is selected and
      // a warning is queued as action 4.
      if (this.turnOrder[1] == this.activeIndex) { //遇袭
        if (this.menuIndex == 0) {
          this.selectTarget((int) turnOrder[0], (byte) 0);
          // Attackers in rows 0 to 2 are named by faction and commander.
          if (turnOrder[0] < 3) {
            this.showMessage(GameStrings.factionNames[unitStats[turnOrder[0]][24]] +
                             GameStrings.battleDialogues[1][0] +
                             GameStrings.generalNames[unitStats[turnOrder[0]][27]] +
                             GameStrings.battleDialogues[1][1],
                             0);
            this.queueAction((byte) 4);
            return;
          } else {
            if (this.activeUnit != this.activeIndex) {
              // Rows from 3 up pick a fixed message by faction id 6, 7 or 8, and only when the
              // acting faction is not the activeIndex faction; any other id still queues action 4
              // without a message.
              if (unitStats[turnOrder[0]][24] == 6) {
                this.showMessage(GameStrings.eventMessages[84][0],
                                 0);
              } else if (unitStats[turnOrder[0]][24] == 7) {
                this.showMessage(GameStrings.eventMessages[85][0],
                                 0);
              } else if (unitStats[turnOrder[0]][24] == 8) {
                this.showMessage(GameStrings.eventMessages[86][0],
                                 0);
              }
              this.queueAction((byte) 4);
              return;
            }
          }
        }
      } else if ((turnOrder[0] != activeIndex) &&
                 (turnOrder[1] != activeIndex)) {
        this.selectTarget((int) turnOrder[0], (byte) 0);
        this.selectTarget((int) turnOrder[1], (byte) 0);
        this.attackUnit(turnOrder[0], turnOrder[1], (byte) 0);
      }
    }
  }
}
