/*
 * Shows one item's commit details in a vertically scrolling pane: an icon label, a wrapped message
 * text and a body text arranged by CommitInfoLayout. setItem and refresh schedule a
 * PrepareContentTask on a background loader, which asks the subclass hooks whether the item is
 * showable and then writes header and body through them on the UI thread. Links carrying the
 * internal prefix are routed to the mail command, the clipboard, or commit selection from the link
 * menu; other links open in the desktop browser. createControl must run before any content update,
 * because updates use the scroller, texts and header loader it creates.
 */
package norterex;

import java.util.Date;

import com.miratra.common.gui.theme.ThemeStyler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains information on a single commit.
 *
 * @param <T> the type of the items shown
 */
public abstract class CommitInfoPanel<T> implements LinkHandler
{

	private static final String PROTOCOL_PREFIX = "norterex://";

	private final HeaderImageProvider environment;

	private final Options repository;

	private final BackgroundLoader contentLoader;

	private final LoadSettings dateFormats;

	protected final UiContext launcher;

	/**
	 * The major content pane. It holds the icon label in the top left corner, {@link #messageText} to the right of it
	 * and {@link #bodyText} below both.
	 */
	Composite contentComposite;

	private ScrolledComposite scroller;

	/**
	 * Assigned in createIconLabel, so setHeaderText works only after createControl.
	 */
	private HeaderImageLoader headerLoader;

	StyledText messageText;

	StyledText bodyText;

	/**
	 * PrepareContentTask installs link support for each update and disposes and nulls the old one
	 * before writing new text.
	 */
	LinkSupport messageLinks;

	LinkSupport bodyLinks;

	/**
	 * Compared by identity in setItem and in PrepareContentTask, where a result for an item that
	 * is no longer current is dropped. currentId holds describeItem's string and is read by
	 * CommitLoader.
	 */
	Object currentItem;
	String currentId;

	/**
	 * @return Whether the specified item can be shown by this panel.
	 */
	protected boolean isShowable(Object item, CommitFilter filter)
	{
		// Bridges the untyped calls from PrepareContentTask to the typed hooks with an unchecked
		// cast; this one runs before the task hands over to the UI thread.
		return loadBranchInfo((T)item, filter);
	}

	protected void clearItem(Object item)
	{
		// Runs the subclass's handleSelection on the UI thread just before header and body are
		// written.
		handleSelection((T)item);
	}

	protected void writeHeader(Object item, MessageSink sink)
	{
		fillCommitDetails((T)item, sink);
	}

	protected void writeBody(Object item, MessageSink sink)
	{
		fillExtendedDetails((T)item, sink);
	}

	/**
	 * @param item Item to a string representing the commit
	 *
	 * @return String representing the commit
	 */
	@Nullable
	protected String describeItem(@NotNull Object item)
	{
		return describeCommit((T)item);
	}

	/** Loads what the item's details need (off the UI thread); false when it cannot be shown. */
	protected abstract boolean loadBranchInfo(T item, CommitFilter filter);

	/** Prepares the panel for the item about to be written. */
	protected abstract void handleSelection(T item);

	/**
	 * Writes into the StyledMessage that ends up in messageText; fillExtendedDetails writes the
	 * one for bodyText.
	 */
	protected abstract void fillCommitDetails(T item, MessageSink sink);

	protected abstract void fillExtendedDetails(T item, MessageSink sink);

	@Nullable
	protected abstract String describeCommit(@NotNull T item);

	/**
	 * Receives the commit id taken from a selectCommit link, through SelectCommitAction.
	 */
	protected abstract void handleLink(@NotNull String link);

	protected CommitInfoPanel(@NotNull HeaderImageProvider environment, @NotNull Options repository, @NotNull LoadSettings dateFormats, @NotNull UiContext launcher)
	{
		this.environment = environment;
		this.repository = repository;
		// Every content update is scheduled through this loader.
		contentLoader = new BackgroundLoader(repository);
		this.dateFormats = dateFormats;
		this.launcher = launcher;
	}

	@Override
	public void openLink(@NotNull String link, Object item)
	{
		final String sendMailAddress;
		final String copyId;
		// Checks mailto first, then copyCommit. Any link matching neither prefix is handed to
		// DesktopIntegration.openUrl.
		if ((sendMailAddress = extractMailto(link)) != null)
		{
			// The address goes through loadCommit, which runs a CommitLoader whose text is this
			// address.
			loadCommit(sendMailAddress);
		}
		else if ((copyId = extractCopyId(link)) != null)
		{
			final Display display = contentComposite.getDisplay();
			Dpi.copyToClipboard(copyId, display);
		}
		else
		{
			DesktopIntegration.openUrl(link);
		}
	}

	@Override
	public String getLinkTooltip(@NotNull String link)
	{
		final String sendMailAddress = extractMailto(link);
		if (sendMailAddress != null)
		{
			return "Compose email to '" + sendMailAddress + "'.";
		}
		// Links other than mailto get no tooltip.
		return null;
	}

