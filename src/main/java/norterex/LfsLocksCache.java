/*
 * Loads LFS locks stored as JSON arrays in two files under the repository's Git directory, one for
 * local locks and one for remote locks, and serves them by repository path. load reads the remote
 * file first. Where a local entry carries the same lock id for the same path, it replaces the
 * remote entry, so that lock becomes exclusive. Local locks without a matching remote id are
 * dropped. A repository without a Git directory gets a shared empty cache.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.miratra.io.IoUtil;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class LfsLocksCache
{
	private static final LfsLocksCache EMPTY = new LfsLocksCache(Collections.emptyMap());
	/**
	 * Parses locked_at values made of a date, 'T', a time, an optional fraction of zero to nine
	 * digits after a decimal point, and then a zone or offset id.
	 */
	private static final DateTimeFormatter lockedAtFormat;
	private final static Logger2 LOG = LogFactory.getLogger("norterex.status");

	static
	{
		DateTimeFormatterBuilder formatterBuilder = new DateTimeFormatterBuilder();
		formatterBuilder.appendPattern("yyyy-MM-dd'T'HH:mm:ss");
		formatterBuilder.appendFraction(ChronoField.MILLI_OF_SECOND, 0, 9, true); // 0-9 digits, start as decimal point
		formatterBuilder.appendZoneOrOffsetId();
		lockedAtFormat = formatterBuilder.toFormatter();
	}

	@Nullable
	public static Path localLocksPath(@NotNull RepoConfig repo)
	{
		if (!repo.hasGitDir())
		{
			return null;
		}
		return repo.getGitDir().resolve("norterex/lfs-locks-local");
	}

	@Nullable
	public static Path remoteLocksPath(@NotNull RepoConfig repo)
	{
		if (!repo.hasGitDir())
		{
			return null;
		}
		return repo.getGitDir().resolve("norterex/lfs-locks-remote");
	}

	public static LfsLocksCache load(RepoConfig repo)
	{
		if (!repo.hasGitDir())
		{
			return EMPTY;
		}
		Path localLocksPath = localLocksPath(repo);
		Path remoteLocksPath = remoteLocksPath(repo);
		if (localLocksPath == null || remoteLocksPath == null)
		{
			return EMPTY;
		}

		Map<RepoPath, FileLock> remoteLocks = new HashMap<>();
		remoteLocks.putAll(readLocks(remoteLocksPath, false));
		Map<RepoPath, FileLock> localLocks = readLocks(localLocksPath, true);
		for (RepoPath path : localLocks.keySet())
		{
			FileLock lockLocal = localLocks.get(path);
			FileLock lockRemote = remoteLocks.get(path);
			// Only a local lock whose id matches the remote lock for the same path is taken over.
			// It was read with exclusive set, so its owner name may be null.
			if (lockRemote != null && Objects.equals(lockRemote.getId(), lockLocal.getId()))
			{
				remoteLocks.put(path, lockLocal);
			}
		}
		return new LfsLocksCache(remoteLocks);
	}

	/**
	 * Returns an empty map for a missing, non-regular or zero-size file and for a top-level value
	 * that is not an array. Read or parse failures of the whole file become a GitException, while
	 * a bad single entry is logged and skipped. With exclusive set the owner name is optional;
	 * otherwise a missing owner name makes the entry unreadable. For a duplicate path, the last
	 * entry wins.
	 */
	@SneakyThrows
	public static Map<RepoPath, FileLock> readLocks(Path file, boolean exclusive)
	{
		if (!Files.isRegularFile(file) || IoUtil.size(file) == 0)
		{
			return Collections.emptyMap();
		}
		Map<RepoPath, FileLock> result = new HashMap<>();

		JSONArray jsonArray;
		try
		{
			Object parsed;

			JSONParser parser = new JSONParser();
			try (Reader reader = IoUtil.newReader(file, true))
			{
				parsed = parser.parse(reader);
			}
			jsonArray = parsed instanceof JSONArray ? (JSONArray) parsed : null;
			if (jsonArray == null)
			{
				LOG.warn("Unexpected JSON type '" + parsed.getClass() + "' for LFS locks-cache");
				return result;
			}
		}
		catch (IOException | ParseException ex) // this includes simple.parser.ParseException
		{
			throw new GitException(ex);
		}

		for (Object object : jsonArray)
		{
			if (!(object instanceof JSONObject))
			{
				LOG.warn("Unexpected JSON type '" + object.getClass() + "' for LFS locks-cache entry");
				continue;
			}
			JSONObject entry = (JSONObject) object;
			try
			{
				String lockId = JsonFields.getRequired(entry, "id", String.class);
				RepoPath relLockedFile = RepoPath.fromString(JsonFields.getRequired(entry, "path", String.class));
				String lockOwnerName = exclusive ? JsonFields.getOptional(entry, "owner/name", String.class) : JsonFields.getRequired(entry, "owner/name", String.class);
				// The zone or offset in the text is applied when converting to an Instant, so the
				// Date holds the absolute moment.
				Date lockedAtDate = Date.from(
						ZonedDateTime.parse(
								JsonFields.getRequired(entry, "locked_at", String.class), lockedAtFormat
						).toInstant()
				);
				result.put(relLockedFile, new FileLock(lockId, relLockedFile, lockOwnerName, lockedAtDate, exclusive));
			}
			catch (IOException | DateTimeParseException ex)
			{
				// unreadable entries are skipped
				LOG.warn(ex.getMessage());
			}
		}
		return result;
	}

	/**
	 * Maps repository path to lock; looking up an unknown path yields null.
	 */
	private final Map<RepoPath, FileLock> locks;

	private LfsLocksCache(Map<RepoPath, FileLock> locks)
	{
		this.locks = locks;
	}

	@Nullable
	public FileLock getLock(@NotNull RepoPath file)
	{
		return locks.get(file);
	}

}
