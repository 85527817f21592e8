package game;

import android.KJYS.Demo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudProbeTest {
   private static void frame() {
      Demo.gameScreen.paint(GameState.graphics);
   }

   private void probe(int skill) {
      new WorldTest().loadGate101();
      GameState.inputEnabled = true;
      Actor player = GameState.actors[0];
      TouchController.onDrag(150, 385);
      for (int i = 0; i < 100 && GameState.actors[1].posX - player.posX > 120 << 8; i++) {
         frame();
      }
      TouchController.onRelease(150, 385);
      for (int k = 0; k < 3; k++) {
         int x = skill == 1 ? 620 : 730, y = skill == 1 ? 330 : 310;
         if (skill == 1) { Game.castSkillOne(); } else { Game.castSkillTwo(); }
         System.out.println("PROBE pressed state=" + player.state);
         for (int f = 0; f < 120; f++) {
            try { frame(); } catch (RuntimeException e) { System.out.println("PROBE frame threw " + e); }
            DialogScreen m = GameState.menuScreen;
            if (m.previewTimer == 59) System.out.println("PROBE preview f" + f + " unit=" + m.preview.unitType + " max=" + m.preview.maxHitPoints + " hp=" + m.preview.hitPoints);
            if (m.preview != null && m.previewTimer > 0 && m.preview.maxHitPoints == 0) {
               System.out.println("PROBE skill" + skill + " frame " + f + " preview unitType=" + m.preview.unitType + " idx=" + m.preview.actorIndex);
               for (int i = 0; i < GameState.actors.length; i++) {
                  Actor a = GameState.actors[i];
                  if (a != null && a.maxHitPoints == 0) System.out.println("  slot " + i + " class=" + a.actorClass + " unit=" + a.unitType + " mid=" + a.monsterId + " aidx=" + a.actorIndex + " state=" + a.state + " friendly=" + a.isFriendly);
               }
               return;
            }
         }
      }
      System.out.println("PROBE skill" + skill + " no zero preview");
   }

   @Test public void one() { probe(1); }
   @Test public void two() { probe(2); }
}
