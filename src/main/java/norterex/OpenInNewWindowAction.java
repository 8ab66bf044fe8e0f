package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the selected repositories of a window in a new window, although the window shows them
 * already.
 */
final class OpenInNewWindowAction extends LoggingInit {
    private final AppFrame frame;
    private final ItemSelectionModel model;
    private final ShellDispatcher windows;

    OpenInNewWindowAction(@NotNull AppFrame frame, @NotNull ItemSelectionModel model, @NotNull ShellDispatcher windows) {
        this.frame = frame;
        this.model = model;
        this.windows = windows;
        model.addListener(this::updateEnabled);
    }

    /**
     * The repositories of the window that are selected; nested repositories found inside them are
     * not opened on their own.
     */
    @NotNull
    private Set<Repository2> getSelectedRepositories() {
        final Set<Repository2> selected = new LinkedHashSet<>();
        for (Repository2 repository : frame.getRepositories()) {
            for (Object item : model.getSelectedItems()) {
                if (repository.getPath().equals(((RepoRoot) item).getPath())) {
                    selected.add(repository);
                    break;
                }
            }
        }
        return selected;
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && !getSelectedRepositories().isEmpty();
    }

    @Override
    protected void execute() {
        windows.openRepositories(getSelectedRepositories(), frame, null, true, true);
    }
}
