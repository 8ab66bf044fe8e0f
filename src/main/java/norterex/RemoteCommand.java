/*
 * Wraps git remote add, rename, rm and set-url: each method builds the subcommand arguments in the
 * order git expects and passes them with the feedback to the inherited run method.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoteCommand extends GitCommand {

    public RemoteCommand(@NotNull GitEnvironment environment, @NotNull GitContext context) {
        super(environment, context);
    }

    public void addRemote(@NotNull String name, @NotNull RemoteUrl url, @NotNull ProgressMonitor2 feedback) {
        final List<String> args = new ArrayList<>();
        args.add("add");
        args.add(name);
        args.add(url.format(true));
        run("remote", args, feedback);
    }

    public void renameRemote(@NotNull String name, @NotNull String newName, @NotNull ProgressMonitor2 feedback) {
        final List<String> args = new ArrayList<>();
        args.add("rename");
        args.add(name);
        args.add(newName);
        run("remote", args, feedback);
    }


    /**
     * Uses the rm subcommand, which git accepts as a form of remove.
     */
    public void removeRemote(@NotNull String name, @NotNull ProgressMonitor2 feedback) {
        final List<String> args = new ArrayList<>();
        args.add("rm");
        args.add(name);
        run("remote", args, feedback);
    }

    public void setRemoteUrl(@NotNull String name, @NotNull RemoteUrl url, boolean push, @NotNull ProgressMonitor2 feedback) {
        final List<String> args = new ArrayList<>();
        args.add("set-url");
        // --push must precede the name, as in git remote set-url --push name url; without it the
        // fetch URL is changed.
        if (push) {
            args.add("--push");
        }
        args.add(name);
        args.add(url.format(true));
        run("remote", args, feedback);
    }

}
