/*
 * Input dialog for a new branch name. Every text insertion passes through NameFilter before it
 * reaches the widget. Validation rejects null or unchanged input, then lets the branch store
 * validate the name and record it.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameBranchDialog extends InputDialog {

    private final BranchStore branchStore;

    public RenameBranchDialog(String initialText, BranchStore branchStore,
            String title, String message, @NotNull UiContext uiContext) {
        super(initialText, "sgRenameBranch", Icons.defaultIcon(), title, message, uiContext);
        this.branchStore = branchStore;
    }

    @Override
    protected TextControl createTextControl(String value, Composite parent) {
        TextControl result = super.createTextControl(value, parent);
        Text text = result.getTextWidget();
        text.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // Replacing e.text changes what SWT inserts, so typed and pasted text are filtered
                // alike.
                e.text = NameFilter.filterText(e.text);
            }
        });
        return result;
    }

    @Override
    protected void validateInput(@Nullable String text, @NotNull String initialText) throws EditorRejectedException {
        // Keeping the old name is rejected in the same way as giving no text.
        if(text == null || Objects.equals(text, initialText)) {
            throw new EditorRejectedException();
        }
        // useName is reached only if validateName returns without throwing.
        branchStore.validateName(text);
        branchStore.useName(text);
    }
}
