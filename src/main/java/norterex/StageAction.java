package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class StageAction extends FileListAction
{
  public StageAction(Collection files)
  {
    super(files);
  }

  @Override
  @Nullable
  protected ActionResult processFiles(List files, ClientEnvironment env, ProgressHolder progress, StatusListener listener, ProgressDialog dialog, CommitFilter filter)
    throws GitException
  {
    LOG.info("Stage " + files);
    // Work on a copy so removing entries leaves the caller's list intact.
    List workTreeFiles = new ArrayList(files);
    GitIndexFile index = (GitIndexFile)Assertions.requireValue(env.getLocalRepo().getDirCache(true));
    PathCollector collector = PathCollector.collect(ScanRoot.forRepo(env.getLocalRepo()), false, env.getScanOptions());
    Iterator itr = workTreeFiles.iterator();
    while (itr.hasNext()) {
      RepoPath path = (RepoPath)itr.next();

      // collected paths that are not in the index yet are staged one by one
      if ((index.getCache().lookup(path, null) == null) && (collector.getPaths().contains(path)))
      {
        StageTask.stage(path, env, progress, listener, null);
        // Dropped here so the batch call below does not stage it a second time.
        itr.remove();
      }
    }
    // The batch call is skipped when every file was staged one by one or the list was empty.
    if (workTreeFiles.size() > 0) {
      LOG.info("  actually staging " + workTreeFiles);
      env.getStageOperations().stage(workTreeFiles, true, true, progress.getMonitor(), dialog);

      // Only batch-staged files are reported here.
      listener.notifyChanged(workTreeFiles, ChangeState.STAGED, false);
    }
    return null;
  }
}
