/*
 * Runs the game on a landscape 800x480 mdpi screen and drives the back key through DemoTest's
 * helpers. One back opens the exit dialog and the next closes it. Tapping cancel on the dialog
 * closes it too, so the title menu's start button still starts the film.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BackKeyTest {
   @Test
   public void theBackKeyOpensAndClosesTheExitDialogAndCancelGoesOn() {
      View view = Play.start();
      DemoTest.stepUntil(22);
      DemoTest.back();
      assertTrue(GameState.exitDialogOpen);
      DemoTest.back();
      assertFalse(GameState.exitDialogOpen);
      // The daily reward card takes the reward, which leads on to screen 5, the title menu.
      DemoTest.tap(view, 197, 241);
      DemoTest.stepUntil(5);
      DemoTest.back();
      // 取消 (ExitNo) closes it, and the title's StartGame still starts the film
      DemoTest.tap(view, 470, 275);
      assertFalse(GameState.exitDialogOpen);
      DemoTest.tap(view, 400, 145);
      assertEquals(4, GameState.screenState);
   }
}
