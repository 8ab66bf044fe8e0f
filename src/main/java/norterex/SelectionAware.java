package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A view that shows a selection of repositories, which can be opened into it and closed.
 */
public interface SelectionAware {

    boolean supportsRepositorySelection();

    @NotNull
    Set getSelectedRepositories();

    /**
     * Adds the repositories; with selectIfOpen they are only selected when all are shown already,
     * with expand the added ones are expanded.
     */
    void openRepositories(@NotNull Set repositories, boolean expand, boolean selectIfOpen);

    void closeRepositories(@NotNull Set repositories);

    SelectionProvider getSelectionProvider();
}
