/*
 * Stages a list of repository paths in the local Git index. A path with no index entry whose
 * working-tree directory contains a .git entry is handed to StageTask on its own and dropped from
 * the list. The remaining paths go to the index in one add call, after which listeners are told
 * they are staged. The method returns null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.nio.file.Files;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class StageAction extends BaseCollectionOperation
{
  public StageAction(Collection files)
  {
    super(files);
  }

  @Override
  @Nullable
  protected OperationResult perform(List files, ClientEnvironment env, OperationContext progress, PromptPolicy listener, ProgressDialog dialog, CommitFilter filter)
    throws GitException
  {
    LOG.info("Stage " + files);
    // The loop removes nested repositories from this copy, so the caller's list is left unchanged.
    List workTreeFiles = new ArrayList(files);
    GitIndexFile index = (GitIndexFile)Assertions.requireValue(env.getLocalRepo().getDirCache(true));
    Iterator itr = workTreeFiles.iterator();
    while (itr.hasNext()) {
      RepoPath path = (RepoPath)itr.next();

      // nested repositories that are not in the index yet are staged one by one
      if ((index.getCache().getEntry(path, null) == null) && Files.isDirectory(env.getLocalRepo().getWorkTreeDir().resolve(path.getPath()).resolve(".git")))
      {
        StageTask.stage(path, env, progress, listener, null);
        // Removing through the iterator keeps the loop valid and keeps the path out of the bulk
        // add below.
        itr.remove();
      }
    }
    // When every path was a nested repository, or the input was empty, both the add and the change
    // notice are skipped.
    if (workTreeFiles.size() > 0) {
      LOG.info("  actually staging " + workTreeFiles);
      env.getIndexOps().add(workTreeFiles, false, progress.getProgressMonitor(), dialog);

      listener.notifyChanged(workTreeFiles, ChangeKind.STAGED, false);
    }
    return null;
  }
}
