package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the branches view's tree: its name, kind ({@link RefOverviewOptions}), group, text,
 * details and display state.
 */
public interface TreeEntry {
    String getName();

    int getType();

    @Nullable
    EntryGroup getGroup();

    void describe(@NotNull RenderContext renderContext, @NotNull MessageSink sink, @NotNull RenderOptions renderOptions);

    void describeDetails(@NotNull RenderContext renderContext, @NotNull MessageSink sink, @NotNull RenderOptions renderOptions);

    String getLabel();

    void setState(int state);
}
