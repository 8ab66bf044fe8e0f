/*
 * Answers boolean configuration questions for a repository. A fallback value per section and key
 * is read once from the configuration built for the Git executable's file system and then cached.
 * The repository's stored configuration overrides that fallback. The cache is never cleared, so
 * the first lookup fixes the fallback for a key, and an invalid boolean value anywhere yields
 * false.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class CachedConfigLookup implements RepositoryValidator {
	private final Map<String, Boolean> configCache;
	private final GitExecutorProvider context;

	public CachedConfigLookup(@NotNull GitExecutorProvider context)
	{
		configCache = new HashMap<>();
		this.context = context;

	}

	@Override
	public boolean isAllowed(@NotNull Repository repo, @NotNull String section, @NotNull String key, boolean def) {
		Assertions.assertTrue(!section.contains("\0"));
		Assertions.assertTrue(!key.contains("\0"));

		try {
			// The NUL separator cannot appear in section or key, as asserted above, so section "a"
			// with key "b.c" and section "a.b" with key "c" get different cache keys.
			final String ck = section + "\0" + key;
			Boolean val = configCache.get(ck);
			if (val == null) {
				FileOps gitExecutor = context.getGitExecutable();
				if (gitExecutor == null)
					throw new GitException( "No Git-executable configured." );
				val = ((Config) RepoConfig.getRepositoryConfig( null,  gitExecutor.getFileSystem() )).getBoolean(section, key, def);
				configCache.put(ck, val);
			}
			return RepoConfig.getStoredConfig( repo).getBoolean(section, null, key, val);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public FS getFs() {
		return context.getGitExecutable().getFileSystem();
	}
}
