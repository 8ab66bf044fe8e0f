/*
 * Builds the diff model for one ContentSource and keeps per-side results for later callers.
 * createLines opens a client environment and asks the source for its streams. It then creates one
 * document per side, detects git's configured line separator and builds the DiffModel. Finally it
 * stores the documents, the line handlers and the EOL and mode descriptions, which the getters and
 * appendDescription read afterwards. Lightweight mode drops the diff settings and turns off block
 * editing on both sides.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.common.io.ContentFactory;
import com.miratra.io.FallbackHandler;
import com.miratra.common.io.LineSeparator;
import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffPreviewLoader implements DiffLoader {

  private static final Logger2       LOG = LogFactory.getLogger("norterex.preview");

  private final ClientFactory           clientFactory;
  private final StreamFactory           streamFactory;
  private final ContentSource           source;
  private final DiffSettings            options;

  /**
   * These six fields are written only by createLines and stay null until it has got past the
   * null-stream checks.
   */
  private CharsetInfoProvider     leftDocument;
  private CharsetInfoProvider     rightDocument;
  private FallbackHandler        leftLines;
  private FallbackHandler        rightLines;
  private @Nullable String            eolDescription;
  private @Nullable String            modeDescription;

  public DiffPreviewLoader(@NotNull ContentSource source, @NotNull ClientFactory clientFactory, @NotNull StreamFactory streamFactory, @Nullable DiffSettings options) {

    this.source = source;
    this.clientFactory = clientFactory;
    this.streamFactory = streamFactory;
    this.options = options;
  }

  /**
   * @see DiffLoader#getPath()
   */

  @Override
  public RepoPath getPath() {

    return source.getRevision();
  }

  @Override
  @Nullable
  public DiffResult createLines(boolean lightweight, CommitFilter commitFilter) throws IOException, UpdateException {

    RepoPath revision = source.getRevision();

    LOG.debug("creating lines for " + revision);

    GitEnvironment repository = source.getRepository();

    // The environment stays open through describeFileModes, which also reads it, and is closed
    // when createLines returns or throws.
    try (ClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
      RepositoryFiles repositoryFiles = environment.getRepositoryFiles();

      ContentStreams streams = source.createStreams(repositoryFiles);
      // An early null return leaves the fields from any earlier call unchanged.
      if (streams == null) {
        LOG.debug("  ... streams == null");
        return null;
      }
      ContentFactory leftSource = streams.leftStream;
      ContentFactory rightSource = streams.rightStream;
      if (leftSource == null && rightSource == null) {
        LOG.debug("  ... factories == null");
        return null;
      }

      GitLocation context = new GitLocation(repository, revision);

      // Each side gets its own document, both built for the same location.
      leftDocument = streamFactory.createDocument(context, false);
      rightDocument = streamFactory.createDocument(context, false);

      // Lightweight runs pass null settings here and false as DiffModel's flag argument.
      DiffSettings parameters = lightweight ? null : options;

      LineSeparator gitLineSeparators = detectGitLineSeparators(environment);

      LOG.debug("  ... gitLineSeparators = " + gitLineSeparators);

      // When the source opts out, the separator passed to DiffModel and to describeLineSeparators
      // is null, so the description falls back to comparing left with right.
      LineSeparator gitSeparators = streams.useGitLineSeparators ? gitLineSeparators : null;

      DiffModel model = DiffModel.create(leftDocument, rightDocument, leftSource, rightSource, gitSeparators, null, parameters, !lightweight, commitFilter);

      DiffText left = model.getLeft();
      DiffText right = model.getRight();

      LineSeparator leftSeparators = left.getLineSeparator();
      LineSeparator rightSeparators = right.getLineSeparator();

      LOG.debug("  ... leftLineSeparators = " + leftSeparators);
      LOG.debug("  ... rightLineSeparators = " + rightSeparators);
      LOG.debug("  ... useGitLineSeparators = " + streams.useGitLineSeparators);

      // An EOL description is built only when right-side blocks are requested and neither side is
      // binary.
      eolDescription = streams.rightBlocks && !left.isBinary() && !right.isBinary() ? describeLineSeparators(leftSeparators, rightSeparators, gitSeparators, streams.checkLineEndings) : null;
      modeDescription = describeFileModes(context, leftSource, rightSource, environment, repositoryFiles);

      leftLines = leftSeparators.getLines();
      rightLines = rightSeparators.getLines();

      // Block editing needs line handlers on both sides, a full (non-lightweight) run and the
      // per-side flag from the streams.
      boolean editable = leftLines != null && rightLines != null;

      BlockMode leftBlocks = !lightweight && editable && streams.leftBlocks ? BlockMode.BLOCKS : BlockMode.NONE;
      BlockMode rightBlocks = !lightweight && editable && streams.rightBlocks ? BlockMode.BLOCKS : BlockMode.NONE;
      // Block modes are still returned with mixed endings, but the result carries the not-editable
      // message.
      if (leftSeparators == LineSeparator.MIXED || rightSeparators == LineSeparator.MIXED) {
        return new DiffResult(model, leftBlocks, rightBlocks, "Not editable because of mixed line-endings.");
      } else {
        return new DiffResult(model, leftBlocks, rightBlocks, null);
      }
    } catch (GitException x) {
      LOG.error(x.getMessage(), x);
      // The GitException is logged with its stack trace and rethrown as an IOException that
      // carries only its message.
      throw new IOException(x.getMessage());
    }
  }

  @NotNull
  public GitLocation getLocation() {

    // A new location is built on each call from the same repository and revision that createLines
    // uses.
    return new GitLocation(source.getRepository(), source.getRevision());
  }

  @NotNull
  public CharsetInfoProvider getLeftDocument() {

    return leftDocument;
  }

  @NotNull
  public CharsetInfoProvider getRightDocument() {

    return rightDocument;
  }

  @Nullable
  public FallbackHandler getLeftLines() {

    return leftLines;
  }

  @Nullable
  public FallbackHandler getRightLines() {

    return rightLines;
  }

  /**
   * Example: an EOL text E and a mode text M give " (EOL: E, Mode: M)"; only E gives " (EOL: E)";
   * if both are null, nothing is appended.
   */
  public void appendDescription(StringBuilder sb) {

    if (eolDescription == null && modeDescription == null)
      return;

    sb.append(" (");

    if (eolDescription != null) {
      sb.append("EOL: ");
      sb.append(eolDescription);
    }

    if (modeDescription != null) {
      if (eolDescription != null)
        sb.append(", ");
      sb.append("Mode: ");
      sb.append(modeDescription);
    }

    sb.append(")");
  }

  @NotNull
  public ContentSource getSource() {

    return source;
  }

  @Nullable
  private LineSeparator detectGitLineSeparators(ClientEnvironment environment) {

    try {
      // A detection failure is logged and yields null, which turns off the git-based comparison.
      return GitLineSeparators.detect(getLocation(), true, environment.getConfig());
    } catch (IOException x) {
      LOG.error(x.getMessage());
      return null;
    }
  }

  /**
   * With git separator G: a right side R that differs from G gives "R - expected G"; an R equal to
   * G is shown only if checkLineEndings. Without G: a left side of NONE, or one equal to the
   * right, shows the right side only if checkLineEndings; otherwise the result is "L vs. R".
   */
  @Nullable
  private static String describeLineSeparators(LineSeparator left, LineSeparator right, @Nullable LineSeparator gitLineSeparators, boolean checkLineEndings) {

    StringBuilder sb = new StringBuilder();
    if (gitLineSeparators != null) {
      if (right != gitLineSeparators) {
        sb.append(right);
        sb.append(" - expected ");
        sb.append(gitLineSeparators);
      } else if (checkLineEndings) {
        sb.append(right);
      }
    } else if (left == LineSeparator.NONE || left == right) {
      if (checkLineEndings) {
        sb.append(right);
      }
    } else {
      sb.append(left);
      sb.append(" vs. ");
      sb.append(right);
    }
    String result = sb.toString();

    return PathUtils.emptyToNull(result);
  }

  @Nullable
  private static String describeFileModes(@NotNull Labelled context, @Nullable ContentFactory leftSource, @Nullable ContentFactory rightSource, @NotNull ClientEnvironment environment, RepositoryFiles repositoryFiles) throws IOException {

    try {
      FileMode leftMode = leftSource != null ? getFileMode(context.getPath(), leftSource, environment, repositoryFiles) : null;
      FileMode rightMode = rightSource != null ? getFileMode(context.getPath(), rightSource, environment, repositoryFiles) : null;
      // If either mode is unknown or both match, a mode is reported only when the right side is
      // executable. For example, left regular with right executable gives "Executable - expected
      // Regular", and both executable gives "Executable".
      if (leftMode == null || rightMode == null || leftMode == rightMode) {
        if (rightMode == FileMode.EXECUTABLE_FILE)
          return describeFileMode(rightMode);
        return null;
      }

      return describeFileMode(rightMode) + " - expected " + describeFileMode(leftMode);
    } catch (GitException x) {
      // The GitException is kept as the cause and propagates out of createLines unchanged.
      throw new IOException(x);
    }
  }

  private static String describeFileMode(FileMode mode) {

    if (mode == FileMode.EXECUTABLE_FILE)
      return "Executable";
    if (mode == FileMode.REGULAR_FILE)
      return "Regular";
    if (mode == FileMode.TREE)
      return "Directory";
    if (mode == FileMode.GITLINK)
      return "Gitlink";

    // Any other mode, such as a symlink, is shown as "?".
    return "?";
  }

  @Nullable
  private static FileMode getFileMode(RepoPath path, ContentFactory source, ClientEnvironment environment, RepositoryFiles repositoryFiles) throws GitException {

    // The mode for index sources comes from the index entry at that source's stage.
    if (source instanceof IndexContentSource) {
      FileMode stageMode = repositoryFiles.getIndexFileMode(path, ((IndexContentSource) source).getStage());
      if (stageMode != FileMode.GITLINK)
        return stageMode;

      // An index gitlink is mapped to TREE so that it matches a working-tree directory, and a
      // submodule then shows no mode change.
      return FileMode.TREE;
    }

    // Other sources are read from the working tree of the environment's repository. A missing
    // file gives null, which suppresses the mode comparison.
    Path file = PathUtils3.resolve(environment.getPath(), path);
    if (!Files.exists(file))
      return null;

    if (Files.isDirectory(file))
      return FileMode.TREE;

    // The executable check comes before the default, so any executable file reports
    // EXECUTABLE_FILE rather than REGULAR_FILE.
    if (PathUtils3.isExecutable(file))
      return FileMode.EXECUTABLE_FILE;

    return FileMode.REGULAR_FILE;
  }
}
