package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The main window of a repository as the app's window manager opens it, driven as a user does:
 * menu items and toolbar buttons are pressed and their dialogs answered through their widgets.
 */
final class MenuWindowDriver {
    final Display display;
    final MainFrame frame;
    final NorteRexApp app;
    /** The text the last answered dialog's field held before answer typed into it. */
    String prefilled;

    MenuWindowDriver(Path settings, Path repo, Display display) throws Exception {
        this.display = display;
        app = TestApplication.create(settings, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo, true, null);
        frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
    }

    /** The item of the menu bar by the starts of the titles, e.g. "Branch", "Merge". */
    MenuItem item(String... titles) {
        Menu menu = frame.getShell().getMenuBar();
        MenuItem found = null;
        for (String title : titles) {
            found = null;
            menu.notifyListeners(SWT.Show, null);
            for (MenuItem item : menu.getItems()) {
                if (found == null && item.getText().startsWith(title)) {
                    found = item;
                }
            }
            assertTrue(found != null, "no item " + title);
            menu = found.getMenu();
        }
        return found;
    }

    /** Presses the item once it is enabled (the selection reaches the actions asynchronously). */
    void run(String... titles) throws Exception {
        waitFor(() -> item(titles).isEnabled(), String.join(" > ", titles) + " enabled");
        item(titles).notifyListeners(SWT.Selection, null);
    }

