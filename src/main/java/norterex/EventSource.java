package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Source of repository change events for views (the repository tree, the selection model).
 */
public interface EventSource {

    void addListener(@NotNull Object listener);

    void removeListener(@NotNull Object listener);

    /** The diff state of the outgoing commits. */
    @NotNull
    DiffStateInfo getDiffInfo();
}
