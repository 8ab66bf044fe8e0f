/*
 * Wraps a JGit repository with the state needed to bridge it to SVN. The static open methods pick
 * a working or bare root, build or accept a Repository and hand it to the private constructor. The
 * constructor calls ensureLoaded to read the SvnConfig, EOL style, Metadata, URL format and
 * RemoteList. setOpen clears config, metadata, eolStyle and urlFormat together, so after
 * reopenRepository, flush or close the next ensureLoaded rebuilds them. Reference lookups map a
 * RefPath to a RefName through the current UrlFormat before asking JGit, object writes use a
 * short-lived ObjectInserter per call, and SVN-ref bookkeeping goes to a lazily created MetaStore.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.ISVNCanceller;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/**
 * Represents a Git repository capable of working with SVN
 * <p>Use {@link #open(File, AuthProvider, RepositorySettings)}
 * to create an instance. As you've finished working with this class,
 * close it by {@link #close()} method.
 */
public class GitSvnRepository {

  /**
   * Platform path encoding, set once in the static block below: sun.jnu.encoding when present,
   * otherwise file.encoding. initialize falls back to it when no path encoding is given and the
   * settings do not ask for UTF-8.
   */
  public static final String fileEncoding;
  /**
   * Static and final, so one canceller is shared by every instance in the JVM.
   */
  public static final ISVNCanceller canceller = new SvnCancellerImpl();

  /**
   * Written into the metadata at the end of initialize. Being static, setSourceLabel changes it
   * for all instances, and it stays "?" until set.
   */
  @NotNull
  public static String sourceLabel = "?";

  public static void setSourceLabel(@NotNull final String label) {
    sourceLabel = label;
  }

  public static int openCount = 0;
  public static int closeCount = 0;

  static {
    final String enc = System.getProperty("sun.jnu.encoding");
    fileEncoding = enc != null ? enc : System.getProperty("file.encoding");
  }

  /**
   * Not final: initialize swaps it for the bare layout at the same path when it creates a new
   * repository with noForceEol.
   */
  private SvnRoot root;
  private final RepositorySettings settings;
  /**
   * Only handed on by reopen, which passes it as the fourth argument of the four-argument open.
   */
  private final boolean bare;
  private final PathMapper pathMapper;
  private final AuthProvider authProvider;
  private RemoteList remotes;
  /**
   * Replaced by reopenRepository and by initialize, and set to null by close, which uses null as
   * its already-closed check.
   */
  private Repository repository;
  /**
   * Tells setOpen(false) whether close must close the JGit repository. The flag is cleared after
   * closing so the repository is closed only once.
   */
  private boolean repositoryOpen;
  /**
   * When true the Repository belongs to the caller: setOpen(true) leaves it open, and
   * reopenRepository and initialize keep the same object instead of building a new FileRepository.
   */
  private boolean externalRepository;
  private boolean filemodeEnabled;
  /**
   * config, metadata, eolStyle and urlFormat form the cache that ensureLoaded fills and setOpen
   * clears. They are rebuilt as a group whenever any one of them is null.
   */
  private SvnConfig config;
  private Metadata metadata;
  private EolStyle eolStyle;
  private UrlFormat urlFormat;
  /**
   * workingCopy, logReader and metaStore are created on first use by their getters and kept
   * afterwards; setOpen does not reset them.
   */
  private WorkingCopy workingCopy;
  private BranchInfo branchInfo;
  private LogReader logReader;
  private MetaStore metaStore;

  /**
   * Handlers in registration order. loadUrlFormat and findUrlFormat both walk this list, so
   * LegacyUrlFormat is consulted before StandardUrlFormat.
   */
  private final List urlFormats;

  private GitProgram gitCommand;
  /**
   * Makes getGitCommand probe for a git executable at most once, even when the probe fails and
   * gitCommand stays null.
   */
  private boolean gitCommandLoaded;

  /**
   * Computed once from os.name by a lower-cased substring test, so a value such as "Windows 10"
   * matches.
   */
  private static final boolean windowsOs;

  static {
    final String osName = System.getProperty("os.name");
    windowsOs = osName != null && StringUtils.toLowerCase(osName).indexOf("windows") != -1;
  }

  @NotNull
  public static GitSvnRepository open(@NotNull final File dir, @Nullable final AuthProvider authProvider, @NotNull final RepositorySettings settings) {
    // externalCallback defaults to true on every OS except Windows.
    return open(dir, authProvider, settings, !isWindows());
  }

  @NotNull
  public static GitSvnRepository open(@NotNull final File dir, @Nullable final AuthProvider authProvider, @NotNull final RepositorySettings settings,
      final boolean externalCallback) {
    // Tries the directory as a working-copy root first and the bare layout only if that fails. If
    // neither is valid, the working-copy root is kept and a repository is still built at its git
    // dir.
    SvnRoot root = SvnRoot.of(dir);
    boolean bare = false;

    if (!root.isValid()) {
      final SvnRoot bareRoot = SvnRoot.ofBare(dir);
      bare = bareRoot.isValid();

      if (bare) {
        root = bareRoot;
      }
    }

    final FileRepository repository;
    try {
      // This instance builds the repository, so it is flagged as open and not external below,
      // which lets close and reopenRepository close it.
      repository = newFileRepository(root.getGitDir(), settings.getFS(), bare);
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }

    return new GitSvnRepository(root, authProvider, settings, externalCallback, repository, true, false, null);
  }

