package norterex;

/**
 * The settings for the JIRA issue lookup; a repository context serves them while its licence covers the feature.
 */
public interface JiraSettings {
}
