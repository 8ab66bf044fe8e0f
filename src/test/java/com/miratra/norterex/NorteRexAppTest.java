package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;

import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppServices;
import norterex.AppEnv;
import norterex.AppSystem;
import norterex.ApplicationThread;
import norterex.LicenseGate;
import norterex.LicenseManager;
import norterex.LicenseSource;
import norterex.LogFactory;
import norterex.MessageQueue;
import norterex.NetworkSettings;
import norterex.NotificationFactory;
import norterex.Options;
import norterex.PreferenceStore2;
import norterex.ProxyConfig;
import norterex.SwtDispatcher;
import norterex.TriggerWatcher;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the licence gate: the objects the launcher builds after runSetup, with the real classes,
 * under a display (Xvfb on CI); skipped without one.
 */
class NorteRexAppTest {
    @TempDir
    Path dir;

    private Display display;

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: the window manager opens a window for the repository given as a bare path (as with
     * --open DIR), titled with the repository.
     */
    @Test
    void opensWindowForRepositoryPath() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        final Path repo = dir.resolve("repo");
        assertEquals(0, new ProcessBuilder("git", "init", "-q", repo.toString()).inheritIO().start().waitFor());

        display = Display.getDefault();
        ApplicationThread.create(display);
        final Options options = new SwtDispatcher();
        final AppDirectories appDirs = AppDirectories.create(AppEnv.getInstance().getVersionName(), dir.resolve("home"));
        final LicenseSource licenseSource = LicenseSource.create(appDirs.getDefaultsDir(), AppEnv.getInstance());
        final StartupSession session = new StartupSession(new HashSet<>(), appDirs, licenseSource);
        final AppContext appContext = session.getContext();
        final MessageQueue messageQueue = NotificationFactory.create(new HashMap<>());
        final UpdateState updateState = UpdateState.create();
        final LicenseGate gate = new LicenseGate(licenseSource, updateState);
        final LicenseManager licenseManager = new LicenseManager("http://localhost:1/license", licenseSource, appContext.getLicenseTier(),
                appContext.getNetworkSettings(), options, new ProxyConfig(appContext.getProxySettings(), null), gate, AppEnv.getInstance(), gate);
        final TriggerWatcher triggerWatcher = TriggerWatcher.start(appDirs.getAppBundleDir(), AppSystem.getScheduler(),
                new TriggerHandler(messageQueue, () -> appContext.getGitSettings().getGitExecutable()), "norterex-trigger-", options);
        final AppServices services = AppServices.create("norterex", "test", 0, LogFactory.getDefault(), null, null, options, false);

        final NorteRexApp app = new NorteRexApp(appDirs, licenseSource, licenseManager, gate, new PreferenceStore2(), session, messageQueue, -1,
                new HashMap<>(), options, triggerWatcher, updateState, services, display);
        final Thread start = new Thread(() -> app.getWindowManager().restoreWindows(repo.toString(), false));
        start.start();

        Shell window = null;
        final long end = System.currentTimeMillis() + 20_000;
        while (window == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && shell.getText().equals(repo.toString())) {
                    window = shell;
                }
            }
        }
        start.join();
        assertNotNull(window, "no window titled " + repo);
    }
}
