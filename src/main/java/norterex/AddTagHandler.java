/*
 * Reads the existing tag names, then asks for a new name in a dialog that rejects blank, invalid
 * or taken names. A lightweight tag is submitted as soon as the name is confirmed. An annotated
 * tag first opens a second dialog for the message. Both kinds go through addTag, which submits a
 * job that points the new name at HEAD.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Branch > Add Tag and Add Annotated Tag: tags the current commit; an annotated tag also asks for
 * its message.
 */
final class AddTagHandler extends RepositoryJobHandler {
    private final boolean annotated;

    AddTagHandler(@NotNull ActionContext context, boolean annotated) {
        super(context);
        this.annotated = annotated;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        // Read once, before the dialog opens; validateInput checks every typed name against this
        // list.
        final List<String> tags = listRefs(repository, "refs/tags/");
        final InputDialog dialog = new InputDialog("", annotated ? "sgAddAnnotatedTag" : "sgAddTag", Icons.defaultIcon(),
                annotated ? "Add Annotated Tag" : "Add Tag", "Enter the name of the tag for the current commit.", context.getUiContext()) {
            @Override
            protected void validateInput(@Nullable String text, @NotNull String initialText) throws EditorRejectedException {
                // Null input counts as empty, and surrounding spaces are trimmed before every
                // check, so "  v1 " is checked as "v1".
                final String name = text == null ? "" : text.trim();
                if (name.isEmpty()) {
                    throw new EditorRejectedException("Please enter a name for the tag.");
                }
                // The name is checked as a full ref path under JGit's ref-name rules, so a name
                // containing ".." or ending in ".lock" is rejected.
                if (!Repository.isValidRefName("refs/tags/" + name)) {
                    throw new EditorRejectedException("'" + name + "' is not a valid tag name.");
                }
                if (tags.contains(name)) {
                    throw new EditorRejectedException("A tag named '" + name + "' already exists.");
                }
            }
        };
        // The second dialog only opens after the first is confirmed; a lightweight tag is added at
        // once with a null message.
        open(dialog, name -> {
            if (!annotated) {
                addTag(repository, name, null);
                return;
            }
            open(new InputDialog("", "sgAnnotatedTagMessage", Icons.defaultIcon(), "Add Annotated Tag",
                    "Enter the message of tag '" + name + "'.", context.getUiContext()), message -> addTag(repository, name, message));
        });
    }

    /**
     * Tags HEAD; a message makes the tag annotated.
     */
    @NotNull
    CompletableFuture<OperationResult> addTag(@NotNull GitEnvironment root, @NotNull String name, @Nullable String message) {
        // The job title follows the handler's annotated flag, while the tag itself gets whatever
        // message is passed in; the job returns null, so the future carries no value of its own.
        return submit(root, annotated ? "Add Annotated Tag" : "Add Tag", (git, env) -> {
            git.resetBranch(name, RefName.HEAD, false, message, ProgressMonitor2.DEFAULT);
            return null;
        });
    }
}
