package app.game;

import android.KJYS.Demo;
import android.compat.ui.Image;
import android.graphics.BitmapFactory;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the game's files from the app's assets ("/data/X.bin" is assets data/X.bin). Tables are
 * big-endian: an int array is its length then its ints; a table is its row count, then per row
 * its length and its values.
 */
public final class ImageLoader {
   private static InputStream open(String path) throws IOException {
      return Demo.instance.getAssets().open(path.substring(1));
   }

   /** A PNG as an image, or null when the file is absent. */
   public static Image loadImage(String path) {
      try (InputStream in = open(path)) {
         return new Image(BitmapFactory.decodeStream(in));
      } catch (IOException e) {
         return null;
      }
   }

   public static byte[] loadBytes(String path) throws IOException {
      try (InputStream in = open(path)) {
         return in.readAllBytes();
      }
   }

   /** The file as UTF-8 text, or null when it is absent. */
   public static String readText(String path) {
      try {
         return new String(loadBytes(path), StandardCharsets.UTF_8);
      } catch (IOException e) {
         return null;
      }
   }

   /** The file's first int, or -1 when it is absent. */
   public static int readInt(String path) {
      try (DataInputStream in = new DataInputStream(open(path))) {
         return in.readInt();
      } catch (IOException e) {
         return -1;
      }
   }

   public static int[] loadIntArray(String path) {
      try (DataInputStream in = new DataInputStream(open(path))) {
         int[] values = new int[in.readInt()];
         for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
         }
         return values;
      } catch (IOException e) {
         throw new UncheckedIOException(path, e);
      }
   }

   public static short[][] loadShortTable(String path) {
      try (DataInputStream in = new DataInputStream(open(path))) {
         short[][] rows = new short[in.readInt()][];
         for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[in.readInt()];
            for (int j = 0; j < rows[i].length; j++) {
               rows[i][j] = in.readShort();
            }
         }
         return rows;
      } catch (IOException e) {
         throw new UncheckedIOException(path, e);
      }
   }

   public static int[][] loadIntTable(String path) {
      try (DataInputStream in = new DataInputStream(open(path))) {
         int[][] rows = new int[in.readInt()][];
         for (int i = 0; i < rows.length; i++) {
            rows[i] = new int[in.readInt()];
            for (int j = 0; j < rows[i].length; j++) {
               rows[i][j] = in.readInt();
            }
         }
         return rows;
      } catch (IOException e) {
         throw new UncheckedIOException(path, e);
      }
   }
}
