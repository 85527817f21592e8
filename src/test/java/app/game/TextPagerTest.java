/*
 * Loads the game's bitmap font under Robolectric with native drawing and checks how TextPager
 * wraps text, applies colour codes, splits lines into pages and reveals them. Widths are given in
 * multiples of one CJK glyph's advance, so the expected breaks follow the loaded font's metrics.
 * TextPager keeps static state between calls: setup clears the carried colour prefix and resets
 * paging. A drawPagedText call with null text continues the pages already set up, and
 * isPageFinished, advanceReveal and nextPage step through them.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import android.compat.ui.Graphics;
import android.gamelib.core.OffscreenImage;
import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Wrapping and paging with the game's font. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPagerTest {
   private int wide;
   private OffscreenImage screen;
   private Graphics g;

   @Before
   public void loadFont() {
      // The activity is only built, not taken through its lifecycle; the instance is set before
      // the font is read.
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      BitmapFont.loadFont("/data/font.bin");
      // The widths below are multiples of this advance, so 3 * wide holds exactly three CJK
      // glyphs.
      wide = BitmapFont.getCharAdvance('哈');
      // An offscreen 200x100 target, so the colour tests can read drawn pixels back from its
      // bitmap.
      screen = OffscreenImage.create(200, 100);
      g = screen.getGraphics();
      TextPager.carryPrefix = null;
      TextPager.resetPaging(true);
   }

   @Test
   public void fontHasCjkAndLatinMetrics() {
      assertEquals(wide, BitmapFont.glyphWidth);
      assertTrue(BitmapFont.lineHeight >= 18 && BitmapFont.lineHeight <= 24);
      assertTrue(BitmapFont.getCharAdvance('1') < wide);
      // With a delta of 1 this uses the double overload, so a measure within one pixel of three
      // advances passes.
      assertEquals(3 * wide, BitmapFont.measure("一二三"), 1);
   }

   @Test
   public void wrapsAtTheWidthAndAtBreaks() {
      // At three glyphs per line, 一二三 fills the first line and the bar forces a break without
      // being kept, which gives 四五 and then 六.
      assertArrayEquals(new String[] {"一二三", "四五", "六"}, TextPager.wrapText("一二三四五|六", 3 * wide));
      assertArrayEquals(new String[] {"一", "", "二"}, TextPager.wrapText("一\n\n二", 3 * wide));
   }

   @Test
   public void colourCodeTakesNoWidthAndCarriesAcrossBreaks() {
      // The eight-character prefix 0x00FF00 takes no width, so three 绿 still fill a line and the
      // prefix is repeated at the start of the next.
      String[] lines = TextPager.wrapText("0x00FF00绿绿绿绿^", 3 * wide);
      assertArrayEquals(new String[] {"0x00FF00绿绿绿", "0x00FF00绿^"}, lines);
      assertEquals(null, TextPager.carryPrefix);
   }

   @Test
   public void colourCodeColoursTheDrawnText() {
      // The text is drawn in white, so any pure red pixel in the first two glyph cells can only
      // come from the code.
      TextPager.drawPagedText(g, "0xFF0000哈哈", 0xFFFFFF, 0, 0, 200, 60);
      boolean red = false;
      for (int x = 0; x < 2 * wide; x++) {
         for (int y = 0; y < BitmapFont.lineHeight; y++) {
            red |= screen.bitmap.getPixel(x, y) == Color.RED;
         }
      }
      assertTrue(red);
   }

   @Test
   public void aColourOpenedOnALaterLineLeavesTheLinesBeforeItInTheTextColour() {
      // with maxHeight -1 the text is wrapped twice; the second wrap starts with no colour
      TextPager.drawPagedText(g, "一二三四0xFF0000五", 0xFFFFFF, 0, 0, 3 * wide, -1);
      boolean[] red = new boolean[2];
      // x / wide maps columns 0 to 2 * wide - 1 onto cell 0 for 四 and cell 1 for 五 of the second
      // line.
      for (int x = 0; x < 2 * wide; x++) {
         for (int y = BitmapFont.lineHeight; y < 2 * BitmapFont.lineHeight; y++) {
            red[x / wide] |= screen.bitmap.getPixel(x, y) == Color.RED;
         }
      }
      // 四 in white, 五 in red
      assertFalse(red[0]);
      assertTrue(red[1]);
   }

   @Test
   public void pagesHoldWhatFitsInTheHeight() {
      int lh = BitmapFont.lineHeight;
      // A height of 2 * lh + 5 holds two lines but not a third, so the page is 一 and 二 and the
      // result is {width, used height}.
      assertArrayEquals(new int[] {200, 2 * lh}, TextPager.drawPagedText(g, "一\n二\n三\n四\n五", 0, 0, 0, 200, 2 * lh + 5));
      assertTrue(TextPager.isPageFinished());
      assertFalse(TextPager.advanceReveal());
      assertArrayEquals(new int[] {200, 2 * lh}, TextPager.drawPagedText(g, null, 0, 0, 0, 200, 0));
      // The first press shows the rest of the page, the second turns it.
      assertFalse(TextPager.advanceReveal());
      assertTrue(TextPager.isPageFinished());
      assertFalse(TextPager.advanceReveal());
      // The last page holds only 五, one line high.
      assertArrayEquals(new int[] {200, lh}, TextPager.drawPagedText(g, null, 0, 0, 0, 200, 0));
      assertFalse(TextPager.advanceReveal());
      // advanceReveal turns true only once the last page has been passed.
      assertTrue(TextPager.advanceReveal());
   }

   @Test
   public void formFeedStartsANewPage() {
      int lh = BitmapFont.lineHeight;
      // The form feed pushes 二 onto its own page, so the first page is one line high despite room
      // for four.
      assertArrayEquals(new int[] {200, lh}, TextPager.drawPagedText(g, "一\n\f二", 0, 0, 0, 200, 4 * lh));
      assertTrue(TextPager.nextPage());
      assertFalse(TextPager.nextPage());
   }

   @Test
   public void revealGoesOneCharacterPerDraw() {
      // Reveal with false is gradual, unlike the other tests, which reset with true.
      TextPager.resetPaging(false);
      TextPager.drawPagedText(g, "一二", 0, 0, 0, 200, 60);
      assertFalse(TextPager.isPageFinished());
      TextPager.drawPagedText(g, null, 0, 0, 0, 200, 60);
      TextPager.drawPagedText(g, null, 0, 0, 0, 200, 60);
      assertTrue(TextPager.isPageFinished());
   }
}
