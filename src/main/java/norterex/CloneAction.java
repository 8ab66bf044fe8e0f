package norterex;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Repository > Clone: asks for the URL of a repository and the directory to clone it into,
 * clones it and shows the clone in the window. A Subversion repository (an svn:// URL, or a
 * file:// URL of a repository svnadmin made) is cloned through the git-svn bridge: the bridge
 * sets the clone up for its svn-remote, and git svn fetches its history.
 */
final class CloneAction extends LoggingInit {
    private final KnownRepositories repositories;

    CloneAction(@NotNull ItemSelectionModel selectionModel, @NotNull KnownRepositories repositories) {
        super(CloneTexts.title());
        this.repositories = repositories;
    }

    @Override
    protected void execute() {
        final UiContext uiContext = ExternalToolHandlers.getActiveWindow();
        final ActionDialogs dialogs = new SwtActionDialogs();
        final String url = dialogs.askText("Clone", "The URL of the repository to clone (Git or Subversion):", "", uiContext);
        if (url == null || url.isBlank()) {
            return;
        }
        final String name = getName(url.strip());
        final String directory = dialogs.askText("Clone", "The directory to clone into:", Path.of(Defaults.DEFAULT_HOME, name).toString(), uiContext);
        if (directory == null || directory.isBlank()) {
            return;
        }
        final Path target = Path.of(directory.strip());
        final Thread thread = new Thread(() -> {
            try {
                cloneRepository(url.strip(), target, new FileOps(GitSettings.findOnPath("git"), Runnable::run, DefaultCommandEnvironment.INSTANCE, CommandListener.INSTANCE));
                ApplicationThread.invokeLater(() -> repositories.open(target));
            } catch (GitException e) {
                MessageDialogs.showError("clone", "Clone", "Cloning " + url + " failed.", e.getMessage(), false, uiContext);
            }
        }, "Clone");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The last part of the URL without ".git", the default name of the clone's directory.
     */
    @NotNull
    static String getName(@NotNull String url) {
        final String path = url.replaceAll("[/\\\\]+$", "");
        final String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(':')) + 1);
        return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Clones the repository at the URL into the directory; through the git-svn bridge when the URL
     * is one of a Subversion repository.
     */
    static void cloneRepository(@NotNull String url, @NotNull Path directory, @NotNull FileOps executor) {
        if (isSvnUrl(url)) {
            cloneSvnRepository(url, directory, executor);
            return;
        }
        try {
            Git.cloneRepository().setURI(url).setDirectory(directory.toFile()).call().close();
        } catch (GitAPIException | JGitInternalException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * An svn:// or svn+ssh:// URL, or a file:// URL of a Subversion repository (its db directory
     * and format file).
     */
    static boolean isSvnUrl(@NotNull String url) {
        if (url.startsWith("svn://") || url.startsWith("svn+ssh://")) {
            return true;
        }
        if (!url.startsWith("file:")) {
            return false;
        }
        final Path path = Path.of(URI.create(url));
        return Files.isDirectory(path.resolve("db")) && Files.isRegularFile(path.resolve("format"));
    }

    private static void cloneSvnRepository(@NotNull String url, @NotNull Path directory, @NotNull FileOps executor) {
        final boolean standardLayout = hasTrunk(url);
        try {
            Files.createDirectories(directory);
            Git.init().setDirectory(directory.toFile()).call().close();
        } catch (IOException | GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
        final GitSvnRepository repository = GitSvnRepository.open(directory.toFile(), null, new GitFileSystem(new FsCheckedRepositoryValidator(FS.DETECTED)));
        try {
            repository.initialize(new RemoteSpec("svn", SvnUrl.parse(url)), false, false, null, standardLayout ? SvnLayout.STANDARD : SvnLayout.SIMPLE);
            // the branches git svn fetches into, as git svn clone would set them up
            final StoredConfig config = repository.getRepository().getConfig();
            if (standardLayout) {
                config.setString("svn-remote", "svn", "fetch", "trunk:refs/remotes/origin/trunk");
                config.setString("svn-remote", "svn", "branches", "branches/*:refs/remotes/origin/*");
                config.setString("svn-remote", "svn", "tags", "tags/*:refs/remotes/origin/tags/*");
            } else {
                config.setString("svn-remote", "svn", "fetch", ":refs/remotes/git-svn");
            }
            config.save();
        } catch (IOException e) {
            throw new GitException(e.getMessage(), e);
        } finally {
            repository.close();
        }
        final String fetched = CompareHandler.git(executor, directory, "svn", List.of("fetch", "--svn-remote", "svn"));
        final String branch = standardLayout ? "refs/remotes/origin/trunk" : "refs/remotes/git-svn";
        if (!CompareHandler.git(executor, directory, "rev-parse", List.of("--verify", "--quiet", branch)).isBlank()) {
            CompareHandler.git(executor, directory, "reset", List.of("--hard", branch));
        } else if (fetched.contains("error") || fetched.contains("fatal")) {
            throw new GitException("git svn fetch failed", fetched);
        }
    }

    /**
     * Whether the Subversion repository has the standard layout (a trunk directory).
     */
    private static boolean hasTrunk(@NotNull String url) {
        FSRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        try {
            final SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
            try {
                return repository.checkPath("trunk", -1) == SVNNodeKind.DIR;
            } finally {
                repository.closeSession();
            }
        } catch (SVNException e) {
            throw new GitException(e.getMessage(), e);
        }
    }
}
