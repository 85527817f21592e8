package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import app.game.InputState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Every stage a gate leads to, loaded by GameScreen's stage load; gate 1 cleared by its last boss. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GatesTest {
   private static final int[] STAGES = {101, 102, 103, 104, 115, 116, 201, 202, 301, 302, 401, 402, 105, 106, 410, 411};
   private View view;

   @Before
   public void startTheGame() {
      view = startGame();
   }

   /** Launches the game and steps it through the logo and the data load. */
   static View startGame() {
      View view = Play.start();
      // restarts the shared timer even where an earlier test's clock ran further
      InputState.checkTimer(Integer.MIN_VALUE);
      for (int i = 0; i < 300 && (GameState.screenState <= 1 || GameState.screenState == 6); i++) {
         Play.step();
      }
      return view;
   }

   @After
   public void letEnemiesAct() {
      GameState.inputEnabled = true;
   }

   // Enters a stage as a gate does and plays until the opening walk-in is over.
   static void enter(int stage) {
      ActorMap.changeMap(stage, 0);
      for (int i = 0; i < 300 && (GameState.screenState != 7 || GameState.cutscenePlaying); i++) {
         Play.step();
      }
      assertEquals("stage " + stage, 7, GameState.screenState);
      assertFalse("stage " + stage, GameState.cutscenePlaying);
   }

   @Test
   public void everyStageLoadsWithItsPlayerBossAndExit() {
      for (int stage : STAGES) {
         enter(stage);
         Actor player = GameState.actors[GameState.playerIndex];
         assertNotNull("stage " + stage, player);
         assertTrue("stage " + stage, player.flags[3]);
         Actor boss = GameState.actors[GameState.gateBossId];
         assertTrue("stage " + stage, boss.isBoss && boss.flags[3] && boss.hitPoints > 0);
         assertTrue("stage " + stage, Game.bossesLeft >= 3);
         // a last stage ends in the gate reward; the others have an exit to the next stage
         boolean exit = false;
         for (Actor actor : GameState.actors) {
            exit |= actor != null && actor.isGate;
         }
         assertEquals("stage " + stage, Game.lastStageOf(stage) != stage, exit);
      }
   }

   /**
    * Gate 1, the town and Gate1 (115, 116) in order, every enemy fought by the rules' own figures: each
    * strike of the hero lands for his attack less its defence, but a strike it dodges (its dodge less his
    * accuracy, in %) or counters (its counter %) is answered by one of its blows instead. The kills level
    * him up as the game does; the town fills his HP. He must bring down 116's boss and live.
    */
   @Test
   public void aHeroWhoPlaysGate1AfterGateOneBringsDownItsLastBoss() {
      for (int stage : new int[] {101, 102, 103, 104, 114, 115, 116}) {
         enter(stage);
         GameState.inputEnabled = false;
         for (boolean boss : new boolean[] {false, true}) {
            for (Actor enemy : GameState.actors) {
               if (enemy != null && enemy.flags[3] && Camera.isBossType(enemy.unitType) && enemy.isBoss == boss) {
                  // 116's boss meets a hero of level 4
                  assertTrue(stage < 116 || !boss || Game.getLevel(0) == 4);
                  fight(enemy);
               }
            }
         }
      }
      assertTrue("116's boss stands", GameState.actors[GameState.gateBossId].hitPoints <= 0);
      assertTrue("the hero fell", Game.getHp(0) > 0);
   }

   private static void fight(Actor enemy) {
      int answered = 0;
      while (enemy.hitPoints > 0 && Game.getHp(0) > 0) {
         answered += Math.max(0, Game.getEnemyDodge(enemy.monsterId, enemy.isBoss) - Game.getAccuracy(0)) + enemy.skillId;
         if (answered >= 100) {
            answered -= 100;
            Game.applyDamage(0, Math.max(1, Game.getAttack(enemy) - Game.getDefense(0)));
         } else {
            enemy.hitPoints -= Math.max(1, Game.getPlayerAttack(0) - Game.getEnemyDefense(enemy.monsterId, enemy.isBoss));
         }
      }
      if (enemy.hitPoints <= 0) {
         Game.recordKill(enemy);
      }
   }

   @Test
   public void gateOnesLastBossGivesTheGateRewardAndTheTown() {
      enter(104);
      int gold = Game.coins;
      // every enemy falls (the boss last), without counter-attacks in between
      GameState.inputEnabled = false;
      for (Actor actor : GameState.actors) {
         if (actor != null && actor.flags[3] && Camera.isBossType(actor.unitType) && !actor.isBoss) {
            actor.hitPoints = 0;
            actor.changeState(21);
         }
      }
      Actor boss = GameState.actors[GameState.gateBossId];
      for (int i = 0; i < 100 && Game.bossesLeft > 1; i++) {
         Play.step();
      }
      assertEquals(1, Game.bossesLeft);
      assertFalse(Game.bossesCleared);
      boss.hitPoints = 0;
      boss.changeState(21);
      for (int i = 0; i < 100 && !GameState.gateRewardShown; i++) {
         Play.step();
      }
      assertTrue(Game.bossesCleared);
      assertTrue(GameState.gateRewardShown && GameState.showResult);
      // the result figures come one a frame; then a tap goes back to town with the gate cleared
      for (int i = 0; i < 20 && !GameState.statsDrawn; i++) {
         Play.step();
      }
      assertTrue(GameState.statsDrawn);
      Play.touch(view, MotionEvent.ACTION_DOWN, 400, 300);
      Play.touch(view, MotionEvent.ACTION_UP, 400, 300);
      assertFalse(GameState.gateRewardShown);
      assertEquals(114, GameState.stageId);
      assertEquals(2, GameState.screenState);
      assertEquals(gold + 300, Game.coins);
      assertTrue(Game.clearedStages[Game.getStageSlot(104)]);
      assertTrue(Game.levelsUnlocked[0]);
   }
}
