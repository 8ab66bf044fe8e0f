/*
 * Builds a NorteRexApp for GUI tests from the real collaborators, each created after the ones it
 * takes. First the application thread is bound to the display. Then come directories under
 * dir/home, the licence source, the startup session and its context, the message queue and the
 * update state. After those come the licence gate and manager, a trigger watcher using
 * FileMonitorExclusions, and the app services.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;

import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppServices;
import norterex.AppEnv;
import norterex.AppSystem;
import norterex.ApplicationThread;
import norterex.DesktopHandler;
import norterex.DesktopIntegration;
import norterex.LicenseGate;
import norterex.LicenseManager;
import norterex.LicenseSource;
import norterex.LogFactory;
import norterex.MessageQueue;
import norterex.NotificationFactory;
import norterex.Options;
import norterex.PreferenceStore2;
import norterex.ProxyConfig;
import norterex.SwtDispatcher;
import norterex.TriggerWatcher;
import org.eclipse.swt.widgets.Display;

/**
 * The tests' starter behind the licence gate: builds the objects the launcher builds after
 * runSetup, with the real classes, settings in the given directory.
 */
public final class TestApplication {
    /**
     * Not instantiable; only the static create is used.
     */
    private TestApplication() {
    }

    public static NorteRexApp create(Path dir, Display display) throws Exception {
        // Binds the same display that NorteRexApp receives at the end, so the application thread
        // and the app share it.
        ApplicationThread.create(display);
        final Options options = new SwtDispatcher();
        // as the launcher does before its setup: URLs go to the desktop's opener
        DesktopIntegration.setHandler(new DesktopHandler(options));
        final AppDirectories appDirs = AppDirectories.create(AppEnv.getInstance().getVersionName(), dir.resolve("home"));
        final LicenseSource licenseSource = LicenseSource.create(appDirs.getDefaultsDir(), AppEnv.getInstance());
        final StartupSession session = new StartupSession(new HashSet<>(), appDirs, licenseSource);
        final AppContext appContext = session.getContext();
        final MessageQueue messageQueue = NotificationFactory.create(new HashMap<>());
        final UpdateState updateState = UpdateState.create();
        final LicenseGate gate = new LicenseGate(licenseSource, updateState);
        final LicenseManager licenseManager = new LicenseManager("http://localhost:1/license", licenseSource, appContext.getLicenseTier(),
                appContext.getNetworkSettings(), options, new ProxyConfig(appContext.getProxySettings(), null), gate, AppEnv.getInstance(), gate);
        // The lambda reads the git executable from the context's git settings each time
        // FileMonitorExclusions calls it, so it picks up later changes to those settings.
        final TriggerWatcher triggerWatcher = TriggerWatcher.start(appDirs.getAppBundleDir(), AppSystem.getScheduler(),
                new FileMonitorExclusions(messageQueue, args -> appContext.getGitSettings().getGitExecutable()), "norterex-trigger-", options);
        final AppServices services = AppServices.create("norterex", "test", 0, LogFactory.getDefault(), null, null, options, false);

        final NorteRexApp app = new NorteRexApp(appDirs, licenseSource, licenseManager, gate, new PreferenceStore2(), session, messageQueue, -1,
                new HashMap<>(), options, triggerWatcher, updateState, services, display);
        return app;
    }
}
