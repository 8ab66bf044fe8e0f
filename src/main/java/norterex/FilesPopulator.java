/*
 * Queues a loader for the changed files of the model's log target and writes the result to the
 * model through a FilesCallback. currentKey holds the key whose load is in flight. It is set under
 * this object's lock before submitting and cleared by FilesTask when the load ends, so repeated
 * update() calls for one key queue only once.
 */
package norterex;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Updates files for commit.
 */
public class FilesPopulator
{
    private static final Logger2 LOG = LogFactory.getLogger("deepgit.updating");

    private final TaskRunner loader;

    private final UiContext options;
    private final PathResolver pathResolver;

    private final LogViewOptions disposable;
    final BlameModel model;

    @Nullable
    CompareKey currentKey;

    public FilesPopulator(final BlameModel model, final PathResolver pathResolver, final Options options, final LogViewOptions disposable, final UiContext options2)
    {
        this.model = model;
        this.pathResolver = pathResolver;
        this.disposable = disposable;
        this.loader = new QueuedTaskRunner(options);
        this.options = options2;
    }

    public void update()
    {
        if (!isActive())
            return;

        final CompareKey key = model.getLogTarget();
        final CompareKey ckey = model.getCommitTarget();
        final CompareKey currentKey;
        // Read under the lock because FilesTask clears it when the load ends.
        synchronized (this) {
            currentKey = this.currentKey;
        }

        // Nothing to do when the log and commit targets already agree and no other load is in
        // flight.
        if (Objects.equals(key, ckey) && (currentKey == null || Objects.equals(key, currentKey)))
            return;

        if (!key.isComplete() || model.getBlameRegions() == null) {
            // An incomplete target or missing blame clears the files under an all-null key.
            model.setCommitFiles(new CompareKey(null, null, null), null, new ArrayList<>());
            return;
        }

        // This key is already loading.
        if (Objects.equals(currentKey, key))
            return;

        LOG.info("Populating files for " + key);

        synchronized (this) {
            this.currentKey = key;
        }

        final ContentContext contentOptions = new ContentContext(model.getDiffOptions(), model.getCharset());

        final FilesCallback callback = new FilesCallback(this, key);
        // isComplete above guarantees that commit and path are non-null here.
        final ClientRequest revision = Assertions.notNull(key.getCommit());
        final CommitId path = Assertions.notNull(key.getPath());
        final FilesLoader loader = new FilesLoader(revision, path, null, contentOptions, pathResolver, callback, disposable, options);

        this.loader.submit(new FilesTask(this, loader));
    }

    public void cancel()
    {
        loader.cancel();
    }

    private boolean isActive()
    {
        BlameModel.flushGuiQueue();
        return !disposable.isDisposed();
    }
}
