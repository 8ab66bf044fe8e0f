/*
 * Each test builds a git repository through JobTestRepo and runs one or more job objects through
 * repo.run, each with a title. It then checks porcelain status, log output or the files on disk.
 * setUp gives every test a fresh repository under tmp and the RepoRoot the jobs are built on, and
 * files turns names into RepoPathItems of that root. The tests rely on a.txt being committed with
 * "base\n" on main, which discard restores.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the jobs of the Local menu's handlers through the {@link JobRunner} on a repository made
 * with git, and reads their outcome with git.
 */
class LocalJobsTest {
    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private RepoRoot root;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
        // The RepoRoot uses the same file-system abstraction as the repository's executor.
        root = RepoRoot.ofPath(repo.dir, repo.executor.getFileSystem());
    }

    /**
     * Keeps the order of the names and does not check that the files exist.
     */
    private List<RepoPathItem> files(String... names) {
        return java.util.Arrays.stream(names).map(name -> new RepoPathItem(root, RepoPath.of(name))).toList();
    }

    @Test
    void stageUnstageAndCommitWithAmend() throws Exception {
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("new.txt"), "new\n");
        repo.run(new StageAction(files("a.txt", "new.txt")), "Stage");
        // In porcelain output the first column is the index and the second the work tree, so "M
        // a.txt" is a staged change and "A  new.txt" a staged addition.
        assertEquals("M  a.txt\nA  new.txt", repo.git("status", "--porcelain"));

        repo.run(new UnstageAction(files("new.txt")), "Unstage");
        // Unstaging a newly added file leaves it untracked ("??") rather than deleted, while a.txt
        // stays staged.
        assertEquals("M  a.txt\n?? new.txt", repo.git("status", "--porcelain"));

        final NotesStore notes = new NotesStore();
        // An empty file list commits only what is already staged, here a.txt; the NotesStore
        // passed in receives the message under root.
        repo.run(new CommitFilesJob(root, List.of(), "Change a", false, notes), "Commit");
        assertEquals("Change a", repo.git("log", "-1", "--format=%s"));
        assertEquals(List.of("Change a"), notes.getNotes(root), "the message goes to the history");

        // Amending with new.txt listed replaces the message and adds new.txt. The count of 2 is
        // the initial commit plus the amended one, and no file is left changed.
        repo.run(new CommitFilesJob(root, files("new.txt"), "Change a and add new", true, null), "Commit");
        assertEquals("Change a and add new", repo.git("log", "-1", "--format=%s"));
        assertEquals("2", repo.git("rev-list", "--count", "HEAD"), "the last commit was amended");
        assertEquals("", repo.git("status", "--porcelain"));
    }

    @Test
    void unstageOnUnbornHeadTakesTheFilesOutOfTheIndex() throws Exception {
        final JobTestRepo unborn = new JobTestRepo(tmp.resolve("other"));
        // Deleting HEAD makes the branch unborn while the index still lists a.txt, so it shows as
        // added. Unstage then has no HEAD tree to reset to and must drop the entry from the index.
        unborn.git("update-ref", "-d", "HEAD");
        final RepoRoot unbornRoot = RepoRoot.ofPath(unborn.dir, unborn.executor.getFileSystem());
        assertEquals("A  a.txt", unborn.git("status", "--porcelain"));

        unborn.run(new UnstageAction(List.of(new RepoPathItem(unbornRoot, RepoPath.of("a.txt")))), "Unstage");
        assertEquals("?? a.txt", unborn.git("status", "--porcelain"));
    }

    @Test
    void discardRemoveAndDelete() throws Exception {
        // b.txt and c.txt are committed so that Remove and Delete act on tracked files.
        repo.commitFile("b.txt", "b\n");
        repo.commitFile("c.txt", "c\n");
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        repo.run(DiscardHandlers.discard(root, files("a.txt")), "Discard");
        assertEquals("base\n", Files.readString(repo.dir.resolve("a.txt")));

        repo.run(new RemoveHandlers.RemoveJob(files("b.txt"), true), "Remove");
        // "D  b.txt" together with "?? b.txt" is how git shows a path deleted from the index but
        // present in the work tree.
        assertEquals("D  b.txt\n?? b.txt", repo.git("status", "--porcelain"), "removed from version control, kept on disk");

        repo.run(new RemoveHandlers.DeleteJob(files("c.txt")), "Delete");
        assertFalse(Files.exists(repo.dir.resolve("c.txt")));
    }

    @Test
    void ignoreAndClean() throws Exception {
        Files.writeString(repo.dir.resolve("x.log"), "log\n");
        Files.createDirectories(repo.dir.resolve("build"));
        Files.writeString(repo.dir.resolve("build/out.bin"), "bin\n");
        // With mode 2, the pattern built for x.log is "*.log", written to a new .gitignore
        // followed by a newline.
        repo.run(new IgnoreAction.IgnoreJob(root, IgnoreAction.patterns(files("x.log"), 2)), "Ignore");
        assertEquals("*.log\n", Files.readString(repo.dir.resolve(".gitignore")));

        // The preview lists the new untracked .gitignore and the untracked build/ directory; x.log
        // is missing because .gitignore now ignores it.
        final LocalGitJob preview = CleanPreviewHandler.preview(root, false);
        repo.run(preview, "Clean Preview");
        assertEquals(List.of("Would remove .gitignore", "Would remove build/"), preview.getOutput());

        repo.run(CleanHandler.clean(root, false), "Clean");
        assertFalse(Files.exists(repo.dir.resolve("build")));
        assertTrue(Files.exists(repo.dir.resolve("x.log")), "ignored files stay without -x");
    }

    @Test
    void ignoringAPathWithBracketsIgnoresThatFileOnly() throws Exception {
        Files.writeString(repo.dir.resolve("[x].txt"), "x\n");
        Files.writeString(repo.dir.resolve("x.txt"), "x\n");
        // Brackets are glob syntax in .gitignore. Only x.txt and .gitignore stay untracked, so the
        // pattern written for "[x].txt" matched that literal name and not the class [x], which
        // would also match x.txt.
        repo.run(new IgnoreAction.IgnoreJob(root, IgnoreAction.patterns(files("[x].txt"), 0)), "Ignore");
        assertEquals("?? .gitignore\n?? x.txt", repo.git("status", "--porcelain"));
    }

    @Test
    void resolveAConflictWithTheirSideAndAddANote() throws Exception {
        // Both branches change a.txt from the same base, so the merge stops on a content conflict
        // and exits with 1.
        repo.git("checkout", "-q", "-b", "other");
        repo.commitFile("a.txt", "theirs\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("a.txt", "ours\n");
        final ProcessBuilder merge = new ProcessBuilder("git", "merge", "other").directory(repo.dir.toFile());
        assertEquals(1, merge.start().waitFor());

        // "--theirs" takes the other branch's side, so a.txt holds "theirs\n" and is staged as
        // modified against main.
        repo.run(new Resolver.ResolveJob(files("a.txt"), "--theirs"), "Resolve");
        assertEquals("M  a.txt", repo.git("status", "--porcelain"));
        assertEquals("theirs\n", Files.readString(repo.dir.resolve("a.txt")));

        // The merge is not committed, so HEAD is still main's "ours" commit, and the note is
        // attached to it.
        repo.run(AddNoteHandler.addNote(root, "HEAD", "reviewed"), "Add Note");
        assertEquals("reviewed", repo.git("notes", "show", "HEAD"));
    }
}
