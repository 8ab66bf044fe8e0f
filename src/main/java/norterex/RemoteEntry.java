/*
 * Tree entry for one configured remote, named and labelled after it and shown with its URL. The
 * state given through setState feeds both its description and isUnset, and setRemote can swap the
 * remote so the name follows it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteEntry implements TreeEntry {

	private RefSettings remote;
	private int state;

	public RemoteEntry(@NotNull RefSettings remote) {
		this.remote = remote;
	}

	@Override
	public String getName() {
		return remote.getName();
	}

	@Override
	public int getType() {
		return RefOverviewOptions.REMOTE;
	}

	@Override
	@Nullable
	public EntryGroup getGroup() {
		// Remotes sit at the top level, outside any group.
		return null;
	}

	@Override
	public String toString() {
		return "Remote " + getName();
	}

	@Override
	public void describe(@NotNull RenderContext renderContext, @NotNull MessageSink sink, @NotNull RenderOptions renderOptions) {
		Describers.describe(this, state, sink);
		// The URL suffix is left out when the debug.hideRemoteEntryInfo default is true.
		if (!Defaults.getBoolean("debug.hideRemoteEntryInfo", false)) {
			sink.append(" - " + remote.getUrl(), DisplayWrapper.STYLE);
		}
	}

	@Override
	public void describeDetails(@NotNull RenderContext renderContext, @NotNull MessageSink sink, @NotNull RenderOptions renderOptions) {
		// nothing
	}

	@Override
	public String getLabel() {
		return remote.getName();
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@NotNull
	public RefSettings getRemote() {
		return remote;
	}

	public void setRemote(@NotNull RefSettings remote) {
		this.remote = remote;
	}

	/**
	 * True until setState stores a non-zero state, since an int field starts at 0.
	 */
	public boolean isUnset() {
		return state == 0;
	}
}
