package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the recent-repository menus of a window in step with what it shows: each repository the
 * window's selection comes to show on its own goes to the front of the recent list.
 */
public final class RecentRepositoryMenus {
    private RecentRepositoryMenus() {
    }

    /**
     * @param startupState the application's startup state, null before the start has finished
     */
    public static void install(@NotNull RepositorySelection selection, @NotNull RecentRepositories recentRepositories, @Nullable StartupState startupState) {
        selection.addChangeListener(() -> {
            RepositoryEntry entry = selection.getSelectedEntry();
            ManagedRepository repository = entry != null ? entry.getRepository() : null;
            if (repository != null) {
                recentRepositories.add(repository.getPath());
            }
        });
    }
}
