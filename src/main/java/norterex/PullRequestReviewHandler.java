/*
 * Turns the review entries stored in a repository into pull requests, per-commit comments and
 * per-file comment threads, and serves them to the log, the details view, the preview and the
 * menus. loadPullRequests builds one ReviewState per environment and stores it in
 * repositoryStates. Nearly every other method first fetches that state through getRepositoryState
 * and returns an empty, null or false result when there is no state or the review context is
 * unavailable. Rendering methods read pull requests, line comments and threads from the state,
 * while the comment actions open dialogs or run jobs. The includeDrafts flag, guarded by the
 * handler's own lock, filters draft pull requests, and changing it fires the secondary listeners;
 * a completed load fires the primary ones.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides pull requests and review comments of a repository: version markers in the log, the rendering of pull
 * requests and comments in the details, comment threads in the preview and the actions to add, edit, reply to and
 * delete comments.
 */
public class PullRequestReviewHandler implements LocationHandler, ReviewContributor {

    /**
     * Shared logger. buildThreads warns through it about replies that cannot be attached, and
     * buildPullRequests dumps the sorted list at debug level.
     */
    private static final Logger2 LOG = LogFactory.getLogger("norterex.review");
    /**
     * One tab descriptor shared by all instances. contributeToRender attaches it to every
     * pull-request ref, and getTabFor hands it out only for this handler's own key.
     */
    private static final PullRequestSource PULL_REQUESTS_TAB = PullRequestSource.create("Pull Requests", "review-prs://", true);
    private static final TextFitter textFitter = TextFitter.INSTANCE;
    /**
     * Read once when the class loads. When true, paintComment prefixes each painted comment with
     * its id in parentheses.
     */
    private static final boolean showCommentIds = Defaults.getBoolean("review.comment.showId", false);

    private final RepositoryStateStore repositoryStates;
    private final LogGraphSource pullRequestSource;
    private final CommentDrawer commentDrawer;
    /**
     * Compared by identity in getTabFor, so only the key created by this instance selects the
     * pull-request tab.
     */
    private final TabKey reviewKey;
    /**
     * Fired after each load that reaches the notification step; listeners added through
     * addChangeListener are held here.
     */
    private final ChangeNotifier listeners;
    /**
     * Fired when the draft setting changes. Its lock is separate from the handler's own monitor.
     */
    private final ChangeNotifier secondaryListeners;

    /**
     * Package-visible. Its availability gates every lookup in getRepositoryState, and it supplies
     * date formats, dialogs and rendering settings.
     */
    final ReviewContext context;
    final ReviewHost repositoryAccess;

    /**
     * Written under the handler's monitor in setIncludeDrafts; getDisplayItems and
     * contributeToRender use it to decide whether drafts are shown.
     */
    private boolean includeDrafts;
    /**
     * Set from outside through setNavigator; handleLink uses it to move the selection to a chosen
     * version.
     */
    private RevelationListener navigator;

    /**
     * Builds the items for the given pull requests, reusing the items of the previous set.
     *
     * <p>Drafts that are neither active nor stale are left out unless {@code visible} is set. Sort order: draft,
     * active, stale, reviewed, mine, source branch, target branch, update time.</p>
     */
    public static List<PullRequestItem> buildPullRequests(@NotNull PullRequests pullRequests,
                                                          @NotNull Set<ReviewItem> previous, RenderContext ctx, boolean visible) {
        // first, collect the already existing items
        Map<ReviewId, PullRequestItem> old = new HashMap<>();
        // Items are keyed by pull request id, so an item survives a reload as long as its pull
        // request keeps the same id. Items of other types in previous are ignored.
        for (ReviewItem item : previous) {
            if (item instanceof PullRequestItem) {
                PullRequestItem entry = (PullRequestItem) item;
                old.put(entry.getPullRequest().getId(), entry);
            }
        }

        // second, filter out drafts unless they are visible
        Collection<PullRequest> prs = new ArrayList<>(pullRequests.getPullRequests(true));
        // The filter applies only when visible is false: a draft that is neither active nor stale
        // is dropped, while a stale or active draft stays. With visible true nothing is removed.
        prs.removeIf(pr -> !visible && pr.isDraft() && !pr.isActive() && !pr.isStale());
        // third, sort
        List<PullRequest> open = ListUtil.sortedCopy(prs, (pr1, pr2) -> {
            // The draft comparison is negated, so drafts order in the opposite direction to the
            // other flags. Each later key only breaks ties left by the earlier ones.
            int ret = -VersionCompare.compare(pr1.isDraft(), pr2.isDraft());
            if (ret != 0) return ret;

            ret = VersionCompare.compare(pr1.isActive(), pr2.isActive());
            if (ret != 0) return ret;

            ret = VersionCompare.compare(pr1.isStale(), pr2.isStale());
            if (ret != 0) return ret;

            ret = VersionCompare.compare(pr1.isReviewed(), pr2.isReviewed());
            if (ret != 0) return ret;

            ret = VersionCompare.compare(pr1.isMine(), pr2.isMine());
            if (ret != 0) return ret;

            // Branches compare by short name, source branch before target branch.
            ret = VersionCompare.compare(pr1.getSourceBranch().getShortName(), pr2.getSourceBranch().getShortName());
            if (ret != 0) return ret;

            ret = VersionCompare.compare(pr1.getTargetBranch().getShortName(), pr2.getTargetBranch().getShortName());
            if (ret != 0) return ret;

            // The last tie-breaker is the update time in milliseconds, passed to VersionCompare as
            // raw Comparable values.
            return VersionCompare.compare((Comparable) pr1.getUpdate().getTimestamp().getMillis(), (Comparable) pr2.getUpdate().getTimestamp().getMillis());
        });

        // The guard avoids building one log string per pull request when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Pull requests:");
            for (PullRequest pr : open) {
                LOG.debug(pr.getId() + ";" + pr.getSourceBranch() + ";" + pr.getTargetBranch() + ";" + pr.getUpdate() + ";" + pr.getStatus());
            }
        }

        // fourth, consolidating old entries and the replies attached to them
        List<PullRequestItem> prItems = new ArrayList<>();
        for (PullRequest pr : open) {
            // A known id reuses the old item and refreshes it with the new pull request; an
            // unknown id gets a fresh item bound to ctx.
            PullRequestItem entry = old.get(pr.getId());

            if (entry == null) {
                entry = new PullRequestItem(pr, ctx);
            } else {
                entry.update(pr);
            }

            prItems.add(entry);
            // Reply items are rebuilt from scratch on every call and replace whatever the reused
            // item held before.
            List<ReplyItem> replies = new ArrayList<>();
            for (ReviewReply reply : pr.getReplies()) {
                replies.add(new ReplyItem(reply, pr, ctx));
            }
            entry.setReplies(replies);
        }

