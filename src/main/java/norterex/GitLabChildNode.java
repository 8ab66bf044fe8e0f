/*
 * Thread task tagged as GitLab that wraps one comment entry; running it hands that entry and the
 * message sink to ThreadTaskSupport.perform.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabChildNode extends ThreadTask {

	private final CommentEntry repository;

	public GitLabChildNode(CommentEntry repository, CurrentUser scheduler) {
		super(repository, scheduler, HostingProvider.GITLAB);
		this.repository = repository;
	}

	@Override
	public void run(@NotNull MessageSink messageSink, @NotNull TaskMonitor options) {
		ThreadTaskSupport.perform(repository, messageSink);
	}

}
