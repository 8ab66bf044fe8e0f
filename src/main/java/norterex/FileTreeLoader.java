/*
 * Loader bound to an owner whose tree loading step hands the path, watcher and filter to
 * TreeBuilder.build.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FileTreeLoader extends ItemLoaderBase {

    final ModelOwner owner;

    FileTreeLoader(ModelOwner owner, LoaderContext loaderContext, TreeModel treeModel, TriggerWatcher watcher, LoaderOptions options) {
        super(loaderContext, treeModel, watcher, options);
        this.owner = owner;
    }

    @Override
    protected TreeLoadResult loadTree(@NotNull Path path, @NotNull TriggerWatcher watcher, @NotNull TreeFilter filter) throws IOException {
        // Any IOException from building the tree passes straight out to the caller.
        return TreeBuilder.build(path, watcher, filter);
    }
}