	@Nullable
	protected static String extractCommitId(String link)
	{
		final String prefix = PROTOCOL_PREFIX + "selectCommit?";
		return link.startsWith(prefix) ? link.substring(prefix.length()) : null;
	}

	@Nullable
	private static String extractMailto(String link)
	{
		final String prefix = PROTOCOL_PREFIX + "mailto?";
		return link.startsWith(prefix) ? link.substring(prefix.length()) : null;
	}

	@Nullable
	private static String extractCopyId(String link)
	{
		final String prefix = PROTOCOL_PREFIX + "copyCommit?";
		return link.startsWith(prefix) ? link.substring(prefix.length()) : null;
	}

	@Override
	public void populateLinkMenu(@NotNull String link, Object item, @NotNull MenuBuilder menu, @NotNull Control control)
	{
		final String targetCommitId = extractCommitId(link);
		final String sendMailAddress;
		final String copyId;
		if (targetCommitId != null)
		{
			menu.addPrimary(new SelectCommitAction(this, "Select Commit", targetCommitId));
			menu.addSecondary(new CopyValueAction(this, "Copy ID", CommitNames.shortenId(targetCommitId)));
		}
		else if ((copyId = extractCopyId(link)) != null)
		{
			final String copyValue = CommitNames.shortenId(copyId);
			final String copyFullValue = CommitNames.formatId(copyId, false);
			menu.addSecondary(new CopyValueAction(this, "Copy ID", copyValue));
			// The full-ID entry is added only when shortening actually dropped characters, so the
			// menu never shows two identical copy entries.
			if (copyValue.length() < copyFullValue.length())
			{
				menu.addSecondary(new CopyValueAction(this, "Copy Full ID", copyFullValue));
			}
		}
		else if ((sendMailAddress = extractMailto(link)) != null)
		{
			menu.addPrimary(new SendMailAction(this, Messages.text("Send Mail"), sendMailAddress));
			menu.addSecondary(new CopyValueAction(this, "Copy Email Address", sendMailAddress));
		}
		else
		{
			menu.addPrimary(new OpenUrlAction("Open in Browser", link, "Open Browser", launcher));
			menu.addSecondary(new CopyValueAction(this, "Copy URL", link));
		}
	}

	@NotNull
	protected final BannerWindowContent createTipSource(String title, String id, BannerCategory category, RefreshSource progressListener)
	{
		final BannerWindowContent result = new TipSource(this, title, id, category);

		// Registers updateContent with the listener, so each refresh it reports reloads the
		// current item.
		scheduleRefresh(progressListener);
		return result;
	}

	/**
	 * The pane of the given id showing this panel.
	 */
	@NotNull
	protected final ViewPart createTipSource(@NotNull String id, @NotNull UiResources resources, @NotNull ViewContainer container, @NotNull ViewSettings settings)
	{
		// Unlike the other overload, this registers no refresh listener; the title comes from
		// resources by id.
		return new ViewPart(new TipSource(this, resources.getTitle(id), id, BannerCategory.DETAILS));
	}

	public void scheduleRefresh(RefreshSource progressListener)
	{
		progressListener.addRefreshListener(this::updateContent);
	}

	protected final void setHeaderText(@Nullable String header)
	{
		headerLoader.load(header);
	}

	public final void setItem(@Nullable Object item, boolean alwaysUpdate)
	{
		// Must be called on the UI thread; it reads and writes the fields that the UI-side part of
		// PrepareContentTask compares against.
		ApplicationThread.checkUiThread();

		// Passing the same object again does nothing unless alwaysUpdate is set. TipSource uses
		// setItem(null, true) to force the first, empty update.
		if (!alwaysUpdate && item == currentItem)
		{
			return;
		}
		currentItem = item;
		// currentId is set before the update is scheduled, so a CommitLoader created afterwards
		// sees the new id.
		currentId = item != null ? describeItem(item) : null;
		updateContent();
	}

	public final void refresh()
	{
		updateContent();
	}

	@NotNull
	public final Composite createControl(@NotNull Composite parent)
	{
		// A parent marked with data "miratra.border" equal to Boolean.TRUE gets a bordered
		// scroller.
		final int borderStyle = parent.getData("miratra.border") == Boolean.TRUE ? SWT.BORDER : 0;
		scroller = new ContentScroller(this, parent, SWT.V_SCROLL | borderStyle);

		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);

		ThemeStyler.applyStyle("list", scroller);
		// INHERIT_FORCE makes every child draw the scroller's themed background.
		scroller.setBackgroundMode(SWT.INHERIT_FORCE);

		contentComposite = Panels.createComposite(scroller);
		scroller.setContent(contentComposite);
		ThemeStyler.applyStyle("inherit", contentComposite);

		// create controls

		final Control iconLabel = createIconLabel(contentComposite);

		// Both texts are multi-line, wrapping, read-only and without a caret.
		messageText = createTextArea(contentComposite, true);
		messageText.setLineSpacing(3);
		messageText.setCursor(null);

