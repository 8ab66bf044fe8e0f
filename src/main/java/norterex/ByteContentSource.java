package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Content held in a byte array, e.g. the target of a symbolic link.
 */
final class ByteContentSource implements StreamSource {
    private final byte[] bytes;

    ByteContentSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public long getSize() {
        return bytes.length;
    }

    @Override
    public <T> T read(StreamConsumer<T> consumer) {
        try {
            return consumer.consume(new ByteArrayInputStream(bytes));
        }
        catch (IOException e) {
            // A byte array stream does not fail; a consumer's failure is passed on.
            throw new GitException(e);
        }
    }
}
