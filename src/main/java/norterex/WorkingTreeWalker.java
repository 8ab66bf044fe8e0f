/*
 * Turns a collection of change records into a ChangeSet for one repository. Each walk call builds
 * a fresh walker, and visit runs per changed path, letting the resolver split it into a work-tree
 * part or an admin part. Work-tree paths become changes directly; admin paths go through
 * PathChangeFlags to mark index or head as changed, and paths below modules are followed into
 * nested submodule admin directories, with AdminPathCache remembering the directories found. The
 * PathMatch and PathChangeFlags fields are overwritten on every visit.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingTreeWalker extends TreeWalker2 {
	// Paths we could possibly handle more specifically in the work below
	static final RepoPath INDEX_FILE = RepoPath.parse("index");
	static final RepoPath HEAD_FILE = RepoPath.parse("HEAD");
	static final RepoPath HEAD_LOG = RepoPath.parse("logs/HEAD");
	static final RepoPath MODULES_DIR = RepoPath.parse("modules");
	static final RepoPath EXCLUDE_FILE = RepoPath.parse("info/exclude");
	static final RepoPath CONFIG_FILE = RepoPath.parse("config");
	static final RepoPath NORTEREX_CONFIG = RepoPath.parse("norterex.config");
	static final RepoPath REFS_DIR = RepoPath.parse("refs");
	static final RepoPath PACKED_REFS = RepoPath.parse("packed-refs");

	static final RepoPath MERGE_HEAD = RepoPath.parse("MERGE_HEAD");
	static final RepoPath CHERRY_PICK_HEAD = RepoPath.parse("CHERRY_PICK_HEAD");
	static final RepoPath REVERT_HEAD = RepoPath.parse("REVERT_HEAD");
	static final RepoPath REBASE_APPLY_DIR = RepoPath.parse("rebase-apply");
	static final RepoPath REBASE_MERGE_DIR = RepoPath.parse("rebase-merge");
	static final RepoPath BISECT_LOG = RepoPath.parse("BISECT_LOG");

	private static final RepoPath GITSVN_MODULES = RepoPath.parse(".gitsvnextmodules");
	private static final RepoPath SVN_GIT_FILE = RepoPath.parse("svn/.svngit");

	@NotNull
	public static ChangeSet walk(Collection paths, PathResolver resolver) {
		// Leaves reportSubmodules off, so index or head changes of a submodule add no change for
		// its path.
		return walk(paths, resolver, false);
	}

	@NotNull
	public static ChangeSet walk(Collection paths, PathResolver resolver, boolean reportSubmodules) {
		final WorkingTreeWalker walker = new WorkingTreeWalker(resolver, reportSubmodules);
		walker.walk((Collection<ChangeRecord>) paths);
		return walker.getResult();
	}

	public static void walkAdmin(@NotNull Path base, TreeVisitor... visitors) {
		final RepoPath adminBase = RepoPath.fromFileSystem(base, RepoConfig.DOT_GIT);
		TreeVisitor.visitAll(adminBase, ChangeKind.RECURSIVE, visitors);
	}

	// * * * i m p l e m e n t a t i o n

	private final PathMatch pathPair = new PathMatch();
	private final PathResolver resolver;
	private final boolean reportSubmodules;
	private final AdminPathCache adminCache;
	private final PathChangeFlags changeFlags;

	private WorkingTreeWalker(PathResolver resolver, boolean reportSubmodules) {
		this.resolver = resolver;
		this.reportSubmodules = reportSubmodules;
		this.adminCache = new AdminPathCache(resolver);
		this.changeFlags = new PathChangeFlags();
	}

	@Override
	protected void visit(@NotNull RepoPath path, @NotNull ChangeKind kind) {
		if (logger.isDebugEnabled()) {
			logger.debug("Checking path " + path + " [" + resolver.root.toString() + "]");
		}

		// A path the resolver cannot place is treated as changing the whole tree.
		if (!resolver.match(path, pathPair)) {
			addChange(RepoPath.ROOT, ChangeKind.RECURSIVE);
			return;
		}

		final RepoPath gpath = pathPair.workPath;
		final RepoPath spath = pathPair.adminPath;
		final RepoPath submodulePath = pathPair.submodulePath;

		// Work tree content: the work path is neither a .git entry nor anything below a nested
		// .git directory. PathMatch allows only one of the two paths, so spath must be null here.
		if (gpath != null && !gpath.getName().equals(RepoConfig.DOT_GIT.getName())
				&& !gpath.getPathString().contains("/" + RepoConfig.DOT_GIT.getName() + "/")) {
			Assertions.assertTrue(spath == null);

			// A recursive change of the work-tree root also marks index and head as changed.
			if (gpath.isRoot() && kind == ChangeKind.RECURSIVE) {
				addChange(RepoPath.ROOT, ChangeKind.RECURSIVE);
				markIndexChanged();
				markHeadChanged();
			} else if (gpath.equals(GITSVN_MODULES)) {
				// A change to .gitsvnextmodules is reported as a recursive change of the submodule
				// it belongs to.
				addChange(submodulePath, ChangeKind.RECURSIVE);
			} else if (gpath.getName().equals(".gitignore")) {
				// An ignore file can affect every entry beside and below it, so a change to
				// a/b/.gitignore becomes a recursive change of a/b.
				addChange(gpath.getParent(), ChangeKind.RECURSIVE);
			} else {
				addChange(gpath, kind);
			}
			return;
		}

		// Reached when the work path is, or lies below, a .git entry, as in a nested repository
		// inside the work tree.
		if (spath == null) {
			final RepoPath relPath = path.stripPrefix(Assertions.notNull(gpath));
			if (relPath != null && relPath.equals(RepoConfig.DOT_GIT)) {
				return;
			}

			RepoPath adminBase = null;
			// The first prefix named .git that getPrefixes yields becomes the admin base; for
			// sub/.git/HEAD with base sub/.git, HEAD is applied as an admin change of submodule
			// sub.
			for (RepoPath segment : (List<RepoPath>) PathUtils2.getPrefixes(path)) {
				if (segment.getName().equals(RepoConfig.DOT_GIT.getName())) {
					adminBase = segment;
					break;
				}
			}
			if (adminBase == null) {
				logger.warn("Admin path " + path + " not located below root.");
				return;
			}

			applyChange(gpath.relativeTo(adminBase), kind, adminBase.getParent());
		} else if (SVN_GIT_FILE.isPrefixOf(spath)) {
			// changes below this file are not reported
		} else {
			// Paths below modules are additionally followed to the submodule owning them, starting
			// with both the virtual and the local admin path at the root.
			applyChange(spath, kind, submodulePath);

			if (MODULES_DIR.isPrefixOf(spath)) {
				RepoPath modulesPath = spath.relativeTo(MODULES_DIR);
				visitSubmodule(spath, kind, RepoPath.ROOT, RepoPath.ROOT, modulesPath);
			}
		}
	}

	private void applyChange(@NotNull RepoPath path, @NotNull ChangeKind kind, @NotNull RepoPath submodulePath) {
		changeFlags.classify(path, kind);

		if (changeFlags.resetIndex || changeFlags.resetHead) {
			applyAdminFlags(changeFlags.resetIndex, changeFlags.resetHead, submodulePath);
		}

		if (changeFlags.excludeChanged) {
			// Changed excludes may affect everything
			addRecord(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE));
		}
	}

	/**
	 * Maps a change below modules to the submodule that owns it. Candidate directories from
	 * localAdminPath down to adminPath are tried shallowest first, so the shallowest existing one
	 * wins; the rest of the path is classified and reported against the submodule's virtual path,
	 * and recursion continues with the found directory as the new local base.
	 */
	private void visitSubmodule(@NotNull RepoPath path, @NotNull ChangeKind kind, @NotNull RepoPath virtualPath, @NotNull RepoPath localAdminPath,
	                            @NotNull RepoPath adminPath) {
		RepoPath pathSM = path.relativeTo(MODULES_DIR);

		List adminSegments = segmentsBetween(localAdminPath, adminPath);
		RepoPath remoteAdminPath = adminCache.resolveAdmin(adminSegments, virtualPath);
		if (remoteAdminPath == null) {
			// That's unexpected, but we cannot propagate anything more specific then
			logger.warn("Could not determine submodule admin path for " + adminPath + " from " + resolver.getRoot() + " -- considering everything as changed.");
			addRecord(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE));
			return;
		}
		if (remoteAdminPath.equals(localAdminPath)) {
			// This defensive check protects us against an endless loop.
			return;
		}

		// The admin path relative to a local modules directory
		RepoPath relAdminPath = remoteAdminPath.relativeTo(localAdminPath.isRoot() ? localAdminPath : RepoPath.join(localAdminPath, MODULES_DIR));
		// pathVirt is the submodule's location in the top-level work tree, built by appending each
		// level's admin path to the parent's virtual path.
		RepoPath pathVirt = RepoPath.join(virtualPath, relAdminPath);

		RepoPath pathSMA = pathSM.relativeTo(relAdminPath);

		changeFlags.classify(pathSMA, kind);

		if (changeFlags.excludeChanged) {
			// Changed excludes may affect everything within the submodule
			addRecord(new ChangeRecord(pathVirt, ChangeKind.RECURSIVE));
		} else if (changeFlags.resetIndex || changeFlags.resetHead) {
			addRecord(new ChangeRecord(pathVirt, ChangeKind.SHALLOW));
		}
		if (changeFlags.submoduleChanged) {
			addRecord(new ChangeRecord(pathVirt, ChangeKind.SHALLOW));
			// adminPath stays the full path, so the next level's candidates start just below
			// remoteAdminPath; the equality check above stops a level that resolves to itself.
			visitSubmodule(pathSMA, kind, pathVirt, remoteAdminPath, adminPath);
		}
	}

	/**
	 * Index and head flags only count for the top-level repository; for a submodule they collapse
	 * into one shallow change of its path, and only when reportSubmodules is set.
	 */
	private void applyAdminFlags(boolean indexChanged, boolean headChanged, @NotNull RepoPath path) {
		if (path.isRoot()) {
			if (indexChanged) {
				markIndexChanged();
			}
			if (headChanged) {
				markHeadChanged();
			}
			return;
		}

		if (!reportSubmodules) {
			return;
		}

		// Report the submodule path itself as changed
		addChange(path, ChangeKind.SHALLOW);
	}

	/**
	 * Lists every path from just below parent down to child, shallowest first: parent ROOT and
	 * child a/b/c give a, a/b, a/b/c. Equal paths give an empty list.
	 */
	private static List segmentsBetween(@NotNull RepoPath parent, @NotNull RepoPath child) {
		Assertions.assertTrue(parent.isPrefixOf(child));

		List intermediateSegments = new ArrayList();
		RepoPath segment = child;
		while (!segment.equals(parent)) {
			intermediateSegments.add(segment);
			segment = segment.getParent();
		}
		Collections.reverse(intermediateSegments);
		return intermediateSegments;
	}

	@Nullable
	static RepoPath findAdminDir(@NotNull Path root, @NotNull List paths) {
		for (RepoPath adminSlice : (List<RepoPath>) paths) {
			if (java.nio.file.Files.isDirectory(root.resolve(RepoPath.append(MODULES_DIR, adminSlice.toNative()).toNative()))) {
				return adminSlice;
			}
		}
		return null;
	}
}
