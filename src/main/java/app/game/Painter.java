package app.game;

import android.compat.ui.Graphics;
import android.compat.ui.Image;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Static drawing helpers over Graphics. Colours are 0xRRGGBB; anchors are J2ME's (HCENTER 1, VCENTER 2,
 * RIGHT 8, BOTTOM 32; 0 and 20 are TOP|LEFT). Transform bits: 1 mirrors x, 2 mirrors y, 4 turns the
 * image a quarter clockwise first.
 */
public final class Painter {
   /** How many frames a fade takes. */
   private static final int FADE_FRAMES = 8;
   /** Draws what must not change g's colour: alpha rectangles and gradients. */
   private static final Paint shade = new Paint();
   private static int fadeColor;
   /** 0 clear .. FADE_FRAMES covered. */
   private static int fadeLevel;
   /** +1 fading out, -1 fading in, 0 still. */
   private static int fadeStep;

   /** The whole canvas as clip, colour black, the default font. */
   public static void resetState(Graphics g) {
      g.setClip(0, 0, g.canvas.getWidth(), g.canvas.getHeight());
      g.setColor(0);
      g.setFont(BitmapFont.defaultFont);
   }

   /** Fills the clip with rgb. */
   public static void fill(Graphics g, int rgb) {
      g.setColor(rgb);
      g.canvas.drawPaint(g.paint);
   }

