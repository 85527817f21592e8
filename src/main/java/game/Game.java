package game;

import android.compat.rms.RecordStore;
import android.util.Log;
import app.game.ImageLoader;
import app.game.InputState;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The player's data and the game's rules, all static: the hero's level, stats and HP/MP, money,
 * the bag, the three weapons, the two skills, stage progress, and the save slots.
 *
 * There is one hero, so the per-hero getters ignore the id they are given (some callers pass the
 * hero's data id, others the hero's actor slot). Tables: /data/game_enemy.bin (row = monsterId:
 * max HP, attack, defence, dodge, exp, counter %, speed), /data/game_stages.bin (one row per stage,
 * columns S_*), /data/game_items.bin (row = item id, empty when no item: flags, icon, price, most
 * per deal, level needed, six stats) with names in /data/game_items.txt ("id|name|text"),
 * /data/game_shop.bin (row = shop list kind: item id and number pairs), /data/game_prices.bin.
 */
public final class Game {
   // stage table columns
   private static final int S_ID = 0, S_LAST = 1, S_MAP = 2, S_FRAGMENT = 3, S_GATE = 4, S_REWARD = 5,
         S_MAP_DEFAULT = 6, S_ENTRY_X = 7, S_ENTRY_Y = 8, S_STATE = 9, S_EVENT_SPAWN = 10, S_EVENT = 11,
         S_OVERRIDE = 12;
   // gate numbers of the stage table: 0-5 the gate map's buttons, 6 the first gate (101-104), 7 town
   private static final int FIRST_GATE = 6, GATES = 8;
   // item table columns; the six stats are attack, defence, HP, MP, accuracy, dodge
   private static final int I_FLAGS = 0, I_ICON = 1, I_PRICE = 2, I_MAX_DEAL = 3, I_LEVEL = 4, I_STATS = 5;
   private static final int SPECIAL = 1, EQUIPMENT = 0xF80;
   private static final int HEALTH_POTION = 104, ENERGY_POTION = 115, ARMOUR_REWARD = 30;
   private static final int MAX_LEVEL = 99, MAX_SKILL_LEVEL = 5, SKILL_USES = 5, BAG_SIZE = 20, EQUIP_SLOTS = 6;
   private static final int EXP_PER_LEVEL = 50, PASSIVE_STEP = 20, SIGN_DIALOG = 100;
   // per-level stat percentage growth of the six item stats
   private static final int[] STAT_GROWTH = {20, 20, 15, 15, 10, 10};

   // the hero
   static int playerId;
   static int heroType;
   static int experience;
   private static int level = 1;
   private static int hp;
   private static int mp;
   static int mode;
   static int cooldown;
   static int currentWeapon;
   // weapons 0-2: attack, critical %, durability; weapon 0 never wears
   static int[][] weaponMaxStats = {{20, 5, 999}, {40, 10, 200}, {70, 25, 200}};
   static int[][] weaponStats = new int[3][3];
   static int[] skillLevels = new int[2];
   static int[] skillUses = new int[2];
   static int[] comboFrames = new int[2];
   // buff 0 raises attack by half, buff 1 doubles defence. A pickup sets its time in buffDurations
   // (ticks of the 1000 ms timer); that time goes on buffTimers, which the buff's follower counts
   // down, and the buffs hold until the follower ends them (clearBuff).
   static int[] buffDurations = new int[2];
   static int[] buffTimers = new int[1];
   private static boolean[] buffOn = new boolean[2];

   // money, bag and equipment
   static int coins;
   static int jade;
   static int potionCount;
   static int elixirCount;
   static int[] inventory = new int[BAG_SIZE];
   static int[] itemCounts = new int[BAG_SIZE];
   private static int bagUsed;
   private static int[] equipped = new int[EQUIP_SLOTS];
   private static int equippedUsed;
   static int maxStack = 99;
   // items picked up on this stage (the pause menu's icons, by id % 10)
   static int[] itemSlots = new int[10];

   // purchases (the BUY_ record)
   static int attackLevel = 1;
   static boolean gateOpened;
   static boolean unlimitedDurability;
   static boolean tuMoUnlocked;
   static boolean unlimitedSkills;
   static boolean interactionLocked;
   // the purchase checks stay in force while it is set; also saves slot 0 on the way out
   static boolean autoSave = true;

   // stage and world
   static int mapNumber;
   static int killCount;
   static int hitCount;
   static int lastHitActor = -1;
   static int lastPickup = -1;
   static int lastEvent = -1;
   static int bossesLeft;
   static boolean bossesCleared;
   static int promptActor = -1;
   static boolean promptConfirmed;
   static int shotCount;
   static int leapTargetX;
   static int orbitSpeed;
   static int[] orbitAngles = new int[4];
   static int[] orbitRadii = new int[4];
   static int[] orbitActors = {-1, -1, -1, -1};
   static int lastTarget = -1;
   static boolean autoFire;
   static boolean tutorialDone;
   static boolean tutorialEnabled;
   static boolean isUnlocked;
   static boolean[] fragments = new boolean[5];
   static boolean[] clearedStages;
   static boolean[] levelsUnlocked = new boolean[6];
   static boolean[] coinAvailable = new boolean[GATES];
   static boolean[] featureUnlocked = new boolean[2];
   static boolean[] cgWatched = new boolean[1];
   static short[][] monsterOverrides;
   private static int[] stageFlags;
   static int pendingX;
   static int pendingY;
   static boolean pendingFlag;
   static int pendingAnim;
   static int pendingSub;
   static int checkpointStage;
   static int checkpointEntry;
   static int defaultEntryX;
   static int defaultEntryY;
   static int defaultState;
   static int defaultMap;
   static int savedX;
   static int savedY;
   static int savedState;
   static int savedStage;
   static int savedPosX;
   static int savedPosY;
   static int savedVelY;
   static String stageLabel = "";

