/*
 * Keeps per-repository status details in memory, keyed by path, and persists them to a binary
 * file. Every setter goes through update. update creates the entry if needed and applies a
 * CacheUpdate under the instance lock. When the change reports true, it marks the cache dirty and
 * then, outside the lock, flags the observable and schedules each listener. save copies all
 * entries under the lock and writes them outside it through a temporary file.
 */
package norterex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.io.FileUtil;
import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryDetailsCache implements RepositoryDetailsProvider
{
  private static final Logger2 log = LogFactory.getLogger("norterex.repository.details.cache");

  /**
   * Written verbatim at the start of the file and compared byte for byte on read, so any other
   * prefix rejects the file.
   */
  private static final byte[] FILE_HEADER = "norterex-repository-details-cache".getBytes(StandardCharsets.UTF_8);

  @NotNull
  public static RepositoryDetailsCache open(final Path file, final ChangeObservable changeTarget)
  {
    // The given path is a directory, and the cache file is its child named repository-cache.
    return new RepositoryDetailsCache(file.resolve("repository-cache"), changeTarget);
  }

  private final List listeners = new ArrayList();
  private final Map entries = new HashMap();
  private final Path cacheFile;
  private final ChangeObservable observable;

  /**
   * Set when an update reports a change and cleared by save, which lets save(true) skip writing
   * when nothing changed.
   */
  private boolean dirty;

  private RepositoryDetailsCache(final Path cacheFile, final ChangeObservable changeTarget)
  {
    this.cacheFile = cacheFile;
    this.observable = changeTarget;

    // An IOException is only logged. readCache results are added only after a whole read succeeds,
    // so a corrupt or foreign file leaves the cache empty rather than partly filled.
    try
    {
      if (Files.isRegularFile(cacheFile))
        entries.putAll(readCache(cacheFile));
      else
      {
        // old XML-based format
        final Path xmlCacheFile = cacheFile.resolveSibling("repository-cache.xml");
        if (Files.isRegularFile(xmlCacheFile))
        {
          log.info("Converting " + xmlCacheFile + " to " + cacheFile);

          entries.putAll(readLegacyXml(xmlCacheFile));

          // The converted entries are written in the binary format before the XML file is deleted.
          // If that write fails, the XML file stays for the next start, while the entries stay
          // loaded in memory.
          writeCache(cacheFile, entries);

          FileUtil.delete(xmlCacheFile);
        }
      }
    }
    catch (final IOException ex)
    {
      log.error(ex.getMessage(), ex);
    }
  }

  @Override
  @Nullable
  public synchronized RepositoryDetails getDetails(@NotNull final Path origin, final boolean create)
  {
    // With create set, an unknown path gets an empty entry that later saves include. This does not
    // set dirty.
    if (create)
      return getEntry(origin);
    else
      return (RepositoryDetails)entries.get(origin);
  }

  @Override
  public synchronized boolean isBackgroundOperating(@NotNull final Path origin)
  {
    final CachedDetails entry = (CachedDetails)entries.get(origin);

    return entry != null && entry.backgroundOperations > 0;
  }

  @Override
  public void setAheadBehind(@NotNull final Path origin, final int ahead, final int behind, @Nullable final String localOid)
  {
    log.debug((() -> origin + ": setAheadBehind to ahead=" + ahead + ",behind=" + behind + ",local=" + localOid));

    update(origin, (entry -> entry.setAheadBehind(ahead, behind, localOid)));
  }

  @Override
  public void setLocalModifications(@NotNull final Path origin, final boolean localModifications, @NotNull final String branch, final boolean bare)
  {
    log.debug((() -> origin + ": setLocalModifications to locallyModified=" + localModifications + ",local=" + branch + ",bare=" + bare));

    update(origin, (entry -> {
      entry.localRefreshedTime = System.currentTimeMillis();
      // The non-short-circuit | runs all three setters even after the first one reports a change.
      // The refresh time is set in every case.
      return ((CachedDetails)entry).setLocalModifications(localModifications) | entry.setBranch(branch) | entry.setBare(bare);
    }));
  }

  @Override
  public void setIncomingRemoteCommits(@NotNull final Path path, final boolean incomingRemoteCommits)
  {
    log.debug((() -> path + ": setIncomingRemoteCommits=" + incomingRemoteCommits));

    update(path, (entry -> ((CachedDetails)entry).setIncomingRemoteCommits(incomingRemoteCommits)));
  }

  @Override
  public void setBackgroundOperating(@NotNull final Path origin, final boolean operating)
  {
    log.debug((() -> origin + ": setBackgroundOperating=" + operating));

    update(origin, (entry -> {
      // This is a counter, so overlapping operations on one path each add one and later remove
      // one, and isBackgroundOperating holds while it is above zero. Returning true means every
      // call notifies listeners.
      entry.backgroundOperations += operating ? 1 : -1;
      return true;
    }));
  }

  @Override
  public void setCloning(@NotNull final Path origin, final boolean cloning)
  {
    log.debug((() -> origin + ": setCloning=" + cloning));

    update(origin, (entry -> {
      entry.cloning = cloning;
      return true;
    }));
  }

  @Override
  public void markLocalRefreshed(@NotNull final Path origin)
  {
    log.debug((() -> origin + ": markLocalRefreshed"));

    final long now = System.currentTimeMillis();
    update(origin, (entry -> {
      entry.localRefreshedTime = now;
      // The mark methods return false, so a new timestamp neither sets dirty nor notifies anyone,
      // though a missing entry is still created.
      return false;
    }));
  }

  @Override
  public void markRemotePolled(@NotNull final Path origin)
  {
    log.debug((() -> origin + ": markRemotePolled"));

    final long now = System.currentTimeMillis();
    update(origin, (entry -> {
      entry.remotePolledTime = now;
      return false;
    }));
  }

  @Override
  public void markRemoteFetched(@NotNull final Path origin)
  {
    log.debug((() -> origin + ": markRemoteFetched"));

    final long now = System.currentTimeMillis();
    update(origin, (entry -> {
      entry.remoteFetchedTime = now;
      return false;
    }));
  }

  @Override
  public synchronized void addListener(@NotNull final Refreshable listener)
  {
    listeners.add(listener);
  }

  @Override
  public synchronized void removeListener(@NotNull final Refreshable listener)
  {
    listeners.remove(listener);
  }

  public void save(final boolean ifModified)
  {
    final Map entries = new HashMap();

    // Entries are copied under the lock so that the file write can run without it while updates
    // continue.
    synchronized (this)
    {
      if (ifModified && !dirty)
        return;

      for (final Path path : (Set<Path>)this.entries.keySet())
        entries.put(path, CachedDetails.copyOf((CachedDetails)this.entries.get(path)));

      // dirty is cleared before writing, so after a failed write the cache counts as unmodified
      // until the next change.
      dirty = false;
    }

    try
    {
      log.debug("Writing " + cacheFile);
      writeCache(cacheFile, entries);
    }
    catch (final IOException ex)
    {
      log.error(ex.getMessage(), ex);
    }
  }

  /**************************************************************************/

  private void update(final Path origin, final CacheUpdate update)
  {
    final boolean modified;

    synchronized (this)
    {
      final CachedDetails entry = getEntry(origin);

      modified = update.change(entry);

      dirty |= modified;
    }

    if (!modified)
      return;

    observable.setChanged();

    final Collection listeners;

    synchronized (this)
    {
      // Listeners run outside the lock on a copied list, so a listener may add or remove
      // listeners, or call back into the cache, while the loop runs.
      listeners = new ArrayList(this.listeners);
    }

    for (final Refreshable listener : (Collection<Refreshable>)listeners)
      listener.schedule();
  }

  @NotNull
  private CachedDetails getEntry(@NotNull final Path key)
  {
    CachedDetails entry = (CachedDetails)entries.get(key);

    if (entry == null)
    {
      entry = new CachedDetails();
      entries.put(key, entry);
    }

    return entry;
  }

  /**************************************************************************/

  private static Map readCache(final Path inputFile) throws IOException
  {
    final Map result = new HashMap();

    try (final DataInputStream stream = new DataInputStream(Files.newInputStream(inputFile)))
    {
      final byte[] header = new byte[FILE_HEADER.length];
      stream.readFully(header);
      if (!Arrays.equals(header, FILE_HEADER))
        throw new IOException("Invalid cache file '" + inputFile + "'");

      // The count is followed by one record per entry, in the same field order that writeCache
      // uses. Changing one side requires the same change on the other.
      final int size = stream.readInt();
      for (int i = 0; i < size; i++)
      {
        final CachedDetails details = new CachedDetails();

        final String path = stream.readUTF();

        details.ahead = stream.readInt();
        details.behind = stream.readInt();
        // Empty strings stand for null, mirroring nullToEmpty in writeCache, so an empty branch
        // name reads back the same as no branch.
        details.branch = PathUtils.emptyToNull(stream.readUTF());
        details.bare = stream.readBoolean();
        details.aheadBehindBranch = PathUtils.emptyToNull(stream.readUTF());
        details.localModifications = stream.readBoolean();
        details.incomingRemoteCommits = stream.readBoolean();

        final Path localPath = IoUtil.toPath(path);
        // A record whose path cannot be converted is dropped only after all of its fields are
        // read, which keeps the stream aligned for the next record.
        if (localPath != null)
          result.put(localPath, details);
      }
    }

    return result;
  }

  private static void writeCache(final Path outputFile, final Map entries) throws IOException
  {
    // The temporary file is created next to the target, and the target is only moved over once the
    // whole content has been written.
    final Path tempFile = Files.createTempFile(outputFile.getParent(), null, null);
    try (final DataOutputStream stream = new DataOutputStream(Files.newOutputStream(tempFile)))
    {
      stream.write(FILE_HEADER);

      final List keys = ListUtil.toList(entries.keySet());

      stream.writeInt(keys.size());

      for (final Path key : (List<Path>)keys)
      {
        final CachedDetails details = (CachedDetails)entries.get(key);

        // writeUTF throws UTFDataFormatException for strings longer than 65535 encoded bytes. That
        // exception deletes the temporary file and propagates.
        stream.writeUTF(IoUtil.toPathString(key));

        stream.writeInt(details.ahead);
        stream.writeInt(details.behind);
        stream.writeUTF(PathUtils.nullToEmpty(details.branch));
        stream.writeBoolean(details.bare);
        stream.writeUTF(PathUtils.nullToEmpty(details.aheadBehindBranch));
        stream.writeBoolean(details.localModifications);
        stream.writeBoolean(details.incomingRemoteCommits);
      }
    }
    catch (final IOException | RuntimeException ex)
    {
      Files.deleteIfExists(tempFile);
      throw ex;
    }
    FileUtil.move(tempFile, outputFile);
  }

  private static Map readLegacyXml(final Path inputFile) throws IOException
  {
    final XmlDocument xml;
    try
    {
      xml = XmlReader.read(inputFile);
    }
    catch (final XmlReadException ex)
    {
      throw new IOException(ex);
    }

    final Map result = new HashMap();

    final XmlNode root = xml.getRoot();
    if (root instanceof XmlContainer)
    {
      final String rootPrefix = "root-";

      for (final XmlElement element : (List<XmlElement>)((XmlContainer)root).getChildren())
      {
        final String path = element.getName();

        // Only children named "root-" followed by a path and typed "@Details" are taken, so
        // "root-/repo/a" yields the path "/repo/a". Other children are ignored.
        if (path.startsWith(rootPrefix) && "@Details".equals(element.getType()))
        {
          final Path localPath = IoUtil.toPath(path.substring(rootPrefix.length()));
          if (localPath == null)
            continue;

          final CachedDetails details = new CachedDetails();

          // A missing or non-numeric ahead/behind value throws and aborts the whole conversion. A
          // boolean field is true only for the exact text "true".
          details.ahead = parseInt(readElementValue(element, "ahead"));
          details.behind = parseInt(readElementValue(element, "behind"));
          details.branch = readElementValue(element, "branch");
          details.bare = "true".equals(readElementValue(element, "bare"));
          details.aheadBehindBranch = readElementValue(element, "aheadBehindBranch");
          details.localModifications = "true".equals(readElementValue(element, "localModifications"));
          details.incomingRemoteCommits = "true".equals(readElementValue(element, "incomingRemoteCommits"));

          result.put(localPath, details);
        }
      }
    }

    return result;
  }

  @Nullable
  private static String readElementValue(@NotNull final XmlElement element, @NotNull final String name) throws IOException
  {
    for (final Iterator iter = element.childIterator(); iter.hasNext(); )
    {
      final XmlElement value = (XmlElement)iter.next();
      if (value.getName().equals(name))
      {
        // The first child with the requested name is used. A type attribute of "_NULL_" gives
        // null, and a missing child throws.
        if ("_NULL_".equals(value.getAttribute("type")))
          return null;
        else
          return value.getAttribute("value");
      }
    }

    throw new IOException("Can't find element '" + name + "'");
  }

  private static int parseInt(@Nullable final String value) throws IOException
  {
    if (value == null)
      throw new IOException("Invalid int");

    try
    {
      return Integer.parseInt(value);
    }
    catch (final NumberFormatException ex)
    {
      // Null and unparsable input surface as the same IOException.
      throw new IOException("Invalid int");
    }
  }
}
