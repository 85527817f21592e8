package game;

import app.game.ImageLoader;
import app.game.TileMap;
import java.util.Vector;

/**
 * The stage's world files and its script. The static half loads a stage; the one instance
 * (GameState.actorMap) holds the stage's slot ranges and runs the script.
 *
 * Files (ImageLoader's tables, big-endian):
 * - /maps/<map>.map (short table): one row per tile row, one value per 16 px tile, as TileMap
 *   lists them (-1 open ground, 0 solid, 1 floor edge, 2-7 slopes, kind + 8 a slope rising to the
 *   left). /maps/tiles.png holds one 16 px tile per value, value -1 first.
 * - /maps/<gate>.act (short table): row 0 holds firstEnemySlot, lastEnemySlot (spare slots,
 *   both included; spawns use first to last - 1), firstSolidSlot, lastSolidSlot (exclusive), the
 *   NPC range (first, exclusive last) and the five unit types of slots; row 1 the anim ids the
 *   stage's images come from; every further row is one actor record of 11 shorts: unit type (-1
 *   a spare slot), state, flag bits (1 face left, 2 flip vertical, 4 always updated, 8 live, 16
 *   made at load, 0x20 solid, 0x40 friendly, the player with 16), monsterId, secondaryParam, pair
 *   ids 0 and 1, x and y in px, class, group.
 * - /maps/<gate>.scr (int table): one command per row: [0] command, [1] event, [2] state or kind,
 *   [3] actor slot, [4] value (x, y, text id or map), [5] count, [6] second value, [7] 0, set to 99
 *   once done. An event is the run of rows with the same [1]; event 0 starts with the stage.
 *   Commands: 1 dialog [4] of type [2]; 2 wait for the input kind [2] (shown over actor [3]);
 *   6 actor [3] plays state [2] to [5] frames before its end; 7/8 actor [3] walks in state [2] to
 *   x/y [4]; 17 and 38 actor [3] plays state [2] and leaves; 50 actor [3] waits for state [2];
 *   9 camera to ([4], [6]) at speed [5]; 10 camera follows actor [3]; 11 camera follows the
 *   player; 12 switch to map [4].
 */
final class ActorMap {
   boolean mapSwitchPending;
   int nextMapId;
   boolean eventRunning;
   int firstEnemySlot;
   int lastEnemySlot;
   int firstSolidSlot;
   int lastSolidSlot;
   // NPC slots that dialogs can address by name.
   int firstNpcSlot;
   int lastNpcSlot;
   // Unit types of the combo counter sprites.
   int[] slots = new int[5];
   private int event;
   private int step;
   // Actor slots playing a dialog expression.
   private final Vector speakers = new Vector();

   /** Loads the tile map of map number name. */
   static void loadMap(String name) {
      TileMap.load(ImageLoader.loadShortTable("/maps/" + name + ".map"), ImageLoader.loadImage("/maps/tiles.png"));
   }

   /** Loads the gate's actor list and builds its actors. */
   static void loadActors(int gate) {
      short[][] table = ImageLoader.loadShortTable("/maps/" + gate + ".act");
      ActorMap map = GameState.actorMap;
      map.firstEnemySlot = table[0][0];
      map.lastEnemySlot = table[0][1];
      map.firstSolidSlot = table[0][2];
      map.lastSolidSlot = table[0][3];
      map.firstNpcSlot = table[0][4];
      map.lastNpcSlot = table[0][5];
      for (int i = 0; i < map.slots.length; i++) {
         map.slots[i] = table[0][6 + i];
      }
      GameState.actionData = table[1];
      GameState.actionStride = 1;
      GameState.recordSize = 11;
      GameState.levelData = new short[(table.length - 2) * GameState.recordSize];
      GameState.gateBossId = -1;
      for (int row = 2; row < table.length; row++) {
         System.arraycopy(table[row], 0, GameState.levelData, (row - 2) * GameState.recordSize, GameState.recordSize);
         if (table[row][9] == 4) {
            GameState.gateBossId = row - 2;
         }
      }
      Camera.initSprites(GameState.levelData.length);
      GameState.playerActor = GameState.actors[GameState.playerIndex];
   }

   /** Stops the script and any pending map switch; the next stage starts at entry. */
   static void reset(int entry) {
      GameState.actorMap.eventRunning = false;
      GameState.actorMap.mapSwitchPending = false;
      GameState.cutscenePlaying = false;
      GameState.triggerId = entry;
   }

   /** Forgets the script and the entry (a new game). */
   static void clear() {
      reset(0);
      GameState.scriptCommands = new int[0][];
   }

   /** Loads stage map; the player enters at the gate whose monsterId is entry (0: its record). */
   static void changeMap(int map, int entry) {
      GameState.stageId = map;
      // the stage's boss stays behind, so the new stage's reward waits for its own boss
      GameState.gateBossId = -1;
      GameState.triggerId = entry;
      GameState.changeState(2);
   }

   /** Runs the script event named name. */
   static void startScene(String name) {
      GameState.actorMap.runEvent(Integer.parseInt(name));
   }