    /** Presses the toolbar button labelled with the text once it is enabled. */
    void press(String label) throws Exception {
        final ToolItem[] button = new ToolItem[1];
        for (Control child : frame.getShell().getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.ToolBar bar) {
                for (ToolItem item : bar.getItems()) {
                    if (button[0] == null && label.equals(item.getText())) {
                        button[0] = item;
                    }
                }
            }
        }
        assertTrue(button[0] != null, "no button " + label);
        waitFor(button[0]::isEnabled, label + " enabled");
        button[0].notifyListeners(SWT.Selection, null);
    }

    /**
     * Answers the next dialog titled title: types the text (when not null), picks the choice or
     * radio button and checks the check boxes labelled as given, then presses its default button.
     */
    void answer(String title, String text, String... picks) {
        answer(null, title, text, picks, () -> {
        });
    }

    /** Answers the dialogs titled title that open one after another with the texts. */
    void answerAll(String title, String... texts) {
        if (texts.length > 0) {
            answer(null, title, texts[0], new String[0], () -> answerAll(title, java.util.Arrays.copyOfRange(texts, 1, texts.length)));
        }
    }

    /** The dialog is answered a tick after it was seen, once its opening has returned. */
    private void answer(Shell seen, String title, String text, String[] picks, Runnable then) {
        display.timerExec(100, () -> {
            if (seen != null && !seen.isDisposed()) {
                fill(seen, text, picks);
                seen.getDefaultButton().notifyListeners(SWT.Selection, null);
                then.run();
                return;
            }
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals(title)) {
                    answer(shell, title, text, picks, then);
                    return;
                }
            }
            answer(null, title, text, picks, then);
        });
    }

    private void fill(Composite parent, String text, String[] picks) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text field && text != null) {
                prefilled = field.getText();
                field.setText(text);
            } else if (child instanceof Combo combo && text != null && (combo.getStyle() & SWT.READ_ONLY) == 0) {
                combo.setText(text);
            } else if (child instanceof Combo combo) {
                for (String pick : picks) {
                    if (combo.indexOf(pick) >= 0) {
                        combo.select(combo.indexOf(pick));
                    }
                }
            } else if (child instanceof Button button && (button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
                for (String pick : picks) {
                    if (button.getText().equals(pick)) {
                        button.setSelection(true);
                    } else if ((button.getStyle() & SWT.RADIO) != 0) {
                        button.setSelection(false);
                    }
                }
            } else if (child instanceof Composite composite) {
                fill(composite, text, picks);
            }
        }
    }

    /** Selects the file of the files view by its path, once the view lists it. */
    void selectFile(String path) throws Exception {
        final org.eclipse.swt.widgets.Table files = (org.eclipse.swt.widgets.Table) frame.getViews().getView("files");
        frame.getViews().focus("files");
        waitFor(() -> java.util.Arrays.stream(files.getItems()).anyMatch(item -> item.getText(1).equals(path)), path + " listed");
        for (int i = 0; i < files.getItemCount(); i++) {
            if (files.getItem(i).getText(1).equals(path)) {
                files.setSelection(i);
            }
        }
        files.notifyListeners(SWT.Selection, null);
    }

    /** View > Refresh: the window reads its repository again (after a change made outside it). */
    void refresh() throws Exception {
        run("View", "Refresh");
    }

    /**
     * Presses the menu item and closes the message box it leads to, a native dialog: xdotool
     * presses Return in the process's new unnamed window. Returns what the dialogs' log shows of it.
     */
    String runToMessage(String... titles) throws Exception {
        return runAnswering("", new String[]{"key", "Return"}, titles);
    }

    /**
     * Presses the menu item and answers the native dialog it leads to, the process's new window
     * named name ("" for a message box): xdotool runs the command in it (e.g. "key", "Tab",
     * "Return"). Returns what the dialogs' log shows of it.
     */
    String runAnswering(String name, String[] command, String... titles) throws Exception {
        return toMessage(display, name, command, () -> {
            run(titles);
            return null;
        });
    }

    /** The same for any gesture (press) of a window on the display that leads to a message box. */
    static String toMessage(Display display, java.util.concurrent.Callable<?> press) throws Exception {
        return toMessage(display, "", new String[]{"key", "Return"}, press);
    }

    /** The same for a native dialog named name ("" for a message box), answered with the xdotool command. */
    static String toMessage(Display display, String name, String[] command, java.util.concurrent.Callable<?> press) throws Exception {
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            final List<String> before = windows();
            final java.util.concurrent.atomic.AtomicBoolean pressed = new java.util.concurrent.atomic.AtomicBoolean();
            final Thread closer = new Thread(() -> closeMessageBox(before, name, command, pressed));
            closer.start();
            try {
                press.call();
            } finally {
                pressed.set(true);
            }
            waitFor(display, () -> !closer.isAlive(), "message box closed");
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    private static List<String> windows() throws Exception {
        return List.of(xdotool("search", "--onlyvisible", "--pid", Long.toString(ProcessHandle.current().pid())).split("\\s+"));
    }

    /**
     * Answers the new window named name; looks on while the gesture has not returned, as the box it
     * opened blocks it (the keys may have been lost while the box was shown), else for 15 seconds
     * or until one was answered.
     */
    private static void closeMessageBox(List<String> before, String name, String[] command, java.util.concurrent.atomic.AtomicBoolean pressed) {
        try {
            boolean answered = false;
            for (long end = System.currentTimeMillis() + 15_000; !pressed.get() || !answered && System.currentTimeMillis() < end; Thread.sleep(100)) {
                for (String id : windows()) {
                    if (!before.contains(id) && xdotool("getwindowname", id).equals(name) && !xdotool("getwindowgeometry", id).contains(" 1x1")) {
                        final List<String> line = new ArrayList<>(List.of("windowfocus", "--sync", id));
                        line.addAll(List.of(command));
                        // sent again while the box stays: a refresh of the window behind it may have had the keys;
                        // gone before the next dialog is awaited, as its window may get this id again
                        for (int tries = 0; tries < 3 && windows().contains(id); tries++) {
                            xdotool(line.toArray(new String[0]));
                            for (long gone = System.currentTimeMillis() + 5_000; windows().contains(id) && System.currentTimeMillis() < gone; ) {
                                Thread.sleep(50);
                            }
                        }
                        answered = true;
                        if (pressed.get()) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String xdotool(String... args) throws Exception {
        final List<String> line = new ArrayList<>(List.of("xdotool"));
        line.addAll(List.of(args));
        final Process process = new ProcessBuilder(line).start();
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    /**
     * Points the setting desktop.opener at a script in dir that appends what it is asked to open
     * to the file it returns (the caller clears the property).
     */
    static Path recordOpened(Path dir) throws Exception {
        final Path opened = dir.resolve("opened.log");
        final Path opener = dir.resolve("opener.sh");
        Files.writeString(opener, "#!/bin/sh\nprintf '%s\\n' \"$*\" >> " + opened + "\n");
        opener.toFile().setExecutable(true);
        System.setProperty("norterex.desktop.opener", opener.toString());
        return opened;
    }

    /** Dispatches the window's events until the condition holds; fails after 15 seconds. */
    void waitFor(Condition condition, String what) throws Exception {
        waitFor(display, condition, what);
    }

    static void waitFor(Display display, Condition condition, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 15_000; !holds(condition); ) {
            assertTrue(System.currentTimeMillis() < end, "timed out: " + what);
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    /** A git command that fails (e.g. on a ref not made yet) counts as not yet. */
    private static boolean holds(Condition condition) throws Exception {
        try {
            return condition.holds();
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** A state of the window or the repository that a job brings about. */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the window finish the refresh after the last job before the display goes. */
    void settle() {
        for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; ) {
            while (display.readAndDispatch()) {
            }
        }
    }
}
