package norterex;

import com.miratra.norterex.AppEnvironment;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Submodules > Initialize: registers a submodule of .gitmodules in the repository's config, so that an update clones it;
 * a Subversion submodule is cloned at once through the git-svn bridge.
 */
final class SubmoduleInitHandler extends SubmoduleCommandHandler {
    static final String[] ARGUMENTS = {"init"};

    private final TaskGroup taskGroup;

    SubmoduleInitHandler(@NotNull RepositoryState repoState, @NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context, taskGroup, "Initialize Submodule", ARGUMENTS);
        this.taskGroup = taskGroup;
    }

    /**
     * A submodule whose URL in .gitmodules is that of a Subversion repository is initialised by
     * the SVN submodule command (its URL page, then a clone through the git-svn bridge); the
     * others by "git submodule init".
     */
    @Override
    protected void perform(@NotNull RepoRoot repository) {
        open(createRefDialog("sgInitializeSubmodule", "Initialize Submodule", "Select the submodule.", "", listSubmodules(repository), true), path -> {
            final String url = modulesUrl(repository, path);
            if (url != null && CloneAction.isSvnUrl(url)) {
                new SubmoduleInitSvnCommand(new GitLocation(repository, RepoPath.ROOT), false, Submodule.create(SvnUrl.parse(url), path),
                        svnUrl -> CloneAction.isSvnUrl(svnUrl.toString()), context.getServiceLocator().getOptions(), context.createCommandContext(true)).run();
            } else {
                taskGroup.submit(createJob(repository, "Initialize Submodule", path, ARGUMENTS), new JobOptions("Initialize Submodule"));
            }
        });
    }

    /** The URL .gitmodules gives the submodule at the path, null for none. */
    @Nullable
    private static String modulesUrl(@NotNull RepoRoot repository, @NotNull String path) {
        try (Repository git = new FileRepositoryBuilder().findGitDir(repository.getPath().toFile()).build();
             SubmoduleWalk walk = SubmoduleWalk.forIndex(git)) {
            walk.setFilter(PathFilter.create(path));
            return walk.next() ? walk.getModulesUrl() : null;
        } catch (IOException | ConfigInvalidException e) {
            return null;
        }
    }
}
