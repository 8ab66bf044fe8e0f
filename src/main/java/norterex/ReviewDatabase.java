/*
 * Stores code-review notes as content-addressed blob files in a separate commit history under
 * refs/meta/norterex/reviews and keeps that history in step with remotes. Each add, update or
 * delete becomes one new commit made by writeFiles. The file path encodes the anchor scope, the
 * review ID and the content ID, so toPath must stay the exact inverse of parseAnchor,
 * parseReviewId and the path handling in collectCommitEntries. Remote state is tracked per remote
 * config ID under refs/meta/norterex/remotes/<id>/. mergeRemoteReviews merges it in three ways,
 * and pushToRemote publishes a filtered tree built by updateFromHead and then pseudo-merges it
 * back into the local head. Refs under refs/meta/norterex/commits/ pin each commented commit and
 * are pushed, copied and pruned along with the database.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.InvalidPathException;
import org.eclipse.jgit.errors.CorruptObjectException;
import org.eclipse.jgit.internal.storage.file.RefDirectory;
import org.eclipse.jgit.internal.storage.file.ReflogWriter;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewDatabase {
	private static final @NotNull Logger2 LOG =
			LogFactory.getLogger("norterex.review");

	/*
		refs/meta/norterex/reviews
			The local review database.

		refs/meta/norterex/remotes/<config-id>/reviews
			The state of a remote's review database as last fetched or pushed.

		refs/meta/norterex/commits/...
			Refs that keep the commented commits reachable.
	 */

	private static final boolean forcePushToRemote = Defaults.getBoolean(
			"debug.core.review.forcePushToRemote", false);

	/**
	 * Names used at the root of the database tree and as the first segment of an anchor scope;
	 * isMetaPath treats root-level files such as README and UUID as metadata rather than notes.
	 */
	private static final @NotNull RepoPath readmePath = RepoPath.of("README");
	private static final @NotNull RepoPath uuidPath = RepoPath.of("UUID");
	private static final @NotNull RepoPath commitPath = RepoPath.of("commit");
	private static final @NotNull RepoPath globalPath = RepoPath.of("global");
	private static final @NotNull RepoPath notePath = RepoPath.of("note");
	private static final @NotNull RepoPath refPath = RepoPath.of("ref");
	/**
	 * Category segment after a non-legacy scope: "f" marks a note on a file path below it, "h" a
	 * note on the anchor as a whole; collectCommitEntries rejects any other category.
	 */
	private static final @NotNull RepoPath fileCategory = RepoPath.of("f");
	private static final @NotNull RepoPath headCategory = RepoPath.of("h");

	/**
	 * Files under options are meta paths as well; the mere presence of prune-commit-refs, written
	 * empty by initialize, switches on deletion of commit refs as checked by
	 * hasReviewDatabaseFile.
	 */
	private static final @NotNull RepoPath optionsPath = RepoPath.of("options");
	private static final @NotNull RepoPath pruneCommitRefsPath = RepoPath.child(optionsPath, "prune-commit-refs");

	/**
	 * Head of the local database; remote copies live under
	 * refs/meta/norterex/remotes/<config-id>/reviews and are named by remoteReviewsRef.
	 */
	public static final @NotNull RefName reviewsRef = RefName.of("refs/meta/norterex" + "/reviews");

	/**
	 * Supplies the local repository and the fetch and push operations; instance methods ask it for
	 * the local repository on each call.
	 */
	private final @NotNull RepoProvider repoProvider;

	/**
	 * Checks a path against JGit's platform path rules; an invalid path is logged as a warning and
	 * reported as false instead of thrown.
	 */
	public static boolean isValidPath(@NotNull RepoPath path) {
		try {
			SystemReader.getInstance().checkPath(path.getPath());
			return true;
		}
		catch (CorruptObjectException e) {
			LOG.warn(e.getMessage());
		}
		return false;
	}

	/**
	 * Merges a remote's tracking head into the local database only if a local database exists; a
	 * missing database, or a failure to read it, ends the call quietly and only the failure is
	 * logged.
	 */
	public static void initializeFromRemote(@NotNull RemoteName remote,
			@NotNull ClientEnvironment env) {
		final ReviewDatabase db = new ReviewDatabase(env);
		try {
			final ReviewState reviewState = db.getReviewData();
			if (reviewState == null) {
				return;
			}
		}
		catch (GitException x) {
			LOG.error(x.getMessage());
			return;
		}
		db.mergeRemoteReviews(remote);
	}

	/**
	 * Fetching is skipped unless a local database already exists, so repositories that never set
	 * up reviews get no tracking refs; a read failure is logged and also ends the call.
	 */
	private static void fetchRemoteReviewsIfPresent(
			@NotNull RemoteName remote, @NotNull RepoProvider repoProvider,
			@NotNull ProgressMonitor2 pm) throws GitException {
		final ReviewDatabase db = new ReviewDatabase(repoProvider);
		try {
			final ReviewState reviewState = db.getReviewData();
			if (reviewState == null) {
				return;
			}
		}
		catch (GitException x) {
			LOG.error(x.getMessage());
			return;
		}
		fetchRemoteReviewsFor(remote, repoProvider, pm);
	}

	public static void fetchRemoteReviews(@NotNull RemoteName remote,
			@NotNull ClientEnvironment env, @NotNull ProgressMonitor2 monitor) {
		// Wraps the fetch for callers that hold a ClientEnvironment; any GitException becomes a
		// warning, so callers never see a failed fetch.
		try {
			fetchRemoteReviewsIfPresent(remote, new RepoProviderAdapter(env),
					monitor);
		}
		catch (GitException x) {
			LOG.warn("Could not fetch review data from " + remote.getName()
					+ " - ignored: " + x.getMessage());
		}
	}

	public static void fetchRemoteReviewsFor(@NotNull RemoteName remote,
			@NotNull RepoProvider repoProvider,
			@NotNull ProgressMonitor2 monitor) throws GitException {
		// The remote gets a config ID on first use; that ID names the tracking refs, so it must
		// exist before the refspecs are built.
		final RemoteConfigId configId = RemoteTracking
				.getOrCreateRemoteId(remote, repoProvider.getLocalRepo());

		// pushRefSpecs issues a fetch: the remote reviews ref goes into the tracking ref and the
		// remote commit refs go into the config ID's commit prefix.
		pushRefSpecs(remote, remoteReviewsRef(configId), configId,
				repoProvider, monitor);
	}

	public static void fetchRemoteReviewsFromEnv(@NotNull RemoteName remote,
			final @NotNull ClientEnvironment env,
			@NotNull ProgressMonitor2 monitor) throws GitException {
		fetchRemoteReviewsFor(remote, new RepoProviderAdapter(env), monitor);
	}

	/**
	 * Pins a commented commit per review ID. fromIdPath splits both IDs after two characters, so
	 * commit ab12... with review ID cd34... gives refs/meta/norterex/commits/ab/12.../cd/34...;
	 * pruneObsoleteCommitRefs and copyCommitRefs depend on exactly four segments after commits/.
	 */
	static @NotNull RefName commitRef(@NotNull CommitId commitId,
			@NotNull ReviewId authorId) {
		return RefName.of("refs/meta/norterex"
				+ "/commits/" + fromIdPath(commitId.getHex()) + "/"
				+ fromIdPath(authorId.getValue()));
	}

	/**
	 * The config ID fills exactly one segment, which getRemoteReviewRefs and
	 * pruneObsoleteCommitRefs assume when they split these names.
	 */
	static @NotNull RefName remoteReviewsRef(RemoteConfigId id) {
		return RefName.of("refs/meta/norterex"
				+ "/remotes/" + id.toString() + "/reviews");
	}

	/**
	 * Returns null when the local reviews ref does not resolve, which the rest of the class treats
	 * as "no database". A remote is listed only if it has a config ID, its configuration fetches
	 * both the reviews ref and the commit refs to the expected places, and its tracking ref
	 * resolves; a remote failing any of these is skipped, with a log entry for a bad URI or
	 * missing refspecs.
	 */
	@SneakyThrows
	public static @Nullable ReviewState readReviewData(
			RepoConfig localRepo) {
		final Repository repo = localRepo.getRepository();
		try {
			final ObjectId reviewDbHead = repo.resolve(reviewsRef.getName());
			if (reviewDbHead == null) {
				return null;
			}
			final CommitId commitId = CommitIdConverter
					.toCommitId(reviewDbHead);

			final RemoteTracking remoteSettings = RemoteTracking.loadFrom(
					localRepo, new FsCheckedRepositoryValidator(ValidationMode.DEFAULT));

			final Set<RemoteName> remoteNames = new HashSet<RemoteName>();

			StoredConfig config = localRepo.getConfig();
			for (RefSettings remote : remoteSettings.getRemotes()) {
				RemoteConfigId remoteId = RemoteTracking
						.findRemoteIdFor(remote, localRepo);
				if (remoteId == null) {
					continue;
				}
				RefName n = remoteReviewsRef(remoteId);

				// Compared by RefSpec equality, so a hand-edited refspec that differs in any
				// detail counts as missing.
				RefSpec p0 = remoteRefSpec(n).getRefSpec();
				RefSpec p1 = remoteCommitRefSpec(remoteId).getRefSpec();
				RemoteConfig remoteConfig;
				try {
					remoteConfig = new RemoteConfig(config,
							remote.getRemoteName());
				}
				catch (URISyntaxException e) {
					LOG.error(e.getMessage(), e);
					continue;
				}

				List<RefSpec> fetch = remoteConfig.getFetchRefSpecs();
				if (!fetch.contains(p0) || !fetch.contains(p1)) {
					LOG.warn("Remote '" + remote.getRemoteName() + "' has ID, "
							+ "but is missing refspecs.");
					continue;
				}
				if (repo.resolve(n.getName()) == null) {
					continue;
				}

				remoteNames.add(new RemoteName(remote.getRemoteRefName()));
			}

			return new ReviewState(commitId, remoteNames);
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Reads every note visible from headRef and walks the remote heads alongside it. Each entry
	 * records the remotes that lack a note the head has (missingInHead) and the remotes that have
	 * a note the head lacks (missingInRemote). Notes with an unknown category, or whose content ID
	 * differs from their file name, are logged and skipped.
	 */
	@SneakyThrows
	public static @NotNull Collection<ReviewEntry> collectCommitEntries(
			@NotNull CommitRef headRef,
			@NotNull List<? extends CommitRef> remoteHeadRefs,
			@Nullable Set<? extends CommitId> commitFilter,
			@Nullable Set<RefName> refFilter,
			@Nullable Set<ReviewId> authorFilter,
			@Nullable Set<String> globalFilter,
			@NotNull RepoConfig localRepo) {

		final PathCache<ReviewEntry> entries = PathCache.create();
		final Map<String, ReviewEntry> readmes =
				new HashMap<String, ReviewEntry>();
		final Repository repo = localRepo.getRepository();
		try {
			final RevWalk walk = new RevWalk(repo);
			final RevCommit headCommit = walk.parseCommit(
					CommitIdConverter.toObjectId(headRef.getCommitId()));

			TreeWalk tw = new TreeWalk(repo);
			// The head tree gets the first index and remote trees the following ones;
			// remoteIndexMap maps each remote index back to its CommitRef.
			final int headIndex = tw.addTree(headCommit.getTree());

			final Map<Integer, CommitRef> remoteIndexMap =
					new HashMap<Integer, CommitRef>();

			for (CommitRef ref : remoteHeadRefs) {
				final int remoteIndex = tw.addTree(walk.parseCommit(
						CommitIdConverter.toObjectId(ref.getCommitId()))
						.getTree());
				remoteIndexMap.put(remoteIndex, ref);
			}

			// In recursive mode each step is one file across all trees at once; a tree without
			// that file reports the zero ID, which isMissing treats as absent.
			tw.setRecursive(true);
			while (tw.next()) {
				final RepoPath fullPath =
						RepoPath.of(RawPathCodec.decode(tw.getRawPath()));
				// Root files and files under options are not notes.
				if (isMetaPath(fullPath)) {
					continue;
				}

				Pair<RepoPath, ReviewAnchor> pair = parseAnchor(fullPath);
				if (pair == null) {
					continue;
				}
				RepoPath path = pair.getFirst();
				ReviewAnchor anchor = pair.getSecond();

				// The commit filter applies only to plain commit anchors, the ref filter to ref
				// anchors, the author filter to note anchors and the global filter to legacy
				// anchors; a null filter lets everything through.
				if (anchor.getRef() == null && anchor.getCommitId() != null &&
						commitFilter != null &&
						!commitFilter.contains(anchor.getCommitId())) {
					continue;
				}
				if (anchor.getRef() != null &&
						refFilter != null && !refFilter.contains(
						anchor.getRef())) {
					continue;
				}
				if (anchor.getReviewId() != null && authorFilter != null &&
						!authorFilter.contains(anchor.getReviewId())) {
					continue;
				}
				if (anchor.getLegacyId() != null && globalFilter != null &&
						!globalFilter.contains(anchor.getLegacyId())) {
					continue;
				}

				// headExists is fixed before the loop, while headId may be replaced below.
				// Example: the head lacks a file that remotes A and B both have; missingInRemote
				// becomes {A, B} and headId takes A's blob, so the content can still be read.
				ObjectId headId = tw.getObjectId(headIndex);

				// check potential transition
				final boolean headExists = !isMissing(headId);
				Set<CommitRef> missingInHead = null;
				Set<CommitRef> missingInRemote = null;

				for (int i = 0; i < tw.getTreeCount(); i++) {
					if (i == headIndex) {
						continue;
					}
					CommitRef ref = Assertions
							.requireNonNull(remoteIndexMap.get(i));
					ObjectId remoteId = tw.getObjectId(i);

					boolean remoteExists = !isMissing(remoteId);
					if (headExists && !remoteExists) {
						if (missingInHead == null) {
							missingInHead = new HashSet<CommitRef>();
						}
						missingInHead.add(ref);
					}
					else if (!headExists && remoteExists) {
						if (missingInRemote == null) {
							missingInRemote = new HashSet<CommitRef>();
						}
						missingInRemote.add(ref);
					}

					// Once replaced, headId is no longer missing, so the first remote index
					// holding the file supplies the blob.
					if (isMissing(headId) && !isMissing(remoteId)) {
						headId = remoteId;
					}
				}
				Assertions.requireNonNull(headId);

				// Legacy anchors are always file-scoped; other anchors carry "f" or "h", and only
				// "f" is stripped so the remaining path starts with the file path.
				final boolean scoped;
				if (anchor.getLegacyId() != null) {
					scoped = true;
				}
				else {
					RepoPath category = path.getFirstSegment();
					if (category == null) {
						LOG.warn("Could not extract category from '" +
								path + "'.");
						continue;
					}
					if (fileCategory.equals(category)) {
						scoped = true;
						path = path.skipSegment(category);
					}
					else if (headCategory.equals(category)) {
						scoped = false;
					}
					else {
						LOG.warn("Unknown category path '" + category + "'.");
						continue;
					}
				}

				// The file path of a scoped entry lies above the two ID segments and the content ID.
				RepoPath entryPath = null;
				// Example: remaining path src/A.java/12/34ab/C gives entryPath src/A.java; "h"
				// entries keep a null entryPath.
				if (scoped) {
					RepoPath parent = path.getParent();
					RepoPath parentParent = parent != null ? parent.getParent() : null;
					entryPath = parentParent != null ? parentParent.getParent() : null;
				}

				// The file name must equal the ID computed from the content; on a mismatch the
				// entry is dropped rather than shown under the wrong ID.
				ReviewContent content = readContent(headId, repo);
				String lastSegment = path.getSegment();
				String contentId = ReviewContent.idOf(content);
				if (!Objects.equals(lastSegment, contentId)) {
					LOG.warn("Read content has different ID for '" + path +
							"'.");
					continue;
				}

				// The review ID comes from the two segments directly above the content ID.
				ReviewId id = parseReviewId(path);
				ReviewEntry entry = new ReviewEntry(id, anchor, entryPath,
						content, missingInHead, missingInRemote);
				// entries.get returns a collection, so one content ID can map to several entries,
				// for instance the same content found under two anchors.
				entries.put(contentId, entry);

				// Remember the entry under each ID its content lists.
				for (String legacyId : content.getIds()) {
					readmes.put(legacyId, entry);
				}
			}

			// Drops every entry stored under a content ID that another entry's content lists, but
			// only if the two share a review ID. Example: if entry E lists content ID C1 and an
			// entry with content C1 carries E's review ID, that entry is removed. A copy is
			// iterated because the cache is changed inside the loop.
			for (String contentId : readmes.keySet()) {
				ReviewEntry entry = readmes.get(contentId);
				Set<ReviewEntry> cached = new HashSet<ReviewEntry>(
						entries.get(contentId));
				for (ReviewEntry cachedEntry : cached) {
					if (Objects.equals(cachedEntry.getId(), entry.getId())) {
						entries.remove(contentId, cachedEntry);
					}
				}
			}

			// Flattens the cache; the HashSet also merges equal entries found under several keys.
			Set<ReviewEntry> result = new HashSet<ReviewEntry>();
			for (String id : entries.keys()) {
				result.addAll(entries.get(id));
			}
			return result;
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Takes the local reviews head as head and adds only the tracking heads already merged into
	 * it, optionally just one remote. A tracking head that is ahead or has diverged is logged and
	 * left out, so the presence sets compare only against remote states the local head fully
	 * contains.
	 */
	@SneakyThrows
	public static @NotNull Collection<ReviewEntry> collectLocalEntries(
			@Nullable Set<? extends CommitId> commitFilter,
			@Nullable Set<RefName> refFilter,
			@Nullable Set<ReviewId> authorFilter,
			@Nullable Set<String> globalFilter,
			@Nullable RemoteName remoteNameFilter,
			@NotNull RepoConfig localRepo) {
		final Repository repository = localRepo.getRepository();
		try {
			// Throws GitException when there is no database.
			ObjectId e = requireReviewsHead(repository);
			RevWalk revWalk = new RevWalk(repository);
			Map<RemoteName, RefName> refMap = getRemoteReviewRefs(localRepo);
			final List<CommitRef> remoteHeads = new ArrayList<CommitRef>();
			for (RemoteName remote : refMap.keySet()) {
				RefName ref = refMap.get(remote);
				if (remoteNameFilter != null && !Objects
						.equals(remote, remoteNameFilter)) {
					continue;
				}

				RevCommit remoteCommit = revWalk.parseCommit(
						CommitIdConverter.toObjectId(localRepo.readRef(ref)));
				RevCommit localCommit = revWalk.parseCommit(e);

				boolean merged = revWalk
						.isMergedInto(remoteCommit, localCommit);
				if (!merged) {
					LOG.warn(remote + " is not merge into the local review " +
							"database head, ignoring for local commit detection.");
					continue;
				}
				remoteHeads.add(new RemoteCommitRef(remote,
						localRepo.readRef(ref)));
			}
			return collectCommitEntries(
					new CommitIdRef(CommitIdConverter.toCommitId(e)),
					remoteHeads, commitFilter, refFilter, authorFilter,
					globalFilter, localRepo);
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/** The review database of the repository, null if it has none. */
	public static @Nullable ReviewDatabase open(@NotNull RepoConfig repo) {
		return readReviewData(repo) != null ? new ReviewDatabase(new RepoProviderAdapter(repo)) : null;
	}

	public ReviewDatabase(@NotNull ClientEnvironment env) {
		this(new RepoProviderAdapter(env));
	}

	public ReviewDatabase(@NotNull RepoProvider repoProvider) {
		this.repoProvider = repoProvider;
	}

	public @Nullable ReviewState getReviewData() throws GitException {
		return readReviewData(repoProvider.getLocalRepo());
	}

	/**
	 * Returns the names of the remotes that have a tracking reviews ref, read again on each call,
	 * as a read-only view.
	 */
	public @NotNull Set<RemoteName> getCommitIds() {
		final Set<RemoteName> result =
				Collections.unmodifiableSet(getRemoteReviewRefs(
						repoProvider.getLocalRepo()).keySet());
		return result;
	}

	public @NotNull ReviewState requireReviewSystem() throws GitException {
		final ReviewState data = getReviewData();
		if (data == null) {
			throw new GitException("Review system is not yet initialized.");
		}
		return data;
	}

	/**
	 * Creates a database in the database branch referred to
	 * by refs/meta/norterex/reviews, if it does not exist.
	 *
	 * @return Answers whether the database has been created.
	 */
	@SneakyThrows
	public boolean initialize(String build, boolean prune) {
		final Repository repo = repoProvider.getLocalRepo().getRepository();
		try {
			ObjectId localHead = repo.resolve(reviewsRef.getName());
			// An existing database is left as it is and reported as not created.
			if (localHead != null) {
				return false;
			}
			final Map<RepoPath, byte[]> files =
					new HashMap<RepoPath, byte[]>();
			// writeFiles finds no head yet, so this first commit has no parent; its tree holds
			// README, a freshly generated UUID and, if prune is set, the empty
			// options/prune-commit-refs file.
			files.put(readmePath, ("This is the database for NorteRex's commit" +
							" reviews.\n" + "It has been created with build #" + build).getBytes());
			files.put(uuidPath, ReviewId.generate().getValue().getBytes());
			if (prune) {
				files.put(pruneCommitRefsPath, new byte[0]);
			}
			writeFiles(files, repo, "Initialization");
			return true;
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Adopts a remote's already fetched database as the local one. The local reviews ref must not
	 * exist and the tracking ref must; the local ref is then pointed at the tracking commit with a
	 * reflog entry. After that the fetch refspecs are added and the remote's commit refs are
	 * copied to local commit refs.
	 */
	@SneakyThrows
	public RemoteConfigId attachRemote(@NotNull RemoteName remote) {
		final RepoConfig localRepo = repoProvider.getLocalRepo();
		final Repository repo = localRepo.getRepository();
		try {
			ObjectId localRef = repo.resolve(reviewsRef.getName());
			if (localRef != null) {
				throw new GitException("Ref '" + reviewsRef.getName() + "' already " +
						"exists.");
			}
			RefName remoteRef =
					remoteReviewsRef(RemoteTracking.getOrCreateRemoteId(remote,
							localRepo));
			String remoteRefName = remoteRef.getName();
			if (repo.resolve(remoteRefName) == null) {
				throw new GitException("Ref '" + remoteRefName +
						"' does not exist.");
			}
			updateRef(reviewsRef.getName(), repo.findRef(remoteRefName)
					.getObjectId(), repo, true);
		}
		catch (IOException e) {
			throw new GitException(e);
		}

		ensureFetchRefSpecs(remote, localRepo);

		// getOrCreateRemoteId above has already created the ID, so it must be found here.
		final RemoteConfigId configId =
				Assertions.requireNonNull(RemoteTracking.findRemoteId(remote,
						localRepo));
		copyCommitRefs(configId, localRepo);
		return configId;
	}

	/**
	 * Removes the database entirely: every ref under the reviews name, the remotes prefix or the
	 * commits prefix is deleted, and each remote loses the fetch refspecs whose source lies in the
	 * reviews ref or the commit refs; the configuration is saved once at the end.
	 */
	@SneakyThrows
	public void pruneRemoteRefs() {
		final RepoConfig localRepo = repoProvider.getLocalRepo();
		Repository repo = localRepo.getRepository();
		try {
			List<String> refNames = RefCommits.listRefNames(repo);
			for (String name : refNames) {
				if (name.startsWith(reviewsRef.getName()) ||
						name.startsWith("refs/meta/norterex" +
								"/remotes/") ||
						name.startsWith("refs/meta/norterex" +
								"/commits/")) {
					deleteRef(name, repo);
				}
			}

			StoredConfig config = localRepo.getConfig();
			Set<String> remoteNames = config.getSubsections(
					"remote");
			for (String s : remoteNames) {
				RemoteConfig remoteConfig = new RemoteConfig(config, s);
				// A copy is iterated because removeFetchRefSpec changes the remote's own list.
				List<RefSpec> specs = new ArrayList<RefSpec>(remoteConfig
						.getFetchRefSpecs());
				for (RefSpec spec : specs) {
					if (spec.getSource().startsWith(
							reviewsRef.getName()) || spec.getSource()
							.startsWith("refs" +
									"/meta/norterex/commits/")) {
						remoteConfig.removeFetchRefSpec(spec);
					}
				}
				remoteConfig.update(config);
			}
			config.save();
		}
		catch (IOException | URISyntaxException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Returns null when there is no database; otherwise returns the commit info of the current
	 * reviews head.
	 */
	@SneakyThrows
	public @Nullable CommitInfo getReviewDatabaseHead() {
		if (getReviewData() == null) {
			return null;
		}
		RepoConfig localRepo = repoProvider.getLocalRepo();
		CommitId id = localRepo.resolveRef(reviewsRef);
		if (id == null) {
			return null;
		}
		return localRepo.requireCommitInfo(id);
	}

	public @NotNull Collection<ReviewEntry> collectLocalEntries(
			@Nullable Set<? extends CommitId> commitFilter,
			@Nullable Set<RefName> refFilter,
			@Nullable Set<ReviewId> authorFilter,
			@Nullable Set<String> globalFilter,
			@Nullable RemoteName remoteNameFilter) {
		return collectLocalEntries(commitFilter, refFilter, authorFilter,
				globalFilter, remoteNameFilter, repoProvider.getLocalRepo());
	}

	/**
	 * The generated review ID identifies the new note and also keys its commit pin ref.
	 */
	public ReviewEntry addEntry(@NotNull ReviewAnchor anchor,
			@Nullable RepoPath path, @NotNull String text,
			@Nullable Map<String, String> attributes) throws GitException {
		return addEntry(ReviewId.generate(), anchor, path, text, attributes);
	}

	public ReviewEntry addEntry(@NotNull ReviewId authorId,
			@NotNull ReviewAnchor anchor, @Nullable RepoPath path,
			@NotNull String text,
			@Nullable Map<String, String> attributes) throws GitException {
		// A new entry carries no remote presence sets.
		ReviewEntry entry = new ReviewEntry(authorId, anchor, path,
				ReviewContent.create(authorId, text, attributes), null, null);

		final RepoConfig localRepo = repoProvider.getLocalRepo();
		final Repository repo = localRepo.getRepository();
		try {
			// Fails with "Not initialized yet." before anything is written when there is no
			// database.
			requireReviewsHead(repo);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			ReviewContent.write(entry.getContent(), buffer);
			Map<RepoPath, byte[]> files =
					Collections.singletonMap(toPath(entry), buffer.toByteArray());
			String message = describeNote(entry, "Add");
			writeFiles(files, repo, message);
		}
		catch (IOException e) {
			throw new GitException(e);
		}

		// Commit anchors get a pin ref keyed by commit and review ID so the commented commit stays
		// reachable; the ref is forced and gets no reflog entry. If this step fails, the note
		// commit already exists.
		final CommitId commitId = anchor.getCommitId();
		if (commitId != null) {
			RefName authorRef = commitRef(commitId, authorId);
			try {
				updateRef(authorRef.getName(),
						CommitIdConverter.toObjectId(commitId),
						localRepo.getRepository(), false);
			}
			catch (IOException e) {
				throw new GitException(e);
			}
		}

		return entry;
	}

	/**
	 * Removes all the given notes in one commit; an empty collection returns before the database
	 * is even checked.
	 */
	public void deleteEntries(@NotNull Collection<ReviewEntry> entries,
			@Nullable String message) throws GitException {
		if (entries.isEmpty()) {
			return;
		}

		final RepoConfig localRepo = repoProvider.getLocalRepo();
		final Repository repository = localRepo.getRepository();
		try {
			requireReviewsHead(repository);

			StringBuilder autoMsg = new StringBuilder();
			// Each entry adds its anchor, optional path and up to 64 characters of text. Once the
			// message passes 256 characters, a single "..." is appended and later entries add
			// nothing, so the message stays near that length.
			final int maxSize = 256;
			autoMsg.append("Delete ");
			boolean abbrOneLine = false;

			Map<RepoPath, byte[]> map = new HashMap<RepoPath, byte[]>();
			for (ReviewEntry entry : entries) {
				RepoPath path = toPath(entry);
				// A null value tells writeFiles to remove the path.
				map.put(path, null);
				if (abbrOneLine) {
					continue;
				}
				if (autoMsg.length() > maxSize) {
					autoMsg.append("...");
					abbrOneLine = true;
					continue;
				}
				if (autoMsg.length() > "Delete ".length()) {
					autoMsg.append(", ");
				}
				autoMsg.append(anchorName(entry.getAnchor()));
				if (path != null) {
					autoMsg.append(", ");
					autoMsg.append(path.getPath());
				}
				autoMsg.append(": ");
				autoMsg.append(PathUtils.truncate(entry.getContent().getText(),
						64));
			}

			writeFiles(map, repository,
					message != null ? message : autoMsg.toString());

			// Commit pin refs are deleted only when the database has the prune-commit-refs option;
			// otherwise they remain.
			if (hasReviewDatabaseFile(localRepo)) {
				for (ReviewEntry entry : entries) {
					CommitId commitId = entry.getAnchor().getCommitId();
					if (commitId != null) {
						deleteRef(commitRef(commitId, entry.getId())
								.getName(), repository);
					}
				}
			}
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Replaces an entry, and any extra entries in more, by one new content built from their old
	 * contents. The anchor and path are kept unless new ones are given. The old paths map to null
	 * and the new path to the new bytes, so all removals and the addition land in one commit.
	 */
	public ReviewEntry updateEntry(@NotNull ReviewEntry entry,
			@Nullable ReviewAnchor newAnchor, @Nullable RepoPath path,
			@NotNull String text,
			@Nullable Map<String, String> attributes, ReviewEntry... more)
			throws GitException {
		Set<ReviewContent> contents = new HashSet<ReviewContent>();
		ReviewId authorId = entry.getId();
		contents.add(entry.getContent());
		for (ReviewEntry e : more) {
			contents.add(e.getContent());
		}
		ReviewContent content = ReviewContent.create(authorId, text, attributes,
				contents);
		ReviewEntry editedEntry = new ReviewEntry(authorId,
				newAnchor != null ? newAnchor : entry.getAnchor(),
				path != null ? path : entry.getPath(), content, null, null);

		final RepoConfig localRepo = repoProvider.getLocalRepo();
		final Repository repo = localRepo.getRepository();
		try {
			requireReviewsHead(repo);
			Map<RepoPath, byte[]> map = new HashMap<RepoPath, byte[]>();
			map.put(toPath(entry), null);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			ReviewContent.write(editedEntry.getContent(), buffer);
			for (ReviewEntry m : more) {
				// The main entry must not appear again in more.
				Assertions.check(!(entry == m));
				map.put(toPath(m), null);
			}
			map.put(toPath(editedEntry), buffer.toByteArray());
			writeFiles(map, repo, describeNote(editedEntry, "Update"));
		}
		catch (IOException e) {
			throw new GitException(e);
		}
		// A pin ref is added only when the anchor moves to a different commit; the previous
		// commit's ref is left in place.
		if (newAnchor != null) {
			final CommitId newCommitId = newAnchor.getCommitId();
			if (newCommitId != null &&
					!Objects.equals(entry.getAnchor().getCommitId(),
									newCommitId)) {
				final RefName authorRef = commitRef(newCommitId, authorId);
				try {
					updateRef(authorRef.getName(),
							CommitIdConverter.toObjectId(newCommitId),
							localRepo.getRepository(), false);
				}
				catch (IOException e) {
					throw new GitException(e);
				}
			}
		}
		return editedEntry;
	}

	/**
	 * Merges the remote tracking head into the local reviews head in three ways. Returns false
	 * when the remote has no tracking ref, the ref does not resolve, or the local head already
	 * contains it; in the last case commit refs are still copied, and obsolete ones pruned when
	 * both trees are equal. Otherwise writes a merge commit with the local and remote heads as
	 * parents and returns true.
	 */
	@SneakyThrows
	public boolean mergeRemoteReviews(@NotNull RemoteName remote) {
		Map<RemoteName, RefName> refMap = getRemoteReviewRefs(
				repoProvider.getLocalRepo());

		final RepoConfig localRepo = repoProvider.getLocalRepo();
		final Repository repo = localRepo.getRepository();
		try {
			// Gather information.
			CommitId headId = CommitIdConverter
					.toCommitId(requireReviewsHead(repo));

			RefName remoteRef = refMap.get(new RemoteName(remote.getName()));
			if (remoteRef == null) {
				return false;
			}

			CommitId remoteHead = localRepo.resolveRef(remoteRef);
			if (remoteHead == null) {
				return false;
			}

			final RemoteConfigId remoteId =
					Assertions.requireNonNull(RemoteTracking
							.findRemoteId(remote, localRepo));
			final RevWalk walk = new RevWalk(repo);
			final RevCommit headCommit =
					walk.parseCommit(CommitIdConverter.toObjectId(headId));
			final RevCommit remoteCommit =
					walk.parseCommit(CommitIdConverter.toObjectId(remoteHead));

			// The remote is already an ancestor, so there is nothing to merge.
			if (walk.isMergedInto(remoteCommit, headCommit)) {
				LOG.debug("Local review database commit " + headId +
						" is descendant of " + remoteHead + ".");
				copyCommitRefs(remoteId, localRepo);
				final RevCommit localTreeCommit = walk
						.parseCommit(repo.resolve(reviewsRef.getName()));
				final RevCommit remoteRemoteCommit = walk.parseCommit(
						repo.resolve(remoteReviewsRef(remoteId).getName()));
				if (AnyObjectId.isEqual(localTreeCommit.getTree(),
						remoteRemoteCommit.getTree())) {
					pruneObsoleteCommitRefs(localRepo);
				}
				return false;
			}

			RevWalk revWalk = new RevWalk(repo);
			revWalk.reset();
			revWalk.markStart(revWalk.lookupCommit(headCommit));
			revWalk.markStart(revWalk.lookupCommit(remoteCommit));
			revWalk.setRevFilter(RevFilter.MERGE_BASE);
			final List<RevCommit> mergeBases = new ArrayList<RevCommit>();
			// With the MERGE_BASE filter the walk yields the merge bases of the two marked starts.
			for (RevCommit commit : revWalk) {
				mergeBases.add(commit);
			}
			// Unrelated histories, for example a remote database that was created again, cannot be
			// merged; the error carries an explanation for the user.
			if (mergeBases.isEmpty()) {
				StringBuilder msg = new StringBuilder();
				msg.append("Commit ");
				msg.append(CommitNames.abbreviate(
						CommitIdConverter.toCommitId(headCommit)));
				msg.append(" and ");
				msg.append(CommitNames.abbreviate(
						CommitIdConverter.toCommitId(remoteCommit)));
				msg.append(" do not share a common history.");
				msg.append(" Usually this indicates that the ");
				msg.append("remote review database has been replaced (by a");
				msg.append(" new database).");
				msg.append("\n\n");
				msg.append("Unless your local database contains valuable");
				msg.append(" review data, you will probably want");
				msg.append(" to get rid of your local database using");
				msg.append(" Review|Configure,");
				msg.append(" then select Dispose Database and finally invoke");
				msg.append(" Review|Configure again to initialize and");
				msg.append(" connect to the remote database.");
				throw new GitException("Could not determine merge base.", msg
						.toString());
			}

			if (mergeBases.size() > 1) {
				LOG.info("Multiple merge bases found: " + mergeBases);
			}

			// A merge base equal to the remote head would make the remote an ancestor, and that
			// case returned above.
			for (RevCommit mergeBase : mergeBases) {
				Assertions.check(!CommitIdConverter.toCommitId(mergeBase)
						.equals(remoteHead));
			}

			// Tree indexes: i0 is the head, i1 the remote, i2 each merge base.
			TreeWalk tw = new TreeWalk(repo);
			int i0 = tw.addTree(headCommit.getTree());
			int i1 = tw.addTree(remoteCommit.getTree());
			List<Integer> i2 = new ArrayList<Integer>();
			for (RevCommit base : mergeBases) {
				i2.add(tw.addTree(base.getTree()));
			}
			tw.setRecursive(true);

			DirCache result = DirCache.newInCore();
			DirCacheBuilder builder = result.builder();

			while (tw.next()) {
				byte[] raw = tw.getRawPath();

				RepoPath path = RepoPath.of(RawPathCodec.decode(raw));
				if (path.getFirstSegment() == null) {
					LOG.warn("Could not extract commit from '" + path + "'.");
					continue;
				}

				// Note files are immutable and content-addressed, so a path present in several
				// trees must hold the same blob in each; verifyUnchanged throws otherwise and the
				// whole merge fails.
				ObjectId h0 = tw.getObjectId(i0);
				ObjectId h1 = tw.getObjectId(i1);
				ObjectId hBase = null;
				boolean baseDifferent = true;
				boolean crossDifferent = true;
				// baseDifferent ends true only if every base has the path; crossDifferent ends
				// true only if no base has it.
				for (Integer baseIndex : i2) {
					ObjectId hn = tw.getObjectId(baseIndex);
					if (isMissing(hn)) {
						baseDifferent = false;
						continue;
					}
					crossDifferent = false;
					if (hBase == null) {
						hBase = hn;
					}
					else {
						verifyUnchanged(hBase, hn, path, "base-" + hBase);
					}
				}

				ObjectId nonMissing = firstPresent(h0, h1, hBase);
				verifyUnchanged(nonMissing, h0, path, "head");
				verifyUnchanged(nonMissing, h1, path, "remote");
				verifyUnchanged(nonMissing, hBase, path, "base-" + hBase);
				// Keeps a path when the remote added it (present remotely, absent from all bases),
				// or when the head has it and the remote did not delete it (present in every base,
				// absent remotely). Cases: a note new in the head is kept; a note new in the
				// remote is kept; a note in the bases and remote but deleted in the head is
				// dropped; a note in the bases and head but deleted remotely is dropped.
				boolean crossRemoved = !isMissing(h1) && crossDifferent;
				boolean remoteRemoved = baseDifferent && isMissing(h1);
				boolean headChanged = !isMissing(h0);
				if (crossRemoved || (headChanged && !remoteRemoved)) {
					DirCacheEntry e = new DirCacheEntry(raw);
					// Every note is written as a regular file.
					e.setFileMode(FileMode.REGULAR_FILE);
					e.setObjectId(nonMissing);
					builder.add(e);
				}
			}

			builder.finish();

			// The merged tree is written and flushed before the commit refers to it.
			ObjectInserter ins = repo.newObjectInserter();
			ObjectId treeId = result.writeTree(ins);
			ins.flush();
			commitTree(reviewsRef.getName(), Arrays.asList(headCommit,
					remoteCommit), treeId,
					"Merge " + CommitNames.abbreviate(
							CommitIdConverter.toCommitId(remoteCommit)), repo,
					true);

			// Commit refs are copied after the merge so pins for notes that came from the remote
			// exist locally; pruning then proceeds only if every tracking tree equals the new head
			// tree.
			copyCommitRefs(remoteId, localRepo);
			pruneObsoleteCommitRefs(localRepo);
			return true;
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Publishes the local database to a remote. With create, the remote is fetched first (its
	 * absence is only logged), refused if it already holds a different database, and given fetch
	 * refspecs. The tree from updateFromHead is committed onto the tracking ref and pushed to the
	 * remote reviews ref; if that push fails, the remote is fetched and merged and the push
	 * retried once. Then the local head is pseudo-merged, changed commit refs are pushed, remote
	 * commit refs fetched and obsolete ones pruned.
	 */
	public boolean pushToRemote(@NotNull RemoteName remote, boolean create,
			@Nullable CommitPolicy commitPolicy,
			@NotNull ProgressMonitor2 pm) throws GitException {
		final ProgressMonitor2 progressMonitor =
				ProgressSplitter.split(ProgressAdapter.adapt(pm));
		if (commitPolicy == null) {
			commitPolicy = CommitPolicy.DEFAULT;
		}

		if (create) {
			try {
				fetchRemoteReviewsFor(remote, repoProvider, pm);
			}
			catch (GitException x) {
				LOG.info("No remote database detected.");
			}
		}

		final RemoteName remoteName = new RemoteName(remote.getName());
		final RepoConfig localRepo = repoProvider.getLocalRepo();
		final RefName remoteRef =
				getRemoteReviewRefs(localRepo).get(new RemoteName(remote
						.getName()));
		// With create, the call fails when the remote has a tracking ref whose commit differs from
		// the local head.
		if (create && remoteRef != null && !Objects
				.equals(localRepo.resolveRef(remoteRef),
						localRepo.resolveRef(reviewsRef))) {
			throw new GitException("Remote '" + remote.getName() + "' is " +
					"already initialized.",
					"The remote already contains a review database which is " +
							"different from your local database. You can't have two " +
							"different review databases in the same repository.\n\n" +
							"Unless your local database contains valuable review data, you will probably want " +
							"to get rid of your local database using Review|Configure, " +
							"then select Dispose Database and finally invoke Review|Configure " +
							"again to initialize and connect to the remote database.");
		}
		// Without create, a remote that never received the database is left alone and false is
		// returned, unless the debug flag forces the push.
		if (!forcePushToRemote && remoteRef == null && !create) {
			return false;
		}
		final RemoteConfigId remoteId =
				RemoteTracking.getOrCreateRemoteId(remoteName, repoProvider
						.getLocalRepo());

		if (create) {
			ensureFetchRefSpecs(remoteName, localRepo);
		}

		CommitId originalRemoteCommit;
		RefName remoteTrackingRef;
		// With no tracking ref yet, the ref is named from the config ID and updateFromHead creates
		// it from the local head; otherwise the local head must already contain the tracking
		// commit.
		if (remoteRef == null) {
			remoteTrackingRef = remoteReviewsRef(remoteId);
			originalRemoteCommit = null;
		}
		else {
			requireMergedRemote(remoteRef);
			remoteTrackingRef = remoteRef;
			originalRemoteCommit = localRepo.readRef(remoteRef);
		}

		// False means the tracking ref already holds everything to publish, so nothing is pushed
		// and false is returned.
		if (!updateFromHead(remoteTrackingRef, remoteName, commitPolicy)) {
			return false;
		}

		final List<RefSpecPair> pushSpecs = Collections.singletonList(
				RefSpecPair.of(remoteTrackingRef.getName(), reviewsRef
						.getName(), false));
		// push returns true on failure; the local tracking commit goes to the remote's reviews
		// ref, forced only under the debug flag.
		boolean failed = repoProvider.push(remote, pushSpecs, forcePushToRemote,
				progressMonitor, ProgressDialog.DEFAULT);

		if (failed) {
			// Retry after fetching and merging the remote database.
			pushRefSpecs(remote, remoteTrackingRef, remoteId,
					repoProvider, progressMonitor);

			mergeRemoteReviews(remote);

			// update again
			updateFromHead(remoteTrackingRef, remoteName, commitPolicy);
			failed = repoProvider.push(remote, pushSpecs, false,
					progressMonitor, ProgressDialog.DEFAULT);
			if (failed) {
				// Even when the retry fails, the local head is pseudo-merged before the error is
				// thrown, so it still contains the tracking commit.
				pseudoMergeHead(remoteTrackingRef);
				throw new GitException("Fast-forward push from local " +
						remoteTrackingRef.getName() + " to remote " + reviewsRef.getName() +
						" failed.");
			}
		}

		// After this the local head descends from the tracking commit, as requireMergedRemote
		// demands on the next push, while the local tree, including notes withheld from the
		// remote, stays the same.
		pseudoMergeHead(remoteTrackingRef);

		// Commit refs are compared between the tracking commit before this push (null on a first
		// push, so every note counts) and the one after it.
		Pair<Set<RefName>, Set<RefName>> refPair =
				findChangedRefs(originalRemoteCommit, localRepo
						.readRef(remoteTrackingRef), localRepo, hasReviewDatabaseFile(
						localRepo));
		final List<RefSpecPair> revSpecs;
		revSpecs = buildRefSpecs(refPair.getFirst(), refPair.getSecond());
		if (revSpecs.size() > 0) {
			failed = repoProvider.push(remote, revSpecs, false,
					progressMonitor, ProgressDialog.DEFAULT);
			if (failed) {
				// Each ref is pushed again on its own to count how many really fail; the error
				// reports only that count.
				List<RefSpecPair> failures = new ArrayList<RefSpecPair>();
				for (RefSpecPair failure : revSpecs) {
					if (repoProvider.push(remote,
							Collections.singletonList(failure), false,
							progressMonitor, ProgressDialog.DEFAULT)) {
						failures.add(failure);
					}
				}
				throw new GitException("Could not push " + failures
						.size() + " " + "refs/meta/norterex/commits/" +
						"-refs.", "These commits will not be accessible by others. To repair, " +
						"fix the failure reason and push these refs manually.");
			}
		}
		// The remote's commit refs are fetched into this remote's commit prefix so
		// pruneObsoleteCommitRefs can see them.
		repoProvider.fetch(remote, Collections
						.singletonList(remoteCommitRefSpec(remoteId)), true, true,
				progressMonitor, ProgressDialog.DEFAULT);
		pruneObsoleteCommitRefs(localRepo);
		return true;
	}

	public RepoProvider getRepoProvider() {
		return repoProvider;
	}

	/**
	 * Writes the notes of the local review database onto remoteRef as a new
	 * commit. Notes anchored at commits that are only local are skipped.
	 *
	 * @return Answers whether remoteRef has been updated.
	 */
	@SneakyThrows
	private boolean updateFromHead(@NotNull RefName remoteRef,
			@NotNull RemoteName remoteName,
			@NotNull CommitPolicy commitPolicy) {

		final RepoConfig localRepo = repoProvider.getLocalRepo();
		Repository repository = localRepo.getRepository();
		Map<RepoPath, ObjectId> addedPaths = new HashMap<RepoPath, ObjectId>();
		try {
			CommitId localId = CommitIdConverter
					.toCommitId(requireReviewsHead(repository));
			// With no tracking ref yet, the ref is simply set to the local head, so the first push
			// publishes the whole local history, including notes on local-only commits.
			CommitId remoteHead = localRepo.resolveRef(remoteRef);
			if (remoteHead == null) {
				LOG.info("Creating remote ref '" + remoteRef + "' from HEAD.");

				updateRef(remoteRef.getName(),
						CommitIdConverter.toObjectId(localId), repository, false);
				return true;
			}

			RevWalk walk = new RevWalk(repository);
			RevCommit localCommit =
					walk.parseCommit(CommitIdConverter.toObjectId(localId));
			RevCommit remoteCommit =
					walk.parseCommit(CommitIdConverter.toObjectId(remoteHead));

			// If the tracking commit already contains the local head, there is nothing to publish.
			if (walk.isMergedInto(localCommit, remoteCommit)) {
				LOG.debug("Local review database commit " + localId +
						" is ancestor of " + remoteHead + ".");
				return false;
			}

			// First pass: collects the review IDs of all notes the remote tree has, and the anchor
			// commits of notes found only locally.
			TreeWalk tw = new TreeWalk(repository);
			tw.addTree(localCommit.getTree());
			tw.addTree(remoteCommit.getTree());
			tw.setRecursive(true);
			Set<ReviewId> remoteReviews = new HashSet<ReviewId>();
			Set<CommitId> remoteTouchedCommits = new HashSet<CommitId>();
			while (tw.next()) {
				RepoPath path = RepoPath.of(RawPathCodec.decode(tw.getRawPath()));
				if (isMetaPath(path)) {
					continue;
				}
				ObjectId localObjectId = tw.getObjectId(0);
				if (!isMissing(tw.getObjectId(1))) {
					remoteReviews.add(parseReviewId(path));
					continue;
				}

				// TreeWalk yields only paths present in some tree, so a path absent remotely must
				// exist locally.
				Assertions.check(!isMissing(localObjectId));
				Pair<RepoPath, ReviewAnchor> pair = parseAnchor(path);
				CommitId commitId =
						(pair != null ? pair.getSecond().getCommitId() : null);
				if (commitId != null) {
					remoteTouchedCommits.add(commitId);
				}
			}

			// The candidate commits are handed with the remote's refs to
			// findCommitsMergedIntoRemote; the resulting set feeds commitPolicy.isLocalCommit.
			Set<CommitId> localCommits = remoteTouchedCommits.size() > 0 ?
					findCommitsMergedIntoRemote(remoteName,
							remoteTouchedCommits, localRepo) :
					Collections.<CommitId>emptySet();

			DirCache result = DirCache.newInCore();
			DirCacheBuilder builder = result.builder();

			Set<ReviewId> remoteSelectedIds = new HashSet<ReviewId>();
			Set<RepoPath> pathsChecked = new HashSet<RepoPath>();

			// Fixed-point loop: a note anchored on another review is taken only after a note with
			// that review ID has been selected, which can happen in a later pass, so passes repeat
			// until one selects nothing new. pathsChecked stops a path from being added twice.
			boolean dirty = true;
			while (dirty) {
				dirty = false;

				tw = new TreeWalk(repository);
				tw.addTree(localCommit.getTree());
				tw.addTree(remoteCommit.getTree());
				tw.setRecursive(true);
				while (tw.next()) {
					byte[] raw = tw.getRawPath();
					RepoPath path = RepoPath.of(RawPathCodec.decode(raw));

					if (pathsChecked.contains(path)) {
						continue;
					}

					final ObjectId localObjectId = tw.getObjectId(0);

					if (!isMetaPath(path)) {
						Pair<RepoPath, ReviewAnchor> pair = parseAnchor(path);
						if (pair == null) {
							continue;
						}

						final ReviewId reviewId = parseReviewId(path);
						final ReviewAnchor anchor = pair.getSecond();
						ObjectId remoteObjectId = tw.getObjectId(1);
						CommitId anchorCommitId = anchor.getCommitId();
						// A note that is absent remotely, whose review the remote does not know,
						// and whose commit the policy rates as local is withheld and not marked
						// checked, so each later pass tests it again.
						if (isMissing(remoteObjectId) &&
								!remoteReviews.contains(reviewId) &&
								anchorCommitId != null &&
								commitPolicy.isLocalCommit(anchorCommitId,
										localCommits)) {
							// do not touch local notes/reviews
							LOG.debug("Skipping local note '" + path + "'.");
							continue;
						}

						// A path held by both trees must have the same blob; otherwise the update
						// fails.
						if (!isMissing(localObjectId)) {
							verifyUnchanged(localObjectId, remoteObjectId,
									path, "head");
						}

						// The anchor's review ID is checked against the IDs selected so far; for
						// example, a note under note/<R> waits until a note whose review ID is R
						// has been selected.
						ReviewId anchorAuthorId = anchor.getReviewId();
						if (anchorAuthorId != null &&
								!remoteSelectedIds.contains(anchorAuthorId)) {
							continue;
						}

						dirty = true;
						remoteSelectedIds.add(reviewId);
					}

					// Meta paths reach this point directly, so README, UUID and options are copied
					// whenever they exist locally; paths missing locally are marked checked but
					// not written, so local deletions carry over to the tracking ref.
					pathsChecked.add(path);
					if (isMissing(localObjectId)) {
						continue;
					}

					DirCacheEntry e = new DirCacheEntry(raw);
					e.setFileMode(FileMode.REGULAR_FILE);
					e.setObjectId(localObjectId);
					builder.add(e);
				}
			}

			builder.finish();

			ObjectInserter ins = repository.newObjectInserter();
			ObjectId treeId = result.writeTree(ins);
			ins.flush();
			// An unchanged tree means no commit is made and nothing needs pushing.
			if (treeId.equals(remoteCommit.getTree().getId())) {
				LOG.debug("Remote head " + remoteHead + " has not changed.");
				return false;
			}
			// The new commit has only the tracking commit as parent and no reflog entry;
			// pseudoMergeHead later joins it into the local head.
			commitTree(remoteRef.getName(), Arrays.asList(remoteCommit),
					treeId, "Update " +
							CommitNames.abbreviate(
									CommitIdConverter.toCommitId(remoteCommit)) +
							" from HEAD.", repository, false);
			return true;
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Pseudo-merges HEAD and remoteRef,
	 * i.e. HEAD ^ remoteRef => HEAD with retaining the tree of HEAD.
	 */
	@SneakyThrows
	private void pseudoMergeHead(@NotNull RefName remoteRef) {
		final RepoConfig localRepo = repoProvider.getLocalRepo();
		Repository repository = localRepo.getRepository();
		try {
			CommitId localId = CommitIdConverter
					.toCommitId(requireReviewsHead(repository));
			CommitId remoteId = localRepo.readRef(remoteRef);

			RevWalk revWalk = new RevWalk(repository);
			RevCommit localCommit =
					revWalk.parseCommit(CommitIdConverter.toObjectId(localId));
			RevCommit remoteCommit =
					revWalk.parseCommit(CommitIdConverter.toObjectId(remoteId));
			// The parents are the local head and the tracking commit and the tree is the local
			// one, so no note changes locally; the reflog records the move.
			commitTree(reviewsRef.getName(), Arrays.asList(localCommit, remoteCommit),
					localCommit.getTree(), "Pseudo-merge HEAD from '" +
							remoteRef.getShortName() + "'", repository, true);
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Throws unless the tracking commit is an ancestor of, or equal to, the local head.
	 */
	@SneakyThrows
	private void requireMergedRemote(@NotNull RefName remoteRef) {
		final RepoConfig localRepo = repoProvider.getLocalRepo();
		Repository repository = localRepo.getRepository();
		try {
			CommitId remoteId = localRepo.readRef(remoteRef);
			CommitId localId = CommitIdConverter
					.toCommitId(requireReviewsHead(repository));
			RevWalk walk = new RevWalk(repository);
			RevCommit localCommit =
					walk.parseCommit(CommitIdConverter.toObjectId(localId));
			RevCommit remoteCommit =
					walk.parseCommit(CommitIdConverter.toObjectId(remoteId));
			if (!walk.isMergedInto(remoteCommit, localCommit)) {
				throw new GitException("Remote '" + remoteRef.getShortName() +
						"' must be merged into head before pushing.");
			}
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	@SneakyThrows
	private static @NotNull Map<RemoteName, RefName> getRemoteReviewRefs(
			@NotNull RepoConfig localRepo) {
		final RemoteTracking remoteSettings = RemoteTracking.loadFrom(localRepo,
				new FsCheckedRepositoryValidator(ValidationMode.DEFAULT));
		Repository repo = localRepo.getRepository();

		Map<RemoteName, RefName> refMap =
				new HashMap<RemoteName, RefName>();

		List<String> refNames = RefCommits.listRefNames(repo);
		for (String refName : refNames) {
			if (!refName.startsWith(
					"refs/meta/norterex/" + "remotes/")) {
				continue;
			}

			String suffix = refName.substring(("refs/meta/norterex/" +
					"remotes/").length());
			String res = "reviews";
			if (!suffix.endsWith("/" + res)) {
				continue;
			}
			// Strips "/reviews": the length of "reviews" plus one for the slash.
			suffix = suffix.substring(0, suffix.length() - res.length() - 1);

			RefSettings remote = remoteSettings.findRemoteByName(suffix);
			if (remote != null) {
				refMap.put(new RemoteName(remote.getRemoteRefName()), RefName
						.of(refName));
			}
			else {
				LOG.warn("No remote found for remote ref " + refName);
			}
		}
		return refMap;
	}

	/**
	 * True when options/prune-commit-refs exists in the current head tree; this is the switch for
	 * deleting commit refs. Throws when there is no database.
	 */
	@SneakyThrows
	private static boolean hasReviewDatabaseFile(RepoConfig localRepo) {
		final Repository repo = localRepo.getRepository();
		try {
			final ObjectId reviewsId = requireReviewsHead(repo);
			final RevCommit commit = new RevWalk(repo).parseCommit(
					reviewsId);
			return TreeWalk
					.forPath(repo, pruneCommitRefsPath.getPath(), commit
							.getTree()) != null;
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * For each ref under the remote's commit prefix whose suffix has exactly four segments,
	 * creates the matching local refs/meta/norterex/commits/ ref without a reflog entry. Refs
	 * already present locally keep their current target.
	 */
	@SneakyThrows
	private static void copyCommitRefs(@NotNull RemoteConfigId remoteId,
			@NotNull RepoConfig localRepository) {
		try {
			Repository repository = localRepository.getRepository();
			List<Ref> refs = RefCommits.listRefs(repository);
			Set<String> refNames = refs.stream()
					.map(Ref::getName).collect(Collectors.toSet());

			String prefix = remoteCommitPrefix(remoteId);
			for (Ref ref : refs) {
				String name = ref.getName();
				if (!name.startsWith(prefix)) {
					continue;
				}
				String suffix = name.substring(prefix.length());
				if (suffix.split("/").length != 4) {
					continue;
				}
				String newName = "refs/meta/norterex/" + "commits/" + suffix;

				ObjectId objectId = ref.getObjectId();
				if (!refNames.contains(newName)) {
					LOG.info("Copying new commit-ref '" + newName + "', pointing to " + objectId
							.getName());
					updateRef(newName, objectId, repository, false);
				}
			}
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Deletes local commit refs that no remote still has, but only when every remote tracking tree
	 * equals the local head tree; one differing tree stops the method before anything is deleted.
	 */
	@SneakyThrows
	private static void pruneObsoleteCommitRefs(
			@NotNull RepoConfig localRepo) {
		try {
			Repository repository = localRepo.getRepository();
			RevWalk walk = new RevWalk(repository);
			final RevTree headTree = walk.parseCommit(repository.resolve(
					reviewsRef.getName())).getTree();
			List<String> refNames = RefCommits.listRefNames(repository);
			Set<String> remoteCommitRefPrefixes = new HashSet<String>();
			for (String refName : refNames) {
				if (!refName.startsWith("refs/meta/norterex/" + "remotes/")) {
					continue;
				}
				String suffix = refName.substring(("refs/meta/norterex/" +
						"remotes/").length());
				// Tracking names split into <id>/reviews (two segments) or <id>/commits/a/b/c/d
				// (six); commit refs are keyed by joining the split IDs, so X/commits/ab/12/cd/34
				// gives ab12/cd34.
				String[] segments = suffix.split("/");
				if (segments.length != 2 || !"reviews".equals(segments[1])) {
					if (segments.length == 6 && "commits"
							.equals(segments[1])) {
						String c = segments[2] + segments[3] + "/" + segments[4] +
								segments[5];
						remoteCommitRefPrefixes.add(c);
					}
					continue;
				}
				if (!AnyObjectId
						.isEqual(headTree, walk.parseCommit(repository.resolve(
								refName)).getTree())) {
					LOG.info("Skipping pruning of refs as current tree is not " +
							"equal to tree of '" + refName + "'.");
					return;
				}
			}
			LOG.info("Pruning obsolete commit-refs.");
			// A copy of the names is iterated while refs are deleted; the local ref
			// commits/ab/12/cd/34 survives only if the key ab12/cd34 was seen under some remote.
			for (String refName : new HashSet<String>(refNames)) {
				if (!refName.startsWith("refs/meta/norterex/" +
						"commits/")) {
					continue;
				}
				String suffix = refName.substring(("refs/meta/norterex/" +
						"commits/").length());
				String[] segments = suffix.split("/");
				if (segments.length != 4) {
					continue;
				}

				if (!remoteCommitRefPrefixes
						.contains(segments[0] + segments[1] + "/" + segments[2] +
								segments[3])) {
					LOG.info("  pruning '" + refName + "'");
					deleteRef(refName, repository);
				}
			}
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	@SneakyThrows
	private static void ensureFetchRefSpecs(@NotNull RemoteName remote,
			@NotNull RepoConfig localRepo) {
		// The config ID must already exist; this method never creates one.
		final RemoteConfigId configId = RemoteTracking.findRemoteId(remote, localRepo);
		if (configId == null) {
			throw new GitException("Remote '" + remote + "' has no configId yet.");
		}
		try {
			RefName n = remoteReviewsRef(configId);
			String remoteReviewsRefName = n.getName();
			StoredConfig config = localRepo.getConfig();
			RemoteConfig remoteConfig =
					new RemoteConfig(config, remote.getName());
			boolean foundReviews = false;
			boolean foundCommits = false;
			for (RefSpec refSpec : remoteConfig.getFetchRefSpecs()) {
				if (refSpec.getSource()
						.equals("refs/meta/norterex/" + "reviews")) {
					if (!refSpec.getDestination()
							.equals(remoteReviewsRefName)) {
						throw new GitException(
								"Refspec '" + refSpec + "' is already present," +
										" but does not fetch to the correct" +
										" destination.");
					}
					foundReviews = true;
				}
				else if (refSpec.getSource().equals("refs/meta/norterex/" +
						"commits/")) {
					if (!refSpec.getDestination()
							.equals("refs/meta/norterex/" + "commits/")) {
						throw new GitException(
								"Refspec '" + refSpec + "' is already present," +
										" but does not fetch to the correct" +
										" destination.");
					}
					foundCommits = true;
				}
			}

			if (foundReviews && foundCommits) {
				return;
			}

			if (!foundReviews) {
				remoteConfig.addFetchRefSpec(remoteRefSpec(n).getRefSpec());
			}
			if (!foundCommits) {
				remoteConfig
						.addFetchRefSpec(remoteCommitRefSpec(configId).getRefSpec());
			}
			remoteConfig.update(config);
			config.save();
		}
		catch (URISyntaxException | IOException e) {
			throw new GitException(e);
		}
	}

	private static void pushRefSpecs(@NotNull RemoteName remote,
			@NotNull RefName remoteTrackingRef,
			@NotNull RemoteConfigId remoteId, @NotNull RepoProvider repoProvider, @NotNull ProgressMonitor2 monitor) throws GitException {
		final ProgressMonitor2 split = ProgressSplitter
				.split(ProgressAdapter.adapt(monitor));
		final List<RefSpecPair> specs = new ArrayList<RefSpecPair>();
		specs.add(remoteRefSpec(remoteTrackingRef));
		specs.add(remoteCommitRefSpec(remoteId));
		repoProvider.fetch(remote, specs, true, true, split,
				ProgressDialog.DEFAULT);
	}

	/**
	 * Finds the commit pin refs touched between two database commits. For each changed note
	 * anchored to a commit, its ref becomes a deletion when the note is gone afterwards and
	 * deletion is enabled (reviewDbNextId); otherwise it becomes a push when the ref exists
	 * locally. With cwdBefore null only one tree is walked and every note counts as changed.
	 */
	@SneakyThrows
	private static Pair<Set<RefName>, Set<RefName>> findChangedRefs(
			@Nullable CommitId cwdBefore, @NotNull CommitId cwdAfter,
			@NotNull RepoConfig localRepo,
			boolean reviewDbNextId) {
		Set<String> localRefs = RefCommits.listRefNameSet(localRepo.getRepository());
		Repository repository = localRepo.getRepository();
		Set<RefName> movedRefs = new HashSet<RefName>();
		Set<RefName> missingRefs = new HashSet<RefName>();
		try {
			final RevWalk walk = new RevWalk(repository);
			final TreeWalk tw = new TreeWalk(repository);
			tw.setRecursive(true);
			if (cwdBefore != null) {
				tw.addTree(walk.parseCommit(CommitIdConverter
						.toObjectId(cwdBefore)).getTree());
			}
			final int secondCommitIndex = tw.addTree(walk
					.parseCommit(CommitIdConverter.toObjectId(
							cwdAfter))
					.getTree());

			while (tw.next()) {
				// secondCommitIndex is 0 only when there is no before tree, and then nothing is
				// compared.
				if (secondCommitIndex != 0 && Objects.equals(tw.getObjectId(0),
						tw.getObjectId(secondCommitIndex))) {
					continue;
				}

				RepoPath path =
						RepoPath.of(RawPathCodec.decode(tw.getRawPath()));
				if (isMetaPath(path)) {
					continue;
				}

				Pair<RepoPath, ReviewAnchor> pair = parseAnchor(path);
				if (pair == null) {
					continue;
				}
				CommitId commitId = pair.getSecond().getCommitId();
				if (commitId != null) {
					RefName refName =
							commitRef(commitId, parseReviewId(path));
					if (isMissing(tw.getObjectId(secondCommitIndex))
							&& reviewDbNextId) {
						missingRefs.add(refName);
					}
					else if (localRefs.contains(refName.getName())) {
						// only refs that exist locally
						movedRefs.add(refName);
					}
				}
			}
		}
		catch (IOException e) {
			throw new GitException(e);
		}
		// A ref that one note would delete and another note of the same commit and review ID would
		// move is pushed, not deleted.
		missingRefs.removeAll(movedRefs);

		return new Pair<Set<RefName>, Set<RefName>>(
				movedRefs, missingRefs);
	}

	/**
	 * Moved refs are pushed to the same name; missing refs get an empty source, which git push
	 * treats as deleting the remote ref. Each group is sorted by RefComparator, moved refs first.
	 */
	private static List<RefSpecPair> buildRefSpecs(
			@NotNull Set<RefName> modifiedRefs,
			@NotNull Set<RefName> missingRefs) {
		final List<RefSpecPair> refSpecs = new ArrayList<RefSpecPair>();
		for (RefName authorRef : ListUtil.sorted(modifiedRefs,
				RefComparator.INSTANCE)) {
			refSpecs.add(RefSpecPair.of(authorRef.getName(), authorRef
					.getName(), false));
		}
		for (RefName authorRef : ListUtil.sorted(missingRefs,
				RefComparator.INSTANCE)) {
			refSpecs.add(RefSpecPair.of("", authorRef.getName(), false));
		}
		return refSpecs;
	}

	/**
	 * The review ID is the two segments above the last one joined without a slash, so
	 * .../12/34ab/C gives 1234ab; a shorter path or an ID that fails to parse raises IOException.
	 */
	private static @NotNull ReviewId parseReviewId(@NotNull RepoPath path)
			throws IOException {
		final RepoPath parent = path.getParent();
		final RepoPath parentParent = parent != null ? parent.getParent() :
				null;
		if (parent == null || parentParent == null) {
			throw new IOException("Invalid ID in path '" + path + "'.");
		}

		final String idString = parentParent.getSegment() +
				parent.getSegment();
		final ReviewId id = ReviewId.parse(idString);
		if (id == null) {
			throw new IOException("Invalid ID '" + idString + "'.");
		}
		return id;
	}

	/**
	 * Opens the blob as a stream and parses it; the stream is closed even when parsing fails.
	 */
	private static ReviewContent readContent(@NotNull ObjectId id,
			@NotNull Repository repository) throws IOException {
		try (ObjectStream stream = repository.open(id).openStream()) {
			return ReviewContent.read(stream);
		}
	}

	/**
	 * Short label for commit messages, chosen in this order: commit, ref, review ID, legacy ID.
	 * Ref anchors also carry a commit, so they are labelled by their abbreviated commit.
	 */
	private static String anchorName(@NotNull ReviewAnchor anchor) {
		final CommitId anchorCommitId = anchor.getCommitId();
		final RefName anchorRef = anchor.getRef();
		final ReviewId anchorAuthorId = anchor.getReviewId();
		final String anchorLegacyId = anchor.getLegacyId();

		if (anchorCommitId != null) {
			return CommitNames.abbreviate(anchorCommitId);
		}

		if (anchorRef != null) {
			return anchorRef.getShortName();
		}

		if (anchorAuthorId != null) {
			return anchorAuthorId.getValue();
		}

		return Assertions.requireNonNull(anchorLegacyId);
	}

	/**
	 * A path whose parent is the root (README, UUID) or options (prune-commit-refs) is metadata;
	 * every note path lies deeper.
	 */
	private static boolean isMetaPath(final RepoPath path) {
		final RepoPath parent = path.getParent();
		return RepoPath.EMPTY.equals(parent) ||
				optionsPath.equals(parent);
	}

	/**
	 * Produces, for example, "Add <abbreviated commit>, src/A.java: <text cut to 64 characters>";
	 * the path part is left out for entries without a path.
	 */
	private static String describeNote(@NotNull ReviewEntry reviewEntry,
			@NotNull String verb) {
		final RepoPath path = reviewEntry.getPath();

		StringBuilder builder = new StringBuilder();
		builder.append(verb);
		builder.append(" ");
		builder.append(anchorName(reviewEntry.getAnchor()));
		if (path != null) {
			builder.append(", ");
			builder.append(path.getPath());
		}
		builder.append(": ");
		builder.append(PathUtils.truncate(reviewEntry.getContent().getText(),
				64));
		return builder.toString();
	}

	/**
	 * Fetch spec from the remote reviews ref into the given tracking ref.
	 */
	private static RefSpecPair remoteRefSpec(@NotNull RefName remoteTrackingRef) {
		return RefSpecPair.of(reviewsRef.getName(), remoteTrackingRef
				.getName(), true);
	}

	private static RefSpecPair remoteCommitRefSpec(
			@NotNull RemoteConfigId configId) {
		try {
			final String commitBase = remoteCommitPrefix(configId);
			return RefSpecPair.of("refs/meta/norterex/" + "commits/*",
					commitBase + "*", true);
		}
		catch (GitException x) {
			throw new ConsistencyException(x);
		}
	}

	/**
	 * Ends with a slash so that suffixes start directly with the first ID segment.
	 */
	private static String remoteCommitPrefix(RemoteConfigId configId) throws GitException {
		return "refs/meta/norterex/" + "remotes/" + configId.toString() +
				"/" + "commits" + "/";
	}

	/**
	 * Creates a commit with the given parents and tree, using the repository's configured identity
	 * as author and committer, then force-moves the named ref to it. The reviewsRef parameter may
	 * name any ref, such as a tracking ref in updateFromHead.
	 */
	private static void commitTree(final String reviewsRef,
			List<? extends AnyObjectId> parents, ObjectId rootTree,
			String message, Repository repo, boolean appendToReflog)
			throws IOException {
		final ObjectInserter ins = repo.newObjectInserter();
		CommitBuilder cb = new CommitBuilder();
		for (AnyObjectId parent : parents) {
			cb.addParentId(parent);
		}
		final PersonIdent signature = new PersonIdent(repo);
		cb.setAuthor(signature);
		cb.setCommitter(signature);
		cb.setMessage(message);
		cb.setTreeId(rootTree);
		ObjectId commitId = ins.insert(cb);
		ins.flush();
		updateRef(reviewsRef, commitId, repo, appendToReflog);
	}

	/**
	 * A missing tip passes; a present tip must equal the baseline blob, otherwise the GitException
	 * names the path and the tree.
	 */
	private static void verifyUnchanged(@NotNull ObjectId baseline,
			@Nullable ObjectId atTip, @NotNull RepoPath path,
			@NotNull String tipName)
			throws GitException {
		if (isMissing(atTip)) {
			return;
		}
		if (!Objects.equals(baseline, atTip)) {
			throw new GitException("File '" + path +
					"' is different in '" + tipName + "' tree.");
		}
	}

	/**
	 * Returns the first ID that is not missing and throws ConsistencyException if all are missing;
	 * mergeRemoteReviews passes head, then remote, then base.
	 */
	private static @NotNull ObjectId firstPresent(final ObjectId... ids) {
		for (ObjectId id : ids) {
			if (!isMissing(id)) {
				return id;
			}
		}
		throw new ConsistencyException();
	}

	/**
	 * TreeWalk reports the zero ID for a tree without the path, so zero and null both mean absent.
	 */
	private static boolean isMissing(final @Nullable ObjectId id) {
		return id == null || ObjectId.zeroId().equals(id);
	}

	/**
	 * Force-moves the ref without checking its previous value, then resolves it again and throws
	 * IOException if it does not point at id. With appendToReflog a reflog entry with an empty
	 * message is written; the cast needs a file-based ref database.
	 */
	private static void updateRef(@NotNull final String refName,
			@NotNull final ObjectId id,
			@NotNull Repository repo, boolean appendToReflog)
			throws IOException {
		RefUpdate ru = repo.updateRef(refName);
		ru.setNewObjectId(id);
		ru.setForceUpdate(true);
		ru.update();
		if (appendToReflog) {
			ReflogWriter log = new ReflogWriter((RefDirectory) repo
					.getRefDatabase(), true);
			log.log(ru, "", false);
		}
		ObjectId commitId = repo.resolve(refName);
		if (!Objects.equals(id, commitId)) {
			throw new IOException("Failed writing " + refName);
		}
	}

	/**
	 * Deletes the ref whatever its current value.
	 */
	private static void deleteRef(@NotNull String refName,
			@NotNull Repository repo) throws IOException {
		final RefUpdate ru = repo.updateRef(refName);
		ru.setForceUpdate(true);
		ru.delete();
	}

	/**
	 * Builds the file path of an entry as <scope>/<category or file path>/<first two review ID
	 * chars>/<rest of review ID>/<content ID>. For example, a commit anchor ab12..., file
	 * src/A.java, review ID 1234ab and content C give commit/ab/12.../f/src/A.java/12/34ab/C.
	 */
	private static RepoPath toPath(@NotNull ReviewEntry reviewEntry) {
		final String id = ReviewContent.idOf(reviewEntry.getContent());
		final ReviewAnchor anchor = reviewEntry.getAnchor();
		final CommitId commitId = anchor.getCommitId();
		final RefName refName = anchor.getRef();
		final ReviewId reviewId = anchor.getReviewId();
		final String globalId = anchor.getLegacyId();

		final RepoPath commitScope;
		// Ref anchors must also carry a commit; refs/heads/main at ab12... gives the scope
		// ref/heads main/ab/12....
		if (refName != null) {
			Assertions.check(commitId != null);
			commitScope = RepoPath.append(RepoPath
							.child(refPath, refToPathSegment(refName)),
					fromIdPath(Assertions.requireNonNull(commitId).getHex()));
		}
		else if (commitId != null) {
			commitScope = RepoPath.append(commitPath, fromIdPath(
					commitId.getHex()));
		}
		else if (reviewId != null) {
			commitScope = RepoPath.append(notePath, fromIdPath(
					reviewId.getValue()));
		}
		else {
			commitScope = RepoPath.child(globalPath,
					Assertions.requireNonNull(globalId));
		}

		final RepoPath anchorPath = reviewEntry.getPath();
		final RepoPath fullPath;
		// Legacy-scoped paths have no category segment; the others get "f" plus the file path, or
		// "h" alone.
		if (globalId != null) {
			fullPath = RepoPath.join(commitScope, anchorPath != null ? anchorPath
					: RepoPath.EMPTY);
		}
		else if (anchorPath != null) {
			fullPath = RepoPath.join(RepoPath.join(commitScope, fileCategory),
					anchorPath);
		}
		else {
			fullPath = RepoPath.join(commitScope, headCategory);
		}
		final String reviewIdStr = reviewEntry.getId().getValue();
		// The review ID is split after two characters, as fromIdPath does.
		return RepoPath.child(RepoPath
						.join(fullPath, RepoPath
								.child(RepoPath.of(reviewIdStr.substring(0, 2)),
										reviewIdStr.substring(2))),
				id);
	}

	/**
	 * Turns a ref into one segment by dropping "refs/" and replacing slashes with spaces, so
	 * refs/heads/main gives "heads main"; parseAnchor reverses this.
	 */
	private static String refToPathSegment(@NotNull RefName refName) {
		String name = refName.getName();
		Assertions.check(name.startsWith("refs/"));
		return name.substring("refs/".length()).replace('/', ' ');
	}

	/**
	 * Splits an ID after two characters into two segments, so abcdef gives ab/cdef; IDs of two
	 * characters or fewer fail the check.
	 */
	private static @NotNull String fromIdPath(@NotNull final String idString) {
		Assertions.check(idString.length() > 2);
		return RepoPath.child(RepoPath.of(idString.substring(0, 2)),
				idString.substring(2)).getPath();
	}

	/**
	 * Lombok's SneakyThrows lets the checked GitException escape, so callers declaring only
	 * IOException still pass it on.
	 */
	@SneakyThrows
	private static ObjectId requireReviewsHead(Repository repo) {
		ObjectId reviewsHead = repo.resolve("refs/meta/norterex/reviews");
		if (reviewsHead == null) {
			throw new GitException("Not initialized yet.");
		}
		return reviewsHead;
	}

	/**
	 * Commits a set of file changes onto the reviews ref in one commit: a byte array adds or
	 * replaces a path, and null removes it. Blobs are inserted in path order, and the new tree is
	 * built from the current head tree, or from scratch for the first commit. The commit has the
	 * head as its only parent, or no parent when there was no head.
	 */
	private static void writeFiles(final @NotNull Map<RepoPath, byte[]> entries,
			@NotNull Repository repo, @NotNull String message)
			throws IOException {
		try {
			final ObjectInserter ins = repo.newObjectInserter();
			Map<RepoPath, Pair<ObjectId, FileMode>> map =
					new HashMap<RepoPath, Pair<ObjectId, FileMode>>();
			for (RepoPath path : ListUtil.sorted(entries.keySet(), PathOrder.DEFAULT)) {
				byte[] data = entries.get(path);
				if (data == null) {
					map.put(path, new Pair<ObjectId, FileMode>(null,
							null));
					continue;
				}
				ObjectId blobId = ins.insert(Constants.OBJ_BLOB, data);
				map.put(path, new Pair<ObjectId, FileMode>(blobId, FileMode
						.REGULAR_FILE));
			}
			ObjectId headId = repo.resolve("refs/meta/" +
					"norterex/reviews");
			DirCache builder;
			if (headId != null) {
				builder = DirCacheUtils
						.buildFromTree(repo, headId, map);
			}
			else {
				builder = DirCache.newInCore();
				DirCacheBuilder b = builder.builder();
				DirCacheUtils.addEntries(map, b);
				b.finish();
			}
			ObjectId treeId = builder.writeTree(ins);
			ins.flush();
			commitTree("refs/meta/norterex/reviews",
					headId != null ? Collections.singletonList(headId) :
							Collections.<ObjectId>emptyList(), treeId, message, repo, true);
		}
		catch (InvalidPathException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Splits a database path into its {@link ReviewAnchor} and the
	 * remaining path below the anchor.
	 */
	private static @Nullable Pair<RepoPath, ReviewAnchor> parseAnchor(
			final RepoPath path) {
		RepoPath prefix = path.getFirstSegment();
		if (prefix == null) {
			// empty is invalid
			LOG.warn("Could not extract anchor from '" + path + "'.");
			return null;
		}

		RepoPath suffix = path.stripPrefix(prefix);
		if (suffix == null) {
			LOG.warn("Could not extract anchor from '" + path + "'.");
			return null;
		}

		// commit/<2 chars>/<rest>/...: the two segments must form a valid commit ID.
		if (prefix.equals(commitPath)) {
			Pair<CommitId, RepoPath> pair = parseCommitAnchor(suffix);
			if (pair == null) {
				LOG.warn("Could not extract commit from '" + path + "'.");
				return null;
			}
			ReviewAnchor anchor = ReviewAnchor.ofCommit(pair.getFirst());
			RepoPath remaining = pair.getSecond();
			return new Pair<RepoPath, ReviewAnchor>(
					remaining, anchor);
		}

		// ref/<ref with spaces>/<2 chars>/<rest>/...: the ref segment gets its slashes back and
		// the "refs/" prefix.
		if (prefix.equals(refPath)) {
			RepoPath refPrefix = suffix.getFirstSegment();
			if (refPrefix == null) {
				LOG.warn("Could not extract ref from '" + suffix + "'.");
				return null;
			}

			String refstr = refPrefix.getSegment().replace(' ', '/');
			if (!RefName.isValid(refstr)) {
				LOG.warn("Ignoring invalid ref from '" + suffix + "'.");
				return null;
			}

			RepoPath refSuffix = suffix.stripPrefix(refPrefix);
			if (refSuffix == null) {
				LOG.warn("Could not extract anchor from '" + path + "'.");
				return null;
			}

			Pair<CommitId, RepoPath> p1 = parseCommitAnchor(refSuffix);
			if (p1 == null) {
				LOG.warn("Could not extract commit from '" + refSuffix + "'.");
				return null;
			}
			RepoPath remaining = p1.getSecond();
			CommitId commitId = p1.getFirst();
			return new Pair<RepoPath, ReviewAnchor>(
					remaining, ReviewAnchor.ofRef(RefName.of("refs/" +
							refstr), commitId));
		}

		// note/<2 chars>/<rest>/...: split like a commit ID and turned into the anchoring review
		// ID.
		if (prefix.equals(notePath)) {
			Pair<CommitId, RepoPath> pair = parseCommitAnchor(suffix);
			if (pair == null) {
				LOG.warn("Could not extract review ID from '" + path + "'.");
				return null;
			}
			ReviewAnchor anchor =
					ReviewAnchor.ofReview(ReviewId.fromCommit(pair.getFirst()));
			RepoPath remaining = pair.getSecond();
			if (remaining == null) {
				LOG.warn("Could not extract review ID from '" + path + "'.");
				return null;
			}
			return new Pair<RepoPath, ReviewAnchor>(remaining, anchor);
		}

		// global/<legacy ID>/...: the legacy ID is one segment, kept as it is.
		if (prefix.equals(globalPath)) {
			RepoPath globalPrefix = suffix.getFirstSegment();
			if (globalPrefix == null) {
				LOG.warn("Could not extract prefix from '" + suffix + "'.");
				return null;
			}
			RepoPath remaining = suffix.stripPrefix(globalPrefix);
			if (remaining == null) {
				LOG.warn("Could not extract anchor from '" + path + "'.");
				return null;
			}
			return new Pair<RepoPath, ReviewAnchor>(
					remaining, ReviewAnchor.ofLegacy(globalPrefix.getSegment()));
		}

		// Any other first segment is not a known scope.
		LOG.warn("Ignoring invalid anchor '" + prefix + "' of '" + suffix +
				"'.");
		return null;
	}

	/**
	 * Reads a commit ID that is split into two leading path segments and
	 * returns it together with the remaining path.
	 */
	private static @Nullable Pair<CommitId, RepoPath> parseCommitAnchor(
			@NotNull RepoPath path) {
		// For example, ab/cdef.../f/src gives the hex abcdef... and the remaining path f/src;
		// returns null when there are fewer than two segments or the joined text is not a commit
		// ID.
		RepoPath first = path.getFirstSegment();
		if (first == null) {
			return null;
		}
		RepoPath rest = path.skipSegment(first);
		RepoPath second = rest.getFirstSegment();
		if (second == null) {
			return null;
		}
		RepoPath remaining = rest.skipSegment(second);
		String hex = first.getPath() + second.getPath();
		if (!CommitIdConverter.isCommitId(hex)) {
			return null;
		}
		return new Pair<CommitId, RepoPath>(
				CommitIdConverter.parseCommitId(hex), remaining);
	}

	/**
	 * Collects the given commits that are not yet contained in the refs
	 * belonging to the given remote.
	 */
	private static Set<CommitId> findCommitsMergedIntoRemote(
			@NotNull RemoteName remoteName,
			@NotNull Collection<? extends CommitId> commitIds,
			@NotNull RepoConfig localRepo) throws GitException {
		// Every ref whose remote name matches remoteName becomes a remote tip, and each given
		// commit a local tip; the list the walker collects is returned as a set.
		final HistoryWalker walker = HistoryWalker.create(localRepo);
		for (RefName refName : RefUtil.listRefNamesOf(localRepo)) {
			if (RemoteName.matches(remoteName, refName.getRemoteName())) {
				walker.addRemote(localRepo.readRef(refName));
			}
		}
		for (CommitId commitId : commitIds) {
			walker.addLocal(commitId);
		}
		List<CommitId> commitIdList = new ArrayList<CommitId>();
		walker.collect(null, commitIdList, null, CommitFilter.DEFAULT);
		return new HashSet<CommitId>(commitIdList);
	}

	/**
	 * A head of a review database: the local head or a remote tracking head.
	 */
	public interface CommitRef {
		@NotNull CommitId getCommitId();
	}

	/** The local database head. */
	record CommitIdRef(@NotNull CommitId commitId) implements CommitRef {
		@Override
		public @NotNull CommitId getCommitId() {
			return commitId;
		}
	}

	/** The database head last fetched from or pushed to a remote. */
	record RemoteCommitRef(@NotNull RemoteName remote, @NotNull CommitId commitId) implements CommitRef {
		@Override
		public @NotNull CommitId getCommitId() {
			return commitId;
		}
	}

	/**
	 * The local database head and the remotes whose review database is fetched with it. (The
	 * pull-request view's ReviewState is another class.)
	 */
	public record ReviewState(@NotNull CommitId head, @NotNull Set<RemoteName> remotes) {
	}
}