  @NotNull
  public static GitSvnRepository open(@NotNull final Repository repository, @NotNull final File dir, @Nullable final AuthProvider authProvider, @NotNull final RepositorySettings settings,
      final boolean repositoryOpen, final boolean externalRepository, @Nullable final GitProgram gitCommand) {
    // The root layout follows the given repository's bare flag instead of probing the directory as
    // the File-based open does.
    final SvnRoot root = repository.isBare() ? SvnRoot.ofBare(dir) : SvnRoot.of(dir);
    return new GitSvnRepository(root, authProvider, settings, !isWindows(), repository, repositoryOpen, externalRepository, gitCommand);
  }

  @NotNull
  public static FileRepository newFileRepository(final File location, final org.eclipse.jgit.util.FS fs, final boolean bare) throws IOException {
    // Sets the git dir and file-system abstraction, marks the builder bare when asked, lets
    // GitUtils.configureBuilder adjust it, and calls setup only after that, so the FileRepository
    // is built from the final options.
    final FileRepositoryBuilder builder = new FileRepositoryBuilder();
    builder.setGitDir(location);
    builder.setFS(fs);
    if (bare) {
      builder.setBare();
    }
    GitUtils.configureBuilder(builder);
    return new FileRepository(builder.setup());
  }

  /**
   * Decided from the OS alone: false on Windows, true elsewhere.
   */
  public static boolean isCaseSensitive() {
    return !isWindows();
  }

  public static boolean isWindows() {
    return windowsOs;
  }

  private GitSvnRepository(@NotNull final SvnRoot root, @Nullable final AuthProvider authProvider, @NotNull final RepositorySettings settings, final boolean bare,
                           @NotNull final Repository repository, final boolean repositoryOpen, final boolean externalRepository, @Nullable final GitProgram gitCommand) {
    // The handler list is filled before ensureLoaded hands this object to Metadata and RemoteList.
    urlFormats = new ArrayList(2);
    initUrlFormats();
    this.root = root;
    this.authProvider = authProvider;
    this.settings = settings;
    this.bare = bare;
    this.repository = repository;
    this.repositoryOpen = repositoryOpen;
    this.externalRepository = externalRepository;
    this.gitCommand = gitCommand;
    // Loads everything at once, so getters that skip ensureLoaded, such as getRemotes and
    // getRepositoryConfig, return loaded values right after construction.
    ensureLoaded();
    pathMapper = PathMapper.create(authProvider);
  }

  @NotNull
  public WorkingCopy getWorkingCopy() {
    if (workingCopy == null) {
      workingCopy = new WorkingCopyImpl(this);
    }
    return workingCopy;
  }

  @Nullable
  public BranchInfo findBranchInfo() {
    return branchInfo;
  }

  public LogReader getLogReader() {
    if (logReader == null) {
      logReader = new LogReaderImpl(this);
    }
    return logReader;
  }

  public MetaStore getMetaStore() {
    if (metaStore == null) {
      metaStore = new MetaStoreImpl(this);
    }
    return metaStore;
  }

  @NotNull
  public PathMapper getPathMapper() {
    return pathMapper;
  }

  @NotNull
  public Repository getRepository() {
    // SvnConnectionLog.ensureOpen runs on every access before the repository is handed out.
    SvnConnectionLog.ensureOpen(repository);
    return repository;
  }

  @NotNull
  public RemoteList getRemotes() {
    // Returns the list built by the last ensureLoaded without reloading it; setOpen does not clear
    // this field.
    return remotes;
  }

  @NotNull
  public SvnConfig getRepositoryConfig() {
    return config;
  }

  @NotNull
  public SvnRoot getRoot() {
    return root;
  }

  public boolean isFilemodeEnabled() {
    return filemodeEnabled;
  }

  public boolean isNotInitialized() {
    ensureLoaded();
    // Initialization is judged only by whether the index file exists on disk.
    return !repository.getIndexFile().exists();
  }

  /**
   * @return paths of all references in the repository; unsupported reference names are skipped.
   */
  @NotNull
  public Collection getRefs() {
    ensureLoaded();
    final List refs;
    try {
      // The empty prefix matches every reference JGit lists.
      refs = repository.getRefDatabase().getRefsByPrefix("");
    }
    catch (final IOException e) {
      throw new SvnException(e.getMessage(), e);
    }
    final Collection result = new ArrayList(refs.size());
    final UrlFormat urlFormat = getUrlFormat();

    // Each name is parsed and then mapped through the current UrlFormat. Names that RefName.parse
    // rejects are logged and skipped, so the result can be shorter than the JGit list.
    for (final Ref ref : (List<Ref>) refs) {
      try {
        result.add(urlFormat.toPath(RefName.parse(ref.getName())));
      }
      catch (final UnsupportedRefName ep) {
        SvnConnectionLog.getLogger().warn("Unsupported reference name '" + ref + "', skip it");
      }
    }
    return result;
  }

  /**
   * @return HEAD and the references under heads, remotes, remote-tags and tags.
   */
  @NotNull
  public Collection getBranches() {
    final Collection result = new HashSet();

    for (final RefPath path : (Collection<RefPath>) getRefs()) {
      final String s = path.getPath();
      // Prefix test on the mapped path: refs/heads/main and refs/remote-tags/v1 are kept, while
      // refs/notes/commits is dropped.
      if (s.equals("HEAD") ||
              s.startsWith(Constants.R_HEADS) ||
          s.startsWith(Constants.R_REMOTES) ||
          s.startsWith("refs/remote-tags/") ||
          s.startsWith(Constants.R_TAGS)) {
        result.add(path);
      }
    }
    return result;
  }

