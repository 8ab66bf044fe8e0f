/*
 * Backs a code-review integration for a Git hosting service by keeping one HostingConfiguration
 * per repository in a shared ConfigCache, keyed by repository and this provider. commitChange
 * rebuilds and caches that configuration, then initializes it and passes it to the subclass for
 * remote updates. refreshComments later links its threads to local branches and to the single
 * comment root shown in the tree. Most read paths go through getConfiguration or
 * getConfigurationOrWarn, which return null while hosting integration is off in preferences, so
 * isActive gates rendering, menus and editing. Subclasses supply the comment lists, threads, view
 * models, configurations and actions, and edits, replies and deletes run through dialogs and
 * executor jobs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The instance monitor guards access to configCache: some public methods are synchronized as a
 * whole, while others lock this only around the cache lookup and then use the returned
 * configuration outside the lock.
 */
public abstract class AbstractHostingReviewProvider implements ReviewProvider, CommentSource {
    protected static final Logger2 LOG = LogFactory.getLogger("norterex.hosting");
    /**
     * Shared fitter that renderItem uses to cut comment text down to the pixel width left on a
     * row.
     */
    private static final TextFitter TEXT_TRUNCATOR = TextFitter.INSTANCE;
    /**
     * Single tree root for this provider's review entries, named after the remote; getRemoteSource
     * compares against it by identity, and distributeComments replaces its children.
     */
    private final CommentRoot commentRoot;
    /**
     * Listeners are registered through addChangeListener and fired by onConfigurationChanged, and
     * only for the configuration that is currently cached.
     */
    private final ChangeNotifier changeNotifier = new ChangeNotifier();
    private final CurrentUser user;
    private final PullRequestSource pullRequestSource;
    private final ConfigCache configCache;
    /**
     * Its hosting-settings switch is checked on almost every path, and turning it off makes
     * getConfiguration return null.
     */
    final HostingPreferences preferences;
    final String providerName;
    final ProviderContext context;
    private final RemoteInfo remoteInfo;
    /**
     * Controls commenting on the left side of a diff; the right side is allowed whenever the
     * repository is active.
     */
    private final boolean leftSideEnabled;
    /**
     * Starts as DefaultActionFactory.DEFAULT and can be replaced through setActionFactory; it is
     * handed to every action and delete job built here.
     */
    DefaultActionFactory actionFactory;

    protected abstract boolean isSupported(@NotNull RepoSupport support);

    @Nullable
    protected abstract ProviderConfig findRepositoryConfig(@NotNull RepoKey key);

    /**
     * Called by listComments with the cached configuration's review map and a map from each cached
     * entry's key to that entry.
     */
    protected abstract List buildComments(@NotNull HostingConfiguration configuration, @NotNull Map reviews, @NotNull Set refNames, @NotNull Map entries, @NotNull RefDatabase refDatabase);

    /**
     * Turns a set of comment nodes into tree nodes; linkRemoteComments calls it per branch and
     * once for the thread-style comments, whose results it treats as ThreadNode instances.
     */
    protected abstract List collectThreads(Set threads, @NotNull CurrentUser user);

    /**
     * Called by commitChange after the new configuration has been cached and initialized, outside
     * the provider lock.
     */
    protected abstract void applyRemoteUpdate(@NotNull HostingConfiguration configuration, @NotNull RepositoryState state, @NotNull RepoConfig repository);

    protected abstract ViewModel createViewModel(@NotNull HostingConfiguration configuration, boolean standalone, @Nullable Set excluded, @NotNull TaskRunner runner, @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext context);

    /**
     * Called under the provider lock on every commitChange for which the repository has a provider
     * configuration.
     */
    protected abstract HostingConfiguration createConfiguration(@NotNull ProviderConfig config, @NotNull RepoKey key, @NotNull CurrentUser user);

    /**
     * Gates the edit and delete menu entries and the edit dialog opened by tryDeleteComment.
     */
    protected abstract boolean canEdit(@NotNull Comment comment);

    /**
     * Gates the reply menu entry and canEditItem.
     */
    protected abstract boolean canReply(@NotNull Comment comment);

    protected abstract boolean isVisibleComment(@NotNull CommentNode comment);

    @NotNull
    protected abstract CommentOperationFactory createActionFactory();

    @NotNull
    protected abstract CommentAction createAction(@NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull ProviderContext context);

    @Nullable
    protected abstract LoggingInit createThreadAction(@NotNull CommentNode comment, @NotNull RepoKey key);

    @Nullable
    public static CommentNode findThread(@NotNull HostingConfiguration configuration, @NotNull String threadId) {
        Set<CommentNode> comments = configuration.getThreads();
        if (comments == null) {
            return null;
        } else {
            Set<CommentNode> matches = new HashSet();

            for (CommentNode comment : comments) {
                if (CommentUtil.matches(comment.getHeader().getKey(), threadId)) {
                    matches.add(comment);
                }
            }

            if (matches.size() > 0) {
                Assertions.check(matches.size() == 1);
                return (CommentNode) matches.iterator().next();
            } else {
                return null;
            }
        }
    }

