package norterex;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The view options of an annotate view: which columns its tables show and whether lines are
 * colored by age. Listeners hear of each change.
 */
public final class AnnotateSettings {

    /** One view option, with its menu text. */
    public enum Option {
        SHOW_AUTHOR("Show Author"),
        SHOW_DATE("Show Date"),
        SHOW_LINE_NUMBERS("Show Line Numbers"),
        COLOR_BY_AGE("Color by Age");

        private final String title;

        Option(@NotNull String title) {
            this.title = title;
        }

        @NotNull
        public String getTitle() {
            return title;
        }
    }

    /** The options the view's popup menu offers. */
    public static final List<Option> VIEW_OPTIONS = List.of(Option.values());

    private final Map<Option, Boolean> values = new EnumMap<>(Option.class);
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public AnnotateSettings() {
        for (Option option : Option.values()) {
            values.put(option, true);
        }
    }

    public boolean get(@NotNull Option option) {
        return values.get(option);
    }

    public void set(@NotNull Option option, boolean value) {
        if (values.put(option, value) != value) {
            listeners.forEach(Runnable::run);
        }
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Runnable listener) {
        listeners.remove(listener);
    }
}
