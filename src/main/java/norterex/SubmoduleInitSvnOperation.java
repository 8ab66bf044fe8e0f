package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initialises a Subversion submodule: clones the Subversion repository into the submodule's
 * directory through the git-svn bridge (as Clone does) and registers the submodule with its URL
 * in the repository's config, as "git submodule init" does; recursive also initialises the
 * submodules of the clone. A dry run only finds out whether the URL differs from the one in
 * .gitmodules.
 */
final class SubmoduleInitSvnOperation implements Runnable {
    private SvnUrl url;
    private Path directory;
    private boolean dryRun;
    private boolean recursive;
    private boolean initialized;
    private boolean changed;
    @Nullable
    private SvnUrl result;

    /** @param command the command the operation runs for */
    SubmoduleInitSvnOperation(@NotNull SubmoduleInitSvnCommand command) {
    }

    /** localPath is the file:// URL of the submodule's directory. */
    void configure(@NotNull SvnUrl url, @NotNull SvnUrl localPath, boolean dryRun, boolean recursive) {
        this.url = url;
        this.directory = Path.of(localPath.toSvnKit().getPath());
        this.dryRun = dryRun;
        this.recursive = recursive;
    }

    @Override
    public void run() {
        Path root = directory.getParent();
        while (root != null && !Files.exists(root.resolve(".git"))) {
            root = root.getParent();
        }
        if (root == null) {
            throw new GitException(directory + " is not inside a Git repository.");
        }
        final String path = root.relativize(directory).toString().replace('\\', '/');
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.toFile()).build()) {
            String name = path;
            String modulesUrl = null;
            try (SubmoduleWalk walk = SubmoduleWalk.forIndex(repository)) {
                while (walk.next()) {
                    if (walk.getPath().equals(path)) {
                        name = walk.getModuleName();
                        modulesUrl = walk.getModulesUrl();
                    }
                }
            } catch (org.eclipse.jgit.errors.ConfigInvalidException e) {
                throw new GitException(e.getMessage(), e);
            }
            changed = !url.toString().equals(modulesUrl);
            if (!dryRun) {
                final FileOps git = new FileOps(GitSettings.findOnPath("git"), Runnable::run, DefaultCommandEnvironment.INSTANCE, CommandListener.INSTANCE);
                CloneAction.cloneRepository(url.toString(), directory, git);
                final StoredConfig config = repository.getConfig();
                config.setString("submodule", name, "url", url.toString());
                config.setBoolean("submodule", name, "active", true);
                config.save();
                if (recursive) {
                    CompareHandler.git(git, directory, "submodule", List.of("update", "--init", "--recursive"));
                }
                initialized = true;
            }
            result = url;
        } catch (IOException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    boolean isChanged() {
        return changed;
    }

    @Nullable
    SvnUrl getResult() {
        return result;
    }
}
