package android.a.c;

import android.KJYS.Demo;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** A named byte record kept on the device, one file under the app's files folder. */
public final class a_2 {
   private final File file;

   public a_2(String name) {
      file = new File(Demo.d.getFilesDir(), name);
   }

   /** Writes data, replacing what the record held. */
   public void a(byte[] data) {
      try {
         Files.write(file.toPath(), data);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** The record's bytes, or null when there is none. */
   public byte[] a() {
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
   public static void b(String name) throws Exception {
      Files.delete(new File(Demo.d.getFilesDir(), name).toPath());
   }
}
