/*
 * Supplies one object's bytes to jgit lazily. The first call to getSize, getCachedBytes or
 * openStream runs ensureLoaded, which loads the content for the ContentInfo key through the
 * EolConverter and keeps it in bytes for every later call. A null result or a failed load leaves
 * an empty array, so callers see a zero-length object instead of an error.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;

class CachedObjectLoader extends ObjectLoader {

  // ~ Instance fields ========================================================

  private final EolConverter cache;
  private final ContentInfo key;
  private byte[] bytes;

  // ~ Constructors ===========================================================

  protected CachedObjectLoader(ContentInfo key,
                               EolConverter cache) {
    this.cache = cache;
    this.key = key;
  }

  // ~ Methods ================================================================

  @Override
  public int getType() {
    // Reports the object as a blob: 3 is jgit's blob type code, the same type openStream gives its
    // stream.
    return 3;
  }

  @Override
  public long getSize() {
    ensureLoaded();
    return (long) bytes.length;
  }

  @Override
  public byte[] getCachedBytes() {
    ensureLoaded();
    return bytes;
  }

  @Override
  public ObjectStream openStream() {
    ensureLoaded();
    // noinspection ConstantConditions
    return new ObjectStream.Filter(3, bytes
        .length, new ByteArrayInputStream(bytes));
  }

  private void ensureLoaded() {
    // Once bytes is set, even to an empty array, the load is never repeated.
    if (bytes != null) {
      return;
    }

    try {
      // The reader callback ignores total and reads the whole stream it is given, and the loaded
      // value is cast to byte[].
      this.bytes = (byte[]) this.cache
          .load(this.key, null, ProgressMonitor3.NONE,
              (result, total) -> com.miratra.io.StreamUtil.readAll(result),
              null);
      if (this.bytes == null) {
        this.bytes = new byte[0];
      }
    } catch (IOException | GitException e) {
      // The failure is logged and not rethrown, so getSize returns 0 for an object that could not
      // be loaded.
      StatusCache.LOG.error(e.getMessage(), e);

      this.bytes = new byte[0];
    }
  }
}
