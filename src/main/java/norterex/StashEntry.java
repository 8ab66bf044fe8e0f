/*
 * Overview entry for one stash, backed by a Graft that supplies its name, message, commit id and
 * date. The label, subject and description all use the stash message. The details show the
 * normalized commit message only when it differs from that message. A stash entry can never be
 * committed.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashEntry extends StashBase {

	private final Graft graft;

	public StashEntry(@NotNull Graft graft) {
		super(graft.getDate());
		this.graft = graft;
	}

	@Override
	public String getStashKey() {
		// Example: message wip on stash stash@{0} gives the prefix stash, a NUL character, then
		// wip@stash@{0}.
		return "stash\0" + getMessage() + "@" + graft.getName();
	}

	@Override
	public String toString() {
		return graft.getName();
	}

	@Override
	public boolean isCommittable() {
		return false;
	}

	@Override
	public synchronized void describe(@NotNull RenderContext renderContext, @NotNull MessageSink sink, @NotNull RenderOptions renderOptions) {
		Date date = getInfo().getDate();
		// Without a date only the message is written.
		if (date != null) {
			sink.append(renderOptions.getDateFormat().format(date) + ": ", DisplayWrapper.STYLE);
		}
		sink.append(getMessage());
	}

	@Override
	@Nullable
	public synchronized String getLabel() {
		return getMessage();
	}

	@Override
	protected void addDetails(@NotNull List list, @NotNull RenderOptions renderOptions) {
		CommitInfo info = getInfo();
		String comment = getMessage();
		String message = MessageUtil.normalize(info.getMessage());

		list.add(createDetail("Stash", graft.getName()));
		list.add(createDetail("Comment", comment));
		// Example: a comment Fix with the normalized commit message Fix adds no extra row, while a
		// differing message adds a Commit Message row.
		if (!Objects.equals(comment, message)) {
			list.add(createDetail("Commit Message", message));
		}
		list.add(createDetail(Labels.commit(), CommitNames.format(info.getId())));
	}

	public String getSubject() {
		return getMessage();
	}

	public CommitId getCommitId() {
		return graft.getCommitId();
	}

	@NotNull
	public String getMessage() {
		return graft.getMessage();
	}

	@NotNull
	public Graft getStash() {
		return graft;
	}
}
