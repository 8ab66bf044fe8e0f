package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the refs of a repository.
 */
public final class RefUtil {
    private RefUtil() {
    }

    /** The names of all refs of the repository. */
    /** Returns the refs of a snapshot. */
    public static @NotNull List<RefName> listRefs(@NotNull RefDatabase refs) {
        return new ArrayList<>(refs.getRefs());
    }

    public static @NotNull List<RefName> listRefNamesOf(@NotNull RepoConfig repo) throws GitException {
        final List<RefName> result = new ArrayList<>();
        for (String name : RefCommits.listRefNames(repo.getRepository())) {
            result.add(RefName.of(name));
        }
        return result;
    }
}
