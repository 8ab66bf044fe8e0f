package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabLinkVisitor extends NodeVisitor {

	final ItemOwner owner;
	final ReviewItem parent;

	GitLabLinkVisitor(ItemOwner owner, ViewContext viewContext, ReviewItem parent) {
		super(viewContext);
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	protected void visit(@NotNull GitEnvironment env, @NotNull Sink sink, @NotNull ClientEnvironment clientEnv,
			@NotNull Layout layout, @NotNull PromptPolicy promptPolicy, @NotNull NodeInfo nodeInfo,
			@NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter, @NotNull UiContext uiContext) {
		// Hands only the parent item to the sink; owner and the visit arguments are not consulted.
		sink.accept(parent);
	}

}
