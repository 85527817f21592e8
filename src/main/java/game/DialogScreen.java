/*
 * Runs the in-game dialog, the note popups, the shop, item and upgrade panels, the HUD, and
 * several full-screen effects. Cursor, scroll, timer and animation state live in instance fields
 * that carry over from one frame to the next. Input handlers such as handleShopInput,
 * handleCheckout, updateEquipList and handleKeys only raise the
 * upPressed/downPressed/leftPressed/rightPressed flags. The next list draw then moves cursorRow
 * and scrollOffset and clears the flag. Item panels share GameState.selectList and move through
 * GameState.selectedOption: multiplying by 10 goes one level deeper and dividing goes back. A
 * dialog starts with startDialog, is drawn each frame by updateMessage, and steps forward through
 * advanceMessage, while notes queued with queueMessage take over the box until updatePopup
 * dismisses them.
 */
package game;

import android.KJYS.Demo;
import android.KJYS.R;
import android.compat.ui.Graphics;
import android.compat.ui.Image;
import app.game.BitmapFont;
import app.game.InputState;
import app.game.Painter;
import app.game.TextPager;
import app.game.TileMap;

import java.util.Vector;

/**
 * Holds the per-frame UI state for one GameState, which it reaches back into for selectedOption,
 * optionSub2 and closePanel.
 */
final class DialogScreen {
	static Vector sharedPool = new Vector(1, 1);
	/**
	 * Set while an expression line's actor entries are pending; updateMessage moves to the next
	 * line only once expressionCount has dropped to zero or below.
	 */
	boolean waitingExpressions;
	String[] dialogLines;
	String speakerName;
	String speechText;
	/**
	 * Holds copies of the health fields of the actor last passed to setPreview; drawHud draws its
	 * bars while previewTimer is positive, and clearEffect sets it back to null.
	 */
	Actor preview;
	/**
	 * Frames the enemy preview stays on screen; setPreview sets it to 60 and drawHud counts it
	 * down, calling clearEffect at zero.
	 */
	int previewTimer;
	/**
	 * Blink counter for a defeated preview: the frame image is drawn on even ticks, and the
	 * counter wraps to 0 after 20.
	 */
	int blinkTick;
	/**
	 * Colour that drawBackground fills the whole screen with while fadeActive is set; setFade sets
	 * both together.
	 */
	int fadeColor;
	/**
	 * Phase of the banner drawn by drawTicker: 0 idle, 1 unfolding, 2 holding, 3 folding, 4
	 * pausing before the next cycle.
	 */
	int tickerState;
	/**
	 * Counter whose meaning depends on tickerState: band height in pixels while unfolding or
	 * folding, frames elapsed while holding or pausing.
	 */
	int tickerProgress;
	/**
	 * Cycles still to play. A start value n of 1 or more plays n cycles. A start of 0 is
	 * decremented to -1 after the first cycle and, like any negative value, is never decremented
	 * again, so the banner repeats until resetList.
	 */
	int tickerLoops;
	String[] tickerLines;
	String[] creditLines;
	/**
	 * Vertical offset of the text drawn by drawSideText, kept between -(scrollMax - scrollRange)
	 * and 0 by pageUp and pageDown.
	 */
	int scrollX;
	/**
	 * Total height of the lines laid out by the last drawSideText call; pageUp and pageDown read
	 * it and then zero it, so each needs a fresh draw before it can scroll again.
	 */
	int scrollMax;
	/**
	 * Time of the previous drawStatCounter call, in System.currentTimeMillis units; a gap of 2000
	 * ms or more restarts comboCount.
	 */
	long lastComboTime;
	int comboCount;
	private int markerTimer;
	private int markerX;
	private int markerY;
	private int markerFrame;
	/**
	 * Rows for drawOptionList: three ints per row when shopKind is 0 or 1 (NPC name index, name
	 * index, name group), or one item id per row when shopKind is 2.
	 */
	private int[] pageList;
	/**
	 * Animated panel size, shared by drawChoiceMenu, drawStageIntro and updatePopup. Each grows it
	 * a step per frame until the target size is reached, and each closing path sets it back to 0
	 * so the next panel animates open again.
	 */
	int panelWidth;
	int panelHeight;
	/**
	 * Selects the menu: handleMenu reads its title at Strings.menuTitles[menuId * 3], and
	 * updateChoice reads its options at Strings.menuItems[menuId].
	 */
	int menuId;
	/**
	 * Item id described, equipped or counted by drawStageIntro.
	 */
	int stageId;
	boolean showStageIntro;
	/**
	 * Cycles 0 to 3 while a note is fully open; the frame checked is spinPhase / 2 + 16, so each
	 * of frames 16 and 17 lasts two ticks.
	 */
	int spinPhase;
	int textId;
	int lineIndex;
	/**
	 * startDialog matches the whole value to choose where the lines come from, while
	 * advanceMessage uses only the last digit (dialogType % 10) to choose the action run after the
	 * last line.
	 */
	int dialogType;
	/**
	 * Incremented once per entry of an expression line; something outside this class must lower it
	 * before updateMessage will move on.
	 */
	int expressionCount;
	/**
	 * Set by a black-screen speaker tag; updateMessage then fills the screen and draws the speech
	 * in plain centred text.
	 */
	boolean blackScreen;
	final int baseX;
	final int borderColor;
	final int fillColor;
	final int baseY;
	final int highlightColor;
	/**
	 * Row of the highlight within the visible window; getSelectedIndex adds scrollOffset to get
	 * the index into the full list.
	 */
	private int cursorRow;
	/**
	 * Index of the first list entry shown. In the grid of drawItemList it moves in steps of 5, one
	 * row at a time.
	 */
	private int scrollOffset;
	/**
	 * Pending one-step move requests. Input handlers set them, and the next list draw applies and
	 * clears them, so a request raised when no list is drawn waits until one is.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	/**
	 * Highlighted row of drawChoiceMenu; reset to 0 on confirm or cancel.
	 */
	int choiceIndex;
	/**
	 * Set by setMenuMode; handleMenu clears it once the prompt resolves, except for a confirmed
	 * menuId other than 0 or 1.
	 */
	boolean confirmPending;
	/**
	 * Highlighted option shared by promptChoice (0 or 1, chosen with left/right) and updateChoice
	 * (0 to length - 1); both reset it to 0 when they resolve.
	 */
	int optionIndex;
	/**
	 * Option confirmed in updateChoice, or -1 while nothing has been chosen; openChoice and
	 * closeChoice set it back to -1.
	 */
	int optionChosen;
	boolean menuPending;
	/**
	 * State of drawWrappedText's auto-scroll: 0 at the top waiting for a tap, 1 scrolling down, 2
	 * at the bottom waiting for a tap, 3 scrolling back up.
	 */
	int scrollPos;
	/**
	 * Current scroll of drawWrappedText in pixels, between 0 and the text's overflow height.
	 */
	int scrollState;
	/**
	 * True while textLog may hold a note; updatePopup clears it once it finds every slot empty.
	 */
	boolean hasNotes;
	/**
	 * Notes shown one at a time by updatePopup, filled into the first null slot by queueMessage.
	 */
	String[] textLog;
	/**
	 * True from startDialog until advanceMessage passes the last line; while it is set,
	 * startDialog ignores new dialogs and drawTicker and drawHud stay hidden.
	 */
	boolean messageOpen;
	/**
	 * Portrait layout for the current line, chosen by showCurrentMessage from the speaker tag and
	 * read by updateMessage. portraitLeft also moves the name and speech text to the left layout.
	 */
	boolean showPortrait;
	boolean portraitLeft;
	boolean altPortrait;
	boolean npcPortrait;
	/**
	 * -1 when idle; resetBlink sets it to 0 and drawBlink steps it through 0 to 3 before returning
	 * it to -1.
	 */
	private int blinkStep;
	/**
	 * Frames left in the short flash started by requestFlash; tickFlash counts it down.
	 */
	private int flashCount;
	/**
	 * Full-screen fill chosen by startFlash (12, 13 or 14), or -1 for none; it is drawn every
	 * tickFlash call until clearLock removes it.
	 */
	private int flashType;
	/**
	 * Index that started the current flashType; only clearLock with the same index, or with a
	 * negative one, ends it.
	 */
	private int flashOwner;
	/**
	 * Index that froze the tile map state through setPauseIndex, or -1; clearLock with the same
	 * index calls TileMap.freeze.
	 */
	private int pausedTile;
	/**
	 * Index holding the lock taken by takeLock, or -1 when free.
	 */
	private int lockedIndex;
	int portraitFrame;
	int portraitDelay;
	/**
	 * Frame counter for drawCells; each digit switches between its two frames every 3 ticks.
	 */
	int animCounter;
	/**
	 * Row of GameState.scriptCommands whose input drawCells waits for, or -1 when none.
	 */
	int pendingEvent;
	/**
	 * True once setDigits has stored a value; further values are ignored until a negative value
	 * clears it.
	 */
	boolean digitsReady;
	/**
	 * Decimal digits stored by setDigits, ones first.
	 */
	int[] digits;
	int digitOwner;
	boolean previewChanged;
	/**
	 * Action given to setDrawAction; drawPending applies it once Painter.drawFade stops returning
	 * true, then resets it to 0.
	 */
	int pendingPaint;
	boolean fadeActive;
	final int maxVisibleLines;
	int tileX;
	int tileY;
	int tileCount;
	int targetActor;
	int rowStart;
	int rowEnd;
	/**
	 * Shop list id passed to Game.getListLength, Game.getItemValue and Game.getAttribute; it also
	 * picks the layout of drawOptionList and the frame checked there.
	 */
	int shopKind;
	/**
	 * Quantity shown in drawPurchaseDialog; it starts at 1 and returns to 1 on confirm or cancel.
	 */
	short buyCount;
	int totalPrice;
	int stockLeft;
	final byte[] lookupTable;
	final byte[] lookupIndexTable;
	final byte[] lookupKeys;
	byte lastLookup;
	int lookupCounter;
	/**
	 * Thirty sprite slots of seven ints: [0] kind (0 means free), [1] x, [2] frame, [3] ticks in
	 * the current frame, [4] x speed, [5] y speed, [6] y.
	 */
	int[][] effectTable;
	int spawnTimer;
	final String[] soundNames;
	/**
	 * Height of the black bars at the top and bottom of the credits, growing to 30 in phase 0 and
	 * shrinking to 0 in phase 1.
	 */
	int creditFade;
	/**
	 * Pixels the credit lines have moved up so far, 2 per frame.
	 */
	int creditScroll;
	/**
	 * 0 while the credits roll, 1 while the bars close before the previous screen state is
	 * restored.
	 */
	int creditPhase;
	int creditTop;
	/**
	 * Visible height of drawSideText's text; pageUp and pageDown scroll only when scrollMax is
	 * larger than this.
	 */
	int scrollRange;
	int comboStep;
	boolean comboFlag;
	int gridIndex;
	int gridSelected;
	int gridColumns;
	int cellWidth;
	int cellHeight;
	int cellGap;
	int gridLeft;
	int gridRow;
	int gridCol;
	int buttonWidth;
	int buttonHeight;
	int buttonGap;
	int buttonLeft;
	int buttonCount;
	boolean menuOpen;
	boolean plateImage;
	boolean pauseMask;
	boolean inputLocked;
	int fadeTimer;
	int resultBonus;
	// The quick item: quickItems[quickItemIndex[quickSelection]] is its item id.
	int[] quickItems = new int[1];
	int[] quickItemIndex = new int[1];
	int quickSelection;
	boolean won;
	int quickItem;
	/**
	 * Owner whose selectedOption, optionSub, optionSub2, closePanel and resetStage the panel
	 * handlers use.
	 */
	private GameState gameState;

	DialogScreen(GameState gameState) {
		this.baseX = 0;
		this.borderColor = 13428728;
		this.fillColor = 5294815;
		this.baseY = 0;
		this.highlightColor = 15259487;
		this.cursorRow = 0;
		this.scrollOffset = 0;
		this.upPressed = false;
		this.downPressed = false;
		this.leftPressed = false;
		this.rightPressed = false;
		this.choiceIndex = 0;
		this.confirmPending = false;
		this.optionIndex = 0;
		this.optionChosen = -1;
		this.menuPending = false;
		this.scrollPos = 0;
		this.scrollState = 0;
		this.hasNotes = false;
		// Ten note slots; queueMessage drops a note when all of them are taken.
		this.textLog = new String[10];
		this.messageOpen = false;
		this.showPortrait = false;
		this.portraitLeft = false;
		this.altPortrait = false;
		this.npcPortrait = false;
		this.blinkStep = -1;
		this.flashCount = 0;
		this.flashType = -1;
		this.flashOwner = -1;
		this.pausedTile = -1;
		this.lockedIndex = -1;
		this.portraitFrame = 0;
		this.portraitDelay = 0;
		this.animCounter = 0;
		this.pendingEvent = -1;
		this.digitsReady = false;
		this.digits = new int[4];
		this.digitOwner = 0;
		this.previewChanged = false;
		this.pendingPaint = 0;
		this.fadeActive = false;
		this.maxVisibleLines = 10;
		this.tileX = 0;
		this.tileY = 0;
		this.tileCount = 0;
		this.targetActor = 0;
		this.rowStart = 0;
		this.rowEnd = 0;
		this.shopKind = 0;
		this.buyCount = 1;
		this.totalPrice = 0;
		this.stockLeft = 0;
		final byte[] array = new byte[50];
		array[0] = -1;
		array[1] = -1;
		array[3] = -1;
		array[4] = -1;
		array[5] = -1;
		array[6] = -1;
		array[7] = -1;
		array[8] = -1;
		array[9] = -1;
		array[10] = -1;
		array[12] = 1;
		array[13] = -1;
		array[14] = -1;
		array[16] = -1;
		array[17] = -1;
		array[18] = 1;
		array[19] = 1;
		array[20] = -1;
		array[21] = -1;
		array[22] = 4;
		array[23] = 3;
		array[24] = -1;
		array[25] = -1;
		array[26] = 2;
		array[27] = -1;
		array[28] = -1;
		array[29] = -1;
		array[30] = -1;
		array[31] = -1;
		array[32] = -1;
		array[33] = 3;
		array[34] = -1;
		array[35] = -1;
		array[36] = 2;
		array[37] = -1;
		array[38] = -1;
		array[39] = 3;
		array[40] = -1;
		array[41] = -1;
		array[42] = -1;
		array[43] = -1;
		array[44] = -1;
		array[45] = 2;
		array[46] = -1;
		array[47] = -1;
		array[48] = -1;
		array[49] = -1;
		this.lookupTable = array;
		final byte[] array2 = new byte[50];
		array2[0] = -1;
		array2[1] = -1;
		array2[2] = 1;
		array2[3] = -1;
		array2[4] = -1;
		array2[5] = -1;
		array2[6] = -1;
		array2[7] = -1;
		array2[8] = -1;
		array2[9] = -1;
		array2[10] = -1;
		array2[11] = 2;
		array2[12] = 4;
		array2[13] = -1;
		array2[14] = -1;
		array2[15] = 3;
		array2[16] = -1;
		array2[17] = -1;
		array2[18] = 5;
		array2[19] = 6;
		array2[20] = -1;
		array2[21] = -1;
		array2[23] = 10;
		array2[24] = -1;
		array2[25] = -1;
		array2[26] = 7;
		array2[27] = -1;
		array2[28] = -1;
		array2[29] = -1;
		array2[30] = -1;
		array2[31] = -1;
		array2[32] = -1;
		array2[33] = 11;
		array2[34] = -1;
		array2[35] = -1;
		array2[36] = 8;
		array2[37] = -1;
		array2[38] = -1;
		array2[39] = 12;
		array2[40] = -1;
		array2[41] = -1;
		array2[42] = -1;
		array2[43] = -1;
		array2[44] = -1;
		array2[45] = 9;
		array2[46] = -1;
		array2[47] = -1;
		array2[48] = -1;
		array2[49] = -1;
		this.lookupIndexTable = array2;
		this.lookupKeys = new byte[] { 2, 11, 12, 15, 18, 19, 22, 23, 26, 33, 36, 39, 45 };
		this.lastLookup = 0;
		this.lookupCounter = 0;
		// One row per sprite slot; see the field comment for the meaning of the seven columns.
		this.effectTable = new int[30][7];
		this.spawnTimer = 0;
		this.soundNames = new String[] { "cg.mid", "menu.mid", "gate.mid",
				"battle.mid", "fail.mid", "ui.wav", "systemOK.wav",
				"attack1.wav", "attack2.wav", "attacknull.wav",
				"systemworning.wav", "win.wav", "baoqi.wav", "button.wav" };
		this.creditFade = 0;
		this.creditScroll = 0;
		this.creditPhase = 0;
		this.creditTop = 0;
		this.scrollRange = 0;
		this.comboStep = 0;
		this.comboFlag = false;
		this.gridIndex = 0;
		this.gridSelected = -1;
		this.gridColumns = 5;
		this.cellWidth = 80;
		this.cellHeight = 35;
		this.cellGap = 20;
		// The grid is centred in an 800-px width, and the shift is applied after the subtraction:
		// (800 - 5 * (80 + 30)) >> 1 = 250 >> 1 = 125.
		this.gridLeft = 800 - this.gridColumns * (this.cellWidth + 30) >> 1;
		this.gridRow = 0;
		this.gridCol = 0;
		this.buttonWidth = 136;
		this.buttonHeight = 40;
		this.buttonGap = 140;
		// Two buttons plus a 120-px gap, centred: (800 - 272 - 120) >> 1 = 408 >> 1 = 204.
		this.buttonLeft = 800 - this.buttonWidth * 2 - 120 >> 1;
		this.buttonCount = 6;
		this.gameState = gameState;
	}

