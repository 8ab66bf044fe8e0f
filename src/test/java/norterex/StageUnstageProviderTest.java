/*
 * Drives StageActionProvider and UnstageActionProvider against a real repository and compares the
 * outcome with git's porcelain status. It also exercises StageRecursiveDialog by answering its
 * window from a display timer. setUp gives dir a committed file that is then changed and an
 * untracked file, and writes another a.txt at the root. It opens a RepoRoot whose validator
 * answers with each default. Queries are built either from status entries or from a selected
 * directory path with its allowed PathActions.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stage and unstage of a directory and of selected files through the action providers, on a
 * repository made with git; the "don't show again" flag is set, so no dialog opens.
 */
class StageUnstageProviderTest {
    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private RepoRoot root;
    private Display display;
    private ActionEnvironment env;
    private HandlerFactory factory;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
        Files.createDirectories(repo.dir.resolve("dir"));
        repo.commitFile("dir/a.txt", "a\n");
        Files.writeString(repo.dir.resolve("dir/a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("dir/new.txt"), "new\n");
        // This a.txt lies outside dir, so a directory stage must leave it alone; both status
        // checks below show it unstaged.
        Files.writeString(repo.dir.resolve("a.txt"), "outside\n");
        final RepoConfig config = new RepositoryHandleFactory(repo.dir).createHandle(repo.dir);
        // The validator returns the default passed to isAllowed for every section and key, so no
        // repository setting is refused.
        root = RepoRoot.open(repo.dir, config, config.getIndexSnapshot(true), new RepositoryValidator() {
            @Override
            public boolean isAllowed(Repository repository, String section, String key, boolean defaultValue) {
                return defaultValue;
            }

            @Override
            public FS getFs() {
                return FS.DETECTED;
            }
        }, repo.dir);
        display = Display.getDefault();
        final UiContext ui = new UiContext() {
        };
        final RepositoryRef settings = new RepositoryRef(null, "repo");
        // With both recursive flags already true, perform stages or unstages at once instead of
        // opening the dialog; the dialog tests below use a fresh RepositoryRef of their own.
        settings.setFlag("stage.recursive", true);
        settings.setFlag("unstage.recursive", true);
        // Runnable::run makes the executor run whatever it is handed at once, on the calling
        // thread.
        env = new ActionEnvironment(new ActionExecutor(repo.runner, Runnable::run), ui, settings);
        factory = new HandlerFactory(repo.executor, display, ui);
    }

    /**
     * Drains every queued display event; readAndDispatch returns false once nothing is pending,
     * which ends the loop.
     */
    private void dispatch() {
        while (display.readAndDispatch()) {
        }
    }

    /**
     * The status selection stays empty, so only the selected path and its allowed actions decide
     * whether a provider applies.
     */
    private ActionQuery directory(String path, PathAction... actions) {
        return new ActionQuery(new StatusSelection(List.of()),
                               new PathInfo(List.of(new SelectedItem(new RepoPathItem(root, RepoPath.of(path)), PathAction.of(actions)))));
    }

    @Test
    void stageDirectoryStagesItsChangedAndUntrackedFilesOnly() throws Exception {
        final StageActionProvider stage = new StageActionProvider(env, null, factory);
        final ActionQuery query = directory("dir", PathAction.STAGE);
        assertTrue(stage.isApplicable(query));
        stage.perform(query);
        // Events posted while staging are dispatched before git status is read.
        dispatch();
        // Both files under dir are now in the index, the change as M and the untracked file as A,
        // while the root a.txt stays unstaged.
        assertEquals("M a.txt\nM  dir/a.txt\nA  dir/new.txt", repo.git("status", "--porcelain"));

        final UnstageActionProvider unstage = new UnstageActionProvider(env, null, factory);
        // The entries are built by hand as STAGED rather than read back from the scan, so the test
        // fixes exactly what unstage is asked to take.
        final StatusSelection staged = new StatusSelection(List.of(new SelectedEntry(root, RepoPath.of("dir/a.txt"), ChangeType.MODIFY, null, StatusType.STAGED),
                                                                   new SelectedEntry(root, RepoPath.of("dir/new.txt"), ChangeType.ADD, null, StatusType.STAGED)));
        final ActionQuery selection = new ActionQuery(staged, new PathInfo(List.of()));
        assertTrue(unstage.isApplicable(selection));
        unstage.perform(selection);
        // Only the modification is unstaged: an added file is not one of unstage's change types.
        assertEquals("M a.txt\n M dir/a.txt\nA  dir/new.txt", repo.git("status", "--porcelain"));
    }

    /** Clicks the first button with the text among the children of the composite, checking a check box first. */
    private static boolean click(org.eclipse.swt.widgets.Composite parent, String text) {
        // Searches depth-first and acts on only the first match. setSelection sends no Selection
        // event, so only the box's state changes, whereas other buttons get a Selection event as a
        // press would.
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && text.equals(button.getText())) {
                if ((button.getStyle() & SWT.CHECK) != 0) {
                    button.setSelection(true);
                } else {
                    button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                }
                return true;
            }
            // A match inside a nested composite returns true up the recursion, so the search stops
            // there.
            if (child instanceof org.eclipse.swt.widgets.Composite composite && click(composite, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void dontShowAgainSkipsTheDialogNextTime() {
        final RepositoryRef settings = new RepositoryRef(null, "repo");
        final ChangeScan changes = new ChangeScan(List.of(new SelectedEntry(root, RepoPath.of("dir/a.txt"), null, ChangeKind.MODIFIED, StatusType.UNSTAGED)));
        final List<FileSet> chosen = new ArrayList<>();
        // show returns only after its dialog is answered, so the answer is scheduled on the UI
        // thread beforehand and runs about 500 ms later.
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                // The box is ticked before Stage is pressed, so the dialog sees the choice when it
                // closes; a shell without the box is left alone.
                if (click(shell, "Don't show again")) {
                    click(shell, "Stage");
                }
            }
        });
        StageRecursiveDialog.show("sgRecursiveStage", "P", StageStrings.getStageDescription(), StageStrings.getStagePrompt(), StageStrings.getStageTitle(), changes, null,
                                  "git.stage", StageIcons.getStageIcon(), new UiContext() {
                                  }, settings, "stage.recursive", chosen::add);
        // Ticking the box stored the flag as true in the settings passed to show.
        assertTrue(settings.isFlag("stage.recursive", false));
        // No timer answers this second show, so it can return only because the stored flag skips
        // the dialog and hands the changes straight to the consumer.
        StageRecursiveDialog.show("sgRecursiveStage", "P", "", "", "Stage", changes, null, "git.stage", StageIcons.getStageIcon(), new UiContext() {
        }, settings, "stage.recursive", chosen::add);
        // Each show added one FileSet, and the second still holds dir/a.txt.
        assertEquals(2, chosen.size());
        assertEquals(RepoPath.of("dir/a.txt"), chosen.get(1).getFiles().get(0).getPath());
    }

