/*
 * Gives a dialog an EditorManager tied to its shell: subclasses register editors through
 * getEditorRegistrar and check them again with validateEditors. Change notifications are on only
 * from shell creation until close.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorAwareDialog extends AbstractDialog {
    private final EditorManager editorManager;

    /**
     * Validates the editors again when one of them changes.
     */
    protected final EditorListener inputListener = editor -> validateEditors();

    protected EditorAwareDialog (int aStyle, @NotNull String aTitle, String aMessage, String aDetails, @NotNull UiContext aUiContext) {
        this(aStyle, aTitle, aMessage, aDetails, null, aUiContext);
    }

    protected EditorAwareDialog (int aStyle, @NotNull String aTitle, String aMessage, String aDetails, @Nullable Image aImage, @NotNull UiContext aUiContext) {
        super(aStyle, aTitle, aMessage, aDetails, aImage, aUiContext);
        this.editorManager = new DialogEditorManager(this, this.getDialogShell());
    }

    @Override
    protected void onShellCreated (@NotNull Shell aShell) {
		super.onShellCreated(aShell);
        // Every modifiable editor goes into the manager's failed set before the first full check,
        // and notifications are switched on only after that check, so changes made during setup
        // trigger nothing.
        this.editorManager.refreshFailedEditors();
        this.editorManager.validateAll();
        this.editorManager.setNotifyOnChange(true);
    }

    @Override
    protected void onClose (int aCode) {
        super.onClose(aCode);
        this.editorManager.setNotifyOnChange(false);
    }

    protected final EditorRegistrar getEditorRegistrar () {
        return this.editorManager.getEditorRegistrar();
    }

    protected final boolean validateEditors () {
        // No default message is passed, so a rejection that has no message of its own reaches
        // onFinished with null.
        return this.editorManager.validate(null);
    }

    protected void onValidate () throws EditorRejectedException {
    }
}
