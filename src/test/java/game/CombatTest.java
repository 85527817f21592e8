package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Skill 1 and the buff pickups in a stage, through the HUD and the stage's own actors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CombatTest {
   @After
   public void letEnemiesAct() {
      GameState.inputEnabled = true;
   }

   private static Actor player() {
      return GameState.actors[GameState.playerIndex];
   }

   @Test
   public void skillOnesOrbitingBlocksHurtAnEnemyBesideTheHero() {
      View view = GatesTest.startGame();
      GatesTest.enter(101);
      GameState.inputEnabled = false;
      Actor enemy = null;
      for (Actor actor : GameState.actors) {
         if (actor != null && actor.flags[3] && Camera.isPickupType(actor.unitType) && !actor.isBoss && enemy == null) {
            enemy = actor;
         }
      }
      enemy.posX = player().posX + (40 << 8);
      enemy.posY = player().posY;
      int hitPoints = enemy.hitPoints;
      // 技能1 on the HUD
      DemoTest.tap(view, 620, 330);
      assertTrue(GameState.isSkillOneActive);
      for (int i = 0; i < 40 && enemy.hitPoints == hitPoints; i++) {
         Play.step();
      }
      assertTrue(enemy.hitPoints < hitPoints);
   }

   @Test
   public void theAttackBuffHoldsForItsTimeAndThenEnds() {
      GatesTest.startGame();
      GatesTest.enter(103);
      GameState.inputEnabled = false;
      int attack = Game.getPlayerAttack(0);
      // stage 103's attack buff (unit 40)
      Actor pickup = null;
      for (Actor actor : GameState.actors) {
         if (actor != null && actor.flags[3] && actor.unitType == 40) {
            pickup = actor;
         }
      }
      player().posX = pickup.posX;
      player().posY = pickup.posY;
      for (int i = 0; i < 5 && pickup.flags[3]; i++) {
         Play.step();
      }
      // a few ticks of the 1000 ms timer later the buff still holds
      for (int i = 0; i < 60; i++) {
         Play.step();
      }
      assertEquals(attack * 3 / 2, Game.getPlayerAttack(0));
      assertTrue(Game.buffTimers[0] > 45 && Game.buffTimers[0] < 50);
      // its last tick: the follower ends it
      Game.buffTimers[0] = 1;
      for (int i = 0; i < 45; i++) {
         Play.step();
      }
      assertEquals(0, Game.buffTimers[0]);
      assertEquals(attack, Game.getPlayerAttack(0));
   }
}
