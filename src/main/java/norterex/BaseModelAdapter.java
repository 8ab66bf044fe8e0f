package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for models built on an ItemSelectionModel, which is handed to the superclass.
 */
public abstract class BaseModelAdapter extends ModelBase {

    /**
     * Create the model adapter.
     *
     * @param v The selection model
     */
    protected BaseModelAdapter(@NotNull ItemSelectionModel v) {
        super(v);
    }
}