    @Nullable
    public static BranchItem findEntry(@NotNull RemoteLookup entry, @NotNull Map snapshot, @NotNull RemoteTracking config) {
        RefName remoteRef = RemoteLookup.resolveRemoteRef(entry, config);
        if (remoteRef == null) {
            LOG.info("No remote entry found for " + entry);
            return null;
        } else {
            // findUniqueEntry gives null both when no local branch tracks remoteRef and when two
            // or more do, so both cases fall through to the direct lookup below.
            BranchItem item = findUniqueEntry(remoteRef, snapshot, config);
            if (item != null) {
                return item;
            } else {
                item = (BranchItem) snapshot.get(remoteRef);
                if (item != null) {
                    return item;
                } else {
                    LOG.info("No branch-browser entry found for " + entry);
                    return null;
                }
            }
        }
    }

    protected AbstractHostingReviewProvider(@NotNull String providerName, @NotNull CurrentUser user, @NotNull RemoteInfo remoteInfo, @NotNull ConfigCache configCache, @NotNull HostingPreferences preferences, @NotNull ProviderContext context, boolean leftSideEnabled) {
        this.actionFactory = DefaultActionFactory.DEFAULT;
        this.providerName = providerName;
        this.user = user;
        // The root has no parent and sorts one step after NodeOrder.BASE.
        this.commentRoot = new CommentRoot(remoteInfo.getName(), NodeOrder.BASE + 1, null);
        // The pull-request source shares the remote's name, so getRemoteSource can pair it with
        // commentRoot.
        this.pullRequestSource = PullRequestSource.create(remoteInfo.getName(), "pull-requests://", true);
        this.configCache = configCache;
        this.preferences = preferences;
        this.context = context;
        this.remoteInfo = remoteInfo;
        this.leftSideEnabled = leftSideEnabled;
    }

    @Override
    @NotNull
    public final ReviewProvider asReviewProvider(@NotNull GitEnvironment repository) {
        // The same provider instance serves every repository; per-repository state lives in
        // configCache.
        return this;
    }

    @Override
    public final boolean isEnabledFor(@NotNull GitEnvironment repository) {
        HostingConfiguration hostingConfig = this.configCache.get(repository, this);
        return hostingConfig != null && hostingConfig.isEnabled();
    }

    @Override
    public final boolean applyCommentEdit(@NotNull CommitGraphLayout layout, boolean recentlyFetched) {
        // The non-short-circuit & evaluates both operands even when recentlyFetched is false.
        boolean providesStatus = recentlyFetched & this.preferences.getHostingSettings().isEnabled();
        RepoKey key = RepoKey.from(layout.getEnvironment());
        // findRepositoryConfig is called even when the earlier checks have already made the status
        // false.
        providesStatus &= this.findRepositoryConfig(key) != null;
        HostingConfiguration prevConfig = this.getConfigurationOrWarn(key.getRepository());
        if (providesStatus && prevConfig != null) {
            prevConfig.update(layout);
        }

        return providesStatus;
    }

    @Override
    public final boolean commitChange(@NotNull RepositoryState state, @NotNull RepoConfig repository, boolean first, boolean up2Date) throws GitException {
        RepoKey providerKey = RepoKey.from(state.getRepositoryInfo());
        ProviderConfig config = this.findRepositoryConfig(providerKey);
        boolean providesStatus = up2Date;
        providesStatus &= this.preferences.getHostingSettings().isEnabled();
        providesStatus &= config != null;
        HostingConfiguration hostingConfig = null;
        HostingConfiguration prevConfig;
        // Lookup, creation, copying and replacement happen under one lock, so readers that also
        // lock this see either the old configuration or the new one.
        synchronized (this) {
            prevConfig = this.configCache.get(providerKey.getRepository(), this);
            if (config != null) {
                hostingConfig = this.createConfiguration(config, providerKey, this.user);
            }

            // State is carried over only on a later, up-to-date run when hosting is enabled, the
            // repository has a configuration and an earlier one exists.
            if (!first && prevConfig != null && hostingConfig != null && providesStatus) {
                hostingConfig.copyFrom(prevConfig);
            }

            if (hostingConfig != null) {
                this.configCache.put(providerKey.getRepository(), this, hostingConfig);
                // The provider is attached after the configuration is placed in the cache.
                hostingConfig.setProvider(this);
            } else {
                this.configCache.put(providerKey.getRepository(), this, null);
            }
        }

        // Initialization and the remote update run after the lock is released, so other threads
        // can fetch the new configuration from the cache before initialize finishes.
        if (hostingConfig != null) {
            hostingConfig.initialize(state.getSnapshot(), repository);
            this.applyRemoteUpdate(hostingConfig, state, repository);
        }

        return providesStatus;
    }