   // this stage's tasks: 10 kills, 30 kills, 3 pickups, bosses beaten, bosses beaten taking at most 5 hits
   static boolean[] taskDone = new boolean[5];
   static boolean taskFinishShown;

   // result screen
   static int resultHours;
   static int resultMinutes;
   static int resultSeconds;
   static int resultKills;
   private static long playMillis;
   private static long lastMillis;

   // screens and settings
   static int animCount = 80;
   static int actorImageCount = 80;
   static boolean debug;
   static int paletteIndex;
   static int modeSetting;
   static int menuSetting;
   static int menuIndex = 114;
   static int menuSelection;
   static int pendingState;
   static boolean shopVisited;
   static boolean dialogPending;

   // save slots
   static String saveName = "KJYS";
   static boolean[] slotUsed = new boolean[3];
   static int[] slotMonth = new int[3];
   static int[] slotDay = new int[3];
   static int[] slotHour = new int[3];
   static int[] slotMinute = new int[3];
   static int[] slotStage = new int[3];
   static int[] slotLevel = new int[3];
   static int[] slotMoney = new int[3];

   private static int[][] enemies;
   private static int[][] stages;
   private static int[][] items;
   private static String[] itemNames;
   private static String[] itemTexts;
   private static int[][] shops;
   private static int[] prices;

   static void log(Object message) {
      Log.d("Game", String.valueOf(message));
   }

   /** Reads the rule tables and starts a new game's data. */
   static void loadData() {
      enemies = ImageLoader.loadIntTable("/data/game_enemy.bin");
      stages = ImageLoader.loadIntTable("/data/game_stages.bin");
      items = ImageLoader.loadIntTable("/data/game_items.bin");
      shops = ImageLoader.loadIntTable("/data/game_shop.bin");
      prices = ImageLoader.loadIntArray("/data/game_prices.bin");
      itemNames = new String[items.length];
      itemTexts = new String[items.length];
      String[] lines = ImageLoader.readText("/data/game_items.txt").split("\n");
      for (int i = 0; i < lines.length; i++) {
         String[] parts = lines[i].trim().split("\\|");
         if (parts.length == 3) {
            itemNames[Integer.parseInt(parts[0])] = parts[1];
            itemTexts[Integer.parseInt(parts[0])] = parts[2];
         }
      }
      monsterOverrides = new short[5][20];
      for (int i = 0; i < stages.length; i++) {
         monsterOverrides[stages[i][S_ID] / 100][stages[i][S_ID] % 100] = (short)stages[i][S_OVERRIDE];
      }
      clearedStages = new boolean[stages.length];
      stageFlags = new int[stages.length];
      resetProgress();
   }

   // ---- the hero ----

   static int getLevel(int hero) {
      return level;
   }

   static int getHp(int hero) {
      return hp;
   }

   static int getMp(int hero) {
      return mp;
   }

   static int getMaxHp(int hero) {
      return 200 + 30 * (level - 1) + equipBonus(2);
   }

   static int getMaxMp(int hero) {
      return 100 + 5 * (level - 1) + equipBonus(3);
   }

   static void setHp(int hero, int value) {
      hp = Math.min(value, getMaxHp(hero));
   }

   static void setMp(int hero, int value) {
      mp = Math.min(value, getMaxMp(hero));
   }

   static void applyDamage(int hero, int damage) {
      hp = Math.max(0, hp - damage);
   }

   static void gainEnergy(int hero, int amount) {
      mp = Math.min(getMaxMp(hero), mp + amount);
   }

   /** Keeps the tutorial's hero alive: HP and MP back to full. */
   static void resetItem(int hero) {
      hp = getMaxHp(hero);
      mp = getMaxMp(hero);
   }

   /** The purchase "ten levels at once". */
   static void gainTenLevels(int hero) {
      level = Math.min(MAX_LEVEL, level + 10);
      experience = 0;
      resetItem(hero);
   }

   static int getPlayerAttack(int hero) {
      int attack = (20 + 4 * (level - 1) + weaponStats[currentWeapon][0] + equipBonus(0)) * attackLevel;
      return buffOn[0] ? attack * 3 / 2 : attack;
   }

   static int getDefense(int hero) {
      int defence = 5 + 2 * (level - 1) + equipBonus(1);
      return buffOn[1] ? defence * 2 : defence;
   }

   /** The armour the percentage hits are taken from. */
   static int getArmor(int hero) {
      return 10 * level + 5 * equipBonus(1);
   }

