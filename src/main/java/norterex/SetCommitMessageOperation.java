/*
 * Builds a commit message from a subject and an optional body and stores it as the local
 * repository's merge message, either through the static helper or as a Git operation that logs and
 * delegates to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetCommitMessageOperation
    extends GitOperation
{

    private final String subject;
    private final String body;

    public static void setCommitMessage(
        @NotNull String subject, @Nullable String body, ClientEnvironment clientEnvironment, ProgressMonitor2 progressMonitor,
        ProgressDialog progressDialog)
        throws GitException
    {
        String message = combineMessage(subject, body);
        clientEnvironment.getLocalRepository().setMergeMessage(message);
    }

    /**
     * The body is appended right after the subject with nothing inserted, so subject "Fix" and
     * body " more" give "Fix more"; a null or empty body yields the subject alone.
     */
    @NotNull
    public static String combineMessage(@NotNull String subject, @Nullable String body)
    {
        StringBuilder message = new StringBuilder();
        message.append(subject);
        if (body != null && body.length() > 0) {
            message.append(body);
        }
        String commitMessage = message.toString();
        return commitMessage;
    }

    public SetCommitMessageOperation(
        @NotNull RepoRoot repoRoot, @NotNull String subject, @Nullable String body)
    {
        super(repoRoot);
        this.subject = subject;
        this.body = body;
    }

    @Nullable
    @Override
    protected OperationResult execute(
        @NotNull Labelled labelled, @NotNull ClientEnvironment clientEnvironment, @NotNull OperationContext context,
        @NotNull PromptPolicy promptPolicy, @NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter)
        throws GitException
    {
        log.info("Set commit message for " + labelled + " to " + subject);
        // Subject and body come from the constructor; the operation returns no result object.
        setCommitMessage(subject, body, clientEnvironment, context.getProgressMonitor(), progressDialog);
        return null;
    }
}