    @Override
    @NotNull
    public List listComments(@NotNull GitEnvironment repository, @NotNull Set refNames, @NotNull RefDatabase refDatabase, @NotNull Set cachedEntries) {
        HostingConfiguration hostingConfig = null;
        synchronized (this) {
            hostingConfig = this.configCache.get(repository, this);
        }

        if (hostingConfig == null) {
            return Collections.emptyList();
        } else if (!this.isActive(repository)) {
            return Collections.emptyList();
        } else {
            Map<Object, NodeEntry> branchMap = new HashMap();

            // When two cached entries share a key, the one iterated later replaces the earlier.
            for (NodeEntry entry : (Set<NodeEntry>) cachedEntries) {
                branchMap.put(entry.getKey(), entry);
            }

            return this.buildComments(hostingConfig, hostingConfig.getReviewMap(), refNames, branchMap, refDatabase);
        }
    }

    @Override
    public final void refreshComments(@NotNull BranchSnapshot snapshot) {
        ApplicationThread.assertUiThread();
        GitEnvironment repository = snapshot.getRepository();
        HostingConfiguration hostingConfig;
        synchronized (this) {
            hostingConfig = this.configCache.get(repository, this);
        }

        this.distributeComments(snapshot, hostingConfig);
    }

    @Override
    @Nullable
    public final PullRequestSource getRemoteSource(@NotNull GitEnvironment repository, @NotNull RemoteSource source) {
        // Only the provider's own comment root has a pull-request source.
        return source == this.commentRoot ? this.pullRequestSource : null;
    }

    @Override
    @Nullable
    public final FileRef getBrowserUrl(@NotNull GitEnvironment repository, @NotNull NodeEntry entry) {
        // Only review nodes get a browser location, built from their review's reference.
        return entry instanceof ReviewNode ? UrlUtil.create(((ReviewNode) entry).getReview().getReference()) : null;
    }

    @Override
    public final void renderItem(@NotNull GitEnvironment repository, @NotNull List entries, @NotNull ReviewTreeSink collector) {
        if (this.isActive(repository)) {
            synchronized (this) {
                HostingConfiguration hostingConfig = this.configCache.get(repository, this);
                if (hostingConfig == null) {
                    return;
                }

                Set<CommentNode> comments = hostingConfig.getThreads();
                if (comments != null && !comments.isEmpty()) {
                    collector.addRoot(this.commentRoot);
                }
            }

            for (NodeEntry entry : (List<NodeEntry>) entries) {
                if (entry instanceof ReviewNode) {
                    collector.add(this.commentRoot, entry);
                }
            }

        }
    }

    @Override
    public final void addChangeListener(final @NotNull StoreListener al) {
        // Each listener is wrapped so that it receives this provider, cast back to
        // AbstractHostingReviewProvider.
        this.changeNotifier.addListener(provider -> al.notifyChanged((AbstractHostingReviewProvider) provider));
    }

    @Override
    @NotNull
    public final synchronized List getComments(@NotNull GitEnvironment repository) {
        HostingConfiguration hostingConfig = this.getConfigurationOrWarn(repository);
        if (hostingConfig == null) {
            return Collections.emptyList();
        } else {
            Map<CommitId, List<CommitComment>> oldComments;
            CommentMultiMap updatedComments;
            // Only the two map references are read under the configuration lock; they are iterated
            // after it is released.
            synchronized (hostingConfig) {
                oldComments = hostingConfig.getCommitComments();
                updatedComments = hostingConfig.getLineComments();
            }

            List comments = new ArrayList();
            if (oldComments != null) {
                for (CommitId commitId : oldComments.keySet()) {
                    comments.addAll(oldComments.get(commitId));
                }
            }

            if (updatedComments != null) {
                for (CommitId commitId : (Set<CommitId>) updatedComments.getCommitIds()) {
                    for (RepoPath path : (Set<RepoPath>) updatedComments.getPaths(commitId)) {
                        comments.addAll(updatedComments.getComments(commitId, path, DiffSide.BOTH));
                    }
                }
            }

            return comments;
        }
    }

    @Override
    @NotNull
    public final synchronized List getCommentItems(@NotNull GitEnvironment repository, @NotNull CommitId commitId) {
        List result = new ArrayList(this.getCommentsForKey(repository, commitId));
        List threadComments = this.getThreadComments(repository, commitId);
        if (threadComments.size() > 0) {
            result.add(new CommentGroup(threadComments));
        }

        return result;
    }

    @Override
    public final synchronized void renderComments(@NotNull GitEnvironment repository, @NotNull CommitId commitId, @NotNull MessageSink builder) {
        List<CommitComment> comments = this.getCommentsForKey(repository, commitId);
        if (!comments.isEmpty()) {
            Iterator iterator = comments.iterator();

            while (iterator.hasNext()) {
                CommitComment comment = (CommitComment) iterator.next();
                builder.setLevel(2);
                if (CommentRenderer.renderHeader(comment, builder, this.preferences.getDisplaySettings().getDateFormat(), DisplayWrapper.HEADER_STYLE, DisplayWrapper.BODY_STYLE)) {
                    builder.setLevel(1);
                    comment.render(builder);
                }
            }

        }
    }

