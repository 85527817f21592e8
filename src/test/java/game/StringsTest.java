package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text tables read from assets data/strings.txt. */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {
   @Before
   public void load() {
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      Strings.load();
   }

   @Test
   public void tablesLoadAndTheTipsCycle() {
      assertEquals("进度已保存", Strings.texts[42]);
      assertEquals(169, Strings.texts.length);
      // an index without an entry reads as an empty text
      assertEquals("", Strings.texts[0]);
      assertEquals("关卡", Strings.stageLabel);
      // GameScreen shows the next tip on each stage load and wraps to the first
      int tip = 0;
      for (int load = 0; load < Strings.tips.length; load++) {
         int next = (tip + 1) % Strings.tips.length;
         assertNotEquals(Strings.tips[tip], Strings.tips[next]);
         tip = next;
      }
      assertEquals(0, tip);
      assertTrue(Strings.tips.length > 1);
   }

   @Test
   public void nestedTablesKeepTheirRows() {
      assertEquals(2, Strings.menuItems[3].length);
      assertEquals("删除", Strings.menuItems[3][1]);
      assertEquals(6, Strings.menuItems[4].length);
      assertEquals("消灭敌人", Strings.taskText[0][0][0]);
      assertEquals(0, Strings.taskText[0][2].length);
      assertEquals(1, Strings.dialog(63).length);
      assertEquals(Strings.getChoices().length, Strings.getFilterMasks().length);
      assertEquals(132, Strings.getFilterMasks()[1]);
   }

   @Test
   public void theSpeakerSeparatorIsOneCharacter() {
      // DialogScreen splits "speaker：text" one character past the separator
      assertEquals(1, Strings.symbols[0].length());
      assertTrue(Strings.taskText[0][1][0].startsWith(Strings.speakerTags[1] + Strings.symbols[0]));
   }
}
