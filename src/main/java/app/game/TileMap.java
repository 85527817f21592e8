package app.game;

import android.compat.ui.Graphics;
import android.compat.ui.Image;

/**
 * The stage's tile map: a grid of 16 px tiles, each holding one kind. Kinds: -1 open ground, 0
 * solid, 1 floor edge (blocks downward moves of actors that can turn), 2-5 gentle slopes (2 and 4
 * the lower, 3 and 5 the upper half), 6/7 steep slopes. A slope rises to the right; a stored value
 * of kind + 8 is the same slope rising to the left. Outside the map every tile is solid.
 */
public final class TileMap {
    /** Skill-1 orbit mode: projectiles are not drawn. */
    public static boolean released;
    /** Set when the camera jumps; draw then paints the map even during an afterimage. */
    public static boolean firstFrame;
    private static final int TILE_SIZE = 16;
    private static byte[] cells = new byte[0];
    private static int columns;
    private static int rows;
    // One TILE_SIZE cell per stored value, value -1 first.
    private static Image tileImage;
    // While set the map is not redrawn, so moving sprites leave trails over the last frame.
    private static boolean afterimage;
    private static int shakeFrames;
    private static int shakeSize;

    /** Takes one table row per tile row, one value per tile, and the tile image. */
    public static void load(short[][] table, Image image) {
        rows = table.length;
        columns = rows == 0 ? 0 : table[0].length;
        cells = new byte[rows * columns];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                cells[row * columns + col] = (byte) table[row][col];
            }
        }
        tileImage = image;
    }

    public static byte getTile(int col, int row) {
        if (col < 0 || row < 0 || col >= columns || row >= rows) {
            return 0;
        }
        byte value = cells[row * columns + col];
        return value >= 8 ? (byte) (value - 8) : value;
    }

    public static boolean isSlopeLeft(int col, int row) {
        return col >= 0 && row >= 0 && col < columns && row < rows && cells[row * columns + col] >= 8;
    }

    public static int tileWidth() {
        return TILE_SIZE;
    }

    public static int tileHeight() {
        return TILE_SIZE;
    }

    public static int getPixelWidth() {
        return columns * TILE_SIZE;
    }

    public static int getPixelHeight() {
        return rows * TILE_SIZE;
    }

    /** Draws the tiles in the 800x480 view whose top left is (camX, camY). */
    public static void draw(int camX, int camY, Graphics g) {
        if (afterimage && !firstFrame) {
            return;
        }
        firstFrame = false;
        // A shake moves the map up and down by shakeSize on alternate frames.
        int offsetY = 0;
        if (shakeFrames > 0) {
            offsetY = shakeFrames % 2 == 0 ? shakeSize : -shakeSize;
            shakeFrames--;
        }
        int firstCol = Math.max(camX / TILE_SIZE, 0);
        int firstRow = Math.max(camY / TILE_SIZE, 0);
        int lastCol = Math.min((camX + 800) / TILE_SIZE, columns - 1);
        int lastRow = Math.min((camY + 480) / TILE_SIZE, rows - 1);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                Painter.drawImageRegion(g, tileImage, col * TILE_SIZE - camX, row * TILE_SIZE - camY + offsetY,
                        TILE_SIZE, TILE_SIZE, (cells[row * columns + col] + 1) * TILE_SIZE, 0);
            }
        }
    }

    /** Ends the afterimage: the map is redrawn every frame again. */
    public static void freeze() {
        afterimage = false;
    }

    /** Starts the afterimage. */
    public static void thaw() {
        afterimage = true;
    }

    public static void shakeHard() {
        shakeFrames = 6;
        shakeSize = 4;
    }

    public static void shakeSoft() {
        shakeFrames = 2;
        shakeSize = 2;
    }

    /** Ends the map's afterimage, shake and orbit mode; the tiles stay loaded. */
    public static void clear() {
        afterimage = false;
        shakeFrames = 0;
        released = false;
        firstFrame = false;
    }
}
