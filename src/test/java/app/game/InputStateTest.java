/*
 * Checks InputState's helpers. checkTimer(0) restarts a timer, which reports true once its period
 * has passed. moveTowards steps are capped at a speed, orbitX and orbitY give r cos and r sin of
 * an angle in degrees, and everyFrames counts calls.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputStateTest {
   @Test
   public void timerOpensAfterItsTimeAndZeroRestartsIt() {
      InputState.checkTimer(0);
      assertFalse(InputState.checkTimer(1000));
      SystemClock.sleep(1000);
      assertTrue(InputState.checkTimer(1000));
      // A true result restarts the timer, so an immediate second check is false.
      assertFalse(InputState.checkTimer(1000));
   }

   @Test
   public void stepsAreCappedAtTheSpeed() {
      // From (1000, 1000) to (1600, 200) the offset is (600, -800), 1000 long; capped at 500 it
      // halves to (300, -400). The second offset, (-30, 40), is 50 long, under 500, so it is
      // returned whole.
      assertArrayEquals(new int[] {300, -400}, InputState.moveTowards(1600, 200, 1000, 1000, 500));
      assertArrayEquals(new int[] {-30, 40}, InputState.moveTowards(970, 1040, 1000, 1000, 500));
   }

   @Test
   public void orbitIsRCosAndRSin() {
      assertEquals(130, InputState.orbitX(0, 130));
      assertEquals(0, InputState.orbitY(180, 130));
      // 65 times sin 270 degrees is -65.
      assertEquals(-65, InputState.orbitY(270, 65));
   }

   @Test
   public void everyNthCall() {
      int hits = 0;
      for (int i = 0; i < 10; i++) {
         // everyFrames(5) is true on one call in five, so ten calls give two hits.
         hits += InputState.everyFrames(5) ? 1 : 0;
      }
      assertEquals(2, hits);
   }
}
