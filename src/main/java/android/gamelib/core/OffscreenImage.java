package android.gamelib.core;

import android.a.a.b_2;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A Bitmap to draw a frame into through b_2. */
public final class OffscreenImage {
   public final Bitmap bitmap;

   private OffscreenImage(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   public static OffscreenImage create(int w, int h) {
      return new OffscreenImage(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
   }

   /** A new Graphics drawing into the bitmap. */
   public b_2 getGraphics() {
      return new b_2(new Canvas(bitmap));
   }
}
