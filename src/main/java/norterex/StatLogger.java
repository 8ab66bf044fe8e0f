package norterex;

import java.io.IOException;

import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.internal.storage.file.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Receives the statistics line {@link LogGraphCache} writes after each graph load (timings and
 * node count).
 */
public interface StatLogger {
	void logStat(@NotNull String stat);

	/**
	 * Writes the repository's object statistics (loose and packed objects, packs) as a stat line.
	 */
	default void load(@NotNull RepoConfig repository) {
		try {
			logStat(repository.getPath() + ": " + new GC((FileRepository) repository.getRepository()).getStatistics());
		} catch (IOException | ClassCastException e) {
			logStat(repository.getPath() + ": no statistics (" + e + ")");
		}
	}
}
