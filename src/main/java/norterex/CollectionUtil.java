package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Small collection helpers.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * The elements of the collection, in its iteration order, as a new list.
     */
    @NotNull
    public static <T> List<T> asList(@NotNull Collection<T> collection) {
        return new ArrayList<>(collection);
    }
}