   static int getAccuracy(int hero) {
      return 5 + level / 2 + equipBonus(4);
   }

   /** Damage in hundredths: a critical hit (the weapon's critical %) doubles it. */
   static int getDamageScale(int hero) {
      return InputState.rollChance(weaponStats[currentWeapon][1]) ? 200 : 100;
   }

   /** Skills 0 and 1 are the two active skills; higher numbers are passives that grow every 20 levels. */
   static int getSkillLevel(int hero, int skill) {
      return skill < skillLevels.length ? skillLevels[skill] : 1 + level / PASSIVE_STEP;
   }

   /** A won strike: the hero's attack beats the defence of the enemy hit last. */
   static int getStrikeAttack(int hero) {
      return getPlayerAttack(hero);
   }

   static int getStrikeDefense(int hero) {
      if (lastHitActor < 0) {
         return 0;
      }
      Actor target = GameState.actors[lastHitActor];
      return getEnemyDefense(target.monsterId, target.isBoss);
   }

   // HUD: the experience bar
   static int getExp(int hero) {
      return experience;
   }

   static int getMaxExp(int hero) {
      return level * EXP_PER_LEVEL;
   }

   // ---- weapons and skills ----

   /** A won strike in form m: that weapon becomes the current one and wears by one. */
   static void applyMode(int m) {
      currentWeapon = m;
      if (m != 0 && !unlimitedDurability && weaponStats[m][2] > 0) {
         weaponStats[m][2]--;
      }
   }

   static boolean isWeaponBroken() {
      return currentWeapon != 0 && !unlimitedDurability && weaponStats[currentWeapon][2] <= 0;
   }

   /** Sets the hero's form (and weapon) phase. */
   static void setPhase(int phase) {
      mode = phase;
      currentWeapon = phase;
   }

   static void castSkillOne() {
      if (!unlimitedSkills) {
         skillUses[0]--;
      }
      comboFrames[0] = skillLevels[0];
      orbitSpeed = 3 + skillLevels[0];
      GameState.isSkillOneActive = true;
      GameState.actors[GameState.playerIndex].changeState(32);
   }

   static void castSkillTwo() {
      if (!unlimitedSkills) {
         skillUses[1]--;
      }
      comboFrames[1] = skillLevels[1];
      GameState.isSkillTwoActive = true;
      GameState.actors[GameState.playerIndex].changeState(34);
   }

   /** Gold for a skill level-up from the given level. */
   static int getSkillCost(int fromLevel) {
      return prices[2] * fromLevel;
   }

   static void upgradeSkill(int skill) {
      if (skillLevels[skill] < MAX_SKILL_LEVEL && canAfford(getSkillCost(skillLevels[skill]))) {
         spendGold(getSkillCost(skillLevels[skill]));
         skillLevels[skill]++;
      }
   }

   static void refillSkillUses() {
      Arrays.fill(skillUses, SKILL_USES);
   }

   static void clearBuff() {
      Arrays.fill(buffDurations, 0);
      Arrays.fill(buffTimers, 0);
      Arrays.fill(buffOn, false);
   }

   // ---- enemies and combat ----

   private static int[] enemy(int monsterId) {
      return monsterId >= 0 && monsterId < enemies.length ? enemies[monsterId] : enemies[0];
   }

   static int getEnemyMaxHp(int monsterId, boolean boss) {
      return boss ? enemy(monsterId)[0] * 2 : enemy(monsterId)[0];
   }

   /** An enemy's attack on the hero. */
   static int getAttack(Actor enemy) {
      int attack = enemy(enemy.monsterId)[1];
      return enemy.isBoss ? attack * 3 / 2 : attack;
   }

   static int getEnemyDefense(int monsterId, boolean boss) {
      return boss ? enemy(monsterId)[2] * 3 / 2 : enemy(monsterId)[2];
   }

   static int getEnemyDodge(int monsterId, boolean boss) {
      return boss ? enemy(monsterId)[3] + 5 : enemy(monsterId)[3];
   }

   /** An enemy's counter-attack chance; ids past the table keep the actor's defaults. */
   static void initStats(Actor actor) {
      actor.skillId = enemy(actor.monsterId)[5];
      actor.isPlayerAttack = actor.skillId > 0;
   }

   static void initAppearance(Actor actor) {
      actor.baseSpeed = enemy(actor.monsterId)[6];
      actor.facingSpeed = actor.flags[0] ? -actor.baseSpeed : actor.baseSpeed;
   }

   /** Counts a kill: experience (levels up with full HP/MP) and the kill tasks. */
   static void recordKill(Actor actor) {
      killCount++;
      experience += actor.isBoss ? enemy(actor.monsterId)[4] * 2 : enemy(actor.monsterId)[4];
      while (level < MAX_LEVEL && experience >= level * EXP_PER_LEVEL) {
         experience -= level * EXP_PER_LEVEL;
         level++;
         resetItem(playerId);
      }
      TaskManager.onEnemyKilled(actor.monsterId);
   }

