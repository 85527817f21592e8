/*
 * Keeps short-lived visual effects in 15 reusable slots. Each add method computes a screen
 * position from an actor's fixed-point position (shifted right by 8) and its bounds. It fills the
 * slot at cursor only if that slot is free, then moves cursor on. If the slot is still busy, the
 * effect is dropped and cursor stays put, so later adds wait until its in-use flag is cleared.
 * drawEffect draws one effect by type, and clearEntries frees every slot.
 */
package game;

import app.game.InputState;
import app.game.Painter;

/**
 * Fixed pool of 15 effect slots, reused in ring order.
 */
public final class EffectPool {
    // 15-slot ring buffer. Each slot is a 6-int record:
    //   [0] x, [1] y, [2] counter, [3] variant,
    //   [4] kind, [5] in-use flag (0 = free slot).
    int[][] entries = new int[15][6];
    int[] thresholds = {0, 7, 15, 22, 30, 37, 45, 45};
    int lastIndex = -1;
    int[] frameDelays = {0, 0, 21, 21, 23, 20, 20, 20, 20, 20};
    int slot = 0;
    int count = 0;
    int cursor = 0;
    int[] spacings = {0, 0, 21, 21, 23, 20, 20, 20};
    Actor currentSprite;

    /**
     * Subtracted from the frame argument for effect types below 3.
     */
    int[] yOffsets = {0, 0, 0, 25, 25, 50, 50};

    /** Draws the images of one effect; the image set depends on the type. */
    final void drawEffect(int type, int screenX, int screenY, int frame) {
        // Types below 3 draw once from image 27. Types 3 and 4 draw image 28 three times at
        // screenY and three times 20 pixels lower with frame shifted by 27. Type 5 adds one extra
        // draw, and every type from 5 up draws 25 pixels lower with frame shifted by 25.
        if (type < 3)
            Painter.drawNumber(GameState.graphics, Resources.images[27], screenX, screenY + 0, frame + -yOffsets[type], 43, 34, 0x03, 32);
        else if (type < 5) {
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0, frame + 0, 28, 23, 0x03, 22);
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0, frame + 0, 28, 23, 0x03, 22);
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0, frame + 0, 28, 23, 0x03, 22);
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0 + 20, frame + 0 - 27, 28, 23, 0x03, 22);
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0 + 20, frame + 0 - 27, 28, 23, 0x03, 22);
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0 + 20, frame + 0 - 27, 28, 23, 0x03, 22);
        } else {
            if (type < 6)
                Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0, frame + 0, 28, 23, 0x03, 28);
            Painter.drawNumber(GameState.graphics, Resources.images[28], screenX, screenY + 0 + 25, frame + 0 - 25, 28, 23, 0x03, 22);
        }
    }

    /** Add a spark centred on the actor's sprite. */
    final void addItemIcon(Actor source, int variant) {
        // Stored as kind 4. x is the middle of the actor's horizontal bounds: posX 25600 shifts to
        // 100, bounds 10 and 30 add 20, giving 120. y sits 20 pixels above bounds[1].
        currentSprite = source;
        if (cursor >= entries.length) // Wrap cursor
            cursor = 0;
        int centerX = (source.posX >> 8) + (source.getBounds(false)[0] + source.getBounds(false)[2]) / 2;
        int ringY = (source.posY >> 8) + source.bounds[1] - 20;
        if (entries[cursor][5] == 0) { // Free slot only
            entries[cursor][0] = centerX;
            entries[cursor][1] = ringY;
            entries[cursor][2] = 0;
            entries[cursor][3] = variant;
            entries[cursor][4] = 4;
            entries[cursor][5] = 1;
            cursor++;
        }
    }

    final void addBurst(Actor source, int variant, boolean mirrored) {
        currentSprite = source;
        if (cursor >= entries.length)
            cursor = 0;
        // x adds ten times a random jitter and y rises by ten times its magnitude, so sideways
        // spread also lifts the burst. y includes posZ and sits 30 pixels above bounds[1].
        int centerX = source.posX >> 8;
        int baseY = (source.posY >> 8) + source.bounds[1] + (source.posZ >> 8) - 30;
        if (entries[cursor][5] == 0) {
            int jitter = InputState.randomRange(5);
            entries[cursor][0] = centerX + jitter * 10;
            entries[cursor][1] = baseY - Math.abs(jitter) * 10;
            entries[cursor][2] = 0;
            entries[cursor][3] = variant;
            // The kind is 1 whenever mirrored; otherwise it is 8 if the actor's flags[0] is set,
            // else 0.
            entries[cursor][4] = source.flags[0] ? (mirrored ? 1 : 8) : (mirrored ? 1 : 0);
            entries[cursor][5] = 1;
            cursor++;
        }
    }

    /** Add a ring effect. */
    final void addRing(Actor source, int variant) {
        // Uses the same position as addItemIcon but stores kind 5, and leaves currentSprite
        // unchanged.
        if (cursor >= entries.length)
            cursor = 0;
        int centerX = (source.posX >> 8) + (source.getBounds(false)[0] + source.getBounds(false)[2]) / 2;
        int ringY = (source.posY >> 8) + source.bounds[1] - 20;
        if (entries[cursor][5] == 0) {
            entries[cursor][0] = centerX;
            entries[cursor][1] = ringY;
            entries[cursor][2] = 0;
            entries[cursor][3] = variant;
            entries[cursor][4] = 5;
            entries[cursor][5] = 1;
            cursor++;
        }
    }

    /**
     * Places an icon 65 pixels left of and 50 pixels above the actor; variant is stored as the
     * kind in [4], and [3] is set to 0.
     */
    final void addBuffIcon(Actor source, int variant) {
        currentSprite = source;
        if (cursor >= entries.length)
            cursor = 0;
        int offsetX = (source.posX >> 8) - 65;
        int shadowY = (source.posY >> 8) + source.bounds[1] - 50;
        if (entries[cursor][5] == 0) {
            entries[cursor][0] = offsetX;
            entries[cursor][1] = shadowY;
            entries[cursor][2] = 0;
            entries[cursor][3] = 0;
            entries[cursor][4] = variant;
            entries[cursor][5] = 1;
            cursor++;
        }
    }

    /**
     * Frees every slot and returns cursor to 0. The other five fields keep their values, since
     * each add overwrites all six.
     */
    final void clearEntries() {
        for (int i = 0; i < entries.length; i++) {
            entries[i][5] = 0;
            cursor = 0;
        }
    }

}
