package norterex;

import com.miratra.io.Streams;

/**
 * Hands consumers the delegate's stream wrapped in LineEndingInputStream (CRLF to LF). getSize counts by reading the
 * whole wrapped stream.
 */
class WrappedStreamSource implements StreamSource {
   private final StreamSource delegate;

   public WrappedStreamSource(StreamSource delegate) {
      this.delegate = delegate;
   }

   @Override
   public long getSize() {
      return (Long)this.delegate.read((stream) -> {
         return Streams.countBytes(new com.miratra.io.LineEndingInputStream(stream));
      });
   }

   @Override
   public Object read(StreamConsumer consumer) {
      return this.delegate.read((stream) -> {
         return consumer.consume(new com.miratra.io.LineEndingInputStream(stream));
      });
   }
}
