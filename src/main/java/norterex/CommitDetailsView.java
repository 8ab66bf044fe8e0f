package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDetailsView extends CommitInfoPanel<Commit> {

	private static final Logger2 log = LogFactory.getLogger("norterex.log");

	/**
	 * Matches a whole word of lowercase hex, from the abbreviated length up to 40 characters; if
	 * the abbreviated length is above 40, both bounds become 40.
	 */
	static final Pattern SHA_PATTERN = Pattern.compile("\\b[0-9a-f]{" + Math.min(40, CommitNames.ABBREVIATED_LENGTH) + "," + 40 + "}\\b");

	/**
	 * When true, history counts as loaded, so the "not loaded" note is never shown.
	 */
	private final boolean fullDetails;
	private final CommitExtraInfoProvider extraInfoProvider;
	private final CommitUrlProvider urlProvider;
	private final RevelationListener eventBus;
	/**
	 * Supplies the TreeLoader, per repository settings, that splits the commit message for
	 * writeLinkedText.
	 */
	private final TreeCache treeCache = new TreeCache();
	private final RootHolder repoHolder;
	private final HandleSource sessionFactory;
	private final Options executor;
	private LogGraphTable selectionModel;
	private BranchInfo branchInfo;
	/**
	 * commitLoaded and branchInfo are only read or written inside synchronized (this), so a reader
	 * sees the pair that one load stored.
	 */
	private boolean commitLoaded;

	public CommitDetailsView(boolean fullDetails,
			@Nullable CommitExtraInfoProvider extraInfoProvider,
			CommitUrlProvider urlProvider,
			RevelationListener eventBus,
			LoadSettings table,
			HeaderImageProvider provFactory,
			@NotNull RootHolder repoHolder,
			HandleSource sessionFactory,
			Options executor,
			UiContext uiContext) {
		super(provFactory, executor, table, uiContext);

		this.fullDetails = fullDetails;
		this.extraInfoProvider = extraInfoProvider;
		this.urlProvider = urlProvider;
		this.eventBus = eventBus;
		this.repoHolder = repoHolder;
		this.sessionFactory = sessionFactory;
		this.executor = executor;
	}

	/**
	 * Returns false and clears the stored state when the commit has no resolved id or there is no
	 * root. Returns false and leaves the state alone when the table has no layout. Otherwise it
	 * returns true, even if loading failed with a GitException, which is logged and stores null
	 * branch info.
	 */
	@Override
	protected boolean loadBranchInfo(Commit commit, CommitFilter filter) {
		final RepoRoot root = (RepoRoot)repoHolder.getRoot();
		final CommitId commitId = commit.getResolvedId();
		if (commitId == null || root == null) {
			synchronized (this) {
				commitLoaded = false;
				branchInfo = null;
			}
			return false;
		}

		CommitGraphLayout layout = (CommitGraphLayout)selectionModel.getLayout();
		if (layout == null) {
			return false;
		}
		LayoutSettings settings = layout.getLayoutSettings();

		BranchInfo readBranchInfo = null;
		try {
			// The cache handle pairs the admin-dir store with a key built from the layout's extra
			// set view, so each view reads its own cached branch info.
			WorkingTreeStore store = StoreFactory.getInstance().getStore(RepoConfig.requireAdminDir(root.getPath()));
			CacheKey extraKey = CacheKey.of(layout.getExtraSetView());
			readBranchInfo = BranchInfo.load(commitId, settings, new CacheHandle(store, extraKey));
		} catch (GitException e) {
			log.error(e.getMessage(), e);
		}

		// Both fields are published in one locked block so readers never see a new flag with old
		// branch info.
		synchronized (this) {
			commitLoaded = layout.isFullyLoaded();
			branchInfo = readBranchInfo;
		}
		return true;
	}

	@Override
	protected void handleSelection(Commit commit) {
		String text = commit.getAuthorName();
		setHeaderText(text);
	}

	/**
	 * Labels are written after setColumn(-1) and values after setColumn(0), and segments are
	 * joined by the configurable header separator. The header stops early when the commit has no
	 * stored parent list.
	 */
	@Override
	protected void fillCommitDetails(Commit commit, final MessageSink out) {
		String headerValueSeparator = CommitDetailsView.headerValueSeparator.getValue();

		ThemeColor foregroundStyle = new ThemeColor("table.auxiliary.foregroundDark");

		// SHA

		out.setColumn(-1);
		out.appendStyled("Commit ", foregroundStyle);
		out.setColumn(0);

		CommitId commitId = commit.getId();
		// The link shows the short name but carries the full hash.
		out.appendLink(CommitNames.getShortName(commitId), "norterex://copyCommit?" + commitId.getHash());

		RepoRoot repo = (RepoRoot) repoHolder.getRoot();
		String commitUrl = repo != null ? urlProvider.getCommitUrl(repo, commitId) : null;
		if (commitUrl != null) {
			out.append(" (");
			out.appendLink("open", commitUrl);
			out.append(")");
		}

		boolean isShallow = commit.isShallow();
		if (isShallow) {
			out.appendStyled(" (shallow)", foregroundStyle);
		}

		out.append(headerValueSeparator);

		// Author

		String authorAlias = commit.getAuthorAlias();
		out.setColumn(-1);
		out.appendStyled("by ", foregroundStyle);
		out.setColumn(0);

		Date authorDate = commit.getAuthorDate();
		writeMailAndDate(commit.getAuthorName(), commit.getAuthorEmail(), authorDate, out);

		Date commitDate = commit.getCommitterDate();
		// The flag is true when either date is missing or the two dates format differently. For
		// example, equal formatted dates give false, so the committer date is not repeated.
		boolean sameDate = authorDate == null || commitDate == null;
		if (authorDate != null && commitDate != null) {
			sameDate |= !formatDate(authorDate).equals(formatDate(commitDate));
		}

		// Committer

		boolean useFallbackForCommitter = CommitUtils.hasDifferentCommitter(commit);
		// A committer segment is written when the flag above is true or the committer differs.
		// When only the dates differ, name and email stay null and just the date is passed.
		if (sameDate || useFallbackForCommitter) {
			out.setColumn(-1);
			out.append(headerValueSeparator);
			out.appendStyled("committed ", foregroundStyle);

			String committerAlias = null;
			String committerName = null;
			if (useFallbackForCommitter) {
				committerAlias = commit.getCommitterName();
				committerName = commit.getCommitterEmail();
				if (committerAlias != null || committerName != null) {
					out.appendStyled("by ", foregroundStyle);
				}
			}
			out.setColumn(0);

			writeMailAndDate(committerAlias, committerName, sameDate ? commitDate : null, out);
		}
		out.append(headerValueSeparator);

		boolean hasLoadedHistory;
		synchronized (this) {
			// Read under the lock, because loadBranchInfo may set commitLoaded from another
			// thread.
			hasLoadedHistory = commitLoaded || fullDetails;
		}

		// Parents

		List<CommitId> savedParents = commit.getParents();
		// With no stored parents the header ends here, and the children section is skipped as
		// well.
		if (savedParents == null) {
			return;
		}

		// Plain, unlinked ids are written when the loaded parent count differs from the stored
		// ids, or when history is not loaded. The "not loaded" note is added only in the second case.
		if (savedParents.size() != commit.getParentCommits().size() || !hasLoadedHistory) {
			if (savedParents.size() > 0) {
				out.appendStyled(savedParents.size() > 1 ? "parents " : "parent ", foregroundStyle);
				for (Iterator<CommitId> parentIter = savedParents.iterator(); parentIter.hasNext(); ) {
					CommitId parent = parentIter.next();
					out.append(CommitNames.getShortName(parent));
					if (parentIter.hasNext()) {
						out.append(", ");
					}
				}
				if (!hasLoadedHistory) {
					out.appendStyled(" (", foregroundStyle);
					if (isShallow) {
						out.appendStyled("not loaded because shallow", foregroundStyle);
					} else {
						out.appendStyled("not yet loaded", foregroundStyle);
					}
					out.appendStyled(")", foregroundStyle);
				}
			}
		} else {
			// Reached only when history is loaded and the loaded parent count equals the stored
			// one; these parents are written as selectable links.
			List<Commit> loadedParents = new ArrayList<>(commit.getParentCommits());
			if (loadedParents.size() > 0) {
				Set<CommitId> parentIds = new HashSet<>();
				for (Commit parent: commit.getParentCommits()) {
					parentIds.add(parent.getId());
				}

				// Reordering happens only when the id sets match, so every indexOf finds its id.
				// For example, stored [B, A] with loaded [A, B] sorts to [B, A].
				if (parentIds.equals(new HashSet<>(savedParents))) {
					loadedParents.sort((o1, o2) -> VersionCompare.compareInts(savedParents.indexOf(o1.getId()), savedParents.indexOf(o2.getId())));
				}

				out.appendStyled(loadedParents.size() > 1 ? "parents " : "parent ", foregroundStyle);
				writeCommitLinks(loadedParents, out);
			}
		}

		// Children

		if (hasLoadedHistory) {
			// The children section is written only when hasLoadedHistory is false.
			return;
		}

		out.append(headerValueSeparator);
		// Children with no resolved id are dropped before sorting, so the label count matches the
		// links written.
		List<Commit> sortedChildren = sortCommits(commit.getChildren());
		if (!sortedChildren.isEmpty()) {
			out.appendStyled(sortedChildren.size() > 1 ? "children " : "child ", foregroundStyle);
			writeCommitLinks(sortedChildren, out);
		}
	}

	/**
	 * The message comes first, then a blank line, extra info, and another blank line. The branch
	 * and tag lists follow only when writeBranchRefs returns a ref set.
	 */
	@Override
	protected void fillExtendedDetails(Commit commit, final MessageSink out) {
		writeLinkedText(commit.getMessage(), out);

		out.appendNewLines(2);

		writeExtraInfo(commit, out);

		out.appendNewLines(2);

		Set<RefName> allRefs = writeBranchRefs(commit, out);
		if (allRefs == null) {
			return;
		}

		out.appendNewLines(1);

		writeRefsOfKind(allRefs, false, out);

		out.appendNewLines(1);

		writeRefsOfKind(allRefs, true, out);
	}

	/**
	 * Returns null when the id is unresolved. Otherwise it builds "Commit <short id>: <shortened
	 * message>" and truncates it to 76 characters with "...".
	 */
	@Nullable
	@Override
	protected String describeCommit(@NotNull Commit commit) {
		CommitId id = commit.getResolvedId();
		if (id == null) {
			return null;
		}

		StringBuilder description = new StringBuilder();
		description.append("Commit ").append(CommitNames.getShortName(id));
		description.append(": ").append(RefNames.shorten(commit.getMessage(), RefNames.DEFAULT));
		return PathUtils.truncate(description.toString(), 76, "...");
	}

	/**
	 * Handlers are tried in a fixed order: the extra info provider, then a commit id taken from
	 * the URL, then a selectRef URL, then the superclass.
	 */
	@Override
	public void openLink(@NotNull String url, Object source) {
		RepoRoot repo = (RepoRoot) repoHolder.getRoot();
		if (extraInfoProvider != null && repo != null && extraInfoProvider.handleLink(repo, url)) {
			return;
		}

		String link = extractCommitId(url);
		if (link != null) {
			handleLink(link);
			return;
		}

		RefName refName = parseRef(url);
		if (refName != null) {
			selectRef(refName);
			return;
		}

		super.openLink(url, source);
	}

	/**
	 * A commit tooltip is given only when the extracted text also passes
	 * CommitIdConverter.isValid.
	 */
	@Override
	public String getLinkTooltip(@NotNull String url) {
		String linkText = extractCommitId(url);
		if (linkText != null && CommitIdConverter.isValid(linkText)) {
			return "Select commit with SHA " + CommitNames.abbreviate(linkText);
		}

		RefName ref = parseRef(url);
		if (ref != null) {
			return "Select branch " + ref;
		}

		return super.getLinkTooltip(url);
	}

	/**
	 * Only selectRef links get the select and copy entries; all other URLs go to the superclass
	 * menu.
	 */
	@Override
	public void populateLinkMenu(@NotNull String url, Object source, @NotNull MenuBuilder menuBuilder, @NotNull Control parentControl) {
		RefName refName = parseRef(url);
		if (refName != null) {
			menuBuilder.add(new SelectBranchAction(this, "Select Branch", refName));
			menuBuilder.add(new CopyValueAction(this, "Copy Branch", refName.getShortName()));
			return;
		}

		super.populateLinkMenu(url, source, menuBuilder, parentControl);
	}

	/**
	 * The text must fully match SHA_PATTERN, or an error dialog is shown. Resolution runs on the
	 * executor. The selection step is posted back with ApplicationThread.asyncExec. If the commit
	 * is not in the table, a Revelation in SET mode is sent on the event bus.
	 */
	@Override
	protected void handleLink(@NotNull String link) {
		if (!SHA_PATTERN.matcher(link).matches()) {
			MessageDialogs.showError("sgLogInfoDetailsCommitNotValid", "Commit not valid",
					"Text '" + link + "' is no valid SHA.", null, false, launcher);
			return;
		}

		RepoRoot root = (RepoRoot) repoHolder.getRoot();
		if (root == null) {
			return;
		}

		executor.execute(() -> {
			try {
				// The acquired repository session is released in the finally block, so it is
				// returned even when validation or resolution throws.
				RepoConfig repository = (RepoConfig) sessionFactory.acquire(root.getPath());
				try {
					repository.checkValid();
					CommitId selectedId = repository.resolveAbbreviatedCommit(link);
					ApplicationThread.asyncExec(() -> {
						Commit selectedCommit = (Commit) selectionModel.findCommit(selectedId);
						if (selectedCommit != null) {
							selectionModel.selectCommit(selectedCommit);
							return;
						}
						eventBus.onRevelation(new Revelation(selectedId, null, SelectionMode.SET));
					}, selectionModel);
				} finally {
					repository.release();
				}
			} catch (GitException e) {
				ExceptionHandler.handle(e, false, launcher);
			}
		});
	}

	public void setSelectionModel(LogGraphTable model) {
		this.selectionModel = model;
	}

	@NotNull
	public ViewPart createDetailsView(final ViewContainer parent, final ViewSettings view) {
		return createTipSource("details", UiResources.getDefault(), parent, view);
	}

	/**
	 * Nothing is written when there is no root. The message starts in bold; HeadlineWriter
	 * switches bold off at the first newline, and ShaLinkingWriter links SHA words before text
	 * reaches it.
	 */
	private void writeLinkedText(@Nullable String commitMessage, @NotNull final MessageSink out) {
		final RepoRoot repo = (RepoRoot) repoHolder.getRoot();
		if (repo == null) {
			return;
		}
		commitMessage = PathUtils.normalize(commitMessage);
		final TreeLoader loader = treeCache.getLoader(repo.getSettings());

		out.setBold(true);
		final TextSink std = new HeadlineWriter(this, out);
		loader.process(commitMessage, new ShaLinkingWriter(this, std));
		// Bold is reset here as well, for messages with no newline, where HeadlineWriter never
		// switches it off.
		out.setBold(false);
	}

	void selectRef(RefName refName) {
		selectionModel.selectRef(refName, eventBus, launcher);
	}

	/**
	 * Returns null when there is no resolved id or no branch info, so the caller skips the ref
	 * lists. The result is the set of refs pointing at the commit. "On branches" lists containing
	 * branches minus those refs. For example, refs {main} and containing {main, dev} give "on
	 * branches dev".
	 */
	@Nullable
	private Set<RefName> writeBranchRefs(@NotNull Commit commit, @NotNull MessageSink out) {
		CommitId commitId = commit.getResolvedId();
		if (commitId == null) {
			return null;
		}

		final BranchInfo branchInfo;
		synchronized (this) {
			branchInfo = this.branchInfo;
		}
		if (branchInfo == null) {
			return null;
		}

		Set<RefName> allRefs = branchInfo.getRefs();
		Set<RefName> otherHeads = new HashSet<>(branchInfo.getContainingBranches());
		otherHeads.removeAll(allRefs);
		Set<RefName> mergedHeads = branchInfo.getMergedBranches();

		if (otherHeads.isEmpty() && mergedHeads.isEmpty()) {
			return allRefs;
		}

		if (otherHeads.size() > 0) {
			writeRefList("on branches", otherHeads, out);
		}

		if (mergedHeads.size() > 0) {
			// A line break separates the two sections only when both are written.
			if (otherHeads.size() > 0) {
				out.appendNewLines(1);
			}
			writeRefList("merged to branches", mergedHeads, out);
		}

		return allRefs;
	}

	/**
	 * Writes a label, then the refs sorted by RefComparator as selectRef links joined by the
	 * separator the label step returns.
	 */
	private void writeRefList(String sectionName, Set<RefName> refs, @NotNull MessageSink out) {
		String separator = writeRefLabel(sectionName, out);
		Iterator<RefName> refIter = ListUtil.sorted(refs, RefComparator.INSTANCE).iterator();
		while (refIter.hasNext()) {
			final RefName ref = refIter.next();
			out.appendLink(ref.getShortName(), "norterex://selectRef?" + ref.getFullName());
			if (refIter.hasNext()) {
				out.append(separator);
			}
		}
	}

	private void writeExtraInfo(@NotNull Commit saved, @NotNull final MessageSink out) {
		final CommitId commitId = saved.getResolvedId();
		if (commitId == null) {
			return;
		}

		final RepoRoot repo = (RepoRoot) repoHolder.getRoot();
		if (extraInfoProvider != null && repo != null) {
			extraInfoProvider.writeInfo(repo, commitId, out);
		}
	}

	/**
	 * Writes tags when tags is true and other refs otherwise, as plain text rather than links.
	 * Nothing is written, not even the label, when the filtered list is empty.
	 */
	private void writeRefsOfKind(@NotNull Set<RefName> allRefs, boolean tags, @NotNull MessageSink out) {
		List<RefName> refs = filterRefs(allRefs, tags);
		if (refs.isEmpty()) {
			return;
		}

		String separator = writeRefLabel(tags ? "tags" : "branches", out);
		Iterator<RefName> refIter = ListUtil.sorted(refs, RefComparator.INSTANCE).iterator();
		while (refIter.hasNext()) {
			RefName ref = refIter.next();
			out.append(ref.getShortName());
			if (refIter.hasNext()) {
				out.append(separator);
			}
		}
	}

	/**
	 * Writes the label and returns the separator for the items after it: a line break and "\n"
	 * when the option is enabled, otherwise a space and ", ".
	 */
	@NotNull
	private String writeRefLabel(String refTypeName, @NotNull MessageSink out) {
		out.appendStyled(refTypeName, new ThemeColor("table.auxiliary.foregroundDark"));

		String separator;
		if (useNewLineRefSeparator.isEnabled()) {
			out.appendNewLines(1);
			separator = "\n";
		} else {
			out.append(" ");
			separator = ", ";
		}
		return separator;
	}

	/**
	 * Returns null for any URL without the selectRef prefix; the rest of the URL is the full ref
	 * name that writeRefList put there.
	 */
	@Nullable
	private RefName parseRef(String url) {
		if (!url.startsWith("norterex://selectRef?")) {
			return null;
		}
		String refText = url.substring("norterex://selectRef?".length());
		return RefName.parse(refText);
	}

	@NotNull
	private static List<RefName> filterRefs(@NotNull Set<RefName> allRefs, boolean tags) {
		Set<RefName> refs = new HashSet<>();
		for (RefName ref: allRefs) {
			if (ref.isTag() == tags) {
				refs.add(ref);
			}
		}

		List<RefName> sortedRefs = ListUtil.sorted(refs, RefOrder.INSTANCE);
		return sortedRefs;
	}

	/**
	 * Writes comma-separated short-name links, each carrying the full hash in a selectCommit URL.
	 */
	private static void writeCommitLinks(List<Commit> commits, @NotNull MessageSink out) {
		for (Iterator<Commit> parentIter = commits.iterator(); parentIter.hasNext(); ) {
			Commit parent = parentIter.next();
			CommitId id = parent.getId();

			String commitId = id.getHash();
			String link = "norterex://selectCommit?" + commitId;
			out.appendLink(CommitNames.getShortName(id), link);

			if (parentIter.hasNext()) {
				out.append(", ");
			}
		}
	}

	/**
	 * Works on a copy, so the caller's list is untouched; it removes commits without a resolved
	 * id, then orders the rest by resolved id using CommitIdOrder.
	 */
	private static List<Commit> sortCommits(List<Commit> commits) {
		List<Commit> savedCommits = new ArrayList<>(commits);
		Iterator<Commit> commitIter = savedCommits.iterator();
		while (commitIter.hasNext()) {
			Commit commit = commitIter.next();
			if (commit.getResolvedId() == null) {
				commitIter.remove();
			}
		}

		savedCommits.sort((o1, o2) -> {
			int colWeight = VersionCompare.compare(o1.getResolvedId(), o2.getResolvedId(), CommitIdOrder.INSTANCE);
			if (colWeight != 0) {
				return colWeight;
			}

			return 0;
		});

		return savedCommits;
	}

	/**
	 * A token counts as a SHA only if it fully matches SHA_PATTERN and is either last or followed
	 * by a token that is empty or starts with neither a letter nor a digit. For example, "abc1234"
	 * followed by "." is accepted.
	 */
	static boolean isShaToken(List<String> tokens, int index) {
		String token = tokens.get(index);
		if (!SHA_PATTERN.matcher(token).matches()) {
			return false;
		}
		if (index >= tokens.size() - 1) {
			return true;
		}

		String nextToken = tokens.get(index + 1);
		return nextToken.length() == 0 || !Character.isLetterOrDigit(nextToken.charAt(0));
	}

	/**
	 * Boolean option, false by default, read by writeRefLabel to choose line breaks instead of
	 * commas between refs.
	 */
	private static final PropDescBase useNewLineRefSeparator = new @QPropDescB(
			key = "log.details.useNewLineAsRefSeparator",
			def = false,
			desc = "If set to `true` new-lines are used instead of commas to separate refs in the Log's Details view."
	) NewLineRefSeparatorOption();

	/**
	 * Text written between header segments. It defaults to a newline and takes effect without a
	 * restart.
	 */
	private static final PropDescBaseString headerValueSeparator = new @QPropDescS(
			key = "log.details.headerValueSeparator",
			def = "\n",
			needsRestart = false,
			desc = "This option defined how the header values of the selected commit (author, committer, parents, children) are separated."
	) HeaderValueSeparatorOption();
}
