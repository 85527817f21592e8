package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import android.gamelib.core.BaseCanvasView;
import android.view.MotionEvent;
import app.game.TileMap;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Gate 101 loaded by GameScreen's stage load (ActorMap, Camera), then played frame by frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest {
   // slots of gate 101's actor list
   private static final int PLAYER = 0, ENEMY = 1, BOSS = 4, GATE = 5, LAMP_400 = 6, LAMP_1800 = 8;

   private static void frame() {
      Demo.gameScreen.paint(GameState.graphics);
   }

   @Before
   public void loadGate101() {
      Robolectric.buildActivity(Demo.class).setup();
      // the logo and the data load
      for (int i = 0; i < 300 && (GameState.screenState == 1 || GameState.screenState == 6); i++) {
         frame();
      }
      GameState.stageId = 101;
      GameState.changeState(2);
      for (int i = 0; i < 300 && GameState.screenState != 7; i++) {
         frame();
      }
      assertEquals(7, GameState.screenState);
      // the opening script walks the player in to x 240
      for (int i = 0; i < 100 && GameState.cutscenePlaying; i++) {
         frame();
      }
      assertFalse(GameState.cutscenePlaying);
   }

   @After
   public void letEnemiesAct() {
      GameState.inputEnabled = true;
   }

   private static Actor actor(int slot) {
      return GameState.actors[slot];
   }

   @Test
   public void playerWalksRightAndHisAttackHitsAnEnemy() {
      Actor player = actor(PLAYER);
      assertEquals(PLAYER, GameState.playerIndex);
      assertEquals(240, player.posX >> 8);
      Actor enemy = actor(ENEMY);
      // with input off an idle enemy holds still, as in a clinch (only idle AI reads inputEnabled;
      // one still walking from the opening may strike and stop the player short of it)
      GameState.inputEnabled = false;
      enemy.changeState(0);
      TouchController.onDrag(150, 385);
      assertEquals(1, player.state);
      for (int i = 0; i < 100 && enemy.posX - player.posX > 50 << 8; i++) {
         frame();
      }
      assertTrue(player.posX >> 8 > 400);
      TouchController.onRelease(150, 385);
      assertEquals(0, player.state);
      // the dodge roll may let a swing miss, so swing until one lands
      for (int swing = 0; swing < 10 && enemy.hitPoints == enemy.maxHitPoints; swing++) {
         TouchController.onPress(730, 420);
         TouchController.onRelease(730, 420);
         for (int i = 0; i < 10 && player.state != 0; i++) {
            frame();
         }
      }
      assertTrue(enemy.hitPoints < enemy.maxHitPoints);
   }

   @Test
   public void tilesBlockAndSlopesCarry() {
      assertEquals(0, TileMap.getTile(-1, 20));
      assertEquals(0, TileMap.getTile(10, 17));
      assertEquals(-1, TileMap.getTile(10, 20));
      Actor enemy = actor(ENEMY);
      enemy.changeState(0);
      // the body box reaches 10 px above posY; moving up into the wall (rows 0-17) stops at row 18
      enemy.posX = 300 << 8;
      enemy.posY = 296 << 8;
      assertTrue(enemy.moveVertically(-1, false));
      assertEquals(18 * 16 + 10, enemy.posY >> 8);
      // the map's left edge is a wall too
      enemy.posX = 10 << 8;
      enemy.posY = 400 << 8;
      assertTrue(enemy.moveHorizontally(-1, false));
      assertEquals(25, enemy.posX >> 8);
      // on a map with a steep slope rising to the right at column 1, row 1 (value 6) and one rising to
      // the left (6 + 8) beside it, a foot in the first stands on its surface: 1 px up per px right
      TileMap.load(new short[][] {{0, 0, 0}, {-1, 6, 14}, {0, 0, 0}}, null);
      assertEquals(6, TileMap.getTile(2, 1));
      assertFalse(TileMap.isSlopeLeft(1, 1));
      assertTrue(TileMap.isSlopeLeft(2, 1));
      enemy.posX = (16 + 5 - 20) << 8;
      enemy.posY = (16 + 8) << 8;
      assertTrue(enemy.snapToSlope(true));
      assertEquals(2 * 16 - 1 - 6, enemy.posY >> 8);
   }

   @Test
   public void cameraStaysInsideTheScrollBounds() {
      Actor player = actor(PLAYER);
      player.posX = 1900 << 8;
      for (int i = 0; i < 200; i++) {
         Camera.followTarget();
      }
      assertEquals(TileMap.getPixelWidth() - 800, GameState.cameraX);
      assertEquals(32, GameState.cameraY);
      // an arena from 400 to 1400 px holds the camera between 400 and 600
      Camera.setScrollBounds(400, 1400);
      for (int i = 0; i < 200; i++) {
         Camera.followTarget();
      }
      assertEquals(600, GameState.cameraX);
      player.posX = 100 << 8;
      for (int i = 0; i < 200; i++) {
         Camera.followTarget();
      }
      assertEquals(400, GameState.cameraX);
   }

   @Test
   public void aDamagedActorPushedDownStopsAtTheLowerScrollBound() {
      // an open map (-1 tiles), so no tile stops the step before the bound does
      short[][] open = new short[40][130];
      for (short[] row : open) {
         Arrays.fill(row, (short) -1);
      }
      TileMap.load(open, null);
      GameState.scrollMaxY = 0;
      Actor enemy = actor(ENEMY);
      enemy.changeState(0);
      enemy.clampToScreen = true;
      enemy.posY = 482 - enemy.getBounds(false)[3] << 8;
      enemy.velY = 4 << 8;
      Camera.moveSprites();
      assertEquals(480 - enemy.getBounds(false)[3], enemy.posY >> 8);
   }

   @Test
   public void aTopSidedPortalPutsThePlayerJustAboveItsTrigger() {
      GameState.cameraX = 1300;
      Camera.moveSprites();
      Actor gate = actor(GATE);
      // the gate's record now names its top side (0)
      GameState.levelData[GameState.recordSize * GATE + 6] = 0;
      GameState.triggerId = gate.monsterId;
      Camera.updateSprites();
      Actor player = actor(PLAYER);
      assertEquals((gate.posY >> 8) + gate.getBodyBounds(false)[1] - 1 - player.getBodyBounds(false)[3], player.posY >> 8);
   }

   @Test
   public void droppedActorsGiveBackTheirOwnPoolSlots() {
      // the lamp at 400 px took a pool slot other than its own index
      int slot = 0;
      while (GameState.poolOwner[slot] != LAMP_400) {
         slot++;
      }
      assertTrue(slot != LAMP_400 && GameState.poolUsed[slot]);
      Camera.clearInactiveSprites();
      assertNull(actor(LAMP_400));
      for (int i = 0; i < GameState.actorCount; i++) {
         if (GameState.poolUsed[i]) {
            assertNotNull(actor(GameState.poolOwner[i]));
         }
      }
   }

   @Test
   public void aKnockedDownHeroWithHitPointsLeftGetsUp() {
      Actor player = actor(PLAYER);
      player.changeState(22);
      for (int i = 0; i < 60 && player.state == 22; i++) {
         frame();
      }
      // up again in the stage, not sent out of it (its opening script run again)
      assertEquals(15, player.state);
      assertFalse(GameState.cutscenePlaying);
   }

   @Test
   public void padStickAndActionButtonFollowEachTouch() {
      Actor player = actor(PLAYER);
      GameState.inputEnabled = false;
      // the pad's up-right zone, released and dragged again
      TouchController.onDrag(150, 340);
      assertEquals(4, player.state);
      TouchController.onRelease(150, 340);
      assertEquals(0, player.state);
      TouchController.onDrag(150, 340);
      assertEquals(4, player.state);
      TouchController.onRelease(150, 340);
      // the action button let go of while the game is locked
      TouchController.onPress(730, 420);
      assertTrue(TouchController.actionPressed);
      GameState.locked = true;
      TouchController.onRelease(730, 420);
      GameState.locked = false;
      assertFalse(TouchController.actionPressed);
      // on a 1600x960 screen, a touch 40 px right of the stick's centre in the 800x480 frame
      float width = BaseCanvasView.viewWidth, height = BaseCanvasView.viewHeight;
      BaseCanvasView.viewWidth = 1600;
      BaseCanvasView.viewHeight = 960;
      MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 * 134, 2 * 386, 0);
      TouchController.onTouchEvent(touch);
      BaseCanvasView.viewWidth = width;
      BaseCanvasView.viewHeight = height;
      assertEquals(134, (int) TouchController.stickX);
      assertEquals(386, (int) TouchController.stickY);
   }

   @Test
   public void actorsSpawnAndDespawnAtTheViewEdge() {
      // one screen past the view: the lamp at 400 px is there, the one at 1800 px is not
      assertNotNull(actor(LAMP_400));
      assertNull(actor(LAMP_1800));
      GameState.cameraX = 1300;
      Camera.moveSprites();
      assertNull(actor(LAMP_400));
      assertNotNull(actor(LAMP_1800));
      assertEquals(1800, actor(LAMP_1800).posX >> 8);
      // actors that are updated stay when the view leaves them
      GameState.cameraX = 0;
      Camera.moveSprites();
      assertNotNull(actor(LAMP_400));
      assertNull(actor(LAMP_1800));
      assertNotNull(actor(BOSS));
   }

   @Test
   public void theSkillPartnerLeavesASpentShotAlone() {
      // the partner of skill two strikes whatever can be interrupted on screen; a shot in its
      // impact state 32 has no hit points, and the HUD bar divided by its 0 maximum
      Game.castSkillTwo();
      Actor partner = null;
      for (int i = 0; i < 200 && (partner == null || partner.subState != 5); i++) {
         frame();
         partner = GameState.partnerIndex == -1 ? null : actor(GameState.partnerIndex);
      }
      assertEquals(5, partner.subState);
      Actor shooter = actor(2);
      Actor shot = actor(shooter.spawnActor(shooter.unitType, 32, false, 0, 0, shooter.groupId + 1));
      shot.posX = actor(PLAYER).posX + (100 << 8);
      shot.posY = actor(PLAYER).posY;
      shot.canMove = false;
      frame();
      assertEquals(0, shot.hitPoints);
      // the skill runs out, so no partner is left over for the next test
      for (int i = 0; i < 300 && GameState.isSkillTwoActive; i++) {
         frame();
      }
      assertFalse(GameState.isSkillTwoActive);
   }

   @Test
   public void eachEnemyDeathCountsDownTheBossesLeftAndTheLastOpensTheGate() {
      assertEquals(4, Game.bossesLeft);
      for (int slot = ENEMY; slot <= BOSS; slot++) {
         Actor enemy = actor(slot);
         enemy.changeState(21);
         for (int i = 0; i < 60 && enemy.flags[3]; i++) {
            frame();
         }
         assertFalse(enemy.flags[3]);
         assertEquals(BOSS - slot, Game.bossesLeft);
         assertEquals(slot == BOSS, Game.bossesCleared);
      }
      frame();
      assertEquals(1, actor(GATE).state);
   }
}
