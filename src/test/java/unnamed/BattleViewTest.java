package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class BattleViewTest
{
  @BeforeClass
  public static void phone()
  {
    System.setProperty("java.awt.headless", "true");
    final DeviceDisplay[] display = new DeviceDisplay[1];
    final FontManager fonts = new J2SEFontManager();
    final InputMethod input = new J2SEInputMethod();
    EmulatorContext context = new EmulatorContext()
    {
      public DisplayComponent getDisplayComponent() { return null; }
      public InputMethod getDeviceInputMethod() { return input; }
      public DeviceDisplay getDeviceDisplay() { return display[0]; }
      public FontManager getDeviceFontManager() { return fonts; }
      public InputStream getResourceAsStream(String name) { return null; }
      public boolean platformRequest(String url) { return false; }
    };
    display[0] = new J2SEDeviceDisplay(context);
    J2SEDevice device = new J2SEDevice();
    DeviceFactory.setDevice(device);
    device.init(context);
  }

  // Built as UiManager's battle setup builds it: skill ids, first turn, strategy, energies,
  // difficulty, the two generals, their skill weights, battle type, images and image indices.
  private static BattleView battle(int strategy, int[] energies)
  {
    Image[] images = new Image[21];
    int[] indices = new int[21];
    for(int i = 0; i < images.length; i++)
    {
      images[i] = Image.createImage(180, 80);
      indices[i] = i;
    }
    return new BattleView(new int[] {3, 5}, true, strategy, energies, (byte)0, 1, 43,
      new int[] {60, 20}, new int[] {40, 20}, 0, images, indices);
  }

  // A board dealt the given tiles from the front of a wall
  private static PlayerBoard board(int[] tiles, boolean dealer)
  {
    PlayerBoard board = new OpponentBoard();
    board.wall = new TileWall();
    System.arraycopy(tiles, 0, board.wall.tiles, 0, tiles.length);
    BattleView.wallIndex = 0;
    board.dealer = dealer;
    board.dealHand();
    return board;
  }

  // The opponent's turn after its draw, its 1-in-10 skill roll made to succeed on action
  private static void opponentSkill(BattleView b, int action) throws Exception
  {
    b.rightChoices = new int[] {action};
    b.opponentBoard.skillCharges = 1;
    CampaignRulesTest.nextRoll(MathUtil.class, 1, 10, 5);
    b.setPhase((byte)4);
    b.frameCounter = b.phaseDelay;
    b.tickAwaiting();
    assertTrue(b.opponentBoard.skillUsed);
  }

  @Test
  public void aWinningHandIsRecognisedAndAnOtherIsNot()
  {
    // Pungs of 1, 5 and 9 of the first suit, a chow 2-3-4 of the second, and a single east wind
    PlayerBoard board = board(new int[] {0, 0, 0, 4, 4, 4, 8, 8, 8, 10, 11, 12, 27}, false);
    assertTrue(board.checkActions(27, false) && board.actions[4]);
    board.checkActions(28, false);
    assertFalse(board.actions[4]);
    int[] codes = board.winPatterns(27);
    int points = 0;
    for(int i = 0; i < codes.length; i++)
      points += HandTable.scores[codes[i]][1];
    assertEquals(points, board.score);
    assertEquals(27, board.drawSlot.tile);
    // Seven pairs win with 14 tiles of the own draw
    board = board(new int[] {0, 0, 2, 2, 5, 5, 9, 9, 13, 13, 20, 20, 33, 33}, true);
    assertTrue(board.checkActions(-1, false) && board.actions[4]);
    assertEquals(18, board.winPatterns(-1)[0]);
  }

  @Test
  public void meldsAreOfferedExactlyWhenTheHandAllowsThem()
  {
    PlayerBoard board = board(new int[] {1, 2, 4, 4, 4, 9, 9, 18, 27, 27, 30, 31, 32}, false);
    // 4 of the first suit (id 3): chows 2-3-4 and 3-4-5, not 4-5-6; no pung
    assertTrue(board.checkActions(3, false));
    assertArrayEquals(new boolean[] {true, true, false}, board.chiOptions);
    assertFalse(board.actions[1] || board.actions[2]);
    // A pair offers a pung, a triplet a pung and a kong; honours never a chow
    board.checkActions(27, false);
    assertTrue(board.actions[1] && !board.actions[2] && !board.actions[0]);
    board.checkActions(4, false);
    assertTrue(board.actions[1] && board.actions[2]);
    // A suit does not run into the next: 9 of the first suit with 1-2 of the second is no chow
    board.checkActions(8, false);
    assertFalse(board.actions[0]);
    // After a ready hand is declared nothing but a win is offered
    assertFalse(board.checkActions(4, true));
    // The pung takes the pair and a tile must be discarded
    board.pung(9);
    assertEquals(1, board.meldCount);
    assertTrue(board.hand[13] != 999);
  }

  @Test
  public void theWallDealsEachTileKindFourTimes()
  {
    TileWall wall = new TileWall();
    wall.skill = 7;
    wall.deal(true, false, false, true);
    int[] kinds = new int[34];
    for(int i = 0; i < wall.tiles.length; i++)
      kinds[wall.tiles[i]]++;
    for(int k = 0; k < 34; k++)
      assertEquals(4, kinds[k]);
    // The opponent's opening pung is dealt first after the dealer's 14 tiles
    assertEquals(3, wall.opponentOpening.length);
    for(int i = 0; i < 3; i++)
      assertEquals(wall.opponentOpening[i], wall.tiles[14 + i]);
  }

  @Test
  public void aSkillIsRefusedWhenItsCostCannotBePaid()
  {
    BattleView b = battle(2, new int[] {60, 40});
    b.opponentBoard.characterId = 7;
    assertFalse(b.shouldAiCall());
    assertEquals(40, b.opponentBoard.energy);
    b.opponentBoard.energy = 60;
    assertTrue(b.shouldAiCall());
    assertEquals(10, b.opponentBoard.energy);
  }

  // The opponent's instant-win skill charges the player its own score of 8, once
  @Test
  public void theOpponentsInstantWinChargesThePlayerItsScoreOnce() throws Exception
  {
    BattleView b = battle(3, new int[] {60, 60});
    b.playerTroops = 100;
    b.playerBoard.score = 3;
    opponentSkill(b, 45);
    assertEquals(6, BattleView.state);
    assertEquals(92, b.playerTroops);
  }

  // The opponent's single-tile swap brings in the tile it chose, from the wall or else directly,
  // and moves its own tile's counts, not the player's
  @Test
  public void theOpponentsSingleSwapBringsInTheTileItChose() throws Exception
  {
    for(int inWall = 1; inWall >= 0; inWall--)
    {
      BattleView b = battle(3, new int[] {60, 60});
      int[] tiles = {1, 2, 3, 10, 11, 12, 19, 20, 21, 28, 28, 28, 32,
        0, 4, 9, 9, 9, 13, 13, 13, 18, 18, 18, 27, 27, 31};
      System.arraycopy(tiles, 0, b.tileWall.tiles, 0, tiles.length);
      for(int i = 40; i < b.tileWall.tiles.length; i++)
        b.tileWall.tiles[i] = i == 60 && inWall == 1 ? 27 : 30;
      BattleView.wallIndex = 0;
      b.playerBoard.wall = b.tileWall;
      b.playerBoard.dealHand();
      b.opponentBoard.wall = b.tileWall;
      b.opponentBoard.dealer = true;
      b.opponentBoard.dealHand();
      BattleView.wallIndex = 40;
      // Only the east wind can still come: it is the tile chosen, and the loose 1 goes
      for(int k = 0; k < 34; k++)
        b.tileWall.counts[k] = k == 27 ? 2 : 4;
      opponentSkill(b, 48);
      assertEquals(27, b.opponentBoard.hand[0]);
      assertEquals(0, b.opponentBoard.tileCounts[0]);
      assertEquals(3, b.opponentBoard.tileCounts[27]);
      assertEquals(3, b.tileWall.counts[0]);
      assertEquals(3, b.tileWall.counts[27]);
      assertEquals(inWall == 1 ? 0 : 30, b.tileWall.tiles[60]);
    }
  }
}
