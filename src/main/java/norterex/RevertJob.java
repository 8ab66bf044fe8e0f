/*
 * Background Git operation that reverts a list of commits one by one inside a single transaction.
 * For each commit it reverts, runs a CommitStep, and stops on a step failure or index conflicts.
 * Otherwise it either moves on or, depending on the commit flag and the configured message
 * template, prepares the merge message and commits. The repository reference passed in decides
 * whether a conflict produces an error dialog.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevertJob extends GitOperation
{
  /**
   * Descriptor for the message-template setting; its value is read once per job in the
   * constructor.
   */
  private static final PropDescBaseString TEMPLATE_DESC = new @QPropDescS(
    key = "revert.commitMessageTemplate",
    needsRestart = false,
    desc = "Use this option to customize the commit message used by the Revert command: " +
           "`${message}` will be substituted by the commit's message, " +
           "`${sha}` will be substituted by the commit's SHA and \\\\n will be substituted " +
           "by a newline character.\n\n" +
           "*Example*\n\n" +
           "`Revert ${sha}\\\\n\\\\n" +
           "${message}.`"
  ) RevertTemplateOption();

  private final List commits;
  private final boolean commit;
  private final RepoContext repoContext;

  @NotNull
  private final Settings settings;

  /**
   * When null, a conflict is only reported and no dialog callback is returned.
   */
  private final RepositoryRef conflictWarning;
  private final String messageTemplate;

  public RevertJob(
        @NotNull GitEnvironment repo,
        @NotNull List commits, boolean commit,
        @NotNull RepoContext repoContext,
        @NotNull Settings settings, @Nullable RepositoryRef conflictWarning)
  {
    super(repo);

    this.commits = commits;

    this.commit = commit;
    this.repoContext = repoContext;
    this.settings = settings;
	this.conflictWarning = conflictWarning;
    messageTemplate = TEMPLATE_DESC.getValue();
  }

  @Override
  @Nullable
  protected OperationResult execute(
    @NotNull Labelled repository,
    @NotNull ClientEnvironment repo,
    @NotNull OperationContext reporter,
    @NotNull PromptPolicy promptPolicy,
    @NotNull ProgressDialog progressDialog,
    @NotNull CommitFilter commitFilter
  ) throws GitException
  {
    RepoConfig localRepo = repo.getRepo();

    // True only when committing with no template set. The reverter is then told to apply and keep
    // the message, and the template, nothing-to-revert and explicit commit steps are skipped for
    // each commit.
    boolean applyAndKeepMessage = commit && messageTemplate == null;

    Transaction transaction = Transaction.open(repo.getPath());
    // The finally block closes the transaction on every exit, including the early returns on
    // failure or conflict.
    try {

    ProgressIterator commitIterator = new ProgressIterator(commits, progressDialog);
    while (commitIterator.hasNext()) {
      CommitId commitId = (CommitId)commitIterator.next();
      log.info("Reverting " + repository + " (commitId=" + commitId + ")");

      GitEnvironment gitEnvironment = repository.getEnvironment();
      CommitInfo commitInfo = repo.getRepo().getCommitInfo(commitId);

      CommitStep step = CommitStep.create(gitEnvironment, false, null, ProgressFactory.create(repo), repoContext);
      try {
    	  // Commits with two or more parents get parent number 1; other commits pass null.
    	  Integer parentNumber = null;
    	  if (commitInfo.getParents().size() >= 2) {
    		  // merge commits are reverted relative to their first parent
    		  parentNumber = 1;
    	  }
    	  
        repo.getReverter().revert(commitId, parentNumber, applyAndKeepMessage, reporter.getProgressMonitor());
      } catch (StepException e) {
        log.error(e.getMessage());
        reporter.report(e.getMessage());
        // A failed step ends the whole job: later commits are not reverted and notifyChanged is
        // not called.
        return null;
      }

      // Without a commit the index is cleared first. Then, whether committing or not, the
      // template, if set, becomes the merge message.
      if (!applyAndKeepMessage) {
        if (!commit) {
          settings.clearIndex(gitEnvironment);
        }
        applyMessageTemplate(commitId, commitInfo, localRepo);
      }

      Request.invalidate(localRepo);
      CommitStep.execute(step, null, true, ConflictPolicy.on, reporter.getProgressMonitor(), promptPolicy, progressDialog, commitFilter);

      GitIndexFile index = (GitIndexFile)Assertions.assertNotNull(localRepo.getDirCache(true));
      if (index.getCache().hasConflicts()) {
        settings.clearIndex(gitEnvironment);

        // The message depends on whether commits remain: with three commits, a conflict on the
        // second gives "Not all selected commits…", and one on the third gives "Reverting
        // failed…".
        String warning = commitIterator.hasNext() ? "Not all selected commits could be reverted because of conflicts." : "Reverting failed because of conflicts.";
        reporter.report(warning);
		
		final String msg = warning;
        if (conflictWarning != null) {
          // The returned result shows the error dialog later on the UI side; returning ends the
          // loop as well.
          return ui -> {
            ErrorDialog.show(
              CacheCleaner.ERROR,
              "sgRevertNotAllConflictsResolved",
              "Revert",
              msg,
              "You may need to resolve the conflicts before proceeding.",
              conflictWarning, "cherryPick.showConflictWarning",
              ui);
          };
        }
        return null;
      }

      if(applyAndKeepMessage) {
        continue;
      }

      // An empty result is only warned about and skips the commit, and the loop goes on to the
      // next commit.
      if(hasNothingToRevert(repo, commitFilter))
      {
        reporter.warn("There was nothing to revert.");
        continue;
      }

      if (commit) {
        // The merge message set by applyMessageTemplate is used, or whatever message the
        // repository already holds when no template is set.
        String message = localRepo.getMergeMessage();
        repo.getCommitter().commit(message, false, false, false, false, false, null, ProgressMonitor2.DEFAULT, commitIterator);
      }
    }
    } finally {
      transaction.close();
    }

    promptPolicy.notifyChanged(repository, ChangeKind.CHANGED, false);

    return null;
  }

  /**
   * Does nothing when no template is set. Replacements run in order over the whole text, so text
   * inserted for ${message} is itself subject to the ${sha} and newline replacements. Example:
   * Revert ${sha}, then a backslash-n pair twice, then ${message}, with commit message Fix, gives
   * "Revert " plus the commit name, two newlines and Fix.
   */
  private void applyMessageTemplate(CommitId commitId, CommitInfo commitInfo, @NotNull RepoConfig localRepo) throws GitException
  {
    StringBuilder sb = new StringBuilder();
    if(messageTemplate != null)
    {
      String text = messageTemplate
        .replace("${message}", commitInfo.getMessage())
        .replace("${sha}", commitId.getName())
        .replace("\\n", "\n");

      localRepo.setMergeMessage(text);
      sb.append(text);
    }
  }

  private boolean hasNothingToRevert(ClientEnvironment repo, CommitFilter commitFilter)
  {
    // Nothing to revert means the search finds no commit matching the job's filter.
    return !CommitSearch.find(repo.getRepo(), new CommitPredicate2(commitFilter)).isFound();
  }

}