  @NotNull
  public Collection getFiles() {
    ensureLoaded();
    final Collection files = new LinkedList();
    final File root = getRoot().getWorkingDir();
    // Walks the working tree depth-first with an explicit stack instead of recursion.
    final Stack dirs = new Stack();
    dirs.push(root);

    while (!dirs.isEmpty()) {
      final File dir = (File) dirs.pop();
      for (final File file : FileUtils.listFiles(dir)) {
        if (file.isDirectory()) {
          dirs.push(file);
        }

        // Only regular files that the root classifies as ignore files produce an entry, and the
        // entry is built from the directory that contains the file.
        if (file.isFile() && this.root.isIgnoreFile(file)) {
          files.add(this.root.toEntry(this, dir));
        }
      }
    }

    return files;
  }

  @NotNull
  public Metadata getMetadata() {
    ensureLoaded();
    return metadata;
  }

  @NotNull
  public String getLineSeparator() {
    // CRLF on Windows, LF elsewhere. appendFile ends each message with this separator.
    return isWindows() ? "\r\n" : "\n";
  }

  @NotNull
  public String getLineFeed() {
    return "\n";
  }

  @NotNull
  public RepositorySettings getSettings() {
    return settings;
  }

  @NotNull
  public EolStyle getBranchInfo() {
    ensureLoaded();
    return eolStyle;
  }

  public boolean isExternal() {
    // Reports the remote list's compatibility mode, not the externalRepository flag.
    return remotes.isCompatibility();
  }

  public boolean hasUrlFormat() {
    // Goes through getMetadata, which reloads the cache first if it was cleared.
    return getMetadata().getUrlFormatData() != null;
  }

  public boolean hasRemotes() {
    return getRemotes().getEntries().size() > 0;
  }

  public boolean isBare() {
    // Asks the JGit repository, not this object's bare field.
    return repository.isBare();
  }

  @NotNull
  public InputStream openBlob(@NotNull final ObjectRef commit) {
    // The git program may be null here when no usable executable was found.
    return GitUtils.openStream(repository, commit, getGitCommand());
  }

  @NotNull
  public byte[] getBlobBytes(@NotNull final ObjectRef commit) {
    // Reads through JGit alone; unlike openBlob, no external git command is involved.
    return GitUtils.readBlob(repository, commit);
  }

  @NotNull
  public ObjectRef writeBlob(@NotNull final byte[] bytes) {
    return writeBlob(bytes, 0, bytes.length);
  }

  /**
   * Add blob as Git object
   * @param bytes content
   * @param offset offset
   * @param length length
   * @return reference to created object
   */
  @NotNull
  public ObjectRef writeBlob(@NotNull final byte[] bytes, final int offset, final int length) {
    // Each call gets its own inserter, and the finally block closes it whether insert succeeds or
    // throws.
    final ObjectInserter inserter;
    try {
      inserter = repository.getObjectDatabase().newInserter();
    }
    catch (final Exception e) {
      throw new SvnException(e.getMessage(), e);
    }
    final ObjectId id;  // write to Git objects
    try {
      id = inserter.insert(Constants.OBJ_BLOB, bytes, offset, length);
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      ObjectInserters.closeInserter(inserter);
    }
    // A null from ObjectRef.of becomes an exception, so callers never receive null.
    final ObjectRef objectRef = ObjectRef.of(id);
    if (objectRef == null) {
      throw new SvnException("Couldn't write a blob to the repository at " + root.getPath());
    }
    return objectRef;
  }

  /**
   * @param input input stream to read data from
   * @param blobSize size of the input stream data
   * @return reference to a created object
   */
  @NotNull
  public ObjectRef writeBlob(@NotNull final InputStream input, final long blobSize) {
    // Reads blobSize bytes from input into the object database. The input stream is not closed by
    // this method.
    final ObjectInserter inserter;
    try {
      inserter = repository.getObjectDatabase().newInserter();
    }
    catch (final Exception e) {
      throw new SvnException(e.getMessage(), e);
    }
    final ObjectId id;  // write to Git objects
    try {
      id = inserter.insert(Constants.OBJ_BLOB, blobSize, input);
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      ObjectInserters.closeInserter(inserter);
    }
    final ObjectRef objectRef = ObjectRef.of(id);
    if (objectRef == null) {
      throw new SvnException("Couldn't write a blob to the repository at " + root.getPath());
    }
    return objectRef;
  }

  public boolean isBlobReadable(@NotNull final ObjectRef ref) {
    return GitUtils.checkStream(openBlob(ref), true);
  }

