/*
 * Drives RevertAction through its answer objects against a real repository. A dynamic proxy stands
 * in for Services: it answers getJobs with the repo's runner, getRepositoryRef with null and
 * getUiContext with an empty context, and it throws for anything else. Between answers the
 * repository is hard-reset, so each answer reverts from b.txt's commit with a clean tree.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The answers of the revert question: "Revert &amp; Commit" commits the revert, the other option
 * and the plain revert leave it staged.
 */
class RevertOptionsTest {
    @TempDir
    Path tmp;

    @Test
    void eachAnswerRevertsWithItsCommitOption() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.commitFile("b.txt", "two\n");
        final CommitId added = CommitIdConverter.fromObjectId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
        final Services services = (Services) Proxy.newProxyInstance(Services.class.getClassLoader(), new Class<?>[] {Services.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getJobs" -> repo.runner;
                    case "getRepositoryRef" -> null;
                    case "getUiContext" -> new UiContext() {
                    };
                    // Any other service call throws with the method's name, so an unexpected call
                    // fails the test and names the call.
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        final Settings settings = new Settings(new ConfigNode(new HashMap<>(), "settings", () -> {
        }));
        final RepoRoot root = RepoRoot.ofPath(repo.dir, FS.DETECTED);
        try (ClientEnvironment env = repo.clients.createClientEnvironment(repo.root)) {
            // resolveCommit is overridden to treat the selected object as the CommitId itself,
            // since the lists passed below already hold CommitIds.
            final RevertAction action = new RevertAction(services, new RepoContext(env), settings) {
                @Override
                protected CommitId resolveCommit(Object selected) {
                    return (CommitId) selected;
                }
            };
            // onCancel of the commit option still reverts, but the deletion of b.txt is left
            // staged.
            new RevertAndCommitAction(action, root, List.of(added)).onCancel();
            assertEquals("D  b.txt", repo.git("status", "--porcelain"));
            // The hard reset drops the staged deletion so the next answer starts from the same
            // state.
            repo.git("reset", "-q", "--hard");
            new RevertNoCommitAction(action, root, List.of(added)).call();
            assertEquals("D  b.txt", repo.git("status", "--porcelain"));
            assertEquals("b.txt: two", repo.git("log", "-1", "--format=%s"));
            repo.git("reset", "-q", "--hard");
            // onConfirm commits the revert, so the new HEAD's subject quotes the reverted commit's
            // subject.
            new RevertAndCommitAction(action, root, List.of(added)).onConfirm();
            assertEquals("Revert \"b.txt: two\"", repo.git("log", "-1", "--format=%s"));
        }
    }
}
