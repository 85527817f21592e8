package game;

import static org.junit.Assert.assertEquals;

import android.KJYS.Demo;
import app.game.BitmapFont;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shipped task tables: task 0 kills enemies 2, 3 and 4 (stage 115's) once each, task 1 finds three energy potions. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
   @Before
   public void setUp() {
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      Strings.load();
      Game.loadData();
      GameState.menuScreen = new DialogScreen(null);
      TaskManager.loadKillEnemyFiles();
      TaskManager.loadTaskFiles();
   }

   private static Actor enemy(int monsterId) {
      Actor actor = new Actor();
      actor.monsterId = monsterId;
      return actor;
   }

   @Test
   public void killTaskAcceptedProgressedByKillsAndTurnedIn() {
      assertEquals(1, TaskManager.getTaskStatus(0));
      TaskManager.onTaskProgress(0);
      assertEquals(2, TaskManager.getTaskStatus(0));
      Game.recordKill(enemy(1));
      Game.recordKill(enemy(2));
      Game.recordKill(enemy(3));
      Game.recordKill(enemy(3));
      assertEquals(2, TaskManager.getTaskStatus(0));
      assertEquals(Strings.monsterNames[3] + "已消灭1/1", TaskManager.hintTexts[TaskManager.currentHintIndex]);
      Game.recordKill(enemy(4));
      assertEquals(3, TaskManager.getTaskStatus(0));

      int coins = Game.coins;
      TaskManager.completeTask(0);
      assertEquals(4, TaskManager.getTaskStatus(0));
      assertEquals(coins + 200, Game.coins);
      assertEquals(1, Game.getQuantity(20));
      // turning it in offers the find task
      assertEquals(1, TaskManager.getTaskStatus(1));
   }

   @Test
   public void findTaskIsDoneOnlyWithAllItemsHeld() {
      Game.setItemCount(115, 2);
      TaskManager.onTaskProgress(1);
      assertEquals(2, TaskManager.getTaskStatus(1));
      Game.addItem(115, 1);
      TaskManager.checkTaskCompletion();
      assertEquals(3, TaskManager.getTaskStatus(1));
      int coins = Game.coins;
      TaskManager.completeTask(1);
      assertEquals(coins + 500, Game.coins);
      assertEquals(1, Game.getQuantity(30));
      // the three potions are handed over
      assertEquals(0, Game.getQuantity(115));
   }

   @Test
   public void anUnmetTaskDoesNotHoldBackALaterOneThatIsMet() {
      // task 0 still waits for its kills while task 1's potions are all held (the ticker task 0's
      // hint starts needs the font)
      BitmapFont.loadFont("/data/font.bin");
      TaskManager.onTaskProgress(0);
      Game.setItemCount(115, 3);
      TaskManager.onTaskProgress(1);
      assertEquals(2, TaskManager.getTaskStatus(0));
      assertEquals(3, TaskManager.getTaskStatus(1));
   }
}
