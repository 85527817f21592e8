/*
 * Draws through the Graphics of a 40x30 OffscreenImage and reads the bitmap's pixels back. setUp
 * gives each test a fresh screen and a 4x4 opaque green Image. Pixels never painted read 0.
 */
package android.compat.ui;

import static org.junit.Assert.assertEquals;

import android.gamelib.core.OffscreenImage;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Graphics drawing into an OffscreenImage, checked on its pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
   private OffscreenImage screen;
   private Graphics g;
   private Image green;

   @Before
   public void setUp() {
      screen = OffscreenImage.create(40, 30);
      g = screen.getGraphics();
      Bitmap square = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
      square.eraseColor(Color.GREEN);
      green = new Image(square);
   }

   private int pixel(int x, int y) {
      return screen.bitmap.getPixel(x, y);
   }

   @Test
   public void colourLineAndOutline() {
      // setColor takes RGB with no alpha, and getColor returns it as given; the drawn pixels are
      // opaque, which is why they equal Color.RED.
      g.setColor(0xFF0000);
      assertEquals(0xFF0000, g.getColor());
      // The outline spans x and y from 2 to 7: a width of 5 covers six pixels, so the corner (7,
      // 7) is painted and the inside point (4, 4) is not.
      g.drawRect(2, 2, 5, 5);
      assertEquals(Color.RED, pixel(2, 2));
      assertEquals(Color.RED, pixel(7, 7));
      assertEquals(0, pixel(4, 4));
      g.setColor(0x0000FF);
      // Both ends are drawn: x 10 to 15 is blue and 16 is not.
      g.drawLine(10, 20, 15, 20);
      assertEquals(Color.BLUE, pixel(10, 20));
      assertEquals(Color.BLUE, pixel(15, 20));
      assertEquals(0, pixel(16, 20));
   }

   @Test
   public void imageAnchors() {
      // Anchor 1 | 2 centres the 4x4 image on (20, 20), so it covers 18 to 21 and (17, 18) stays
      // empty.
      g.drawImage(green, 20, 20, 1 | 2);
      assertEquals(Color.GREEN, pixel(18, 18));
      assertEquals(Color.GREEN, pixel(21, 21));
      assertEquals(0, pixel(17, 18));
      // Anchor 8 | 32 makes (10, 10) the image's outer bottom-right corner, so it covers 6 to 9
      // and (10, 10) itself stays empty.
      g.drawImage(green, 10, 10, 8 | 32);
      assertEquals(Color.GREEN, pixel(6, 6));
      assertEquals(0, pixel(10, 10));
   }

   @Test
   public void clipReplacesTheLastOne() {
      g.setClip(0, 0, 10, 10);
      g.drawImage(green, 8, 8, 0);
      assertEquals(Color.GREEN, pixel(9, 9));
      assertEquals(0, pixel(10, 10));
      // The new clip replaces the first one; if the two were intersected nothing would show, yet x
      // 20 is green while 19 is cut off.
      g.setClip(20, 0, 20, 30);
      g.drawImage(green, 18, 0, 0);
      assertEquals(0, pixel(19, 0));
      assertEquals(Color.GREEN, pixel(20, 0));
   }

   @Test
   public void scaledImage() {
      // Scale factors 2 and 0.5 draw the 4x4 image as 8x2 from (2, 3), covering x 2 to 9 and y 3
      // to 4.
      g.drawImage(green, 2, 3, 2F, 0.5F);
      assertEquals(Color.GREEN, pixel(9, 4));
      assertEquals(0, pixel(10, 4));
      assertEquals(0, pixel(9, 5));
   }
}
