/*
 * Drives the Branch menu's handlers directly against a temporary git repository and checks each
 * outcome by querying git rather than the handlers. setUp builds a fresh repository and a
 * HandlerTestContext over it before every test, so tests share no repository state. Handler
 * methods return futures, and each test joins them so a git step has finished before the next one
 * starts; failures surface as a CompletionException wrapping the cause. One test also opens the
 * new-branch dialog for real and drives it from a display timer.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Branch menu's handlers run their jobs on a repository made with git; git tells the outcome.
 */
class BranchHandlersTest {
    /**
     * JUnit injects a new directory for each test and removes it afterwards; the repository lives
     * in its repo subdirectory.
     */
    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private ActionContext context;

    @BeforeEach
    void setUp() throws Exception {
        // The tests rely on the repository starting on branch main with one commit whose subject
        // is a.txt: base; commitFile commits use subjects of the form name: content.
        repo = new JobTestRepo(tmp.resolve("repo"));
        context = new HandlerTestContext(repo);
    }

    @Test
    void newBranchRefusesAnEmptyOrExistingName() throws Exception {
        // check returns the error message for a proposed name, or null when the name is accepted.
        final InputDialog dialog = new NewBranchHandler(context).createDialog(repo.root);
        assertEquals("Please enter a name for the branch.", dialog.check(""));
        assertEquals("A branch named 'main' already exists.", dialog.check("main"));
        // Two consecutive dots are not allowed in a git ref name, so this case is refused apart
        // from the empty and duplicate ones.
        assertEquals("'a..b' is not a valid branch name.", dialog.check("a..b"));
        assertNull(dialog.check("topic"));

        // Confirming the existing name in the open dialog shows the message and keeps it open.
        final Display display = Display.getDefault();
        // A one-element array lets the timer lambda hand back a result, since a lambda cannot
        // assign a captured local.
        final String[] shown = new String[1];
        // open blocks in its own event loop, so the dialog is driven from a timer queued before
        // opening; the timer finds the dialog as the display's first shell.
        display.timerExec(300, () -> {
            final Shell shell = display.getShells()[0];
            final List<Control> controls = new ArrayList<>();
            collect(shell, controls);
            // The first Text in the flattened widget tree is taken to be the name field.
            controls.stream().filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow().setText("main");
            press(controls, "OK");
            // The error is read from a Label beginning with A branch; null means no such message
            // was shown.
            shown[0] = controls.stream().filter(c -> c instanceof Label label && label.getText().startsWith("A branch")).map(c -> ((Label) c).getText())
                    .findFirst().orElse(null);
            // Cancel is what lets open return, since OK with a duplicate name leaves the dialog
            // up.
            press(controls, "Cancel");
        });
        // Stays false unless onConfirm runs, which the refused name must prevent.
        final boolean[] confirmed = {false};
        dialog.open(new Callback() {
            @Override
            protected void onConfirm() {
                confirmed[0] = true;
            }
        });
        assertEquals("A branch named 'main' already exists.", shown[0]);
        assertFalse(confirmed[0]);
        assertEquals("main", repo.git("branch", "--format=%(refname:short)"), "nothing was created");
    }

    /**
     * Adds every descendant of parent to controls depth-first, each control before its own
     * children.
     */
    private static void collect(Composite parent, List<Control> controls) {
        for (Control control : parent.getChildren()) {
            controls.add(control);
            if (control instanceof Composite composite) {
                collect(composite, controls);
            }
        }
    }

