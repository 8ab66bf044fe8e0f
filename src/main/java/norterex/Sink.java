package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What an operation on a GitLab project does with what a {@link GitLabReviewTask} names: a comment,
 * or the title and address of a comment thread with a text.
 */
interface Sink {
    void accept(@NotNull ReviewItem item) throws GitException;

    void accept(@NotNull String title, @NotNull String url, @NotNull String text) throws GitException;
}
