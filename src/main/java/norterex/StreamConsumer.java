package norterex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream handed out by a {@link StreamSource} and returns what it made of it.
 */
@FunctionalInterface
public interface StreamConsumer<T> {
    T consume(InputStream stream) throws IOException;
}
