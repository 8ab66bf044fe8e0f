package norterex;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Branch > New Branch: asks for the name of a branch that starts at the current commit and, as
 * chosen, is checked out. An empty name or the name of an existing branch is refused with the
 * branch store's message, and nothing is created.
 */
final class NewBranchHandler extends RepositoryJobHandler {

    NewBranchHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final InputDialog dialog = createDialog(repository);
        final int checkout = dialog.addOption("Check out the new branch", true);
        open(dialog, name -> createBranch(repository, name, dialog.isOptionSelected(checkout)));
    }

    /**
     * The name dialog; it accepts only names the repository's branch store validates.
     */
    @NotNull
    InputDialog createDialog(@NotNull GitEnvironment root) {
        final BranchStore branchStore = BranchStore.of(root);
        return new InputDialog("", "sgNewBranch", Icons.defaultIcon(), "New Branch",
                "Enter the name of the new branch. It starts at the current commit.", context.getUiContext()) {
            @Override
            protected TextControl createTextControl(String value, Composite parent) {
                final TextControl result = super.createTextControl(value, parent);
                result.getTextWidget().addVerifyListener(e -> e.text = NameFilter.filterText(e.text));
                return result;
            }

            @Override
            protected void validateInput(@Nullable String text, @NotNull String initialText) throws EditorRejectedException {
                branchStore.validateName(text == null ? "" : text);
                branchStore.useName(text);
            }
        };
    }

    /**
     * Creates the branch at HEAD; with checkout it becomes the current branch.
     */
    @NotNull
    CompletableFuture<OperationResult> createBranch(@NotNull GitEnvironment root, @NotNull String name, boolean checkout) {
        return submit(root, "New Branch", (git, env) -> {
            if (checkout) {
                git.switchTo(RefName.HEAD, RefName.branch(name), false, false, PromptPolicy.AUTO, ProgressMonitor2.DEFAULT, ProgressDialog.HIDDEN);
            } else {
                git.createBranch(RefName.branch(name), null, false, ProgressMonitor2.DEFAULT);
            }
            return null;
        });
    }
}
