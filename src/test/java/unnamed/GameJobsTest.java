package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// The player's jobs after the title page, played in MicroEmulator's headless device with the
// phone's keys (see GameMidletTest). Each test starts the MIDlet afresh on an empty record store
// that MicroEmulator keeps in files under a temporary home.
public class GameJobsTest
{
  private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;
  private static final String MAP = "/uidata/ditucaozuo.uid";

  @ClassRule
  public static TemporaryFolder home = new TemporaryFolder();
  private Object ui;

  interface Check
  {
    boolean holds() throws Exception;
  }

  @BeforeClass
  public static void phone()
  {
    System.setProperty("java.awt.headless", "true");
    System.setProperty("user.home", home.getRoot().getPath());
  }

  @Before
  public void startOnAnEmptyStore() throws Exception
  {
    File[] stores = new File(home.getRoot(), ".microemulator/suite-null").listFiles();
    for(int i = 0; stores != null && i < stores.length; i++)
      stores[i].delete();
    start();
  }

  @After
  public void stop()
  {
    MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext());
  }

  @Test
  public void aNewCampaignReachesTheMap() throws Exception
  {
    campaign();
    assertEquals("/uidata/zhujiemian.uid", ((String[]) field(ui, "pageStack"))[0]);
    // The player's lord stands on its faction's start cell.
    int[] lord = ((int[][]) field(ui, "unitStats"))[((Byte) field(ui, "activeIndex")).intValue()];
    short[] start = ((short[][]) field(ui, "factionStarts"))[lord[24] - 1];
    assertEquals(start[0], lord[18]);
    assertEquals(start[1], lord[19]);
  }

  @Test
  public void anArenaDuelIsPlayedToAResult() throws Exception
  {
    arenaDuel(false);
    Object duel = field(ui, "battle");
    // Help from the pause page shows its text; the 0 key there opens no skill page, so the duel
    // goes on from the state it had once the pause page is left.
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/zanting.uid"));
    press(DOWN, () -> selected() == 1);
    press(DOWN, () -> selected() == 2);
    press(FIRE, () -> topPage().equals("/uidata/bangzhu.uid"));
    assertTrue(text("textbox0").startsWith(GameStrings.ruleDescriptions[0][0]));
    press(KEY_0);
    Thread.sleep(500);
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/zanting.uid"));
    press(UP, () -> selected() == 1);
    press(UP, () -> selected() == 0);
    press(FIRE, () -> topPage().equals(""));
    assertEquals(0, field(duel, "state"));
    // Fire discards and takes what the hand offers.
    press(ui, FIRE, () -> topPage().equals("/uidata/tongji.uid"), 300, 300000);
    int result = ((Integer) field(duel, "state")).intValue();
    assertTrue("result " + result, result >= 4 && result <= 6);
    // Fire on the result tally moves on to the next round or the end of the match.
    press(FIRE, () -> !topPage().equals("/uidata/tongji.uid"));
  }

  @Test
  public void aGameSavedOnTheMapComesBackAfterARestart() throws Exception
  {
    title();
    press(DOWN, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/newload.uid"));
    press(FIRE, () -> topPage().equals("/uidata/zhuxuanren.uid"));
    // Another lord than the first, so a fresh game could not pass for the saved one.
    press(RIGHT, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/miaoshu.uid"));
    press(FIRE, () -> topPage().equals(MAP) && stage() == 8);
    // Faction 4's morale and its fall are kept by the save too.
    set(ui, "faction4Energy", (byte) 55);
    set(ui, "faction4State", (byte) 3);
    press(LEFT, () -> selected() == 5);
    press(FIRE, () -> topPage().equals("/uidata/xitong.uid"));
    press(DOWN, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/tanchu5jixu.uid"));
    int[][] saved = savedColumns();
    stop();
    start();
    title();
    press(DOWN, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/newload.uid"));
    // The title finds the save and puts the cursor on load once it has read the store.
    for(long end = System.currentTimeMillis() + 5000; selected() != 1 && System.currentTimeMillis() < end;)
      Thread.sleep(50);
    assertEquals(1, selected());
    press(FIRE, () -> topPage().equals(MAP) && stage() == 8);
    assertArrayEquals(saved, savedColumns());
    assertEquals((byte) 55, field(ui, "faction4Energy"));
    assertEquals((byte) 3, field(ui, "faction4State"));
  }

  // The unitStats columns a save keeps (the others are animation state), one row per unit
  private int[][] savedColumns() throws Exception
  {
    int[] columns = {11, 12, 13, 16, 18, 19, 21, 22, 23, 24, 25, 26, 28, 30, 31, 32};
    int[][] units = (int[][]) field(ui, "unitStats");
    int[][] kept = new int[units.length][columns.length];
    for(int row = 0; row < units.length; row++)
      for(int i = 0; i < columns.length; i++)
        kept[row][i] = units[row][columns[i]];
    return kept;
  }

  @Test
  public void theTitlesExitChoiceEndsTheMidlet() throws Exception
  {
    title();
    press(UP, () -> selected() == 7);
    press(FIRE, () -> topPage().equals("/uidata/tanchukuang1.uid"));
    // The exit prompt opens on 取消; 确定 leaves for the goodbye screen, where the right soft key quits.
    for(long end = System.currentTimeMillis() + 5000; selected() != 1 && System.currentTimeMillis() < end;)
      Thread.sleep(50);
    assertEquals(1, selected());
    press(LEFT, () -> selected() == 0);
    press(FIRE, () -> stage() == -5);
    press(RIGHT_SOFT, () -> MIDletBridge.getMIDletAccess() == null);
  }

  @Test
  public void hidingTheGamePausesItAndTheZeroKeyResumes() throws Exception
  {
    // The phone pauses the MIDlet during the intro, whose frames count on until the title.
    MIDletBridge.getMIDletAccess().pauseApp();
    assertTrue((Boolean) field(ui, "dirty"));
    Object frame = field(ui, "stageTicks");
    Thread.sleep(1000);
    assertEquals(frame, field(ui, "stageTicks"));
    assertEquals(-1, stage());
    // The 0 key only resumes: the intro plays on from the same frame rather than being skipped.
    press(KEY_0);
    for(long end = System.currentTimeMillis() + 5000; (Integer) field(ui, "stageTicks") <= (Integer) frame && System.currentTimeMillis() < end;)
      Thread.sleep(50);
    assertTrue(!(Boolean) field(ui, "dirty") && stage() == -1 && (Integer) field(ui, "stageTicks") > (Integer) frame);
  }

  // The tournament, the year-end and the ending, played from the written start data
  @Test
  public void theTournamentAtMonthSixDrawsEveryEntrantAndPlaysOn() throws Exception
  {
    campaign();
    sitOutTheLastRoundOf(5);
    press(ui, FIRE, () -> topPage().startsWith("/uidata/biwudahui"), 1500, 90000);
    // Faction 4 sends a general of its cities 0 and 1, faction 5 one of city 5.
    short[][] seats = (short[][]) field(ui, "actionTable");
    short[][] cards = (short[][]) field(ui, "cardStats");
    for(int i = 0; i < 4; i++)
      if(seats[0][i] >= 3)
        assertEquals(seats[0][i] + 1, cards[seats[1][i]][8]);
    // The computer lords hold their home cities, so none counts down to its elimination.
    int[][] units = (int[][]) field(ui, "unitStats");
    assertTrue(units[1][30] == 0 && units[2][30] == 0);
    // The tournament is played through to its winner's reward and the map menu comes back. Fire
    // moves on through the match's result pages; its hands, one or more, take up to 90 s each.
    press(ui, FIRE, () -> topPage().equals(MAP) && !(Boolean) field(ui, "autoBattle"), 300, 600000);
  }

  @Test
  public void aComputerLordUsesItsTacticEquipsItsGeneralAndWalksOn() throws Exception
  {
    campaign();
    // Tactic 5 searches the view around the acting lord for another lord: lord 1 starts its turn
    // where the player stands.
    Object bag = ((Object[]) field(ui, "effectSlots"))[1];
    add(bag, 5);
    int[][] units = (int[][]) field(ui, "unitStats");
    for(int column : new int[] {12, 13, 16, 18, 19})
      units[1][column] = units[0][column];
    // Its first general, without an item, takes the only one in its bag that fits him: a force
    // item (1) where his force (column 1) is above his wit (column 2), else a wit item (13).
    short[][] cards = (short[][]) field(ui, "cardStats");
    Object items = ((Object[]) field(ui, "bags"))[1];
    short[] general = cards[((byte[]) entries(((Object[]) field(ui, "armies"))[1]).elementAt(0))[0]];
    int item = general[1] > general[2] ? 1 : 13;
    general[12] = 0;
    entries(items).clear();
    add(items, item);
    sitOutTheLastRoundOf(1);
    // Once the tactic is used, the continue key rolls the lord's dice and it walks on.
    int column = units[0][18], row = units[0][19];
    press(ui, FIRE, () -> (Integer) field(bag, "size") == 0 && !(Boolean) field(ui, "actionDone")
        && (units[1][18] != column || units[1][19] != row), 1500, 60000);
    assertEquals(item, general[12]);
    assertEquals(general[item == 1 ? 1 : 2] + 5, general[item == 1 ? 17 : 18]);
    assertEquals(0, field(items, "size"));
  }

  // A computer side whose turn ends on a fork, after a meeting lost or drawn, takes the fork's turn
  // when it moves again.
  @Test
  public void aComputerLordStoppedOnAForkTurnsOntoTheRoad() throws Exception
  {
    campaign();
    int[][] units = (int[][]) field(ui, "unitStats");
    short[][] cards = (short[][]) field(ui, "cardStats");
    Object[] parties = (Object[]) field(ui, "idleGenerals");
    // Lord 2 stands on the T. Lord 1's generals have neither force nor troops to regain and
    // lord 2's are far stronger, so lord 1 loses and its turn ends on the fork.
    for(int side = 1; side <= 2; side++)
      for(int i = 0; i < entries(parties[side]).size(); i++)
      {
        short[] general = cards[((byte[]) entries(parties[side]).elementAt(i))[0]];
        general[17] = (short) (side == 1 ? 0 : 10000);
        if(side == 1)
          general[20] = general[3] = 0;
      }
    units[1][31] = units[2][31] = 100;
    comeDownOnTheT(units[2]);
    press(ui, FIRE, () -> (Byte) field(ui, "activeUnit") == 2, 1500, 60000);
    assertTrue(units[1][18] == 11 && units[1][19] == 13 && units[1][20] == 2 && units[1][11] == 2);
    // Two turns sat out, lord 1 walks on along row 13, not down the stem's line off the road.
    press(ui, FIRE, () -> units[1][18] != 11 || units[1][19] != 13, 1500, 120000);
    assertEquals(13, units[1][19]);
  }

  @Test
  public void aComputerLordThatDrawsWithThePlayerOnAForkTurnsOntoTheRoad() throws Exception
  {
    campaign();
    int[][] units = (int[][]) field(ui, "unitStats");
    // The same meeting with the player standing on the T. The player's fire answers the meeting
    // and plays the duel.
    comeDownOnTheT(units[0]);
    press(ui, FIRE, () -> stage() == 18, 1500, 60000);
    Object duel = field(ui, "battle");
    press(RIGHT_SOFT, () -> ((Integer) field(duel, "turnMode")).intValue() >= 2);
    // While the player's first discard is awaited, the wall is run out, so the next draw ends the
    // hand drawn. Fire passes a claim offered on lord 1's discard.
    press(ui, FIRE, () -> (Integer) field(duel, "state") == 0 && ((Number) field(duel, "phase")).intValue() == 1, 4000, 30000);
    set(duel, "wallIndex", ((int[]) field(field(duel, "tileWall"), "tiles")).length - 3);
    press(ui, FIRE, () -> topPage().equals("/uidata/tongji.uid"), 1000, 30000);
    assertEquals(5, field(duel, "state"));
    // Lord 1's turn ends on the fork; its next move walks on along row 13.
    press(ui, FIRE, () -> units[1][18] != 11 || units[1][19] != 13, 1500, 120000);
    assertEquals(13, units[1][19]);
  }

  @Test
  public void aRoamingSideMovedDownARowKeepsItsFork() throws Exception
  {
    campaign();
    int[][] units = (int[][]) field(ui, "unitStats");
    // Two roaming sides, of factions 6 and 7, with the speed and turns a spawn gives, while the
    // lords sit out. The second stops on the T at (11, 13) with its last step; then the first
    // one's time is up and it leaves, so the second moves down into row 3.
    for(int row = 3; row <= 4; row++)
    {
      units[row][24] = row + 3;
      units[row][11] = 0;
      units[row][17] = 9;
      units[row][32] = 10;
    }
    place(units[3], 5, 2, 4);
    place(units[4], 11, 12, 2);
    for(int lord = 0; lord < 3; lord++)
      sitOut(units[lord], 20);
    waitFor("/uidata/tanchu5jixu.uid");
    roll(4, 1);
    press(ui, FIRE, () -> (Byte) field(ui, "activeUnit") == 0, 1500, 60000);
    units[3][32] = 1;
    press(ui, FIRE, () -> units[3][24] == 7, 1500, 60000);
    // Its next move takes the fork's turn onto row 13.
    press(ui, FIRE, () -> units[3][18] != 11 || units[3][19] != 13, 1500, 120000);
    assertEquals(13, units[3][19]);
  }

  // The side given stands on the T at (11, 13); lord 1, with no tactic to play first, comes down
  // its stem from (11, 12) with three steps and meets it there. The player and lord 2 sit out
  // while lord 1 plays its turns.
  private void comeDownOnTheT(int[] standing) throws Exception
  {
    int[][] units = (int[][]) field(ui, "unitStats");
    place(standing, 11, 13, 3);
    place(units[1], 11, 12, 2);
    entries(((Object[]) field(ui, "effectSlots"))[1]).clear();
    set(((Object[]) field(ui, "effectSlots"))[1], "size", 0);
    sitOut(units[0], 20);
    sitOut(units[2], 20);
    waitFor("/uidata/tanchu5jixu.uid");
    roll(1, 3);
  }

  // Answers the pages until the computer side's dice are rolled, and makes the roll the steps given
  private void roll(int side, int steps) throws Exception
  {
    press(ui, FIRE, () -> (Byte) field(ui, "activeUnit") == side && ((byte[]) field(ui, "stateCodes"))[1] == 10, 1500, 60000);
    ((int[][]) field(ui, "unitStats"))[side][20] = steps;
  }

  // The side loses its next turns (status 2 with the turns left in column 28)
  private static void sitOut(int[] side, int turns)
  {
    side[28] = turns;
    side[11] = 2;
  }

  // Puts a side on the cell, facing 1 up, 2 down, 3 left or 4 right
  private static void place(int[] side, int x, int y, int facing)
  {
    side[18] = x;
    side[19] = y;
    side[12] = x * 36 + 18;
    side[13] = y * 36 + 18;
    side[16] = facing;
  }

  @Test
  public void aLordThatHasLostAllReachesTheEnding() throws Exception
  {
    campaign();
    // Without a city for the rounds it may hold out, the lord is out at once.
    int[] lord = ((int[][]) field(ui, "unitStats"))[0];
    lord[23] = 0;
    lord[30] = 1;
    waitFor("/uidata/tanchu5jixu.uid");
    press(ui, FIRE, () -> stage() == 10, 1500, 30000);
    assertEquals(2, ((Byte) field(ui, "endingType")).intValue());
  }

  @Test
  public void theYearEndSummaryOpensAfterMonthTwelve() throws Exception
  {
    campaign();
    sitOutTheLastRoundOf(12);
    press(ui, FIRE, () -> topPage().equals("/uidata/nianzhongzongjie.uid"), 1500, 90000);
    // Each record is {score, faction, size, cities, ...}: faction 4 holds cities 0 and 1, faction 5
    // city 5, and each lord its home city at least.
    int[] ranks = (int[]) field(ui, "sortBuffer");
    for(int r = 0; r < ranks.length; r += 6)
      assertTrue(ranks[r + 1] == 4 ? ranks[r + 3] == 2 : ranks[r + 1] == 5 ? ranks[r + 3] == 1 : ranks[r + 3] >= 1);
  }

  // Campaign pages act on the row, city and value the player chose.
  @Test
  public void aTacticFromTheSecondBagRowIsTheOneApplied() throws Exception
  {
    campaign();
    Object bag = ((Object[]) field(ui, "effectSlots"))[0];
    add(bag, 13);
    add(bag, 11);
    press(RIGHT, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/jinnang.uid"));
    // Row 1 holds 掠夺, which takes a tenth of an enemy city's gold.
    press(RIGHT, () -> selected() == 1);
    press(FIRE, () -> ((byte[]) field(ui, "stateCodes"))[1] == 3);
    byte[] cell = (byte[]) field(ui, "cursorCell");
    int[] city = ((int[][]) field(ui, "enemyStats"))[5];
    int[] lord = ((int[][]) field(ui, "unitStats"))[0];
    int gold = lord[21], loss = city[9] / 10;
    press(RIGHT, () -> cell[0] == 3);
    press(RIGHT, () -> cell[0] == city[0]);
    for(int row = cell[1] + 1; row <= city[1]; row++)
    {
      int next = row;
      press(DOWN, () -> cell[1] == next);
    }
    press(FIRE, () -> lord[21] == gold + loss);
    assertEquals(1, entries(bag).size());
    assertEquals(13, ((byte[]) entries(bag).elementAt(0))[0]);
  }

  @Test
  public void aGeneralsDetailShowsTheGeneralOfTheRowChosen() throws Exception
  {
    campaign();
    // The player's home city, row 0 of its list, keeps one general, the fourth of the army.
    Object garrison = ((Object[]) field(ui, "cityGenerals"))[2];
    press(DOWN, () -> selected() == 3);
    press(FIRE, () -> topPage().equals("/uidata/chengchichakan.uid"));
    press(FIRE, () -> topPage().equals("/uidata/chakanchengchi.uid"));
    press(FIRE, () -> topPage().equals("/uidata/chakanwujiangtanchu.uid"));
    shows("label36", GameStrings.generalNames[((byte[]) entries(garrison).elementAt(0))[0]]);
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/chakanchengchi.uid"));
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/chengchichakan.uid"));
    press(RIGHT_SOFT, () -> topPage().equals(MAP));
    press(UP, () -> selected() == 0);
    press(RIGHT, () -> selected() == 1);
    press(RIGHT, () -> selected() == 2);
    press(FIRE, () -> topPage().equals("/uidata/chakanwujiang.uid"));
    press(DOWN, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/chakanwujiangtanchu.uid"));
    Object army = ((Object[]) field(ui, "armies"))[0];
    shows("label36", GameStrings.generalNames[((byte[]) entries(army).elementAt(1))[0]]);
    // On the map view, fire on another lord lists that lord's generals.
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/chakanwujiang.uid"));
    press(RIGHT_SOFT, () -> topPage().equals(MAP));
    press(DOWN, () -> selected() == 5);
    press(LEFT, () -> selected() == 4);
    press(FIRE, () -> topPage().equals("/uidata/chakanditu.uid"));
    int[] lord = ((int[][]) field(ui, "unitStats"))[1];
    byte[] cursor = (byte[]) field(ui, "cursorCell");
    cursor[0] = (byte) lord[18];
    cursor[1] = (byte) lord[19];
    press(FIRE, () -> topPage().equals("/uidata/chakanwujiang.uid"));
    assertEquals((byte) 1, field(ui, "viewedLord"));
  }

  @Test
  public void aSiegeShowsTheCityLandedOnAndFightsItsGarrison() throws Exception
  {
    campaign();
    // City 5, of faction 5, has its gate at (4, 7).
    walkOnto(4, 7);
    waitFor(() -> topPage().equals("/uidata/luguochengchi.uid"));
    int garrison = ((int[][]) field(ui, "enemyStats"))[5][10];
    press(FIRE, () -> topPage().equals("/uidata/chakanchengchi.uid"));
    shows("label10", GameStrings.cityNames[5]);
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/luguochengchi.uid"));
    press(DOWN, () -> selected() == 2);
    press(FIRE, () -> topPage().equals("/uidata/chakanwujiang.uid"));
    press(FIRE, () -> ((Integer) field(ui, "stackDepth")).intValue() == 2);
    press(FIRE, () -> ((Integer) field(ui, "stackDepth")).intValue() == 3);
    set(ui, "adjustedForce", 100);
    press(LEFT_SOFT, () -> topPage().equals("/uidata/tanchukuangdaitu2.uid"));
    press(ui, LEFT_SOFT, () -> stage() == 18, 4000, 30000);
    Object battle = field(ui, "battle");
    assertEquals(garrison, field(battle, "opponentTroops"));
    press(RIGHT_SOFT, () -> (Integer) field(battle, "turnMode") != -6);
    waitFor(() -> (Integer) field(battle, "turnMode") == 3 && ((Byte) field(battle, "phase")).intValue() == 1);
    if((Integer) field(battle, "state") == 2)
      press(FIRE, () -> (Integer) field(battle, "state") == 0);
    // A hand one tile from ready: discarding 33 leaves four pungs and a single 31.
    Object board = field(battle, "playerBoard");
    int[] hand = (int[]) field(board, "hand"), counts = (int[]) field(board, "tileCounts");
    int[] tiles = {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 31, 33};
    java.util.Arrays.fill(counts, 0);
    for(int i = 0; i < tiles.length; i++)
      counts[hand[i] = tiles[i]]++;
    press(FIRE, () -> ((int[]) field(board, "discards"))[0] == 33);
    // After the next draw 听 is on offer; a claim offered on the opponent's discard is passed.
    for(long end = System.currentTimeMillis() + 30000; !((Integer) field(battle, "state") == 2 && (Integer) field(battle, "discardTile") == -1);)
    {
      assertTrue(System.currentTimeMillis() < end);
      if((Integer) field(battle, "state") == 2)
        press((Integer) field(battle, "actionCursor") < 5 ? RIGHT : FIRE);
      Thread.sleep(300);
    }
    press(LEFT, () -> (Integer) field(battle, "actionCursor") == 3);
    press(FIRE, () -> (Integer) field(battle, "state") == 3);
    // A tile other than the one drawn into slot 13, where the hand cursor stands, is picked.
    if((Integer) field(battle, "readyCursor") == 13)
      press(LEFT, () -> (Integer) field(battle, "readyCursor") != 13);
    int troops = (Integer) field(battle, "playerTroops"), picked = hand[(Integer) field(battle, "readyCursor")];
    press(FIRE, () -> (Integer) field(board, "discardCount") == 2);
    assertEquals(picked, ((int[]) field(board, "discards"))[1]);
    assertEquals(troops, field(battle, "playerTroops"));
  }

  @Test
  public void theHermitsQuizRewardsTheRightAnswerOnly() throws Exception
  {
    campaign();
    int[][] units = (int[][]) field(ui, "unitStats");
    // The other lords sit out, so the player's turns follow each other.
    units[1][11] = units[2][11] = 3;
    int gold = units[0][21];
    quiz(0);
    assertTrue(units[0][21] > gold || entries(((Object[]) field(ui, "effectSlots"))[0]).size() == 1);
    press(FIRE, () -> topPage().equals(MAP));
    gold = units[0][21];
    quiz(2);
    shows("textbox0", GameStrings.eventMessages[17][0]);
    assertEquals(gold, units[0][21]);
  }

  // Walks onto the hermit's hut at (9, 13) and answers with the row given. The question is set
  // to row 1 of the table, whose answer (row 0) is not that of row 0 (row 2), and shown again.
  private void quiz(int row) throws Exception
  {
    walkOnto(9, 13);
    waitFor(() -> topPage().equals("/uidata/tanchu5jixu1.uid"));
    press(FIRE, () -> topPage().equals("/uidata/huidawenti.uid"));
    set(ui, "answerIndex", 1);
    press(DOWN, () -> selected() == 1);
    press(row == 0 ? UP : DOWN, () -> selected() == row);
    press(FIRE, () -> topPage().equals("/uidata/tanchu5jixu.uid"));
  }

  // Puts the player's lord left of the cell, facing it, and moves it there with a roll made 1.
  private void walkOnto(int x, int y) throws Exception
  {
    int[] lord = ((int[][]) field(ui, "unitStats"))[0];
    place(lord, x - 1, y, 4);
    press(FIRE, () -> ((byte[]) field(ui, "stateCodes"))[1] == 10);
    lord[20] = 1;
  }

  private void waitFor(Check check) throws Exception
  {
    for(long end = System.currentTimeMillis() + 30000; !check.holds(); Thread.sleep(50))
      assertTrue(System.currentTimeMillis() < end);
  }

  // Waits until the named item on the top page begins with the text
  private void shows(String name, String text) throws Exception
  {
    waitFor(() -> {
      String shown = itemText(name);
      return shown != null && shown.startsWith(text);
    });
  }

  // The named item's text on the top page as it stands (a page is filled after it is pushed), or
  // null without such an item
  private String itemText(String name) throws Exception
  {
    Object form = topForm(ui);
    Object[] items = form == null ? new Object[0] : (Object[]) field(form, "items");
    for(int i = 0; i < items.length; i++)
      if(items[i] != null && name.equals(field(items[i], "name")))
        return (String) field(items[i], "text");
    return null;
  }

  static java.util.Vector entries(Object list) throws Exception
  {
    return (java.util.Vector) field(list, "entries");
  }

  // Appends an id to a UnitLookup list
  static void add(Object list, int id) throws Exception
  {
    entries(list).addElement(new byte[] {(byte) id});
    set(list, "size", entries(list).size());
  }

  private void campaign() throws Exception
  {
    title();
    press(DOWN, () -> selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/newload.uid"));
    press(FIRE, () -> topPage().equals("/uidata/zhuxuanren.uid"));
    press(FIRE, () -> topPage().equals("/uidata/miaoshu.uid"));
    press(FIRE, () -> topPage().equals(MAP) && stage() == 8);
  }

  // The last round of the month; the player's lord sits it out (trapped for one turn), so only
  // the computer sides move before the month turns.
  private void sitOutTheLastRoundOf(int month) throws Exception
  {
    set(ui, "monthCount", (byte) month);
    set(ui, "dayCount", (byte) 10);
    sitOut(((int[][]) field(ui, "unitStats"))[0], 1);
    waitFor("/uidata/tanchu5jixu.uid");
  }

  private void waitFor(String page) throws Exception
  {
    waitFor(() -> topPage().equals(page));
  }

  // The arena's matches end, with the chosen general, and the title's help pages
  @Test
  public void wonMatchesGoOnToTheNextOpponentAndTheEighthWinEndsTheArena() throws Exception
  {
    arenaDuel(true);
    Object duel = field(ui, "battle");
    assertEquals(10, field(field(duel, "playerBoard"), "characterId"));
    ((short[][]) field(ui, "generalStats"))[3][20] = 1;
    endHand(duel, true);
    press(FIRE, () -> topPage().equals("/uidata/tanchukuangdaitu.uid"));
    assertEquals("曹操战胜了张飞！", field(ui, "currentDialog"));
    // The next opponent is shown with the troops the duel gives him.
    press(FIRE, () -> topPage().equals("/uidata/duizhanwujiang.uid"));
    assertEquals("70", text("label28"));
    press(ui, FIRE, () -> stage() == 18 && field(ui, "battle") != duel, 20000, 20000);
    Object next = field(ui, "battle");
    assertEquals(10, field(field(next, "playerBoard"), "characterId"));
    assertEquals(12, field(field(next, "opponentBoard"), "characterId"));
    assertEquals(70, field(next, "opponentTroops"));
    // Seven rounds on, the eighth win ends the arena and the chosen general's run is on the table.
    set(ui, "duelRound", 7);
    set(ui, "duelRoundsCleared", 7);
    ((short[][]) field(ui, "generalStats"))[42][20] = 1;
    press(RIGHT_SOFT, () -> ((Integer) field(next, "turnMode")).intValue() >= 2);
    endHand(next, true);
    press(FIRE, () -> topPage().equals("/uidata/gaofenbang.uid") && stage() == 1);
    short[] rankings = (short[]) field(ui, "rankings");
    assertEquals(10, rankings[0]);
    assertEquals(8, rankings[1]);
  }

  @Test
  public void aLostMatchEndsOnTheHighScores() throws Exception
  {
    arenaDuel(false);
    // The skill picked on the second row of the skill page is the one cast.
    Object duel = field(ui, "battle");
    waitForTheTurn(duel);
    press(KEY_0, () -> topPage().equals("/uidata/xuanzejineng.uid"));
    press(DOWN, () -> selected() == 1);
    press(FIRE, () -> topPage().equals(""));
    for(long end = System.currentTimeMillis() + 5000; (Integer) field(duel, "lastAction") == 0 && System.currentTimeMillis() < end;)
      Thread.sleep(50);
    assertEquals(((int[]) field(duel, "leftChoices"))[1], field(duel, "lastAction"));
    set(ui, "credits", 1);
    endHand(duel, false);
    press(FIRE, () -> topPage().equals("/uidata/tanchukuangdaitu.uid"));
    assertEquals("刘备败给了张飞！", field(ui, "currentDialog"));
    press(FIRE, () -> topPage().equals("/uidata/gaofenbang.uid") && stage() == 1);
    // The high scores' soft key leads back to the title.
    press(LEFT_SOFT, () -> topPage().equals("/uidata/fengmian.uid"));
  }

  @Test
  public void theTitlesHelpAndAboutShowTheirText() throws Exception
  {
    title();
    press(UP, () -> selected() == 7);
    press(UP, () -> selected() == 6);
    press(FIRE, () -> topPage().equals("/uidata/guanyu.uid"));
    assertTrue(text("textbox0").startsWith(GameStrings.gameInfo[0][0]));
    press(RIGHT_SOFT, () -> topPage().equals("/uidata/fengmian.uid"));
    press(UP, () -> selected() == 5);
    press(FIRE, () -> topPage().equals("/uidata/bangzhu.uid"));
    assertTrue(text("textbox0").startsWith(GameStrings.ruleDescriptions[0][0]));
  }

  // From the title to an arena duel with the first general or, moved right, the second, the
  // opening skill declined
  private void arenaDuel(boolean second) throws Exception
  {
    title();
    press(FIRE, () -> topPage().equals("/uidata/newload.uid"));
    press(FIRE, () -> stage() == 4);
    press(KEY_0, () -> topPage().equals("/uidata/majiangxuanren.uid"));
    if(second)
      press(RIGHT, () -> (Integer) field(ui, "listOffset") + selected() == 1);
    press(FIRE, () -> topPage().equals("/uidata/miaoshu.uid"));
    press(FIRE, () -> topPage().equals("/uidata/duizhanwujiang.uid"));
    press(ui, FIRE, () -> stage() == 18, 20000, 20000);
    Object duel = field(ui, "battle");
    press(RIGHT_SOFT, () -> ((Integer) field(duel, "turnMode")).intValue() >= 2);
  }

  // Waits for the player's turn in the duel, with no page over it: the hand's keys (state 0), or
  // the pick a cast skill waits for (state 8)
  private void waitForTheTurn(Object duel) throws Exception
  {
    waitFor(() -> ((Integer) field(duel, "state") == 0 || (Integer) field(duel, "state") == 8) && (Integer) field(duel, "turnMode") == 3
        && ((Number) field(duel, "phase")).intValue() == 1 && ((Number) field(duel, "sequenceState")).intValue() == 0 && topPage().equals(""));
  }

  // Ends the hand, on the player's turn, as won or lost for 30 points, and plays to its tally
  private void endHand(Object duel, boolean won) throws Exception
  {
    waitForTheTurn(duel);
    set(field(duel, won ? "playerBoard" : "opponentBoard"), "score", 30);
    set(duel, "displayTiles", new int[] {1});
    set(field(field(duel, "playerBoard"), "drawSlot"), "tile", 0);
    set(field(field(duel, "opponentBoard"), "drawSlot"), "tile", 0);
    set(duel, "state", won ? 4 : 6);
    press(ui, FIRE, () -> topPage().equals("/uidata/tongji.uid"), 1000, 30000);
  }

  // The named item's text on the top page, once the frame thread has filled it
  private String text(String name) throws Exception
  {
    String[] text = new String[1];
    waitFor(() -> (text[0] = itemText(name)) != null && text[0].length() > 0);
    return text[0];
  }

  static void set(Object owner, String name, Object value) throws Exception
  {
    declared(owner, name).set(owner, value);
  }

  // Starts the MIDlet and plays from the splash to the intro, answering no to sound.
  private void start() throws Exception
  {
    ui = startMidlet("file", RIGHT_SOFT, ui);
    press(LEFT_SOFT, () -> stage() == -1);
  }

  // Starts the MIDlet on this record store, answers the splash's sound question with the soft key
  // and returns the UiManager of its game canvas. Until the new MIDlet shows its own screen, the
  // bridge may still show the last run's canvas, whose UiManager is last.
  static Object startMidlet(String rms, int answer, Object last) throws Exception
  {
    Headless.main(new String[] {"--rms", rms, "game.GameMidlet"});
    Object ui = last, asked = null;
    for(long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && (ui == null || ui == last);)
    {
      Thread.sleep(500);
      Object shown = current();
      String name = shown == null ? "" : shown.getClass().getName();
      // The answer waits a look after the question appears: MicroEmulator's timer misses a task
      // scheduled while it is still running the one that showed the question.
      if(shown == asked)
        press(answer);
      asked = name.equals("unnamed.SplashCanvas") && (Integer) field(shown, "step") == 1 ? shown : null;
      ui = name.equals("unnamed.GameCanvas") ? field(shown, "uiManager") : null;
    }
    return ui;
  }

  private void title() throws Exception
  {
    press(KEY_0, () -> topPage().equals("/uidata/fengmian.uid"));
  }

  private void press(int keyCode, Check until) throws Exception
  {
    press(ui, keyCode, until, 4000, 30000);
  }

  // Presses the key until the check holds. A screen reads keys only once it is running, so the
  // key is pressed again when the screen has stayed the same for a pause.
  static void press(Object ui, int keyCode, Check until, int pause, int timeout) throws Exception
  {
    long now = System.currentTimeMillis(), end = now + timeout, next = now + pause;
    press(keyCode);
    for(String shown = field(ui, "stage") + topPage(ui); now < end; now = System.currentTimeMillis())
    {
      if(until.holds())
        return;
      if(!shown.equals(field(ui, "stage") + topPage(ui)))
      {
        shown = field(ui, "stage") + topPage(ui);
        next = now + pause;
      }
      else if(now > next)
      {
        press(keyCode);
        next = now + pause;
      }
      Thread.sleep(50);
    }
    fail("key " + keyCode + " did not lead on; stage " + field(ui, "stage") + ", page " + topPage(ui));
  }

  private int stage() throws Exception
  {
    return ((Integer) field(ui, "stage")).intValue();
  }

  private String topPage() throws Exception
  {
    return topPage(ui);
  }

  // The top page, "" with none, or "?" while the frame thread is still loading it
  static String topPage(Object ui) throws Exception
  {
    Object form = topForm(ui);
    return form != null ? (String) field(form, "name") : ((Integer) field(ui, "stackDepth")).intValue() == 0 ? "" : "?";
  }

  // The top page's form once the frame thread has loaded it, else null. The frame thread swaps
  // the page stack while these are read: it sets pageStack, then loads each page's form into
  // buttons, and sets stackDepth last.
  static Object topForm(Object ui) throws Exception
  {
    int depth = ((Integer) field(ui, "stackDepth")).intValue();
    String[] pages = (String[]) field(ui, "pageStack");
    Object[] forms = (Object[]) field(ui, "buttons");
    Object form = depth == 0 || depth > pages.length || forms == null ? null : forms[depth - 1];
    return form != null && pages[depth - 1].equals(field(form, "name")) ? form : null;
  }

  private int selected() throws Exception
  {
    Object top = topForm(ui);
    return top == null ? -1 : ((Byte) field(top, "selected")).intValue();
  }

  private static Object current()
  {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    return access == null ? null : access.getDisplayAccess().getCurrent();
  }

  // Presses and releases the device button with this key code, as a player would.
  static void press(int keyCode)
  {
    Device device = DeviceFactory.getDevice();
    J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
    for(Enumeration e = device.getButtons().elements(); e.hasMoreElements();)
    {
      J2SEButton button = (J2SEButton) e.nextElement();
      if(button.getKeyCode() == keyCode)
      {
        input.buttonPressed(button, '\0');
        input.buttonReleased(button, '\0');
        return;
      }
    }
    fail("no button " + keyCode);
  }

  static Object field(Object owner, String name) throws Exception
  {
    return declared(owner, name).get(owner);
  }

  private static Field declared(Object owner, String name) throws Exception
  {
    for(Class<?> type = owner.getClass();; type = type.getSuperclass())
      try
      {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      }
      catch(NoSuchFieldException e)
      {
        if(type.getSuperclass() == null)
          throw e;
      }
  }
}
