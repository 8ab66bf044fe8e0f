/*
 * Drives Edit > Preferences twice in one test. Each round arms a timer that, half a second later,
 * finds the visible "Preferences" shell and works it through its buttons. The round then selects
 * the menu item and pumps events until the timer's flag is set or ten seconds pass. The first
 * round ticks "Use gravatar", presses Clear Cache and OK, and the test checks preferences.yml and
 * that the planted avatar file is gone. The second round records whether Clear Cache is enabled
 * and whether the dialog fits the screen's width, then cancels. The display is created and
 * disposed inside the test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit > Preferences of the main window: NorteRexApp.showPreferences -> PreferencesDialog with the
 * Gravatar page (answered here through its widgets) and the Compare page.
 */
class PreferencesDialogWindowTest {
    @TempDir
    Path dir;

    /**
     * The gravatar check box switched on and OK pressed saves the setting; Clear Cache empties the
     * avatar cache. Reopened, the dialog fits the screen and Clear Cache is enabled with the box.
     */
    @Test
    void gravatarSettingIsSavedAndCacheCleared() throws Exception {
        // Skips without an X display, since SWT needs one to create a Display.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        final Display display = Display.getDefault();
        try {
            final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
            final NorteRexApp app = TestApplication.create(dir, display);
            final Path settings = app.getApplication().getSettingsDir();
            // A one-byte file in the settings directory's avatars folder gives Clear Cache
            // something to delete; the later exists check expects it gone.
            final Path avatar = Files.createDirectories(settings.resolve("avatars")).resolve("a.png");
            Files.write(avatar, new byte[]{1});
            final UrlValidator windows = app.getWindowManager();
            final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
            final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
            // A one-element array lets the timer's lambda set a flag that the test reads, which a
            // local variable could not do.
            final boolean[] closed = {false};
            // The timer is armed before the menu item fires so that it runs while the dialog is
            // open.
            display.timerExec(500, () -> {
                for (Shell shell : display.getShells()) {
                    if (shell.getText().equals("Preferences") && shell.isVisible()) {
                        final Button gravatar = find(shell, "Use gravatar");
                        gravatar.setSelection(true);
                        // setSelection sends no Selection event in SWT, so the event is sent by
                        // hand for the dialog to see the change.
                        gravatar.notifyListeners(SWT.Selection, null);
                        find(shell, "Clear Cache").notifyListeners(SWT.Selection, null);
                        find(shell, "OK").notifyListeners(SWT.Selection, null);
                        closed[0] = true;
                    }
                }
            });
            final Menu edit = findItem(frame.getShell().getMenuBar(), "Edit").getMenu();
            findItem(edit, "Preferences").notifyListeners(SWT.Selection, null);
            // Polls with a 20 ms sleep instead of display.sleep, so the deadline and the flag are
            // checked regularly even when no events arrive.
            for (long end = System.currentTimeMillis() + 10_000; !closed[0] && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertTrue(closed[0]);
            // The default of false makes a missing section or key fail the check, so only a saved
            // true passes.
            assertTrue(YamlMerger.read(settings.resolve("preferences.yml")).section("avatars").getBoolean("useGravatar", false));
            assertFalse(Files.exists(avatar));

            // The first element records that the dialog was seen; the second holds the result of
            // both checks.
            final boolean[] reopened = {false, false};
            display.timerExec(500, () -> {
                for (Shell shell : display.getShells()) {
                    if (shell.getText().equals("Preferences") && shell.isVisible()) {
                        // Clear Cache must be enabled because the box is now saved as ticked, and
                        // the shell may be no wider than the display.
                        reopened[1] = find(shell, "Clear Cache").isEnabled() && shell.getSize().x <= display.getBounds().width;
                        reopened[0] = true;
                        find(shell, "Cancel").notifyListeners(SWT.Selection, null);
                    }
                }
            });
            findItem(edit, "Preferences").notifyListeners(SWT.Selection, null);
            for (long end = System.currentTimeMillis() + 10_000; !reopened[0] && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            // If the dialog was never found, the second element stays false and this assertion
            // fails.
            assertTrue(reopened[1]);
        } finally {
            // Drains remaining events before disposing, whether the test passed or threw.
            while (display.readAndDispatch()) {
            }
            display.dispose();
        }
    }

    /**
     * Sends Show first so that menus which fill or update their items when shown have them in
     * place. Matching is by prefix, so "Preferences" also matches a label with trailing text. An
     * AssertionError is thrown when nothing matches.
     */
    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Depth-first search of the control tree for a Button whose text starts with text; the first
     * match in child order wins. Null is returned when none matches, and the caller's next call on
     * it then throws NullPointerException.
     */
    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            final Button button = child instanceof Button found && found.getText().startsWith(text) ? found
                    : child instanceof Composite composite ? find(composite, text) : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
