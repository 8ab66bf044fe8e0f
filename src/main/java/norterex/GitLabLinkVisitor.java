/*
 * Review task whose visit step sends the parent item fixed at construction to the sink. Every
 * visit therefore reports that same item, whatever environment, filter or UI context it receives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabLinkVisitor extends GitLabReviewTask {

	final ItemOwner owner;
	final ReviewItem parent;

	GitLabLinkVisitor(ItemOwner owner, HostingPreferences viewContext, ReviewItem parent) {
		super(viewContext);
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	protected void visit(@NotNull GitEnvironment env, @NotNull Sink sink, @NotNull ClientEnvironment clientEnv,
			@NotNull OperationContext layout, @NotNull PromptPolicy promptPolicy, @NotNull ReviewTask.Refresh nodeInfo,
			@NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter, @NotNull UiContext uiContext) throws GitException {
		sink.accept(parent);
	}

}
