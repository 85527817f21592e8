package android.gamelib.core;

import android.compat.ui.Graphics;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A Bitmap to draw a frame into through Graphics. */
public final class OffscreenImage {
   public final Bitmap bitmap;

   private OffscreenImage(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   public static OffscreenImage create(int w, int h) {
      return new OffscreenImage(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
   }

   /** A new Graphics drawing into the bitmap. */
   public Graphics getGraphics() {
      return new Graphics(new Canvas(bitmap));
   }
}
