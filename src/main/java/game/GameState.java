/*
 * Holds the game's state as static fields shared by every screen, and turns Android key codes into
 * a key-bit word that the key tests read back. keyPressed and keyReleased set and clear bits in
 * keysCurrent through keyBit. The is...Key tests read keysPressed or keysHeld, refuse input while
 * a message, a cutscene or pauseMask blocks it, and through applyKeyFlags narrow pauseMask and
 * play the menu click. A queue of up to maxQueue Slot entries tracks locked targets, and each
 * queued actor's targetLockId is kept equal to its position. The screen helpers save slot 0 when
 * autoSave is on, swap the shown UI layer through Resources and set screenState;
 * releaseLevelAssets frees a level's animations, tiles and sprites.
 */
package game;

import android.KJYS.Demo;
import android.compat.ui.Graphics;
import android.compat.ui.Image;
import android.view.KeyEvent;
import app.game.TileMap;
import engine.SoundPlayer;
import java.util.Objects;
import java.util.Vector;

/**
 * The game's shared state: screen state, stage, actors, camera, keys and the flags the screens
 * share. GameScreen extends it; the other classes reach it as GameState.X.
 */
public class GameState {
   boolean stageStarted;
   int selectedOption;
   int optionSub;
   int optionSub2;
   static PurchaseManager purchaseManager;
   static int rewardStreak;
   static SoundPlayer music;
   static game.SoundPlayer soundEffects;
   static ActorMap actorMap;
   static DialogScreen menuScreen;
   static Image[] actorImages;
   static Image plateImage;
   static Image backgroundImage;
   static Image dialogImage;
   static Image cloudImage;
   static Image[] tileImages = new Image[5];
   static Image[] effectImages = new Image[1];
   static Image[] iconImages = new Image[2];
   /**
    * When positive, only keys sharing a bit with it get past isBlocked; zero or negative lets
    * every key through.
    */
   static int pauseMask;
   static boolean pendingExit;
   static boolean[] rewardUnlocked;
   static boolean[] rewardCollected;
   static boolean shopOpen;
   /**
    * Slot entries whose slotIndex is an actors index; each queued actor's targetLockId equals its
    * position here.
    */
   static Vector actorQueue;
   static int maxQueue;
   public static boolean statsDrawn;
   public static int messageTimer;

