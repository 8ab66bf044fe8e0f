package norterex;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The syntax an edited settings file must keep: an editor checks the text against it before it
 * saves the file.
 */
@FunctionalInterface
public interface SchemaContext {
    /**
     * The syntax of Git config files, as Git reads them.
     */
    SchemaContext GIT_CONFIG = text -> {
        try {
            new Config().fromText(text);
            return null;
        } catch (ConfigInvalidException e) {
            return e.getMessage();
        }
    };

    /**
     * What is wrong with the text, null when it keeps the syntax.
     */
    @Nullable
    String check(@NotNull String text);
}