   /** The event a killed actor of this spawn index starts on the current stage, or -1. */
   static int getDeathEvent(int spawnIndex) {
      int[] stage = stage(GameState.stageId);
      return stage[S_EVENT_SPAWN] == spawnIndex ? stage[S_EVENT] : -1;
   }

   // ---- world ----

   /** Dropped item -> state of the pickup actor (0 health potion, 1 energy potion). */
   static int getPickupState(int itemId) {
      return itemId == ENERGY_POTION ? 1 : 0;
   }

   static void markOpened(int actorIndex) {
      lastPickup = actorIndex;
   }

   static void markTriggered(int actorIndex) {
      lastEvent = actorIndex;
   }

   static void setFlag(int stage, int flag) {
      stageFlags[getStageSlot(stage)] |= 1 << flag;
   }

   /** Shows sign n's text (dialog 100 + n). */
   static void showPrompt(int n) {
      GameState.menuScreen.startDialog(SIGN_DIALOG + n, 0);
      promptConfirmed = false;
   }

   static void openDialog(int id) {
      GameState.menuScreen.startDialog(id, 0);
   }

   /**
    * Each frame: drops references to actors that are gone, takes the confirm key for a prompt and
    * starts a picked-up buff: its time goes on the follower's timer and its effect holds.
    */
   static void updateEntities() {
      Actor[] actors = GameState.actors;
      for (int i = 0; i < orbitActors.length; i++) {
         if (orbitActors[i] >= 0 && !actors[orbitActors[i]].flags[3]) {
            orbitActors[i] = -1;
         }
      }
      lastTarget = lastHitActor >= 0 && actors[lastHitActor].flags[3] ? lastHitActor : -1;
      if (lastTarget < 0) {
         autoFire = false;
      }
      if (promptActor >= 0 && GameState.isOkPressed()) {
         promptConfirmed = true;
      }
      for (int k = 0; k < buffDurations.length; k++) {
         if (buffDurations[k] > 0) {
            buffTimers[0] = Math.max(buffTimers[0], buffDurations[k]);
            buffDurations[k] = 0;
            buffOn[k] = true;
         }
      }
      // skill two lasts until its partner has come and gone
      if (GameState.isSkillTwoActive && GameState.partnerIndex == -1 && actors[GameState.playerIndex].state != 34) {
         GameState.isSkillTwoActive = false;
      }
   }

   /** Each frame: the play time of the gate (at most 200 ms per frame, so pauses don't count). */
   static void updateTimers() {
      long now = System.currentTimeMillis();
      if (lastMillis != 0) {
         playMillis += Math.min(now - lastMillis, 200);
      }
      lastMillis = now;
   }

   /** Each play frame: this stage's tasks. */
   static void tick() {
      taskDone[0] |= killCount >= 10;
      taskDone[1] |= killCount >= 30;
      taskDone[2] |= resultItems() >= 3;
      // a stage without enemies (the town) completes neither of the two rows for beating them
      taskDone[3] |= bossesCleared && killCount > 0;
      taskDone[4] |= bossesCleared && killCount > 0 && hitCount <= 5;
   }

   static boolean allTasksDone() {
      for (int i = 0; i < taskDone.length; i++) {
         if (!taskDone[i]) {
            return false;
         }
      }
      return true;
   }

   /** The five-day reward's last prize: the armour. */
   static void finishTask() {
      addItemCount(ARMOUR_REWARD, 1);
   }

   // ---- stages and gates ----

   private static int[] stage(int id) {
      return stages[getStageSlot(id)];
   }

   /** The stage's row in the stage table (and its index in clearedStages); -1 when unknown. */
   static int getStageSlot(int id) {
      for (int i = 0; i < stages.length; i++) {
         if (stages[i][S_ID] == id) {
            return i;
         }
      }
      return -1;
   }

   static int[] stageConfig(int id) {
      return stage(id);
   }

   /** Where a gate without its own target leads, and the stage a checkpoint is kept for. */
   static void applyStageConfig(int[] config) {
      defaultMap = config[S_MAP_DEFAULT];
      defaultEntryX = config[S_ENTRY_X] << 8;
      defaultEntryY = config[S_ENTRY_Y] << 8;
      defaultState = config[S_STATE];
      checkpointStage = config[S_ID];
   }

   static int currentMapNumber() {
      return stage(GameState.stageId)[S_MAP];
   }

   static int lastStageOf(int id) {
      return stage(id)[S_LAST];
   }

   static boolean isBonusStage(int id) {
      return stage(id)[S_FRAGMENT] > 0;
   }

   static int getFragmentGroup(int id) {
      return stage(id)[S_FRAGMENT];
   }

   /** The gold a stage's gate pays when it is cleared. */
   static int getSceneReward(int id) {
      return stage(lastStageOf(id))[S_REWARD];
   }

   /** Each gate (and the town) has one free coin in the shop. */
   static int gateOf(int id) {
      return stage(id)[S_GATE];
   }

   static boolean hasShopCoin(int id) {
      return coinAvailable[gateOf(id)];
   }

   private static boolean gateCleared(int gate) {
      for (int i = 0; i < stages.length; i++) {
         if (stages[i][S_GATE] == gate && stages[i][S_LAST] == stages[i][S_ID]) {
            return clearedStages[i];
         }
      }
      return false;
   }

