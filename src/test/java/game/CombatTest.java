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
         if (actor != null && actor.flags[3] && Camera.isBossType(actor.unitType) && !actor.isBoss && enemy == null) {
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

   /** Stage 103's chest (class 29), with the hero held still. */
   private static Actor chestOf103() {
      GatesTest.startGame();
      GatesTest.enter(103);
      GameState.inputEnabled = false;
      Actor chest = null;
      for (Actor actor : GameState.actors) {
         if (actor != null && actor.flags[3] && actor.actorClass == 29) {
            chest = actor;
         }
      }
      return chest;
   }

   /** Steps until an actor of unitType drops, then walks the hero onto it for a few frames. */
   private static Actor pickUp(int unitType) {
      Actor drop = null;
      for (int i = 0; i < 100 && drop == null; i++) {
         Play.step();
         for (Actor actor : GameState.actors) {
            if (actor != null && actor.flags[3] && actor.unitType == unitType) {
               drop = actor;
            }
         }
      }
      for (int i = 0; i < 5; i++) {
         player().posX = drop.posX;
         player().posY = drop.posY;
         Play.step();
      }
      return drop;
   }

   @Test
   public void aChestDropsItsHealthPotionForTheHero() {
      Actor chest = chestOf103();
      int potions = Game.getQuantity(104);
      // the hero's strike opens it
      chest.changeState(1);
      pickUp(24);
      assertEquals(potions + 1, Game.getQuantity(104));
   }

   @Test
   public void theCoinsOfAChestThatDropsCoinByCoinPayGold() {
      Actor chest = chestOf103();
      // as a class 17 chest that has dropped its items and has 10 gold left: one coin of the tens
      chest.actorClass = 17;
      chest.changeState(1);
      chest.moveCounter = 1;
      chest.pairIds[1] = 10;
      int coins = Game.coins;
      pickUp(37);
      assertTrue(Game.coins > coins);
   }

   @Test
   public void withEveryEnemySlotTakenWhatWouldSpawnIsLeftOut() {
      GatesTest.startGame();
      GatesTest.enter(116);
      GameState.inputEnabled = false;
      for (int slot = GameState.actorMap.firstEnemySlot; slot < GameState.actorMap.lastEnemySlot; slot++) {
         GameState.actors[slot].flags[3] = true;
      }
      // the ranged boss's barrage fires on its sixth tick
      Actor boss = GameState.actors[GameState.gateBossId];
      assertEquals(8, boss.unitType);
      boss.changeState(28);
      boss.stateCounter = 5;
      boss.updateBehavior();
      assertEquals(6, boss.stateCounter);
      // the orbit skill (unit 12) spawns its four three frames before its end
      boss.unitType = 12;
      boss.changeState(2);
      boss.subState = boss.actions.cellCounts[2] - 3;
      boss.updateBehavior();
      for (int orbiter : Game.orbitActors) {
         assertEquals(-1, orbiter);
      }
      // the hero's summon (state 34) ends without a partner
      player().changeState(34);
      player().subState = player().actions.cellCounts[34] - 1;
      player().frameReady = true;
      player().updateBehavior();
      assertEquals(-1, GameState.partnerIndex);
      // the attack buff (class 27, unit 40) is taken without its follower
      boss.actorClass = 27;
      boss.unitType = 40;
      boss.posX = player().posX;
      boss.posY = player().posY;
      boss.updateBehavior();
      assertEquals(50, Game.buffDurations[0]);
   }
}
