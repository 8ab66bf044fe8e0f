package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A repository on Bitbucket Cloud (workspace and slug) or on a Bitbucket Server (project key and
 * slug), with the paths of its web pages and the REST API it is read with.
 */
final class BitbucketRepository implements HostingRepository, RepoSupport {
    private final @NotNull HostingProvider kind;
    private final @NotNull String owner;
    private final @NotNull String slug;
    private final @NotNull BitbucketApi api;

    BitbucketRepository(@NotNull HostingProvider kind, @NotNull String owner, @NotNull String slug, @NotNull BitbucketApi api) {
        this.kind = kind;
        this.owner = owner;
        this.slug = slug;
        this.api = api;
    }

    /** The REST API of the account the repository was found with. */
    @NotNull
    BitbucketApi getApi() {
        return api;
    }

    @NotNull
    HostingProvider getKind() {
        return kind;
    }

    @NotNull
    @Override
    public String getName() {
        return slug;
    }

    /** The path of the repository's pages on Bitbucket Cloud, "workspace/slug". */
    @NotNull
    public RepoPath getWebUrl() {
        return RepoPath.of(owner + "/" + slug);
    }

    /** The path of the repository's pages on a Bitbucket Server below "projects", "KEY/repos/slug". */
    @NotNull
    public RepoPath getPath() {
        return RepoPath.of(owner + "/repos/" + slug);
    }

    /** The path of the repository in the REST API. */
    @NotNull
    String getApiPath() {
        return kind == HostingProvider.BITBUCKET ? "/2.0/repositories/" + owner + "/" + slug
                : "/rest/api/1.0/projects/" + owner + "/repos/" + slug;
    }

    /** The path of the repository's pull requests in the REST API (Cloud: ".../pullrequests", Server: ".../pull-requests"). */
    @NotNull
    String getPullRequestsPath() {
        return getApiPath() + (kind == HostingProvider.BITBUCKET ? "/pullrequests" : "/pull-requests");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitbucketRepository other && kind == other.kind && owner.equals(other.owner) && slug.equals(other.slug);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, owner, slug);
    }

    @Override
    public String toString() {
        return owner + "/" + slug;
    }
}