   public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
      g.setColor(rgb);
      g.canvas.drawRect(x, y, x + w, y + h, g.paint);
   }

   /** Sets the clip to the rectangle. */
   public static void clearRect(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }

   /** argb's top byte is the alpha. */
   public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
      shade.setColor(argb);
      g.canvas.drawRect(x, y, x + w, y + h, shade);
   }

   public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int rgb) {
      g.setColor(rgb);
      g.drawLine(x1, y1, x2, y2);
   }

   /** Top to bottom through the colours, evenly spaced; one colour fills. */
   public static void drawGradient(Graphics g, int x, int y, int w, int h, int[] colors) {
      // A LinearGradient takes two colours at least: a single one is repeated.
      int[] argb = new int[Math.max(2, colors.length)];
      for (int i = 0; i < argb.length; i++) {
         argb[i] = 0xFF000000 | colors[Math.min(i, colors.length - 1)];
      }
      shade.setColor(0xFF000000);
      shade.setShader(new LinearGradient(0, y, 0, y + h, argb, null, Shader.TileMode.CLAMP));
      g.canvas.drawRect(x, y, x + w, y + h, shade);
      shade.setShader(null);
   }

   public static void drawImage(Graphics g, Image img, int x, int y) {
      g.drawImage(img, x, y, 0);
   }

   public static void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor) {
      g.drawImage(img, x, y, anchor);
   }

   /** The whole image under transform, its top-left corner at (x, y). */
   public static void drawImageAlt(Graphics g, Image img, int x, int y, int transform) {
      drawRegion(g, img, x, y, img.bitmap.getWidth(), img.bitmap.getHeight(), 0, 0, transform);
   }

   /** Cell index of a strip of square cells as high as the image. */
   public static void drawImageMode(Graphics g, Image img, int x, int y, int index) {
      int side = img.bitmap.getHeight();
      drawImageRegion(g, img, x, y, side, side, index * side, 0);
   }

   /** The w by h part of img at (srcX, srcY), drawn at (x, y). */
   public static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
      g.canvas.drawBitmap(img.bitmap, new Rect(srcX, srcY, srcX + w, srcY + h), new Rect(x, y, x + w, y + h), null);
   }

   /** As drawImageRegion, the part drawn under transform. */
   public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY, int transform) {
      RectF turned = new RectF(srcX, srcY, srcX + w, srcY + h);
      transform(transform, img).mapRect(turned);
      drawRegion(g, img, x, y, transform, (int) turned.left, (int) turned.top, srcX, srcY, w, h);
   }

   /**
    * The part (srcX, srcY, srcW, srcH) of img, cut to the image, drawn under transform at (x, y).
    * (turnedX, turnedY) is where that part starts in the transformed image.
    */
   public static void drawRegion(Graphics g, Image img, int x, int y, int transform, int turnedX, int turnedY,
         int srcX, int srcY, int srcW, int srcH) {
      int w = Math.min(srcW, img.bitmap.getWidth() - srcX);
      int h = Math.min(srcH, img.bitmap.getHeight() - srcY);
      if ((transform & 4) != 0) {
         int t = w;
         w = h;
         h = t;
      }
      Matrix m = transform(transform, img);
      m.postTranslate(x - turnedX, y - turnedY);
      g.canvas.save();
      g.canvas.clipRect(x, y, x + w, y + h);
      g.canvas.drawBitmap(img.bitmap, m, null);
      g.canvas.restore();
   }

   /** Maps img's pixels to where they lie in the transformed image. */
   private static Matrix transform(int transform, Image img) {
      int w = img.bitmap.getWidth();
      int h = img.bitmap.getHeight();
      Matrix m = new Matrix();
      if ((transform & 4) != 0) {
         // (x, y) -> (h - y, x), a quarter turn clockwise; the result is h wide and w high.
         m.setValues(new float[] {0, -1, h, 1, 0, 0, 0, 0, 1});
         int t = w;
         w = h;
         h = t;
      }
      if ((transform & 1) != 0) {
         m.postScale(-1, 1);
         m.postTranslate(w, 0);
      }
      if ((transform & 2) != 0) {
         m.postScale(1, -1);
         m.postTranslate(0, h);
      }
      return m;
   }

   /** A 9-slice panel w by h from img, whose corners are cw by ch. */
   public static void drawRoundImage(Graphics g, Image img, int x, int y, int w, int h, int cw, int ch) {
      int[] srcX = {0, cw, img.bitmap.getWidth() - cw, img.bitmap.getWidth()};
      int[] srcY = {0, ch, img.bitmap.getHeight() - ch, img.bitmap.getHeight()};
      int[] dstX = {x, x + cw, x + w - cw, x + w};
      int[] dstY = {y, y + ch, y + h - ch, y + h};
      for (int row = 0; row < 3; row++) {
         for (int col = 0; col < 3; col++) {
            g.canvas.drawBitmap(img.bitmap, new Rect(srcX[col], srcY[row], srcX[col + 1], srcY[row + 1]),
                  new Rect(dstX[col], dstY[row], dstX[col + 1], dstY[row + 1]), null);
         }
      }
   }

   /** Cell index of a strip of w by h cells with gap pixels between them. */
   public static void drawFramed(Graphics g, Image img, int x, int y, int w, int h, int gap, int index) {
      drawImageRegion(g, img, x, y, w, h, index * (w + gap), 0);
   }

   /** As drawNumber with the digits one cell apart. */
   public static void drawFrame(Graphics g, Image img, int value, int x, int y, int cw, int ch, int anchor) {
      drawNumber(g, img, value, x, y, cw, ch, anchor, cw);
   }

   /**
    * value in decimal from a strip of cw by ch digit cells (cell d is digit d), the digits spacing
    * apart; the anchor places the whole number.
    */
   public static void drawNumber(Graphics g, Image img, int value, int x, int y, int cw, int ch, int anchor, int spacing) {
      String digits = String.valueOf(value);
      x = Graphics.anchorX(x, (digits.length() - 1) * spacing + cw, anchor);
      y = Graphics.anchorY(y, ch, anchor);
      for (int i = 0; i < digits.length(); i++) {
         drawImageRegion(g, img, x + i * spacing, y, cw, ch, (digits.charAt(i) - '0') * cw, 0);
      }
   }

   /** s in the current font; BASELINE is not used. */
   public static void drawText(Graphics g, String s, int rgb, int x, int y, int anchor) {
      g.setColor(rgb);
      g.drawString(s, Graphics.anchorX(x, BitmapFont.measure(s), anchor), Graphics.anchorY(y, BitmapFont.lineHeight, anchor));
   }

   /** Character index of s, its top-left corner at (x, y). */
   public static void drawChar(Graphics g, String s, int rgb, int x, int y, int index) {
      g.setColor(rgb);
      g.drawString(String.valueOf(s.charAt(index)), x, y);
   }

   /** The colour fades cover the screen with. */
   public static void setPaintMode(int rgb) {
      fadeColor = rgb;
   }

   /** Starts covering the screen over FADE_FRAMES calls of drawFade. */
   public static void startFadeOut() {
      fadeStep = 1;
   }

   /** Starts uncovering the screen. */
   public static void startFadeIn() {
      fadeStep = -1;
   }

   /** Draws one step of the fade over the screen; true while it still runs. */
   public static boolean drawFade(Graphics g) {
      fadeLevel = Math.max(0, Math.min(FADE_FRAMES, fadeLevel + fadeStep));
      if (fadeLevel == 0 || fadeLevel == FADE_FRAMES) {
         fadeStep = 0;
      }
      if (fadeLevel > 0) {
         fillAlphaRect(g, 0, 0, g.canvas.getWidth(), g.canvas.getHeight(), fadeLevel * 255 / FADE_FRAMES << 24 | fadeColor);
      }
      return fadeStep != 0;
   }
}