        return prItems;
    }

    public PullRequestReviewHandler(@NotNull ReviewContext context, @NotNull RepositoryStateStore repositoryStates,
                                    @NotNull LogGraphSource pullRequestSource, @NotNull ReviewHost repositoryAccess,
                                    @NotNull ViewFactory viewFactory) {
        // Each handler creates its own tab key and its own pair of notifiers. The comment drawer
        // shares the host access and the review context passed in.
        this.reviewKey = new PullRequestTabKey();
        this.listeners = new ChangeNotifier();
        this.secondaryListeners = new ChangeNotifier();

        this.context = context;
        this.repositoryStates = repositoryStates;
        this.pullRequestSource = pullRequestSource;
        this.repositoryAccess = repositoryAccess;
        this.commentDrawer = new CommentDrawer(repositoryAccess, this.context, viewFactory);
    }

    @Override
    @Nullable
    public LocationHandler forLocation(@NotNull GitEnvironment environment) {
        // The same handler serves every environment; the per-environment data lives in
        // repositoryStates.
        return this;
    }

    @Override
    public final boolean applyCommentChange(@NotNull CommitGraphLayout layout, boolean active) {
        ReviewActionContext ctx = ReviewActionContext.of(layout.getEnvironment(), layout.getLayoutSettings());
        ReviewState state = repositoryStates.get(ctx.getEnvironment());
        // The change is applied only when the layout is active and a state was loaded for its
        // environment. The active flag is returned unchanged either way.
        if (active && state != null) {
            state.applyChange(layout);
        }
        return active;
    }

    /**
     * Loads the pull requests and review comments of the repository and notifies the listeners.
     */
    @Override
    public boolean loadPullRequests(@NotNull NodeCacheEntry entry, @NotNull RepoConfig repo, boolean force, boolean active) {
        // When the review context is unavailable, nothing is loaded and, unlike the later paths,
        // no listener is notified.
        if (!context.getAvailability().isAvailable()) {
            return false;
        }

        ReviewDatabase database = ReviewDatabase.open(repo);
        // Without a review database the load counts as inactive, but the listeners are still fired
        // below.
        active &= (database != null);

        if (database != null) {
            // Filled only after it has been passed to the new ReviewState, in the version loop
            // further down.
            Set<CommitId> pathsOfInterest = new HashSet<>();
            final ReviewState state;
            try {
                Identity identity = repo.getDefaultIdentity();
                // All local review entries are read. The two extract calls below remove the
                // entries they claim from this collection.
                Collection<ReviewEntry> reviews = ReviewDatabase.collectLocalEntries(null, null, null, Collections.emptySet(), null, repo);
                ReviewUsers users = ReviewUsers.fromConfig(repo);
                MentionContext mentionContext = new MentionContext(users);
                Set<HeadState> heads = new HashSet<>();
                Map<RefName, CommitId> refs = entry.getRefs();
                for (RefName name : refs.keySet()) {
                    heads.add(new HeadStateImpl(refs.get(name), name));
                }

                Set<ReviewEntry> collected = new HashSet<>();
                // Order matters here. Pending comments are pulled out first, then replies are
                // matched against the ids of those pending entries. Both are removed from reviews,
                // so only the entries left over become review comments.
                collected.addAll(extractPendingComments(reviews));
                collected.addAll(extractReplies(reviews, collected));
                PullRequests pullRequests = PullRequests.create(collected, identity, heads, repo);

                // Comments without a location become per-commit line comments; comments with a
                // location and a path become file threads.
                Set<ReviewComment> comments = toCommentSet(reviews);
                Map<CommitId, List<VersionComment>> lineComments = groupByFile(comments, users, identity, mentionContext);
                ReviewThreads threads = buildThreads(comments, users, identity, mentionContext);

                state = new ReviewState(database, pullRequests, pathsOfInterest, lineComments, threads, mentionContext);

                for (PullRequest pullRequest : pullRequests.getPullRequests(true)) {
                    // only the first available version is added to the commits of interest
                    boolean requireCommit = true;
                    // Source ids are scanned before target ids. Example: sources [a, b] where a is
                    // absent and b is present, and targets [c] where c is present. b becomes the
                    // one commit of interest, while b and c each get a VersionEntry.
                    for (CommitId id : ListUtil.concat(pullRequest.getSourceIds(), pullRequest.getTargetIds())) {
                        if (repo.hasCommit(id)) {
                            if (requireCommit) {
                                requireCommit = false;
                                pathsOfInterest.add(id);
                            }

                            // requireCommitInfo is reached only for ids that hasCommit has just
                            // confirmed.
                            CommitInfo info = repo.requireCommitInfo(id);
                            state.putVersion(id, new VersionEntry(pullRequest, info));
                        }
                    }
                }

                // The new state becomes visible to the other methods only after all versions are
                // registered.
                repositoryStates.put(entry.getEnvironment(), state);
            } catch (GitException x) {
                // A failed load skips the put above, so any state stored earlier for this
                // environment stays in place, and the load is reported as inactive.
                active = false;
                LOG.error(x.getMessage(), x);
            }
        }

        // Listeners are fired under the notifier's lock, the same lock registerListener takes, so
        // a registration cannot interleave with a notification.
        synchronized (listeners) {
            listeners.fire(this);
        }

        return active;
    }

    @Override
    public void contributeToRender(@NotNull NodeCacheEntry entry, @NotNull ChangeListener2 store) {
        // Each annotation that is a VersionEntry adds a ref to the pull-request tab. This happens
        // only if its commit is a visible version of that pull request, and a draft pull request
        // adds refs only while drafts are included.
        ReviewState state = getRepositoryState(entry.getEnvironment());
        if (state == null) return;

        Map<CommitId, Annotation> comments = state.getComments();
        for (CommitId id : comments.keySet()) {
            Annotation annotation = comments.get(id);
            if (!(annotation instanceof VersionEntry)) continue;

            PullRequest pr = ((VersionEntry) annotation).getPullRequest();
            if (!isVisibleVersion(pr, id, state)) continue;
            if (pr.isDraft() && !includeDrafts) continue;

            LinkAction action = PullRequestLinks.forPullRequest(pr);
            store.addRef(action, id, PULL_REQUESTS_TAB, true, null);
        }
    }

    @Override
    public @Nullable LinkAction getActionLinks(@NotNull GitEnvironment environment, @NotNull ReviewItem item) {
        // Only pull-request items have links; every other item yields null.
        if (item instanceof PullRequestItem) {
            return PullRequestLinks.forPullRequest(((PullRequestItem) item).getPullRequest());
        }
        return null;
    }

    @Override
    public @Nullable PullRequestSource getTabFor(@NotNull GitEnvironment environment, @NotNull TabKey key) {
        return key == reviewKey ? PULL_REQUESTS_TAB : null;
    }

    @Override
    public @NotNull List<? extends ReviewItem> getDisplayItems(@NotNull GitEnvironment environment,
                                                               @NotNull Set<ReviewItem> old,
                                                               @NotNull RefDatabase refs,
                                                               @NotNull Set<ReviewItem> processing) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) return Collections.emptyList();

        // includeDrafts is read under the same lock that setIncludeDrafts writes it with.
        synchronized (this) {
            return buildPullRequests(state.getPullRequests(), old, state.getRenderContext(), includeDrafts);
        }
    }

    @Override
    public void clearHighlights(@NotNull BranchView view) {
        for (BranchItem branch : view.getBranches()) {
            branch.extractRefs(Collections.emptyList());
        }
    }

    @Override
    public void contributeSelection(@NotNull GitEnvironment environment, @NotNull List<ReviewItem> items,
                                    @NotNull ItemCollector collector) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return;
        }

        for (ReviewItem item : items) {
            if (item instanceof PullRequestItem) {
                // Only pull-request items are collected, all under this handler's single tab key.
                collector.add(reviewKey, item);
            }
        }
    }

    @Override
    public @NotNull List<ReviewItem> getAllItems(@NotNull GitEnvironment environment) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return Collections.emptyList();
        }

        Map<CommitId, List<VersionComment>> lineComments = state.getLineComments();
        ReviewThreads threads = state.getThreads();
        List<ReviewItem> ret = new ArrayList<>();

        // Line comments come first, then the thread comments of every commit and path. The result
        // is one flat list with no group items.
        for (CommitId id : lineComments.keySet()) {
            ret.addAll(lineComments.get(id));
        }

        for (CommitId id : threads.getLines()) {
            for (RepoPath path : threads.getPaths(id)) {
                ret.addAll(threads.getThreads(id, path));
            }
        }

        return ret;
    }

    @Override
    public @NotNull List<CommentObject> getItemsForLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return Collections.emptyList();
        }

        // Copied into a new list because getCommentsForLine may return an unmodifiable one.
        // Threads, if any, are appended after the line comments as one ItemGroup.
        List<CommentObject> data = new ArrayList<>(getCommentsForLine(commitId, state));

        List<CommentObject> extras = getVersionItems(environment, commitId);
        if (extras.size() > 0) {
            data.add(new ItemGroup(extras));
        }

        return data;
    }

    @Override
    public synchronized void renderLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId, @NotNull MessageSink sink) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return;
        }

        PullRequests pullRequests = state.getPullRequests();
        RenderContext ctx = state.getRenderContext();

        // Every pull request that lists this commit among its source or target ids is rendered,
        // each followed by its replies with a blank line before each one.
        for (PullRequest pr : getPullRequestsForFile(commitId, pullRequests)) {
            renderPullRequest(environment, pr, sink, commitId, ctx);

            for (ReviewReply reply : pr.getReplies()) {
                sink.newLines(2);
                renderReply(reply, sink, ctx);
            }
        }

        List<VersionComment> others = getCommentsForLine(commitId, state);
        if (others.isEmpty()) {
            return;
        }

        // A comment's body is rendered below its header only when renderIfMatching reports that it
        // wrote that header.
        for (VersionComment comment : others) {
            sink.newLines(2);
            if (Formatting.renderIfMatching(comment, sink, context.getFormats().getDateFormat(),
                    DisplayWrapper.FONT, DisplayWrapper.COLOR)) {
                sink.newLines(1);
                comment.render(sink);
            }
        }
    }

    public @NotNull List<CommentObject> getVersionItems(@NotNull GitEnvironment environment, @NotNull CommitId commitId) {
        ReviewState state = getRepositoryState(environment);
        return state == null ? Collections.emptyList() : getThreadsForLine(commitId, state);
    }

    @Override
    public @Nullable String getCommentLink(@NotNull GitEnvironment environment, @NotNull CommentObject object) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return null;
        }

        if (!(object instanceof CommentRef)) {
            return null;
        }

        CommentRef ref = (CommentRef) object;
        ReviewComment comment = ref.getComment();
        // The link is the URL carried by the comment's review id. Objects that are not CommentRef
        // have no link.
        return comment.getId().getUrl();
    }

    @Override
    public boolean hasLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        // Any commit counts as having a line once a state is loaded.
        return true;
    }

    @Override
    public boolean toggleLine(@NotNull GitEnvironment environment, @NotNull CommitId commitId) {
        if (getRepositoryState(environment) == null) {
            return false;
        }

        // Opens the add-comment dialog for the whole commit, with no path and no line.
        addComment(commitId, null, null, environment);
        return true;
    }

    @Override
    public @NotNull List<? extends LoggingInit> getRowActions(@NotNull GitEnvironment environment, @NotNull Commit commit) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return Collections.emptyList();
        }

        // The log graph supplies the repository root for the action; without it no action is
        // offered.
        LogGraphCache graphCache = pullRequestSource.getLogGraph(environment);
        if (graphCache == null) {
            return Collections.emptyList();
        }

        // Exactly one action is offered per row: adding a comment to that commit, with no path or
        // line.
        LoggingInit action = createAddCommentAction((CommitId) Assertions.notNull(commit.getId()), null, null, graphCache);
        return Collections.singletonList(action);
    }

    @Override
    public boolean deleteComments(@NotNull GitEnvironment environment, @NotNull List<CommentObject> comments) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        // keep only the review comments
        List<CommentRef> refs = new ArrayList<>();
        for (CommentObject comment : comments) {
            if (comment instanceof CommentRef) {
                refs.add((CommentRef) comment);
            }
        }

        // A list with no review comments is still reported as handled.
        if (refs.isEmpty()) {
            return true;
        }

        // Deletion runs as a background job. confirmDeleteComments does nothing if no log graph is
        // available, yet true is returned here either way.
        confirmDeleteComments(environment, refs);
        return true;
    }

    @Override
    public boolean deleteComment(@NotNull GitEnvironment environment, @NotNull CommentObject object) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        if (!(object instanceof CommentRef)) {
            return false;
        }

        openEditDialog(environment, (CommentRef) object);
        return true;
    }

    @Override
    public boolean canEditComment(@NotNull GitEnvironment environment, @NotNull CommentObject object) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        if (!(object instanceof CommentRef)) {
            return false;
        }

        // Once a state is loaded, any CommentRef counts as editable.
        return true;
    }

    @Override
    public boolean editComment(@NotNull GitEnvironment environment, @NotNull CommentObject object) {
        if (!canEditComment(environment, object)) {
            return false;
        }

        openDeleteDialog(environment, (CommentRef) object);
        return true;
    }

    @Override
    public void addListener(@NotNull StoreListener listener) {
    }

    @Override
    public @NotNull List<? extends Previewable> getPreviewItems(@NotNull FileSelectionSummary summary, @NotNull PreviewHost host) {
        ReviewState state = getRepositoryState(summary.getEnvironment());
        if (state == null) {
            return Collections.emptyList();
        }

        SelectedRevision revision = summary.getRevision();
        if (revision == null) {
            return Collections.emptyList();
        }

        // Only the threads on the selected revision and file are offered for the preview.
        return state.getThreads().getThreads(revision.getCommitId(), summary.getPath());
    }

    @Override
    public boolean renderComment(@NotNull GitEnvironment environment, @NotNull RenderItem item, @NotNull MessageSink sink) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        if (!(item instanceof ThreadComment)) {
            return false;
        }

        ThreadComment comment = (ThreadComment) item;
        TextRenderer.render(comment, sink, context.getFormats().getDateFormat());
        return true;
    }

    @Override
    public boolean addCommentActions(@NotNull ReviewActionContext context, @NotNull RenderItem item, @NotNull MenuModel menu) {
        if (getRepositoryState(context.getEnvironment()) == null) {
            return false;
        }

        if (!(item instanceof ThreadComment)) {
            return false;
        }

        ThreadComment comment = (ThreadComment) item;
        // The context handed to these actions is the ReviewActionContext parameter, which shadows
        // the field of the same name. Reply is always marked selected, Edit only for editable
        // comments, and Delete is added without a mark.
        menu.add(setChecked(new ReplyCommentAction(this, Messages.get("Reply"), context, comment), true));
        menu.addSeparator();
        menu.add(setChecked(new EditCommentAction(this, Messages.get("Edit Comment"), context, comment), comment.isEditable()));
        menu.add(new DeleteCommentAction(this, Messages.get("Delete Comment"), comment, context));
        return true;
    }

    @Override
    public boolean addPreviewActions(@NotNull ReviewActionContext context, @NotNull Object selection, int line,
                                     @NotNull MenuModel menu, boolean flag) {
        if (getRepositoryState(context.getEnvironment()) == null) {
            return false;
        }

        LogGraphCache graphCache = pullRequestSource.getLogGraph(context.getEnvironment());
        if (graphCache == null) {
            return false;
        }

        // The cast requires the selection to be a FileSelectionSummary; any other type throws
        // ClassCastException here.
        FileSelectionSummary summary = (FileSelectionSummary) selection;
        SelectedRevision revision = summary.getRevision();
        if (revision == null) {
            return false;
        }

        CommitId commitId = revision.getCommitId();
        RepoPath path = summary.getPath();
        LogFactory.getLogger("norterex.hostingprovider").debug("Distributed Reviews addPreviewCreateAction");
        // Unlike row actions, which pass null for both, this action carries the selected file's
        // path and the clicked line.
        menu.add(createAddCommentAction(commitId, path, Integer.valueOf(line), graphCache));
        return true;
    }

    @Override
    public boolean paintComment(@NotNull GitEnvironment environment, int y, int width, RenderItem item, GC gc) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        if (!(item instanceof ThreadComment)) {
            return false;
        }

        ThreadComment comment = (ThreadComment) item;
        ReviewComment comment2 = comment.getComment();

        // Highlighted comments are painted in the system blue, all others in the system black.
        Color normalColor = comment.isHighlighted()
                ? gc.getDevice().getSystemColor(SWT.COLOR_BLUE)
                : gc.getDevice().getSystemColor(SWT.COLOR_BLACK);

        StringBuilder text = new StringBuilder();
        if (showCommentIds) {
            text.append("(").append(comment2.getId().getDisplayName()).append(") ");
        }
        // Line breaks become spaces so that the comment fits on one painted row. A null text is
        // replaced through PathUtils.orEmpty before this.
        text.append(PathUtils.orEmpty(comment2.getText()).replace("\n", " "));

        // The stamp names the author and the authoring date, extended by the last updater and that
        // update's date when an updater exists.
        String store = comment2.getAuthor().getName() + " at " +
                context.getFormats().getDateFormat().format(comment2.getAuthor().getDate());
        Identity updater = comment2.getLastUpdatedBy();
        if (updater != null) {
            store += ", last updated by " + updater.getName() + " at " +
                    context.getFormats().getDateFormat().format(updater.getDate());
        }
        int storeWidth = gc.textExtent(store).x;

        // Text gets the width left after its indentation, the right-aligned stamp and a 20-pixel
        // gap. With width 600 and a 180-pixel stamp, 400 pixels remain for unindented text.
        String fitted = textFitter.fit(text.toString(), width - depthOf(comment) - storeWidth - 20, gc);

        gc.setForeground(normalColor);
        // The indentation comes from depthOf, so a reply to a reply starts 40 pixels in.
        int offset = depthOf(comment);
        gc.drawText(fitted, offset, y, true);
        // The stamp is right-aligned: its left edge is the width minus the stamp's measured width.
        gc.drawText(store, width - storeWidth, y, true);

        // The line is drawn through the vertical middle of the fitted text and spans exactly its
        // measured width.
        if (comment.hasUnderline()) {
            final Point extent = gc.textExtent(fitted);
            final int x = offset;
            final int w = extent.x;
            final int yFin = y + extent.y / 2;
            gc.drawLine(x, yFin, x + w, yFin);
        }

        return true;
    }

    @Override
    public boolean openComment(@NotNull ReviewActionContext context, @NotNull RenderItem item) {
        if (getRepositoryState(context.getEnvironment()) == null) {
            return false;
        }

        if (!(item instanceof ThreadComment)) {
            return false;
        }

        ThreadComment comment = (ThreadComment) item;
        if (comment.isEditable()) {
            openEditDialog(context.getEnvironment(), comment);
        } else {
            openDeleteDialog(context.getEnvironment(), comment);
        }
        return true;
    }

    @Override
    public boolean supportsPreview(@NotNull GitEnvironment environment, @NotNull PreviewHost host) {
        // Preview support, isLoaded and isActive all come down to whether getRepositoryState finds
        // a state.
        return getRepositoryState(environment) != null;
    }

    @Override
    public String getItemTypeName(@NotNull GitEnvironment environment) {
        return "Pull Request";
    }

    @Override
    public boolean isLoaded(@NotNull GitEnvironment environment) {
        return getRepositoryState(environment) != null;
    }

    @Override
    public boolean canSelectRef(@NotNull GitEnvironment environment, @NotNull RefName preferred, @Nullable RefName fallback) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        // Only branch refs can be selected; the fallback ref plays no part in this check.
        return preferred.isBranch();
    }

    @Override
    public boolean selectRef(@NotNull ReviewActionContext context, @NotNull RefName preferred, @Nullable RefName fallback) {
        ReviewState state = getRepositoryState(context.getEnvironment());
        if (state == null) {
            return false;
        }

        // The preferred ref is selected. The fallback ref is used only in its place.
        fallback = preferred != null ? preferred : fallback;
        // this.context is the handler's ReviewContext; the parameter named context only supplies
        // the environment.
        ReviewBranchSelector.select(context.getEnvironment(), fallback, repositoryAccess, this.context);
        return true;
    }

    @Override
    public void contributeMenuItems(@NotNull ReviewActionContext context, @NotNull List<ContributionEntry<FilePath>> paths,
                                    @NotNull MenuModel model, @NotNull MenuOptions options) {
        // Unlike most methods, this one needs no loaded state, only a log graph, whose root is
        // handed to the comment drawer.
        LogGraphCache graphCache = pullRequestSource.getLogGraph(context.getEnvironment());
        if (graphCache == null) {
            return;
        }

        RepoRoot root = graphCache.getLog().getRoot();
        commentDrawer.contribute(paths, model, root, options);
    }

    @Override
    public @Nullable List<ReviewItem> getTooltipItems(@NotNull ReviewActionContext context, @NotNull Commit commit) {
        if (getRepositoryState(context.getEnvironment()) == null) {
            return null;
        }

        // null means reviews are not loaded, while an empty list means they are loaded but
        // contribute no tooltip items.
        return Collections.emptyList();
    }

    @Override
    public @Nullable String getCommitUrl(@NotNull GitEnvironment context, @NotNull CommitId commitId) {
        return null;
    }

    @Override
    public boolean handleLink(@NotNull GitEnvironment environment, @NotNull String linkUri) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return false;
        }

        // The expected format matches the links that renderPullRequest builds for non-current
        // versions: the pull request id, a semicolon, then the commit hash.
        if (linkUri.startsWith("norterex://selectPullRequestVersion?")) {
            String query = linkUri.substring("norterex://selectPullRequestVersion?".length());
            List<String> parts = PathUtils.split(query, ";", false);

            ReviewId id = ReviewId.parse(parts.get(0));
            CommitId version = CommitIdConverter.parse(parts.get(1));

            PullRequests prs = state.getPullRequests();
            // The version is selected and revealed only if the id parses and names a known pull
            // request. The link counts as handled either way.
            PullRequest pr = id != null ? prs.findById(id, true) : null;
            if (pr != null) {
                state.selectVersion(version);
                navigator.onRevelation(new Revelation(version, null, SelectionMode.SET));
            }

            return true;
        }

        // not handled
        return false;
    }

    @Override
    public boolean isActive(@NotNull GitEnvironment environment) {
        return getRepositoryState(environment) != null;
    }

    /* change listener mechanism, e.g. for updating the GUI */

    @Override
    public void addChangeListener(final StoreListener listener) {
        // The wrapper ignores the argument passed by the notifier and always reports this handler
        // as the changed store.
        registerListener(new StoreListener() {
            @Override
            public void notifyChanged(Object store) {
                listener.notifyChanged(PullRequestReviewHandler.this);
            }
        });
    }

    /**
     * Secondary listeners are notified when the draft setting changes.
     *
     * @param listener the GUI component to be hooked up
     */
    @Override
    public void addSecondaryListener(final StoreListener listener) {
        // As with change listeners, the wrapped listener always receives this handler as the
        // store.
        registerSecondaryListener(new StoreListener() {
            @Override
            public void notifyChanged(Object store) {
                listener.notifyChanged(PullRequestReviewHandler.this);
            }
        });
    }

    /* state management: get repository state, track selected versions, ... */

    @Nullable
    private synchronized ReviewState getRepositoryState(@NotNull GitEnvironment environment) {
        // Returning null while the context is unavailable makes every caller behave as if nothing
        // were loaded, even when a state is still stored.
        if (!context.getAvailability().isAvailable()) {
            return null;
        }

        return repositoryStates.get(environment);
    }

    private void registerListener(@NotNull StoreListener listener) {
        // Registration takes the notifier's lock, matching the lock held while loadPullRequests
        // fires it.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void registerSecondaryListener(@NotNull StoreListener listener) {
        synchronized (secondaryListeners) {
            secondaryListeners.add(listener);
        }
    }

    public synchronized boolean isIncludeDrafts() {
        return includeDrafts;
    }

    public void setIncludeDrafts(boolean includeDrafts) {
        synchronized (this) {
            this.includeDrafts = includeDrafts;
        }

        // The secondary listeners are fired after the handler's monitor has been released, so a
        // listener that calls isIncludeDrafts sees the new value.
        synchronized (secondaryListeners) {
            secondaryListeners.fire(this);
        }
    }

    public void setNavigator(RevelationListener navigator) {
        this.navigator = navigator;
    }

    private @NotNull Set<ReviewComment> toCommentSet(@NotNull Collection<ReviewEntry> source) {
        Set<ReviewComment> out = new HashSet<>();

        for (ReviewEntry entry : source) {
            // Entries that fromEntry cannot turn into a comment yield null and are skipped; equal
            // comments collapse into one in the set.
            ReviewComment comment = ReviewComment.fromEntry(entry);
            if (comment != null) {
                out.add(comment);
            }
        }

        return out;
    }

    private boolean isVisibleVersion(@NotNull PullRequest pr, @NotNull CommitId version, @NotNull ReviewState state) {
        // The commit must belong to the pull request and must also appear in the state's visible
        // versions or visible threads.
        if (!pr.getSourceIds().contains(version) && !pr.getTargetIds().contains(version)) {
            return false;
        }

        return state.getVisibleVersions().contains(version) || state.getVisibleThreads().contains(version);
    }

    /* display logic: generate items to show to end users in details and change log */

    private @NotNull List<CommentObject> getThreadsForLine(@NotNull CommitId commitId, @NotNull ReviewState state) {
        ReviewThreads threads = state.getThreads();
        List<CommentObject> data = new ArrayList<>();
        // Threads of every file touched at this commit are flattened into one list.
        for (RepoPath path : threads.getPaths(commitId)) {
            data.addAll(threads.getThreads(commitId, path));
        }
        return data;
    }

    private @NotNull List<VersionComment> getCommentsForLine(@NotNull CommitId commitId, @NotNull ReviewState state) {
        List<VersionComment> comments = state.getLineComments().get(commitId);
        // Callers get a read-only view or an empty list, never null.
        return comments == null ? Collections.<VersionComment>emptyList() : Collections.unmodifiableList(comments);
    }

    private LoggingInit createAddCommentAction(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer line,
                                          @NotNull LogGraphCache graphCache) {
        RepoRoot root = graphCache.getLog().getRoot();
        // Path and line are null for whole-commit comments coming from row actions or toggleLine,
        // and are set for comments coming from the preview.
        return new AddReviewCommentAction(this, Messages.get("Add Review Comment"), commitId, path, line, root);
    }

    private void addComment(CommitId commitId, @Nullable RepoPath path, @Nullable Integer line,
                            @NotNull GitEnvironment environment) {
        UiContext uiContext = repositoryAccess.getUiContext();
        CommentDialog dialog = CommentDialog.addComment(context.getDialogs().getHost().getShell(), uiContext);
        // The callback takes the line before the path, the reverse of this method's parameter
        // order.
        AddCommentCallback callback = new AddCommentCallback(this, dialog, commitId, line, path, environment, uiContext);
        dialog.open(callback);
    }

    private LoggingInit setChecked(LoggingInit action, boolean checked) {
        // Sets the selected state and returns the same action, so the call can be nested inside
        // menu.add.
        action.setSelected(checked);
        return action;
    }

    final void confirmDeleteComments(GitEnvironment environment, List<CommentRef> refs) {
        LogGraphCache graphCache = pullRequestSource.getLogGraph(environment);
        if (graphCache == null) {
            return;
        }

        UiContext uiContext = repositoryAccess.getUiContext();
        // Deletion is handed to the host's job runner as a job named Delete Comment.
        repositoryAccess.getJobRunner().run(new DeleteCommentsJob(this, environment, uiContext, refs), new JobOptions("Delete Comment"));
    }

    private void openEditDialog(GitEnvironment environment, CommentRef ref) {
        LogGraphCache graphCache = pullRequestSource.getLogGraph(environment);
        if (graphCache == null) {
            return;
        }

        ReviewComment comment = ref.getComment();
        UiContext uiContext = repositoryAccess.getUiContext();
        CommentDialog dialog = CommentDialog.editComment(context.getDialogs().getHost().getShell(), uiContext);
        // The dialog opens prefilled with the comment's current text, and the callback receives
        // the underlying review comment.
        dialog.setText(ref.getText());

        EditCommentCallback callback = new EditCommentCallback(this, dialog, environment, uiContext, comment);
        dialog.open(callback);
    }

    private void openDeleteDialog(@NotNull GitEnvironment environment, CommentRef ref) {
        LogGraphCache graphCache = pullRequestSource.getLogGraph(environment);
        if (graphCache == null) {
            return;
        }

        ReviewComment comment = ref.getComment();
        UiContext uiContext = repositoryAccess.getUiContext();
        CommentDialog dialog = CommentDialog.replyComment(context.getDialogs().getHost().getShell(), uiContext);

        DeleteCommentCallback callback = new DeleteCommentCallback(this, dialog, environment, uiContext, comment);
        dialog.open(callback);
    }

    private void renderPullRequest(@NotNull GitEnvironment environment, @NotNull PullRequest pr,
                                   @NotNull MessageSink sink, @NotNull CommitId version,
                                   @NotNull RenderContext ctx) {
        ReviewState state = getRepositoryState(environment);
        if (state == null) {
            return;
        }

        // The details are rendered only when both a state and a log graph exist for the
        // environment.
        LogGraphCache graphCache = pullRequestSource.getLogGraph(environment);
        if (graphCache == null) {
            return;
        }

        sink.newLines(2);

        TextStyle style = Formatting.beginStyle(sink, DisplayWrapper.FONT, DisplayWrapper.COLOR);
        sink.append("Pull request from ");
        sink.appendEmphasis(pr.getSourceBranch().getDisplayName());
        sink.append(" to ");
        sink.appendEmphasis(pr.getTargetBranch().getDisplayName());
        sink.append(" ('");
        sink.append(pr.getId().getDisplayName());
        sink.append("')");
        Formatting.endStyle(sink, style);
        sink.setStyle(null);
        sink.newLines(1);
        // The stamp shows the date of the pull request's latest update.
        StampRenderer.render(pr.getUpdate().getRef().getDate(), sink, ctx);

        Map<CommitId, Annotation> annotations = state.getComments();

        // handle versions and their annotations
        List<CommitId> missing = new ArrayList<>();
        List<VersionEntry> existing = new ArrayList<>();
        // Every source id is listed, either as an existing version or as a missing one.
        for (CommitId id : pr.getSourceIds()) {
            Annotation annotation = annotations.get(id);
            if (annotation instanceof VersionEntry) {
                existing.add((VersionEntry) annotation);
            } else {
                missing.add(id);
            }
        }
        for (CommitId id : pr.getTargetIds()) {
            // Target ids are listed only when they carry line comments or threads; the rest are
            // skipped entirely.
            if (!hasVersionOrComment(id, state)) {
                continue;
            }

            Annotation annotation = annotations.get(id);
            if (annotation instanceof VersionEntry) {
                existing.add((VersionEntry) annotation);
            } else {
                missing.add(id);
            }
        }

        // Existing versions are ordered by commit time; missing ids follow them in scan order.
        existing.sort((version1, version2) -> {
            return VersionCompare.compare(version1.getCommitInfo().getCommitTime(), version2.getCommitInfo().getCommitTime());
        });

        // nothing to list for a single version
        if (existing.size() <= 1 && missing.isEmpty()) {
            return;
        }

        sink.newLines(2);
        sink.appendEmphasis("Versions");
        TextStyle auxiliary = new TextStyle("table.auxiliary.foregroundDark");
        for (VersionEntry annotation : existing) {
            CommitInfo info = annotation.getCommitInfo();
            CommitId id = (CommitId) Assertions.notNull(info.getCommitId());

            sink.newLines(1);
            sink.append("\u2022 ");
            // The version currently shown is emphasized. Every other version becomes a link that
            // handleLink turns into a selection of that commit.
            if (Objects.equals(id, version)) {
                sink.appendEmphasis(CommitNames.get(id));
            } else {
                sink.appendLink(CommitNames.get(id), "norterex://selectPullRequestVersion?" +
                        pr.getId() + ";" + id.getHash());
            }

            Date date = info.getDate();
            if (date != null) {
                sink.appendStyled(" from ", auxiliary);
                sink.append(context.getFormats().getDateFormat().format(date));
            }

            sink.appendStyled(" by ", auxiliary);

            String name = info.getAuthorName();
            String email = info.getAuthorEmail();
            // The author shows as a mail link labelled with the name if both name and email exist,
            // as a mail link labelled with the email if only that exists, as plain text if only
            // the name exists, and as <unknown> otherwise.
            if (name != null && email != null) {
                sink.appendLink(name, "norterex://mailto?" + email);
            } else if (email != null) {
                sink.appendLink(email, "norterex://mailto?" + email);
            } else if (name != null) {
                sink.append(name);
            } else {
                sink.appendPlain("<unknown>");
            }
        }

        // render missing versions
        for (CommitId id : missing) {
            // Missing versions have no date or author because their commits are not in the
            // repository.
            sink.newLines(1);
            sink.append("\u2022 ");
            sink.append(CommitNames.get(id));
            sink.appendStyled(" (not yet pulled or not present anymore, try pulling branch ", auxiliary);
            sink.append(pr.getSourceBranch().getDisplayName());
            sink.appendStyled(")", auxiliary);
        }
    }

    private void renderReply(@NotNull ReviewReply reply, @NotNull MessageSink sink, @NotNull RenderContext ctx) {
        // The reply body uses the auxiliary style, which is reset before the stamp is written on
        // the next line.
        sink.setStyle(new TextStyle(Styles.AUXILIARY));
        ReplyItem.render(reply, sink, context.getRendering());
        sink.setStyle(null);
        sink.newLines(1);

        StampRenderer.render(reply.getStamp(), sink, ctx);
    }

    /* helper methods */

    private static boolean hasMatchingAuthor(@NotNull String message, @Nullable Identity identity, @Nullable ReviewUsers users) {
        // Returns true when any user mentioned in the message has the same name or the same email
        // as the identity. One field is enough, unlike isOwnComment, which needs both.
        if (identity == null || users == null) {
            return false;
        }

        List<ReviewUser> authors = users.findMentionedUsers(message);
        for (ReviewUser user : authors) {
            String name = identity.getName();
            String email = identity.getEmail();

            if (Objects.equals(user.getName(), name) || Objects.equals(user.getEmail(), email)) {
                return true;
            }
        }
        return false;
    }

    private static Set<ReviewEntry> extractPendingComments(@NotNull Collection<ReviewEntry> entries) {
        Set<ReviewEntry> out = new HashSet<>();

        // Matched entries are removed from the input through the iterator, so the caller's
        // collection shrinks; the input must therefore be modifiable.
        for (Iterator<ReviewEntry> it = entries.iterator(); it.hasNext();) {
            ReviewEntry entry = it.next();
            if (PendingComments.match(entry) != null) {
                it.remove();
                out.add(entry);
            }
        }

        return out;
    }

    private static Set<ReviewEntry> extractReplies(@NotNull Collection<ReviewEntry> entries,
                                                   @NotNull Set<ReviewEntry> pending) {
        // Replies are matched only against the ids of the pending entries, not against each other.
        Set<ReviewId> ids = new HashSet<>();
        for (ReviewEntry entry : pending) {
            ids.add(entry.getId());
        }

        Set<ReviewEntry> out = new HashSet<>();
        for (Iterator<ReviewEntry> it = entries.iterator(); it.hasNext();) {
            ReviewEntry entry = it.next();
            // Each matched reply is also removed from the input, so it is never turned into a
            // plain review comment.
            if (ReplyMatches.match(entry, ids) != null) {
                it.remove();
                out.add(entry);
            }
        }

        return out;
    }

    private static @NotNull Map<CommitId, List<VersionComment>> groupByFile(@NotNull Collection<ReviewComment> comments,
                                                                            @NotNull ReviewUsers users,
                                                                            @Nullable Identity identity,
                                                                            @NotNull MentionContext mentionContext) {
        final Map<CommitId, List<VersionComment>> out = new HashMap<>();

        for (ReviewComment comment : comments) {
            if (comment.getLocation() != null) {
                // comments with a location belong to the threads
                continue;
            }

            // Line comments are grouped by the commit their commit ref points to. A list is
            // created the first time a commit is seen.
            List<VersionComment> list = out.computeIfAbsent((CommitId)Assertions.notNull(comment.getCommitRef().getCommitId()),
                    key -> new ArrayList<>());

            List<String> mentions = getAuthorNames(comment, users);
            boolean own = isOwnComment(comment, identity);
            // own needs a full name-and-email match with the identity; assignedMe needs only a
            // mention of a user matching the identity's name or email.
            boolean assignedMe = hasMatchingAuthor(comment.getText(), identity, users);
            VersionComment render = new VersionComment(comment, mentions, own, assignedMe, own, mentionContext);
            list.add(render);
        }

        return out;
    }

    private static @NotNull ReviewThreads buildThreads(@NotNull Collection<ReviewComment> source,
                                                       @NotNull ReviewUsers users, @Nullable Identity identity, MentionContext mentionContext) {
        ReviewThreads out = new ReviewThreads();

        List<ReviewComment> comments = new ArrayList<>();
        for (ReviewComment entry : source) {
            // Only comments with both a location and a path ref form threads. A comment with a
            // location but no path ref ends up neither here nor among the line comments.
            if (entry.getLocation() != null && entry.getPathRef() != null) {
                comments.add(entry);
            }
        }

        if (comments.isEmpty()) {
            return out;
        }

        // Comments are indexed by their own id. A lookup returns a set, so several comments
        // sharing an id yield several entries.
        final PathCache<ThreadComment> store = PathCache.create();
        for (ReviewComment comment : comments) {
            List<String> actorNames = getAuthorNames(comment, users);
            boolean own = isOwnComment(comment, identity);
            boolean assignedMe = hasMatchingAuthor(comment.getText(), identity, users);

            ThreadComment threadComment = new ThreadComment(comment, actorNames, own, assignedMe, own, mentionContext);
            store.put(comment.getId(), threadComment);
        }

        PathCache<ThreadComment> remainder = PathCache.create();
        for (ReviewId id : (Set<ReviewId>) (Set<?>) store.keySet()) {
            for (ThreadComment toAttach : store.get(id)) {
                ReviewId parentId = toAttach.getComment().getParentId();
                if (parentId == null) {
                    // top-level comment, goes directly to the root
                    List<ThreadComment> base = Assertions.notNull(
                            out.getThreads(
                                    toAttach.getCommitId(),
                                    (RepoPath) Assertions.notNull(toAttach.getPath()), true));
                    base.add(toAttach);
                    // Sorting after every insert keeps each root list in CommentOrder.
                    base.sort(CommentOrder.ORDER);
                } else {
                    // remember the reply below its parent, it is attached later
                    Set<ThreadComment> parents = store.get(parentId);
                    // A reply is linked only when exactly one comment carries its parent id;
                    // otherwise it is logged and placed in no thread.
                    if (parents.size() != 1) {
                        LOG.warn("No unique in-reply-to comment " + parentId + " for " + toAttach.getComment().getId() + " not found.");
                    } else {
                        ThreadComment parent = parents.iterator().next();
                        toAttach.setParent(parent);
                        // remainder maps each parent to its direct replies, waiting until the
                        // parent itself sits in a thread list.
                        remainder.put(parent, toAttach);
                    }
                }
            }
        }

        // attach the replies right after their parents, level by level
        while (!remainder.isEmpty()) {
            boolean progress = false;
            // Iterating over a snapshot lets the loop remove parents from remainder as it goes. A
            // parent that is not yet in its list waits for a later pass.
            for (ThreadComment parent : new HashSet<>((Set<ThreadComment>) (Set<?>) remainder.keySet())) {
                List<ThreadComment> list = Assertions.notNull(out.getThreads(
                        parent.getCommitId(),
                        (RepoPath) Assertions.notNull(parent.getPath()), true));
                int pos = list.indexOf(parent);
                if (pos < 0) {
                    continue;
                }

                List<ThreadComment> children = ListUtil.sortedCopy(remainder.get(parent), CommentOrder.ORDER);
                remainder.removeAll(parent);
                // Children are inserted right after their parent. Example: root A, reply B and B's
                // reply C. B goes right after A; C waits until B is in the list, then goes right
                // after B, giving A, B, C.
                list.addAll(pos + 1, children);
                progress = true;
            }

            // A pass that places no children would repeat forever, so the loop stops there.
            if (!progress) {
                // no more comments could be attached
                break;
            }
        }

        // Replies whose parents never reached a thread list are appended to the end of their own
        // thread list, grouped by parent in CommentOrder.
        if (!remainder.isEmpty()) {
            LOG.warn("Some comments could not be attached to their parents -- attaching them to the end of the line now.");
            for (ThreadComment parent : ListUtil.sortedCopy((Set<ThreadComment>) (Set<?>) remainder.keySet(), CommentOrder.ORDER)) {
                Set<ThreadComment> children = remainder.get(parent);
                for (ThreadComment toAttach : children) {
                    Assertions.notNull(
                            out.getThreads(
                                    toAttach.getCommitId(),
                                    (RepoPath) Assertions.notNull(toAttach.getPath()), true))
                            .add(toAttach);
                }
            }
        }

        return out;
    }

    private static boolean isOwnComment(@NotNull ReviewComment comment, @Nullable Identity identity) {
        if (identity == null) {
            return false;
        }

        String name = identity.getName();
        String email = identity.getEmail();

        Identity author = comment.getAuthor();
        // Both name and email must match the identity; a null identity means no comment is own.
        return Objects.equals(author.getName(), name) && Objects.equals(author.getEmail(), email);
    }

    private static @NotNull List<String> getAuthorNames(@NotNull ReviewComment comment,
                                                        @NotNull ReviewUsers users) {
        List<String> names = new ArrayList<>();
        // The names come from the users mentioned in the comment text, not from the comment's
        // author.
        List<ReviewUser> mentions = users.findMentionedUsers(comment.getText());
        for (ReviewUser user : mentions) {
            names.add(user.getName());
        }
        return names;
    }

    private static @NotNull List<PullRequest> getPullRequestsForFile(@NotNull CommitId version,
                                                                     @NotNull PullRequests pullRequests) {
        List<PullRequest> out = new ArrayList<>();

        Collection<PullRequest> prs = pullRequests.getPullRequests(true);
        for (PullRequest pr : prs) {
            // Pull requests are chosen by whether the commit is one of their source or target ids,
            // then sorted by PullRequestOrder.
            if (!pr.getSourceIds().contains(version) && !pr.getTargetIds().contains(version)) {
                continue;
            }

            out.add(pr);
        }

        out.sort(PullRequestOrder.ORDER);
        return out;
    }

    // indentation in pixels: 20 per reply level
    private static int depthOf(ThreadComment comment) {
        ThreadComment parent = comment.getParent();
        // Example: a top-level comment sits at 0, its reply at 20 and a reply to that reply at 40.
        return parent == null ? 0 : (20 + depthOf(parent));
    }

    private static boolean hasVersionOrComment(CommitId commitId, @NotNull ReviewState state) {
        // True when the commit has at least one line comment or any thread at all.
        List<VersionComment> comments = state.getLineComments().get(commitId);
        if (comments != null && comments.size() > 0) {
            return true;
        }
        return state.getThreads().getLines().contains(commitId);
    }
}
