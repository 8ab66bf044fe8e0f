/*
 * Checks two ViewMenuOptions rules against repositories made by JobTestRepo. The first is how
 * listBranches orders and groups branch names under the view settings. The second is how
 * applyFileOptions drops a staged rename's source from a path-to-state map unless the view allows
 * it. The shared view node starts empty in each test, because JUnit makes a new test instance per
 * test method.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the branch list's grouping and of the file list's rename sources. */
class ViewMenuOptionsTest {
    @TempDir
    Path dir;

    private final ConfigNode view = new ConfigNode(new HashMap<>(), "view", () -> {
    });

    @Test
    void groupsFirstExceptSingleRefs() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        for (String branch : List.of("feature/a", "feature/b", "hotfix/x", "zed")) {
            repo.git("branch", branch);
        }
        view.put(ConfigKeys.GROUP_REFS_BY_PATH.getId(), true);
        view.put(ConfigKeys.GROUP_EXCEPT_SINGLE_REFS.getId(), true);
        view.put(ConfigKeys.SHOW_GROUPS_FIRST.getId(), true);
        try (Git git = Git.open(repo.dir.toFile())) {
            // The two feature branches fold into the "feature/" group, which is listed first.
            // hotfix/x stays single, as the except-single option asks, so it sorts among main and
            // zed by its full name.
            assertEquals(List.of("feature/", "feature/a", "feature/b", "hotfix/x", "main", "zed"), ViewMenuOptions.listBranches(git, view));
        }
    }

    /** A staged rename's source is listed only with Show Rename Source Files. */
    @Test
    void renameSourceHiddenUnlessShown() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("a.txt"), "a longer content, so that git sees the rename\n".repeat(3));
        repo.git("commit", "-qam", "content");
        repo.git("mv", "a.txt", "b.txt");
        try (Git git = Git.open(repo.dir.toFile())) {
            final Map<String, String> states = new TreeMap<>(Map.of("a.txt", "Removed", "b.txt", "Added"));
            // The same map is passed twice and then read back, so the call edits it in place.
            ViewMenuOptions.applyFileOptions(git.getRepository(), view, states, states);
            assertEquals(Map.of("b.txt", "Added"), states);

            view.put(ConfigKeys.SHOW_RENAME_SOURCE_FILES.getId(), true);
            final Map<String, String> shown = new TreeMap<>(Map.of("a.txt", "Removed", "b.txt", "Added"));
            ViewMenuOptions.applyFileOptions(git.getRepository(), view, shown, shown);
            assertEquals(2, shown.size());
        }
    }
}
