package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Stage in the files' context menu: stages the selected files with the {@link StageAction} job.
 */
final class StageContextAction extends SelectedFilesAction {
    StageContextAction(@NotNull ItemSelectionModel model, @NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull ActionContext ctx) {
        super(model, ctx);
        setText(StageTexts.title());
        initialize();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return !model.getChangeList().getItems().isEmpty();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        stage(model, job -> LocalChanges.run(ctx, job, "Stage"));
    }

    /** Hands the job staging the selected files to the runner; nothing without selected files. */
    static void stage(@NotNull ItemSelectionModel model, @NotNull Consumer<GitOperation> runner) {
        final List<RepoPathItem> items = items(LocalChanges.selectedFiles(model));
        if (!items.isEmpty()) {
            runner.accept(new StageAction(items));
        }
    }

    /** The files as the collection jobs take them. */
    @NotNull
    static List<RepoPathItem> items(@NotNull List<Labelled> files) {
        final List<RepoPathItem> items = new ArrayList<>();
        for (Labelled file : files) {
            items.add(file instanceof RepoPathItem item ? item : new RepoPathItem((RepoRoot) file.getEnvironment(), file.getPath()));
        }
        return items;
    }
}
