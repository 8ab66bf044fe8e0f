/*
 * Adapts the handler's commit graph to the callbacks CommitResolver uses when placing a dragged
 * commit. It reports which commits may be rewritten, each commit's status message and message
 * text, and the graph nodes of the repository it was built for.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DropSourceAdapter implements DropCallbacks<Commit> {
	private final GitEnvironment context;
	final LogDragDropHandler owner;

	public DropSourceAdapter(LogDragDropHandler owner, @NotNull GitEnvironment context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public boolean isRewritable(Commit entry) {
		// Uses the handler's rule, so the resolver and the move checks agree on what is
		// rewritable.
		return LogDragDropHandler.isRewritableDrop(entry);
	}

	@Override
	@Nullable
	public String getKindLabel(Commit entry) {
		// A commit without a status gets a null label.
		final ModificationStatus visibility = entry.getVisibility();
		return visibility != null ? visibility.getMessage() : null;
	}

	@Override
	public Commit asCommit(Object item) {
		return (Commit) item;
	}

	@Override
	public List getItems() {
		// The cache is looked up on every call. A graph without nodes yields an empty list.
		final CommitGraphLayout log = Assertions.notNull(owner.repoProvider.getCache(context)).getGraph();

		return log.hasNodes() ? log.getNodes() : Collections.emptyList();
	}

	@Override
	@Nullable
	public String getCommitMessage(Commit item) {
		return item.getMessage();
	}

}
