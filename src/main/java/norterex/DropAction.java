package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A drop item that runs one git operation on the repository root the drop happened in.
 */
public abstract class DropAction implements DropItem {
    @NotNull
    private final String id;
    @NotNull
    private final String title;
    @NotNull
    private final GitEnvironment environment;
    @NotNull
    private final DropService dropService;

    protected DropAction(@NotNull String id, @NotNull String title, @NotNull GitEnvironment environment,
                         @NotNull DropService dropService) {
        this.id = id;
        this.title = title;
        this.environment = environment;
        this.dropService = dropService;
    }

    /** The operation the item runs. */
    @NotNull
    protected abstract GitOperation createOperation(@NotNull GitEnvironment environment, @NotNull UiContext ui);

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public String getLabel() {
        return title;
    }

    @NotNull
    @Override
    public String getDescription() {
        return title;
    }

    /** Not while another operation of a drop still runs. */
    @Override
    public boolean isPossible() {
        return !dropService.isBusy();
    }

    /** An operation is always offered in the menu, so the user confirms it by choosing it. */
    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public void execute() {
        dropService.run(title, createOperation(environment, dropService.getUiContext()));
    }
}
