package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the rename-branch job through the {@link JobRunner} and a rebase through the client
 * environment's rebase service on a repository made with git, and checks the outcome with git.
 */
class OperationJobsTest {
    @TempDir
    Path tmp;

    private JobTestRepo repo;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
    }

    @Test
    void renameBranch() throws Exception {
        repo.git("branch", "topic");
        repo.run(new RenameBranchOperation(repo.root, RefName.branch("topic"), "feature"), "Rename Branch");
        assertEquals("feature\nmain", repo.git("branch", "--format=%(refname:short)"));
    }

    @Test
    void rebaseOntoAnotherBranch() throws Exception {
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("t.txt", "topic\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("m.txt", "main\n");
        repo.git("checkout", "-q", "topic");
        try (ClientEnvironment env = repo.clients.createClientEnvironment(repo.root)) {
            env.getRebaseService().rebase(null, null, RefName.branch("main"), false, ProgressMonitor2.NONE, false, ProgressDialog.NONE);
        }
        assertEquals("t.txt: topic\nm.txt: main\na.txt: base", repo.git("log", "--format=%s"));
    }
}
