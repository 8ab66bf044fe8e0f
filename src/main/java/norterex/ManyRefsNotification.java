/*
 * Notification raised when a repository has more refs than the configured limit. It puts a how-to
 * link before its message, and on every dismissal path it clears the builder's slot so later
 * refreshes stop tracking it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ManyRefsNotification extends StartupTask {
	private final String howToTarget = "howto";

	final RefOverviewBuilder owner;

	ManyRefsNotification(RefOverviewBuilder owner, String key, String repoName, String message, MessageSeverity severity, EditAction link, boolean dismissible, MessageQueue notifications) {
		super(key, repoName, message, severity, link, dismissible, notifications);
		
		this.owner = owner;
	}

	@Override
	public void describe(@NotNull MessageSink sink) {
		sink.append("For details on how to workaround this problem, see the ");
		sink.appendBold("Many Refs");
		sink.append(" section of the ");
		sink.appendLink("How-To", howToTarget);
		sink.append(".");

		sink.newLines(2);

		appendMessage(sink);
		appendRepository(sink);
		appendActions(sink);
	}

	@Override
	public void onLinkClicked(@NotNull String linkTarget) {
		// Only the how-to link is handled here; any other target goes to the base task.
		if (howToTarget.equals(linkTarget)) {
			DesktopIntegration.openUrl("https://docs.example/doc/display/Performance+Tuning#manyrefs");
		} else {
			super.onLinkClicked(linkTarget);
		}
	}

	@Override
	protected void dismissNow() {
		dismiss(1);
	}

	@Override
	public void onClose() {
		dismissNow();
	}

	@Override
	public void dismiss(int closeMode) {
		// The slot is cleared before the base dismissal so a later refresh below the limit finds
		// no notice left to retire.
		owner.manyRefsSlot.set(null);
		super.dismiss(closeMode);
	}
}
