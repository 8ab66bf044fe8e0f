package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wizard of a command: shows its pages one below the other, with the first page's title above
 * them; OK is enabled while the checks of all pages' editors pass, and commits the pages.
 */
final class WizardDialog extends EditorAwareDialog {
    @NotNull
    private final List<WizardPage> pages;

    WizardDialog(int style, @NotNull String id, @NotNull List<WizardPage> pages, @NotNull UiContext uiContext) {
        super(style, id, pages.get(0).getTitle(), null, uiContext);
        this.pages = pages;
        setTitle(pages.get(0).getName());
    }

    @Nullable
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite content = Panels.createPanel(parent);
        for (WizardPage page : pages) {
            page.setCheckingSupport(getEditorRegistrar());
            page.createControl(content);
        }
        return content;
    }

    /** Commits the pages, while their controls still exist. */
    @Override
    protected void saveChanges() {
        for (WizardPage page : pages) {
            page.commit();
        }
    }

    @Override
    protected void okPressed() {
        if (validateEditors()) {
            super.okPressed();
        }
    }
}
