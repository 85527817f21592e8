/*
 * Drives every screen of the game from one per-frame paint call: it records which keys went down
 * this frame, dispatches on the shared static screenState to the logo intro, the start-up and
 * per-stage loaders, scripted films, the play loop, the shop, save, option and reward-calendar
 * pages, then draws UI layers, the end-of-stage stats and short timed notices on top. Both loaders
 * spread their work over many frames with a progress counter, so each frame draws the bar and runs
 * only the step whose value the counter has just reached. Most state is held in static fields
 * shared with Game, DialogScreen, Resources, Camera and ActorMap. Screens change by writing
 * screenState or calling changeState, and the new screen runs on the next paint. The daily reward
 * streak is settled once, at the end of start-up loading, from the saved reward date and the
 * device calendar. finishFrame closes each frame by counting down frameDelay, dropping keys when
 * asked and zeroing the touch point.
 */
package game;

import android.KJYS.Demo;
import android.compat.ui.Graphics;
import android.compat.ui.Image;

import app.game.BitmapFont;
import app.game.ImageLoader;
import app.game.InputState;
import app.game.Painter;
import engine.SoundPlayer;
import app.game.TextPager;
import app.game.TileMap;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

/**
 * Instance fields hold loader progress, the save-menu flags and the loading images. The static
 * fields hold state that the static helpers below also read, such as the film counters, the reward
 * calendar, the save-slot cursor and the stats reveal.
 */
public final class GameScreen extends GameState {
   /**
    * Caption that DialogScreen.drawBanner shows in the current film step; it is set to null
    * between captions and by resetFilmState.
    */
   String filmText;
   /**
    * Loading progress in percent: stage loading adds 4 per frame and start-up loading adds 5.
    * drawProgressBar uses it as the width of the filled part of the bar.
    */
   public int progress;
   /**
    * Chooses the page that screenState 11 draws: 2 is the sound toggle, 3 shows Strings.helpText
    * and 4 shows Strings.aboutText. Other values draw nothing but still let the back key work.
    */
   public byte menuMode;
   static boolean stageLoaded;
   /**
    * Set when the first stage load begins. Screen 11 reads it to pick where the back key leads.
    */
   static boolean playStarted;
   /**
    * Day of the month of the last collected reward. 0 is treated as no reward recorded, which
    * starts a fresh streak.
    */
   static int lastRewardDay;
   /**
    * Month, stored 1-based, and year that go with lastRewardDay. computeDayIndex uses them to
    * carry today's day past a month end.
    */
   static int rewardMonth;
   static int rewardYear;
   /**
    * Vertical offset and speed of the reward calendar's slide-in. setRewardDay starts them at -401
    * and 30, and drawRewardCalendar adds 2 to the speed each frame until the offset reaches 0.
    */
   static int calendarOffsetY;
   static int calendarVelocity;
   /**
    * Filled once from the device clock at the end of start-up loading. currentMonth is 1-based to
    * match rewardMonth.
    */
   public static Calendar calendar;
   public static int currentYear;
   public static int currentMonth;
   public static int currentDay;
   static Camera camera;
   static Resources uiManager;
   /**
    * Loaded only when Game.debug is set.
    */
   public static Image checkImage;
   /**
    * Loaded when the play loop sees needsReload.
    */
   static Image splashImage;
   static Image shadowImage;
   /**
    * Sub-state of the save menu: 0 is the slot list, 1 and 5 are choice menus, and 2, 3, 4, 6 and
    * 7 are yes/no prompts. It is set back to 0 when the menu opens and when the intro ends.
    */
   static int menuState;
   /**
    * Ascending ids of the actor images used by the current stage. collectActorImageIds builds it
    * and loadActorImages reads it in 19 parts.
    */
   static int[] stageImageIds;
   /**
    * Drawn at the top right only in debug builds.
    */
   long fps;
   /**
    * Phase of updateLoadingStep: 0 starts a fade-out, 1 waits for it, 2 loads by progress, 3 waits
    * for an open message, and 4 fades in.
    */
   int loadStep;
   Runtime runtime;
   /**
    * Index of the loading tip shown on the stage loading screen; it moves by one on each stage
    * load and wraps by the tip count.
    */
   int levelIndex;
   /**
    * Makes the gate.bin override apply only to the first stage load of the process.
    */
   boolean loadedFlag;
   /**
    * Cleared when the save menu opens. While true, a used slot offers load or delete and an empty
    * slot offers a new game; while false, a used slot offers load or save and an empty slot offers
    * save.
    */
   boolean dirty;
   private boolean inited;
   int cursorX;
   int cursorY;
   int cursorLimit;
   int cursorStep;
   byte cursorMode;
   /**
    * Four rows, each holding the numbers 0 to 8 rotated by a different amount.
    */
   byte[][] tileTable;
   /**
    * Cycles 0 to 15, and half of it picks one of 8 frames of animation 53 behind the save menu.
    */
   int spinFrame;
   private Image logoSmall;
   private Image logoCircle;
   /**
    * Entry 0 is the empty bar and entry 1 is the fill that drawProgressBar draws clipped.
    */
   Image[] loadingImages;
   /**
    * Film playback state: which film runs, the step within it, a frame counter inside the step and
    * a second counter. resetFilmState sets all four back to 0.
    */
   static int filmIndex;
   static int filmStep;
   static int filmFrame;
   static int filmCounter;
   /**
    * Selected save slot, 0 to 2; the up and down keys wrap it around.
    */
   static int bagSlot;
   /**
    * Cleared by the constructor and by a broken streak, set when a fresh streak starts. The streak
    * only grows on a next-day launch while it is set.
    */
   static boolean rewardPending;
   static int[] colorPalette;
   static int stageNumber;
   static int maxItems;
   /**
    * Step of the end-of-stage stats reveal, 0 to 5. paint moves it on by one each frame while
    * showResult is set.
    */
   public static int statsPhase;

