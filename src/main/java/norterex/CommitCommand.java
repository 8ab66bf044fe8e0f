package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits the index with "git commit".
 */
public final class CommitCommand extends GitCommand {
    public CommitCommand(@NotNull GitEnvironment environment, @NotNull GitContext context) {
        super(environment, context);
    }

    /**
     * Commits what is staged with message; author ("Name &lt;mail&gt;"), when set, replaces the
     * configured author.
     */
    public void commit(@NotNull String message, boolean amend, boolean signOff, boolean noVerify, boolean allowEmpty,
                       boolean resetAuthor, @Nullable String author, @NotNull ProgressMonitor2 feedback,
                       @NotNull ProgressDialog progress) {
        commit(message, amend, signOff, noVerify, allowEmpty, resetAuthor, author, null, feedback, progress);
    }

    /**
     * Same, but with only (paths relative to the root) not null commits only those paths
     * ("--only"); what else is staged stays staged.
     */
    public void commit(@NotNull String message, boolean amend, boolean signOff, boolean noVerify, boolean allowEmpty,
                       boolean resetAuthor, @Nullable String author, @Nullable List<String> only, @NotNull ProgressMonitor2 feedback,
                       @NotNull ProgressDialog progress) {
        final List<String> args = new ArrayList<>();
        args.add("--message");
        args.add(message);
        if (amend) {
            args.add("--amend");
        }
        if (signOff) {
            args.add("--signoff");
        }
        if (noVerify) {
            args.add("--no-verify");
        }
        if (allowEmpty) {
            args.add("--allow-empty");
        }
        if (resetAuthor) {
            args.add("--reset-author");
        }
        if (author != null) {
            args.add("--author=" + author);
        }
        if (only != null) {
            args.add("--only");
            args.add("--");
            args.addAll(only);
        }
        run("commit", args, feedback);
    }
}
