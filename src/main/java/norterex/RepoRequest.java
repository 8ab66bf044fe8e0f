package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A request to open a history view: made for a UI context.
 */
public interface RepoRequest {

    @NotNull
    UiContext getUiContext();
}
