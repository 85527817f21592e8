/*
 * Quits from the exit dialog on the calendar screen (22) before the day's reward is taken, then
 * restarts the Activity in the same process. The new launch must start at the logo (screen 1) with
 * no pause notice and pass through screen 6 to the calendar again.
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
public class RelaunchTest {
   @Test
   public void aLaunchAfterQuittingStartsAgainAtTheLogoAndTheUnclaimedCalendar() {
      View view = Play.start();
      DemoTest.stepUntil(22);
      DemoTest.back();
      // 退出游戏 (ExitYes) before the day's reward was taken
      DemoTest.tap(view, 330, 275);
      assertTrue(Play.demo.isFinishing());
      // Destroys the finishing Activity and builds a new one; one step then runs its first frame.
      Play.restart();
      Play.step();
      assertEquals(1, GameState.screenState);
      assertFalse(GameState.pauseNoticeShown);
      DemoTest.stepUntil(6);
      DemoTest.stepUntil(22);
   }
}
