package com.miratra.sc.application;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Stream;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppEnv;
import norterex.ApplicationThread;
import norterex.Defaults;
import norterex.LicenseInfo;
import norterex.LicenseStatus;
import norterex.LicenseTier;
import norterex.LicenseValidator;
import norterex.LogLevel;
import norterex.LogPrintStream;
import norterex.Logger2;
import norterex.MessageQueue;
import norterex.Options;
import norterex.PreferenceStore2;
import norterex.UiContext;

/**
 * The base of the program's start class: {@link #start()} lets the subclass declare its options
 * ({@link #configureOptions}), parses the command line with jopt-simple and hands the result to
 * {@link #execute}. The helpers copy settings files, set up logging and the display.
 */
public abstract class ApplicationBase {
    /**
     * The java.util.logging loggers of SVNKit; held here so their levels stay set.
     */
    private static final Logger[] SVN_LOGGERS = {Logger.getLogger("svnkit"), Logger.getLogger("svnkit-network"), Logger.getLogger("svnkit-wc")};

    private final String name;
    private final String[] args;
    private OptionParser parser;
    private OptionSpec<Void> helpOption;

    protected ApplicationBase(@NotNull String name, @NotNull String[] args) {
        this.name = name;
        this.args = args;
    }

    /**
     * A command line that does not parse is printed with the usage, and the process exits with -1.
     */
    public final void start() {
        parser = new OptionParser();
        configureOptions(parser);
        final OptionSet set;
        try {
            set = parser.parse(args);
        } catch (OptionException e) {
            System.err.println(e.getMessage());
            printUsage();
            System.exit(-1);
            return;
        }
        execute(set);
    }

    /**
     * Looks for the JVM crash logs of earlier runs off the UI thread; each one found is reported
     * and they are shown in one dialog (see CrashLogReporter).
     */
    protected void reportCrashLogs(@NotNull ApplicationInfo appInfo, @NotNull Logger2 log, @NotNull UiContext uiContext, @NotNull Options options) {
        options.execute(new CrashLogReporter(appInfo, log, uiContext));
    }

    /**
     * Ends the UI thread and the process (exit code -1) once the UI thread gets to it; for a start
     * that failed.
     */
    protected static void exitLater(@NotNull ApplicationInfo appInfo) {
        ApplicationThread.asyncExec(new ExitTask(appInfo)::call);
    }

    protected void configureOptions(@NotNull OptionParser parser) {
        helpOption = parser.acceptsAll(Arrays.asList("help", "h", "?"), "show this help").forHelp();
    }

    protected abstract void execute(@NotNull OptionSet set);

    /**
     * True when the command line asks for help.
     */
    protected boolean isShellEnvRequest(@NotNull OptionSet set) {
        return set.has(helpOption);
    }

