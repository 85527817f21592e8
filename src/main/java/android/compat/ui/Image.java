package android.compat.ui;

import android.graphics.Bitmap;

/** An image of the J2ME-style port layer: its pixels are its Bitmap. */
public final class Image {
   public final Bitmap bitmap;

   public Image(Bitmap bitmap) {
      this.bitmap = bitmap;
   }
}
