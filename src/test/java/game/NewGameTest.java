package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.game.InputState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A new game from the title to town 114 and on, played through Demo's frame loop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewGameTest {
   // town 114's actor slots; the exit gate of stages 101 and 115
   private static final int SHOPKEEPER = 1, MASTER = 2, DOOR = 4, EXIT = 5;
   private View view;

   private static void stepUntil(int screen) {
      for (int i = 0; i < 400 && GameState.screenState != screen; i++) {
         Play.step();
      }
      assertEquals(screen, GameState.screenState);
   }

   private void tap(int x, int y) {
      Play.touch(view, MotionEvent.ACTION_DOWN, x, y);
      Play.step();
      Play.touch(view, MotionEvent.ACTION_UP, x, y);
      Play.step();
   }

   /** Presses and releases the confirm key (DPAD centre). */
   private static void confirm() {
      Play.demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
      Play.step();
      Play.demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
      Play.step();
   }

   /** Launches the Activity and steps it from the logo to the title menu. */
   private void toTitle() {
      view = Play.start();
      for (int i = 0; i < 400 && GameState.screenState != 5; i++) {
         if (GameState.screenState == 22 && !GameState.rewardCollected[GameState.rewardStreak]) {
            // the daily reward calendar: today's card takes the reward
            tap(197, 241);
         }
         Play.step();
      }
      assertEquals(5, GameState.screenState);
   }

   /** From the title, StartGame after the intro film was seen: the town loads and plays. */
   private void toTown() {
      toTitle();
      Game.cgWatched[0] = true;
      tap(400, 145);
      stepUntil(7);
      assertEquals(114, GameState.stageId);
   }

   /** Puts every live actor with hit points into its death state and steps until all are gone. */
   private static void killAll() {
      boolean alive = true;
      for (int i = 0; i < 90 && alive; i++) {
         alive = false;
         for (int slot = 0; slot < GameState.actors.length; slot++) {
            Actor actor = GameState.actors[slot];
            if (slot != GameState.playerIndex && actor != null && actor.flags[3] && actor.maxHitPoints > 0) {
               if (actor.state != 21) {
                  actor.changeState(21);
               }
               alive = true;
            }
         }
         Play.step();
      }
   }

   private static Actor player() {
      return GameState.actors[GameState.playerIndex];
   }

   /** Walks up to the master until his dialog opens. */
   private static void approachTheMaster() {
      Actor master = GameState.actors[MASTER];
      player().posX = master.posX - (40 << 8);
      player().posY = master.posY + (20 << 8);
      for (int i = 0; i < 10 && !GameState.menuScreen.messageOpen; i++) {
         Play.step();
      }
      assertTrue(GameState.menuScreen.messageOpen);
   }

   /** A tap turns each page of a dialog and closes the notices after it. */
   private void tapThrough() {
      for (int i = 0; i < 40 && (GameState.menuScreen.messageOpen || GameState.menuScreen.hasNotes); i++) {
         tap(400, 240);
      }
      assertFalse(GameState.menuScreen.hasNotes);
      assertFalse(GameState.menuScreen.messageOpen);
   }

   /** Leaves town and comes back, as the system menu's ReturnHome does. */
   private static void revisitTown() {
      ActorMap.changeMap(114, 0);
      stepUntil(2);
      stepUntil(7);
   }

   /**
    * Waits for the stage's exit gate to open, walks the player into it and plays the next stage; no
    * gate reward shows on the way.
    */
   private static void takeTheExit() {
      Actor gate = GameState.actors[EXIT];
      for (int i = 0; i < 10 && gate.state == 0; i++) {
         Play.step();
      }
      assertEquals(1, gate.state);
      player().posX = gate.posX;
      player().posY = gate.posY;
      stepUntil(2);
      assertFalse(GameState.gateRewardShown);
      stepUntil(7);
   }

   @Test
   public void newGamePlaysTheFilmThenGateOneAndItsRewardLeadsToTown() {
      toTitle();
      tap(400, 145);
      assertEquals(4, GameState.screenState);
      // the film's text waits for the confirm key
      for (int i = 0; i < 5 && GameState.screenState == 4; i++) {
         confirm();
      }
      stepUntil(7);
      assertEquals(101, GameState.stageId);
      // the new game keeps the calendar's day-1 gold
      assertEquals(500, Game.coins);
      // a touch on the pad during the opening walk-in leaves the walk to its end
      assertTrue(GameState.cutscenePlaying);
      tap(200, 385);
      for (int i = 0; i < 100 && GameState.cutscenePlaying; i++) {
         Play.step();
      }
      assertFalse(GameState.cutscenePlaying);
      killAll();
      assertTrue(Game.bossesCleared);
      // 101 is not its gate's last stage: no reward, the exit gate opens to the next stage
      assertFalse(GameState.gateRewardShown);
      takeTheExit();
      assertEquals(102, GameState.stageId);
      // on to the gate's last stage, 104, as an exit gate switches maps
      ActorMap.changeMap(104, 0);
      stepUntil(2);
      stepUntil(7);
      killAll();
      for (int i = 0; i < 100 && !GameState.statsDrawn; i++) {
         Play.step();
      }
      assertTrue(GameState.gateRewardShown);
      assertTrue(GameState.statsDrawn);
      int coins = Game.coins;
      tap(400, 240);
      stepUntil(7);
      assertEquals(114, GameState.stageId);
      assertTrue(Game.levelsUnlocked[0]);
      assertTrue(Game.coins > coins);
   }

   @Test
   public void theTownDoorOpensTheGateMapAndGateOneLoadsItsStage() {
      toTown();
      Play.step();
      // the HUD panel is drawn over the wall after the sprites
      assertNotEquals(GameView.scene.bitmap.getPixel(400, 20), GameView.scene.bitmap.getPixel(100, 20));
      // gate 1 (101-104) is not cleared: the gate map's Gate1 is open all the same
      Actor door = GameState.actors[DOOR];
      // walk right into the door
      player().posX = door.posX - (120 << 8);
      player().posY = door.posY;
      TouchController.onDrag(150, 385);
      for (int i = 0; i < 60 && GameState.screenState == 7; i++) {
         Play.step();
      }
      TouchController.onRelease(150, 385);
      assertEquals(23, GameState.screenState);
      assertNotNull(Resources.find("Gate1"));
      Play.step();
      tap(230, 160);
      stepUntil(2);
      stepUntil(7);
      assertEquals(115, GameState.stageId);
      // 115's exit, taken a while after its boss fell, leads to its gate's last stage, 116, whose reward
      // waits for 116's own boss (the shared timer restarts, as an earlier test's clock ran further)
      killAll();
      InputState.checkTimer(Integer.MIN_VALUE);
      for (int i = 0; i < 30; i++) {
         Play.step();
      }
      takeTheExit();
      assertEquals(116, GameState.stageId);
   }

   @Test
   public void theMasterGivesTaskZeroAndTheShopkeeperOpensTheShop() {
      toTown();
      assertEquals(1, TaskManager.getTaskStatus(0));
      int floor = GameView.scene.bitmap.getPixel(300, 450);
      approachTheMaster();
      Play.step();
      // the dialog box is drawn over the floor
      assertNotEquals(floor, GameView.scene.bitmap.getPixel(300, 450));
      tapThrough();
      assertEquals(2, TaskManager.getTaskStatus(0));
      // at the shopkeeper, the confirm key opens the shop
      Actor shopkeeper = GameState.actors[SHOPKEEPER];
      player().posX = shopkeeper.posX - (30 << 8);
      player().posY = shopkeeper.posY;
      for (int i = 0; i < 10 && !GameState.menuScreen.digitsReady; i++) {
         Play.step();
      }
      assertTrue(GameState.menuScreen.digitsReady);
      confirm();
      assertNotNull(Resources.find("ShangCheng"));
      assertEquals(17, GameState.screenState);
   }

   @Test
   public void theMastersWordsFollowTheTaskFromOfferToTurnInAndTheNextTask() {
      toTown();
      approachTheMaster();
      tapThrough();
      assertEquals(2, TaskManager.getTaskStatus(0));
      // while it runs, a visit gives its hint (dialog type 3), not the offer again
      revisitTown();
      approachTheMaster();
      assertEquals(3, GameState.menuScreen.dialogType);
      tapThrough();
      // its targets: enemies 2, 3 and 4, the three that Gate1's first stage holds
      for (int monster = 2; monster <= 4; monster++) {
         Actor target = new Actor();
         target.monsterId = monster;
         Game.recordKill(target);
      }
      assertEquals(3, TaskManager.getTaskStatus(0));
      // the task's done notice
      assertTrue(GameState.menuScreen.hasNotes);
      tapThrough();
      int gold = Game.coins;
      revisitTown();
      approachTheMaster();
      tapThrough();
      assertEquals(4, TaskManager.getTaskStatus(0));
      assertEquals(gold + 200, Game.coins);
      assertEquals(1, Game.getQuantity(20));
      // the next visit offers the task that task 0 opened
      revisitTown();
      approachTheMaster();
      assertEquals(1, GameState.menuScreen.textId);
      tapThrough();
      assertEquals(2, TaskManager.getTaskStatus(1));
   }

   @Test
   public void aSaveWrittenInTownIsThereAfterARestart() {
      toTown();
      Game.addGold(777);
      int gold = Game.coins;
      // the system menu's ReturnMenu saves slot 0 and goes to the title
      tap(740, 125);
      stepUntil(9);
      tap(400, 360);
      stepUntil(5);
      Game.coins = 0;
      toTitle();
      assertEquals(gold, Game.coins);
      assertTrue(Game.cgWatched[0]);
      tap(400, 145);
      stepUntil(7);
      assertEquals(114, GameState.stageId);
   }
}
