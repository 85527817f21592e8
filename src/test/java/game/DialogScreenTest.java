package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A dialog started in play, shown a line at a time as taps advance it, then closed. */
@RunWith(RobolectricTestRunner.class)
// native drawing: the legacy shadow canvas slows down with every frame drawn
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogScreenTest {
   private String[][][] taskText;

   private static void frame() {
      Demo.gameScreen.paint(GameState.graphics);
   }

   @Before
   public void play() {
      new WorldTest().loadGate101();
      // a script of its own: task 0's hint lines (dialog type 3 has no follow-up)
      taskText = Strings.taskText;
      Strings.taskText = new String[][][] {{null, null, null,
            {"旁白：从前有座山", "山上有座庙", "旁白：庙里有个老和尚"}}};
   }

   @After
   public void restore() {
      Strings.taskText = taskText;
   }

   @Test
   public void tapsShowTheScriptLineByLineThenCloseIt() {
      DialogScreen screen = GameState.menuScreen;
      screen.startDialog(0, 3);
      String[] speakers = {"旁白", null, "旁白"};
      String[] speech = {"从前有座山", "山上有座庙", "庙里有个老和尚"};
      for (int line = 0; line < 3; line++) {
         assertTrue(screen.messageOpen);
         assertEquals(line, screen.lineIndex);
         assertEquals(speakers[line], screen.speakerName);
         assertEquals(speech[line], screen.speechText);
         // without a tap the line stays, and another dialog does not replace it
         frame();
         frame();
         screen.startDialog(1, 3);
         assertEquals(line, screen.lineIndex);
         assertEquals(speech[line], screen.speechText);
         // a held tap shows the whole line on the first frame and moves on at the next
         TouchController.onPress(400, 240);
         frame();
         assertEquals(line, screen.lineIndex);
         frame();
         TouchController.onRelease(400, 240);
      }
      assertFalse(screen.messageOpen);
      assertNull(screen.dialogLines);
      assertEquals(0, screen.lineIndex);
   }

   @Test
   public void theTapThatClosesTheDialogDoesNotReachThePlay() {
      DialogScreen screen = GameState.menuScreen;
      screen.startDialog(0, 3);
      TouchController.onPress(400, 240);
      for (int i = 0; i < 6; i++) {
         frame();
      }
      assertFalse(screen.messageOpen);
      assertFalse(GameState.inputLatched);
   }
}