    /** With a change left out, "Don't show again" can't be ticked, so the next stage asks again. */
    @Test
    void partialChoiceIsNotRemembered() {
        final RepositoryRef settings = new RepositoryRef(null, "repo");
        final ChangeScan changes = new ChangeScan(List.of(new SelectedEntry(root, RepoPath.of("dir/a.txt"), null, ChangeKind.MODIFIED, StatusType.UNSTAGED),
                                                          new SelectedEntry(root, RepoPath.of("dir/new.txt"), null, ChangeKind.UNTRACKED, StatusType.UNSTAGED)));
        final List<FileSet> chosen = new ArrayList<>();
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                final org.eclipse.swt.widgets.Tree tree = find(shell, org.eclipse.swt.widgets.Tree.class);
                final Button box = find(shell, Button.class, "Don't show again");
                if (tree != null && box != null) {
                    // setChecked fires no event, so a Selection event with detail CHECK is sent by
                    // hand to let the dialog react as it would to a click on the item.
                    tree.getItem(1).setChecked(false);
                    final org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
                    check.detail = SWT.CHECK;
                    tree.notifyListeners(SWT.Selection, check);
                    // The box is ticked only if the dialog left it enabled; leaving an item out
                    // should disable it, so the flag must stay unset.
                    box.setSelection(box.getEnabled());
                    click(shell, "Stage");
                }
            }
        });
        StageRecursiveDialog.show("sgRecursiveStage", "P", StageStrings.getStageDescription(), StageStrings.getStagePrompt(), StageStrings.getStageTitle(), changes, null,
                                  "git.stage", StageIcons.getStageIcon(), new UiContext() {
                                  }, settings, "stage.recursive", chosen::add);
        // The flag was not stored, and only the one checked file reached the consumer.
        assertFalse(settings.isFlag("stage.recursive", false));
        assertEquals(1, chosen.get(0).getFiles().size());
    }

    /** The first control of the type below parent, with the text when one is given. */
    private static <T extends Control> T find(org.eclipse.swt.widgets.Composite parent, Class<T> type, String... text) {
        for (Control child : parent.getChildren()) {
            // A text may be given only with Button as the type, since a matching child is cast to
            // Button to read its label.
            if (type.isInstance(child) && (text.length == 0 || text[0].equals(((Button) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof org.eclipse.swt.widgets.Composite composite) {
                final T found = find(composite, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void stageChoicesFollowTheSelection() {
        final StageActionProvider stage = new StageActionProvider(env, null, factory);
        final UnstageActionProvider unstage = new UnstageActionProvider(env, null, factory);
        final SelectedEntry untracked = new SelectedEntry(root, RepoPath.of("dir/new.txt"), null, ChangeKind.UNTRACKED, StatusType.UNSTAGED);
        final SelectedEntry conflict = new SelectedEntry(root, RepoPath.of("c.txt"), null, null, StatusType.CONFLICTED);
        final SelectedEntry staged = new SelectedEntry(root, RepoPath.of("s.txt"), ChangeType.MODIFY, null, StatusType.STAGED);
        final PathInfo none = new PathInfo(List.of());
        // Stage accepts both untracked and conflicted entries, while unstage below rejects the
        // untracked one and accepts the staged one.
        assertTrue(stage.isApplicable(new ActionQuery(new StatusSelection(List.of(untracked)), none)));
        assertTrue(stage.isApplicable(new ActionQuery(new StatusSelection(List.of(conflict)), none)));
        assertFalse(unstage.isApplicable(new ActionQuery(new StatusSelection(List.of(untracked)), none)));
        assertTrue(unstage.isApplicable(new ActionQuery(new StatusSelection(List.of(staged)), none)));
        // A directory offers unstage only when unstaging is all it allows.
        assertFalse(unstage.isApplicable(directory("dir", PathAction.STAGE, PathAction.UNSTAGE)));
        assertFalse(stage.isApplicable(directory("dir", PathAction.UNSTAGE)));
        // The scan keeps what staging takes: changed and untracked files, not the unchanged ones.
        final ChangeScan scan = factory.scan(new RepoPathItem(root, RepoPath.ROOT), new StatusFilter(ChangeType.of(ChangeType.ADD), ChangeKind.of(ChangeKind.UNTRACKED, ChangeKind.MODIFIED), null, true, false));
        // The three are the changed dir/a.txt, the untracked dir/new.txt and the root a.txt from
        // setUp; the entries are printed if the count is wrong.
        assertEquals(3, scan.size(), scan.getEntries().toString());
    }

    /** A directory that allows only unstaging offers unstage. */
    @Test
    void directoryAllowingOnlyUnstageOffersUnstage() {
        assertTrue(new UnstageActionProvider(env, null, factory).isApplicable(directory("dir", PathAction.UNSTAGE)));
    }
}