   /**
    * Builds the shared subsystems, loads the font and sounds and the images that the intro and the
    * loading bar need, and starts on screen 1, the logo intro.
    */
   public GameScreen() {
      this.runtime = Runtime.getRuntime();
      this.levelIndex = 0;
      this.loadedFlag = false;
      this.dirty = false;
      this.inited = false;
      this.cursorX = 0;
      this.cursorY = 0;
      this.cursorLimit = -5;
      this.cursorStep = 0;
      this.cursorMode = 0;
      byte[][] table = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8, 0}, {8, 0, 1, 2, 3, 4, 5, 6, 7}, {7, 8, 0, 1, 2, 3, 4, 5, 6}, {2, 3, 4, 5, 6, 7, 8, 0, 1}};
      this.tileTable = table;
      this.spinFrame = 0;
      music = new SoundPlayer(Demo.instance);
      // The class is named in full because game.SoundPlayer is a different class from the imported
      // engine.SoundPlayer used for music.
      soundEffects = new game.SoundPlayer(Demo.instance);
      purchaseManager = new PurchaseManager();
      camera = new Camera();
      actorMap = new ActorMap();
      menuScreen = new DialogScreen(this);
      uiManager = new Resources();
      SoundManager.preloadSounds();
      BitmapFont.loadFont("/data/font.bin");
      this.logoSmall = ImageLoader.loadImage("/logo_s.png");
      this.logoCircle = ImageLoader.loadImage("/logo_c.png");
      this.loadingImages = new Image[2];

      // Loads /UI/loading0.png and /UI/loading1.png.
      for(int i = 0; i < 2; ++i) {
         this.loadingImages[i] = ImageLoader.loadImage("/UI/loading" + i + ".png");
      }

      screenState = 1;
      // A launch in a process that ran the game before starts as the first one did: no exit dialog,
      // no pause notice and no unclaimed reward left in memory (loadRewardState reads the saved one).
      exitDialogOpen = pauseNoticeShown = rewardPending = false;
   }

   /**
    * Ends a frame. It counts frameDelay down to 0, drops the current keys when keyClearFlag is
    * set, then clears that flag and the touch point so a tap is seen for one frame only.
    */
   private static void finishFrame() {
      if (frameDelay > 0) {
         --frameDelay;
      }

      if (keyClearFlag != 0) {
         keysCurrent = 0;
      }

      keyClearFlag = 0;
      GameView.touchX = 0;
      GameView.touchY = 0;
   }

   // Collects the ids of all actor images referenced by the animations of the current stage.
   private static void collectActorImageIds() {
      // A slot set to -1 marks an image id as already counted, so an id used by several sheets or
      // sequences is counted once.
      int[] marks = new int[actorImages.length];
      // actionData is read as groups of actionStride shorts whose first entry is an animation id.
      int groupCount = actionData.length / actionStride;
      int count = 0;

      for(int group = 0; group < groupCount; ++group) {
         short animId = actionData[actionStride * group];
         SpriteSheet sheet = spriteSheets[animId];
         // Sheets that failed to load were stored as null during start-up loading and add no
         // images.
         if (sheet != null && sheet.loaded) {
            for(int k = 0; k < sheet.sequenceIds.length; ++k) {
               short imageId = sheet.sequenceIds[k];
               if (marks[imageId] != -1) {
                  marks[imageId] = -1;
                  ++count;
               }
            }
         }
      }

      // The second pass walks the ids in order, so the array comes out ascending; for example,
      // sheets using images 7, 3 and 7 give a count of 2 and the array {3, 7}.
      stageImageIds = new int[count];
      int next = 0;

      for(int id = 0; id < marks.length; ++id) {
         if (marks[id] == -1) {
            stageImageIds[next] = id;
            ++next;
         }
      }

   }

   /**
    * Loads a stage over many frames, one loadStep phase per call, and ends by switching to the
    * play screen. openSaveMenu's load path and the films reach it by setting screenState to 2, and
    * paint calls it once per frame on that screen.
    */
   private void updateLoadingStep() {
      switch(this.loadStep) {
      case 0:
         Painter.startFadeOut();
         this.loadStep = 1;
         break;
      // Waits while Painter.drawFade returns true. When it returns false, the next tip is picked
      // (with 5 tips, index 4 wraps to 0) and progress starts again from 0.
      case 1:
         if (!Painter.drawFade(graphics)) {
            this.levelIndex++;
            this.levelIndex %= Strings.tips.length;
            this.progress = 0;
            this.loadStep = 2;
         }
         break;
      case 2:
         Painter.fill(graphics, 0);
         this.drawProgressBar();
         // Each tip is wrapped to the 800-pixel screen width, and its lines are drawn from y 297,
         // lineHeight plus 4 apart.
         String[] lines = TextPager.wrapText(Strings.tips[this.levelIndex], 800);

         for(int line = 0; line < lines.length; ++line) {
            Graphics target = graphics;
            String text = lines[line];
            int x = 800 - BitmapFont.measure(lines[0]) >> 1;
            int y = (BitmapFont.lineHeight + 4) * line + 297;
            TextPager.drawText(target, text, x, y, 15259487, 0, 20);
         }

         // Progress grows by 4 per frame, so it steps through 0, 4, 8 and so on up to 100. The
         // values not named below, 20 to 92, each load one part of the actor images: part
         // (progress - 20) / 4, so 20 gives part 0 and 92 gives part 18.
         switch(this.progress) {
         case 0:
            // Clears all per-stage play state, enemies, items, tasks and dialog effects before any
            // stage data is read.
            Camera.clearSprites();
            spawnCounter = 0;
            actorQueue.removeAllElements();
            playStarted = true;
            stageLoaded = false;
            stageReady = true;
            stageRunning = true;
            Game.bossesCleared = false;
            stageCleared = false;
            Game.killCount = 0;
            Game.lastPickup = -1;
            Game.lastEvent = -1;
            playerIndex = -1;
            menuScreen.fadeTimer = 0;
            menuScreen.inputLocked = false;
            menuScreen.resetEffects();
            menuScreen.setDigits(-1, -1);
            menuScreen.reset();
            menuScreen.resetSelection();
            menuScreen.clearEffect();
            Game.resetEnemies();
            Game.resetItems();
            spawnCount = 0;
            Game.resetTasks();
            menuScreen.clearFade();
            break;
         case 4:
            Game.mapNumber = Game.currentMapNumber();
            if (!this.loadedFlag) {
               // A negative value leaves the computed map number in place. Otherwise the file
               // value is used as the map number and its last three digits as the stage id, so
               // 2105 gives stage 105.
               int fileGate = ImageLoader.readInt("/gate.bin");
               if (fileGate >= 0) {
                  Game.mapNumber = fileGate;
                  stageId = fileGate % 1000;
               }

               this.loadedFlag = true;
            }

            Game.log("关卡号： " + Game.mapNumber);
            String mapName = String.valueOf(Game.mapNumber);
            // Map numbers below 100 are zero-padded to three characters, so 7 loads "007"; 100 and
            // above are used as they are.
            if (Game.mapNumber < 100) {
               while(mapName.length() < 3) {
                  mapName = "0" + mapName;
               }
            }

            ActorMap.loadMap(mapName);
            break;
         case 8:
            releaseLevelAssets();
            break;
         case 12:
            actorMap.loadScript(stageId);
            break;
         case 16:
            // collectActorImageIds must run after the actors are loaded and before progress 20,
            // because the actor image parts read the ids it collects.
            ActorMap.loadActors(stageId);
            collectActorImageIds();
            break;
         case 96:
            Camera.updateSprites();
            Game.initStage();
            break;
         // The last step: without a cutscene, the menu screen's fadeTimer is set to 30. loadStep
         // moves to 3, and the progress += 4 below no longer matters because step 4 resets it.
         case 100:
            SoundManager.playSound(2);
            if (cutscenePlaying) {
               actorMap.update();
            } else {
               menuScreen.fadeTimer = 30;
            }

            this.loadStep = 3;
            break;
         default:
            loadActorImages((this.progress - 20) / 4);
            break;
         }

         this.progress += 4;
         break;
      case 3:
         // The stage start waits while a message is open. Then bounds are reset, the fade-in
         // starts and the stage is initialised.
         if (menuScreen.messageOpen) {
            menuScreen.updateMessage();
         } else {
            Camera.resetBounds();
            Camera.markReady();
            Painter.startFadeIn();
            Game.initStage();
            // Stage 114 refills the player's HP and MP to their maximum and applies its stage
            // config, with sound 14. Every other stage plays sound 2.
            if (stageId == 114) {
               Game.setHp(Game.playerId, Game.getMaxHp(Game.playerId));
               Game.setMp(Game.playerId, Game.getMaxMp(Game.playerId));
               Game.applyStageConfig(Game.stageConfig(stageId));
               SoundManager.playSound(14);
            } else {
               SoundManager.playSound(2);
            }

            this.loadStep = 4;
         }
         break;
      case 4:
         // Draws the map and sprites under the fade-in.
         TileMap.draw(cameraX, cameraY, graphics);
         Camera.renderFrame();
         // Without autoSave, the player actor is switched to Game.heroType if it holds another
         // unit type.
         if (!Game.autoSave && actors[playerIndex].unitType != Game.heroType) {
            actors[playerIndex].setType(Game.heroType, 0);
         }

         // When the fade ends, loadStep and progress go back to 0 so the next stage load starts
         // cleanly, the play screen (7) takes over, and only the GameMainUI layer is shown.
         if (!Painter.drawFade(graphics)) {
            this.loadStep = 0;
            this.progress = 0;
            this.stageStarted = true;
            screenState = 7;
            Resources.clearAll();
            Resources.show("GameMainUI");
         }
      }

   }

   /**
    * Clears the caption and all four film counters, so the next film starts at step 0.
    */
   private void resetFilmState() {
      this.filmText = null;
      filmFrame = 0;
      filmCounter = 0;
      filmStep = 0;
      filmIndex = 0;
   }

   /**
    * Draws the task page. Outside stage 114 it draws a grid of item icons, 5 per row, with cells
    * the size of Resources.images[50] starting at (193, 175); the last digit of each slot value, 1
    * to 5, picks the icon and any other digit leaves the cell empty, so slot 7 lands in column 2
    * of row 1.
    */
   private static void drawTaskPage() {
      int index;
      int x;
      if (stageId != 114) {
         for(index = 0; index < Game.itemSlots.length; ++index) {
            x = index % 5 * Resources.images[50].bitmap.getWidth() + 193;
            int y = index / 5 * Resources.images[50].bitmap.getHeight() + 175;
            switch(Game.itemSlots[index] % 10) {
            case 1:
               Painter.drawImage(graphics, Resources.images[50], x, y);
               break;
            case 2:
               Painter.drawImage(graphics, Resources.images[48], x, y);
               break;
            case 3:
               Painter.drawImage(graphics, Resources.images[51], x, y);
               break;
            case 4:
               Painter.drawImage(graphics, Resources.images[52], x, y);
               break;
            case 5:
               Painter.drawImage(graphics, Resources.images[49], x, y);
            }
         }
      }

      TextPager.drawText(graphics, Strings.taskTexts[0], 505, 170, 16777215, 0, 0);

      for(index = 1; index < Strings.taskTexts.length - 4; ++index) {
         TextPager.drawText(graphics, Strings.taskTexts[index], 420, (BitmapFont.lineHeight + 5) * index + 170, 16777215, 0, 0);
      }

      for(index = 0; index < Game.taskDone.length; ++index) {
         // taskTexts[7] is shown, in the first colour, for a finished task and taskTexts[6], in
         // the second, for an unfinished one; each row index is the task index plus one.
         TextPager.drawText(graphics, Game.taskDone[index] ? Strings.taskTexts[7] : Strings.taskTexts[6], 625, (index + 1) * (BitmapFont.lineHeight + 5) + 170, Game.taskDone[index] ? 16711680 : 255, 0, 0);
      }

      TextPager.drawText(graphics, Game.allTasksDone() ? Strings.taskTexts[9] : Strings.taskTexts[8], 425, (BitmapFont.lineHeight + 5) * 6 + 170, 16777215, 0, 0);
   }

   /**
    * Draws the three save slots and runs the save menu's key handling for the current menuState.
    * openSaveMenu opens it, and paint calls it on screen 18.
    */
   private void drawSaveMenu() {
      // When the menu was opened from screen 5 (also set by a reload in the play loop), animation
      // 53 runs behind it, one frame per two paints; otherwise the frozen stage is drawn.
      if (prevState == 5) {
         DialogScreen.checkFrame(53, this.spinFrame / 2 + 0);
         ++this.spinFrame;
         this.spinFrame %= 16;
      } else {
         TileMap.draw(cameraX, cameraY, graphics);
         Camera.renderFrame();
      }

      DialogScreen.checkFrame(12, 100);
      DialogScreen.checkFrame(12, 127);
      StringBuffer buffer = new StringBuffer();

      int choice;
      // Slots are 54 pixels apart from y 168, and the selected slot gets a different frame.
      for(int slot = 0; slot < 3; ++slot) {
         if (slot != bagSlot) {
            DialogScreen.checkFrame(12, 128);
         } else {
            DialogScreen.checkFrame(12, 129);
         }

         // A used slot shows two lines: a date line built from month, day, hour and minute, then
         // stage, level and money. The buffer is emptied after each line so it can be reused.
         if (Game.slotUsed[slot]) {
            buffer.append(Strings.texts[53]);
            buffer.append(Strings.symbols[13]);
            buffer.append(Game.slotMonth[slot]);
            buffer.append(Strings.texts[54]);
            buffer.append(Game.slotDay[slot]);
            buffer.append(Strings.texts[55]);
            buffer.append(Game.slotHour[slot]);
            buffer.append(Strings.symbols[13]);
            // Minutes below 10 get a leading zero, so 5 shows as "05".
            buffer.append(Game.slotMinute[slot] < 10 ? "0" : "");
            buffer.append(Game.slotMinute[slot]);
            TextPager.drawText(graphics, buffer.toString(), 329, (48 - BitmapFont.lineHeight * 2 >> 1) + 168 + slot * 54, 0, 12369084, 20);
            buffer.delete(0, buffer.length());
            buffer.append(Strings.texts[154]);
            buffer.append(Strings.symbols[13]);
            buffer.append(Game.slotStage[slot]);
            buffer.append(Strings.texts[155]);
            buffer.append(Game.slotLevel[slot]);
            buffer.append(Strings.texts[156]);
            buffer.append(Game.slotMoney[slot]);
            buffer.append(Strings.texts[157]);
            TextPager.drawText(graphics, buffer.toString(), 329, (48 - BitmapFont.lineHeight * 2 >> 1) + 168 + BitmapFont.lineHeight + slot * 54, 0, 12369084, 20);
            buffer.delete(0, buffer.length());
         } else {
            buffer.append(Strings.texts[57]);
            buffer.append(Strings.texts[56]);
            TextPager.drawText(graphics, buffer.toString(), -1, slot * 54 + ((48 - BitmapFont.lineHeight >> 1) + 168), 0, 12369084, 20);
            buffer.delete(0, buffer.length());
         }
      }

      TextPager.drawSoftKeys(graphics, "确定", "返回");
      switch(menuState) {
      case 0:
         // Confirm on a used slot opens choice menu 3 (dirty) or 2 (not dirty). On an empty slot
         // it goes to the new-game prompt (dirty) or the save prompt (not dirty). Key mask 65536
         // instead leaves the menu for the screen it was opened from.
         if (isKeyPressed(49184)) {
            if (Game.slotUsed[bagSlot]) {
               TextPager.resetPaging(false);
               if (this.dirty) {
                  menuScreen.openChoice(3);
                  menuState = 5;
               } else {
                  menuScreen.openChoice(2);
                  menuState = 1;
               }
            } else if (this.dirty) {
               menuState = 6;
            } else {
               menuState = 7;
            }

            clearKeys(0);
         } else if (isKeyPressed(65536)) {
            screenState = prevState;
         }

         if (isKeyPressed(5140)) {
            --bagSlot;
            if (bagSlot < 0) {
               bagSlot = 2;
            }
         } else if (isKeyPressed(10560)) {
            ++bagSlot;
            if (bagSlot > 2) {
               bagSlot = 0;
            }
         }
         break;
      case 1:
         menuScreen.updateChoice();
         // optionChosen is shifted by one. In this menu, choice 2 leads to the load prompt and
         // choice 1 to the save prompt; any other value keeps the menu open.
         choice = menuScreen.optionChosen + 1;
         if (choice == 2) {
            menuScreen.closeChoice();
            menuState = 2;
         } else if (choice == 1) {
            menuScreen.closeChoice();
            menuState = 4;
         }

         if (isKeyPressed(65536)) {
            menuState = 0;
         }
         break;
      case 2:
         // In each prompt, a result of 1 confirms and 2 cancels; key mask 65536 cancels as well.
         choice = menuScreen.promptChoice(Strings.texts[59] + Strings.texts[56] + Strings.symbols[6], -1);
         if (choice == 1) {
            // When the menu came from screen 17, that screen's sub-state and selection are reset
            // before the load.
            if (prevState == 17) {
               subState = 0;
               menuScreen.resetSelection();
            }

            // Loads the chosen slot, then reloads the stage through screen 2.
            this.resetStage();
            Game.loadSlot(bagSlot);
            TextPager.resetPaging(false);
            screenState = 2;
            menuState = 0;
         } else if (choice == 2) {
            menuState = 0;
            TextPager.resetPaging(false);
         }

         if (isKeyPressed(65536)) {
            TextPager.resetPaging(false);
            menuState = 0;
         }
         break;
      case 3:
         choice = menuScreen.promptChoice(Strings.texts[61] + Strings.texts[56] + Strings.symbols[6], -1);
         if (choice == 1) {
            try {
               // Both records of the slot are deleted. A failure is ignored, and the slot is still
               // marked unused.
               android.compat.rms.RecordStore.delete(Game.saveName + "-ID=" + bagSlot);
               android.compat.rms.RecordStore.delete(Game.saveName + "-Bag-ID=" + bagSlot);
            } catch (Exception ignored) {
            }

            Game.slotUsed[bagSlot] = false;
            TextPager.resetPaging(false);
            menuState = 0;
         } else if (choice == 2) {
            menuState = 0;
            TextPager.resetPaging(false);
         }

         if (isKeyPressed(65536)) {
            TextPager.resetPaging(false);
            menuState = 0;
         }
         break;
      case 4:
         choice = menuScreen.promptChoice(Strings.texts[60] + Strings.texts[56] + Strings.symbols[6], -1);
         if (choice == 1) {
            TextPager.resetPaging(false);
            // Saves to the selected slot, returns to the previous screen and starts ticker text
            // 42.
            Game.saveSlot(bagSlot);
            menuState = 0;
            screenState = prevState;
            menuScreen.startTicker(Strings.texts[42], 1);
         } else if (choice == 2) {
            menuState = 0;
            TextPager.resetPaging(false);
         }

         if (isKeyPressed(65536)) {
            TextPager.resetPaging(false);
            menuState = 0;
         }
         break;
      case 5:
         menuScreen.updateChoice();
         // In this menu, choice 1 leads to the load prompt and choice 2 to the delete prompt.
         choice = menuScreen.optionChosen + 1;
         if (choice == 1) {
            menuScreen.closeChoice();
            menuState = 2;
         } else if (choice == 2) {
            menuScreen.closeChoice();
            menuState = 3;
         }

         if (isKeyPressed(65536)) {
            menuState = 0;
         }
         break;
      case 6:
         choice = menuScreen.promptChoice(Strings.texts[62] + Strings.symbols[6], -1);
         if (choice == 1) {
            if (prevState == 17) {
               subState = 0;
               menuScreen.resetSelection();
            }

            menuState = 0;
            TextPager.resetPaging(false);
            // Starting a new game from an empty slot plays film 2, which ends by loading the
            // stage.
            this.playFilm(2);
         } else if (choice == 2) {
            menuState = 0;
            TextPager.resetPaging(false);
         }

         if (isKeyPressed(65536)) {
            TextPager.resetPaging(false);
            menuState = 0;
         }
         break;
      case 7:
         choice = menuScreen.promptChoice(Strings.texts[63] + Strings.symbols[6], -1);
         if (choice == 1) {
            TextPager.resetPaging(false);
            Game.saveSlot(bagSlot);
            menuState = 0;
            screenState = prevState;
            menuScreen.startTicker(Strings.texts[42], 1);
         } else if (choice == 2) {
            menuState = 0;
            TextPager.resetPaging(false);
         }

         if (isKeyPressed(65536)) {
            TextPager.resetPaging(false);
            menuState = 0;
         }
      }

   }

   /**
    * Centres the bar on the 800 by 480 screen, 20 pixels above the middle, and clips the fill
    * image to progress percent of its width. For example, progress 50 on a 400-pixel bar shows 200
    * pixels of fill.
    */
   private void drawProgressBar() {
      int y = (480 - this.loadingImages[0].bitmap.getHeight() >> 1) - 20;
      int x = 800 - this.loadingImages[0].bitmap.getWidth() >> 1;
      Painter.drawImage(graphics, this.loadingImages[0], x, y);
      graphics.setClip(x, y, this.progress * this.loadingImages[0].bitmap.getWidth() / 100, this.loadingImages[0].bitmap.getHeight());
      graphics.drawImage(this.loadingImages[1], x, y, 0);
   }

   /**
    * Start-up loading, reached from the intro via screen 6. Each frame draws the bar and, when
    * progress hits 5, 10, 15, 20, 25, 40 or 100, runs that step; progress then grows by 5, except
    * after step 100, which returns early.
    */
   private void loadGameData() {
      Painter.fill(graphics, 0);
      this.drawProgressBar();
      switch(this.progress) {
      case 5:
         TaskManager.loadTaskFiles();
         break;
      case 10:
         Strings.load();
         break;
      case 15:
         Game.loadData();
         break;
      case 20:
         int animCount = Game.animCount;
         spriteSheets = new SpriteSheet[animCount];
         actorImages = new Image[Game.actorImageCount];

         // Each animation is read from /anim/<id>.anim. A read or parse failure is logged, and a
         // sheet that did not finish loading is stored as null.
         for(int animId = 0; animId < animCount; ++animId) {
            SpriteSheet sheet = new SpriteSheet();

            try {
               byte[] data = ImageLoader.loadBytes("/anim/" + animId + ".anim");
               sheet.load(new java.io.ByteArrayInputStream(data));
            } catch (Exception e) {
               Game.log("LoadAnim:err-ID=" + animId);
            }

            SpriteSheet[] sheets = spriteSheets;
            if (!sheet.loaded) {
               sheet = null;
            }

            sheets[animId] = sheet;
         }
         break;
      case 25:
         if (Game.debug) {
            checkImage = ImageLoader.loadImage("/check.png");
         }

         shadowImage = ImageLoader.loadImage("/UI/yingzi.png");
         break;
      case 40:
         dialogImage = ImageLoader.loadImage("/UI/dalog.png");
         plateImage = ImageLoader.loadImage("/UI/arrows.png");
         backgroundImage = ImageLoader.loadImage("/UI/scrollcap.png");
         cloudImage = ImageLoader.loadImage("/UI/digits7.png");
         effectImages[0] = ImageLoader.loadImage("/UI/digits6.png");
         for (int i = 0; i < 2; i++) {
            tileImages[3 + i] = ImageLoader.loadImage("/UI/digits13_" + i + ".png");
            iconImages[i] = ImageLoader.loadImage("/UI/flash" + i + ".png");
         }
         break;
      case 100:
         // The last step resets progress, builds the Resources image tables and reads the
         // interface names. It then loads the reward state and every slot's summary, loads slot 0
         // and settles the daily reward before leaving this screen.
         this.progress = 0;
         soundOn = true;
         this.resetStage();
         Resources.images = new Image[144];
         Resources.buttonImages = new Image[44][2];
         Resources.highlightImages = new Image[2];
         Resources.labelImages = new Image[28][2];
         Resources.focusIndex = 0;
         Resources.initialized = true;
         String helpText = ImageLoader.readText("/ui_data/UIEditHelp.txt");
         if (helpText == null) {
            System.out.println("not find Flie :UIEditHelp.txt");
         } else {
            // The interface names are the text between "IfName:" and "End", split at commas; each
            // gets a state that starts at 0.
            String names = TextPager.substringBetween(helpText, "IfName:", "End");
            Resources.interfaceNames = TextPager.splitText(names, ",");
            if (Resources.interfaceNames.length > 0) {
               Resources.interfaceStates = new int[Resources.interfaceNames.length];
               Game.fillArray(Resources.interfaceStates, 0);
            }
         }

         Game.loadRewardState();

         for(int slot = 0; slot < Game.slotUsed.length; ++slot) {
            Game.readSlotInfo(slot);
         }

         Game.loadSlot(0);
         Date now = new Date();
         calendar = Calendar.getInstance();
         calendar.setTime(now);
         currentYear = calendar.get(Calendar.YEAR);
         // Calendar.MONTH is 0-based, so 1 is added.
         currentMonth = calendar.get(Calendar.MONTH) + 1;
         currentDay = calendar.get(Calendar.DAY_OF_MONTH);
         // A streak of 4 or more skips the calendar and goes straight to the menu. rewardCollected
         // has 5 entries, so 4 is the last valid streak index.
         if (rewardStreak >= 4) {
            returnToMenu();
            return;
         }

         // A launch on the next day with a reward pending extends the streak. For example,
         // lastRewardDay 10 with today the 11th gives a difference of 1. Any other non-zero gap,
         // such as today the 12th or a date before the saved day, breaks the streak: the reward
         // data is cleared and the calendar is opened.
         if (computeDayIndex() - lastRewardDay == 1 && lastRewardDay != 0 && rewardPending) {
            ++rewardStreak;
         } else if (lastRewardDay != 0 && (computeDayIndex() - lastRewardDay < 0 || computeDayIndex() - lastRewardDay > 1)) {
            lastRewardDay = 0;
            rewardPending = false;
            rewardStreak = 0;
            setRewardDay();
            Resources.show("GameReward");
            changeState(22);
         }

         // After a break, or when no reward was ever recorded, a fresh streak starts at day 0 and
         // the calendar is shown.
         if (lastRewardDay == 0 && !rewardPending) {
            setRewardDay();
            rewardPending = true;
            Resources.show("GameReward");
            changeState(22);
            return;
         }

         // A gap other than 0 or 1 stops here and stays on the loading screen.
         if (computeDayIndex() - lastRewardDay != 0 && computeDayIndex() - lastRewardDay != 1) {
            return;
         }

         // Today's reward was already collected, so there is nothing to show.
         if (rewardCollected[rewardStreak]) {
            returnToMenu();
            return;
         }

         setRewardDay();
         Resources.show("GameReward");
         changeState(22);
         return;
      }

      this.progress += 5;
   }

   /**
    * Starts the calendar slide-in and unlocks the day at the current streak index; the loop runs
    * exactly once. It relies on rewardStreak being below the length of rewardUnlocked.
    */
   private static void setRewardDay() {
      calendarOffsetY = -401;
      calendarVelocity = 30;
      MenuButton.slideState = 0;

      for(int day = rewardStreak; day < rewardStreak + 1; ++day) {
         rewardUnlocked[day] = true;
      }

      // On a first run, every day is set back to not collected and only day 0 is unlocked.
      if (lastRewardDay == 0 && !rewardPending) {
         for(int day = 0; day < rewardCollected.length; ++day) {
            rewardCollected[day] = false;
            if (day == 0) {
               rewardUnlocked[0] = true;
            } else {
               rewardUnlocked[day] = false;
            }
         }
      }

   }

   private static void drawRewardCalendar() {
      // Pairs of x and y positions for the five days, all on row 157 with x from 150 to 561.
      int[] positions = new int[]{150, 157, 255, 157, 356, 157, 459, 157, 561, 157};

      for(int day = 0; day < rewardUnlocked.length; ++day) {
         // The plain image is drawn unless the day is both unlocked and collected. In that case the
         // second image and the marker are drawn.
         if (rewardUnlocked[day] && !rewardCollected[day] || !rewardUnlocked[day] || !rewardCollected[day]) {
            // Day d uses image 33 + 2d when plain and image 34 + 2d when collected. Marker image
            // 43 is drawn 10 pixels to the left, centred vertically on the collected image.
            Painter.drawImage(graphics, Resources.images[day * 2 + 33], positions[day * 2], positions[day * 2 + 1] + calendarOffsetY);
         } else {
            Painter.drawImage(graphics, Resources.images[day * 2 + 34], positions[day * 2], positions[day * 2 + 1] + calendarOffsetY);
            Painter.drawImage(graphics, Resources.images[43], positions[day * 2] - 10, positions[day * 2 + 1] + (Resources.images[day * 2 + 34].bitmap.getHeight() - Resources.images[43].bitmap.getHeight() >> 1) + calendarOffsetY);
         }
      }

      // The calendar slides in from above, accelerating until it reaches its place.
      if (calendarOffsetY < 0) {
         // For example, from -401 with speed 30 the offsets run -369, -335, -299 and so on, and
         // the speed is zeroed once the offset is 0 or more.
         calendarVelocity += 2;
         calendarOffsetY += calendarVelocity;
      } else {
         calendarVelocity = 0;
      }

      // Stores today's date once the current day is collected, the task dialog is closed and one
      // second has passed. The month is stored 1-based.
      if (rewardCollected[rewardStreak] && !taskDialogOpen && InputState.checkTimer(1000)) {
         lastRewardDay = calendar.get(Calendar.DAY_OF_MONTH);
         rewardMonth = calendar.get(Calendar.MONTH) + 1;
         rewardYear = calendar.get(Calendar.YEAR);
         Game.saveRewardState();
         returnToMenu();
      }

   }

   // Extends the current day past the end of the reward month so both days can be compared.
   private static int computeDayIndex() {
      // The gap counts as one month when monthDiff is 1, or -11 for December to January. Then a
      // day below lastRewardDay gets the length of rewardMonth added: 31 December followed by 1
      // January gives 1 + 31 = 32, a one-day gap. currentDay is changed in place, and a later call
      // leaves it as it is once it is no longer below lastRewardDay.
      int monthDiff = currentMonth - rewardMonth;
      if ((monthDiff == 1 || monthDiff == -11) && currentDay - lastRewardDay < 0) {
         switch(rewardMonth) {
         case 4:
         case 6:
         case 9:
         case 11:
            currentDay += 30;
            break;
         case 1:
         case 3:
         case 5:
         case 7:
         case 8:
         case 10:
         case 12:
            currentDay += 31;
            break;
         default:
            // Any other month value, which leaves February, adds 28 or 29 depending on this test
            // on rewardYear.
            if (rewardYear % 4 != 0 && rewardYear % 100 != 0) {
               currentDay += 28;
            } else {
               currentDay += 29;
            }
         }
      }

      return currentDay;
   }

   /**
    * Draws lock image 69 over each level not yet unlocked, in a grid of 3 columns 181 pixels apart
    * and rows 118 pixels apart, starting at (153, 123). Level 4, for example, lands in column 1 of
    * row 1 at (334, 241).
    */
   private static void drawGateLocks() {
      for(int level = 0; level < Game.levelsUnlocked.length; ++level) {
         if (!Game.levelsUnlocked[level]) {
            Painter.drawImage(graphics, Resources.images[69], level % 3 * 181 + 153, level / 3 * 118 + 123);
         }
      }

   }

   /**
    * Does nothing during the logo intro. Otherwise it clears keys, stops every sound and, when
    * screenState is positive, makes paint show the pause notice instead of the game.
    */
   public static void pause() {
      if (screenState != 1) {
         clearKeys(0);
         SoundManager.stopSound(-1);
         if (screenState > 0) {
            pauseNoticeShown = true;
         }

         repaintFlag = true;
      }

   }

   /**
    * Draws hours, minutes and seconds as 24 by 22 digit frames in groups 72 pixels apart from x
    * 280. A value below 10 is drawn as frame 0 followed by its own frame, while a larger value is
    * passed as a single frame index. The separator region at source x 288 is drawn at x 328 and
    * 400.
    */
   private static void drawStats(int[] values) {
      for(int i = 0; i < 3; ++i) {
         if (values[i] < 10) {
            Painter.drawFrame(graphics, Resources.images[3], 0, i * 3 * 24 + 280, 177, 24, 22, 0);
            Painter.drawFrame(graphics, Resources.images[3], values[i], i * 3 * 24 + 280 + 24, 177, 24, 22, 0);
         } else {
            Painter.drawFrame(graphics, Resources.images[3], values[i], i * 3 * 24 + 280, 177, 24, 22, 0);
         }

         if (i == 1) {
            Painter.drawImageRegion(graphics, Resources.images[3], 328, 177, 24, 22, 288, 0);
         } else if (i == 2) {
            Painter.drawImageRegion(graphics, Resources.images[3], 400, 177, 24, 22, 288, 0);
         }
      }

   }

   /**
    * Bounds are inclusive on both sides: x 10 with width 20 accepts a touch at any x from 10 to
    * 30.
    */
   static boolean isPointerInside(int x, int y, int width, int height) {
      return GameView.touchX >= x && GameView.touchY >= y && GameView.touchX <= x + width && GameView.touchY <= y + height;
   }

   /**
    * Only clears repaintFlag; the pause notice stays until pauseNoticeShown is cleared elsewhere.
    */
   public static void resume() {
      repaintFlag = false;
   }

   // Loads one of 18 parts of the actor images; the last part takes the remainder.
   private static void loadActorImages(int part) {
      // partSize is total / 18. Parts 0 to 17 take partSize ids each and part 18 takes the rest:
      // with 40 ids, partSize is 2, parts 0 to 17 cover ids 0 to 35 and part 18 covers 36 to 39.
      // With fewer than 18 ids, partSize is 0 and part 18 loads them all.
      int total = stageImageIds.length;
      int partSize = total / 18;
      int i;
      if (part == 18) {
         for(i = part * partSize; i < total; ++i) {
            // An image already in memory is not loaded again, but every id still gets a reference
            // added under group 3. needsUnload is then set.
            if (actorImages[stageImageIds[i]] == null) {
               actorImages[stageImageIds[i]] = ImageLoader.loadImage("/actor/" + stageImageIds[i] + ".png");
            }

            ImageRef.addRef(3, stageImageIds[i]);
         }
      } else {
         for(i = part * partSize; i < (part + 1) * partSize; ++i) {
            if (actorImages[stageImageIds[i]] == null) {
               actorImages[stageImageIds[i]] = ImageLoader.loadImage("/actor/" + stageImageIds[i] + ".png");
            }

            ImageRef.addRef(3, stageImageIds[i]);
         }
      }

      needsUnload = true;
   }

   /**
    * Copies the player's position, state and stage into Game's saved fields.
    */
   static void savePosition() {
      Game.savedX = actors[playerIndex].posX;
      Game.savedY = actors[playerIndex].posY;
      Game.savedState = actors[playerIndex].state;
      Game.savedStage = stageId;
   }

   public static void idle() {
   }

   /**
    * Runs one frame. The key latch comes first so every screen sees the same keys, the pause
    * notice replaces the whole frame, and otherwise the current screen runs and the overlays are
    * drawn on top. Any exception is printed and the frame is dropped, so the next paint starts
    * fresh.
    */
   public final void paint(Graphics screenGraphics) {
      // Keeps only bits that are down now but were not down last frame. For example, held 0b01 and
      // current 0b11 give pressed 0b10.
      keysPressed = ~keysHeld & keysCurrent;
      keysHeld = keysCurrent;
      graphics = screenGraphics;
      Painter.resetState(screenGraphics);

      try {
         if (pauseNoticeShown) {
            Painter.fill(graphics, 0);
            // The notice centres a rule at y 240 that is 40 pixels wider than text 51, with text
            // 52 above it and text 51 below.
            int lineWidth = BitmapFont.measure(Strings.texts[51]) + 40;
            int lineX = 800 - lineWidth >> 1;
            graphics.setColor(16777215);
            graphics.drawLine(lineX, 240, lineWidth + lineX, 240);
            TextPager.drawText(graphics, Strings.texts[52], -1, 240 - BitmapFont.lineHeight - 2, 16777215, 12189714, 20);
            TextPager.drawText(graphics, Strings.texts[51], -1, 242, 16777215, 12189714, 20);
            finishFrame();
         } else {
            Resources.update(-1);
            // While the exit dialog is open, no screen runs, but the UI layers and overlays below
            // are still drawn.
            if (!exitDialogOpen) {
               switch(screenState) {
               case 1:
                  // Logo intro: frames 1 to 19 show the small logo and 20 to 39 the circle logo on
                  // a plain fill. Then both images are dropped and start-up loading (screen 6)
                  // begins.
                  ++introTimer;
                  if (introTimer < 20) {
                     Painter.fillRect(graphics, 0, 0, 800, 480, 16777215);
                     Painter.drawImageAnchored(graphics, this.logoSmall, 400, 240, 3);
                  } else if (introTimer < 40) {
                     Painter.fillRect(graphics, 0, 0, 800, 480, 16777215);
                     Painter.drawImageAnchored(graphics, this.logoCircle, 400, 240, 3);
                  } else {
                     this.logoSmall = null;
                     this.logoCircle = null;
                     System.gc();
                     introTimer = 0;
                     menuState = 0;
                     changeState(6);
                  }
                  break;
               case 2:
                  this.updateLoadingStep();
                  break;
               case 4:
                  Game.log("FilmID = " + filmIndex);
                  switch(filmIndex) {
                  case 1:
                     Painter.fill(graphics, 0);
                     switch(filmStep) {
                     case 0:
                        // Film 1 runs the menu screen's sprite effect until InputState.isDone,
                        // then releases animation 54 and goes straight to play.
                        menuScreen.spawnSprite();
                        menuScreen.updateSprites();
                        menuScreen.drawSprites();
                        if (InputState.isDone()) {
                           releaseAnim(spriteSheets[54]);
                           menuScreen.resetEffects();
                           screenState = 7;
                           System.gc();
                        }
                     }
                     break;
                  case 2:
                     Painter.fill(graphics, 0);
                     boolean done;
                     switch(filmStep) {
                     case 0:
                        // Film 2 draws animation 55 through a window from x 32 to 768 and y 171 to
                        // 240, with black rectangles covering the rest of the screen. Some steps
                        // also fade the window's band with an alpha of 255 - 16 × filmFrame over
                        // 16 frames: frame 0 gives 255 and frame 15 gives 15.
                        DialogScreen.checkFrame(55, 0);
                        Painter.fillAlphaRect(graphics, 0, 171, 800, 69, 255 - filmFrame * 16 << 24);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        DialogScreen.drawBanner(this.filmText, 244, 176, 208, false);
                        ++filmFrame;
                        if (filmFrame >= 16) {
                           filmFrame = 0;
                           ++filmStep;
                        }
                        break;
                     case 1:
                        DialogScreen.checkFrame(55, 0);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        done = DialogScreen.drawBanner(this.filmText, 244, 176, 208, true);
                        if (done) {
                           this.filmText = null;
                           ++filmStep;
                        }
                        break;
                     case 2:
                        DialogScreen.checkFrame(55, filmFrame);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        // The animation frame moves every 5 paints through frames 0 to 4, then the
                        // next caption, dialog 50, is loaded.
                        if (InputState.everyFrames(5)) {
                           ++filmFrame;
                           if (filmFrame > 4) {
                              filmFrame = 0;
                              ++filmStep;
                              this.filmText = Strings.dialog(50)[0];
                           }
                        }
                        break;
                     case 3:
                        DialogScreen.checkFrame(55, 4);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        done = DialogScreen.drawBanner(this.filmText, 244, 176, 208, true);
                        if (filmCounter < 80) {
                           filmCounter += 2;
                        }

                        if (done) {
                           filmCounter = 0;
                           this.filmText = null;
                           ++filmStep;
                           this.filmText = Strings.dialog(51)[0];
                        }
                        break;
                     case 4:
                        DialogScreen.checkFrame(55, 5);
                        // The reverse fade, with alpha growing from 0 by 16 per frame.
                        Painter.fillAlphaRect(graphics, 0, 171, 800, 69, filmFrame * 16 + 0 << 24);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        DialogScreen.drawBanner(this.filmText, 244, 176, 208, false);
                        ++filmFrame;
                        if (filmFrame >= 16) {
                           filmFrame = 0;
                           ++filmStep;
                        }
                        break;
                     case 5:
                        // When this caption ends, the film is cleared, animation 55 is released
                        // and the stage is reloaded through screen 2.
                        done = DialogScreen.drawBanner(this.filmText, 244, 176, 208, true);
                        if (done) {
                           filmCounter = 0;
                           this.filmText = null;
                           ++filmStep;
                           this.resetFilmState();
                           releaseAnim(spriteSheets[55]);
                           this.resetStage();
                           screenState = 2;
                           System.gc();
                        }
                        break;
                     case 6:
                        DialogScreen.checkFrame(55, 6);
                        Painter.fillAlphaRect(graphics, 0, 171, 800, 69, 255 - filmFrame * 16 << 24);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        ++filmFrame;
                        if (filmFrame >= 16) {
                           filmFrame = 0;
                           ++filmStep;
                        }
                        break;
                     case 7:
                        DialogScreen.checkFrame(55, 6);
                        Painter.fillAlphaRect(graphics, 0, 171, 800, 69, filmFrame * 16 + 0 << 24);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        ++filmFrame;
                        if (filmFrame >= 16) {
                           filmFrame = 0;
                           ++filmStep;
                        }
                        break;
                     case 8:
                        DialogScreen.checkFrame(55, 7);
                        Painter.fillAlphaRect(graphics, 0, 171, 800, 69, 255 - filmFrame * 16 << 24);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        ++filmFrame;
                        if (filmFrame >= 16) {
                           filmFrame = 0;
                           ++filmStep;
                           this.filmText = Strings.dialog(52)[0];
                        }
                        break;
                     case 9:
                        DialogScreen.checkFrame(55, 7);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        done = DialogScreen.drawBanner(this.filmText, 244, 176, 208, true);
                        if (done) {
                           filmCounter = 0;
                           this.filmText = null;
                           ++filmStep;
                           this.filmText = Strings.dialog(53)[0];
                        }
                        break;
                     case 10:
                        DialogScreen.checkFrame(55, 7);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        done = DialogScreen.drawBanner(this.filmText, 244, 176, 208, true);
                        if (filmCounter < 96) {
                           filmCounter += 2;
                        }

                        if (done) {
                           filmCounter = 0;
                           this.filmText = null;
                           ++filmStep;
                        }
                        break;
                     case 11:
                        // Frames 8 to 14 of animation 55, one every 2 paints.
                        DialogScreen.checkFrame(55, filmFrame + 8);
                        Painter.resetState(graphics);
                        Painter.fillRect(graphics, 0, 0, 800, 171, 0);
                        Painter.fillRect(graphics, 0, 240, 800, 240, 0);
                        Painter.fillRect(graphics, 768, 0, 32, 480, 0);
                        Painter.fillRect(graphics, 0, 0, 32, 480, 0);
                        if (InputState.everyFrames(2)) {
                           ++filmFrame;
                           if (filmFrame > 6) {
                              filmFrame = 0;
                              ++filmStep;
                           }
                        }
                        break;
                     case 12:
                        // Alternates two full-screen fills each paint for five paints before
                        // moving to the last step.
                        if (filmFrame % 2 == 0) {
                           Painter.fill(graphics, 16777215);
                        } else {
                           Painter.fill(graphics, 16711680);
                        }

                        ++filmFrame;
                        if (filmFrame > 4) {
                           ++filmStep;
                        }
                        break;
                     case 13:
                        this.resetFilmState();
                        releaseAnim(spriteSheets[55]);
                        this.resetStage();
                        screenState = 2;
                     }
                     break;
                  case 3:
                     Painter.fill(graphics, 0);
                     boolean finished;
                     switch(filmStep) {
                     case 0:
                        // Film 3 shows its caption, dialog 63, on a black screen and then reloads
                        // the stage through changeState(2).
                        finished = DialogScreen.drawBanner(this.filmText, 280, 352, 313, true);
                        if (finished) {
                           this.resetFilmState();
                           changeState(2);
                           System.gc();
                        }
                     }
                  }
                  break;
               case 6:
                  this.loadGameData();
                  break;
               case 7:
                  // Play loop. After Game.tick, the checks below run in priority order and the
                  // first one that applies ends the frame, so only one overlay handles input each
                  // paint.
                  Game.tick();
                  if (taskDialogOpen) {
                     Camera.renderFrame();
                     break;
                  }

                  // The task-finished panel is shown once per game; taskFinishShown keeps it from
                  // opening again.
                  if (Game.allTasksDone() && !Game.taskFinishShown) {
                     Game.taskFinishShown = true;
                     taskDialogOpen = true;
                     Resources.show("TaskFinish");
                     break;
                  }

                  if (saleItemGranted && !cutscenePlaying && stageId == 114) {
                     Resources.show("GetSaleItem");
                  }

                  if (needsReload) {
                     // A reload frees the level assets, loads the splash image and resets the
                     // actor map. Setting prevState to 5 makes a save menu opened afterwards draw
                     // animation 53 behind it.
                     releaseLevelAssets();
                     splashImage = ImageLoader.loadImage("/UI/splash.png");
                     SoundManager.playSound(1);
                     ActorMap.reset(0);
                     prevState = 5;
                     break;
                  }

                  if (menuScreen.messageOpen) {
                     menuScreen.updateMessage();
                     break;
                  }

                  if (menuScreen.hasNotes) {
                     Camera.renderFrame();
                     menuScreen.updatePopup();
                     break;
                  }

                  if (menuScreen.menuPending) {
                     Camera.renderFrame();
                     menuScreen.updateChoice();
                     break;
                  }

                  if (menuScreen.confirmPending) {
                     Camera.renderFrame();
                     menuScreen.handleMenu();
                     break;
                  }

                  if (menuScreen.showStageIntro) {
                     Camera.renderFrame();
                     menuScreen.drawStageIntro();
                     break;
                  }

                  // While tickFlash returns true, the camera and sprites are drawn without running
                  // the actor map.
                  if (menuScreen.tickFlash()) {
                     Camera.updateCamera();
                     Camera.drawSprites();
                     break;
                  }

                  actorMap.update();
                  Camera.updateCamera();
                  Camera.renderFrame();
                  // The gate reward opens on the last stage of a group once bosses are cleared and
                  // a gate boss is set whose flag 3 is clear, after the 1-second timer. The player
                  // is set to state 0, UI3 is hidden until the stats reveal ends, and the stats
                  // reveal starts.
                  if (Game.lastStageOf(stageId) == stageId && Game.bossesCleared && gateBossId != -1 && !actors[gateBossId].flags[3] && InputState.checkTimer(1000)) {
                     if (actors[playerIndex].state != 0) {
                        actors[playerIndex].changeState(0);
                     }

                     Camera.renderFrame();
                     Resources.show("GateReward");
                     Resources.find("UI3").setVisible(false);
                     gateRewardShown = true;
                     showResult = true;
                     statsPhase = 0;
                     gateBossId = -1;
                     break;
                  }

                  // Anything in this frame's update that moved away from the play screen makes
                  // Game reset its state instead of handling a map switch.
                  if (screenState != 7) {
                     Game.resetState();
                     break;
                  }

                  ActorMap current = actorMap;
                  // A pending map switch loads the map named by nextMapId, unpadded, at the end of
                  // the frame.
                  if (current.mapSwitchPending) {
                     ActorMap.loadMap(String.valueOf(current.nextMapId));
                     current.mapSwitchPending = false;
                  }
                  break;
               case 8:
                  Painter.fill(graphics, 0);
                  TextPager.drawText(graphics, Strings.texts[163], -1, 240 - BitmapFont.lineHeight - 4, 16711680, 0, 20);
                  TextPager.drawText(graphics, Strings.texts[64] + Strings.symbols[6], -1, 244, 16770143, 0, 20);
                  TextPager.drawSoftKeys(graphics, "是", "否");
                  // Key mask 0x8000 turns sound on, returns to the menu and plays sound 3; mask
                  // 0x10000 turns it off and returns without a sound.
                  if ((keysPressed & 0x8000) != 0) {
                     soundOn = true;
                     returnToMenu();
                     SoundManager.playSound(3);
                  } else if ((keysPressed & 0x10000) != 0) {
                     soundOn = false;
                     returnToMenu();
                  }
                  break;
               case 11:
                  // Back leads to the menu state if no stage was played yet and to state 9 otherwise.
                  if (isKeyPressed(65536)) {
                     if (!playStarted) {
                        screenState = 5;
                     } else {
                        introTimer = 0;
                        screenState = 9;
                     }

                     menuScreen.resetScroll();
                  } else if (this.menuMode == 2) {
                     // The sound page draws two-tone bands at the top and bottom and the current
                     // on/off label centred at y 240; key mask 49184 toggles sound and plays sound
                     // 1.
                     Painter.fill(graphics, 866139);
                     Painter.fillRect(graphics, 0, 0, 800, 7, 2440273);
                     Painter.fillRect(graphics, 0, 7, 800, 7, 70433);
                     Painter.drawLine(graphics, 0, 14, 800, 14, 0);
                     Painter.drawLine(graphics, 0, 15, 800, 15, 3568808);
                     Painter.drawLine(graphics, 0, 456, 800, 456, 0);
                     Painter.drawLine(graphics, 0, 457, 800, 457, 3568808);
                     Painter.fillRect(graphics, 0, 458, 800, 11, 2440273);
                     Painter.fillRect(graphics, 0, 469, 800, 11, 70433);
                     String label;
                     if (soundOn) {
                        label = Strings.texts[70] + Strings.symbols[0] + "开";
                     } else {
                        label = Strings.texts[70] + Strings.symbols[0] + "关";
                     }

                     TextPager.drawText(graphics, label, 800 - BitmapFont.measure(label) >> 1, 240, 0, 16777215, 20);
                     TextPager.drawSoftKeys(graphics, "更改", "返回");
                     if (isKeyPressed(49184)) {
                        soundOn = !soundOn;
                        SoundManager.playSound(1);
                     }
                  } else if (this.menuMode == 3) {
                     // The help and about pages share one scrolling text view, moved a page at a
                     // time by the up and down keys.
                     menuScreen.drawSideText(graphics, Strings.helpText());
                     TextPager.drawSoftKeys(graphics, null, "返回");
                     if (isDownKey(false)) {
                        menuScreen.pageDown();
                     } else if (isUpKey(false)) {
                        menuScreen.pageUp();
                     }
                  } else if (this.menuMode == 4) {
                     menuScreen.drawSideText(graphics, Strings.aboutText());
                     TextPager.drawSoftKeys(graphics, null, "返回");
                     if (isDownKey(false)) {
                        menuScreen.pageDown();
                     } else if (isUpKey(false)) {
                        menuScreen.pageUp();
                     }
                  }
                  break;
               case 14:
                  TileMap.draw(cameraX, cameraY, graphics);
                  Camera.drawSprites();
                  // Shop screen: the map and sprites stay behind, selectedOption picks the panel
                  // to draw, and the same option then picks its input handler. While a popup is
                  // open, the popup handles input instead.
                  switch(this.selectedOption) {
                  case 1:
                     DialogScreen.drawMenuFrame(true);
                     menuScreen.drawItemList(true, false);
                     break;
                  case 2:
                     DialogScreen.drawMenuFrame(false);
                     menuScreen.drawItemList(false, false);
                     break;
                  case 3:
                     menuScreen.drawPrompt();
                     break;
                  case 4:
                     menuScreen.drawItemInfo();
                     break;
                  case 10:
                     DialogScreen.drawMenuFrame(true);
                     menuScreen.drawItemList(true, true);
                     break;
                  case 20:
                     DialogScreen.drawMenuFrame(false);
                     menuScreen.drawItemList(false, true);
                     break;
                  case 30:
                     menuScreen.drawEquipPanel();
                     break;
                  case 40:
                     menuScreen.drawItemStats();
                     break;
                  case 100:
                     DialogScreen.drawMenuFrame(true);
                     menuScreen.drawItemList(true, false);
                     menuScreen.drawPurchaseDialog(false, true, true);
                     break;
                  case 200:
                     DialogScreen.drawMenuFrame(false);
                     menuScreen.drawItemList(false, false);
                     menuScreen.drawPurchaseDialog(false, true, false);
                     break;
                  case 300:
                     menuScreen.drawItemDetail();
                     break;
                  case 400:
                     menuScreen.confirmUpgrade();
                     break;
                  case 1000:
                     menuScreen.drawStorePanel(true);
                     break;
                  case 2000:
                     menuScreen.drawStorePanel(false);
                     break;
                  case 3000:
                     menuScreen.drawDetailTab();
                  }

                  if (menuScreen.hasNotes) {
                     menuScreen.updatePopup();
                  } else {
                     actorMap.update();
                     switch(this.selectedOption) {
                     case 1:
                        menuScreen.updateItemList(true);
                        break;
                     case 2:
                        menuScreen.updateItemList(false);
                        break;
                     case 3:
                        menuScreen.handleSelection();
                        break;
                     case 4:
                        menuScreen.handleCheckout();
                        break;
                     case 10:
                        menuScreen.updateEquipList(true);
                        break;
                     case 20:
                        menuScreen.updateEquipList(false);
                        break;
                     case 30:
                        menuScreen.handleShopInput();
                        break;
                     case 40:
                        menuScreen.adjustAmount();
                        break;
                     case 100:
                        menuScreen.updateCompare(true);
                        break;
                     case 200:
                        menuScreen.updateCompare(false);
                        break;
                     case 300:
                        menuScreen.adjustPrice();
                        break;
                     case 400:
                        menuScreen.finishUpgrade();
                        break;
                     case 1000:
                        menuScreen.updateStorePanel(true);
                        break;
                     case 2000:
                        menuScreen.updateStorePanel(false);
                        break;
                     case 3000:
                        menuScreen.useItemResult();
                     }
                  }
                  break;
               case 16:
                  menuScreen.drawCredits(graphics);
                  break;
               case 17:
                  // The Menu variable picks the overlay: 1 draws the task page, 2 draws the
                  // player's MP as digits, a separator and the maximum.
                  switch(Resources.getVar("Menu")) {
                  case 1:
                     drawTaskPage();
                     break;
                  case 2:
                     int mp = Game.getMp(playerIndex);
                     int maxMp = Game.getMaxMp(playerIndex);
                     Painter.drawNumber(graphics, Resources.images[31], mp, 468, 148, 20, 20, 0, 20);
                     // The separator sits right after the MP digits and the maximum one cell
                     // further on. For example, MP 35 has 2 digits, so the separator is at x 508
                     // and the maximum at 528.
                     Painter.drawImageRegion(graphics, Resources.images[31], Game.digitCount(mp) * 20 + 468, 148, 20, 20, 200, 0);
                     Painter.drawNumber(graphics, Resources.images[31], maxMp, (Game.digitCount(mp) + 1) * 20 + 468, 148, 20, 20, 0, 20);
                  }
                  break;
               case 18:
                  this.drawSaveMenu();
                  break;
               case 20:
                  TileMap.draw(cameraX, cameraY, graphics);
                  Camera.renderFrame();
                  DialogScreen.checkFrame(12, 100);
                  DialogScreen.checkFrame(12, 9);
                  // Draws menu list 4 with six entries of one colour and a second row of six
                  // zeros.
                  menuScreen.drawSelectList(graphics, Strings.menuItems[4], new int[][]{{16777215, 16777215, 16777215, 16777215, 16777215, 16777215}, new int[6]});
                  if (isUpKey(true)) {
                     menuScreen.requestScrollUp();
                  }

                  if (isDownKey(true)) {
                     menuScreen.requestScrollDown();
                  }

                  if (isKeyPressed(49184)) {
                     // The six menu entries start purchases 3, 1, 4, 5, 6 and 7.
                     switch(menuScreen.getSelectedIndex()) {
                     case 0:
                        purchaseManager.startPurchase(3);
                        break;
                     case 1:
                        purchaseManager.startPurchase(1);
                        break;
                     case 2:
                        purchaseManager.startPurchase(4);
                        break;
                     case 3:
                        purchaseManager.startPurchase(5);
                        break;
                     case 4:
                        purchaseManager.startPurchase(6);
                        break;
                     case 5:
                        purchaseManager.startPurchase(7);
                     }
                  } else if (isKeyPressed(65536)) {
                     menuScreen.resetSelection();
                  }
                  break;
               case 21:
                  menuScreen.drawOptionList();
                  if (menuScreen.hasNotes) {
                     menuScreen.updatePopup();
                  } else {
                     actorMap.update();
                     menuScreen.handleKeys();
                  }
                  break;
               case 22:
                  drawRewardCalendar();
                  break;
               case 23:
                  // the town behind the gate map is drawn anew, so a closed notice leaves no panel
                  TileMap.draw(cameraX, cameraY, graphics);
                  Camera.drawSprites();
                  drawGateLocks();
                  break;
               default:
                  break;
               }
            }

            // UI layers are drawn on every screen but stage loading, unless a cutscene is playing
            // with neither its UI nor its menu visible.
            if ((!cutscenePlaying || cutscenePlaying && cutsceneUiVisible || cutscenePlaying && cutsceneMenuVisible) && screenState != 2) {
               Resources.update(100);
               Resources.draw();
            }

            // The stats reveal adds one row per frame: time, then kills, items, bonus and stage
            // score. Rows are 42 pixels apart from y 177, with the score at 387. In phase 1,
            // statsPhase × 24 + 280 and statsPhase × 42 + 177 give (304, 219), the place later
            // phases use for kills.
            if (showResult) {
               Game.computeResult();
               int[] time = new int[]{Game.resultHours, Game.resultMinutes, Game.resultSeconds};
               switch(statsPhase) {
               case 0:
                  drawStats(time);
                  statsPhase = 1;
                  break;
               case 1:
                  drawStats(time);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultKills, statsPhase * 24 + 280, statsPhase * 42 + 177, 24, 22, 0);
                  statsPhase = 2;
                  break;
               case 2:
                  Painter.drawImageRegion(graphics, Resources.images[3], 400, 261, 24, 22, 264, 0);
                  drawStats(time);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultKills, 304, 219, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultItems(), 328, 261, 24, 22, 0);
                  statsPhase = 3;
                  break;
               case 3:
                  Painter.drawImageRegion(graphics, Resources.images[3], 400, 261, 24, 22, 264, 0);
                  drawStats(time);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultKills, 304, 219, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultItems(), 328, 261, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], menuScreen.resultBonus, 352, 303, 24, 22, 0);
                  statsPhase = 4;
                  break;
               case 4:
                  Painter.drawImageRegion(graphics, Resources.images[3], 400, 261, 24, 22, 264, 0);
                  drawStats(time);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultKills, 304, 219, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultItems(), 328, 261, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], menuScreen.resultBonus, 352, 303, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], Game.stageScore(stageId), 376, 387, 24, 22, 0);
                  // UI3, hidden when the gate reward opened, is shown again once the score is
                  // drawn.
                  Resources.find("UI3").setVisible(true);
                  statsPhase = 5;
                  break;
               case 5:
                  Painter.drawImageRegion(graphics, Resources.images[3], 400, 261, 24, 22, 264, 0);
                  drawStats(time);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultKills, 304, 219, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], Game.resultItems(), 328, 261, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], menuScreen.resultBonus, 352, 303, 24, 22, 0);
                  Painter.drawFrame(graphics, Resources.images[3], Game.stageScore(stageId), 376, 387, 24, 22, 0);
                  // The last phase adds image 54 at 0.8 scale and plays sound 5 once, guarded by
                  // statsDrawn; it stays in phase 5 while showResult is set.
                  graphics.drawImage(Resources.images[54], 330, 30, 0.8F, 0.8F);
                  if (!statsDrawn) {
                     SoundManager.playSound(5);
                     statsDrawn = true;
                  }
               }
            }

            DialogScreen.updateShake();
            finishFrame();
            // Only one notice is drawn per frame, in this order of priority. Each waits a few
            // frames on messageTimer, 5 for the stage label and 2 for the others, and none is
            // drawn while the exit dialog is open.
            if (showStageMessage) {
               if (!exitDialogOpen) {
                  if (messageTimer < 5) {
                     ++messageTimer;
                  } else {
                     // Text is centred in a 270-pixel box starting at x 265: a 4-glyph label with
                     // glyphs 20 pixels wide starts at (270 - 80) / 2 + 265 = 360.
                     TextPager.drawText(graphics, Strings.stageLabel + (displayStage + 1), (270 - BitmapFont.glyphWidth * Strings.stageLabel.length() >> 1) + 265, (180 - BitmapFont.lineHeight >> 1) + 150, 16777215, 0, 0);
                  }
               }
            } else if (showCostMessage) {
               if (!exitDialogOpen) {
                  if (messageTimer < 2) {
                     ++messageTimer;
                  } else {
                     TextPager.drawText(graphics, "所需" + Game.price(1) + "金币。", (270 - BitmapFont.glyphWidth * Strings.stageLabel.length() >> 1) + 265, 330 - BitmapFont.lineHeight, 16777215, 0, 0);
                  }
               }
            } else if (saleItemGranted && !cutscenePlaying && screenState == 7 && stageId == 114) {
               if (!exitDialogOpen) {
                  if (messageTimer < 2) {
                     ++messageTimer;
                  } else {
                     TextPager.drawText(graphics, "获得生命药X10", (270 - BitmapFont.glyphWidth * "获得生命药X10".length() >> 1) + 265, (180 - BitmapFont.lineHeight >> 1) + 150 - 15, 16777215, 0, 0);
                     TextPager.drawText(graphics, "获得能量药X10", (270 - BitmapFont.glyphWidth * "获得能量药X10".length() >> 1) + 265, (180 - BitmapFont.lineHeight >> 1) + 150 + 15, 16777215, 0, 0);
                  }
               }
            } else if (gateNoticeOpen) {
               if (!exitDialogOpen) {
                  if (messageTimer < 2) {
                     ++messageTimer;
                  } else {
                     TextPager.drawText(graphics, "未开启关卡不能进入！", (270 - BitmapFont.glyphWidth * "未开启关卡不能进入！".length() >> 1) + 265, (180 - BitmapFont.lineHeight >> 1) + 150, 16777215, 0, 0);
                  }
               }
            } else if (purchaseManager.active) {
               // The purchase dialog is drawn last and ends the frame a second time, so its key
               // presses are cleared as well.
               purchaseManager.updateDialog();
               finishFrame();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (Game.debug) {
         Painter.drawText(screenGraphics, "FPS:" + this.fps, 16711680, 800, 0, 24);
      }

   }

   /**
    * Sets up a shop panel and switches to screen 14. Panels 1, 2, 4 and 5 share list option 1 with
    * item filters 1, 0, 2 and 3, panel 3 is the choice panel and panel 7 builds the item index for
    * option 4. Any other value keeps the old selectedOption but still resets the sub-options and
    * selection.
    */
   public final void openPanel(int panel) {
      switch(panel) {
      case 1:
         DialogScreen.filterItems(1);
         menuScreen.shopKind = 1;
         this.selectedOption = panel;
         break;
      case 2:
         DialogScreen.filterItems(0);
         menuScreen.shopKind = 0;
         this.selectedOption = 1;
         break;
      case 3:
         this.selectedOption = panel;
         menuScreen.shopKind = -1;
         menuScreen.setChoiceIndex(0);
         break;
      case 4:
         DialogScreen.filterItems(2);
         menuScreen.shopKind = 0;
         this.selectedOption = 1;
         break;
      case 5:
         DialogScreen.filterItems(3);
         menuScreen.shopKind = 0;
         this.selectedOption = 1;
         break;
      case 7:
         DialogScreen.buildItemIndex();
         this.selectedOption = 4;
         break;
      default:
         break;
      }

      this.optionSub = 0;
      this.optionSub2 = 0;
      menuScreen.resetSelection();
      screenState = 14;
   }

   /**
    * Starts a film on screen 4 with filmIndex set. Film 1 loads the current map, script, actors
    * and sprites in one call instead of through the loading screen, and films 2 and 3 set their
    * first caption. Film counters are not reset here; resetFilmState does that when a film ends.
    */
   public final void playFilm(int film) {
      switch(film) {
      case 1:
         // The map number is stored in Game and padded the same way as in stage loading.
         String mapName = String.valueOf(Game.mapNumber = Game.currentMapNumber());
         if (Game.mapNumber < 100) {
            while(mapName.length() < 3) {
               mapName = "0" + mapName;
            }
         }

         ActorMap.loadMap(mapName);
         actorMap.loadScript(stageId);
         ActorMap.loadActors(stageId);
         Camera.updateSprites();
         break;
      case 2:
         this.filmText = Strings.dialog(49)[0];
         break;
      case 3:
         this.filmText = Strings.dialog(63)[0];
      }

      filmIndex = film;
      // a skip (the GameCG layer's CGbutton) holds for the film it was tapped in only
      skipRequested = false;
      screenState = 4;
   }

   /**
    * Refreshes every slot's summary so the list shows current dates, then remembers the current
    * screen as prevState so backing out or saving returns to it.
    */
   final void openSaveMenu() {
      for(int slot = 0; slot < Game.slotUsed.length; ++slot) {
         Game.readSlotInfo(slot);
      }

      this.dirty = false;
      prevState = screenState;
      menuState = 0;
      screenState = 18;
   }

   static {
      filmIndex = 0;
      filmStep = 0;
      filmFrame = 0;
      filmCounter = 0;
      bagSlot = 0;
      rewardPending = false;
      // Four RGB colours.
      colorPalette = new int[]{16711680, 65535, 16711935, 16776960};
      stageNumber = 0;
      maxItems = 40;
      statsPhase = 0;
   }
}
