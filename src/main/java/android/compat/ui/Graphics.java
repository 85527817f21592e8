package android.compat.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * J2ME-style Graphics over an Android Canvas: one colour, one font, one clip, and drawing with
 * J2ME anchors (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32; 0 is TOP|LEFT).
 */
public final class Graphics {
   public final Canvas canvas;
   /** The current colour and font; fills and text draw with it. */
   public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private int clipSave;

   public Graphics(Canvas canvas) {
      this.canvas = canvas;
      clipSave = canvas.save();
      // A one-pixel stroke on pixel centres with square caps covers both end pixels, as in J2ME.
      paint.setStrokeWidth(1);
      paint.setStrokeCap(Paint.Cap.SQUARE);
   }

   /** Sets the colour, 0xRRGGBB. */
   public void setColor(int rgb) {
      paint.setColor(0xFF000000 | rgb);
   }

   /** The colour, 0xRRGGBB. */
   public int getColor() {
      return paint.getColor() & 0xFFFFFF;
   }

   /** Takes the typeface and text size of font. */
   public void setFont(Paint font) {
      paint.setTypeface(font.getTypeface());
      paint.setTextSize(font.getTextSize());
   }

   /** Draws s with its top-left corner at (x, y). */
   public void drawString(String s, int x, int y) {
      canvas.drawText(s, x, y - paint.ascent(), paint);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      canvas.drawLine(x1 + 0.5F, y1 + 0.5F, x2 + 0.5F, y2 + 0.5F, paint);
   }

   /** The outline of a rectangle w + 1 by h + 1 pixels, as J2ME's drawRect. */
   public void drawRect(int x, int y, int w, int h) {
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRect(x + 0.5F, y + 0.5F, x + w + 0.5F, y + h + 0.5F, paint);
      paint.setStyle(Paint.Style.FILL);
   }

   /** Sets the clip, replacing the previous one. */
   public void setClip(int x, int y, int w, int h) {
      canvas.restoreToCount(clipSave);
      clipSave = canvas.save();
      canvas.clipRect(x, y, x + w, y + h);
   }

   public void drawImage(Image img, int x, int y, int anchor) {
      canvas.drawBitmap(img.bitmap, anchorX(x, img.bitmap.getWidth(), anchor), anchorY(y, img.bitmap.getHeight(), anchor), null);
   }

   /** The left edge of a w wide box that the anchor places at x (HCENTER 1, RIGHT 8, else LEFT). */
   public static int anchorX(int x, int w, int anchor) {
      return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
   }

   /** The top edge of an h high box that the anchor places at y (VCENTER 2, BOTTOM 32, else TOP). */
   public static int anchorY(int y, int h, int anchor) {
      return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
   }

   /** Draws img with its top-left corner at (x, y), scaled by sx and sy. */
   public void drawImage(Image img, int x, int y, float sx, float sy) {
      canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + img.bitmap.getWidth() * sx, y + img.bitmap.getHeight() * sy), null);
   }
}
