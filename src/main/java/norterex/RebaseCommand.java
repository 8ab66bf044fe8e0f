/*
 * Builds argument lists for git rebase and its --continue, --skip and --abort steps and passes
 * them to the inherited run method; mergeRange instead rebases a revision range through an SVN
 * driver. The rebase, continue, skip and interactive methods capture a RepositorySnapshot before
 * running and restore it afterwards, so the capture has to come first.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseCommand extends GitCommand {

    /**
     * Kept because snapshot capture and mergeRange read its file system, SVN repository and
     * executor.
     */
    private final ClientEnvironment environment;

    public RebaseCommand(@NotNull ClientEnvironment environment) {
        super(environment.getGitEnvironment(), environment.getContext());
        this.environment = environment;
    }

    /**
     * Arguments come out as an optional merge flag, then either newBase1 alone or --onto newBase1
     * newBase0, then base0 if given; for example preserve=false, newBase0=C, newBase1=main,
     * base0=topic yields rebase --onto main C topic, with branch names passed through
     * RefName.toArg.
     */
    public void rebase(@Nullable BranchName base0, @Nullable CommitId newBase0, @NotNull BranchName newBase1,
                       boolean preserve, @NotNull ProgressMonitor2 feedback, boolean ignoreError, ProgressDialog progressDialog) throws GitException {
        final List<String> args = new ArrayList<>();
        if (preserve) {
            final String actualVersion = getVersion();
            if (FileOps.isAtLeast(actualVersion, "2.21")) {
                args.add("--rebase-merges");
            } else {
                args.add("--preserve-merges");
            }
        }
        final String newBaseArg = RefName.toArg(newBase1);
        if (newBase0 == null) {
            args.add(newBaseArg);
        } else {
            args.add("--onto");
            args.add(newBaseArg);
            args.add(newBase0.getName());
        }
        if (base0 != null) {
            args.add(RefName.toArg(base0));
        }
        final RepositorySnapshot snapshot = RepositorySnapshot.capture(getHead(), environment.getFileSystem(),
                environment.getSvnRepository(), getEnvironment(), environment.getExecutor());
        // The handler's range uses arguments (0, 9, 10) and the restore uses (9, 10, 10), so
        // rebase output and the restore report into consecutive parts of one dialog.
        final CommandResult cr = new CommandResult(new RebaseOutputHandler(feedback,
                ProgressSubRange.scaledRangeStarted(progressDialog, 0, 9, 10)), null);
        // When ignoreError is false the array lists 1 and 128, the two codes handled just below;
        // with ignoreError the array is empty.
        final int resultCode = run("rebase", args, cr, true, null, (ignoreError ? new int[]{} : new int[]{1, 128}), null);
        // On a conflict the method only notifies feedback and still reaches the restore; any other
        // 1 or 128 result throws, so the snapshot is not restored.
        if (resultCode == 128 || resultCode == 1) {
            final String errorText = cr.getErrorText();
            if (errorText != null && errorText.toLowerCase().contains("failed to merge in changes")) {
                // a conflict is reported with exit code 1 or 128
                feedback.onConflict();
            } else {
                throw cr.createException("rebase", resultCode);
            }
        }
        snapshot.restore(feedback, ProgressSubRange.scaledRangeStarted(progressDialog, 9, 10, 10));
    }

    public void mergeRange(@NotNull RefName start, @NotNull RefName end, @NotNull ProgressMonitor2 feedback) throws GitException {
        // No git process runs here; progress goes through an adapter built with
        // ProgressDialog.DEFAULT, and a driver SvnException is rethrown as the translator's
        // GitException.
        final ProgressEventAdapter progress = new ProgressEventAdapter(
                ProgressAdapterFactory.create(environment, feedback, ProgressDialog.DEFAULT)
        );
        final SvnRebaseDriver driver = new SvnRebaseDriver(environment.getSvnRepository(), progress);
        try {
            driver.rebase(RevisionArgument.fromRef(start), RevisionArgument.fromRef(end));
        } catch (SvnException e) {
            throw SvnErrorTranslator.translate(e);
        }
    }

    public void continueRebase(@NotNull ProgressMonitor2 feedback) throws GitException {
        final List<String> args = new ArrayList<>();
        args.add("--continue");
        // Unlike rebase, the snapshot is captured from the git environment rather than getHead(),
        // and feedback goes to run directly, so no progress lines are parsed.
        final RepositorySnapshot snapshot = RepositorySnapshot.capture(environment.getGitEnvironment(),
                environment.getFileSystem(), environment.getSvnRepository(), getEnvironment(), environment.getExecutor());
        run("rebase", args, feedback, true, null, null, null);
        snapshot.restore(feedback, ProgressDialog.DEFAULT);
    }

    public void skipRebase(@NotNull ProgressMonitor2 feedback) throws GitException {
        final List<String> args = new ArrayList<>();
        args.add("--skip");
        final RepositorySnapshot snapshot = RepositorySnapshot.capture(environment.getGitEnvironment(), environment.getFileSystem(),
                environment.getSvnRepository(), getEnvironment(), environment.getExecutor());
        run("rebase", args, feedback, true, null, null, null);
        snapshot.restore(feedback, ProgressDialog.DEFAULT);
    }

    /**
     * Runs without a snapshot, so nothing is restored after the abort.
     */
    public void abortRebase(@NotNull ProgressMonitor2 feedback) {
        final List<String> args = new ArrayList<>();
        args.add("--abort");
        run("rebase", args, feedback, true, null, null, null);
    }

    public void rebaseInteractive(@NotNull BranchName runnable, @Nullable Boolean autosquash, OutputConsumer output,
                                  @NotNull ProgressMonitor2 feedback, ProgressDialog progressDialog) throws GitException {
        final List<String> args = new ArrayList<>();
        // A null autosquash adds neither flag, leaving the choice to git's own configuration.
        if (autosquash != null) {
            if (autosquash)
                args.add("--autosquash");
            else
                args.add("--no-autosquash");
        }
        args.add("--interactive");
        args.add("--keep-empty");
        args.add(runnable.getName());
        final RepositorySnapshot snapshot = RepositorySnapshot.capture(getHead(), environment.getFileSystem(), environment.getSvnRepository(),
                getEnvironment(), environment.getExecutor());
        // An empty code array is passed and the exit code is not checked, so the restore runs
        // whenever run returns.
        run("rebase", args, output,
                new CommandResult(new RebaseOutputHandler(feedback, ProgressSubRange.scaledRangeStarted(progressDialog, 0, 9, 10)), null),
                false, null, new int[]{}, null);
        snapshot.restore(feedback, ProgressSubRange.scaledRangeStarted(progressDialog, 9, 10, 10));
    }

}