   /** The first map gate is open from the start; each later one after the one before, once paid for. */
   private static void refreshGates() {
      levelsUnlocked[0] = true;
      for (int g = 1; g < levelsUnlocked.length; g++) {
         levelsUnlocked[g] = gateOpened && gateCleared(g - 1);
      }
   }

   static boolean allGatesCleared() {
      for (int g = 0; g < levelsUnlocked.length; g++) {
         if (!gateCleared(g)) {
            return false;
         }
      }
      return true;
   }

   /** Stage loaded: the bosses counted by the loader, the stage's defaults, the intro is seen. */
   static void initStage() {
      bossesCleared = bossesLeft <= 0;
      stageLabel = String.valueOf(GameState.stageId);
      applyStageConfig(stageConfig(GameState.stageId));
      cgWatched[0] = true;
   }

   /** Enters a gate from the gate map; its play time starts. */
   static void enterScene(int id) {
      playMillis = 0;
      GameState.stageId = id;
      Resources.clearAll();
      Resources.show("GameMainUI");
      GameState.changeState(2);
   }

   /** The stage to go to after a gate's reward: the town. */
   static int screenFor(int id) {
      return 114;
   }

   /** Leaves the stage after its reward: a cleared gate is recorded, pays and opens the next ones. */
   static void openScreen(int id) {
      int current = GameState.stageId;
      if (bossesCleared && lastStageOf(current) == current) {
         clearedStages[getStageSlot(current)] = true;
         addGold(getSceneReward(current));
         if (gateOf(current) == FIRST_GATE) {
            tutorialDone = true;
            featureUnlocked[1] = true;
         }
         refreshGates();
      }
      enterScene(id);
   }

   static void resetEnemies() {
      bossesLeft = 0;
      bossesCleared = false;
      hitCount = 0;
      lastHitActor = -1;
   }

   static void resetItems() {
      Arrays.fill(itemSlots, 0);
   }

   static void resetTasks() {
      Arrays.fill(taskDone, false);
      taskFinishShown = false;
   }

   /** Clears what the running stage left behind: prompts, shots, orbits, buffs, targets, entry. */
   static void resetState() {
      promptActor = -1;
      promptConfirmed = false;
      shotCount = 0;
      leapTargetX = 0;
      Arrays.fill(orbitActors, -1);
      Arrays.fill(comboFrames, 0);
      clearBuff();
      lastTarget = -1;
      autoFire = false;
      cooldown = 0;
      pendingX = 0;
      pendingY = 0;
   }

   /** A new game: level 1, nothing owned, weapons whole, no stage cleared. Purchases and gold stay. */
   static void resetProgress() {
      level = 1;
      experience = 0;
      jade = 0;
      potionCount = 0;
      elixirCount = 0;
      bagUsed = 0;
      Arrays.fill(inventory, -1);
      Arrays.fill(itemCounts, 0);
      equippedUsed = 0;
      for (int w = 0; w < weaponStats.length; w++) {
         weaponStats[w] = weaponMaxStats[w].clone();
      }
      currentWeapon = 0;
      Arrays.fill(skillLevels, 1);
      refillSkillUses();
      Arrays.fill(clearedStages, false);
      Arrays.fill(stageFlags, 0);
      refreshGates();
      Arrays.fill(fragments, false);
      Arrays.fill(coinAvailable, true);
      Arrays.fill(featureUnlocked, false);
      Arrays.fill(cgWatched, false);
      tutorialDone = false;
      playMillis = 0;
      resetItem(playerId);
   }

   // ---- result ----

   static void computeResult() {
      int seconds = (int)(playMillis / 1000);
      resultHours = seconds / 3600;
      resultMinutes = seconds / 60 % 60;
      resultSeconds = seconds % 60;
      resultKills = killCount;
   }

   static int resultItems() {
      int n = 0;
      for (int i = 0; i < itemSlots.length; i++) {
         if (itemSlots[i] != 0) {
            n++;
         }
      }
      return n;
   }

   static int stageScore(int id) {
      return resultKills * 10 + resultItems() * 50 + getSceneReward(id) / 10;
   }

   static int digitCount(int n) {
      int digits = 1;
      while ((n /= 10) != 0) {
         digits++;
      }
      return digits;
   }

   static void fillArray(int[] array, int value) {
      Arrays.fill(array, value);
   }

   // ---- money ----

   /** Prices: 0 the supply pack, 1 a weapon repair, 2 a skill level, 3 one step of an item. */
   static int price(int kind) {
      return prices[kind];
   }

   /** Pays price(kind) in gold; false, and nothing paid, when the gold is short. */
   static boolean spend(int kind) {
      if (!canAfford(price(kind))) {
         return false;
      }
      spendGold(price(kind));
      return true;
   }

   static void addGold(int amount) {
      coins += amount;
   }

   static boolean canAfford(int amount) {
      return coins >= amount;
   }

   static void spendGold(int amount) {
      coins -= amount;
   }

   /** Pays in jade. */
   static void spendJade(int amount) {
      jade -= amount;
   }

