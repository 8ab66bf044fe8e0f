package com.miratra.norterex;

import java.io.IOException;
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
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The launcher's command line: each run is a child JVM with a scratch settings directory.
 */
class NorteRexLauncherTest {
    @TempDir
    Path base;

    private record Run(int exitCode, String out, String err) {
    }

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
        parseCwd.invoke(launcher, set);
        final Method resolve = NorteRexLauncher.class.getDeclaredMethod("resolveOptionPath", OptionSpec.class, OptionSet.class, boolean.class);
        resolve.setAccessible(true);
        final OptionSpec<?> blame = parser.recognizedOptions().get("blame");
        final OptionSpec<?> open = parser.recognizedOptions().get("open");
        assertEquals(Path.of("/w/src/A.java") + ":42", resolve.invoke(launcher, blame, set, true));
        assertEquals(Path.of("/w/repo").toString(), resolve.invoke(launcher, open, set, false));
    }
}
