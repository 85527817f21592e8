package android.a.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.KJYS.Demo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** a_2 records kept in the app's files. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
   @Test
   public void writtenReadBackByANewStoreThenDeleted() throws Exception {
      Demo.d = Robolectric.buildActivity(Demo.class).get();
      new a_2("save-1").a(new byte[] {1, 2, 3});
      new a_2("save-1").a(new byte[] {4, 5});
      assertArrayEquals(new byte[] {4, 5}, new a_2("save-1").a());
      a_2.b("save-1");
      assertNull(new a_2("save-1").a());
   }

   @Test(expected = java.nio.file.NoSuchFileException.class)
   public void deletingAMissingRecordThrows() throws Exception {
      Demo.d = Robolectric.buildActivity(Demo.class).get();
      a_2.b("never-written");
   }
}
