/*
 * Runs NorteRexLauncher in a child JVM built from the current java.home and class path, with
 * norterex.settingsBaseDir pointing at the test's temporary directory. It checks exit codes and
 * output for --help, for --write-default-theme-file, and for a relative --cwd combined with an
 * --open that lacks its path. One test calls the private parseCwdOption and resolveOptionPath by
 * reflection on a launcher in this JVM. Another starts the launcher with no arguments under X,
 * closes each visible window of that process through Xlib calls and expects exit code 1.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The launcher's command line: each run is a child JVM with a scratch settings directory.
 */
class NorteRexLauncherTest {
    @TempDir
    Path base;

    private record Run(int exitCode, String out, String err) {
    }

    /**
     * Output and error go to files rather than pipes, so a child that prints a lot cannot stall on
     * a full pipe while this thread waits. The files are read only after the process has ended,
     * and it must end within 60 seconds.
     */
    private Run launch(String... args) throws IOException, InterruptedException {
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "-Dnorterex.settingsBaseDir=" + base, NorteRexLauncher.class.getName()));
        command.addAll(List.of(args));
        final Process process = new ProcessBuilder(command).redirectOutput(base.resolve("out.txt").toFile()).redirectError(base.resolve("err.txt").toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "launcher did not finish");
        return new Run(process.exitValue(), Files.readString(base.resolve("out.txt")), Files.readString(base.resolve("err.txt")));
    }

    @Test
    void helpPrintsTheOptions() throws Exception {
        final Run run = launch("--help");
        assertEquals(0, run.exitCode(), run.err());
        assertTrue(run.out().contains("--write-default-theme-file"), run.out());
        assertTrue(run.out().contains("--blame"), run.out());
    }

    @Test
    void writeDefaultThemeFileWritesBothThemesAndExits() throws Exception {
        final Run run = launch("--write-default-theme-file");
        assertEquals(0, run.exitCode(), run.err());
        try (Stream<Path> files = Files.walk(base)) {
            final List<String> names = files.map(file -> file.getFileName().toString()).toList();
            assertTrue(names.contains("own-light.theme") && names.contains("own-dark.theme"), names.toString());
        }
    }

    @Test
    void relativeCwdIsIgnoredAndAnOpenWithoutPathExitsWithMinusOne() throws Exception {
        final Run run = launch("--cwd", "relative/dir", "--open");
        assertTrue(run.err().contains("given as argument for option --cwd is not absolute - will be ignored"), run.err());
        assertTrue(run.err().contains("expected directory after the"), run.err());
        // An exit with -1 shows up as 255, because a process exit status keeps only its low eight
        // bits.
        assertEquals(255, run.exitCode());
    }

    /**
     * "src/A.java:42" with --cwd /w gives "/w/src/A.java:42", as resolveOptionPath's comment says.
     */
    @Test
    void blameFileWithLineResolvesAgainstCwd() throws Exception {
        System.setProperty("norterex.settingsBaseDir", base.toString());
        final NorteRexLauncher launcher = new NorteRexLauncher(new String[0]);
        final OptionParser parser = new OptionParser();
        launcher.configureOptions(parser);
        final OptionSet set = parser.parse("--cwd", "/w", "--blame", "src/A.java:42", "--open", "repo");
        final Method parseCwd = NorteRexLauncher.class.getDeclaredMethod("parseCwdOption", OptionSet.class);
        parseCwd.setAccessible(true);
        // parseCwdOption has to run first so the --cwd value /w is in place before
        // resolveOptionPath resolves relative paths against it.
        parseCwd.invoke(launcher, set);
        final Method resolve = NorteRexLauncher.class.getDeclaredMethod("resolveOptionPath", OptionSpec.class, OptionSet.class, boolean.class);
        resolve.setAccessible(true);
        final OptionSpec<?> blame = parser.recognizedOptions().get("blame");
        final OptionSpec<?> open = parser.recognizedOptions().get("open");
        // With true, as passed for blame, the trailing :42 is split off: src/A.java resolves
        // against /w and the suffix is appended again, giving /w/src/A.java:42. With false, as
        // passed for --open, repo simply becomes /w/repo.
        assertEquals(Path.of("/w/src/A.java") + ":42", resolve.invoke(launcher, blame, set, true));
        assertEquals(Path.of("/w/repo").toString(), resolve.invoke(launcher, open, set, false));
    }

    /**
     * A first start without a licence stops at the setup wizard: the stand-in licence server
     * refuses, so the only way on is to close it, and closing exits with 1.
     */
    @Test
    void firstStartWithoutLicenceShowsTheSetupWizardAndClosingItExitsWithOne() throws Throwable {
        final List<String> command = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "-Dnorterex.settingsBaseDir=" + base, NorteRexLauncher.class.getName());
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(base.resolve("out.txt").toFile()).start();
        try {
            // Each round runs until the launcher exits or 90 seconds pass. It looks up the visible
            // windows of the launcher's process id with xdotool, asks each one to close, then
            // waits up to two seconds for the exit.
            final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
            boolean sawWindow = false;
            while (process.isAlive() && System.nanoTime() < deadline) {
                final Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--pid", Long.toString(process.pid())).start();
                final String ids = new String(search.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                search.waitFor();
                // xdotool prints window ids separated by white space. Output without any id is
                // handled first, because splitting it would yield one empty token that parseLong
                // rejects.
                for (String id : ids.isEmpty() ? new String[0] : ids.split("\\s+")) {
                    sawWindow = true;
                    requestClose(Long.parseLong(id));
                }
                process.waitFor(2, TimeUnit.SECONDS);
            }
            assertFalse(process.isAlive(), "launcher still runs");
            assertTrue(sawWindow, Files.readString(base.resolve("out.txt")));
            assertEquals(1, process.exitValue(), Files.readString(base.resolve("out.txt")));
        } finally {
            process.destroyForcibly();
        }
    }

    /**
     * Asks a window to close the way a window manager's close box does: a WM_DELETE_WINDOW
     * message (xdotool of this distribution has no command for it).
     */
    private static void requestClose(long window) throws Throwable {
        // Xlib functions are bound through the Foreign Function API. Each descriptor names the
        // return layout first and then the parameters. Pointers are ADDRESS, C long values such as
        // window ids and atoms are JAVA_LONG, and int is JAVA_INT, which takes long to be eight
        // bytes wide.
        final Linker linker = Linker.nativeLinker();
        try (Arena arena = Arena.ofConfined()) {
            final SymbolLookup x11 = SymbolLookup.libraryLookup("libX11.so.6", arena);
            final MethodHandle open = linker.downcallHandle(x11.find("XOpenDisplay").orElseThrow(), FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS));
            final MethodHandle atom = linker.downcallHandle(x11.find("XInternAtom").orElseThrow(), FunctionDescriptor.of(ValueLayout.JAVA_LONG, ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.JAVA_INT));
            final MethodHandle send = linker.downcallHandle(x11.find("XSendEvent").orElseThrow(), FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS, ValueLayout.JAVA_LONG, ValueLayout.JAVA_INT, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS));
            final MethodHandle close = linker.downcallHandle(x11.find("XCloseDisplay").orElseThrow(), FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS));
            final MemorySegment display = (MemorySegment) open.invoke(MemorySegment.NULL);
            assertFalse(display.equals(MemorySegment.NULL), "no X display");
            // XClientMessageEvent inside a 192-byte XEvent: type, serial, send_event, display,
            // window, message_type, format, data.l[0..4].
            final MemorySegment event = arena.allocate(192, 8);
            event.set(ValueLayout.JAVA_INT, 0, 33);
            // Following the layout in the comment above, the serial at offset 8 is left zero,
            // since arena memory starts zeroed. send_event at 16 is set to 1, 24 holds the display
            // pointer and 32 the target window.
            event.set(ValueLayout.JAVA_INT, 16, 1);
            event.set(ValueLayout.ADDRESS, 24, display);
            event.set(ValueLayout.JAVA_LONG, 32, window);
            event.set(ValueLayout.JAVA_LONG, 40, (long) atom.invoke(display, arena.allocateFrom("WM_PROTOCOLS"), 0));
            // Format 32 declares the data as longs. data.l[0] at offset 56 carries the
            // WM_DELETE_WINDOW atom, which asks the window's client to close it.
            event.set(ValueLayout.JAVA_INT, 48, 32);
            event.set(ValueLayout.JAVA_LONG, 56, (long) atom.invoke(display, arena.allocateFrom("WM_DELETE_WINDOW"), 0));
            // With propagate 0 and event mask 0, the event goes to the client that created the
            // window.
            send.invoke(display, window, 0, 0L, event);
            // XCloseDisplay flushes pending requests, so the queued event reaches the server
            // before the connection ends.
            close.invoke(display);
        }
    }
}
