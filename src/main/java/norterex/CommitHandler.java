package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user picks the commit of a line (double-click or Enter in an annotate table); the
 * id is the revision's key.
 */
@FunctionalInterface
public interface CommitHandler {

    void commitSelected(@NotNull Object id);
}
