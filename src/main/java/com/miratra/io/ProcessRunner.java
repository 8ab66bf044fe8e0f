package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a process to its end: its output and error streams go to {@link StreamCopier}s on threads
 * of their own, input is fed from a stream. A cancelled run or a timeout kills the process and
 * ends with {@link ProcessCancelledException}.
 */
public final class ProcessRunner {
	/**
	 * Fills in the environment of the process, which starts as this program's environment.
	 */
	public interface EnvironmentSetup {
		void consume(Map<String, String> values);
	}

	/**
	 * Tells the runner to kill the process.
	 */
	public interface Cancellation {
		boolean isCancelled();
	}

	private static final long POLL_MILLIS = 100;

	private ProcessRunner() {
	}

	public static int run(@NotNull List<String> command, @Nullable EnvironmentSetup environmentSetup, @NotNull Path directory,
	                      @NotNull OutputStream out, @NotNull OutputStream err, @NotNull InputStream in, boolean redirectErrorStream,
	                      @Nullable Cancellation environment, @Nullable Cancellation filter, long timeoutSeconds) throws ProcessException {
		return run(command, environmentSetup, directory, new CancellableStreamCopier(out), new CancellableStreamCopier(err), in,
		           redirectErrorStream, environment, filter, timeoutSeconds);
	}

	/**
	 * @param redirectErrorStream error output goes to out, err gets nothing
	 * @param environment         with filter, polled while the process runs
	 * @param timeoutSeconds      0 for no limit
	 * @return the exit status
	 */
	public static int run(@NotNull List<String> command, @Nullable EnvironmentSetup environmentSetup, @NotNull Path directory,
	                      @NotNull StreamCopier out, @NotNull StreamCopier err, @NotNull InputStream in, boolean redirectErrorStream,
	                      @Nullable Cancellation environment, @Nullable Cancellation filter, long timeoutSeconds) throws ProcessException {
		final ProcessBuilder builder = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(redirectErrorStream);
		if (environmentSetup != null) {
			environmentSetup.consume(builder.environment());
		}
		final Process process;
		try {
			process = builder.start();
		}
		catch (IOException e) {
			throw new ProcessException("Could not start " + command.get(0), e);
		}

		final IOException[] failure = new IOException[1];
		final Thread outThread = pump(process.getInputStream(), out, failure, "out");
		final Thread errThread = pump(process.getErrorStream(), err, failure, "err");
		final Thread inThread = feed(in, process.getOutputStream(), "in");

		final long deadline = timeoutSeconds > 0 ? System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds) : Long.MAX_VALUE;
		String cancelReason = null;
		try {
			while (!process.waitFor(POLL_MILLIS, TimeUnit.MILLISECONDS)) {
				if ((environment != null && environment.isCancelled()) || (filter != null && filter.isCancelled())) {
					cancelReason = "cancelled";
				}
				else if (System.nanoTime() - deadline > 0) {
					cancelReason = "timed out after " + timeoutSeconds + " s";
				}
				if (cancelReason != null) {
					out.cancel();
					err.cancel();
					process.descendants().forEach(ProcessHandle::destroyForcibly);
					process.destroyForcibly();
					process.waitFor();
					break;
				}
			}
			outThread.join();
			errThread.join();
		}
		catch (InterruptedException e) {
			process.destroyForcibly();
			Thread.currentThread().interrupt();
			throw new ProcessException("Interrupted while running " + command.get(0), e);
		}
		finally {
			inThread.interrupt();
		}

		if (cancelReason != null) {
			throw new ProcessCancelledException(command.get(0) + " " + cancelReason);
		}
		try {
			if (failure[0] != null) {
				throw failure[0];
			}
			out.finish();
			err.finish();
		}
		catch (IOException e) {
			throw new ProcessException("Could not read the output of " + command.get(0), e);
		}
		return process.exitValue();
	}

	private static Thread pump(InputStream stream, StreamCopier copier, IOException[] failure, String name) {
		final Thread thread = new Thread(() -> {
			try (stream) {
				copier.consumeStream(stream);
			}
			catch (IOException e) {
				synchronized (failure) {
					if (failure[0] == null) {
						failure[0] = e;
					}
				}
			}
		}, "process-" + name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Copies input to the process until it ends, then closes the process's input. A process that
	 * exits first makes the write fail, which only ends this thread.
	 */
	private static Thread feed(InputStream in, OutputStream processInput, String name) {
		final Thread thread = new Thread(() -> {
			try (processInput) {
				in.transferTo(processInput);
			}
			catch (IOException e) {
				// the process no longer reads its input
			}
		}, "process-" + name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
