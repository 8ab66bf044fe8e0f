/*
 * Caches blame tables per node and option set. createTarget opens a client environment only long
 * enough to resolve the commit and build the blame start. load runs a BlameGenerator in its own
 * environment, attaches commit details to the table's versions and stores the resulting
 * BlameSource, which getBlameSource later looks up and flush drops. The map is guarded by this
 * object's monitor, while generation runs outside it.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame data of the Investigate view: generates the blame of a node ({@link BlameGenerator})
 * for the options it is asked with, and keeps it until it is flushed.
 */
public final class DataModel {
    /**
     * The cache's lookup key; as a record it compares all five parts by equals, so the same node
     * with another charset or diff mode is a separate entry.
     */
    private record Key(BlameCache node, boolean showWhitespace, boolean innerline, Charset charset, DiffMode diffMode) {
    }

    private final ServiceLocator services;
    private final GitEnvironment environment;
    private final UiContext uiContext;
    /**
     * Filled only by load and emptied by flush; it is read and written under the monitor of this.
     */
    private final Map<Key, BlameSource> sources = new HashMap<>();

    public DataModel(@NotNull ServiceLocator services, @NotNull GitEnvironment environment, @NotNull UiContext uiContext) {
        this.services = services;
        this.environment = environment;
        this.uiContext = uiContext;
    }

    /** The blame generated for the node with these options, null while there is none. */
    @Nullable
    public synchronized BlameSource getBlameSource(@NotNull BlameCache node, boolean showWhitespace, boolean innerline,
                                                   @NotNull Charset charset, @NotNull DiffMode diffMode) {
        // A fresh Key equals the stored one when all parts match, so no key instance has to be
        // kept.
        return sources.get(new Key(node, showWhitespace, innerline, charset, diffMode));
    }

    /** Drops the generated blames. */
    public synchronized void flush() {
        sources.clear();
    }

    public static boolean isSameSource(@NotNull BlameSource first, @NotNull BlameSource second) {
        // Compares identity, not equality: each load builds a new BlameSource, so a reloaded blame
        // counts as different even for the same key.
        return first == second;
    }

    /** The start of a blame of the file version in the view's repository. */
    @NotNull
    public BlameTarget createTarget(@NotNull RepoPath path, @Nullable CommitId commitId) throws GitException {
        try (ClientEnvironment env = services.openEnvironment(environment, uiContext)) {
            final RefCommits refCommits = new RefCommits(env.getRepoConfig().getRepository());
            // Without a commit id, the blame starts from the repository's head commit.
            final CommitPath revision = new CommitPath(commitId != null ? commitId : refCommits.getHeadId(), path);
            final BlameStart start = BlameGenerator.create(new ClientRequest(environment.getPath()), revision, null, refCommits);
            return new BlameTarget(start.cache(), start.target());
        }
    }

    /**
     * Generates the blame of the target's node for the options of the position (runs in the
     * background), keeps and returns it.
     */
    @NotNull
    public BlameSource load(@NotNull BlameTarget target, @NotNull BlameContext context, @NotNull Charset charset,
                            @NotNull DiffMode diffMode, @NotNull CommitFilter filter) throws GitException {
        final BlameCache node = target.getNode();
        final AtomicReference<BlameResult> result = new AtomicReference<>();
        try (ClientEnvironment env = services.openEnvironment(environment, uiContext)) {
            final RefCommits refCommits = new RefCommits(env.getRepoConfig().getRepository());
            // Whitespace is ignored exactly when the context does not show it.
            final BlameGenerator generator = new BlameGenerator(node, node.target().getCommitId(), true,
                    ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPT_FOR_ADDITION_IN_MERGE, !context.showWhitespace(), charset);
            generator.setSkipEmptyLines(context.skipEmptyLines());
            final WorkingTreeStore store = StoreFactory.getInstance().getStore(refCommits.getRepository().getDirectory().toPath());
            generator.generate(refCommits, store, new ResultListener() {
                @Override
                public void onResult(@NotNull BlameResult blameResult, @NotNull BlamePhase phase, int step, int steps,
                                     @NotNull Map<CommitId, LogEntry> logEntries) {
                    // Each call overwrites the previous one, so after generate only the last
                    // delivered result remains.
                    result.set(blameResult);
                }

                @Override
                public void onStatus(@NotNull String status) {
                }
            }, filter);
        }
        // Fails through Assertions.notNull if generate returned without delivering any result.
        final BlameTable table = Assertions.notNull(result.get()).getTable();
        for (BlameVersion version : table.getVersions()) {
            final LogEntry entry = result.get().getLogEntries().get(version.getRevision().getCommitId());
            // Versions whose commit has no log entry keep no commit info.
            if (entry != null) {
                version.setInfo(CommitInfoFactory.create(entry.details(), null));
            }
        }
        final BlameSource source = new BlameSource(node, table);
        // Only the put is locked, so a long generation does not block getBlameSource or flush. A
        // flush during generation does not remove this entry, since the entry is added afterwards.
        synchronized (this) {
            sources.put(new Key(node, context.showWhitespace(), context.innerline(), charset, diffMode), source);
        }
        return source;
    }
}
