/*
 * Background task that refreshes a commit info panel. onPrepared decides whether the item is
 * showable, then rewrites the panel's texts and links on the UI thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PrepareContentTask implements BackgroundTask
{

	final Object item;
	final CommitInfoPanel area;

	PrepareContentTask(CommitInfoPanel area, Object item)
	{
		this.area = area;
		this.item = item;
	}

	@Override
	public String getName()
	{
		return "PrepareContent";
	}

	@Override
	public void onPrepared(@NotNull CommitFilter filter) throws UpdateException {
		// A null item or one the panel cannot show is treated as nothing to show, which clears the
		// panel.
		final Object itemToLoad = item != null && area.isShowable(item, filter) ? item : null;


		// Checks for cancellation before any UI work is queued.
		UpdateException.checkCancelled(filter);

		ApplicationThread.runLater(() ->
		{
			// The identity check drops this result if setItem has moved to another item since the
			// task was scheduled.
			if (area.currentItem != item)
			{
				return;
			}

			// Old link support is disposed before new text is written.
			if (area.messageLinks != null)
			{
				area.messageLinks.dispose();
				area.messageLinks = null;
			}
			if (area.bodyLinks != null)
			{
				area.bodyLinks.dispose();
				area.bodyLinks = null;
			}

			if (itemToLoad == null)
			{
				// Hides the content and clears the header and both texts.
				area.contentComposite.setVisible(false);

				area.setHeaderText(null);
				area.messageText.setText("");
				area.bodyText.setText("");
				return;
			}
			else
			{
				area.clearItem(itemToLoad);
				{
					final StyledMessage message = new StyledMessage();

					area.writeHeader(itemToLoad, message);
					message.writeTo(area.messageText);

					area.messageLinks = LinkSupport.install(area.messageText, area);
				}
				{
					final StyledMessage body = new StyledMessage();

					area.writeBody(itemToLoad, body);
					body.writeTo(area.bodyText);

					area.bodyLinks = LinkSupport.install(area.bodyText, area);
				}
			}

			// Relayout and scroll size follow the new text, whose wrapped height has changed.
			area.contentComposite.setVisible(true);
			area.contentComposite.requestLayout();
			area.updateScrollSize();
		}, area.contentComposite);
	}
}
