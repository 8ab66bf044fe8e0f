/*
 * Works out, for each path in the Git index, how the working tree differs from the index and how
 * the index differs from HEAD. create captures the index file's timestamp, the HEAD commit id and
 * the DirCache. init then reads core.filemode, core.symlinks and core.trustCTime and walks the
 * index against the HEAD tree once, storing each path's index state, conflict stages and
 * index-versus-HEAD modification in a StatusTree. Callers look up entries with getIndex or
 * getIndexEntry and call getModification for each path. That method first runs a cheap stat
 * comparison into a bit set and reads and hashes content only when those bits, a racy timestamp or
 * a forced comparison call for it. If content hashes equal although the stat data changed, a
 * shared flag is set, and isStatInfoOutdated reports it.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.io.IoUtil;
import com.miratra.io.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to walk through the Index and to check the modifications of its entries in the Working Tree.
 * The walking process is here distinguished into two subprocesses; walking the Git Index, and
 * checking modifications in the Working Tree. Both operations are handled by this class.
 * <p/>
 * First, the object can be initialized via {@link #init(ChangeChecker, boolean, boolean, boolean, Repository, ProgressMonitor3, ScanListener)},
 * which triggers the walking of the Git Index. The {@link ScanListener} passed in is notified
 * when the walk starts and when it has finished.
 * <p/>
 * All repository paths discovered this way are stored, and the actual modifications in the Working
 * Tree can then be checked via {@link #getModification(NodeView, WorkTreeEntry, ProgressMonitor3)}, which
 * can be called separately for each path. Once completed, a scanner reports via {@link #isStatInfoOutdated()}
 * whether the Index itself is outdated.
 */
public class IndexStatusScanner implements IndexAccess {

  /**
   * dumpDifference writes only to this logger, and only runs when the path is traced and this
   * logger has trace enabled.
   */
  private final static Logger2 log = LogFactory.getLogger("norterex.status.index");
  private final static Logger2 dumpLog = LogFactory.getLogger("norterex.status.index.dump");

  /**
   * Each setting reads its refresh.* key first, then falls back to the statusscanner.* key, then
   * to false. When this one is true, getModification goes on to a content comparison even when the
   * stat comparison found nothing.
   */
  private final static boolean forceContentComparison = Defaults.get(
      "refresh.forceContentComparison",
      Defaults.get("statusscanner.force-content-comparison", false));
  /**
   * When false, timesEqual ignores the millisecond part of a time whenever the other side has
   * none.
   */
  private final static boolean exactTimestampComparison = Defaults.get(
      "refresh.exactTimestampComparison",
      Defaults.get("statusscanner.exact-timestamp-comparison", false));
  /**
   * Read once at class load. When false, computeChangeFlags reports index entries flagged
   * assume-valid as unchanged without looking at the working tree.
   */
  static final boolean checkAssumeUnchangedFiles = new @QPropDescB(key = "refresh.checkAssumeUnchangedFiles", def = true,
      desc = "By default, NorteRex will check whether 'assume-unchanged' files are really " +
             "unchanged or not. To disable this check, set the option to `false`.") RefreshCheckAssumeUnchangedProp()
      .value();
  /**
   * Only the one path equal to this normalized setting gets trace output; see isTraced.
   */
  private final static String traceFilter = PathUtils.normalize(Defaults.get("statusscanner.trace", ""));

  /**
   * Creates a new scanner.
   *
   * @param progressContext context with access to the Index
   * @param repository      the repository to operate on
   * @param fileSystem      the file system used for the repository, required for resolving
   *                        submodules with separate Git directories
   * @return the created object
   */
  @SneakyThrows
  public static IndexStatusScanner create(IndexSnapshot2 progressContext, Repository repository, FS fileSystem) {
    // Kept for isRacy, which compares it with each entry's recorded modification time.
    long indexTimestamp = IoUtil.lastModified(repository.getIndexFile().toPath());
    // resolve returns null when HEAD cannot be resolved, for example on an unborn branch;
    // walkIndex then walks the index without a HEAD tree.
    ObjectId headId = repository.resolve(Constants.HEAD);
    return new IndexStatusScanner(progressContext.getDirCache(), indexTimestamp, headId, fileSystem);

  }

  /**
   * Classifies which of the stages 1 to 3 are present in the Index for the specified entry.
   *
   * @param node a tree node, as provided by the Index walk
   * @return the classification; {@code null} if none of the stages 1 to 3 is present
   */
  @Nullable
  public static ChangeKind2 classifyFlags(@NotNull NodeView node) {
    // walkIndex builds stage as a bit set in which stage n sets bit 1 << n, so stage 0 is bit 1
    // and stages 1 to 3 are bits 2, 4 and 8. An entry without an index id counts as having no
    // stages. Example: a conflict with stages 1 and 3 gives 2 | 8 = 10, so stage1 and stage3 hold
    // and the result is CTIME_AND_MODE.
    int stages = node.getIndexId() != null ? node.getStage() : 0;
    boolean stage1 = (stages & 2) > 0;
    boolean stage2 = (stages & 4) > 0;
    boolean stage3 = (stages & 8) > 0;
    if (stage1) {
      if (stage2) {
        if (stage3) {
          return ChangeKind2.ALL;
        }
        return ChangeKind2.CTIME_AND_EXTRA;
      }
      if (stage3) {
        return ChangeKind2.CTIME_AND_MODE;
      }
      return ChangeKind2.CTIME;
    }
    if (stage2) {
      if (stage3) {
        return ChangeKind2.EXTRA_AND_MODE;
      }
      return ChangeKind2.EXTRA;
    }
    if (stage3) {
      return ChangeKind2.MODE;
    }
    return null;
  }

