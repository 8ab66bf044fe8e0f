package norterex;

/**
 * Link to a commit as shown in a revelation: a short name for display and a URI for the link
 * target (see {@link CommitUri}).
 */
public interface CommitLink {

    String getShortName();

    String getUri();
}
