/*
 * Pairs an optional lock with a forced flag. NONE holds no lock and is not forced.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class LockResult
{
	public static final LockResult NONE = new LockResult(null, false);

	private final FileLock lock;
	private final boolean forced;

	public LockResult(@Nullable FileLock lock, boolean forced)
	{
		this.lock = lock;
		this.forced = forced;
	}

	@Nullable
	public FileLock getLock()
	{
		return lock;
	}

	public boolean isForced()
	{
		return forced;
	}
}
