package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blame view of one file as {@link Annotator#annotate} makes it: the file, its line
 * attribution, the window title, the services and git executable the view runs with.
 */
public final class AnnotationContext implements BlameView {
    private final Labelled file;
    private final GitSettings gitSettings;
    private final LineAttribution attribution;
    private final String title;
    private final ServiceLocator services;
    private final String executable;
    private final UiContext uiContext;
    private boolean autoClose = true;
    private boolean open;

    /** Made on the application thread, whose UI context the view belongs to. */
    public AnnotationContext(@NotNull Labelled file, @NotNull GitSettings gitSettings, @NotNull LineAttribution attribution,
                             @NotNull String title, @NotNull ServiceLocator services, @NotNull String executable) {
        this.file = file;
        this.gitSettings = gitSettings;
        this.attribution = attribution;
        this.title = title;
        this.services = services;
        this.executable = executable;
        this.uiContext = ApplicationThread.getCurrent().getUiContext();
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void show() {
        if (!open) {
            open();
        }
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    @NotNull
    @Override
    public Labelled getFile() {
        return file;
    }

    @Override
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }
}
