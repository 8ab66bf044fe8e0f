package norterex;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The full name of a Git ref, such as "refs/heads/main", "refs/remotes/origin/main",
 * "refs/tags/v1" or "HEAD". Remote refs are "refs/remotes/REMOTE/BRANCH"; a remote ref with no
 * slash after the remote part (as git-svn makes, "refs/remotes/trunk") has no remote name and
 * counts as an SVN ref.
 */
public final class RefName implements BranchName, Comparable<RefName> {

    /** Prefix of the norterex internal refs (review database), which the reflog scan ignores. */
    static final String INTERNAL_PREFIX = "refs/meta/norterex/";

    /** Prefix of refs pushed for review (Gerrit style). */
    static final String PUSH_PREFIX = "refs/for/";

    public static final RefName HEAD = new RefName(Constants.HEAD);

    /** No ref: the empty name. */
    public static final RefName EMPTY = new RefName("");

    /** Same as {@link #EMPTY}. */
    public static final RefName NONE = EMPTY;

    /** The ref a lookup starts from when none is given: HEAD. */
    public static final RefName DEFAULT = HEAD;

    /** The branch tried when HEAD does not resolve. */
    public static final RefName FALLBACK = new RefName(Constants.R_HEADS + Constants.MASTER);

    /** The stash ref, which is shown as stash entries, not as a branch. */
    public static final RefName EXCLUDED = new RefName(Constants.R_STASH);

    private final String name;

    private RefName(@NotNull String name) {
        this.name = name;
    }

    /** Returns the ref of a full name. */
    @NotNull
    public static RefName of(@NotNull String fullName) {
        if (fullName.equals(Constants.HEAD))
            return HEAD;
        return fullName.isEmpty() ? EMPTY : new RefName(fullName);
    }

    /** Same as {@link #of}. */
    @NotNull
    public static RefName parse(@NotNull String fullName) {
        return of(fullName);
    }

    /** Tells whether name is a valid full ref name. */
    public static boolean isValid(@Nullable String name) {
        return name != null && (name.equals(Constants.HEAD) || Repository.isValidRefName(name));
    }

    @NotNull
    public static RefName branch(@NotNull String shortName) {
        return new RefName(Constants.R_HEADS + shortName);
    }

    @NotNull
    public static RefName localBranch(@NotNull String shortName) {
        return branch(shortName);
    }

    @NotNull
    public static RefName forBranch(@NotNull String shortName) {
        return branch(shortName);
    }

    /** Returns the local branch of a path below "refs/heads/". */
    @NotNull
    public static RefName ofPath(@NotNull String path) {
        return branch(path);
    }

    @NotNull
    public static RefName tag(@NotNull String shortName) {
        return new RefName(Constants.R_TAGS + shortName);
    }

    @NotNull
    public static RefName remoteBranch(@NotNull String remote, @NotNull String branch) {
        return new RefName(Constants.R_REMOTES + remote + "/" + branch);
    }

    @NotNull
    public static RefName forRemoteBranch(@NotNull String remote, @NotNull String branch) {
        return remoteBranch(remote, branch);
    }

    /** Returns the git command-line argument for a ref or revision. */
    @NotNull
    public static String toArg(@NotNull BranchName name) {
        return name.getName();
    }

    public static boolean isRemote(@NotNull RefName ref) {
        return ref.isRemoteRef();
    }

    /** Tells whether the ref is one of norterex's internal refs. */
    public static boolean isIgnored(@NotNull RefName ref) {
        return ref.name.startsWith(INTERNAL_PREFIX);
    }

    /** Returns the full name. */
    @NotNull
    @Override
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getFullName() {
        return this.name;
    }

    /** Returns the name without "refs/heads/", "refs/tags/" or "refs/remotes/". */
    @NotNull
    public String getShortName() {
        return Repository.shortenRefName(this.name);
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return getShortName();
    }

    /** Returns the branch part: without "refs/heads/", or without "refs/remotes/REMOTE/"; otherwise the short name. */
    @NotNull
    public String getBranchName() {
        if (isLocalBranch())
            return this.name.substring(Constants.R_HEADS.length());
        if (isRemoteRef()) {
            final String rest = this.name.substring(Constants.R_REMOTES.length());
            final int slash = rest.indexOf('/');
            return slash < 0 ? rest : rest.substring(slash + 1);
        }
        return getShortName();
    }

    /** Returns the path of a branch or tag below its namespace; same as {@link #getBranchName} for branches. */
    @NotNull
    public String getPath() {
        return isTag() ? this.name.substring(Constants.R_TAGS.length()) : getBranchName();
    }

    /** Returns the remote of a remote ref, or null for other refs and remote refs without a remote part. */
    @Nullable
    public RemoteName getRemote() {
        if (!isRemoteRef())
            return null;
        final String rest = this.name.substring(Constants.R_REMOTES.length());
        final int slash = rest.indexOf('/');
        return slash <= 0 ? null : new RemoteName(rest.substring(0, slash));
    }

    @Nullable
    public RemoteName getRemoteRef() {
        return getRemote();
    }

    @Nullable
    public RemoteName getRemoteName() {
        return getRemote();
    }

    public boolean isHead() {
        return this.name.equals(Constants.HEAD);
    }

    /** Tells whether this is HEAD, which stands for a detached head in ref lists. */
    public boolean isDetached() {
        return isHead();
    }

    public boolean isLocalBranch() {
        return this.name.startsWith(Constants.R_HEADS);
    }

    public boolean isLocal() {
        return isLocalBranch();
    }

    public boolean isTag() {
        return this.name.startsWith(Constants.R_TAGS);
    }

    /** Tags can carry signatures. */
    public boolean isSignable() {
        return isTag();
    }

    /** Tells whether this is a ref below "refs/remotes/". */
    public boolean isRemoteRef() {
        return this.name.startsWith(Constants.R_REMOTES);
    }

    public boolean isRemote() {
        return isRemoteRef();
    }

    /** Tells whether this is a remote ref; refs without a remote part (SVN refs) count only if includeSvn. */
    public boolean isRemote(boolean includeSvn) {
        return isRemoteRef() && (includeSvn || !isSvnRef());
    }

    public boolean isRemoteBranch(boolean includeSvn) {
        return isRemote(includeSvn);
    }

    /** Tells whether this is a remote ref without a remote part, as git-svn makes. */
    public boolean isSvnRef() {
        return isRemoteRef() && getRemote() == null;
    }

    /** Tells whether this is a local or remote branch. */
    public boolean isBranch() {
        return isLocalBranch() || isRemoteRef();
    }

    public boolean isPushRef() {
        return this.name.startsWith(PUSH_PREFIX);
    }

    /** Only local branches can track an upstream. */
    public boolean hasUpstream() {
        return isLocalBranch();
    }

    /** Tells whether this is neither HEAD, a branch nor a tag. */
    public boolean isOther() {
        return !isHead() && !isBranch() && !isTag();
    }

    /** Tells whether the ref is below "refs/"; with includeInternal false, norterex's internal refs do not count. */
    public boolean isUnder(boolean includeInternal) {
        return this.name.startsWith(Constants.R_REFS) && (includeInternal || !isIgnored(this));
    }

    @Override
    public int compareTo(@NotNull RefName o) {
        return this.name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RefName other && this.name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
