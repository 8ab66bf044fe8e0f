package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class UnstageAction extends FileListAction
{
  public UnstageAction(Collection files)
  {
    super(files);
  }

  @Override
  @Nullable
  protected ActionResult processFiles(List files, ClientEnvironment env, ProgressHolder progress, StatusListener listener, ProgressDialog dialog, CommitFilter filter)
  {
    LOG.info("Unstage " + files);
    // Without a HEAD commit there is nothing to unstage against, so the entries are reset in the
    // index instead.
    if (env.getLocalRepo().getHeadCommitId() != null)
      env.getUnstageOperations().unstage(files, progress.getMonitor(), dialog);
    else {
      env.getIndexResetOperations().reset(files, true, true, progress.getMonitor(), dialog);
    }
    // Listeners are notified for every requested file, whichever path ran.
    listener.notifyChanged(files, ChangeState.UNSTAGED, false);
    return null;
  }
}
