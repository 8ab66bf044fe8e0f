package norterex;

/**
 * The settings for the JIRA issue lookup; the app's options (as a repository context) serve them while
 * the licence covers the feature.
 */
public interface JiraSettings {
}