    @NotNull
    public final synchronized List getThreadComments(@NotNull GitEnvironment repository, @NotNull CommitId commitId) {
        HostingConfiguration hostingConfig = this.getConfigurationOrWarn(repository);
        if (hostingConfig == null) {
            return Collections.emptyList();
        } else {
            CommentMultiMap changedComments = hostingConfig.getLineComments();
            if (changedComments == null) {
                return Collections.emptyList();
            } else {
                List comments = new ArrayList();
                Iterator iterator = changedComments.getPaths(commitId).iterator();

                while (iterator.hasNext()) {
                    RepoPath path = (RepoPath) iterator.next();
                    comments.addAll(changedComments.getComments(commitId, path, DiffSide.BOTH));
                }

                return comments;
            }
        }
    }

    @Override
    public final boolean deleteComment(@NotNull GitEnvironment repository, @NotNull ListEntry item) {
        return !this.isActive(repository) ? false : this.tryDeleteComment(repository, item);
    }

    @Override
    public boolean canEditItem(@NotNull GitEnvironment repository, @NotNull ListEntry item) {
        // The conditional parses as (active && CommentItem) ? canReply(...) : false, so
        // non-comment items and inactive repositories always give false.
        return this.isActive(repository) && item instanceof CommentItem ? this.canReply(((CommentItem) item).getComment()) : false;
    }

