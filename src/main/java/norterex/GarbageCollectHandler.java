/*
 * Lets the user run "git gc --quiet" on the repository that LocalChanges.repository finds in the
 * selection. isEnabled and perform look it up the same way. perform first asks through the
 * environment's dialogs, then passes the job to LocalChanges.run under the action context.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppEnvironment;

/**
 * Repository > Garbage Collect: after asking, packs the objects of the selected repository and
 * drops unreachable ones ("git gc").
 */
final class GarbageCollectHandler implements SelectionActionHandler {
    private final AppEnvironment env;
    private final NotesStore notes;
    private final ActionContext context;

    GarbageCollectHandler(@NotNull AppEnvironment env, @NotNull NotesStore notes, @NotNull ActionContext context) {
        this.env = env;
        this.notes = notes;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        // The repository is looked up again here. When it is null, or the user declines, no job is
        // queued.
        final GitEnvironment root = LocalChanges.repository(selection);
        if (root != null && env.getDialogs().confirm("Garbage Collect", "Do you want to clean up and optimize the repository "
                + root.getPath() + " (git gc)?", "Garbage Collect", context.getUiContext())) {
            LocalChanges.run(context, garbageCollect(root), "Garbage Collect");
        }
    }

    @NotNull
    static LocalGitJob garbageCollect(@NotNull GitEnvironment root) {
        // The options list holds only "--quiet", so git runs gc without its progress output.
        return new LocalGitJob(root, "gc", List.of("--quiet"), "gc");
    }
}
