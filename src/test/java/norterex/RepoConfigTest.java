/*
 * Builds real repositories by running the git command in a JUnit temporary directory, then checks
 * what RepoConfig, RefDatabase and RemoteTracking read back from them. The git helper runs every
 * command with a private HOME and no system config, so only files the tests write can affect the
 * results. It returns the trimmed output, which tests compare against what RepoConfig reports.
 * newRepo gives each test a repository with one commit on main, and diverge adds a conflicting
 * branch for the state test. Each handle a test opens is released at its end.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens repositories made with the git command and reads them through RepoConfig.
 */
class RepoConfigTest {
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards; every repository,
     * clone and the fake home live under it.
     */
    @TempDir
    Path tmp;

    /**
     * createDirectories succeeds when the directory already exists, so every git call and the
     * .gitconfig write get the same path within one test.
     */
    private Path home() throws IOException {
        return Files.createDirectories(tmp.resolve("home"));
    }

    private String git(Path dir, String... args) throws IOException, InterruptedException {
        // Allowing the file protocol lets clone and submodule add take plain local paths, which
        // git's protocol policy can otherwise refuse for submodules.
        List<String> command = new ArrayList<>(List.of("git", "-c", "protocol.file.allow=always"));
        command.addAll(List.of(args));
        // Stderr is merged into stdout so one read drains the process. Commands whose output is
        // compared, such as rev-parse, must therefore write nothing to stderr.
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // HOME points at the test home, so ~/.gitconfig is only the file
        // configLayersFallBackFromLocalToUser writes, and GIT_CONFIG_NOSYSTEM keeps the machine's
        // system config out.
        pb.environment().put("HOME", home().toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        // A fixed identity lets commit run without any user.name or user.email in config.
        pb.environment().put("GIT_AUTHOR_NAME", "A");
        pb.environment().put("GIT_AUTHOR_EMAIL", "a@localhost");
        pb.environment().put("GIT_COMMITTER_NAME", "A");
        pb.environment().put("GIT_COMMITTER_EMAIL", "a@localhost");
        // An editor that exits at once makes any command that would open one accept its prepared
        // message instead of waiting.
        pb.environment().put("GIT_EDITOR", "true");
        Process p = pb.start();
        // The output is read to the end before waitFor. The exit status is not checked: merge,
        // cherry-pick and rebase stop on a conflict with a non-zero status, and the tests inspect
        // the resulting state instead.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    private Path newRepo(String name) throws Exception {
        Path dir = Files.createDirectories(tmp.resolve(name));
        // -b main fixes the first branch name whatever init.defaultBranch says, since the tests
        // refer to main by name.
        git(dir, "init", "-q", "-b", "main");
        Files.writeString(dir.resolve("f.txt"), "base\n");
        git(dir, "add", "f.txt");
        git(dir, "commit", "-q", "-m", "base");
        return dir;
    }

    private static RepoConfig open(Path dir) {
        // The factory is built for the same directory it is asked to open. Callers must call
        // release on the handle.
        return new RepositoryHandleFactory(dir).createHandle(dir);
    }

    /** Makes "side" and "main" change f.txt differently, so replaying one onto the other conflicts. */
    private void diverge(Path dir) throws Exception {
        git(dir, "checkout", "-q", "-b", "side");
        Files.writeString(dir.resolve("f.txt"), "side\n");
        git(dir, "commit", "-q", "-am", "side");
        // main ends checked out with its own change to f.txt, so merging, cherry-picking or
        // rebasing onto side conflicts on f.txt.
        git(dir, "checkout", "-q", "main");
        Files.writeString(dir.resolve("f.txt"), "main\n");
        git(dir, "commit", "-q", "-am", "main");
    }

    @Test
    void readsWorkTreeAdminDirHeadBranchesTagsAndRemotes() throws Exception {
        Path origin = newRepo("origin");
        // Cloning creates the origin remote, origin/main and main's upstream setting. The tag and
        // topic are made on the same commit, so every ref below peels to HEAD.
        git(tmp, "clone", "-q", origin.toString(), "clone");
        Path dir = tmp.resolve("clone");
        git(dir, "tag", "-a", "v1", "-m", "v1");
        git(dir, "branch", "topic");

        RepoConfig repo = open(dir);
        assertTrue(repo.isValid());
        // Both sides go through toRealPath, so a temporary directory reached through a symbolic
        // link still compares equal.
        assertEquals(dir.toRealPath(), repo.getWorkTreeDir().toRealPath());
        assertEquals(dir.resolve(".git").toRealPath(), repo.getGitDir().toRealPath());
        assertEquals(RefName.branch("main"), repo.getHeadRef());
        CommitId head = repo.requireHeadCommit();
        assertEquals(git(dir, "rev-parse", "HEAD"), head.getHash());

        RefDatabase refs = RefDatabase.read(repo.getRepository(), true);
        assertEquals(RefName.branch("main"), refs.getCurrentBranch());
        assertEquals(head, refs.getCommit(RefName.branch("topic")));
        assertEquals(head, refs.getCommit(RefName.tag("v1")), "an annotated tag is peeled to its commit");
        assertEquals(head, refs.getCommit(RefName.remoteBranch("origin", "main")));
        assertEquals(RefName.remoteBranch("origin", "main"), refs.getUpstream(RefName.branch("main")));

        // Every config check answers its default value, and the file system is the one the
        // repository handle already uses.
        RepositoryValidator validator = new RepositoryValidator() {
            @Override
            public boolean isAllowed(Repository repository, String section, String key, boolean defaultValue) {
                return defaultValue;
            }

            @Override
            public FS getFs() {
                return repo.getFileSystem();
            }
        };
        RemoteTracking remotes = RemoteTracking.loadFrom(repo, validator);
        assertEquals("origin", remotes.getOriginRemote().getName());
        assertEquals(RefName.remoteBranch("origin", "main"), remotes.getUpstreamName(RefName.branch("main")));
        // The id written for a remote is read back on the next load, and remotes are found by it.
        RemoteConfigId id = RemoteTracking.getOrCreateRemoteId(new RemoteName("origin"), repo);
        assertEquals(id, RemoteTracking.getOrCreateRemoteId(new RemoteName("origin"), repo));
        assertEquals("origin", RemoteTracking.loadFrom(repo, validator).findRemoteByName(id.toString()).getName());
        // A name with no matching remote gives null rather than an exception.
        assertNull(remotes.findRemoteByName("nosuch"));
        repo.release();
    }

    @Test
    void configLayersFallBackFromLocalToUser() throws Exception {
        Path dir = newRepo("layers");
        // The user-level file sets name and email, and the local config overrides only email. This
        // shows which layer wins for each key.
        Files.writeString(home().resolve(".gitconfig"), "[user]\n\tname = Global\n\temail = global@localhost\n");
        git(dir, "config", "user.email", "local@localhost");

        // JGit reads the user config from the FS's user home, so it is pointed at the test home
        // instead of the real one.
        FS fs = FS.detect().setUserHome(home().toFile());
        StoredConfig config = RepoConfig.getRepositoryConfig(dir, fs);
        assertEquals("local@localhost", config.getString("user", null, "email"));
        assertEquals("Global", config.getString("user", null, "name"));
        // loadSystemConfigs alone yields the global email, so it excludes the repository's local
        // layer.
        assertEquals("global@localhost", RepoConfig.loadSystemConfigs(fs).getString("user", null, "email"));
    }

    @Test
    void readsMergeRebaseCherryPickAndBisectState() throws Exception {
        Path dir = newRepo("state");
        diverge(dir);
        RepoConfig repo = open(dir);
        // One handle is opened before any command. The asserts below reuse it, so each state check
        // must reflect files git changes on disk after opening.
        assertFalse(repo.isMerging() || repo.isRebasing() || repo.isCherryPicking() || repo.isBisecting());

        git(dir, "merge", "side");
        assertTrue(repo.isMerging());
        // A merge of one branch leaves one merge head.
        assertEquals(1, repo.getMergeHeads(false).size());
        git(dir, "merge", "--abort");
        assertFalse(repo.isMerging());

        // After the merge abort main is clean again, and cherry-picking side conflicts on f.txt.
        git(dir, "cherry-pick", "side");
        assertTrue(repo.isCherryPicking());
        git(dir, "cherry-pick", "--abort");

        // Rebasing main onto side replays main's change and stops on the same conflict.
        git(dir, "rebase", "side");
        assertTrue(repo.isRebasing());
        git(dir, "rebase", "--abort");
        assertFalse(repo.isRebasing());

        // bisect start alone marks the repository as bisecting; no good or bad commit is needed.
        git(dir, "bisect", "start");
        assertTrue(repo.isBisecting());
        repo.release();
    }

    @Test
    void opensLinkedWorktreeAndSubmodule() throws Exception {
        Path dir = newRepo("main");
        // The linked worktree gets branch wt and its admin directory under .git/worktrees/wt,
        // which the gitDir check expects.
        git(dir, "worktree", "add", "-q", "-b", "wt", tmp.resolve("wt").toString());
        Path sub = newRepo("subsource");
        // submodule add clones subsource into sub and keeps its git dir under .git/modules/sub.
        // The commit records the submodule's commit in the parent's tree.
        git(dir, "submodule", "add", "-q", sub.toString(), "sub");
        git(dir, "commit", "-q", "-m", "add sub");

        RepoConfig worktree = open(tmp.resolve("wt"));
        assertTrue(worktree.isValid());
        assertEquals(dir.resolve(".git/worktrees/wt").toRealPath(), worktree.getGitDir().toRealPath());
        assertEquals(RefName.branch("wt"), worktree.getHeadRef());

        RepoConfig submodule = open(dir.resolve("sub"));
        assertTrue(submodule.isValid());
        assertEquals(dir.resolve(".git/modules/sub").toRealPath(), submodule.getGitDir().toRealPath());
        assertEquals(git(sub, "rev-parse", "HEAD"), submodule.requireHeadCommit().getHash());

        RepoConfig parent = open(dir);
        // The commit the parent records for path sub must equal the submodule's checked-out head.
        assertEquals(submodule.requireHeadCommit(), parent.getSubmoduleCommit(RepoPath.of("sub")));
        worktree.release();
        submodule.release();
        parent.release();
    }
}
