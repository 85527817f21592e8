/*
 * Loads a binary sprite table from a stream and draws its frames. load reads big-endian shorts in
 * a fixed order: sequence ids, then five-short sprite parts, then frames of four-short placements
 * each followed by an eight-short box, then cells of three-short entries each followed by four
 * shorts and a flag word. It sets loaded last. drawFrame resolves each placement to a part and its
 * image in GameState.actorImages, clamps the source rectangle to the bitmap, and mirrors offsets
 * and the transform for flips. The cell getters index cellData by column and row and return -1
 * when either is out of range.
 */
package game;

import app.game.Painter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SpriteSheet {
	short[] sequenceIds;
	/**
	 * Five shorts per part: source x, source y, width, height, and the index into
	 * GameState.actorImages.
	 */
	short[] spriteParts;
	/**
	 * Eight shorts per frame, starting at frame * 8.
	 */
	short[] frameBoxes;
	short[] cellFlags;
	/**
	 * For each frame, four shorts per placement: part index, transform, x offset, y offset.
	 */
	short[][] frames;
	/**
	 * For each cell, three shorts per entry: frame index, duration, and a word of packed 4-bit
	 * parameters.
	 */
	short[][] cellData;
	/**
	 * Entry count for each cell; the getters use it as the bound on row.
	 */
	byte[] cellCounts;
	short[] cellExtra;
	/**
	 * Four shorts per cell, starting at cell * 4.
	 */
	short[] stateVelocities;
	boolean loaded = false;

	final int getActionParam(int col, int row, int shift) {
		if (this.cellCounts == null || col < 0 || col >= this.cellCounts.length) {
			return -1;
		}
		if (row < 0 || row >= this.cellCounts[col]) {
			return -1;
		}
		// shift selects a nibble: 0 gives bits 0-3 and 3 gives bits 12-15. The mask keeps the
		// result in 0-15 even for a negative short. For example, 0x9123 shifted by 12 and masked
		// gives 9, the value isActionFlagged looks for.
		return (this.cellData[col][row * 3 + 2] >> (shift * 4)) & 15;
	}

	final void drawFrame(int x, int y, boolean flipX, boolean flipY, int frameIndex) {
		short[] parts = this.frames[frameIndex];
		for (int p = 0; p < parts.length; p += 4) {
			// Multiplying the part index by five gives the start of that part's five-short record.
			int partIndex = parts[p] * 5;
			int transform = parts[p + 1];
			short srcX = this.spriteParts[partIndex];
			int srcY = this.spriteParts[partIndex + 1];
			int srcW = this.spriteParts[partIndex + 2];
			int srcH = this.spriteParts[partIndex + 3];
			short imageId = this.spriteParts[partIndex + 4];
			if (GameState.actorImages[imageId] == null) {
				Game.log("RenderSprite ERR: imgID=" + imageId + " Frame=" + frameIndex);
			} else {
				int width = GameState.actorImages[imageId].bitmap.getWidth();
				int height = GameState.actorImages[imageId].bitmap.getHeight();
				// Trims the region so it stops at the bitmap edge. For example, srcX 100 with srcW
				// 40 in a 120-wide bitmap leaves srcW 20.
				if (srcX + srcW > width) {
					srcW = width - srcX;
				}
				if (srcY + srcH > height) {
					srcH = height - srcY;
				}
				// Parts trimmed to nothing are skipped.
				if (srcW > 0 && srcH > 0) {
					int drawX;
					// On a horizontal flip the offset is measured leftward from x, and the part's
					// right edge is placed there; a rotated part (bit 4) uses its height as its
					// screen width. For example, x 200, offset 10 and srcW 30 give drawX 160.
					// Toggling bit 1 mirrors the transform to match.
					if (flipX) {
						int right = x - parts[p + 2];
						drawX = (transform & 4) == 0 ? right - srcW : right - srcH;
						transform ^= 1;
					} else {
						drawX = x + parts[p + 2];
					}
					int drawY;
					// Does the same vertically, toggling bit 2.
					if (flipY) {
						int bottom = y - parts[p + 3];
						drawY = (transform & 4) == 0 ? bottom - srcH : bottom - srcW;
						transform ^= 2;
					} else {
						drawY = y + parts[p + 3];
					}
					// a rotated part swaps its on-screen width and height
					int drawH;
					int drawW;
					if ((transform & 4) != 0) {
						drawH = srcW;
						drawW = srcH;
					} else {
						drawH = srcH;
						drawW = srcW;
					}
					// source position inside the image as seen under the transform
					int regionX;
					// Transforms 1-3 mirror the region and 4-7 also swap its axes. For example,
					// transform 1 with width 120, srcX 10 and srcW 30 gives regionX 80. Any value
					// outside 1-7 is drawn untransformed.
					switch (transform) {
					case 1:
						regionX = width - srcX - srcW;
						break;
					case 2:
						srcY = height - srcY - srcH;
						regionX = srcX;
						break;
					case 3:
						srcY = height - srcY - srcH;
						regionX = width - srcX - srcW;
						break;
					case 4:
						regionX = height - srcY - srcH;
						srcY = srcX;
						break;
					case 5:
						regionX = srcY;
						srcY = srcX;
						break;
					case 6:
						regionX = height - srcY - srcH;
						srcY = width - srcX - srcW;
						break;
					case 7:
						regionX = srcY;
						srcY = width - srcX - srcW;
						break;
					default:
						transform = 0;
						regionX = srcX;
						break;
					}
					// Only parts that overlap the 480-pixel height are drawn. The area under each
					// part is cleared first, clipped to rows 0-480; for example, drawY -20 with
					// drawH 50 clears rows 0 to 30.
					if (drawY + drawH >= 0 && drawY < 480) {
						if (drawY < 0) {
							Painter.clearRect(GameState.graphics, drawX, 0, drawW, drawH + drawY);
						} else if (drawY + drawH > 480) {
							Painter.clearRect(GameState.graphics, drawX, drawY, drawW, 480 - drawY);
						} else {
							Painter.clearRect(GameState.graphics, drawX, drawY, drawW, drawH);
						}
						Painter.drawRegion(GameState.graphics, GameState.actorImages[imageId], drawX, drawY,
								transform, regionX, srcY, this.spriteParts[partIndex], this.spriteParts[partIndex + 1],
								this.spriteParts[partIndex + 2], this.spriteParts[partIndex + 3]);
					}
				}
			}
		}
		// Resets the painter once after all parts, even when none were drawn.
		Painter.resetState(GameState.graphics);
	}

	final void load(InputStream inputStream) throws IOException {
		// A null stream leaves the sheet unloaded.
		if (inputStream == null) {
			return;
		}
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		// Counts are read as signed shorts, and every value is big-endian.
		int sequenceCount = dataInputStream.readShort();
		this.sequenceIds = new short[sequenceCount];
		for (int i = 0; i < this.sequenceIds.length; i++) {
			this.sequenceIds[i] = dataInputStream.readShort();
		}
		// The count read here is the number of parts; the array holds five shorts for each.
		this.spriteParts = new short[dataInputStream.readShort() * 5];
		for (int i = 0; i < this.spriteParts.length; i++) {
			this.spriteParts[i] = dataInputStream.readShort();
		}
		int frameCount = dataInputStream.readShort();
		this.frameBoxes = new short[frameCount * 8];
		this.frames = new short[frameCount][];
		for (int frame = 0; frame < frameCount; frame++) {
			int partCount = dataInputStream.readShort();
			this.frames[frame] = new short[partCount * 4];
			for (int i = 0; i < this.frames[frame].length; i++) {
				this.frames[frame][i] = dataInputStream.readShort();
			}
			// Each frame's placements are followed directly by its eight box shorts, so these two
			// reads must stay in this order.
			for (int i = 0; i < 8; i++) {
				this.frameBoxes[(frame * 8) + i] = dataInputStream.readShort();
			}
		}
		int cellCount = dataInputStream.readShort();
		this.cellCounts = new byte[cellCount];
		this.cellFlags = new short[cellCount];
		this.cellData = new short[cellCount][];
		this.cellExtra = new short[cellCount];
		this.stateVelocities = new short[cellCount * 4];
		for (int cell = 0; cell < cellCount; cell++) {
			short entryCount = dataInputStream.readShort();
			this.cellCounts[cell] = (byte) entryCount;
			this.cellData[cell] = new short[entryCount * 3];
			for (int i = 0; i < this.cellData[cell].length; i++) {
				this.cellData[cell][i] = dataInputStream.readShort();
			}
			// A cell's entries are followed by its four shorts and then its flag word, in that
			// order.
			for (int i = 0; i < 4; i++) {
				this.stateVelocities[(cell * 4) + i] = dataInputStream.readShort();
			}
			this.cellFlags[cell] = dataInputStream.readShort();
		}
		// Set only after the whole table has been read. An IOException part-way leaves loaded
		// false with some arrays partly filled.
		this.loaded = true;
	}

	/**
	 * Cell flag bits: 1 solid, 2 no interrupt, 8 locked, 32 grab. cell is not range-checked.
	 */
	final boolean isSolidState(int cell) {
		return (this.cellFlags[cell] & 1) != 0;
	}

	final boolean isActionFlagged(int col, int row) {
		// True when nibble 3 (bits 12-15) of the entry's third short equals 9.
		return getActionParam(col, row, 3) == 9;
	}

	final int getDuration(int col, int row) {
		if (this.cellCounts == null || col < 0 || col >= this.cellCounts.length) {
			return -1;
		}
		if (row < 0 || row >= this.cellCounts[col]) {
			return -1;
		}
		// Duration is the entry's middle short; a negative stored value is reported as -1, the
		// same as out of range.
		short s = this.cellData[col][(row * 3) + 1];
		if (s < 0) {
			return -1;
		}
		return s;
	}

	final boolean isNoInterrupt(int cell) {
		// Tests bit 2.
		return (this.cellFlags[cell] & 2) != 0;
	}

	final int getFrameIndex(int col, int row) {
		if (this.cellCounts == null || col < 0 || col >= this.cellCounts.length) {
			return -1;
		}
		if (row < 0 || row >= this.cellCounts[col]) {
			return -1;
		}
		// The frame index is the entry's first short; it is returned without a bounds check
		// against frames.
		return this.cellData[col][row * 3];
	}

	final boolean isLockedState(int cell) {
		return (this.cellFlags[cell] & 8) != 0;
	}

	final boolean isGrabState(int cell) {
		return (this.cellFlags[cell] & 32) != 0;
	}
}
