/*
 * Runs the game's screen stages and the board-turn state machine. enterStage swaps image sets and
 * opens the UI layouts for each stage. setAction records the current action code in stateCodes[1]
 * and opens a layout when the acting unit is the player's. updateUnit moves a unit a few pixels
 * per frame and settles each 36-pixel cell with a cell check and an event lookup. dealHand,
 * pickCard and adjustHandCounts fill and update the three-row actionTable, which stage 15 later
 * reads to choose the two head portraits. The methods share these arrays and index them without
 * null checks, so the arrays must be allocated before any of these methods runs.
 */
package unnamed;
import javax.microedition.lcdui.Image;

/**
 * UI调度器
 */
public final class UiManager extends GameCanvas2 implements Drawable, Renderable {

	//杂项变量
	private int stage; //游戏阶段
	public KeyMask controller = null; //控制器
	public PathFinder pathFinder = null; //寻径者
	public Sprite[] sprites = null; //精灵数组
	/**
	 * Index 0 is written by setActionTarget. Index 1 holds the action code set by setAction, which
	 * updateUnit and enterStage read to decide what runs.
	 */
	private byte[] stateCodes; //状态码(延迟调用)
	private int cursor2; //光标2
	private byte choice; //选择
	private byte phase; //阶段
	private int[] animFrames; //动画帧
	public int[][] cells; //地图格数
	/**
	 * One row per unit, with units 0 to 2 on the board. Columns used here: 11 status, 12/13 pixel
	 * centre, 16 facing 1 to 4, 17 pixels per frame, 18/19 grid column/row, 20 steps left, 24
	 * compared with enemyStats column 6, 25/26 pending-stop marks, 27 head id.
	 */
	private int[][] unitStats; //单位属性
	/**
	 * The player's unit index; a unit equal to it gets the layouts in setAction and is skipped
	 * when dealHand picks ids.
	 */
	private byte activeIndex = 0; //执行序号
	private UnitLookup[] armies; //武将军团
	/**
	 * Per-unit copy of flags, saved when a stop cell is reached on the last step of a move.
	 */
	private byte[][] discardGrid;
	/**
	 * Pixels walked inside the current cell; reset to 0 each time it reaches 36.
	 */
	private byte bankerSeat; //移动步进
	private byte activeUnit; //行动单位
	/**
	 * Result of pathFinder.findEvent: [0] is the event code (0, 0xa, 0xb are tested) and [2]
	 * indexes enemyStats.
	 */
	private byte[] actionParams; //行动参数
	private short[][] npcTable; //NPC表格
	/**
	 * pickCard draws from rows 0, 1 and 5 only.
	 */
	private UnitLookup[] cellLists;
	private int[][] enemyStats; //敌军属性
	/**
	 * Per-unit x,y offset subtracted from pixel positions to get screen positions.
	 */
	private short[][] camera; //摄像机
	private short[] mapState; //地图状态
	private Image[] extraImages; //额外图像
	private short[] mapData; //地图数据
	/**
	 * Result of PathFinder.checkCell; [4] == 2 marks a cell where movement must stop.
	 */
	private byte[] flags; //状态标志
	private byte[] cursorCell; //光标格子
	private byte[] rewards = new byte[4];
	private byte[] turnOrder; //回合序列
	private byte chosenIndex; //选择索引
	/**
	 * -1 by default; setAction sets -2 or -3 for action 13 with event 0xa.
	 */
	private byte attackMode; //攻击模式
	private int actionCounter; //行动计数
	private byte mode; //游戏模式
	/**
	 * Two unit indices written before action 13 starts.
	 */
	private byte[] lastPositions;
	private boolean isFirstTurn = false; //首次回合
	private byte chosenSkill;
	private byte chosenGeneral; //选择武将
	private int adjustedForce; //调整兵力
	private byte lastSlot;
	private int opponentSlot; //对手格子
	private byte extraFlagC; //额外标志C
	private byte extraFlagD; //额外标志D
	private boolean isBusy; //忙碌
	private int cursor3; //光标3
	private int battleType; //战斗类型
	private Image[] fontImages; //头像图像

	private Image backImage; //背景图像

