package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabChildNode extends ChildNodeBase {

	private final CommentEntry repository;

	public GitLabChildNode(CommentEntry repository, Scheduler scheduler) {
		super(repository, scheduler, GitVcs.INSTANCE);
		this.repository = repository;
	}

	@Override
	public void expand(@NotNull MessageSink messageSink, @NotNull Options options) {
		// Expansion uses the entry given at construction; the options are ignored.
		NodeExpander.expand(repository, messageSink);
	}

}
