/*
 * Reads file contents and file kinds from a repository at a tree reference, which is either the
 * index or a commit tree resolved through RepoConfig, and reports what a submodule path points to.
 * Static helpers take the RepoConfig or Repository explicitly, and instance methods pass
 * getLocalRepository to them. Index lookups go through findIndexEntry, which throws when the
 * repository has no index, while the type and mode queries turn GitException into null. openStream
 * may wrap the raw blob stream in a smudge filter built by createSmudgeFilter, which runs the
 * configured filter command through FileOps and buffers its output.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.miratra.io.CancellableStreamCopier;
import com.miratra.io.StreamUtil;
import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryFiles extends AbstractGitCommand {
	/**
	 * Read once at class load from the Defaults key, with true as the fallback; openStream filters
	 * only when both this and its own applyFilter argument are true.
	 */
	private static final boolean applyFilters = Defaults.getBoolean("core.cat.applyFilters", true);

	/**
	 * Runs the external smudge command for the stream filters that createSmudgeFilter returns.
	 */
	private final FileOps filterRunner;
	private final ClientFactory clientFactory;

	@NotNull public static InputStream openBlobStream(@NotNull RepoPath path, @NotNull CommitId treeRoot, @NotNull Repository repository) throws GitException {
		InputStream stream = RepoConfig.openBlob(path, treeRoot, repository);
		// A null stream means the path is absent from that tree, and it is reported as a
		// GitException naming both the path and the tree.
		if (stream == null) {
			throw new GitException("Repository doesn't contain file " + path + " at '" + treeRoot + "'");
		}
		return stream;
	}

	@NotNull
	public static InputStream readIndexStream(RepoPath path, DirCacheSelector context, RepoConfig repo) {
		final Repository repository = repo.getRepository();
		final DirCacheEntry indexEntry = requireIndexEntry(path, context, repo);
		// a submodule entry yields the id of its commit
		if (toFileType(indexEntry.getFileMode()) == FileType.SUBMODULE) {
			final ObjectId idObject = indexEntry.getObjectId();
			final String id = idObject.getName();
			// The hex name of the recorded commit id becomes the stream content, which
			// getSubmoduleStatus later parses back into a CommitId.
			return new ByteArrayInputStream(id.getBytes());
		}

		final InputStream stream = RepoConfig.openObjectStream(repository, indexEntry.getObjectId());
		return stream;
	}

	@Nullable
	public static FileType resolveFileType(@NotNull RepoPath path, @NotNull TreeRef treeRef, @NotNull RepoConfig repo) {
		try {
			// The index is looked up at the MERGED stage, so a path with no MERGED entry yields
			// null.
			if (treeRef == TreeRef.INDEX) {
				final DirCacheEntry entry = findIndexEntry(path, DirCacheSelector.MERGED, repo);
				return entry != null ? toFileType(entry.getFileMode()) : null;
			}

			final CommitId treeRoot = repo.resolveTreeRef(treeRef);
			if (treeRoot == null) {
				return null;
			}

			// The root has no tree entry of its own, so it is reported as a directory without
			// walking.
			if (path.isRoot()) {
				return FileType.DIRECTORY;
			}

			final TreeWalk walk = RepoConfig.findPathInCommit(path, treeRoot, repo.getRepository());
			if (walk == null) {
				return null;
			}
			ObjectId objectId = walk.getObjectId(0);
			if (objectId == null) {
				return null;
			}
			final FileMode fileMode = walk.getFileMode(0);
			return toFileType(fileMode);
		} catch (GitException x) {
			return null;
		}
	}

	@Nullable
	private static FileType toFileType(FileMode fileMode) {
		// Symlinks count as files here, so isTrackedFile and getFileType treat them like regular
		// blobs; any other mode maps to null.
		if (fileMode == FileMode.REGULAR_FILE || fileMode == FileMode.EXECUTABLE_FILE || fileMode == FileMode.SYMLINK) {
			return FileType.FILE;
		} else if (fileMode == FileMode.GITLINK) {
			return FileType.SUBMODULE;
		} else if (fileMode == FileMode.TREE) {
			return FileType.DIRECTORY;
		} else {
			return null;
		}
	}

	@NotNull
	@SneakyThrows
	private static DirCacheEntry requireIndexEntry(RepoPath path, DirCacheSelector context, RepoConfig repo) {
		// Unlike findIndexEntry, absence is an error here; the message resolves the path against
		// the working tree to show its full location.
		final DirCacheEntry entry = findIndexEntry(path, context, repo);
		if (entry == null) {
			throw new GitException("Index doesn't contain file " + PathUtils3.resolve(repo.getWorkingTree(), path) + " at stage '" + context + "'");
		}
		return entry;
	}

	@Nullable
	@SneakyThrows
	private static DirCacheEntry findIndexEntry(RepoPath path, DirCacheSelector context, RepoConfig repo) {
		GitIndexFile index = repo.getDirCache(false);
		// A repository without an index is an error here, whereas hasIndexEntry and isTracked
		// answer false in that case.
		if (index == null) {
			throw new GitException("Repository " + ((RepositoryBase) repo).getWorkingDirectory() + " has no Index.");
		}

		return index.getCache().getEntry(path, context);
	}

	public RepositoryFiles(@NotNull RepoConfig repo, @NotNull FileOps filterRunner, @NotNull ClientFactory clientFactory) {
		super(repo);

		this.filterRunner = filterRunner;
		this.clientFactory = clientFactory;
	}

	public RepoConfig getContext() {
		return getLocalRepository();
	}

	/**
	 * Returns {@code true} if the path is a file, a symlink or a submodule.
	 */
	public boolean isTrackedFile(RepoPath path, TreeRef treeRef) {
		final FileType fileType = getFileType(path, treeRef);
		// A null type from a failed lookup falls through to false, as do directories.
		return fileType == FileType.FILE || fileType == FileType.SUBMODULE;
	}

	@Nullable
	public CommitId getIndexObjectId(@NotNull RepoPath path, @NotNull DirCacheSelector context) {
		final DirCacheEntry entry = findIndexEntry(path, context, getLocalRepository());
		return entry != null ? CommitIdConverter.toCommitId(entry.getObjectId()) : null;
	}

	@NotNull
	public FileMode getIndexFileMode(RepoPath path, DirCacheSelector context) {
		// Throws, through SneakyThrows, when the entry is missing at that stage; getFileModeAt
		// turns this into null for the MERGED stage.
		final FileMode fileMode = requireIndexEntry(path, context, getLocalRepository()).getFileMode();
		return fileMode;
	}

	@Nullable
	private FileMode getTreeFileMode(RepoPath path, final CommitId treeId) {
		// Unlike resolveFileType, the root yields null here rather than a tree mode.
		if (path.isRoot()) {
			return null;
		}

		final TreeWalk walk = RepoConfig.findPathInCommit(path, treeId, getLocalRepository().getRepository());
		if (walk == null) {
			return null;
		}
		ObjectId objectId = walk.getObjectId(0);
		if (objectId == null) {
			return null;
		}
		return walk.getFileMode(0);
	}

	@Nullable
	public FileMode getFileModeAt(@NotNull final RepoPath path, @NotNull final TreeRef treeRef) {
		try {
			final RepoConfig repo = getLocalRepository();
			if (treeRef == TreeRef.INDEX) {
				// A missing index or MERGED entry throws from getIndexFileMode and is caught
				// below, giving null.
				return getIndexFileMode(path, DirCacheSelector.MERGED);
			}

			final CommitId treeId = repo.resolveTreeRef(treeRef);
			if (treeId == null) {
				return null;
			}
			return getTreeFileMode(path, treeId);
		} catch (GitException x) {
			return null;
		}
	}

	@Nullable
	public FileType getFileType(@NotNull RepoPath path, @NotNull TreeRef treeRef) {
		try {
			return resolveFileType(path, treeRef, getLocalRepository());
		} catch (GitException x) {
			return null;
		}
	}

	@SneakyThrows
	public InputStream openStream(RepoPath path, TreeRef ref, boolean applyFilter) {
		final InputStream stream;
		if (ref == TreeRef.INDEX) {
			stream = openIndexStream(path, DirCacheSelector.MERGED);
		} else {
			final CommitId treeRoot = getLocalRepository().resolveTreeRef(ref);
			if (treeRoot == null) {
				throw new GitException("tree " + ref.getDisplayName() + " not found");
			}

			stream = openBlobStream(path, treeRoot, getLocalRepository().getRepository());
		}
		// The filter is built after the raw stream opens, so a missing file fails before
		// attributes or config are read.
		final StreamFilter filter = applyFilter && applyFilters ? createSmudgeFilter(path, ref) : null;
		return filter != null ? filter.createInputStream(stream) : stream;
	}

	public boolean hasIndexEntry(RepoPath path, DirCacheSelector ctx) {
		final GitIndexFile index = getLocalRepository().getDirCache(false);
		if (index == null) {
			return false;
		}
		final DirCacheEntry entry = index.getCache().getEntry(path, ctx);
		return entry != null;
	}

	/**
	 * Checks the MERGED, BASE, OURS and THEIRS stages. Without an index it is false.
	 */
	public boolean isTracked(RepoPath path) {
		if (getLocalRepository().getDirCache(false) == null) {
			return false;
		}

		// Any of the four stages counts, so a path with only conflict stages after a merge
		// conflict is still tracked.
		return hasIndexEntry(path, DirCacheSelector.MERGED)
				|| hasIndexEntry(path, DirCacheSelector.BASE)
				|| hasIndexEntry(path, DirCacheSelector.OURS)
				|| hasIndexEntry(path, DirCacheSelector.THEIRS);
	}

	public InputStream openIndexStream(RepoPath path, DirCacheSelector ctx) {
		return readIndexStream(path, ctx, getLocalRepository());
	}

	@NotNull
	@SneakyThrows
	public Pair2<CommitInfo, CommitId> getSubmoduleStatus(@NotNull final RepoPath dir, @NotNull final TreeRef ref) {
		final CommitId commitId;
		try {
			// The entry content is read unfiltered and parsed as a commit id; for an index gitlink
			// this is the hex id written by readIndexStream.
			final String sha1 = new String(StreamUtil.readAllBytes(openStream(dir, ref, false)), StandardCharsets.UTF_8);
			commitId = CommitIdConverter.parse(sha1);
		} catch (final IOException e) {
			throw new GitException(e);
		}
		// Content that does not parse gives a pair of two nulls.
		if (commitId == null) return new Pair2<>(null, null);

		final RepoConfig repo = getLocalRepository();
		final Pair2<CommitInfo, CommitId> status;
		final ClientRequest request = new ClientRequest(PathUtils3.resolve(((RepositoryBase) repo).getWorkingDirectory(), dir));
		// The environment is opened on the submodule's working directory and closed by
		// try-with-resources on every path out.
		try (final ClientEnvironment env = clientFactory.createClientEnvironment(request)) {
			if (!env.isAvailable()) {
				// The recorded id is still returned when the submodule cannot be opened or lacks
				// that commit; only the CommitInfo is null.
				status = new Pair2<>(null, commitId);
			} else {
				final RepoConfig submodule = env.getLocalRepository();
				if (!submodule.hasCommit(commitId)) {
					status = new Pair2<>(null, commitId);
				} else {
					status = new Pair2<>(submodule.requireCommitInfo(commitId), commitId);
				}
			}
		}
		return status;
	}

	@Nullable
	public CommitInfo getSubmoduleCommit(@NotNull RepoPath dir) {
		final RepoConfig repo = getLocalRepository();
		final ClientRequest request = new ClientRequest(PathUtils3.resolve(((RepositoryBase) repo).getWorkingDirectory(), dir));
		try (final ClientEnvironment env = clientFactory.createClientEnvironment(request)) {
			if (!env.isAvailable()) {
				return null;
			}

			final RepoConfig subrepo = env.getLocalRepository();
			// Reports the submodule's current HEAD rather than the commit recorded in the
			// superproject, and a submodule without a HEAD gives null.
			final CommitId metadata = subrepo.getHeadCommitId();
			if (metadata == null) return null;

			return subrepo.requireCommitInfo(metadata);
		}
	}


	/**
	 * Creates a reader that applies smudge filter, or null if no smudge filter defined.
	 * The returned filter runs the filter process and throws if its exit code is nonzero.
	 */
	@Nullable
	private StreamFilter createSmudgeFilter(RepoPath filePath, TreeRef treeRef) {
		final RepoConfig repo = getLocalRepository();

		final GitAttributesNode attrs;
		// Attributes come from the working repository for the index, from the HEAD commit for
		// HEAD, and from the ref's own commit otherwise.
		if (treeRef == TreeRef.INDEX) {
			attrs = GitAttributesNode.ofRepositoryFile(filePath, repo);
		} else {
			if (treeRef == TreeRef.HEAD) {
				attrs = GitAttributesNode.ofTreeEntry(filePath, repo.requireHeadCommit(), repo);
			} else {
				attrs = GitAttributesNode.ofTreeEntry(filePath, treeRef.getCommitId(), repo);
			}
		}

		// The second element of the attributes pair is taken as the filter name; no name means the
		// content passes through unfiltered.
		final String smudgeName = (String) attrs.getAttributes(filePath).getSecond();
		if (smudgeName == null) {
			return null;
		}

		// The command is read from the filter.<name>.smudge config entry; a named filter without a
		// command is logged and skipped, not treated as an error.
		final String commandTemplate = repo.getConfig().getString("filter", smudgeName, "smudge");
		if (commandTemplate == null) {
			log.info(filePath + ": createFiltererReader: commandTemplate == null");
			log.warn("Smudge filter '" + smudgeName + "' is not configured.");
			return null;
		}

		final List<String> tokens = CommandFilters.expandCommandTokens(commandTemplate, filePath);
		if (log.isDebugEnabled()) {
			log.debug(filePath + ": createFiltererReader: commandTemplate=" + commandTemplate);
			log.debug(filePath + ": createFiltererReader: tokens=" + tokens);
		}

		final Path cwd = ((RepositoryBase) repo).getWorkingDirectory();
		return st -> {
			final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
			final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

			final int exitCode = filterRunner.execute(tokens, cwd, new CancellableStreamCopier(stdout), stderr, st, true, CommitFilter.DEFAULT, CommandObserver.NONE);

			final String stderr1 = stderr.size() > 0 ? new String(stderr.toByteArray(), StandardCharsets.UTF_8) : "";

			// A nonzero exit discards stdout and reports the stderr text in the exception; on
			// success stderr is only logged at debug level.
			if (exitCode != 0) {
				throw new GitException("Failed to retrieve contents for " + filePath.getPathString(), stderr1);
			}

			if (stderr1.length() > 0) {
				log.debug(stderr1);
			}
			return new ByteArrayInputStream(stdout.toByteArray());
		};
	}
}
