/*
 * Builds the main annotation tab: an optional revision selector, a header, the annotation table
 * with its context menu, and a grid layout. It writes the owner's revisionSelector,
 * annotationTable and currentRevision, loads the content of the first revision, and wires
 * listeners so that a selection change refreshes the line history and a revision change remaps the
 * selection and reloads the table.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class DocumentTab extends ViewTab {

	final AbstractAnnotateView owner;
	private Composite viewer;

	DocumentTab(AbstractAnnotateView owner, String id, String title, TabSelectionModel selection) {
		super(id, title, selection);
		this.owner = owner;
	}

	@Override
	public boolean isHistoryTab() {
		return false;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent) {
		BannerLayout layout = BannerLayout.create(parent);

		// step 1: add main part of the view

		Composite content = Panels.createPanel(layout.getContentParent());

		Spacer viewSpacing = new Spacer();
		ControlWrapper revisionSelectorControl;
		// The selector exists only with history; otherwise the field is set to null so the owner's
		// null checks hold.
		if (owner.withHistory) {
			owner.revisionSelector = new RevisionSelector(this, AnnotateTexts.getRevisionLabel(),
					content);
			ItemSelector selector = owner.revisionSelector;

			revisionSelectorControl = selector.getWidget();
			Layouts.configure(revisionSelectorControl.getControl());
		} else {
			owner.revisionSelector = null;
			revisionSelectorControl = null;
		}

		AnnotationHeaderFactory contentFactory =
				new AnnotationHeaderFactory(owner.formatter, AnnotateTexts.getHeaderText());
		viewer = contentFactory.createHeader(viewSpacing, content);

		// Line-specific actions are offered only for a single selected line; the factories may
		// return null, hence addOptionalAction. View options and both copy actions are always
		// offered.
		AnnotationMenuFactory annotationMenuFactory = (menu, annotations) -> {
			if (annotations.size() == 1) {
				AnnotatedLine annotation = annotations.get(0);

				menu.addOptionalAction(
						owner.createLineMenu(owner.repository, annotation, owner.highlightState,
								owner.tabPane
						));
				menu.addOptionalAction(
						owner.createBlameMenu(owner.repository, annotation));
			}
			(new OptionsMenuBuilder(menu, owner.presenter.getViewOptions()))
					.add(AnnotateSettings.VIEW_OPTIONS);
			menu.addSeparator();

			menu.addAction(owner.createCopyIdAction(annotations));
			menu.addAction(owner.createCopyDetailsAction(annotations));
		};

		TextViewerRegistry diffViewer = owner.context.getTextViewerRegistry();

		owner.annotationTable =
				AnnotationTable.create(content, owner.formatter, diffViewer, contentFactory,
						annotationMenuFactory, diffViewer.getUiUpdater(), false
				);
		// Commit navigation targets the revision selector, so it is only installed with history.
		if (owner.withHistory) {
			owner.annotationTable.addCommitHandler(owner.createSelectionHandler());
		}
		owner.focusManager.add(owner.annotationTable.getTextViewer());

		// A copied list is reversed so the history's own list is left unchanged; index 0 is then
		// the last revision of fileHistory's list.
		List revisions = new ArrayList<>(owner.fileHistory.getRevisions());
		Collections.reverse(revisions);

		if (owner.revisionSelector != null) {
			owner.revisionSelector.setItems(revisions);
			// With a single revision there is nothing to switch to, so the selector is disabled.
			owner.revisionSelector.setEnabled(revisions.size() > 1);
			owner.revisionSelector.addSelectionListener(event -> {
				Revision oldRevision = owner.currentRevision;
				owner.currentRevision =
						(Revision) owner.revisionSelector.getSelectedItem();
				// Reselecting the current revision leaves table and selection untouched.
				if (Objects.equals(oldRevision, owner.currentRevision)) {
					return;
				}

				TableSelection annotation = owner.annotationTable.getSelection();
				TableSelection newSelection = owner.remapAnnotation(annotation,
						oldRevision, owner.currentRevision
				);

				// Redraw is suspended while content and selection are replaced, and resumed before
				// the revision is set.
				owner.annotationTable.getControl().setRedraw(false);

				owner.annotationTable
						.setContent(
								owner.fileHistory.createContent(owner.currentRevision, owner.dateFormat,
										owner.filePath
								), owner.repository.getPath().getName()
						);

				owner.annotationTable.setSelection(newSelection);
				owner.annotationTable.getControl().setRedraw(true);
				owner.annotationTable
						.setRevision(
								owner.currentRevision);

				owner.updateHistory();
			});
		}

		// Requires at least one revision; an empty list makes get(0) throw.
		owner.currentRevision = (Revision) revisions.get(0);

		owner.annotationTable.setContent(
				owner.fileHistory
						.createContent(owner.currentRevision, owner.dateFormat, owner.filePath),
				owner.repository.getPath().getName()
		);
		// historyView may not exist yet here, in which case updateHistory does nothing.
		owner.updateHistory();

		owner.annotationTable.addSelectionListener((start, end, offset) -> owner.updateHistory());

		owner.highlightState.install(owner.annotationTable,
				owner.revisionSelector
		);

		// step 2: layout main part

		Spacing uiSize = Preferences.getInstance().getSpacing();
		// With a selector, a row and a spacing row come first, so the header and table indices
		// shift by two (3 and 5 instead of 1 and 3).
		GridLayoutBuilder grid = GridLayoutBuilder.create(content);
		grid.addGap(uiSize.margin);

		grid.addGap(0, viewSpacing);
		grid.addFillColumn();
		grid.addColumn();
		grid.addGap(uiSize.gap);
		grid.setMargin(uiSize.indent);
		if (revisionSelectorControl != null) {
			grid.addRow();
			grid.addSpacingRow();
			grid.addRow();
			grid.addSpacingRow();
			grid.addFillRow();

			// content
			grid.add(revisionSelectorControl, 1, 1);
			grid.add(viewer, 3, 1, 1, 3);
			grid.add(owner.annotationTable.getControl(), 5, 0, 1, 5);
		} else {
			grid.addRow();
			grid.addSpacingRow();
			grid.addFillRow();

			// content
			grid.add(viewer, 1, 1, 1, 3);
			grid.add(owner.annotationTable.getControl(), 3, 0, 1, 5);
		}

		Composite table = layout.getComposite();
		return table;
	}

	@Override
	@SuppressWarnings({"unchecked"})
	protected Set getFocusControls() {
		return Collections.singleton(owner.annotationTable.getControl());
	}

	@Override
	@SuppressWarnings({"unchecked"})
	protected Set getExtraFocusControls() {
		// The selector and header count as extra focus controls only when a selector exists.
		return owner.revisionSelector != null ?
			ListUtil.setOf(owner.revisionSelector.getControl(), viewer) :
			Collections.emptySet();
	}
}
