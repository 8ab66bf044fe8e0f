package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the UI actions shown as menu items, toolbar items and buttons: a text, a tooltip, an
 * enabled and a selected (check) state, and the work done when the user triggers it. Subclasses
 * override one of the hooks run, execute, perform, doAction, performAction, onSelect,
 * buttonPressed or toggle; each hook by default passes on to the next, so whichever one a
 * subclass overrides is the one that runs. Changes of state are reported to property listeners
 * by name.
 */
public abstract class LoggingInit {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.action");

    private final List<ActionPropertyListener> listeners = new CopyOnWriteArrayList<>();
    private String name;
    private LabelStyle labelStyle = LabelStyle.on;
    private String description;
    private Image image;
    private boolean enabled = true;
    private boolean checkable;
    private boolean selected;

    protected LoggingInit() {
    }

    protected LoggingInit(@Nullable String text) {
        this.name = text;
    }

    /**
     * Called by menus, toolbars and buttons when the user triggers the action; does nothing while
     * the action is disabled.
     */
    public final void trigger() {
        if (!isEnabled()) {
            return;
        }
        LOG.debug("action " + name);
        run();
    }

    protected void run() {
        execute();
    }

    protected void execute() {
        perform();
    }

    protected void perform() {
        doAction();
    }

    protected void doAction() {
        performAction();
    }

    protected void performAction() {
        onSelect();
    }

    protected void onSelect() {
        buttonPressed();
    }

    protected void buttonPressed() {
        toggle();
    }

    /**
     * Flips the check state of a checkable action.
     */
    protected void toggle() {
        if (checkable) {
            setChecked(!selected);
        }
    }

    public void addPropertyListener(@NotNull ActionPropertyListener listener) {
        listeners.add(listener);
    }

    public void removePropertyListener(@NotNull ActionPropertyListener listener) {
        listeners.remove(listener);
    }

    protected final void firePropertyChanged(@NotNull String property) {
        for (ActionPropertyListener listener : listeners) {
            listener.propertyChanged(property);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        setText(name);
    }

    public void setTitle(String title) {
        setText(title);
    }

    /** The text shown for the action, as setLabel sets it. */
    public String getLabel() {
        return name;
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setText(String text) {
        this.name = labelStyle == LabelStyle.off && text != null ? text.replace("&", "&&") : text;
        firePropertyChanged("Text");
    }

    /** With off, an '&' in texts set later is shown as it is instead of marking the mnemonic. */
    public void setStyle(@NotNull LabelStyle style) {
        this.labelStyle = style;
    }

    public void setDescription(String description) {
        this.description = description;
        firePropertyChanged("ToolTip");
    }

    /**
     * The description, or the text when the action has no description.
     */
    public String getToolTipText() {
        return description != null ? description : name;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        firePropertyChanged("Image");
    }

    protected boolean isEnabled() {
        return enabled && isEnabledFor();
    }

    /** The part of the enabled state a subclass computes from its own state; true by default. */
    protected boolean isEnabledFor() {
        return true;
    }

    /** Has listeners read the enabled state again, after what isEnabledFor reads has changed. */
    public void refresh() {
        updateEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        firePropertyChanged("Enabled");
    }

    /**
     * Tells listeners to read isEnabled again, for subclasses that compute it from their state.
     */
    public void updateEnabled() {
        firePropertyChanged("Enabled");
    }

    public void updateEnabledState() {
        updateEnabled();
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        firePropertyChanged("Selected");
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
