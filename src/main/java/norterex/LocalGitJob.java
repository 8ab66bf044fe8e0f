package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job of the Local menu that runs one git command in a repository ("git command args...") with
 * the git program of the job's environment, and reports the repository changed. The lines git
 * writes are kept for the caller ({@link #getOutput()}).
 */
class LocalGitJob extends GitOperation {
    @NotNull
    private final String command;
    @NotNull
    private final List<String> args;
    @NotNull
    private final Object change;
    private final List<String> output = new ArrayList<>();

    /** change names what the command changed, for the repository's listeners. */
    LocalGitJob(@NotNull GitEnvironment root, @NotNull String command, @NotNull List<String> args, @NotNull Object change) {
        super(root);
        this.command = command;
        this.args = args;
        this.change = change;
    }

    @Nullable
    @Override
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        final ProgressMonitor2 monitor = ctx.getProgressMonitor();
        new Command(getRoot(), env.getExecutor()).run(command, args, new CommandResult(new ProcessOutputHandler(monitor) {
            @Override
            public void filterLine(@NotNull String line) {
                output.add(line);
                super.filterLine(line);
            }
        }, null), false, null, null, filter);
        prompt.notifyChanged(getRoot(), change, true);
        return null;
    }

    /** What git wrote to its standard output, line by line. */
    @NotNull
    List<String> getOutput() {
        return output;
    }

    private static final class Command extends GitCommand {
        Command(@NotNull GitEnvironment environment, @NotNull GitContext context) {
            super(environment, context);
        }
    }
}