   // Screen: 1 logo, 2 stage load, 4 film, 5 menu, 6 data load, 7 play, 8 sound prompt, 9 system,
   // 11 options, 14 panels, 16 credits, 17 pause, 18 saves, 20/21 lists, 22 calendar, 23 gate map.
   static int screenState;
   static int prevState;
   static int subState;
   static int introTimer;
   static int menuCursorRow;
   // Gate/stage id, three digits: 101 is the first gate, 114 the town.
   static int stageId;
   // Actor slot of the hero; -1 on a level without a player record.
   static int playerIndex;
   static Graphics graphics;
   // J2ME-style key bits: digits 0-9 in bits 0-9; up 0x400, down 0x800, left 0x1000, right 0x2000,
   // fire 0x4000, soft keys 0x8000 (left) and 0x10000 (right). keysCurrent holds the keys down now.
   static int keysCurrent;
   static int keysHeld;
   static int keysPressed;
   static int keyClearFlag;
   static int frameDelay;
   static int frameTick;
   static Actor[] actors;
   static int cameraX;
   static int cameraY;
   static int scrollMinX;
   static int scrollMaxX;
   static int scrollMinY;
   static int scrollMaxY;
   static int shakeXCount;
   static int shakeYCount;
   static int shakeAmount;
   // Indexed by unit type, loaded from /anim/<id>.anim.
   static SpriteSheet[] spriteSheets;
   /**
    * Rows of actionStride shorts whose first short is a spriteSheets index; read by
    * releaseLevelAssets only while needsUnload is set.
    */
   static short[] actionData;
   static int actionStride;
   static boolean needsUnload;
   // Script rows: [2] kind, [7] = 99 when done.
   static int[][] scriptCommands;
   static boolean cutscenePlaying;
   // A modal UI layer is open; play is frozen.
   static boolean taskDialogOpen;
   // TouchController's own touch blocker.
   static boolean dialogOpen;
   static boolean pauseNoticeShown;
   static boolean exitDialogOpen;
   static boolean soundOn;
   static boolean gateRewardShown;
   static boolean showResult;
   static boolean saleItemGranted;
   static boolean gateNoticeOpen;
   static boolean skipRequested;
   static boolean showWeaponHint;
   static boolean showFragment;
   static boolean animLocked;
   static boolean inputLocked;
   static int partnerIndex = -1;
   static boolean repaintFlag;
   static boolean needsReload;
   static boolean showStageMessage;
   static boolean showCostMessage;
   static boolean stageReady;
   static boolean stageRunning;
   static boolean stageCleared;
   static boolean cutsceneUiVisible;
   static boolean cutsceneMenuVisible;
   static int displayStage;
   static int gateBossId = -1;
   static int spawnCounter;
   static int spawnCount;
   static int spawnIndex;
   static int resetCounter;
   static Image pendingImage;
   static int screenWidth;
   static int screenHeight;
   static int offsetX;
   static int offsetY;
   // Camera: actor records of the level and the actor pool.
   static short[] levelData;
   static int recordSize;
   static int actorCount;
   static int focusIndex;
   static int lastCameraX;
   static int lastCameraY;
   static int transitionFlag;
   static int transitionStep;
   static int triggerId;
   static int[] actorOffsets;
   static int[][] actorCoords;
   static Actor[] actorPool;
   static short[] poolOwner;
   static boolean[] poolUsed;
   // The actor at playerIndex.
   static Actor playerActor;
   static boolean cameraMoved;
   static boolean pointMode;
   static boolean triggerBlocked;
   static boolean inputEnabled = true;
   static boolean isSkillOneActive;
   static boolean isSkillTwoActive;
   static boolean eventPending;
   static boolean isTransitioning;
   static boolean doorMenuOpen;
   // Vertical reach of a hit in px; enemies close to half of it (21 px, their own attack reach).
   static int yRange = 42;
   static int bossActorIndex = -1;
   static int fragmentIndex;
   static int exitActorIndex;
   static Guide guide = new Guide();
   static int blockDepth;
   static boolean locked;
   static boolean inputLatched;
   static boolean pausedMenu;
   static boolean gameOver;
   static boolean hintA;
   static boolean hintB;
   static boolean saving;
   static short[] selectList;
   static int shakeXSteps;
   static int shakeYSteps;
   static int shakeOffsetX;
   static int shakeOffsetY;
   static int shakeRemain;
   static int shakeTotal;
   static int shakeDamping;
   static int busy;
   static int transitionId;
   static int eventFlag;
   static int pendingA;
   static int pendingB;
   static boolean busyFlag;
   static boolean showHud;
   static boolean hudHidden;
   static SpriteSheet pendingAction;
   // The purchase dialog is shown.
   static boolean purchaseDialogOpen;
   static boolean gateUnlocked;
   static boolean hintVisible;
   static boolean offsetPending;
   static boolean rewardReady;
   static boolean battleMode;
   static int selectedGate;
   static boolean exitRequested;
   static Vector imageRefs = new Vector();

   static void releaseLevelAssets() {
      Resources.clearAll();
      if (needsUnload) {
         // Integer division drops a trailing partial row, so only whole rows are read: 10 shorts
         // with a stride of 4 give 2 groups.
         int groupCount = actionData.length / actionStride;

         for(int group = 0; group < groupCount; ++group) {
            releaseAnim(spriteSheets[actionData[actionStride * group]]);
         }

         // Dropped before ImageRef.releaseUnused so the freed animation images are no longer
         // referenced from here; clearing needsUnload then makes a second call skip this block
         // instead of reading the null array.
         actionData = null;
         ImageRef.releaseUnused();
         needsUnload = false;
      }

      TileMap.clear();
      Camera.clearInactiveSprites();
      // Runs last, after every level reference above has been dropped.
      System.gc();
   }

   /**
    * Zeroing all three key words means a key down before the call does not count as a new press
    * afterwards; frameTick restarts alongside the new frameDelay.
    */
   public static void clearKeys(int delay) {
      frameDelay = delay;
      keysHeld = 0;
      keysPressed = 0;
      keysCurrent = 0;
      frameTick = 0;
   }

