package app.game;

import android.KJYS.Demo;
import android.graphics.Paint;
import android.graphics.Typeface;

/** The game's one font: a typeface from the assets at a fixed size, and its measures. */
public final class BitmapFont {
   private static final int TEXT_SIZE = 18;
   /** What Graphics.setFont takes. */
   public static Paint defaultFont;
   public static int lineHeight;
   /** The advance of a full-width glyph. */
   public static int glyphWidth;

   /** path "/data/font.bin" reads assets data/font.bin. */
   public static void loadFont(String path) {
      defaultFont = new Paint(Paint.ANTI_ALIAS_FLAG);
      defaultFont.setTypeface(Typeface.createFromAsset(Demo.instance.getAssets(), path.substring(1)));
      defaultFont.setTextSize(TEXT_SIZE);
      Paint.FontMetricsInt metrics = defaultFont.getFontMetricsInt();
      lineHeight = metrics.descent - metrics.ascent;
      glyphWidth = getCharAdvance('哈');
   }

   public static int measure(String s) {
      return (int) defaultFont.measureText(s);
   }

   public static int getCharAdvance(char c) {
      return (int) defaultFont.measureText(String.valueOf(c));
   }
}
