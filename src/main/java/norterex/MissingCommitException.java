package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Unchecked: a commit that is required could not be found or mapped.
 */
public class MissingCommitException extends RuntimeException {
    public MissingCommitException(@NotNull CommitId id) {
        super("Missing commit " + id);
    }
}
