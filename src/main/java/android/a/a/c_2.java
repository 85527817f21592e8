package android.a.a;

import android.graphics.Bitmap;

/** An image of the J2ME-style port layer: its pixels are the Bitmap {@code a}. */
public final class c_2 {
   public final Bitmap a;

   public c_2(Bitmap bitmap) {
      a = bitmap;
   }
}