   static void releaseAnim(SpriteSheet sheet) {
      // Null and not-yet-loaded sheets are skipped, so a level whose actions share a sheet or
      // never loaded it releases nothing for it.
      if (sheet != null && sheet.loaded) {
         for(int i = 0; i < sheet.sequenceIds.length; ++i) {
            ImageRef.release(3, sheet.sequenceIds[i]);
         }

      }
   }

   /**
    * Returns whether any bit of mask is set in keys. On a match, a positive pauseMask becomes bit
    * 20, a bit no key in the layout above sets, so isBlocked then refuses every key until
    * pauseMask is reset; menu-like screens (5, 8, 9, 11, 14, 17, 18, 20, 21) also get sound 5 as
    * feedback.
    */
   private static boolean applyKeyFlags(int keys, int mask) {
      boolean matched;
      if ((keys & mask) != 0) {
         if (pauseMask > 0) {
            pauseMask = 1048576;
         }

         if (screenState == 5 || screenState == 8 || screenState == 9 || screenState == 11 || screenState == 14 || screenState == 17 || screenState == 18 || screenState == 20 || screenState == 21) {
            SoundManager.playSound(5);
         }

         matched = true;
      } else {
         matched = false;
      }

      return matched;
   }

   /**
    * Example: pauseMask 0x400 with keys 0x800 gives 0x400 & 0x800 = 0, so the key is blocked; keys
    * 0x400 passes.
    */
   private static boolean isBlocked(int keys) {
      return pauseMask > 0 && (pauseMask & keys) == 0;
   }

   /**
    * pressed picks keysPressed, otherwise keysHeld. The mask 16416 is 0x4020: fire plus digit 5.
    */
   static boolean isConfirmKey(boolean pressed) {
      boolean result;
      int keys;
      // An open message or a playing cutscene swallows the key, and then neither the sound nor
      // pauseMask is touched.
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         if (pressed) {
            keys = keysPressed;
         } else {
            keys = keysHeld;
         }

         if (isBlocked(keys)) {
            result = false;
         } else {
            result = applyKeyFlags(keys, 16416);
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Unlike the other tests this one checks pauseMask against the asked mask rather than the keys
    * down, and has no message or cutscene check.
    */
   public static boolean isKeyPressed(int mask) {
      boolean result;
      if (isBlocked(mask)) {
         result = false;
      } else {
         result = applyKeyFlags(keysPressed, mask);
      }

      return result;
   }

   static boolean isDownKey(boolean pressed) {
      boolean result;
      int keys;
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         if (pressed) {
            keys = keysPressed;
         } else {
            keys = keysHeld;
         }

         if (isBlocked(keys)) {
            result = false;
         } else {
            // 2304 is 0x900: down plus digit 8.
            result = applyKeyFlags(keys, 2304);
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * prevState keeps the screen being left; openPauseMenu and closePanel write screenState
    * directly and leave prevState as it was.
    */
   static void changeState(int state) {
      prevState = screenState;
      screenState = state;
   }

   public static boolean isOkPressed() {
      // 49184 is 0xC020: left soft key, fire and digit 5. No pauseMask check and no sound.
      return (keysPressed & 49184) != 0;
   }

   static boolean isUpKey(boolean pressed) {
      boolean result;
      int keys;
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         if (pressed) {
            keys = keysPressed;
         } else {
            keys = keysHeld;
         }

         if (isBlocked(keys)) {
            result = false;
         } else {
            // 1028 is 0x404: up plus digit 2.
            result = applyKeyFlags(keys, 1028);
         }
      } else {
         result = false;
      }

      return result;
   }

   static boolean isLeftHeld() {
      boolean result = false;
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         int keys = keysHeld;
         if (!isBlocked(keys)) {
            // 4112 is 0x1010: left plus digit 4, read from keysHeld only.
            result = applyKeyFlags(keys, 4112);
         }
      }

      return result;
   }

   static boolean isRightHeld() {
      boolean result = false;
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         int keys = keysHeld;
         if (!isBlocked(keys)) {
            // 8256 is 0x2040: right plus digit 6, read from keysHeld only.
            result = applyKeyFlags(keys, 8256);
         }
      }

      return result;
   }

   /**
    * After the removal every later entry shifts down one, so all remaining targetLockIds are
    * renumbered. Example: queue A, B, C and queueIndex 1 gives B -1, then A 0 and C 1.
    */
   public static void removeTarget(int queueIndex) {
      actors[getQueueActorId(queueIndex)].targetLockId = -1;
      actorQueue.removeElementAt(queueIndex);

      for(int i = 0; i < actorQueue.size(); ++i) {
         actors[getQueueActorId(i)].targetLockId = i;
      }

   }

   static boolean isSkillKey() {
      boolean result = false;
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         int keys = keysPressed;
         if (!isBlocked(keys)) {
            // 128 is digit 7, from keysPressed only.
            result = applyKeyFlags(keys, 128);
         }
      }

      return result;
   }

