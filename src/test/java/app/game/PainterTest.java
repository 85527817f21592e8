package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.compat.ui.Graphics;
import android.compat.ui.Image;
import android.gamelib.core.OffscreenImage;
import android.graphics.Bitmap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Painter's numbers, regions, clip and fade, checked on pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterTest {
   private OffscreenImage screen;
   private Graphics g;

   @Before
   public void setUp() {
      screen = OffscreenImage.create(40, 30);
      g = screen.getGraphics();
   }

   private int pixel(int x, int y) {
      return screen.bitmap.getPixel(x, y);
   }

   /** w by h pixels, each its own opaque colour: 0xFF00XXYY. */
   private static Image image(int w, int h) {
      Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      for (int x = 0; x < w; x++) {
         for (int y = 0; y < h; y++) {
            b.setPixel(x, y, 0xFF000000 | x << 8 | y);
         }
      }
      return new Image(b);
   }

   /** The colour image(...) gave its pixel (x, y). */
   private static int at(int x, int y) {
      return 0xFF000000 | x << 8 | y;
   }

   @Test
   public void numberDigitsFromTheStrip() {
      // Ten 2 x 2 digit cells: digit d starts at x = 2d.
      Image digits = image(20, 2);
      Painter.drawNumber(g, digits, 305, 1, 1, 2, 2, 0, 3);
      assertEquals(at(6, 0), pixel(1, 1));
      assertEquals(at(0, 1), pixel(4, 2));
      assertEquals(at(11, 0), pixel(8, 1));
      assertEquals(0, pixel(10, 1));
      // "12" centred on (20, 20): 4 wide and 2 high.
      Painter.drawFrame(g, digits, 12, 20, 20, 2, 2, 1 | 2);
      assertEquals(at(2, 0), pixel(18, 19));
      assertEquals(at(5, 1), pixel(21, 20));
   }

   @Test
   public void regionTransforms() {
      Image img = image(3, 2);
      // Mirrored: the right column comes first.
      Painter.drawRegion(g, img, 0, 0, 1, 0, 0, 0, 0, 3, 2);
      assertEquals(at(2, 0), pixel(0, 0));
      assertEquals(at(0, 1), pixel(2, 1));
      // A quarter turn: 2 wide and 3 high, (x, y) lands at (1 - y, x).
      Painter.drawRegion(g, img, 10, 0, 4, 0, 0, 0, 0, 3, 2);
      assertEquals(at(0, 1), pixel(10, 0));
      assertEquals(at(2, 0), pixel(11, 2));
      assertEquals(0, pixel(12, 0));
      // The part x 1..2 mirrored: as a 9-argument region, and placed as SpriteSheet computes it.
      Painter.drawRegion(g, img, 20, 0, 2, 1, 1, 1, 1);
      Painter.drawRegion(g, img, 20, 5, 1, 0, 0, 1, 0, 2, 1);
      assertEquals(at(2, 1), pixel(20, 0));
      assertEquals(at(2, 0), pixel(20, 5));
      assertEquals(at(1, 0), pixel(21, 5));
      assertEquals(0, pixel(22, 5));
   }

   @Test
   public void clearRectClipsLaterDrawing() {
      Painter.clearRect(g, 0, 0, 5, 5);
      Painter.fill(g, 0xFF0000);
      assertEquals(0xFFFF0000, pixel(4, 4));
      assertEquals(0, pixel(5, 5));
      Painter.fillRect(g, 0, 0, 1, 1, 0x00FF00);
      assertEquals(0x00FF00, g.getColor());
   }

   @Test
   public void fadeCoversThenUncovers() {
      Painter.fill(g, 0xFFFFFF);
      Painter.startFadeOut();
      int frames = 1;
      while (Painter.drawFade(g)) {
         frames++;
      }
      assertEquals(8, frames);
      assertEquals(0xFF000000, pixel(0, 0));
      Painter.startFadeIn();
      assertTrue(Painter.drawFade(g));
      Painter.fill(g, 0xFFFFFF);
      while (Painter.drawFade(g)) {
         Painter.fill(g, 0xFFFFFF);
      }
      assertEquals(0xFFFFFFFF, pixel(0, 0));
      assertFalse(Painter.drawFade(g));
   }
}
