/*
 * Loads the shipped tables under a built Demo activity and checks Game's rules. These cover
 * levelling from kills, attack from level, weapon, attack level and buffs, gold spending, potion
 * and bag counts, weapon durability, stage task rows and save slots. Game keeps this state in
 * statics, so setUp resets items, kills, coins and the task kill files before each test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Game's rules on the shipped tables, and a slot saved and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
   @Before
   public void setUp() {
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      Game.loadData();
      Game.resetItems();
      Game.killCount = 0;
      Game.coins = 0;
      TaskManager.loadKillEnemyFiles();
   }

   /**
    * A bare Actor with only a monster id and a boss flag, which is all recordKill and the enemy
    * stat lookups are given here.
    */
   private static Actor enemy(int monsterId, boolean boss) {
      Actor actor = new Actor();
      actor.monsterId = monsterId;
      actor.isBoss = boss;
      return actor;
   }

   @Test
   public void killsLevelTheHeroUpAndStatsFollowLevelWeaponAndBuffs() {
      assertEquals(1, Game.getLevel(0));
      assertEquals(40, Game.getPlayerAttack(0));
      // Damage comes before the kill so that full HP afterwards shows the level-up refilling it.
      Game.applyDamage(0, 150);
      // enemy 5 gives 120 exp: 50 for level 2, 70 left of the 100 level 2 needs
      Game.recordKill(enemy(5, false));
      assertEquals(2, Game.getLevel(0));
      assertEquals(70, Game.getExp(0));
      assertEquals(Game.getMaxHp(0), Game.getHp(0));
      assertEquals(230, Game.getMaxHp(0));
      assertEquals(1, Game.killCount);
      Game.currentWeapon = 2;
      // 20 + 4 per level past 1, plus the weapon's 70
      assertEquals(94, Game.getPlayerAttack(0));
      // Attack level multiplies the total: 3 * 94 = 282.
      Game.attackLevel = 3;
      assertEquals(3 * 94, Game.getPlayerAttack(0));
      Game.attackLevel = 1;
      // One updateEntities with a buff running gives 94 * 3 / 2 = 141 in integer arithmetic.
      Game.buffDurations[0] = 5;
      Game.updateEntities();
      assertEquals(94 * 3 / 2, Game.getPlayerAttack(0));
      Game.clearBuff();
      assertEquals(7, Game.getDefense(0));
      assertEquals(2 * Game.getEnemyMaxHp(5, false), Game.getEnemyMaxHp(5, true));
   }

   @Test
   public void spendingRefusedWithTooLittleGold() {
      // One coin short is refused and leaves the coins untouched; with the exact price the spend
      // succeeds and leaves 0.
      Game.addGold(Game.price(1) - 1);
      assertFalse(Game.spend(1));
      assertEquals(Game.price(1) - 1, Game.coins);
      Game.addGold(1);
      assertTrue(Game.spend(1));
      assertEquals(0, Game.coins);
      Game.upgradeSkill(0);
      assertEquals(1, Game.skillLevels[0]);
   }

   @Test
   public void potionsCountApartAndBagStacksHaveLimits() {
      // Potions (104) go to potionCount and 115 is counted apart too, so the bag's stack count
      // stays 0.
      Game.addItem(104, 10);
      Game.addItem(115, 3);
      assertEquals(10, Game.potionCount);
      assertEquals(3, Game.getQuantity(115));
      assertEquals(0, Game.getItemCount());
      assertEquals(2, Game.resultItems());
      // 150 of one item is clamped to maxStack.
      Game.addItemCount(20, 150);
      assertEquals(Game.maxStack, Game.getQuantity(20));
      Game.addItemCount(22, 1);
      // With 20 and 22 already in, ids 40 to 57 bring the bag to 20 stacks; 58 and 59 are refused.
      for (int id = 40; id < 60; id++) {
         Game.addItemCount(id, 1);
      }
      // 20 stacks fit; the rest are refused
      assertEquals(20, Game.getItemCount());
      assertEquals(0, Game.getQuantity(59));
      // Index 1 holds item 22, so removing it leaves 19 stacks and no 22.
      Game.removeItem(1);
      assertEquals(19, Game.getItemCount());
      assertEquals(0, Game.getQuantity(22));
      assertEquals(40, Game.getItemValue(0, 1));
      Game.consumeItem(Game.inventory, 20);
      assertEquals(Game.maxStack - 1, Game.countItem(Game.inventory, 20));
   }

   @Test
   public void strikesWearTheWeaponUntilRepaired() {
      // Index 2 is durability; with one point left, applyMode(1) selects weapon 1 and leaves it
      // broken.
      Game.weaponStats[1][2] = 1;
      Game.applyMode(1);
      assertEquals(1, Game.currentWeapon);
      assertTrue(Game.isWeaponBroken());
      Game.weaponStats[1][2] = Game.weaponMaxStats[1][2];
      assertFalse(Game.isWeaponBroken());
      // With unlimited durability, applyMode leaves durability at its maximum.
      Game.unlimitedDurability = true;
      Game.applyMode(1);
      assertEquals(Game.weaponMaxStats[1][2], Game.weaponStats[1][2]);
      Game.unlimitedDurability = false;
      Game.applyMode(0);
      assertEquals(Game.weaponMaxStats[0][2], Game.weaponStats[0][2]);
      assertFalse(Game.isWeaponBroken());
   }

   @Test
   public void aTaskAndItsKillProgressAreKeptInTheSlot() {
      TaskManager.taskData[0] = 2;
      TaskManager.killEnemyProgress[0][1] = 1;
      Game.saveSlot(2);
      // setUp calls this as a reset, so calling it between save and load means the checked values
      // can only come back from slot 2.
      TaskManager.loadKillEnemyFiles();
      Game.loadSlot(2);
      assertEquals(2, TaskManager.getTaskStatus(0));
      assertEquals(1, TaskManager.killEnemyProgress[0][1]);
   }

   @Test
   public void aStageWithoutEnemiesCompletesNeitherRowForBeatingThem() {
      // Stage 114 with its enemies reset has none to beat, so task rows 3 and 4 stay undone after
      // a tick.
      GameState.stageId = 114;
      Game.resetEnemies();
      Game.resetTasks();
      Game.initStage();
      Game.tick();
      assertFalse(Game.taskDone[3]);
      assertFalse(Game.taskDone[4]);
      // a stage whose enemies have all fallen completes both
      Game.recordKill(enemy(1, false));
      Game.tick();
      assertTrue(Game.taskDone[3] && Game.taskDone[4]);
   }

   @Test
   public void slotSavedAndLoadedBackIntoAFreshState() {
      GameState.stageId = 201;
      Game.setEquipped(0, 24, true);
      Game.gainTenLevels(0);
      Game.addGold(1234);
      Game.addItem(104, 7);
      Game.addItemCount(21, 2);
      Game.weaponStats[2][2] = 9;
      Game.skillLevels[1] = 4;
      Game.clearedStages[Game.getStageSlot(104)] = true;
      Game.saveSlot(1);
      // Progress, stage and the slot's used flag are cleared, so every value checked below must
      // come back from slot 1.
      Game.resetProgress();
      GameState.stageId = 101;
      Game.slotUsed[1] = false;

      // readSlotInfo fills only the slot summary: its used flag and a level of 1 + 10 = 11.
      Game.readSlotInfo(1);
      assertTrue(Game.slotUsed[1]);
      assertEquals(11, Game.slotLevel[1]);
      Game.loadSlot(1);
      assertEquals(201, GameState.stageId);
      assertEquals(11, Game.getLevel(0));
      assertEquals(1234, Game.coins);
      assertEquals(7, Game.potionCount);
      assertEquals(2, Game.getQuantity(21));
      assertEquals(1, Game.equippedCount(24));
      assertEquals(9, Game.weaponStats[2][2]);
      assertEquals(4, Game.skillLevels[1]);
      assertTrue(Game.clearedStages[Game.getStageSlot(104)]);
      // A loaded slot starts with HP at its maximum.
      assertEquals(Game.getMaxHp(0), Game.getHp(0));
   }
}
