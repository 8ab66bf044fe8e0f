/*
 * Implements the Apply Patch action. It is enabled only when the selection resolves to a
 * repository. Performing it asks for a patch file, then submits a git apply job for that file to
 * the task group, which runs it away from the caller.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Apply Patch: asks for a patch file and applies it to the working tree of the selected
 * repository ("git apply").
 */
final class ApplyPatchHandler implements SelectionActionHandler {
    private final ActionContext context;
    private final TaskGroup taskGroup;
    private final ActionDialogs dialogs;

    ApplyPatchHandler(@NotNull ActionContext context, @NotNull TaskGroup taskGroup, @NotNull ActionDialogs dialogs) {
        this.context = context;
        this.taskGroup = taskGroup;
        this.dialogs = dialogs;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        // The dialog opens before the null check, so a cancelled dialog (null path) or a selection
        // without a repository ends here and nothing is submitted.
        final Path patch = dialogs.askFile(PatchTexts.applyTitle(), false, context.getUiContext());
        if (root == null || patch == null) {
            return;
        }
        taskGroup.submit(applyPatch(root, patch), new JobOptions("Apply Patch"));
    }

    @NotNull
    static LocalGitJob applyPatch(@NotNull GitEnvironment root, @NotNull Path patch) {
        // The path is made absolute so it names the same file whatever directory git runs in.
        return new LocalGitJob(root, "apply", List.of(patch.toAbsolutePath().toString()), "patch");
    }
}
