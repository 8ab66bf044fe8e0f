package norterex;

import static norterex.Assertions.notNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows to query effective attributes of a path
 * in the context of a repository/working directory.
 */
public abstract class GitAttributesNode {
  private static final Logger2 log = LogFactory.getLogger("norterex.status.attributes");

  private final RepoPath pathFilter;

  final private GitAttributesNode parent;
  final AttributeSet attributes;
  /**
   * Null when the info attributes file is missing, as opposed to empty rules.
   */
  final AttributeRules rules; // loaded from .git/info/attributes file

  /**
   * Creates attributes node for a directory.
   *
   * @param dir Managed file path.
   * @throws IOException if the info attributes file can't be read
   */
  @NotNull
  public static GitAttributesNode ofDirectory(Path dir) throws IOException {
    AttributeRules rules = loadInfoAttributes(dir);
    // Top of a tree with no path filter and no parent, so it matches every path.
    return new DirectoryAttributesNode(null, null, dir, rules, null);
  }

  /**
   * Creates node that allows no inheritance.
   */
  @NotNull
  public static GitAttributesNode empty() {
    // Carries no attributes and no info rules, so every lookup on it returns nothing.
    return new RootAttributesNode(null, null);
  }

  /**
   * Creates attributes accessor for given working directory and path.
   *
   * @param dir Root directory to search in
   * @param repoPath Repository-relative path of path under consideration
   * @return GitAttributesNode for given directory and path
   */
  @NotNull
  public static GitAttributesNode ofDirectoryMatching(Path dir, RepoPath repoPath) throws GitException {
    try {
      AttributeRules rules = loadInfoAttributes(dir);
      DirectoryAttributesNode tree = new DirectoryAttributesNode(null, null, dir, rules, null);
      AttributeMatcher filter = new AttributeMatcher(dir, tree);
      // The matcher walks down from the unfiltered root to the deepest node for repoPath.
      return (GitAttributesNode) filter.findNode(repoPath);
    } catch (InvalidPathException | IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Creates node that reads the .gitattributes files from the repository index.
   */
  @SneakyThrows
  @NotNull
  public static GitAttributesNode ofRepositoryFile(RepoPath path, @NotNull RepoConfig repository) {
    try {
      AttributeRules info = loadInfoAttributes(repository.getDirectory());
      GitIndexFile dirCache = repository.getDirCache(true);
      if (dirCache == null)
        return new IndexAttributesNode(null, null, null, null, info, null);

      IndexSnapshot2 index = dirCache.getCache();
      IndexAttributesNode tree = new IndexAttributesNode(null, null, index, repository, info, null);
      AttributeMatcher filter = new AttributeMatcher(repository.getDirectory(), tree);
      return (GitAttributesNode) filter.findNode(path);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Creates node for attribute retrieval from .gitattributes files of
   * entry (committed) repository tree.
   *
   * @param entryPath Repository-relative path of path under consideration
   * @param treeRef Version under consideration
   */
  @SneakyThrows
  @NotNull
  public static GitAttributesNode ofTreeEntry(@NotNull RepoPath entryPath, @NotNull CommitId treeRef, @NotNull RepoConfig repository) {
    try {
      AttributeRules attrInfo = loadInfoAttributes(repository.getDirectory());
      GitIndexFile currCache = repository.getDirCache(true);
      if (currCache == null)
        return new TreeAttributesNode(null, null, null, null, attrInfo, null);

      TreeAttributesNode tree = new TreeAttributesNode(null, null, treeRef, repository, attrInfo, null);
      AttributeMatcher filter = new AttributeMatcher(repository.getDirectory(), tree);
      return (GitAttributesNode) filter.findNode(entryPath);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  GitAttributesNode(@Nullable RepoPath pathFilter, @Nullable AttributeSet attributes, @Nullable AttributeRules info, @Nullable GitAttributesNode parent) {
    // Allowed shapes: an unfiltered node under nothing or an unfiltered parent, or a filtered node
    // whose parent is absent, unfiltered, or contains its filter.
    Assertions.assertTrue(pathFilter == null && (parent == null || parent.pathFilter == null) //
            || pathFilter != null && (parent == null || parent.pathFilter == null || parent.pathFilter.contains((RepoPath) notNull(pathFilter))));
    // 1. root
    // 2. any children
    // 3. child of root
    this.pathFilter = pathFilter;
    this.parent = parent;
    this.attributes = attributes;
    this.rules = info;
  }

  @NotNull
  public Pair getAttributes(RepoPath path) {
    AttributeDetailsCollector collector = new AttributeDetailsCollector();
    // Nothing found yields a pair of two nulls and false.
    if (collectAttributes(path, collector))
      return new Pair(collector.getValue(), collector.getSource(), collector.isSet());
    return new Pair(null, null, false);
  }

  /**
   * Returns the effective value of the "eol" attribute, or null if there is none.
   */
  @Nullable
  public String getEol(RepoPath path) {
    EolAttributeReader collector = new EolAttributeReader();
    return collectAttributes(path, collector) ? collector.getEol() : null;
  }

  public boolean isAttributeSet(RepoPath path) {
    SetAttributeCollector collector = new SetAttributeCollector();
    return collectAttributes(path, collector) && collector.isSet();
  }

  /**
   * Hands all attribute assignments matching the path to the collector, strongest first.
   */
  boolean collect(RepoPath path, AttributeCollector collector) {
    return collectAttributes(path, collector);
  }

  /**
   * @param path of effective attributes lookup within given directory
   */
  private boolean collectAttributes(RepoPath path, AttributeCollector collector) {
    if (path == null) return false;
    GitAttributesNode node = findMostSpecific(path);
    // No matching node still lets the info rules below apply on their own.
    AttributeSet attributeSet = node != null ? node.attributes : null;
    // Info rules are layered with an empty pattern over the node's set, so they apply to every
    // path and are consulted after the node's own sets.
    if (rules != null)
      attributeSet = new AttributeSet(rules, "", attributeSet);
    // False when no node matches and there are no info rules; collectors then report nothing.
    if (attributeSet == null)
      return false;
    attributeSet.collect((String) notNull(path.getPathString()), collector);
    return true;
  }

  /**
   * @return the nearest node (this one or an ancestor) whose path filter matches the given path, or null
   */
  @Nullable
  private GitAttributesNode findMostSpecific(RepoPath path) {
    if (log.isDebugEnabled())
      log.debug("Requesting most specific file for " + path);
    if (path == null) {
      if (log.isDebugEnabled())
        log.debug(" ... not found (1)");
      return null;
    }
    // A null filter matches every path, so the walk never passes an unfiltered node.
    if (pathFilter == null || pathFilter.matches(path)) {
      if (log.isDebugEnabled())
        log.debug(" ... found " + pathFilter);
      return this;
    }
    if (parent == null) {
      if (log.isDebugEnabled())
        log.debug(" ... not found (2)");
      return null;
    }
    // Walks up the parent chain; depth equals the directory nesting of the tree.
    return parent.findMostSpecific(path);
  }

  /**
   * Reads the .gitattributes file of the given directory path and returns a child node of the given parent, or null.
   */
  abstract protected @Nullable GitAttributesNode resolveParent(RepoPath path, GitAttributesNode parent);

  private static @Nullable AttributeRules loadInfoAttributes(Path gitDir) throws IOException {
    // The info file lives under the DOT_GIT directory, not beside the working files.
    Path attributesFile = RepoPath.of(gitDir, RepoConfig.DOT_GIT).resolve("info/attributes");
    // A missing or non-regular file is treated as no rules rather than an error.
    if (!Files.isRegularFile(attributesFile))
      return null;
    try (InputStream inputStream = Files.newInputStream(attributesFile)) {
      return readAttributes(inputStream);
    }
  }

  @SneakyThrows
  static @Nullable AttributeSet loadGitattributes(@Nullable AttributeSet parent, @NotNull Path directory, @NotNull RepoPath filePath) {
    Path attributesFile = directory.resolve(".gitattributes");
    if (!Files.isRegularFile(attributesFile))
      return null;
    try (InputStream inputStream = Files.newInputStream(attributesFile)) {
      return parseAttributes(filePath, inputStream, parent);
    }
  }

  private static AttributeRules readAttributes(InputStream inputStream) throws IOException {
    AttributeRules attributeRules = new AttributeRules();
    // Attribute files are always decoded as UTF-8, whatever the platform default.
    try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
      attributeRules.load(new BufferedReader(reader));
    }
    return attributeRules;
  }

  /**
   * Parses attribute settings.
   *
   * @param filePath Path for which information will be returned.
   * @param inputStream Opened .gitattributes input stream
   * @param parent Attributes read before
   */
  @Nullable
  static AttributeSet parseAttributes(@NotNull RepoPath filePath, @NotNull InputStream inputStream, @Nullable AttributeSet parent) throws IOException {
    AttributeRules attributeRules = readAttributes(inputStream);
    // The rules are scoped to filePath's pattern and chained to the attributes read from enclosing
    // directories.
    return new AttributeSet(attributeRules, filePath.getPattern(), parent);
  }
}
