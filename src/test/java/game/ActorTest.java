package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Actor.tickTimer: true once per elapsed duration in 70 ms ticks; a duration of 0 rearms it. */
public class ActorTest {
   @Test
   public void tickTimerFiresOncePerDurationAndRearmsOnZero() {
      Actor actor = new Actor();
      // 300 / 70 = 4, so the fifth call fires and the count starts over.
      for (int i = 0; i < 4; i++)
         assertFalse(actor.tickTimer(300));
      assertTrue(actor.tickTimer(300));
      assertFalse(actor.tickTimer(300));
      assertFalse(actor.tickTimer(0));
      for (int i = 0; i < 4; i++)
         assertFalse(actor.tickTimer(300));
      assertTrue(actor.tickTimer(300));
   }
}
