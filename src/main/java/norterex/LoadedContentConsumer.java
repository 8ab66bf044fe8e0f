package norterex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads content loaded by {@link EolConverter#load}, given with its length in bytes, and returns
 * what it made of it.
 */
@FunctionalInterface
interface LoadedContentConsumer {
    Object consume(InputStream content, long length) throws IOException;
}
