/*
 * Commit is one row of a commit graph. A row is either a resolved commit with an id, whose
 * message, people and parent ids arrive later through init, or an unresolved row that has only a
 * change target and no id. The constructor enforces that exactly one of the two is present. Graph
 * links (parent nodes, children, pending children) are kept beside the parent list taken from the
 * data, and getParents checks that the data's parent count matches parentCount. Static helpers
 * copy commits at different depths, collect ids, pick a display label from refs and test ancestry
 * with a bounded breadth-first walk.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Commit extends Node implements Identifiable, Annotatable, GraphRow {

	/**
	 * Set only for unresolved rows; it is null whenever the commit has an id.
	 */
	private final ChangeTarget target;

	private final PushState pushState;

	@Nullable
	private final Branch branch;

	private final boolean shallow;

	private final boolean complete;

	/**
	 * Long.MAX_VALUE marks a commit that init has not yet reached. init replaces it with a
	 * non-negative value, and createUnresolved uses one less than the default.
	 */
	private long sequence = Long.MAX_VALUE;

	private CommitData data;

	/**
	 * Expected number of parents; getParents throws when the data's parent list has a different
	 * size.
	 */
	private byte parentCount;

	/**
	 * Null until init, createUnresolved or a copy sets it, and getParentPairs asserts that it is
	 * non-null.
	 */
	private Pair3[] parentPairs;

	@Nullable
	private Graft graft;

	@Nullable
	private CommitId replacement;

	@Nullable
	private Annotation annotation;

	/**
	 * Created lazily by addChild, so null means no child has been recorded and hasChild returns
	 * false.
	 */
	private Set children;

	@Nullable
	private Marker marker;

	/**
	 * Null until setVisibility is called, and while it is null isDimmed returns false.
	 */
	private ModificationStatus visibility;

	/**
	 * Non-null while the commit's full parent list is held so that links can still be made;
	 * hasExtraParents reports only this nullness.
	 */
	@Nullable
	private List extraParents;

	private boolean flagged;

	@Nullable
	private CommitNode decoration;

	/**
	 * Children registered before they are linked as parent nodes; addPendingChild creates the list
	 * lazily and reset clears it.
	 */
	@Nullable
	private List pendingChildren;

	@Nullable
	private StepInfo progress;

	public static Commit create(@NotNull CommitId id, boolean withCache, PushState pushState, @Nullable Branch branch,
								boolean shallow, boolean complete) {
		// A resolved commit starts with no data, the Long.MAX_VALUE sequence and null parent
		// pairs, so init must run before getParentPairs is used.
		return new Commit(id, null, withCache, pushState, branch, shallow, complete);
	}

	public static Commit createUnresolved(@NotNull String name, @NotNull ChangeScope changeScope) {
		// Unresolved rows are always pushable, have no branch and are neither shallow nor
		// complete.
		final Commit newCommit = new Commit(null, new ChangeTarget(name, changeScope), true, PushState.pushable, null,
				false, false);
		// An empty pair array lets getParentPairs pass its non-null assertion without init.
		newCommit.parentPairs = new Pair3[0];
		newCommit.markInitialized();
		// Keeps this row's sequence apart from that of commits init has not reached, which hold
		// Long.MAX_VALUE.
		newCommit.sequence = Long.MAX_VALUE - 1;
		return newCommit;
	}

	/**
	 * Copies the data and parent bookkeeping under a possibly different cache flag. Annotation,
	 * children, visibility, decoration, pending children and progress start empty. The pair array
	 * and the extra-parent list are shared with the original, not duplicated.
	 */
	public static Commit copyWith(@NotNull Commit orig, boolean withCache) {
		final Commit newCommit = new Commit(orig.getId(), orig.target, withCache, orig.pushState, orig.branch,
				orig.shallow, orig.complete);
		newCommit.sequence = orig.sequence;
		newCommit.parentPairs = orig.parentPairs;
		newCommit.data = orig.data;
		newCommit.parentCount = orig.parentCount;
		newCommit.graft = orig.graft;
		newCommit.replacement = orig.replacement;
		newCommit.marker = orig.marker;
		newCommit.extraParents = orig.extraParents;
		newCommit.flagged = orig.flagged;
		return newCommit;
	}

	/**
	 * Copies only constructor state, so the copy has no data and null parent pairs until it is
	 * initialized.
	 */
	public static Commit copy(@NotNull Commit orig) {
		return new Commit(orig.getId(), orig.target, orig.isWithCache(), orig.pushState, orig.branch,
				orig.shallow, orig.complete);
	}

	/**
	 * Fills an existing copy: Node.copyNodeState copies the node state using nodeMap, then the
	 * same fields copyWith takes are copied, plus the annotation. Arrays and lists are shared by
	 * reference.
	 */
	public static void copyState(Commit orig, Commit copy, Map nodeMap) {
		Node.copyNodeState(orig, copy, nodeMap);
		copy.sequence = orig.sequence;
		copy.parentPairs = orig.parentPairs;
		copy.data = orig.data;
		copy.parentCount = orig.parentCount;
		copy.graft = orig.graft;
		copy.replacement = orig.replacement;
		copy.annotation = orig.annotation;
		copy.marker = orig.marker;
		copy.extraParents = orig.extraParents;
		copy.flagged = orig.flagged;
	}

	@NotNull
	public static Set toCommitIds(@NotNull Collection commits) {
		// Unresolved rows have no id and are skipped, and duplicate ids collapse in the set.
		final Set res = new HashSet();
		for (Iterator iterator = commits.iterator(); iterator.hasNext(); ) {
			final Commit commit = (Commit)iterator.next();
			final CommitId id = commit.getId();
			if (id != null) {
				res.add(id);
			}
		}
		return res;
	}

	@NotNull
	public static List toCommitIdList(@NotNull List list) {
		// Keeps the input order and skips rows without an id, so the result can be shorter than
		// the input.
		final List res = new ArrayList();
		for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			final Commit commit = (Commit)iterator.next();
			final CommitId id = commit.getId();
			if (id != null) {
				res.add(id);
			}
		}
		return res;
	}

	@NotNull
	public static String describe(Commit commit) {
		final List refs = new ArrayList();
		final List branches = new ArrayList();
		final List remoteBranches = new ArrayList();
		final Iterator iter = commit.getRefs().iterator();
		while (iter.hasNext()) {
			final RefName ref = ((RefEntry)iter.next()).getRefName();
			refs.add(ref);
			if (ref.isLocalBranch()) {
				branches.add(ref);
			}
			else if (ref.isRemoteBranch(true)) {
				remoteBranches.add(ref);
			}
		}
		if (refs.size() == 1) {
			final String code = ((RefName)refs.get(0)).getDisplayName();
			return code;
		}
		if (branches.size() == 1 && remoteBranches.size() == 1) {
			final RefName branch = (RefName)branches.get(0);
			final RefName remote = (RefName)remoteBranches.get(0);
			if (branch.getShortName().equals(remote.getShortName())) {
				final String code = branch.getDisplayName();
				return code;
			}
		}
		final CommitId id = commit.getId();
		if (id != null) {
			final String code = CommitNames.toDisplayString(id);
			return code;
		}
		// Only an id-less row reaches this point, and by the constructor rule it has a target; its
		// name is asserted non-null.
		final String code = (String)Assertions.assertNotNull(commit.getUnresolvedName());
		return code;
	}

	@Nullable
	public static RefName findSingleBranch(Commit commit) {
		RefName branch = null;
		for (Iterator iterator = commit.getRefs().iterator(); iterator.hasNext(); ) {
			final RefEntry entry = (RefEntry)iterator.next();
			final RefName ref = entry.getRefName();
			if (ref.isLocalBranch()) {
				if (branch == null) {
					branch = ref;
				}
				else {
					return null;
				}
			}
		}
		return branch;
	}

	/**
	 * Breadth-first walk over parent nodes starting at commit, compared by identity, so a commit
	 * counts as its own ancestor. A parent whose level is greater than the ancestor's is not
	 * queued, which prunes the search. The done set stops a merge's shared history from being
	 * visited twice.
	 */
	public static boolean isAncestorOf(@NotNull Commit commit, @NotNull Commit ancestor) {
		final List todo = new LinkedList();
		todo.add(commit);
		final Set done = new HashSet();
		while (todo.size() > 0) {
			final Commit cur = (Commit)todo.remove(0);
			if (!done.add(cur)) {
				continue;
			}
			if (cur == ancestor) {
				return true;
			}
			for (Iterator iterator = cur.getParentNodes().iterator(); iterator.hasNext(); ) {
				final Commit parent = (Commit)iterator.next();
				if (parent.getLevel() <= ancestor.getLevel()) {
					todo.add(parent);
				}
			}
		}
		return false;
	}

	private Commit(@Nullable CommitId id, @Nullable ChangeTarget target, boolean withCache, @NotNull PushState pushState,
				   @Nullable Branch branch, boolean shallow, boolean complete) {
		super(id, withCache);
		// Exactly one of id and target must be null: a row is either resolved or unresolved.
		Assertions.assertTrue(id == null ^ target == null);
		this.target = target;
		this.pushState = pushState;
		this.branch = branch;
		this.shallow = shallow;
		this.complete = complete;
	}

	@Override
	@NotNull
	public final Object getObjectId() {
		final CommitId id = getId();
		// An unresolved row is identified by its change target's scope instead of by an id.
		final Object res = id != null ? id : ((ChangeTarget)Assertions.assertNotNull(this.target)).getScope();
		return res;
	}

	/** The commit's id; null for an unresolved commit. */
	@Nullable
	public CommitId getCommitId() {
		return getId();
	}

	/** The loaded parent commits (the parent nodes of the graph). */
	@NotNull
	public List<Commit> getParentCommits() {
		return getParentNodes();
	}

	/** The commit's data (message, people, parents); null until init. */
	public CommitData getCommitData() {
		return this.data;
	}

	/**
	 * True exactly for unresolved rows, which carry a change target instead of an id.
	 */
	public boolean hasRef() {
		return this.target != null;
	}

	@Nullable
	@Override
	public String getName() {
		return this.data != null ? this.data.getName() : null;
	}

	@Nullable
	public CommitSignature getAuthorInfo() {
		return this.data != null ? this.data.getSignature() : null;
	}

	@Nullable
	@Override
	public String getBranchName() {
		return this.data != null ? this.data.getBranchName() : null;
	}

	@Nullable
	@Override
	public CommitId getGraftTarget() {
		return this.graft != null ? this.graft.getCommitId() : null;
	}

	@Override
	protected void setLevel(int level) {
		super.setLevel(level);
	}

	protected void addParent(Commit parent) {
		super.addParent(parent);
	}

	protected void removeParent(Commit parent) {
		super.removeParent(parent);
	}

	@Override
	protected void setParents(List parents) {
		super.setParents(parents);
	}

	@Override
	public Identity getAuthor() {
		return this.data != null ? this.data.getAuthor() : null;
	}

	@Override
	public Identity getCommitter() {
		return this.data != null ? this.data.getCommitter() : null;
	}

	@Override
	public final boolean isComplete() {
		return this.complete;
	}

	@Nullable
	public String getUnresolvedName() {
		return this.target != null ? this.target.getName() : null;
	}

	@Nullable
	public ChangeTarget getRef() {
		return this.target;
	}

	/**
	 * The change target of an unresolved row (working tree, index), null for a resolved commit.
	 */
	@Nullable
	public ChangeTarget getChangeTarget() {
		return this.target;
	}

	/**
	 * The text an unresolved row shows: its change target's name; null for a resolved commit.
	 */
	@Nullable
	public String getDisplayText() {
		return getUnresolvedName();
	}

	protected long getSequence() {
		return this.sequence;
	}

	@Nullable
	public String getMessage() {
		return this.data != null ? this.data.getMessage() : null;
	}

	@Nullable
	public CommitId getReplacement() {
		return this.replacement;
	}

	@Nullable
	public String getAuthorName() {
		// This and each author or committer getter below return null when either the data or that
		// identity is missing.
		final Identity author = this.data != null ? this.data.getAuthor() : null;
		return author != null ? author.getName() : null;
	}

	@Nullable
	public String getAuthorEmail() {
		final Identity author = this.data != null ? this.data.getAuthor() : null;
		return author != null ? author.getEmail() : null;
	}

	@Nullable
	public String getAuthorAlias() {
		final Identity author = this.data != null ? this.data.getAuthor() : null;
		return author != null ? author.getAlias() : null;
	}

	@Nullable
	public Date getAuthorDate() {
		final Identity author = this.data != null ? this.data.getAuthor() : null;
		return author != null ? author.getDate() : null;
	}

	@Nullable
	public String getCommitterEmail() {
		final Identity committer = this.data != null ? this.data.getCommitter() : null;
		return committer != null ? committer.getEmail() : null;
	}

	@Nullable
	public String getCommitterAlias() {
		final Identity committer = this.data != null ? this.data.getCommitter() : null;
		return committer != null ? committer.getAlias() : null;
	}

	@Nullable
	public String getCommitterName() {
		final Identity committer = this.data != null ? this.data.getCommitter() : null;
		return committer != null ? committer.getName() : null;
	}

	@Nullable
	public Date getCommitterDate() {
		final Identity committer = this.data != null ? this.data.getCommitter() : null;
		return committer != null ? committer.getDate() : null;
	}

	public int getParentCount() {
		return this.parentCount;
	}

	@Nullable
	public List getParents() {
		// A resolved commit with data returns the data's parent ids after checking their number
		// against parentCount; a resolved commit without data returns null.
		if (this.data != null) {
			final List parents = this.data.getParents();
			if (parents.size() != this.parentCount) {
				throw new MissingEntryException("parents: " + parents.size() + "/" + this.parentCount);
			}
			return parents;
		}
		// An unresolved row (the working tree's) has no data: its parents are the commits it is linked to.
		return this.target != null ? getParentNodes() : null;
	}

	public boolean isShallow() {
		return this.shallow;
	}

	@Nullable
	public Annotation getAnnotation() {
		return this.annotation;
	}

	public void setAnnotation(@Nullable Annotation annotation) {
		this.annotation = annotation;
	}

	@NotNull
	public List getParentPairs() {
		// Fails when no pairs have been supplied. The result is a read-only view backed by the
		// array, and copies may share that array.
		Assertions.assertNotNull(this.parentPairs);
		final List res = Collections.unmodifiableList(Arrays.asList(this.parentPairs));
		return res;
	}

	@NotNull
	public PushState getPushState() {
		final PushState pushState = this.pushState;
		return pushState;
	}

	@Nullable
	public Branch getBranch() {
		return this.branch;
	}

	public boolean hasChild(Commit child) {
		return this.children != null && this.children.contains(child);
	}

	void addChild(Commit child) {
		// A child must already list this commit among its parent nodes before it is recorded here.
		Assertions.assertTrue(child.getParentNodes().contains(this));
		if (this.children == null) {
			this.children = new HashSet();
		}
		this.children.add(child);
	}

	void init(@NotNull CommitData data, byte parentCount, @NotNull Pair3[] parentPairs, long sequence,
			  @Nullable Graft graft, @Nullable CommitId replacement) {
		// Takes the data loaded for a resolved commit; the sequence must be non-negative. Marker,
		// extra parents and the flag are left as they are.
		Assertions.assertTrue(sequence >= 0L);
		this.sequence = sequence;
		this.parentPairs = parentPairs;
		this.data = data;
		this.parentCount = parentCount;
		this.graft = graft;
		this.replacement = replacement;
	}

	void setSequence(long sequence) {
		this.sequence = sequence;
	}

	@Nullable
	public Marker getMarker() {
		return this.marker;
	}

	void setMarker(@Nullable Marker marker) {
		this.marker = marker;
	}

	public ModificationStatus getVisibility() {
		return this.visibility;
	}

	void setVisibility(@NotNull ModificationStatus visibility) {
		this.visibility = visibility;
	}

	public boolean hasExtraParents() {
		return this.extraParents != null;
	}

	@Nullable
	List getExtraParents() {
		return this.extraParents;
	}

	void setExtraParents(@Nullable List extraParents) {
		this.extraParents = extraParents;
	}

	boolean isFlagged() {
		return this.flagged;
	}

	void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	@Nullable
	CommitNode getDecoration() {
		return this.decoration;
	}

	void setDecoration(@Nullable CommitNode decoration) {
		this.decoration = decoration;
	}

	void reset() {
		// Clears pending children, decoration and progress only; data, parent links, marker and
		// flag are kept.
		this.pendingChildren = null;
		this.decoration = null;
		this.progress = null;
	}

	@Nullable
	List getPendingChildren() {
		// Returns a read-only view, so entries can be added only through addPendingChild.
		return this.pendingChildren != null ? Collections.unmodifiableList(this.pendingChildren) : null;
	}

	void addPendingChild(@NotNull Commit commit) {
		// Asserts that the commit is neither already one of this commit's parent nodes nor already
		// pending.
		Assertions.assertTrue(!this.getParentNodes().contains(commit));
		if (this.pendingChildren == null) {
			this.pendingChildren = new ArrayList();
		}
		Assertions.assertTrue(!this.pendingChildren.contains(commit));
		this.pendingChildren.add(commit);
	}

	@Nullable
	public StepInfo getProgress() {
		return this.progress;
	}

	/**
	 * A label for each ref shown on this commit, in display order; a ref that does not point at
	 * this very commit gets an auxiliary label.
	 */
	public List getRefLabels() {
		final List labels = new ArrayList();
		for (Object ref : getRefs()) {
			final RefEntry entry = (RefEntry) ref;
			// The second argument is true when the entry is not a commit.
			labels.add(new RefLabel(entry.getRefName(), !entry.isCommit()));
		}
		return labels;
	}

	/**
	 * The rebase step of this commit (todo or done), null outside a rebase; same as getProgress.
	 */
	@Nullable
	public StepInfo getStepInfo() {
		return this.progress;
	}

	void setProgress(@Nullable StepInfo progress) {
		this.progress = progress;
	}

	/**
	 * Node-typed overloads narrow to the Commit versions; passing a node that is not a Commit
	 * throws ClassCastException.
	 */
	@Override
	protected void removeParent(Node node) {
		this.removeParent((Commit)node);
	}

	@Override
	protected void addParent(Node node) {
		this.addParent((Commit)node);
	}

	/**
	 * The same narrowing is applied to ChildNode arguments.
	 */
	@Override
	protected void removeParent(ChildNode childNode) {
		this.removeParent((Commit)childNode);
	}

	@Override
	protected void addParent(ChildNode childNode) {
		this.addParent((Commit)childNode);
	}

	/** Dimmed in the graph: not part of the head's primary-parent history. */
	public boolean isDimmed() {
		return this.visibility == ModificationStatus.NOT_MAIN_LINE;
	}

	/** The filter processing step that reached this commit, or -1 when none is recorded. */
	public int getFilterStep() {
		// The null checks come first, so unboxing the count cannot throw.
		return this.progress != null && this.progress.getCount() != null ? this.progress.getCount() : -1;
	}

	/** The group of rows the commit is shown in: a commit row stands for itself. */
	public Commit getGroup() {
		// Commit rows have no separate group, so the group and the top row are the commit itself.
		return this;
	}

	/** The top row of the group. */
	public Commit getTopRow() {
		return this;
	}
}
