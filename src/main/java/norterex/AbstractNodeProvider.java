package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the rows of a file list into their repository paths and builds the matcher a filter text
 * gives for them. The text matches anywhere in a path, case-insensitively; '*' stands for any run
 * of characters and '?' for one, unless wildcards are removed, in which case they are dropped from
 * the text.
 */
abstract class AbstractNodeProvider<T>
{
    @NotNull
    final DiffSettings context;
    private final boolean removeWildcards;

    AbstractNodeProvider(@NotNull DiffSettings context, boolean removeWildcards)
    {
        this.context = context;
        this.removeWildcards = removeWildcards;
    }

    /**
     * The repository path of a row.
     */
    protected abstract RepoPath getNode(T wrapper);

    /**
     * A matcher for paths (as text) that contain the filter text.
     */
    @NotNull
    public FileMatcher createMatcher(@NotNull String text)
    {
        final StringBuilder regex = new StringBuilder();
        for (final char c : text.toCharArray())
        {
            if (c == '*' || c == '?')
            {
                if (!removeWildcards)
                {
                    regex.append(c == '*' ? ".*" : ".");
                }
            }
            else
            {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        final Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return path -> pattern.matcher(path).find();
    }
}
