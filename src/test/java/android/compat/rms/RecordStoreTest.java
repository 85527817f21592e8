/*
 * Checks under Robolectric that a named RecordStore keeps only its last write. A new store of the
 * same name reads that write back, and after delete its read gives null. Deleting a name that was
 * never written throws NoSuchFileException.
 */
package android.compat.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.KJYS.Demo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RecordStore records kept in the app's files. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
   @Test
   public void writtenReadBackByANewStoreThenDeleted() throws Exception {
      // Demo.instance is set from a fresh activity before any store is made.
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      new RecordStore("save-1").write(new byte[] {1, 2, 3});
      // The second write replaces {1, 2, 3} whole, so the read gives {4, 5} and nothing of the
      // first write.
      new RecordStore("save-1").write(new byte[] {4, 5});
      assertArrayEquals(new byte[] {4, 5}, new RecordStore("save-1").read());
      RecordStore.delete("save-1");
      assertNull(new RecordStore("save-1").read());
   }

   @Test(expected = java.nio.file.NoSuchFileException.class)
   public void deletingAMissingRecordThrows() throws Exception {
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      RecordStore.delete("never-written");
   }
}
