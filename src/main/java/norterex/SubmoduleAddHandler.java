/*
 * Asks in two chained input dialogs for a source and then a target directory, and submits a job to
 * the task group only after both are confirmed. The second dialog starts with a directory name
 * derived from the first answer and rejects a name that already exists below the working tree. The
 * static createJob builds the job, which runs git submodule add in the repository.
 */
package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Submodules > Add: clones a repository from a URL or path into a directory of the working tree and
 * records it as a submodule; the new .gitmodules entry and the submodule are staged.
 */
final class SubmoduleAddHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;

    SubmoduleAddHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context);
        this.taskGroup = taskGroup;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        open(new InputDialog("", "sgSubmoduleAdd", Icons.defaultIcon(), "Add Submodule", "Enter the URL or path of the repository to add.",
                context.getUiContext()), url -> {
            // Trailing slashes or backslashes are removed first, then a trailing .git, and the
            // text after the last separator becomes the default; e.g. "../libs/core.git/" becomes
            // "core", and a name with no separator is taken whole because lastIndexOf gives -1.
            final String name = url.replaceAll("[/\\\\]+$", "").replaceAll("\\.git$", "");
            open(new InputDialog(name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1), "sgSubmoduleAddPath",
                    Icons.defaultIcon(), "Add Submodule", "Enter the directory of the submodule, relative to the working tree.", context.getUiContext()) {
                @Override
                protected void validateInput(@Nullable String text, @NotNull String initialText) throws EditorRejectedException {
                    super.validateInput(text, initialText);
                    if (java.nio.file.Files.exists(repository.getPath().resolve(text.trim()))) {
                        throw new EditorRejectedException("'" + text.trim() + "' already exists.");
                    }
                }
            }, path -> taskGroup.submit(createJob(repository, url, path), new JobOptions("Add Submodule")));
        });
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root, @NotNull String url, @NotNull String path) {
        return GitJob.operation(root, "Add Submodule", (git, env) -> {
            // The -- ends option parsing, so a URL or path that begins with a dash is passed as an
            // argument.
            GitJob.run(git, "submodule", "add", "--", url, path);
            return null;
        });
    }
}
