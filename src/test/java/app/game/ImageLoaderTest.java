/*
 * Reads binary tables, written into the test assets by a generator, back through ImageLoader and
 * checks their rows. Missing files must give -1 or null rather than throw.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.KJYS.Demo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tables in ImageLoader's layout (src/test/assets/data, written by a generator) read back. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
   @Before
   public void setUp() {
      // Demo.instance is set from a fresh activity before each test, ahead of every read.
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
   }

   @Test
   public void tablesReadBack() {
      short[][] shorts = ImageLoader.loadShortTable("/data/shorts.bin");
      assertArrayEquals(new short[] {1, -2, 300}, shorts[0]);
      assertArrayEquals(new short[] {7}, shorts[1]);
      int[][] ints = ImageLoader.loadIntTable("/data/ints.bin");
      assertArrayEquals(new int[] {100000, -1}, ints[0]);
      // A row may be empty: the second int row has length 0.
      assertEquals(0, ints[1].length);
      assertArrayEquals(new int[] {5, 6, 70000}, ImageLoader.loadIntArray("/data/array.bin"));
      // readInt on the same file gives 3, which matches the three values that loadIntArray
      // returns.
      assertEquals(3, ImageLoader.readInt("/data/array.bin"));
   }

   @Test
   public void absentFiles() {
      // Each missing file gives a value instead of an exception: -1 from readInt, and null from
      // readText and from loadImage.
      assertEquals(-1, ImageLoader.readInt("/data/none.bin"));
      assertNull(ImageLoader.readText("/data/none.txt"));
      assertNull(ImageLoader.loadImage("/none.png"));
   }
}
