/*
 * Drives one account through the main window's Remote > Integrations menu against a HostingStandIn
 * server: Add, then Refresh, then Deactivate, then Remove. Each dialog answer is registered by
 * title before the menu item runs, and each step is confirmed by polling two things: the
 * hosting-providers.yml file in the application's settings directory, and the projects the
 * repository provider's HostingProviders reads from it. The Repositories dialog opened by Refresh
 * is read and closed by a self-rescheduling timer on the display. The test is skipped when no X
 * display is set.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote > Integrations of the main window against the stand-in stubs/hosting_server.py: Add
 * writes a github account to hosting-providers.yml and the providers read it, Refresh lists the
 * stand-in's repositories, Deactivate makes the providers skip the account, Remove drops it.
 */
class IntegrationMenuWindowTest {
    @TempDir
    Path dir;

    private Display display;
    private HostingStandIn server;

    @BeforeEach
    void start() throws Exception {
        // A failed assumption skips the test before the server or display exist, which is why
        // stop() checks both fields for null.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        server = new HostingStandIn();
        display = Display.getDefault();
    }

    @AfterEach
    void stop() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    void accountIsAddedListedDeactivatedAndRemoved() throws Exception {
        final Path repo = Files.createDirectories(dir.resolve("repo"));
        // The main window is opened on a freshly initialised repository under the temporary
        // directory.
        new ProcessBuilder("git", "init", "-q").directory(repo.toFile()).start().waitFor();
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo, display);
        final Path file = window.app.getApplication().getSettingsDir().resolve("hosting-providers.yml");
        final HostingProviders accounts = window.app.getRepositoryProvider().getHostingProviders();

        // Answers must be queued before the run call whose prompts they satisfy, so they always
        // precede it.
        window.answer("Add Integration", null, "github");
        window.answer("Server URL", server.base + "/github");
        window.answer("Token", "stand-in-token");
        window.answer("User", "tester");
        window.run("Remote", "Integrations", "Add");
        // Both conditions are required, so the step passes only once the account is written to the
        // file and read back as exactly one project.
        window.waitFor(() -> Files.readString(file).contains("user=tester") && accounts.getProjects().size() == 1, "account added");

        final List<String> listed = new ArrayList<>();
        // The watcher is scheduled before Refresh runs so it is already polling when the dialog
        // opens.
        closeRepositories(listed);
        window.run("Remote", "Integrations", "Refresh");
        window.waitFor(() -> listed.contains("norterex/demo"), "repositories listed");

        window.answer("Deactivate Integration", null);
        window.run("Remote", "Integrations", "Deactivate");
        // Deactivation keeps the account in the file, marked active: false, while the providers
        // drop it and return no projects.
        window.waitFor(() -> Files.readString(file).contains("active: false") && accounts.getProjects().isEmpty(), "account skipped");

        window.answer("Remove Integration", null);
        window.run("Remote", "Integrations", "Remove");
        // Removal is checked through the file alone, by the user name no longer appearing in it.
        window.waitFor(() -> !Files.readString(file).contains("tester"), "account removed");
        window.settle();
    }

    /** Once the Repositories dialog shows, its entries go to listed and it is closed. */
    private void closeRepositories(List<String> listed) {
        // Every 100 ms, looks for a visible shell titled Repositories. Each radio button among its
        // direct children is taken as one listed repository, and firing Selection on the default
        // button closes the dialog.
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals("Repositories")) {
                    for (Control child : shell.getChildren()) {
                        if (child instanceof Button button && (button.getStyle() & SWT.RADIO) != 0) {
                            listed.add(button.getText());
                        }
                    }
                    shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                    return;
                }
            }
            // No match yet, so the search is scheduled again; the test's waitFor bounds how long
            // this goes on.
            closeRepositories(listed);
        });
    }
}
