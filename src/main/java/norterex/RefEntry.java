package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref as the log graph shows it on a commit: the ref, the commit it points at, whether it is
 * the current ref, whether it points at this very commit, its signature kind, and its tracked
 * target with ahead/behind counts (null when unknown or zero).
 */
public final class RefEntry {

	@NotNull
	private final RefName ref;
	@NotNull
	private final CommitId commitId;
	private final boolean current;
	private final boolean remote;
	private final boolean commit;
	@Nullable
	private final SignatureKind signing;
	@Nullable
	private final RefName target;
	@Nullable
	private final Integer ahead;
	@Nullable
	private final Integer behind;

	public RefEntry(@NotNull RefName ref, @NotNull CommitId commitId, boolean current, boolean remote, boolean commit,
					@Nullable SignatureKind signing, @Nullable RefName target, @Nullable Integer ahead,
					@Nullable Integer behind) {
		this.ref = ref;
		this.commitId = commitId;
		this.current = current;
		this.remote = remote;
		this.commit = commit;
		this.signing = signing;
		this.target = target;
		this.ahead = ahead;
		this.behind = behind;
	}

	@NotNull
	public RefName getRef() {
		return ref;
	}

	@NotNull
	public RefName getRefName() {
		return ref;
	}

	@NotNull
	public CommitId getCommitId() {
		return commitId;
	}

	public boolean isCurrent() {
		return current;
	}

	public boolean isRemote() {
		return remote;
	}

	/**
	 * Whether the ref points at the commit it is shown on.
	 */
	public boolean isCommit() {
		return commit;
	}

	/**
	 * A local branch.
	 */
	public boolean isHead() {
		return ref.isLocalBranch();
	}

	public boolean isTag() {
		return ref.isTag();
	}

	/**
	 * The remote of a remote branch, null for other refs.
	 */
	@Nullable
	public RemoteName getOwner() {
		return ref.getRemote();
	}

	@Nullable
	public SignatureKind getSigning() {
		return signing;
	}

	@Nullable
	public RefName getTarget() {
		return target;
	}

	@Nullable
	public Integer getAhead() {
		return ahead;
	}

	@Nullable
	public Integer getBehind() {
		return behind;
	}

	@Override
	public String toString() {
		return ref + "@" + commitId;
	}
}
