/*
 * Sorts the status events of a scan. With a StatusCache host, entries whose index state is ADDED
 * or REMOVED become lowercase FileStatus records that are added to the host and listed by kind.
 * When the host also scans untracked files, the same happens to entries whose work-tree state is
 * NEW or NONE. Every other event goes to the subclass's forward methods, and without a host every
 * status is forwarded. cache also maps each FileStatus back to the StatusEntry it came from.
 * Subclasses decide where forwarded events and the cancellation check go, and create pairs this
 * class with a plain StatusListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects added, removed, untracked and missing entries into a status cache
 * and forwards all other status events.
 */
public abstract class StatusCollector implements StatusListener {

  // ~ Abstract methods =======================================================

  protected abstract void forwardStatus(StatusEntry entry);

  protected abstract void forwardChange(@NotNull PathStatus status,
                                        @NotNull ChangeKind kind);

  protected abstract void forwardOther(@NotNull SubmoduleStatus status);

  protected abstract boolean isDelegateCancelled();

  // ~ Static methods =========================================================

  public static StatusCollector create(StatusCache cache,
                                       StatusListener listener) {
    return new DelegatingStatusCollector(cache, listener);
  }

  // ~ Static fields ==========================================================

  private static final Logger2 log = LogFactory.getLogger("norterex.core.status.rename");

  // ~ Instance fields ========================================================

  private final StatusCache host;
  /**
   * Keyed by the FileStatus given to the host, with its StatusEntry as the value; FileStatus does
   * not override equals, so each key matches only the same instance.
   */
  @NotNull private final Map statusByEntry;
  /**
   * Each list keeps the StatusEntry objects of one cached kind in arrival order, and the getters
   * return the lists themselves.
   */
  @NotNull private final List addedEntries;
  @NotNull private final List untrackedEntries;
  @NotNull private final List removedEntries;
  @NotNull private final List missingEntries;

  // ~ Constructors ===========================================================

  protected StatusCollector(@Nullable StatusCache host) {
    this.statusByEntry = new HashMap();
    this.host = host;
    this.addedEntries = new ArrayList();
    this.untrackedEntries = new ArrayList();
    this.removedEntries = new ArrayList();
    this.missingEntries = new ArrayList();
  }

  // ~ Methods ================================================================

  @Override
  public final void onStatus(@NotNull StatusEntry entry) {
    // The constructor accepts a null host, and a null host turns caching off entirely.
    if (this.host == null) {
      this.forwardStatus(entry);
    } else {
      EntryState metadata = entry.getIndexState();
      // kind is null when the entry has no index state, and then only the work-tree checks below
      // can match.
      ChangeType kind = metadata != null ? metadata.getType() : null;
      StatusChange status = entry.getWorkTreeState().getType();
      final RepoPath originalPath = entry.getOldPath();
      final RepoPath currentPath = entry.getPath();
      // The index kind is tested before the work-tree state, so an entry that is ADDED in the
      // index and NEW in the work tree is cached as added, not untracked.
      if (kind == ChangeType.ADDED) {
        log.debug(
            () -> "Caching ADDED file " + currentPath);
        this.addedEntries.add(entry);
        this.cache(entry, FileStatus.create(originalPath, currentPath,
                                     ChangeType.added, metadata));
      } else if (kind == ChangeType.REMOVED) {
        log.debug(() -> "Caching REMOVED file " + currentPath);
        this.removedEntries.add(entry);
        this.cache(entry, FileStatus.create(originalPath, currentPath,
                                     ChangeType.removed, metadata));
      } else if (status == StatusChange.NEW
                 && this.host.scansUntracked()) {
        log.debug(() -> "Caching UNRACKED file " + currentPath);
        this.untrackedEntries.add(entry);
        this.cache(entry, FileStatus
            .create(originalPath, currentPath,
                ChangeType.untracked,
                entry.getSize(),
                entry.getModified()));
      } else if (status == StatusChange.NONE
                 && this.host.scansUntracked()) {
        log.debug(() -> "Caching MISSING file " + currentPath);
        this.missingEntries.add(entry);
        // A missing entry must carry an index state, because its FileStatus takes its id, size and
        // time from that state.
        this.cache(entry, FileStatus.create(originalPath, currentPath,
                                     ChangeType.missing, (EntryState) Assertions.assertNotNull(metadata)));
      } else {
        this.forwardStatus(entry);
      }
    }
  }

  @Override
  public final void onChange(@NotNull PathStatus status,
                             @NotNull ChangeKind kind) {
    this.forwardChange(status, kind);
  }

  @Override
  public final void onOther(@NotNull SubmoduleStatus status) {
    this.forwardOther(status);
  }

  @Override
  public final boolean isCancelled() {
    return this.isDelegateCancelled();
  }

  public final Map getEntryMap() {
    return this.statusByEntry;
  }

  public final List getAdded() {
    return this.addedEntries;
  }

  public final List getUntracked() {
    return this.untrackedEntries;
  }

  public final List getRemoved() {
    return this.removedEntries;
  }

  public final List getMissing() {
    return this.missingEntries;
  }

  private void cache(StatusEntry entry,
                     FileStatus status) {
    ((StatusCache) Assertions.assertNotNull(this.host)).add(status);
    this.statusByEntry.put(status, entry);
  }

}
