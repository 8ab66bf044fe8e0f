package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text editor of a commit message: a wrapping multi-line text in the font of the text
 * components settings ("fontName", "fontSize"), redone when those settings change; comment lines
 * (as the context's matcher tells) are shown grey. Change listeners hear of every change of the
 * text, typed or set.
 */
public final class MessageEditor {
    private static final String TEXT_SETTINGS_KEY = "settings.preferences.textcomponents";

    private final StyledText text;
    private final boolean readOnly;
    @Nullable
    private final ConfigNode textSettings;
    private final List<Consumer<String>> changeListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private FileMatcherSupplier comments;
    @Nullable
    private CommitRefSupplier preferences;
    @Nullable
    private Font font;

    /**
     * @param initialText the text shown first, none when null
     * @param heightHint  the height in pixels the editor asks for
     */
    public MessageEditor(@Nullable String initialText, boolean readOnly, int heightHint, @Nullable ConfigNode textSettings,
                         @NotNull UiContext uiContext, @NotNull Composite parent) {
        this.readOnly = readOnly;
        this.textSettings = textSettings;
        text = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER) {
            @Override
            public org.eclipse.swt.graphics.Point computeSize(int wHint, int hHint, boolean changed) {
                final org.eclipse.swt.graphics.Point size = super.computeSize(wHint, hHint, changed);
                size.y = Math.max(size.y, heightHint);
                return size;
            }
        };
        text.setEditable(!readOnly);
        if (initialText != null) {
            text.setText(initialText);
        }
        applyFont();
        text.addListener(SWT.Modify, event -> {
            final String value = text.getText();
            for (Consumer<String> listener : changeListeners) {
                listener.accept(value);
            }
        });
        text.addLineStyleListener(event -> {
            final FileMatcher matcher = comments != null ? comments.get() : null;
            if (matcher != null && matcher.matches(event.lineText)) {
                final StyleRange range = new StyleRange(event.lineOffset, event.lineText.length(),
                        text.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY), null);
                event.styles = new StyleRange[]{range};
            }
        });
        text.addDisposeListener(event -> {
            if (font != null) {
                font.dispose();
            }
        });
    }

    /**
     * The settings whose changes of the text components redo the font, and the matcher of the
     * comment lines.
     */
    public void setContext(@NotNull SelectionContext settings, @NotNull FileMatcherSupplier comments) {
        this.comments = comments;
        settings.addListener(TEXT_SETTINGS_KEY, keys -> ApplicationThread.runLater(() -> {
            applyFont();
            text.redraw();
        }, text));
    }

    /**
     * The preferences the editor's commands work with, made when first needed.
     */
    public void setToolbar(@NotNull CommitRefSupplier preferences) {
        this.preferences = preferences;
    }

    public void addChangeListener(@NotNull Consumer<String> listener) {
        changeListeners.add(listener);
    }

    @NotNull
    public StyledText getTextControl() {
        return text;
    }

    @NotNull
    public Control getControl() {
        return text;
    }

    @NotNull
    public String getText() {
        return text.getText();
    }

    public void setText(@NotNull String value) {
        text.setText(value);
    }

    /** A disabled editor takes no input and is shown disabled. */
    public void setEnabled(boolean enabled) {
        text.setEnabled(enabled);
        text.setEditable(enabled && !readOnly);
    }

    public boolean hasFocus() {
        return text.isFocusControl();
    }

    public void setFocus() {
        text.setFocus();
    }

    private void applyFont() {
        if (textSettings == null) {
            return;
        }
        final String name = textSettings.getString("fontName", null);
        if (name == null) {
            return;
        }
        final FontData data = text.getFont().getFontData()[0];
        final String size = textSettings.getString("fontSize", null);
        final Font old = font;
        font = new Font(text.getDisplay(), name, size != null && size.matches("\\d+") ? Integer.parseInt(size) : data.getHeight(), SWT.NORMAL);
        text.setFont(font);
        if (old != null) {
            old.dispose();
        }
    }
}
