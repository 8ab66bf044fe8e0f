/*
 * Builds the line history tab: it creates an AnnotateContentView, gives it a context menu with
 * blame and copy actions, routes its commit clicks to the revision selector and adds it to the
 * focus tracker. It stores the view in owner.historyView and fills it at once via updateHistory,
 * which reads owner.annotationTable, so the document tab's control must already exist.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class LineHistoryTab extends ViewTab {

	final AbstractAnnotateView owner;

	LineHistoryTab(AbstractAnnotateView owner, String id, String title, TabSelectionModel selection) {
		super(id, title, selection);
		this.owner = owner;
	}

	@Override
	public boolean isHistoryTab() {
		return true;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent) {
		BannerLayout layout = BannerLayout.create(parent);

		// Unlike the document tab, this menu has no line menu and no view options.
		AnnotationMenuFactory annotationMenuFactory = (menu, annotations) -> {
			if (annotations.size() == 1) {
				AnnotatedLine lineToAnnotate = annotations.get(0);

				menu.addOptionalAction(owner.createBlameMenu(
						owner.repository, lineToAnnotate));
			}
			menu.addSeparator();

			menu.addAction(owner.createCopyIdAction(annotations));
			menu.addAction(owner.createCopyDetailsAction(annotations));
		};

		TextViewerRegistry diffViewer = owner.context.getTextViewerRegistry();
		// Uses the settings' plain date format rather than the owner's date-time format.
		owner.historyView = AnnotateContentView.create(layout.getContentParent(),
				owner.formatter, diffViewer,
				owner.context.getSettings().getDateFormats()
						.getDateFormat(), annotationMenuFactory, diffViewer.getUiUpdater()
		);
		owner.historyView.addCommitHandler(owner.createSelectionHandler());
		owner.focusManager.add(owner.historyView.getTextViewer());

		owner.updateHistory();

		Composite table = layout.getComposite();
		return table;
	}

	@Override
	@SuppressWarnings({"unchecked"})
	protected Set getFocusControls() {
		return Collections.singleton(owner.historyView.getControl());
	}

	@Override
	@SuppressWarnings({"unchecked"})
	protected Set getExtraFocusControls() {
		return Collections.emptySet();
	}
}
