package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the links ("[url label]") in the text of a dialog.
 */
public interface Handlers {

    /** Opens the link in the system's browser. */
    Handlers DEFAULT = Program::launch;

    void openLink(@NotNull String url);
}
