/*
 * Runs one two-player tile battle screen. It holds the player's board, the opponent's board and
 * the shared wall, drives a round through per-frame tick methods, and paints every part of the
 * table. The tick methods move `phase` (draw, discard, opponent answer, opponent turn, claim
 * window) and `state` (free play, action menu, chi choice, ready waits, results, pending skill).
 * setPhase restarts frameCounter on every phase change, and after most draws and discards
 * playerBoard.checkActions decides whether the action menu (state 2) opens. Opponent skills take
 * effect at once through tryAiSkill and applyOpponentSkill. Player skills are set up in
 * applyPlayerSkill and finished in tickPending. wallIndex, state, turnMode and resultKind are
 * static, so they are shared by every instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleView extends BaseScreen {
  /**
   * The label order is the index order of playerBoard.actions and of the cases in performAction:
   * chi, pung, kong, ready, win, draw. Index length - 2 (4) is win and length - 1 (5) is the pass
   * slot, which every action-menu entry point uses as its default cursor.
   */
  private String[] actionLabels = {"吃", "碰", "杠", "听", "胡", "摸"};
  private Image tileSheet = null;
  private Image backTileSheet = null;
  private Image meldSheet = null;
  private Image smallTileSheet = null;
  private Image boardImage = null;
  private Image menuBar = null;
  private Image centerLogo = null;
  private Image actionButton = null;
  private Image actionArrow = null;
  private Image actionBar = null;
  private Image scoreBar = null;
  /**
   * Ten digit glyphs indexed by digit value; loadImages fills them from indices 11 to 20 and
   * paintEnergy draws them.
   */
  private Image[] digitImages;
  /**
   * Discard rows wrap after this many tiles, so discard number 17 lands in column 17 - 17 / 15 *
   * 15 = 2 of row 1.
   */
  private int discardPerRow = 15;
  /**
   * Width of one cell of the tile sheet, which is a 9 by 4 grid: tile id t is cut from column t %
   * 9 and row t / 9, so id 30 comes from column 3, row 3.
   */
  public int tileWidth;
  private int tileHeight;
  private int smallTileWidth;
  private int smallTileHeight;
  public PlayerBoard playerBoard = null;
  public OpponentBoard opponentBoard = null;
  public TileWall tileWall = null;
  /**
   * Selected hand slot, kept between meldCount * 3 and 13. Slot 13 holds the drawn tile, and
   * advanceTurn and resolveDiscard put the cursor there.
   */
  public int cursor;
  /**
   * Wall position compared against tiles.length - 2 to detect an exhausted wall. The swap skills
   * only trade with wall positions from here to the end.
   */
  public static int wallIndex;
  /**
   * Index into actionLabels of the highlighted action-menu button.
   */
  public int actionCursor;
  /**
   * Hand slot whose readyWaits list is shown in state 3; moveReadyCursor only moves it onto slots
   * whose list is not empty.
   */
  public int readyCursor;
  public int pendingDraws;
  /**
   * Which of the three chi options is chosen. paintPlayerTiles lifts chiPositions[0] and [1] for
   * 0, [1] and [2] for 1, and [2] and [3] for anything above 1.
   */
  public int chiChoice;
  /**
   * While true it freezes moveHandCursor and makes tickStart discard automatically. It is also
   * passed to checkActions and autoDiscard, and it adds one point and code 83 to a player win.
   * executeKong clears it.
   */
  public boolean readyDeclared;
  /**
   * Set to 1 when the deal animation ends, to 3 when the player's turn starts and to 2 when the
   * opponent's turn starts.
   */
  public static int turnMode;
  /**
   * Round state. 0 is free play, 1 choosing a chi, 2 the action menu, 3 showing ready waits, 4 a
   * player win and 6 an opponent win. 5 is set when the wall runs out and by skill 43, and 8 and 9
   * are shown while a player skill waits for input. isAwaitingResponse treats 4, 5 and 6 as
   * finished.
   */
  public static int state;
  /**
   * Tile the player may claim. -1 means none is on offer, so checkActions and the action menu look
   * at the player's own draw instead.
   */
  public int discardTile;
  /**
   * Codes shown on the result screen: those from winPatterns or opponentBoard.winCodes, or a
   * single code for the instant wins.
   */
  public int[] displayTiles;
  /**
   * Starts at 1, rises with each player kong up to 4, and is passed to every opponent tryClaim.
   */
  public int turnCount;
  /**
   * Player kong count as returned by playerBoard.kong; it is passed to every opponent tryClaim.
   */
  public int playerKongs;
  /**
   * Frames spent in the current phase or timed state; setPhase zeroes it.
   */
  public int frameCounter;
  public int effectTimer;
  /**
   * How many tiles of each row the deal animation in tickDeal has uncovered; paintHand and
   * paintBackTiles draw only this many.
   */
  public int displayedLeft;
  public int displayedRight;
  /**
   * Each win reduces the loser's troops by the winner's score, or by score × 200 at difficulty 1,
   * clamped at 0. With a score of 88 at difficulty 1 the loser drops 17600.
   */
  public int playerTroops;
  public int opponentTroops;
  /**
   * While set, paintOpponentHand shows the opponent's hand face up outside the result states.
   */
  public boolean opponentFaceUp;
  /**
   * Index of the chosen entry in leftChoiceIds or rightChoiceIds.
   */
  public int selectedIndex;
  /**
   * Skill ids the player can cast: 41 upward for list 0 and 47 upward for list 1, as many as the
   * weight allows.
   */
  public int[] leftChoices;
  /**
   * Opening-skill ids for the player. Slot 0 stays 0 here, and a second slot holding 46 or 52
   * appears only when the weight is above 100.
   */
  public int[] leftChoiceIds;
  /**
   * Skill ids the opponent can cast, built like leftChoices but from rightWeights.
   */
  public int[] rightChoices;
  /**
   * Opening-skill ids for the opponent; shouldAiCall writes openingSkillIds[1] into slot 0.
   */
  public int[] rightChoiceIds;
  /**
   * Set by skills 41 and 47 to show the opponent's tiles; tickPending clears it after 50 frames.
   */
  public boolean tilesRevealed;
  /**
   * State that is restored when a player skill finishes.
   */
  public int returnState;
  /**
   * Hand indexes picked for a swap skill, -1 for an unused pick, null when no swap is active.
   * While it is set, the paint methods draw those slots as the sheet cell at column 8, row 3.
   */
  public int[] swapSlots;
  public int swapPicksLeft;
  /**
   * Id of the last skill chosen by either side; tickPending, paintOverlay and paintPlayerTiles
   * branch on it.
   */
  public int lastAction;
  /**
   * Reused for two things. While picking it is the first unmelded slot, and for skill 48 it
   * becomes the tile id fetched from the wall.
   */
  public int lastTile;
  public int[] openingSkillIds;
  public boolean humanTurn;
  /**
   * Frames to wait in tickAwaiting and tickStart. tickTurn and tickDeal only know the values 3 and
   * 10, and tickStart sets 5 once a ready hand is declared.
   */
  public int phaseDelay = 10;
  private int boardWidth;
  private int boardHeight;
  private int actionButtonWidth;
  private int actionButtonHeight;
  /**
   * Fourteen opening tiles shown at the table centre, -1 for an empty slot.
   */
  private int[] openingTiles;
  /**
   * Troop scaling: at 0 a win costs the loser the score, at 1 it costs the score × 200.
   */
  private byte difficulty;
  /**
   * Turn phase as the tick methods use it. 0 is the player's draw, 1 picking a discard, 2 making
   * it and 3 the opponent's answer. 4 is the opponent's turn, 5 its discard, and -1 the window in
   * which the player may claim that discard.
   */
  public byte phase;
  /**
   * While this is 2, resolveDiscard does nothing. It is set to 2 after an opponent claim, a
   * successful opponent skill or an opponent discard.
   */
  public byte sequenceState;
  /**
   * Last opponent result. 1 to 3 follow the kind of the opponent's newest meld after a claim, 4 is
   * required for the opponent's first-draw win, 5 follows an opponent discard, and 6 marks the
   * wall running out on the opponent's turn.
   */
  public static byte resultKind;
  /**
   * Set to 1 when the wall runs out on the player's turn.
   */
  public byte endFlag;
  public boolean actionPending;
  /**
   * While true, paintBoard hides the bottom hint text; the ready action sets it.
   */
  public boolean menuOpen;
  public boolean pauseFlag;
  // A skill picked on the skill page waits here until it is cast
  public boolean hasSkill;
  /**
   * isAwaitingResponse reports a finished round only while this is 0.
   */
  public int waitTimer;
  public boolean autoDiscarded;
  /**
   * Left margin of both hand rows; the drawn tile sits 3 pixels further right.
   */
  public int boardXOffset = 16;
  /**
   * Loaded on first need by paintOverlay for skill 48, and dropped by tickPending when that skill
   * completes.
   */
  public Image overlayImage;

  /**
   * Builds both skill lists from the weights, sizes the sprite sheets, and creates the wall and
   * the two boards. energies[0] goes to the player and energies[1] to the opponent.
   */
  public BattleView(int[] openingSkillIds, boolean humanTurn, int strategy, int[] energies, byte difficulty,
      int playerGeneral, int opponentGeneral, int[] leftWeights, int[] rightWeights, int battleType, Image[] images,
      int[] imageIndices) {
    this.leftChoiceIds = new int[1];
    this.rightChoiceIds = new int[1];
    // choiceCount starts at 0, so a left weight of 0 or less leaves leftChoices empty.
    int choiceCount = 0;
    int weightIndex = 0;

    // In battle type 0 the difficulty picks list 0 or 1; any other difficulty keeps list 0.
    if (battleType == 0) {
      if (difficulty == 0) {
        weightIndex = 0;
      } else if (difficulty == 1) {
        weightIndex = 1;
      }
    } else if (battleType == 1) {
      // In battle type 1 the larger of the two weights picks the list, and a tie goes to list 0.
      // A battle type other than 0 or 1 leaves index 0.
      if (leftWeights[0] >= leftWeights[1]) {
        weightIndex = 0;
      } else {
        weightIndex = 1;
      }
    }

    // The weight sets how many skills are offered: 1–30 gives 1, 31–50 gives 2, 51–70 gives 3,
    // 71–90 gives 4 and anything above 90 gives 5. A weight of 65 therefore offers three.
    if (leftWeights[weightIndex] > 0 && leftWeights[weightIndex] <= 30) {
      choiceCount = 1;
    } else if (leftWeights[weightIndex] > 30 && leftWeights[weightIndex] <= 50) {
      choiceCount = 2;
    } else if (leftWeights[weightIndex] > 50 && leftWeights[weightIndex] <= 70) {
      choiceCount = 3;
    } else if (leftWeights[weightIndex] > 70 && leftWeights[weightIndex] <= 90) {
      choiceCount = 4;
    } else if (leftWeights[weightIndex] > 90 && leftWeights[weightIndex] <= 100) {
      choiceCount = 5;
    } else if (leftWeights[weightIndex] > 100) {
      choiceCount = 5;
      if (weightIndex == 0) {
        if (humanTurn) {
          this.leftChoiceIds = new int[2];
          this.leftChoiceIds[1] = 46;
        } else {
          this.leftChoiceIds = new int[1];
        }
      } else if (weightIndex == 1) {
        this.leftChoiceIds = new int[2];
        this.leftChoiceIds[1] = 52;
      }
    }

    // List 0 yields ids from 41 upward and list 1 ids from 47 upward, so three choices from list 1
    // are 47, 48 and 49.
    this.leftChoices = new int[choiceCount];
    for (int j = 0; j < choiceCount; j++) {
      if (weightIndex == 0) {
        this.leftChoices[j] = 41 + j;
      } else if (weightIndex == 1) {
        this.leftChoices[j] = 47 + j;
      }
    }

    // The opponent's list is chosen the same way from rightWeights, and choiceCount is reused from
    // the player's side.
    if (battleType == 0) {
      if (difficulty == 0) {
        weightIndex = 0;
      } else if (difficulty == 1) {
        weightIndex = 1;
      }
    } else if (battleType == 1) {
      if (rightWeights[0] >= rightWeights[1]) {
        weightIndex = 0;
      } else {
        weightIndex = 1;
      }
    }

    if (rightWeights[weightIndex] > 0 && rightWeights[weightIndex] <= 30) {
      choiceCount = 1;
    } else if (rightWeights[weightIndex] > 30 && rightWeights[weightIndex] <= 50) {
      choiceCount = 2;
    } else if (rightWeights[weightIndex] > 50 && rightWeights[weightIndex] <= 70) {
      choiceCount = 3;
    } else if (rightWeights[weightIndex] > 70 && rightWeights[weightIndex] <= 90) {
      choiceCount = 4;
    } else if (rightWeights[weightIndex] > 90 && rightWeights[weightIndex] <= 100) {
      choiceCount = 5;
    } else if (rightWeights[weightIndex] > 100) {
      choiceCount = 5;
      // The opponent's extra opening id mirrors the player's, but for list 0 it needs humanTurn to
      // be false, and generals 41 and 42 never get one.
      if (weightIndex == 0) {
        if (!humanTurn) {
          if (opponentGeneral != 41 && opponentGeneral != 42) {
            this.rightChoiceIds = new int[2];
            this.rightChoiceIds[1] = 46;
          }
        } else {
          this.rightChoiceIds = new int[1];
        }
      } else if (weightIndex == 1) {
        if (opponentGeneral == 41 || opponentGeneral == 42) {
          this.rightChoiceIds = new int[1];
        } else {
          this.rightChoiceIds = new int[2];
          this.rightChoiceIds[1] = 52;
        }
      }
    }

    // Same id ranges as the player's list.
    this.rightChoices = new int[choiceCount];
    for (int j = 0; j < choiceCount; j++) {
      if (weightIndex == 0) {
        this.rightChoices[j] = 41 + j;
      } else if (weightIndex == 1) {
        this.rightChoices[j] = 47 + j;
      }
    }

    this.difficulty = difficulty;
    // Every opening slot starts empty (-1), which is what paintCenterTiles counts against.
    this.openingTiles = new int[14];
    for (int j = 0; j < this.openingTiles.length; j++) {
      this.openingTiles[j] = -1;
    }

    // state and wallIndex are static, so a new view restarts them for all instances.
    state = 0;
    this.humanTurn = humanTurn;
    wallIndex = 0;
    readyDeclared = false;
    pendingDraws = 0;
    turnCount = 1;
    playerKongs = 0;
    // loadImages must run first, because the sizes below are read from the sheets it assigns.
    loadImages(images, imageIndices);
    // The sheets are 9 columns by 4 rows, so a 180 by 128 sheet gives tiles of 20 by 32.
    tileWidth = tileSheet.getWidth() / 9;
    tileHeight = tileSheet.getHeight() / 4;
    smallTileWidth = smallTileSheet.getWidth() / 9;
    smallTileHeight = smallTileSheet.getHeight() / 4;
    boardWidth = boardImage.getWidth();
    boardHeight = boardImage.getHeight();
    // The action bar holds 7 buttons across in two rows: row 0 is the enabled look and row 1 the
    // dimmed one, as paintActionMenu uses them.
    actionButtonWidth = actionBar.getWidth() / 7;
    actionButtonHeight = actionBar.getHeight() >> 1;
    this.openingSkillIds = openingSkillIds;

    // The boards are only created here; advanceTurn fills them with hands.
    tileWall = new TileWall();
    playerBoard = new PlayerBoard();
    opponentBoard = new OpponentBoard();
    opponentBoard.strategy = strategy;
    playerBoard.characterId = playerGeneral;
    opponentBoard.characterId = opponentGeneral;
    playerBoard.energy = energies[0];
    opponentBoard.energy = energies[1];
  }

  /**
   * Clears the per-round fields and resets the wall and boards for a new round. Troops, skill
   * lists, difficulty and humanTurn are not touched here.
   */
  public final void reset() {
    autoDiscarded = false;
    waitTimer = 0;
    openingTiles = new int[14];

    for (int i = 0; i < openingTiles.length; i++) {
      openingTiles[i] = -1;
    }

    resultKind = 0;
    endFlag = 0;
    menuOpen = false;
    phaseDelay = 10;
    cursor = 0;
    actionCursor = 0;
    readyCursor = 0;
    chiChoice = 0;
    discardTile = 0;
    phase = 0;
    frameCounter = 0;
    effectTimer = 0;
    displayedLeft = 0;
    displayedRight = 0;
    opponentFaceUp = false;
    selectedIndex = 0;
    tilesRevealed = false;
    returnState = 0;
    swapPicksLeft = 0;
    lastAction = 0;
    lastTile = 0;
    playerBoard.effectTurns = 0;
    opponentBoard.effectTurns = 0;
    wallIndex = 0;
    readyDeclared = false;
    pendingDraws = 0;
    turnCount = 1;
    playerKongs = 0;
    sequenceState = 0;
    state = 0;
    // The wall and boards are reset after the fields, and the opponent's AI state is reset last.
    tileWall.reset();
    playerBoard.reset();
    opponentBoard.reset();
    opponentBoard.resetAi();
  }

  /**
   * Deals a round. humanTurn picks the dealer, the wall deals using both opening-skill flags, each
   * board takes its hand from the wall, and the action menu opens at once if the dealt hand allows
   * an action.
   */
  public final void advanceTurn() {
    playerBoard.dealer = humanTurn;
    opponentBoard.dealer = !humanTurn;
    tileWall.deal(playerBoard.dealer, opponentBoard.dealer, playerBoard.openingSkill, opponentBoard.openingSkill);

    // openingTiles shows the opening tiles of whichever side holds the opening skill. The player's
    // flag is checked first.
    if (playerBoard.openingSkill) {
      for (int i = 0; i < tileWall.playerOpening.length; i++) {
        openingTiles[i] = tileWall.playerOpening[i];
      }
    } else if (opponentBoard.openingSkill) {
      for (int i = 0; i < tileWall.opponentOpening.length; i++) {
        openingTiles[i] = tileWall.opponentOpening[i];
      }
    }

    // Slot 13 is the extra tile, so the cursor starts on it.
    cursor = 13;
    // Each board reads from the wall in dealHand, so the wall must be attached first.
    playerBoard.wall = tileWall;
    playerBoard.dealHand();
    playerBoard.arrangeHand();
    // Set again from the player's flag, which gives the same !humanTurn value set above.
    opponentBoard.dealer = !playerBoard.dealer;
    opponentBoard.wall = tileWall;
    opponentBoard.dealHand();
    opponentBoard.sortTiles();
    opponentBoard.evaluateHand();
    // The opponent's AI is linked to the player's board only after both hands exist.
    opponentBoard.rival = playerBoard;
    // -1 means no discard is on offer, so checkActions tests the dealt hand itself.
    discardTile = -1;

    // When an action is available, the cursor starts on win if a win is possible and on pass
    // otherwise; for example, actions[4] true puts actionCursor at 4.
    if (playerBoard.checkActions(discardTile, readyDeclared)) {
      if (playerBoard.actions[4]) {
        actionCursor = actionLabels.length - 2;
      } else {
        actionCursor = actionLabels.length - 1;
      }

      state = 2;
    } else {
      state = 0;
    }
  }

  /**
   * Assigns each picture by its role through indices. Entries 0 to 10 are the sheets and panels
   * and 11 to 20 the digits 0 to 9, so indices needs at least 21 entries.
   */
  private void loadImages(Image[] images, int[] indices) {
    tileSheet = images[indices[0]];
    backTileSheet = images[indices[1]];
    meldSheet = images[indices[2]];
    boardImage = images[indices[3]];
    actionButton = images[indices[4]];
    actionArrow = images[indices[5]];
    actionBar = images[indices[6]];
    smallTileSheet = images[indices[7]];
    scoreBar = images[indices[8]];
    menuBar = images[indices[9]];
    centerLogo = images[indices[10]];
    digitImages = new Image[10];

    for (int i = 0; i < digitImages.length; i++) {
      digitImages[i] = images[indices[11 + i]];
    }
  }

  /**
   * Opens the action menu when the player can act on discardTile and the round has not ended.
   */
  public final void openActionMenu() {
    // State changes only when an action is available; otherwise it is left as is. A finished
    // round keeps its result.
    if (!isAwaitingResponse() && playerBoard.checkActions(discardTile, readyDeclared)) {
      if (playerBoard.actions[4]) {
        actionCursor = actionLabels.length - 2;
      } else {
        actionCursor = actionLabels.length - 1;
      }

      state = 2;
    }
  }

  /**
   * Every phase change passes through here, so frameCounter always restarts; entering phase 0 also
   * checks for actions on the current discard.
   */
  public final void setPhase(byte phase) {
    this.phase = phase;
    frameCounter = 0;
    if (phase == 0) {
      openActionMenu();
    }
  }

  /**
   * True only when no wait timer is running and the round is in a result state: 4, 5 or 6.
   */
  public final boolean isAwaitingResponse() {
    return waitTimer == 0 && (state == 4 || state == 6 || state == 5);
  }

  /**
   * Stores the picked opening skill in tileWall.skill and lastAction. The index must be within
   * leftChoiceIds.
   */
  public final void chooseOption(int index) {
    selectedIndex = index;
    tileWall.skill = leftChoiceIds[selectedIndex];
    lastAction = tileWall.skill;
  }

  /**
   * Options 1–40 share skillCosts[0], and higher options use skillCosts[option - 40], so 43 costs
   * skillCosts[3]. An option of 0 or less costs nothing. Energy is not clamped, so callers check
   * with cannotAfford first.
   */
  private int deductCost(byte who, int option) {
    int cost = 0;
    if (who == 0) {
      if (option <= 40 && option > 0) {
        playerBoard.energy -= skillCosts[0];
        cost = skillCosts[0];
      } else if (option > 40) {
        playerBoard.energy -= skillCosts[option - 40];
        cost = skillCosts[option - 40];
      }
    } else if (who == 1) {
      if (option <= 40 && option > 0) {
        opponentBoard.energy -= skillCosts[0];
        cost = skillCosts[0];
      } else if (option > 40) {
        opponentBoard.energy -= skillCosts[option - 40];
        cost = skillCosts[option - 40];
      }
    }

    return cost;
  }

  // returns true when the cost of the option can NOT be paid
  private boolean cannotAfford(byte who, int option) {
    // who 0 is the player and 1 the opponent; any other value, or an option of 0 or less, counts
    // as affordable.
    if (who == 0) {
      if (option <= 40 && option > 0) {
        if (playerBoard.energy < skillCosts[0]) {
          return true;
        }
      } else if (option > 40 && playerBoard.energy < skillCosts[option - 40]) {
        return true;
      }
    } else if (who == 1) {
      if (option <= 40 && option > 0) {
        if (opponentBoard.energy < skillCosts[0]) {
          return true;
        }
      } else if (option > 40 && opponentBoard.energy < skillCosts[option - 40]) {
        return true;
      }
    }

    return false;
  }

  /**
   * Lets the opponent cast a skill during its turn, only when skills are not sealed, the roll is 5
   * and charges remain. Returns the energy spent, or 0 when nothing was cast.
   */
  private int tryAiSkill() {
    boolean flag = false;
    if (tileWall.skillSealed) {
      return 0;
    }

    if (MathUtil.randomInt(1, 10) == 5 && opponentBoard.skillCharges > 0) {
      int melded = 0;
      byte who = 1;
      if (opponentBoard.strategy == 0) {
        // Strategies 0 to 2 pick a random entry of rightChoices and strategy 3 always the last
        // one. lastAction is overwritten even when the pick cannot be paid for.
        int choice = MathUtil.randomInt(0, rightChoices.length - 1);
        lastAction = rightChoices[choice];
        if (!cannotAfford(who, lastAction)) {
          melded = deductCost(who, lastAction);
          flag = true;
        }
      } else if (opponentBoard.strategy == 1) {
        int choice = MathUtil.randomInt(0, rightChoices.length - 1);
        lastAction = rightChoices[choice];
        if (!cannotAfford(who, lastAction)) {
          melded = deductCost(who, lastAction);
          flag = true;
        }
      } else if (opponentBoard.strategy == 2) {
        int choice = MathUtil.randomInt(0, rightChoices.length - 1);
        lastAction = rightChoices[choice];
        if (!cannotAfford(who, lastAction)) {
          melded = deductCost(who, lastAction);
          flag = true;
        }
      } else if (opponentBoard.strategy == 3) {
        lastAction = rightChoices[rightChoices.length - 1];
        if (!cannotAfford(who, lastAction)) {
          melded = deductCost(who, lastAction);
          flag = true;
        }
      }

      // A cast sets sequenceState to 2, which stops resolveDiscard from moving the opponent on to
      // phase 5 after this call.
      if (flag) {
        sequenceState = 2;
        opponentBoard.skillUsed = true;
        applyOpponentSkill(lastAction);
        opponentBoard.skillCharges--;
      }

      return melded;
    }

    return 0;
  }

  /**
   * Decides whether the opponent uses its opening skill, setting both boards' openingSkill flags
   * and filling rightChoiceIds[0]. Generals 41 and 42 always use it for free and 43 never does.
   * Others need 50 energy, which is paid on success.
   */
  public final boolean shouldAiCall() {
    if (opponentBoard.characterId != 41 && opponentBoard.characterId != 42) {
      if (opponentBoard.characterId == 43) {
        opponentBoard.skillReady = false;
        playerBoard.openingSkill = false;
        opponentBoard.openingSkill = false;
        return false;
      } else if (opponentBoard.energy >= 50) {
        // Strategy 0 uses the skill when randomInt(0, 1) returns 1, and strategy 2 always uses it.
        // Strategies 1 and 3 succeed when the roll is at most energy / 10, so energy 70 passes on
        // rolls up to 7. Other strategies return false without touching the flags.
        int roll;
        if (opponentBoard.strategy == 0) {
          roll = MathUtil.randomInt(0, 1);
          if (roll == 1) {
            opponentBoard.skillReady = true;
            playerBoard.openingSkill = false;
            opponentBoard.openingSkill = true;
            rightChoiceIds[0] = openingSkillIds[1];
            opponentBoard.energy -= 50;
            return true;
          }

          opponentBoard.skillReady = false;
          playerBoard.openingSkill = false;
          opponentBoard.openingSkill = false;
        } else if (opponentBoard.strategy == 1) {
          roll = MathUtil.randomInt(1, 10);
          if (roll <= opponentBoard.energy / 10) {
            opponentBoard.skillReady = true;
            playerBoard.openingSkill = false;
            opponentBoard.openingSkill = true;
            rightChoiceIds[0] = openingSkillIds[1];
            opponentBoard.energy -= 50;
            return true;
          }

          opponentBoard.skillReady = false;
          playerBoard.openingSkill = false;
          opponentBoard.openingSkill = false;
        } else if (opponentBoard.strategy == 2) {
          opponentBoard.skillReady = true;
          playerBoard.openingSkill = false;
          opponentBoard.openingSkill = true;
          rightChoiceIds[0] = openingSkillIds[1];
          opponentBoard.energy -= 50;
          return true;
        } else if (opponentBoard.strategy == 3) {
          roll = MathUtil.randomInt(1, 10);
          if (roll <= opponentBoard.energy / 10) {
            opponentBoard.skillReady = true;
            playerBoard.openingSkill = false;
            opponentBoard.openingSkill = true;
            rightChoiceIds[0] = openingSkillIds[1];
            opponentBoard.energy -= 50;
            return true;
          }

          opponentBoard.skillReady = false;
          playerBoard.openingSkill = false;
          opponentBoard.openingSkill = false;
        }

        return false;
      } else {
        return false;
      }
    } else {
      opponentBoard.skillReady = true;
      playerBoard.openingSkill = false;
      opponentBoard.openingSkill = true;
      rightChoiceIds[0] = openingSkillIds[1];
      return true;
    }
  }

  /**
   * Picks the opponent's opening skill at random when shouldAiCall made it ready, then deals the
   * round, so shouldAiCall has to run first.
   */
  public final void aiChooseOpeningSkill() {
    int choice;
    if (opponentBoard.skillReady) {
      if (opponentBoard.strategy == 0) {
        choice = MathUtil.randomInt(0, rightChoiceIds.length - 1);
        tileWall.skill = rightChoiceIds[choice];
        selectedIndex = choice;
      } else if (opponentBoard.strategy == 1) {
        choice = MathUtil.randomInt(0, rightChoiceIds.length - 1);
        tileWall.skill = rightChoiceIds[choice];
        selectedIndex = choice;
      } else if (opponentBoard.strategy == 2) {
        choice = MathUtil.randomInt(0, rightChoiceIds.length - 1);
        tileWall.skill = rightChoiceIds[choice];
        selectedIndex = choice;
      } else if (opponentBoard.strategy == 3) {
        choice = MathUtil.randomInt(0, rightChoiceIds.length - 1);
        tileWall.skill = rightChoiceIds[choice];
        selectedIndex = choice;
      }
    }

    advanceTurn();
  }

  /**
   * Counts down the start-of-turn pause, then hands the turn to the player (phase 1) or to the
   * opponent (phase 4).
   */
  public final void tickTurn() {
    if (frameCounter == 0) {
      opponentBoard.setMode((byte) 0);
      playerBoard.setMode((byte) 0);
    }

    ++frameCounter;
    // A phaseDelay of 3 waits 5 frames and 10 waits 20. Any other value leaves the limit at 0, so
    // the turn starts on the next tick.
    int limit = 0;
    if (phaseDelay == 3) {
      limit = 5;
    } else if (phaseDelay == 10) {
      limit = 20;
    }

    if (frameCounter >= limit) {
      frameCounter = 0;
      if (humanTurn) {
        turnMode = 3;
        setPhase((byte) 1);
      } else {
        turnMode = 2;
        setPhase((byte) 4);
      }

      // Only the player's turn can open the action menu here. A win at this point sets
      // firstDrawWin, which performAction scores at 88.
      if (humanTurn && playerBoard.checkActions(discardTile, readyDeclared)) {
        if (!humanTurn) {
          playerBoard.firstDiscardWin = true;
        }

        if (playerBoard.actions[4]) {
          actionCursor = actionLabels.length - 2;
          playerBoard.firstDrawWin = true;
        } else {
          actionCursor = actionLabels.length - 1;
        }

        state = 2;
      } else {
        state = 0;
      }
    }
  }

  /**
   * In opponent phases 3 to 5 it waits phaseDelay frames, then calls resolveDiscard on each tick
   * until that call changes phase (setPhase zeroes frameCounter) or blocks with sequenceState 2.
   */
  public final void tickAwaiting() {
    if (phase == 3 || phase == 4 || phase == 5) {
      if (frameCounter < phaseDelay) {
        ++frameCounter;
        return;
      }

      resolveDiscard();
      if (state == 6) {
        return;
      }
    }
  }

  /**
   * Phase 0 draws a tile and then either opens the action menu or moves to phase 1. After a ready
   * hand, the drawn tile is discarded once the delay passes.
   */
  public final void tickStart() {
    if (phase == 0) {
      startDrawPhase();
      if (playerBoard.checkActions(discardTile, readyDeclared)) {
        if (playerBoard.actions[4]) {
          actionCursor = actionLabels.length - 2;
        } else {
          actionCursor = actionLabels.length - 1;
        }

        state = 2;
        return;
      }

      setPhase((byte) 1);
    }

    // After a ready hand is declared, the drawn tile is discarded automatically after 5 frames. Setting
    // phaseDelay here also changes the timing in tickTurn and tickAwaiting.
    if (readyDeclared) {
      phaseDelay = 5;
      if (frameCounter < phaseDelay) {
        ++frameCounter;
        return;
      }

      tickResolve();
      autoDiscarded = true;
    }
  }

  /**
   * Moves from phase 1 to 2 and discards the tile under the cursor. Each discard also counts down
   * a timed effect on the player; with effectTurns at 3 it ends on the third discard.
   */
  public final void tickResolve() {
    if (phase == 1) {
      setPhase((byte) 2);
    }

    if (phase == 2) {
      if (playerBoard.effectActive && playerBoard.effectTurns > 0) {
        --playerBoard.effectTurns;
        if (playerBoard.effectTurns == 0) {
          playerBoard.effectActive = false;
        }
      }

      selectDiscard(cursor);
    }
  }

  /**
   * Runs the action under actionCursor. Its result is a new state or phase that the tick methods
   * pick up.
   */
  public final void performAction() {
    // cases follow the order of actionLabels
    switch (actionCursor) {
    case 0:
      // chiChoice starts on the first available option.
      if (playerBoard.chiOptions[0]) {
        chiChoice = 0;
      } else if (playerBoard.chiOptions[1]) {
        chiChoice = 1;
      } else {
        chiChoice = 2;
      }

      // True when at most one chi option exists, in which case that one is made at once. With two
      // or more, the player chooses in state 1.
      if ((!playerBoard.chiOptions[0] || !playerBoard.chiOptions[1])
          && (!playerBoard.chiOptions[0] || !playerBoard.chiOptions[2])
          && (!playerBoard.chiOptions[2] || !playerBoard.chiOptions[1])) {
        executeChi();
        actionPending = true;
        return;
      } else {
        // The options are recomputed for the opponent's newest discard before the chi choice is
        // shown.
        playerBoard.findChiOptions(opponentBoard.discards[opponentBoard.discardCount - 1]);
        state = 1;
        return;
      }
    case 1:
      executePung();
      return;
    case 2:
      executeKong();
      return;
    case 3:
      menuOpen = true;
      state = 3;
      // The scan starts at the first unmelded slot. If no slot has kong options, readyCursor keeps
      // its old value.
      int i = playerBoard.meldCount * 3;

      while (i < playerBoard.readyWaits.length) {
        if (playerBoard.readyWaits[i].size() > 0) {
          readyCursor = i;
          return;
        }

        ++i;
      }

      return;
    case 4:
      // A win on the first draw scores 88 and shows code 81; a win on the first discard scores 88
      // and shows code 82.
      if (playerBoard.firstDrawWin) {
        displayTiles = new int[1];
        playerBoard.score = 88;
        displayTiles[0] = 81;
        state = 4;
        playerBoard.dealer = true;
        opponentBoard.dealer = false;
        if (difficulty == 0) {
          opponentTroops -= playerBoard.score;
        } else if (difficulty == 1) {
          opponentTroops -= playerBoard.score * 200;
        }

        if (opponentTroops < 0) {
          opponentTroops = 0;
        }

        // The drawn tile is copied into drawSlot so paintHandTiles shows it in slot 13.
        playerBoard.drawSlot.tile = playerBoard.hand[13];
        return;
      }

      if (playerBoard.firstDiscardWin) {
        displayTiles = new int[1];
        playerBoard.score = 88;
        displayTiles[0] = 82;
        state = 4;
        playerBoard.dealer = true;
        opponentBoard.dealer = false;
        if (difficulty == 0) {
          opponentTroops -= playerBoard.score;
        } else if (difficulty == 1) {
          opponentTroops -= playerBoard.score * 200;
        }

        if (opponentTroops < 0) {
          opponentTroops = 0;
          return;
        }
      } else {
        // Otherwise the win codes come from the hand and discardTile, and a ready hand appends
        // code 83 and one extra point.
        int[] options = playerBoard.winPatterns(discardTile);
        int winIndex;
        if (readyDeclared) {
          displayTiles = new int[options.length + 1];

          for (winIndex = 0; winIndex < options.length; ++winIndex) {
            displayTiles[winIndex] = options[winIndex];
          }

          displayTiles[displayTiles.length - 1] = 83;
          ++playerBoard.score;
        } else {
          displayTiles = options;
        }

        // The winner becomes dealer, and the opponent's troops fall by the score (× 200 at
        // difficulty 1), clamped at 0.
        state = 4;
        playerBoard.dealer = true;
        opponentBoard.dealer = false;
        if (difficulty == 0) {
          opponentTroops -= playerBoard.score;
        } else if (difficulty == 1) {
          opponentTroops -= playerBoard.score * 200;
        }

        if (opponentTroops < 0) {
          opponentTroops = 0;
          return;
        }
      }
      break;
    case 5:
      // Passing on an opponent's discard goes back to phase 0 for a draw; with no discard on offer
      // the player discards. The ready-hand branch sets phase directly, so setPhase(0)'s action
      // check is skipped.
      if (readyDeclared) {
        if (discardTile != -1) {
          phase = 0;
          frameCounter = 0;
          state = 0;
          return;
        }
      } else if (discardTile != -1) {
        setPhase((byte) 0);
        state = 0;
        return;
      }

      state = 0;
      setPhase((byte) 1);
    }
  }

  /**
   * Animates the deal. Each row is uncovered in steps of 4 up to 12, then to 14 for the dealer or
   * 13 otherwise, and turnMode 1 ends the animation.
   */
  public final void tickDeal() {
    ++frameCounter;
    // At delay 3 the player's row steps on frames 3, 9, 15 and 21, the opponent's on 6, 12, 18 and
    // 24, and the deal ends at frame 27. Delay 10 uses 10, 20, 30 and 40 and 15, 25, 35 and 45,
    // ending at 50. Other delays only count frames.
    if (phaseDelay == 3) {
      if (frameCounter >= 27) {
        frameCounter = 0;
        turnMode = 1;
        return;
      }

      if (frameCounter == 3) {
        displayedLeft = 4;
      } else if (frameCounter == 9) {
        displayedLeft = 8;
      } else if (frameCounter == 15) {
        displayedLeft = 12;
      } else if (frameCounter == 21) {
        if (playerBoard.dealer) {
          displayedLeft = 14;
        } else {
          displayedLeft = 13;
        }
      }

      if (frameCounter == 6) {
        displayedRight = 4;
        return;
      }

      if (frameCounter == 12) {
        displayedRight = 8;
        return;
      }

      if (frameCounter == 18) {
        displayedRight = 12;
        return;
      }

      if (frameCounter == 24) {
        if (opponentBoard.dealer) {
          displayedRight = 14;
          return;
        } else {
          displayedRight = 13;
          return;
        }
      }
    } else if (phaseDelay == 10) {
      if (frameCounter >= 50) {
        frameCounter = 0;
        turnMode = 1;
        return;
      }

      if (frameCounter == 10) {
        displayedLeft = 4;
      } else if (frameCounter == 20) {
        displayedLeft = 8;
      } else if (frameCounter == 30) {
        displayedLeft = 12;
      } else if (frameCounter == 40) {
        if (playerBoard.dealer) {
          displayedLeft = 14;
        } else {
          displayedLeft = 13;
        }
      }

      if (frameCounter == 15) {
        displayedRight = 4;
        return;
      }

      if (frameCounter == 25) {
        displayedRight = 8;
        return;
      }

      if (frameCounter == 35) {
        displayedRight = 12;
        return;
      }

      if (frameCounter == 45) {
        if (opponentBoard.dealer) {
          displayedRight = 14;
          return;
        }

        displayedRight = 13;
      }
    }
  }

  /**
   * Draws both energy bars and their three-digit values, the player's at y 178 and the opponent's
   * at y 75.
   */
  public final void paintEnergy(Graphics graphics) {
    int char100 = 0;
    int char010 = 0;
    int char001 = 0;
    graphics.setColor(2879207);
    graphics.drawImage(scoreBar, 310, 178, 24);
    // The bar width is energy × 10752 / 25600, that is 0.42 pixels per point, so energy 100 fills
    // 42 pixels.
    graphics.fillRect(268, 189, playerBoard.energy * 10752 / 25600, 10);
    graphics.setColor(2879207);
    graphics.drawImage(scoreBar, 310, 75, 24);
    graphics.fillRect(268, 86, opponentBoard.energy * 10752 / 25600, 10);
    // MathUtil.digit returning -1 skips that place, so a value can show fewer than three digits.
    if ((char100 = MathUtil.digit(playerBoard.energy, 100)) != -1) {
      graphics.drawImage(digitImages[char100], 268, 188, 0);
    }

    if ((char010 = MathUtil.digit(playerBoard.energy, 10)) != -1) {
      graphics.drawImage(digitImages[char010], 279, 188, 0);
    }

    if ((char001 = MathUtil.digit(playerBoard.energy, 1)) != -1) {
      graphics.drawImage(digitImages[char001], 290, 188, 0);
    }

    if ((char100 = MathUtil.digit(opponentBoard.energy, 100)) != -1) {
      graphics.drawImage(digitImages[char100], 268, 85, 0);
    }

    if ((char010 = MathUtil.digit(opponentBoard.energy, 10)) != -1) {
      graphics.drawImage(digitImages[char010], 279, 85, 0);
    }

    if ((char001 = MathUtil.digit(opponentBoard.energy, 1)) != -1) {
      graphics.drawImage(digitImages[char001], 290, 85, 0);
    }
  }

  /**
   * Draws both rows as far as the deal animation has reached: the player's faces from the first
   * unmelded slot, and the opponent's backs from column 1 of the back sheet.
   */
  public final void paintHand(Graphics graphics) {
    for (int x = playerBoard.meldCount * 3; x < displayedLeft; ++x) {
      int y = 220 - tileHeight;
      if (x == cursor) {
        // The selected tile is lifted by a quarter of the tile height, so a 32-pixel tile rises 8
        // pixels.
        y -= tileHeight / 4;
      }

      graphics.drawRegion(tileSheet, playerBoard.hand[x] % 9 * tileWidth,
        playerBoard.hand[x] / 9 * tileHeight, tileWidth, tileHeight, 0, boardXOffset + tileWidth * x, y, 0);
    }

    for (int x = opponentBoard.meldCount * 3; x < displayedRight; ++x) {
      graphics.drawRegion(backTileSheet, tileWidth, 0, tileWidth, tileHeight, 0, boardXOffset + tileWidth * x, 10, 0);
    }
  }

  /**
   * Draws only tile backs, from column 0 of the back sheet, for both rows up to the deal counts.
   */
  public final void paintBackTiles(Graphics graphics) {
    for (int i = 0; i < displayedLeft; ++i) {
      int y = 220 - tileHeight;
      graphics.drawRegion(backTileSheet, 0, 0, tileWidth, tileHeight, 0, boardXOffset + tileWidth * i, y, 0);
    }

    for (int j = 0; j < displayedRight; ++j) {
      graphics.drawRegion(backTileSheet, 0, 0, tileWidth, tileHeight, 0, boardXOffset + tileWidth * j, 10, 0);
    }

  }

  /**
   * Builds the table from one quarter image, drawn as is, mirrored (transform 2), flipped top to
   * bottom (1) and turned 180° (3). It then adds the logo, both halves of the menu bar and, during
   * phase 1, the hint texts.
   */
  public final void paintBoard(Graphics graphics) {
    graphics.drawImage(boardImage, 0, 0, 0);
    graphics.drawRegion(boardImage, 0, 0, boardWidth, boardHeight, 2, boardWidth, 0, 0);
    graphics.drawRegion(boardImage, 0, 0, boardWidth, boardHeight, 1, 0, boardHeight, 0);
    graphics.drawRegion(boardImage, 0, 0, boardWidth, boardHeight, 3, boardWidth, boardHeight, 0);
    graphics.drawImage(centerLogo, 160, 120, 3);
    graphics.drawImage(menuBar, 0, 240, 36);
    graphics.drawRegion(menuBar, 0, 0, menuBar.getWidth(), menuBar.getHeight(), 2, menuBar.getWidth(), 240, 36);
    // The hints show only while the player picks a discard with no menu open. The centre text
    // switches to the sealed notice when skills are sealed.
    if (!menuOpen && phase == 1) {
      graphics.setColor(16774548);
      if (tileWall.skillSealed) {
        graphics.drawString("技能封印中", 160, 240, 33);
      } else {
        graphics.drawString("0键使用技能", 160, 240, 33);
      }

      graphics.drawString("菜单", 320, 240, 40);
    } else {
      return;
    }
  }

  /**
   * Draws the opening tiles as a row centred on x 160 with their bottoms on y 120. With 4 tiles 20
   * pixels wide, tile 0 is centred at 160 − 40 + 10 = 130.
   */
  public final void paintCenterTiles(Graphics graphics) {
    int count = 0;
    for (int i = 0; i < openingTiles.length; i++) {
      if (openingTiles[i] != -1) {
        count++;
      }
    }
    for (int i = 0; i < openingTiles.length; i++) {
      if (openingTiles[i] != -1) {
        graphics.drawRegion(tileSheet, openingTiles[i] % 9 * tileWidth, openingTiles[i] / 9 * tileHeight,
            tileWidth, tileHeight, 0, 160 - (count >> 1) * tileWidth + (tileWidth >> 1) + tileWidth * i, 120, 33);
      }
    }
  }

  /**
   * Same layout as paintCenterTiles, drawing backs instead of faces.
   */
  public final void paintCenterBacks(Graphics graphics) {
    int count = 0;
    for (int i = 0; i < openingTiles.length; i++) {
      if (openingTiles[i] != -1) {
        count++;
      }
    }
    for (int i = 0; i < openingTiles.length; i++) {
      if (openingTiles[i] != -1) {
        graphics.drawRegion(backTileSheet, 0, 0, tileWidth, tileHeight, 0,
            160 - (count >> 1) * tileWidth + (tileWidth >> 1) + tileWidth * i, 120, 33);
      }
    }
  }

  /**
   * Shows the opponent's newest discard, the one the player may claim, as a small tile centred at
   * 160, 68.
   */
  public final void paintLastDiscard(Graphics graphics) {
    if (opponentBoard.discardCount > 0) {
      graphics.drawRegion(smallTileSheet, opponentBoard.discards[opponentBoard.discardCount - 1] % 9 * smallTileWidth,
        opponentBoard.discards[opponentBoard.discardCount - 1] / 9 * smallTileHeight, smallTileWidth, smallTileHeight,
        0, 160, 68, 3);
    }

  }

  /**
   * Draws a winning hand from the given origin for the result screen: the player's in state 4 and
   * the opponent's in state 6. The drawn tile goes in slot 13 and the melds over the first
   * meldCount × 3 slots.
   */
  public final void paintHandTiles(Graphics graphics, int baseX, int baseY) {
    if (state == 4) {
      for (int i = playerBoard.meldCount * 3; i < 13; i++) {
        // While swapSlots is set, only the picked slots are drawn, each as the sheet cell at
        // column 8, row 3.
        if (swapSlots != null) {
          for (int i2 = 0; i2 < swapSlots.length; i2++) {
            if (swapSlots[i2] == i) {
              graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + 2 + tileWidth * i, baseY, 0);
            }
          }
        } else {
          graphics.drawRegion(tileSheet, playerBoard.hand[i] % 9 * tileWidth,
              playerBoard.hand[i] / 9 * tileHeight, tileWidth, tileHeight, 0, baseX + 2 + tileWidth * i, baseY, 0);
        }
      }

      graphics.drawRegion(tileSheet, playerBoard.drawSlot.tile % 9 * tileWidth,
          playerBoard.drawSlot.tile / 9 * tileHeight, tileWidth, tileHeight, 0, baseX + 2 + tileWidth * 13, baseY, 0);
      // Meld kinds 1 and 2 draw three faces, and kind 3 adds the middle tile again 4 pixels
      // higher. Kind 4 draws three cells from column 8, row 3 with the middle face raised over
      // them.
      if (playerBoard.meldCount > 0) {
        for (int i = 0; i < playerBoard.meldCount; i++) {
          if (playerBoard.melds[i][4] == 1) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(meldSheet, playerBoard.melds[i][i2] % 9 * tileWidth,
                  playerBoard.melds[i][i2] / 9 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }
          }

          if (playerBoard.melds[i][4] == 2) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(meldSheet, playerBoard.melds[i][i2] % 9 * tileWidth,
                  playerBoard.melds[i][i2] / 9 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }
          }

          if (playerBoard.melds[i][4] == 3) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(meldSheet, playerBoard.melds[i][i2] % 9 * tileWidth,
                  playerBoard.melds[i][i2] / 9 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }

            graphics.drawRegion(meldSheet, playerBoard.melds[i][1] % 9 * tileWidth,
                playerBoard.melds[i][1] / 9 * tileHeight, tileWidth, tileHeight, 0,
                baseX + tileWidth * (1 + 3 * i), baseY - 4, 0);
          }

          if (playerBoard.melds[i][4] == 4) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }

            graphics.drawRegion(meldSheet, playerBoard.melds[i][1] % 9 * tileWidth,
                playerBoard.melds[i][1] / 9 * tileHeight, tileWidth, tileHeight, 0,
                baseX + tileWidth * (1 + 3 * i), baseY - 4, 0);
          }
        }
      }
    } else if (state == 6) {
      for (int i = opponentBoard.meldCount * 3; i < 13; i++) {
        if (state != 6 && state != 4 && !opponentFaceUp) {
          if (tilesRevealed) {
            graphics.drawRegion(tileSheet, opponentBoard.hand[i] % 9 * tileWidth,
                opponentBoard.hand[i] / 9 * tileHeight, tileWidth, tileHeight, 0, baseX + 2 + tileWidth * i, baseY, 0);
          } else {
            graphics.drawRegion(backTileSheet, 0, 0, tileWidth, tileHeight, 0, baseX + 2 + tileWidth * i, baseY, 0);
          }
        } else {
          graphics.drawRegion(tileSheet, opponentBoard.hand[i] % 9 * tileWidth,
              opponentBoard.hand[i] / 9 * tileHeight, tileWidth, tileHeight, 0, baseX + 2 + tileWidth * i, baseY, 0);
        }
      }

      graphics.drawRegion(tileSheet, opponentBoard.drawSlot.tile % 9 * tileWidth,
          opponentBoard.drawSlot.tile / 9 * tileHeight, tileWidth, tileHeight, 0, baseX + 2 + tileWidth * 13, baseY, 0);
      if (opponentBoard.meldCount > 0) {
        for (int i = 0; i < opponentBoard.meldCount; i++) {
          if (opponentBoard.melds[i][4] == 1) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(meldSheet, opponentBoard.melds[i][i2] % 9 * tileWidth,
                  opponentBoard.melds[i][i2] / 9 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }
          }

          if (opponentBoard.melds[i][4] == 2) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(meldSheet, opponentBoard.melds[i][i2] % 9 * tileWidth,
                  opponentBoard.melds[i][i2] / 9 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }
          }

          if (opponentBoard.melds[i][4] == 3) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(meldSheet, opponentBoard.melds[i][i2] % 9 * tileWidth,
                  opponentBoard.melds[i][i2] / 9 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }

            graphics.drawRegion(meldSheet, opponentBoard.melds[i][1] % 9 * tileWidth,
                opponentBoard.melds[i][1] / 9 * tileHeight, tileWidth, tileHeight, 0,
                baseX + tileWidth * (1 + 3 * i), baseY - 4, 0);
          }

          if (opponentBoard.melds[i][4] == 4) {
            for (int i2 = 0; i2 < 3; i2++) {
              graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
                  baseX + tileWidth * (i2 + 3 * i), baseY, 0);
            }

            graphics.drawRegion(meldSheet, opponentBoard.melds[i][1] % 9 * tileWidth,
                opponentBoard.melds[i][1] / 9 * tileHeight, tileWidth, tileHeight, 0,
                baseX + tileWidth * (1 + 3 * i), baseY - 4, 0);
          }
        }
      }
    }

  }

  /**
   * Draws the player's hand, drawn tile, discard rows and melds during play.
   */
  public final void paintPlayerTiles(Graphics graphics) {
    boolean show = false;

    for (int i = playerBoard.meldCount * 3; i < 13; ++i) {
      boolean isMe = true;
      int i2 = 220 - tileHeight;
      // A tile is lifted when it is the cursor during free play in phase 1, the shown ready slot
      // in state 3, or one of the chosen chi pair in state 1. It is also lifted when it is
      // lastTile while a swap skill (42, 48 or 49) waits in state 8.
      if (state == 0 && phase == 1 && i == cursor || state == 3 && readyCursor == i || state == 1 && chiChoice == 0
          && (playerBoard.chiPositions[0] == i || playerBoard.chiPositions[1] == i) || state == 1 && chiChoice == 1
          && (playerBoard.chiPositions[1] == i || playerBoard.chiPositions[2] == i) || state == 1 && chiChoice > 1
          && (playerBoard.chiPositions[2] == i || playerBoard.chiPositions[3] == i) || state == 8
          && (lastAction == 42 || lastAction == 49 || lastAction == 48) && lastTile == i) {
        i2 -= tileHeight / 4;
      }

      // A slot picked for a swap is drawn as the sheet cell at column 8, row 3 instead of its
      // face.
      if (swapSlots != null) {
        for (int z2 = 0; z2 < swapSlots.length; ++z2) {
          if (swapSlots[z2] == i) {
            graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
              boardXOffset + tileWidth * i, i2, 0);
            isMe = false;
            break;
          }
        }

        if (!isMe) {
          continue;
        }
      }

      graphics.drawRegion(tileSheet, playerBoard.hand[i] % 9 * tileWidth, playerBoard.hand[i] / 9 * tileHeight,
        tileWidth, tileHeight, 0, boardXOffset + tileWidth * i, i2, 0);
    }

    // 999 marks an empty draw slot; the drawn tile sits 3 pixels to the right of the row.
    if (playerBoard.hand[13] != 999) {
      int i1 = 220 - tileHeight;
      if (phase == 1 && 13 == cursor || state == 3 && readyCursor == 13 || state == 1 && chiChoice == 0
          && (playerBoard.chiPositions[0] == 13 || playerBoard.chiPositions[1] == 13) || state == 1 && chiChoice == 1
          && (playerBoard.chiPositions[1] == 13 || playerBoard.chiPositions[2] == 13) || state == 1 && chiChoice > 1
          && (playerBoard.chiPositions[2] == 13 || playerBoard.chiPositions[3] == 13) || state == 8
          && (lastAction == 42 || lastAction == 49 || lastAction == 48) && lastTile == 13) {
        i1 -= tileHeight / 4;
      }

      show = true;
      if (swapSlots != null) {
        for (int i2 = 0; i2 < swapSlots.length; ++i2) {
          if (swapSlots[i2] == 13) {
            graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
              boardXOffset + 3 + tileWidth * 13, i1, 0);
            show = false;
            break;
          }
        }
      }

      if (show) {
        graphics.drawRegion(tileSheet, playerBoard.hand[13] % 9 * tileWidth, playerBoard.hand[13] / 9 * tileHeight,
          tileWidth, tileHeight, 0, boardXOffset + 3 + tileWidth * 13, i1, 0);
      }
    }

    // Discards are hidden on the result screens. They fill rows of 15 from y 116 downward, so
    // discard 17 sits in column 2, row 1, at y 116 + tileHeight.
    if (state != 4 && state != 6) {
      for (int i3 = 0; i3 < playerBoard.discardCount; ++i3) {
        graphics.drawRegion(meldSheet, playerBoard.discards[i3] % 9 * tileWidth,
          playerBoard.discards[i3] / 9 * tileHeight, tileWidth, tileHeight, 0,
          tileWidth * (i3 - i3 / discardPerRow * discardPerRow), 116 + tileHeight * (i3 / discardPerRow), 0);
      }
    }

    // Melds are drawn on the hand row from x 0, using the same kind rules as paintHandTiles.
    if (playerBoard.meldCount > 0) {
      for (int i = 0; i < playerBoard.meldCount; ++i) {
        int i2 = 220 - tileHeight;
        if (playerBoard.melds[i][4] == 1) {
          for (int i4 = 0; i4 < 3; ++i4) {
            graphics.drawRegion(meldSheet, playerBoard.melds[i][i4] % 9 * tileWidth,
              playerBoard.melds[i][i4] / 9 * tileHeight, tileWidth, tileHeight, 0, tileWidth * (i4 + 3 * i), i2, 0);
          }
        }

        if (playerBoard.melds[i][4] == 2) {
          for (int i4 = 0; i4 < 3; ++i4) {
            graphics.drawRegion(meldSheet, playerBoard.melds[i][i4] % 9 * tileWidth,
              playerBoard.melds[i][i4] / 9 * tileHeight, tileWidth, tileHeight, 0, tileWidth * (i4 + 3 * i), i2, 0);
          }
        }

        if (playerBoard.melds[i][4] == 3) {
          for (int i4 = 0; i4 < 3; ++i4) {
            graphics.drawRegion(meldSheet, playerBoard.melds[i][i4] % 9 * tileWidth,
              playerBoard.melds[i][i4] / 9 * tileHeight, tileWidth, tileHeight, 0, tileWidth * (i4 + 3 * i), i2, 0);
          }

          graphics.drawRegion(meldSheet, playerBoard.melds[i][1] % 9 * tileWidth,
            playerBoard.melds[i][1] / 9 * tileHeight, tileWidth, tileHeight, 0, tileWidth * (1 + 3 * i), i2 - 4, 0);
        }

        if (playerBoard.melds[i][4] == 4) {
          for (int i4 = 0; i4 < 3; ++i4) {
            graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
              tileWidth * (i4 + 3 * i), i2, 0);
          }

          graphics.drawRegion(meldSheet, playerBoard.melds[i][1] % 9 * tileWidth,
            playerBoard.melds[i][1] / 9 * tileHeight, tileWidth, tileHeight, 0, tileWidth * (1 + 3 * i), i2 - 4, 0);
        }
      }
    }

  }

  /**
   * In state 3 it lists the tiles that readyWaits holds for the shown slot above the hand, and
   * adds the back label.
   */
  public final void paintReadyWaits(Graphics graphics) {
    if (state == 3) {
      for (int i = 0; i < playerBoard.readyWaits[readyCursor].size(); ++i) {
        int i2 = (Integer) playerBoard.readyWaits[readyCursor].elementAt(i);
        // The list runs right from slots below 8 and left from slot 8 upward, so for slot 10 with
        // three waits the tiles sit over slots 10, 9 and 8.
        if (readyCursor < 8) {
          graphics.drawRegion(tileSheet, i2 % 9 * tileWidth, i2 / 9 * tileHeight, tileWidth, tileHeight, 0,
            boardXOffset + tileWidth * (readyCursor + i), 210 - (tileHeight << 1) - 10, 0);
        } else {
          graphics.drawRegion(tileSheet, i2 % 9 * tileWidth, i2 / 9 * tileHeight, tileWidth, tileHeight, 0,
            boardXOffset + tileWidth * (readyCursor - i), 210 - (tileHeight << 1) - 10, 0);
        }
      }

      graphics.setColor(16774548);
      graphics.drawString("返回", 320, 240, 40);
    }

  }

  /**
   * Draws the action menu in state 2. Each button comes from row 0 of the bar when enabled and row
   * 1 when not, plus the arrow over actionCursor.
   */
  public final void paintActionMenu(Graphics graphics) {
    if (state == 2) {
      graphics.drawImage(actionButton, 320, 160, 40);
      // Button i is placed with its bottom-right corner at 320 − ((7 − i) × w − 6i); with w at 40,
      // button 0 ends at x 40 and button 5 at x 270.
      graphics.drawImage(actionArrow, 322 - ((7 - actionCursor) * actionButtonWidth - 6 * actionCursor), 156, 40);

      int i;
      for (i = 0; i < playerBoard.actions.length; ++i) {
        if (playerBoard.actions[i]) {
          graphics.drawRegion(actionBar, i * actionButtonWidth, 0, actionButtonWidth, actionButtonHeight, 0,
            320 - ((7 - i) * actionButtonWidth - 6 * i), 155, 40);
        } else {
          graphics.drawRegion(actionBar, i * actionButtonWidth, actionButtonHeight, actionButtonWidth, actionButtonHeight,
            0, 320 - ((7 - i) * actionButtonWidth - 6 * i), 155, 40);
        }
      }

      // The last button uses bar cell 6 when no discard is on offer and cell 5 otherwise.
      if (discardTile == -1) {
        graphics.drawRegion(actionBar, 6 * actionButtonWidth, 0, actionButtonWidth, actionButtonHeight, 0,
          320 - actionButtonWidth + 8, 155, 40);
        return;
      }

      graphics.drawRegion(actionBar, 5 * actionButtonWidth, 0, actionButtonWidth, actionButtonHeight, 0,
        320 - actionButtonWidth + 8, 155, 40);
    }
  }

  public final void moveReadyCursor(int direction) {
    // This steps in the direction to the nearest slot with ready waits, stopping at the first
    // unmelded slot or 13 without wrapping.
    for (int step = 1; step <= 13; ++step) {
      if (readyCursor + direction * step >= playerBoard.meldCount * 3 && readyCursor + direction * step <= 13) {
        if (playerBoard.readyWaits[readyCursor + direction * step].size() > 0) {
          readyCursor += direction * step;
          break;
        }
      } else {
        break;
      }
    }

  }

  /**
   * Moves to the nearest enabled action in the given direction; the pass slot is always reachable,
   * and a step out of range stops without moving. From 4 moving left, with actions[3] false and
   * actions[2] true, the cursor lands on 2.
   */
  public final void moveActionCursor(int direction) {
    for (int step = 1; step <= actionLabels.length - 1; ++step) {
      if (actionCursor + direction * step == actionLabels.length - 1) {
        actionCursor += direction * step;
        break;
      }

      if (actionCursor + direction * step >= 0 && actionCursor + direction * step <= actionLabels.length - 1) {
        if (playerBoard.actions[actionCursor + direction * step]) {
          actionCursor += direction * step;
          break;
        }
      } else {
        break;
      }
    }

  }

  /**
   * Moves to the nearest available chi option within two steps. Out-of-range steps are skipped and
   * there is no wrap.
   */
  public final void moveChiCursor(int direction) {
    for (int step = 1; step <= 2; step++) {
      if (chiChoice + direction * step >= 0 && chiChoice + direction * step < 3) {
        if (playerBoard.chiOptions[chiChoice + direction * step]) {
          chiChoice += direction * step;
          break;
        }
      }
    }
  }

  public final void moveHandCursor(int direction) {
    if (!readyDeclared) {
      // The hand cursor wraps between the first unmelded slot and 13. It is frozen once a ready
      // hand is declared.
      if (cursor + direction > 13) {
        // With one meld, moving right from 13 wraps to 3 and moving left from 3 wraps to 13.
        cursor = playerBoard.meldCount * 3;
      } else if (cursor + direction < playerBoard.meldCount * 3) {
        cursor = 13;
      } else {
        cursor += direction;
      }

    }
  }

  /**
   * Advances the opponent's side by one step per call, depending on phase; tickAwaiting calls it
   * once the delay has passed.
   */
  private void resolveDiscard() {
    if (sequenceState == 2) {
      return;
    }

    if (phase == 3) {
      // Phase 3: the opponent may claim the player's last discard. On a claim outside state 6 with
      // claimMode not 1, resultKind follows the highest-indexed meld of kind 1 to 4, and the
      // claimed tile leaves the player's discard row.
      if (playerBoard.discardCount > 0
          && opponentBoard.tryClaim(playerBoard.discards[playerBoard.discardCount - 1], tileWall.minWinScore,
              tileWall.chowFlag, turnCount, playerKongs)) {
        if (state != 6 && opponentBoard.claimMode != 1) {
          for (int i = 0; i < opponentBoard.melds.length; i++) {
            if (opponentBoard.melds[i][4] == 1) {
              resultKind = 1;
              sequenceState = 2;
            } else if (opponentBoard.melds[i][4] == 2) {
              resultKind = 2;
              sequenceState = 2;
            } else if (opponentBoard.melds[i][4] == 3 || opponentBoard.melds[i][4] == 4) {
              resultKind = 3;
              sequenceState = 2;
            }
          }

          playerBoard.discardCount--;
        }
      } else {
        // With no claim the opponent draws. An exhausted wall ends the round in state 5; otherwise
        // the new hand is checked for a meld of its own, again taking the highest-indexed meld.
        opponentBoard.drawNext();
        if (wallIndex + 1 >= tileWall.tiles.length - 2) {
          state = 5;
          return;
        }

        if (opponentBoard.tryClaim(-1, tileWall.minWinScore, tileWall.chowFlag, turnCount, playerKongs) && state != 6
            && opponentBoard.claimMode != 1) {
          for (int i = opponentBoard.melds.length - 1; i >= 0; i--) {
            if (opponentBoard.melds[i][4] == 1) {
              resultKind = 1;
              sequenceState = 2;
              return;
            } else if (opponentBoard.melds[i][4] == 2) {
              resultKind = 2;
              sequenceState = 2;
              return;
            } else if (opponentBoard.melds[i][4] == 3 || opponentBoard.melds[i][4] == 4) {
              resultKind = 3;
              sequenceState = 2;
              return;
            }
          }
        }
      }

      // Claim or not, play moves on to the opponent's own turn.
      setPhase((byte) 4);
    } else if (phase == 4) {
      // Phase 4: a self-draw win on the first draw is worth 88 points with code 81, and the player
      // is charged here.
      if (opponentBoard.canSelfDraw
          && opponentBoard.tryClaim(-1, tileWall.minWinScore, tileWall.chowFlag, turnCount, playerKongs)
          && resultKind == 4) {
        opponentBoard.firstDrawWin = true;
        displayTiles = new int[1];
        opponentBoard.score = 88;
        displayTiles[0] = 81;
        opponentBoard.winCodes = new int[]{81};
        state = 6;
        opponentBoard.dealer = true;
        playerBoard.dealer = false;
        if (difficulty == 0) {
          playerTroops -= opponentBoard.score;
        } else if (difficulty == 1) {
          playerTroops -= opponentBoard.score * 200;
        }

        if (playerTroops < 0) {
          playerTroops = 0;
        }

        // The flag is cleared before returning, so it marks only this one result.
        opponentBoard.firstDrawWin = false;
        opponentBoard.drawSlot.tile = opponentBoard.hand[13];
        return;
      }

      tryAiSkill();
      // The instant-win skill charges the player itself, so the state-6 charge below must not run.
      if (state == 6) {
        return;
      }

      // Phase 5 follows only when no skill has set sequenceState.
      if (sequenceState == 0) {
        setPhase((byte) 5);
      }
    }

    // An opponent win charges the player the opponent's score (× 200 at difficulty 1), clamped at
    // 0.
    if (state == 6) {
      displayTiles = opponentBoard.winCodes;
      if (difficulty == 0) {
        playerTroops -= opponentBoard.score;
      } else if (difficulty == 1) {
        playerTroops -= opponentBoard.score * 200;
      }

      if (playerTroops < 0) {
        playerTroops = 0;
        return;
      }
    } else if (phase == 5) {
      // Phase 5: the opponent discards and that tile becomes discardTile for the player. The
      // cursor returns to slot 13, and phase -1 opens the claim window.
      opponentBoard.autoDiscard(tileWall.minWinScore, readyDeclared, pendingDraws);
      resultKind = 5;
      sequenceState = 2;
      cursor = 13;
      discardTile = opponentBoard.discards[opponentBoard.discardCount - 1];
      // Each opponent discard counts down a timed effect on the opponent.
      if (opponentBoard.effectActive && opponentBoard.effectTurns > 0) {
        --opponentBoard.effectTurns;
        if (opponentBoard.effectTurns == 0) {
          opponentBoard.effectActive = false;
        }
      }

      setPhase((byte) -1);
    }
  }

  /**
   * Makes the chi with the opponent's last discard, removes that discard from the opponent's row,
   * and sends the player to phase 1 to discard.
   */
  public final void executeChi() {
    playerBoard.chi(discardTile, chiChoice);
    opponentBoard.discardCount--;
    discardTile = -1;
    setPhase((byte) 1);
  }

  /**
   * Clears the first-win flags, then either ends the round when the wall is spent or draws a tile
   * and checks for actions on it.
   */
  private void startDrawPhase() {
    playerBoard.firstDiscardWin = false;
    playerBoard.firstDrawWin = false;
    // With a 100-tile wall the round ends once wallIndex reaches 97. On the player's turn endFlag
    // is set, otherwise resultKind is set to 6.
    if (wallIndex + 1 >= tileWall.tiles.length - 2) {
      state = 5;
      if (humanTurn) {
        endFlag = 1;
      } else {
        resultKind = 6;
      }

      return;
    }

    playerBoard.drawTile();
    discardTile = -1;
    if (playerBoard.checkActions(discardTile, readyDeclared)) {
      if (playerBoard.actions[4]) {
        actionCursor = actionLabels.length - 2;
      } else {
        actionCursor = actionLabels.length - 1;
      }

      state = 2;
    } else {
      state = 0;
    }
  }

  /**
   * Discards the given hand slot and hands over to the opponent's answer in phase 3.
   */
  private void selectDiscard(int option) {
    playerBoard.discard(option);
    setPhase((byte) 3);
  }

  /**
   * Checks actions against the given tile, then opens the menu or returns to free play.
   */
  public final void offerAction(int option) {
    if (playerBoard.checkActions(option, readyDeclared)) {
      if (playerBoard.actions[4]) {
        actionCursor = actionLabels.length - 2;
      } else {
        actionCursor = actionLabels.length - 1;
      }

      state = 2;
    } else {
      state = 0;
    }
  }

  private void executeKong() {
    // This performs the kong; discardTile -1 means a kong from the hand, so no discard is removed.
    // turnCount stops at 4. playerKongs is whatever kong returns, and it feeds later tryClaim calls.
    playerKongs = playerBoard.kong(discardTile, playerKongs);
    if (discardTile != -1) {
      opponentBoard.discardCount--;
    }

    if (turnCount < 4) {
      ++turnCount;
    }

    readyDeclared = false;
    discardTile = -1;
    setPhase((byte) 1);
  }

  /**
   * Makes the pung with discardTile, removes that tile from the opponent's row, and returns to
   * phase 1 to discard.
   */
  private void executePung() {
    playerBoard.pung(discardTile);
    opponentBoard.discardCount--;
    discardTile = -1;
    setPhase((byte) 1);
  }

  /**
   * Draws the opponent's row at y 10, its drawn tile during phase 4, its melds 5 pixels left of
   * the row, and its discards.
   */
  public final void paintOpponentHand(Graphics graphics) {
    int x;
    for (x = opponentBoard.meldCount * 3; x < 13; ++x) {
      // The opponent's tiles show face up in result states 4 and 6, when opponentFaceUp is set, or
      // while tilesRevealed lasts. Otherwise column 1 of the back sheet is drawn, and 999 slots
      // are skipped only when faces show.
      if (state == 6 || state == 4 || opponentFaceUp) {
        if (opponentBoard.hand[x] != 999) {
          graphics.drawRegion(tileSheet, opponentBoard.hand[x] % 9 * tileWidth, opponentBoard.hand[x] / 9 * tileHeight,
            tileWidth, tileHeight, 0, boardXOffset + tileWidth * x, 10, 0);
        }
      } else if (tilesRevealed) {
        if (opponentBoard.hand[x] != 999) {
          graphics.drawRegion(tileSheet, opponentBoard.hand[x] % 9 * tileWidth, opponentBoard.hand[x] / 9 * tileHeight,
            tileWidth, tileHeight, 0, boardXOffset + tileWidth * x, 10, 0);
        }
      } else {
        graphics.drawRegion(backTileSheet, tileWidth, 0, tileWidth, tileHeight, 0, boardXOffset + tileWidth * x, 10, 0);
      }
    }

    // The drawn tile shows only in phase 4, face up under the same rules as the row.
    if (phase == 4) {
      if (state == 6 || state == 4 || opponentFaceUp || tilesRevealed) {
        if (opponentBoard.hand[13] != 999) {
          graphics.drawRegion(tileSheet, opponentBoard.hand[13] % 9 * tileWidth, opponentBoard.hand[13] / 9 * tileHeight,
            tileWidth, tileHeight, 0, boardXOffset + 3 + tileWidth * 13, 10, 0);
        }
      } else {
        graphics.drawRegion(backTileSheet, tileWidth, 0, tileWidth, tileHeight, 0, boardXOffset + 3 + tileWidth * 13,
          10, 0);
      }
    }

    // Kind 3 adds the middle face 4 pixels lower, at y 14. Kind 4 draws four cells from column 8,
    // row 3, with the fourth raised to y 6, so no face shows.
    if (opponentBoard.meldCount > 0) {
      for (x = 0; x < opponentBoard.meldCount; ++x) {
        if (opponentBoard.melds[x][4] == 1) {
          for (int x2 = 0; x2 < 3; ++x2) {
            graphics.drawRegion(meldSheet, opponentBoard.melds[x][x2] % 9 * tileWidth,
              opponentBoard.melds[x][x2] / 9 * tileHeight, tileWidth, tileHeight, 0,
              boardXOffset - 5 + tileWidth * (x2 + 3 * x), 10, 0);
          }
        }

        if (opponentBoard.melds[x][4] == 2) {
          for (int x2 = 0; x2 < 3; ++x2) {
            graphics.drawRegion(meldSheet, opponentBoard.melds[x][x2] % 9 * tileWidth,
              opponentBoard.melds[x][x2] / 9 * tileHeight, tileWidth, tileHeight, 0,
              boardXOffset - 5 + tileWidth * (x2 + 3 * x), 10, 0);
          }
        }

        if (opponentBoard.melds[x][4] == 3) {
          for (int x2 = 0; x2 < 3; ++x2) {
            graphics.drawRegion(meldSheet, opponentBoard.melds[x][x2] % 9 * tileWidth,
              opponentBoard.melds[x][x2] / 9 * tileHeight, tileWidth, tileHeight, 0,
              boardXOffset - 5 + tileWidth * (x2 + 3 * x), 10, 0);
          }

          graphics.drawRegion(meldSheet, opponentBoard.melds[x][1] % 9 * tileWidth,
            opponentBoard.melds[x][1] / 9 * tileHeight, tileWidth, tileHeight, 0,
            boardXOffset - 5 + tileWidth * (1 + 3 * x), 14, 0);
        }

        if (opponentBoard.melds[x][4] == 4) {
          for (int x2 = 0; x2 < 3; ++x2) {
            graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
              boardXOffset - 5 + tileWidth * (x2 + 3 * x), 10, 0);
          }

          graphics.drawRegion(tileSheet, 8 * tileWidth, 3 * tileHeight, tileWidth, tileHeight, 0,
            boardXOffset - 5 + tileWidth * (1 + 3 * x), 6, 0);
        }
      }
    }

    if (state != 4 && state != 6) {
      int y;
      // While phase is -1 the opponent's newest discard is left out of this row. It is the tile
      // the player may still claim, and paintLastDiscard draws it on its own. Claiming it through
      // executeChi, executePung or executeKong removes it for good by decrementing discardCount.
      for (x = 0; x < (phase == -1 ? opponentBoard.discardCount - 1 : opponentBoard.discardCount); ++x) {
        y = 120 - tileHeight - 1;
        graphics.drawRegion(meldSheet, opponentBoard.discards[x] % 9 * tileWidth,
          opponentBoard.discards[x] / 9 * tileHeight, tileWidth, tileHeight, 0,
          tileWidth * (x - x / discardPerRow * discardPerRow), y - 4 - tileHeight * (x / discardPerRow), 0);
      }
    }

  }

  /**
   * Drops the boards and the wall; call no tick or paint method afterwards, since they read the
   * boards.
   */
  public final void release() {
    playerBoard.release();
    playerBoard = null;
    opponentBoard.release();
    opponentBoard = null;
    tileWall = null;
  }

  /**
   * The text is outlined by drawing it in outlineColor one pixel off in each direction, then in
   * bannerColor on top. Anchor 17 is TOP|HCENTER.
   */
  private static void drawBanner(String text, Graphics graphics, int x, int y, int outlineColor, int bannerColor) {
    graphics.setColor(outlineColor);
    // The band spans x 0 to 320 starting at y − 6; the outline is drawn first and the fill one
    // pixel inside it.
    graphics.drawRoundRect(0, y - 6, 320, 32, 9, 9);
    graphics.setColor(bannerColor);
    graphics.fillRoundRect(0, y - 5, 320, 30, 10, 10);
    graphics.setColor(outlineColor);
    graphics.drawString(text, x - 1, y, 17);
    graphics.setColor(outlineColor);
    graphics.drawString(text, x + 1, y, 17);
    graphics.setColor(outlineColor);
    graphics.drawString(text, x, y - 1, 17);
    graphics.setColor(outlineColor);
    graphics.drawString(text, x, y + 1, 17);
    graphics.setColor(bannerColor);
    graphics.drawString(text, x, y, 17);
  }

  /**
   * Draws the prompt or picture for a player skill waiting for input. Swap skills 42 and 49 in
   * state 8 get a text banner, and skill 48 in state 9 gets the chosen tile between two copies of
   * an image.
   */
  public final void paintOverlay(Graphics graphics) {
    if (state == 8) {
      if (lastAction == 42 || lastAction == 49) {
        drawBanner("5键选择要换的牌后按0确定", graphics, 160, 120, 16775119, 5376779);
        return;
      }

      if (lastAction == 48) {
        return;
      }
    } else if (state == 9 && lastAction == 48) {
      // The picture is loaded once and kept until tickPending drops it.
      if (overlayImage == null) {
        try {
          this.overlayImage = Image.createImage("/pic/02.png");
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }

      // The tile is shown only for an id below 34 whose wall count is below 4.
      if (lastTile < 34 && tileWall.counts[lastTile] < 4) {
        graphics.drawRegion(tileSheet, lastTile % 9 * tileWidth, lastTile / 9 * tileHeight, tileWidth, tileHeight, 0,
            160, 220 - tileHeight - tileHeight, 0);
      }

      // The picture is anchored top-right at x 155 and its mirror top-left just past the tile, so
      // together they frame it.
      graphics.drawImage(overlayImage, 155, 220 - tileHeight - tileHeight, 24);
      graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), 2,
          160 + tileWidth + 5, 220 - tileHeight - tileHeight, 20);
    }
  }

  // skill effects used by the opponent
  private void applyOpponentSkill(int action) {
    lastAction = action;
    int y;
    int tempTile;
    int highlight;
    // Skill 42 swaps up to three of the opponent's loose tiles for random tiles from the undrawn
    // part of the wall.
    if (action == 42) {
      swapPicksLeft = 3;
      swapSlots = new int[swapPicksLeft];
      lastTile = opponentBoard.meldCount * 3;

      for (y = 0; y < swapSlots.length; ++y) {
        swapSlots[y] = -1;
      }

      // The scan stops 4 before the end so y + 3 stays inside hand. A suited id (0 to 26) is
      // picked only if the next tile is in the same suit but neither equal nor one higher. A tile
      // above 26 is picked when it differs from the next one, and the scan steps ahead where the
      // next two or three match.
      for (y = lastTile; y < opponentBoard.hand.length - 1 - 3; ++y) {
        if (swapPicksLeft > 0) {
          tempTile = -1;
          if (opponentBoard.hand[y] <= 26) {
            if (opponentBoard.hand[y] / 9 == opponentBoard.hand[y + 1] / 9) {
              if (opponentBoard.hand[y] + 1 == opponentBoard.hand[y + 1]
                  || opponentBoard.hand[y] == opponentBoard.hand[y + 1]) {
                ++y;
                continue;
              }

              if (opponentBoard.hand[y] + 1 == opponentBoard.hand[y + 1]
                  && opponentBoard.hand[y] + 2 == opponentBoard.hand[y + 2]) {
                y += 2;
                continue;
              }

              tempTile = y;
              --swapPicksLeft;
            } else {
              continue;
            }
          } else if (opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 2]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 3]) {
            y += 2;
            continue;
          } else if (opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 2]) {
            ++y;
            continue;
          } else if (opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              || opponentBoard.hand[y] == opponentBoard.hand[y + 1]) {
            continue;
          } else {
            tempTile = y;
            --swapPicksLeft;
          }

          if (tempTile != -1) {
            // Picks fill swapSlots from index 0: after the first pick swapPicksLeft is 2, so the
            // pick goes to 3 − 1 − 2 = 0.
            swapSlots[swapSlots.length - 1 - swapPicksLeft] = tempTile;
          }
        }
      }

      // Each swap trades a hand tile for a wall tile and moves the counts in tileCounts and
      // tileWall.counts along with them.
      for (y = 0; y < swapSlots.length; ++y) {
        if (swapSlots[y] != -1) {
          tempTile = MathUtil.randomInt(wallIndex, tileWall.tiles.length - 1);
          highlight = tileWall.tiles[tempTile];
          tileWall.tiles[tempTile] = opponentBoard.hand[swapSlots[y]];
          opponentBoard.tileCounts[opponentBoard.hand[swapSlots[y]]]--;
          tileWall.counts[opponentBoard.hand[swapSlots[y]]]--;
          opponentBoard.hand[swapSlots[y]] = highlight;
          opponentBoard.tileCounts[highlight]++;
          tileWall.counts[highlight]++;
        }
      }

      swapSlots = null;
    } else if (action == 43) {
      state = 5;
    } else if (action == 44) {
      playerBoard.effectActive = true;
      playerBoard.effectTurns = 3;
    } else if (action == 45) {
      displayTiles = new int[1];
      opponentBoard.score = 8;
      displayTiles[0] = 84;
      opponentBoard.winCodes = new int[]{84};
      opponentBoard.drawSlot.tile = opponentBoard.hand[13];
      state = 6;
      opponentBoard.dealer = true;
      playerBoard.dealer = false;
      if (difficulty == 0) {
        playerTroops -= opponentBoard.score;
      } else if (difficulty == 1) {
        playerTroops -= opponentBoard.score * 200;
      }

      if (playerTroops < 0) {
        playerTroops = 0;
      }
    } else if (action == 46) {
      return;
    } else if (action == 48) {
      swapPicksLeft = 1;
      swapSlots = new int[swapPicksLeft];
      lastTile = opponentBoard.meldCount * 3;

      for (y = 0; y < swapSlots.length; ++y) {
        swapSlots[y] = -1;
      }

      for (y = lastTile; y < opponentBoard.hand.length - 1; ++y) {
        // Reaching slot 13 picks a random slot. A step that picks nothing also puts a random slot
        // in swapSlots[0], which a later pick can replace.
        if (y == 13) {
          swapSlots[0] = MathUtil.randomInt(lastTile, opponentBoard.hand.length - 2);
          break;
        }

        if (swapPicksLeft > 0) {
          tempTile = -1;
          if (opponentBoard.hand[y] <= 26) {
            if (opponentBoard.hand[y] / 9 == opponentBoard.hand[y + 1] / 9) {
              if (opponentBoard.hand[y] + 1 == opponentBoard.hand[y + 1]
                  || opponentBoard.hand[y] == opponentBoard.hand[y + 1]) {
                ++y;
              } else if (opponentBoard.hand[y] + 1 == opponentBoard.hand[y + 1]
                  && opponentBoard.hand[y] + 2 == opponentBoard.hand[y + 2]) {
                y += 2;
              } else {
                tempTile = y;
                --swapPicksLeft;
              }
            }
          } else if (y <= 10 && opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 2]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 3]) {
            y += 2;
          } else if (y <= 11 && opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 2]) {
            ++y;
          } else if ((y > 12 || opponentBoard.hand[y] != opponentBoard.hand[y + 1])
              && y <= 12 && opponentBoard.hand[y] != opponentBoard.hand[y + 1]) {
            tempTile = y;
            --swapPicksLeft;
          }

          if (tempTile != -1) {
            swapSlots[swapSlots.length - 1 - swapPicksLeft] = tempTile;
          } else {
            swapSlots[0] = MathUtil.randomInt(lastTile, opponentBoard.hand.length - 2);
          }
        }
      }

      // The tile to fetch is drawn at random from the opponent's own hand, retrying until its wall
      // count is below 4.
      do {
        tempTile = opponentBoard.hand[MathUtil.randomInt(lastTile, opponentBoard.hand.length - 1)];
      } while (tileWall.counts[tempTile] >= 4);

      // lastTile now holds the chosen tile, the one the wall is searched for below.
      lastTile = tempTile;
      tempTile = 0;

      int cursor;
      for (y = 0; y < swapSlots.length; ++y) {
        if (swapSlots[y] != -1) {
          cursor = wallIndex;

          while (cursor < tileWall.tiles.length - 1) {
            if (tileWall.tiles[cursor] == lastTile) {
              highlight = tileWall.tiles[cursor];
              tileWall.tiles[cursor] = opponentBoard.hand[swapSlots[y]];
              opponentBoard.tileCounts[opponentBoard.hand[swapSlots[y]]]--;
              tileWall.counts[opponentBoard.hand[swapSlots[y]]]--;
              opponentBoard.hand[swapSlots[y]] = highlight;
              tileWall.counts[highlight]++;
              opponentBoard.tileCounts[highlight]++;
              tempTile = 1;
              break;
            }

            ++cursor;
          }

          // If no wall position from wallIndex onward holds the tile, the slot is simply rewritten
          // to it and both count tables follow.
          if (tempTile == 0) {
            opponentBoard.tileCounts[opponentBoard.hand[swapSlots[y]]]--;
            tileWall.counts[opponentBoard.hand[swapSlots[y]]]--;
            opponentBoard.hand[swapSlots[y]] = lastTile;
            opponentBoard.tileCounts[lastTile]++;
            tileWall.counts[lastTile]++;
          } else {
            lastTile = MathUtil.randomInt(wallIndex, tileWall.tiles.length - 1);

            for (cursor = wallIndex; cursor < tileWall.tiles.length - 1; ++cursor) {
              if (tileWall.tiles[cursor] == lastTile) {
                highlight = tileWall.tiles[cursor];
                tileWall.tiles[cursor] = opponentBoard.hand[swapSlots[y]];
                opponentBoard.tileCounts[opponentBoard.hand[swapSlots[y]]]--;
                tileWall.counts[lastTile]++;
                tileWall.counts[opponentBoard.hand[swapSlots[y]]]--;
                opponentBoard.hand[swapSlots[y]] = highlight;
                opponentBoard.tileCounts[highlight]++;
                break;
              }
            }
          }
        }
      }

      swapSlots = null;
    } else if (action == 49) {
      // Skill 49 works like skill 42 but with five picks.
      swapPicksLeft = 5;
      swapSlots = new int[swapPicksLeft];
      lastTile = opponentBoard.meldCount * 3;

      for (y = 0; y < swapSlots.length; ++y) {
        swapSlots[y] = -1;
      }

      for (y = lastTile; y < opponentBoard.hand.length - 1 - 3; ++y) {
        if (swapPicksLeft > 0) {
          tempTile = -1;
          if (opponentBoard.hand[y] <= 26) {
            if (opponentBoard.hand[y] / 9 == opponentBoard.hand[y + 1] / 9) {
              if (opponentBoard.hand[y] + 1 == opponentBoard.hand[y + 1]
                  || opponentBoard.hand[y] == opponentBoard.hand[y + 1]) {
                ++y;
                continue;
              }

              if (opponentBoard.hand[y] + 1 == opponentBoard.hand[y + 1]
                  && opponentBoard.hand[y] + 2 == opponentBoard.hand[y + 2]) {
                y += 2;
                continue;
              }

              tempTile = y;
              --swapPicksLeft;
            } else {
              continue;
            }
          } else if (opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 2]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 3]) {
            y += 2;
            continue;
          } else if (opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              && opponentBoard.hand[y] == opponentBoard.hand[y + 2]) {
            ++y;
            continue;
          } else if (opponentBoard.hand[y] == opponentBoard.hand[y + 1]
              || opponentBoard.hand[y] == opponentBoard.hand[y + 1]) {
            continue;
          } else {
            tempTile = y;
            --swapPicksLeft;
          }

          if (tempTile != -1) {
            swapSlots[swapSlots.length - 1 - swapPicksLeft] = tempTile;
          }
        }
      }

      for (y = 0; y < swapSlots.length; ++y) {
        if (swapSlots[y] != -1) {
          tempTile = MathUtil.randomInt(wallIndex, tileWall.tiles.length - 1);
          highlight = tileWall.tiles[tempTile];
          tileWall.tiles[tempTile] = opponentBoard.hand[swapSlots[y]];
          opponentBoard.tileCounts[opponentBoard.hand[swapSlots[y]]]--;
          tileWall.counts[opponentBoard.hand[swapSlots[y]]]--;
          opponentBoard.hand[swapSlots[y]] = highlight;
          opponentBoard.tileCounts[highlight]++;
          tileWall.counts[highlight]++;
        }
      }

      swapSlots = null;
    } else if (action == 50) {
      return;
    } else if (action == 51) {
      playerBoard.effectTurns = 5;
      playerBoard.effectActive = true;
    }

  }

  /**
   * Starts a player skill. 41 and 47 reveal the opponent's hand, and 42, 48 and 49 open 3, 1 and 5
   * empty swap slots for the player to fill. 43 ends the round and 45 is an instant win. 44 and 51
   * put a 3-turn or 5-turn effect on the opponent and, like 50, restore returnState at once.
   * tickPending completes the skills that wait.
   */
  public final void applyPlayerSkill(int action) {
    lastAction = action;
    if (action == 41) {
      tilesRevealed = true;
    } else if (action == 42) {
      swapPicksLeft = 3;
      swapSlots = new int[swapPicksLeft];
      lastTile = playerBoard.meldCount * 3;

      for (int i = 0; i < swapSlots.length; ++i) {
        swapSlots[i] = -1;
      }
    } else if (action == 43) {
      state = 5;
    } else if (action == 44) {
      opponentBoard.effectActive = true;
      opponentBoard.effectTurns = 3;
      state = returnState;
    } else if (action == 45) {
      // An instant player win worth 8 points with code 84; the opponent's troops fall by 8, or by
      // 1600 at difficulty 1.
      displayTiles = new int[1];
      playerBoard.score = 8;
      displayTiles[0] = 84;
      state = 4;
      playerBoard.dealer = true;
      opponentBoard.dealer = false;
      playerBoard.drawSlot.tile = playerBoard.hand[13];
      if (difficulty == 0) {
        opponentTroops -= playerBoard.score;
      } else if (difficulty == 1) {
        opponentTroops -= playerBoard.score * 200;
      }

      if (opponentTroops < 0) {
        opponentTroops = 0;
      }
    } else if (action == 46) {
    } else if (action == 47) {
      tilesRevealed = true;
    } else if (action == 48) {
      swapPicksLeft = 1;
      swapSlots = new int[swapPicksLeft];
      lastTile = playerBoard.meldCount * 3;

      for (int i = 0; i < swapSlots.length; ++i) {
        swapSlots[i] = -1;
      }
    } else if (action == 49) {
      swapPicksLeft = 5;
      swapSlots = new int[swapPicksLeft];
      lastTile = playerBoard.meldCount * 3;

      for (int i = 0; i < swapSlots.length; ++i) {
        swapSlots[i] = -1;
      }
    } else if (action == 50) {
      // Nothing waits on this skill, so play returns to the saved state.
      state = returnState;
    } else if (action == 51) {
      opponentBoard.effectTurns = 5;
      opponentBoard.effectActive = true;
      state = returnState;
    }

  }

  /**
   * Completes the player's waiting skill on each tick, then offers actions again.
   */
  public final void tickPending() {
    int i;
    // The reveal skills 41 and 47 last 50 frames, then restore returnState and reopen the action
    // menu.
    if (lastAction == 41) {
      if (tilesRevealed) {
        ++frameCounter;
        if (frameCounter >= 50) {
          tilesRevealed = false;
          state = returnState;
          frameCounter = 0;
          openActionMenu();
        }
      }
    } else if (lastAction == 42) {
      // Skill 42: each picked slot swaps with a random position from wallIndex to the end of the
      // wall, and both count tables are updated.
      for (i = 0; i < swapSlots.length; ++i) {
        if (swapSlots[i] != -1) {
          int wallPos = MathUtil.randomInt(wallIndex, tileWall.tiles.length - 1);
          int swapped = tileWall.tiles[wallPos];
          tileWall.tiles[wallPos] = playerBoard.hand[swapSlots[i]];
          playerBoard.tileCounts[playerBoard.hand[swapSlots[i]]]--;
          tileWall.counts[playerBoard.hand[swapSlots[i]]]--;
          playerBoard.hand[swapSlots[i]] = swapped;
          playerBoard.tileCounts[swapped]++;
          tileWall.counts[swapped]++;
        }
      }

      swapSlots = null;
      state = returnState;
    } else if (lastAction != 43 && lastAction != 44 && lastAction != 45 && lastAction != 46) {
      if (lastAction == 47) {
        if (tilesRevealed) {
          ++frameCounter;
          if (frameCounter >= 50) {
            tilesRevealed = false;
            state = returnState;
            frameCounter = 0;
            openActionMenu();
          }
        }
      } else {
        int slot;
        int swapped;
        // Skill 48: lastTile is the tile the player asked for. The first copy at or after
        // wallIndex is swapped in, and if there is none the slot is rewritten to it directly.
        if (lastAction == 48) {
          boolean found = false;

          for (slot = 0; slot < swapSlots.length; ++slot) {
            if (swapSlots[slot] != -1) {
              int wallPos = wallIndex;
              while (wallPos < tileWall.tiles.length - 1) {
                if (tileWall.tiles[wallPos] == lastTile) {
                  swapped = tileWall.tiles[wallPos];
                  tileWall.tiles[wallPos] = playerBoard.hand[swapSlots[slot]];
                  playerBoard.tileCounts[playerBoard.hand[swapSlots[slot]]]--;
                  tileWall.counts[playerBoard.hand[swapSlots[slot]]]--;
                  playerBoard.hand[swapSlots[slot]] = swapped;
                  playerBoard.tileCounts[swapped]++;
                  tileWall.counts[swapped]++;
                  found = true;
                  break;
                }

                ++wallPos;
              }

              if (!found) {
                playerBoard.tileCounts[playerBoard.hand[swapSlots[slot]]]--;
                tileWall.counts[playerBoard.hand[swapSlots[slot]]]--;
                playerBoard.hand[swapSlots[slot]] = lastTile;
                playerBoard.tileCounts[lastTile]++;
                tileWall.counts[lastTile]++;
              }
            }
          }

          swapSlots = null;
          state = returnState;
          frameCounter = 0;
          if (overlayImage != null) {
            overlayImage = null;
          }

        } else if (lastAction == 49) {
          // Skill 49 swaps the same way as skill 42, over five slots.
          for (i = 0; i < swapSlots.length; ++i) {
            if (swapSlots[i] != -1) {
              slot = MathUtil.randomInt(wallIndex, tileWall.tiles.length - 1);
              swapped = tileWall.tiles[slot];
              tileWall.tiles[slot] = playerBoard.hand[swapSlots[i]];
              playerBoard.tileCounts[playerBoard.hand[swapSlots[i]]]--;
              tileWall.counts[playerBoard.hand[swapSlots[i]]]--;
              playerBoard.hand[swapSlots[i]] = swapped;
              playerBoard.tileCounts[swapped]++;
              tileWall.counts[swapped]++;
            }
          }

          swapSlots = null;
          state = returnState;
        }
      }
    }

    // Apart from the timed reveals, which reopen the menu themselves, every other skill ends here
    // by reopening the action menu if any action is possible.
    if (lastAction != 41 && lastAction != 47) {
      if (playerBoard.checkActions(discardTile, readyDeclared)) {
        if (playerBoard.actions[4]) {
          actionCursor = this.actionLabels.length - 2;
        } else {
          actionCursor = this.actionLabels.length - 1;
        }

        state = 2;
      }
    }
  }
}
