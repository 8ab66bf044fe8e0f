package norterex;

/**
 * Measures wall time in milliseconds from its start, and in laps: each lap is the time since the
 * previous lap (or the start). Callers read the same two values under several names.
 */
public class Stopwatch {

	private long startNanos;
	private long lapNanos;

	public Stopwatch() {
		start();
	}

	/**
	 * Restarts both the total and the lap.
	 */
	public void start() {
		startNanos = System.nanoTime();
		lapNanos = startNanos;
	}

	/**
	 * Milliseconds since the previous lap or the start; begins a new lap.
	 */
	public long lap() {
		final long now = System.nanoTime();
		final long res = (now - lapNanos) / 1_000_000L;
		lapNanos = now;
		return res;
	}

	public long elapsedMs() {
		return lap();
	}

	/**
	 * Milliseconds since the start.
	 */
	public long getTotalMillis() {
		return (System.nanoTime() - startNanos) / 1_000_000L;
	}

	public long totalMs() {
		return getTotalMillis();
	}

	public long now() {
		return getTotalMillis();
	}

	public long elapsed() {
		return getTotalMillis();
	}

	public long elapsedMillis() {
		return getTotalMillis();
	}
}