   public static void addTarget(int actorIndex) {
      if (!isTargetQueueFull()) {
         // Only unit types 15 and 4 are queued, and neither while in state 30; a full queue
         // (maxQueue, 4) ignores the call.
         if (actors[actorIndex].unitType == 15 && actors[actorIndex].state != 30 || actors[actorIndex].unitType == 4 && actors[actorIndex].state != 30) {
            // Set to the size before the append, so it equals the index the new Slot lands at.
            actors[actorIndex].targetLockId = actorQueue.size();
            // Throws NullPointerException if Demo.gameScreen is null, before anything is queued.
            Slot marker = new Slot(Objects.requireNonNull(Demo.gameScreen), actorIndex);
            actorQueue.addElement(marker);
         }

      }
   }

   static boolean isItemKey() {
      boolean result = false;
      if (!menuScreen.messageOpen && !cutscenePlaying) {
         int keys = keysPressed;
         if (!isBlocked(keys)) {
            // 512 is digit 9.
            result = applyKeyFlags(keys, 512);
         }
      }

      return result;
   }

   static boolean isFirePressed() {
      // The raw bit tests from here down skip pauseMask, the message and cutscene checks, and the
      // click sound.
      return (keysPressed & 16416) != 0;
   }

   static boolean isDownPressed() {
      return (keysPressed & 2304) != 0;
   }

   private static int getQueueActorId(int queueIndex) {
      return ((Slot)actorQueue.elementAt(queueIndex)).slotIndex;
   }

   static boolean isUpPressed() {
      return (keysPressed & 1028) != 0;
   }

   static boolean isLeftPressed() {
      return (keysPressed & 4112) != 0;
   }

   static boolean isRightPressed() {
      return (keysPressed & 8256) != 0;
   }

   static boolean isSkillPressed() {
      return (keysPressed & 128) != 0;
   }

   static boolean isItemPressed() {
      return (keysPressed & 512) != 0;
   }

   static boolean isKey0Pressed() {
      return (keysPressed & 1) != 0;
   }

   // The left soft key in play (DialogScreen.handleInput): the pause menu.
   static void openPauseMenu() {
      menuScreen.shopKind = 0;
      subState = 2;
      screenState = 17;
   }

   // The back key in play (DialogScreen.handleInput): the pause menu, with the task notice.
   static void openPauseMenuWithTaskNotice() {
      menuScreen.shopKind = 0;
      subState = 5;
      screenState = 17;
      // Only when task 0 reports status 2 is the list reset and text 161 put on the ticker.
      if (TaskManager.getTaskStatus(0) == 2) {
         menuScreen.resetList();
         menuScreen.startTicker(Strings.texts[161], -1);
      }

   }

   public static void toggleExitDialog() {
      // The exit dialog cannot open during the logo, data loading, stage loading, cutscenes, the
      // result screen, or while a purchase is in progress.
      if (!purchaseManager.active && screenState != 1 && screenState != 6 && !cutscenePlaying && screenState != 2 && !showResult) {
         if (!exitDialogOpen) {
            // The game is saved to slot 0 as the dialog opens; closing it saves nothing.
            if (Game.autoSave) {
               Game.saveSlot(0);
            }

            Resources.show("Exit");
            exitDialogOpen = true;
         } else {
            exitDialogOpen = false;
            Resources.hide("Exit");
         }
      }

   }