  /**
   * Initialize a newly created repository with the given compatibility mode and add the given svn-remote.
   */
  public void initialize(@NotNull final RemoteSpec remote, final boolean noForceEol, final boolean compatibility, @Nullable final String pathEncoding, @NotNull final SvnLayout svnLayout) {
    ensureLoaded();
    // Encoding precedence is an explicit pathEncoding, then UTF-8 when the settings ask for it,
    // then the platform fileEncoding.
    final String encoding = pathEncoding != null ? pathEncoding : (settings.isUtf8Encoding() ? "UTF-8" : fileEncoding);
    // If remotes already exist, the requested mode must match the stored one and the call fails
    // before touching disk. If none exist, the new mode is simply recorded.
    if (remotes.getEntries().size() > 0) {
      if (remotes.isCompatibility() != compatibility) {
        throw new SvnException("The repository at " + root.getGitDir() + " already is in " + (remotes.isCompatibility() ? "compatibility" : "incompatibility") + " mode");
      }
    }
    else {
      remotes.setCompatibility(compatibility);
    }
    try {
      final ObjectDatabase database = repository.getObjectDatabase();
      // exists() tells whether the repository was already created; create and the pack limits
      // below apply only to a new one.
      final boolean inited = database.exists();
      if (!inited) {
        // For noForceEol the root becomes the bare layout at the same path and, unless the
        // repository is external, a bare FileRepository replaces the old one before create runs.
        if (noForceEol) {
          final File path = root.getPath();
          root = SvnRoot.ofBare(path);     // Git repository storage
          if (!externalRepository) {
            repository.close();
            repository = newFileRepository(path, settings.getFS(), true);
          }
          // Clears the cached config and metadata and reloads them against the new root.
          reopenRepository();
        }

        // noForceEol is passed as JGit's bare argument to create.
        repository.create(noForceEol);
      }
      final StoredConfig config = repository.getConfig();
      // These core settings are rewritten on every call, even for an existing repository. autocrlf
      // is true only on Windows with a non-simple layout.
      config.setBoolean("core", null, "autocrlf", isAutoCrlf(svnLayout));
      config.setString("core", null, "eol", isWindows() ? "crlf" : "lf");
      config.setBoolean("core", null, "filemode", settings.supportsExecutableFiles(root.getPath()));
      config.setBoolean("core", null, "symlinks", settings.supportsSymlinks(root.getPath()));
      config.setString("svn", null, "pathnameencoding", encoding);
      // turn off automatic garbage collection
      config.setBoolean("gc", null, "autodetach", false);
      config.setLong("gc", null, "auto", 0);
      if (!inited) {
        // limit pack window memory and pack size
        config.setString("pack", null, "windowmemory", "10m");
        config.setString("pack", null, "packsizelimit", "20m");
      }
      if (noForceEol) {
        // core.bare is written explicitly so the saved config agrees with the bare layout chosen
        // above.
        config.setBoolean("core", null, "bare", true);
      }

      // Nothing reaches disk until save. An IOException from create or save surfaces as
      // SvnException, and the remote is then not added.
      config.save();
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }

    // Duplicate names are rejected only after the config has been saved, so a rejected remote
    // still leaves the core settings written.
    if (remotes.findRemote(remote.getName()) != null) {
      throw new SvnException("Failed to add svn-remote \"" + remote.getName() + "\" : remote with such name already exists");
    }
    remotes.add(remote);
    // Outside the try block, config is the SvnConfig field, not the StoredConfig written
    // above. reopenRepository and ensureLoaded have refreshed it by now.
    remotes.reload(this, config, metadata);
    // The source label and the root are persisted last, after the remotes have been reloaded.
    metadata.setLabel(sourceLabel);
    root.save();
  }

  public static boolean isAutoCrlf(@NotNull SvnLayout svnLayout) {
    // Windows with a non-simple layout gives true; a simple layout, or any other OS, gives false.
    return isWindows() && !svnLayout.isSimple();
  }

  @NotNull
  public GitSvnRepository reopen(@NotNull final File path) {
    // Builds a separate instance for another path with the same auth provider and settings, and
    // leaves this one open.
    return open(path, authProvider, settings, bare);
  }

  @NotNull
  public RemoteRepository forRemote(@NotNull final RemoteSpec remote) {
    // Each call creates a new RemoteRepository that shares this object's path mapper.
    return new RemoteRepository(remote, this, pathMapper);
  }

  @Nullable
  public SvnRemoteEntry findEntry(@NotNull final SvnUrl remoteUrl, @NotNull final RemoteSpec remote) {
    final RemoteLocation location = findLocation(remoteUrl, remote);
    if (location == null) {
      return null;
    }
    return new SvnRemoteEntry(remote, location);
  }

  @Nullable
  public SvnRemoteEntry findEntry(@NotNull final SvnUrl remoteUrl) {
    // Remotes are tried in the order the RemoteList returns them, and the first one whose location
    // matches wins.
    ensureLoaded();
    final Collection entries = remotes.getEntries();
    for (final RemoteSpec remote : (Collection<RemoteSpec>) entries) {
      final RemoteLocation location = findLocation(remoteUrl, remote);

      if (location != null) {
        return new SvnRemoteEntry(remote, location);
      }
    }
    return null;
  }

  @Nullable
  public SvnRemoteEntry findEntry(@NotNull final EntryQuery query) {
    // The query picks the remote by name from the configured names and then resolves the location
    // inside it; either step can return null.
    final RemoteSpec remote = query.findRemote(getRemotes().getNames());
    if (remote == null) {
      return null;
    }
    final RemoteLocation location = query.locate(remote);
    if (location == null) {
      return null;
    }
    return new SvnRemoteEntry(remote, location);
  }

  @NotNull
  public RefTarget resolveRef(@NotNull final RefPath branchName) {
    // failResolve always throws SvnException. The throw after it exists only for Java's
    // definite-return rule and is never reached.
    final RefTarget target = lookupRef(branchName);
    if (target != null) {
      return target;
    }
    failResolve(branchName);
    throw new UnsupportedOperationException();
  }

