package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The saved passwords: a plain file ({@value #FILE_NAME}) in the settings directory. Nothing is
 * encrypted, so a master password only guards the start and unlocks nothing.
 */
public final class PasswordStore {
    static final String FILE_NAME = "passwords";

    private final Path file;
    private final AppContext context;

    public PasswordStore(@NotNull Path settingsDir, @NotNull AppContext context) {
        this.file = settingsDir.resolve(FILE_NAME);
        this.context = context;
    }

    /**
     * True when saved passwords exist and no master password protects them; the file is read to
     * make sure it is accessible.
     */
    public boolean isStoredInPlainText() throws IOException, GeneralSecurityException {
        if (!Files.isRegularFile(file)) {
            return false;
        }
        Files.readAllBytes(file);
        return !context.isMasterPasswordSet();
    }

    /**
     * Asks for the master password over the box's window; the plain store has nothing to decrypt,
     * so the callback runs at once.
     */
    public void askMasterPassword(@NotNull MessageBox box, @NotNull Runnable callback) {
        callback.run();
    }
}