	/**
	 * Per portrait: screen x, screen y, and the generalIds index used for it.
	 */
	private int[][] headSlots; //头部槽

	/**
	 * Number of portraits loaded so far, also the next generalIds index.
	 */
	private int coinCount; //头像序号

	private short[][] generalStats; //武将属性
	private int dealCount; //提示序号
	private boolean autoBattle; //自动战斗
	/**
	 * Row 0 is the unit in each of four seats (-1 for empty), row 1 is the id picked for that
	 * seat, and row 2 is a per-seat counter raised by adjustHandCounts.
	 */
	private short[][] actionTable; //行动列表
	public boolean battleEnded;//战斗结束

	// 头像编号顺序
	private int[] generalIds = {1, 10, 19, 30, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25,
			26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
	private int entryIndex;
	private int bet;
	private Image[] buttonImages;
	/**
	 * Only [4] and [5] are written here: the head ids of the two portraits in stage 15.
	 */
	private int[] counters = new int[6];
	public int hoverIndex = 0;
	public UiLayout[] buttons;
	public int stackDepth = 0;
	public int pageIndex = 0;

	private void enterStage(byte stage)
	{
		battleEnded = false;
		this.stage = stage;
		
		// Every other stage releases image set 3. Stages 4, 11, 12 and 13 release set 2 instead,
		// because 4, 11 and 12 load set 3 just below.
		if (!(stage == 4 || stage == 11 || stage == 12 || stage == 13))
		{
			unloadImages((byte)3);
		}
		else
		{
			if (stage != 15)
			{
				unloadImages((byte)2);
			}
		}
		
		if(stage == 3)
		{
			loadUi(new String[]{"/uidata/shiyongwujiang.uid"}, new int[][]{{0, -1}}, 1, null);
			this.pageIndex = 0;
		}
		else if(stage == 1)
		{
			this.resetState();
			this.unloadImages((byte)0);
			this.unloadImages((byte)1);
		}
		else if(stage == 21)
		{
			this.showMessage(GameStrings.eventMessages[0x3c][0], 0);
			this.queueAction((byte)5);
		}
		else if(stage == 2)
		{
			this.clearImages();
			// Bounds are inclusive as used here, so the index stays inside bigRichModeTips.
			this.dealCount = SpriteTable.randomInt(0, GameStrings.bigRichModeTips.length - 1);
			this.stackDepth = 0;
			this.pageIndex = 0;
			this.extraImages = new Image[3];
			for(int i = 0; i < extraImages.length; i++)
			{
				// Builds the names loading000.png to loading002.png from the loop index.
				this.extraImages[i] = loadImage("/loading00" + i + ".png");
			}
		}
		else if(stage == 4 || stage == 12 || stage == 11)
		{
			loadImages((byte)3);
			this.setFrameRange(this.animFrames, 0, 0x78, 0xa0);
			this.stackDepth = 0;
			this.pageIndex = 0;
			this.headSlots = new int[2][3];
			this.fontImages = new Image[2];
			this.coinCount = 0;
			for(int i = 0; i < fontImages.length; i++)
			{
				// Two portraits at x 240 and 490 (0xf0 + i*0xfa), both at y 133.
				this.headSlots[i][0] = 0xf0 + i * 0xfa;
				this.headSlots[i][1] = 0x85;
				this.headSlots[i][2] = this.coinCount;
				// coinCount is 0 then 1, so generalIds[0]=1 and generalIds[1]=10 pick the
				// generalStats rows whose column 0 names the head image.
				this.fontImages[i] = loadImage("/head_" + this.generalStats[this.generalIds[this.coinCount]][0] + ".png");
				this.coinCount++;
			}
		}
		else if(stage == 13)
		{
			this.backImage = loadImage("/gameover.png");
		}
		else
		{
			if(stage == 11 || stage == 12)
			{
				this.setFrameRange(this.animFrames, 0, 0x78, 0xa0);
				this.stackDepth = 0;
				this.pageIndex = 0;
				this.headSlots = new int[1][3];
				this.fontImages = new Image[1];
				for(int i = 0; i < fontImages.length; i++)
				{
					this.headSlots[i][0] = 0x12c + i * 0x96;
					this.headSlots[i][1] = 0xa0;
					this.headSlots[i][2] = this.coinCount;
					this.fontImages[i] = loadImage("/head_" + this.armies[this.activeIndex].getEntry(this.headSlots[this.coinCount][2])[0] + ".png");
					this.coinCount++;
				}

			}
			else
			{
				if(stage == 5)
				{
					if(this.battleType == 0)
					{
						loadUi(new String[]{"/uidata/zhuxuanren.uid"}, new int[][]{{0, -1}}, 1, null);
						this.unitStats[0][5] = 25;
						this.unitStats[1][5] = 29;
						this.unitStats[2][5] = 33;
						for(int i = 0; i < 3; i++)
						{
							// Each unit's anchor is taken from label22..label24 of the top layout,
							// buttons[stackDepth - 1]: x is the label's horizontal centre and y is
							// its bottom edge minus 10. For example, x 100, width 40, y 50 and
							// height 30 give (120, 70).
							this.unitStats[i][12] = 0 + this.buttons[this.stackDepth - 1].findComponent("label" + (22 + i)).x + (this.buttons[this.stackDepth - 1].findComponent("label" + (22 + i)).width >> 1);
							this.unitStats[i][13] = 0 + this.buttons[this.stackDepth - 1].findComponent("label" + (22 + i)).y + this.buttons[this.stackDepth - 1].findComponent("label" + (22 + i)).height - 10;
						}
					}
					else
					{
						if(this.battleType == 1)
						{
							this.cursor3 = 1;
							loadUi(new String[]{"/uidata/majiangxuanren.uid"}, new int[][]{{0, -1}}, 1, null);
						}
					}
				}
				else
				{
					if(stage == 15)
					{
						loadImages((byte)2);

						this.counters = new int[6];
						this.stackDepth = 0;
						// In auto battle the player's seat b0 is found in actionTable row 0 and
						// its picked id becomes the first portrait.
						if(this.autoBattle)
						{
							this.isFirstTurn = true;
							byte b0 = 0;
							for(byte j = 0; j < actionTable[0].length; j++)
							{
								if(this.actionTable[0][j] == this.activeIndex)
								{
									this.counters[4] = this.actionTable[1][j];
									b0 = j;
								}
							}
							// The first seat with count 1 whose id differs from the player's sets
							// the opponent and stops the scan. If the scan reaches the last seat
							// with count 0, the opponent is b0's partner seat (0↔1, 2↔3). For
							// example, b0 = 2 takes actionTable[1][3].
							for(int i = 0; i < this.actionTable[1].length; i++)
							{
								if(this.actionTable[2][i] == 0)
								{
									if(i == this.actionTable[1].length - 1)
									{
										if(b0 == 0)
										{
											this.counters[5] = this.actionTable[1][1];
										}
										else if(b0 == 1)
										{
											this.counters[5] = this.actionTable[1][0];
										}
										else if(b0 == 2)
										{
											this.counters[5] = this.actionTable[1][3];
										}
										else if(b0 == 3)
										{
											this.counters[5] = this.actionTable[1][2];
										}
									}
								}
								else if(this.actionTable[2][i] == 1)
								{
									if(this.actionTable[1][i] != this.counters[4])
									{
										this.counters[5] = this.actionTable[1][i];
										break;
									}
								}
							}
							this.buttonImages = new Image[2];
							this.buttonImages[0] = loadImage("/head_" + this.counters[4] + ".png");
							this.buttonImages[1] = loadImage("/head_" + this.counters[5] + ".png");
						}
						else
						{
							if(this.battleType == 0)
							{
								// The player goes first exactly when it heads turnOrder.
								if(this.turnOrder[0] == this.activeIndex)
								{
									this.isFirstTurn = true;
								}
								else
								{
									this.isFirstTurn = false;
								}
							}
							this.buttonImages = new Image[2];
							if(this.battleType == 0)
							{
								// When action 13 runs on event 0xa against an enemy whose column 6
								// is 4 or 5, the opponent portrait comes from lastSlot instead of
								// the second turnOrder unit.
								if(this.stateCodes[1] == 13 && this.actionParams[0] == 0xa && (this.enemyStats[this.actionParams[2]][6] == 4 || this.enemyStats[this.actionParams[2]][6] == 5))
								{
									this.counters[4] = this.unitStats[this.turnOrder[0]][27];
									this.counters[5] = this.lastSlot;
								}
								else
								{
									// The player's own head id always goes into counters[4],
									// whichever turnOrder slot it holds.
									if(this.turnOrder[0] == this.activeIndex)
									{
										this.counters[4] = this.unitStats[this.turnOrder[0]][27];
										this.counters[5] = this.unitStats[this.turnOrder[1]][27];
									}
									else
									{
										this.counters[4] = this.unitStats[this.turnOrder[1]][27];
										this.counters[5] = this.unitStats[this.turnOrder[0]][27];
									}
								}
							}
							else
							{
								if(this.battleType == 1)
								{
									this.counters[4] = this.generalIds[this.entryIndex];
									// Entry bet*3 of handIds is used; for example, bet 2 reads
									// index 6.
									this.counters[5] = this.handIds[this.bet * 3];
								}
							}
							this.buttonImages[0] = loadImage("/head_" + this.counters[4] + ".png");
							this.buttonImages[1] = loadImage("/head_" + this.counters[5] + ".png");
						}
					}
					else
					{
						if(stage == 18)
						{
							this.pageIndex = 0;
							loadUi(new String[]{"/uidata/xuanzejineng.uid"}, new int[][]{{0, -1}}, 0, this.selectedUnits());
							// The skill prompt is shown only on a manual turn where the player
							// moves first.
							if(!this.autoBattle && this.isFirstTurn)
							{
								this.showMessage(GameStrings.promptDialogues[0xd][0], 0);
								this.queueAction((byte)1);
							}
						}
						else if(stage == 8)
						{
							this.isBusy = false;
						}
						else if(stage == 20)
						{
							loadUi(new String[]{"/uidata/tianxiayi.uid"}, new int[][]{{0, -1}}, 1, null);
						}
						else if(stage == 1)
						{
							this.controller.setMode((byte)2);
						}
					}
				}
			}
		}
		// Every stage starts with cursor2 at 0, whichever branch ran.
		this.cursor2 = 0;
	}

	private void setActionTarget(byte value)
	{
		// Only stateCodes[0] changes; the current action in stateCodes[1] is left alone.
		stateCodes[0] = value;
	}
	
	private void dealHand()
	{
		// Four seats; row 0 starts at -1, so seats no unit fills read as empty.
		actionTable = new short[3][4];
		for(int i = 0; i < actionTable[0].length; i++)
		{
			actionTable[0][i] = -1;
		}
		byte[] values = new byte[5];
		byte j = 0;
		// Candidates are units 0 to 2 whose status is not 3, plus 3 and 4 unless their flag is 3,
		// so values never needs more than its five slots.
		for(byte b1 = 0; b1 < 3; b1++)
		{
			if(this.unitStats[b1][11] != 3)
			{
				values[j] = b1;
				j++;
			}
		}
		if(this.extraFlagC != 3)
		{
			values[j] = 3;
			j++;
		}
		if(this.extraFlagD != 3)
		{
			values[j] = 4;
			j++;
		}

		// Seat units are drawn by index from the range 0..j-1 that initDraw sets up, and resetDraw
		// closes it afterwards.
		SpriteTable.initDraw((byte)0, (byte)(j - 1));
		byte number;
		// At most four seats: five candidates leave one out, and two candidates leave seats 2 and
		// 3 at -1.
		if(j >= 4)
		{
			number = 4;
		}
		else
		{
			number = j;
		}
		for(int i = 0; i < number; i++)
		{
			actionTable[0][i] = (short)values[SpriteTable.nextDraw()];
		}
		SpriteTable.resetDraw();
		for(int i = 0; i < actionTable[0].length; i++)
		{
			// The player's seat and empty seats keep id 0 in row 1.
			if(actionTable[0][i] != this.activeIndex && actionTable[0][i] != -1)
			{
				actionTable[1][i] = (short)pickCard(actionTable[0][i]);
			}
		}
		for(int i = 0; i < number; i++)
		{
			// If the player got a seat, the prompt is queued and the rest is skipped.
			if(actionTable[0][i] == this.activeIndex)
			{
				this.showMessage(GameStrings.promptDialogues[0x11][0], 0);
				this.queueAction((byte)14);
				return;
			}
		}
		this.showMessage(GameStrings.eventMessages[57][0], 0);
		this.queueAction((byte)13);
		// k covers all four seats, including empty ones whose id is still 0.
		int k = SpriteTable.randomInt(0, 3);
		this.levelUp(this.actionTable[1][k]);
		this.setAction((byte)0);
	}

	/**
	 * value 0 raises the counter of a seat on the side opposite index; value 1 raises counters of
	 * seats already at 1 that are not the player's.
	 */
	private void adjustHandCounts(int index, byte value)
	{
		if(value == 0)
		{
			if(index == 0 || index == 1)
			{
				// With neither seat 2 nor 3 filled nothing changes; with one filled it goes to the
				// other-side seat present; with both filled a coin flip picks one.
				if(this.actionTable[0][2] == -1 && this.actionTable[0][3] == -1)
				{
					return;
				}
				if(this.actionTable[0][2] == -1)
				{
					this.actionTable[2][3]++;
					return;
				}
				if(this.actionTable[0][3] == -1)
				{
					this.actionTable[2][2]++;
					return;
				}
				if(SpriteTable.randomInt(0, 1) == 0)
				{
					this.actionTable[2][2]++;
				}
				else
				{
					this.actionTable[2][3]++;
				}
			}
			else if(index == 2 || index == 3)
			{
				// Nothing changes when seats 0 and 1 are both empty.
				if(this.actionTable[0][0] == -1 && this.actionTable[0][1] == -1)
				{
					return;
				}
				if(this.actionTable[0][2] == -1)
				{
					this.actionTable[2][1]++;
					return;
				}
				else if(this.actionTable[0][2] == -1)
				{
					this.actionTable[2][0]++;
					return;
				}
				if(SpriteTable.randomInt(0, 1) == 0)
				{
					this.actionTable[2][0]++;
				}
				else
				{
					this.actionTable[2][1]++;
				}
			}
		}
		else if(value == 1)
		{
			// A coin flip chooses between raising only the first matching seat and raising every
			// matching seat among 2 and 3.
			if(SpriteTable.randomInt(0, 1) == 0)
			{
				for(int i = 0; i < actionTable[0].length; i++)
				{
					if(this.actionTable[2][i] == 1 && this.actionTable[0][i] != this.activeIndex)
					{
						this.actionTable[2][i]++;
						return;
					}
				}
			}
			else
			{
				for(int i = 0; i < actionTable[0].length; i++)
				{
					if(this.actionTable[2][i] == 1 && this.actionTable[0][i] != this.activeIndex && i > 1)
					{
						this.actionTable[2][i]++;
					}
				}
			}
		}
	}
	
	private byte pickCard(int index)
	{
		// Index 0 to 2 draws from that unit's army, 3 from cellLists 0 or 1, 4 from cellLists 5,
		// and anything else returns 0.
		if(index >= 3)
		{
			if(index == 3)
			{
				int i = SpriteTable.randomInt(0, 1);
				boolean flag = false;
				// With i = 0, cellLists[1] is used when enemyStats[0][6] is not 4. With i = 1, it
				// is used when enemyStats[1][6] is 4. Otherwise cellLists[0] is used.
				if(i == 0)
				{
					if(this.enemyStats[0][6] != 4)
					{
						flag = true;
					}
					else
					{
						flag = false;
					}
				}
				else if(i == 1)
				{
					if(this.enemyStats[1][6] == 4)
					{
						flag = true;
					}
					else
					{
						flag = false;
					}
				}
				int k = 0;
				if(!flag)
				{
					k = SpriteTable.randomInt(0, this.cellLists[0].count - 1);
					return this.cellLists[0].getEntry(k)[0];
				}
				else
				{
					k = SpriteTable.randomInt(0, this.cellLists[1].count - 1);
					return this.cellLists[1].getEntry(k)[0];
				}
			}
			else if(index == 4)
			{
				int k = SpriteTable.randomInt(0, this.cellLists[5].count - 1);
				return this.cellLists[5].getEntry(k)[0];
			}
			else
			{
				return 0;
			}
		}
		else
		{
			int k = SpriteTable.randomInt(0, this.armies[index].count - 1);
			return this.armies[index].getEntry(k)[0];
		}
	}
	
	private void setAction(byte action)
	{
		// Every call resets phase and attackMode, so the new action starts from its first phase.
		this.stateCodes[1] = action;
		this.phase = 0;
		this.attackMode = -1;
		if(action == 2)
		{
			this.chosenIndex = 0;
		}
		else if(action == 0)
		{
			this.choice = 0;
		}
		else if(action == 0xd)
		{
			if(this.actionParams[0] == 0xa)
			{
				// -3 when the enemy's column 6 equals the unit's column 24, -2 when it is 0,
				// otherwise -1.
				if(this.enemyStats[this.actionParams[2]][6] == this.unitStats[this.activeUnit][24])
				{
					this.attackMode = -3;
				}
				else if(this.enemyStats[this.actionParams[2]][6] == 0)
				{
					this.attackMode = -2;
				}
				else if(this.enemyStats[this.actionParams[2]][6] != this.unitStats[this.activeUnit][24])
				{
					this.attackMode = -1;
				}
			}
			this.hoverIndex = 0;
		}
		else if(action == 0xa)
		{
			this.phase = 0;
			int x = 0;
			int y = 0;
			// The animation target is one cell (36 px) ahead in the facing direction, in screen
			// coordinates. For example, facing 2 at pixel (90,126) with camera (0,0) gives
			// (90,162).
			if(this.unitStats[this.activeUnit][16] == 1)
			{
				x = 0;
				y = -36;
			}
			else if(this.unitStats[this.activeUnit][16] == 2)
			{
				x = 0;
				y = 36;
			}
			else if(this.unitStats[this.activeUnit][16] == 3)
			{
				x = -36;
				y = 0;
			}
			else if(this.unitStats[this.activeUnit][16] == 4)
			{
				x = 36;
				y = 0;
			}
			this.setFrameRange(this.animFrames, 0, this.unitStats[this.activeUnit][12] - this.camera[0][0] + x, this.unitStats[this.activeUnit][13] - this.camera[0][1] + y);
		}
		// Status becomes 1 for action 11 and 0 for any other action, but 2 and 3 are never
		// overwritten.
		if(action == 0xb)
		{
			if(this.unitStats[this.activeUnit][11] != 3 && this.unitStats[this.activeUnit][11] != 2)
			{
				this.unitStats[this.activeUnit][11] = 1;
			}
		}
		else if(this.unitStats[this.activeUnit][11] != 3 && this.unitStats[this.activeUnit][11] != 2)
		{
			this.unitStats[this.activeUnit][11] = 0;
		}
		// Layouts open only when the acting unit is the player's.
		if(this.activeUnit == this.activeIndex)
		{
			if(action == 8)
			{
				this.chosenGeneral = this.rewards[1];
				loadUi(new String[]{"/uidata/chakanwujiang.uid"}, new int[][]{{0, -1}}, 1, this.selectedUnits());
			}
			else if(action == 9)
			{
				this.chosenSkill = this.rewards[2];
				loadUi(new String[]{"/uidata/chakanchengchi.uid"}, new int[][]{{0, -1}}, 1, this.selectedUnits());
			}
			else if(action == 0)
			{
				if(this.activeUnit == this.activeIndex)
				{
					// A unit with status 2 gets only the main layout; otherwise the map-operation
					// layout is stacked on top.
					if(this.unitStats[this.activeUnit][11] == 2)
					{
						loadUi(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
					}
					else
					{
						loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/ditucaozuo.uid"}, new int[][]{{0, -1}, {3, 0}}, 2, null);
					}
				}
			}
			else if(action == 3)
			{
				loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/chakanditu.uid"}, new int[][]{{0, -1}, {2, -1}}, 2, this.selectedUnits());
			}
			else if(action == 2)
			{
				loadUi(new String[]{"/uidata/jinnang.uid"}, new int[][]{{0, -1}}, 1, this.selectedUnits());
			}
			else if(action == 7)
			{
				loadUi(new String[]{"/uidata/zhujiemian.uid", "/uidata/chakanditu.uid"}, new int[][]{{0, -1}, {2, -1}}, 2, this.selectedUnits());
				// The cursor cell maps to pixels as (cell+1)*36 minus the player's camera. For
				// example, cell (2,4) with camera (36,0) gives (72,180).
				this.setFrameRange(this.animFrames, 0, (this.cursorCell[0] + 1) * 36 - this.camera[this.activeIndex][0], (this.cursorCell[1] + 1) * 36 - this.camera[this.activeIndex][1]);
			}
			else if(action == 5)
			{
				loadUi(new String[]{"/uidata/chakanwujiang.uid"}, new int[][]{{0, -1}}, 1, this.selectedUnits());
			}
			else if(action == 6)
			{
				loadUi(new String[]{"/uidata/chengchichakan.uid"}, new int[][]{{0, -1}}, 1, this.selectedUnits());
			}
			else if(action == -3)
			{
				loadUi(new String[]{"/uidata/zhujiemian.uid"}, new int[][]{{0, -1}}, 1, null);
				this.pageIndex = 0;
			}
		}
	}

	private void updateUnit(int[][] units, byte unit)
	{
		// Movement runs only while the current action is 11.
		if(this.stateCodes[1] == 11)
		{
			if(units[unit][20] > 0)
			{
				// A stop recorded earlier and not yet consumed restores the saved flags and enters
				// action 12 before any pixel is moved.
				if(units[unit][25] == 1 && units[unit][26] == 0)
				{
					for(int i = 0; i < this.flags.length; i++)
					{
						this.flags[i] = this.discardGrid[unit][i];
					}
					units[unit][25] = 0;
					this.setAction((byte)12);
					return;
				}
				units[unit][26] = 1;
				// 每走满一格(36像素)结算一次
				this.bankerSeat += units[unit][17];
				// Facing 1 moves up (row -1), 2 down (row +1), 3 left (column -1) and 4 right
				// (column +1). For example, at 5 px per frame the accumulator reaches 40 after 8
				// frames, resets to 0, and the pixel is snapped to the cell centre, so row 3 gives
				// 126.
				if(units[unit][16] == 1)
				{
					units[unit][13] -= units[unit][17];
					if(this.bankerSeat >= 36)
					{
						this.bankerSeat = 0;
						units[unit][20]--;
						units[unit][19]--;
						units[unit][13] = (short)(units[unit][19] * 36 + 18);
						// The check runs on the new cell after snapping. A stop cell ends the move
						// now if steps remain; on the last step its flags are saved in discardGrid
						// and marks 25/26 are set instead.
						this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].grid);
						if(this.flags[4] == 2)
						{
							if(units[unit][20] != 0)
							{
								this.setAction((byte)12);
							}
							else
							{
								units[unit][25] = 1;
								units[unit][26] = 0;
								for(int i = 0; i < this.flags.length; i++)
								{
									this.discardGrid[unit][i] = this.flags[i];
								}
							}
						}
						// Mode 0 looks for events in passing; code 0xb interrupts the move with
						// action 13 and stores turnOrder in reverse order.
						this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].grid, this.npcTable, this.turnOrder, (byte)0);
						if(this.actionParams[0] == 0xb)
						{
							this.lastPositions[0] = this.turnOrder[1];
							this.lastPositions[1] = this.turnOrder[0];
							this.setAction((byte)13);
							return;
						}
					}
				}
				else
				{
					if(units[unit][16] == 2)
					{
						// Same settling as facing 1, with y growing and the row increasing.
						units[unit][13] += units[unit][17];
						if(this.bankerSeat >= 36)
						{
							this.bankerSeat = 0;
							units[unit][20]--;
							units[unit][19]++;
							units[unit][13] = (short)(units[unit][19] * 36 + 18);
							this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].grid);
							if(this.flags[4] == 2)
							{
								if(units[unit][20] != 0)
								{
									this.setAction((byte)12);
								}
								else
								{
									units[unit][25] = 1;
									units[unit][26] = 0;
									for(int i = 0; i < this.flags.length; i++)
									{
										this.discardGrid[unit][i] = this.flags[i];
									}
								}
							}
							this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].grid, this.npcTable, this.turnOrder, (byte)0);
							if(this.actionParams[0] == 0xb)
							{
								this.lastPositions[0] = this.turnOrder[1];
								this.lastPositions[1] = this.turnOrder[0];
								this.setAction((byte)13);
								return;
							}
						}
					}
					else if(units[unit][16] == 3)
					{
						// Same settling on the x axis, with the column decreasing.
						units[unit][12] -= units[unit][17];
						if(this.bankerSeat >= 36)
						{
							this.bankerSeat = 0;
							units[unit][20]--;
							units[unit][18]--;
							units[unit][12] = (short)(units[unit][18] * 36 + 18);
							this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].grid);
							if(this.flags[4] == 2)
							{
								if(units[unit][20] != 0)
								{
									this.setAction((byte)12);
								}
								else
								{
									units[unit][25] = 1;
									units[unit][26] = 0;
									for(int i = 0; i < this.flags.length; i++)
									{
										this.discardGrid[unit][i] = this.flags[i];
									}
								}
							}
							this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].grid, this.npcTable, this.turnOrder, (byte)0);
							if(this.actionParams[0] == 0xb)
							{
								this.lastPositions[0] = this.turnOrder[1];
								this.lastPositions[1] = this.turnOrder[0];
								this.setAction((byte)13);
								return;
							}
						}
					}
					else if(units[unit][16] == 4)
					{
						// Same settling on the x axis, with the column increasing.
						units[unit][12] += units[unit][17];
						if(this.bankerSeat >= 36)
						{
							this.bankerSeat = 0;
							units[unit][20]--;
							units[unit][18]++;
							units[unit][12] = (short)(units[unit][18] * 36 + 18);
							this.flags = PathFinder.chooseMove(units, unit, this.mapData, this.sprites[1].grid);
							if(this.flags[4] == 2)
							{
								if(units[unit][20] != 0)
								{
									this.setAction((byte)12);
								}
								else
								{
									units[unit][25] = 1;
									units[unit][26] = 0;
									for(int i = 0; i < this.flags.length; i++)
									{
										this.discardGrid[unit][i] = this.flags[i];
									}
								}
							}
							this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].grid, this.npcTable, this.turnOrder, (byte)0);
							if(this.actionParams[0] == 0xb)
							{
								this.lastPositions[0] = this.turnOrder[1];
								this.lastPositions[1] = this.turnOrder[0];
								this.setAction((byte)13);
								return;
							}
						}
					}
				}
				// The camera follows on every moving frame, not only when a cell is completed.
				PathFinder.moveSprite(unit, units, (byte)36, (byte)36, this.camera, 240, 280, this.sprites[0].bounds, (byte)0, this.mapState);
			}
			else
			{
				// With no steps left, mode 1 resolves the landing cell.
				if(units[unit][20] <= 0)
				{
					this.actionParams = this.pathFinder.computeAction(units, unit, this.mapData, this.sprites[1].grid, this.npcTable, this.turnOrder, (byte)1);
					// Event 0 ends the turn with action -3 and clears actionCounter; units 0 to 2
					// then run performRandomAction.
					if(this.actionParams[0] == 0)
					{
						this.setAction((byte)-3);
						this.actionCounter = 0;
						if(this.activeUnit < 3)
						{
							this.performRandomAction();
						}
					}
					else
					{
						if(this.actionParams[0] == 0xa)
						{
							// lastPositions[0] becomes the first unit 0 to 2 whose column 24
							// matches the enemy's column 6. If none matches, it keeps its previous
							// value.
							for(byte j = 0; j < 3; j++)
							{
								if(this.enemyStats[this.actionParams[2]][6] == this.unitStats[j][24])
								{
									this.lastPositions[0] = j;
									break;
								}
							}
							this.lastPositions[1] = this.activeUnit;
						}
						this.setAction((byte)13);
					}
				}
			}
		}
	}

}