  /**
   * @param branchName local or remote branch name
   * @return resolved reference or <code>null</code>
   */
  @Nullable
  public RefTarget lookupRef(@NotNull final RefPath branchName) {
    // Maps the path to a ref name with the current UrlFormat and then delegates to findRef.
    return findRef(getUrlFormat().toName(branchName));
  }

  /**
   * Find Git reference
   *
   * @param path branch name
   * @return resolved reference or <code>null</code>
   */
  @Nullable
  public RefTarget findRef(@NotNull final RefName path) {
    ensureLoaded();
    final Ref ref;
    try {
      // Repository.findRef also accepts abbreviated names and resolves them with JGit's search
      // order.
      ref = repository.findRef(path.getName());
    }
    catch (final IOException e) {
      // As in readRef, an IOException here is reported as an exception.
      throw SvnException.wrap(e);
    }
    if (ref == null) {
      return null;
    }
    // A symbolic ref such as HEAD yields the name of the ref it points to, not the commit, and is
    // not followed further.
    final Ref target = ref.getTarget();
    if (ref.isSymbolic()) {
      return new RefTarget(RefName.parse(target.getName()));
    }

    final ObjectId objectId = target.getObjectId();

    // A non-symbolic ref with no object id raises UnsupportedOperationException instead of
    // returning null.
    if (objectId == null) {
      throw new UnsupportedOperationException();
    }

    return new RefTarget(ObjectRef.ofObject(objectId));
  }

  /**
   * @param path local or remote branch name
   * @return Git commit resolved by {@link #findCommit(RefPath)} or throws an exception if couldn't resolve
   */
  @NotNull
  public ObjectRef resolveCommit(@NotNull final RefPath path) {
    final ObjectRef commit = findCommit(path);
    if (commit != null) {
      return commit;
    }
    failResolve(path);
    throw new UnsupportedOperationException();
  }

  /**
   * Resolves given Git reference to an object, dereferencing tags.
   * @param path name
   * @return object id or <code>null</code>
   */
  @Nullable
  public ObjectRef findCommit(@NotNull final RefPath path) {
    ensureLoaded();
    // Tags are always peeled on this path.
    return findCommit(path, true);
  }

  @Nullable
  public ObjectRef findObjectRef(@NotNull final RefName name) {
    // Same as readRef: the raw id the ref points to, with no tag peeling.
    return readRef(name);
  }

  /**
   * @param path local or remote branch name
   * @return Git object id, null if name couldn't be resolved
   */
  @Nullable
  public ObjectRef findCommit(@NotNull final RefPath path, final boolean resolveTags) {
    return findCommit(getUrlFormat().toName(path), resolveTags);
  }

  /**
   * @param name local or remote branch name
   * @param peel flag to dereference tags
   * @return Git object id, null if name couldn't be resolved
   */
  @Nullable
  public ObjectRef findCommit(@NotNull final RefName name, final boolean peel) {
    // Peeling: while objectId names an annotated tag, parseTag succeeds and the loop moves to the
    // tag's target. On any other object type JGit throws IncorrectObjectTypeException, which ends
    // the loop and returns that id. A tag on a tag on a commit loops twice and returns the commit.
    // The result is the first non-tag object, which need not be a commit.
    final ObjectRef ref = readRef(name);
    if (ref != null && peel) {
      ObjectId objectId = ref.getId();
      final RevWalk revWalk = new RevWalk(repository);
      try {
        // peel tags until a non-tag object is reached
        while (true) {
          objectId = revWalk.parseTag(objectId).getObject().getId();
        }
      }
      catch (IncorrectObjectTypeException e) {
        return ObjectRef.of(objectId);
      }
      catch (final IOException e) {
        throw SvnException.wrap(e);
      }
      finally {
        revWalk.dispose();
      }
    }
    return ref;
  }

