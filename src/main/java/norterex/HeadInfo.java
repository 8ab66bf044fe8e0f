package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-svn side of a repository that has SVN-tracked branches: the SVN layout it was set up with.
 */
public final class HeadInfo {

    @Nullable
    private final SvnLayout layout;

    private HeadInfo(@Nullable SvnLayout layout) {
        this.layout = layout;
    }

    @NotNull
    public static HeadInfo from(@Nullable SvnLayout layout) {
        return new HeadInfo(layout);
    }

    @Nullable
    public SvnLayout getLayout() {
        return layout;
    }
}
