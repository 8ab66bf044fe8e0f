/*
 * Hands a file's bytes to a StreamConsumer through a buffered stream, and reports the file's size
 * through IoUtil. Each read opens a new stream and closes it once the consumer returns or throws.
 * Any failure passes on unchanged and unchecked.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.IoUtil;

class FileStreamSource implements StreamSource {
   private final Path path;

   public FileStreamSource(Path path) {
      this.path = path;
   }

   @Override
   public long getSize() {
      return IoUtil.sizeOf(this.path);
   }

   @Override
   public Object read(StreamConsumer consumer) {
      try {
         InputStream stream = new BufferedInputStream(Files.newInputStream(this.path));

         Object result;
         try {
            result = consumer.consume(stream);
         } finally {
            // Close errors are dropped so they cannot replace the consumer's result or the
            // exception it threw.
            try {
               stream.close();
            } catch (IOException e) {
            }

         }

         return result;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // rethrows any throwable without having to declare it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original object is thrown; the RuntimeException return
      // type only lets callers write throw rethrow(...).
      throw (T) thrown;
   }
}
