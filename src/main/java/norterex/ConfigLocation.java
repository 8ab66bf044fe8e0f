/*
 * An immutable value that pairs a CommitFile owner with exactly one target, either a local
 * OriginMatch or a RemoteConfigTarget, and the constructor asserts this. equals and hashCode cover
 * all three fields, so instances are usable as map or set keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigLocation {
	private final CommitFile owner;
	private final OriginMatch localTarget;
	private final RemoteConfigTarget remoteTarget;

	public ConfigLocation(@NotNull CommitFile owner, @Nullable OriginMatch localTarget, @Nullable RemoteConfigTarget remoteTarget) {
		// Exclusive-or: the check fails when both targets are null and also when both are set.
		Assertions.check(localTarget != null ^ remoteTarget != null);
		this.owner = owner;
		this.localTarget = localTarget;
		this.remoteTarget = remoteTarget;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != this.getClass()) {
			return false;
		}
		ConfigLocation that = (ConfigLocation)other;
		return Objects.equals(this.owner, that.owner) && Objects.equals(this.localTarget, that.localTarget) && Objects.equals(this.remoteTarget, that.remoteTarget);
	}

	@Override
	public int hashCode() {
		// XORs the three hashes, with a null target counting as 0, so objects that are equal under
		// equals hash alike.
		return this.owner.hashCode() ^ (this.localTarget != null ? this.localTarget.hashCode() : 0) ^ (this.remoteTarget != null ? this.remoteTarget.hashCode() : 0);
	}

	@Override
	public String toString() {
		// Only one target is non-null, so the brackets show whichever one is set, after the
		// owner's description.
		return this.owner.describe() + "[" + (this.localTarget != null ? this.localTarget : this.remoteTarget) + "]";
	}

	@NotNull
	public CommitFile getOwner() {
		CommitFile configOwner = this.owner;
		return configOwner;
	}

	@Nullable
	public OriginMatch getLocalTarget() {
		return this.localTarget;
	}

	@Nullable
	public RemoteConfigTarget getRemoteTarget() {
		return this.remoteTarget;
	}
}