   static boolean hasEnoughGold(int hero, int itemId) {
      return canAfford(getBuyPrice(itemId));
   }

   // ---- item catalogue ----

   /** A column of the item's row; 0 for an id that is no item. */
   private static int item(int id, int column) {
      return isItemValid(id) ? items[id][column] : 0;
   }

   static int getSlotCount() {
      return items.length;
   }

   static boolean isItemValid(int id) {
      return id >= 0 && id < items.length && items[id].length > 0;
   }

   static int itemFlags(int id) {
      return item(id, I_FLAGS);
   }

   static boolean isSpecialItem(int id) {
      return (itemFlags(id) & SPECIAL) != 0;
   }

   static int getIconIndex(int id) {
      return isItemValid(id) ? item(id, I_ICON) : -1;
   }

   static String getItemName(int id) {
      return isItemValid(id) ? itemNames[id] : "";
   }

   static String getItemDesc(int id) {
      return isItemValid(id) ? itemTexts[id] : "";
   }

   /** The name with the number held, for the pick-up popup. */
   static String getItemLabel(int id) {
      return getItemName(id) + "(" + getQuantity(id) + ")";
   }

   private static int baseStat(int id, int stat) {
      return item(id, I_STATS + stat);
   }

   static int getBaseStat1(int id) {
      return baseStat(id, 0);
   }

   static int getBaseStat2(int id) {
      return baseStat(id, 1);
   }

   static int getBaseStat3(int id) {
      return baseStat(id, 2);
   }

   static int getBaseStat4(int id) {
      return baseStat(id, 3);
   }

   static int getBaseStat5(int id) {
      return baseStat(id, 4);
   }

   static int getBaseStat6(int id) {
      return baseStat(id, 5);
   }

   private static int grow(int base, int level, int stat) {
      return base + base * level * STAT_GROWTH[stat] / 100;
   }

   static int getStatValue1(int base, int level) {
      return grow(base, level, 0);
   }

   static int getStatValue2(int base, int level) {
      return grow(base, level, 1);
   }

   static int getStatValue3(int base, int level) {
      return grow(base, level, 2);
   }

   static int getStatValue4(int base, int level) {
      return grow(base, level, 3);
   }

   static int getStatValue5(int base, int level) {
      return grow(base, level, 4);
   }

   static int getStatValue6(int base, int level) {
      return grow(base, level, 5);
   }

   /** Name, level, text, and on request the stats and the price. */
   static String describeItem(int id, int level, boolean withStats, boolean withPrice) {
      StringBuilder text = new StringBuilder(getItemName(id));
      if (level > 0) {
         text.append(" Lv").append(level);
      }
      text.append('：').append(getItemDesc(id));
      if (withStats) {
         String[] labels = {"攻", "防", "血", "能", "准", "闪"};
         for (int stat = 0; stat < labels.length; stat++) {
            if (baseStat(id, stat) != 0) {
               text.append(' ').append(labels[stat]).append('+').append(grow(baseStat(id, stat), level, stat));
            }
         }
      }
      if (withPrice) {
         text.append(" 价格").append(getBuyPrice(id)).append("金币");
      }
      return text.toString();
   }

   static int getBuyPrice(int id) {
      return item(id, I_PRICE);
   }

   static int getSellPrice(int id) {
      return item(id, I_PRICE) / 2;
   }

   /** Price of the step after n (it grows with n). */
   static int getUnitPrice(int n) {
      return prices[3] * (n + 1);
   }

   /** The most of an item one deal takes: its limit, and no more than is held. */
   static int getMaxBuyCount(int id) {
      return Math.min(item(id, I_MAX_DEAL), getQuantity(id));
   }

   // ---- the bag ----

   /** Number of stacks in the bag. */
   static int getItemCount() {
      return bagUsed;
   }

   /** Kind 0 is the bag (item id, number held); other kinds are the shop lists (item id, number shown). */
   static short getItemValue(int kind, int index) {
      return (short)(kind == 0 ? inventory[index] : shops[kind][index * 2]);
   }

   static int getAttribute(int kind, int index) {
      return kind == 0 ? itemCounts[index] : shops[kind][index * 2 + 1];
   }

   static int getListLength(int kind) {
      if (kind == 0) {
         return bagUsed;
      }
      return kind > 0 && kind < shops.length ? shops[kind].length / 2 : 0;
   }

   /** Potions are counted apart; anything else goes in a stack of the bag (at most maxStack, BAG_SIZE stacks). */
   static void addItemCount(int id, int count) {
      if (id == HEALTH_POTION) {
         potionCount += count;
      } else if (id == ENERGY_POTION) {
         elixirCount += count;
      } else {
         int slot = findItemSlot(inventory, id);
         if (slot < 0 && bagUsed < BAG_SIZE) {
            slot = bagUsed++;
            inventory[slot] = id;
         }
         if (slot >= 0) {
            itemCounts[slot] = Math.min(maxStack, itemCounts[slot] + count);
         }
      }
   }

   /** A pick-up or reward: into the bag, and noted among this stage's finds. */
   static void addItem(int id, int count) {
      addItemCount(id, count);
      for (int i = 0; i < itemSlots.length; i++) {
         if (itemSlots[i] == 0) {
            itemSlots[i] = id;
            break;
         }
      }
   }

