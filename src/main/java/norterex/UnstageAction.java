/*
 * Removes the given paths from the Git index and then tells listeners that those paths are
 * unstaged; returns null.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class UnstageAction extends BaseCollectionOperation
{
  public UnstageAction(Collection files)
  {
    super(files);
  }

  @Override
  @Nullable
  protected OperationResult perform(List files, ClientEnvironment env, OperationContext progress, PromptPolicy listener, ProgressDialog dialog, CommitFilter filter)
    throws GitException
  {
    LOG.info("Unstage " + files);
    // A repository with no HEAD commit has no committed version to restore index entries from, so
    // reset is used in that case.
    if (env.getLocalRepo().getHeadCommitId() != null)
      env.getIndexOps().unstage(files, progress.getProgressMonitor(), dialog);
    else {
      env.getIndexOps().reset(files, progress.getProgressMonitor(), dialog);
    }
    listener.notifyChanged(files, ChangeKind.UNSTAGED, false);
    return null;
  }
}
