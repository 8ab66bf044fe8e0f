/*
 * Keeps a list of editors, each registered with the EditorChecker that judges it, and checks them
 * in turn, reporting the outcome through the abstract onFinished. A ShellEditorListener added to
 * every editor calls notifyChanged, which checks the changed editor first and then the rest, but
 * only while notifyOnChange is set. A set of modifiable editors lets an editor that is unchanged
 * and empty fail without a message until it is rejected as the changed editor or with a value.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorManager {
    private final List editors;
    /**
     * Maps each registered editor to its EditorChecker, and checkEditor2 requires an entry for
     * every editor it checks.
     */
    private final Map editorTargets;
    /**
     * Filled with every modifiable editor by refreshFailedEditors, and an editor leaves it on its
     * first rejection that keeps its message.
     */
    private final Set failedEditors;
    private final EditorListener editorListener;
    /**
     * Read by ShellEditorListener, which ignores editor changes while this is false.
     */
    boolean notifyOnChange;

    protected abstract void onFinished (@Nullable String errorMessage, boolean allEditorsValid);

    protected EditorManager (@NotNull Shell shell) {
        this.editors = new ArrayList();
        this.editorTargets = new HashMap();
        this.failedEditors = new HashSet();
        this.editorListener = new ShellEditorListener(this, shell);
    }

    public void setNotifyOnChange (boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @NotNull
    public final EditorRegistrar getEditorRegistrar () {
        EditorRegistrar registrar = (editor, target) -> {
            // Registering the same editor twice fails this assertion, and a modifiable editor has
            // its modified flag cleared when it is registered.
            Assertions.check(!editors.contains(editor));
            ModifiableEditor dirtyEditor = asDirtyEditor(editor);
            if (dirtyEditor != null) {
                dirtyEditor.clearModified();
            }

            editor.addListener(editorListener);
            editors.add(editor);
            editorTargets.put(editor, target);
        };
        return registrar;
    }

    public void validateAll () {
        try {
            // validateAll passes onFinished only whether all checks passed, never a message.
            checkEditors((ValidatableEditor)null);
            onFinished((String)null, true);
        } catch (EditorRejectedException c) {
            onFinished((String)null, false);
        }
    }

    public void refreshFailedEditors () {
        failedEditors.clear();
        for (var obj = editors.iterator(); obj.hasNext();) {
            ValidatableEditor editor = (ValidatableEditor)obj.next();
            ModifiableEditor dirtyEditor = asDirtyEditor(editor);
            if (dirtyEditor != null) {
                failedEditors.add(dirtyEditor);
            }
        }
    }

    public boolean validate (@Nullable String defaultMessage) {
        return validateEditor(null, defaultMessage);
    }

    protected void checkEditors (@Nullable ValidatableEditor aChangedEditor) throws EditorRejectedException {
        if (aChangedEditor != null) {
            // The changed editor is checked first and flagged as changed, so its rejection wins;
            // the rest are then checked in registration order, and the first rejection ends the
            // loop.
            checkEditor2(aChangedEditor, true);
        }

        for (var obj = this.editors.iterator(); obj.hasNext();) {
            ValidatableEditor editor = (ValidatableEditor)obj.next();
            if (editor != aChangedEditor) {
                checkEditor2(editor, false);
            }
        }
    }

    /**
     * By default only active editors are checked, and subclasses can override this.
     */
    protected boolean isEnabled (ValidatableEditor editor) {
        return editor.isActive();
    }

    private boolean validateEditor (ValidatableEditor aEditor, @Nullable String defaultMessage) {
        try {
            checkEditors(aEditor);
            onFinished((String) null, true);
            return true;
        } catch (EditorRejectedException c) {
            String errorMessage = c.getMessage();
            // A rejection without a message falls back to defaultMessage, which is null for change
            // notifications.
            onFinished(errorMessage != null ? errorMessage : defaultMessage, false);
            return false;
        }
    }

    final void notifyChanged (@NotNull ValidatableEditor aEditor) {
        this.validateEditor(aEditor, null);
    }

    @Nullable
    private ModifiableEditor asDirtyEditor (ValidatableEditor editor) {
        return editor instanceof ModifiableEditor ? (ModifiableEditor)editor : null;
    }

    private void checkEditor2 (ValidatableEditor aEditor, boolean aChangedEditor) throws EditorRejectedException {
        if (!isEnabled(aEditor)) {
            return;
        }

        try {
            ((EditorChecker)Assertions.notNull((EditorChecker)this.editorTargets.get(aEditor))).checkEditor(aEditor);
        } catch (EditorRejectedException e) {
            ModifiableEditor dirtyEditor = asDirtyEditor(aEditor);
            // An editor still in the failed set leaves it once it is rejected as the changed
            // editor or with a non-null value, and from then on its own message is rethrown.
            if (dirtyEditor != null && failedEditors.contains(dirtyEditor)) {
                // Report an unchanged empty editor without a message
                if (!aChangedEditor && dirtyEditor.getValue() == null) {
                    throw new EditorRejectedException();
                }
                failedEditors.remove(dirtyEditor);
            }

            throw e;
        }
    }
}