   static void setItemCount(int id, int count) {
      addItemCount(id, count - getQuantity(id));
      int slot = findItemSlot(inventory, id);
      if (slot >= 0 && itemCounts[slot] <= 0) {
         removeStack(slot);
      }
   }

   static int getQuantity(int id) {
      if (id == HEALTH_POTION) {
         return potionCount;
      }
      if (id == ENERGY_POTION) {
         return elixirCount;
      }
      return countItem(inventory, id);
   }

   /** Takes one item from bag stack index; an emptied stack leaves the bag. */
   static void removeItem(int index) {
      if (--itemCounts[index] <= 0) {
         removeStack(index);
      }
   }

   private static void removeStack(int index) {
      bagUsed--;
      System.arraycopy(inventory, index + 1, inventory, index, bagUsed - index);
      System.arraycopy(itemCounts, index + 1, itemCounts, index, bagUsed - index);
      inventory[bagUsed] = -1;
      itemCounts[bagUsed] = 0;
   }

   static int findItemSlot(int[] bag, int id) {
      for (int i = 0; i < bag.length; i++) {
         if (bag[i] == id) {
            return i;
         }
      }
      return -1;
   }

   static int countItem(int[] bag, int id) {
      int slot = findItemSlot(bag, id);
      return slot < 0 ? 0 : itemCounts[slot];
   }

   static int getItemAt(int[] bag, int slot) {
      return slot < 0 ? -1 : bag[slot];
   }

   static void consumeItem(int[] bag, int id) {
      int slot = findItemSlot(bag, id);
      if (slot >= 0) {
         removeItem(slot);
      }
   }

   static int ownedCount(int id) {
      return countItem(inventory, id);
   }

   static boolean isOwned(int id) {
      return getQuantity(id) > 0 || equippedCount(id) > 0;
   }

   // ---- equipment ----

   static boolean canEquip(int id) {
      return (itemFlags(id) & EQUIPMENT) != 0 && level >= item(id, I_LEVEL);
   }

   /** Puts an item on (true) or takes it off (false). */
   static void setEquipped(int hero, int id, boolean on) {
      int slot = -1;
      for (int i = 0; i < equippedUsed; i++) {
         if (equipped[i] == id) {
            slot = i;
         }
      }
      if (on && slot < 0 && equippedUsed < EQUIP_SLOTS) {
         equipped[equippedUsed++] = id;
      } else if (!on && slot >= 0) {
         equipped[slot] = equipped[--equippedUsed];
      }
   }

   static int equippedCount(int id) {
      int n = 0;
      for (int i = 0; i < equippedUsed; i++) {
         if (equipped[i] == id) {
            n++;
         }
      }
      return n;
   }

   static int getQueueCount() {
      return equippedUsed;
   }

   static int getSlotItem(int index) {
      return equipped[index];
   }

   private static int equipBonus(int stat) {
      int sum = 0;
      for (int i = 0; i < equippedUsed; i++) {
         sum += baseStat(equipped[i], stat);
      }
      return sum;
   }

   // ---- saves ----

   static void save(String name, byte[] data) {
      new RecordStore(name).write(data);
   }

   static byte[] load(String name) {
      return new RecordStore(name).read();
   }

   /** After a purchase: the gates it opens, the BUY_ record and the slot. */
   static void savePurchase(int slot) {
      refreshGates();
      PurchaseManager.saveBuyState();
      saveSlot(slot);
   }