		bodyText = createTextArea(contentComposite, true);
		bodyText.setCursor(null);

		// add layout

		contentComposite.setLayout(new CommitInfoLayout(this, iconLabel));

		// Wrapped text height depends on width, so each resize recomputes the scroll minimum.
		scroller.addListener(SWT.Resize, event -> updateScrollSize());

		final Composite result = scroller;
		return result;
	}

	protected final void writeMailAndDate(@Nullable String name, @Nullable String email, @Nullable Date date, MessageSink message)
	{
		final String validEmail = PathUtils.normalizeEmail(email);

		// With name and address, the name is linked to a mailto link. With only an address, the
		// address is shown and linked. With only a name, it is plain text. With neither, only the
		// date is written, without the ", " separator.
		if (name == null)
		{
			if (validEmail == null)
			{
				if (date != null)
				{
					message.append(formatDate(date));
				}
				return;
			}
			else
			{
				message.append(validEmail, PROTOCOL_PREFIX + "mailto?" + validEmail);
			}
		}
		else
		{
			if (validEmail == null)
			{
				message.append(name);
			}
			else
			{
				message.append(name, PROTOCOL_PREFIX + "mailto?" + validEmail);
			}
		}

		if (date != null)
		{
			message.append(", ");
			message.append(formatDate(date));
		}
	}

	protected final String formatDate(Date date)
	{
		// Reads the format from LoadSettings on each call.
		return dateFormats.getDateFormat().format(date);
	}

	/*
	 * privates
	 */

	@NotNull
	private Control createIconLabel(@NotNull Composite parent)
	{
		final Label iconLabel = new Label(parent, SWT.NONE);

		iconLabel.setImage(environment.getDefaultImage());
		Layouts.prepareLabel(iconLabel);

		// Shared between the mouse listener and the loader callback; it stays empty until a loaded
		// header image supplies a URL.
		final Holder urlRef = new Holder();

		iconLabel.addListener(SWT.MouseDown, event ->
		{
			final String url = (String)urlRef.get();
			if (url == null)
			{
				return;
			}
			// Only a plain left click with no modifier keys opens the URL.
			if (event.button == 1 && event.stateMask == 0)
			{
				DesktopIntegration.openUrl(url);
			}
		});

		// Each loaded header swaps the image and stores its URL, and shows a hand cursor only when
		// a URL is present.
		headerLoader = environment.createLoader(iconLabel, given ->
		{
			final HeaderImage result = (HeaderImage)given;
			iconLabel.setImage(result.image);
			urlRef.set(result.url);
			iconLabel.setCursor(result.url != null
					? iconLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND)
					: null
			);
		});

		return iconLabel;
	}

	@NotNull
	private StyledText createTextArea(@NotNull Composite parent, boolean grabHorizontal)
	{
		// Each call in this file passes true; false would give a single-line text.
		final int hStyle = grabHorizontal ? SWT.MULTI | SWT.WRAP : SWT.SINGLE;
		final StyledText result = new StyledText(parent, hStyle | SWT.READ_ONLY);

		result.setCaret(null);
		ThemeStyler.applyStyle("commit.info", result);

		return result;
	}

	void updateScrollSize()
	{
		// compute preferred scroller height and hint scroller at it

		final Rectangle clientArea = scroller.getClientArea();
		// Passing the client width with the default height makes CommitInfoLayout measure the
		// wrapped texts at that width, which yields the content's real height.
		final Point size = contentComposite.computeSize(clientArea.width, -1);

		scroller.setMinSize(size);

		// update scrollbar

		final ScrollBar bar = scroller.getVerticalBar();
		if (bar != null)
		{
			// Scrolls by 6 pixels per step and 60 per page.
			bar.setIncrement(6);
			bar.setPageIncrement(60);
		}
	}

	private void updateContent()
	{
		// Skips the update only when the scroller is hidden while its shell is visible. A hidden
		// shell still gets its content scheduled.
		if (   !scroller.isVisible()
			&& scroller.getShell().getVisible())
		{
			return;
		}

		// Captures the item now; the task later compares it with currentItem to discard a result
		// that has become stale.
		final Object valueToLoad = currentItem;
		contentLoader.schedule(new PrepareContentTask(this, valueToLoad));
	}

	final void loadCommit(String id)
	{
		// The CommitLoader runs the inherited mail-compose command with the given value, executed
		// through the launcher.
		final CommitLoader task = new CommitLoader(this, repository, id);

		task.execute(launcher);
	}

	/**
	 * The "Select Commit" link action of this panel (another class than the history menu's SelectCommitAction).
	 */
	static class SelectCommitAction extends LoggingInit
	{

		/**
		 * The run method passes this id to the panel's handleLink.
		 */
		final String id;
		final CommitInfoPanel area;

		SelectCommitAction(CommitInfoPanel area, String text, String id)
		{
			super(text);
			this.area = area;
			this.id = id;
		}

		@Override
		protected void run()
		{
			area.handleLink(id);
		}
	}
}
