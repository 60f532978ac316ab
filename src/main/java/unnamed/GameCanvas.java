/*
 * Runs the game loop and draws each game screen onto a MIDP full-screen canvas. run() executes on
 * the thread that startThread() creates. Each pass calls uiManager.drawFrame(), forces a repaint
 * with repaint() plus serviceRepaints(), then sleeps so that a frame lasts at least 100 ms. Key
 * events go straight to uiManager. The public draw methods write through the Graphics that the
 * first paint() call captured, or through bufferGraphics for the scrolling tile map. Sprites are
 * drawn by drawUnitSprite, which uses pickFrame to choose an animation frame and drawRegionFrame
 * to draw each part. Map drawing reads shared camera state from camera[0]: pixel origin in 0..1,
 * the visible tile bounds in 4..7, and for scrolling the current and previous positions and the
 * strip to redraw in 2..3, 8..9 and 10..13.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullScreenCanvas implements Runnable {
	public  GameMidlet midlet;
	private UiManager uiManager = null;
	public  boolean stopped;
	/**
	 * Set from the first paint() argument and never replaced afterwards. Until paint() has run, it
	 * is null, so any draw helper that uses it without a check would throw.
	 */
	public  Graphics graphics = null;
	/**
	 * Off-screen target for the scrolling map. drawTileLayer and drawTileLayerBuffered both return
	 * at once while it is null.
	 */
	public  Graphics bufferGraphics = null;
	public  Image bufferImage = null;
	/**
	 * Face 0, style 0, size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. paint() applies this
	 * font on every call.
	 */
	public  Font font = Font.getFont(0, 0, 8);
	public  SoundManager music;
	/**
	 * Wall-clock milliseconds that the last loop pass spent before sleeping. run() uses it to pad
	 * the frame to 100 ms.
	 */
	public  int frameTime = 0;
	public  boolean showMemory = false;
	public  int totalMemory = 0;
	public  int freeMemory = 0;
	/**
	 * Highest value of total minus free memory seen since construction. Nothing here resets it.
	 */
	public  int peakMemory = 0;
	/**
	 * Together with backGraphics, a scratch copy of bufferImage that scrollBuffer uses to shift
	 * the buffer by the scroll delta.
	 */
	public  Image backImage;
	public  Graphics backGraphics;

	public GameCanvas(GameMidlet midlet) {
		// Switches to full-screen mode before the UiManager is built, so the manager is created
		// against the full-screen canvas.
		setFullScreenMode(true);
		this.midlet = midlet;
		this.uiManager = new UiManager(this);
	}

	/**
	 * The list passed to SoundManager has 30 entries, so a valid track index runs from 0 to 29.
	 */
	public final void loadMusic(int volume) {
		// The type list is positional: entries 23 to 26, 28 and 29 are MIDI, and the rest are AMR.
		// volume is passed through unchanged.
		this.music = new SoundManager(2, "music", new String[]{
				"audio/amr", "audio/amr", "audio/amr", "audio/amr", "audio/amr",
				"audio/amr", "audio/amr", "audio/amr", "audio/amr", "audio/amr",
				"audio/amr", "audio/amr", "audio/amr", "audio/amr", "audio/amr",
				"audio/amr", "audio/amr", "audio/amr", "audio/amr", "audio/amr",
				"audio/amr", "audio/amr", "audio/amr", "audio/midi",
				"audio/midi", "audio/midi", "audio/midi", "audio/amr",
				"audio/midi", "audio/midi"}, volume);
	}

	public final boolean isSoundEnabled() {
		return this.midlet.isSoundEnabled();
	}

	/**
	 * Each call starts another thread on run(). Two calls would give two loops sharing this
	 * canvas's fields.
	 */
	public final void startThread() {
		new Thread(this).start();
	}

	public final void paint(Graphics g) {
		// Only the first Graphics is cached. Later paint calls go on drawing through that object,
		// while drawPauseScreen uses the g of the current call.
		if (this.graphics == null) {
			this.graphics = g;
		}

		// Once stopped is set, paint() draws nothing, not even the pause screen.
		if (!this.stopped && this.graphics != null) {
			this.graphics.setFont(this.font);
			// The debug overlay shows the memory figures in kilobytes through integer division by
			// 1024. Example: a total of 2,097,152 bytes shows as 2048. Each line is drawn twice,
			// one pixel apart horizontally.
			if (this.showMemory) {
				// Resets the clip to the full 240x320 screen so that an earlier clip cannot hide
				// the overlay.
				this.graphics.setClip(0, 0, 240, 320);
				this.graphics.setColor(16711680);
				this.graphics.drawString(new StringBuffer().append("总计内存：").append(this.totalMemory / 1024).toString(), 11, 10, 0);
				this.graphics.drawString(new StringBuffer().append("使用内存：").append((this.totalMemory - this.freeMemory) / 1024).toString(), 11, 30, 0);
				this.graphics.drawString(new StringBuffer().append("内存峰值：").append(this.peakMemory / 1024).toString(), 11, 50, 0);
				this.graphics.setColor(16711680);
				this.graphics.drawString(new StringBuffer().append("总计内存：").append(this.totalMemory / 1024).toString(), 10, 10, 0);
				this.graphics.drawString(new StringBuffer().append("使用内存：").append((this.totalMemory - this.freeMemory) / 1024).toString(), 10, 30, 0);
				this.graphics.drawString(new StringBuffer().append("内存峰值：").append(this.peakMemory / 1024).toString(), 10, 50, 0);
			}

			// While uiManager.dirty is set, the pause screen is painted over everything drawn
			// above.
			if (this.uiManager.dirty) {
				drawPauseScreen(g);
			}
		}
	}

	/**
	 * The body of the game thread. It loops until stopped becomes true or an uncaught exception
	 * ends the thread.
	 */
	public final void run() {
		try {
			while (!this.stopped) {
				long startTime = System.currentTimeMillis();
				this.uiManager.drawFrame();
				this.repaint();
				this.serviceRepaints();
				// With showMemory on, a garbage collection is forced on every frame before
				// sampling, so the used figure reflects live data at the cost of frame time.
				if (this.showMemory) {
					System.gc();
					this.totalMemory = (int) Runtime.getRuntime().totalMemory();
					this.freeMemory = (int) Runtime.getRuntime().freeMemory();
					// used = total - free. peakMemory only ever grows.
					if (this.peakMemory < this.totalMemory - this.freeMemory) {
						this.peakMemory = this.totalMemory - this.freeMemory;
					}
				}

				// Measured after repaint and serviceRepaints, so the time spent painting counts
				// toward the frame.
				this.frameTime = (int) (System.currentTimeMillis() - startTime);
				// keep a frame at 100 ms at least
				if (this.frameTime < 100) {
					// Example: a 30 ms frame sleeps 70 ms. A frame of 100 ms or more does not
					// sleep at all.
					try {
						Thread.sleep(100 - this.frameTime);
					} catch (InterruptedException e) {
						// An interrupt only shortens this sleep. The loop goes on.
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Any other exception leaves the while loop, so the game thread ends after printing
			// the trace.
			e.printStackTrace();
		}
	}

	/**
	 * Fills the whole 240x320 screen through the cached graphics, not through bufferGraphics.
	 */
	public final void fillScreen(int color) {
		this.graphics.setColor(color);
		this.graphics.fillRect(0, 0, 240, 320);
	}

	public final void keyPressed(int keyCode) {
		this.uiManager.handleKeyPress(keyCode);
	}

	public final void keyReleased(int keyCode) {
		this.uiManager.handleKeyRelease(keyCode);
	}

	// sorts (key, value) pairs by key
	private static int[] sortPairs(int[] array) {
		// Pairs are compared by the element at even index i, and each swap moves the key and the
		// value that follows it together. Example: {50,0, 20,1} becomes {20,1, 50,0}. The array is
		// sorted in place and also returned.
		for (byte i = 0; i < array.length - 1; i += 2) {
			for (int j = i; j < array.length; j += 2) {
				int tmp;
				if (array[i] > array[j]) {
					tmp = array[i];
					array[i] = array[j];
					array[j] = tmp;
					tmp = array[i + 1];
					array[i + 1] = array[j + 1];
					array[j + 1] = tmp;
				}
			}
		}

		return array;
	}

	/**
	 * Depth-sorts the first six units by units[k][13], the pixel Y that drawUnit tests against row
	 * bounds, and draws them in ascending order. Units lower on the map are drawn later and so
	 * overlap the ones above.
	 */
	public final void drawSortedUnits(Image[] images, int[][] imageLookup, int[][] units, short[][] camera, short[][] rects, short[][][] parts, short[][][] anims) {
		int[] order = new int[12];

		// order holds six (key, unit index) pairs, so units must have at least six rows.
		for (byte i = 0; i < order.length; i += 2) {
			order[i] = units[i >> 1][13];
			order[i + 1] = i >> 1;
		}

		sortPairs(order);

		for (byte i = 0; i < order.length; i += 2) {
			// The value half of each sorted pair is the original unit index.
			drawUnit(images, imageLookup, units, (byte) order[i + 1], camera, rects, parts, anims);
		}
	}

	private void drawUnit(Image[] images, int[][] imageLookup, int[][] units, byte unitIndex, short[][] camera, short[][] rects, short[][][] parts, short[][][] anims) {
		if (null != this.graphics && units[unitIndex][11] != 3) {
			// This is a visibility test in pixels, using tile bounds times 36. The window reaches
			// one tile left of camera[0][4] and one tile below camera[0][7]. Units whose slot 11
			// holds 3 are never drawn.
			if (units[unitIndex][12] >= (camera[0][4] - 1) * 36 && units[unitIndex][12] <= camera[0][6] * 36 && units[unitIndex][13] >= camera[0][5] * 36 && units[unitIndex][13] <= (camera[0][7] + 1) * 36) {
				// Uses sprite lookup set 1 and passes camera, so the unit's pixel position is
				// shifted by the camera origin.
				drawUnitSprite(images, imageLookup[1], rects, parts, anims, units[unitIndex], camera, this.graphics);
			}

		}
	}

	/**
	 * Draws up to four marker images around a unit: above, below, left and right, each 30 px away.
	 * The base point is the unit's screen position minus half a 36 px tile. Each marker k appears
	 * only when flags[k] holds exactly k+1.
	 */
	public final void drawCornerMarks(Image[] images, int[][] imageLookup, byte[] flags, int[][] units, int unitIndex, short[][] camera) {
		this.graphics.setColor(16711680);
		if (flags[0] == 1) {
			// imageLookup[5][k] chooses the marker image for direction k.
			this.graphics.drawImage(images[imageLookup[5][0]], units[unitIndex][12] - camera[0][0] - (36 >> 1), units[unitIndex][13] - camera[0][1] - (36 >> 1) - 30, 0);
		}

		if (flags[1] == 2) {
			this.graphics.drawImage(images[imageLookup[5][1]], units[unitIndex][12] - camera[0][0] - (36 >> 1), units[unitIndex][13] - camera[0][1] - (36 >> 1) + 30, 0);
		}

		if (flags[2] == 3) {
			this.graphics.drawImage(images[imageLookup[5][2]], units[unitIndex][12] - camera[0][0] - (36 >> 1) - 30, units[unitIndex][13] - camera[0][1] - (36 >> 1), 0);
		}

		if (flags[3] == 4) {
			this.graphics.drawImage(images[imageLookup[5][3]], units[unitIndex][12] - camera[0][0] - (36 >> 1) + 30, units[unitIndex][13] - camera[0][1] - (36 >> 1), 0);
		}

	}

	/**
	 * Draws the map cursor, plus an info box for whatever lies under it. hoverEntity[1], [2] and
	 * [3] are checked in that order, so a unit wins over a city and a city wins over the third
	 * table. Only the first index that is not -1 is shown.
	 */
	public final void drawUnitLabel(byte[] cursorCell, short[][] camera, Image[] images, int[][] imageLookup, byte[] hoverEntity, int[][] units, int[][] cities, short[][] npcTable, int activeIndex, short[][] rects, short[][][] parts, short[][][] anims, int[] unitState) {
		int offsetX = 0;
		int offsetY = 0;
		// When the cursor is 6 columns right of the left visible tile, the box moves one tile
		// left. When it is on the top visible row, the box moves 54 px down. Both keep it on
		// screen.
		if (cursorCell[0] - camera[0][4] == 6) {
			offsetX = -36;
		}

		if (cursorCell[1] - camera[0][5] == 0) {
			offsetY = 54;
		}

		// The box is drawn only when hoverEntity[0] is 1. The cursor image at the end is drawn in
		// every case.
		if (hoverEntity[0] == 1) {
			this.graphics.setColor(7612164);
			this.graphics.drawImage(images[imageLookup[7][1]], cursorCell[0] * 36 + (36 >> 1) - camera[0][0] + offsetX, cursorCell[1] * 36 - camera[0][1] - (36 >> 1) + offsetY, 0);
			if (hoverEntity[1] != -1) {
				// Anchor 17 (HCENTER|TOP) centers the name on the box image, a quarter of its
				// height down. The name comes from the unit's slot 24.
				this.graphics.drawString(GameStrings.factionNames[units[hoverEntity[1]][24]], cursorCell[0] * 36 + (36 >> 1) - camera[0][0] + (images[imageLookup[7][1]].getWidth() >> 1) + offsetX, cursorCell[1] * 36 - camera[0][1] - (36 >> 1) + (images[imageLookup[7][1]].getHeight() >> 2) + offsetY, 17);
				// The info sprite from lookup set 17 is skipped when the hovered unit is the
				// active one.
				if (hoverEntity[1] != activeIndex) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}
			} else if (hoverEntity[2] != -1) {
				this.graphics.drawString(GameStrings.cityNames[cities[hoverEntity[2]][4]], cursorCell[0] * 36 + (36 >> 1) - camera[0][0] + (images[imageLookup[7][1]].getWidth() >> 1) + offsetX, cursorCell[1] * 36 - camera[0][1] - (36 >> 1) + (images[imageLookup[7][1]].getHeight() >> 2) + offsetY, 17);
				drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
			} else if (hoverEntity[3] != -1) {
				this.graphics.drawString(GameStrings.buildingNames[npcTable[hoverEntity[3]][2]], cursorCell[0] * 36 + (36 >> 1) - camera[0][0] + (images[imageLookup[7][1]].getWidth() >> 1) + offsetX, cursorCell[1] * 36 - camera[0][1] - (36 >> 1) + (images[imageLookup[7][1]].getHeight() >> 2) + offsetY, 17);
				drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
			}
		}

		// The cursor is drawn last, at the cell's top-left in screen space plus half a tile, so it
		// sits over the box.
		this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
	}

	/**
	 * Draws a full-screen background, a sprite from lookup set 16 and a centered image (anchor 3
	 * is HCENTER|VCENTER), with a prompt string bottom-centered (anchor 33).
	 */
	public final void drawContinuePrompt(Image shadowImage, Image[] images, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[] unitState) {
		this.graphics.drawImage(images[imageLookup[16][2]], 0, 0, 0);
		drawUnitSprite(images, imageLookup[16], rects, parts, anims, unitState, (short[][]) null, this.graphics);
		this.graphics.drawImage(shadowImage, 120, 160, 3);
		this.graphics.drawString("按5键继续", 120, 320, 33);
	}

	public final void drawResultList(Image[] portraits, int[][] imageLookup, Image[] images, short[][] unitProps, int[][] shadowOffsets, int[] factionRanks, int shadowImgW, int shadowImgH, int battleType, int count, short[][] rects, short[][][] parts, short[][][] anims, int[] unitState, UnitLookup army) {
		// The background image is drawn once at x 0 and then again with transform 2 (TRANS_MIRROR)
		// at x equal to its width. The mirrored copy fills the area to its right.
		this.graphics.drawImage(portraits[imageLookup[16][2]], 0, 0, 0);
		this.graphics.drawRegion(portraits[imageLookup[16][2]], 0, 0, portraits[imageLookup[16][2]].getWidth(), portraits[imageLookup[16][2]].getHeight(), 2, portraits[imageLookup[16][2]].getWidth(), 0, 0);
		drawUnitSprite(portraits, imageLookup[16], rects, parts, anims, unitState, (short[][]) null, this.graphics);

		// One entry is drawn per element of images. shadowOffsets[i] holds {x, y, id} for that
		// entry, so it needs at least images.length rows.
		for (int i = 0; i < images.length; ++i) {
			// Anchor 6 (VCENTER|LEFT) places the backing image to the left of the portrait, which
			// is drawn right-aligned (anchor 10, VCENTER|RIGHT) at the same point.
			this.graphics.drawImage(portraits[imageLookup[16][3]], shadowOffsets[i][0] - shadowImgW - 25, shadowOffsets[i][1] + 3, 6);
			this.graphics.drawImage(images[i], shadowOffsets[i][0], shadowOffsets[i][1], 10);
			this.graphics.setColor(16777215);
			// battleType 0 resolves the general through army, and 1 through
			// factionRanks. Other values draw no name.
			if (battleType == 0) {
				this.graphics.drawString(GameStrings.generalNames[unitProps[army.get(shadowOffsets[i][2])[0]][0]], shadowOffsets[i][0] + 10, shadowOffsets[i][1] - 18, 0);
			} else if (battleType == 1) {
				this.graphics.drawString(GameStrings.generalNames[unitProps[factionRanks[shadowOffsets[i][2]]][0]], shadowOffsets[i][0] + 10, shadowOffsets[i][1] - 18, 0);
			}

			// The courtesy-name line is skipped for general ids 14 and 30. This test reads the id
			// through factionRanks whichever battleType is given.
			if (unitProps[factionRanks[shadowOffsets[i][2]]][0] != 14 && unitProps[factionRanks[shadowOffsets[i][2]]][0] != 30) {
				if (battleType == 0) {
					this.graphics.drawString(new StringBuffer().append("字").append(GameStrings.courtesyNames[unitProps[army.get(shadowOffsets[i][2])[0]][0]]).toString(), shadowOffsets[i][0] + 10, shadowOffsets[i][1] - 18 + 20, 0);
				} else if (battleType == 1) {
					this.graphics.drawString(new StringBuffer().append("字").append(GameStrings.courtesyNames[unitProps[factionRanks[shadowOffsets[i][2]]][0]]).toString(), shadowOffsets[i][0] + 10, shadowOffsets[i][1] - 18 + 20, 0);
				}
			}

			if (battleType == 0) {
				this.graphics.drawString(new StringBuffer().append("出战 ").append(unitProps[army.get(shadowOffsets[i][2])[0]][24]).append(" 次").toString(), shadowOffsets[i][0] - shadowImgW, shadowOffsets[i][1] + 5 + (shadowImgH >> 1), 0);
				this.graphics.drawString(new StringBuffer().append("胜利 ").append(unitProps[army.get(shadowOffsets[i][2])[0]][25]).append(" 次").toString(), shadowOffsets[i][0] - shadowImgW, shadowOffsets[i][1] + 5 + (shadowImgH >> 1) + 20, 0);
			}
		}

		this.graphics.setColor(75350);
		this.graphics.drawString("按0键跳过", 120, 320, 33);
		if (battleType != 0) {
			// Anchor 36 (LEFT|BOTTOM). The x position moves left by 4 px per count. Example: count
			// 10 gives x 200.
			this.graphics.drawString(GameStrings.eventMessages[87][0], 240 - count * 4, 240, 36);
		}

	}

	public final void clearScreen() {
		this.fillScreen(0);
	}

	/**
	 * Draws a right-aligned row of 15 px icon slots on the top edge. The last icon's right edge is
	 * at x 240.
	 */
	public final void drawTopBar(Image[] images) {
		this.graphics.setColor(16773278);
		// Example with four images: the fill starts at x 180 and is 60 px wide. When images[0] is
		// null, the fill starts one slot further right, at 195, with the same width.
		if (images[0] != null) {
			this.graphics.fillRect(240 - images.length * 15, 0, images.length * 15, 15);
		} else {
			this.graphics.fillRect(240 - (images.length - 1) * 15, 0, images.length * 15, 15);
		}

		for (int i = 0; i < images.length; ++i) {
			if (images[i] != null) {
				// Anchor 24 (RIGHT|TOP). For four images the right edges fall at 195, 210, 225 and
				// 240, and null slots leave a gap.
				this.graphics.drawImage(images[i], 240 - (images.length - 1 - i) * 15, 1, 24);
			}
		}

	}

	/**
	 * Clears the screen and draws two centered text lines, an image at 105,255 (HCENTER|BOTTOM),
	 * an animated run of dots beside it, and a row of markers near the bottom.
	 */
	public final void drawDialog(Image[] images, int tick, String[] lines) {
		this.fillScreen(0);
		this.graphics.setColor(16776412);
		this.graphics.drawString(lines[0], 120, 80, 17);
		this.graphics.drawString(lines[1], 120, 102, 17);
		this.graphics.drawImage(images[1], 105, 255, 33);

		// Cycles through 1, 2 and 3 dots as tick goes 1, 2, 3, then back to 1 at 4. A
		// tick of 0 gives no dots.
		for (int i = 0; i < (tick - 1) % 3 + 1; ++i) {
			this.graphics.drawImage(images[2], 105 + (images[1].getWidth() >> 1) + 5 + i * 8, 255, 33);
		}

		for (int i = 1; i < tick; ++i) {
			// Draws tick-1 markers, 6 px apart. Alternate markers sit one pixel higher,
			// counting back from the last one at y 300.
			this.graphics.drawImage(images[0], 30 + (6 + images[0].getWidth()) * (i - 1), 300 - ((tick - i) % 2 != 0 ? 0 : 1), 36);
		}

	}

	/**
	 * Draws the full menu layout at once. drawTitle shows the same images in two delayed stages.
	 */
	public final void drawMenu(Image[] images) {
		this.fillScreen(0);
		this.graphics.drawImage(images[0], 0, 0, 0);
		this.graphics.drawImage(images[3], 10, 130, 0);
		this.graphics.drawImage(images[2], 120, 100, 0);
		this.graphics.drawImage(images[4], 143, 150, 0);
		this.graphics.drawImage(images[1], 120, 7, 17);
		// images[7] sits directly on top of the stack of eight images[6] drawn below. Its bottom
		// is at 320 minus eight of their heights.
		this.graphics.drawImage(images[7], 0, 320 - 8 * images[7].getHeight(), 36);

		// Anchor 36 (LEFT|BOTTOM). Copy i has its bottom edge at 320 - i*h, so the eight copies
		// stack upward from the screen bottom.
		for (int i = 0; i < 8; ++i) {
			this.graphics.drawImage(images[6], 0, 320 - i * images[6].getHeight(), 36);
		}

	}

	public final void drawTitle(Image[] images, int animFrame) {
		this.fillScreen(0);
		this.graphics.drawImage(images[0], 0, 0, 0);
		// A staged reveal: from animFrame 4 the middle images appear, and from 7 the top image and
		// the bottom images follow.
		if (animFrame > 3) {
			this.graphics.drawImage(images[3], 10, 130, 0);
			this.graphics.drawImage(images[2], 120, 100, 0);
			this.graphics.drawImage(images[4], 143, 150, 0);
		}

		if (animFrame > 6) {
			this.graphics.drawImage(images[1], 120, 7, 17);
			this.graphics.drawImage(images[6], 0, 320, 36);
			this.graphics.drawImage(images[5], 120, 320, 33);
		}

	}

	/**
	 * Shows a six-slot progress row at y 160. The cell math is explained inside the loop.
	 */
	public final void drawProgressStrip(byte step, Image[] bgImages, int[][] imageLookup) {
		int width = bgImages[imageLookup[6][0]].getWidth();
		int height = bgImages[imageLookup[6][0]].getHeight();

		for (byte i = 0; i < 6; ++i) {
			// The strip is cut into 12 cells of width/12. Six cells from its right half are drawn
			// as slots at x 30 + i*(cell+5). Then the cell at index step from the left half is
			// drawn over that slot, so step must be 0 to 5. Example: width 240 gives 20 px
			// cells, and slot 3 sits at x 105.
			this.graphics.drawRegion(bgImages[imageLookup[6][0]], (width >> 1) + i * (width / 12), 0, width / 12, height, 0, 30 + i * (width / 12 + 5), 160, 0);
		}

		this.graphics.drawRegion(bgImages[imageLookup[6][0]], step * (width / 12), 0, width / 12, height, 0, 30 + step * (width / 12 + 5), 160, 0);
	}

	/**
	 * Picks extra cursor-time drawing from state. In every case that draws the cursor, the cursor
	 * image is drawn after the optional info sprite.
	 */
	public final void drawUnitByState(byte state, byte stateData, byte[] cursorCell, short[][] camera, Image[] images, int[][] imageLookup, byte[] hoverEntity, short[][] rects, short[][][] parts, short[][][] anims, int[] unitState, int activeUnit, int[][] cities, int[][] units) {
		switch (state) {
			// The same drawing as drawProgressStrip, with stateData as the step.
			case 4:
				int width = images[imageLookup[6][0]].getWidth();
				int height = images[imageLookup[6][0]].getHeight();

				for (byte i = 0; i < 6; ++i) {
					this.graphics.drawRegion(images[imageLookup[6][0]], (width >> 1) + i * (width / 12), 0, width / 12, height, 0, 30 + i * (width / 12 + 5), 160, 0);
				}

				this.graphics.drawRegion(images[imageLookup[6][0]], stateData * (width / 12), 0, width / 12, height, 0, 30 + stateData * (width / 12 + 5), 160, 0);
				break;
			// Shows the hovered unit's info sprite only for a unit other than activeUnit. This
			// case then falls into case 6, which only breaks.
			case 5:
				if (hoverEntity[1] != -1 && hoverEntity[1] != activeUnit) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
			case 6:
				break;
			case 7:
			default:
				break;
			// Shows the city info only when the hovered city's owner in slot 6 is set (nonzero)
			// and differs from the active unit's faction in slot 24. Case 11 uses the same test.
			case 8:
				if (hoverEntity[2] != -1 && cities[hoverEntity[2]][6] != 0 && cities[hoverEntity[2]][6] != units[activeUnit][24]) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
				break;
			case 9:
				if (hoverEntity[1] != -1 && hoverEntity[1] != activeUnit) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
				break;
			case 10:
				if (hoverEntity[1] != -1 && hoverEntity[1] != activeUnit) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
				break;
			case 11:
				if (hoverEntity[2] != -1 && cities[hoverEntity[2]][6] != 0 && cities[hoverEntity[2]][6] != units[activeUnit][24]) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
				break;
			case 12:
				break;
			case 13:
				break;
			// Any hovered city shows its info, whatever its owner.
			case 14:
				if (hoverEntity[2] != -1) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
				break;
			case 15:
				if (hoverEntity[1] != -1 && hoverEntity[1] != activeUnit) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
				break;
			case 16:
				break;
			// The reverse of cases 8 and 11: the info appears for an unowned city or one that the
			// active unit's faction owns. This is the last case, so no break is needed.
			case 17:
				if (hoverEntity[2] != -1 && (cities[hoverEntity[2]][6] == 0 || cities[hoverEntity[2]][6] == units[activeUnit][24])) {
					drawUnitSprite(images, imageLookup[17], rects, parts, anims, unitState, (short[][]) null, this.graphics);
				}

				this.graphics.drawImage(images[imageLookup[7][0]], cursorCell[0] * 36 - camera[0][0] + (36 >> 1), cursorCell[1] * 36 - camera[0][1] + (36 >> 1), 0);
		}

	}

	/**
	 * Draws the first three rows of units in screen coordinates (no camera). units must have at
	 * least three rows.
	 */
	public final void drawUnitGroupTriple(Image[] images, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[][] units) {
		for (int i = 0; i < 3; ++i) {
			drawUnitSprite(images, imageLookup[1], rects, parts, anims, units[i], (short[][]) null, this.graphics);
		}

	}

	public final void drawPortrait(Image[] images, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[] units) {
		drawUnitSprite(images, imageLookup[2], rects, parts, anims, units, (short[][]) null, this.graphics);
	}

	/**
	 * Turn-based cut-in: turnEvents rows 0 and 1 hold inclusive start and end turns at
	 * eventData[0] and [0]+1, and at eventData[1] and [1]+1. Rows 2 and 3 give each image's x
	 * position.
	 */
	public final void drawTurnScreen(Image[] images, Image[] portraits, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[] units, int turn, int[][] turnEvents, int[] eventData) {
		this.fillScreen(0);
		this.graphics.setColor(12642);
		drawUnitSprite(portraits, imageLookup[2], rects, parts, anims, units, (short[][]) null, this.graphics);
		// Example: with turnEvents[0][eventData[0]] 3 and the next entry 5, images[0] and a name
		// from eventData[4] show for turns 3, 4 and 5.
		if (turn >= turnEvents[0][eventData[0]] && turn <= turnEvents[0][eventData[0] + 1]) {
			this.graphics.drawImage(images[0], turnEvents[2][eventData[0]], 150, 3);
			this.graphics.drawString(GameStrings.generalNames[eventData[4]], turnEvents[2][eventData[0]], 180, 17);
		}

		if (turn >= turnEvents[1][eventData[1]] && turn <= turnEvents[1][eventData[1] + 1]) {
			this.graphics.drawImage(images[1], turnEvents[3][eventData[1]], 150, 3);
			this.graphics.drawString(GameStrings.generalNames[eventData[5]], turnEvents[3][eventData[1]], 180, 17);
		}

		// turn is an int, so this range holds only when turn equals turnEvents[0][6]. That turn
		// shows a white screen, and every later turn shows the centered image from lookup set 13.
		if (turn >= turnEvents[0][6] && turn < turnEvents[0][6] + 1) {
			this.fillScreen(16777215);
			this.graphics.fillRect(0, 0, 240, 320);
		} else if (turn >= turnEvents[0][6] + 1 && turn < turnEvents[0][6] + 2) {
			this.graphics.drawImage(portraits[imageLookup[13][0]], 120, 160, 3);
		} else if (turn >= turnEvents[0][6] + 2) {
			this.graphics.drawImage(portraits[imageLookup[13][0]], 120, 160, 3);
		}

	}

	/**
	 * Unlike drawUnit, the bottom bound is camera[0][7]*36 with no extra row. Units whose slot 5
	 * is 20 are skipped.
	 */
	public final void drawEntities(Image[] images, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[][] units, short[][] camera) {
		for (int i = 0; i < units.length; ++i) {
			if (units[i][12] >= (camera[0][4] - 1) * 36 && units[i][12] <= camera[0][6] * 36 && units[i][13] >= camera[0][5] * 36 && units[i][13] <= camera[0][7] * 36 && units[i][5] != 20) {
				drawUnitSprite(images, imageLookup[3], rects, parts, anims, units[i], camera, this.graphics);
			}
		}

	}

	public final void drawEntitiesByState(Image[] images, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[][] units, short[][] camera, int[][] cities) {
		for (int i = 0; i < units.length; ++i) {
			// The left margin here is two tiles. A nonzero cities[i][6] of v selects lookup
			// set 8+v-1, so 1 gives set 8. Zero falls back to set 18.
			if (units[i][12] >= (camera[0][4] - 2) * 36 && units[i][12] <= camera[0][6] * 36 && units[i][13] >= camera[0][5] * 36 && units[i][13] <= camera[0][7] * 36) {
				// cities is indexed with the same i as units, so it needs at least units.length
				// rows.
				if (cities[i][6] != 0) {
					drawUnitSprite(images, imageLookup[8 + cities[i][6] - 1], rects, parts, anims, units[i], camera, this.graphics);
				} else {
					drawUnitSprite(images, imageLookup[18], rects, parts, anims, units[i], camera, this.graphics);
				}
			}
		}

	}

	/**
	 * Runs only when the map has scrolled since the last frame, meaning the delta of
	 * camera[0][2..3] against [8..9] is not zero. Otherwise it returns before touching g.
	 */
	private static void drawBackgroundFill(short[][] camera, Graphics g) {
		if (camera[0][2] - camera[0][8] == 0 && camera[0][3] - camera[0][9] == 0) {
			return;
		}

		// Fills the bottom band from y 285 to 320 of the target without clipping.
		g.setColor(12110155);
		g.fillRect(0, 285, 240, 35);
		// When the previous position is nonzero, the area fills are clipped to the strip being
		// redrawn. Example: strip columns 6 to 7 with camera x 200 gives clip x 216 - 200 = 16 and
		// width 36.
		if (camera[0][8] != 0 || camera[0][9] != 0) {
			g.setClip(camera[0][10] * 36 - camera[0][0], camera[0][11] * 36 - camera[0][1], (camera[0][12] - camera[0][10]) * 36, (camera[0][13] - camera[0][11]) * 36);
		}

		g.setColor(12110155);
		// 468 x 972 px is 13 x 27 tiles of 36 px, measured from the map origin. The fills after it
		// paint colored zones given in tile units.
		g.fillRect(-camera[0][0], -camera[0][1], 468, 972);
		g.setColor(11452762);
		g.fillRect(-camera[0][0] + 14 * 36, -camera[0][1], 19 * 36, 8 * 36);
		g.setColor(12110155);
		g.fillRect(-camera[0][0] + 12 * 36, -camera[0][1] + 7 * 36, 8 * 36, 19 * 36);
		g.setColor(10012750);
		g.fillRect(-camera[0][0] + 19 * 36, -camera[0][1] + 9 * 36, 20 * 36, 19 * 36);
		// Restores the full-screen clip only when it was narrowed above.
		if (camera[0][8] != 0 || camera[0][9] != 0) {
			g.setClip(0, 0, 240, 320);
		}

	}

	/**
	 * Redraws every visible cell (tile bounds camera[0][4..7], inclusive) of each layer straight
	 * to the screen graphics. bufferGraphics is only the on/off gate.
	 */
	public final void drawTileLayer(Image[] images, int[][] imageLookup, short[][] frameRects, short[][] camera, byte[][] layerRects, byte[][] tileRecords, byte[][] layerCells, short[] spriteMap, byte layerCount) {
		// Does nothing until bufferGraphics has been set.
		if (null == this.bufferGraphics) {
			return;
		}

		// Sub-tile scroll. Example: camera x 100 gives offsetX -28. With 36 px cells, column 2
		// (100/36) lands at x -28 and column 3 at 8, which is world x 108 minus 100.
		int offsetX = 0 - camera[0][0] % 36;
		int offsetY = 0 - camera[0][1] % 36;

		for (int layer = 0; layer < layerCount; ++layer) {
			for (int col = camera[0][4]; col <= camera[0][6]; ++col) {
				for (int row = camera[0][5]; row <= camera[0][7]; ++row) {
					// layerRects[layer] holds {left col, top row, width, height, cell width, cell
					// height}. layerCells[layer] is row-major inside that rectangle, and -1 marks
					// an empty cell. Each tileRecords entry spans four bytes: byte 1 picks a base in
					// spriteMap, and byte 2 is added to it as a frame offset. Byte 3 picks the
					// transform, with 0 meaning tileTransforms[0].
					if (col >= layerRects[layer][0] && row >= layerRects[layer][1] && col < layerRects[layer][2] + layerRects[layer][0] && row < layerRects[layer][3] + layerRects[layer][1] && layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] != -1) {
						// The cell index is width*(row - top) + (col - left). Example: rectangle
						// left 2, top 1, width 10 puts col 5, row 3 at 10*2 + 3 = 23.
						int frame = spriteMap[tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 1]] + tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 2];
						// Anchor 20 is TOP|LEFT. Both branches draw the same frame at the same
						// spot and differ only in the transform.
						if (tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 3] == 0) {
							drawRegionFrame(images, imageLookup[0], frameRects, frame, SpriteTable.tileTransforms[0], offsetX + (col - camera[0][0] / 36) * layerRects[layer][4], offsetY + (row - camera[0][1] / 36) * layerRects[layer][5], 20, this.graphics);
						} else {
							drawRegionFrame(images, imageLookup[0], frameRects, frame, SpriteTable.tileTransforms[tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 3]], offsetX + (col - camera[0][0] / 36) * layerRects[layer][4], offsetY + (row - camera[0][1] / 36) * layerRects[layer][5], 20, this.graphics);
						}
					}
				}
			}
		}

	}

	/**
	 * Scrolling version of drawTileLayer. It shifts the off-screen buffer, repaints only the
	 * exposed strip, then copies the whole buffer to the screen.
	 */
	public final void drawTileLayerBuffered(Image[] images, int[][] imageLookup, short[][] frameRects, short[][] camera, byte[][] layerRects, byte[][] tileRecords, byte[][] layerCells, short[] spriteMap, byte layerCount) {
		if (null == this.bufferGraphics) {
			return;
		}

		int offsetX = 0 - camera[0][0] % 36;
		int offsetY = 0 - camera[0][1] % 36;
		// Shifts the previous buffer contents by the scroll delta (camera[0][2..3] minus
		// [8..9]). After that, only the strip camera[0][10..13) is redrawn, so these two calls
		// must stay ahead of the tile loop.
		this.scrollBuffer(camera[0][2] - camera[0][8], camera[0][3] - camera[0][9]);
		drawBackgroundFill(camera, this.bufferGraphics);

		for (int layer = 0; layer < layerCount; ++layer) {
			// These strip bounds are half-open, unlike the inclusive visible bounds in
			// drawTileLayer.
			for (int col = camera[0][10]; col < camera[0][12]; ++col) {
				for (int row = camera[0][11]; row < camera[0][13]; ++row) {
					if (col >= layerRects[layer][0] && row >= layerRects[layer][1] && col < layerRects[layer][2] + layerRects[layer][0] && row < layerRects[layer][3] + layerRects[layer][1] && layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] != -1) {
						int frame = spriteMap[tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 1]] + tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 2];
						if (tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 3] == 0) {
							drawRegionFrame(images, imageLookup[0], frameRects, frame, SpriteTable.tileTransforms[0], offsetX + (col - camera[0][0] / 36) * layerRects[layer][4], offsetY + (row - camera[0][1] / 36) * layerRects[layer][5], 20, this.bufferGraphics);
						} else {
							drawRegionFrame(images, imageLookup[0], frameRects, frame, SpriteTable.tileTransforms[tileRecords[layer][layerCells[layer][layerRects[layer][2] * (row - layerRects[layer][1]) + (col - layerRects[layer][0])] * 4 + 3]], offsetX + (col - camera[0][0] / 36) * layerRects[layer][4], offsetY + (row - camera[0][1] / 36) * layerRects[layer][5], 20, this.bufferGraphics);
						}
					}
				}
			}
		}

		// The finished buffer is copied to the screen at 0,0 (TOP|LEFT).
		if (this.bufferImage != null) {
			this.graphics.drawImage(this.bufferImage, 0, 0, 20);
		}

	}

	/**
	 * Draws one rectangle from an atlas, as described by rects[frame]. The anchor and transform
	 * are passed straight to Graphics.drawRegion.
	 */
	private static void drawRegionFrame(Image[] images, int[] lookup, short[][] rects, int frame, int transform, int x, int y, int anchor, Graphics g) {
		// -1 in the first slot means a single image holds all frames
		if (lookup[0] == -1) {
			// In single-image mode, rows are {x, y, w, h} into images[lookup[1]]. Otherwise
			// rows are {slot, x, y, w, h}, and the slot picks the image through lookup.
			g.drawRegion(images[lookup[1]], rects[frame][0], rects[frame][1], rects[frame][2], rects[frame][3], transform, x, y, anchor);
		} else {
			g.drawRegion(images[lookup[rects[frame][0]]], rects[frame][1], rects[frame][2], rects[frame][3], rects[frame][4], transform, x, y, anchor);
		}

	}

	/**
	 * Shifts the buffer contents by (x, y) pixels. Example: x -36 moves everything one tile left.
	 * backGraphics, backImage, bufferImage and bufferGraphics must all be set before it runs; it
	 * does not check them.
	 */
	private void scrollBuffer(int x, int y) {
		// The buffer is copied to backImage first, because drawing bufferImage onto its own
		// Graphics cannot shift it reliably.
		this.backGraphics.drawImage(this.bufferImage, 0, 0, 20);
		// Clears this.graphics, the screen, not the buffer.
		this.fillScreen(0);
		this.bufferGraphics.drawImage(this.backImage, x, y, 20);
	}

	/**
	 * Draws the current frame of animation spriteState[5] as a list of parts. The sprite position
	 * is slots 12 and 13, with extra offsets from slots 6 and 7.
	 */
	private void drawUnitSprite(Image[] images, int[] lookup, short[][] rects, short[][][] parts, short[][][] anims, int[] spriteState, short[][] camera, Graphics g) {
		// A -1 in slot 11 hides the sprite. With no override, the position is used as a screen
		// coordinate. With one, camera[0][0..1] is subtracted as the camera origin.
		if (spriteState[11] == -1) {
			return;
		}

		short offsetX;
		short offsetY;
		if (camera == null) {
			offsetX = 0;
			offsetY = 0;
		} else {
			offsetX = camera[0][0];
			offsetY = camera[0][1];
		}

		// Ticks the animation counter in spriteState, so each call advances the animation by one
		// tick.
		int frame = pickFrame(anims, spriteState[5], spriteState);

		// anims[a][f][1] chooses a part list. Each part row is {frame rect index, dx, dy,
		// transform index}. Example: x 100, dx -10, camera x 40, slot 6 2 puts the part at 52.
		for (int i = 0; i < parts[anims[spriteState[5]][frame][1]].length; ++i) {
			drawRegionFrame(images, lookup, rects, parts[anims[spriteState[5]][frame][1]][i][0], SpriteTable.partTransforms[parts[anims[spriteState[5]][frame][1]][i][3]], spriteState[12] + parts[anims[spriteState[5]][frame][1]][i][1] - offsetX + spriteState[6], spriteState[13] + parts[anims[spriteState[5]][frame][1]][i][2] - offsetY + spriteState[7], 20, g);
		}

	}

	// advances the animation timer in spriteState[8] and returns the current frame
	private static int pickFrame(short[][][] anims, int anim, int[] spriteState) {
		// Each animation frame row starts with its duration in ticks, and the sum is one full
		// cycle. spriteState[8] counts down from totalTicks to 1 and is reloaded when it reaches 0.
		// It is stored through a byte cast, so totalTicks must stay at most 127 or the counter
		// wraps.
		int frameCount = anims[anim].length;
		int totalTicks = 0;

		for (int i = 0; i < frameCount; ++i) {
			totalTicks += anims[anim][i][0];
		}

		// Clamps a countdown left over from a longer animation into the current cycle.
		if (spriteState[8] > totalTicks) {
			spriteState[8] = (byte) totalTicks;
		}

		if (spriteState[8] > 0) {
			--spriteState[8];
			if (spriteState[8] == 0) {
				spriteState[8] = (byte) totalTicks;
			}
		} else {
			spriteState[8] = (byte) totalTicks;
		}

		// The elapsed tick is totalTicks minus the countdown, so it is always 0 to totalTicks-1.
		// Example: durations {2,3} give totalTicks 5, and the countdown runs 5,4,3,2,1. Ticks 0
		// and 1 pick frame 0, and ticks 2, 3 and 4 pick frame 1. spriteState[1] and spriteState[2]
		// receive this tick and the cycle length.
		int tick = Math.abs(spriteState[8] - totalTicks);
		spriteState[1] = (short) tick;
		spriteState[2] = (short) totalTicks;

		// Finds the first frame whose cumulative end passes tick. tick is reused to hold the
		// chosen frame index.
		int elapsed = 0;
		for (int i = 0; i < frameCount; ++i) {
			elapsed += anims[anim][i][0];
			if (tick + 1 <= elapsed) {
				tick = i;
				break;
			}
		}

		// If every duration is 0, totalTicks is 0, no frame matches, and 0 is returned as the
		// frame.
		return tick;
	}

	public final void drawSkipHint() {
		this.graphics.setColor(16777215);
		this.graphics.drawString("0键跳过", 120, 320, 33);
	}

	/**
	 * Like drawPortrait, but the caller chooses the lookup set. The sprite is drawn in screen
	 * coordinates.
	 */
	public final void drawUnitFromSet(Image[] images, int[][] imageLookup, int set, short[][] rects, short[][][] parts, short[][][] anims, int[] units) {
		drawUnitSprite(images, imageLookup[set], rects, parts, anims, units, (short[][]) null, this.graphics);
	}

	/**
	 * Draws the duel screen. It always paints the board first, then adds layers chosen by the
	 * static BattleView.turnMode. With modes -6 and -5 only the board and the sequence layer below
	 * are shown.
	 */
	public final void drawDuel(BattleView duel, Image[] images, int[][] imageLookup, short[][] rects, short[][][] parts, short[][][] anims, int[] units, Image[] markers, int introStep) {
		duel.paintBoard(this.graphics);
		if (BattleView.turnMode != -6 && BattleView.turnMode != -5) {
			// Mode -2 shows a skill call-out. openingSkill chooses the right-side choice list and
			// markers[1], or the left list and markers[0].
			if (BattleView.turnMode == -2) {
				drawUnitSprite(images, imageLookup[2], rects, parts, anims, units, (short[][]) null, this.graphics);
				this.graphics.setColor(12642);
				this.graphics.drawString("看招！", 120, 114, 33);
				if (duel.opponentBoard.openingSkill) {
					this.graphics.drawString(GameStrings.skillNames[duel.rightChoiceIds[duel.selectedIndex]], 120, 114, 17);
					this.graphics.drawImage(markers[1], 10, 142, 36);
				} else {
					this.graphics.drawString(GameStrings.skillNames[duel.leftChoiceIds[duel.selectedIndex]], 120, 114, 17);
					this.graphics.drawImage(markers[0], 10, 142, 36);
				}
			} else if (BattleView.turnMode == -1) {
				// Intro mode -1: step 3 clears to black and step 4 to white. Steps under 6 draw
				// the center backs with the sprite, and later steps draw the center tiles.
				if (introStep == 3) {
					this.fillScreen(0);
				} else if (introStep == 4) {
					this.fillScreen(16777215);
				}

				if (introStep < 6) {
					duel.paintCenterBacks(this.graphics);
					drawUnitSprite(images, imageLookup[2], rects, parts, anims, units, (short[][]) null, this.graphics);
				} else {
					duel.paintCenterTiles(this.graphics);
				}
			} else if (BattleView.turnMode != -4 && BattleView.turnMode != -5 && BattleView.turnMode != -3) {
				if (BattleView.turnMode == 0) {
					duel.paintBackTiles(this.graphics);
				} else if (BattleView.turnMode == 1) {
					duel.paintHand(this.graphics);
				} else {
					duel.paintOpponentHand(this.graphics);
					duel.paintPlayerTiles(this.graphics);
					this.graphics.drawImage(markers[0], 230, 237, 40);
					this.graphics.drawImage(markers[1], 230, 30, 24);
					duel.paintEnergy(this.graphics);
					duel.paintReadyWaits(this.graphics);
					duel.paintActionMenu(this.graphics);
					// The overlay is added only in BattleView states 7 to 9.
					if (BattleView.state == 7 || BattleView.state == 8 || BattleView.state == 9) {
						duel.paintOverlay(this.graphics);
					}
				}
			}
		}

		// Independent of turnMode. At sequenceState 2 both call-outs may show, and they share the
		// same text position.
		if (duel.sequenceState == 2) {
			drawUnitSprite(images, imageLookup[2], rects, parts, anims, units, (short[][]) null, this.graphics);
			if (duel.hasSkill) {
				this.graphics.setColor(12642);
				this.graphics.drawString("看招！", 120, 114, 33);
				this.graphics.drawString(GameStrings.skillNames[duel.leftChoices[duel.selectedIndex]], 120, 114, 17);
				this.graphics.drawImage(markers[0], 10, 142, 36);
			}

			if (duel.opponentBoard.skillUsed) {
				this.graphics.setColor(12642);
				this.graphics.drawString("看招！", 120, 114, 33);
				this.graphics.drawString(GameStrings.skillNames[duel.lastAction], 120, 114, 17);
				this.graphics.drawImage(markers[1], 10, 142, 36);
			}

			if (duel.phase == -1) {
				duel.paintLastDiscard(this.graphics);
			}
		}
	}

	private void drawHpBar(int hpValue, int x, int y) {
		this.graphics.setColor(2879207);
		// The bar scales 100 to 91 px. Example: 50 gives 4550/100 = 45 px. Values over 100 draw
		// wider than 91.
		this.graphics.fillRect(x, y, hpValue * 91 / 100, 8);
	}

	/**
	 * Paints the stacked UI pages from the bottom (index 0) up, so later pages cover earlier ones.
	 */
	public final void drawUiScreens(int hpValue) {
		for (int i = 0; i < this.uiManager.stackDepth; ++i) {
			// When the stack depth is exactly 3, page 1 is painted only if autoClose is set. Other
			// depths paint every page.
			if (this.uiManager.stackDepth != 3) {
				this.uiManager.buttons[i].paint(this.graphics, 0, 0);
				// Only a bottom page loaded from this path gets the HP bar, drawn at its child
				// label8's position.
				if (i == 0 && this.uiManager.pageStack[0].equals("/uidata/zhujiemian.uid")) {
					drawHpBar(hpValue, this.uiManager.buttons[0].findChild("label8").x, this.uiManager.buttons[0].findChild("label8").y);
				}
			} else if (i != 1 || this.uiManager.autoClose) {
				this.uiManager.buttons[i].paint(this.graphics, 0, 0);
				if (i == 0 && this.uiManager.pageStack[0].equals("/uidata/zhujiemian.uid")) {
					drawHpBar(hpValue, this.uiManager.buttons[0].findChild("label8").x, this.uiManager.buttons[0].findChild("label8").y);
				}
			}
		}

	}

	/**
	 * Covers the whole screen and draws a centered prompt string (anchor 33 at 120,160).
	 */
	private static void drawPauseScreen(Graphics g) {
		g.setColor(12888936);
		g.fillRect(0, 0, 240, 320);
		g.setColor(4401938);
		g.drawString("0键返回游戏", 120, 160, 33);
	}

	/**
	 * Called when the canvas is hidden. It asks uiManager to refresh its state.
	 */
	public final void hideNotify() {
		this.uiManager.refresh();
	}

	public final void showNotify() {
	}

	/**
	 * Any exception from the platform request is printed and swallowed, so the caller gets no
	 * failure signal.
	 */
	public final void openUrl(String url) {
		try {
			this.midlet.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void drawQuitConfirm(Image shadowImage) {
		this.fillScreen(0);
		if (shadowImage != null) {
			this.graphics.drawImage(shadowImage, 120, 160, 3);
		}

		this.graphics.setColor(16777215);
		this.graphics.drawString("是否退出游戏联网？", 120, 160, 17);
		// Soft-key labels at the bottom corners: anchor 36 (LEFT|BOTTOM) on the left and 40
		// (RIGHT|BOTTOM) on the right.
		this.graphics.drawString("是", 1, 319, 36);
		this.graphics.drawString("否", 239, 319, 40);
	}

	public final void drawInfoScreen(Image shadowImage) {
		this.fillScreen(0);
		if (shadowImage != null) {
			this.graphics.drawImage(shadowImage, 120, 160, 3);
		}

		this.graphics.setColor(16777215);
		String[] lines = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.game.example"};

		for (byte i = 0; i < lines.length; ++i) {
			// Line i sits at 160 - h + i*(h+2) for font height h. Example: h 14 gives y 146, 162
			// and 178, centered horizontally (anchor 17).
			this.graphics.drawString(lines[i], 120, 160 - this.font.getHeight() + i * (this.font.getHeight() + 2), 17);
		}

		this.graphics.drawString("确认", 1, 319, 36);
		this.graphics.drawString("退出", 239, 319, 40);
	}
}
