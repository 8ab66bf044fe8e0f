/*
 * Builds the debug menu: register binds each item to its ConfigKeys key through bind. It uses
 * toggle for check items, action for one-shot items, and EndlessJob for items that keep a
 * repository job running. The items share state through captured one-element arrays (the dump
 * schedule, the trace flag), the static ALLOCATED list, and the monitor and selection objects
 * taken from the context. Each call to register creates its own thread-dump scheduler and
 * selection listener.
 */
package norterex;

import static norterex.MainMenuActions.action;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.sun.management.HotSpotDiagnosticMXBean;
import org.jetbrains.annotations.NotNull;

/**
 * The Debug menu's items (debug builds only; {@link ActionRegistry} binds them beside Session and
 * Tools): each does what its title names through the program's own parts and writes what it finds
 * into the log ("norterex.debug"); the exceptions go the program's error paths.
 */
final class DebugMenuActions {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.debug");
    /**
     * Divisor for the MB figures in usedMemory, and the chunk unit of Allocate RAM.
     */
    private static final int MEGABYTE = 1024 * 1024;
    /** What Allocate RAM took, kept so that it stays in use. */
    private static final List<byte[]> ALLOCATED = new ArrayList<>();

    private DebugMenuActions() {
    }

    static void register(@NotNull ActionBindings bindings, @NotNull ActionSet actionSet, @NotNull ItemSelectionModel selection,
                         @NotNull ActionContext context) {
        final ServiceLocator services = context.getServiceLocator();
        final UiContext ui = context.getUiContext();
        // A daemon thread, so pending dumps do not keep the JVM from exiting.
        final ScheduledExecutorService dumps = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "norterex-thread-dumps");
            thread.setDaemon(true);
            return thread;
        });
        // A one-element array lets the toggle lambda store the running schedule; switching off
        // cancels it without interrupting a dump in progress.
        final ScheduledFuture<?>[] dumping = new ScheduledFuture<?>[1];
        bind(bindings, actionSet, ConfigKeys.CREATE_PERIODICAL_THREAD_DUMPS, toggle("Create Periodical Thread Dumps", on -> {
            if (on) {
                // The first dump runs at once, then one every 10 seconds until cancelled.
                dumping[0] = dumps.scheduleAtFixedRate(() -> LOG.info(threadDump()), 0, 10, TimeUnit.SECONDS);
            } else {
                dumping[0].cancel(false);
            }
        }));
        bind(bindings, actionSet, ConfigKeys.LOG_OPEN_REPOSITORIES, action("Log Open Repositories", () -> {
            // the repositories the program's windows show
            for (AppView window : services.getWindowManager().context.getWindowHost().getContent().getViews()) {
                // Views other than AppFrame are skipped.
                if (window instanceof AppFrame frame) {
                    for (Repository2 repository : frame.getRepositories()) {
                        LOG.info("open repository: " + repository.getPath() + " (" + frame.getOptions() + " window)");
                    }
                }
            }
        }));
        // each refresh of the window's selection (after a job, a change the file monitor saw, the user) with its caller
        final boolean[] tracing = new boolean[1];
        // The listener is added at once but logs only while tracing is on; the Throwable's stack
        // trace shows who triggered the refresh.
        selection.addListener(() -> {
            if (tracing[0]) {
                LOG.info("refreshing", new Throwable("refresh trace"));
            }
        });
        bind(bindings, actionSet, ConfigKeys.START_TRACING_REFRESHING, toggle("Start Tracing Refreshing", on -> tracing[0] = on));
        final TriggerWatcher monitor = services.getTriggerWatcher();
        // The toggle passes its new checked state straight to the monitor.
        bind(bindings, actionSet, ConfigKeys.LOG_FILE_MONITOR_EVENTS, toggle("Log File Monitor Events", monitor::setLogEvents));
        bind(bindings, actionSet, ConfigKeys.LOG_FILE_MONITOR_STATE, action("Log File Monitor State", () -> LOG.info(monitor.describeState())));
        bind(bindings, actionSet, ConfigKeys.CREATE_HEAP_DUMP, action("Create Heap Dump", () -> {
            // The millisecond timestamp gives each dump a distinct file name, since dumpHeap fails
            // with an IOException when the file already exists.
            final Path file = services.getWindowManager().context.getApplication().getSettingsDir()
                    .resolve("heap-" + System.currentTimeMillis() + ".hprof");
            try {
                // Passing true dumps only live objects, so unreachable ones are left out.
                ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.toString(), true);
                LOG.info("heap dump written to " + file);
            } catch (IOException e) {
                ExceptionHandler.handle(e, false, ui);
            }
        }));
        bind(bindings, actionSet, ConfigKeys.RUN_GC, action("Run GC", () -> {
            final long before = usedMemory();
            // Both figures come from usedMemory, so they are whole MB, rounded down.
            System.gc();
            LOG.info("GC: " + before + " MB used before, " + usedMemory() + " MB after");
        }));
        bind(bindings, actionSet, ConfigKeys.THROW_VISIBLE_EXCEPTION, action("Throw Visible Exception",
                () -> ExceptionHandler.handle(new IllegalStateException("Visible exception thrown from the Debug menu"), false, ui)));
        bind(bindings, actionSet, ConfigKeys.THROW_SILENT_EXCEPTION, action("Throw Silent Exception",
                () -> LOG.error("silent exception", new IllegalStateException("Silent exception thrown from the Debug menu"))));
        bind(bindings, actionSet, ConfigKeys.THROW_Q_ASSERTION, action("Throw Q Assertion", () -> {
            try {
                // The catch routes the ConsistencyException from the failed check to the visible
                // error handling, as for Throw Visible Exception.
                Assertions.check(false, "Assertion thrown from the Debug menu");
            } catch (ConsistencyException e) {
                ExceptionHandler.handle(e, false, ui);
            }
        }));
        bind(bindings, actionSet, ConfigKeys.THROW_NOT_NULL_ASSERTION, action("Throw NotNull Assertion", () -> {
            try {
                Assertions.notNull(null);
            } catch (ConsistencyException e) {
                ExceptionHandler.handle(e, false, ui);
            }
        }));
        bind(bindings, actionSet, ConfigKeys.NATIVE_CRASH, action("Native Crash", () -> {
            try {
                // Unsafe is reached through its private static field; writing to address zero then
                // makes the JVM fail natively, so only a failed reflective lookup reaches the
                // handler.
                final Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                ((sun.misc.Unsafe) field.get(null)).putAddress(0, 0);
            } catch (ReflectiveOperationException e) {
                ExceptionHandler.handle(e, false, ui);
            }
        }));
        bind(bindings, actionSet, ConfigKeys.ALLOCATE_RAM, action("Allocate RAM", () -> {
            // The static list keeps every chunk reachable; after three triggers the log reports 3
            // × 64 = 192 MB allocated.
            ALLOCATED.add(new byte[64 * MEGABYTE]);
            LOG.info("allocated " + ALLOCATED.size() * 64 + " MB, " + usedMemory() + " MB used");
        }));
        // Each round sleeps one second, so the round number equals the seconds run.
        bind(bindings, actionSet, ConfigKeys.START_ENDLESS_COMMAND, new EndlessJob(context, "Endless Command", selection, (git, round) -> {
            Thread.sleep(1000);
            ProgressMonitor2.DEFAULT.info("Endless Command: running for " + round + " s");
        }).action);
        // Creates tag endless-1, then endless-2 and so on, one per round.
        bind(bindings, actionSet, ConfigKeys.CREATE_ENDLESS_TAGS, new EndlessJob(context, "Endless Tags", selection,
                (git, round) -> GitJob.run(git, "tag", "endless-" + round)).action);
        bind(bindings, actionSet, ConfigKeys.RESTART, action("Restart", () -> {
            final ProcessHandle.Info info = ProcessHandle.current().info();
            final List<String> command = new ArrayList<>();
            // The command and its arguments are copied from the running process; parts that are
            // absent are left out.
            info.command().ifPresent(command::add);
            info.arguments().ifPresent(arguments -> command.addAll(List.of(arguments)));
            // The new process starts from a shutdown hook, so it launches only once this JVM is
            // shutting down, and it shares this process's standard streams.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    new ProcessBuilder(command).inheritIO().start();
                } catch (IOException e) {
                    LOG.warn("Could not restart: " + e.getMessage());
                }
            }));
            ApplicationThread.dispose();
        }));
    }

    /** One round of an endless job; round counts from 1. */
    @FunctionalInterface
    interface Round {
        void run(@NotNull RepoContext git, int round) throws InterruptedException;
    }

    /**
     * A job on the selected repository that repeats its round through the window's job runner
     * until its (checked) item is triggered again.
     */
    private static final class EndlessJob extends RepositoryJobHandler {
        private final String title;
        private final Round round;
        final HandlerAction action;
        /**
         * Written on the triggering thread and by whenComplete, and read by the job's loop;
         * volatile makes the stop visible to the loop.
         */
        private volatile boolean running;

        EndlessJob(@NotNull ActionContext context, @NotNull String title, @NotNull ItemSelectionModel selection, @NotNull Round round) {
            super(context);
            this.title = title;
            this.round = round;
            action = new HandlerAction(this, selection);
            action.setCheckable(true);
        }

        @Override
        protected void perform(@NotNull RepoRoot repository) {
            // A trigger while the job runs only clears the flag; the loop stops after its current
            // round, and whenComplete then unchecks the item.
            if (running) {
                running = false;
                return;
            }
            running = true;
            // Checked at the start; asyncExec unchecks it on the UI thread once the job ends,
            // however it ends.
            action.setSelected(true);
            submit(repository, title, (git, env) -> {
                try {
                    // The flag is tested before each round, so a round already in progress is not
                    // cut short by a stop.
                    for (int count = 1; running; count++) {
                        round.run(git, count);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the loop is left and the end is still logged.
                    Thread.currentThread().interrupt();
                }
                LOG.info(title + " ended");
                return null;
            }).whenComplete((result, failure) -> {
                running = false;
                ApplicationThread.asyncExec(() -> action.setSelected(false));
            });
        }
    }

    private static void bind(@NotNull ActionBindings bindings, @NotNull ActionSet actionSet, @NotNull ActionKey key, @NotNull LoggingInit action) {
        bindings.bind(key, action, actionSet);
    }

    /** A check item; each trigger switches it and tells the new state. */
    @NotNull
    private static LoggingInit toggle(@NotNull String name, @NotNull Consumer<Boolean> change) {
        // The state is flipped first, so change receives the new state, e.g. true when an
        // unchecked item is triggered.
        final LoggingInit item = new LoggingInit(name) {
            @Override
            protected void execute() {
                setSelected(!isSelected());
                change.accept(isSelected());
            }
        };
        item.setCheckable(true);
        return item;
    }

    private static long usedMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // Integer division rounds down: 150.9 MB in use is reported as 150.
        return (runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE;
    }

    @NotNull
    private static String threadDump() {
        final StringBuilder text = new StringBuilder("thread dump:\n");
        // Neither locked monitors nor synchronizers are collected; each thread's ThreadInfo text
        // is appended as it is.
        for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            text.append(thread);
        }
        return text.toString();
    }
}