  /**
   * Converts the specified entry's {@link NodeView#getStage() stage} and modification to a {@link ChangeType}.
   *
   * @param node a tree node, as provided by the Index walk
   * @return the change kind or {@code null} if the entry is neither part of the Index nor of HEAD
   */
  @Nullable
  public static ChangeType classifyChange(@NotNull NodeView node) {
    ObjectId indexId = node.getIndexId();
    // This is the same bit set, so the value 1 means stage 0 only. Any value above 1 carries a bit
    // for stage 1, 2 or 3 and takes precedence over the modification. Example: stages 2 and 3 give
    // 4 | 8 = 12, which yields CONFLICT.
    int stage = indexId != null ? node.getStage() : 0;
    Modification modification = node.getModification();

    if (stage > 1) {
      return ChangeType.CONFLICT;
    }
    if (modification == Modification.modified) {
      return ChangeType.MODIFIED;
    }
    if (modification == Modification.added) {
      return ChangeType.ADDED;
    }
    if (modification == Modification.intentToAdd) {
      return ChangeType.INTENT_TO_ADD;
    }
    if (modification == Modification.removed) {
      return ChangeType.REMOVED;
    }
    // Reached only when none of the four modifications above is set. A path with neither an index
    // id nor a tree id gives null; a path with either id gives DELETED.
    if (indexId == null && node.getTreeId() == null) {
      return null;
    }
    return ChangeType.DELETED;
  }

  static {
    // Logged once at class load, because forcing makes every entry go through a content
    // comparison.
    if (forceContentComparison) {
      log.warn("Content comparison is forced!");
    }
  }

  /**
   * Shared lookup that getIndexEntry refills. addEntry resets its root on each call, so it only
   * ever reflects the most recent path.
   */
  private final PathLookup entries = new PathLookup();
  private final DirCache dirCache;
  private final long indexTimestamp;
  private final ObjectId headId;
  private final FS fileSystem;
  /**
   * Wraps dirCache; walkIndex stores per-entry information in it and reads cached object ids back
   * from it.
   */
  private final DirCacheIndex dirCacheHelper;

  /**
   * This field and the ones below stay unset until init runs; getModification and the lookups
   * depend on them.
   */
  private ChangeChecker workTreeSource;
  private boolean recordAll;
  private boolean inspectEol;
  private Repository repository;
  private EolConverter eolConverter;
  /**
   * Null until walkIndex has run. isAvailable, addListener and every path lookup depend on it.
   */
  StatusTree walkResults;

  private boolean gitCompatible;
  private Path workTreePath;
  private boolean fileModeSupported;
  private boolean symlinksSupported;
  private boolean trustCTime;

  /**
   * Set by getModification when an entry's content matches the index although its stat data
   * flagged a change. Nothing in this class clears it.
   */
  private boolean statInfoOutdated;

  /**
   * Private; instances come from create, which derives the timestamp and HEAD id from the
   * repository.
   */
  private IndexStatusScanner(DirCache dirCache, long indexTimestamp, ObjectId headId, FS fileSystem) {
    this.dirCache = dirCache;
    this.dirCacheHelper = new DirCacheIndex(dirCache);
    this.indexTimestamp = indexTimestamp;
    this.headId = headId;
    this.fileSystem = fileSystem;
  }

  /**
   * Walks the Index for the entries.
   *
   * @param workTreeSource  a source for working tree information
   * @param gitCompatible   a boolean that determines whether the scan mode is intended to provide
   *                        the same result as with C Git.
   * @param inspectEol      a boolean indicating whether EOL settings are inspected
   * @param monitor         a progress monitor
   * @param scanListener    a listener notified when the walk starts and when it has finished
   * @param repository      a repository instance
   * @param recordAll       a flag indicating whether erroneous paths are recorded, too
   */
  public void init(ChangeChecker workTreeSource, boolean recordAll,
                   boolean gitCompatible, boolean inspectEol, Repository repository,
                   ProgressMonitor3 monitor, ScanListener scanListener) throws IOException {
    // A bare repository has no working tree to compare against.
    Assertions.check(!repository.isBare());

    this.workTreeSource = workTreeSource;
    this.recordAll = recordAll;
    this.repository = repository;
    this.workTreePath = repository.getWorkTree().toPath();
    // Each of the three core options is treated as true when it is not configured.
    this.fileModeSupported = RepoConfig.getBooleanConfig(repository, "core", "filemode", true);
    this.symlinksSupported = RepoConfig.getBooleanConfig(repository, "core", "symlinks", true);
    this.trustCTime = RepoConfig.getBooleanConfig(repository, "core", "trustCTime", true);
    eolConverter = new EolConverter(repository, RepoConfig.isAutoCrlfEnabled(repository));
    this.gitCompatible = gitCompatible;
    this.inspectEol = inspectEol;

    // The walk must come last, because walkIndex logs fileModeSupported and calls eolConverter,
    // which are set above.
    walkIndex(workTreeSource, repository, monitor, scanListener);
  }

  /**
   * Passes the results of the Index walk to the specified visitor.
   *
   * @param visitor the visitor
   */
  public void addListener(NodeVisitor visitor) {
    // Only valid after init, since walkResults is null before the walk.
    walkResults.visitAll(visitor);
  }

