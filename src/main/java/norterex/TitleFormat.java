package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the title a change panel shows above the diff of one file.
 */
final class TitleFormat
{
    private TitleFormat()
    {
    }

    /**
     * "name - description", followed by the path in parentheses when it is more than the name
     * (a file below the repository root). A null or empty description leaves out " - ".
     */
    @NotNull
    static String format(@NotNull String path, @NotNull String name, String description)
    {
        final StringBuilder builder = new StringBuilder(name);
        if (description != null && !description.isEmpty())
        {
            builder.append(" - ").append(description);
        }
        if (!path.equals(name))
        {
            builder.append(" (").append(path).append(')');
        }
        return builder.toString();
    }
}
