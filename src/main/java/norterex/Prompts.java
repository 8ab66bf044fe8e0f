package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The questions the stash actions ask before they change a repository.
 */
final class Prompts {
    private Prompts() {
    }

    @NotNull
    static String dropStash() {
        return "Do you want to drop the selected stashes? Their changes will be lost.";
    }
}
