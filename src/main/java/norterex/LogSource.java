package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Source of a repository's loaded log: the environment it reads and the log it last loaded.
 */
public interface LogSource {
	@NotNull
	GitEnvironment getRepository();

	@NotNull
	NodeCacheEntry getLogView();
}
