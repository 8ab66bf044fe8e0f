/*
 * Table view that lists one line's history. create derives a content factory and selection manager
 * from the viewer factory and builds a LineHistoryPresenter, which is handed both to the
 * superclass and kept here to mark the selected line. setAnnotations replaces the content, marks
 * the selection and refreshes the table.
 */
package norterex;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the history of a single line.
 */
public final class AnnotateContentView extends LineTableView {

	/**
	 * The same presenter instance the superclass was constructed with.
	 */
	private final LineHistoryPresenter presenter;

	public static AnnotateContentView create(
			@NotNull Composite parent,
			@NotNull AnnotationFormatter formatter,
			@NotNull TextViewerFactory viewerFactory,
			@NotNull DateFormat dateFormat,
			@NotNull AnnotationMenuFactory annotateMenuFactory,
			@NotNull UiUpdater uiUpdater
	) {
		Display display = parent.getDisplay();
		ContentFactory contentFactory = viewerFactory.createContentFactory(display);
		SelectionManager diffSelectionManager = viewerFactory.getSelectionManager();
		LineHistoryPresenter presenter = new LineHistoryPresenter(contentFactory, display);
		return new AnnotateContentView(parent, formatter, contentFactory, diffSelectionManager,
				annotateMenuFactory, uiUpdater, presenter
		);
	}

	private AnnotateContentView(@NotNull Composite parent, @NotNull AnnotationFormatter formatter,
			@NotNull ContentFactory contentFactory,
			@NotNull SelectionManager diffSelectionManager,
			@NotNull AnnotationMenuFactory annotateMenuFactory, @NotNull UiUpdater uiUpdater,
			LineHistoryPresenter presenter
	) {
		super(
				parent, presenter, formatter, contentFactory, false,
				false, diffSelectionManager, annotateMenuFactory, uiUpdater
		);
		this.presenter = presenter;
	}

	@Override
	public void setActive(boolean active) {
		// intentionally empty
	}

	@Override
	protected void onClose() {
		// intentionally empty
	}

	public void setAnnotations(@NotNull LineHistory annotations,
			@Nullable AnnotatedLine selection, @NotNull String defaultText
	) {
		// The selection must be one of the history's lines; buildLineHistory always appends the
		// line it was given, so histories from updateHistory meet this.
		Assertions.assertTrue(
				selection == null || annotations.getLines().contains(selection));

		// Content is set before the selection is marked, and the table is refreshed last so both
		// changes show.
		setContent(annotations, defaultText);
		presenter.setSelectedLine(selection);

		getTable().refresh();
	}
}
