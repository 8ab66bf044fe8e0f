package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the models that read a repository window's selection.
 */
public abstract class ModelBase {
    @NotNull
    protected final ItemSelectionModel selection;

    protected ModelBase(@NotNull ItemSelectionModel selection) {
        this.selection = selection;
    }
}
