package norterex;

/**
 * Content that can be read more than once, each read opening a fresh stream. Implementations
 * provide either getSize/read or computeLength/consume; each pair answers for the other.
 */
public interface StreamSource {
    /** Number of bytes of the content. */
    default long getSize() {
        return computeLength();
    }

    /** Opens the content, hands it to the consumer, closes it and returns the consumer's result. */
    default <T> T read(StreamConsumer<T> consumer) {
        return (T) consume(consumer);
    }

    default long computeLength() {
        return getSize();
    }

    default Object consume(StreamConsumer consumer) {
        return read(consumer);
    }
}
