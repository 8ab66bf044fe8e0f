package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds where a path came from between two trees, with git's rename and copy detection.
 */
public final class RenameDetector2 {
    /** Files larger than this many bytes are not compared for renames (core.jgit.similarityFileSizeLimit). */
    private static volatile int fileSizeLimit = 1000000;
    /** The largest sources x destinations matrix the inexact rename search builds (core.jgit.rename.maxMatrixSize). */
    private static volatile int exactRenameMaxMatrixSize = 100000000;

    private final Repository repository;

    private RenameDetector2(@NotNull Repository repository) {
        this.repository = repository;
    }

    public static void setFileSizeLimit(int bytes) {
        fileSizeLimit = bytes;
    }

    public static void setExactRenameMaxMatrixSize(int size) {
        exactRenameMaxMatrixSize = size;
    }

    @NotNull
    public static RenameDetector2 create(@NotNull RefCommits commits) {
        return new RenameDetector2(commits.getRepository());
    }

    /**
     * Returns the rename or copy whose new path is path, or null when path was not renamed or
     * copied from oldTree to newTree.
     */
    @Nullable
    public DetectedRename detect(@NotNull RevTree oldTree, @NotNull RevTree newTree, @NotNull RepoPath path) {
        if (!new RenameDetectionEnabledProp().getValue()) {
            return null;
        }
        try (TreeWalk walk = new TreeWalk(this.repository)) {
            walk.setRecursive(true);
            walk.addTree(oldTree);
            walk.addTree(newTree);
            final RenameDetector detector = newDetector(this.repository);
            detector.addAll(DiffEntry.scan(walk));
            final List<DiffEntry> entries = detector.compute();
            for (DiffEntry entry : entries) {
                final DiffEntry.ChangeType type = entry.getChangeType();
                if ((type == DiffEntry.ChangeType.RENAME || type == DiffEntry.ChangeType.COPY)
                        && entry.getNewPath().equals(path.getPathString())) {
                    return new DetectedRename(RepoPath.parse(entry.getOldPath()), null, entry.getScore(),
                            type == DiffEntry.ChangeType.COPY);
                }
            }
            return null;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * A detector with the limits and the similarity threshold the settings give. JGit limits the
     * files per side for its content comparison; the matrix is that limit squared.
     */
    @NotNull
    static RenameDetector newDetector(@NotNull Repository repository) {
        final RenameDetector detector = new RenameDetector(repository);
        detector.setBigFileThreshold(fileSizeLimit);
        detector.setRenameLimit(Math.min((int) Math.sqrt(exactRenameMaxMatrixSize), new RenameContentFileLimitProp().getValue()));
        final int threshold = new RenameSimilarityThresholdProp().getValue();
        if (threshold >= 0) {
            detector.setRenameScore(threshold);
        }
        return detector;
    }

    /** The changes with renames paired as the settings ask; as they are while rename detection is off. */
    @NotNull
    static List<DiffEntry> pairRenames(@NotNull Repository repository, @NotNull List<DiffEntry> changes) throws IOException {
        if (!new RenameDetectionEnabledProp().getValue()) {
            return changes;
        }
        final RenameDetector detector = newDetector(repository);
        detector.addAll(changes);
        return detector.compute();
    }

    /**
     * Finds renames and copies among collected changes (additions and deletions) against one
     * parent, with git's rename detection.
     */
    @NotNull
    public RenameSet detect(@NotNull List<? extends DiffEntry> changes, @NotNull ChangeListener listener) {
        if (!new RenameDetectionEnabledProp().getValue()) {
            return new RenameSet();
        }
        final RenameDetector detector = newDetector(this.repository);
        for (DiffEntry change : changes) {
            if (change.getChangeType() == DiffEntry.ChangeType.ADD || change.getChangeType() == DiffEntry.ChangeType.DELETE)
                detector.add(change);
        }
        final RenameSet result = new RenameSet();
        try {
            for (DiffEntry entry : detector.compute()) {
                final DiffEntry.ChangeType type = entry.getChangeType();
                if (type == DiffEntry.ChangeType.RENAME || type == DiffEntry.ChangeType.COPY) {
                    final RepoPath source = RepoPath.parse(entry.getOldPath());
                    result.add(source, RepoPath.parse(entry.getNewPath()),
                            new DetectedRename(source, null, entry.getScore(), type == DiffEntry.ChangeType.COPY));
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return result;
    }
}
