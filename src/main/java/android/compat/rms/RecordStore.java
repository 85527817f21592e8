package android.compat.rms;

import android.KJYS.Demo;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** A named byte record kept on the device, one file under the app's files folder. */
public final class RecordStore {
   private final File file;

   public RecordStore(String name) {
      file = new File(Demo.instance.getFilesDir(), name);
   }

   /** Writes data, replacing what the record held. */
   public void write(byte[] data) {
      try {
         Files.write(file.toPath(), data);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** The record's bytes, or null when there is none. */
   public byte[] read() {
      if (!file.exists()) {
         return null;
      }
      try {
         return Files.readAllBytes(file.toPath());
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** Deletes the record; throws when there is none. */
   public static void delete(String name) throws Exception {
      Files.delete(new File(Demo.instance.getFilesDir(), name).toPath());
   }
}
