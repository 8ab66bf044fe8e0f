/*
 * Builds the action that queues a ConfigEditor task, either for the global config (systemWide) or
 * for the config of the repository in the action context. canRun decides whether the action is
 * offered. execute takes the path from the PathSource and, for the local variant, resolves the
 * repository through findConfig: the context's repository, or else the repository of the target
 * item. It queues the task only when that repository is VALID. The same callback and AppContext go
 * to every queued editor.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class ConfigEditAction
extends ContextAction {
	private final AppContext context;
	private final PathCallback callback;
	private final PathSource source;
	private final boolean systemWide;

	/**
	 * Local variant: canRun needs either a repository in the context or a target item whose
	 * repository is VALID.
	 */
	public static ContextAction createLocal(AppContext context, PathSource source, PathCallback callback, ActionIssuer issuer) {
		return new ConfigEditAction(false, context, source, callback, issuer);
	}

	/**
	 * Global variant: canRun always passes and the queued editor gets a null repository.
	 */
	public static ContextAction createGlobal(AppContext context, PathSource source, PathCallback callback, ActionIssuer issuer) {
		return new ConfigEditAction(true, context, source, callback, issuer);
	}

	private ConfigEditAction(boolean systemWide, AppContext context, PathSource source, PathCallback callback, ActionIssuer issuer) {
		super(issuer);
		this.context = context;
		this.systemWide = systemWide;
		this.callback = callback;
		this.source = source;
	}

	@Override
	public boolean canRun(@NotNull ActionContext context) {
		if (this.systemWide) {
			return true;
		}
		if (context.getRepo() != null) {
			return true;
		}
		RepoItem node = context.getTarget().getItem();
		if (node == null) {
			return false;
		}
		// execute edits only the config of a valid repository
		return node.getRepo().getKind() == RepoValidity.VALID;
	}

	@Override
	public void execute(@NotNull ActionContext context) {
		Path path = this.source.getPath();
		// A null path cancels silently, with no task queued.
		if (path == null) {
			return;
		}
		if (this.systemWide) {
			this.issuer.getTaskQueue().add(new ConfigEditor(null, path, this.context, this.callback));
			return;
		}
		// canRun accepts any context repository without checking its validity, so validity is
		// checked here before queuing.
		RepoRoot repo = this.findConfig(context);
		if (repo.getKind() != RepoValidity.VALID) {
			return;
		}
		this.issuer.getTaskQueue().add(new ConfigEditor(repo, path, this.context, this.callback));
	}

	private RepoRoot findConfig(@NotNull ActionContext context) {
		RepoRoot config = context.getRepo();
		if (config == null) {
			// Relies on canRun having passed, which for a context without a repository means the
			// target item was non-null.
			RepoItem node = (RepoItem) Assertions.notNull(context.getTarget().getItem());
			config = node.getRepo();
		}
		return config;
	}
}
