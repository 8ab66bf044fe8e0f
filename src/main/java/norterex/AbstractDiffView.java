/*
 * Builds the diff result for a view that follows a CompareView. A subclass picks the compared
 * commit from the source. createResult then shows that commit's diff on the console and returns
 * its local object id, its display branch name and the source's view state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractDiffView extends DiffViewBase
{
  @Nullable
  protected abstract ComparedCommit findSelected(@NotNull CompareView source);

  private final String title;
  private final CompareView source;

  protected AbstractDiffView(
    @NotNull final String title,
    @NotNull final CompareView source,
    @NotNull final DiffOptions diffOptions,
    @NotNull final Settings settings,
    @NotNull final RepositorySink favorites,
    @NotNull final String description)
  {
    super(diffOptions, settings, favorites, description);

    this.title = title;
    this.source = source;
  }

  @Override
  protected Pair createResult(final MessageSink console, final boolean wsWarning)
  {
    final CommitId origin = this.source.getOrigin();
    final ComparedCommit selected = findSelected(this.source);

    final String localOid;
    final String branch;

    // There are three cases. With no origin, an empty diff is shown without a title. With an
    // origin but no selection, the title is printed and then an empty diff. Otherwise the title
    // comes before the diff of the entry's file against the version's file at its commit.
    if (origin == null)
    {
      showDiff(null, null, null, null, console);
      localOid = null;
      branch = null;
    }
    else
    {
      if (selected == null)
      {
        console.append(title);
        console.appendLineBreaks(1);
        showDiff(null, null, null, null, console);
        localOid = null;
        branch = null;
      }
      else
      {
        console.append(title);
        console.appendLineBreaks(1);

        final ComparedCommit.Version info = selected.getCommitInfo();

        showDiff(selected.getEntry().getFile(), info.getFile(), info.getCommitId(), null, console);

        localOid = info.getLocalOid();
        branch = RefNames.getDisplayName(info.getRefName());
      }
    }

    return new Pair(localOid, branch, this.source.getViewState());
  }
}
