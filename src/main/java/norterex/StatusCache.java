package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The added, removed, untracked and missing files one status scan found, by path, kept apart so
 * that renames among them can be paired (see {@link StatusCollector}).
 */
public final class StatusCache {
	static final Logger2 LOG = LogFactory.getLogger("norterex.core.status.cache");

	private final boolean scanUntracked;
	private final Map<RepoPath, FileStatus> statuses = new LinkedHashMap<>();

	/**
	 * @param scanUntracked whether the scan reports untracked files, so untracked and missing files
	 *                      are cached too
	 */
	public StatusCache(boolean scanUntracked) {
		this.scanUntracked = scanUntracked;
	}

	public boolean scansUntracked() {
		return scanUntracked;
	}

	public synchronized void add(@NotNull FileStatus status) {
		statuses.put(status.getNewPath(), status);
	}

	@Nullable
	public synchronized FileStatus get(@NotNull RepoPath path) {
		return statuses.get(path);
	}

	@NotNull
	public synchronized List<FileStatus> getStatuses() {
		return Collections.unmodifiableList(new ArrayList<>(statuses.values()));
	}
}