   /**
    * Slot record: date, stage, level and gold first (readSlotInfo), then the rest, the tasks and
    * their kill progress last; the bag has its own record.
    */
   static void saveSlot(int slot) {
      Calendar now = Calendar.getInstance();
      slotUsed[slot] = true;
      slotMonth[slot] = now.get(Calendar.MONTH) + 1;
      slotDay[slot] = now.get(Calendar.DAY_OF_MONTH);
      slotHour[slot] = now.get(Calendar.HOUR_OF_DAY);
      slotMinute[slot] = now.get(Calendar.MINUTE);
      slotStage[slot] = GameState.stageId;
      slotLevel[slot] = level;
      slotMoney[slot] = coins;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         writeInts(out, new int[]{slotMonth[slot], slotDay[slot], slotHour[slot], slotMinute[slot], slotStage[slot], level, coins});
         writeInts(out, new int[]{experience, hp, mp, jade, potionCount, elixirCount, currentWeapon});
         for (int w = 0; w < weaponStats.length; w++) {
            writeInts(out, weaponStats[w]);
         }
         writeInts(out, skillLevels);
         writeInts(out, skillUses);
         writeInts(out, stageFlags);
         writeInts(out, Arrays.copyOf(equipped, equippedUsed));
         writeFlags(out, clearedStages);
         writeFlags(out, levelsUnlocked);
         writeFlags(out, fragments);
         writeFlags(out, coinAvailable);
         writeFlags(out, featureUnlocked);
         writeFlags(out, cgWatched);
         out.writeBoolean(tutorialDone);
         writeInts(out, TaskManager.taskData);
         for (short[] kills : TaskManager.killEnemyProgress) {
            out.writeInt(kills.length);
            for (short left : kills) {
               out.writeShort(left);
            }
         }
         save(saveName + "-ID=" + slot, bytes.toByteArray());
         bytes.reset();
         writeInts(out, Arrays.copyOf(inventory, bagUsed));
         writeInts(out, Arrays.copyOf(itemCounts, bagUsed));
         save(saveName + "-Bag-ID=" + slot, bytes.toByteArray());
      } catch (IOException e) {
         log("save " + slot + ": " + e);
      }
   }

   static void readSlotInfo(int slot) {
      byte[] data = load(saveName + "-ID=" + slot);
      slotUsed[slot] = data != null;
      if (data != null) {
         try {
            int[] head = readInts(new DataInputStream(new ByteArrayInputStream(data)));
            slotMonth[slot] = head[0];
            slotDay[slot] = head[1];
            slotHour[slot] = head[2];
            slotMinute[slot] = head[3];
            slotStage[slot] = head[4];
            slotLevel[slot] = head[5];
            slotMoney[slot] = head[6];
         } catch (IOException e) {
            log("slot " + slot + ": " + e);
         }
      }
   }

   /** Restores a slot (nothing changes when it is empty) and the purchases. */
   static void loadSlot(int slot) {
      byte[] data = load(saveName + "-ID=" + slot);
      if (data == null) {
         return;
      }
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         int[] head = readInts(in);
         GameState.stageId = head[4];
         level = head[5];
         coins = head[6];
         int[] hero = readInts(in);
         experience = hero[0];
         hp = hero[1];
         mp = hero[2];
         jade = hero[3];
         potionCount = hero[4];
         elixirCount = hero[5];
         currentWeapon = hero[6];
         for (int w = 0; w < weaponStats.length; w++) {
            weaponStats[w] = readInts(in);
         }
         skillLevels = readInts(in);
         skillUses = readInts(in);
         stageFlags = readInts(in);
         int[] worn = readInts(in);
         equippedUsed = worn.length;
         System.arraycopy(worn, 0, equipped, 0, worn.length);
         readFlags(in, clearedStages);
         readFlags(in, levelsUnlocked);
         readFlags(in, fragments);
         readFlags(in, coinAvailable);
         readFlags(in, featureUnlocked);
         readFlags(in, cgWatched);
         tutorialDone = in.readBoolean();
         TaskManager.taskData = readInts(in);
         for (short[] kills : TaskManager.killEnemyProgress) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
               kills[i] = in.readShort();
            }
         }
         in = new DataInputStream(new ByteArrayInputStream(load(saveName + "-Bag-ID=" + slot)));
         int[] ids = readInts(in);
         int[] counts = readInts(in);
         bagUsed = ids.length;
         Arrays.fill(inventory, -1);
         Arrays.fill(itemCounts, 0);
         System.arraycopy(ids, 0, inventory, 0, bagUsed);
         System.arraycopy(counts, 0, itemCounts, 0, bagUsed);
      } catch (IOException e) {
         log("load " + slot + ": " + e);
      }
      PurchaseManager.loadBuyState();
   }

   /** The five-day reward calendar, kept in its own record. */
   static void saveRewardState() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         writeInts(out, new int[]{GameState.rewardStreak, GameScreen.lastRewardDay, GameScreen.rewardMonth, GameScreen.rewardYear});
         out.writeBoolean(GameScreen.rewardPending);
         writeFlags(out, GameState.rewardUnlocked);
         writeFlags(out, GameState.rewardCollected);
         save(saveName + "-Set", bytes.toByteArray());
      } catch (IOException e) {
         log("reward: " + e);
      }
   }

   static void loadRewardState() {
      byte[] data = load(saveName + "-Set");
      if (data == null) {
         return;
      }
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         int[] days = readInts(in);
         GameState.rewardStreak = days[0];
         GameScreen.lastRewardDay = days[1];
         GameScreen.rewardMonth = days[2];
         GameScreen.rewardYear = days[3];
         GameScreen.rewardPending = in.readBoolean();
         readFlags(in, GameState.rewardUnlocked);
         readFlags(in, GameState.rewardCollected);
      } catch (IOException e) {
         log("reward: " + e);
      }
   }

   private static void writeInts(DataOutputStream out, int[] values) throws IOException {
      out.writeInt(values.length);
      for (int i = 0; i < values.length; i++) {
         out.writeInt(values[i]);
      }
   }

   private static int[] readInts(DataInputStream in) throws IOException {
      int[] values = new int[in.readInt()];
      for (int i = 0; i < values.length; i++) {
         values[i] = in.readInt();
      }
      return values;
   }

   private static void writeFlags(DataOutputStream out, boolean[] flags) throws IOException {
      out.writeInt(flags.length);
      for (int i = 0; i < flags.length; i++) {
         out.writeBoolean(flags[i]);
      }
   }

   private static void readFlags(DataInputStream in, boolean[] flags) throws IOException {
      int n = in.readInt();
      for (int i = 0; i < n; i++) {
         flags[i] = in.readBoolean();
      }
   }
}
