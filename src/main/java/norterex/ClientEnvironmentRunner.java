/*
 * Opens a client environment from the session's environment through a ClientFactory, passes it to
 * a subclass's runInEnvironment with the stored session, request, output and input, and closes it
 * when that call ends. run wraps an IOException in GitException, returns null every time and sets
 * the task to FAILED if the command did not finish.
 */
package norterex;

import java.io.IOException;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a command inside a client environment created for the session.
 */
abstract class ClientEnvironmentRunner extends BasicTask {

	private final Labelled session;
	private final Session request;
	private final TaskStateHolder taskRunner;
	private final CharsetInfoProvider output;
	private final FallbackHandler input;
	private final ClientFactory environmentFactory;

	protected abstract void runInEnvironment (Labelled session, Session request, CharsetInfoProvider output, FallbackHandler input, @NotNull ClientEnvironment environment)
			throws IOException;

	protected ClientEnvironmentRunner (@NotNull Labelled session, @NotNull Session request, @NotNull CharsetInfoProvider output,
									   @NotNull FallbackHandler input, @NotNull ClientFactory environmentFactory, @NotNull TaskStateHolder taskRunner) {
		this.session = session;
		this.request = request;
		this.taskRunner = taskRunner;

		this.output = output;
		this.input = input;
		this.environmentFactory = environmentFactory;
	}

	@Override
	@Nullable
	protected final TaskResult run (@NotNull final ProgressDialog progressDialog, @NotNull final CommitFilter filter) throws GitException {
		// It becomes true only after runInEnvironment returns, so an exception from creating the
		// environment or from the command leaves it false.
		boolean success = false;

		try (final ClientEnvironment environment = this.environmentFactory.createClientEnvironment(this.session.getEnvironment())) {
			runInEnvironment(this.session, this.request, this.output, this.input, environment);
			success = true;
		} catch (IOException ioe) {
			throw new GitException(ioe);
		} finally {
			// Mark the task as failed if the command did not complete
			if (!success) {
				// The state is set through ApplicationThread.runOnDisplay rather than directly in
				// this method.
				ApplicationThread.runOnDisplay(() -> {
					this.taskRunner.setState(TaskState.FAILED);
				}, this.taskRunner);
			}
			// The session's path is marked changed and TreeVisitor is flushed whether or not the
			// command succeeded.
			TreeVisitor.markChanged(this.session.getEnvironment().getPath(), ChangeKind.DEFAULT);
			TreeVisitor.flush();
		}

		return null;
	}
}
