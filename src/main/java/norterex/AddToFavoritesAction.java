package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Toggle Favorite of a repository window: makes the selected repositories favorites of the
 * repository list, or, when all of them are favorites already, no longer favorites.
 */
final class AddToFavoritesAction extends LoggingInit {
    private final ItemSelectionModel selection;
    private final RepositorySink repositories;

    AddToFavoritesAction(@NotNull ItemSelectionModel selection, @NotNull RepositorySink repositories) {
        super("Toggle Favorite");
        this.selection = selection;
        this.repositories = repositories;
        selection.addListener(this::updateEnabled);
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && !selection.getSelectedItems().isEmpty();
    }

    @Override
    protected void execute() {
        final List<String> paths = new ArrayList<>();
        for (Object item : selection.getSelectedItems()) {
            paths.add(((RepoRoot) item).getPath().toString());
        }
        toggle(repositories.getFavorites(), paths);
    }

    /**
     * Adds the paths to the favorites; removes them instead when all are favorites already.
     */
    static void toggle(@NotNull ConfigNode favorites, @NotNull List<String> paths) {
        final List<String> stored = favorites.getStringList("paths");
        final List<String> result = stored != null ? new ArrayList<>(stored) : new ArrayList<>();
        if (result.containsAll(paths)) {
            result.removeAll(paths);
        } else {
            for (String path : paths) {
                if (!result.contains(path)) {
                    result.add(path);
                }
            }
        }
        favorites.put("paths", result);
    }
}
