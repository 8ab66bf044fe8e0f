package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reverts one commit with "git revert". A revert that stops on conflicts returns normally and
 * reports the conflict to the feedback; the caller reads the conflicts from the index.
 */
public final class RevertCommand extends GitCommand {
    public RevertCommand(@NotNull GitEnvironment environment, @NotNull GitContext context) {
        super(environment, context);
    }

    /**
     * Applies the inverse of commit; parentNumber names the mainline parent of a merge commit.
     * With commit, git commits the revert with its own message; otherwise only the working tree
     * and the index change, and the message is left in MERGE_MSG.
     */
    public void revert(@NotNull CommitId commit, @Nullable Integer parentNumber, boolean commitChanges,
                       @NotNull ProgressMonitor2 feedback) {
        final List<String> args = new ArrayList<>();
        args.add(commitChanges ? "--no-edit" : "--no-commit");
        if (parentNumber != null) {
            args.add("-m");
            args.add(String.valueOf(parentNumber));
        }
        args.add(commit.getName());
        if (run("revert", args, feedback, false, null, new int[] {1}, null) == 1) {
            feedback.onConflict();
        }
    }
}
