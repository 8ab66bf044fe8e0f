/*
 * Shows the stash list of the selected repository as plain text. The action is visible only when
 * the model has a single item, and is always enabled then. perform runs a GitJob that reads the
 * stashes from the StashStore and turns them into text with format, one line a stash.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Stash List: shows the stashes of the selected repository, newest first, with their
 * messages and dates.
 */
final class StashListAction extends SelectionAction {
    private final StashStore stashes;

    StashListAction(@NotNull ItemSelectionModel model, @NotNull StashStore stashes, @NotNull ActionContext ctx) {
        super(model, ctx);
        this.stashes = stashes;
        // Runs last, once both the superclass and the stashes field are set up.
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final RepoRoot repository = model.requireSingleItem();
        // The stashes are read inside the job, and the job's result is the formatted text.
        GitJob.submit(ctx.getJobRunner(), ctx.getUiContext(), repository, "Stash List", (git, env) -> format(stashes.getStashes(repository)));
    }

    /** One line a stash: its name, date and message. */
    @NotNull
    static String format(@NotNull List<Graft> list) {
        final StringBuilder text = new StringBuilder();
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (Graft stash : list) {
            // A newline goes only between entries, so two stashes give "line1\nline2" with no
            // trailing newline.
            if (!text.isEmpty()) {
                text.append('\n');
            }
            // Fields are separated by two spaces, e.g. "stash@{0}  <short date and time>
            // message"; getDate is in milliseconds, as Date expects.
            text.append(stash.getName()).append("  ").append(format.format(new Date(stash.getDate()))).append("  ").append(stash.getMessage());
        }
        // An empty list yields this notice instead of an empty string.
        return text.isEmpty() ? "The repository has no stashes." : text.toString();
    }
}
