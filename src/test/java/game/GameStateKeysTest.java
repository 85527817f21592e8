package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Android keys through GameState's key bits and GameScreen's per-frame edge detection. */
@RunWith(RobolectricTestRunner.class)
public class GameStateKeysTest {
   @Before
   public void startGame() {
      Robolectric.buildActivity(Demo.class).setup();
      // An empty screen: a frame only turns the keys into edges.
      GameState.screenState = 0;
      GameState.pauseMask = 0;
      GameState.menuScreen.messageOpen = false;
      GameState.clearKeys(0);
   }

   private static void frame() {
      Demo.gameScreen.paint(GameState.graphics);
   }

   @Test
   public void pressCountsOneFrameHoldKeepsHeldReleaseClears() {
      GameState.keyPressed(KeyEvent.KEYCODE_DPAD_UP);
      frame();
      assertEquals(0x400, GameState.keysPressed);
      assertTrue(GameState.isUpKey(true));
      frame();
      assertEquals(0, GameState.keysPressed);
      assertEquals(0x400, GameState.keysHeld);
      assertFalse(GameState.isUpKey(true));
      assertTrue(GameState.isUpKey(false));
      GameState.keyReleased(KeyEvent.KEYCODE_DPAD_UP);
      frame();
      assertEquals(0, GameState.keysHeld);
      assertFalse(GameState.isUpKey(false));
   }

   @Test
   public void digitsSoftKeysAndFireMapToTheTestedBits() {
      GameState.keyPressed(KeyEvent.KEYCODE_8);
      GameState.keyPressed(KeyEvent.KEYCODE_MENU);
      GameState.keyPressed(KeyEvent.KEYCODE_A);
      frame();
      // Digit 8 is bit 8, part of the down mask 0x900; the menu key is the left soft key.
      assertEquals(0x8100, GameState.keysPressed);
      assertTrue(GameState.isDownPressed());
      assertTrue(GameState.isOkPressed());
      assertFalse(GameState.isFirePressed());
      GameState.keyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
      frame();
      assertTrue(GameState.isConfirmKey(true));
   }

   @Test
   public void openMessageOrPauseMaskBlocksKeys() {
      GameState.keyPressed(KeyEvent.KEYCODE_ENTER);
      frame();
      GameState.menuScreen.messageOpen = true;
      assertFalse(GameState.isConfirmKey(true));
      GameState.menuScreen.messageOpen = false;
      GameState.pauseMask = 0x400;
      assertFalse(GameState.isConfirmKey(true));
      GameState.keyPressed(KeyEvent.KEYCODE_DPAD_UP);
      frame();
      // The first key through the mask narrows it to 0x100000; after that nothing passes.
      assertTrue(GameState.isUpKey(false));
      assertEquals(0x100000, GameState.pauseMask);
      assertFalse(GameState.isUpKey(false));
   }

   @Test
   public void clearKeysDropsHeldKeysAndCountsDownTheDelay() {
      GameState.keyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
      frame();
      GameState.clearKeys(2);
      assertEquals(0, GameState.keysHeld);
      frame();
      // The key is still down but no longer seen until it is pressed again.
      assertFalse(GameState.isDownKey(false));
      assertEquals(1, GameState.frameDelay);
      frame();
      frame();
      assertEquals(0, GameState.frameDelay);
      GameState.keyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
      frame();
      assertTrue(GameState.isDownKey(true));
   }
}
