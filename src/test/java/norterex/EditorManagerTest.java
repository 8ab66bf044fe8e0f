package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Dialog validation: an untouched empty editor is rejected without a message, and once changed its
 * rejection message is reported.
 */
class EditorManagerTest {
    private String message;
    private boolean valid;

    @Test
    void untouchedEmptyEditorIsRejectedSilentlyUntilChanged() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        final Shell shell = new Shell(Display.getDefault());
        try {
            final EditorManager manager = new EditorManager(shell) {
                @Override
                protected void onFinished(String errorMessage, boolean allEditorsValid) {
                    message = errorMessage;
                    valid = allEditorsValid;
                }
            };
            final ModifiableEditor path = new ModifiableEditor() {
                @Override
                public void clearModified() {
                }

                @Override
                public Object getValue() {
                    return null;
                }

                @Override
                public boolean isActive() {
                    return true;
                }

                @Override
                public void addListener(EditorListener listener) {
                }
            };
            manager.getEditorRegistrar().registerCheckingEditor(path, editor -> {
                throw new EditorRejectedException("Enter a path.");
            });
            manager.refreshFailedEditors();

            manager.validate(null);
            assertFalse(valid);
            assertNull(message);

            manager.notifyChanged(path);
            assertFalse(valid);
            assertEquals("Enter a path.", message);
        } finally {
            shell.dispose();
        }
    }
}
