/*
 * Launches the game and walks it from the logo, through loading and the daily reward calendar, to
 * the title menu and the intro film. stepUntil, tap and back are static helpers used by other
 * tests in the package. They feed input and advance frames with Play.step, so each event is
 * handled before the next check.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DemoTest {
   /**
    * Gives up after 200 frames and fails if the screen never came, then steps one frame more so
    * the new screen has run once.
    */
   static void stepUntil(int screen) {
      for (int i = 0; i < 200 && GameState.screenState != screen; i++) {
         Play.step();
      }
      assertEquals(screen, GameState.screenState);
      Play.step();
   }

   /**
    * Press and release each get their own frame, so the game sees the down and the up separately.
    */
   static void tap(View view, int x, int y) {
      Play.touch(view, MotionEvent.ACTION_DOWN, x, y);
      Play.step();
      Play.touch(view, MotionEvent.ACTION_UP, x, y);
      Play.step();
   }

   static void back() {
      Play.demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      Play.step();
      // No step follows the release; the caller's next step handles it.
      Play.demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
   }

   @Test
   public void startsFromTheLogoToTheTitleMenuAndStartGamePlaysTheIntroFilm() {
      View view = Play.start();
      Play.step();
      assertEquals(1, GameState.screenState);
      // loading ends at the daily reward calendar; today's card takes the reward
      stepUntil(22);
      tap(view, 197, 241);
      stepUntil(5);
      // the StartGame button is drawn over the menu's backdrop
      assertNotEquals(GameView.scene.bitmap.getPixel(200, 140), GameView.scene.bitmap.getPixel(400, 140));
      tap(view, 400, 145);
      assertEquals(4, GameState.screenState);
   }
}
