package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ref overview of the branches view: past the many-refs limit (3000 by default) it queues
 * the many-refs notice, and a later build under the limit takes it back.
 */
class RefOverviewBuilderTest {

    @Test
    void manyRefsNoticeComesPastTheLimitAndGoesUnderIt(@TempDir Path dir) throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            Files.writeString(dir.resolve("a.txt"), "a\n");
            git.add().addFilepattern("a.txt").call();
            RevCommit commit = git.commit().setMessage("first").setAuthor("A", "a@example.org").setCommitter("A", "a@example.org").call();
            Repository repository = git.getRepository();

            StringBuilder packed = new StringBuilder("# pack-refs with: peeled fully-peeled \n");
            for (int i = 0; i < 3001; i++) {
                packed.append(commit.getName()).append(" refs/tags/t").append(i).append('\n');
            }
            Files.writeString(repository.getDirectory().toPath().resolve("packed-refs"), packed);

            GitEnvironment environment = new GitEnvironment() {
                @Override
                public Path getPath() {
                    return dir;
                }

                @Override
                public Path resolvePath(RepoPath path) {
                    return dir.resolve(path.getPath());
                }

                @Override
                public RepoPath toRef(Path path) {
                    return RepoPath.of(dir.relativize(path).toString());
                }
            };
            MessageQueue notifications = new MessageQueue(new HashMap<>());
            Holder slot = new Holder();
            RefOverviewBuilder builder = new RefOverviewBuilder(environment, (repo, refs, refDatabase, hidden) -> List.of(), notifications, slot);
            CommitInfo info = CommitInfoFactory.create(commit, null);
            Map<CommitId, CommitInfo> infos = Map.of(info.getId(), info);

            // The builder runs off the UI thread, as the branches view's refresh job runs it.
            BranchOverview overview = offUiThread(() -> builder.buildOverview(graphOf(repository), Collections.emptySet(), null, infos, Collections.emptySet(), null, true));
            assertEquals(1, notifications.getTasks().size());
            assertSame(slot.get(), notifications.getTasks().get(0));
            assertEquals(RefName.HEAD, overview.getItems().get(0).getRef());

            Files.writeString(repository.getDirectory().toPath().resolve("packed-refs"), "# pack-refs with: peeled fully-peeled \n");
            repository.getRefDatabase().refresh();
            offUiThread(() -> builder.buildOverview(graphOf(repository), Collections.emptySet(), null, infos, Collections.emptySet(), overview, true));
            assertTrue(notifications.getTasks().isEmpty());
            assertNull(slot.get());
        }
    }

    private static <T> T offUiThread(java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    private static RefGraph graphOf(Repository repository) throws Exception {
        RefDatabase refs = RefDatabase.read(repository, true);
        RemoteTracking remotes = RemoteTracking.loadFromRepository(repository, new FsCheckedRepositoryValidator(ValidationMode.DEFAULT));
        RefCommits refCommits = new RefCommits(repository);
        CommitNet net = new CommitNet();
        net.update(refs, remotes, Collections.emptySet(), new CacheHandle(StoreFactory.getInstance().getStore(repository.getDirectory().toPath()), CacheKey.of(refCommits)), () -> refCommits, NetListener.DEFAULT);
        return net.runTask(source -> RefGraph.build(source, null));
    }
}
