package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request on a hosting server, known by the URL of its web page.
 */
public interface HostedReview {
    @NotNull
    String getReference();
}
