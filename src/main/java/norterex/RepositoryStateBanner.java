/*
 * Shows a tinted SWT strip with a message and action buttons whenever a repository is not in its
 * normal state. The constructor builds the container and a hidden label, createControl installs
 * the button-bar layout, and createButtons adds hidden rebase, abort and bisect buttons.
 * updateState then picks the message and which buttons are visible; any call that changes the
 * state touches the buttons, so createButtons must run before it. The state field lets repeated
 * calls with an unchanged state return at once.
 */
package norterex;

import com.miratra.common.gui.theme.ThemeStyler;
import com.miratra.common.io.EmphasisMarkup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Banner that warns about repository states.
 */
public final class RepositoryStateBanner {
	final Composite container;
	final StyledText label;
	final BannerLayout layoutHolder;
	@Nullable
	RepositoryState2 state;
	Button rebaseSkipButton;
	Button rebaseContinueButton;
	Button abortButton;
	Button bisectGoodButton;
	Button bisectBadButton;

	public RepositoryStateBanner(Composite parent) {
		container = Panels.createComposite(parent);
		container.addListener(SWT.Paint, new BannerListener(this));
		// Blends the system widget background with the tint at weight 0.25; the label uses the
		// same color as the container.
		final Color color = ApplicationThread.getColorCache().getColor(
				ColorUtils.blend(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), ColorUtils.TINT, 0.25));
		container.setBackground(color);
		ThemeStyler.applyStyle("rootState", container);

		label = Panels.createStyledText(container, SWT.SINGLE | SWT.READ_ONLY);
		label.setBackground(color);
		ThemeStyler.applyStyle("inherit", label);
		label.setVisible(false);

		layoutHolder = BannerLayout.create(container);
	}

	public Composite getContainer() {
		// Returns the layout holder's content area, not the banner container itself.
		return layoutHolder.getContent();
	}

	public Control createControl() {
		final Composite buttonContainer = layoutHolder.getButtonBar();
		container.setLayout(new ButtonBarLayout(this, buttonContainer));
		return container;
	}

	public void createButtons(final ActionRegistrar cmdArgs, final Runnable viewToolbar) {
		rebaseSkipButton = createButton(ConfigKeys.REBASE_SKIP, cmdArgs, viewToolbar);
		rebaseContinueButton = createButton(ConfigKeys.REBASE_CONTINUE, cmdArgs, viewToolbar);

		abortButton = createButton(ConfigKeys.ABORT, cmdArgs, viewToolbar);

		bisectGoodButton = createButton(ConfigKeys.BISECT_GOOD, cmdArgs, viewToolbar);
		bisectBadButton = createButton(ConfigKeys.BISECT_BAD, cmdArgs, viewToolbar);
	}

	public void updateState(@Nullable final RepoRoot repo) {
		// No repository and NORMAL both map to null, which hides the label and every button.
		RepositoryState2 state_1 = repo != null ? repo.getLayout() : null;
		if (state_1 == RepositoryState2.NORMAL) {
			state_1 = null;
		}
		// Identity comparison is enough because each state is one shared instance.
		if (state_1 == state) {
			return;
		}
		state = state_1;

		String message = null;

		if (state_1 == RepositoryState2.REBASING) {
			final RebaseState rebaseFiles = repo.getRemotes();
			// Without rebase details the plain rebasing message is shown; the modify and split
			// modes expect an amended commit to be present.
			final RebaseMode mode = rebaseFiles != null ? rebaseFiles.getMode() : null;
			final CommitId amendedCommit = rebaseFiles != null ? rebaseFiles.getAmendedCommit() : null;

			if (mode == RebaseMode.modify) {
				message = "The working tree is in *rebasing*-state for modifying commit "
						+ CommitNames.format(Assertions.notNull(amendedCommit)) + ".";
			} else if (mode == RebaseMode.split) {
				message = "The working tree is in *rebasing*-state for splitting commit "
						+ CommitNames.format(Assertions.notNull(amendedCommit)) + ".";
			} else {
				message = "The working tree is in *rebasing*-state.";
			}
		} else if (state_1 == RepositoryState2.MERGING) {
			message = "The working tree is in *merging*-state.";
		} else if (state_1 == RepositoryState2.CHERRY_PICKING) {
			message = "The working tree is in *cherry-picking*-state.";
		} else if (state_1 == RepositoryState2.REVERTING) {
			message = "The working tree is in *reverting*-state.";
		} else if (state_1 == RepositoryState2.BISECTING) {
			message = "The working tree is in *bisecting*-state.";
		}

		if (message != null) {
			// The message is rendered through EmphasisMarkup rather than set as plain text.
			MarkupRenderer.render(message, new EmphasisMarkup(), label);
		} else {
			label.setText("");
		}
		label.setVisible(state_1 != null);

		rebaseSkipButton.setVisible(state_1 == RepositoryState2.REBASING);
		rebaseContinueButton.setVisible(state_1 == RepositoryState2.REBASING);
		// Abort is offered for every non-normal state, including rebasing alongside its skip and
		// continue buttons.
		abortButton.setVisible(state_1 != null);
		bisectGoodButton.setVisible(state_1 == RepositoryState2.BISECTING);
		bisectBadButton.setVisible(state_1 == RepositoryState2.BISECTING);

		// Lays out all descendants, not only the container, then repaints and flushes the paint at
		// once.
		container.layout(false, true);
		container.redraw();
		container.update();
	}

	private Button createButton(ActionKey cpId, final ActionRegistrar cmdArgs,
	                            final Runnable viewToolbar) {
		// The button runs the registered action for the key, wrapped together with viewToolbar; it
		// stays hidden until updateState shows it.
		final Button button = Buttons.create(new EnableSyncAction(cmdArgs.getAction(cpId), viewToolbar), container);
		button.setVisible(false);
		return button;
	}
}
