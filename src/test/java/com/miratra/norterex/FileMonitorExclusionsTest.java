/*
 * Checks FileMonitorExclusions, the DirectoryExclusionProvider whose checker tells the file
 * monitor which paths to skip. A real repository is made with git init. The rules in
 * .git/info/exclude and .gitignore are expected to mark matching paths, while a plain directory
 * gets no exclusions at all. Only the exact ignore file names count as config files. Each test
 * builds the provider with null as first argument and a lambda that returns null.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.DirectoryExclusionProvider;
import norterex.ExclusionChecker;

/**
 * Which directories of a repository made with the git command the file monitor may skip.
 */
class FileMonitorExclusionsTest {
    @TempDir
    Path tmp;

    @Test
    void excludesDirectoriesIgnoredByTheRepositoryRules() throws Exception {
        final Path repo = tmp.resolve("repo");
        Files.createDirectories(repo);
        // The exit code 0 is asserted so that a missing or failing git stops the test here, before
        // any checker result is looked at.
        final Process git = new ProcessBuilder("git", "init", "-q", repo.toString()).redirectErrorStream(true).start();
        assertEquals(0, git.waitFor());
        Files.writeString(repo.resolve(".git/info/exclude"), "build/\n");
        Files.writeString(repo.resolve(".gitignore"), "*.tmp\n");

        final ExclusionChecker checker = new FileMonitorExclusions(null, args -> null).createExclusionChecker(repo);

        assertTrue(checker.isExcluded(repo.resolve("build")));
        assertTrue(checker.isExcluded(repo.resolve("cache.tmp")));
        assertFalse(checker.isExcluded(repo.resolve("src")));
        // The temporary directory lies above the repository, so no rule of the repository applies
        // to it.
        assertFalse(checker.isExcluded(tmp));
    }

    @Test
    void outsideARepositoryNothingIsExcluded() throws IOException {
        final ExclusionChecker checker = new FileMonitorExclusions(null, args -> null).createExclusionChecker(Files.createDirectories(tmp.resolve("plain")));

        assertFalse(checker.isExcluded(tmp.resolve("plain/build")));
    }

    @Test
    void onlyIgnoreFilesAreConfigFiles() {
        final DirectoryExclusionProvider provider = new FileMonitorExclusions(null, args -> null);

        assertTrue(provider.isConfigFile(Path.of("a/.gitignore")));
        assertTrue(provider.isConfigFile(Path.of("a/.git/info/exclude")));
        assertFalse(provider.isConfigFile(Path.of("a/x.gitignore")));
    }
}