   /** Loads the gate's script and starts its event 0. */
   final void loadScript(int gate) {
      GameState.scriptCommands = ImageLoader.loadIntTable("/maps/" + gate + ".scr");
      eventRunning = false;
      GameState.cutscenePlaying = false;
      runEvent(0);
   }

   /** Starts event id unless an event runs; eventRunning tells whether one runs now. */
   final void runEvent(int id) {
      if (eventRunning) {
         return;
      }
      for (int row = 0; row < GameState.scriptCommands.length; row++) {
         if (GameState.scriptCommands[row][1] == id) {
            event = id;
            step = row;
            eventRunning = true;
            GameState.cutscenePlaying = true;
            return;
         }
      }
   }

   /** Stops the running event and starts event id. */
   final void switchScene(int id) {
      eventRunning = false;
      GameState.cutscenePlaying = false;
      runEvent(id);
   }

   /** Once a frame: ends finished dialog expressions and steps the running event. */
   final void update() {
      for (int i = speakers.size() - 1; i >= 0; i--) {
         Actor speaker = GameState.actors[((Integer) speakers.elementAt(i)).intValue()];
         if (speaker.frameReady) {
            speaker.changeState(0);
            speakers.removeElementAt(i);
            GameState.menuScreen.expressionCount--;
         }
      }
      while (eventRunning) {
         if (step >= GameState.scriptCommands.length || GameState.scriptCommands[step][1] != event) {
            eventRunning = false;
            GameState.cutscenePlaying = false;
            return;
         }
         int[] command = GameState.scriptCommands[step];
         if (command[7] == 0) {
            command[7] = 1;
            startCommand(command);
         }
         switch (command[0]) {
            case 1:
               if (!GameState.menuScreen.messageOpen) {
                  command[7] = 99;
               }
               break;
            case 9:
               if (!GameState.cameraMoved) {
                  command[7] = 99;
               }
               break;
            case 10:
               if (Camera.setActiveSprite(command[3])) {
                  command[7] = 99;
               }
               break;
            case 11:
               if (Camera.isTargetChanged()) {
                  command[7] = 99;
               }
               break;
            default:
               break;
         }
         if (command[7] != 99) {
            return;
         }
         step++;
      }
   }

   // The actor commands hand the row to the actor (scriptIndex), which marks it done.
   private void startCommand(int[] command) {
      switch (command[0]) {
         case 1:
            // a task dialog (type 1) is the task giver's: what he says follows the task's status
            if (command[2] == 1) {
               TaskManager.talkAbout(command[4]);
            } else {
               GameState.menuScreen.startDialog(command[4], command[2]);
            }
            break;
         case 2:
            GameState.menuScreen.setDigits(command[2], command[3]);
            GameState.menuScreen.pendingEvent = step;
            break;
         case 6:
         case 17:
         case 38:
            GameState.actors[command[3]].changeState(command[2]);
            GameState.actors[command[3]].scriptIndex = step;
            break;
         case 7:
            GameState.actors[command[3]].minX = command[4];
            GameState.actors[command[3]].setFacing(command[4] << 8 < GameState.actors[command[3]].posX);
            GameState.actors[command[3]].changeState(command[2]);
            GameState.actors[command[3]].scriptIndex = step;
            break;
         case 8:
            GameState.actors[command[3]].minY = command[4];
            GameState.actors[command[3]].changeState(command[2]);
            GameState.actors[command[3]].scriptIndex = step;
            break;
         case 50:
            GameState.actors[command[3]].targetType = command[2];
            GameState.actors[command[3]].scriptIndex = step;
            break;
         case 9:
            Camera.moveCameraTo(command[4], command[6], command[5], true);
            break;
         case 12:
            mapSwitchPending = true;
            nextMapId = command[4];
            command[7] = 99;
            break;
         default:
            break;
      }
   }

   /** A dialog line's expression: actor plays state speakType; a missing actor (-1) counts as done. */
   final void setEntry(int actor, int speakType) {
      if (actor < 0) {
         GameState.menuScreen.expressionCount--;
         return;
      }
      GameState.actors[actor].changeState(speakType);
      speakers.addElement(Integer.valueOf(actor));
   }

   /** Spawns an effect of unit type type at a position in position units. */
   final void spawnEffectAt(int type, int x, int y, int group) {
      spawn(type, 0, x, y, group);
   }

   /** Spawns a sprite at (x, y) px above all groups; returns its slot. */
   final int addSprite(int type, int state, int x, int y) {
      return spawn(type, state, x << 8, y << 8, 1000);
   }

   // Takes the first spawn slot that is not live, as Actor.spawnActor does.
   private int spawn(int type, int state, int x, int y, int group) {
      for (int slot = firstEnemySlot; slot < lastEnemySlot; slot++) {
         Actor actor = GameState.actors[slot];
         if (!actor.flags[3]) {
            actor.resetState();
            actor.flags[2] = true;
            actor.flags[3] = true;
            actor.posX = x;
            actor.posY = y;
            actor.groupId = group;
            actor.setType(type, state);
            return slot;
         }
      }
      return -1;
   }
}
