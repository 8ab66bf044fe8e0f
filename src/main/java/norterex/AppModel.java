package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's model as its windows read it: the settings its repositories are worked with and
 * the state the program started from; a repository window's model is also its repository's
 * ({@link com.miratra.norterex.RepositoryModel}).
 */
public interface AppModel extends com.miratra.norterex.RepositoryModel {
    @NotNull
    Repositories getRepositories();

    /**
     * Null when no start-up state is kept.
     */
    @Nullable
    StartupState getStartupState();

    /**
     * What every repository is worked with, and the program's Git-Flow branch model.
     */
    interface Repositories extends BranchModel {
        /**
         * The git executable and its options.
         */
        @NotNull
        GitSettings getRepositoryConfig();

        @NotNull
        Settings getSettings();
    }

    /**
     * The settings repository watchers and views read.
     */
    interface Settings {
        /**
         * Config lookups and file system abilities of the watched repositories.
         */
        @NotNull
        RepositorySettings getWatchSettings();

        /**
         * How dates are shown.
         */
        @NotNull
        HostingPreferences.Display getDisplaySettings();
    }
}
