package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the tree models of the repositories a log window opens; the window's task queue is
 * built with it: jobs open their client environments through it and report what they changed
 * to it.
 */
public abstract class TreeModelFactory extends ClientFactory implements PromptPolicy {

    protected TreeModelFactory(@NotNull HandleSource handles, @NotNull FileOps executor, @NotNull RepositoryValidator validator) {
        super(handles, executor, validator);
    }
}