    protected void printUsage() {
        try {
            parser.printHelpOn(System.out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Exits with -1 when the running Java is older than the version given ("1.8" means 8).
     */
    protected void requireJavaVersion(@NotNull String version) {
        final String[] parts = version.split("\\.");
        final int required = Integer.parseInt(parts[0].equals("1") && parts.length > 1 ? parts[1] : parts[0]);
        if (Runtime.version().feature() < required) {
            System.err.println(name + " requires Java " + required + " or newer, but runs on " + Runtime.version());
            System.exit(-1);
        }
    }

    /**
     * The default colours: the graph background is the list background, and graph rows alternate.
     */
    protected void configurePreferences(@NotNull PreferenceStore2 prefs, @NotNull Display display) {
        final RGB background = ApplicationThread.syncCall(() -> display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(), null);
        prefs.setColor("log.graph.background", background);
        prefs.setDefault("log.graph.alternatingRowBackgrounds", "true");
    }

    /**
     * Creates the display on the calling thread, which becomes the UI thread. With the property
     * named by handlesKey (default: debug) SWT tracks its handles, so leaks can be found.
     */
    @NotNull
    protected Display createDisplay(@NotNull AppDirectories appDirs, @NotNull String handlesKey, boolean debug, @NotNull Class<?> appClass) {
        Display.setAppName(name);
        final DeviceData data = new DeviceData();
        data.tracking = Defaults.getBoolean(handlesKey, debug);
        final Display display = new Display(data);
        ApplicationThread.create(display);
        return display;
    }

    /**
     * Tree models here take their {@link Options} from their owners; nothing is set globally.
     */
    protected void initTreeModel(@NotNull Options options) {
    }

    protected void logAppPaths(@NotNull AppDirectories appDirs, @NotNull Logger2 log) {
        log.info("application dir: " + appDirs.getApplicationDir());
        log.info("settings dir   : " + appDirs.getSettingsDir());
        log.info("java           : " + System.getProperty("java.home") + " " + Runtime.version());
    }

    protected void logDisplayInfo(@NotNull Display display, @NotNull Logger2 log) {
        ApplicationThread.syncExec(() -> {
            log.info("DPI: " + display.getDPI());
            for (Monitor monitor : display.getMonitors()) {
                log.info("monitor: " + monitor.getBounds() + " zoom " + monitor.getZoom() + "%");
            }
        });
    }

    protected void logJnaSetup(@NotNull Path settingsDir, @NotNull Logger2 log) {
        for (String key : new String[]{"jna.tmpdir", "jna.boot.library.path", "jna.nosys", "jna.library.path"}) {
            log.info(key + "=" + System.getProperty(key));
        }
        log.info("settings dir for JNA: " + settingsDir);
    }

    /**
     * The theme resource the theme name falls back to: "auto" follows the system (dark system:
     * darkDefaultTheme), "dark" gives darkTheme, anything else lightTheme.
     */
    @NotNull
    protected String copyOrPickTheme(@NotNull Display display, @Nullable String themeName, @NotNull String lightTheme, @NotNull String darkTheme, @NotNull String darkDefaultTheme) {
        if ("auto".equals(themeName)) {
            return Display.isSystemDarkTheme() ? darkDefaultTheme : lightTheme;
        }
        return "dark".equals(themeName) ? darkTheme : lightTheme;
    }

    /**
     * Writes the theme resource (below /norterex/) to target, replacing a file there.
     */
    protected void copyThemeFile(@NotNull String resourceName, @NotNull Path target) {
        copyResource("/norterex/" + resourceName, target, true);
    }

    /**
     * The entries the settings were loaded with problems for (files that could not be read) are
     * logged.
     */
    protected void collectRepoHistory(@NotNull MessageQueue messageQueue, @NotNull Set<?> problems) {
        for (Object problem : problems) {
            Logger.getLogger("norterex.startup").warning("settings problem: " + problem);
        }
    }

    /**
     * Copies the named file from the defaults directory into the settings directory.
     */
    protected void copyDefaultFile(@NotNull String fileName, @NotNull AppDirectories appDirs) {
        copyFile(appDirs.getDefaultsDir().resolve(fileName), appDirs.getSettingsDir().resolve(fileName));
    }

    /**
     * Copies source over target when replace is set or target is missing; a missing source does
     * nothing.
     */
    protected void copyLegacySetting(@NotNull Path source, @NotNull Path target, boolean replace) {
        if (!replace && Files.exists(target)) {
            return;
        }
        copyFile(source, target);
    }

    /**
     * Copies a file or a whole directory named entryName from sourceDir to targetDir, if present.
     */
    protected void copyEntry(@NotNull String entryName, @NotNull Path sourceDir, @NotNull Path targetDir) {
        final Path source = sourceDir.resolve(entryName);
        final Path target = targetDir.resolve(entryName);
        if (!Files.isDirectory(source)) {
            copyFile(source, target);
            return;
        }
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                final Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies source to target, replacing it; a missing source does nothing.
     */
    protected void copyFile(@NotNull Path source, @NotNull Path target) {
        if (!Files.isRegularFile(source)) {
            return;
        }
        try {
            Files.createDirectories(target.getParent());
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Puts the logger properties resource into the settings directory (as fileName, default
     * logger.properties) unless a file is there, then makes its entries system properties
     * (where not set already) for the logging back end. The log goes to norterex.log in the
     * settings directory unless the file names another target. Must run before the first logger
     * is made.
     */
    protected void copyLoggerProperties(@NotNull AppDirectories appDirs, @NotNull String resource, @Nullable String fileName) {
        final Path file = appDirs.getSettingsDir().resolve(fileName != null ? fileName : "logger.properties");
        if (!Files.exists(file)) {
            copyResource(resource, file, false);
        }
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        properties.putIfAbsent("org.slf4j.simpleLogger.logFile", appDirs.getSettingsDir().resolve(name + ".log").toString());
        for (String key : properties.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key));
            }
        }
    }

    /**
     * SVNKit logs only warnings, or everything in debug environments.
     */
    protected void configureSvnLogging() {
        final Level level = AppEnv.getInstance().isDebug() ? Level.ALL : Level.WARNING;
        for (Logger logger : SVN_LOGGERS) {
            logger.setLevel(level);
        }
    }

    /**
     * Records of the SVNKit loggers from the stream's level on also go to the stream.
     */
    protected void attachStreamLogger(@NotNull LogPrintStream stream) {
        final Handler handler = new StreamHandler(stream, new SimpleFormatter()) {
            @Override
            public synchronized void publish(java.util.logging.LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        final Level level = toJulLevel(stream.getLevel());
        handler.setLevel(level);
        for (Logger logger : SVN_LOGGERS) {
            logger.addHandler(handler);
            if (logger.getLevel().intValue() > level.intValue()) {
                logger.setLevel(level);
            }
        }
    }

    @NotNull
    private static Level toJulLevel(@NotNull LogLevel level) {
        return switch (level) {
            case TRACE -> Level.FINEST;
            case DEBUG -> Level.FINE;
            case INFO -> Level.INFO;
            case WARN -> Level.WARNING;
            case ERROR -> Level.SEVERE;
        };
    }

    /**
     * In debug environments JGit logs at debug level too.
     */
    protected void configureTraceLogging() {
        if (AppEnv.getInstance().isDebug() && System.getProperty("org.slf4j.simpleLogger.log.org.eclipse.jgit") == null) {
            System.setProperty("org.slf4j.simpleLogger.log.org.eclipse.jgit", "debug");
        }
    }

    /**
     * A licence that covers this version is recorded in the tier, so the next start of this
     * version is no longer a first start.
     */
    protected void checkLicenseTier(@NotNull LicenseInfo licenseInfo, @NotNull LicenseTier tier) {
        if (licenseInfo.isLicensed()) {
            tier.markStarted(AppEnv.getInstance());
        }
    }

    protected void checkLicenseSetup(@NotNull LicenseInfo licenseInfo, @NotNull LicenseValidator validator, @NotNull MessageQueue messageQueue) {
        Logger.getLogger("norterex.license").info("licence: " + licenseInfo + ", now " + validator.validate());
    }

    protected void reportLicenseState(@NotNull AppEnv env, @NotNull LicenseStatus status, @NotNull LicenseValidator validator, @NotNull MessageQueue messageQueue) {
        Logger.getLogger("norterex.license").info(env.getProductId() + " " + env.getVersion() + ": licence status at start " + status + ", now " + validator.validate());
    }

    private static void copyResource(@NotNull String resource, @NotNull Path target, boolean replace) {
        try (InputStream in = ApplicationBase.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + resource);
            }
            Files.createDirectories(target.getParent());
            if (replace) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(in, target);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
