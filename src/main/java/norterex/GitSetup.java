package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The config options ("name=value") given to every git call with "-c", from the Git preferences.
 */
public final class GitSetup {
    private static volatile List<String> options = List.of();

    private GitSetup() {
    }

    public static void configure(@NotNull List<String> gitOptions) {
        options = List.copyOf(gitOptions);
    }

    /**
     * The options as git arguments: "-c", option, "-c", option ...
     */
    @NotNull
    public static List<String> getArguments() {
        final java.util.ArrayList<String> arguments = new java.util.ArrayList<>();
        for (String option : options) {
            arguments.add("-c");
            arguments.add(option);
        }
        return arguments;
    }
}
