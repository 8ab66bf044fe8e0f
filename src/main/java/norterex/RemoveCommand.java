/*
 * Runs git rm on a list of files, with optional --force and --cached flags.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoveCommand extends GitCommand {

    public RemoveCommand(@NotNull GitEnvironment environment, @NotNull GitContext context) {
        super(environment, context);
    }

    /**
     * --cached removes paths from the index only, leaving working-tree files; both flags can be
     * given together, and options and paths go to run as separate lists.
     */
    public void remove(List<File> files, boolean cached, boolean force, @NotNull ProgressMonitor2 feedback, ProgressDialog progress) {
        List<String> pathArgs = toPathArgs(files);
        final List<String> gitOptions = new ArrayList<>();
        if (force) {
            gitOptions.add("--force");
        }
        if (cached) {
            gitOptions.add("--cached");
        }
        run("rm", pathArgs, gitOptions, feedback, progress, new int[] {});
    }

}