    /**
     * Fires a Selection event on the first button whose label equals text, as a click would;
     * orElseThrow fails the test when no button matches.
     */
    private static void press(List<Control> controls, String text) {
        controls.stream().filter(c -> c instanceof Button button && text.equals(button.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void createCheckOutTagAndDeleteBranches() throws Exception {
        // The boolean chooses whether to switch to the new branch: topic becomes current, while
        // other is only created.
        new NewBranchHandler(context).createBranch(repo.root, "topic", true).join();
        assertEquals("topic", repo.git("branch", "--show-current"));
        new NewBranchHandler(context).createBranch(repo.root, "other", false).join();
        assertEquals("topic", repo.git("branch", "--show-current"));

        // The boolean given to AddTagHandler selects annotated tags: v1 is lightweight, so its
        // name resolves straight to a commit, while v2 carries its message as the tag subject.
        new AddTagHandler(context, false).addTag(repo.root, "v1", null).join();
        new AddTagHandler(context, true).addTag(repo.root, "v2", "Release 2").join();
        assertEquals("commit", repo.git("cat-file", "-t", "v1"));
        assertEquals("Release 2", repo.git("tag", "-l", "--format=%(contents:subject)", "v2"));

        new CheckoutBranchHandler(context).checkout(repo.root, "main").join();
        assertEquals("main", repo.git("branch", "--show-current"));
        // With other deleted, main and topic remain, listed in git's name order.
        new DeleteBranchHandler(context).delete(repo.root, "other", false).join();
        assertEquals("main\ntopic", repo.git("branch", "--format=%(refname:short)"));

        new DetachHandler(context).detach(repo.root).join();
        // An empty current branch means HEAD is detached.
        assertEquals("", repo.git("branch", "--show-current"));
        new CheckoutHandler(context, new ConfigNode(new java.util.HashMap<>(), "checkout", () -> {
        })).checkout(repo.root, "v2", false).join();
        // Peeling v2 with ^{commit} resolves the annotated tag to its commit, which HEAD must now
        // equal.
        assertEquals(repo.git("rev-parse", "v2^{commit}"), repo.git("rev-parse", "HEAD"));
    }

    @Test
    void mergeConflictIsContinuedOnlyWhenResolvedOrAborted() throws Exception {
        // Both branches change a.txt from the same base to different contents, so merging topic
        // into main conflicts.
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("a.txt", "topic\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("a.txt", "main\n");

        // The failed merge arrives from join as a CompletionException wrapping a GitException and
        // leaves the repository merging.
        final CompletionException conflict = assertThrows(CompletionException.class,
                () -> new MergeHandler(context, null, null, null).merge(repo.root, "topic", MergeHandler.MERGE_COMMIT).join());
        assertTrue(conflict.getCause() instanceof GitException);
        assertEquals(RepositoryState2.MERGING, RepositoryJobHandler.getState(repo.root));

        final CompletionException unresolved = assertThrows(CompletionException.class,
                () -> new MergeContinueHandler(context, null).continueOperation(repo.root).join());
        assertEquals("There are unresolved conflicts.", unresolved.getCause().getMessage());

        // Aborting returns to the normal state and main's version of a.txt.
        new MergeAbortHandler(context).abort(repo.root).join();
        assertEquals(RepositoryState2.NORMAL, RepositoryJobHandler.getState(repo.root));
        assertEquals("main", Files.readString(repo.dir.resolve("a.txt")).trim());

        // The conflict is recreated; exceptionally swallows the expected failure so join returns
        // normally.
        new MergeHandler(context, null, null, null).merge(repo.root, "topic", MergeHandler.MERGE_COMMIT).exceptionally(e -> null).join();
        // Writing a resolution and staging it clears the conflict, after which continue can
        // commit.
        Files.writeString(repo.dir.resolve("a.txt"), "both\n");
        repo.git("add", "a.txt");
        new MergeContinueHandler(context, null).continueOperation(repo.root).join();
        // Two parent hashes in %P identify a merge commit.
        assertEquals(2, repo.git("log", "-1", "--format=%P").split(" ").length, "a merge commit");
    }

    @Test
    void rebaseCherryPickRevertResetAndSquash() throws Exception {
        // topic adds t.txt and main adds m.txt on the base commit, so the histories diverge
        // without touching the same file.
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("t.txt", "t\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("m.txt", "m\n");

        new CherryPickHandler(null, context).cherryPick(repo.root, "topic").join();
        assertEquals("t.txt: t", repo.git("log", "-1", "--format=%s"));

        repo.run(new RevertHandler(null, context).createJob(repo.root, "HEAD", true), "Revert");
        assertTrue(repo.git("log", "-1", "--format=%s").startsWith("Revert"));
        // After the pick and its revert, main is base, m, t, revert; HEAD~2 is the m.txt commit,
        // so the hard reset drops both the pick and the revert.
        repo.run(ResetHandler.createJob(repo.root, "HEAD~2", "hard"), "Reset");
        assertEquals("m.txt: m", repo.git("log", "-1", "--format=%s"));
        assertTrue(repo.git("reflog", "-1").contains("reset"), "the reflog shows the reset");

        // main is now base, m, n; the squash folds m and n into one commit titled m and n whose
        // parent is the base commit.
        repo.commitFile("n.txt", "n\n");
        SquashHandler.squash(context, repo.root, false, "m and n").join();
        assertEquals("m and n", repo.git("log", "-1", "--format=%s"));
        assertEquals("a.txt: base", repo.git("log", "-1", "--format=%s", "HEAD~1"));

        repo.git("checkout", "-q", "topic");
        // Rebasing topic onto main replays its t.txt commit on top of the squashed commit, giving
        // a linear three-commit history.
        new RebaseHandler(null, context, context, null, null, null, null, new ConfigNode(new java.util.HashMap<>(), "rebase", () -> {
        }), new ChangeNotifier(), null).rebase(repo.root, "main", false).join();
        assertEquals("t.txt: t\nm and n\na.txt: base", repo.git("log", "--format=%s"));
    }

    @Test
    void stashSaveListAndApply() throws Exception {
        // Modifying a tracked file gives the stash something to save; the clean status afterwards
        // shows it was saved.
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        repo.run(new StashSaveHandler(null, new StashStore(repo.clients), null, context, context, null, null, null)
                .createJob(repo.root, "work", false, false), "Stash");
        assertEquals("", repo.git("status", "--porcelain"));
        assertTrue(StashListAction.format(new StashStore(repo.clients).getStashes(repo.root)).startsWith("stash@{0}"));

        // After this apply the change is back as a modified a.txt and the stash list is empty.
        new StashApplyHandler(null, context).apply(repo.root, "stash@{0}", false, true).join();
        assertEquals("M a.txt", repo.git("status", "--porcelain"));
        assertEquals("", repo.git("stash", "list"), "applied and dropped");
    }
}
