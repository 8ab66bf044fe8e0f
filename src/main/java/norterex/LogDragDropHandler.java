/*
 * Decides what a drop onto a commit in the log offers. filterDraggableObjects limits what may
 * start a drag. canDrop and drop both call createActions, which gathers action sources for moving
 * a commit, resetting HEAD, updating a ref, checking out and cherry-picking. drop hands the menu
 * service a task that expands these sources into DropItems. That task returns a callback which
 * reports that nothing applies, runs a lone item at once, or shows a popup menu ending in Cancel.
 * The action classes read the settings, command factory and contexts held here.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogDragDropHandler implements DragDropHandler<Commit> {
	/**
	 * Both settings are read through get() on each call, so a changed value applies to the next
	 * drag or drop.
	 */
	private static final PropDescBase allowAllRefsProp = new @QPropDescB(key = "log.allowAllRefsToBeDragged", def = false, needsRestart = false, desc = "If `true`, all refs may be dragged, e.g. remote branches.") AllowAllRefsDragOption();
	private static final PropDescBase offerAdvancedProp = new @QPropDescB(key = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors", def = false, needsRestart = false, desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors.") OfferAdvancedOperationsOption();
	/**
	 * Not read in this class; being package-visible lets other classes in the package read it.
	 */
	static final PropDescBase moveCommitConfirmProp = new @QPropDescB(key = "log.dragAndDrop.moveCommitNeedsConfirmation", def = true, needsRestart = false, desc = "This option defines whether the Move Commit command triggered by drag-and-drop directly can be applied (`false`) or shows a confirmation popup (`true`).") MoveCommitConfirmOption();

	/**
	 * One shared popup, cleared before each drop result is shown.
	 */
	private final MessagePopup messages = new MessagePopup();
	private final DragContext dragContext;
	final RepositoryProvider repoProvider;
	private final DropService dropService;
	final GitCommandFactory commandFactory;
	private final Modifiers modifiers;
	final TagInfo settings;
	final DragHelper dragHelper;
	final ViewContext viewContext;
	final RepositoryRef nodeContext;
	/**
	 * Anchors the menus, messages and confirmations. If it is disposed, a pending drop result is
	 * ignored.
	 */
	private final Control dropTarget;

	public LogDragDropHandler(
			@NotNull DragContext dragContext, @NotNull RepositoryProvider repoProvider,
			@NotNull DropService dropService, @NotNull GitCommandFactory commandFactory,
			@NotNull Modifiers modifiers, @NotNull TagInfo settings, @NotNull DragHelper dragHelper,
			@NotNull ViewContext viewContext, @NotNull RepositoryRef nodeContext, @NotNull Control dropTarget) {
		this.dragContext = dragContext;
		this.repoProvider = repoProvider;
		this.dropService = dropService;
		this.commandFactory = commandFactory;
		this.modifiers = modifiers;
		this.settings = settings;
		this.dragHelper = dragHelper;
		this.viewContext = viewContext;
		this.nodeContext = nodeContext;
		this.dropTarget = dropTarget;
	}

	/**
	 * A ref is kept if it is HEAD, a tag, or has an owner. Any other ref is kept only while the
	 * allow-all-refs setting is true. The "HEAD" marker value is always kept, and every other
	 * value is dropped.
	 */
	@Override
	public @NotNull List filterDraggableObjects(@NotNull List aCandidates) {
		List result = new ArrayList();
		for (Iterator it = aCandidates.iterator(); it.hasNext();) {
			SelectionItem selectionItem = (SelectionItem) it.next();
			Object o = selectionItem.getValue();
			if (o instanceof RefEntry) {
				RefEntry ref = (RefEntry) o;
				final boolean mayBeDragged = allowAllRefsProp.get()
						|| ref.isHead()
						|| ref.isTag()
						|| ref.getOwner() != null;
				if (mayBeDragged)
					result.add(selectionItem);
			} else if (o == "HEAD") {
				result.add(selectionItem);
			}
		}
		return result;
	}

	/**
	 * Allowed only when dragging is enabled, a root resolves and createActions yields at least one
	 * source. The sources built here are discarded, and drop builds them again.
	 */
	@Override
	public boolean canDrop(
			@NotNull List aDragged, @NotNull List someMetaSelection, @NotNull Commit aTarget, boolean splitVertically) {
		if (dragContext.isDisabled())
			return false;

		final RepoRoot root = dragContext.resolveRoot(false);
		if (root == null)
			return false;

		return createActions(aDragged, someMetaSelection, aTarget, splitVertically, root).size() > 0;
	}

	@Override
	public void drop(@NotNull List aDragged, @NotNull List someMetaSelection, @NotNull Commit aTarget, boolean splitVertically) {
		// Resolves the root again instead of reusing canDrop's result. If no root resolves, the
		// drop does nothing.
		final RepoRoot root = dragContext.resolveRoot(false);
		if (root == null)
			return;

		final List actionSources = createActions(aDragged, someMetaSelection, aTarget, splitVertically, root);

		// Sources become DropItems only when the menu service runs this task. The returned
		// callback then decides, with the UI context, what to show.
		dropService.getMenuService().showMenu((factory, progress, input, ui) -> {
			final List actions = new ArrayList();

			for (DragActions actionSource : new ArrayList<DragActions>(actionSources))
				actions.addAll(actionSource.createActions());

			return uiContext -> {
				messages.clear();

				// If the control was disposed in the meantime, nothing is shown or run.
				if (dropTarget.isDisposed())
					return;

				if (actions.isEmpty()) {
					final String message = "There is no action available for this drop operation.";
					messages.show(message, Placement.CURSOR, false, dropTarget, MessageKind.DEFAULT);
					return;
				}

				// A single impossible item is reported. A single non-immediate item runs without a
				// menu, while an immediate one still goes to the menu. Two or more items always
				// get the menu.
				if (actions.size() == 1) {
					final DropItem actionItem = (DropItem) actions.get(0);
					if (!actionItem.isPossible()) {
						messages.show("Drop operation " + actionItem.getDescription() + " is not possible.", Placement.CURSOR, false, dropTarget, MessageKind.DEFAULT);
						return;
					}
					if (!actionItem.isImmediate()) {
						actionItem.execute();
						return;
					}
				}

				// Impossible items appear as disabled entries rather than being left out. The menu
				// opens at the cursor on the control's shell.
				Popups.show((PopupMenuBuilder) menu -> {
					for (Iterator actionIt = actions.iterator(); actionIt.hasNext();) {
						final DropItem actionItem = (DropItem) actionIt.next();
						DropItemAction action = new DropItemAction(LogDragDropHandler.this, actionItem);
						action.setLabel(actionItem.getLabel());
						action.setEnabled(actionItem.isPossible());
						menu.add(action);
					}
					menu.addSeparator();
					menu.add(new CancelDropAction(LogDragDropHandler.this, "Cancel"));
				}, dropTarget.getDisplay().getCursorLocation(), dropTarget.getShell());
			};
		});
	}

	/**
	 * Results come in a fixed order: the move source first, then ref and HEAD actions, then
	 * cherry-pick. A vertical split returns only the move source. Without the override modifier, a
	 * target that has a graft target, an active annotation or is special also yields only the move
	 * source.
	 */
	private List createActions(
			List aDragged, List someMetaSelection, Commit aTarget, boolean splitVertically,
			@NotNull RepoRoot root) {
		final boolean override = modifiers.isOverride();

		// Only Commit values feed the move and cherry-pick checks. Refs and the HEAD marker are
		// handled in the later loop.
		List commits = new ArrayList();
		for (Iterator draggedIt = aDragged.iterator(); draggedIt.hasNext();) {
			Object draggedUnit = draggedIt.next();
			if (draggedUnit instanceof Commit) {
				commits.add(draggedUnit);
			}
		}

		final List result = new ArrayList();
		// Null means no move applies. An empty list means the move checks passed but no ancestor
		// was found. Neither adds an action, but an empty list still blocks cherry-pick while
		// advanced operations are off.
		final List moveCommand = createMoveActions(aTarget, commits, splitVertically, root);
		final boolean hasMoveCommand = moveCommand != null;
		if (hasMoveCommand)
			result.addAll(moveCommand);

		if (splitVertically)
			return result;

		RefName target = null;
		// The ref whose label the drop is on (none beside the labels: the commit). Hidden refs count only under override.
		for (Iterator it = someMetaSelection.iterator(); it.hasNext();) {
			Object where = it.next();
			if (!(where instanceof RefEntry))
				continue;

			final RefEntry ref = (RefEntry) where;
			if (DragContext.isHiddenRef(ref) && !override)
				continue;
			// A later ref overwrites an earlier one, so the last eligible ref in the meta
			// selection is used.
			target = ref.getRef();
		}

		if (!override) {
			if (aTarget.getGraftTarget() != null)
				return result;

			final Annotation annotation = aTarget.getAnnotation();
			if (annotation != null && annotation.isActive())
				return result;

			if (DragContext.isSpecialCommit(aTarget))
				return result;
		}

		// A dragged ref yields reset or update actions. The HEAD marker yields checkout actions
		// that use the ref found above.
		for (Iterator it = aDragged.iterator(); it.hasNext();) {
			Object draggedUnit = it.next();
			if (draggedUnit instanceof RefEntry) {
				final RefEntry ref = (RefEntry) draggedUnit;
				if (DragContext.isHiddenRef(ref) && !override)
					continue;
				result.addAll(createBranchActions(ref.getRef(), aTarget, root));
			} else if (draggedUnit == "HEAD")
				result.addAll(createCheckoutActions(aTarget, target, root));
		}

		// Cherry-pick is only offered for dragged commits when no move action was created, unless advanced operations are enabled
		if (!commits.isEmpty() && (!hasMoveCommand || offerAdvancedProp.get()))
			result.addAll(createCherryPickActions(commits, aTarget, target, root));

		return result;
	}

	/**
	 * Returns null unless the root is valid, exactly one commit was dragged, that commit's status
	 * is OK and the target is rewritable. For example, dragging two commits returns null, which
	 * leaves cherry-pick open.
	 */
	@Nullable
	private List createMoveActions(
			Commit aTarget, List aDraggedCommitUnits, boolean splitVertically, @NotNull RepoRoot root) {
		if (root.getKind() != RepoValidity.VALID)
			return null;
		if (aDraggedCommitUnits.size() != 1)
			return null;

		final Commit aDraggedCommit = (Commit) aDraggedCommitUnits.get(0);

		if (aDraggedCommit.getVisibility() != ModificationStatus.OK)
			return null;

		if (!isRewritable(aTarget))
			return null;

		// On a vertical split, the resolver also supplies the boolean passed as MoveCommitAction's
		// third argument, and the fourth is false. Otherwise both are true.
		if (splitVertically) {
			final Pair candidate = CommitResolver.resolveAndFlag(
					aDraggedCommitUnits, aTarget, new DropSourceAdapter(this, root));
			final Commit ancestor = (Commit) candidate.getFirst();
			if (ancestor == null)
				return Collections.emptyList();

			// Wrapping the move in a DragActions source defers creating MoveCommitAction until
			// drop expands the sources.
			return Collections.singletonList(new DragActions() {
				@Override
				public List createActions() {
					return Collections.singletonList(new MoveCommitAction(LogDragDropHandler.this, aDraggedCommit, ancestor, (Boolean) candidate.getSecond(), false, root));
				}
			});
		} else {
			final Commit ancestor = (Commit) CommitResolver.resolve(
					aDraggedCommitUnits, aTarget, new DropSourceAdapter(this, root)).getFirst();
			if (ancestor == null)
				return Collections.emptyList();

			return Collections.singletonList(new DragActions() {
				@Override
				public List createActions() {
					return Collections.singletonList(new MoveCommitAction(
							LogDragDropHandler.this, aDraggedCommit, ancestor, true, true, root));
				}
			});
		}
	}

	/**
	 * A branch ref on the target that differs from HEAD's ref yields a branch checkout. Otherwise
	 * the target commit is offered, unless HEAD has no ref and already sits at that commit. For
	 * example, with no head ref and HEAD at X, dropping on X gives nothing and dropping on Y gives
	 * Check Out Commit.
	 */
	private List createCheckoutActions(@NotNull Commit aTarget, @Nullable RefName aSameTipBranchRef, @NotNull RepoRoot root) {
		if (root.getKind() != RepoValidity.VALID)
			return Collections.emptyList();

		final LogGraphCache cache = repoProvider.getCache(root);
		if (cache == null)
			return Collections.emptyList();

		if (aSameTipBranchRef != null
				&& aSameTipBranchRef.isBranch()
				&& !Objects.equals(root.getHeadRef(), aSameTipBranchRef)) {
			return Collections.singletonList(new CheckOutBranchAction(
					LogDragDropHandler.this, CheckOutIds.id(), "Check Out Branch \'" + aSameTipBranchRef.getName() + "\'",
					root, dropService, aSameTipBranchRef));
		}

		final CommitId commitId = aTarget.getCommitId();
		if (commitId == null)
			return Collections.emptyList();

		if (root.getHeadRef() != null
				|| !Objects.equals(root.getLocation(), commitId)) {
			return Collections.singletonList(new CheckOutCommitAction(
					LogDragDropHandler.this, CheckOutIds.id(), "Check Out Commit " + CommitNames.format(commitId),
					root, dropService, commitId));
		}
		return Collections.emptyList();
	}

	/**
	 * Dragging the ref HEAD points to offers a reset, and any other ref offers an update. Without
	 * a cache there are no actions.
	 */
	private List createBranchActions(@NotNull RefName aDraggedRef, @NotNull Commit aTarget, @NotNull RepoRoot root) {
		if (repoProvider.getCache(root) == null)
			return Collections.emptyList();

		if (Objects.equals(aDraggedRef, root.getHeadRef()))
			return createResetActions(aTarget, root);

		return createUpdateRefActions(aDraggedRef, aTarget, root);
	}


	private List createResetActions(@NotNull Commit aTarget, @NotNull RepoRoot root) {
		if (root.getKind() != RepoValidity.VALID)
			return Collections.emptyList();

		final CommitId commitId = aTarget.getCommitId();
		if (commitId == null)
			return Collections.emptyList();

		// Resetting to where HEAD already is would change nothing, so no action is offered.
		if (Objects.equals(commitId, root.getLocation()))
			return Collections.emptyList();

		return Collections.singletonList(new ResetHeadAction(
				LogDragDropHandler.this, ResetIds.id(), "Reset HEAD to " + Commit.describe(aTarget),
				root, dropService, commitId));
	}

	private List createUpdateRefActions(@NotNull RefName aDraggedRef, @NotNull Commit aTarget, @NotNull RepoRoot root) {
		// If the target already carries the dragged ref, setting the ref there would change
		// nothing, so no action is offered.
		for (Iterator it = aTarget.getRefs().iterator(); it.hasNext();) {
			final RefEntry register = (RefEntry) it.next();
			final RefName name = register.getRef();

			if (name.equals(aDraggedRef))
				return Collections.emptyList();
		}

		final CommitId commitId = aTarget.getCommitId();
		if (commitId == null)
			return Collections.emptyList();
		return Collections.singletonList(new UpdateRefAction(
				LogDragDropHandler.this, "Update Ref",
				"Set \'" + aDraggedRef.getName() + "\' to " + CommitNames.format(commitId), root,
				dropService, aDraggedRef, commitId));
	}

	private Collection createCherryPickActions(
			@NotNull List aDraggedCommitUnits, @NotNull Commit aTarget,
			@Nullable RefName aSameTipBranchRef, @NotNull RepoRoot root) {

		if (root.getKind() != RepoValidity.VALID)
			return Collections.emptyList();

		final LogGraphCache cache = repoProvider.getCache(root);

		if (cache == null)
			return Collections.emptyList();

		cache.getLog();

		// Without override, any dragged commit with a graft target or an active annotation cancels
		// every cherry-pick action. So does any dragged commit without an id.
		for (Iterator it = aDraggedCommitUnits.iterator(); it.hasNext();) {
			final Commit draggedCommit = (Commit) it.next();

			if (!modifiers.isOverride()) {
				if (draggedCommit.getGraftTarget() != null)
					return Collections.emptyList();

				final Annotation annotation = draggedCommit.getAnnotation();
				if (annotation != null && annotation.isActive())
					return Collections.emptyList();
			}

			final CommitId commitData = draggedCommit.getCommitId();
			if (commitData == null)
				return Collections.emptyList();
		}

		final CommitId commitId = aTarget.getCommitId();
		if (commitId == null)
			return Collections.emptyList();

		final List result = new ArrayList();
		// A branch ref from the drop label is used as given. Otherwise the target's single branch
		// is looked up, and the cherry-pick entry is added only if that lookup yields a branch.
		if (aSameTipBranchRef != null
				&& aSameTipBranchRef.isBranch()) {

		} else
			aSameTipBranchRef = Commit.findSingleBranch(aTarget);
		if (aSameTipBranchRef != null
				&& aSameTipBranchRef.isBranch()) {
			result.add(new CherryPickAction(
					LogDragDropHandler.this, CherryPickIds.id(), "Cherry-Pick Commits to " + aSameTipBranchRef.getName(),
					root, dropService, aDraggedCommitUnits, aSameTipBranchRef));
		}

		// A dragged count within 1 to 2, as checked by Ranges.inRange, also gets a
		// MoveCommitsAction, unless the target is among the dragged commits. Three dragged commits
		// never get one.
		if (Ranges.inRange(1l, aDraggedCommitUnits.size(), 2l)) {
			final Collection draggedCommits = Commit.toCommitIds(aDraggedCommitUnits);
			if (!draggedCommits.contains(commitId))
				result.add(new MoveCommitsAction(
						aDraggedCommitUnits, aTarget, cache, commandFactory, dropService));
		}

		return result;
	}

	/**
	 * OK, MERGE_COMMIT_OR_BELOW and NOT_GIT_FLOW_BRANCH count as rewritable, and any other status,
	 * null included, does not. The dragged commit itself must be exactly OK to move.
	 */
	private static boolean isRewritable(Commit aCommit) {
		final ModificationStatus visibility = aCommit.getVisibility();
		return visibility == ModificationStatus.OK
				|| visibility == ModificationStatus.MERGE_COMMIT_OR_BELOW
				|| visibility == ModificationStatus.NOT_GIT_FLOW_BRANCH;
	}

	@NotNull
	DropService getDropService() {
		return dropService;
	}

	/** Asks the user to confirm an operation of the drop menu. */
	boolean confirm(@NotNull String question) {
		return dragHelper.confirm(dropTarget.getShell(), "Drag and Drop", question);
	}

	// Gives DropSourceAdapter access to isRewritable
	static boolean isRewritableDrop(Commit aCommit) {
		return isRewritable(aCommit);
	}

}
