/*
 * Compare view titled "Origin Compare" whose content comes from a BlameModel. updateFromSelection
 * gathers the origin commit, the left and right compared commits, the origin match type and the
 * blame line state, and passes them all to setComparison in one call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class OriginCompareView extends CompareView
{
  public OriginCompareView(
    @NotNull final AppFrame frame,
    @NotNull final ProjectTab projectTab,
    @NotNull final DiffOptions diffOptions,
    @NotNull final Settings settings,
    @NotNull final PreferenceStore preferences,
    @NotNull final ChangeNotifier changeNotifier,
    @NotNull final GitEnvironment fileSystem)
  {
    // getDescription is static because arguments to a super call cannot use instance methods
    // before the object exists.
    super(
      "Origin Compare",
      frame,
      projectTab,
      diffOptions,
      settings,
      preferences,
      changeNotifier,
      getDescription(),
      fileSystem);
  }

  public void updateFromSelection(@NotNull final BlameModel blameModel)
  {
    final CommitId origin;
    final CommitPath revision = blameModel.getOriginRevision();
    // Each lookup tolerates a missing piece: a null revision, compare content or match just
    // becomes a null argument to setComparison.
    origin = (revision != null) ? revision.getCommitId() : null;

    final BlameCommit left;
    final CompareContent compare = blameModel.getOriginCompare();
    left = (compare != null) ? compare.getLeft() : null;

    final BlameCommit right;
    right = (compare != null) ? compare.getRight() : null;

    final OriginData originData = blameModel.getOriginData();
    final OriginMatch originCandidate = (originData != null) ? originData.getMatch() : null;

    // The match type is passed as its enum ordinal boxed in an Integer, so null can stand for
    // there being no candidate.
    final Integer resultState = (originCandidate != null) ? Integer.valueOf(originCandidate.getType().ordinal()) : null;

    setComparison(
      origin,
      compare,
      left,
      right,
      resultState,
      blameModel.getBlameLineState(),
      true);
  }

  private static String getDescription()
  {
    return "This view shows the diff for the selected origin candidate\\/file from the above *Origin Candidates*\\/*Files* view.";
  }
}