    @Override
    public boolean editComment(@NotNull GitEnvironment repository, @NotNull ListEntry item) {
        if (this.isActive(repository) && item instanceof CommentItem) {
            HostingConfiguration config = this.getConfigurationOrWarn(repository);
            if (config == null) {
                return false;
            } else {
                this.startReply(((CommentItem) item).getComment(), config.getRepoKey());
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean deleteCommentGroup(@NotNull GitEnvironment repository, @NotNull List items) {
        if (!this.isActive(repository)) {
            return false;
        } else {
            List<CommentItem> comments = new ArrayList();
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                ListEntry item = (ListEntry) iterator.next();
                if (item instanceof CommentItem) {
                    comments.add((CommentItem) item);
                }
            }

            if (comments.isEmpty()) {
                return true;
            } else {
                this.deleteComments(repository, comments);
                return true;
            }
        }
    }

    @Override
    @NotNull
    public final synchronized List getRowComments(@NotNull RowRef rowRef, @NotNull DiffSide side) {
        HostingConfiguration hostingConfig = this.getConfigurationOrWarn(rowRef.getRepository());
        if (hostingConfig == null) {
            return Collections.emptyList();
        } else {
            CommentMultiMap changedComments = hostingConfig.getLineComments();
            if (changedComments == null) {
                return Collections.emptyList();
            } else {
                RowRevision revision = rowRef.getRevision();
                if (revision == null) {
                    return Collections.emptyList();
                } else {
                    List comments = changedComments.getComments(revision.getCommitId(), rowRef.getPath(), side);
                    return comments;
                }
            }
        }
    }

    @Override
    public final synchronized boolean isRenderable(@NotNull GitEnvironment repository, @NotNull RenderItem item, @NotNull MessageSink builder) {
        if (!this.isActive(repository)) {
            return false;
        } else if (!(item instanceof CommentItem)) {
            return false;
        } else {
            CommentPrinter.print((CommentItem) item, builder, this.preferences.getDisplaySettings().getDateFormat());
            return true;
        }
    }

    @Override
    public final boolean addCommentActions(@NotNull RepoKey key, @NotNull RenderItem item, @NotNull MenuModel menuBuilder) {
        if (!this.isActive(key.getRepository())) {
            return false;
        } else if (!(item instanceof CommentItem)) {
            return false;
        } else if (!this.canEdit(((CommentItem) item).getComment())) {
            return false;
        } else {
            CommentItem commentItem = (CommentItem) item;
            LoggingInit action = new EditCommentAction(this, Messages.get("Edit Comment"), commentItem, key);
            action.setEnabled(commentItem.isEditable());
            menuBuilder.add(action);
            Comment comment = commentItem.getComment();
            if (this.canReply(comment)) {
                menuBuilder.add(new ReplyCommentAction(this, Messages.get("Reply Comment"), comment, key));
            }

            menuBuilder.add(new DeleteCommentAction(this, Messages.get("Delete Comment"), commentItem, key));
            return true;
        }
    }

    @Override
    public final boolean renderItem(@NotNull GitEnvironment repository, int y, int width, RenderItem item, GC gc) {
        if (!this.isActive(repository)) {
            return false;
        } else if (!(item instanceof CommentItem)) {
            return false;
        } else {
            CommentItem commentItem = (CommentItem) item;
            Comment comment = commentItem.getComment();
            Color highlight = gc.getDevice().getSystemColor(2);
            // Newlines become spaces so that the whole comment fits on a single drawn line.
            String replacement = PathUtils.normalize(comment.getText()).replace("\n", " ");
            String label = comment.getAuthor() + " at " + this.preferences.getDisplaySettings().getDateFormat().format(comment.getDate());
            int labelWidth = gc.textExtent(label).x;
            // The text gets the width minus its indentation, the right-aligned label and a 20 pixel
            // gap. Example: width 400 and a label of 120 pixels leave 260 pixels for unindented text.
            replacement = TEXT_TRUNCATOR.fit(replacement, width - getDepth(commentItem) - labelWidth - 20, gc);
            gc.setForeground(highlight);
            // The true flag draws the text with a transparent background. The label starts at
            // width minus its own width, so it ends at the right edge.
            gc.drawText(replacement, getDepth(commentItem), y, true);
            gc.drawText(label, width - labelWidth, y, true);
            return true;
        }
    }

    @Override
    public final boolean isRenderable(@NotNull RepoKey key, @NotNull RenderItem item) {
        return !this.isActive(key.getRepository()) ? false : this.tryDeleteComment(key.getRepository(), item);
    }

    @Override
    public final boolean addCreateAction(@NotNull RepoKey key, @NotNull Object sel, int availableWidth, @NotNull MenuModel menuBuilder, boolean enableAlways) {
        LOG.debug("Check addPreviewCreateAction for " + this.providerName);
        HostingConfiguration hostingConfig = this.getConfigurationOrWarn(key.getRepository());
        if (hostingConfig == null) {
            LOG.debug("  disabled (no configuration found)");
            return false;
        } else {
            LOG.debug("  enabled");
            RowRef rowRef = (RowRef) sel;
            UiContext ui = this.context.getUiContext();
            RowRevision revision = rowRef.getRevision();
            if (revision == null) {
                return false;
            } else {
                CommitId commitId = revision.getCommitId();
                RepoPath path = rowRef.getPath();
                menuBuilder.add(new AddHostedCommentAction(this, Messages.get("Add " + this.providerName + " Comment"), hostingConfig, ui, commitId, path, availableWidth, enableAlways));
                return true;
            }
        }
    }

    @Override
    public final boolean canComment(@NotNull GitEnvironment repository, @NotNull DiffSide side) {
        Assertions.check(side == DiffSide.LEFT || side == DiffSide.RIGHT);
        return !this.isActive(repository) ? false : side == DiffSide.RIGHT || this.leftSideEnabled && side == DiffSide.LEFT;
    }

    @Override
    public final boolean canCreateThread(@NotNull GitEnvironment repository, @NotNull RefName branch, @Nullable RefName upstream) {
        HostingConfiguration status = this.getConfigurationOrWarn(repository);
        if (status != null && upstream != null) {
            RemoteName baseName = upstream.getRemoteRef();
            if (baseName == null) {
                return false;
            } else {
                return ProviderConfig.findRemote(status.getProviderConfig(), baseName) != null;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean createComparisonAction(@NotNull RepoKey key, @NotNull RefName filter, @Nullable RefName to) {
        if (!this.isActive(key.getRepository())) {
            return false;
        } else {
            CommentAction action = this.createAction(this.actionFactory, this.preferences, this.context);
            return action.apply(key, filter, (RefName) Assertions.notNull(to));
        }
    }

    @Override
    @Nullable
    public final List getContextMenuActions(@NotNull RepoKey key, @NotNull Commit commit) {
        if (this.getConfigurationOrWarn(key.getRepository()) == null) {
            return null;
        } else {
            List actions = new ArrayList();
            Annotation annotation = commit.getAnnotation();
            if (annotation instanceof ReviewAnnotation && ((ReviewAnnotation) annotation).getProvider() == this) {
                RefName refName = ((ReviewAnnotation) annotation).getRefName();
                CommentNode comment = findCommentForNode(key.getRepository(), this, refName);
                if (comment == null) {
                    return actions;
                } else {
                    LoggingInit threadAction = this.createThreadAction(comment, key);
                    if (threadAction != null) {
                        actions.add(threadAction);
                    }

                    CommentFlags flags = comment.getFlags();
                    if (flags.showsAsThread()) {
                        actions.add(new ThreadAction(comment, key, this.context, this.actionFactory, this.preferences, this.createActionFactory(), this.remoteInfo));
                    }

                    if (flags.showsOnBranch()) {
                        actions.add(new ResolveAction(comment, key, this.context, this.actionFactory, this.preferences, this.createActionFactory(), this.remoteInfo));
                    }

                    return actions;
                }
            } else {
                return actions;
            }
        }
    }

    @Override
    public final void populateMenu(@NotNull RepoKey key, @NotNull List panels, @NotNull MenuModel menu, @NotNull MenuContext context) {
        if (!this.isActive(key.getRepository())) {
            return;
        }

        if (panels.size() != 1) {
            return;
        }
        TreeItem item = (TreeItem) panels.get(0);
        if (item instanceof ThreadNode) {
            CommentNode comment = ((ThreadRef) item).getComment();
            if (!this.isVisibleComment(comment)) {
                return;
            }

            CommentFlags flags = comment.getFlags();
            if (flags.showsAsThread() && DiffSupport.isAvailable(comment)) {
                menu.add(new DiffAction(comment, key, this.context, this.actionFactory, this.remoteInfo));
            }

            this.addLabel(menu, comment);
            if (comment.getFlags().showsOnBranch()) {
                menu.addSeparator();
                menu.add(new ResolveAction(comment, key, this.context, this.actionFactory, this.preferences, this.createActionFactory(), this.remoteInfo));
            }
        } else if (item instanceof ReviewNode) {
            ReviewNode commentNode = (ReviewNode) item;
            ThreadRef ref = commentNode.getThread();
            if (ref instanceof ThreadNode) {
                CommentNode comment = ref.getComment();
                // For a review node, the diff entry depends on the node having changes, not on the
                // thread flag used for thread nodes above.
                if (commentNode.hasChanges() && DiffSupport.isAvailable(comment)) {
                    menu.add(new DiffAction(comment, key, this.context, this.actionFactory, this.remoteInfo));
                }

                this.addLabel(menu, comment);
                menu.addSeparator();
                if (this.isVisibleComment(comment) && comment.getFlags().showsAsThread()) {
                    LoggingInit threadAction = this.createThreadAction(comment, key);
                    if (threadAction != null) {
                        menu.add(threadAction);
                        menu.addSeparator();
                    }

                    menu.add(new ThreadAction(comment, key, this.context, this.actionFactory, this.preferences, this.createActionFactory(), this.remoteInfo));
                }
            }

            menu.add(new CommentLabel(commentNode, key, this.context, this.remoteInfo));
        }

    }

    @Nullable
    public final ViewModel findViewModel(@NotNull RepoKey key, boolean standalone, @Nullable Set excluded, @NotNull TaskRunner runner, @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext context) {
        HostingConfiguration config;
        synchronized (this) {
            config = this.configCache.get(key.getRepository(), this);
        }

        return config == null ? null : this.createViewModel(config, standalone, excluded, runner, actionFactory, preferences, context);
    }

    @NotNull
    protected final HostingPreferences getPreferences() {
        return this.preferences;
    }

    protected PullRequestSource getPullRequestSource() {
        return this.pullRequestSource;
    }

    @Nullable
    public final synchronized HostingConfiguration getConfiguration(@NotNull GitEnvironment repository) {
        return !this.preferences.getHostingSettings().isEnabled() ? null : this.configCache.get(repository, this);
    }

    protected final List sortComments(Collection comments) {
        // Orders comments by priority reversed relative to VersionCompare, then by timestamp in
        // VersionCompare's order. For example, two comments with equal priority are ordered by
        // their timestamps.
        return ListUtil.sort(comments, (Comparator<CommentNode>) (a, b) -> {
            CommentOrder aOrder = a.getHeader().getKey();
            CommentOrder bOrder = b.getHeader().getKey();
            int cmp = -VersionCompare.compare(aOrder.getPriority(), bOrder.getPriority());
            if (cmp != 0) {
                return cmp;
            }
            return VersionCompare.compare((Comparable) aOrder.getTimestamp().getValue(), (Comparable) bOrder.getTimestamp().getValue());
        });
    }

    @NotNull
    protected final Map getCommentMap(@NotNull GitEnvironment repository) {
        HostingConfiguration hostingConfig = this.getConfiguration(repository);
        Map config = hostingConfig != null ? hostingConfig.getCommentMap() : Collections.emptyMap();
        return config;
    }

    void onConfigurationChanged(HostingConfiguration config) {
        // Ignores change events from a configuration that commitChange has already replaced in the
        // cache. Listeners are notified outside the lock.
        synchronized (this) {
            if (this.configCache.get(config.getRepoKey().getRepository(), this) != config) {
                return;
            }
        }

        this.changeNotifier.notifyChanged(this);
    }

    public final void setActionFactory(@NotNull ActionFactory actionFactory) {
        this.actionFactory = actionFactory;
    }

    protected final boolean isActive(@NotNull GitEnvironment repository) {
        return this.getConfiguration(repository) != null;
    }

    @Nullable
    protected final HostingConfiguration getConfigurationOrWarn(GitEnvironment repository) {
        if (!this.preferences.getHostingSettings().isEnabled()) {
            LOG.debug("Hosting provider integration disabled in Preferences");
            return null;
        } else {
            return this.getConfiguration(repository);
        }
    }

    protected DefaultActionFactory getActionFactoryValue() {
        return this.actionFactory;
    }

    // Replies are indented by 20 pixels per parent level.
    private static int getDepth(CommentItem item) {
        CommentItem parent = item.getParent();
        // Example: a reply to a reply has two ancestors, so it is indented by 40 pixels.
        return parent == null ? 0 : 20 + getDepth(parent);
    }

    protected final void addIfNew(@NotNull ReviewNode comment, @NotNull Set knownComments, @NotNull Map comments, @NotNull List result) {
        // Reuses the existing entry with the same key when it wraps an equal review and has not
        // been reused yet; knownComments.add returns true only the first time. In every other case
        // the new node is added. Exactly one node is appended to result per call.
        NodeEntry existingComment = (NodeEntry) comments.get(comment.getKey());
        if (existingComment instanceof ReviewNode && Objects.equals(((ReviewNode) existingComment).getReview(), comment.getReview()) && knownComments.add(existingComment)) {
            result.add(existingComment);
        } else {
            result.add(comment);
        }

    }

    private void addLabel(@NotNull MenuModel menu, CommentNode comment) {
        // A header without a label adds no menu entry.
        String label = comment.getHeader().getLabel();
        if (label != null) {
            menu.add(new LabelItem(label));
        }
    }

    private void linkRemoteComments(@Nullable BranchSnapshot updateBranches, @Nullable Set threads, @Nullable RemoteTracking config, @NotNull List buildRoot, @NotNull List bundles, Map branchMap) {
        // Here buildRoot holds the snapshot's entries and bundles is the list that becomes the
        // comment root's children. Branch-shown comments are grouped by the branch that findEntry
        // resolves for their source branch. Thread-shown comments are linked to the review node
        // with the same key, or added to bundles when none matches.
        Map<RefName, BranchItem> branchMap2 = new HashMap();

        for (BranchItem branch : updateBranches != null ? (List<BranchItem>) updateBranches.getBranches() : Collections.<BranchItem>emptyList()) {
            branchMap2.put(RefName.of(branch.getRefName()), branch);
            // Every branch is reset first, so branches end with no threads even when threads or
            // config is null and the rest is skipped.
            branch.setThreads(Collections.emptyList());
        }

        if (threads != null && config != null) {
            PathCache reviewBranches = PathCache.create();
            Set<CommentNode> obsoleteThreads = new HashSet();

            for (CommentNode comment : (Set<CommentNode>) threads) {
                CommentHeader header = comment.getHeader();
                CommentFlags flags = comment.getFlags();
                if (flags.showsAsThread()) {
                    obsoleteThreads.add(comment);
                }

                if (flags.showsOnBranch()) {
                    // Branches are looked up by RefName in branchMap2, built above from the
                    // current snapshot.
                    BranchItem branch = findEntry(header.getSourceBranch(), branchMap2, config);
                    if (branch != null) {
                        reviewBranches.put(branch, comment);
                    }
                }
            }

            for (BranchItem branch : (Set<BranchItem>) reviewBranches.keySet()) {
                List roomItems = new ArrayList();
                // Threads already recorded for the branch are kept, and the collected threads are
                // appended after them.
                List bundleThreads = (List) branchMap.get(branch);
                if (bundleThreads != null) {
                    roomItems.addAll(bundleThreads);
                }

                roomItems.addAll(this.collectThreads(reviewBranches.get(branch), this.user));
                branchMap.put(branch, roomItems);
            }

            Map<String, ReviewNode> reviewThreads = new HashMap();
            for (NodeEntry existingComment : (List<NodeEntry>) buildRoot) {
                if (existingComment instanceof ReviewNode) {
                    ReviewNode comment = (ReviewNode) existingComment;
                    // Each review node is detached from its previous thread before relinking, so
                    // stale links do not survive a refresh.
                    comment.setThread((ThreadRef) null);
                    String threadId = CommentUtil.toKey(comment.getReview().getReference());
                    // Review nodes whose reference has no thread key cannot be matched and are
                    // left unlinked.
                    if (threadId != null) {
                        reviewThreads.put(threadId, comment);
                    }
                }
            }

            for (ThreadNode thread : (List<ThreadNode>) this.collectThreads(obsoleteThreads, this.user)) {
                String threadId = CommentUtil.toKey(thread.getComment().getHeader().getKey());
                ReviewNode comment = reviewThreads.get(threadId);
                if (comment != null) {
                    comment.setThread(thread);
                } else {
                    // Threads without a matching review node go to bundles, so they appear
                    // directly under the comment root.
                    bundles.add(thread);
                }
            }

        }
    }

    private void distributeComments(@Nullable BranchSnapshot updateBranches, @Nullable HostingConfiguration config) {
        // Works with a null snapshot or configuration by falling back to empty lists, and then
        // only clears state.
        Set<CommentNode> threads = null;
        RemoteTracking remoteConfig = null;
        if (config != null) {
            threads = config.getThreads();
            remoteConfig = config.getRemoteSettings();
        }

        List<BranchItem> branches = updateBranches != null ? updateBranches.getBranches() : Collections.emptyList();
        List entries = updateBranches != null ? updateBranches.getEntries() : Collections.emptyList();
        List buildRoot = new ArrayList();
        Map<BranchItem, List<ThreadNode>> branchMap = new HashMap();
        // The snapshot's entries fill the buildRoot parameter, and the local buildRoot list fills
        // the bundles parameter, receiving the unmatched threads.
        this.linkRemoteComments(updateBranches, threads, remoteConfig, entries, buildRoot, branchMap);
        this.commentRoot.setChildren(buildRoot);
        Iterator iterator = branches.iterator();

        while (iterator.hasNext()) {
            BranchItem branch = (BranchItem) iterator.next();
            List<ThreadNode> bundleThreads = (List) branchMap.get(branch);
            // Branches that got no threads are given an empty list, not null.
            branch.setThreads(bundleThreads != null ? bundleThreads : Collections.emptyList());
        }

    }

    @NotNull
    private List getCommentsForKey(@NotNull GitEnvironment repository, @NotNull CommitId commitId) {
        HostingConfiguration hostingConfig = this.getConfigurationOrWarn(repository);
        if (hostingConfig == null) {
            return Collections.emptyList();
        } else {
            Map<CommitId, List<CommitComment>> comments = hostingConfig.getCommitComments();
            if (comments == null) {
                return Collections.emptyList();
            } else {
                List<CommitComment> commitComments = (List) comments.get(commitId);
                return commitComments == null ? Collections.emptyList() : Collections.unmodifiableList(commitComments);
            }
        }
    }

    final void deleteComments(@NotNull GitEnvironment repository, List comments) {
        // Groups the comments by their root and submits one "Delete Comment" job covering all of
        // those roots. For each root, the job runs a delete operation per comment with no progress
        // dialog and no commit filter.
        HostingConfiguration hostingConfig = this.getConfigurationOrWarn(repository);
        if (hostingConfig != null) {
            PathCache commentsByRepo = PathCache.create();
            Iterator iterator = comments.iterator();

            while (iterator.hasNext()) {
                CommentItem commentItem = (CommentItem) iterator.next();
                Comment comment = commentItem.getComment();
                commentsByRepo.put(comment.getRoot(), comment);
            }

            // A single operation factory is created here and shared by every root handled in the
            // job.
            final CommentOperationFactory factory = this.createActionFactory();
            this.context.getExecutor().run(new CommentDeleteRequest(hostingConfig.getRepoKey(), commentsByRepo.keySet(), this.actionFactory, this.context.getUiContext(), (environment, root, folders, localRepository, remoteSettings, userInfo, dialog, filter, autos) -> {
                for (Comment comment : (Set<Comment>) commentsByRepo.get(root)) {
                    factory.createDeleteOperation(comment, environment, root, this.actionFactory, this.context.getUiContext()).run(environment, root, folders, localRepository, remoteSettings, userInfo, ProgressDialog.NONE, CommitFilter.NONE, autos);
                }
            }), new JobOptions("Delete Comment"));
        }
    }

    private boolean tryDeleteComment(@NotNull GitEnvironment repository, Object item) {
        // Requires a CommentItem whose comment canEdit allows and whose item is editable. In that
        // case it opens the edit dialog and returns true.
        if (item instanceof CommentItem && this.canEdit(((CommentItem) item).getComment()) && ((CommentItem) item).isEditable()) {
            HostingConfiguration config = this.getConfigurationOrWarn(repository);
            if (config == null) {
                return false;
            } else {
                this.startEdit(((CommentItem) item).getComment(), config.getRepoKey());
                return true;
            }
        } else {
            return false;
        }
    }

    private void startEdit(Comment comment, RepoKey key) {
        // The edit dialog is scoped to the comment's root, pre-filled with the current text, and
        // completed through EditCallback.
        final UiContext ui = this.context.getUiContext();
        final CommentDialog dialog = CommentDialog.createEditDialog(Collections.singletonList(comment.getRoot()), this.providerName, this.preferences.getCommentSettings().getEditorOptions().get(), ui);
        dialog.setText(comment.getText());
        dialog.open(new EditCallback(this, dialog, comment, key, ui));
    }

    void startReply(Comment comment, RepoKey key) {
        final UiContext ui = this.context.getUiContext();
        // The reply dialog also starts with the replied-to comment's text, and ReplyCallback
        // completes it.
        final CommentDialog dialog = CommentDialog.createReplyDialog(Collections.singletonList(comment.getRoot()), this.preferences.getCommentSettings().getEditorOptions().get(), ui);
        dialog.setText(comment.getText());
        dialog.open(new ReplyCallback(this, dialog, comment, key, ui));
    }

    @Nullable
    private static CommentNode findCommentForNode(@NotNull GitEnvironment repository, @NotNull AbstractHostingReviewProvider provider, @NotNull RefName ownId) {
        HostingConfiguration config = provider.getConfiguration(repository);
        if (config == null) {
            return null;
        } else {
            Set<CommentNode> comments = config.getThreads();
            if (comments == null) {
                return null;
            } else {
                Iterator iterator = comments.iterator();

                CommentNode comment;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    comment = (CommentNode) iterator.next();
                } while (!CommentUtil.getRefName(comment.getHeader()).equals(ownId));

                return comment;
            }
        }
    }

    // Returns null when more than one local branch tracks the given remote branch.
    @Nullable
    private static BranchItem findUniqueEntry(@NotNull RefName name, @NotNull Map snapshot, @NotNull RemoteTracking config) {
        // Only remote refs may be looked up here, as asserted.
        Assertions.check(name.isRemote(false));
        BranchItem result = null;
        Iterator iterator = snapshot.keySet().iterator();

        while (iterator.hasNext()) {
            RefName ref = (RefName) iterator.next();
            if (ref.isLocal()) {
                // Only local branches are considered, and each is matched by the remote branch it
                // tracks upstream.
                RefName tracked = config.getUpstreamName(ref);
                if (tracked != null && Objects.equals(name, tracked)) {
                    // A second tracking branch makes the match ambiguous, so the search stops with
                    // null.
                    if (result != null) {
                        return null;
                    }
                    result = (BranchItem) snapshot.get(ref);
                }
            }
        }

        return result;
    }
}
