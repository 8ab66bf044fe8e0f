package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Git-Flow jobs as the Git-Flow actions build them (configure, start, finish, integrate)
 * on a repository with a bare remote, and reads the result with git in the repository and the
 * remote.
 */
class GitFlowOperationsTest {
    private static final GitFlowConfig CONFIG = GitFlowConfig.create("develop", "main", "feature/", "release/", "hotfix/", "support/", "v", "origin");

    /** Answers every divergence question with no and keeps existing tags. */
    private static final DivergenceHandler REFUSE = new DivergenceHandler() {
        @Override
        public boolean handleBehind(RefName localBranch, RefName remoteBranch) {
            return false;
        }

        @Override
        public boolean handleFastForward(RefName localBranch, RefName remoteBranch) {
            return false;
        }

        @Override
        public boolean handleMerge(RefName localBranch, RefName remoteBranch) {
            return false;
        }
    };

    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private Path remote;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
        remote = tmp.resolve("remote.git");
        repo.git("init", "-q", "--bare", remote.toString());
        repo.git("remote", "add", "origin", remote.toString());
        repo.git("push", "-q", "-u", "origin", "main", "main:develop");
        repo.git("fetch", "-q", "origin");
        repo.run(GitFlowMenuActions.configureJob(repo.root, CONFIG), "Configure Git-Flow");
    }

    @AfterEach
    void tearDown() {
        GitFlowConfig.setStrictMode(false);
        System.clearProperty("norterex.gitflow.tagLastReleaseCommitInsteadOfMaster");
    }

    private void step(GitFlowMenuActions.Step step) {
        repo.run(GitFlowMenuActions.job(repo.root, step), "Git-Flow");
    }

    private void start(GitFlowStartActions.Kind kind, String name, RefName tag) {
        step((operations, config, repository, prompt, monitor) -> GitFlowStartActions.start(operations, kind, name, tag, REFUSE, prompt, monitor));
    }

    private void finish(GitFlowStartActions.Kind kind, String branch, ReleaseOptions strategy, String message, boolean fetchAndPush) {
        step((operations, config, repository, prompt, monitor) -> GitFlowFinishActions.finish(operations, kind, RefName.branch(branch), strategy,
                message, fetchAndPush, REFUSE, TagOverwritePolicy.NEVER, prompt, monitor));
    }

    private String remoteGit(String... args) throws Exception {
        final String[] all = new String[args.length + 1];
        all[0] = "--git-dir=" + remote;
        System.arraycopy(args, 0, all, 1, args.length);
        return repo.git(all);
    }

    /** Commits on develop in another clone and pushes it. */
    private void pushFromClone(Path other) throws Exception {
        Files.writeString(other.resolve("o.txt"), "o\n");
        repo.git("-C", other.toString(), "add", "o.txt");
        repo.git("-C", other.toString(), "-c", "user.name=B", "-c", "user.email=b@localhost", "commit", "-q", "-m", "other");
        repo.git("-C", other.toString(), "push", "-q", "origin", "develop");
    }

    @Test
    void configureWritesSettingsAndTracksDevelop() throws Exception {
        assertEquals("develop", repo.git("config", "gitflow.branch.develop"));
        assertEquals("main", repo.git("config", "gitflow.branch.master"));
        assertEquals("feature/", repo.git("config", "gitflow.prefix.feature"));
        assertEquals("v", repo.git("config", "gitflow.prefix.versiontag"));
        assertEquals("origin/develop", repo.git("rev-parse", "--abbrev-ref", "develop@{upstream}"));
    }

    @Test
    void dotGitflowFileConfigures() throws Exception {
        final JobTestRepo other = new JobTestRepo(tmp.resolve("other"));
        other.commitFile(".gitflow", "[gitflow \"branch\"]\n\tdevelop = dev\n\tmaster = main\n[gitflow \"prefix\"]\n\tfeature = f/\n");
        try (ClientEnvironment env = other.clients.createClientEnvironment(other.root)) {
            GitFlowCommand.runGitFlow(env, ProgressMonitor2.NONE);
        }
        assertEquals("f/", other.git("config", "gitflow.prefix.feature"));
        assertEquals("dev", other.git("branch", "--list", "dev", "--format=%(refname:short)"));
    }

    @Test
    void strictModeRefusesIncompleteSettings() throws Exception {
        repo.git("config", "--unset", "gitflow.prefix.support");
        GitFlowConfig.setStrictMode(true);
        final GitException error = assertThrows(GitException.class, () -> start(GitFlowStartActions.Kind.FEATURE, "x", null));
        assertTrue(error.getMessage().contains("not configured"), error.getMessage());
    }

    @Test
    void featureStartCommitFinish() throws Exception {
        start(GitFlowStartActions.Kind.FEATURE, "login", null);
        assertEquals("feature/login", repo.git("branch", "--show-current"));
        assertEquals("develop", repo.git("config", "gitflow.branch.feature/login.base"));
        repo.commitFile("login.txt", "login\n");
        finish(GitFlowStartActions.Kind.FEATURE, "feature/login", ReleaseOptions.MERGE, null, false);
        assertEquals("develop", repo.git("branch", "--show-current"));
        assertEquals("", repo.git("branch", "--list", "feature/*"));
        assertTrue(Files.exists(repo.dir.resolve("login.txt")));
        assertEquals(2, repo.git("log", "-1", "--format=%p", "develop").split(" ").length);
    }

    @Test
    void featureSquashAndIntegrateByRebase() throws Exception {
        start(GitFlowStartActions.Kind.FEATURE, "a", null);
        repo.commitFile("a.txt", "a\n");
        repo.git("checkout", "-q", "develop");
        repo.commitFile("d.txt", "d\n");
        repo.git("checkout", "-q", "feature/a");
        step((operations, config, repository, prompt, monitor) -> GitFlowFinishActions.integrate(operations, RefName.branch("feature/a"), false, true,
                REFUSE, base -> true, prompt, monitor, null));
        assertEquals("a.txt: a\nd.txt: d", repo.git("log", "-2", "--format=%s", "feature/a"));
        finish(GitFlowStartActions.Kind.FEATURE, "feature/a", ReleaseOptions.SQUASH, null, false);
        assertEquals(1, repo.git("log", "-1", "--format=%p", "develop").split(" ").length);
        assertTrue(Files.exists(repo.dir.resolve("a.txt")));
    }

    @Test
    void featureFinishByRebaseMovesDevelop() throws Exception {
        start(GitFlowStartActions.Kind.FEATURE, "r", null);
        repo.commitFile("r.txt", "r\n");
        repo.git("checkout", "-q", "develop");
        repo.commitFile("d.txt", "d\n");
        finish(GitFlowStartActions.Kind.FEATURE, "feature/r", ReleaseOptions.REBASE, null, false);
        assertEquals("develop", repo.git("branch", "--show-current"));
        assertEquals("r.txt: r\nd.txt: d", repo.git("log", "-2", "--format=%s"));
    }

    @Test
    void mistakesGetTheMessageAndChangeNothing() throws Exception {
        start(GitFlowStartActions.Kind.FEATURE, "login", null);
        final GitException exists = assertThrows(GitException.class, () -> start(GitFlowStartActions.Kind.FEATURE, "login", null));
        assertEquals("Branch 'refs/heads/feature/login' already exists. Pick another name.", exists.getMessage());
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        final GitException dirty = assertThrows(GitException.class,
                () -> finish(GitFlowStartActions.Kind.FEATURE, "feature/login", ReleaseOptions.MERGE, null, false));
        assertEquals("fatal: Working tree contains unstaged changes. Aborting.", dirty.getMessage());
        assertEquals("feature/login", repo.git("branch", "--show-current"));
    }

    @Test
    void releaseFinishTagsMainAndMergesBack() throws Exception {
        start(GitFlowStartActions.Kind.RELEASE, "1.0", null);
        repo.commitFile("version.txt", "1.0\n");
        finish(GitFlowStartActions.Kind.RELEASE, "release/1.0", ReleaseOptions.MERGE, "Release 1.0", false);
        assertEquals(repo.git("rev-parse", "main"), repo.git("rev-parse", "v1.0^{commit}"));
        assertEquals("Release 1.0", repo.git("tag", "-l", "--format=%(contents:subject)", "v1.0"));
        repo.git("merge-base", "--is-ancestor", "main", "develop");
        assertEquals("", repo.git("branch", "--list", "release/*"));
    }

    @Test
    void releaseTagsLastReleaseCommitWhenSet() throws Exception {
        System.setProperty("norterex.gitflow.tagLastReleaseCommitInsteadOfMaster", "true");
        start(GitFlowStartActions.Kind.RELEASE, "1.1", null);
        repo.commitFile("version.txt", "1.1\n");
        final String releaseTip = repo.git("rev-parse", "HEAD");
        finish(GitFlowStartActions.Kind.RELEASE, "release/1.1", ReleaseOptions.MERGE, null, false);
        assertEquals(releaseTip, repo.git("rev-parse", "v1.1^{commit}"));
    }

    @Test
    void releaseOnAnotherBaseIsSquashedWhenSet() throws Exception {
        repo.git("config", "gitflow.release.finish.squash", "true");
        step((operations, config, repository, prompt, monitor) -> operations.startRelease("2.0", RefName.branch("main"), true, REFUSE, prompt, monitor));
        repo.commitFile("x.txt", "x\n");
        repo.commitFile("y.txt", "y\n");
        final String main = repo.git("rev-parse", "main");
        finish(GitFlowStartActions.Kind.RELEASE, "release/2.0", ReleaseOptions.MERGE, "Release 2.0", false);
        assertEquals(main, repo.git("rev-parse", "main^"), "one squashed commit on main");
        assertTrue(Files.exists(repo.dir.resolve("y.txt")));
    }

    @Test
    void hotfixFinishTagsAndMergesIntoDevelop() throws Exception {
        start(GitFlowStartActions.Kind.HOTFIX, "1.0.1", null);
        assertEquals("hotfix/1.0.1", repo.git("branch", "--show-current"));
        repo.commitFile("fix.txt", "fix\n");
        finish(GitFlowStartActions.Kind.HOTFIX, "hotfix/1.0.1", ReleaseOptions.MERGE, "Hotfix 1.0.1", true);
        assertEquals(repo.git("rev-parse", "main"), repo.git("rev-parse", "v1.0.1^{commit}"));
        repo.git("merge-base", "--is-ancestor", "main", "develop");
        assertEquals(repo.git("rev-parse", "main"), remoteGit("rev-parse", "main"));
        assertEquals(repo.git("rev-parse", "v1.0.1"), remoteGit("rev-parse", "v1.0.1"));
    }

    @Test
    void supportStartsFromTag() throws Exception {
        repo.git("tag", "v0.9", "main");
        repo.commitFile("later.txt", "later\n");
        repo.git("push", "-q", "origin", "main");
        start(GitFlowStartActions.Kind.SUPPORT, "0.9.x", RefName.tag("v0.9"));
        assertEquals("support/0.9.x", repo.git("branch", "--show-current"));
        assertEquals(repo.git("rev-parse", "v0.9"), repo.git("rev-parse", "HEAD"));
    }

    @Test
    void featureFinishWithRemotePushesAndCleansUp() throws Exception {
        start(GitFlowStartActions.Kind.FEATURE, "shared", null);
        repo.commitFile("s.txt", "s\n");
        repo.git("push", "-q", "-u", "origin", "feature/shared");
        repo.git("config", "gitflow.feature.finish.push", "true");
        finish(GitFlowStartActions.Kind.FEATURE, "feature/shared", ReleaseOptions.MERGE, null, true);
        assertEquals(repo.git("rev-parse", "develop"), remoteGit("rev-parse", "develop"));
        assertEquals("", remoteGit("branch", "--list", "feature/*"));
    }

    @Test
    void namesAreSuggestedFromTheVersionTags() throws Exception {
        repo.git("tag", "v1.4.2", "main");
        repo.git("tag", "v1.3.9", "main");
        step((operations, config, repository, prompt, monitor) -> {
            assertEquals("1.5.2", GitFlowStartActions.suggestName(operations, GitFlowStartActions.Kind.RELEASE));
            assertEquals("1.4.3", GitFlowStartActions.suggestName(operations, GitFlowStartActions.Kind.HOTFIX));
            assertEquals("Feature-1", GitFlowStartActions.suggestName(operations, GitFlowStartActions.Kind.FEATURE));
        });
    }

    @Test
    void freshlyFetchedDivergenceStopsTheFinish() throws Exception {
        final Path other = tmp.resolve("other");
        repo.git("clone", "-q", "-b", "develop", remote.toString(), other.toString());
        pushFromClone(other);
        start(GitFlowStartActions.Kind.FEATURE, "late", null);
        repo.commitFile("l.txt", "l\n");
        final String develop = repo.git("rev-parse", "develop");
        final GitException error = assertThrows(GitException.class,
                () -> finish(GitFlowStartActions.Kind.FEATURE, "feature/late", ReleaseOptions.MERGE, null, true));
        assertTrue(error.getMessage().contains("has just been fetched and received new commits"), error.getMessage());
        assertEquals(develop, repo.git("rev-parse", "develop"));
    }

    @Test
    void behindBranchIsNotMovedWhenRefused() throws Exception {
        final Path other = tmp.resolve("other");
        repo.git("clone", "-q", "-b", "develop", remote.toString(), other.toString());
        pushFromClone(other);
        repo.git("fetch", "-q", "origin");
        final GitException error = assertThrows(GitException.class, () -> start(GitFlowStartActions.Kind.FEATURE, "x", null));
        assertEquals("Branches have diverged.", error.getMessage());
        assertEquals("", repo.git("branch", "--list", "feature/*"));
    }
}
