/*
 * Opens a Git config file in a ConfigFileEditor and returns its UI result. With a repository, the
 * file is "config" in that repository's admin directory. With a null repository, it is the user's
 * .gitconfig. If the file is missing, the result shows an error dialog instead of an editor. After
 * a save, the callback receives the repository path, but only for repository edits. run is the
 * EditorTask entry point and forwards to editConfig.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.IoUtil;
import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigEditor
implements EditorTask {
	private final RepoRoot repo;
	private final Path path;
	private final AppContext context;
	private final PathCallback callback;

	protected ConfigEditor(@Nullable RepoRoot repo, Path path, AppContext context, PathCallback callback) {
		this.repo = repo;
		this.path = path;
		this.context = context;
		this.callback = callback;
	}

	@Nullable
	public UiResult editConfig(@NotNull ViewContext view, @NotNull SchemaContext schemaContext, @NotNull ServiceProvider provider, @NotNull UiContext uiRequests) {
		// Without a repository the target is .gitconfig in the user home of the file system
		// detected for path (the program's home when it reports none). Otherwise it is the config
		// file in the repository's admin directory.
		Path configFile = this.repo != null ? RepoConfig.requireAdminDir(this.repo.getPath()).resolve("config") : java.util.Optional.ofNullable(FileOps.detectFileSystem(this.path).userHome()).map(java.io.File::toPath).orElse(Defaults.userHome).resolve(".gitconfig");
		// isRegularFile is false for a directory as well, so a directory at that path is also
		// reported as not found.
		if (!Files.isRegularFile(configFile)) {
			// Nothing is shown yet: the returned lambda opens the dialog when the caller runs it
			// with its request context.
			return requests -> ErrorDialog.create("sgGitConfigEditConfigNotFound", "Edit Config", "The file " + IoUtil.toDisplayString(configFile) + " was not found.", "The file " + PathLabels.toLabel(configFile) + " could not be opened for editing.", false, requests).show(ErrorDialogAction.DEFAULT);
		}
		// Handed to the file editor as its save hook; global edits notify nobody, since the
		// callback needs a repository path.
		Runnable onSave = () -> {
			if (this.repo == null) {
				return;
			}
			this.callback.accept(this.repo.getPath());
		};
		ConfigFileEditor fileEditor = new ConfigFileEditor(configFile, this.context, onSave);
		return fileEditor.edit(view, schemaContext, provider, uiRequests);
	}

	@Override
	@Nullable
	public UiResult run(@NotNull Object view, @NotNull SchemaContext request, @NotNull ServiceProvider eventSources, @NotNull UiContext services) {
		// A view that is not a ViewContext makes this cast throw ClassCastException.
		return this.editConfig((ViewContext)view, request, eventSources, services);
	}
}