  /**
   * Returns the {@link ModifiedInfo} of the specified path.
   *
   * @param indexEntry the path to check
   * @param treeEntry  the tree entry of the path to check
   * @return the modification, or {@code null} if the path is not part of the Index or is unchanged
   * @throws GitException in case of problems
   */
  @Nullable
  public ModifiedInfo getModification(@NotNull NodeView indexEntry, @NotNull WorkTreeEntry treeEntry, ProgressMonitor3 monitor) throws GitException {
    final RepoPath path = indexEntry.getPath();
    if (isTraced(path)) {
      log.trace(path + ": get modifications (autocrlf=" + eolConverter.getAutoCrlf() +
                ";inspectEol=" + inspectEol +
                ";gitCompatibleMode=" + gitCompatible +
                ";fileModeSupported=" + fileModeSupported +
                ";symlinksSupported=" + symlinksSupported +
                ";trustCTime=" + trustCTime + ")");
    }
    try {
      // Paths present only in HEAD have no index id, so there is no working-tree comparison for
      // them and the result is null.
      ObjectId indexId = indexEntry.getIndexId();
      if (indexId == null) {
        if (isTraced(indexEntry.getPath())) {
          log.trace(indexEntry.getPath() + ": indexId=null");
        }
        return null;
      }
      // The result is a bit set whose bits the trace messages name: 0x01 mtime, 0x02 ctime, 0x08
      // mode, 0x20 data and 0x40 type.
      int changeFlags = computeChangeFlags(indexEntry, treeEntry, fileModeSupported, symlinksSupported, trustCTime,
                                           indexTimestamp, eolConverter, monitor, workTreePath, fileSystem);
      // If no stat bit is set, the entry counts as unchanged without reading content, unless
      // content comparison is forced.
      if (changeFlags == 0 && !forceContentComparison) {
        if (isTraced(path)) {
          log.trace(path + ": unchanged");
        }
        return null;
      }

      // Only evaluated for entries whose index differs from HEAD. It is true when the working tree
      // matches HEAD's mode and content, meaning the working tree holds the HEAD version again.
      boolean equalHead = indexEntry.getTreeId() != null &&
                          indexEntry.getModification() == Modification.modified &&
                          checkChanged(indexEntry, treeEntry, fileModeSupported, symlinksSupported, eolConverter, path, monitor) == Modified.FALSE;
      if (isTraced(indexEntry.getPath())) {
        log.trace(indexEntry.getPath() + ": equalHead=" + equalHead);
      }

      boolean dataModification = (changeFlags & 0x20) != 0;
      boolean modeModification = (changeFlags & 0x08) != 0;
      boolean typeModification = (changeFlags & 0x40) != 0;

      if (isTraced(path)) {
        log.trace(path + ": dataChanged=" + dataModification);
        log.trace(path + ": modeChanged=" + modeModification);
        log.trace(path + ": typeChanged=" + typeModification);
      }

      // A type change, such as a file replaced by a directory, is reported as a content and type
      // change without hashing anything.
      if (typeModification) {
        return buildModification(Modified.TRUE, true, false, modeModification, true, equalHead, path);
      }
      // For a submodule, the data bit comes from comparing the submodule's HEAD with the recorded
      // commit, so there is no file content to hash.
      if (dataModification && indexEntry.getIndexFileMode() == FileMode.GITLINK) {
        if (isTraced(path)) {
          log.trace(path + ": dataChanged, GITLINK");
        }
        return buildModification(Modified.TRUE, true, false, false, false, equalHead, path);
      }

      // In gitCompatible mode, a data bit on a non-empty index entry keeps the entry modified even
      // when its content hashes equal. Entries recorded with size 0 are excluded.
      boolean modifiedForced = dataModification && indexEntry.getIndexFileSize() != 0 && gitCompatible;
      // Hashes the working-tree content and compares it with the index blob, giving TRUE, FALSE,
      // or INACCESSIBLE when the file cannot be read.
      Modified modification = checkContent(treeEntry, indexId, eolConverter, treeEntry.getType(), path, monitor);
      boolean regular = isRegularFile(indexEntry.getIndexFileMode());
      boolean binary = TriState.FALSE.equals(treeEntry.getContent().getText());
      // isModeChanged is checked again because computeModeFlags sets the mode bit only for regular
      // index entries. Example: a symlink in the index that is now a regular file, with
      // core.symlinks on, is caught here.
      modeModification = modeModification ||
                         isModeChanged(treeEntry, indexEntry.getIndexFileMode(), fileModeSupported, symlinksSupported);
      if (isTraced(path)) {
        log.trace(path + ": modifiedForced=" + modifiedForced);
        log.trace(path + ": modification=" + modification);
        log.trace(path + ": regularFile=" + regular);
        log.trace(path + ": binary=" + binary);
        log.trace(path + ": modeModified=" + modeModification);
      }
      // Equal content means the stat data in the index is stale. For non-regular entries, the
      // content result is passed on as it is.
      if (modification == Modified.FALSE || !regular) {
        if (modification == Modified.FALSE) {
          statInfoOutdated = true;
          if (isTraced(path)) {
            log.trace(path + ": statInformationOutdated");
          }
        }
        // A forced modification still does not override a read failure, which stays INACCESSIBLE.
        if (modifiedForced && modification != Modified.INACCESSIBLE) {
          modification = Modified.TRUE;
        }
        if (isTraced(path)) {
          log.trace(path + ": modification=" + modification);
        }
        return createModification(modification, modeModification, equalHead, treeEntry, indexId, binary, regular, monitor, path);
      }
      // Dumps only for regular files whose content differs, and only when the path is traced and
      // the dump logger traces.
      if (isTraced(path) && dumpLog.isTraceEnabled()) {
        dumpDifference(workTreePath, fileSystem, indexId, path, treeEntry);
      }
      return createModification(modification, modeModification, equalHead, treeEntry, indexId, binary, regular, monitor, path);
    }
    catch (java.io.UncheckedIOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Checks whether the Index is outdated, i.e. whether some stat information is out of sync.
   * <p/>
   * This method is only valid after {@link #getModification(NodeView,
   * WorkTreeEntry, ProgressMonitor3)} has been used for all entries.
   *
   * @return outdated or not
   */
  public boolean isStatInfoOutdated() {
    return statInfoOutdated;
  }

  @NotNull
  CachedPathMatcher newWorkTreeIterator() {
    // A new matcher is created on each call; addEntry uses it to check that a requested path lies
    // within the work-tree source.
    return new CachedPathMatcher(workTreeSource);
  }

  @Override
  @NotNull
  public PathLookup getIndex(@NotNull RepoPath path) {
    // Each call returns a fresh lookup, unlike getIndexEntry, which reuses the shared one.
    return collectEntries(path);
  }

  @NotNull
  PathLookup collectEntries(@NotNull RepoPath selectedPath) {
    PathLookup entries = new PathLookup();
    addEntry(selectedPath, entries);
    return entries;
  }

  @Nullable
  NodeView getIndexEntry(@NotNull RepoPath path, boolean selected) {
    // Refills the shared entries field, so a node returned by an earlier call should not be
    // expected to stay in the lookup.
    addEntry(path, entries);
    return entries.getVisibleNode(selected);
  }

  @NotNull
  EolConverter getEolConverter() {
    return eolConverter;
  }

  @NotNull
  DirCache getDirCache() {
    return dirCache;
  }

  @NotNull
  DirCacheIndex getDirCacheHelper() {
    return dirCacheHelper;
  }

  @Nullable
  ObjectId getHeadId() {
    return headId;
  }

  /** The repository given to init. */
  @NotNull
  Repository getRepository() {
    return repository;
  }

  /** Whether the index has been walked, so entries can be looked up. */
  boolean isAvailable() {
    return walkResults != null;
  }

  @SneakyThrows
  private void walkIndex(ChangeChecker workTreeSource, Repository repository, ProgressMonitor3 monitor, ScanListener scanListener) {
    // Cancellation is only checked here; the walk loop below does not look at the monitor.
    if (monitor.isCancelled()) {
      throw new CancelledException();
    }

    // onFinish is only reached when the walk completes; an exception anywhere in between skips it.
    scanListener.onStart();
    try (ObjectReader reader = repository.newObjectReader()) {
    Path workDir = repository.getWorkTree().toPath();
    long time = System.currentTimeMillis();
    log.debug("Starting index walk for " + workDir +
              " (fileModeSupported=" + fileModeSupported +
              ";autocrlf=" + eolConverter.getAutoCrlf() + ")");

    // Each walk replaces the previous results entirely.
    walkResults = new StatusTree();

    RevTree headTree = null;
    if (headId != null) {
      // A HEAD id that does not parse as a commit is an error; it is not treated as an empty tree.
      RevCommit headCommit = RepoConfig.parseCommitOrNull(reader, headId);
      if (headCommit == null) {
        throw new GitException("HEAD points to invalid commit '" + headId + "'.");
      }
      headTree = headCommit.getTree();
    }
    // Tree 0 is the index and tree 1, when present, is the HEAD tree. Code below reads tree 1 only
    // when headTree is set.
    TreeWalk treeWalk = new TreeWalk(reader);
    treeWalk.addTree(new DirCacheIterator(dirCache));
    if (headTree != null) {
      treeWalk.addTree(headTree);
    }
    treeWalk.setRecursive(true);
    PathPool pathDecoder = new PathPool();
    // The filter decides which paths the walk visits, consulting this scanner and the work-tree
    // source. Raw paths are decoded through the same pool used below.
    treeWalk.setFilter(new IgnoreAwareTreeFilter(this, workTreeSource, pathDecoder));
    while (treeWalk.next()) {
      ObjectId objectId = treeWalk.getObjectId(0);
      // A zero id at tree 0 means the index has no entry at this path.
      ObjectId indexId = nullIfZero(objectId);
      DirCacheEntry cacheEntry = null;
      if (indexId != null) {
        DirCacheIterator dirCacheIterator = treeWalk.getTree(0, DirCacheIterator.class);
        cacheEntry = dirCacheIterator.getDirCacheEntry();

        // If dirCacheHelper already holds an id for this entry, it must equal the walk's id, and
        // that cached instance is kept.
        ObjectId cacheId = dirCacheHelper.getObjectId(cacheEntry);
        if (cacheId != null) {
          Assertions.check(AnyObjectId.isEqual(indexId, cacheId));
          indexId = cacheId;
        }
      }
      // treeId is chosen by ObjectIds.select from the index id and HEAD's id; HEAD's side is null
      // when there is no HEAD tree or its id is zero.
      ObjectId treeId = ObjectIds.select(
        indexId,
        headTree != null ? nullIfZero(treeWalk.getObjectId(1)) : null);
      RepoPath repoPath = pathDecoder.decode(
        treeWalk.getRawPath(), treeWalk.getPathLength());
      RepoPath parentPath = repoPath.getParentPath();
      String name = repoPath.getName();
      StatusNode node = walkResults.resolveNode(repoPath, parentPath, name);
      FileMode treeMode = headTree != null ? treeWalk.getFileMode(1) : null;
      if (treeId != null) {
        node.setTreeState(treeId, treeMode);
      }
      // With no index entry the path exists only in HEAD. It is marked removed unless HEAD has a
      // directory there.
      if (indexId == null) {
        // only present in HEAD
        if (treeMode != FileMode.TREE) {
          node.setModification(Modification.removed);
        }
        continue;
      }

      dirCacheHelper.setEntryInfo(cacheEntry, repoPath, objectId);
      FileMode indexMode = treeWalk.getFileMode(0);
      // Example: stage 0 gives bit 1 and stage 2 gives bit 4.
      int stageFlag = 1 << cacheEntry.getStage();
      // The node already has index state, so this is another stage of the same path, as in a
      // conflict, and its bit is added. Seeing the same stage bit twice for one node aborts the
      // walk through throwDuplicateEntry.
      if (node.getIndexId() != null) {
        int stage = node.getStage();
        if ((stage & stageFlag) != 0) {
          throwDuplicateEntry(repository.getIndexFile().toPath(), node.getPath(), treeWalk.getRawPath());
        }
        stage |= stageFlag;
        node.setStage(stage);
      }
      else {
        // The first entry seen for a path supplies all stat data. Later stages only add stage
        // bits.
        boolean assumeUnchanged = cacheEntry.isAssumeValid();
        long cacheModified = cacheEntry.getLastModifiedInstant().toEpochMilli();
        long cacheTime = cacheEntry.getCreationTime();
        int cacheSize = cacheEntry.getLength();
        boolean intentToAdd = cacheEntry.isIntentToAdd();

        node.setIndexState(indexId, indexMode, stageFlag, assumeUnchanged, cacheEntry.isSkipWorkTree(),
                           cacheModified, cacheTime, cacheSize);
        // With no HEAD counterpart, the entry is added or intent-to-add. A different id or mode
        // from HEAD makes it modified; otherwise no modification is set.
        if (treeId == null) {
          node.setModification(intentToAdd ? Modification.intentToAdd : Modification.added);
        }
        else if (!treeId.equals(indexId) || !treeMode.equals(indexMode)) {
          node.setModification(Modification.modified);
        }
      }
    }
    // Called after every path has been resolved into the tree.
    walkResults.finish();
    log.debug("Index walk for " + workDir + " finished (" + (System.currentTimeMillis() - time) + "ms)");
    scanListener.onFinish();
    }
  }

  @Nullable
  private ModifiedInfo createModification(Modified modified, boolean modeModified, boolean equalHead,
                                          WorkTreeEntry treeEntry, ObjectId indexId, boolean binary,
                                          boolean regular, ProgressMonitor3 monitor, RepoPath path) {
    // The detailed EOL inspection runs only for changed content with inspectEol on. Otherwise the
    // content flag is simply whether modified is not FALSE.
    if (modified == Modified.TRUE && inspectEol) {
      boolean wtModified = false;
      boolean wtEolModified = false;
      // A missing working-tree file leaves both the content and EOL flags false.
      if (!treeEntry.exists()) {
        if (isTraced(path)) {
          log.trace(path + ": createModification: no file");
        }
        // do nothing, wtModified is false
      }
      else if (binary || !regular) {
        if (isTraced(path)) {
          log.trace(path + ": createModification: binary=" + binary + ", regularFile=" + regular);
        }
        wtModified = true;
      }
      else {
        try {
          StreamSource reader = treeEntry.getContent().openReader(isTraced(path) ? log : null);
          if (reader == null) {
            log.warn("No reader for " + treeEntry.getPath());
            return buildModification(modified, true, false, modeModified, false, equalHead, path);
          }

          // id hashes the working file as computeId produces it. idBinary and idHead pass through
          // WrappedStreamSource alike, so the working file and the index blob are hashed the same
          // way before being compared.
          ObjectId id = eolConverter.computeId(reader, monitor);
          ObjectId idBinary = eolConverter.computeId(new WrappedStreamSource(reader), monitor);

          ObjectLoader loader = repository.open(indexId);
          ObjectId idHead = null;
          if (loader != null) {
            idHead = eolConverter.computeId(new WrappedStreamSource(new ObjectLoaderSource(this, loader)), monitor);
          }

          if (isTraced(path)) {
            log.trace(path + ": createModification: wtCanonicalId=" +
                      (idBinary != null ? idBinary.getName() : "<null>") +
                      ", indexCanonicalId=" + (idHead != null ? idHead.getName() : "<null>"));
          }

          wtModified = !Objects.equals(idBinary, idHead);

          if (isTraced(path)) {
            log.trace(path + ": createModification: wtId=" +
                      (id != null ? id.getName() : "<null>") +
                      ", indexId=" + (indexId != null ? indexId.getName() : "<null>"));
          }

          // this also checks whether EOL settings changed
          wtEolModified = !Objects.equals(id, indexId);
        }
        catch (IOException e) {
          // A read failure turns the result into INACCESSIBLE. Both flags are still false at this
          // point, since no IOException can occur after they are assigned.
          modified = Modified.INACCESSIBLE;
        }
      }

      return buildModification(modified, wtModified, wtEolModified, modeModified, false, equalHead, path);
    }

    if (isTraced(path)) {
      log.trace(path + ": createModification: modification=" + modified + ", inspectEol=" + inspectEol);
    }

    return buildModification(modified, modified != Modified.FALSE, false, modeModified, false, equalHead, path);
  }

  private void addEntry(@NotNull RepoPath selectedPath, @NotNull PathLookup entries) {
    // The root is set before the check. A path the matcher rejects means the lookup and the
    // work-tree source disagree, which is reported as a ConsistencyException.
    entries.setRoot(selectedPath);
    if (!newWorkTreeIterator().matches(selectedPath)) {
      throw new ConsistencyException(selectedPath + "\n" + workTreeSource);
    }
    // recordAll decides whether erroneous paths are recorded as well.
    walkResults.visitPath(selectedPath, recordAll, entries);
    entries.sortMatches();
  }

  @Nullable
  private static ObjectId nullIfZero(@Nullable ObjectId id) {
    // JGit reports a missing tree entry as the zero id, so null and zero both map to null.
    return id == null || ObjectId.zeroId().equals(id) ? null : id;
  }

  @Nullable
  private static ModifiedInfo buildModification(Modified modification,
                                                boolean modifiedContent, boolean modifiedEol, boolean fileModeChanged,
                                                boolean fileTypeChanged, boolean equalHead, RepoPath path) {
    if (isTraced(path)) {
      log.trace(path + ": getModification: modification=" + modification +
                ", modifiedContent=" + modifiedContent +
                ", modifiedEol=" + modifiedEol +
                ", fileMode=" + fileModeChanged +
                ", fileType=" + fileTypeChanged +
                ", equalHead=" + equalHead);
    }

    // Both TRUE and INACCESSIBLE count as modified; INACCESSIBLE is also passed on as its own
    // flag.
    return ModifiedInfo.create(modification != Modified.FALSE, modifiedContent, modifiedEol,
                               fileModeChanged, fileTypeChanged, equalHead, modification == Modified.INACCESSIBLE);
  }

  /**
   * Always throws. The message names the index file and the path and appends the raw path bytes.
   */
  private static void throwDuplicateEntry(Path indexFile, RepoPath path, byte[] rawPath) throws IOException, GitException {
    StringBuilder builder = new StringBuilder();
    builder.append("The Index file ").append(indexFile).
      append(" contains multiple entries for file '").
      append(path.getPathString()).append("'.").append("\n\n").
      append("Refer to the [http://www.vendor.example/howtos?source=app&page=trouble-shooting.index-with-filename-in-different-encodings NorteRex HowTos] for details on how to resolve this problem.");
    builder.append("\n\n").append("Raw bytes: ");
    PathUtils.readStream(new ByteArrayInputStream(rawPath), builder);
    throw new GitException("The Index contains the same file twice, but with different encoding.", builder.toString());
  }

  private static Modified checkChanged(NodeView indexEntry, WorkTreeEntry fileEntry, boolean fileModeSupported, boolean symlinksSupported, EolConverter eolConverter, RepoPath path, ProgressMonitor3 monitor) {
    // Compares the working tree with HEAD's mode and id rather than the index's, which gives
    // equalHead in getModification.
    FileMode headFileMode = indexEntry.getTreeFileMode();
    FileType wtType = fileEntry.getType();
    if (isModeChanged(fileEntry, headFileMode, fileModeSupported, symlinksSupported)) {
      return Modified.TRUE;
    }
    return checkContent(fileEntry, indexEntry.getTreeId(), eolConverter, wtType, path, monitor);
  }

  private static Modified checkContent(WorkTreeEntry fileEntry, ObjectId indexId, EolConverter eolConverter, FileType wtType, RepoPath path, ProgressMonitor3 monitor) {
    if (log.isDebugEnabled()) {
      log.debug("Checking content for " + fileEntry.getPath());
    }
    ObjectId indexOid;

    ContentInfo contentInfo = fileEntry.getContent();
    if (isTraced(path)) {
      log.trace(path + ": content check (text=" + contentInfo.getText() +
                ";deflateIdent=" + contentInfo.getDeflateIdent() + ")");
    }

    try {
      if (wtType == FileType.FILE) {
        // For regular files, EolConverter computes the id from the content information, and is
        // also given the index id.
        indexOid = eolConverter.computeId(contentInfo, indexId, monitor, isTraced(path) ? log : null);
      }
      else if (wtType == FileType.SYMLINK) {
        String linkTarget = fileEntry.getLinkTarget();
        if (linkTarget == null) {
          // A symlink whose target cannot be read counts as unchanged.
          return Modified.FALSE;
        }
        if (Platform.isWindows()) {
          // Git links are always in POSIX format
          linkTarget = linkTarget.replace('\\', '/');
        }
        // Git stores a symlink as a blob holding its target path, here encoded as UTF-8.
        byte[] contents = linkTarget.getBytes(StandardCharsets.UTF_8);
        indexOid = eolConverter.computeId(new ByteContentSource(contents), monitor);
      }
      else {
        // Directories and other types count as unchanged content; type differences are handled by
        // the mode checks.
        return Modified.FALSE;
      }
    }
    catch (IOException e1) {
      if (log.isDebugEnabled()) {
        log.debug(fileEntry.getPath() + "' content is inaccessible");
      }
      return Modified.INACCESSIBLE;
    }

    // Objects.equals treats a null computed id as different from a non-null index id.
    boolean modified = !Objects.equals(indexOid, indexId);
    if (modified && log.isDebugEnabled()) {
      log.debug(fileEntry.getPath() + "' differs in content" +
                "; new: " + indexOid + ", old: " + indexId);
    }
    return modified ? Modified.TRUE : Modified.FALSE;
  }

  private static void dumpStream(String prefix, InputStream stream) throws IOException {
    StringBuilder builder = new StringBuilder();
    builder.append(prefix);
    builder.append(" ");
    PathUtils.readStream(stream, builder);
    dumpLog.trace(builder.toString());
  }

  @SneakyThrows
  private static void dumpDifference(Path workTreePath, FS fs, ObjectId indexId, RepoPath file, WorkTreeEntry treeEntry) {
    // Opens a separate repository from the work tree path, closed when the dump ends; any I/O
    // error becomes a GitException.
    try (Repository repository = new FileRepositoryBuilder().setWorkTree(workTreePath.toFile()).setFS(fs).build()) {
      ObjectLoader loader = repository.open(indexId);
      if (loader == null) {
        throw new GitException("blob " + indexId + "found but could not be loaded");
      }
      dumpStream("Index (blob)        : ", new ByteArrayInputStream(loader.getBytes()));
      // The blob is logged both as text and as hex.
      dumpLog.trace("                       " + PathUtils.toHexString(loader.getBytes()));

      Path fileDir = RepoPath.resolve(workTreePath, file);
      if (Files.isRegularFile(fileDir)) {
        try (InputStream workTreeStream = Files.newInputStream(fileDir)) {
          dumpStream("Working tree        : ", workTreeStream);
        }
      }
      else {
        dumpLog.trace("Working tree: <missing>");
      }

      // The third dump shows the content as the entry's reader supplies it. notNull fails if the
      // entry offers no reader.
      byte[] data = Assertions.notNull(treeEntry.getContent().openReader(isTraced(file) ? log : null)).read(inputStream -> {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        StreamUtil.copy(inputStream, outputStream);
        return outputStream.toByteArray();
      });
      dumpStream("Working tree (clean): ", new ByteArrayInputStream(data));
      dumpLog.trace("                       " + PathUtils.toHexString(data));
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  private static boolean isModeChanged(WorkTreeEntry fileEntry, FileMode headOrIndexFileMode, boolean fileModeSupported, boolean symlinksSupported) {
    final FileMode wtFileMode = getWorkTreeMode(fileEntry);
    final boolean modeChanged;
    if (isRegularFile(headOrIndexFileMode)) {
      // For a regular index mode, mode differences count only when core.filemode is on. Example:
      // with core.filemode false, a file that gained the executable bit is not reported here.
      modeChanged = fileModeSupported && wtFileMode != headOrIndexFileMode;
    }
    else if (headOrIndexFileMode == FileMode.SYMLINK) {
      // A symlink replaced by a regular file counts only when core.symlinks is on, since without
      // it Git checks links out as plain files. Any other replacement, such as a directory, always
      // counts.
      modeChanged = wtFileMode != FileMode.SYMLINK && (symlinksSupported || !isRegularFile(wtFileMode));
    }
    else {
      // For any other mode, such as a gitlink, any difference in mode bits counts.
      modeChanged = (wtFileMode.getBits() ^ headOrIndexFileMode.getBits()) != 0;
    }
    return modeChanged;
  }

  private static int computeChangeFlags(NodeView indexEntry, WorkTreeEntry fileEntry,
                                        boolean fileModeSupported, boolean symlinksSupported, boolean trustCTime, long indexTimestamp,
                                        EolConverter eolConverter, ProgressMonitor3 monitor, Path workingTreeDir, FS fileSystem) {
    RepoPath path = indexEntry.getPath();
    // isIndexValid carries the entry's assume-valid flag; by default such entries are still
    // checked.
    boolean assumeUnchanged = indexEntry.isIndexValid();
    if (assumeUnchanged && !checkAssumeUnchangedFiles) {
      if (isTraced(path)) {
        log.trace(path + ": assume valid");
      }
      return 0;
    }
    if (indexEntry.getModification() == Modification.intentToAdd) {
      if (isTraced(path)) {
        log.trace(path + ": intent to add");
      }
      // 0x68 is 0x40 | 0x20 | 0x08, so an intent-to-add entry always counts as changed and never
      // skips the content path.
      return 0x68; // DATA_CHANGED, TYPE_CHANGED, MODE_CHANGED
    }

    int changeFlags = computeModeFlags(indexEntry, fileEntry, trustCTime, fileModeSupported, symlinksSupported, workingTreeDir, fileSystem);
    if (changeFlags != 0 && isTraced(path)) {
      log.trace(path + ": changed=" + changeFlags);
    }

    // The stat data matched, but the index was written no later than the file's recorded mtime, so
    // an edit within the same timestamp could be hidden. The content is hashed, and any result
    // other than FALSE, including INACCESSIBLE, sets the data bit.
    if (changeFlags == 0 && isRacy(indexEntry, indexTimestamp)) {
      if (isTraced(path)) {
        log.trace(path + ": racy");
      }

      Modified modified = checkContent(fileEntry, indexEntry.getIndexId(), eolConverter, fileEntry.getType(), path, monitor);
      if (modified != Modified.FALSE) {
        changeFlags |= 0x20;
        if (isTraced(path)) {
          log.trace(path + ": DATA_CHANGED, content changed; indexId=" + indexEntry.getIndexId());
        }
      }
    }
    return changeFlags;
  }

  private static int computeModeFlags(NodeView indexEntry, WorkTreeEntry fileEntry, boolean trustCTime,
                                      boolean fileModeSupported, boolean symlinksSupported, Path workingTreeDir, FS fileSystem) {
    int changeFlags = 0;
    FileMode wtFileMode = getWorkTreeMode(fileEntry);
    FileMode indexFileMode = indexEntry.getIndexFileMode();
    RepoPath path = indexEntry.getPath();

    // For a regular index entry, the type bit is set when the working tree has no regular file,
    // and the mode bit when core.filemode is on and the modes differ. With core.filemode on, a
    // directory in place of a file sets both bits.
    if (isRegularFile(indexFileMode)) {
      if (!isRegularFile(wtFileMode)) {
        if (isTraced(path)) {
          log.trace(path + ": TYPE_CHANGED, canonicalIndexFileMode=" +
                    indexFileMode +
                    ";canonicalWorkingTreeFileMode=" +
                    wtFileMode +
                    ";indexFileMode=" +
                    indexEntry.getIndexFileMode() +
                    ";workingTreeFileMode=" +
                    getWorkTreeMode(fileEntry) +
                    ";fileModeSupported=" +
                    fileModeSupported);
        }
        changeFlags |= 0x40;
      }
      if (fileModeSupported && indexFileMode != wtFileMode) {
        if (isTraced(path)) {
          log.trace(path + ": MODE_CHANGED, canonicalIndexFileMode=" +
                    indexFileMode +
                    ";canonicalWorkingTreeFileMode=" +
                    wtFileMode +
                    ";indexFileMode=" +
                    indexEntry.getIndexFileMode() +
                    ";workingTreeFileMode=" +
                    getWorkTreeMode(fileEntry) +
                    ";fileModeSupported=" +
                    fileModeSupported);
        }
        changeFlags |= 0x08;
      }
    }
    else if (indexFileMode == FileMode.SYMLINK) {
      // The same rule as isModeChanged uses for symlinks.
      if (wtFileMode != FileMode.SYMLINK && (symlinksSupported || !isRegularFile(wtFileMode))) {
        if (isTraced(path)) {
          log.trace(path + ": TYPE_CHANGED, canonicalIndexFileMode=" +
                    indexFileMode +
                    ";canonicalWorkingTreeFileMode=" +
                    wtFileMode +
                    ";indexFileMode=" +
                    indexEntry.getIndexFileMode() +
                    ";workingTreeFileMode=" +
                    getWorkTreeMode(fileEntry) +
                    ";fileModeSupported=" +
                    fileModeSupported);
        }
        changeFlags |= 0x40;
      }
    }
    else if (indexFileMode == FileMode.GITLINK) {
      // A gitlink expects a directory; anything else is a type change. Otherwise the submodule's
      // HEAD is compared with the commit recorded in the index.
      if (wtFileMode != FileMode.TREE) {
        if (isTraced(path)) {
          log.trace(path + ": TYPE_CHANGED, canonicalIndexFileMode=" +
                    indexFileMode +
                    ";canonicalWorkingTreeFileMode=" +
                    wtFileMode +
                    ";indexFileMode=" +
                    indexEntry.getIndexFileMode() +
                    ";workingTreeFileMode=" +
                    getWorkTreeMode(fileEntry) +
                    ";fileModeSupported=" +
                    fileModeSupported);
        }
        changeFlags |= 0x40;
      }
      else if (!isSubmoduleUnchanged(RepoPath.resolve(workingTreeDir, path), indexEntry.getIndexId(), fileSystem)) {
        // the HEAD of the submodule differs from the commit recorded in the Index
        if (isTraced(path)) {
          log.trace(path + ": DATA_CHANGED, GITLINK not equal");
        }
        changeFlags |= 0x20;
      }
      // Gitlinks return here, so times and sizes are never compared for them.
      return changeFlags;
    }

    // Reached for every index mode except gitlink.
    long fileLastModified = fileEntry.getLastModified();
    long indexLastModified = indexEntry.getIndexLastModified();
    if (!timesEqual(fileLastModified, indexLastModified)) {
      changeFlags |= 0x01;
      if (isTraced(path)) {
        log.trace(path + ": MTIME_CHANGED, fileTime=" +
                  fileLastModified +
                  ", cacheTime=" +
                  indexLastModified +
                  ", exact=" +
                  exactTimestampComparison);
      }
    }

    // ctime is compared only when core.trustCTime is on.
    if (trustCTime && fileEntry.getCreationTime() != -1L && !timesEqual(fileEntry.getCreationTime(), indexEntry.getIndexTime())) {
      // a creation time of -1 means that it is not available
      changeFlags |= 0x02;
      if (isTraced(path)) {
        log.trace(path + ": CTIME_CHANGED, fileTime=" +
                  fileEntry.getCreationTime() +
                  ", cacheTime=" +
                  indexEntry.getIndexTime() +
                  ", exact=" +
                  exactTimestampComparison);
      }
    }

    int indexSize = indexEntry.getIndexFileSize();
    // The size is narrowed to int so it compares with the int size the index entry holds.
    int fileSize = (int)fileEntry.getSize();
    if (fileEntry.getType() == FileType.SYMLINK && Platform.isWindows()) {
      if (isTraced(path)) {
        log.trace(path + ": SYMLINK");
      }
      // set to usual symlink file length
      fileSize = 4096;
    }
    if (indexSize != fileSize) {
      changeFlags |= 0x20;
      if (isTraced(path)) {
        log.trace(path + ": DATA_CHANGED, fileSize=" +
                  fileEntry.getSize() +
                  ", indexSize=" +
                  indexSize);
      }

    }
    else if (indexSize == 0 && !Constants.EMPTY_BLOB_ID.equals(indexEntry.getIndexId())) {
      changeFlags |= 0x20;
      if (isTraced(path)) {
        log.trace(path + ": DATA_CHANGED (indexSize=0), fileSize=" + fileEntry.getSize());
      }
    }

    if (isTraced(path)) {
      log.trace(path + ": fileSize=" +
                fileSize +
                ", indexSize=" +
                indexSize +
                ", fileLastModified=" +
                fileLastModified +
                ", indexLastModified=" +
                indexLastModified);
    }
    return changeFlags;
  }

  /**
   * Directories map to TREE and symlinks to SYMLINK; every other type becomes an executable or
   * regular file, decided by the executable flag.
   */
  private static FileMode getWorkTreeMode(WorkTreeEntry fileEntry) {
    FileType wtType = fileEntry.getType();
    final FileMode wtFileMode;
    if (wtType == FileType.DIR) {
      wtFileMode = FileMode.TREE;
    }
    else if (wtType == FileType.SYMLINK) {
      wtFileMode = FileMode.SYMLINK;
    }
    else if (fileEntry.isExecutable()) {
      wtFileMode = FileMode.EXECUTABLE_FILE;
    }
    else {
      wtFileMode = FileMode.REGULAR_FILE;
    }
    return wtFileMode;
  }

  private static boolean isSubmoduleUnchanged(Path submoduleRootDir, ObjectId indexId, FS fileSystem) {
    try (Repository repository = new FileRepositoryBuilder().setWorkTree(submoduleRootDir.toFile()).setFS(fileSystem).build()) {
      ObjectId headId = repository.resolve(Constants.HEAD);
      // A submodule whose HEAD cannot be resolved counts as changed.
      if (headId == null) {
        return false;
      }
      CommitId headCommitId = CommitIdConverter.toCommitId(indexId);
      return Objects.equals(CommitIdConverter.toCommitId(headId), headCommitId);
    }
    catch (IOException e) {
      // Any I/O failure opening the submodule also counts as changed.
      return false;
    }
  }

  private static boolean timesEqual(long time1, long time2) {
    // Example: with time2 = 5000 and time1 = 5347, time1 is cut to 5000 and the times match. With
    // time1 = 5000 and time2 = 5347, time2 without its milliseconds is 5000, so they also match.
    // With exact comparison on, both pairs differ.
    if (!exactTimestampComparison) {
      // Strip non-detectable milliseconds
      if (time2 % 1000 == 0) {
        time1 -= time1 % 1000;
      }
      else if (time1 % 1000 == 0) {
        // Handle time2 with milliseconds which need not be equal time1
        if (time2 - (time2 % 1000) == time1) {
          return true;
        }
      }
    }
    return time1 == time2;
  }

  private static boolean isRacy(NodeView indexEntry, long indexTimestamp) {
    // the Index file is not newer than the modification time recorded for the entry
    boolean gitlink = indexEntry.getIndexFileMode() == FileMode.GITLINK;
    // Example: an index file written at 1000 and an entry with mtime 1000 is racy. An index
    // timestamp of 0 turns the check off, and gitlinks are never racy.
    return !gitlink && indexTimestamp != 0 && indexTimestamp <= indexEntry.getIndexLastModified();
  }

  private static boolean isRegularFile(FileMode fileMode) {
    return fileMode == FileMode.REGULAR_FILE || fileMode == FileMode.EXECUTABLE_FILE;
  }

  private static boolean isTraced(RepoPath path) {
    // When the filter is set, only a path equal to it is traced; every other path returns false.
    if (traceFilter == null) {
      return false;
    }
    return RepoPath.of(traceFilter).equals(path);
  }
}
