/*
 * Decides which directories the file monitor may skip, by building an ignore matcher for the
 * repository that contains a watched directory. The repository root from repositoryFinder only
 * picks the file system flavor; the working tree and its admin directory are found from the
 * watched directory itself. A failure to find them or to read the excludes yields a checker with
 * no working tree and no matcher instead of an exception, and a disabled property yields NONE.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.util.FS;

import norterex.StatusScanner;
import norterex.Platform;
import norterex.ObjectFactory;
import norterex.Logger2;
import norterex.LogFactory;
import norterex.MessageQueue;
import norterex.DirectoryExclusionProvider;
import norterex.ExclusionChecker;
import norterex.GitException;
import norterex.FileSystems;
import norterex.FileOps;
import norterex.IgnoreMatcher;
import norterex.RepoConfig;

class FileMonitorExclusions implements DirectoryExclusionProvider {
    /**
     * Read once when the class is initialized, so later changes to the system property do not
     * affect the loaded class.
     */
    private static final boolean excludeIgnored = new @QPropDescB(
            key = "fileMonitor.excludeIgnoredDirectories",
            def = true,
            desc = "*(Linux Only)* NorteRex will by default not monitor files which are located in ignored directories. Usually this does not cause any problems but improves Refreshing performance and reduces required /inotify/ handles. Sometimes ignored directories are containing tracked files in which case changes to these files might not show up automatically. If this is the case for you, you should disable this optimization by setting this system property to `false`."
    ) ExcludeIgnoredDirectoriesProperty().getValue();
    static final Logger2 log = LogFactory.getLogger("sc.file.monitor.directoryExclusion");
    boolean active;
    final MessageQueue provider;
    private final ObjectFactory repositoryFinder;

    public FileMonitorExclusions(MessageQueue provider, ObjectFactory repositoryFinder) {
        this.provider = provider;
        this.repositoryFinder = repositoryFinder;
    }

    @Override
    public ExclusionChecker createExclusionChecker(Path directory) {
        log.debug("createExclusionChecker");
        if (!excludeIgnored) {
            log.debug("... disabled");
            return NONE;
        }

        Path repositoryRoot = (Path) this.repositoryFinder.createObject();
        // A null root falls back to the default file system, which then steers how the working
        // tree is looked up.
        FS fs = repositoryRoot != null ? FileOps.detectFileSystem(repositoryRoot) : FileSystems.DEFAULT;
        Path workingTreeDirectory = RepoConfig.findWorkingTree(directory, fs);
        if (workingTreeDirectory == null) {
            log.debug("... repositoryRoot == null");
            return new RepositoryExclusionChecker(this, null, null);
        }

        Path adminDirectory = RepoConfig.findAdminDir(workingTreeDirectory);
        if (adminDirectory == null) {
            log.debug("... adminDirectory == null");
            return new RepositoryExclusionChecker(this, null, null);
        }

        try {
            // The global excludes file is resolved through the repository config, so both this
            // lookup and the matcher creation can throw the exceptions caught below.
            Path globalExclusionFile = StatusScanner.resolveExcludesFile(workingTreeDirectory, RepoConfig.getRepositoryConfig(workingTreeDirectory, fs), fs);
            // The matcher gets the working tree, the repository-local info/exclude file under the
            // admin directory, the global excludes file and the platform's case rule.
            IgnoreMatcher excludes = IgnoreMatcher.create(workingTreeDirectory, adminDirectory.resolve("info/exclude"), globalExclusionFile, Platform.ignoreCase());
            return new RepositoryExclusionChecker(this, workingTreeDirectory, excludes);
        } catch (GitException | IOException exception) {
            // Only the message is logged, and monitoring continues with an empty checker.
            log.error(exception.getMessage());
            return new RepositoryExclusionChecker(this, null, null);
        }
    }

    @Override
    public boolean isConfigFile(Path path) {
        log.debug("isConfigFile");
        if (!excludeIgnored) {
            log.debug("... adminDirectory == null");
            return false;
        } else {
            boolean matching = path.endsWith(".gitignore") || path.endsWith(".git/info/exclude");
            if (!matching) {
                log.debug("... !matching");
                return false;
            } else {
                log.debug("... matching");
                return matching;
            }
        }
    }

    @Override
    public void watchFailed(Path root, IOException e) {
        // A new TriggerHandler is made on each failure, and the repository root is passed as a
        // supplier, so it is looked up only when the handler asks for it.
        new TriggerHandler(provider, () -> (Path) repositoryFinder.createObject()).watchFailed(root, e);
    }
}
