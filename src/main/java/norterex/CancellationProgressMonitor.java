/*
 * Adapts a cancellation listener to JGit's ProgressMonitor so JGit operations can be stopped. All
 * progress reports are ignored; only isCancelled has behavior.
 */
package norterex;

import org.eclipse.jgit.lib.ProgressMonitor;

class CancellationProgressMonitor implements ProgressMonitor {
	private final ProgressListener cancellation;

	public CancellationProgressMonitor(ProgressListener cancellation) {
		this.cancellation = cancellation;
	}

	@Override
	public void start(int totalTasks)
	{
	}

	@Override
	public void beginTask(String title, int totalWork)
	{
	}

	@Override
	public void update( int completed )
	{
	}

	@Override
	public void endTask()
	{
	}

	@Override
	public void showDuration(boolean enabled)
	{
	}

	@Override
	public boolean isCancelled()
	{
		// checkCancelled signals cancellation by throwing CommandAbortedException, which is turned
		// into true here.
		try
		{
			cancellation.checkCancelled();
			return false;
		}
		catch( CommandAbortedException e )
		{
			return true;
		}
	}
}
