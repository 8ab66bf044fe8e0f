/*
 * Review task that posts text against a commit item: each visit sends the root's title and URL,
 * together with the stored text, to the sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabPostVisitor extends GitLabReviewTask {

	final ItemOwner owner;
	final ReviewItem root;
	final String text;

	GitLabPostVisitor(ItemOwner owner, HostingPreferences viewContext, ReviewItem root, String text) {
		super(viewContext);
		this.owner = owner;
		this.root = root;
		this.text = text;
	}

	@Override
	protected void visit(@NotNull GitEnvironment env, @NotNull Sink sink, @NotNull ClientEnvironment clientEnv,
			@NotNull OperationContext layout, @NotNull PromptPolicy promptPolicy, @NotNull ReviewTask.Refresh nodeInfo,
			@NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter, @NotNull UiContext uiContext) throws GitException {
		// root must be a CommitItem; any other ReviewItem fails this cast during the visit, not at
		// construction.
		CommitItem node = (CommitItem) root;
		sink.accept(node.getTitle(), node.getUrl(), text);
	}

}
