package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the commands that run the git program in one repository root. A run fails with a
 * {@link GitException} (thrown unchecked) when git exits with a code other than 0 and the codes
 * the caller accepts.
 */
public abstract class GitCommand {
    protected static final Logger2 log = LogFactory.getLogger("norterex.command");

    private final GitEnvironment environment;
    private final GitContext context;

    protected GitCommand(@NotNull GitEnvironment environment, @NotNull GitContext context) {
        this.environment = environment;
        this.context = context;
    }

    /** The repository root the commands run in. */
    @NotNull
    protected GitEnvironment getHead() {
        return environment;
    }

    /** What runs the git program. */
    @NotNull
    protected GitContext getEnvironment() {
        return context;
    }

    /** The version of the git program, e.g. "2.39.5"; null when it cannot be read. */
    @Nullable
    protected String getVersion() {
        return context instanceof GitExecutorBase executor ? executor.getBuild() : null;
    }

    /** The files as paths relative to the repository root. */
    @NotNull
    protected List<String> toPathArgs(@NotNull List<File> files) {
        final List<String> args = new ArrayList<>();
        for (File file : files) {
            args.add(environment.toRef(file.toPath()).getPath());
        }
        return args;
    }

    protected void run(@NotNull String command, @NotNull List<String> args, @NotNull ProgressMonitor2 feedback) {
        run(command, args, feedback, false, null, null, null);
    }

    /** Runs "git command options -- paths". */
    protected void run(@NotNull String command, @NotNull List<String> pathArgs, @NotNull List<String> options,
                       @NotNull ProgressMonitor2 feedback, @Nullable ProgressDialog progress, @Nullable int[] acceptedCodes) {
        final List<String> args = new ArrayList<>(options);
        args.add("--");
        args.addAll(pathArgs);
        run(command, args, feedback, false, null, acceptedCodes, null);
    }

    protected int run(@NotNull String command, @NotNull List<String> args, @NotNull ProgressMonitor2 feedback,
                      boolean inheritEnvironment, @Nullable String displayPassword, @Nullable int[] acceptedCodes,
                      @Nullable CommitFilter filter) {
        return run(command, args, new CommandResult(new ProcessOutputHandler(feedback), null), inheritEnvironment,
                displayPassword, acceptedCodes, filter);
    }

    protected int run(@NotNull String command, @NotNull List<String> args, @NotNull CommandResult result,
                      boolean inheritEnvironment, @Nullable String displayPassword, @Nullable int[] acceptedCodes,
                      @Nullable CommitFilter filter) {
        return run(command, args, null, result, inheritEnvironment, displayPassword, acceptedCodes, filter);
    }

    /**
     * Runs "git command args..."; environmentSetup may change the process environment. Exit code 0
     * and the acceptedCodes are returned, every other code throws.
     */
    @SneakyThrows(GitException.class)
    protected int run(@NotNull String command, @NotNull List<String> args, @Nullable OutputConsumer environmentSetup,
                      @NotNull CommandResult result, boolean inheritEnvironment, @Nullable String displayPassword,
                      @Nullable int[] acceptedCodes, @Nullable CommitFilter filter) {
        final ProcessOutputHandler handler = result.getHandler();
        final int exitCode;
        try (LineStream out = new LineStream(handler::filterLine); LineStream err = new LineStream(handler::filterError)) {
            exitCode = context.execute(command, environment.getPath(), environmentSetup, out, err, result.openInput(),
                    inheritEnvironment, displayPassword, filter, CommandObserver.DEFAULT, args.toArray(new String[0]));
        }
        if (exitCode != 0 && !contains(acceptedCodes, exitCode)) {
            throw result.createException(command, exitCode);
        }
        return exitCode;
    }

    private static boolean contains(@Nullable int[] codes, int code) {
        if (codes != null) {
            for (int c : codes) {
                if (c == code) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Passes each line written to it (without its line end) to a consumer. */
    private static final class LineStream extends OutputStream {
        private final Consumer<String> consumer;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineStream(@NotNull Consumer<String> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void write(int b) {
            if (b == '\n' || b == '\r') {
                flushLine();
            } else {
                line.write(b);
            }
        }

        private void flushLine() {
            if (line.size() > 0) {
                consumer.accept(line.toString(StandardCharsets.UTF_8));
                line.reset();
            }
        }

        @Override
        public void close() {
            flushLine();
        }
    }
}
