package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Mark Resolved: marks the selected conflicting files resolved as they are now, through
 * the {@link Resolver}.
 */
final class ResolveHandler implements SelectionActionHandler {
    private final Resolver resolver;

    ResolveHandler(@NotNull ActionContext context2, @NotNull Resolver resolver, @NotNull NotesStore notes, @NotNull ActionContext context) {
        this.resolver = resolver;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !LocalChanges.selectedFiles(selection).isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        if (!files.isEmpty()) {
            resolver.resolve(files, null);
        }
    }
}
