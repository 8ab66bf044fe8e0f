/*
 * Gives the context menu the same Squash or Squash All behaviour as SquashAction.
 */
package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * The context-menu Squash and Squash All: as {@link SquashAction}.
 */
final class SquashContextAction extends SquashAction {

    SquashContextAction(boolean all, @NotNull ItemSelectionModel model, @NotNull PreferenceStore preferences, @NotNull AppEnvironment env,
                        @NotNull ActionContext ctx, @NotNull ActionContext context2, @NotNull NotesStore notes) {
        // The protected constructor stores the flag and calls initialize, so nothing more is set
        // up here.
        super(all, model, ctx);
    }
}