   public static void returnToTown() {
      // Every shown layer is cleared first so only GameMainUI remains.
      Resources.clearAll();
      Resources.show("GameMainUI");
      if (Game.autoSave) {
         Game.saveSlot(0);
      }

      // HP and MP are refilled to the player's maxima before the town (114) is loaded through
      // state 2.
      Game.setHp(Game.playerId, Game.getMaxHp(Game.playerId));
      Game.setMp(Game.playerId, Game.getMaxMp(Game.playerId));
      stageId = 114;
      changeState(2);
      SoundManager.playSound(4);
   }

   public static void returnToMenu() {
      // releaseLevelAssets already runs Resources.clearAll, so GameMenu is the only layer shown
      // afterwards.
      releaseLevelAssets();
      Resources.show("GameMenu");
      introTimer = 0;
      menuCursorRow = 1;
      SoundManager.playSound(1);
      if (Game.autoSave) {
         Game.saveSlot(0);
      }

      // Cleared so the gate reward notice can show again on the next run.
      gateRewardShown = false;
      changeState(5);
   }

   public static boolean isTargetQueueFull() {
      // Uses >= so a queue already over maxQueue also counts as full.
      return actorQueue.size() >= maxQueue;
   }

   /**
    * Leaves any panel for play (state 7), dropping the pending image, the selection and the shop
    * kind.
    */
   public final void closePanel() {
      pendingImage = null;
      this.selectedOption = 0;
      menuScreen.shopKind = 0;
      pendingExit = false;
      menuScreen.resetSelection();
      menuScreen.clearEffect();
      screenState = 7;
   }

   /**
    * Starts a fresh game: ActorMap and kill-enemy task files are reloaded, progress, state and
    * items reset, phase 0, and the stage set to the first gate, 101.
    */
   final void resetStage() {
      needsReload = false;
      menuScreen.messageOpen = false;
      menuScreen.hasNotes = false;
      this.stageStarted = true;
      ActorMap.clear();
      TaskManager.loadKillEnemyFiles();
      Game.resetProgress();
      Game.resetState();
      Game.resetItems();
      Game.setPhase(0);
      spawnIndex = 0;
      resetCounter = 0;
      stageId = 101;
   }

   // The key bit of an Android key code, 0 for keys the game does not use.
   static int keyBit(int androidKeyCode) {
      if (androidKeyCode >= KeyEvent.KEYCODE_0 && androidKeyCode <= KeyEvent.KEYCODE_9) {
         // Android numbers KEYCODE_0 to KEYCODE_9 consecutively, so KEYCODE_3 gives 1 << 3 = 8,
         // digit 3's bit.
         return 1 << androidKeyCode - KeyEvent.KEYCODE_0;
      }

      switch(androidKeyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
         return 0x400;
      case KeyEvent.KEYCODE_DPAD_DOWN:
         return 0x800;
      case KeyEvent.KEYCODE_DPAD_LEFT:
         return 0x1000;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
         return 0x2000;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      // Centre and Enter both map to fire.
      case KeyEvent.KEYCODE_ENTER:
         return 0x4000;
      case KeyEvent.KEYCODE_MENU:
         // The menu key stands for the left soft key; no key here produces the right soft key bit
         // 0x10000.
         return 0x8000;
      default:
         return 0;
      }
   }

   public static void keyPressed(int androidKeyCode) {
      // Unknown keys give 0, so they leave keysCurrent unchanged.
      keysCurrent |= keyBit(androidKeyCode);
   }

   public static void keyReleased(int androidKeyCode) {
      // Clears only this key's bit; other keys still down stay set.
      keysCurrent &= ~keyBit(androidKeyCode);
   }

   static {
      pauseMask = 0;
      pendingExit = false;
      // Five reward entries each, indexed by reward.
      rewardUnlocked = new boolean[5];
      rewardCollected = new boolean[5];
      shopOpen = false;
      // Starts with room for one entry and grows one at a time; maxQueue caps it at 4 through
      // addTarget.
      actorQueue = new Vector(1, 1);
      maxQueue = 4;
      statsDrawn = false;
      messageTimer = 0;
   }
}
