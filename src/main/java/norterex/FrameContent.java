package norterex;

/**
 * What a repository or log window shows: {@link RepositoryContent} or {@link LogContent}.
 */
public interface FrameContent {
}
