/*
 * Assembles the list a repository chooser offers, then hands it to a PathChooser.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the path choosers of dialogs.
 */
public final class PathChoosers {
    private PathChoosers() {
    }

    /**
     * A chooser of a repository directory, offering the recent paths and then the other known
     * repositories.
     */
    @NotNull
    public static PathChooser createRepositoryChooser(@NotNull String label, @NotNull List<Path> recentPaths, @NotNull RepoLister repositories, @NotNull String browseTitle,
                                                      @NotNull RepositoryCache cache, @NotNull Shell shell, @NotNull Composite parent) {
        // The order is recent paths, then repositories from the lister, then paths from the cache;
        // a path already offered is skipped, so each appears once, at its earliest place. For
        // example recent [a], lister [a, b] and cache [b, c] give [a, b, c].
        final List<Path> offered = new ArrayList<>(recentPaths);
        for (Repository2 repository : repositories.getAll()) {
            if (!offered.contains(repository.getPath())) {
                offered.add(repository.getPath());
            }
        }
        for (Path path : cache.getRepositoryPaths()) {
            if (!offered.contains(path)) {
                offered.add(path);
            }
        }
        return new PathChooser(label, offered, browseTitle, shell, parent);
    }
}
