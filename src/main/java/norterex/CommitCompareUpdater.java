/*
 * Builds a loader that reads compare content for the model's selected commit file and hands it to
 * the model through a CommitCompareCallback. update() builds a CompareLoader from the file's
 * before and after paths and passes it to setState, which queues it only when that state has
 * changed.
 */
package norterex;

import java.util.Objects;

/**
 * Compares commit to its previous version.
 */
public class CommitCompareUpdater extends CompareUpdaterBase
{
    private static final Logger2 LOG = LogFactory.getLogger("deepgit.updating");

    private final UiContext options;

    private final PathResolver pathResolver;

    final LogViewOptions disposable;

    final BlameModel model;

    public CommitCompareUpdater(final BlameModel model, final PathResolver pathResolver, final Options options, final LogViewOptions disposable, final UiContext options2)
    {
        super(options);
        this.model = model;
        this.pathResolver = pathResolver;
        this.disposable = disposable;
        this.options = options2;
    }

    public void update()
    {
        if (!isActive())
            return;

        final CommitFile commitFile = model.getCommitFile();
        final CommitFile compareFile = model.getCompareFile();
        final CompareKey ckey = model.getCommitTarget();

        // Equal files, both null included, need no load.
        if (Objects.equals(commitFile, compareFile))
            return;

        // Stale content is cleared unless the commit target is complete, a commit file and blame
        // regions exist, and the target equals the log target.
        if (!ckey.isComplete() || commitFile == null || model.getBlameRegions() == null || !Objects.equals(model.getLogTarget(), ckey)) {
            model.setCompareContent(null, null);
            return;
        }

        final CommitPath beforePath = commitFile.getBeforePath();
        // A removed file has no after side to read.
        final CommitPath afterPath = commitFile.getChangeKind() != ChangeKind.REMOVAL ? commitFile.getAfterPath() : null;

        final LineMapping mapping = commitFile.getLineMapping();
        final ClientRequest commit = ckey.getCommit();

        LOG.info("Reading commit compare content for " + commitFile + " (beforeCommitPath=" + beforePath + ";afterCommitPath=" + afterPath + ")");

        final ContentContext contentOptions = new ContentContext(model.getDiffOptions(), model.getCharset());

        final CommitCompareCallback callback = new CommitCompareCallback(this);
        final ClientRequest revision = commit;
        final CompareLoader loader = new CompareLoader(commitFile, beforePath, afterPath, mapping, revision, model.getCharset(), pathResolver, contentOptions, callback, this.options);

        setState(commitFile, beforePath, afterPath, ckey.getExtra(), loader);
    }

    /**
     * Calls BlameModel.flushGuiQueue() before checking disposal; the callback relies on this too.
     */
    final boolean isActive()
    {
        BlameModel.flushGuiQueue();
        return !disposable.isDisposed();
    }
}
