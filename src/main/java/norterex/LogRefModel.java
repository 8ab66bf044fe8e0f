package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the log graph which refs to leave out of a commit's ref labels.
 */
public interface LogRefModel {
    boolean isHidden(@NotNull RefName ref);
}