  /**
   * Locates a Git reference
   * @param name name to resolve
   * @return object id the reference points to or null if not found
   */
  @Nullable
  public ObjectRef readRef(@NotNull final RefName name) {
    ensureLoaded();
    Ref ref;
    try {
      ref = repository.findRef(name.getName());
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    if (ref == null) {
      return null;
    }
    final ObjectId id = ref.getObjectId();
    // A ref that exists but has no object id returns null, the same as a missing ref.
    return id != null ? ObjectRef.of(id) : null; // skip broken reference
  }

  public void reopenRepository() {
    // For an owned repository, setOpen closes it and a new FileRepository is built from the
    // current root. For an external one, only the cached state is dropped. In both cases
    // ensureLoaded then reloads config, metadata, EOL style, URL format and remotes.
    setOpen(true);
    if (!externalRepository) {
      try {
        repository = createFileRepository();
      }
      catch (final IOException e) {
        throw SvnException.wrap(e);
      }
      repositoryOpen = true;
    }
    ensureLoaded();
  }

  @NotNull
  public FileRepository createFileRepository() throws IOException {
    // Uses the current root and the current repository's bare flag, so repository must still be
    // non-null when this is called.
    return newFileRepository(getRoot().getGitDir(), settings.getFS(), isBare());
  }

  /**
   * @param commit commit URL
   * @return commit information for the given commit
   */
  @NotNull
  public SvnCommitInfo getCommitInfo(@NotNull final ObjectRef commit) {
    ensureLoaded();
    return new SvnCommitInfo(this, commit);
  }

  @NotNull
  public SvnCommitInfo getCommitInfoByRef(@NotNull final RefPath path) {
    ensureLoaded();
    // Throws through resolveCommit when the path does not resolve.
    return getCommitInfo(resolveCommit(path));
  }

  @NotNull
  public Collection getSvnRefs() {
    // Keeps only the references that have an entry in the MetaStore, with one MetaStore lookup per
    // reference.
    ensureLoaded();
    final Collection result = new HashSet();
    for (final RefPath ref : (Collection<RefPath>) getRefs()) {
      if (hasSvnRef(ref)) {
        result.add(ref);
      }
    }
    return result;
  }

  public boolean hasSvnRef(@NotNull final RefPath ref) {
    ensureLoaded();
    return getMetaStore().find(ref) != null;
  }

  public void addSvnRef(@NotNull final RefPath refPath) {
    ensureLoaded();
    getMetaStore().add(refPath);
  }

  public void deleteSvnRef(@NotNull final RefPath refPath) throws SvnException {
    ensureLoaded();
    getMetaStore().remove(refPath);
  }

  @Nullable
  public RefPath findSvnRef(@NotNull final RefPath localRef) {
    ensureLoaded();
    return getMetaStore().find(localRef);
  }

  @Nullable
  public SvnRefValue findSvnRefInfo(@NotNull final RefPath refName) {
    ensureLoaded();
    return getMetaStore().getRefValue(refName);
  }

  public void setSvnRef(@NotNull final RefPath branchName, @NotNull final SvnRefValue value, @NotNull final RefPath target) throws SvnException {
    ensureLoaded();
    getMetaStore().put(branchName, value, target);
  }

  public void setSvnRef(@NotNull final RefPath branchName, @NotNull final SvnRefValue value, @NotNull final RemoteLocation svnLocation) throws SvnException {
    ensureLoaded();
    getMetaStore().put(branchName, value, svnLocation);
  }

  /**
   * Closes the repository, disposes all internal caches and the path mapper.
   */
  public void close() {
    // A second close returns here because the first sets repository to null; the instance is not
    // meant for further use afterwards.
    if (repository == null) {
      return;
    }
    // setOpen(false) closes the JGit repository only while repositoryOpen is set, whether the
    // repository is owned or external.
    setOpen(false);
    pathMapper.close();
    repository = null;
  }

  /**
   * Drops cached state and closes the repository unless it is external
   */
  public void flush() {
    // Unlike reopenRepository, no new FileRepository is built and ensureLoaded is not called, so
    // the cache is rebuilt lazily by the next method that calls ensureLoaded.
    setOpen(true);
  }

  /**
   * @param commit commit object ref
   * @return the repository tree under the commit
   */
  @NotNull
  public ObjectRef getTree(@NotNull final ObjectRef commit) {
    // No ensureLoaded here. The commit is parsed with a throwaway RevWalk that is disposed whether
    // parsing succeeds or fails.
    final RevWalk revWalk = new RevWalk(repository);
    final ObjectRef treeRef;
    try {
      final RevCommit revCommit = GitUtils.parseCommit(revWalk, commit.getId());
      treeRef = ObjectRef.of(revCommit.getTree().toObjectId());
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      revWalk.dispose();
    }
    if (treeRef == null) {
      throw new SvnException("An error occurred while parsing commit " + commit);
    }
    return treeRef;
  }

  public boolean isSvnRoot() {
    return getRoot().isValid();
  }

  /**
   * @param commit commit id
   * @return parsed JGit RevCommit object referenced to a commit
   */
  @NotNull
  public RevCommit parseCommit(@NotNull final ObjectRef commit) {
    ensureLoaded();
    // A new RevWalk for each call, disposed in finally.
    final RevWalk revWalk = new RevWalk(repository);
    final RevCommit revCommit;
    try {
      revCommit = GitUtils.parseCommit(revWalk, commit.getId());
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      revWalk.dispose();
    }
    return revCommit;
  }

  /**
   * @param commitBuilder commit builder
   * @return commit id
   */
  @NotNull
  public ObjectRef writeCommit(@NotNull final CommitBuilder commitBuilder) {
    // Same insert-and-close pattern as writeBlob, but the result comes from ObjectRef.ofObject and
    // has no null check.
    final ObjectInserter inserter;
    try {
      inserter = repository.newObjectInserter();
    }
    catch (final Exception e) {
      throw new SvnException(e.getMessage(), e);
    }
    ObjectId oid;
    try {
      oid = inserter.insert(commitBuilder);
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      ObjectInserters.closeInserter(inserter);
    }
    return ObjectRef.ofObject(oid);
  }

  @NotNull
  public ObjectRef writeTag(@NotNull final TagBuilder tagBuilder) {
    final ObjectInserter inserter;
    try {
      inserter = repository.newObjectInserter();
    }
    catch (final Exception e) {
      throw new SvnException(e.getMessage(), e);
    }
    final ObjectId oid;
    try {
      oid = inserter.insert(tagBuilder);
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      ObjectInserters.closeInserter(inserter);
    }
    return ObjectRef.ofObject(oid);
  }

  public void appendFile(@NotNull final RefPath branchName, @NotNull final LogMessage message) {
    // Creates the per-branch file when it is missing and then appends one message plus the
    // platform line separator. FileWriter writes in the platform default charset.
    final File file = root.fileFor(this, branchName);

    try {
      if (file != null) {
        if (!file.exists()) {
          file.createNewFile();
        }
      }
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }

    FileWriter writer = null;

    try {
      writer = new FileWriter(file, true);
      writer.write(message.toString());
      writer.write(getLineSeparator());
    }
    catch (final IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      // Closes the writer without letting a close error replace the outcome of the write.
      FileUtils.closeQuietly(writer);
    }
  }

  public void cleanEmptyDirs() {
    final File workingDir = getRoot().getWorkingDir();
    final Stack dirs = new Stack();
    dirs.push(workingDir);

    while (!dirs.isEmpty()) {
      final File dir = (File) dirs.pop();
      if (!dir.exists()) {
        continue;
      }

      final File[] children = FileUtils.listFiles(dir);
      // A non-empty directory is only descended into. It can still be removed later if deleting
      // its empty subdirectories leaves it empty.
      if (children.length > 0) {
        for (final File child : children) {
          if (child.isDirectory()) {
            dirs.push(child);
          }
        }
        continue;
      }

      // delete the empty directory and its parents that became empty, up to the working dir
      for (File current = dir, parent = dir.getParentFile(); !current.equals(workingDir) && FileUtils.listFiles(current).length == 0 && SVNPathUtil.isAncestor(workingDir.getAbsolutePath(), current.getAbsolutePath());) {
        FileUtils.deleteDir(current);
        current = parent;
        parent = parent.getParentFile();
      }
    }
  }

  @NotNull
  public SvnHistoryTree buildTree(@NotNull final Collection branchHeads) {

    HistoryNode tree = null;

    for (final ObjectRef commit : (Collection<ObjectRef>) branchHeads) {
      // The tree starts as null. Commits without a log entry or matching remote contribute null
      // nodes, and an empty collection passes null to SvnHistoryTree.of.
      tree = HistoryNode.merge(tree, buildCommitInfo(commit));
    }

    return SvnHistoryTree.of(tree);
  }

  public boolean supportsUrl(@NotNull final SvnRefValue revision) {
    return getMetadata().isSupported(revision);
  }

  @NotNull
  public SvnLayout getSvnLayout() {
    return getMetadata().getSvnLayout();
  }

  @Nullable
  public GitProgram getGitCommand() {
    // The command name from the metadata wins, with "git" as the default. A program object is
    // created only when GitUtils.isGitCommand accepts the name; otherwise this and every later
    // call return null.
    if (gitCommand == null && !gitCommandLoaded) {
      gitCommandLoaded = true;

      String gitCommandName = getMetadata().getGitCommandName();
      if (gitCommandName == null) {
        gitCommandName = "git";
      }

      if (GitUtils.isGitCommand(gitCommandName)) {
        gitCommand = new GitProgramImpl(gitCommandName, getRoot().getGitDir());
      }
    }
    return gitCommand;
  }

  @NotNull
  public UrlFormat getUrlFormat() {
    ensureLoaded();
    // The assert is checked only with assertions enabled; ensureLoaded has just set urlFormat from
    // createUrlFormat.
    assert urlFormat != null;
    return urlFormat;
  }

  @NotNull
  UrlProvider loadUrlFormat(@NotNull final UrlSource urlSource, @NotNull final String upstream, @Nullable final String sourceBranch) {
    // Handlers are tried in registration order and the first non-null UrlProvider wins. If every
    // handler returns null, the method throws.
    SvnConnectionLog.getLogger().debug("The repository supports " + urlFormats.size() + " SVN URL formats");
    final Iterator iterator = urlFormats.iterator();
    while (iterator.hasNext()) {
      final UrlFormatHandler handler = (UrlFormatHandler) iterator.next();
      String handlerName = handler.getClass().getName();
      // Keeps only the simple class name for logging, so norterex.LegacyUrlFormat becomes
      // LegacyUrlFormat.
      handlerName = handlerName.substring(handlerName.lastIndexOf('.') + 1);
      SvnConnectionLog.getLogger().debug("Trying " + handlerName + " SVN URL format");
      final UrlProvider result = handler.load(this, urlSource, upstream, sourceBranch);
      if (result != null) {
        SvnConnectionLog.getLogger().debug("SVN URL loaded using " + handlerName + " format");
        return result;
      }
      SvnConnectionLog.getLogger().debug(handlerName + " format loading failed");
    }

    throw new SvnException("SVN URL is not specified");
  }

  void saveUrlFormat(@NotNull final UrlSource urlSource, @NotNull final String upstream, @Nullable final String sourceBranch, @NotNull final UrlProvider format) {
    // Saves through the first handler that supports the provider, the same order loadUrlFormat
    // uses, and throws when no handler does.
    final UrlFormatHandler handler = findUrlFormat(format);
    if (handler != null) {
      handler.save(this, urlSource, upstream, sourceBranch, format);
    }
    else {
      throw new SvnException("Cannot find corresponding format for saving SVN URL provider " + format);
    }
  }

  @Nullable
  private UrlFormatHandler findUrlFormat(@NotNull final UrlProvider urlProvider) {
    final Iterator iterator = urlFormats.iterator();
    while (iterator.hasNext()) {
      final UrlFormatHandler handler = (UrlFormatHandler) iterator.next();
      if (handler.supports(urlProvider)) {
        return handler;
      }
    }
    return null;
  }

  private void initUrlFormats() {
    urlFormats.add(new LegacyUrlFormat());
    urlFormats.add(new StandardUrlFormat());
  }

  /**
   * Build history node for a commit
   */
  @Nullable
  private HistoryNode buildCommitInfo(@NotNull final ObjectRef commitId) {
    // Returns null when the working copy has no log entry for the commit or no remote matches the
    // entry. Otherwise it returns a node rooted at the remote's root path.
    final WorkingCopy workingCopy = getWorkingCopy();
    final SvnLogEntry entry = workingCopy.getLogEntry(commitId);

    if (entry == null) {
      return null;
    }

    final SvnRemoteEntry remoteEntry = findEntry(entry);

    if (remoteEntry == null) {
      return null;
    }

    final RemoteRepository repository = forRemote(remoteEntry.getRemote());
    final RemoteLocation location = remoteEntry.getLocation();
    final HistoryBuilder builder = new HistoryBuilder(repository.getRootPath());
    // Start and end are both the entry's revision, so the node covers exactly one revision.
    builder.add(location.getPath(), entry.getRevision(), entry.getRevision());

    return builder.build();
  }

  @Nullable
  private RemoteLocation findLocation(@NotNull final SvnUrl remoteUrl, @NotNull final RemoteSpec remote) {
    // A remote matches only when UrlUtils.matches accepts the two URLs and the requested path lies
    // under the remote's path. Each path goes through UrlUtils.stripSlash only when it starts with
    // a slash. With remote path repo and request path repo/trunk, the ancestor test holds and the
    // part under repo is resolved against the remote's location; other/x under the same host
    // returns null.
    RemoteLocation location = null;
    final SvnUrl url = remote.getUrl();
    final boolean entryFound = UrlUtils.matches(url, remoteUrl);

    if (entryFound) {
      final String rootPath = url.getPath();
      final String logPath = remoteUrl.getPath();
      final String splitRoot = rootPath.startsWith("/") ? UrlUtils.stripSlash(rootPath) : rootPath;
      final String splitLog = logPath.startsWith("/") ? UrlUtils.stripSlash(logPath) : logPath;

      if (!SVNPathUtil.isAncestor(splitRoot, splitLog)) {
        return null;
      }

      final String relative = UrlUtils.relativePath(splitRoot, splitLog);
      location = remote.getLocation().resolve(relative);
    }
    return location;
  }

  private void failResolve(@NotNull final RefPath path) {
    // Always throws. resolveRef and resolveCommit depend on that and follow the call with a throw
    // that is never reached.
    throw new SvnException("Cannot resolve " + path + " for repository at " + root.getPath());
  }

  private void ensureLoaded() {
    // Returns at once only when all four cached values are set. If any is null, all four and the
    // remote list are rebuilt.
    if (config != null && metadata != null && eolStyle != null && urlFormat != null) {
      return;
    }

    try {
      // Reads through repository.getConfig, so repository must be non-null; after close it is not.
      config = new SvnConfig(repository.getConfig());
    }
    catch (final IOException e) {
      throw new SvnException(e.getMessage(), e);
    }

    // Passes true as the fallback when core.filemode is not set.
    filemodeEnabled = settings.lookupBoolean(this, "core", "filemode", true);

    // Metadata loads before createUrlFormat because the format name comes from it. Remotes load
    // last because RemoteList.load receives both config and metadata.
    eolStyle = createEolStyle(config.getEolStyleName());
    final File file = root.getMetadataFile();
    metadata = new Metadata(file, this);
    metadata.load();
    urlFormat = createUrlFormat(metadata.getUrlFormatName());

    // A fresh RemoteList replaces the previous one on every reload.
    remotes = new RemoteList();
    remotes.load(this, config, metadata);
  }

  @NotNull
  private EolStyle createEolStyle(@Nullable final String styleName) {
    // Only "none", ignoring case, maps to EolStyle.NONE. Any other name, null included, becomes a
    // CustomEolStyle.
    if ("none".equalsIgnoreCase(styleName)) {
      return EolStyle.NONE;
    }
    return new CustomEolStyle(styleName);
  }

  @NotNull
  private UrlFormat createUrlFormat(@Nullable final String formatName) throws SvnException {
    // A missing name falls back to GitUrlFormat.DEFAULT; a present name is looked up with
    // GitUrlFormat.of.
    return formatName == null ? GitUrlFormat.DEFAULT : GitUrlFormat.of(formatName);
  }

  private void setOpen(final boolean open) {
    // With open true, the repository is closed unless it is external. With open false, it is
    // closed only while repositoryOpen is set, and the flag is then cleared.
    if (open) {
      if (!externalRepository) {
        repository.close();
      }
    }
    else if (repositoryOpen) {
      repository.close();
      repositoryOpen = false;
    }
    // Clearing all four values together matches ensureLoaded's all-or-nothing check, so the next
    // load rebuilds every one of them.
    if (config != null ||
        metadata != null ||
        eolStyle != null ||
        urlFormat != null) {
      config = null;
      metadata = null;
      eolStyle = null;
      urlFormat = null;
    }

    if (config != null ||
        metadata != null ||
        eolStyle != null ||
        urlFormat != null) {
      config = null;
      metadata = null;
      eolStyle = null;
      urlFormat = null;
    }
  }
}