	/**
	 * Builds GameState.selectList from the positions in item list 0 whose flags share any bit with
	 * 0x780 and that Game.isItemValid accepts. It makes two passes with the same test: the first
	 * counts so the array is exactly the right size, the second fills it.
	 */
	static void buildItemIndex() {
		int size = 0;

		/* Count valid items matching the 0x780 type mask */
		for (int i = 0; i < Game.getItemCount(); ++i) {
			if ((Game.itemFlags(Game.getItemValue(0, i)) & 0x780) != 0
					&& Game.isItemValid(Game.getItemValue(0, i))) {
				++size;
			}
		}

		// With no matches, the old selectList is left as it was rather than replaced by an empty
		// array.
		if (size == 0) {
			return;
		}

		GameState.selectList = new short[size];
		size = 0;
		for (short i = 0; i < Game.getItemCount(); ++i) {
			if ((Game.itemFlags(Game.getItemValue(0, i)) & 0x780) != 0
					&& Game.isItemValid(Game.getItemValue(0, i))) {
				GameState.selectList[size++] = i;
			}
		}
	}

	public static boolean isAvailable() {
		return true;
	}

	/**
	 * Looks up one field of an animation row. Only set 1 has a table; any other set returns 0.
	 * frame must be 0 to 9. Field 0 is the frame count, field 1 the ticks per frame, and field 2
	 * the kind the sprite becomes after its last frame.
	 */
	private static int lookupFrame(int set, int frame, int field) {
		int result = 0;
		switch (set) {
		case 1: {
			/* Animation frame table (rows with 3 fields) */
			final int[][] frameTable = { { 10, 4, 0 }, { 10, 4, 0 },
					{ 10, 4, 0 }, { 10, 4, 0 }, { 10, 4, 0 }, { 10, 4, 0 },
					{ 10, 5, 0 }, { 10, 5, 0 }, { 10, 5, 0 }, { 10, 5, 0 } };

			// For set 1, frames 0 to 5 last 4 ticks and frames 6 to 9 last 5. Because the next
			// kind is 0, a sprite frees its slot after 6 * 4 + 4 * 5 = 44 ticks unless it leaves
			// the screen first.
			result = frameTable[frame][field];
		}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Works in two modes on the same fields. With handleInput false it draws a centred panel that
	 * grows by a quarter of its size per call and lists the rows once fully grown. With
	 * handleInput true it reads keys only once the panel is fully grown. It returns the chosen row
	 * on confirm, -2 on cancel, and -1 otherwise.
	 */
	private int drawChoiceMenu(Graphics graphics, String[] items, int width, boolean handleInput) {
		final int height = items.length * 24 + 8;
		int stateValue = -1;
		if (!handleInput) {
			// Integer quarters: width 128 with 3 rows (height 3 * 24 + 8 = 80) grows by 32 and 20,
			// so the panel is full on the fourth call; sizes that are not multiples of 4 need a
			// fifth call, and the draw size is clamped.
			this.panelWidth += width / 4;
			this.panelHeight += height / 4;
			final int drawWidth = this.panelWidth > width ? width : this.panelWidth;
			final int drawHeight = this.panelHeight > height ? height : this.panelHeight;
			// The shift binds after the subtraction, so this is (480 - drawHeight) / 2, which
			// centres the panel vertically; the x coordinate above centres it in 800 px the same
			// way.
			final int top = 480 - drawHeight >> 1;
			Painter.drawRoundImage(GameState.graphics, GameState.actorImages[36],
					800 - drawWidth >> 1, top, drawWidth, drawHeight, 16, 16);
			if (this.panelWidth >= width && this.panelHeight >= height) {
				for (int i = 0; i < items.length; ++i) {
					int rowWidth = BitmapFont.measure(items[i]) + 8 + 24;
					// Rows are clamped to 8 px inside the panel, so a long label is not allowed to
					// widen its bar past the panel edge.
					if (rowWidth > drawWidth - 8) {
						rowWidth = drawWidth - 8;
					}
					if (this.choiceIndex == i) {
						// The highlighted bar is 8 px wider and shifted 4 px left so it stays
						// centred on the same axis as the plain bars.
						Painter.drawGradient(graphics, 800 - rowWidth - 8 >> 1, top + 4
								+ this.choiceIndex * 24, rowWidth + 8, 24, new int[] {
								5640552, 16308027, 1674639 });
						TextPager.drawText(graphics, items[i],
								-1,
								top + 4 + i * 24 + (24 - BitmapFont.lineHeight >> 1),
								16777215, 0, 20);
					} else {
						Painter.drawGradient(graphics, 800 - rowWidth >> 1, top + 4 + i
								* 24, rowWidth, 24, new int[] { 5640552, 13681920,
								1470834 });
						TextPager.drawText(graphics, items[i],
								-1,
								top + 4 + i * 24 + (24 - BitmapFont.lineHeight >> 1),
								16777215, 0, 20);
					}
				}
			}
		} else if (this.panelWidth >= width && this.panelHeight >= height) {
			if (GameState.isKeyPressed(49184)) {
				stateValue = this.choiceIndex;
				this.choiceIndex = 0;
				// Setting the size back to 0 makes the next drawChoiceMenu open animate from
				// nothing, and it also stops input until that animation finishes.
				this.panelWidth = 0;
				this.panelHeight = 0;
			} else if (GameState.isKeyPressed(65536)) {
				this.choiceIndex = 0;
				stateValue = -2;
				this.panelWidth = 0;
				this.panelHeight = 0;
			} else if (GameState.isKeyPressed(1028)) {
				if (this.choiceIndex > 0) {
					--this.choiceIndex;
				}
			} else if (GameState.isKeyPressed(2304)
					&& this.choiceIndex < items.length - 1) {
				++this.choiceIndex;
			}
		}
		return stateValue;
	}

	/**
	 * Icons sit in a sheet 10 per row, 16 px each; for example icon 23 is read from column 3, row
	 * 2, at source (48, 32). A negative index draws nothing.
	 */
	private static void drawItemIcon(Image image, int x, int y, int itemId) {
		final int icon = Game.getIconIndex(itemId);
		if (icon >= 0) {
			Painter.drawImageRegion(GameState.graphics, image, x, y, 16, 16,
					icon % 10 * 16, icon / 10 * 16);
		}
	}

	/**
	 * Passes 0 as the last drawImageAlt argument when unmirrored is true and 1 otherwise.
	 */
	private static void drawPortrait(Image image, int x, int y, boolean unmirrored) {
		if (unmirrored) {
			Painter.drawImageAlt(GameState.graphics, image, x, y, 0);
		} else {
			Painter.drawImageAlt(GameState.graphics, image, x, y, 1);
		}
	}

	/**
	 * Clears the box, wraps the text to the width, and draws every line. When the text is taller
	 * than the box, each tap moves it through a four-step cycle: wait at the top, scroll down 2 px
	 * per frame, wait at the bottom, scroll back up.
	 */
	private void drawWrappedText(String string, int x, int y, int width,
			int height) {
		if (string == null) {
			return;
		}
		Painter.clearRect(GameState.graphics, x, y, width, height);
		final String[] lines = TextPager.wrapText(string, width);
		if (lines == null) {
			return;
		}
		// Overflow is measured with a 1-px gap per line: for example 6 lines at lineHeight 12 take
		// 78 px, so in a 50-px box the overflow is 28 and one scroll takes 14 frames.
		final int overflow = lines.length * (BitmapFont.lineHeight + 1)
				- height;
		if (overflow > 0) {
			// The offset is applied before the state update, so the lines drawn this frame use the
			// previous frame's scroll.
			y -= this.scrollState;
			switch (this.scrollPos) {
			case 0:
			case 2:
				if (InputState.isTapped(10)) {
					++this.scrollPos;
				}
				break;
			case 1:
				this.scrollState += 2;
				if (this.scrollState >= overflow) {
					this.scrollState = overflow;
					this.scrollPos = 2;
				}
				break;
			case 3:
				this.scrollState -= 2;
				if (this.scrollState <= 0) {
					this.scrollState = 0;
					this.scrollPos = 0;
				}
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < lines.length; ++i) {
			Painter.drawText(GameState.graphics, lines[i], 0, x,
					y + (BitmapFont.lineHeight + 1) * i, 20);
		}
	}

	/**
	 * Draws paged text centred in 800 px. The condition groups as ((dpadTrigger && key) ||
	 * skipRequested), so advanceReveal runs, and its result is returned, only on that key with
	 * dpadTrigger set or on a skip request.
	 */
	static boolean drawBanner(String string, int y, int width,
			int height, boolean dpadTrigger) {
		TextPager.drawPagedText(GameState.graphics, string, 16777215,
				800 - width >> 1, y, width, height);
		return dpadTrigger && GameState.isKeyPressed(49184)
				|| GameState.skipRequested ? TextPager
				.advanceReveal() : false;
	}

	/**
	 * Ends the current line: it clears the per-line flags and any portrait animation, then either
	 * parses the next line or, past the last one, closes the dialog and runs its end action.
	 */
	private void advanceMessage() {
		++this.lineIndex;
		this.blackScreen = false;
		this.waitingExpressions = false;
		if (this.showPortrait) {
			// The portrait animation is released here so each line starts without one; the next
			// line's tag decides whether to show a portrait again.
			GameState.releaseAnim(GameState.pendingAction);
			GameState.pendingAction = null;
			this.showPortrait = false;
			this.npcPortrait = false;
			this.altPortrait = false;
			this.portraitFrame = 0;
		}
		System.gc();
		if (this.lineIndex >= this.dialogLines.length) {
			this.lineIndex = 0;
			this.messageOpen = false;
			this.dialogLines = null;
			// Clearing the latched tap keeps the input that closed the dialog from acting again on
			// the next screen.
			GameState.inputLatched = false;
			// Only the last digit counts, so for example dialogType 14 triggers sendEvent(2), just
			// as 4 does; 3 and 9 do nothing.
			switch (this.dialogType % 10) {
			case 0:
				break;
			case 1:
				// For task dialogs, textId is the task id reported to TaskManager.
				TaskManager.onTaskProgress(this.textId);
				break;
			case 2:
				TaskManager.completeTask(this.textId);
				break;
			case 4:
				Demo.instance.sendEvent(2);
				break;
			case 5:
				Demo.instance.sendEvent(4);
				break;
			case 6:
				Demo.instance.sendEvent(5);
				break;
			case 7:
				Demo.instance.sendEvent(1);
				break;
			case 8:
				Demo.instance.sendEvent(6);
				break;
			default:
				break;
			}
			// Paging is reset so the next text shown starts from its first page.
			TextPager.resetPaging(false);
		} else {
			this.showCurrentMessage();
		}
	}

	/**
	 * Parses the line at lineIndex into speakerName and speechText and sets the display mode from
	 * the speaker. Lines without a separator keep speakerName null, and updateMessage then draws
	 * the speech in a plain box with no name. Fixed tags act as commands: "提示" turns the speech
	 * into a note, "表情" sets actor expressions, "黑屏" switches to the black screen, and
	 * Strings.speakerTags select the portrait layout.
	 */
	private void showCurrentMessage() {
		this.speakerName = splitSpeaker(this.dialogLines[this.lineIndex])[0];
		this.speechText = splitSpeaker(this.dialogLines[this.lineIndex])[1];
		if (this.speakerName == null) {
			return;
		}
		Game.log("Dalog-Name:" + this.speakerName);
		if (this.speakerName.equals("提示")) {
			this.queueMessage(this.speechText);
		} else if (this.speakerName.equals("表情")) {
			Game.log("表情：");
			// The speech holds "&"-separated entries, each an NPC name and a speak type joined by
			// Strings.symbols[0]. Every entry bumps expressionCount, and the dialog waits until that
			// count drops again.
			final String[] splitText = TextPager.splitText(this.speechText, "&");
			for (int i = 0; i < splitText.length; ++i) {
				Game.log("Data-" + splitText[i]);
				final String[] npcAndType = TextPager.splitText(splitText[i],
						Strings.symbols[0]);
				Game.log(" NPC-" + npcAndType[0] + " Type-" + npcAndType[1]);
				// findNpcId or findSpeakType may return -1 when nothing matches, and that -1 is
				// passed to setEntry unchanged.
				GameState.actorMap.setEntry(findNpcId(npcAndType[0]),
						findSpeakType(npcAndType[1]));
				++this.expressionCount;
				this.waitingExpressions = true;
			}
		} else if (this.speakerName.equals("黑屏")) {
			this.blackScreen = true;
		} else if (this.speakerName.equals(Strings.speakerTags[0])) {
			this.showPortrait = true;
			this.portraitLeft = true;
		} else if (this.speakerName.equals(Strings.speakerTags[1])) {
			this.showPortrait = true;
			this.portraitLeft = false;
		} else if (this.speakerName.equals(Strings.speakerTags[2])) {
			this.showPortrait = true;
			this.altPortrait = true;
			this.portraitLeft = false;
		} else if (this.speakerName.equals(Strings.speakerTags[3])) {
			// speakerTags[3] clears every portrait flag, so the line is drawn with the box alone.
			this.showPortrait = false;
			this.portraitLeft = false;
			this.npcPortrait = false;
			this.altPortrait = false;
		} else {
			// Any other speaker name gets the NPC portrait on the right.
			this.npcPortrait = true;
			this.portraitLeft = false;
		}
	}

	private static String[] splitSpeaker(String text) {
		final String[] splitText = new String[2];
		// The text after the separator starts one character past its index, so Strings.symbols[0] must
		// be a single character. A longer separator would leave its tail at the front of the
		// speech text.
		final int separatorIndex = text.indexOf(Strings.symbols[0]);
		if (separatorIndex >= 0) {
			splitText[0] = text.substring(0, separatorIndex);
			splitText[1] = text.substring(separatorIndex + 1);
		} else {
			// With no separator, the whole text becomes the speech and the null name tells
			// showCurrentMessage and updateMessage that there is no speaker.
			splitText[0] = null;
			splitText[1] = text;
		}
		return splitText;
	}

	private static int findNpcId(String npcName) {
		for (int i = 0; i < Strings.npcNames.length; ++i) {
			if (npcName.equals(Strings.npcNames[i])) {
				Game.log("set speak to npc " + npcName + " ID=" + i);
				// The result is an actor slot index, not the name index. Only actors in
				// [firstNpcSlot, lastNpcSlot) with flags[3] set and a matching secondaryParam count. If a
				// name matches but no actor is found, later entries with the same name are still
				// tried before -1 is returned.
				for (int j = GameState.actorMap.firstNpcSlot; j < GameState.actorMap.lastNpcSlot; ++j) {
					if (GameState.actors[j] != null
							&& GameState.actors[j].flags[3]
							&& GameState.actors[j].secondaryParam == i) {
						Game.log("set speak to npc ID=" + i + "---OK");
						return j;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Starts a horizontal shake only when neither shake counter is running, so a shake cannot be
	 * extended or restarted while one is active.
	 */
	static void startHorizontalShake(int amount) {
		if (GameState.shakeYCount == 0 && GameState.shakeXCount == 0) {
			GameState.shakeYCount += 0;
			GameState.shakeXCount += 6;
			GameState.shakeAmount = amount;
		}
	}

	/**
	 * Starts a vertical shake only when both counters are zero; the amount is doubled, so amount 3
	 * adds 6 to shakeRemain and shakeTotal, and duration becomes shakeDamping.
	 */
	static void startVerticalShake(int amount, int duration) {
		if (GameState.shakeRemain == 0 && GameState.shakeTotal == 0) {
			final int n2 = amount << 1;
			GameState.shakeRemain += n2;
			GameState.shakeTotal += n2;
			GameState.shakeDamping = duration;
		}
	}

	/** Find speak type ID by matching display string; returns -1 if not found. */
	private static int findSpeakType(String speakTypeName) {
		for (int i = 0; i < Strings.speakTypes.length; ++i) {
			if (speakTypeName.equals(Strings.speakTypes[i])) {
				Game.log("set speak to Type " + speakTypeName + "-ID=" + i
						+ "---OK");
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only logs when sprite sheet imgId is missing; nothing is drawn.
	 */
	static void checkFrame(int imgId, int frameIdx) {
		warnMissingFrame(imgId, frameIdx);
	}

	/**
	 * Checks that sheet 12 is loaded for the frames the menu uses, then draws one frame from
	 * cloudImage at (380, 332) with Game.paletteIndex. dpadTrigger changes only which frame number
	 * is checked.
	 */
	static void drawMenuFrame(boolean dpadTrigger) {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 70);
		warnMissingFrame(12, 71);
		warnMissingFrame(12, 41);
		warnMissingFrame(12, 42);
		Painter.drawFrame(GameState.graphics,
				GameState.cloudImage, Game.paletteIndex, 380, 332, 7, 7, 0);
		if (dpadTrigger) {
			warnMissingFrame(12, 72);
		} else {
			warnMissingFrame(12, 73);
		}
	}

	/**
	 * Logs an error when the sheet at imgId is null. It draws nothing, so callers that use it for
	 * frames produce only log output when the sheet is missing.
	 */
	private static void warnMissingFrame(int imgId, int frame) {
		if (GameState.spriteSheets[imgId] == null) {
			Game.log("DrawUImuster ERR: imgID=" + imgId + " Frame=" + frame);
		}
	}

	/**
	 * Builds GameState.selectList from item ids 0 to getSlotCount() - 1 whose flags contain every
	 * bit of a mask. Type 0 accepts any mask from index 1 on, 1 only mask 0, 2 only mask 1, and 3
	 * any mask from index 2 on. The break after the first match adds each item once even when
	 * several masks fit.
	 */
	static void filterItems(int typeIndex) {
		final int[] typeBits = { 20, 132, 260, 2052, 516, 1028 };
		int matchCount = 0;
		for (int itemId = 0; itemId < Game.getSlotCount(); ++itemId) {
			final int itemBits = Game.itemFlags(itemId);
			switch (typeIndex) {
			case 0:
				for (int j = 1; j < typeBits.length; ++j) {
					// All bits must be present: mask 132 needs both bit 128 and bit 4, so flags
					// 0x84 match but 0x80 alone does not.
					if ((typeBits[j] & itemBits) == typeBits[j]) {
						++matchCount;
						break;
					}
				}
				break;
			case 1:
				if ((typeBits[0] & itemBits) == typeBits[0]) {
					++matchCount;
				}
				break;
			case 2:
				if ((typeBits[1] & itemBits) == typeBits[1]) {
					++matchCount;
				}
				break;
			case 3:
				for (int j = 2; j < typeBits.length; ++j) {
					if ((typeBits[j] & itemBits) == typeBits[j]) {
						++matchCount;
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		// With no matches selectList keeps its previous contents; the count and fill passes use
		// the same tests, so writeIndex ends exactly at matchCount.
		if (matchCount == 0) {
			return;
		}
		GameState.selectList = new short[matchCount];
		int writeIndex = 0;
		for (int itemId = 0; itemId < Game.getSlotCount(); ++itemId) {
			final int itemBits = Game.itemFlags(itemId);
			switch (typeIndex) {
			case 0:
				for (int j = 1; j < typeBits.length; ++j) {
					if ((typeBits[j] & itemBits) == typeBits[j]) {
						GameState.selectList[writeIndex++] = (short) itemId;
						break;
					}
				}
				break;
			case 1:
				if ((typeBits[0] & itemBits) == typeBits[0]) {
					GameState.selectList[writeIndex++] = (short) itemId;
				}
				break;
			case 2:
				if ((typeBits[1] & itemBits) == typeBits[1]) {
					GameState.selectList[writeIndex++] = (short) itemId;
				}
				break;
			case 3:
				for (int j = 2; j < typeBits.length; ++j) {
					if ((typeBits[j] & itemBits) == typeBits[j]) {
						GameState.selectList[writeIndex++] = (short) itemId;
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Moves the offset one step per call, adding shakeAmount on odd counts and subtracting it on
	 * even counts. Starting from 4 steps, the offset goes -a, 0, -a, 0, so an even count ends
	 * where it started.
	 */
	static void updateShake() {
		if (GameState.shakeXSteps > 0) {
			GameState.shakeOffsetX += (GameState.shakeXSteps % 2 == 1 ? GameState.shakeAmount
					: -GameState.shakeAmount);
			--GameState.shakeXSteps;
		}
		if (GameState.shakeYSteps > 0) {
			GameState.shakeOffsetY += (GameState.shakeYSteps % 2 == 1 ? GameState.shakeAmount
					: -GameState.shakeAmount);
			--GameState.shakeYSteps;
		}
	}

	/**
	 * Returns whether the fade fill was drawn, so the caller can skip drawing what would be
	 * covered.
	 */
	final boolean drawBackground() {
		if (this.fadeActive) {
			Painter.fillRect(GameState.graphics, 0, 0, 800, 480,
					this.fadeColor);
		}
		return this.fadeActive;
	}

	/**
	 * Works only while markerTimer is between 1 and 9; it toggles markerFrame between 0 and 1 and
	 * checks the matching frames of sheet 12. Nothing here changes markerTimer.
	 */
	final void tickAnimation() {
		if (this.markerTimer <= 0 || this.markerTimer >= 10) {
			return;
		}
		warnMissingFrame(12, this.markerFrame + 5);
		warnMissingFrame(12, 10);
		++this.markerFrame;
		this.markerFrame %= 2;
	}

	/**
	 * Handles the pause keys only on screen state 7, and not while a cutscene plays with busy at
	 * 0. Key 65536 opens the pause menu with the task notice only while the player's HP is
	 * positive, and key 32768 opens it and stops all sounds.
	 */
	final void handleInput() {
		if (GameState.cutscenePlaying && GameState.busy == 0
				|| GameState.screenState != 7) {
			return;
		}
		if (GameState.isKeyPressed(65536)) {
			if (Game.getHp(Game.playerId) > 0) {
				TextPager.resetPaging(false);
				GameState.openPauseMenuWithTaskNotice();
			}
		} else if (GameState.isKeyPressed(32768)) {
			GameState.openPauseMenu();
			SoundManager.stopSound(-1);
		} else if (!GameState.isKeyPressed(262144)) {
			GameState.isKeyPressed(524288);
		}
	}

	/**
	 * Input half of the filter choice; drawPrompt is the drawing half. Both pass width 128, which
	 * the fully-open check in drawChoiceMenu compares against. A cancel closes the panel, and a
	 * chosen row builds the filtered list.
	 */
	final void handleSelection() {
		final int runValue = this.drawChoiceMenu(
				GameState.graphics, Strings.getChoices(), 128, true);
		switch (runValue) {
		case -2:
			this.gameState.closePanel();
			break;
		case -1:
			break;
		default:
			this.selectByFilter(runValue);
			break;
		}
	}

	final void drawPrompt() {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 74);
		Painter.drawFrame(GameState.graphics,
				GameState.cloudImage, Game.paletteIndex, 380, 332, 7, 7, 0);
		this.drawChoiceMenu(GameState.graphics,
				Strings.getChoices(), 128, false);
	}

	/**
	 * Confirm goes one level deeper only when a list exists. Up and down reset the description
	 * scroll so the next item's text starts at the top, then leave the move to the next list draw.
	 */
	final void handleShopInput() {
		if (GameState.isKeyPressed(65536)) {
			this.gameState.closePanel();
		} else if (GameState.isKeyPressed(49184)) {
			if (GameState.selectList != null) {
				this.gameState.selectedOption *= 10;
			}
		} else if (GameState.isKeyPressed(1028)) {
			this.resetScrollState();
			this.upPressed = true;
		} else if (GameState.isKeyPressed(2304)) {
			this.resetScrollState();
			this.downPressed = true;
		}
	}

	/**
	 * Shows up to 3 rows of slot items from selectList, with a scrollbar, and the description of
	 * the selected one. Moves requested by the input handlers are applied after drawing, so they
	 * appear on the next frame.
	 */
	final void drawEquipPanel() {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 74);
		warnMissingFrame(12, 42);
		warnMissingFrame(12, 75);
		warnMissingFrame(12, 76);
		Painter.drawFrame(GameState.graphics,
				GameState.cloudImage, Game.paletteIndex, 380, 332, 7, 7, 0);
		if (GameState.selectList != null) {
			final Graphics graphics = GameState.graphics;
			if (GameState.selectList != null) {
				final int length = GameState.selectList.length;
				// Offset that centres a text line in a 27-px row.
				final int n_2 = 27 - BitmapFont.lineHeight >> 1;
				final int min = (length < 3) ? length : 3;
				warnMissingFrame(12, 77);
				for (int i = 0; i < min; ++i) {
					final short n2 = GameState.selectList[this.scrollOffset + i];
					drawItemIcon(GameState.actorImages[65],
							324, i * 27 + 181,
							Game.getSlotItem(n2));
					if (i == this.cursorRow) {
						Painter.drawText(
								graphics,
								Game.getItemName(Game.getSlotItem(n2)), 1447749,
								(124 - BitmapFont.measure(Game.getItemName(Game
										.getSlotItem(n2))) >> 1) + 344,
								n_2 + 176 + i * 27, 20);
					} else {
						Painter.drawText(
								graphics,
								Game.getItemName(Game.getSlotItem(n2)), 13428728,
								(124 - BitmapFont.measure(Game.getItemName(Game
										.getSlotItem(n2))) >> 1) + 344,
								n_2 + 176 + i * 27, 20);
					}
				}
				Painter.drawImageRegion(GameState.graphics,
						GameState.backgroundImage, 473, 178, 6, 4, 0, 0);
				Painter.drawImageRegion(GameState.graphics,
						GameState.backgroundImage, 473,
						min * 27 + 186 - 15, 6, 4, 0, 4);
				Painter.drawGradient(graphics, 474, 185, 4, min * 27 - 16,
						new int[] { 2312813 });
				// Thumb size and position are proportional to the list: with 10 entries the track
				// is 3 * 27 - 16 = 65 px, the thumb 6 px, and index 4 puts it at 4 * 65 / 10 + 184
				// = 210.
				final int n3 = (min * 27 - 16) / length;
				Painter.drawGradient(graphics, 473, (this.scrollOffset + this.cursorRow)
						* (min * 27 - 16) / length + 184, 6, (n3 > 3) ? n3 : 3, new int[] {
						2312813, 16772700 });
				if (this.upPressed) {
					// The cursor moves inside the visible rows first and scrolls only at the edge;
					// it stops at the first and last entries without wrapping.
					if (this.cursorRow > 0) {
						--this.cursorRow;
					} else if (this.cursorRow == 0 && this.scrollOffset > 0) {
						--this.scrollOffset;
					}
					this.upPressed = false;
				}
				if (this.downPressed) {
					if (this.cursorRow < min - 1) {
						++this.cursorRow;
					} else if (this.cursorRow == min - 1
							&& this.scrollOffset + this.cursorRow < length - 1) {
						++this.scrollOffset;
					}
					this.downPressed = false;
				}
			}
			this.drawWrappedText(Game.describeItem(
					Game.getSlotItem(GameState.selectList[this.getSelectedIndex()]), 0, true,
					false), 328, 274, 144, 50);
		}
	}

	/**
	 * Shows the description of the entry at the selected index of selectList in a 154 x 122 box.
	 */
	final void drawItemDetail() {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 74);
		warnMissingFrame(12, 62);
		Painter.drawFrame(GameState.graphics,
				GameState.cloudImage, Game.paletteIndex, 380, 332, 7, 7, 0);
		this.drawWrappedText(Game.getItemDesc(GameState.selectList[this.getSelectedIndex()]),
				322, 192, 154, 122);
	}

	/**
	 * Cancel goes back one level and confirm goes one deeper; adjustAmount behaves the same way.
	 */
	final void adjustPrice() {
		if (GameState.isKeyPressed(65536)) {
			this.gameState.selectedOption /= 10;
		} else if (GameState.isKeyPressed(49184)) {
			this.gameState.selectedOption *= 10;
		}
	}

	/**
	 * Drawing half of the use prompt; useItemResult reads the answer with the same text.
	 */
	final void drawDetailTab() {
		this.drawItemDetail();
		this.promptChoice(Strings.texts[125], 0);
	}

	/**
	 * On yes, queues a success note naming the item when Game.canEquip accepts the entry and a
	 * failure note otherwise; yes and no both return one level.
	 */
	final void useItemResult() {
		final int promptChoice = this.promptChoice(Strings.texts[125], 1);
		if (promptChoice == 1) {
			if (Game.canEquip(GameState.selectList[this.getSelectedIndex()])) {
				this.queueMessage(Strings.texts[126] + Strings.texts[77]
						+ Strings.symbols[0]
						+ Game.getItemName(Game.getSlotItem(GameState.selectList[this.getSelectedIndex()])));
			} else {
				this.queueMessage(Strings.texts[127]);
			}
			this.gameState.selectedOption /= 10;
		} else if (promptChoice == 2) {
			this.gameState.selectedOption /= 10;
		}
	}

	/**
	 * Like drawEquipPanel but lists item list 0, each name followed by its attribute and fixed
	 * suffix text. The thumb height here is track / length with no minimum, so 10 entries give 6
	 * px.
	 */
	final void drawItemInfo() {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 2);
		warnMissingFrame(12, 42);
		warnMissingFrame(12, 75);
		warnMissingFrame(12, 76);
		Painter.drawFrame(GameState.graphics,
				GameState.cloudImage, Game.paletteIndex, 380, 332, 7, 7, 0);
		final Graphics graphics = GameState.graphics;
		if (GameState.selectList != null) {
			final int length = GameState.selectList.length;
			final int n_2 = 27 - BitmapFont.lineHeight >> 1;
			final int min = (length < 3) ? length : 3;
			warnMissingFrame(12, 77);
			for (int i = 0; i < min; ++i) {
				final short n2 = GameState.selectList[this.scrollOffset + i];
				final short itemValue = Game.getItemValue(0, n2);
				drawItemIcon(GameState.actorImages[65],
						324, n_2 + 173 + i * 27, itemValue);
				final String string = Game.getItemName(itemValue) + Strings.symbols[9]
						+ Game.getAttribute(0, n2) + Strings.texts[83]
						+ Strings.symbols[10];
				if (i == this.cursorRow) {
					Painter.drawText(graphics, string, 1447749,
							(125 - BitmapFont.measure(string) >> 1) + 346,
							n_2 + 175 + i * 27, 20);
				} else {
					Painter.drawText(graphics, string, 13428728,
							(125 - BitmapFont.measure(string) >> 1) + 346,
							n_2 + 175 + i * 27, 20);
				}
			}
			Painter.drawImageRegion(GameState.graphics,
					GameState.backgroundImage, 473, 177, 6, 4, 0, 0);
			Painter.drawImageRegion(GameState.graphics,
					GameState.backgroundImage, 473, min * 27 + 185 - 15,
					6, 4, 0, 4);
			Painter.drawGradient(graphics, 474, 185, 4, min * 27 - 16,
					new int[] { 2312813 });
			Painter.drawGradient(graphics, 473,
					(this.scrollOffset + this.cursorRow) * (min * 27 - 16)
							/ length + 185, 6, (min * 27 - 16)
							/ length, new int[] { 2312813, 16772700 });
			if (this.upPressed) {
				if (this.cursorRow > 0) {
					--this.cursorRow;
				} else if (this.cursorRow == 0 && this.scrollOffset > 0) {
					--this.scrollOffset;
				}
				this.upPressed = false;
			}
			if (this.downPressed) {
				if (this.cursorRow < min - 1) {
					++this.cursorRow;
				} else if (this.cursorRow == min - 1
						&& this.scrollOffset + this.cursorRow < length - 1) {
					++this.scrollOffset;
				}
				this.downPressed = false;
			}
		}
		if (GameState.selectList != null) {
			this.drawWrappedText(
					Game.describeItem(
							Game.getItemValue(0,
									GameState.selectList[this.getSelectedIndex()]),
							Game.getAttribute(0, GameState.selectList[this.getSelectedIndex()]),
							true, false), 329, 274, 142, 50);
		}
	}

	/**
	 * Confirm goes deeper only while the selected entry's attribute is below Game.maxStack; at the
	 * cap a note is queued instead.
	 */
	final void handleCheckout() {
		if (GameState.isKeyPressed(65536)) {
			this.gameState.closePanel();
		} else if (GameState.isKeyPressed(49184)) {
			if (GameState.selectList != null) {
				if (Game.getAttribute(0, GameState.selectList[this.getSelectedIndex()]) < Game.maxStack) {
					this.gameState.selectedOption *= 10;
				} else {
					this.queueMessage(Strings.texts[38]);
				}
			}
		} else if (GameState.isKeyPressed(1028)) {
			this.resetScrollState();
			this.upPressed = true;
		} else if (GameState.isKeyPressed(2304)) {
			this.resetScrollState();
			this.downPressed = true;
		}
	}

	/**
	 * Shows the selected item at its current and next attribute level, with six stat differences.
	 * Each difference is the stat at level + 1 minus the stat at the current level, and a marker
	 * is drawn beside every positive one.
	 */
	final void drawItemStats() {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 2);
		warnMissingFrame(12, 3);
		warnMissingFrame(12, 4);
		Painter.drawFrame(GameState.graphics,
				GameState.cloudImage, Game.paletteIndex, 380, 332, 7, 7, 0);
		final short n = GameState.selectList[this.getSelectedIndex()];
		final short itemValue = Game.getItemValue(0, n);
		TextPager.drawText(GameState.graphics, Game.getItemName(itemValue),
				-1, 174, 15597476, 6362880, 20);
		drawItemIcon(GameState.actorImages[65], 349, 193,
				itemValue);
		Painter.drawFrame(GameState.graphics,
				GameState.tileImages[3], Game.getAttribute(0, n),
				364, 215, 13, 15, 0);
		drawItemIcon(GameState.actorImages[65], 434, 193,
				itemValue);
		Painter.drawFrame(GameState.graphics,
				GameState.tileImages[3], Game.getAttribute(0, n) + 1, 450,
				215, 13, 15, 0);
		final int n2 = Game.getStatValue1(Game.getBaseStat1(itemValue),
				Game.getAttribute(0, n) + 1);
		final int n3 = Game.getStatValue2(Game.getBaseStat2(itemValue),
				Game.getAttribute(0, n) + 1);
		final int n4 = Game.getStatValue3(Game.getBaseStat3(itemValue),
				Game.getAttribute(0, n) + 1);
		final int n5 = Game.getStatValue4(Game.getBaseStat4(itemValue),
				Game.getAttribute(0, n) + 1);
		final int n6 = Game.getStatValue5(Game.getBaseStat5(itemValue),
				Game.getAttribute(0, n) + 1);
		final int n7 = Game.getStatValue6(Game.getBaseStat6(itemValue),
				Game.getAttribute(0, n) + 1);
		final int n8 = n2
				- Game.getStatValue1(Game.getBaseStat1(itemValue),
						Game.getAttribute(0, n));
		final int n9 = n3
				- Game.getStatValue2(Game.getBaseStat2(itemValue),
						Game.getAttribute(0, n));
		final int n10 = n4
				- Game.getStatValue3(Game.getBaseStat3(itemValue),
						Game.getAttribute(0, n));
		final int n11 = n5
				- Game.getStatValue4(Game.getBaseStat4(itemValue),
						Game.getAttribute(0, n));
		final int n12 = n6
				- Game.getStatValue5(Game.getBaseStat5(itemValue),
						Game.getAttribute(0, n));
		final int n13 = n7
				- Game.getStatValue6(Game.getBaseStat6(itemValue),
						Game.getAttribute(0, n));
		// The six differences are laid out in two columns of three rows, at y 258, 282 and 306.
		if (n8 > 0) {
			Painter.drawImageRegion(GameState.graphics,
					GameState.cloudImage, 334 + 24, 258, 7, 7, 84, 0);
		}
		Painter.drawFrame(GameState.graphics, GameState.cloudImage, n8,
				342 + 24, 258, 7, 7, 0);
		if (n9 > 0) {
			Painter.drawImageRegion(GameState.graphics,
					GameState.cloudImage, 334 + 24, 282, 7, 7, 84, 0);
		}
		Painter.drawFrame(GameState.graphics, GameState.cloudImage, n9,
				342 + 24, 282, 7, 7, 0);
		if (n10 > 0) {
			Painter.drawImageRegion(GameState.graphics,
					GameState.cloudImage, 334 + 24, 306, 7, 7, 84, 0);
		}
		Painter.drawFrame(GameState.graphics, GameState.cloudImage, n10,
				342 + 24, 306, 7, 7, 0);
		if (n11 > 0) {
			Painter.drawImageRegion(GameState.graphics,
					GameState.cloudImage, 409 + 24, 258, 7, 7, 84, 0);
		}
		Painter.drawFrame(GameState.graphics, GameState.cloudImage, n11,
				417 + 24, 258, 7, 7, 0);
		if (n12 > 0) {
			Painter.drawImageRegion(GameState.graphics,
					GameState.cloudImage, 409 + 24, 282, 7, 7, 84, 0);
		}
		Painter.drawFrame(GameState.graphics, GameState.cloudImage, n12,
				417 + 24, 282, 7, 7, 0);
		if (n13 > 0) {
			Painter.drawImageRegion(GameState.graphics,
					GameState.cloudImage, 409 + 24, 306, 7, 7, 84, 0);
		}
		Painter.drawFrame(GameState.graphics, GameState.cloudImage, n13,
				417 + 24, 306, 7, 7, 0);
	}

	final void adjustAmount() {
		if (GameState.isKeyPressed(65536)) {
			this.gameState.selectedOption /= 10;
		} else if (GameState.isKeyPressed(49184)) {
			this.gameState.selectedOption *= 10;
		}
	}

	/**
	 * Draws the stats with a prompt that includes the upgrade price for the current attribute;
	 * finishUpgrade reads the answer.
	 */
	final void confirmUpgrade() {
		this.drawItemStats();
		final int unitPrice = Game.getUnitPrice(Game.getAttribute(0,
				GameState.selectList[this.getSelectedIndex()]));
		this.promptChoice(Strings.texts[47] + unitPrice + "是否"
				+ Strings.texts[84] + Strings.symbols[6], 0);
	}

	/**
	 * On yes, if the gold is there, it pays, calls Game.removeItem on the entry and queues a note.
	 * Reaching Game.maxStack adds a second divide, so selectedOption 230 ends at 2 rather than 23.
	 * If the gold is short, only a failure note is queued.
	 */
	final void finishUpgrade() {
		switch (this.promptChoice(" ", 1)) {
		case 1: {
			final int unitPrice = Game.getUnitPrice(Game.getAttribute(0,
					GameState.selectList[this.getSelectedIndex()]));
			if (Game.canAfford(unitPrice)) {
				Game.spendGold(unitPrice);
				Game.removeItem(GameState.selectList[this.getSelectedIndex()]);
				if (Game.getAttribute(0, GameState.selectList[this.getSelectedIndex()]) >= Game.maxStack) {
					this.gameState.selectedOption /= 10;
				}
				this.queueMessage(Strings.texts[126]);
			} else {
				this.queueMessage(Strings.texts[127]);
			}
			this.gameState.selectedOption /= 10;
		}
			break;
		case 2:
			this.gameState.selectedOption /= 10;
			TextPager.resetPaging(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Frees every slot; the other columns keep old values until spawnSprite overwrites them.
	 */
	final void resetEffects() {
		for (int i = 0; i < this.effectTable.length; ++i) {
			this.effectTable[i][0] = 0;
		}
		this.spawnTimer = 0;
	}

	/**
	 * Spawns one sprite every 8th call at x = randomInt(5) * 160 - 400, which gives -400, -240,
	 * -80, 80 or 240 for results 0 to 4. When all 30 slots are busy nothing spawns, but the timer
	 * still restarts.
	 */
	final void spawnSprite() {
		++this.spawnTimer;
		if (this.spawnTimer == 8) {
			int n = InputState.randomInt(5) * 160;
			n -= 400;
			for (int i = 0; i < this.effectTable.length; ++i) {
				if (this.effectTable[i][0] == 0) {
					// New sprites are kind 1, start at y 0, and move 4 px right and 4 px down per
					// tick.
					this.effectTable[i][0] = 1;
					this.effectTable[i][1] = n;
					this.effectTable[i][2] = 0;
					this.effectTable[i][3] = 0;
					this.effectTable[i][4] = 4;
					this.effectTable[i][5] = 4;
					this.effectTable[i][6] = 0;
					break;
				}
			}
			this.spawnTimer = 0;
		}
	}

	/**
	 * Per active slot: first remove sprites that have left the screen, then move them by their
	 * speeds, then advance the animation from lookupFrame. When the last frame ends, the sprite
	 * becomes the row's next kind, which frees the slot when it is 0.
	 */
	final void updateSprites() {
		for (int i = 0; i < this.effectTable.length; ++i) {
			if (this.effectTable[i][0] > 0) {
				// With a negative y speed, the bounds compared are minus the current frame's
				// lookup fields; otherwise the sprite is removed past x 800 or y 480.
				if (this.effectTable[i][5] < 0) {
					if (this.effectTable[i][1] < -lookupFrame(
							this.effectTable[i][0], this.effectTable[i][2], 0)
							|| this.effectTable[i][6] < -lookupFrame(
									this.effectTable[i][0],
									this.effectTable[i][2], 1)) {
						this.effectTable[i][0] = 0;
						continue;
					}
				} else if (this.effectTable[i][1] > 800
						|| this.effectTable[i][6] > 480) {
					this.effectTable[i][0] = 0;
					continue;
				}
				final int[] array = this.effectTable[i];
				final int n2 = 1;
				array[n2] += this.effectTable[i][4];
				final int[] array2 = this.effectTable[i];
				final int n3 = 6;
				array2[n3] += this.effectTable[i][5];
				final int frameCount = lookupFrame(this.effectTable[i][0],
						this.effectTable[i][2], 0);
				final int ticksPerFrame = lookupFrame(this.effectTable[i][0],
						this.effectTable[i][2], 1);
				final int nextKind = lookupFrame(this.effectTable[i][0],
						this.effectTable[i][2], 2);
				final int[] array3 = this.effectTable[i];
				final int n4 = 3;
				++array3[n4];
				// Ticks per frame come from the row of the current frame, so frames 6 to 9 of set
				// 1 last 5 ticks instead of 4.
				if (this.effectTable[i][3] >= ticksPerFrame) {
					final int[] array4 = this.effectTable[i];
					final int n5 = 2;
					++array4[n5];
					this.effectTable[i][3] = 0;
					if (this.effectTable[i][2] >= frameCount) {
						this.effectTable[i][2] = 0;
						this.effectTable[i][0] = nextKind;
					}
				}
			}
		}
	}

	/**
	 * Only checks that sheet 54 is loaded for each active sprite of kind 1 or 2; nothing is drawn
	 * here.
	 */
	final void drawSprites() {
		for (int i = 0; i < this.effectTable.length; ++i) {
			if (this.effectTable[i][0] != 0) {
				final int frame = this.effectTable[i][2];
				switch (this.effectTable[i][0]) {
				case 1:
				case 2:
					warnMissingFrame(54, frame);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Scrolls one line toward the top, stopping at 0, only when the content is taller than
	 * scrollRange; for example at lineHeight 12, scrollX -30 becomes -18.
	 */
	final void pageUp() {
		if (this.scrollRange < this.scrollMax) {
			this.scrollX += BitmapFont.lineHeight;
			if (this.scrollX > 0) {
				this.scrollX = 0;
			}
		}
		// Zeroing scrollMax makes further calls do nothing until drawSideText measures the text
		// again.
		this.scrollMax = 0;
	}

	/**
	 * Scrolls one line down, clamped at -(scrollMax - scrollRange); with 100 px of text in a 60-px
	 * window, scrollX never goes below -40.
	 */
	final void pageDown() {
		if (this.scrollRange < this.scrollMax) {
			this.scrollX -= BitmapFont.lineHeight;
			if (this.scrollX < -(this.scrollMax - this.scrollRange)) {
				this.scrollX = -(this.scrollMax - this.scrollRange);
			}
		}
		this.scrollMax = 0;
	}

	/**
	 * Yes/no prompt with separate drawing and input halves. Mode 0 only draws, 1 only reads keys,
	 * and -1 does both. It returns 1 for confirm on option 0, 2 for confirm on option 1 or for
	 * cancel, and 0 while undecided. Each handled key is cleared so it is not read again the same
	 * frame.
	 */
	final int promptChoice(String string, int mode) {
		if (mode == 0 || mode == -1) {
			warnMissingFrame(12, 126);
			TextPager.drawPagedText(GameState.graphics, string, 4600143, 800 - (174 - BitmapFont.glyphWidth) + 4 >> 1, 210 + 4 + (24 - BitmapFont.lineHeight >> 1), 176 - BitmapFont.glyphWidth, BitmapFont.lineHeight);
			if (this.optionIndex == 0) {
				warnMissingFrame(12, 20);
			} else if (this.optionIndex == 1) {
				warnMissingFrame(12, 21);
			}
			// A tap moves to the next page only after the current page is fully shown.
			if (TextPager.isPageFinished() && InputState.isTapped(10)) {
				TextPager.nextPage();
			}
		}
		if (mode == 1 || mode == -1) {
			if (GameState.isKeyPressed(49184)) {
				GameState.clearKeys(0);
				TextPager.resetPaging(false);
				if (this.optionIndex == 0) {
					this.optionIndex = 0;
					return 1;
				}
				this.optionIndex = 0;
				return 2;
			} else if (GameState.isKeyPressed(65536)) {
				GameState.clearKeys(0);
				TextPager.resetPaging(false);
				this.optionIndex = 0;
				return 2;
			} else if (GameState.isKeyPressed(4112)) {
				GameState.clearKeys(0);
				this.optionIndex = 0;
			} else if (GameState.isKeyPressed(8256)) {
				GameState.clearKeys(0);
				this.optionIndex = 1;
			}
		}
		return 0;
	}

	/**
	 * Quantity dialog with separate drawing and input halves. With selected false it draws the
	 * count and either a notice (enabled false) or the total price. With selected true it reads
	 * keys and returns -1 on cancel, the count on confirm, and 0 otherwise. d picks buying from
	 * selectList over selling from the shop list.
	 */
	final int drawPurchaseDialog(boolean selected, boolean enabled, boolean d) {
		if (!selected) {
			Painter.drawRoundImage(GameState.graphics,
					GameState.actorImages[37], 312, 210, 176, 60, 16,
					16);
			Painter.fillRect(GameState.graphics,
					316, 218, 64, 20, 9432551);
			Painter.fillRect(GameState.graphics,
					382, 218, 101, 20, 9432551);
			Painter.drawImageRegion(GameState.graphics,
					GameState.plateImage, 426,
					209, 11, 11, 22, 0);
			Painter.drawImageRegion(GameState.graphics,
					GameState.plateImage, 426,
					236, 11, 11, 33, 0);
			TextPager.drawText(GameState.graphics,
					Strings.texts[93],
					(64 - BitmapFont.measure(Strings.texts[93]) >> 1) + 316,
					(20 - BitmapFont.lineHeight >> 1) + 218, 0,
					10542272, 20);
			TextPager.drawText(GameState.graphics, String.valueOf(this.buyCount),
					(101 - BitmapFont.measure(String.valueOf(this.buyCount)) >> 1) + 381,
					(20 - BitmapFont.lineHeight >> 1) + 218, 4600143,
					10542272, 20);
			if (!enabled) {
				TextPager.drawText(GameState.graphics,
						Strings.texts[94] + Strings.texts[93],
						-1,
						248,
						16776967, 0, 20);
			} else {
				// The total is count times unit price: for example 3 of an item priced 50 shows
				// 150.
				final int n = d ? (this.buyCount * Game.getBuyPrice(GameState.selectList[this.getSelectedIndex()]))
						: (this.buyCount * Game.getSellPrice(Game.getItemValue(this.shopKind, this.getSelectedIndex())));
				TextPager.drawText(
						GameState.graphics,
						Strings.texts[95] + n + "金币",
						-1,
						248,
						16776967, 0, 20);
			}
		}
		short n2 = 0;
		if (selected) {
			if (GameState.isKeyPressed(65536)) {
				n2 = -1;
				this.buyCount = 1;
			} else if (GameState.isKeyPressed(49184)) {
				n2 = this.buyCount;
				this.buyCount = 1;
			} else if (GameState.isKeyPressed(6416)) {
				if (this.buyCount > 1) {
					--this.buyCount;
				}
			} else if (GameState.isKeyPressed(9284)) {
				// Buying has no upper limit on the count; the shop-list case stops at
				// Game.getMaxBuyCount for the selected item.
				if (d) {
					++this.buyCount;
				} else if (this.buyCount < Game.getMaxBuyCount(Game
						.getItemValue(this.shopKind, this.getSelectedIndex()))) {
					++this.buyCount;
				}
			}
		}
		return n2;
	}

	/**
	 * Lists up to 5 rows of pageList, 25 px apart, each with a 1-based number, a name, an optional
	 * right-aligned second text and an underline, plus a scrollbar. It returns early while
	 * pageList is null.
	 */
	final void drawOptionList() {
		warnMissingFrame(12, 100);
		warnMissingFrame(12, 93);
		warnMissingFrame(12, this.shopKind + 95);
		warnMissingFrame(12, 94);
		final int shopKind = this.shopKind;
		final int[] pageList = this.pageList;
		if (pageList == null) {
			return;
		}
		final int length = pageList.length;
		final int n_2 = 25 - BitmapFont.lineHeight >> 1;
		final int min = (length < 5) ? length : 5;
		String issuer = "";
		String prize = "";
		for (int i = 0; i < min; ++i) {
			final int n2 = this.scrollOffset + i;
			switch (shopKind) {
			case 0:
			case 1:
				// Each row uses three ints: an index into Strings.npcNames, then an index into the
				// name group chosen by the third.
				issuer = Strings.npcNames[pageList[n2 * 3]];
				prize = Strings.getNames(pageList[n2 * 3 + 2])[pageList[n2 * 3
						+ 1]];
				break;
			case 2:
				// A negative item id is shown as "???".
				issuer = (pageList[n2] >= 0) ? Game.getItemName(pageList[n2])
						: "???";
				prize = "";
				break;
			default:
				break;
			}
			final int n3 = n2 + 1;
			if (i == this.cursorRow) {
				Painter.drawText(GameState.graphics, new StringBuilder(String
						.valueOf(n3)).append(".").append(issuer).toString(),
						9699328, 320, n_2 + 186 + i * 25, 20);
				Painter.drawText(GameState.graphics, prize,
						9699328, 470 - BitmapFont.measure(prize),
						i * 25 + (n_2 + 186), 20);
			} else {
				Painter.drawText(GameState.graphics, new StringBuilder(String
						.valueOf(n3)).append(".").append(issuer).toString(), 0,
						320, n_2 + 186 + i * 25, 20);
				Painter.drawText(GameState.graphics, prize, 0,
						470 - BitmapFont.measure(prize), i * 25 + (n_2 + 186), 20);
			}
			Painter.drawLine(GameState.graphics, 320, BitmapFont.lineHeight
					+ 186 + 1 + n_2 + i * 25, 470,
					BitmapFont.lineHeight + 186 + 1 + n_2 + i * 25, 3240634);
		}
		Painter.drawImageRegion(GameState.graphics,
				GameState.backgroundImage, 473, 188, 6, 4, 0,
				0);
		Painter.drawImageRegion(GameState.graphics,
				GameState.backgroundImage, 473, min * 25 + 196 - 15, 6, 4, 0, 4);
		Painter.drawGradient(GameState.graphics, 474, 196, 4, min * 25 - 16,
				new int[] { 2312813 });
		Painter.drawGradient(GameState.graphics, 473,
				(this.scrollOffset + this.cursorRow) * (min * 25 - 16) / length + 196, 6, (min * 25 - 16) / length, new int[] {
				2312813, 16772700 });
		if (this.upPressed) {
			if (this.cursorRow > 0) {
				--this.cursorRow;
			} else if (this.cursorRow == 0 && this.scrollOffset > 0) {
				--this.scrollOffset;
			}
			this.upPressed = false;
		}
		if (this.downPressed) {
			if (this.cursorRow < min - 1) {
				++this.cursorRow;
			} else if (this.cursorRow == min - 1
					&& this.scrollOffset + this.cursorRow < length - 1) {
				++this.scrollOffset;
			}
			this.downPressed = false;
		}
	}

	final void setMenuMode(int target) {
		this.menuId = target;
		this.confirmPending = true;
	}

	/**
	 * Opens a dialog unless one is already running, resets the per-dialog counters, loads its
	 * lines and parses the first one. The source switch matches the whole dialogType, while the
	 * end action uses only its last digit.
	 */
	final void startDialog(int textId, int dialogType) {
		if (this.messageOpen) {
			return;
		}
		this.expressionCount = 0;
		this.waitingExpressions = false;
		this.blackScreen = false;
		this.dialogType = dialogType;
		this.lineIndex = 0;
		this.textId = textId;
		this.messageOpen = true;
		TextPager.resetPaging(false);
		switch (this.dialogType) {
		case 0:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			this.dialogLines = Strings.dialog(textId);
			break;
		case 1:
			this.dialogLines = TaskManager.getTaskDescriptions(this.textId);
			break;
		case 2:
			this.dialogLines = TaskManager.getTaskNames(this.textId);
			break;
		case 3:
			this.dialogLines = TaskManager.getTaskHints(this.textId);
			break;
		default:
			break;
		}
		this.showCurrentMessage();
	}

	/**
	 * Draws the credits. First the black bars grow to 30 px; then the lines scroll up 2 px per
	 * frame from y 450 until all have passed or the key 65536 skips them. Then the bars shrink,
	 * and the line array is released and the previous screen state restored.
	 */
	final void drawCredits(Graphics graphics) {
		Painter.fill(graphics, 0);
		final int n = 2;
		// Lines that fit in 420 px plus 2; at lineHeight 12 the step is 14 px, giving 30 + 2 = 32
		// lines.
		final int n_2 = 420 / (BitmapFont.lineHeight + n) + n;
		if (this.creditPhase == 0) {
			if (this.creditFade >= 30) {
				final int n2 = 30 - (450 - this.creditScroll);
				int n3 = (n2 > 0) ? (n2 / (BitmapFont.lineHeight + n)) : 0;
				final int n4 = n3 + n_2;
				final int n5 = (n4 > this.creditLines.length) ? this.creditLines.length
						: n4;
				while (n3 < n5) {
					final String s = this.creditLines[n3];
					final int n6 = 450 - this.creditScroll;
					TextPager.drawText(graphics, s, -1, (BitmapFont.lineHeight + n) * n3 + n6, 16444975, 6881869, 20);
					++n3;
				}
				this.creditScroll += n;
				// Rolling ends once the last line plus one spare line has moved the whole 420 px
				// up.
				if (this.creditScroll > (this.creditLines.length + 1) * (BitmapFont.lineHeight + n) + 480 - 60) {
					this.creditPhase = 1;
				}
			} else {
				++this.creditFade;
			}
			TextPager.drawSoftKeys(graphics, null, "跳过");
			if (GameState.isKeyPressed(65536)) {
				this.creditPhase = 1;
			}
		} else if (this.creditFade > 0) {
			--this.creditFade;
		} else {
			this.creditPhase = 0;
			this.creditScroll = 0;
			this.creditLines = null;
			GameState.screenState = GameState.prevState;
		}
		Painter.clearRect(graphics, 0, 0, 800, 480);
		Painter.fillRect(graphics, 0, 0, 800, this.creditFade, 0);
		Painter.fillRect(graphics, 0, 480 - this.creditFade, 800, this.creditFade, 0);
	}

	/**
	 * Draws wrapped text in a side box whose width and position depend on Layout.screenType. It
	 * sets scrollRange to 60 and recomputes scrollMax as the total text height, which pageUp and
	 * pageDown need. Only lines whose offset falls within 0 to 479 are drawn.
	 */
	final void drawSideText(Graphics graphics, String text) {
		final int n = ((Layout.screenType == 1) ? 180 : 270) - 9;
		this.scrollRange = 60;
		final int n_2 = (Layout.screenType == 1) ? 570 : 320;
		final int n_3 = (Layout.screenType == 1) ? 315 : 265;
		this.scrollMax = 0;
		Painter.clearRect(graphics, n_2, n_3 + this.scrollMax, n,
				(Layout.screenType == 1) ? (this.scrollRange + 40) : this.scrollRange);
		graphics.setColor(15728548);
		final String[] wrapText = TextPager.wrapText(text, n);
		for (int i = 0; i < wrapText.length; ++i) {
			if (this.scrollX + this.scrollMax >= 0
					&& this.scrollX + this.scrollMax < 480) {
				final String s = wrapText[i];
				final int n4 = this.scrollX + n_3;
				Painter.drawText(graphics, s, 632528, n_2,
						this.scrollMax + n4, 20);
			}
			this.scrollMax += BitmapFont.lineHeight + 1;
		}
	}

	/**
	 * Draws up to 5 centred rows, 30 px apart, with a scrollbar. colors[0] gives the highlighted
	 * row's colour and colors[1] the others, each indexed by the entry's position in items, so
	 * both arrays must have at least items.length entries. Unlike the other lists this one wraps
	 * around at both ends.
	 */
	final void drawSelectList(Graphics graphics, String[] items, int[][] colors) {
		final int length = items.length;
		if (length <= 0) {
			return;
		}
		final int n_2 = 30 - BitmapFont.lineHeight >> 1;
		final int min = (length < 5) ? length : 5;
		for (int i = 0; i < min; ++i) {
			final String s = items[this.scrollOffset + i];
			final int n2 = BitmapFont.measure(s);
			if (i == this.cursorRow) {
				warnMissingFrame(12, 7);
				Painter.drawText(graphics, s,
						colors[0][this.scrollOffset + i], (158 - n2 >> 1) + 312,
						i * 30 + (n_2 + 170), 0);
			} else {
				warnMissingFrame(12, 8);
				Painter.drawText(graphics, s,
						colors[1][this.scrollOffset + i], (158 - n2 >> 1) + 312,
						i * 30 + (n_2 + 170), 0);
			}
		}
		Painter.drawImageRegion(GameState.graphics,
				GameState.backgroundImage, 471, 174, 6,
				4, 0, 0);
		Painter.drawImageRegion(GameState.graphics,
				GameState.backgroundImage, 471, min * 30 + 181 - 15, 6, 4, 0, 4);
		Painter.drawGradient(graphics, 472, 180,
				4, min * 30 - 16, new int[] { 2312813 });
		Painter.drawGradient(graphics, 471,
				(this.scrollOffset + this.cursorRow) * (min * 30 - 16) / length + 180, 6, (min * 30 - 16) / length, new int[] {
				2312813, 16772208 });
		if (this.upPressed) {
			if (this.cursorRow > 0) {
				--this.cursorRow;
			} else if (this.cursorRow == 0) {
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
				} else {
					// Up at the very top jumps to the last page: with 8 entries cursorRow becomes
					// 4 and scrollOffset 3, selecting index 7.
					this.cursorRow = min - 1;
					this.scrollOffset = length - this.cursorRow - 1;
				}
			}
			this.upPressed = false;
		}
		if (this.downPressed) {
			if (this.cursorRow < min - 1) {
				++this.cursorRow;
			} else if (this.cursorRow == min - 1) {
				if (this.scrollOffset + this.cursorRow < length - 1) {
					++this.scrollOffset;
				} else {
					// Down at the very end returns to the first entry.
					this.resetSelection();
				}
			}
			this.downPressed = false;
		}
	}

	/**
	 * Stores the note in the first empty slot and marks notes pending; with all 10 slots taken the
	 * note is dropped.
	 */
	final void queueMessage(String entry) {
		for (int i = 0; i < this.textLog.length; ++i) {
			if (this.textLog[i] == null) {
				this.textLog[i] = entry;
				this.hasNotes = true;
				break;
			}
		}
	}

	/**
	 * Confirm goes deeper when singleOnly is set or the selected index is inside the shop list.
	 * Each move key resets the description scroll and requests one step for the next drawItemList
	 * call.
	 */
	final void updateEquipList(boolean singleOnly) {
		if (GameState.isKeyPressed(65536)) {
			this.gameState.selectedOption /= 10;
		} else if (GameState.isKeyPressed(49184)) {
			if (singleOnly || this.getSelectedIndex() < Game.getListLength(this.shopKind)) {
				this.gameState.selectedOption *= 10;
			}
		} else if (GameState.isKeyPressed(1028)) {
			this.resetScrollState();
			this.upPressed = true;
		} else if (GameState.isKeyPressed(2304)) {
			this.resetScrollState();
			this.downPressed = true;
		} else if (GameState.isKeyPressed(4112)) {
			this.resetScrollState();
			this.leftPressed = true;
		} else if (GameState.isKeyPressed(8256)) {
			this.resetScrollState();
			this.rightPressed = true;
		}
	}

	/**
	 * The first caller with flag set calls TileMap.thaw and becomes the owner; clearLock with the
	 * same index calls TileMap.freeze and releases it.
	 */
	final void setPauseIndex(boolean flag, int index) {
		if (flag && this.pausedTile < 0) {
			TileMap.thaw();
			this.pausedTile = index;
		}
	}

	/**
	 * Draws a 5 x 3 grid of icons, 30 x 26 px per cell, with a scrollbar. b true lists selectList;
	 * b false lists the shop list. cursorRow is the cell 0 to 14 within the page, and scrollOffset
	 * moves in whole rows of 5. From selectedOption 10 on, the selected item's description is
	 * shown below.
	 */
	final void drawItemList(boolean b, boolean drawCursor) {
		if (b) {
			final Graphics graphics = GameState.graphics;
			if (GameState.selectList != null) {
				final int min2 = (GameState.selectList.length < 15) ? GameState.selectList.length
						: 15;
				for (int i = 0; i < min2; ++i) {
					if (this.scrollOffset + i < GameState.selectList.length) {
						drawItemIcon(GameState.actorImages[65],
								i % 5 * 30 + 328, i / 5 * 26 + 191,
								GameState.selectList[this.scrollOffset + i]);
					}
				}
				if (drawCursor) {
					warnMissingFrame(12, 78);
				}
				Painter.drawImageRegion(GameState.graphics,
						GameState.backgroundImage, 470, 186,
						6, 4, 0, 0);
				Painter.drawImageRegion(GameState.graphics,
						GameState.backgroundImage, 470, 261,
						6, 4, 0, 4);
				Painter.drawGradient(graphics, 471, 191,
						4, 69, new int[] { 2312813 });
				// Row count rounded up: 12 items make 3 rows, so the thumb is 69 / 3 = 23 px.
				final int n2 = GameState.selectList.length / 5
						+ ((GameState.selectList.length % 5 > 0) ? 1 : 0);
				Painter.drawGradient(graphics, 470,
						this.getSelectedIndex() / 5 * (69 / n2) + 191, 6, 69 / n2,
						new int[] { 2312813, 16772700 });
				if (this.upPressed) {
					if (this.cursorRow >= 5) {
						this.cursorRow -= 5;
					} else if (this.scrollOffset >= 5) {
						this.scrollOffset -= 5;
					}
					this.upPressed = false;
				}
				if (this.downPressed) {
					if (this.cursorRow < 10) {
						this.cursorRow += 5;
						// A move down that passes the end is pulled back to the last item: with 12
						// items, cell 8 + 5 = 13 becomes 11.
						if (this.getSelectedIndex() > GameState.selectList.length - 1) {
							this.cursorRow -= this.getSelectedIndex() - (GameState.selectList.length - 1);
						}
					} else if (this.getSelectedIndex() / 5 < n2 - 1) {
						this.scrollOffset += 5;
						if (this.getSelectedIndex() > GameState.selectList.length - 1) {
							this.cursorRow -= this.getSelectedIndex() - (GameState.selectList.length - 1);
						}
					}
					this.downPressed = false;
				}
				if (this.leftPressed) {
					if (this.cursorRow > 0) {
						--this.cursorRow;
					} else if (this.scrollOffset > 0) {
						// Left from the first cell of a page scrolls up a row and goes to cell 4,
						// one item before the previous selection.
						this.scrollOffset -= 5;
						this.cursorRow = this.cursorRow + 5 - 1;
					}
					this.leftPressed = false;
				}
				if (this.rightPressed) {
					if (this.cursorRow < min2 - 1
							&& this.getSelectedIndex() < GameState.selectList.length - 1) {
						++this.cursorRow;
					} else if (this.getSelectedIndex() < GameState.selectList.length - 1) {
						// Right from the last cell scrolls down a row and moves back 4 cells: cell
						// 14 becomes 10, one item after the previous selection.
						this.scrollOffset += 5;
						this.cursorRow = this.cursorRow - 5 + 1;
					}
					this.rightPressed = false;
				}
			}
			if (this.gameState.selectedOption >= 10) {
				final short item = GameState.selectList[this.getSelectedIndex()];
				this.drawWrappedText(
						Game.describeItem(item,
								Game.isSpecialItem(item) ? 1 : 0, true, false),
						328, 274, 144, 50);
			}
		} else {
			final Graphics graphics = GameState.graphics;
			final int shopKind = this.shopKind;
			final int listLength = Game.getListLength(shopKind);
			if (listLength > 0) {
				final int min3 = (listLength < 15) ? listLength : 15;
				if (drawCursor) {
					warnMissingFrame(12, 78);
				}
				for (int j = 0; j < min3; ++j) {
					if (this.scrollOffset + j < listLength) {
						drawItemIcon(GameState.actorImages[65],
								j % 5 * 30 + 328, j / 5 * 26 + 191,
								Game.getItemValue(shopKind, this.scrollOffset + j));
						// Shop lists other than kind 0 also draw each entry's attribute from
						// effectImages[0] at the icon's lower right.
						if (shopKind != 0) {
							Painter.drawFrame(GameState.graphics, GameState.effectImages[0], Game.getAttribute(shopKind, this.scrollOffset + j), j % 5 * 30 + 347, j / 5 * 26 + 203, 6, 7, 1);
						}
					}
				}
				Painter.drawImageRegion(GameState.graphics, GameState.backgroundImage, 470, 186, 6, 4, 0, 0);
				Painter.drawImageRegion(GameState.graphics, GameState.backgroundImage, 470, 261, 6, 4, 0, 4);
				Painter.drawGradient(graphics, 471, 191, 4, 69, new int[] { 2312813 });
				final int n4 = listLength / 5 + ((listLength % 5 > 0) ? 1 : 0);
				Painter.drawGradient(graphics, 470,
						this.getSelectedIndex() / 5 * (69 / n4) + 191, 6, 69 / n4, new int[] { 2312813, 16772700 });
				if (this.upPressed) {
					if (this.cursorRow >= 5) {
						this.cursorRow -= 5;
					} else if (this.scrollOffset >= 5) {
						this.scrollOffset -= 5;
					}
					this.upPressed = false;
				}
				if (this.downPressed) {
					if (this.cursorRow < 10) {
						this.cursorRow += 5;
						if (this.getSelectedIndex() > listLength - 1) {
							this.cursorRow -= this.getSelectedIndex() - (listLength - 1);
						}
					} else if (this.getSelectedIndex() / 5 < n4 - 1) {
						this.scrollOffset += 5;
						if (this.getSelectedIndex() > listLength - 1) {
							this.cursorRow -= this.getSelectedIndex() - (listLength - 1);
						}
					}
					this.downPressed = false;
				}
				if (this.leftPressed) {
					if (this.cursorRow > 0) {
						--this.cursorRow;
					} else if (this.scrollOffset > 0) {
						this.scrollOffset -= 5;
						this.cursorRow = this.cursorRow + 5 - 1;
					}
					this.leftPressed = false;
				}
				if (this.rightPressed) {
					if (this.cursorRow < min3 - 1
							&& this.getSelectedIndex() < listLength - 1) {
						++this.cursorRow;
					} else if (this.getSelectedIndex() < listLength - 1) {
						this.scrollOffset += 5;
						this.cursorRow = this.cursorRow - 5 + 1;
					}
					this.rightPressed = false;
				}
			}
			if (this.gameState.selectedOption >= 10) {
				final short itemValue = Game.getItemValue(this.shopKind, this.getSelectedIndex());
				this.drawWrappedText(
						Game.describeItem(itemValue,
								Game.isSpecialItem(itemValue) ? 1 : 0, true, false),
						328, 274, 144, 50);
			}
		}
	}

	final void resetScroll() {
		this.scrollRange = 0;
		this.scrollMax = 0;
		this.scrollX = 0;
	}

	final void resetList() {
		this.tickerState = 0;
		this.tickerProgress = 0;
		this.tickerLines = null;
	}

	/**
	 * Draws and advances the banner started by startTicker; nothing is drawn while a dialog is
	 * open or the ticker is idle. It draws only in states 1 to 3, and the state changes only when
	 * a phase completes.
	 */
	final void drawTicker() {
		int j = 0;
		if (this.messageOpen || this.tickerState == 0) {
			return;
		}
		final int[] array = { 4463874, 13800477, 4463874, 6423814 };
		final int n = array.length;
		// Band height is 8 px of border plus one line per text line: one line at lineHeight 12
		// gives 20 px, so unfolding at 4 px per frame takes 5 frames.
		final int n_2 = n * 2 + BitmapFont.lineHeight * this.tickerLines.length;
		final int n_3 = BitmapFont.measure(this.tickerLines[0]);
		if (this.tickerState < 4) {
			// The gradient extends 4 px past both screen edges, and every line is centred on the
			// width of the first.
			Painter.drawGradient(GameState.graphics, 0 - n, 20, n * 2 + 800, (this.tickerState == 2) ? n_2 : this.tickerProgress, array);
			Painter.clearRect(GameState.graphics, 0, 20, 800, (this.tickerState == 2) ? n_2 : (this.tickerProgress - n));
			for (int i = 0; i < this.tickerLines.length; ++i) {
				Painter.drawText(GameState.graphics, this.tickerLines[i], 16777215, 800 - n_3 >> 1, BitmapFont.lineHeight * i + 20 + n, 20);
			}
		}
		/* States: 1 unfold, 2 hold, 3 fold, 4 pause before repeating */
		switch (this.tickerState) {
		case 1:
			this.tickerProgress += 4;
			if (this.tickerProgress >= n_2) {
				this.tickerProgress = 0;
				j = 2;
				break;
			}
			return;
		case 2:
			++this.tickerProgress;
			if (this.tickerProgress >= 30) {
				// The fold starts from the full band height.
				this.tickerProgress = n_2;
				j = 3;
				break;
			}
			return;
		case 3:
			this.tickerProgress -= 4;
			if (this.tickerProgress < 0) {
				this.tickerProgress = 0;
				j = 4;
				break;
			}
			return;
		case 4:
			++this.tickerProgress;
			if (this.tickerProgress >= 10) {
				this.tickerProgress = 0;
				// See the tickerLoops field: counting down to 0 ends the banner, and a value below
				// 0 keeps it repeating.
				if (this.tickerLoops >= 0) {
					--this.tickerLoops;
					if (this.tickerLoops == 0) {
						break;
					}
				}
				j = 1;
				break;
			}
			return;
		default:
			return;
		}
		this.tickerState = j;
	}

	/**
	 * Key 114720 resets the cursor and returns to the previous screen state. Up and down are
	 * requested only when neither left nor right is pressed this frame.
	 */
	final void handleKeys() {
		if (GameState.isKeyPressed(114720)) {
			this.resetSelection();
			GameState.screenState = GameState.prevState;
		} else if (!GameState.isKeyPressed(4112)
				&& !GameState.isKeyPressed(8256)) {
			if (GameState.isKeyPressed(1028)) {
				this.upPressed = true;
			} else if (GameState.isKeyPressed(2304)) {
				this.downPressed = true;
			}
		}
	}

	/**
	 * openChoice drives updateChoice through menuPending. setMenuMode drives handleMenu through
	 * confirmPending.
	 */
	final void openChoice(int column) {
		this.menuId = column;
		this.optionChosen = -1;
		this.menuPending = true;
	}

	/**
	 * Takes effect only when no flash has an owner, and only for types 12 to 14; other types are
	 * ignored.
	 */
	final void startFlash(int type, int owner) {
		if (this.flashOwner < 0) {
			switch (type) {
			case 12:
			case 13:
			case 14:
				this.flashType = type;
				this.flashOwner = owner;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ignored while a banner is running; the text is wrapped to the full 800 px.
	 */
	final void startTicker(String string, int loops) {
		if (this.tickerState == 0) {
			this.tickerState = 1;
			this.tickerLoops = loops;
			this.tickerLines = TextPager.wrapText(string, 800);
		}
	}

	/**
	 * Input half of the quantity dialog: cancel goes back one level, and a confirmed count is
	 * stored in optionSub2 before going one level deeper.
	 */
	final void updateCompare(boolean b) {
		final int drawPurchaseDialog = this.drawPurchaseDialog(true, false, b);
		switch (drawPurchaseDialog) {
		case -1:
			this.gameState.selectedOption /= 10;
			break;
		case 0:
			break;
		default:
			this.gameState.optionSub2 = drawPurchaseDialog;
			this.gameState.selectedOption *= 10;
			break;
		}
	}

	final void requestScrollUp() {
		this.upPressed = true;
	}

	/**
	 * Draws the store grid and a confirm prompt with the item and the count from optionSub2. b
	 * true names the selectList item being bought; b false names the shop-list item.
	 */
	final void drawStorePanel(boolean b) {
		drawMenuFrame(b);
		this.drawItemList(b, false);
		if (b) {
			this.promptChoice(Strings.texts[76]
					+ Game.getItemName(GameState.selectList[this.getSelectedIndex()])
					+ "x"
					+ this.gameState.optionSub2 + Strings.symbols[6], 0);
		} else {
			this.promptChoice(Strings.texts[124]
					+ Game.getItemName(Game.getItemValue(this.shopKind,
							this.getSelectedIndex())) + "x" + this.gameState.optionSub2
					+ Strings.symbols[6], 0);
		}
	}

	final void requestScrollDown() {
		this.downPressed = true;
	}

	/**
	 * The first taker keeps the lock until clearLock is called with the same index.
	 */
	final void takeLock(int n) {
		if (this.lockedIndex == -1) {
			this.lockedIndex = n;
		}
	}

	/**
	 * Answer to the store prompt. Buying, if affordable, charges count times buy price, adds the
	 * items and queues a note; otherwise a failure note is queued. Yes and no both divide
	 * selectedOption by 100, going back two levels (for example 123 becomes 1). In the other
	 * branch, case 1 has no break, so after its work it also runs case 2's divide.
	 */
	final void updateStorePanel(boolean b) {
		if (b) {
			switch (this.promptChoice("?", 1)) {
			case 1: {
				final int n = this.gameState.optionSub2
						* Game.getBuyPrice(GameState.selectList[this.getSelectedIndex()]);
				if (Game.canAfford(n)) {
					Game.spendGold(n);
					Game.addItemCount(GameState.selectList[this.getSelectedIndex()],
							this.gameState.optionSub2);
					this.queueMessage(Strings.texts[77]
							+ Game.getItemName(GameState.selectList[this.getSelectedIndex()])
							+ "x" + this.gameState.optionSub2);
				} else {
					this.queueMessage(Strings.texts[78]);
				}
				this.gameState.selectedOption /= 100;
			}
				break;
			case 2:
				this.gameState.selectedOption /= 100;
				break;
			default:
				break;
			}
		} else {
			switch (this.promptChoice(Strings.symbols[6], 1)) {
			case 1: {
				final short itemValue = Game.getItemValue(this.shopKind,
						this.getSelectedIndex());
				final int n2 = this.gameState.optionSub2
						* Game.getSellPrice(itemValue);
				Game.spendJade(n2);
				Game.addItem(itemValue, this.gameState.optionSub2);
				// After the transaction, a selection past the end of the shop list goes back to
				// the first entry.
				if (this.getSelectedIndex() >= Game.getListLength(this.shopKind)) {
					this.resetSelection();
				}
				this.queueMessage(Strings.texts[77] + n2 + "金币");
			}
			case 2:
				this.gameState.selectedOption /= 100;
				break;
			default:
				break;
			}
		}
	}

	final void resetSelection() {
		this.cursorRow = 0;
		this.scrollOffset = 0;
	}

	/**
	 * A negative value clears the digits and unlocks them. A non-negative value is stored only
	 * when none is held. 1234 becomes [4, 3, 2, 1]; a value above 9999 keeps all higher digits in
	 * the last slot (12345 gives 12). actorIndex below 0 selects the player.
	 */
	final void setDigits(int value, int actorIndex) {
		if (value < 0) {
			this.digits[0] = value;
			this.digits[1] = value;
			this.digits[2] = value;
			this.digits[3] = value;
			this.digitsReady = false;
		} else if (!this.digitsReady) {
			if (actorIndex < 0) {
				this.digitOwner = GameState.playerIndex;
			} else {
				this.digitOwner = actorIndex;
			}
			this.digits[0] = value % 10;
			this.digits[1] = value / 10 % 10;
			this.digits[2] = value / 100 % 10;
			this.digits[3] = value / 1000;
			this.digitsReady = true;
		}
	}

	/**
	 * True only when another index holds the lock; with the lock free, nothing is locked.
	 */
	final boolean isLocked(int n) {
		return this.lockedIndex >= 0 && this.lockedIndex != n;
	}

	final int getSelectedIndex() {
		return this.scrollOffset + this.cursorRow;
	}

	/**
	 * Releases whatever index n holds; a negative n also ends a flash of any owner.
	 */
	final void clearLock(int n) {
		if (this.lockedIndex == n) {
			this.lockedIndex = -1;
		}
		if (this.pausedTile == n) {
			TileMap.freeze();
			this.pausedTile = -1;
		}
		if (this.flashOwner == n || n < 0) {
			this.flashType = -1;
			this.flashOwner = -1;
		}
	}

	/**
	 * Action 1 starts a fade out, and drawPending sets a solid fill of colour 0 once the fade
	 * reports it is finished. Action 2 removes that fill and starts a fade in.
	 */
	final void setDrawAction(int mode, int action) {
		this.pendingPaint = action;
		Painter.setPaintMode(mode);
		switch (action) {
		case 1:
			Painter.startFadeOut();
			break;
		case 2:
			this.fadeActive = false;
			Painter.startFadeIn();
			break;
		default:
			break;
		}
	}

	/**
	 * Key 51488 goes one level deeper. Key 12368 switches tabs, setting selectedOption to 2 when b
	 * is true or to 1 otherwise, and resets the cursor and optionSub.
	 */
	final void updateItemList(boolean b) {
		if (GameState.isKeyPressed(65536)) {
			this.gameState.closePanel();
		} else if (GameState.isKeyPressed(51488)) {
			this.gameState.selectedOption *= 10;
		} else if (GameState.isKeyPressed(12368)) {
			this.gameState.optionSub = 0;
			this.gameState.selectedOption = (b ? 2 : 1);
			this.resetSelection();
		}
	}

	/**
	 * Draws the prompt titled by menuId and reads the answer in one call. Yes runs Game's map
	 * change for menu 0 or resets the stage for menu 1; no simply closes.
	 */
	final void handleMenu() {
		final String s = Strings.menuTitles[this.menuId * 3];
		final int choice = this.promptChoice(s, -1);
		if (choice != 0) {
			if (choice == 1) {
				switch (this.menuId) {
				case 0:
					ActorMap.changeMap(Game.menuIndex,
							Game.menuSelection);
					this.confirmPending = false;
					break;
				case 1:
					this.gameState.resetStage();
					this.confirmPending = false;
					break;
				default:
					break;
				}
			} else if (choice == 2) {
				this.confirmPending = false;
			}
		}
	}

	/**
	 * Skips actor classes 12 to 15 and 20. Otherwise it flags a change and, when the stored
	 * actorIndex differs from the actor's, copies the actor's health fields and restarts the
	 * 60-frame display and the blink.
	 */
	final void setPreview(int e) {
		if (GameState.actors[e].actorClass == 12
				|| GameState.actors[e].actorClass == 13
				|| GameState.actors[e].actorClass == 14
				|| GameState.actors[e].actorClass == 15
				|| GameState.actors[e].actorClass == 20) {
			return;
		}
		this.previewChanged = true;
		if (this.preview == null) {
			this.preview = new Actor();
		}
		if (this.preview.actorIndex != GameState.actors[e].actorIndex) {
			this.preview.unitType = GameState.actors[e].unitType;
			this.preview.hitPoints = GameState.actors[e].hitPoints;
			this.preview.displayHitPoints = GameState.actors[e].displayHitPoints;
			this.preview.maxHitPoints = GameState.actors[e].maxHitPoints;
			this.preview.isBoss = GameState.actors[e].isBoss;
			this.previewTimer = 60;
			this.blinkTick = 0;
		}
	}

	/**
	 * Counts a combo hit and spawns its number. A gap of 2000 ms or more restarts the count, and
	 * the count is capped at 9999. Leading zero digits are dropped, keeping at least one digit.
	 * For a count of 42, digit 2 uses frame 3 at x 573 and digit 4 uses frame 5 at x 538; a label
	 * sprite follows at x 665.
	 */
	final void drawStatCounter(boolean highlight) {
		if ((int) (System.currentTimeMillis() - this.lastComboTime) >= 2000) {
			this.comboCount = 0;
		}
		this.lastComboTime = System.currentTimeMillis();
		++this.comboCount;
		this.comboStep = 0;
		this.comboFlag = highlight;
		final int[] array = new int[4];
		if (this.comboCount <= 0) {
			return;
		}
		if (this.comboCount <= 0 || this.comboStep < 0) {
			return;
		}
		if (this.comboCount > 9999) {
			this.comboCount = 9999;
		}
		array[3] = this.comboCount / 1000 % 10;
		array[2] = this.comboCount / 100 % 10;
		array[1] = this.comboCount / 10 % 10;
		array[0] = this.comboCount % 10;
		final int[] array2 = { 0, 1, 2, 3, 4, 5, 5, 5, 5, 6, 7 };
		int n = 4;
		while (n > 1 && array[n - 1] <= 0) {
			--n;
		}
		for (int i = 0; i < n; ++i) {
			final int addSprite = GameState.actorMap.addSprite(GameState.actorMap.slots[i], array[i] + 1, 573 - i * 35, 202);
			GameState.actors[addSprite].canJump = false;
		}
		final int addSprite_2 = GameState.actorMap.addSprite(
				GameState.actorMap.slots[4], 0, 665, 200);
		GameState.actors[addSprite_2].canJump = false;
		++this.comboStep;
		if (this.comboStep >= array2.length) {
			this.comboStep = -1;
		}
	}

	final void closeChoice() {
		this.optionChosen = -1;
	}

	final void setFade(int n) {
		this.fadeColor = n;
		this.fadeActive = true;
	}

	/**
	 * Horizontal option bar for menuId. Each option gets a slot of 176 / length px with a 46-px
	 * highlight centred in it: with 3 options the slots are 58 px, option 0 starts at 318 and
	 * option 1 at 376. Confirm stores the option in optionChosen. Cancel closes and leaves
	 * optionChosen unchanged. Left and right stop at the ends.
	 */
	final void updateChoice() {
		if (this.menuId >= 0) {
			final String[] array = Strings.menuItems[this.menuId];
			final int length = array.length;
			final int n = 176 / length;
			final int n2 = (n - 46 >> 1) + 312;
			final int n3 = (25 - BitmapFont.lineHeight >> 1) + 227;
			Painter.drawRoundImage(GameState.graphics,
					GameState.actorImages[36], 312, 219, 176, 42, 16, 16);
			Painter.drawGradient(
					GameState.graphics,
					this.optionIndex * n + n2,
					227,
					46,
					25,
					new int[] { 4328777, 16242232, 16242232, 2259330, 1609359 });
			for (int n4 = 0; n4 < length; ++n4) {
				final int x = (46 - BitmapFont.measure(array[n4]) >> 1) + n2;
				TextPager.drawOutlinedText(
						GameState.graphics,
						array[n4],
						x + n4 * n, n3);
			}
			if (GameState.isKeyPressed(49184)) {
				this.optionChosen = this.optionIndex;
				switch (this.menuId) {
				case 0: {
					switch (this.optionIndex) {
					case 0:
						// In menu 0, options 0 to 2 set Game.modeSetting; any other option only
						// closes the bar.
						Game.modeSetting = 0;
						this.optionIndex = 0;
						this.menuPending = false;
						return;
					case 1:
						Game.modeSetting = 1;
						this.optionIndex = 0;
						this.menuPending = false;
						return;
					case 2:
						Game.modeSetting = 2;
						this.optionIndex = 0;
						this.menuPending = false;
						return;
					default:
						this.optionIndex = 0;
						this.menuPending = false;
						return;
					}
				}
				case 1: {
					Game.menuSetting = this.optionIndex;
					break;
				}
				default:
					break;
				}
				this.optionIndex = 0;
				this.menuPending = false;
			} else if (GameState.isKeyPressed(65536)) {
				this.optionIndex = 0;
				this.menuPending = false;
			} else if (GameState.isKeyPressed(4112)) {
				if (this.optionIndex > 0) {
					--this.optionIndex;
				}
			} else if (GameState.isKeyPressed(8256)) {
				if (this.optionIndex < length - 1) {
					++this.optionIndex;
				}
			}
		}
	}

	/**
	 * Dims the screen and grows a panel 44 px per frame up to 176 wide. The size check comes
	 * before the growth, so text first appears on the fifth call. Fire equips stageId; key 65536
	 * adds one to its count instead. Both close the panel and clear the keys.
	 */
	final void drawStageIntro() {
		final String s = Game.describeItem(this.stageId, 1, false, true);
		final int n = (BitmapFont.lineHeight + 1) * (TextPager.wrapText(s, 800 - BitmapFont.glyphWidth).length + 1) + 32;
		Painter.fillAlphaRect(GameState.graphics, 0, 0, 800, 480, 2130706432);
		Painter.drawRoundImage(GameState.graphics,
				GameState.actorImages[36], 800 - this.panelWidth >> 1, 240,
				this.panelWidth, this.panelHeight, 16, 16);
		if (this.panelWidth >= 176) {
			this.panelWidth = 176;
			this.panelHeight = n;
			final int textWidth = 168 - BitmapFont.glyphWidth;
			final int n2 = 800 - textWidth >> 1;
			// The description is drawn in colour 10027008 instead of 0 when Game.hasEnoughGold
			// fails.
			final int n3 = Game.hasEnoughGold(Game.playerId, this.stageId) ? 0 : 10027008;
			TextPager.drawLinesAt(GameState.graphics, s, n3, n2, (20 - BitmapFont.lineHeight >> 1) + 245, textWidth);
			TextPager.drawText(GameState.graphics,
					Strings.texts[158], -1,
					n + 240 - (BitmapFont.lineHeight * 2 + 4), 15597476,
					6362880, 20);
			TextPager.drawText(GameState.graphics,
					Strings.texts[90], n2,
					n + 240 - (BitmapFont.lineHeight + 4), 15597476, 6362880, 20);
			TextPager.drawText(GameState.graphics,
					Strings.texts[87], n2 + textWidth,
					n + 240 - (BitmapFont.lineHeight + 4), 15597476, 6362880, 24);
			if (GameState.isFirePressed()) {
				Game.setEquipped(Game.playerId, this.stageId, true);
				this.panelWidth = 0;
				this.panelHeight = 0;
				TextPager.clearLines();
				this.showStageIntro = false;
				GameState.clearKeys(0);
			} else if (GameState.isKeyPressed(65536)) {
				Game.addItemCount(this.stageId, 1);
				this.panelWidth = 0;
				this.panelHeight = 0;
				TextPager.clearLines();
				this.showStageIntro = false;
				GameState.clearKeys(0);
			}
		} else {
			this.panelWidth += 176 * 2 / 8;
			this.panelHeight += n / 4;
		}
	}

	/**
	 * Keeps the queue indices whose slot item has every bit of the chosen filter mask. Only when
	 * at least one matches does it replace selectList and go one level deeper; with none it
	 * returns with nothing changed.
	 */
	final void selectByFilter(int typeBits) {
		final int[] filterMasks = Strings.getFilterMasks();
		int matchCount = 0;
		for (int itemId = 0; itemId < Game.getQueueCount(); ++itemId) {
			if ((Game.itemFlags(Game.getSlotItem(itemId)) & filterMasks[typeBits]) == filterMasks[typeBits]) {
				++matchCount;
			}
		}
		if (matchCount == 0) {
			return;
		}
		GameState.selectList = new short[matchCount];
		int writeIndex = 0;
		for (short n2 = 0; n2 < Game.getQueueCount(); ++n2) {
			if ((Game.itemFlags(Game.getSlotItem(n2)) & filterMasks[typeBits]) == filterMasks[typeBits]) {
				GameState.selectList[writeIndex++] = n2;
			}
		}
		this.gameState.selectedOption *= 10;
	}

	final void resetScrollState() {
		this.scrollPos = 0;
		this.scrollState = 0;
	}

	/**
	 * Shows the first stored note in a box centred vertically, widening panelWidth by 200 per call
	 * until 800, so the text appears on the fifth call. Returning after one note keeps the rest
	 * queued. Once every slot is empty, hasNotes is cleared.
	 */
	final void updatePopup() {
		int i = 0;
		while (i < this.textLog.length) {
			if (this.textLog[i] == null) {
				++i;
			} else {
				final String s = this.textLog[i];
				// Box height is the wrapped lines minus one, with a 1-px gap each, plus 32: a
				// one-line note is 32 px tall.
				final int n2 = (BitmapFont.lineHeight + 1) * (TextPager.wrapText(s, 786).length - 1) + 32;
				final int n3 = 480 - n2 >> 1;
				Painter.drawGradient(GameState.graphics, 7, n3, 786, n2, new int[] { 0, 13428728 });
				Painter.drawGradient(GameState.graphics, 10, n3 + 3, 780, n2 - 6, new int[] { 13428728, 5294815 });
				if (this.panelWidth >= 800) {
					this.panelWidth = 800;
					TextPager.resetPaging(true);
					TextPager.drawPagedText(GameState.graphics, s,
							0,
							7,
							n3 + 5 + (20 - BitmapFont.lineHeight >> 1),
							786, n2);
					warnMissingFrame(12, this.spinPhase / 2 + 16);
					++this.spinPhase;
					this.spinPhase %= 4;
					// Fire or a tap dismisses the note and, if a dialog is running, moves to its next
					// line as well.
					if (GameState.isFirePressed() || GameState.inputLatched) {
						GameState.inputLatched = false;
						if (this.hasNotes) {
							TextPager.resetPaging(false);
							this.textLog[i] = null;
						}
						if (this.messageOpen) {
							this.advanceMessage();
						}
						GameState.clearKeys(1);
						this.panelWidth = 0;
						this.spinPhase = 0;
					}
				} else {
					this.panelWidth += 200;
				}
				return;
			}
		}
		this.hasNotes = false;
	}

	/**
	 * Runs one dialog frame after updating the actors and camera, so the world keeps moving behind
	 * the box. Pending expressions come first, then queued notes, and only then the dialog box
	 * itself.
	 */
	final void updateMessage() {
		GameState.actorMap.update();
		Camera.updateCamera();
		Camera.renderFrame();
		if (this.waitingExpressions) {
			if (this.expressionCount <= 0) {
				this.advanceMessage();
			}
		} else if (this.hasNotes) {
			this.updatePopup();
		} else {
			final int n = GameState.dialogImage.bitmap.getWidth() - 225;
			// Text height is whole lines that fit in 120 px, minus two lines: at lineHeight 12
			// that is (8 - 2) * 14 = 84 px.
			final int n2 = (120 / (BitmapFont.lineHeight + 2) - 2) * (BitmapFont.lineHeight + 2);
			if (!this.blackScreen) {
				if (this.speakerName != null) {
					// The box image is drawn normally for the left layout and with mode 1
					// otherwise; the text position switches between the two layouts as well.
					if (this.showPortrait && this.portraitLeft) {
						Painter.drawImage(
								GameState.graphics,
								GameState.dialogImage,
								this.portraitLeft ? 0
										: (800 - GameState.dialogImage.bitmap.getWidth()),
								this.portraitLeft ? 271 : 322);
					} else {
						Painter.drawImageAlt(
								GameState.graphics,
								GameState.dialogImage,
								this.portraitLeft ? 0
										: (800 - GameState.dialogImage.bitmap.getWidth()),
								this.portraitLeft ? 271 : 322, 1);
					}
					if (this.showPortrait) {
						if (this.portraitLeft) {
							drawPortrait(Resources.images[63], 0,
									184, this.portraitLeft);
						} else if (this.altPortrait) {
							Painter.drawImageAlt(
									GameState.graphics,
									Resources.images[64],
									800 - Resources.images[64].bitmap.getWidth(),
									199, 0);
						} else {
							drawPortrait(Resources.images[65],
									800 - Resources.images[65].bitmap.getWidth(),
									171, this.portraitLeft);
						}
					} else if (this.npcPortrait) {
						Painter.drawImageAlt(GameState.graphics,
								Resources.images[74], 800 - Resources.images[74].bitmap.getWidth(), 181, 0);
					}
					Painter.drawText(
							GameState.graphics,
							this.speakerName,
							15597476,
							this.portraitLeft ? 200 : 392,
							this.portraitLeft ? 284 : 332, 0);
					TextPager.drawPagedText(
							GameState.graphics,
							this.speechText,
							15597476,
							this.portraitLeft ? n : 397,
							this.portraitLeft ? 316 : 367,
							!this.portraitLeft ? n + 30 : n, n2);
				} else {
					// Without a speaker, the speech is drawn in the box at y 176, centred
					// horizontally in the text width.
					Painter.drawImage(GameState.graphics,
							GameState.dialogImage, 0, 176);
					TextPager.drawPagedText(GameState.graphics, this.speechText,
							15597476, 800 - n >> 1, (128 - n2 >> 1) + 176, n, n2);
				}
			} else {
				Painter.fill(GameState.graphics, 0);
				TextPager.drawPagedText(GameState.graphics, this.speechText, 16777215,
						800 - n >> 1, (128 - n2 >> 1) + 176, n,
						n2);
				Painter.drawText(GameState.graphics,
						Strings.texts[166], 15597476,
						800 - BitmapFont.measure(Strings.texts[166])
								>> 1, 480 - BitmapFont.lineHeight, 20);
			}
			// While a tap is held (inputLatched), each frame reveals more text. Once advanceReveal reports the
			// page done, the next line is shown.
			if (GameState.inputLatched) {
				if (TextPager.advanceReveal()) {
					this.advanceMessage();
				}
				GameState.clearKeys(0);
			}
		}
	}

	final void resetBlink() {
		this.blinkStep = 0;
	}

	/**
	 * Steps through four frames, two each of iconImages[0] and iconImages[1], then goes idle at
	 * -1.
	 */
	final void drawBlink() {
		if (this.blinkStep < 0) {
			return;
		}
		if (this.blinkStep < 4) {
			Painter.drawImage(GameState.graphics,
					GameState.iconImages[this.blinkStep / 2], 0, 0);
			++this.blinkStep;
		} else {
			this.blinkStep = -1;
		}
	}

	/**
	 * Draws the active flashes and returns whether either was drawn. The type fill is drawn every
	 * call until clearLock removes it. The counted flash uses blinkStep-free fills chosen by
	 * flashCount % 4: a count of 3 draws the fills for 3, 2 and 1, one per call.
	 */
	final boolean tickFlash() {
		boolean b = true;
		if (this.flashType >= 0) {
			switch (this.flashType) {
			case 12:
				Painter.fill(GameState.graphics, 0);
				break;
			case 13:
				Painter.fill(GameState.graphics, 16711680);
				break;
			case 14:
				Painter.fill(GameState.graphics, 16777215);
				break;
			default:
				this.flashType = -1;
				break;
			}
		}
		if (this.flashCount > 0) {
			switch (this.flashCount % 4) {
			case 0:
			case 3:
				Painter.fill(GameState.graphics, 0);
				break;
			case 1:
				Painter.fill(GameState.graphics, 16777215);
				break;
			case 2:
				Painter.fill(GameState.graphics, 16711680);
				break;
			default:
				break;
			}
			--this.flashCount;
		} else if (this.flashType < 0) {
			b = false;
		}
		return b;
	}

	/**
	 * Only starts when no counted flash is running, so repeated requests do not extend it.
	 */
	final void requestFlash() {
		if (this.flashCount == 0) {
			this.flashCount = 3;
		}
	}

	final boolean isFlashing() {
		return this.flashCount != 0 || this.hasFlash();
	}

	final boolean hasFlash() {
		return this.flashType >= 0;
	}

	/**
	 * Releases the lock and tile map owner, calls startVerticalShake(0, 0), freezes the tile map,
	 * and clears both flash kinds and the blink.
	 */
	final void reset() {
		this.lockedIndex = -1;
		startVerticalShake(0, 0);
		TileMap.freeze();
		this.pausedTile = -1;
		this.flashType = -1;
		this.flashOwner = -1;
		this.flashCount = 0;
		this.blinkStep = -1;
	}

	/**
	 * Checks the frames for each non-zero stored digit, alternating each digit's two frames every
	 * 3 ticks. Then, during a cutscene with a pending script event and no notes, it waits for the
	 * input named in column 2 of that event. Until it comes, a hint note is queued while
	 * GameState.eventFlag is non-zero.
	 */
	final void drawCells() {
		if (!this.digitsReady) {
			return;
		}
		final int posX = GameState.actors[this.digitOwner].posX;
		final int pendingA = GameState.pendingA;
		final int posY = GameState.actors[this.digitOwner].posY;
		final int pendingB = GameState.pendingB;
		int i = 0;
		while (i < this.digits.length) {
			int n = this.digits[i];
			if (n > 0) {
				if (this.digitOwner == GameState.playerIndex) {
					final int[] bounds = GameState.actors[this.targetActor].bounds;
				} else {
					final int[] bounds = GameState.actors[this.digitOwner].bounds;
				}
				if (this.animCounter % 6 < 3) {
					int n2 = n - 1;
					// A digit d uses frames 2(d - 1) and 2(d - 1) + 1, so digit 1 uses frames 0
					// and 1.
					warnMissingFrame(17, n2 * 2);
				} else {
					int n3 = n - 1;
					warnMissingFrame(17, n3 * 2 + 1);
				}
			}
			++i;
		}
		++this.animCounter;
		if (!GameState.cutscenePlaying || this.pendingEvent == -1
				|| this.hasNotes) {
			return;
		}
		String s = "";
		switch (GameState.scriptCommands[this.pendingEvent][2]) {
		case 1: {
			if (GameState.isDownPressed()) {
				// Holding the input that matches the task's kind (scriptCommands column 2) marks column
				// 7 as 99, clears the digits and drops the pending event.
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[3];
			break;
		}
		case 2: {
			if (GameState.isSkillPressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[4];
			break;
		}
		case 3: {
			if (GameState.isUpPressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[5];
			break;
		}
		case 4: {
			if (GameState.isLeftPressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[6];
			break;
		}
		case 5: {
			if (GameState.isRightPressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[7];
			break;
		}
		case 6: {
			if (GameState.isKey0Pressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[15];
			break;
		}
		case 7: {
			if (GameState.isItemPressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[17];
			break;
		}
		case 8: {
			if (GameState.isOkPressed()) {
				GameState.scriptCommands[this.pendingEvent][7] = 99;
				this.setDigits(-1, -1);
				this.pendingEvent = -1;
				return;
			}
			s = Strings.getHints()[8];
			break;
		}
		default:
			break;
		}
		// The hint chosen above joins texts[82], and the keys are cleared so the same frame's
		// input is not reused.
		if (GameState.eventFlag != 0) {
			this.queueMessage(Strings.texts[82] + s);
			GameState.clearKeys(0);
		}
	}

	/**
	 * Draws the HUD: optional debug position text, then the HP and experience bars, the level, and
	 * the enemy preview. The bars are skipped during dialogs, notes, other screen states, busy
	 * frames, and the menu transition.
	 */
	final void drawHud() {
		if ((!GameState.showHud || GameState.hudHidden)
				&& GameState.cutscenePlaying) {
			return;
		}
		if (Game.debug) {
			Painter.drawText(GameState.graphics, Game.stageLabel + "(关)",
					16711680, 800, 16, 24);
			Painter.drawText(GameState.graphics, (GameState.actors[GameState.playerIndex].posX
					>> 8) + "(X)", 16711680, 800, 16 + 16, 24);
			Painter.drawText(GameState.graphics, (GameState.actors[GameState.playerIndex].posY
					>> 8) + "(Y)", 16711680, 800, 16 + 16 * 2, 24);
		}
		if (this.messageOpen || this.hasNotes || GameState.screenState != 7
				|| GameState.busyFlag
				|| GameState.transitionId == Game.menuIndex) {
			return;
		}
		final int hero = Game.playerId;
		// Bar widths scale the image width by the ratio: a 200-px bar at 30 of 120 HP draws 50 px.
		// Max HP and max experience must not be 0.
		final int n = Resources.images[14].bitmap.getWidth()
				* Game.getHp(hero)
				/ Game.getMaxHp(hero);
		Painter.drawImage(GameState.graphics, Resources.images[11], 21, 4);
		Painter.drawImageRegion(
				GameState.graphics,
				Resources.images[14],
				111,
				14, n,
				Resources.images[14].bitmap.getHeight(), 0, 0);
		final int n2 = Resources.images[15].bitmap.getWidth()
				* Game.getExp(hero)
				/ Game.getMaxExp(hero);
		Painter.drawImageRegion(
				GameState.graphics,
				Resources.images[15],
				120,
				40, n2,
				Resources.images[15].bitmap.getHeight(), 0, 0);
		// The level is centred in 47 px. One digit gives an offset of 14, two digits 5.
		final int n4 = 47 - (Game.getLevel(hero) >= 10 ? 2 : 1) * 18 >> 1;
		Painter.drawNumber(GameState.graphics, Resources.images[3],
				Game.getLevel(hero), n4 + 24, 70, 24,
				22, 0, 18);
		if (this.previewTimer > 0) {
			final int width = Resources.images[16].bitmap.getWidth();
			final int height = Resources.images[16].bitmap.getHeight();
			final int n5 = Resources.images[16].bitmap.getWidth()
					* this.preview.hitPoints / this.preview.maxHitPoints;
			final int n6 = Resources.images[16].bitmap.getWidth()
					* this.preview.displayHitPoints / this.preview.maxHitPoints;
			Painter.resetState(GameState.graphics);
			final int width2 = Resources.images[75].bitmap.getWidth();
			final int n7 = Resources.images[75].bitmap.getHeight() / 7;
			// The icon row comes from the unit type (15, 11, 18, 10, 8, 4, 3 give rows 0 to 6);
			// any other type gives row -1.
			Painter.drawImageRegion(GameState.graphics,
					Resources.images[75], 443 - width2, 15, width2, n7, 0,
					n7 * ((this.preview.unitType == 15) ? 0
							: ((this.preview.unitType == 11) ? 1
									: ((this.preview.unitType == 18) ? 2
											: ((this.preview.unitType == 10) ? 3
													: ((this.preview.unitType == 8) ? 4
															: ((this.preview.unitType == 4) ? 5
																	: ((this.preview.unitType == 3) ? 6
																			: -1))))))));
			if (this.preview.hitPoints <= 0) {
				// A defeated target's frame blinks, shown on even ticks only.
				if (this.blinkTick % 2 == 0) {
					Painter.drawImage(GameState.graphics,
							Resources.images[13], 438, 10);
				}
				++this.blinkTick;
				if (this.blinkTick > 20) {
					this.blinkTick = 0;
				}
			} else {
				Painter.drawImage(GameState.graphics, Resources.images[13],
						438, 10);
				if (this.preview.isBoss) {
					final Image[] array = {
							Resources.images[55], Resources.images[16],
							Resources.images[66] };
					// Bosses split HP into thirds, each with its own bar image. Example: max
					// 300 and HP 250 give a third of 100, layer 2 drawn at half width over full
					// layer 1. HP 300 gives layer 2 at zero width. maxHitPoints must be at least
					// 3.
					final int n8 = this.preview.hitPoints
							% (this.preview.maxHitPoints / 3);
					final int n9 = this.preview.displayHitPoints
							% (this.preview.maxHitPoints / 3);
					final int n10 = this.preview.hitPoints
							/ (this.preview.maxHitPoints / 3);
					int n11 = (n10 >= 3) ? (n10 - 1) : n10;
					if (n11 - 1 >= 0) {
						Painter.drawImageRegion(GameState.graphics,
								array[n11 - 1], 450, 21, width, height, 0, 0);
					}
					Painter.drawImageRegion(GameState.graphics,
							Resources.images[56], 450, 21, n9 * width
									/ (this.preview.maxHitPoints / 3), height,
							0, 0);
					Painter.drawImageRegion(GameState.graphics,
							array[n11], 450, 21, n8 * width / (this.preview.maxHitPoints / 3), height, 0, 0);
					// The number shown is how many thirds of HP remain plus one, drawn only while
					// at least one full third is left.
					if (this.preview.hitPoints * 3 / this.preview.maxHitPoints > 0) {
						Painter.drawImageRegion(GameState.graphics,
								Resources.images[3], width + 400, 45, 25,
								22, 10 * 24, 0);
						Painter.drawNumber(GameState.graphics,
								Resources.images[3],
								this.preview.hitPoints * 3
										/ this.preview.maxHitPoints + 1,
								width + 430, 45, 25, 22, 0, 1 * 25);
					}
				} else {
					// The lagging display value is drawn first and the current HP over it, so
					// recent damage shows as a trailing strip.
					Painter.drawImageRegion(GameState.graphics,
							Resources.images[56], 450, 21, n6, height, 0, 0);
					Painter.drawImageRegion(GameState.graphics,
							Resources.images[55], 450, 21, n5, height, 0, 0);
				}
			}
			if (this.preview.displayHitPoints > this.preview.hitPoints) {
				// The trailing value closes a tenth of the gap per frame, or 5 when the gap is
				// under 10, and is clamped at HP: a gap of 47 drops by 4, and a gap of 7 drops by
				// 5 and then snaps to HP.
				this.preview.displayHitPoints -= (this.preview.displayHitPoints - this.preview.hitPoints) / 10 == 0 ? 5
						: ((this.preview.displayHitPoints - this.preview.hitPoints) / 10);
				if (this.preview.displayHitPoints <= this.preview.hitPoints) {
					this.preview.displayHitPoints = this.preview.hitPoints;
				}
			}
			--this.previewTimer;
			if (this.previewTimer <= 0) {
				this.clearEffect();
			}
			this.previewChanged = false;
		}
	}

	/**
	 * Hides the enemy preview and drops its copy so the next setPreview starts fresh.
	 */
	final void clearEffect() {
		this.preview = null;
		this.previewTimer = 0;
		this.blinkTick = 0;
		this.previewChanged = false;
	}

	/**
	 * Waits while there is no action or Painter.drawFade returns true; after that, action 1 turns
	 * on a solid fill of colour 0, and the action is cleared.
	 */
	final void drawPending() {
		if (this.pendingPaint == 0 || Painter.drawFade(GameState.graphics)) {
			return;
		}
		switch (this.pendingPaint) {
		case 1:
			this.setFade(0);
			break;
		default:
			break;
		}
		this.pendingPaint = 0;
	}

	final void clearFade() {
		this.fadeActive = false;
	}

	final void setChoiceIndex(int index) {
		this.choiceIndex = index;
	}

	final void setWon(boolean won) {
		this.won = won;
	}

	final void setQuickItem(int item) {
		this.quickItem = item;
	}
}
